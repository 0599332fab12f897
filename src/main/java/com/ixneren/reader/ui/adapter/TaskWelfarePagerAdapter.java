package com.ixneren.reader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of the task centre, one fragment per task tab. */
public class TaskWelfarePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held as given, not copied: the caller may refill the list and then call
     * notifyDataSetChanged.
     */
    private final List<Fragment> fragments;

    public TaskWelfarePagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** Each fragment is its own page, so a list filled anew shows its new fragments. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the list gets POSITION_NONE, so the pager removes its page
        // instead of keeping it.
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
