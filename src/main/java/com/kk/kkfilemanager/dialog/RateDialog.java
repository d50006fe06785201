package com.kk.kkfilemanager.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.R;

public class RateDialog extends AlertDialog{

    private View view;
    private Button cancelButton;
    private Button rateButton;
    private TextView messageView;
    private TextView titleView;
    private Context context;

    private String title;
    private String message;

    public RateDialog(Context context,String title,String msg){
        super(context);
        this.title=title;
        this.message=msg;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        view=this.getLayoutInflater().inflate(R.layout.rate_dialog,null);
        messageView=(TextView)view.findViewById(R.id.dialog_msg);
        titleView=(TextView)view.findViewById(R.id.dialog_title);
        cancelButton=(Button)view.findViewById(R.id.btn_cancel);
        rateButton=(Button)view.findViewById(R.id.btn_ok);

        messageView.setText(message);
        titleView.setText(title);
        rateButton.setText(context.getString(R.string.rating));
        cancelButton.setText(context.getString(R.string.not_now));

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(context, "Make sure you have Google Play please", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        this.setView(view);

        // setView runs before super.onCreate so the inflated layout is in place when AlertDialog
        // builds its content.
        super.onCreate(savedInstanceState);
    }
}
