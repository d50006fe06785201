/*
 * Tracks which AppCacheInfo items are selected in an ApkListFragment host and wires the host's
 * backup and uninstall buttons to act on that selection. Callers flip an item's own selected flag
 * first, then call toggleItem, which copies that flag into the list. Both button handlers act on
 * the selection and then clear it, close the activity's action mode if one is open, and ask the
 * host to redraw. The context is cast to AppApkActivity, so the host must sit inside that
 * activity.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.Category.apk.AppApkActivity;
import com.kk.kkfilemanager.Category.apk.list.ApkSelectionState;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ApkSelectionController {
	private ApkListFragment host;
	private Button backupButton;
	private Button uninstallButton;
	private ArrayList<AppCacheInfo> selectedItems;
	private Context context;
	public ApkSelectionController(ApkListFragment hostFragment) {
		selectedItems = new ArrayList<AppCacheInfo>();
		this.host = hostFragment;
		// The context is read once here, and the buttons are looked up at construction, so the
		// host's views must already exist or setOnClickListener fails on a null button.
		this.context = host.getContext();
		bindButtons();
	}
	private void bindButtons(){
		backupButton = (Button)host.findViewById(R.id.backup);
		uninstallButton = (Button)host.findViewById(R.id.uninstall);
		backupButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(selectedItems.size() == 0){
					Toast.makeText(context, R.string.please_select_backup, Toast.LENGTH_SHORT).show();
				}
				else{
					// Copies the selection before handing it to the backup task, because
					// clearSelection below empties selectedItems right after the task is started.
					List<AppCacheInfo> selaps = new ArrayList<AppCacheInfo>();
					for(AppCacheInfo selap : selectedItems){
						selaps.add(selap);
					}
					new ApkBackupTask(context,selaps).startBackup();
					ApkSelectionState.needsReload = true;
				}
				clearSelection();
				// The cast throws if the host's context is not an AppApkActivity.
				ActionMode mode = ((AppApkActivity)context).getActionMode();
				if(mode != null){
					mode.finish();
				}
				host.notifyDataChanged();
			}
			
		});
		
		
		uninstallButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(selectedItems.size() > 0){
					// Starts one ACTION_DELETE intent per selected package, so three selected apps
					// open three uninstall prompts.
					for(AppCacheInfo selap : selectedItems){
						uninstallPackage(selap.getPackageName());
					}
				}
				else{
					Toast.makeText(context, R.string.please_select_uninstall, Toast.LENGTH_SHORT).show();
				}
				clearSelection();
				ActionMode mode = ((AppApkActivity)context).getActionMode();
				if(mode != null){
					mode.finish();
				}
				host.notifyDataChanged();
			}
			
		});
	}
	
	/**
	 * Unflags each non-null item before emptying the list, so rows drawn from host.getItems() no
	 * longer show as checked; it also resets the uninstall button to its unselected background.
	 */
	public void clearSelection(){
		if(selectedItems.size() > 0){
			for(AppCacheInfo appinfo:selectedItems){
				if(appinfo != null)
				appinfo.setSelected(false);
			}
		}
		selectedItems.clear();
		uninstallButton.setBackgroundResource(R.drawable.uninstall_unselected);
		host.notifyDataChanged();
	}
	public void uninstallPackage(String packageName){
		host.notifyDataChanged();
		Uri uri = Uri.parse("package:" + packageName);
		Intent i = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(i);
	}
	public ArrayList<AppCacheInfo> getAllItems(){
		return host.getItems();
	}
	public ArrayList<AppCacheInfo> getSelectedItems(){
		return selectedItems;
	}
	public boolean containsItem(AppCacheInfo item){
		// Matching is by package name ignoring case, not by object identity, so a different
		// AppCacheInfo for the same package counts as contained.
		synchronized (selectedItems) {
			for(AppCacheInfo appinfo : selectedItems){
				if(appinfo.getPackageName().equalsIgnoreCase(item.getPackageName()))
					return true;
			}
		}
		return false;
	}
	public boolean isAllSelected(){
		// Compares counts only: with 5 items and 5 selected it returns true, and with an empty
		// host it returns false rather than treating zero of zero as all.
		return host.getItemCount() == 0 ? false : selectedItems.size() == host.getItemCount();
	}
	public void selectAll(){
		// Clearing first keeps repeated selectAll calls from adding the same items twice.
		selectedItems.clear();
		for(AppCacheInfo appinfo: host.getItems()){
			appinfo.setSelected(true);
			selectedItems.add(appinfo);
		}
		host.notifyDataChanged();
	}
	public void toggleItem(AppCacheInfo item){
		// Example: an item whose flag was just set to true is appended, and one set to false is
		// removed through equals; the flag must already be updated when this runs.
		if(item.isSelected()){
			selectedItems.add(item);
		}else{
			selectedItems.remove(item);
		}
	}
	
	public void refresh(){
		host.notifyDataChanged();
	}
	
	/**
	 * A pressed state shows the press animation drawable; anything else restores the unselected
	 * background.
	 */
	public void setUninstallPressed(boolean isButtonPressed){
		if(isButtonPressed){
			uninstallButton.setBackgroundResource(R.drawable.uninstall_press_animation);
		}
		else
			uninstallButton.setBackgroundResource(R.drawable.uninstall_unselected);
	}
}
