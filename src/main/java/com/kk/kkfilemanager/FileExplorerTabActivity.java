/*
 * Hosts the main screen: a drawer layout whose content frame holds a FileStatsFragment, with a
 * title bar that opens the drawer or the search screen. onCreate registers a broadcast receiver,
 * records the screen aspect ratio, installs the fragment, wires every view in initViews and styles
 * the status bar; the receiver stays registered until onDestroy. The stored aspect ratio later
 * picks the size and layout of the rate and permission dialogs. Results from screens launched
 * elsewhere come back through onActivityResult, which maps the request code to a file kind and
 * pushes the returned count into the fragment, or for request code 42 keeps a granted document
 * URI. Drawer items open settings, a share chooser, a privacy dialog and a rating dialog that
 * links to the store page.
 */
package com.kk.kkfilemanager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.kk.kkfilemanager.FileList.FileViewActivity;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.MainPage.FileStatsFragment;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.util.DisplayScaler;
import com.kk.kkfilemanager.util.PrefUtils;
import com.kk.kkfilemanager.daemon.AliveJobService;
import com.kk.kkfilemanager.notification.GrayService;
import com.kk.kkfilemanager.search.SearchFragmentActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FileExplorerTabActivity extends FragmentActivity {
	private ImageView searchButton;
	private LinearLayout openMenuButton;
	private ActionMode actionMode;

	private DrawerLayout drawerLayout;
	private LinearLayout menuLayout;
	private LinearLayout rateLayout;
	private LinearLayout shareLayout;
	private LinearLayout settingLayout;
	private LinearLayout privacyLayout;
	private TextView versionText;

	//for empty menu_layout bg
	private LinearLayout emptyMenuLayout;

	private FrameLayout titleBarLayout;

	/**
	 * Screen height divided by width, taken once in onCreate; a 2160x1080 portrait screen gives
	 * 2.0, a 1920x1080 one gives about 1.78.
	 */
	private float aspectRatio;
	/**
	 * Expanded state of the storage row in the permission dialog; the row's click listener flips
	 * it.
	 */
	private boolean permissionExpanded;

	private FileStatsFragment mainPage;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The receiver is a field initialised at construction, so it is non-null here; it is
		// paired with the unregisterReceiver call in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("dismiss_progress_dialog");
		intentFilter.addAction("show_rate_dialog");
		registerReceiver(actionReceiver, intentFilter);

		// Multiplying by 1.00f makes both values floats so the division below keeps its fraction
		// instead of truncating to an integer.
		float width = getResources().getDisplayMetrics().widthPixels * 1.00f;
		float height = getResources().getDisplayMetrics().heightPixels * 1.00f;
		aspectRatio = height / width;

		// Runs before setContentView so the layout is inflated with the adjusted display values.
		DisplayScaler.adjustForActivity(this);
		setContentView(R.layout.main_fragment_pager);

		// The fragment reference is kept so onActivityResult can push counts into it.
		mainPage = new FileStatsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_file_view, mainPage, null).commit();
		initViews();

		// Translucent status lets content draw under the bar; the tint manager then paints the bar
		// with the title bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.titlebar_color);

		// Looks up a vendor-specific window flag by reflection and sets it to get dark status bar
		// icons; on windows without that class or method the lookup throws and the exception is
		// only printed.
		Class<? extends Window> clazz = getWindow().getClass();
		try {
			int darkModeFlag = 0;
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exactly API 19: the spacer views at the top of the content and the menu are set to the
		// height returned by BarUtils.getStatusBarHeight().
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			View topView = findViewById(R.id.drawerlayout_content_bar_height);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
			params.height = com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
			topView.setLayoutParams(params);

			View menuTop = findViewById(R.id.drawerlayout_menu_bar_height);
			LinearLayout.LayoutParams menuParams = (LinearLayout.LayoutParams) menuTop.getLayoutParams();
			menuParams.height = com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
			menuTop.setLayoutParams(menuParams);
		}

		// The job is scheduled two seconds after start-up, and only on API 21 or newer.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 21) {
					AliveJobService.scheduleJob(FileExplorerTabActivity.this);
				}
			}
		}, 2000);

		// Dropping the window background avoids drawing it beneath the opaque layout.
		getWindow().setBackgroundDrawable(null);

		// Each call creates a new Typeface from the asset and needs the view to exist, so these
		// come after setContentView.
		applyFont(R.id.title_text, this);
		applyFont(R.id.app_text, this);
		applyFont(R.id.version_text, this);
		applyFont(R.id.setting_text, this);
		applyFont(R.id.rate_text, this);
		applyFont(R.id.share_text, this);
		applyFont(R.id.privacy_text, this);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getData() != null && "show_recent_files".equals(intent.getData().toString())) {
			setIntent(intent);
		}
	}

	/**
	 * Binds every view from the content layout and attaches the click handlers; must run after
	 * setContentView or the lookups return null.
	 */
	private void initViews() {
		titleBarLayout = (FrameLayout) findViewById(R.id.title_bar_layout);
		openMenuButton = (LinearLayout) findViewById(R.id.open_menu);
		searchButton = (ImageView) findViewById(R.id.search);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		rateLayout = (LinearLayout) findViewById(R.id.navigation_rate);
		shareLayout = (LinearLayout) findViewById(R.id.navigation_share);
		settingLayout = (LinearLayout) findViewById(R.id.navigation_setting);
		privacyLayout = (LinearLayout) findViewById(R.id.navigation_privacy);
		emptyMenuLayout = (LinearLayout) findViewById(R.id.empty_menu_layout);
		versionText = (TextView) findViewById(R.id.version_text);
		// The version name comes from the installed package at run time.
		versionText.setText("Current version : " + AppUtils.getAppVersionName());

		openMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(menuLayout);
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_left");
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FileExplorerTabActivity.this, SearchFragmentActivity.class);
				// When a folder is current, its path is passed so search starts there; otherwise
				// the search screen gets no path extra.
				if (KKFileManagerApplication.currentFolder != null) {
					intent.putExtra("searchPath", KKFileManagerApplication.currentFolder.path);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_search");
			}
		});

		rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRateDialog("main");
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_rate");
			}
		});

		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns at once when ClickThrottle flags the tap as rapid, so no chooser or
				// analytics event follows.
				if (ClickThrottle.isRapidClick()) {
					return;
				}

				try {
					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.preference_share_subject));
					sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.preference_share)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_share");
			}
		});

		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FileExplorerTabActivity.this, FileExplorerPreferenceActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_setting");
			}
		});

		privacyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ratio is recomputed at click time here, while showRateDialog uses the value
				// stored in onCreate.
				float width = FileExplorerTabActivity.this.getResources().getDisplayMetrics().widthPixels * 1.00f;
				float height = FileExplorerTabActivity.this.getResources().getDisplayMetrics().heightPixels * 1.00f;
				final double aspectRatio = height / width;

				final View view = View.inflate(FileExplorerTabActivity.this, R.layout.dialog_privacy, null);
				Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
				final Dialog dialog = new Dialog(FileExplorerTabActivity.this);
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Looks up the platform title divider by name and hides it when the dialog has
				// one.
				View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
				if (divider != null) {
					divider.setBackgroundColor(Color.TRANSPARENT);
				}

				cancelButton.setOnClickListener(new OnClickListener() {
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

				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

				// Window size is set after show(): 2160/1080 = 2.0 > 1.8 gives 326dp wide and 20dp
				// up, 1920/1080 ≈ 1.78 gives 306dp wide and 45dp up.
				if (aspectRatio > 1.8) {
					layoutParams.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326));
				} else {
					layoutParams.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306));
				}
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.gravity = Gravity.CENTER_VERTICAL;

				if (aspectRatio > 1.8) {
					layoutParams.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20));
				} else {
					layoutParams.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45));
				}
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setAttributes(layoutParams);
				MobclickAgent.onEvent(FileExplorerTabActivity.this, "main_click_pravicy");
			}
		});

		// Returning true consumes every touch on this area, so touches inside the open drawer do
		// not fall through to the content behind it.
		emptyMenuLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		MobclickAgent.openActivityDurationTrack(false);
		// On API 21 both this service start and the delayed job in onCreate run.
		if (Build.VERSION.SDK_INT <= 21) {
			startService(new Intent(this, GrayService.class));
		}

		// A launch intent with a "fileName" extra opens the file browser at that location;
		// otherwise a "show_recent_files" data URI only logs an analytics event.
		Intent intent = getIntent();
		if (intent != null) {
			String fileName = intent.getStringExtra("fileName");
			if (fileName != null) {
				Intent browserIntent = new Intent();
				browserIntent.setClass(this, FileViewActivity.class);

				// A directory opens as itself, a file opens its parent: "/sdcard/Download/a.pdf"
				// becomes "/sdcard/Download".
				File shortcutTarget = new File(fileName);
				if (shortcutTarget.isDirectory()) {
					browserIntent.putExtra("storage_path", fileName);
				} else {
					browserIntent.putExtra("storage_path", shortcutTarget.getParent());
				}
				browserIntent.putExtra("from_path", "shortcut");
				startActivity(browserIntent);
				overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
			} else if (intent.getData() != null && "show_recent_files".equals(intent.getData().toString())) {
				MobclickAgent.onEvent(this, "click_push_notification");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FileExplorerTabActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FileExplorerTabActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Before API 23 the permission dialog appears the first time the window gains focus; the
		// flag is then cleared, so it shows only once per install unless preferences are wiped.
		if (hasFocus && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_enter_file_manage", true)) {
				showPermissionDialog();
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_enter_file_manage", false).apply();
			}
		}
	}

	/**
	 * Back needs two presses within 2000 ms to finish: a press at t=10000 shows the toast, one at
	 * t=11500 finishes, one at t=12500 shows the toast again.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(menuLayout)) {
				drawerLayout.closeDrawer(menuLayout);
			} else {
				drawerLayout.openDrawer(menuLayout);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode != 42 && resultCode == Activity.RESULT_OK) {
			FileFilterProvider.FileKind fileKind = FileFilterProvider.FileKind.values()[requestCode];
			switch (fileKind) {
			case App:
				int app_count = data.getIntExtra("app_count", 0);
				mainPage.setAppCount(app_count);
				break;
			case Music:
				int music_count = data.getIntExtra("music_count", 0);
				mainPage.setMusicCount(music_count);
				break;
			case Picture:
				int pic_count = data.getIntExtra("pic_count", 0);
				mainPage.setPictureCount(pic_count);
				break;
			case Video:
				int video_count = data.getIntExtra("video_count", 0);
				mainPage.setVideoCount(video_count);
				break;
			case Large:
				int big_file_count = data.getIntExtra("big_file_count", 0);
				mainPage.setLargeCount(big_file_count);
				break;
			// A zip result carries two counts, so both the zip and app counts are updated.
			case Zip:
				int zip_count = data.getIntExtra("zipCount", 0);
				mainPage.setZipCount(zip_count);
				int zip_app_count = data.getIntExtra("app_count", 0);
				mainPage.setAppCount(zip_app_count);
				break;
			// The browser is started even when no favourite path comes back, then without a
			// storage path or from_path extra.
			case Favorite:
				String favorite_path = data.getStringExtra("favourite");
				Intent browserIntent = new Intent();
				browserIntent.setClass(this, FileViewActivity.class);
				if (favorite_path != null) {
					browserIntent.putExtra("storage_path", favorite_path);
					browserIntent.putExtra("from_path", "favourite");
				}
				startActivity(browserIntent);
				overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
				break;
			}

		}

		// Code 42 is handled only on API 21 and 23 with data: the returned URI gets persistent
		// read and write access, its string is saved under "ExternalStorageURI" and a success
		// alert is shown.
		if (data != null && (DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP || DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M) && requestCode == 42) {
			getContentResolver().takePersistableUriPermission(data.getData(),
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			PrefUtils.putString(FileExplorerTabActivity.this, "ExternalStorageURI", data.getDataString());
			new AlertDialog.Builder(this).setMessage(R.string.authorized_success).setPositiveButton(R.string.ok, null).create().show();
		}
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public interface ActionCallback {
		public boolean isEnabled();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
	}

	/**
	 * "dismiss_progress_dialog" hides the loading layout; "show_rate_dialog" opens the rating
	 * dialog only when a "from" extra is present.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("dismiss_progress_dialog")) {
						// Relies on the content view being set, which onCreate does before any
						// broadcast can arrive on the main thread.
						View loadingLayout = findViewById(R.id.loading_layout);
						loadingLayout.setVisibility(View.GONE);
					} else if (action.equals("show_rate_dialog")) {
						String from = intent.getStringExtra("from");
						if (from != null) {
							showRateDialog(from);
						}
					}
				}
			}
		}
	};

	/**
	 * Builds the rating dialog; from must be non-null, since the rate button compares it with
	 * equals.
	 */
	private void showRateDialog(final String from) {
		final View view = View.inflate(this, R.layout.dialog_rate, null);
		ImageView cancel = (ImageView) view.findViewById(R.id.close);
		TextView content = (TextView) view.findViewById(R.id.content);
		Button rate = (Button) view.findViewById(R.id.rate);
		TextView later = (TextView) view.findViewById(R.id.later);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openStorePage(FileExplorerTabActivity.this, getPackageName());

				dialog.dismiss();
				// Only rating from "boost" or "junk_file" stores a stop flag for that source;
				// "main" and other sources store nothing.
				if (from.equals("boost")) {
					PreferenceManager.getDefaultSharedPreferences(FileExplorerTabActivity.this).edit().putBoolean("stop_boost_rate", true).apply();
				} else if (from.equals("junk_file")) {
					PreferenceManager.getDefaultSharedPreferences(FileExplorerTabActivity.this).edit().putBoolean("stop_junk_file_rate", true).apply();
				}
			}
		});

		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Attributes are changed after show() and written back with setAttributes, using the
		// aspect ratio saved in onCreate.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		if (aspectRatio > 1.8) {
			layoutParams.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326));
		} else {
			layoutParams.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306));
		}
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		if (aspectRatio > 1.8) {
			layoutParams.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20));
		} else {
			layoutParams.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45));
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Tries the store app first; if no activity handles it, retries the web page with no package
	 * set; if that also fails, shows a toast.
	 */
	public static void openStorePage(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.setPackage("com.android.vending");
		if (!tryStartActivity(context, intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			intent.setPackage(null);
			if (!tryStartActivity(context, intent)) {
				Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reports success only when startActivity returns; ActivityNotFoundException means no app
	 * could take the intent, and other exceptions propagate.
	 */
	private static boolean tryStartActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Does nothing unless the window has focus, since the dialog is shown from the focus callback.
	 */
	private void showPermissionDialog() {
		if (hasWindowFocus()) {
			final View view;
			// Screens taller than 1.9 times their width, such as 2.0, get the tall layout; 1.78
			// gets the standard one.
			if (aspectRatio > 1.9) {
				view = View.inflate(this, R.layout.dialog_permission_s8, null);
			} else {
				view = View.inflate(this, R.layout.dialog_permission, null);
			}

			final TextView accept = (TextView) view.findViewById(R.id.permission_accept);
			LinearLayout storage = (LinearLayout) view.findViewById(R.id.permission_storage);
			final LinearLayout storageDetail = (LinearLayout) view.findViewById(R.id.permission_storage_detail);
			final ImageView storageIcon = (ImageView) view.findViewById(R.id.permission_storage_icon);
			final View storageDivider = view.findViewById(R.id.permission_storage_divider);

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
			if (divider != null) {
				divider.setBackgroundColor(Color.TRANSPARENT);
			}

			accept.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			// Recolours the button while pressed and restores it on ACTION_UP; returning false
			// lets the click listener still receive the tap.
			accept.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE: {
						accept.setTextColor(Color.WHITE);
						accept.setBackgroundResource(R.drawable.permission_btn_pressed);
						break;
					}
					case MotionEvent.ACTION_UP: {
						accept.setTextColor(0xFF1996FF);
						accept.setBackgroundResource(R.drawable.permission_btn_normal);
						break;
					}
					}
					// Other actions such as ACTION_CANCEL leave the pressed colours in place.
					return false;
				}
			});

			// Each tap toggles the detail section, its arrow icon and the divider together, using
			// permissionExpanded as the current state.
			storage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (permissionExpanded == false) {
						storageDetail.setVisibility(View.VISIBLE);
						storageIcon.setImageResource(R.drawable.ic_permission_up);
						storageDivider.setVisibility(View.GONE);
						permissionExpanded = true;
					} else {
						storageDetail.setVisibility(View.GONE);
						storageIcon.setImageResource(R.drawable.ic_permission_down);
						storageDivider.setVisibility(View.VISIBLE);
						permissionExpanded = false;
					}
				}
			});

			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// Full-screen and not cancelable, so only the accept button dismisses it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setAttributes(layoutParams);
		}
	}

	/**
	 * Looks up a TextView by id and applies the extra-light asset font; the id must name a
	 * TextView in the current layout or the cast fails.
	 */
	private void applyFont(int view, Context context) {
		TextView appName = (TextView) findViewById(view);
		Typeface light = Typeface.createFromAsset(context.getAssets(), "Nunito-ExtraLight.ttf");

		appName.setTypeface(light);
	}
}
