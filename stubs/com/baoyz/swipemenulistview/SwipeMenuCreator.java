// Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview, not served by any
// registry): fills the menu of a row with its buttons.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
