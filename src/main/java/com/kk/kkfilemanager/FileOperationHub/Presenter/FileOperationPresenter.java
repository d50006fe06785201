/*
 * Runs the destination picker for a copy, move or restore. The constructor reads the source paths
 * and the isMove and isEncrypt flags from the hosting Activity's intent, then binds the file list,
 * favourites and storage buttons. The user starts on the storage and favourites panel; choosing
 * one sets currentPath and switches to operation mode, where refreshFileList rebuilds the listing
 * and breadcrumbs. Confirm copies each source on a worker thread and posts progress messages to
 * ResultHandler, which closes the progress dialog and shows a completion dialog once the count
 * reaches copyPaths.size(). The context is cast to Activity throughout, so it must be one.
 */
package com.kk.kkfilemanager.FileOperationHub.Presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Favorite.FavoriteAdapter;
import com.kk.kkfilemanager.Category.Favorite.FavoriteItem;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleteHelper;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.FileOperationHub.documents.FileItemAdapter;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.dialog.InputDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileOperationPresenter implements OnClickListener{
	/**
	 * Broadcast after an image row is removed from the media store during a move or restore.
	 */
	private static String MEDIA_FILE_DELETED_ACTION = "android.intent.action.MEDIA_FILE_DELETED_BROADCAST";

	private FileOperationView view;
	
	private LinearLayout topNaviLayout = null;
	private HorizontalScrollView topNaviScroll = null;
	private TextView sdCardName;
	private TextView sdCardAvailable;
	private TextView sdCard2Name;
	private TextView sdCard2Available;
	private TextView sdCardCapacity;
	private TextView sdCard2Capacity;
	private LinearLayout sdCardLayout;               //SD 卡 按钮布局
	private LinearLayout sdCard2Layout;
	private LinearLayout sdCard1Layout;
	private LinearLayout movingOperationBar;         //确认操作布局
	private LinearLayout pathControlPanel;           //路径选择布局（顶部）
	/**
	 * Null until a storage root or favourite is chosen; refreshFileList does nothing and
	 * handleBack leaves the screen while it is null.
	 */
	private String currentPath;                      //当前路径
	private ListView filesList;                      //文件列表	
	private ListView favoriteList;                   //收藏列表（底部）
	private ArrayList<FavoriteItem> favorites = new ArrayList<FavoriteItem>();
	private Context context;
	/**
	 * The same list instance is handed to fileAdapter, so changing it and calling
	 * notifyDataSetChanged updates the view; assigning a new list would detach the adapter.
	 */
	private ArrayList<FileItem> files = new ArrayList<FileItem>();         //当前目录下的文件
	private FileItemAdapter fileAdapter;                                   //操作项的适配器
	private ArrayAdapter<FavoriteItem> favoriteAdapter;
	private ArrayList<String> copyPaths = new ArrayList<String>();
	private Button createDirectoryButton;
	private Button confirmButton;
	private Button cancelButton;
	private ProgressDialog progressDialog;
	private FileSorter sortComparator;
	private FileFilterProvider fileFilter;
	private FileIconProvider favoriteIconLoader;
	private FavoriteManager favoriteStore;
	/**
	 * Both isMove and isEncrypt make the worker delete each source after a successful copy;
	 * isEncrypt also relabels the title and confirm button.
	 */
	private boolean isMove = false;
	private boolean isEncrypt = false;
	/**
	 * Created on the thread that builds the presenter, so messages posted from worker threads are
	 * handled on that thread's looper.
	 */
	private ResultHandler handler = new ResultHandler();
	
	public FileOperationPresenter(Context context, FileOperationView view) {
		super();
		this.context = context;
		this.view = view;
		fileFilter = new FileFilterProvider(this.context);
		
		fileAdapter = new FileItemAdapter(this.context, R.layout.file_browser_item, files);
		filesList = (ListView) this.view.findView(R.id.files_list);
		filesList.setAdapter(fileAdapter);							//文件列表进行适配
		
		favoriteList = (ListView) view.findView(R.id.favorite_list_view);
		favoriteStore = new FavoriteManager(context);
		favoriteIconLoader = new FileIconProvider(this.context);
		loadFavorites();                                            //加载收藏的列表信息（路径、文件等）
		
		favoriteAdapter =
				new FavoriteAdapter(context, R.layout.favorite_item, favorites, favoriteIconLoader);
		favoriteList.setAdapter(favoriteAdapter);					//收藏列表项进行适配

		// Expects the launching intent to carry an ArrayList<String> of source paths under
		// "Copy_path".
		copyPaths = (ArrayList<String>) ((Activity) this.context).getIntent().getSerializableExtra("Copy_path");  //从 Intent 获得要操作的文件路径
		isMove = ((Activity) this.context).getIntent().getBooleanExtra("isMove", false);                          //判断是否移动
		if (isMove){
			((Activity) this.context).getActionBar().setTitle(R.string.file_actionbar_title_move);
		}
		isEncrypt = ((Activity) this.context).getIntent().getBooleanExtra("isEncrypt", false);
		// When both flags are set, the restore title wins because it is applied last.
		if (isEncrypt) {
			((Activity) this.context).getActionBar().setTitle(R.string.operation_restore_file);
		}

		// Runs after the intent flags are read, because initSdCardViews checks isEncrypt to
		// relabel the confirm button.
		initSdCardViews();
		setListeners();
		initNaviViews();
	}
	
	/**
	 * 	加载收藏好的文件或者目录
	 */
	private void loadFavorites() {
		// Rebuilds the list in place so the adapter bound to it keeps the same instance.
		favorites.clear();

		Cursor cursor = favoriteStore.loadCursor();

		if(cursor != null){
			while (cursor.moveToNext()) {
				FavoriteItem favorite = new FavoriteItem(cursor.getLong(0), cursor.getString(1),
						cursor.getString(2));
				// Each stored path is resolved to a FileItem; rows whose path no longer resolves
				// or is marked invalid are skipped, so favourites pointing at removed files do not
				// show.
				favorite.fileItem = FileAssistantUtil.getFileItem(favorite.path);

				if (null == favorite.fileItem || !favorite.fileItem.valid) {
					continue;
				}

				favorites.add(favorite);
			}
			// The cursor is closed only after every row is read.
			cursor.close();
		}
	}
	
	/**
	 *	初始化SD卡名称、大小等信息
	 */
	private void initSdCardViews() {
		sdCardName = (TextView) view.findView(R.id.sd_card_name);
		sdCard2Name = (TextView) view.findView(R.id.sd_card2_name);
		sdCardAvailable = (TextView) view.findView(R.id.sd_card_available);
		sdCard2Available = (TextView) view.findView(R.id.sd_card2_available);
		sdCardCapacity = (TextView) view.findView(R.id.sd_card_capacity);
		sdCard2Capacity = (TextView) view.findView(R.id.sd_card2_capacity);
		sdCard2Layout = (LinearLayout) view.findView(R.id.sd_card2);
		sdCard1Layout = (LinearLayout) view.findView(R.id.sd_card1);

		pathControlPanel = (LinearLayout) view.findView(R.id.path_control_panel);      //顶部的
		sdCardLayout = (LinearLayout) view.findView(R.id.sd_card_layout);              //底部的
		movingOperationBar = (LinearLayout) view.findView(R.id.moving_operation_bar);  //确认操作

		createDirectoryButton = (Button) view.findView(R.id.button_create_directory);
		confirmButton = (Button) view.findView(R.id.button_confirm);
		cancelButton = (Button) view.findView(R.id.button_cancel);
		if (isEncrypt) {
			confirmButton.setText(R.string.restore);
		}

		// Shows free space as total minus usedSpace, followed by "/" and the total; a missing
		// storage hides its button instead.
		if (KKFileManagerApplication.localStorage != null) {
			sdCardName.setText(R.string.sd_card_size);
			sdCardAvailable.setText(FileAssistantUtil.formatFileSize
					(KKFileManagerApplication.localStorage.total -
							KKFileManagerApplication.localStorage.usedSpace));
			sdCardCapacity.setText("/"
					+ FileAssistantUtil.formatFileSize(KKFileManagerApplication.localStorage.total));
		} else {
			sdCard1Layout.setVisibility(View.GONE);
		}

		if (KKFileManagerApplication.sdCardStorage != null) {
			sdCard2Name.setText(R.string.sd_card2_size);
			sdCard2Available.setText(FileAssistantUtil.formatFileSize
					(KKFileManagerApplication.sdCardStorage.total - KKFileManagerApplication.sdCardStorage.usedSpace));
			sdCard2Capacity.setText("/" + FileAssistantUtil.formatFileSize(KKFileManagerApplication.sdCardStorage.total));
		} else {
			sdCard2Layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 	存储卡、列表及底部按钮点击事件监听
	 */
	private void setListeners() {
		sortComparator = new FileSorter();
		// Picking internal storage opens its root, hides the chooser panel and switches to
		// operation mode.
		sdCard1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "click_copy_move_path_para ", "internal_storage");
				currentPath = KKFileManagerApplication.localStorage.path;
				refreshFileList();
				sdCardLayout.setVisibility(View.GONE);
				setOperationMode(true);
				fileAdapter.notifyDataSetChanged();
			}
		});
		sdCard2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "click_copy_move_path_para ", "external_sd_card");
				currentPath = KKFileManagerApplication.sdCardStorage.path;
				refreshFileList();
				// The chooser panel is not hidden directly here, but setOperationMode(true) hides
				// it anyway.
				setOperationMode(true);
				fileAdapter.notifyDataSetChanged();
			}
		});
		filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //文件列表（上方）
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The entry is read before files.clear(), because clearing first would leave
				// nothing at that position.
				FileItem	fileItem = files.get(position);
				files.clear();
				currentPath = fileItem.path;
				refreshFileList();
				fileAdapter.notifyDataSetChanged();
			}
		});
		favoriteList.setOnItemClickListener(new OnItemClickListener() {     //底部收藏列表（底部）
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
					long arg3) {

				FavoriteItem favorite = favorites.get(position);
				// The null check only gates the analytics event; navigation uses fileItem.path,
				// which loadFavorites has already checked for null.
				if (null != favorite.path) {
					MobclickAgent.onEvent(context, "click_copy_move_path_para ", "favorite");
				}
				currentPath = favorite.fileItem.path;
				refreshFileList();
				sdCardLayout.setVisibility(View.GONE);
				setOperationMode(true);
				fileAdapter.notifyDataSetChanged();

			}
		});
		createDirectoryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * 	初始化导航栏（文件路径等信息）
	 */
	private void initNaviViews() {
		topNaviLayout = (LinearLayout) view.findView(R.id.mLinearTopNavi);
		topNaviScroll = (HorizontalScrollView) view.findView(R.id.mTopNaviScroll);
	}
	
	private void setEmptyViewVisible(boolean empty) {
		// Visibility changes only when both empty views exist in the layout; otherwise the file
		// list visibility is left as is.
		if (null != view.findView(R.id.empty_view) && null != view.findView(R.id.tv_empty)) {
			view.findView(R.id.empty_view).setVisibility(empty ? View.VISIBLE : View.GONE);
			view.findView(R.id.tv_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
			filesList.setVisibility(empty ?  View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * 	显示导航栏
	 */
	private void buildNaviBar() {
		// Looked up lazily in case initNaviViews has not run; every breadcrumb is removed and
		// rebuilt, one per ancestor path returned for currentPath.
		if (topNaviLayout == null) {
			topNaviLayout = (LinearLayout) view.findView(R.id.mLinearTopNavi);
		}
		topNaviLayout.removeAllViews();
		List<String> paths = FileAssistantUtil.listAncestorPaths(currentPath);
		for (int i = 0; i < paths.size(); i++) {
			addNaviItem(paths.get(i));
		}
	}
	
	private void addNaviItem(String path) {
		View naviView = LayoutInflater.from(context).inflate(R.layout.file_navi_item, null);
		TextView textView = (TextView) naviView.findViewById(R.id.mTvNaviItem);
		textView.setText(FileAssistantUtil.getFileName(path));
		// The path is stored as the view tag so the click listener reads its target from the
		// clicked view itself.
		naviView.setTag(path);
		naviView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPath = (String) v.getTag();
				refreshFileList();
			}
		});
		topNaviLayout.addView(naviView);
		scrollNaviToEnd();
	}
	
	private void scrollNaviToEnd() {
		if (topNaviScroll == null) {
			topNaviScroll = (HorizontalScrollView) view.findView(R.id.mTopNaviScroll);
		}
		// Posting defers the scroll until after layout, so the width of the item just added counts
		// when scrolling to the right end.
		topNaviScroll.post(new Runnable() {
			@Override
			public void run() {
				topNaviScroll.fullScroll(ScrollView.FOCUS_RIGHT);	
			}
		});
	}
	

	/**
	 * 	移动或者复制时，显示一个进度条
	 */
	private void showProgress(String message) {
		// Indeterminate and not cancelable, so the user waits for ResultHandler to dismiss it;
		// only the most recently shown dialog is kept in the field.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void dismissProgress() {
		Log.i("FileOperationH ~~", "onFinish");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_cancel:
				((Activity) context).finish();
				break;
			case R.id.button_confirm:
				// The SD card branch runs only when currentPath contains the SD card root and the
				// SDK is exactly KitKat, Lollipop or M; every other case uses the plain file copy
				// below.
				if (null != KKFileManagerApplication.sdCardStorage && currentPath.contains(KKFileManagerApplication.sdCardStorage.path) &&
						(DocumentHelper.getSdkVersion() == Build.VERSION_CODES.KITKAT ||
								DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP ||
								DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M)) {
					switch (DocumentHelper.getSdkVersion()) {
						// On KitKat the SD card target is refused with a message and nothing is
						// copied.
						case Build.VERSION_CODES.KITKAT:
							new AlertDialog.Builder(context)
									.setMessage(R.string.not_support).setPositiveButton(R.string.ok, null)
									.create().show();
							break;
						case Build.VERSION_CODES.LOLLIPOP:
						case Build.VERSION_CODES.M:
							// Without a stored grant, the access request is started instead; its
							// result arrives in the Activity's onActivityResult, and the user has
							// to press confirm again.
							if (DocumentHelper.hasFullUriPermission(context)) {
								showProgress(context.getString(R.string.operation_moving));
								new Thread(new Runnable() {
									@Override
									public void run() {
										FileDeleter fileDeleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
										fileDeleter.deleteFiles(context, copyPaths, currentPath, isMove);
										// One message carries copyPaths.size() directly, which
										// matches ResultHandler's completion test at once.
										handler.sendEmptyMessageDelayed(copyPaths.size(), 100);
									}
								}).start();
							} else {
								DocumentHelper.requestAuthorization(context);
							}
							break;
					}
				} else {
					showProgress(context.getString(R.string.operation_moving));
					new Thread() {
						@Override
						public void run() {
							// Each source is copied in turn; a large file goes through the channel
							// copy, and a null newPath means the copy failed.
							int i = 0;
							while (i < copyPaths.size()) {
								String copySource = copyPaths.get(i);
								File copyFile = new File(copySource);
								String newPath = "";
								if (FileAssistantUtil.isLargeFile(copyFile.length())) {
									newPath = FileAssistantUtil.copyFileByChannel(copySource, currentPath);
								} else {
									newPath = FileAssistantUtil.copyFile(copySource, currentPath);
								}
								if (null != context && null != newPath) {
									MediaScanner.scanFile(context, newPath);
								} else if (null != context && null == newPath) {
									// Toasts must be shown on the UI thread, so the failure
									// message is posted to it from this worker.
									if (context instanceof Activity) {
										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								// The source is removed only when its copy succeeded, so a failed
								// move or restore keeps the original.
								if ((isMove || isEncrypt) && null != newPath) {
									copyFile.delete();
									// The old path is rescanned so the media store can drop it;
									// for the listed image types the Images row matching the old
									// path is also deleted explicitly.
									MediaScanner.scanFile(context, copySource);
									List<String> pictureTypes = new ArrayList<>();
									pictureTypes.add("image/jpeg");
									pictureTypes.add("image/gif");
									pictureTypes.add("image/png");
									pictureTypes.add("image/bmp");
									String fileType = MimeTypes.getMimeType(FileAssistantUtil.getFileExtension(copySource));
									if (pictureTypes.contains(fileType)) {
										context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												MediaStore.Images.Media.DATA + "=?", new String[]{copySource});
										//发广播通知图库删除成功
										Intent deleteBroadcast = new Intent(MEDIA_FILE_DELETED_ACTION);
										context.sendBroadcast(deleteBroadcast);
									}
								}
								// Posts the count done so far after incrementing, failures
								// included; with three sources the messages are 1, 2 and 3, and
								// only 3 ends the operation.
								handler.sendEmptyMessageDelayed(++i, 100);
							}
						}
					}.start();
				}
				// Runs as soon as confirm is pressed, before the worker finishes, and also in the
				// KitKat and authorization-request cases.
				broadcastMediaScan();
				break;
			case R.id.button_create_directory:
				showCreateDirectoryDialog();
				break;
		}
	}
	
	public void showCreateDirectoryDialog() {
		InputDialog.InputCallback callback = new InputDialog.InputCallback() {
			@Override
			public boolean onInput(String value) {
				// The boolean from createDirectory is returned to the input dialog through its
				// callback.
				return createDirectory(value);
			}
		};
		InputDialog dialog = new InputDialog(context,
				context.getString(R.string.operation_create_folder),
				context.getString(R.string.operation_create_folder_message),
				context.getString(R.string.new_folder_name),
				callback);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private boolean createDirectory(String directoryName) {
		// Same SD card and SDK test as confirm; this branch always returns true and reloads the
		// whole listing, and the empty-name check applies only in the else branch.
		if (null != KKFileManagerApplication.sdCardStorage && currentPath.contains(KKFileManagerApplication.sdCardStorage.path) &&
				(DocumentHelper.getSdkVersion() == Build.VERSION_CODES.KITKAT ||
						DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP ||
						DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M)) {
			switch (DocumentHelper.getSdkVersion()) {
				case Build.VERSION_CODES.KITKAT:
					try {
						FileDeleteHelper.mkdir(context, new File(FileAssistantUtil.joinPath(currentPath, directoryName)));
					} catch (IOException e) {
						Toast.makeText(context, R.string.not_support, Toast.LENGTH_SHORT).show();
					}
					// dismissProgress closes whatever progress dialog was last shown, if any.
					dismissProgress();
					break;
				case Build.VERSION_CODES.LOLLIPOP:
				case Build.VERSION_CODES.M:
					if (DocumentHelper.hasFullUriPermission(context)) {
						FileDeleter fileDeleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
						fileDeleter.createDirectory(context, currentPath, directoryName);
					} else {
						DocumentHelper.requestAuthorization(context);
					}
					break;
			}
			refreshFileList();
			fileAdapter.notifyDataSetChanged();
			return true;
		} else {
			// An empty name returns false without trying to create anything.
			if (TextUtils.isEmpty(directoryName)) {
				return false;
			}
			if (makeDirectory(currentPath, directoryName)) {
				// The new folder is appended at the end rather than sorted in, and the list
				// scrolls to that last row so it is visible; the sort order comes back on the next
				// refresh.
				files.add(FileAssistantUtil.getFileItem(FileAssistantUtil.joinPath(currentPath, directoryName)));
				fileAdapter.notifyDataSetChanged();
				setEmptyViewVisible(false);
				filesList.setSelection(filesList.getCount() - 1);
				return true;
			} else {
				createFileFailedDialog();
				return false;
			}
		}
	}

	private void createFileFailedDialog() {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.fail_to_create_folder)).setPositiveButton(R.string.confirm, null)
				.create().show();
	}

	/**
	 * 	新建文件夹
	 */
	private boolean makeDirectory(String parent, String directoryName) {
		// A name that already exists returns false and leads to the failure dialog; mkdir creates
		// one level only, so the parent must exist.
		File newDir = new File(FileAssistantUtil.joinPath(parent, directoryName));
		if (!newDir.exists()) {
			return newDir.mkdir();
		} else {
			return false;
		}
	}

	/**
	 *	判断是否位于SD卡根目录
	 */
	private boolean isAtStorageRoot() {
		// Compares currentPath to each storage root by exact string equality.
		boolean isLocalStorageRoot = (KKFileManagerApplication.localStorage != null && currentPath.equals(KKFileManagerApplication.localStorage.path));
		boolean isSdCardStorageRoot = (KKFileManagerApplication.sdCardStorage != null && currentPath.equals(KKFileManagerApplication.sdCardStorage.path));
		return  (isLocalStorageRoot || isSdCardStorageRoot);
	}

	/**
	 * 	处理点击回退按钮
	 */
    public void handleBack() {
		// Null path means the user is still on the chooser panel, so back leaves the screen.
		if (currentPath == null) {
			view.goBack();
		} else if (isAtStorageRoot()) {
			// At a storage root, back first returns to the chooser panel and keeps currentPath;
			// the next back then finds the panel visible and leaves.
			if(sdCardLayout.getVisibility() == View.VISIBLE){
				view.goBack();
			}else{
				setOperationMode(false);
			}
		} else {
			// Otherwise back moves up one level, for example from /storage/emulated/0/DCIM to
			// /storage/emulated/0.
			File parentFile = new File(currentPath);
			files.clear();
			currentPath = parentFile.getParent();
			refreshFileList();
			fileAdapter.notifyDataSetChanged();
		}
	}
    
    private void setOperationMode(boolean mode) {
    	// Operation mode shows the file list, confirm bar and breadcrumbs and hides the chooser
    	// panel; false does the reverse.
    	sdCardLayout.setVisibility(mode ? View.GONE : View.VISIBLE);
		filesList.setVisibility(mode ? View.VISIBLE : View.GONE);
		movingOperationBar.setVisibility(mode ? View.VISIBLE : View.GONE);
		pathControlPanel.setVisibility(mode ? View.VISIBLE : View.GONE);
    }
    
    private void broadcastMediaScan() {
		// The scan broadcast carries no file URI.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		context.sendBroadcast(intent);
	}
    
    /**
	 * Retrieve and then sort the children of current directory.
	 * 获取并排序子文件或者目录
	 */
	private void refreshFileList() {
		if (currentPath == null) {
			return;
		}
		files.clear();
		// listFiles returns null for a path that is not a readable directory, and that case is
		// treated as an empty folder.
		File fileArray[] = new File(currentPath).listFiles(fileFilter.getFilter());

		if(fileArray == null)
			fileArray = new File[0];

		for (File child : fileArray) {
			// Children are kept only if both path checks pass and buildFileEntry returns a valid
			// item, with hidden files shown or skipped per the app setting.
			if (FileAssistantUtil.isNotSecureDir(child.getPath()) &&
					FileAssistantUtil.canAccessPath(child.getPath())) {
				FileItem fileItem = FileAssistantUtil.buildFileEntry
						(child, fileFilter.getFilter(), AppSettings.getInstance().isShowHiddenFiles());
				if (null != fileItem) {
					if (!fileItem.valid) {
						continue;
					}
					files.add(fileItem);
				}
			}
		}
		// Sorted before the breadcrumbs and the empty view are updated, so the adapter shows the
		// final order.
		Collections.sort(files, sortComparator.getComparator());
		buildNaviBar();
		fileAdapter.notifyDataSetChanged();
		if (fileAdapter.isEmpty()) {
			setEmptyViewVisible(true);
		} else {
			setEmptyViewVisible(false);
		}
	}

	/**
	 * Intermediate progress messages are ignored; only a message whose what equals
	 * copyPaths.size() ends the operation.
	 */
	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == copyPaths.size()) {
				dismissProgress();
				try {
					View completedDialog = LayoutInflater.from(context).inflate(R.layout.completed_dialog_layout, null);
					new	AlertDialog.Builder(context)
							.setView(completedDialog)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((Activity) context).finish();
								}
							}).show();
				} catch (WindowManager.BadTokenException e) {
				}
				// Drops any still pending messages so the completion dialog is not shown twice.
				removeCallbacksAndMessages(null);
			}
		}
	}
}
