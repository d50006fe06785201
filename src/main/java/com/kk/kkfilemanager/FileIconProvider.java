/*
 * Chooses what an ImageView shows for a file path. Pictures and videos load through Glide with a
 * type-specific placeholder. Apps go to the FileBrowserFragment thumbnail loader and fall back to
 * the APK icon. Every other kind gets a drawable looked up by lowercase extension. The constructor
 * fills the extension table before it creates the loader, and any exception while showing an icon
 * is printed rather than thrown. resetView is the loader's callback: it makes visible again any
 * placeholder view recorded for the image in a static map.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Provides thumbnails and file-type icons.
 */
public class FileIconProvider implements FileBrowserFragment.ThumbnailCallback {

    private Context context;
    private FileBrowserFragment thumbnailManager;

    public FileIconProvider(Context context) {
        // Later registrations of the same extension would overwrite earlier ones, since each
        // extension is one map key.
        registerExtensions(new String[]{"mp3","wav","ape","wma","m4a"}, R.drawable.file_icon_music);
        registerExtensions(new String[] { "txt", "log", "xml", "ini", "lrc" },
                R.drawable.file_icon_txt);
        registerExtensions(new String[] { "doc", "docx" },
                R.drawable.file_icon_doc);
        registerExtensions(new String[] { "ppt", "pptx" },
                R.drawable.file_icon_ppt);
        registerExtensions(new String[] { "xls", "xlsx" },
                R.drawable.file_icon_xls);
        registerExtensions(new String[] { "pdf" }, R.drawable.file_icon_pdf);
        registerExtensions(new String[] { "zip" }, R.drawable.file_icon_zip);
        registerExtensions(new String[] {"mtz" }, R.drawable.file_icon_theme);
        registerExtensions(new String[] { "rar", "7z" }, R.drawable.file_icon_rar);
        thumbnailManager = new FileBrowserFragment(context, this);
        this.context = context;
    }

    /**
     * Field initializers run before the constructor body even though this line comes after it, so
     * the registerExtensions calls in the constructor find the map ready.
     */
    private HashMap<String, Integer> extensionIcons = new HashMap<String, Integer>();

    /**
     * Register file extensions with the provider
     * 
     * @param extensions
     * @param resId
     *            Icon Resource ID
     */
    private void registerExtensions(String[] extensions, int resId) {
        if (extensions != null) {
            for (String s : extensions) {
                // Keys are stored in lowercase and getIconResource lowercases its argument, so
                // "PDF" and "pdf" both map to file_icon_pdf.
                extensionIcons.put(s.toLowerCase(), resId);
            }
        }
    }

    /**
     * 
     * @param fileExt
     * @return the icon registered for the extension, or the default icon.
     */
    public int getIconResource(String fileExt) {
        // Example: "Docx" becomes "docx" and returns file_icon_doc, while "jpg" is not registered
        // and returns file_icon_default. A null extension throws NullPointerException here.
        Integer i = extensionIcons.get(fileExt.toLowerCase());
        if (i != null)
            return (int) i;
        else
            return R.drawable.file_icon_default;
    }

    public void showFileIcon(FileItem fileItem, ImageView iv) {
        try{
        String path = fileItem.path;
        long size = fileItem.size;
        String extension = FileAssistantUtil.getFileExtension(path);
        FileFilterProvider.FileKind fileKind = FileFilterProvider.getFileKind(path);
        int defIcon = getIconResource(extension);
        boolean hasIcon = true;
        switch (fileKind) {
        case App:
            // When the loader reports false, the APK icon is set at once and the switch ends.
            boolean loaded = thumbnailManager.loadThumbnail(iv, path, size, fileKind);
            if (!loaded) {
                iv.setImageResource(R.drawable.file_icon_apk);
                break;
            }
            hasIcon = loaded;
            break;
        case Picture:
            // The picture placeholder stays until Glide decodes the file. RESULT caching keeps the
            // centre-cropped bitmap on disk, so a revisit skips decoding the full-size image.
            Glide.with(context).load(Uri.fromFile(new File(path))).asBitmap().centerCrop().placeholder(R.drawable.file_icon_picture)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).dontAnimate()
            .into(iv);
            break;
        case Video:
            Glide.with(context).load(Uri.fromFile(new File(path))).asBitmap().centerCrop().placeholder(R.drawable.file_icon_video)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).dontAnimate()
                    .into(iv);
            break;
        default:
            // Only a view that Glide loads into carries its request as the tag.
            if (iv.getTag() instanceof com.bumptech.glide.request.Request)
                Glide.clear(iv);
            // The default icon is set first and then any loader request for this view is
            // cancelled.
            iv.setImageResource(defIcon);
            thumbnailManager.cancelRequest(iv);
        }
        if(!hasIcon)
        	iv.setImageResource(R.drawable.file_icon_default);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private static HashMap<ImageView, ImageView> placeholders = new HashMap<ImageView, ImageView>();

    @Override
    public void resetView(ImageView imageView) {
        ImageView placeholder = placeholders.get(imageView);
        // Only views with a recorded placeholder are affected; the entry is removed so a second
        // call does nothing.
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
            placeholders.remove(imageView);
        }
    }
}
