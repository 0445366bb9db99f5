package com.inuker.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.inuker.bluetooth.bulltron.R;

/**
 * A fragment area with a row of tabs below it. Each tab shows one fragment; tapping a tab shows
 * its fragment (created once, then kept and hidden while another tab is shown) and tells the
 * adapter. Use: init(fragmentManager).setFragmentTabLayoutAdapter(adapter).creat().
 */
public class MyFragmentTabLayout extends LinearLayout {

    /** What the tabs are: their count, fragments and views, and what a tap does besides switching. */
    public interface FragmentTabLayoutAdapter {
        int getCount();

        Fragment createFragment(int position);

        View createView(int position);

        void onClick(int position);
    }

    private static final String TAG_PREFIX = "MyFragmentTabLayout:";

    private final FrameLayout contentLayout;
    private final LinearLayout tabBar;
    private FragmentManager fragmentManager;
    private FragmentTabLayoutAdapter adapter;
    private int currentTab = -1;

    public MyFragmentTabLayout(Context context) {
        this(context, null);
    }

    public MyFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentLayout = new FrameLayout(context);
        // A fixed id, so that fragments restored after a re-creation find their container again.
        contentLayout.setId(R.id.show_content_view);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MyFragmentTabLayout init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public MyFragmentTabLayout setFragmentTabLayoutAdapter(FragmentTabLayoutAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Builds the tab views and shows the first tab. Needs init and an adapter first. */
    public MyFragmentTabLayout creat() {
        if (fragmentManager == null || adapter == null) {
            throw new IllegalStateException("call init(FragmentManager) and setFragmentTabLayoutAdapter first");
        }
        tabBar.removeAllViews();
        currentTab = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.createView(position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                    adapter.onClick(position);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (adapter.getCount() > 0) {
            setCurrentTab(0);
        }
        return this;
    }

    /** Shows the fragment of the given tab and marks that tab as selected. */
    private void setCurrentTab(int position) {
        if (position == currentTab) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (i == position) {
                if (fragment == null) {
                    transaction.add(contentLayout.getId(), adapter.createFragment(i), TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabBar.getChildAt(i).setSelected(i == position);
        }
        transaction.commitAllowingStateLoss();
        currentTab = position;
    }
}
