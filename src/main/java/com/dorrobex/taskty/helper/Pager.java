/*
 * Order-history pager: position 0 builds a CurrentOrdersFragment and every other position a
 * FinishedOrdersFragment, for as many pages as the tabCount given.
 */
package com.dorrobex.taskty.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrobex.taskty.fragments.CurrentOrdersFragment;
import com.dorrobex.taskty.fragments.FinishedOrdersFragment;

/**
 * Pages of order history, one per tab: orders in progress, then previous orders.
 */
public class Pager extends FragmentStatePagerAdapter {

    int tabCount;

    public Pager(FragmentManager fm, int tabCount) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; the state adapter saves and restores their state when pages
        // leave memory.
        if (position == 0) {
            return new CurrentOrdersFragment();
        }
        return new FinishedOrdersFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
