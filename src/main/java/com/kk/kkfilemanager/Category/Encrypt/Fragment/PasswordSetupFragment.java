/*
 * First step of setting the strongbox PIN. A virtual number keyboard reports each changed code,
 * and that code is mirrored into a read-out text field. The Next button goes on only when the
 * field holds exactly 4 characters. It then replaces the R.id.settings container with
 * ReenterPasswordFragment, passing the typed code as that fragment's argument. The transaction is
 * added to the back stack so the next step can return here.
 */
package com.kk.kkfilemanager.Category.Encrypt.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText.MaterialEditText;
import com.kk.kkfilemanager.Category.Encrypt.View.NumberCodeView.VirtualKeyboardView;
import com.kk.kkfilemanager.R;

public class PasswordSetupFragment extends Fragment {

    private View rootView;
    private Context context;
    private MaterialEditText passwordInput;
    private VirtualKeyboardView keyboard;
    private Button nextButton;

    public static PasswordSetupFragment newInstance() {
        PasswordSetupFragment fragment = new PasswordSetupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.password_setting_fragment, container, false);
        passwordInput = (MaterialEditText) rootView.findViewById(R.id.password);
        keyboard = (VirtualKeyboardView) rootView.findViewById(R.id.virtual_keyboard);
        keyboard.setNumberCodeCallback(new VirtualKeyboardView.NumberCodeCallback() {
            @Override
            public void onCodeChanged(String code) {
                // The keyboard owns the code; the text field only displays it, and its length is
                // what Next checks.
                passwordInput.setText(code);
            }

            @Override
            public void onCodeCompleted(String code) {

            }
        });
        nextButton = (Button) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with 3 digits typed, a toast prompt is shown and nothing is
                // navigated.
                if (passwordInput.length() != 4) {
                    Toast.makeText(context, R.string.strongbox_new_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                // addToBackStack(null) is what lets the reenter screen's Previous button pop back
                // to this screen.
                getFragmentManager().beginTransaction().replace(R.id.settings, ReenterPasswordFragment.newInstance(passwordInput.getText().toString())).addToBackStack(null).commit();
            }
        });
        return rootView;
    }
}
