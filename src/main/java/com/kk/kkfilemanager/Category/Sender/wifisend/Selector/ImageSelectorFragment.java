/*
 * Lets the user pick images to send by first browsing folders, then the images inside one.
 * loadFolders groups media-store image rows by parent directory into the folder grid. A folder
 * click runs queryImagesInFolder and swaps the folder grid for an image grid backed by a new
 * ImageGridAdapter. Both grids share the selectedPaths set: clicks toggle paths in it, and
 * getSelectedFiles turns it into TransferItems for sending. handleBack returns from the image grid
 * to the folder grid.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

public class ImageSelectorFragment extends BaseTransferFragment
        implements AdapterView.OnItemClickListener, SelectionProvider {

    public static String TAG = "ImageSelector";
    private View rootView;
    private Context context;
    private GridView gridFolders;
    private ImageFolderAdapter folderAdapter;
    private GridView gridImages;
    private ImageGridAdapter imageAdapter;
    /**
     * The set the image adapters read for checkmarks and getSelectedFiles reads. The same instance
     * is kept for the fragment's life, so selections survive switching folders.
     */
    private HashSet<String> selectedPaths = new HashSet<String>();
    /**
     * Also the list the folder adapter is constructed with, so loadFolders fills the adapter's
     * data in place.
     */
    private ArrayList<FileItem> folders = new ArrayList<FileItem>();
    ArrayList<FileItem> images = new ArrayList<FileItem>();
    FileItem selectedFolder;
    /**
     * Cleared after the first click, so the analytics event is sent once per fragment instance.
     */
    private boolean firstSelection = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView");
        // A cached view is reused on later calls. It is detached from its old parent first, since
        // a View that has a parent cannot be added to another.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.image_selector, container, false);
        context = getActivity();
        gridFolders = (GridView)rootView.findViewById(R.id.image_folder_grid);
        gridImages = (GridView)rootView.findViewById(R.id.image_grid_choser);
        gridImages.setOnItemClickListener(this);
        folderAdapter = new ImageFolderAdapter(context,R.layout.folder_item,folders);
        gridFolders.setAdapter(folderAdapter);
        gridFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(TAG,"mGridView.setOnItemClickListener");
                selectedFolder = folders.get(position);
                if(selectedFolder != null){
                    // images is replaced by a fresh list on each click; selectedPaths is passed
                    // unchanged so earlier choices in other folders stay checked.
                    images = queryImagesInFolder(selectedFolder.path);
                }
                imageAdapter = new ImageGridAdapter(context, images, selectedPaths);
                gridImages.setAdapter(imageAdapter);
                gridImages.setVisibility(View.VISIBLE);
                gridFolders.setVisibility(View.GONE);
            }
        });

        gridFolders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // While flinging, Picasso requests under the TAG tag are paused; any other scroll
                // state resumes them.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Picasso.with(absListView.getContext()).pauseTag(TAG);
                } else {
                    Picasso.with(absListView.getContext()).resumeTag(TAG);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        gridImages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Picasso.with(absListView.getContext()).pauseTag(TAG);
                } else {
                    Picasso.with(absListView.getContext()).resumeTag(TAG);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadFolders();

        return rootView;
    }

    private ArrayList<FileItem> queryImagesInFolder(String path){
        ArrayList<FileItem> filesTemp = new ArrayList<FileItem>();
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        // Rows are filtered to size above zero and one of four MIME types, bound through the four
        // ? placeholders, and sorted newest modification first. proj[2], proj[3] and proj[4] name
        // the date-modified, MIME-type and size columns.
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID };

        // Get all the images from the media store.
        Cursor imagecursor = context.getContentResolver().query(uri,
                proj,
                proj[4] + ">0 AND (" + proj[3] + "=? OR " + proj[3] + "=? OR " + proj[3] + "=? OR " + proj[3] + "=?) ",
                new String[] { "image/jpeg", "image/gif", "image/png", "image/bmp"},
                proj[2] + " desc");
        if (imagecursor != null) {
            if (imagecursor.getCount() > 0) {
                FileItem item;
                imagecursor.moveToFirst();

                // continue inside a do-while jumps to the moveToNext condition, so skipped rows
                // still advance the cursor.
                do {
                    String folderDir = imagecursor.getString(imagecursor.getColumnIndex(proj[0]));
                    if(folderDir == null)
                        continue;
                    File file = new File(folderDir);
                    // Only direct children match: for path /sdcard/DCIM, /sdcard/DCIM/a.jpg is
                    // kept but /sdcard/DCIM/x/b.jpg is not.
                    if(!path.equals(file.getParent()))
                        continue;
                    item = FileAssistantUtil.getFileItem(folderDir);
                    filesTemp.add(item);
                }
                while (imagecursor.moveToNext());
            }

            imagecursor.close();
        }
        return filesTemp;
    }

    public boolean handleBack()
    {
        Log.i(TAG, "onBack()");
        // isShown is false when the folder grid is hidden, i.e. when the image grid is up.
        // Returning true means the back press was used here.
        if (gridFolders != null && !gridFolders.isShown()) {
            gridFolders.setVisibility(View.VISIBLE);
            gridImages.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    private void loadFolders() {
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID };

        // Get all the images from the media store.
        Cursor imagecursor = getActivity().getContentResolver().query(uri,
                proj,
                proj[4] + ">0 AND (" + proj[3] + "=? OR " + proj[3] + "=? OR " + proj[3] + "=? OR " + proj[3] + "=?) ",
                new String[] { "image/jpeg", "image/gif", "image/png", "image/bmp"},
                proj[2] + " desc");

        // Rebuilt from scratch on each call; the folder adapter shares this list.
        folders.clear();
        if (imagecursor != null && imagecursor.getCount() > 0) {
            imagecursor.moveToFirst();

            do {
                String folderDir = imagecursor.getString(imagecursor.getColumnIndex(proj[0]));
                if(folderDir == null || folderDir.length() == 0)
                    continue;
                File file = new File(folderDir);
                String parentFolder = file.getParent();
                FileItem folder = findFolder(parentFolder);
                // Rows come newest first, so the first row seen for a directory becomes its cover
                // and is its most recent image. E.g. rows /x/1.jpg, /y/2.jpg, /x/3.jpg give folder
                // /x (cover 1.jpg, count 2) then /y (count 1), with folders ordered by their
                // newest image.
                if(folder == null) {
                    folder = FileAssistantUtil.getFileItem(parentFolder);
                    // A parent that FileAssistantUtil cannot turn into an item is not added. Later
                    // rows from it repeat the lookup and are not counted.
                    if(folder != null){
                        folder.cover = FileAssistantUtil.getFileItem(folderDir);
                        folders.add(folder);
                        folder.count = 1;
                    }
                } else {
                    // count ends as the number of media-store rows in that folder.
                    folder.count += 1;
                }
            }
            while (imagecursor.moveToNext());

            imagecursor.close();
            folderAdapter.setFolders(folders);

        } else if (imagecursor != null) {
            imagecursor.close();
        }
        // Re-setting the adapter makes the grid re-read it even when setFolders was not called,
        // e.g. with no rows, where folders was only cleared.
        gridFolders.setAdapter(folderAdapter);

    }

    /**
     * Linear scan by path; TextUtils.equals treats two nulls as equal.
     */
    private FileItem findFolder(String path){
        if(null != folders){
            for(FileItem item : folders){
                if(null != item && TextUtils.equals(item.path, path))
                    return item;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Log.i(TAG, "onItemClick(AdapterView<?> parent");
        ImageGridAdapter.ImageViewHolder holder = (ImageGridAdapter.ImageViewHolder) view.getTag();
        // Checkmark visibility mirrors selectedPaths membership as set at bind, so it decides
        // whether this click adds or removes the path. The broadcast carries true on add and false
        // on remove.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setVisibility(View.GONE);
            selectedPaths.remove(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(false);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            selectedPaths.add(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(true);
        }
        // Runs on the first click of either kind.
        if (firstSelection) {
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "image");
            firstSelection = false;
        }

    }

    @Override
    public Collection<TransferItem> getSelectedFiles()
    {
        Log.i(TAG, "getSelectedFile()");
        LinkedList<TransferItem> selectedContent = new LinkedList<TransferItem>();
        // Order follows HashSet iteration, not the order of selection. Each item starts in
        // SendingBegin with progress 0 and a byte range from ByteRange.forFile.
        for (String path : selectedPaths) {
            TransferItem item = new TransferItem();
            item.setType(TransferType.image);
            item.setPath(path);
            item.setRange(ByteRange.forFile(path));
            item.setState(TransferState.SendingBegin);
            String fileName = TransferUtils.getFileName(path);
            item.setName(fileName);
            item.setProgress(0f);
            selectedContent.add(item);
        }
        return selectedContent;
    }

    @Override
    public void clearSelection()
    {
        selectedPaths.clear();
        // The image adapter reads this same set, so rebinding hides every checkmark. Before any
        // folder is opened there is no adapter to refresh.
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }
}
