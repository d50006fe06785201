package com.kk.kkfilemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the icons of APK files into image views in the background. Only the last request for a
 * view is shown; a cancelled or replaced request is dropped when it finishes.
 */
public class FileBrowserFragment {

    public interface ThumbnailCallback {
        void resetView(ImageView imageView);
    }

    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    private final Context context;
    private final ThumbnailCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<ImageView, String> pending = new HashMap<ImageView, String>();

    public FileBrowserFragment(Context context, ThumbnailCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts loading the icon of an APK and returns true; other kinds have no thumbnail here.
     * The generic APK icon shows until the app's own icon arrives.
     */
    public boolean loadThumbnail(final ImageView imageView, final String path, long size, FileFilterProvider.FileKind kind) {
        if (kind != FileFilterProvider.FileKind.App) {
            return false;
        }
        imageView.setImageResource(R.drawable.file_icon_apk);
        pending.put(imageView, path);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = FileAssistantUtil.getApkIcon(context, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(pending.get(imageView))) {
                            return;
                        }
                        pending.remove(imageView);
                        if (icon != null) {
                            imageView.setImageDrawable(icon);
                            callback.resetView(imageView);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void cancelRequest(ImageView imageView) {
        pending.remove(imageView);
    }
}
