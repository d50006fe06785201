/*
 * Feeds a list with one title row followed by one row per StorageService. Position 0 is the title,
 * and position n shows services.get(n - 1). Each service row's view type is its getType value,
 * which also picks its icon, so getViewTypeCount must stay above the largest type. View holders
 * are stored with setTag using the layout id as key, and add writes straight into the list passed
 * to the constructor.
 */
package com.kk.kkfilemanager.Category.cloudstorage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

import java.util.List;

public class StorageAdapter extends ArrayAdapter<StorageService>{
	private final List<StorageService> services;
	private final LayoutInflater inflater;
	private Context context;
	public StorageAdapter(Context activity, List<StorageService> services) {
		super(activity, 0, services);
		this.context = activity;
		this.inflater = LayoutInflater.from(context);
		this.services = services;
	}
	
	// One title row on top of the service rows
	@Override
	public int getCount() {
		// An empty list still yields the single title row; with 3 services the count is 4.
		if(services.size() == 0){
			return 1;
		}
		return services.size() + 1;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch(type){
		case 0:
			if(convertView == null){
				convertView = inflater.inflate(R.layout.storage_service_title, parent, false);
				ViewHolder viewHolder;
				// The title holder's icon and name are then looked up again with the title
				// layout's own ids; the title row is never bound to a service, so its content
				// comes from the layout.
				viewHolder = new ViewHolder(convertView);
				viewHolder.iconView = (ImageView)convertView.findViewById(R.id.storage_add_icon);
				convertView.setTag(R.layout.storage_service_title, viewHolder);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.addStorage);
			}
			break;
		case 1:
			// Example: position 2 shows services.get(1), because the title takes position 0.
			StorageService service = (StorageService) services.get(position - 1);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.storage_service_detail, parent, false);
				ViewHolder viewHolder;
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(R.layout.storage_service_detail, viewHolder);
			}
			((ViewHolder) convertView.getTag(R.layout.storage_service_detail)).bind(service);
			break;
		case 2:
			StorageService service1 = (StorageService) services.get(position - 1);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.storage_service_detail, parent, false);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(R.layout.storage_service_detail, viewHolder);
			}
			((ViewHolder) convertView.getTag(R.layout.storage_service_detail)).bind(service1);
			break;
		case 3:
			StorageService service2 = (StorageService) services.get(position - 1);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.storage_service_detail, parent, false);
				ViewHolder viewHolder;
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(R.layout.storage_service_detail, viewHolder);
			}
			((ViewHolder) convertView.getTag(R.layout.storage_service_detail)).bind(service2);
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		}
		// Example: position 1 holding a service of type 2 returns view type 2, so recycled views
		// only come from rows of the same type.
		return services.get(position - 1).getType();
	}
	

	@Override
	public void add(StorageService object) {
		addService(object);
	}

	public void addService(StorageService service){
		services.add(service);
	}
	// View types 0 (title) to 3 (service types)
	@Override
	public int getViewTypeCount() {
		// Covers the title type 0 plus service types 1 to 3; ListView needs every value from
		// getItemViewType to be below this count.
		return 4;
	}



	private class ViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView usageView;
		public ViewHolder(View v){
			iconView = (ImageView)v.findViewById(R.id.storage_icon);
			nameView = (TextView)v.findViewById(R.id.storage_service_name);
			usageView = (TextView)v.findViewById(R.id.storage_service_usage);
		}
		
		void bind(StorageService service){
			// Types 1 to 3 each set their own icon; any other type leaves the icon the recycled
			// view already showed.
			switch(service.getType()){
			case 1:
				iconView.setImageResource(R.drawable.dropbox);
				break;
			case 2:
				iconView.setImageResource(R.drawable.onedrive);
				break;
			case 3:
				iconView.setImageResource(R.drawable.googledrive);
				break;
			}
			nameView.setText(service.getName());
			usageView.setText(service.getUsage());
		}
	}
	
}
