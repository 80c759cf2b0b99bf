/*
 * Builds the data for a subscription price table with six period rows from Daily to Annually, two
 * columns for single-paper and three-paper plans, and a six by two grid of price cells. While it
 * fills the price grid it also creates one subscription item per cell, holding the price, a type
 * key and a row/column tag. It saves that list with Paper under the "subscriptionItemData" key,
 * replacing any earlier list. Each public getter rebuilds fresh lists, so every call to
 * getCellList saves the items again. getDrawable turns gender or mood codes into icon resources.
 */
package com.zendatro.egazeti.tableview;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.tableview.model.Cell;
import com.zendatro.egazeti.tableview.model.ColumnHeader;
import com.zendatro.egazeti.tableview.model.RowHeader;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class TableViewModel {

    /**
     * These sizes set the grid dimensions, and the cases below cover exactly columns 0 to 1 and
     * rows 0 to 5. A larger size without new cases adds null row headers, empty column titles, or
     * placeholder cell text with no saved item.
     */
    private static final int COLUMN_SIZE = 2;
    private static final int ROW_SIZE = 6;
    /**
     * Gender and mood codes overlap, since 1 means BOY or SAD and 2 means GIRL or HAPPY, so a code
     * is meaningful only together with the column or flag it is read for.
     */
    public static final int BOY = 1;
    public static final int GIRL = 2;
    public static final int HAPPY = 2;
    public static final int SAD = 1;
    public static final int MOOD_COLUMN_INDEX = 3;
    public static final int GENDER_COLUMN_INDEX = 4;
    private final int mBoyDrawable = R.drawable.ic_male;
    private final int mGirlDrawable = R.drawable.ic_female;
    private final int mHappyDrawable = R.drawable.ic_happy;
    private final int mSadDrawable = R.drawable.ic_sad;

    /**
     * Each header's id is its row index as a string, so "0" is Daily and "5" is Annually.
     */
    private List<RowHeader> getSimpleRowHeaderList() {
        List<RowHeader> list = new ArrayList<>();
        for (int i = 0; i < ROW_SIZE; i++) {
            // An index with no matching case leaves this null, and the null is still added to the
            // list.
            RowHeader header=null;
            switch (i) {
                case 0:
                    header = new RowHeader(String.valueOf(i), "Daily");
                    break;
                case 1:
                    header=new RowHeader(String.valueOf(i), "Weekly");
                    break;
                case 2:
                    header= new RowHeader(String.valueOf(i), "Monthly");
                    break;
                case 3:
                    header= new RowHeader(String.valueOf(i), "Quarterly");
                    break;
                case 4:
                    header= new RowHeader(String.valueOf(i), "Half-Yearly");
                    break;
                case 5:
                    header= new RowHeader(String.valueOf(i), "Annually");
                    break;
            }
            list.add(header);
        }
        return list;
    }

    /**
     * Each title contains a newline, so the header shows on two lines, and each id is the column
     * index as a string.
     */
    private List<ColumnHeader> getPaperColumnHeaderList() {
        List<ColumnHeader> list = new ArrayList<>();
        for (int i = 0; i < COLUMN_SIZE; i++) {
            String title = "";
            switch (i) {
                case 0:
                    title="1 Paper(1 user)\nTSH";
                    break;
                case 1:
                    title="3 Papers(1 user)\nTSH";
                    break;
            }
            list.add(new ColumnHeader(String.valueOf(i), title));
        }
        return list;
    }

    private List<List<Cell>> getPriceCellList() {
        List<List<Cell>> cellListList = new ArrayList<>();
        // Items are added in row-major order, row 0 column 0 first and then row 0 column 1, giving
        // twelve items for the six by two grid.
        List<SingleOrBundleSubscriptionItem> listOfSubscriptionData =new ArrayList<>();
        for (int i = 0; i < ROW_SIZE; i++) {
            List<Cell> templist = new ArrayList<>();
            for (int j = 0; j < COLUMN_SIZE; j++) {
                // This placeholder text remains only for a row or column that no branch below
                // handles.
                String text = "cell " + j + " " + i;
                if (j==0) {
                    if(i==0){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(500);
                        item.setType("daily_single");
                        // The tag appends the row index and then the column index with no
                        // separator, so row 3 column 0 gives "currentSubscriptionRowColumn 30".
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        // The display text is the price with thousands separators typed by hand,
                        // so it must be changed together with setPrice.
                        text="500";
                    }else if(i==1){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(3500);
                        item.setType("weekly_single");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="3,500";
                    }else if(i==2){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(14000);
                        item.setType("monthly_single");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="14,000";
                    }else if(i==3){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(40000);
                        item.setType("quarterly_single");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="40,000";
                    }else if(i==4){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(75000);
                        item.setType("half_yearly_single");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="75,000";
                    }else if(i==5){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(100000);
                        item.setType("yearly_single");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="100,000";
                    }
                } else if (j == 1) {
                    if(i==0){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(1400);
                        item.setType("daily_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="1,400";
                    }else if(i==1){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(9500);
                        item.setType("weekly_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="9,500";
                    }else if(i==2){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(40000);
                        item.setType("monthly_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="40,000";
                    }else if(i==3){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(80000);
                        item.setType("quarterly_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="80,000";
                    }else if(i==4){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(95000);
                        item.setType("half_yearly_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="95,000";
                    }else if(i==5){
                        SingleOrBundleSubscriptionItem item=new SingleOrBundleSubscriptionItem();
                        item.setPrice(120000);
                        item.setType("yearly_bundle");
                        item.setColumnRowValue("currentSubscriptionRowColumn " + i + j);
                        listOfSubscriptionData.add(item);
                        text="120,000";
                    }
                } else {
                    // This branch runs only when COLUMN_SIZE is larger than 2.
                    text = "cell " + j + " " + i;
                }
                // The cell id puts the column before the row, the reverse of the tag order, so the
                // Half-Yearly bundle cell is "1-4" while its tag ends in "41".
                String id = j + "-" + i;
                templist.add(new Cell(id, text));
            }

            cellListList.add(templist);
        }

        // Save subscription item
        Paper.book().delete("subscriptionItemData");
        // Saves all twelve items built above under one key, so readers of "subscriptionItemData"
        // get the items in row-major order.
        Paper.book().write("subscriptionItemData", listOfSubscriptionData);

        return cellListList;
    }

    /**
     * Every call rebuilds the grid and saves the subscription item list again.
     */
    public List<List<Cell>> getCellList() {
        return getPriceCellList();
    }

    public List<RowHeader> getRowHeaderList() {
        return getSimpleRowHeaderList();
    }

    public List<ColumnHeader> getColumnHeaderList() {
        return getPaperColumnHeaderList();
    }

    /**
     * When forGender is true, BOY returns the male icon and any other value returns the female
     * icon. Otherwise SAD returns the sad icon and any other value, such as 0, returns the happy
     * icon.
     */
    public int getDrawable(int gen, boolean forGender) {

        if (forGender) {
            return gen == BOY ? mBoyDrawable : mGirlDrawable;
        } else {
            return gen == SAD ? mSadDrawable : mHappyDrawable;
        }
    }
}
