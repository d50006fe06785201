/*
 * Supplies the twelve keypad cells from the fixed string "123456789×0#", where a position indexes
 * one character: positions 0–8 are digits 1–9, 9 is ×, 10 is 0 and 11 is #. getLabel does the
 * lookup for both getItem and getView. getView recycles cells through a ViewHolder kept in the
 * view tag, and it shows the # cell as a delete icon instead of text.
 */
package com.kk.kkfilemanager.Category.Encrypt.View.NumberCodeView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

public class NumberAdapter extends BaseAdapter {

    private Context context;

    public NumberAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is the mapping's length, 12, so every grid position has a label.
        String numbersABCMapping = "123456789" + "×" + "0#";
        return numbersABCMapping.length();
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public String getLabel(int position) {
        String numbersABCMapping = "123456789" + "×" + "0#";
        // Positions outside 0 to 11 make charAt throw StringIndexOutOfBoundsException.
        return String.valueOf(numbersABCMapping.charAt(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when no recycled view is offered, and its holder is attached
        // with setTag so reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.virtual_keyboard_button, null);
            holder.root = (RelativeLayout) convertView
                    .findViewById(R.id.number_root_view);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.number_textView);
            holder.deleteIcon = (ImageView) convertView
                    .findViewById(R.id.number_delete_imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String label = getLabel(position);

        // Both visibilities are set in every branch, because a recycled cell may still carry the
        // state of the # cell.
        if ("×".equals(label)) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberText.setText(label);
        } else if ("#".equals(label)) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberText.setText(label);
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout root;
        TextView numberText;
        ImageView deleteIcon;
    }

}
