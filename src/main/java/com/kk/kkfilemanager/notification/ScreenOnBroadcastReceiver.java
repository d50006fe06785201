package com.kk.kkfilemanager.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.kk.kkfilemanager.FeatureSwitch;
import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.MainPage.recent.DatabaseHelper;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ScreenOnBroadcastReceiver extends BroadcastReceiver {

    private ArrayList<FileItem> pendingFiles = new ArrayList<>();
    private SQLiteDatabase database;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isEnabled = FeatureSwitch.isNotificationEnabled(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            if (isEnabled && shouldNotify(context) && !wasNotificationSent(context)) {
                int count = queryRecentFiles(context);
                if (count > 0) {
                    String title = context.getResources().getString(R.string.new_file_found);
                    String msg = context.getResources().getString(R.string.tap_to_manager);
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel channel = new NotificationChannel("com_file_manager_cleaner_push", "New File push", NotificationManager.IMPORTANCE_HIGH);
                        manager.createNotificationChannel(channel);
                    }
                    sortPendingFiles();
                    if (Build.VERSION.SDK_INT >= 26) {
                        Intent recentFileIntent = new Intent(context, FileExplorerTabActivity.class).setData(Uri.parse("show_recent_files"));
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 88, recentFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = new Notification.Builder(context, "com_file_manager_cleaner_push").build();

                        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
                        contentView.setTextViewText(R.id.time_text, new SimpleDateFormat("HH:mm").format(new Date()));
                        contentView.setTextViewText(R.id.title_text, String.format(title, count + " "));
                        contentView.setTextViewText(R.id.msg_text, msg);
                        notification.contentView = contentView;
                        notification.defaults = Notification.DEFAULT_ALL;
                        notification.icon = R.drawable.icon;
                        notification.fullScreenIntent = pendingIntent;
                        notification.contentIntent = pendingIntent;
                        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        manager.notify(564, notification);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.edit().putBoolean("is_send_notification", true).apply();
                    } else {
                        Intent recentFileIntent = new Intent(context, FileExplorerTabActivity.class).setData(Uri.parse("show_recent_files"));
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 88, recentFileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                        if (Build.VERSION.SDK_INT >= 21) {
                            builder.setSmallIcon(R.drawable.icon);
                            builder.setFullScreenIntent(pendingIntent, true);
                            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources()
                                    , R.drawable.icon));
                        } else {
                            builder.setSmallIcon(R.drawable.icon);
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources()
                                    , R.drawable.icon));
                        }

                        builder.setWhen(System.currentTimeMillis());
                        builder.setAutoCancel(true);
                        builder.setTicker(String.format(title, count + " "));
                        builder.setContentTitle(String.format(title, count + " "));
                        builder.setContentText(msg);
                        builder.setContentIntent(pendingIntent);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        manager.notify(564, builder.build());
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        preferences.edit().putBoolean("is_send_notification", true).apply();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void sortPendingFiles() {
        Collections.sort(pendingFiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFileItems((FileItem) o1, (FileItem) o2);
            }

            public int compareFileItems(FileItem lhs, FileItem rhs) {
                return signum(rhs.lastModified - lhs.lastModified);
            }
        });
    }

    private int queryRecentFiles(Context context) {
        try {
            Cursor cursor;
            int count;
            FileFilterProvider provider = new FileFilterProvider(context);
            Cursor timeCursor = null;
            long limit = (Calendar.getInstance().getTimeInMillis() / 1000) - (60 * 60 * 24 * 15);
            Cursor[] cursors = new Cursor[6];


            int index = 0;
            int len = provider.categories.length;
            for (int i = 0; i < len; i++) {
                FileFilterProvider.FileKind kind = provider.categories[i];
                if (index < 6) {
                    timeCursor = provider.queryKind(kind, limit);
                    cursors[index++] = timeCursor;
                }
            }

            cursor = new MergeCursor(cursors);

            saveRecentFiles(cursor);
            cursor.close();


            String where = "date_modified > ? ";
            long todayStamp = (System.currentTimeMillis() / 1000) - (60 * 60 * 24);
            String[] selectionArgs = new String[]{(todayStamp + " ")};
            count = 3;
            Cursor c = null;
            c = database.query("RecentFile",
                    null, where, selectionArgs,
                    null, null, "date_modified desc");
            if (c != null) {
                try {
                    while (c.moveToNext() && count > 0) {
                        FileItem fileItem = FileAssistantUtil.getFileItem(c.getString(1));
                        if (fileItem != null) {
                            fileItem.id = c.getLong(0);
                            pendingFiles.add(fileItem);
                            count--;
                        }
                    }

                    return c.getCount();
                } finally {
                    c.close();
                }
            }
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        return 0;
    }

    private void saveRecentFiles(Cursor c) {
        ContentValues values = new ContentValues();

        DatabaseHelper helper = DatabaseHelper.getInstance(KKFileManagerApplication.getInstance());
        if (helper == null) {
            helper = DatabaseHelper.getInstance(KKFileManagerApplication.getInstance());
        }
        database = helper.getWritableDatabase();

        database.delete("RecentFile", null, null);
        while (c.moveToNext()) {
            FileItem item = FileAssistantUtil.getFileItem(c.getString(1));
            if (item == null || item.name.endsWith(".txt")) {
                continue;
            }

            if (item.size <= 0) {
                continue;
            }
            long dateModified = c.getLong(3);
            long id = c.getLong(0);
            String path = c.getString(1);
            long size = c.getLong(2);
            values.put("_id", id);
            values.put("_data", path);
            values.put("_size", size);
            values.put("date_modified", dateModified);
            database.insert(
                    "RecentFile", null, values);
            values.clear();
        }
    }

    private boolean shouldNotify(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int meridiem = calendar.get(Calendar.AM_PM);

        if (meridiem == Calendar.PM) {
            if ((hour >= 9 && hour <= 10) || (hour >= 21 && hour <= 22)) {
                return true;
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                preferences.edit().putBoolean("is_send_notification", false).apply();
            }
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putBoolean("is_send_notification", false).apply();
        }

        return false;
    }

    private boolean wasNotificationSent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("is_send_notification", false);
    }

    private int signum(long i) {
        return i > 0 ? 1 : (i < 0 ? -1 : 0);
    }
}
