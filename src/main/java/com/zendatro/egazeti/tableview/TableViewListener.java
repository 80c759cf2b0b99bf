/*
 * Handles touches on the pricing table. A cell click, double click or long press reads the
 * subscription items stored with Paper under "subscriptionItemData" and sends a local broadcast
 * for each item whose row-column key matches the cell, which PricingSelectionFragment's receiver
 * turns into a shown price. Long presses on column or row headers open popups; other header clicks
 * do nothing.
 */
package com.zendatro.egazeti.tableview;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.egazeti.tableview.holder.ColumnHeaderViewHolder;
import com.zendatro.egazeti.tableview.popup.ColumnHeaderLongPressPopup;
import com.zendatro.egazeti.tableview.popup.RowHeaderLongPressPopup;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;

import io.paperdb.Paper;

import java.util.List;

public class TableViewListener implements ITableViewListener {

    /**
     * Context taken from the table and used to get the broadcast manager.
     */
    private final Context mContext;
    private final TableView mTableView;

    public TableViewListener(TableView tableView) {
        mContext = tableView.getContext();
        mTableView = tableView;
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, final int columnPosition,
                              final int rowPosition) {
        trackSelectedRowAndColumn(rowPosition, columnPosition);
    }

    /**
     * The key joins row then column with no separator; for example row 1, column 2 gives
     * "currentSubscriptionRowColumn 12". Every matching item is broadcast, so if several match,
     * the receiver handles each in turn and the last one sets the views.
     */
    private void trackSelectedRowAndColumn(int rowPosition, int columnPosition){
        // Broadcast every stored subscription item that matches the selected cell
        final List<SingleOrBundleSubscriptionItem> storedItems = Paper.book().read("subscriptionItemData");

        for (SingleOrBundleSubscriptionItem item : storedItems){
            if (item.getColumnRowValue().equals("currentSubscriptionRowColumn " + rowPosition + columnPosition)){
                Intent selectedPlanBroadcast = new Intent("bundleSubscriptioinTrackerNotification");

                // The receiver only acts on a "Finished" status.
                selectedPlanBroadcast.putExtra("localNotificationStatus", "Finished");
                selectedPlanBroadcast.putExtra("selectedSubscriptionItem", item);

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(selectedPlanBroadcast);
            }
        }
    }

    @Override
    public void onCellDoubleClicked(RecyclerView.ViewHolder cellView, int columnPosition,
                                    int rowPosition) {

        trackSelectedRowAndColumn(rowPosition, columnPosition);

    }

    @Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int columnPosition,
                                  int rowPosition) {

        trackSelectedRowAndColumn(rowPosition, columnPosition);

    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
    }

    @Override
    public void onColumnHeaderDoubleClicked(RecyclerView.ViewHolder columnHeaderView,
                                            int columnPosition) {
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView,
                                          int columnPosition) {
        // Only a ColumnHeaderViewHolder gets a popup, since the popup is built from that holder
        // type.
        if (columnHeaderView instanceof ColumnHeaderViewHolder){
            ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) columnHeaderView;
            (new ColumnHeaderLongPressPopup(columnHeaderViewHolder, mTableView)).show();
        }
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    @Override
    public void onRowHeaderDoubleClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    /**
     * The row-header popup takes the holder as given, so no type check is made.
     */
    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
        (new RowHeaderLongPressPopup(rowHeaderView, mTableView)).show();
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
