/*
 * Holds one page's index, title and fragment. createTabView inflates the tab's view, shows the
 * title and sets the view's id to the index, which the indicator later reads back as the page
 * position when the tab is clicked.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

public class ZipDocTab {
    private Fragment fragment;
    private int index;
    private String title;
    private View tabView;
    private TextView tabNameView;

    public ZipDocTab(final int position, final String name, Fragment fragment) {
        this.title = name;
        this.index = position;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public View createTabView(LayoutInflater inflater, ViewGroup parent) {
        tabView = inflater.inflate(R.layout.doc_tab_item, parent, false);

        tabNameView = (TextView) tabView.findViewById(R.id.tab_name);
        tabNameView.setText(title);

        // The id is the page index, which ZipDocTitleIndicator.onClick passes to setCurrentTab.
        tabView.setId(index);
        return tabView;
    }

}
