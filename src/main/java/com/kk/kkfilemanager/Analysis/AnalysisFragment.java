/*
 * Shows how internal storage and the SD card are used, as two ring charts with a size label per
 * file kind, and links to the junk clean, memory boost and recent files screens. onCreateView
 * loads the saved per-kind byte arrays and caches views. onViewCreated then binds clicks, builds
 * the ring segments and color_map, fills labels and segment targets in refreshStorage, and sets up
 * the recent files card. Volume totals come from the static summaries on KKFileManagerApplication;
 * a null summary hides that card and skips its totals. Each ring's progress counter is shared with
 * a drain task that animates it down from 100 to the free percent.
 */
package com.kk.kkfilemanager.Analysis;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile.NewFileActivity;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.kk.kkfilemanager.memory.MemoryActivity;
import com.kk.kkfilemanager.ui.RingBar;

import java.util.HashMap;

public class AnalysisFragment extends Fragment {
    private View rootView;

    private Activity activity;

    private View sdCard1View, sdCard2View;
    private RingBar ringBar;
    private RingBar ringBar2;
    private LinearLayout recentButtonArea, cleanButtonArea, boostButtonArea;
    private TextView recentInstruction;
    /**
     * Ring progress values, where 100 means full. The drain tasks count them down and set them
     * back to 100 when they finish, so the next refresh starts from a full ring again.
     */
    private int first_sd = 100;
    private int second_sd = 100;
    private RecentFileStore recentQuery;
    /**
     * Rounded used percent of each volume, set by refreshStorage. It keeps its last value (0 at
     * start) when that volume's summary is null. The drain tasks stop at 100 minus this value.
     */
    private int local_used_percent;
    private int sd_used_percent;
    /**
     * Byte size per category, indexed in the order of categories.categories. onCreateView replaces
     * both arrays with the ones saved under "sizeEM" and "sizeSD".
     */
    private long[] local_category_size_list = new long[7];
    private long[] sd_card_category_size_list = new long[7];

    private FileFilterProvider categories;
    /**
     * Count of kinds filled from the saved arrays. It is reset to 0 on each refreshStorage, so the
     * loop there stops after six.
     */
    private int shownCategoryCount = 0;

    /**
     * Maps each kind to its index in categories, which is also its ring segment index. categories
     * order must therefore match the color order in setupRingBars.
     */
    private HashMap<FileFilterProvider.FileKind, Integer> color_map = new HashMap<>();


    /**
     * Runs before onViewCreated, so the saved arrays, categories and cached views must exist here:
     * setupRingBars and refreshStorage read them. No listeners or ring setup happen yet.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        local_category_size_list = FileAssistantUtil.loadLongArray(activity, "sizeEM");
        sd_card_category_size_list = FileAssistantUtil.loadLongArray(activity, "sizeSD");
        rootView = inflater.inflate(R.layout.analyze_fragment, container,
                false);
        categories = new FileFilterProvider(activity);
        recentButtonArea = (LinearLayout) rootView.findViewById(R.id.recent_file_button_area);
        cleanButtonArea = (LinearLayout) rootView.findViewById(R.id.clean_button_area);
        boostButtonArea = (LinearLayout) rootView.findViewById(R.id.boost_button_area);
        recentInstruction = (TextView) rootView.findViewById(R.id.recent_file_instruction);
        recentQuery = new RecentFileStore(activity);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setupRingBars finds the ring views and fills color_map, and
        // refreshStorage needs both for every segment lookup.
        bindClickListeners();
        setupRingBars();
        refreshStorage();
        setupRecentFiles();
    }

    /**
     * Both buttons ignore a tap when ClickThrottle reports a rapid click, so a quick double tap
     * starts the activity once.
     */
    private void bindClickListeners() {
        cleanButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickThrottle.isRapidClick()){
                    Intent intent = new Intent(getActivity(), CleanJunkActivity.class);
                    startActivity(intent);
                }
            }
        });

        boostButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickThrottle.isRapidClick()){
                    Intent intent = new Intent(getActivity(), MemoryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupRingBars() {
        sdCard1View = rootView.findViewById(R.id.sd_card1_view);
        sdCard2View = rootView.findViewById(R.id.sd_card2_view);
        // A null summary hides the matching card, and refreshStorage then skips that volume's
        // totals and its Other and FreeSpace figures.
        if (KKFileManagerApplication.localStorage == null) {
            sdCard1View.setVisibility(View.GONE);
        }
        if (KKFileManagerApplication.sdCardStorage == null) {
            sdCard2View.setVisibility(View.GONE);
        }
        ringBar = (RingBar) rootView.findViewById(R.id.ringbar);
        ringBar2 = (RingBar) rootView.findViewById(R.id.ringbar2);
        // Add Segment Items
        for (int color : new int[]{
                getResources().getColor(R.color.category_music),
                getResources().getColor(R.color.category_video),
                getResources().getColor(R.color.category_photo),
                getResources().getColor(R.color.category_doc),
                getResources().getColor(R.color.category_zip),
                getResources().getColor(R.color.category_apk),
                getResources().getColor(R.color.category_other),
                getResources().getColor(R.color.category_free_space)
        }) {
            // Segment index follows the order of addition, from 0 for music to 7 for free space.
            // Both rings get the same eight segments.
            ringBar.addSegment(color);
            ringBar2.addSegment(color);
        }
        // refreshStorage also looks up Other and FreeSpace here, so they must appear in
        // categories.categories. A kind with no entry gets a null index from color_map.
        for (int i = 0; i < categories.categories.length; i++) {
            color_map.put(categories.categories[i], i);
        }
        // Set the segmentation ratio
        ringBar.setProgress(first_sd);
        ringBar2.setProgress(second_sd);
    }


    /**
     * Public so it can be called again to redraw from the current summaries and saved arrays. For
     * each kind, the size goes to both the label text and the ring segment target, and then both
     * rings animate.
     */
    public void refreshStorage() {
        FileFilterProvider.FileKind[] _categories = categories.categories;
        FileAssistantUtil.FileSummary localSummary = KKFileManagerApplication.localStorage;
        FileAssistantUtil.FileSummary sdCardSummary = KKFileManagerApplication.sdCardStorage;
        // Index into the saved arrays. It advances once per shown kind, so both arrays are read at
        // indexes 0 to 5 in categories order.
        int categorySize = 0;
        shownCategoryCount = 0;
        long occupiedSize_phone = 0;
        long occupiedSize_sd = 0;

        if (localSummary != null) {
            // total, usedSpace and available are the volume's bytes.
            // For example, 30 GB used of 64 GB gives round(46.875) = 47 percent.
            ringBar.setFullValue(localSummary.total);
            ringBar.setUseValue(localSummary.usedSpace);

            local_used_percent = Math.round(((float) localSummary.usedSpace) / localSummary.total * 100);
        }
        if (sdCardSummary != null) {
            ringBar2.setFullValue(sdCardSummary.total);
            ringBar2.setUseValue(sdCardSummary.usedSpace);

            sd_used_percent = Math.round(((float) sdCardSummary.usedSpace) / sdCardSummary.total * 100);
        }


        // categorySize walks the saved arrays in categories order. Only the first six kinds get
        // saved values; Other and FreeSpace are derived from the summary below.
        for (FileFilterProvider.FileKind category : _categories) {
            if (shownCategoryCount < 6) {
                showPrimarySize(category, local_category_size_list[categorySize]);
                updatePrimaryRing(category, local_category_size_list[categorySize]);
                occupiedSize_phone += local_category_size_list[categorySize];
                showSecondarySize(category, sd_card_category_size_list[categorySize]);
                updateSecondaryRing(category, sd_card_category_size_list[categorySize]);
                occupiedSize_sd += sd_card_category_size_list[categorySize++];
                shownCategoryCount++;
            }
        }
        if (localSummary != null) {
            // Other is the used space the six kinds don't cover, floored at 0. For example, a
            // total of 64 GB with 34 GB available and 20 GB across the kinds gives 64 - 34 - 20 =
            // 10 GB.
            long otherSize = localSummary.total - localSummary.available - occupiedSize_phone;
            if (otherSize < 0)
                otherSize = 0;
            showPrimarySize(FileFilterProvider.FileKind.Other, otherSize);
            updatePrimaryRing(FileFilterProvider.FileKind.Other, otherSize);
            showPrimarySize(FileFilterProvider.FileKind.FreeSpace, localSummary.available);
            updatePrimaryRing(FileFilterProvider.FileKind.FreeSpace, localSummary.available);
        }
        if (sdCardSummary != null) {
            long otherSize2 = sdCardSummary.total - sdCardSummary.available - occupiedSize_sd;
            if (otherSize2 < 0)
                otherSize2 = 0;
            showSecondarySize(FileFilterProvider.FileKind.Other, otherSize2);
            updateSecondaryRing(FileFilterProvider.FileKind.Other, otherSize2);
            showSecondarySize(FileFilterProvider.FileKind.FreeSpace, sdCardSummary.available);
            updateSecondaryRing(FileFilterProvider.FileKind.FreeSpace, sdCardSummary.available);
        }

        // start runs first. Then each drain task goes into the UI thread's message queue through
        // View.post.
        ringBar.start();
        ringBar.post(new FirstRingDrainTask());
        ringBar2.start();
        ringBar2.post(new SecondRingDrainTask());
    }

    /**
     * Moves the first ring one step per run. Each run first sleeps 500 / free percent ms on the UI
     * thread, then reposts itself while first_sd stays at or above the free percent. With 47
     * percent used, free is 53 and each step sleeps 500 / 53 = 9 ms. Progress goes 99, 98 … 53; at
     * 52 the task stops without drawing and resets first_sd to 100.
     */
    class FirstRingDrainTask implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(500 / (100 - local_used_percent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            --first_sd;
            if (first_sd >= (100 - local_used_percent)) {
                ringBar.setProgress(first_sd);
                ringBar.post(this);
            } else {
                first_sd = 100;
            }
        }
    }

    /**
     * Same countdown as FirstRingDrainTask, but for the SD ring, using sd_used_percent and
     * second_sd.
     */
    class SecondRingDrainTask implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(500 / (100 - sd_used_percent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            --second_sd;
            if (second_sd >= (100 - sd_used_percent)) {
                ringBar2.setProgress(second_sd);
                ringBar2.post(this);
            } else {
                second_sd = 100;
            }
        }
    }


    /**
     * color_map gives the segment index for the kind, so setupRingBars must have run first.
     */
    private void updatePrimaryRing(FileFilterProvider.FileKind category, long size) {
        // Set the category's segment value on the ring
        ringBar.setSegmentTarget(color_map.get(category), size);
    }

    private void updateSecondaryRing(FileFilterProvider.FileKind category, long size) {
        ringBar2.setSegmentTarget(color_map.get(category), size);
    }

    /**
     * Picks the internal storage label for the kind. A kind without a case leaves the id at 0, and
     * its text is left alone.
     */
    private void showPrimarySize(FileFilterProvider.FileKind category, long size) {
        int sizeIndicatorViewId = 0;
        switch (category) {
            case Music:
                sizeIndicatorViewId = R.id.size_music;
                break;
            case Video:
                sizeIndicatorViewId = R.id.size_video;
                break;
            case Picture:
                sizeIndicatorViewId = R.id.size_photo;
                break;
            case Doc:
                sizeIndicatorViewId = R.id.size_doc;
                break;
            case Zip:
                sizeIndicatorViewId = R.id.size_zip;
                break;
            case App:
                sizeIndicatorViewId = R.id.size_apk;
                break;
            case Other:
                sizeIndicatorViewId = R.id.size_other;
                break;
            case FreeSpace:
                sizeIndicatorViewId = R.id.size_spare_space;
                break;

        }
        if (sizeIndicatorViewId == 0) {
            return;
        }
        setTextById(sizeIndicatorViewId, FileAssistantUtil.formatFileSize(size));

    }

    /**
     * Same mapping as showPrimarySize, but to the SD card labels, whose ids end in 2.
     */
    private void showSecondarySize(FileFilterProvider.FileKind category, long size) {
        int sizeIndicatorViewId = 0;
        switch (category) {
            case Music:
                sizeIndicatorViewId = R.id.size_music2;
                break;
            case Video:
                sizeIndicatorViewId = R.id.size_video2;
                break;
            case Picture:
                sizeIndicatorViewId = R.id.size_photo2;
                break;
            case Doc:
                sizeIndicatorViewId = R.id.size_doc2;
                break;
            case Zip:
                sizeIndicatorViewId = R.id.size_zip2;
                break;
            case App:
                sizeIndicatorViewId = R.id.size_apk2;
                break;
            case Other:
                sizeIndicatorViewId = R.id.size_other2;
                break;
            case FreeSpace:
                sizeIndicatorViewId = R.id.size_spare_space2;
                break;

        }
        if (sizeIndicatorViewId == 0) {
            return;
        }
        setTextById(sizeIndicatorViewId, FileAssistantUtil.formatFileSize(size));

    }

    /**
     * Looks the view up in rootView on each call, so every label id must be in analyze_fragment.
     */
    private void setTextById(int sizeIndicatorViewId, String str) {
        TextView textView = (TextView) rootView.findViewById(sizeIndicatorViewId);
        textView.setText(str);
    }

    /**
     * Queries recent files with 2 as the argument and formats the card text with 2 and the row
     * count; the cursor is closed once counted. A tap opens NewFileActivity from the cached
     * activity.
     */
    private void setupRecentFiles() {
        Cursor c = recentQuery.queryRecentFiles(2);
        recentInstruction.setText(String.format(getString(R.string.recent_file_instruction), 2, c.getCount()));
        if (c != null) {
            c.close();
        }
        recentButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, NewFileActivity.class);
                activity.startActivity(i);
            }
        });
    }
}
