/*
 * Shows a list of image file paths as full-screen pages in a swipeable pager, one inflated page
 * per path. The pager calls instantiateItem to build a page: it inflates the layout, loads the
 * file into the ImageView with Glide (GIF paths are skipped), and wires a tap that backs out of
 * the hosting PhotoActivity. destroyItem removes the page view again. getItemPosition makes every
 * page be rebuilt after a data change.
 */
package com.kk.kkfilemanager.Category.picture.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kk.kkfilemanager.Category.picture.Activity.PhotoActivity;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter{


    private Context context;
    private LayoutInflater inflater;


    private List<String> paths = new ArrayList<>();

    /**
     * Keeps the caller's list itself, replacing the initial empty ArrayList, so later edits to
     * picList show up once notifyDataSetChanged is called.
     */
    public PhotoPagerAdapter(Context context, List<String> picList){
        this.context=context;
        this.paths=picList;
        inflater=LayoutInflater.from(context);


    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        View view=inflater.inflate(R.layout.picker_item_pager, container, false);




        final ImageView mImageView=(ImageView) view.findViewById(R.id.iv_pager);


        // position comes from the pager and lies in 0 to getCount() minus 1, so it indexes paths
        // directly.
        String path = paths.get(position);

        final File file = new File(path);
        final Uri fileUri = Uri.fromFile(file);
        String name = file.getName();
        String type = FileAssistantUtil.getFileExtension(name);

        // gif files are not loaded into the pager
        if(type.equals("gif")) Log.i("PhotoPagerAdapter","not support");
        else {

                        // Decodes to at most 400 by 400 and first shows a tenth-size thumbnail. It
                        // skips the memory cache but keeps the transformed result on disk, so
                        // revisiting a page reads the cached smaller image rather than the full
                        // file.
                        Glide.with(context)
                                .load(fileUri)
                                .thumbnail(0.1f)
                                .crossFade().centerCrop()
                                .fitCenter()
                                .override(400, 400)
                                .placeholder(R.drawable.file_icon_picture)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.file_icon_picture)
                                .into(mImageView);





        }
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A tap on the image closes the viewer, but only when hosted by PhotoActivity and
                // that activity isn't already finishing.
                if(context instanceof PhotoActivity && !((Activity) context).isFinishing()) ((Activity) context).onBackPressed();

            }
        });
        // The page must be attached here because destroyItem removes the same view from the
        // container later.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {

        return paths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as stale, so notifyDataSetChanged
        // destroys and rebuilds all pages instead of keeping old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so a plain identity check pairs
        // each view with its object.
        return arg0==arg1;
    }



}
