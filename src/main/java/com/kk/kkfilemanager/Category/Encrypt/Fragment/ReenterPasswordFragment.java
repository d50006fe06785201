/*
 * Second step of setting the strongbox PIN. It takes the candidate code from its "Password"
 * argument and collects a confirmation entry through the virtual keyboard. Done compares the two.
 * On a match, the entry is stored in preferences under "strongbox_password" and a dialog is shown
 * whose OK closes the hosting activity. On a mismatch, the same dialog layout shows a failure
 * message, and OK only dismisses it. Previous pops the back stack to the setup step. Both branches
 * size and place the dialog from the screen's aspect ratio.
 */
package com.kk.kkfilemanager.Category.Encrypt.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText.MaterialEditText;
import com.kk.kkfilemanager.Category.Encrypt.View.NumberCodeView.VirtualKeyboardView;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.PrefUtils;

public class ReenterPasswordFragment extends Fragment {

    private View rootView;
    private Context context;
    private MaterialEditText passwordInput;
    private VirtualKeyboardView keyboard;
    private Button previousButton;
    private Button doneButton;
    /**
     * The key "Password" must match the one read in the Done handler.
     */
    public static ReenterPasswordFragment newInstance(String password) {
        ReenterPasswordFragment fragment = new ReenterPasswordFragment();
        Bundle args = new Bundle();
        args.putString("Password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.reenter_password_fragment, container, false);
        passwordInput = (MaterialEditText) rootView.findViewById(R.id.password);
        keyboard = (VirtualKeyboardView) rootView.findViewById(R.id.virtual_keyboard);
        keyboard.setNumberCodeCallback(new VirtualKeyboardView.NumberCodeCallback() {
            @Override
            public void onCodeChanged(String code) {
                passwordInput.setText(code);
            }

            @Override
            public void onCodeCompleted(String code) {

            }
        });
        previousButton = (Button) rootView.findViewById(R.id.previous);
        doneButton = (Button) rootView.findViewById(R.id.done);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to PasswordSetupFragment, which the setup step pushed onto the back
                // stack.
                getFragmentManager().popBackStack();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact string equality, and it relies on newInstance having
                // stored the argument; an entry of a different length simply fails to match.
                if(getArguments().getString("Password").equals(passwordInput.getText().toString())){
                    // The password is saved before the dialog appears, so it stays set even if the
                    // dialog is closed with the back key instead of OK.
                    PrefUtils.putString(context, "strongbox_password", passwordInput.getText().toString());
                    // Height over width in pixels: 1080x2160 gives 2.0, which is above 1.8, so the
                    // dialog is 326dp wide and raised 20dp; 1080x1920 gives about 1.78, so it is
                    // 306dp wide and raised 45dp; landscape gives a ratio below 1.
                    float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
                    float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
                    float aspectRatio = screenHeight / screenWidth;
                    final View view = View.inflate(context, R.layout.dialog_send, null);
                    TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
                    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(view);
                    // A transparent window background lets the inflated layout's own background
                    // define the dialog's look.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The platform title divider is looked up by name; the lookup can find no
                    // view, which the null check allows for.
                    int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
                    dialog_msg.setText(context.getResources().getString(R.string.setting_password_success));
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is finished first, then the dialog is dismissed.
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    });
                    // A failure to show is printed, and the code still goes on to set the window
                    // attributes below.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These attributes take effect only when setAttributes applies them at the end
                    // of this branch.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    if (aspectRatio > 1.8) {
                        // dp2px converts density-independent pixels to pixels, and the result is
                        // rounded to an int width.
                        lp.width = Math.round(ConvertUtils.dp2px(326.0f));
                    } else {
                        lp.width = Math.round(ConvertUtils.dp2px(306.0f));
                    }
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // With vertical centering, a negative y shifts the dialog upward by that many
                    // pixels.
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    if (aspectRatio > 1.8) {
                        lp.y = -(Math.round(ConvertUtils.dp2px(20.0f)));
                    } else {
                        lp.y = -(Math.round(ConvertUtils.dp2px(45.0f)));
                    }
                    dialog.setCancelable(true);
                    // Touching outside does not close the dialog, but the back key does, because
                    // it is cancelable.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(lp);

                }else{
                    // Same dialog setup as the success branch, but with the failure message; OK
                    // only dismisses, leaving the entry in place for another try.
                    float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1.0f;
                    float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0f;
                    float aspectRatio = screenHeight / screenWidth;
                    final View view = View.inflate(context, R.layout.dialog_send, null);
                    TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
                    Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
                    dialog_msg.setText(context.getResources().getString(R.string.setting_password_failed));
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    if (aspectRatio > 1.8) {
                        lp.width = Math.round(ConvertUtils.dp2px(326.0f));
                    } else {
                        lp.width = Math.round(ConvertUtils.dp2px(306.0f));
                    }
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    if (aspectRatio > 1.8) {
                        lp.y = -(Math.round(ConvertUtils.dp2px(20.0f)));
                    } else {
                        lp.y = -(Math.round(ConvertUtils.dp2px(45.0f)));
                    }
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(lp);
                }
            }
        });
        return rootView;
    }
}
