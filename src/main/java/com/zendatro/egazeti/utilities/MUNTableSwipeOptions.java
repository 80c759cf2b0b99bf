package com.zendatro.egazeti.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

public class MUNTableSwipeOptions {

    public static SwipeMenuCreator createMenuOptions(Context context){
        String openTitle;
        String deleteTitle;

        if (MUNUtilites.iSwahiliLanguage(context)){
            deleteTitle ="Futa";
            openTitle ="Fungua";
        }
        else {
            openTitle ="Open";
            deleteTitle ="Delete";
        }

        SwipeMenuCreator creator= (SwipeMenu menu) -> {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    context);
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0,
                    128, 0)));
            // set item width
            openItem.setWidth(dp2px(90, context));
            // set item title
            openItem.setTitle(openTitle);
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);

            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    context);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90, context));
            // set item title
            deleteItem.setTitle(deleteTitle);
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);


        };
        return creator;
    }

    private static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
