/*
 * Feeds an expandable cleaner list in which the group position picks the row kind: group 0 holds
 * big files, group 1 per-app cache rows, group 2 temporary files, and each later group other cache
 * entries. Headers read a GroupItem stored under "cleaner_group". Children read a CleanItem keyed
 * "big", "cache", "temp" or "otherCache" according to the group. Every check change updates the
 * item's flag, the groupChecked array and the shared CleanerActivity.selectedSize total, then
 * calls notifyDataSetChanged so headers and rows are rebound from that state. Selecting big files
 * goes through BigFileDialogs, and tapping an app cache row opens that app's system settings page.
 */
package com.kk.kkfilemanager.Category.Cleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Cleaner.dialog.BigFileDialogs;
import com.kk.kkfilemanager.Category.Cleaner.dialog.SizeFormatter;
import com.kk.kkfilemanager.Category.Cleaner.model.AppCacheInfo;
import com.kk.kkfilemanager.Category.Cleaner.model.SizedItem;
import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CleanerListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater childInflater, groupInflater;
	/**
	 * One map per group header. Its GroupItem under "cleaner_group" gives the name, the size and,
	 * for groups after 2, the icon.
	 */
	private List<Map<String, CleanerActivity.GroupItem>> groupData = new ArrayList<Map<String, CleanerActivity.GroupItem>>();
	/**
	 * The outer index is the group and the inner list holds its rows. Each row map keeps one
	 * CleanItem under the key that belongs to that group.
	 */
	private List<List<Map<String, CleanItem>>> childData = new ArrayList<List<Map<String, CleanItem>>>();
	/**
	 * Header check state for each group. It is also handed to BigFileDialogs so the dialog can set
	 * group 0's header.
	 */
	boolean groupChecked[];
	/**
	 * Marks whether group 1 or group 2 has already received its default full selection, so later
	 * rebinds don't add its size a second time.
	 */
	private boolean[] groupDefaulted;
	/**
	 * Indexed by group position for groups 0 to 2 only; later groups use the icon held in their
	 * GroupItem.
	 */
	private int[] groupIcons = new int[] {R.drawable.big_file, R.drawable.system_file,
			R.drawable.temporary_file};

	private SizeFormatter sizeFormatter;

	public CleanerListAdapter(Context context, List<Map<String, CleanerActivity.GroupItem>> groupData,
							  List<List<Map<String, CleanItem>>> childData) {

		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		this.childInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both arrays are sized once, here, from childData; setChildData replaces the lists but
		// leaves these arrays as they are.
		groupChecked = new boolean[this.childData.size()];
		groupDefaulted = new boolean[this.childData.size()];
		sizeFormatter = SizeFormatter.getInstance();
	}

	/**
	 * Only swaps the lists and does not notify the list view itself.
	 */
	public void setChildData(List<List<Map<String, CleanItem>>> childData) {
		this.childData = childData;
	}

	/**
	 * Caches a row's views in its tag. Headers reuse it through convertView, while child rows fill
	 * only the fields their own layout has.
	 */
	class ViewHolder {
		ImageView icon;
		ImageView groupIcon;
		TextView title;
		TextView size;
		TextView otherAppText;
		TextView bigFilesText;
		FrameLayout checkArea;
		CheckBox checkBox;

	}

	@Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child shares id 0, which goes together with hasStableIds() returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Headers reuse convertView and its cached holder; everything below is rebound, so a
		// recycled header shows the current group.
		if (convertView == null) {
			convertView = groupInflater.inflate(R.layout.cleaner_group, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.group_iv);
			viewHolder.groupIcon = (ImageView)convertView.findViewById(R.id.iv_group_icon);
			viewHolder.title = (TextView)convertView.findViewById(R.id.tv_group);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_check);
			viewHolder.checkArea = (FrameLayout)convertView.findViewById(R.id.item_check_area);
			viewHolder.size = (TextView)convertView.findViewById(R.id.tv_group_size);
			viewHolder.otherAppText = (TextView)convertView.findViewById(R.id.other_app);
			viewHolder.bigFilesText = (TextView)convertView.findViewById(R.id.big_files);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Map<String, CleanerActivity.GroupItem> map = this.groupData.get(groupPosition);
		if (map != null) {
			// Group 0 shows the big-files caption and groups 1 and 2 show the other caption. Later
			// groups leave both captions as the inflated or recycled view had them.
			if (groupPosition == 0){
				viewHolder.bigFilesText.setVisibility(View.VISIBLE);
				viewHolder.otherAppText.setVisibility(View.GONE);
			}
			if (groupPosition == 1) {
				viewHolder.otherAppText.setVisibility(View.VISIBLE);
				viewHolder.bigFilesText.setVisibility(View.GONE);
				// The first bind of group 1 checks its header and adds the whole group size to the
				// total; groupDefaulted stops later rebinds from adding it again.
				if (!groupDefaulted[groupPosition]) {
					groupDefaulted[groupPosition] = true;
					groupChecked[groupPosition] = true;
					CleanerActivity.selectedSize += groupData.get(1).get("cleaner_group").size;
				}
			}
			// The first bind of group 2 checks its header and all of its children. Only children
			// not yet checked add their size, so no child is counted twice.
			if (groupPosition == 2) {
				viewHolder.otherAppText.setVisibility(View.VISIBLE);
				viewHolder.bigFilesText.setVisibility(View.GONE);
				if (!groupDefaulted[groupPosition]) {
					groupDefaulted[groupPosition] = true;
					groupChecked[groupPosition] = true;
					for (int i = 0; i < childData.get(groupPosition).size(); i++) {
						if (!childData.get(groupPosition).get(i).
								get("temp").isChecked()) {
							CleanerActivity.selectedSize += childData.get(groupPosition).get(i).
									get("temp").getSize();
							childData.get(groupPosition).get(i).get("temp").setChecked(true);
						}
					}
				}
			}
			if (groupPosition <= 2) {
				viewHolder.groupIcon.setBackgroundResource(groupIcons[groupPosition]);
			} else {
				viewHolder.groupIcon.setBackgroundDrawable(map.get("cleaner_group").icon);
			}

			viewHolder.title.setText(map.get("cleaner_group").name);
			// A size of zero shows the "none" string instead of a formatted zero.
			if (map.get("cleaner_group").size == 0) {
				viewHolder.size.setText(R.string.none);
			} else {
				viewHolder.size.setText(sizeFormatter.formatSize(map.get("cleaner_group").size));
			}

			// The box is restored from groupChecked on every bind, because a recycled view may
			// still show another group's state.
			viewHolder.checkBox.setChecked(groupChecked[groupPosition]);
			// A new listener is set on each bind so that it captures this groupPosition. The
			// checkbox is looked up inside the clicked area.
			viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v.findViewById(R.id.item_check);
					// The flag is flipped first, and the branches below act on the new value.
					groupChecked[groupPosition] = !groupChecked[groupPosition];
					checkBox.setChecked(groupChecked[groupPosition]);
					if (groupChecked[groupPosition]) {
						Log.i("checkBox", "groupPosition: " + groupPosition);
						if (groupPosition == 1) {
							// Group 1 has no per-row checks, so its header adds or removes the
							// whole group size at once.
							CleanerActivity.selectedSize += groupData.get(1).
									get("cleaner_group").size;
							MobclickAgent.onEvent(context, "click_bigfile_para", "clean_system_cache");
						} else if (groupPosition == 2) {
							// Checking group 2 checks each unchecked temp row and adds only those
							// sizes. For example, rows of 10, 20 and 30 bytes with the 20 already
							// checked add 40.
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (!childData.get(groupPosition).get(i).get("temp").isChecked()) {
									CleanerActivity.selectedSize += childData
											.get(groupPosition).get(i).get("temp").getSize();
									childData.get(groupPosition).get(i).get("temp").setChecked(true);
								}
							}
							MobclickAgent.onEvent(context, "click_bigfile_para", "clean_temp_file");
						} else if (groupPosition == 0) {
							// For group 0 the flip is undone straight away, so the header stays
							// unchecked. showGroupSelectDialog receives the checkbox and
							// groupChecked and sets them from the user's answer.
							groupChecked[groupPosition] = !groupChecked[groupPosition];
							checkBox.setChecked(groupChecked[groupPosition]);

							BigFileDialogs.showGroupSelectDialog(context, context.getResources().getString(R.string.big_files_text_all),
									CleanerListAdapter.this, groupPosition, childData, checkBox, groupChecked);

							MobclickAgent.onEvent(context, "click_bigfile_para", "clean_big_file");
						}
					} else {
						if (groupPosition == 1) {
							CleanerActivity.selectedSize -= groupData.get(1).
									get("cleaner_group").size;
						} else if (groupPosition == 2) {
							// Unchecking group 2 subtracts only the rows that are checked, so the
							// total stays matched to the flags.
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (childData.get(groupPosition).get(i).get("temp").isChecked()) {
									CleanerActivity.selectedSize -= childData.get(groupPosition).
											get(i).get("temp").getSize();
									childData.get(groupPosition).get(i).get("temp").setChecked(false);
								}
							}
						} else if (groupPosition == 0) {
							// Unchecking group 0 clears every checked big file at once, with no
							// dialog.
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (childData.get(groupPosition).get(i).get("big").isChecked()) {
									childData.get(groupPosition).get(i).get("big").setChecked(false);
									CleanerActivity.selectedSize -= childData.get(groupPosition).
											get(i).get("big").getSize();
								}
							}
						}
					}
					notifyDataSetChanged();
				}
			});
		}
		// The arrow follows the expanded state on every bind, including on recycled headers.
		if (isExpanded) {
			viewHolder.icon.setImageResource(R.drawable.down_arrow);
		} else {
			viewHolder.icon.setImageResource(R.drawable.up_arrow);
		}
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows handle their own taps through listeners, so the list's own child selection is
		// turned off.
		return false;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child rows ignore convertView and inflate a fresh view each time, so no listener or
		// state carries over from a recycled row.
		if (groupPosition == 1) {
			// An out-of-range row index is only logged, and the freshly inflated but unfilled view
			// is returned.
			try {
				convertView = childInflater.inflate(R.layout.list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
				viewHolder.title = (TextView)convertView.findViewById(R.id.app_name);
				viewHolder.size = (TextView)convertView.findViewById(R.id.app_size);
				convertView.setTag(viewHolder);
				viewHolder = (ViewHolder)convertView.getTag();
				// Group 1 rows have no checkbox; they show the "cache" item's AppCacheInfo and
				// only react to a tap.
				AppCacheInfo info = childData.get(groupPosition).get(childPosition).get("cache").getInfo();
				if (info != null) {
					viewHolder.icon.setImageDrawable(info.getIcon());
					viewHolder.title.setText(info.getName());
					viewHolder.size.setText(info.getSizeText());
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            final int apiLevel = Build.VERSION.SDK_INT;
			            // getInfo() is read again at click time; a row without it opens nothing.
			            AppCacheInfo clickInfo = childData.get(groupPosition).get(childPosition).get("cache").getInfo();
			            if (clickInfo == null) {
			                return;
			            }
			            String appPkg = clickInfo.getPackageName();
			            if (apiLevel >= 9) {// 2.3（ApiLevel
			                                // 9）以上，使用SDK提供的接口
			                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			                Uri uri = Uri.parse("package:" + appPkg);
			                intent.setData(uri);
			            } else {// 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			                // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			                intent.setAction(Intent.ACTION_VIEW);
			                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			                // 2.2
			                if (apiLevel == 8) {
			                    intent.putExtra("pkg", appPkg);
			                } else {
			                    // 2.1 及更早版本
			                    intent.putExtra("com.android.settings.ApplicationPkgName", appPkg);
			                }
			            }
			            // The launch uses the adapter's context and sets no new-task flag, so that
			            // context has to be an Activity.
			            context.startActivity(intent);
					}
				});
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (groupPosition == 2) {
			try {
				convertView = childInflater.inflate(R.layout.temp_list_sys, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
				viewHolder.title = (TextView)convertView.findViewById(R.id.app_name);
				viewHolder.size = (TextView)convertView.findViewById(R.id.app_size);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_check);
				viewHolder.checkArea = (FrameLayout)convertView.findViewById(R.id.item_check_area);
				convertView.setTag(viewHolder);
				viewHolder = (ViewHolder)convertView.getTag();
				// Captured by both listeners below, so each listener changes this exact item.
				final CleanItem cleanItem = childData.get(groupPosition).get(childPosition).get("temp");
				if (childData.get(groupPosition).get(childPosition).get("temp") != null) {

					viewHolder.icon.setImageResource(R.drawable.temp);
					viewHolder.title.setText(cleanItem.getName());
					viewHolder.size.setText(String.format(context.getResources().
							getString(R.string.temp_number_file), cleanItem.getCount(), cleanItem.getSizeText()));
					// The checked state is set before the listener is attached, so binding the row
					// does not fire the listener and move the total.
					viewHolder.checkBox.setChecked(cleanItem.isChecked());
					viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// On the checkbox path the new state comes from the box itself; the
							// total moves by the item's size and then the header is recomputed.
							cleanItem.setChecked(isChecked);
							if (isChecked) {
								CleanerActivity.selectedSize += cleanItem.getSize();
							} else {
								CleanerActivity.selectedSize -= cleanItem.getSize();
							}

							// The header is checked only when every temp row is checked. Three
							// rows with two checked give false, and an empty group gives true.
							boolean allChecked = true;
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (!childData.get(groupPosition).get(i).get("temp").isChecked()) {
									allChecked = false;
									break;
								}
							}

							groupChecked[groupPosition] = allChecked;
							notifyDataSetChanged();
						}
					});

				}
				// Tapping the row flips the item rather than the box; notifyDataSetChanged then
				// rebinds the row so the box shows the new state.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cleanItem.setChecked(!cleanItem.isChecked());
						if (cleanItem.isChecked()) {
							CleanerActivity.selectedSize += cleanItem.getSize();
						} else {
							CleanerActivity.selectedSize -= cleanItem.getSize();
						}

						boolean allChecked = true;
						for (int i = 0; i < childData.get(groupPosition).size(); i++) {
							if (!childData.get(groupPosition).get(i).get("temp").isChecked()) {
								allChecked = false;
								break;
							}
						}

						groupChecked[groupPosition] = allChecked;
						notifyDataSetChanged();
					}
				});
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (groupPosition == 0) {
			try {
				convertView = childInflater.inflate(R.layout.temp_list_sys, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.app_name);
				viewHolder.size = (TextView) convertView.findViewById(R.id.app_size);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
				convertView.setTag(viewHolder);
				viewHolder = (ViewHolder) convertView.getTag();
				// Big-file rows read the "big" item and, unlike group 2, have no separate check
				// area.
				final CleanItem cleanItem = childData.get(groupPosition).get(childPosition).get("big");
				if (cleanItem != null) {
					viewHolder.icon.setImageResource(R.drawable.temp);
					viewHolder.title.setText(cleanItem.getName());
					viewHolder.size.setText(cleanItem.getSizeText());
					// As with the temp rows, the box is set before its listener exists, so binding
					// changes no totals.
					viewHolder.checkBox.setChecked(cleanItem.isChecked());
					viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Checking a big file does not mark it here. showBigFileDialog
							// receives the item, the adapter and childData, and this listener
							// neither sets the flag nor adds the size.
							if (isChecked) {
								BigFileDialogs.showBigFileDialog(context, context.getResources().
												getString(R.string.big_files_text), cleanItem, CleanerListAdapter.this,
										groupPosition, childData);

							} else {
								cleanItem.setChecked(isChecked);
								CleanerActivity.selectedSize -= cleanItem.getSize();

							}

							// The header is recomputed at once, before the dialog answers; the
							// rebind then sets the box from the item's flag, which is still
							// unchecked.
							updateGroupChecked(groupPosition, childData);
							notifyDataSetChanged();
						}
					});


					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// On a row tap, a checked file is unchecked and its size removed at
							// once; an unchecked file goes through the same dialog as the box.
							if (cleanItem.isChecked()) {
								CleanerActivity.selectedSize -= cleanItem.getSize();
								cleanItem.setChecked(!cleanItem.isChecked());
							} else {
								BigFileDialogs.showBigFileDialog(context, context.getResources().
												getString(R.string.big_files_text), cleanItem,
										CleanerListAdapter.this, groupPosition, childData);
							}

							updateGroupChecked(groupPosition, childData);
							notifyDataSetChanged();
						}
					});
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		} else if (groupPosition > 2) {
			try {
				convertView = childInflater.inflate(R.layout.other_app_cache, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
				viewHolder.title = (TextView)convertView.findViewById(R.id.app_name);
				viewHolder.size = (TextView)convertView.findViewById(R.id.app_size);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_check);
				convertView.setTag(viewHolder);

				viewHolder = (ViewHolder)convertView.getTag();

				// Later groups read "otherCache" items, and their size comes from the SizedItem
				// detail instead of the CleanItem's own size.
				final CleanItem cleanItem = childData.get(groupPosition).get(childPosition).get("otherCache");
				final SizedItem sizedItem = cleanItem.getDetail();

				// Without a detail the row keeps the layout's defaults and gets no listeners.
				if (sizedItem != null) {
					viewHolder.checkBox.setChecked(cleanItem.isChecked());
					viewHolder.title.setText(sizedItem.getName());
					String sizeText = sizeFormatter.formatSize(sizedItem.getSize());
					viewHolder.size.setText(sizeText);
					viewHolder.icon.setImageResource(R.drawable.clean_cache_button_image_bg_normal);
					// A click listener is used here rather than a change listener. The item is
					// flipped and the row rebound, and the rebind sets the box from the item's
					// flag.
					viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cleanItem.setChecked(!cleanItem.isChecked());

							if (cleanItem.isChecked()) {
								CleanerActivity.selectedSize += sizedItem.getSize();
							} else {
								CleanerActivity.selectedSize -= sizedItem.getSize();
							}

							boolean allChecked = true;
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (!childData.get(groupPosition).get(i).get("otherCache").isChecked()) {
									allChecked = false;
									break;
								}
							}

							groupChecked[groupPosition] = allChecked;
							notifyDataSetChanged();
						}
					});

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							cleanItem.setChecked(!cleanItem.isChecked());

							if (cleanItem.isChecked()) {
								CleanerActivity.selectedSize += sizedItem.getSize();
							} else {
								CleanerActivity.selectedSize -= sizedItem.getSize();
							}

							boolean allChecked = true;
							for (int i = 0; i < childData.get(groupPosition).size(); i++) {
								if (!childData.get(groupPosition).get(i).get("otherCache").isChecked()) {
									allChecked = false;
									break;
								}
							}

							groupChecked[groupPosition] = allChecked;
							notifyDataSetChanged();
						}
					});
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Sets the header flag from the group's "big" items only, so it fits group 0's rows. It does
	 * not notify the list, so callers rebind afterwards, as both big-file listeners do. An empty
	 * group counts as all checked.
	 */
	public void updateGroupChecked(int groupPosition, List<List<Map<String, CleanItem>>> childData) {
		boolean allChecked = true;
		for (int i = 0; i < childData.get(groupPosition).size(); i++) {
			if (!childData.get(groupPosition).get(i).get("big").isChecked()) {
				allChecked = false;
				break;
			}
		}

		groupChecked[groupPosition] = allChecked;
	}
}
