package com.melsavio.comic.phone.fragments;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.BookshelfEvent;
import com.melsavio.utils.event.ResetShelfDeleteState;
import com.melsavio.utils.event.ShelfClickToTopEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * The bookshelf tab: favourites, reading history and downloads. The toolbar's edit button asks
 * the current page to enter or leave its delete mode (BookshelfEvent); the pages report whether
 * they have data (refreshItem) and their edit state (setEditable) through MainActivity.
 */
public class BookshelfFragment extends BasePagerFragment {
    private static final int PAGE_DOWNLOAD = 2;

    /** Whether a page (by class name) has data to edit. */
    private final HashMap<String, Boolean> pageHasData = new HashMap<>();
    private boolean editing;
    private int currentPage;
    private Toolbar toolbar;
    private TextView editButton;

    @Override
    protected PageItem[] createPageItems() {
        return new PageItem[]{
                new PageItem(this, "收藏", FavouritesFragment.class),
                new PageItem(this, "历史", ReadRecordFragment.class),
                new PageItem(this, "下载", ComicTaskManageFragment.class),
        };
    }

    @Override
    protected void onPageChanged(int position) {
        if (editing) {
            leaveEditMode();
        }
        currentPage = position;
        updateEditButton();
    }

    @Override
    protected boolean isFillParent() {
        return false;
    }

    @Override
    protected boolean isToolbarMode() {
        return true;
    }

    @Override
    protected int getSelectedColor() {
        return getResources().getColor(R.color.color_fff22e);
    }

    @Override
    protected Toolbar getToolbar() {
        if (toolbar != null) {
            return toolbar;
        }
        toolbar = new Toolbar(getActivity());
        toolbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        // A tap on the toolbar scrolls the current page back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShelfClickToTopEvent(currentPage));
            }
        });
        int padding = ContextUtil.dpToPx(getActivity(), 15);
        editButton = new TextView(getActivity());
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        editButton.setLayoutParams(params);
        editButton.setPadding(padding, padding, padding, padding);
        editButton.setTextColor(Color.WHITE);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editButton.setText("编辑");
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                EventBus.getDefault().post(new BookshelfEvent(currentPage));
            }
        });
        toolbar.addView(editButton);
        return toolbar;
    }

    /**
     * A page reports whether it has data; only then can its list be edited.
     */
    public void refreshItem(String processId, boolean amend) {
        pageHasData.put(processId, amend);
        updateEditButton();
    }

    public void setMode(int newMode) {
        if (newMode >= 0 && newMode < getPageInfos().size() && viewPager != null) {
            selectPage(newMode);
        }
    }

    /**
     * Called by a page just before it switches its edit mode, with the mode it leaves: true when
     * it leaves the edit mode (edit is offered again), false when it enters it.
     */
    public void setEditable(boolean bEdit) {
        editing = !bEdit;
        if (editButton != null) {
            editButton.setText(editing ? "完成" : "编辑");
        }
    }

    /**
     * While a page is in its edit mode, Back leaves that mode and is consumed.
     */
    public boolean hasPendingEdits() {
        if (!editing) {
            return false;
        }
        leaveEditMode();
        return true;
    }

    /** Lets the current page leave its edit mode the way Back does. */
    private void leaveEditMode() {
        Fragment page = getPageFragment(currentPage);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).onBackPressed();
        }
        if (editing) {
            EventBus.getDefault().post(new ResetShelfDeleteState());
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showBottomBar();
            }
            setEditable(true);
        }
    }

    private void updateEditButton() {
        if (editButton == null || getPageInfos() == null || currentPage >= getPageInfos().size()) {
            return;
        }
        String pageClass = getPageInfos().get(currentPage).getPageClass().getName();
        Boolean hasData = pageHasData.get(pageClass);
        boolean show = currentPage != PAGE_DOWNLOAD && hasData != null && hasData;
        editButton.setVisibility(show || editing ? View.VISIBLE : View.GONE);
    }
}
