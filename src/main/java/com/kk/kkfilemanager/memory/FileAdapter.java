package com.kk.kkfilemanager.memory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

import java.util.List;

public class FileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<AppMemoryInfo> items;

    public FileAdapter(Context context, List<AppMemoryInfo> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.memory_temp_list_item, null);
        }
        bindView(view, items.get(i));
        return view;
    }

    private void bindView(View view, final AppMemoryInfo appMemoryInfo) {
        ImageView imageIcon = (ImageView) view.findViewById(R.id.app_icon);
        TextView textLabel = (TextView) view.findViewById(R.id.app_name);
        TextView textSize = (TextView) view.findViewById(R.id.app_size);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_check);

        imageIcon.setImageDrawable(appMemoryInfo.getIcon());
        textLabel.setText(appMemoryInfo.getLabel());
        textSize.setText(appMemoryInfo.getSizeText());
        checkBox.setChecked(appMemoryInfo.isChecked());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                appMemoryInfo.setChecked(checkBox.isChecked());
            }
        });
    }
}
