/*
 * Shows a list of emotions as swipeable pages, each a grid of six columns and three rows whose
 * last cell is a delete entry. setEmotionEntityList stores the list and rebuilds everything:
 * paginate cuts it into pages of 17 emotions padded with blank entries, and a fresh
 * EmotionPagerAdapter is installed with every page kept alive offscreen. Each page is a
 * RecyclerView grid whose clicks become events on the default EventBus, an EmotionInputEvent for a
 * filled cell or an EmotionDeleteEvent for the last cell, so listeners elsewhere do the actual
 * editing.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.EmotionGridAdapter;
import com.melsavio.comic.phone.models.EmotionDeleteEvent;
import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.comic.phone.models.EmotionInputEvent;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 表情展示
 */
public class EmotionViewPager extends ViewPager {

    public static final int ROW_COUNT = 3;
    public static final int COLUMN_COUNT = 6;
    private EmotionPagerAdapter pagerAdapter;
    private List<EmotionEntity> emotionEntities;

    public EmotionViewPager(Context context) {
        super(context);
    }

    public EmotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Splits the list into pages of 17 emotions plus the delete entry. The page count is size/17
     * rounded up: 40 items give pages of 17, 17 and 6 (+11 blanks). An exact multiple such as 34
     * gives 2 full pages. An empty list gives one page of 17 blanks. A null list throws.
     */
    private List<List<EmotionEntity>> paginate(List<EmotionEntity> list) {
        int itemCountPerPage = COLUMN_COUNT * ROW_COUNT - 1;
        int page = Math.max(1, (list.size() + itemCountPerPage - 1) / itemCountPerPage);
        List<List<EmotionEntity>> pageList = new ArrayList<>();
        // One delete entity, carrying only an image resource, is shared by every page.
        EmotionEntity deleteEntity = new EmotionEntity();
        deleteEntity.setImageResId(R.mipmap.write_comment_image_delete_pressed);

        for (int i = 0; i < page; i++) {
            if (i < page - 1) {
                List<EmotionEntity> subList =
                    list.subList(i * itemCountPerPage, (i + 1) * itemCountPerPage);
                List<EmotionEntity> emotionRowList = new ArrayList<>();
                // subList returns a view of the source list, so its items are copied into a new
                // list before the delete entry is appended; appending to the view would alter the
                // caller's list.
                emotionRowList.addAll(subList);
                emotionRowList.add(deleteEntity);
                pageList.add(emotionRowList);
            } else {
                List<EmotionEntity> subList = list.subList(i * itemCountPerPage, list.size());
                List<EmotionEntity> emotionRowList = new ArrayList<>();
                emotionRowList.addAll(subList);
                // Pads the last page to 17 items so the delete entry always lands at index 17, the
                // 18th cell; 6 leftover items get 11 blanks.
                for (int j = subList.size(); j < itemCountPerPage; j++) {
                    emotionRowList.add(new EmotionEntity()); // 填充空表情
                }
                emotionRowList.add(deleteEntity);
                pageList.add(emotionRowList);
            }
        }
        return pageList;
    }

    private void updateAdapter() {
        List<List<EmotionEntity>> pageList = paginate(emotionEntities);
        pagerAdapter = new EmotionPagerAdapter(pageList);
        // With the limit equal to the page count, the pager keeps each page it has built instead
        // of destroying it while swiping.
        setOffscreenPageLimit(pageList.size());
        setAdapter(pagerAdapter);
    }

    public void setEmotionEntityList(List<EmotionEntity> list) {
        emotionEntities = list;
        updateAdapter();
    }

    private class EmotionPagerAdapter extends PagerAdapter {

        private final List<List<EmotionEntity>> pages;

        public EmotionPagerAdapter(List<List<EmotionEntity>> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout layout = new RelativeLayout(container.getContext());
            layout.setGravity(Gravity.CENTER);
            RecyclerView emojiRecyclerView = new RecyclerView(container.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Turns off motion-event splitting so a second finger cannot touch another cell at
                // the same time; the method exists only from API 11.
                emojiRecyclerView.setMotionEventSplittingEnabled(false);
            }
            final EmotionGridAdapter gridAdapter = new EmotionGridAdapter(container.getContext());
            emojiRecyclerView.setAdapter(gridAdapter);
            gridAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Index 17 (6 × 3 − 1) is always the delete entry, because paginate puts it
                    // last on every page.
                    if (position != COLUMN_COUNT * ROW_COUNT - 1) {
                        EmotionEntity entity = gridAdapter.getDataList().get(position);
                        String emotionCode = entity.getEmotionCode();
                        String emotionDescription = entity.getDescription();
                        // Blank padding cells have no code, so these checks keep taps on them from
                        // posting input; a non-empty description is also required.
                        if (emotionCode != null && !emotionCode.equals("") && emotionDescription != null && !emotionDescription.equals("")) {
                            EventBus.getDefault().post(new EmotionInputEvent(entity));
                        }
                    } else {
                        EventBus.getDefault().post(new EmotionDeleteEvent());
                    }
                }
            });
            GridLayoutManager manager = new GridLayoutManager(container.getContext(), COLUMN_COUNT);
            emojiRecyclerView.setLayoutManager(manager);
            emojiRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            gridAdapter.setDataList(pages.get(position));
            layout.addView(emojiRecyclerView);
            container.addView(layout);
            // The layout itself is the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to a View.
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
