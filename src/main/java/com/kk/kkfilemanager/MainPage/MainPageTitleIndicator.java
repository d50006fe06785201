/*
 * Renders a row of tab views whose child index serves as the tab position, keeping one child
 * selected and a ViewPager on the same page. A click on a child uses that view's id as the
 * position, switches the tab, ends any open action mode and logs an analytics event for tabs 0 and
 * 1.
 */
package com.kk.kkfilemanager.MainPage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.umeng.analytics.MobclickAgent;

public class MainPageTitleIndicator extends LinearLayout implements View.OnClickListener{
	private int currentTab=0;
	private int savedTab=0;
	private ViewPager viewPager;
	private LayoutInflater layoutInflater;
	private Context context;

	public MainPageTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// The context must be an Activity, otherwise this cast throws ClassCastException when the
		// view is inflated.
		layoutInflater = ((Activity) context).getLayoutInflater();
	}

	public void setCurrentTab(int position)
	{
		// Deselect the old child before currentTab is overwritten, so exactly one child stays
		// selected.
		getChildAt(currentTab).setSelected(false);
		currentTab=position;
		getChildAt(currentTab).setSelected(true);
        this.invalidate();
		// The pager is moved only when it is on another page, so a call made while following the
		// pager does not set it again.
		if(viewPager.getCurrentItem()!=position){
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onClick(View view) {
		// The clicked view's id is used directly as the tab index, so tab children need ids 0, 1,
		// … matching their position.
		int sourceButtonId=view.getId();
		setCurrentTab(sourceButtonId);

		// The context is assumed to be a FileExplorerTabActivity.
		ActionMode actionMode=((FileExplorerTabActivity)context).getActionMode();
		if(actionMode!=null){
			actionMode.finish();
		}

		switch (sourceButtonId){
			case 0:
				MobclickAgent.onEvent(context, "click_tab_para","browser");
				break;
			case 1:
				MobclickAgent.onEvent(context,"click_tab_para","file");
				break;
		}
	}

	public void setDefaultTab(int defaultTab)
	{
		// Only records the index; no child is reselected and the pager is not moved.
		currentTab=defaultTab;
	}
}
