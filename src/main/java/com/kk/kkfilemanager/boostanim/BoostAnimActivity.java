package com.kk.kkfilemanager.boostanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.memory.BoostActivity;

/**
 * Boost animation shown after MemoryActivity killed the checked apps. It stores the extra
 * "boost_count" (e.g. "120MB", or "" for no measurable gain) as "boost_data" for BoostFragment,
 * then opens BoostActivity and finishes.
 */
public class BoostAnimActivity extends AppCompatActivity {

    private ObjectAnimator spin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_anim);
        String boostCount = getIntent().getStringExtra("boost_count");
        // Written every time, so a boost without gain does not show the gain of an earlier one.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("boost_data", boostCount == null ? "" : boostCount).apply();

        View icon = findViewById(R.id.boost_anim_icon);
        spin = ObjectAnimator.ofFloat(icon, "rotation", 0.0f, 720.0f);
        spin.setDuration(1500);
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling in onDestroy also ends the animation; a closed screen opens nothing.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(BoostAnimActivity.this, BoostActivity.class));
                finish();
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        spin.start();
    }

    @Override
    protected void onDestroy() {
        spin.cancel();
        super.onDestroy();
    }
}
