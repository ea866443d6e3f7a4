/*
 * Shows the wallet screen. It sets the activity's title and toolbar, then puts two child
 * fragments, WalletFragment and RecordsFragment, in a ViewPager linked to a TabLayout. Selecting
 * or re-tapping the second tab starts a RechargeWalletList task for the activity; the first tab
 * starts nothing.
 */
package com.dorrobex.taskty.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrobex.taskty.R;
import com.dorrobex.taskty.adapter.ViewPagerAdapter;
import com.dorrobex.taskty.helper.RechargeWalletList;

public class MainWalletFragment extends Fragment {
    TabLayout mTablayout;
    Toolbar mToolbar;
    ViewPager mViewPager;
    View mView;
    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.main_wallet, container, false);

        //set the title of the fragment
        title = getActivity().findViewById(R.id.fragment_title);
        title.setText("المحفظة");

        // The toolbar lives in this fragment's layout but becomes the activity's support action
        // bar, so the host must be an AppCompatActivity.
        mToolbar = mView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);


        mViewPager = mView.findViewById(R.id.viewpager);
        setupViewPager(mViewPager);

        mTablayout = mView.findViewById(R.id.tabs);
        mTablayout.setupWithViewPager(mViewPager);

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    new RechargeWalletList(getActivity()).execute();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    new RechargeWalletList(getActivity()).execute();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


        return mView;
    }


    public void setupViewPager(ViewPager viewPager) {
        // Pages go to the child fragment manager, so they belong to this fragment; their order
        // fixes the tab positions, making position 1 the records page.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new WalletFragment(), "المحفظة");
        adapter.addFragment(new RecordsFragment(), "سجل الرصيد والكوبونات");

        viewPager.setAdapter(adapter);
    }
}
