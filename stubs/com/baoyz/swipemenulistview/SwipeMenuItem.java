// Stand-in for the SwipeMenuListView library: a small replacement of the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: a background, a width in pixels and a title. */
public class SwipeMenuItem {

    private Drawable background;
    private int width;
    private String title;
    private int titleColor = Color.WHITE;
    private int titleSize = 14;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width of the button in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Title text size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }
}
