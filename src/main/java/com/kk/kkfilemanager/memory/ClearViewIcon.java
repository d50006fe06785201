/*
 * Shows the device's memory use as a clipped progress image with a percentage label, and runs a
 * memory clean when tapped. A tap bounces the icon, spins two rings and starts a background task
 * that kills background apps. While that task runs, a posted runnable counts the gauge down to
 * zero and then back up to the post-clean percentage, after which a snapshot of the logo flies up
 * and fades. refreshMemory and the task exchange the last reading through the
 * "cleanup_widget_pref" preferences, and the static cleaning flag, shared by every instance,
 * blocks taps until a clean ends.
 */
package com.kk.kkfilemanager.memory;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

public class ClearViewIcon extends FrameLayout {
    private View clearView;
    /**
     * Delay in milliseconds before the tap bounce starts; it is static, so changing it affects
     * every instance.
     */
    public static int menuAnimDelay = 100;
    private ImageView planeLogo, progressView, releaseImage;
    private ImageView ringOne, ringTwo;
    private ObjectAnimator ringOneRotation, ringTwoRotation;
    private AnimatorSet ringAnimatorSet;

    public AnimationSet releaseAnimation;
    private Drawable progressBackground;
    private Drawable launcherDrawable;
    private ClearProgressTextView progressText;
    private ClipDrawable progressClip;
    private Drawable lowLevelDrawable;
    private Drawable midLevelDrawable;
    private Drawable fullLevelDrawable;
    private Bitmap planeBitmap;
    /**
     * Starting at -1 makes the first visibility check always pass the 5000 ms gap, so the first
     * time the window shows it schedules a refresh.
     */
    private long lastUpdateTime = -1;
    private Handler handler = new Handler();
    /**
     * Posted by onWindowVisibilityChanged and removed when the window is hidden, so a pending
     * refresh never runs off-screen.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMemory();
        }
    };
    /**
     * Registered only while the window is visible; the cleanup task sends this same action when it
     * finishes, so every visible instance refreshes its gauge.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.kk.launcher.ACTION_KK_BOOST_CLEAR_UPDATA")) {
                refreshMemory();
            }
        }
    };
    private Context context;
    /**
     * Set true in onPreExecute and cleared when the release animation ends, in onReleaseFinished
     * or through setCleaningState; it gates taps and decides whether refreshMemory moves the
     * lastAvailMemory baseline.
     */
    private static boolean cleaning;
    private FrameLayout parentLayout;

    public ClearViewIcon(Context context) {
        this(context, null);
    }

    public ClearViewIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearViewIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the parent to be a FrameLayout; showReleaseImage adds its floating
        // image to that parent.
        parentLayout = (FrameLayout) getParent();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.clear_loading, null);
        addView(view);

        this.clearView = view.findViewById(R.id.clear_view);
        this.progressView = (ImageView) view.findViewById(R.id.iv_progress);
        // This first clip comes from the layout; refreshMemory and the progress runnable replace
        // it whenever they swap the level drawable.
        progressClip = (ClipDrawable) progressView.getDrawable();
        // Looked up through this FrameLayout rather than the inflated view, which works because
        // the view was added above.
        progressText = (ClearProgressTextView) findViewById(R.id.clear_progress);
        this.planeLogo = (ImageView) findViewById(R.id.plane_logo);
        ringOne = (ImageView) view.findViewById(R.id.clear_ring1);
        ringTwo = (ImageView) view.findViewById(R.id.clear_ring2);
        this.planeLogo.setVisibility(VISIBLE);
        // Must run before the two setBackgroundDrawable calls, which would otherwise receive null
        // drawables.
        loadDrawables(context);
        planeLogo.setBackgroundDrawable(launcherDrawable);
        progressView.setBackgroundDrawable(progressBackground);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while cleaning stops a second task and a second ring animator set
                // from starting.
                if (cleaning)
                    return;
                playIconBounce();
                startCleaning();
                startRingAnimation();
                MobclickAgent.onEvent(context, "main_click_booster");
            }
        });
    }

    private void startRingAnimation() {

        // Keyframes 0, 180, 360, 0 over 3000 ms, then replayed backwards forever because of
        // REVERSE with INFINITE repeats.
        ringOneRotation = ObjectAnimator.ofFloat(ringOne, "rotation", 0.0f, 180.0f, 360.0f, 0.0f);
        ringOneRotation.setDuration(3000);
        ringOneRotation.setRepeatMode(ObjectAnimator.REVERSE);
        ringOneRotation.setRepeatCount(Animation.INFINITE);
        // Runs the mirror keyframes so the second ring turns against the first.
        ringTwoRotation = ObjectAnimator.ofFloat(ringTwo, "rotation", 360.0f, 180.0f, 0.0f, 360.0f);
        ringTwoRotation.setDuration(3000);
        ringTwoRotation.setRepeatMode(ObjectAnimator.REVERSE);
        ringTwoRotation.setRepeatCount(Animation.INFINITE);
        ringAnimatorSet = new AnimatorSet();
        // Both rings start together; startReleaseAnimation cancels this set, which is the only
        // thing that stops the infinite repeats.
        ringAnimatorSet.play(ringOneRotation).with(ringTwoRotation);
        ringAnimatorSet.start();
    }

    private void playIconBounce() {
        // Scales the icon down and, when that ends, scales it back up; fillAfter keeps each end
        // frame so the view does not snap back between the two.
        Runnable animRunnable = new Runnable() {
            @Override
            public void run() {
                Animation scaleAnimDown = AnimationUtils.loadAnimation(context, R.anim.menu_customize_icon_down);
                scaleAnimDown.setFillAfter(true);
                scaleAnimDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation scaleAnimUp = AnimationUtils.loadAnimation(context, R.anim.menu_customize_icon_up);
                        scaleAnimUp.setFillAfter(true);
                        clearView.startAnimation(scaleAnimUp);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                clearView.startAnimation(scaleAnimDown);
            }
        };

        // The casts need an Activity context, and the decor view may have no handler yet; any
        // exception from this is swallowed, so the bounce is simply skipped.
        try {
            ((Activity) context).getWindow().getDecorView().getHandler().removeCallbacks(animRunnable);
            ((Activity) context).getWindow().getDecorView().getHandler().postDelayed(animRunnable, menuAnimDelay);
        } catch (Exception e) {

        }
    }

    /**
     * Lets outside code clear or set the shared flag, which re-enables or blocks taps on every
     * instance.
     */
    public static void setCleaningState(boolean flag) {
        cleaning = flag;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // On becoming visible, a refresh is scheduled 1000 ms later only if more than 5000 ms
        // passed since the last one; e.g. last 7000, now 10000 gives 3000, so no refresh is posted
        // and lastUpdateTime stays 7000.
        if (visibility == VISIBLE)  //进入屏幕
        {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastUpdateTime > 5000) {
                if (handler != null && refreshRunnable != null) {
                    handler.postDelayed(refreshRunnable, 1000);
                }
                lastUpdateTime = nowTime;
            }
            // The receiver is registered on every visible transition, independent of the 5000 ms
            // throttle above.
            context.registerReceiver(updateReceiver, new IntentFilter("com.kk.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
        } else  //移出屏幕
        {
            // When hidden, the pending refresh is dropped and the receiver unregistered; the catch
            // absorbs the error raised when it was not registered.
            if (handler != null && refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            try {
                context.unregisterReceiver(updateReceiver);
            } catch (Exception e) {
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshing on attach fills the gauge at once instead of waiting for the delayed refresh
        // from the visibility change.
        refreshMemory();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters again on detach; if the hidden branch already did so, the resulting
        // exception is caught here.
        try {
            context.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    /**
     * Computes used memory as total minus available and its fraction of total; e.g. total 4000,
     * available 1000 gives remain 3000, progress 0.75, label 75, the mid drawable and clip level
     * 7500.
     */
    public void refreshMemory() {
        long remain = 0;
        float progress = 0;
        long totalMemorySize = 0;
        long availMemorySize = 0;
        totalMemorySize = MemoryUtils.getTotalMemory();
        availMemorySize = MemoryUtils.getAvailableMemory(context);
        remain = totalMemorySize - availMemorySize;
        // Float division, so a total of zero yields NaN or infinity rather than an exception.
        progress = (float) remain / totalMemorySize;
        // While a clean runs the baseline is frozen, so onReleaseFinished can compare the
        // pre-clean reading with the post-clean one.
        if (!cleaning)
            lastAvailMemory = getAvailMemory();
        float preciseProgress = 100 * progress;
        progressText.setProgress(Math.round(preciseProgress));
        // Rounded percentage picks the drawable: 0 to 50 low, 51 to 85 mid, above 85 full; the
        // clip is re-read because each drawable carries its own ClipDrawable.
        if (Math.round(preciseProgress) <= 50) {
            progressView.setImageDrawable(lowLevelDrawable);
            progressClip = (ClipDrawable) progressView.getDrawable();
        } else if (Math.round(preciseProgress) > 50 && Math.round(preciseProgress) <= 85) {
            progressView.setImageDrawable(midLevelDrawable);
            progressClip = (ClipDrawable) progressView.getDrawable();
        } else if (Math.round(preciseProgress) > 85) {
            progressView.setImageDrawable(fullLevelDrawable);
            progressClip = (ClipDrawable) progressView.getDrawable();
        }

        // ClipDrawable levels span 0 to 10000, hence percent times 100; the stored remain and
        // progress are read back by the cleanup task's onPreExecute.
        if (progressClip != null) {
            progressClip.setLevel(Math.round(preciseProgress) * 100);
            SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong("RemainMemorySize", remain).putFloat("progress", progress).apply();
        }
    }

    /**
     * Reuses one ImageView across cleans, sizes it to the bitmap and centres it with 40 dp bottom
     * and 20 dp top margins; it is added to the parent only once and stays invisible until the
     * release animation.
     */
    private void showReleaseImage(Bitmap bitmap) {
        if (releaseImage == null) {
            releaseImage = new ImageView(context.getApplicationContext());
        }
        releaseImage.setImageBitmap(bitmap);
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(40.0F));
        layoutParams.topMargin = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0F));
        releaseImage.setLayoutParams(layoutParams);
        if (releaseImage.getParent() == null)
            ((FrameLayout) getParent()).addView(releaseImage);
        releaseImage.setVisibility(INVISIBLE);
    }

    /**
     * Requires showReleaseImage and startRingAnimation to have run, which the tap path does before
     * the progress runnable reaches this call; the snapshot rises 400 px while fading to
     * transparent over 600 ms.
     */
    public void startReleaseAnimation() {
        releaseImage.setVisibility(VISIBLE);
        releaseImage.setAlpha(1f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                0, -400);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        releaseAnimation = new AnimationSet(true);
        releaseAnimation.addAnimation(translateAnimation);
        releaseAnimation.addAnimation(alphaAnimation);
        releaseAnimation.setDuration(600);
        releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onReleaseFinished();
                cleaning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        releaseImage.startAnimation(releaseAnimation);
        // Stops the ring rotation at the same moment the release animation begins.
        ringAnimatorSet.cancel();
    }

    /**
     * Compares used memory before and after as degrees out of 360 and builds the result message
     * from the difference.
     */
    public void onReleaseFinished() {
        if (releaseImage != null && releaseImage.getParent() != null) {
            releaseImage.setVisibility(GONE);
        }
        cleaning = false;
        // This reading becomes the new baseline, so a second clean measures only what it released
        // itself.
        float sweepAngle = getAvailMemory();
        Intent intent = new Intent();
        intent.putExtra("sweepAngle", sweepAngle);
        float offsetAngle = lastAvailMemory - sweepAngle;
        lastAvailMemory = sweepAngle;
        // released bytes converted to megabytes
        int releasedMemory = (int) (offsetAngle / 360 * totalMemory) >> 20;
        // With a 4 GiB total, a drop from 270 to 180 degrees gives 90/360 of 4294967296 bytes,
        // shifted right by 20 to 1024 MB, which selects the released message; a zero or negative
        // drop selects the nothing-to-release one.
        String message = (offsetAngle > 0 && releasedMemory > 0) ? (getContext().getString(R.string.cleaner_widget_toast_have_release, releasedMemory)) : (getResources().getString(R.string
                .cleaner_widget_toast_have_nothing_to_release));
        intent.putExtra("message", message);
    }

    /**
     * totalMemory is refreshed by every getAvailMemory call and feeds the megabyte conversion;
     * lastAvailMemory holds the baseline in degrees.
     */
    float totalMemory = 0, lastAvailMemory = 0;

    /**
     * Returns used memory scaled to 0 to 360; e.g. total 4000 and available 1000 give 3000/4000
     * times 360, which is 270.
     */
    public float getAvailMemory() {
        totalMemory = MemoryUtils.getTotalMemory();
        long mAvailMemory = MemoryUtils.getAvailableMemory(getContext());
        return (totalMemory - mAvailMemory) / totalMemory * 360;
    }

    protected void startCleaning() {
        // The thread-pool executor lets the task run alongside other AsyncTasks instead of
        // queueing behind them.
        new MemoryCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class MemoryCleanupTask extends AsyncTask<Integer, Integer, Integer> {

        String label = "";
        String status = "";
        long totalMemoryBytes = 0;
        long usedMemoryAfterClean = 0;
        Runnable progressRunnable;
        /**
         * Starts as the stored fraction from 0 to 1, then the runnable overwrites it with whole
         * percentages.
         */
        float progressValue;
        int currentProgress;
        int secondaryProgress;
        /**
         * -1 means the background cleaning has not reported yet; onCleaningDone replaces it with
         * the post-clean fraction.
         */
        float secondaryProgressPercentage;
        long remainMemory;

        @Override
        protected Integer doInBackground(Integer... params) {
            return cleanMemory(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCleaningDone(result);
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            progressValue = sharedPreferences.getFloat("progress", 0);
            remainMemory = sharedPreferences.getLong("RemainMemorySize", 0);
            // Set before anything else so taps and refreshMemory see a clean in progress from this
            // point.
            cleaning = true;
            planeLogo.setDrawingCacheEnabled(true);
            // Copies the drawing cache so the bitmap survives destroyDrawingCache on the next
            // line.
            planeBitmap = Bitmap.createBitmap(planeLogo.getDrawingCache());
            planeLogo.destroyDrawingCache();
            showReleaseImage(planeBitmap);
            // Converts the stored fraction to a percentage, e.g. 0.75 becomes 75, as the
            // count-down start.
            currentProgress = Math.round(progressValue * 100);
            secondaryProgress = 0;
            secondaryProgressPercentage = -1;
            if (progressClip != null) {
                // First phase counts down one percent per 20 ms tick; once at zero it waits for
                // the post-clean target, counts up to it, and then ends the clean.
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (currentProgress > 0) {
                            // Counting down, the drawable swaps as the thresholds are crossed;
                            // e.g. starting at 90 it switches to mid at 85 and to low at 50.
                            if (currentProgress == 50) {
                                progressView.setImageDrawable(lowLevelDrawable);
                                progressClip = (ClipDrawable) progressView.getDrawable();
                            }
                            if (currentProgress == 85) {
                                progressView.setImageDrawable(midLevelDrawable);
                                progressClip = (ClipDrawable) progressView.getDrawable();
                            }
                            --currentProgress;
                            progressValue = currentProgress;
                            progressClip.setLevel(currentProgress * 100);
                            progressText.setProgress(currentProgress);
                            progressView.postDelayed(this, 20);
                        } else {
                            // While the target is still -1 the runnable neither acts nor reposts;
                            // onCleaningDone posts it again once the target is known.
                            if (secondaryProgressPercentage != -1) {
                                // A target fraction of 0.42 means 42 up-steps of 20 ms each,
                                // swapping to mid at 50 and full at 85 when the target is that
                                // high.
                                if (secondaryProgress < Math.round(secondaryProgressPercentage * 100)) {
                                    ++secondaryProgress;
                                    progressValue = secondaryProgress;
                                    if (secondaryProgress == 50) {
                                        progressView.setImageDrawable(midLevelDrawable);
                                        progressClip = (ClipDrawable) progressView.getDrawable();
                                    }
                                    if (secondaryProgress == 85) {
                                        progressView.setImageDrawable(fullLevelDrawable);
                                        progressClip = (ClipDrawable) progressView.getDrawable();
                                    }
                                    progressClip.setLevel(secondaryProgress * 100);
                                    progressText.setProgress(secondaryProgress);
                                    progressView.postDelayed(this, 20);
                                } else {
                                    // At the target the clean finishes: the logo snapshot flies
                                    // off and the broadcast makes visible instances refresh.
                                    startReleaseAnimation();
                                    context.sendBroadcast(new Intent("com.kk.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
                                    progressView.removeCallbacks(this);
                                }
                            }
                        }
                    }
                };
                // The first tick waits 600 ms so the count-down follows the tap bounce.
                progressView.postDelayed(progressRunnable, 600);
            }
            super.onPreExecute();
        }

        protected Integer cleanMemory(Integer... args) {
            // Memory still in use after the kill: total minus available.
            MemoryUtils.killBackgroundApps(context);
            // These fields are written on the background thread and read by onCleaningDone on the
            // UI thread after this method returns.
            totalMemoryBytes = MemoryUtils.getTotalMemory();

            long availMemorySize = MemoryUtils.getAvailableMemory(context);
            usedMemoryAfterClean = totalMemoryBytes - availMemorySize;
            return 0;
        }

        protected void onCleaningDone(Integer result) {
            super.onPostExecute(result);
            SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            // The used fraction after killing apps; e.g. 1680 used of 4000 gives 0.42, the
            // count-up target.
            float calculatedProgress = ((float) (usedMemoryAfterClean) / totalMemoryBytes);
            secondaryProgressPercentage = calculatedProgress;
            if (progressClip != null) {
                if (progressRunnable != null) {
                    // Removing before reposting avoids two copies of the runnable ticking at once;
                    // if the count-down is still running it simply continues, and the count-up
                    // starts once it reaches zero.
                    progressView.removeCallbacks(progressRunnable);
                    progressView.postDelayed(progressRunnable, 20);
                }
            }
            // Stores the post-clean reading in the same keys refreshMemory writes, so the next
            // clean starts its count-down from here.
            sharedPreferences.edit().putFloat("progress", calculatedProgress).putLong("RemainMemorySize", usedMemoryAfterClean).apply();
        }
    }

    /**
     * A null field loads its resource; a non-null one is wrapped in a new ClipDrawable clipped
     * vertically from the bottom, while the background and launcher drawables are loaded only
     * once.
     */
    private void loadDrawables(Context context) {
        if (lowLevelDrawable == null) {
            lowLevelDrawable = getResources().getDrawable(R.drawable.clip_loading_min);
        } else {
            lowLevelDrawable = new ClipDrawable(lowLevelDrawable,
                    Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        if (midLevelDrawable == null) {
            midLevelDrawable = getResources().getDrawable(R.drawable.clip_loading_mid);
        } else {
            midLevelDrawable = new ClipDrawable(midLevelDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        if (fullLevelDrawable == null) {
            fullLevelDrawable = getResources().getDrawable(R.drawable.clip_loading_full);
        } else {
            fullLevelDrawable = new ClipDrawable(fullLevelDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        if (progressBackground == null) {
            progressBackground = getResources().getDrawable(R.drawable.clearing_bg);
        }
        if (launcherDrawable == null) {
            launcherDrawable = getResources().getDrawable(R.drawable.clearing_launcher);
        }
    }

    /**
     * After the normal pass, the gauge image, logo and label are measured again at exactly their
     * layout-parameter sizes, with a scale factor of 1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (progressView != null) {
            scaleView(progressView, 1);
        }
        if (planeLogo != null) {
            scaleView(planeLogo, 1);
        }
        if (progressText != null) {
            scaleView(progressText, 1);
            float textSize = 1 * progressText.getTextSize();
            progressText.setSize((int) textSize);
        }
    }

    /**
     * Requires layout parameters on the view and uses their width and height, multiplied by the
     * scale, as exact measure sizes.
     */
    private void scaleView(View view, float scale) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        view.measure(MeasureSpec.makeMeasureSpec((int) (layoutParams.width * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (layoutParams.height * scale), MeasureSpec.EXACTLY));
    }
}
