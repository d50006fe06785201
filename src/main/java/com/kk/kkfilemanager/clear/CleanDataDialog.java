/*
 * A Dialog in the CleanDataDialog style whose content is the clear_cleandata_dialog layout,
 * holding a title, a content text, and select and cancel buttons. The views are looked up once in
 * the constructor. Callers fill in the texts through the setters and attach their own click
 * listeners to the buttons returned by the getters, since the dialog sets none itself.
 */
package com.kk.kkfilemanager.clear;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

/**
 * Clean data dialog
 */
public class CleanDataDialog extends Dialog {

    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView selectButton;
    private TextView cancelButton;


    public CleanDataDialog(Context context) {
        super(context, R.style.CleanDataDialog);
        initViews(context);
    }

    private void initViews(Context context){
        rootView = View.inflate(context, R.layout.clear_cleandata_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        contentView = (TextView) rootView.findViewById(R.id.contents);
        selectButton = (TextView) rootView.findViewById(R.id.btn_select);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);

        // A tap outside closes the dialog without running either button's listener.
        this.setCanceledOnTouchOutside(true);
        super.setContentView(rootView);
    }

    /**
     * Setting contents
     */
    public void setContents(CharSequence contents) {
        contentView.setText(contents);
    }

    /**
     * Setting title
     */
    public void setTitle(String title) {
        // Writes into the layout's title view, not Dialog's window title.
        titleView.setText(title);
    }


    /**
     * Setting select button text
     */
    public void setSelectText(String text) {
        selectButton.setText(text);
    }

    /**
     * Get select button
     */
    public View getSelectButton() {
        return selectButton;
    }

    /**
     * Get cancel button
     */
    public View getCancelButton() {
        return cancelButton;
    }

}
