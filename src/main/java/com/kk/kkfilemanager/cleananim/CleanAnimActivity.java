package com.kk.kkfilemanager.cleananim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.clear.SafeActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * "Clean done" screen: animates the amount cleaned (the String extra "clean_count", e.g. "12.3M"),
 * then opens SafeActivity, which sends "finish_clean_done_activity" to close this screen.
 */
public class CleanAnimActivity extends AppCompatActivity {

    /** How long the animation runs before SafeActivity opens. */
    private static final long ANIM_DURATION = 1500;

    private ImageView iconView;

    private final Runnable showResults = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            startActivity(new Intent(CleanAnimActivity.this, SafeActivity.class));
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    };

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(finishReceiver, new IntentFilter("finish_clean_done_activity"));
        setContentView(R.layout.activity_clean_anim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);
        findViewById(R.id.back_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String count = getIntent().getStringExtra("clean_count");
        TextView countView = (TextView) findViewById(R.id.clean_count);
        countView.setText(String.format(getString(R.string.cleaned), count != null ? count : "0B"));

        iconView = (ImageView) findViewById(R.id.clean_anim_icon);
        RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(ANIM_DURATION);
        iconView.startAnimation(rotate);

        AnimationSet textAnim = new AnimationSet(true);
        textAnim.addAnimation(new AlphaAnimation(0f, 1f));
        textAnim.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        textAnim.setDuration(ANIM_DURATION);
        countView.startAnimation(textAnim);

        iconView.postDelayed(showResults, ANIM_DURATION);
    }

    @Override
    protected void onDestroy() {
        iconView.removeCallbacks(showResults);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
