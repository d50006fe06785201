package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the launcher does and goes through it as a first-time user: the
 * storage-permission explanation, the system request (granted), then the home screen. What each
 * waiting screen shows is printed; -Dstart.png=FILE also draws the first one into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> show(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(screen + ": " + texts);
        return texts;
    }

    static void drawPng(View root) throws Exception {
        String file = System.getProperty("start.png");
        if (file == null || file.isEmpty()) return;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn into " + file);
    }

    static <T extends Activity> T startNext(Application app, Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void launcherLeadsThroughThePermissionToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(first.isFinishing());

        // First start: the splash explains why storage access is needed and waits.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        splash.windowFocusChanged(true);
        Dialog explanation = ShadowDialog.getLatestDialog();
        View dialogRoot = explanation.getWindow().getDecorView();
        List<String> texts = show("first screen (waiting)", dialogRoot);
        drawPng(dialogRoot);
        assertTrue(texts.contains(app.getString(R.string.permission_storage)));

        // The user accepts; the system asks, and the user allows.
        explanation.findViewById(R.id.permission_accept).performClick();
        Activity request = startNext(app, com.blankj.utilcode.util.PermissionUtils.PermissionActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The permission screen closes and the splash has focus again: the home screen is started once.
        splash.windowFocusChanged(true);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FileExplorerTabActivity home = startNext(app, FileExplorerTabActivity.class);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertNull(again == null ? null : again.getComponent());
        View loading = home.findViewById(R.id.loading_layout);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> homeTexts = show("home screen", home.getWindow().getDecorView());
        assertTrue(homeTexts.contains(app.getString(R.string.category_music)));
    }
}
