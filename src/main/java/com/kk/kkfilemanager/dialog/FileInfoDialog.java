/*
 * Shows a dialog with a file's icon, name, size, location, modification time and read, write and
 * hidden flags, all taken from the FileItem passed in. For a directory, onStart starts an
 * AsyncTask that walks the tree on a worker thread. After each regular file it posts the running
 * byte total to a Handler, which rewrites the size label. onStop cancels the walk and drops queued
 * updates. The handler reads infoView, so it relies on onCreate having inflated the views before
 * any message arrives.
 */
package com.kk.kkfilemanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;

public class FileInfoDialog extends AlertDialog {

    private View infoView;
    private ImageView fileIcon;
    private TextView fileName;
    private Button okButton;
    private Context context;

    private FileItem fileItem;
    private AsyncTask sizeTask;

    public FileInfoDialog(Context context,FileItem fileItem) {
        super(context);

        this.fileItem=fileItem;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        infoView=this.getLayoutInflater().inflate(R.layout.information_dialog,null);
        fileIcon=(ImageView)infoView.findViewById(R.id.file_icon);
        fileName=(TextView)infoView.findViewById(R.id.file_name);
        okButton=(Button)infoView.findViewById(R.id.btn_ok);

        if(fileItem.isDirectory){
            fileIcon.setImageResource(R.drawable.folder);
        }else{
            fileIcon.setImageResource(R.drawable.file_icon_default);
        }
        fileName.setText(fileItem.name);
        ((TextView)infoView.findViewById(R.id.information_size)).setText(formatSize(fileItem.size));
        ((TextView)infoView.findViewById(R.id.information_location)).setText(fileItem.path);
        ((TextView)infoView.findViewById(R.id.information_modified)).setText(FileAssistantUtil.formatDateTime(context,fileItem.lastModified));
        ((TextView)infoView.findViewById(R.id.information_canread)).setText(fileItem.canRead?R.string.yes:R.string.no);
        ((TextView)infoView.findViewById(R.id.information_canwrite)).setText(fileItem.canWrite?R.string.yes:R.string.no);
        ((TextView)infoView.findViewById(R.id.information_ishidden)).setText(fileItem.isHidden?R.string.yes:R.string.no);
        okButton.setText(context.getString(R.string.confirm_know));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setView(infoView);

        // setView comes before super.onCreate so the inflated layout is in place when AlertDialog
        // builds its content.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The walk reports through a Handler on the thread that built the dialog. So the size
        // label set in onCreate appears first and is overwritten as totals arrive.
        if(fileItem.isDirectory&&sizeTask==null){
            // sizeTask is non-null only while a walk runs, since onStop and the finished task both
            // clear it, so the check prevents a second concurrent walk.
            loadFolderSize();
        }
    }

    @Override
    protected void onStop() {
        if(sizeTask!=null){
            // cancel(true) also interrupts the worker; collectSize checks isCancelled before each
            // path and each child, so the walk stops soon after.
            sizeTask.cancel(true);
            sizeTask=null;
        }
        // Totals already queued would otherwise still update the label after the dialog has
        // stopped.
        handler.removeMessages(100);
        super.onStop();
    }

    private void loadFolderSize(){
        sizeTask=new AsyncTask(){

            private long size=0;

            @Override
            protected Object doInBackground(Object[] params) {
                String path=(String)params[0];
                size=0;

                collectSize(path);

                // Clears the field only if onStop hasn't already cleared it, so a later onStart
                // can begin a fresh walk.
                if(sizeTask==this){
                    sizeTask=null;
                }
                return null;
            }

            private void collectSize(String path){
                if(isCancelled()){
                    return;
                }

                File f=new File(path);

                if(f.isDirectory()){

                    // listFiles gives null when the directory can't be listed, and such a
                    // directory adds nothing to the total.
                    File[] children=f.listFiles();
                    if(children!=null){
                        for(File child:children){
                            if(isCancelled()){
                                return;
                            }

                            collectSize(child.getPath());
                        }
                    }else{
                        return;
                    }
                }else{
                    // Example: files of 300 and 900 bytes post 300 and then 1200, so the label
                    // shows the running sum, not each file's size.
                    size+=f.length();

                    sendSizeMessage(size);
                }
            }
        }.execute(fileItem.path);
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the dialog; handleMessage runs there and may touch the
     * views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:{
                    long sz=msg.getData().getLong("SIZE");

                    TextView tv=(TextView) infoView.findViewById(R.id.information_size);
                    tv.setText(formatSize(sz));

                    break;
                }
            }
        }
    };

    private void sendSizeMessage(long size){

        Message msg=new Message();
        msg.what=100;
        Bundle bundle=new Bundle();
        bundle.putLong("SIZE",size);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Below 1024 bytes only the raw byte string is shown; from 1024 up, the readable size comes
     * first and the raw byte count follows in parentheses.
     */
    private String formatSize(long filesize){
        return filesize>=1024?FileAssistantUtil.formatFileSize(filesize)+" ("+context.getResources().getString(R.string.file_size,filesize)+")":context.getResources().getString(R.string.file_size,filesize);
    }
}
