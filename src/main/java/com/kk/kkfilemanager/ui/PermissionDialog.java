/*
 * Shows a file's permission bits as nine toggleable icons and lets the user apply changes through
 * chmod. On creation it reads the file's listing string through ShellUtils, parses it into a
 * nine-entry 0/1 array (owner, group, other, each as read, write, execute) and keeps a copy as the
 * baseline. Each icon tap flips one entry, redraws the icons and refreshes the octal and symbolic
 * text. On OK, an unchanged array just closes the dialog; otherwise a confirmation dialog runs
 * chmod with the octal form and re-reads the listing to see whether anything changed.
 */
package com.kk.kkfilemanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FilePermissions;
import com.kk.kkfilemanager.util.ShellUtils;

import java.util.Arrays;

public class PermissionDialog extends AlertDialog {
    private FileItem fileItem; // update permission file
    private View view;
    private ImageView iconView;
    private TextView nameView;
    private Button okButton;
    private Button cancelButton;
    private TextView textView, digitView;
    private ImageView[] permissionViews;
    private int[] permissionDrawables; // all drawables
    /**
     * Also compared with the listing read after chmod, to detect a chmod that reported success but
     * left the mode as it was.
     */
    private String originalPermissions; // permission of the file
    private int currentFlags[] = new int[9]; // permission bit (0 or 1) for
                                            // every permission position
    private int savedFlags[] = new int[9]; // to record flags saved before user
                                          // pressed the OK button
    private Context context; // context of dialog
    private FileIconProvider iconLoader; // to load file's icon

    /**
     * The view is not built here; onCreate inflates it, so the view fields stay null until the
     * dialog is created.
     */
    public PermissionDialog(Context context, FileItem fileItem, FileIconProvider iconLoader) {
        super(context);
        this.fileItem = fileItem; // file's info
        this.iconLoader = iconLoader; // for get file's icon
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated without a parent because it is handed to setView at the end of onCreate.
        view = getLayoutInflater().inflate(R.layout.permission_dialog, null);
        iconView = (ImageView) view.findViewById(R.id.file_icon);
        nameView = (TextView) view.findViewById(R.id.file_name);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_permission_cancel);

        // Initializes dialog
        originalPermissions = ShellUtils.listFileInfo(fileItem.path);
        // Checks original permissions before using it.
        if (originalPermissions == null || originalPermissions.length() == 0) {
            // On a failed read the flags keep their initial all-zero values, so the dialog still
            // opens, with every bit cleared.
            Toast.makeText(context, R.string.get_permission_failed, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The copy loop below reads indexes 0 to 8 of whatever array this returns.
            currentFlags = FilePermissions.parsePermissionBits(originalPermissions);
        }
        // Copied element by element rather than sharing the array, because toggles change
        // currentFlags in place and the OK handler compares it with savedFlags to detect an edit.
        for (int i = 0; i < 9; i++) {
            savedFlags[i] = currentFlags[i];
        }

        // Directories get a fixed folder icon; other files go through the icon loader.
        if (fileItem.isDirectory) {
            iconView.setImageResource(R.drawable.folder);
        } else {
            iconLoader.showFileIcon(fileItem, iconView);
        }
        nameView.setText(fileItem.name);

        digitView = (TextView) view.findViewById(R.id.tv_digit_permission);
        int[] arr = currentFlags;
        // Shows the same text form that is later passed to chmod as the mode.
        digitView.setText(FilePermissions.toOctal(arr));

        textView = (TextView) view.findViewById(R.id.tv_text_permission);
        // Characters 1 to 9 of the listing are shown, skipping the first; when the listing is
        // missing or shorter than ten characters the text is left as it was in the layout.
        if (originalPermissions != null && originalPermissions.length() >= 10) {
            textView.setText(originalPermissions.substring(1, 10));
        }

        // The views, the drawables and indexForViewId all share one index order: owner read at 0
        // through other execute at 8.
        permissionViews = new ImageView[9];
        permissionViews[0] = (ImageView) view.findViewById(R.id.own_read);
        permissionViews[1] = (ImageView) view.findViewById(R.id.own_write);
        permissionViews[2] = (ImageView) view.findViewById(R.id.own_exe);
        permissionViews[3] = (ImageView) view.findViewById(R.id.grp_read);
        permissionViews[4] = (ImageView) view.findViewById(R.id.grp_write);
        permissionViews[5] = (ImageView) view.findViewById(R.id.grp_exe);
        permissionViews[6] = (ImageView) view.findViewById(R.id.other_read);
        permissionViews[7] = (ImageView) view.findViewById(R.id.other_write);
        permissionViews[8] = (ImageView) view.findViewById(R.id.other_exe);
        permissionDrawables = new int[9];
        permissionDrawables[0] = R.drawable.own_read;
        permissionDrawables[1] = R.drawable.own_write;
        permissionDrawables[2] = R.drawable.own_exe;
        permissionDrawables[3] = R.drawable.group_read;
        permissionDrawables[4] = R.drawable.group_write;
        permissionDrawables[5] = R.drawable.group_exe;
        permissionDrawables[6] = R.drawable.other_read;
        permissionDrawables[7] = R.drawable.other_write;
        permissionDrawables[8] = R.drawable.other_exe;
        // Draws the starting state of each icon from the parsed flags.
        FilePermissions.showPermissionIcons(currentFlags, permissionDrawables,
                permissionViews);

        // The loop variable cannot be captured by the listener, so each click maps the clicked
        // view back to its index, flips that bit and refreshes both texts.
        for (int i = 0; i < 9; i++) {
            permissionViews[i].setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int which = indexForViewId(v.getId());
                    togglePermission(which);
                    refreshPermissionText();
                }
            });
        }

        okButton.setText(context.getString(R.string.confirm_know));
        // Sets click event for OK button.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arrays.equals compares contents, so toggling a bit twice counts as no change and
                // the dialog closes without running chmod.
                if (Arrays.equals(currentFlags, savedFlags)) {
                    dismiss();
                } else {
                    // The chmod step belongs to a separate confirmation dialog built on the same
                    // context; this dialog is dismissed right after that one is shown, so the
                    // confirmation outlives it.
                    AlertDialog.Builder builder;
                    builder  = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.update_permission_sure);
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Execute chmod.
                            boolean success = ShellUtils.chmod(
                                    FilePermissions.toOctal(currentFlags),
                                    fileItem.path);
                            // Checks whether success or not.
                            if (success) {
                                // A successful chmod is checked again: if the listing now equals
                                // the one read when the dialog opened, the mode did not change and
                                // a second dialog reports the failure.
                                String infoAfterChmod = ShellUtils.listFileInfo(fileItem.path);
                                // Checks the permission of this file is modified or not.
                                if (infoAfterChmod != null &&
                                        originalPermissions != null &&
                                        infoAfterChmod.equals(originalPermissions)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.writing);
                                    builder.setMessage(R.string.update_permission_failed);
                                    builder.setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Dismisses the main dialog.
                                            PermissionDialog.this.dismiss();
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Toast.makeText(context, R.string.success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
                            }
                        } // onClick
                    });
                    // Choosing cancel leaves the file's permissions untouched.
                    builder.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses the main dialog
                            PermissionDialog.this.dismiss();
                        } // onClick
                    });
                    builder.show();
                }
                // Dismisses permission dialog.
                PermissionDialog.this.dismiss();
            } // onClick
        });

        // Clicking Cancel will dismisses permission dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
            }
        });

        // setView runs before super.onCreate so the inflated view is part of the content
        // AlertDialog installs there.
        setView(view);
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds both texts from currentFlags; after the first toggle the symbolic text comes from
     * the flags instead of from the listing string.
     */
    private void refreshPermissionText() {
        digitView.setText(FilePermissions.toOctal(currentFlags));
        textView.setText(FilePermissions.toSymbolic(currentFlags));
    }

    /**
     * Flips one bit between 0 and 1 and redraws all nine icons; which must lie in 0 to 8, since
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    private void togglePermission(int which) {
        if (currentFlags[which] == 0) {
            currentFlags[which] = 1;
        } else {
            currentFlags[which] = 0;
        }
        FilePermissions.showPermissionIcons(currentFlags, permissionDrawables, permissionViews);
    }

    /**
     * Maps a permission icon's view id to its flag index, owner read 0 through other execute 8; an
     * id not in the list yields 10, which lies outside the flag array.
     */
    private int indexForViewId(int id) {
        int which = 10;
        switch (id) {
            case R.id.own_read:
                which = 0;
                break;
            case R.id.own_write:
                which = 1;
                break;
            case R.id.own_exe:
                which = 2;
                break;
            case R.id.grp_read:
                which = 3;
                break;
            case R.id.grp_write:
                which = 4;
                break;
            case R.id.grp_exe:
                which = 5;
                break;
            case R.id.other_read:
                which = 6;
                break;
            case R.id.other_write:
                which = 7;
                break;
            case R.id.other_exe:
                which = 8;
                break;
            default:
                // nothing to do.
        }
        return which;
    }
}
