package com.inuker.bluetooth.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.inuker.bluetooth.view.MyFragmentTabLayout;

import java.util.List;

/**
 * Tabs for MyFragmentTabLayout from three lists of the same length: the fragment classes, the
 * tab titles and the tab icons. Subclasses make each tab's view and may act on a tap.
 */
public abstract class DefaultFragmentTabAdapter implements MyFragmentTabLayout.FragmentTabLayoutAdapter {

    private final List<Class> fragmentClasses;
    /** The tab titles and icon resources, for the subclass's createView. */
    protected final List<String> titles;
    protected final List<Integer> icons;

    public DefaultFragmentTabAdapter(List<Class> fragmentClasses, List<String> titles, List<Integer> icons) {
        this.fragmentClasses = fragmentClasses;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    /** A new instance of the tab's fragment class, made through its public no-argument constructor. */
    @Override
    public Fragment createFragment(int position) {
        try {
            Class<?> fragmentClass = fragmentClasses.get(position);
            return (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the fragment of tab " + position, e);
        }
    }

    @Override
    public abstract View createView(int position);

    @Override
    public void onClick(int position) {
    }
}
