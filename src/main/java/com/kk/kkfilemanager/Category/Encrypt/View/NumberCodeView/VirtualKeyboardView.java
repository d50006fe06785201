/*
 * Turns presses on a NumberAdapter grid into a numeric code of up to four digits, kept on a stack.
 * Each press reports through a NumberCodeCallback, and reaching four digits also reports
 * completion. Only the constructor that takes attributes creates the stack and the grid.
 * setNumberCodeCallback must run before any press, because notifyEmpty uses the callback without
 * checking it.
 */
package com.kk.kkfilemanager.Category.Encrypt.View.NumberCodeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.kk.kkfilemanager.R;

import java.util.Stack;

public class VirtualKeyboardView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private GridView keyboardGrid;
    private NumberAdapter adapter;
    protected Context context;
    private Stack<Integer> digits;

    public interface NumberCodeCallback {
        void onCodeChanged(String str);

        void onCodeCompleted(String num);

    }

    protected NumberCodeCallback callback;

    public VirtualKeyboardView(Context context) {
        super(context);
    }

    public VirtualKeyboardView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        digits = new Stack<>();
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_virtual_keyboard, null);
        addView(v);
        adapter = new NumberAdapter(context);
        keyboardGrid = (GridView) v.findViewById(R.id.numbers_gridView);
        keyboardGrid.setAdapter(adapter);
        keyboardGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Position 9 is the × key, and it empties the whole code.
        if (position == 9) {
            clear();
            return;
        }

        // Position 11 is the delete key, and it drops the last digit; on an empty stack it returns
        // without reporting.
        if (position == 11) {
            if (digits.empty()) {
                return;
            } else {
                digits.pop();
            }
        } else {

            // Position 10 is the 0 key; once four digits are held, further digits are ignored.
            if (position == 10 && digits.size() < 4) {
                digits.push(0);
            } else {
                if (digits.size() < 4) {
                    // Positions 0 to 8 push position plus one, so position 4 enters 5.
                    digits.push(position + 1);
                }
            }
        }

        // Pushes stop at four, so this block runs for every press that gets this far.
        if (digits.size() < 5) {
            notifyEmpty();
            StringBuilder sb = new StringBuilder();

            // Stack iterates from bottom to top, so digits come out in the order entered; pushes
            // of 1, 0, 7 give "107".
            for (int digit : digits) {
                sb.append(digit);
            }
            notifyCode(sb.toString());
        }
    }


    protected void clear() {
        digits.clear();
        notifyEmpty();
    }


    private void notifyEmpty() {

        callback.onCodeChanged("");
    }

    private void notifyCode(String value) {

        if (callback != null) {
            callback.onCodeChanged(value);
        }

        // Completion fires whenever a press leaves four digits, including a rejected fifth digit,
        // which reports the same code again.
        if (digits.size() == 4) {
            callback.onCodeCompleted(value);
        }
    }

    public void setNumberCodeCallback(NumberCodeCallback c) {

        callback = c;
    }
}
