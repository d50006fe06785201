/*
 * Builds a dialog from the cleandata_dialog layout with a title, a text body that can be added to,
 * and OK and Cancel buttons. Callers set the text through the setters and attach their own click
 * handlers to the buttons it returns, because the dialog sets none itself.
 */
package com.kk.kkfilemanager.Category.Cleaner;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

public class CleanDataDialog extends Dialog {
    private TextView titleView, contentsView;
    private Button okButton;
    private Button cancelButton;
    private View contentView;

    public CleanDataDialog(Context context) {
        super(context, R.style.CleanDataDialog);
        initView(context);
    }

    private void initView(Context context) {
        contentView = View.inflate(context, R.layout.cleandata_dialog, null);
        titleView = (TextView)contentView.findViewById(R.id.dialog_title);
        contentsView = (TextView)contentView.findViewById(R.id.contents);
        okButton = (Button)contentView.findViewById(R.id.ok);
        cancelButton = (Button)contentView.findViewById(R.id.cancel);
        // Touching outside the dialog cancels it, which is the same as the user backing out.
        setCanceledOnTouchOutside(true);
        super.setContentView(contentView);
    }

    /**
     * Adds the text after what is already shown rather than replacing it, so each call lengthens
     * the body.
     */
    public void appendContent(CharSequence content) {
        contentsView.append(content);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    /**
     * Both buttons are returned as plain Views, which is enough for callers to attach listeners.
     */
    public View getOkButton() {
        return okButton;
    }

    public View getCancelButton() {
        return cancelButton;
    }
}
