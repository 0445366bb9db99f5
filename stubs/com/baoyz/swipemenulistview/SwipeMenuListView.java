// Stand-in for the SwipeMenuListView library: a small replacement of the members this app calls.
// Each row the adapter gives is put in a row layout with the menu buttons to its right; swiping a
// row to the left (real MotionEvents through the list) scrolls the row to show its menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows show a menu of SwipeMenuItems when swiped to the left. A tap on a menu
 * item calls OnMenuItemClickListener.onMenuItemClick(position, menu, index); unless that returns
 * true the row closes again. A touch anywhere outside an open menu closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true to keep the menu open, false to close it */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScroll;
    private SwipeRow touchRow;
    private SwipeRow openRow;
    private boolean swiping;
    private boolean verticalGesture;
    private boolean swallowing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swiping = false;
            verticalGesture = false;
            swallowing = false;
            downX = ev.getX();
            downY = ev.getY();
            touchRow = rowAt(downX, downY);
            if (openRow != null && (touchRow != openRow
                    || downX - openRow.getLeft() < openRow.getWidth() - openRow.getMenuWidth())) {
                // A touch outside the open menu only closes it.
                closeOpenRow();
                swallowing = true;
                return true;
            }
            startScroll = touchRow == null ? 0 : touchRow.getScrollX();
        } else if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && (swiping || startSwipe(ev))) {
            float scroll = startScroll - (ev.getX() - downX);
            touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.getMenuWidth(), scroll)), 0);
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false;
            // Only the drag distance decides here: a row scrolled past half its menu width opens,
            // so a 200 px menu needs more than 100 px. The library also opens the menu on a fast
            // fling, whatever the distance.
            if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                touchRow.open();
                openRow = touchRow;
            } else {
                touchRow.close();
                if (openRow == touchRow) {
                    openRow = null;
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Decides whether this move starts a sideways swipe of the touched row. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (verticalGesture || touchRow == null || touchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dy > touchSlop && dy >= dx) {
            verticalGesture = true;
            return false;
        }
        if (dx <= touchSlop || dx <= dy) {
            return false;
        }
        swiping = true;
        // The list stops treating this gesture as a press or a scroll.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (openRow != null && openRow != touchRow) {
            closeOpenRow();
        }
        return true;
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close();
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /** One list row: the adapter's view at full width with the menu buttons to its right. */
    private class SwipeRow extends ViewGroup {
        private View contentView;
        private final LinearLayout menuLayout;
        private final SwipeMenu menu;
        private final int menuWidth;
        private int position = -1;

        SwipeRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setGravity(Gravity.CENTER);
                button.setSingleLine(true);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                // Not focusable, so the list still gets item clicks on the row.
                button.setFocusable(false);
                menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            addView(menuLayout);
            setContentView(contentView);
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            addView(view, 0);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        /**
         * Jumps straight to the open position, unlike the library's row, which slides open with a
         * scroller animation.
         */
        void open() {
            scrollTo(menuWidth, 0);
        }

        /**
         * Jumps straight back to the closed position, where the library's row slides shut with a
         * scroller animation.
         */
        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int lpHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int height = contentView.getMeasuredHeight();
            menuLayout.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            contentView.layout(0, 0, width, height);
            menuLayout.layout(width, 0, width + menuWidth, height);
        }
    }

    /** Hands the list a SwipeRow around each of the wrapped adapter's views. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                View content = adapter.getView(position, row.getContentView(), parent);
                if (content != row.getContentView()) {
                    row.setContentView(content);
                }
                if (row.position != position) {
                    row.close();
                    if (openRow == row) {
                        openRow = null;
                    }
                }
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, menu);
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
