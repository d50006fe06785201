/*
 * Supplies pager pages from a list of ZipDocTab, one fragment per tab in list order. It holds the
 * same list the activity built, so page i is always the fragment of tab i and the count is the
 * list size.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ZipDocPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ZipDocTab> tabs=null;
    private Context context = null;

    public ZipDocPagerAdapter(Context context,FragmentManager fm,ArrayList<ZipDocTab> tabs){
        super(fm);
        this.tabs=tabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
       return tabs.get(i).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
