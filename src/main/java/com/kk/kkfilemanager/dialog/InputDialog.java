/*
 * Asks the user for one line of text in a dialog that shows a title and a message, with the given
 * text prefilled. OK passes the current text to InputCallback and closes the dialog only when the
 * callback returns true, so the caller can reject the input and leave the dialog open. Cancel
 * closes it without calling back.
 */
package com.kk.kkfilemanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

public class InputDialog extends AlertDialog {

    private View view;
    private EditText inputField;
    private Button cancelButton;
    private Button okButton;
    private TextView messageView;
    private TextView titleView;
    private Context context;

    private String text;
    private String title;
    private String message;
    private InputCallback callback;

    public interface InputCallback{
        boolean onInput(String text);
    }

    public InputDialog(Context context,String title,String msg,String txt,InputCallback callback){
        super(context);

        this.title=title;
        this.message=msg;
        this.callback=callback;
        this.text=txt;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        view=this.getLayoutInflater().inflate(R.layout.textinput_dialog,null);
        inputField=(EditText)view.findViewById(R.id.text);
        messageView=(TextView)view.findViewById(R.id.dialog_msg);
        titleView=(TextView)view.findViewById(R.id.dialog_title);
        cancelButton=(Button)view.findViewById(R.id.btn_cancel);
        okButton=(Button)view.findViewById(R.id.btn_ok);

        inputField.setText(text);
        // text must not be null. Only the part before the last dot is selected, so "notes.txt"
        // selects "notes" and leaves the extension; for ".hidden" lastIndexOf is 0 and nothing is
        // selected.
        if(text.contains(".")){
            inputField.setSelection(0,text.lastIndexOf("."));
        }else{
            inputField.setSelectAllOnFocus(true);
        }

        messageView.setText(message);
        titleView.setText(title);
        okButton.setText(title);
        cancelButton.setText(context.getString(android.R.string.cancel));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                text=inputField.getText().toString();

                // On false the dialog stays open with the entered text still in the field.
                if(callback.onInput(text)){
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setView(view);

        super.onCreate(savedInstanceState);
    }
}
