/*
 * Turns a list of FileItem objects into file browser rows, reusing each row's child views through
 * a ViewHolder kept in the view's tag. For each position it picks a folder drawable, an animated
 * GIF decoded from the file itself, or an icon from FileIconProvider. It then fills in the name,
 * time, size and child count. A directory whose "/"+name maps in FileFragment.packageNames to a
 * package found in apps also shows that app's icon. Checkbox state and visibility come from
 * FileListController. Clicks are handled by FileItemViews.CheckboxClickListener, which reads the
 * FileItem from the checkbox tag set here.
 */
package com.kk.kkfilemanager.FileList;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class FileListAdapter extends ArrayAdapter<FileItem> {
    /**
     * The same list is handed to the ArrayAdapter superclass, and getCount reads its size, so
     * adding to or removing from this list changes the number of rows.
     */
    private List<FileItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private FileListController fileOperations;
    private FileIconProvider iconLoader;
    private List<ApplicationInfo> apps;
    private Context context;

    public FileListAdapter(Context context, int resource, List<FileItem> items, FileListController fileOperations, FileIconProvider iconLoader, List<ApplicationInfo> apps) {
        super(context, resource, items);
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        this.fileOperations = fileOperations;
        this.iconLoader = iconLoader;
        this.context = context;
        this.apps = apps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag; only a new row is inflated and
        // has its views looked up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.file_browser_item, parent, false);
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.file_name);
            holder.modifiedText = (TextView) convertView.findViewById(R.id.modified_time);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.countText = (TextView) convertView.findViewById(R.id.file_count);
            holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);

            holder.checkBox = (ImageView) convertView.findViewById(R.id.file_checkbox);
            holder.gifImage = (GifImageView) convertView.findViewById(R.id.gif_original);
            convertView.setTag(holder);
        }

        // load file information
        FileItem file = getItem(position);
        if (file.isDirectory) {
            holder.fileImage.setVisibility(View.VISIBLE);
            holder.gifImage.setVisibility(View.GONE);
            holder.fileImage.setImageResource(R.drawable.folder);
        } else {
            // Only a file whose extension equals "gif" takes the animated path; any other file
            // uses the icon provider.
            if (FileAssistantUtil.getFileExtension(file.name).equals("gif")) {
                holder.fileImage.setVisibility(View.GONE);
                holder.gifImage.setVisibility(View.VISIBLE);
                // The drawable already in the recycled GifImageView is passed to the builder's
                // with(), so decoding the new file can reuse it instead of allocating a fresh one.
                GifDrawable gifDrawable = (GifDrawable) holder.gifImage.getDrawable();
                GifDrawableBuilder gifDrawableBuilder = new GifDrawableBuilder().with(gifDrawable);
                try {
                    gifDrawable = gifDrawableBuilder.from(file.path).build();
                    holder.gifImage.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    holder.gifImage.setVisibility(View.GONE);
                    holder.fileImage.setVisibility(View.VISIBLE);
                    holder.fileImage.setImageResource(R.drawable.file_icon_default);
                }
            } else {
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.gifImage.setVisibility(View.GONE);
                iconLoader.showFileIcon(file, holder.fileImage);
            }
        }
        holder.nameText.setText(file.name);
        holder.modifiedText.setText(FileAssistantUtil.formatDateTime(context, file.lastModified));
        holder.sizeText.setText(file.isDirectory ? "" : FileAssistantUtil.formatFileSize(file.size));

        // A directory shows its child count in parentheses, so a count of 5 displays as "(5)";
        // files show nothing.
        holder.countText.setText(file.isDirectory ? ("(" + file.count + ")") : "");

        convertView.findViewById(R.id.file_checkbox_area).setOnClickListener(
                new FileItemViews.CheckboxClickListener(context, fileOperations));
        //如果是文件夹并且文件夹中有应用，则显示应用图标
        holder.appIcon.setVisibility(View.GONE);
        if (file.isDirectory) {
            // The lookup key is the folder name with a leading slash, so a folder named Download
            // is looked up as "/Download". The icon appears only when that package is also found
            // in apps. A NameNotFoundException leaves it hidden, because it was set to GONE just
            // above.
            String packageName = FileFragment.packageNames.get("/" + file.name);
            if (packageName != null && packageName.length() > 0 && apps != null) {
                for (ApplicationInfo appInfo : apps) {
                    if (packageName.equals(appInfo.packageName)) {
                        try {
                            holder.appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfo.packageName));
                            holder.appIcon.setVisibility(View.VISIBLE);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        break;
                    }
                }
            }
        }
        // Only the last row shows its bottom divider.
        if (position == this.getCount() - 1) {
            convertView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
        }

        // While an operation is pending, the item's selected flag is reset from the controller's
        // selected paths on every bind, not kept from its own earlier value.
        if (fileOperations.hasPendingOperation()) {
            file.selected = fileOperations.isPathSelected(file.path);
        }
        // In Pick mode the checkbox is hidden and neither its image nor its tag is updated.
        if (fileOperations.getViewMode() == FileListController.ViewMode.Pick) {
            holder.checkBox.setVisibility(View.GONE);
        } else {

            // The checkbox is shown only when isMovingBarHidden() is true.
            holder.checkBox.setVisibility(!fileOperations.isMovingBarHidden() ? View.GONE : View.VISIBLE);
            int checkId = file.selected ? R.drawable.btn_check_on_holo_light
                    : R.drawable.btn_check_off_holo_light;
            if (!file.selected) {
                fileOperations.getSelectedFiles().size();
            }
            holder.checkBox.setImageResource(checkId);
            // CheckboxClickListener reads this tag to find the file a click belongs to.
            holder.checkBox.setTag(file);

            // The row's selected state follows the flag, so the row's background can reflect the
            // selection.
            convertView.setSelected(file.selected);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Each field is looked up once when a row is inflated and reused every time that row is
     * recycled.
     */
    class ViewHolder {
        TextView nameText;
        TextView modifiedText;
        TextView sizeText;
        TextView countText;
        ImageView fileImage;
        ImageView checkBox;
        GifImageView gifImage;
        ImageView appIcon;
    }
}
