// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): a
// ListView whose rows have a menu made by the SwipeMenuCreator. A long press on a row opens its menu
// (the buttons appear at the row's right end; another long press closes it); a tap on a button calls
// onMenuItemClick(position, menu, index), and the menu closes unless that returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = -1;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Set before setAdapter: rows get menus only when a creator is set then. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (menuCreator == null || adapter == null) {
            super.setAdapter(adapter);
            return;
        }
        final MenuAdapter menuAdapter = new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
        // In this stub a long press opens or closes the row's menu, unlike the library, where the
        // row is swiped sideways to show it. The stub also takes over the list's item long-click
        // listener: one set before setAdapter is replaced, and one set after it stops the menus
        // opening.
        setOnItemLongClickListener((parent, view, position, id) -> {
            openPosition = openPosition == position ? -1 : position;
            menuAdapter.notifyDataSetChanged();
            return true;
        });
    }

    /** Shows the app's rows, with the menu buttons after the row whose menu is open. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter rows;

        MenuAdapter(ListAdapter rows) {
            this.rows = rows;
            rows.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return rows.getCount();
        }

        @Override
        public Object getItem(int position) {
            return rows.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return rows.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return rows.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout line = convertView instanceof LinearLayout
                    ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
            View rowConvert = line.getChildCount() > 0 ? line.getChildAt(0) : null;
            View row = rows.getView(position, rowConvert, line);
            line.removeAllViews();
            line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (position == openPosition) {
                // This stub never sets the menu's view type before calling the creator. The
                // library sets it to the row's item view type, so a creator can build different
                // menus for different row types.
                final SwipeMenu menu = new SwipeMenu(parent.getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    line.addView(menuButton(position, menu, i), new LinearLayout.LayoutParams(
                            menu.getMenuItems().get(i).getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return line;
        }

        private View menuButton(final int position, final SwipeMenu menu, final int index) {
            SwipeMenuItem item = menu.getMenuItems().get(index);
            TextView button = new TextView(menu.getContext());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            button.setGravity(Gravity.CENTER);
            button.setFocusable(false);
            button.setOnClickListener(v -> {
                boolean keepOpen = menuItemClickListener != null
                        && menuItemClickListener.onMenuItemClick(position, menu, index);
                if (!keepOpen) {
                    openPosition = -1;
                    notifyDataSetChanged();
                }
            });
            return button;
        }
    }
}
