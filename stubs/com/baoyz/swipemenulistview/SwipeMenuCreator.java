// Stand-in for the SwipeMenuListView library: a small replacement of the members this app calls.
package com.baoyz.swipemenulistview;

/** Fills the swipe menu of a list row with its items. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
