/*
 * Shows the order history screen as two tabs over a ViewPager whose pages come from Pager. Swiping
 * moves the selected tab through TabLayoutOnPageChangeListener, and tapping a tab moves the pager
 * through onTabSelected, so tabs and pages stay in step both ways.
 */
package com.dorrobex.taskty.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.helper.Pager;

public class OrderHistoryFragment extends Fragment implements TabLayout.OnTabSelectedListener {



    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    TextView title;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String userId;
    TextView secondTextView ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_orders_history, container, false);

        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("طلباتى");

        tabLayout = rootView.findViewById(R.id.tabLayout);
        // Hides a view owned by the activity; nothing here makes it visible again when this screen
        // is left.
        secondTextView = getActivity().findViewById(R.id.second_text);
        secondTextView.setVisibility(View.GONE);
        
        tabLayout.addTab(tabLayout.newTab().setText("جاري التنفيذ"));
        tabLayout.addTab(tabLayout.newTab().setText("طلبات سابقة"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = rootView.findViewById(R.id.pager);
        // The page count comes from the tab count, so both addTab calls must run first. Pages go
        // to this fragment's child manager, so they leave with it.
        Pager adapter = new Pager(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab taps reach onTabSelected; reselecting or leaving a tab does nothing here.
        tabLayout.setOnTabSelectedListener(this);

        return rootView;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
