/*
 * Lists the already-unsealed images of one comic in a three-column grid and lets the user open
 * each one in the full picture page. The comic id from the arguments selects the request URL. The
 * base recycler fragment loads and pages SealImageOpenReturnData and calls addHeader to add a
 * spacer above the grid. A tap records the position and starts SealPictureActivity with an entity
 * built from the item. When that activity returns OK, onActivityResult copies the returned
 * optPraise into the same item. addItem lets the container insert a newly unsealed image at the
 * top.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.SealImageOpenAdapter;
import com.melsavio.comic.phone.viewholders.SealImageOpenViewHolder;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.SealImageOpenItem;
import com.melsavio.loader.entitys.SealImageOpenReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.phone.read.core.SealPictureActivity;
import com.melsavio.utils.ContextUtil;

public class SealImageOpenFragment
        extends U17RecyclerFragment<SealImageOpenItem, SealImageOpenReturnData, SealImageOpenViewHolder,
        SealImageOpenAdapter> {
    /**
     * Read in onCreate and stays 0 when there are no arguments.
     */
    private int comicId;
    private FrameLayout headerView;
    /**
     * Six dp converted to pixels. Like comicId it is computed only when arguments exist, so
     * without them the spacer has zero height.
     */
    private int itemSpacing;
    /**
     * -1 until the first tap, so a result that arrives before any tap is ignored.
     */
    private int clickedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_seal_image;
    }

    /*
    * Fragment 生命周期*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            comicId = bundle.getInt(SealImageContainerFragment.KEY_COMIC_ID, 0);
            itemSpacing = ContextUtil.dpToPx(getActivity().getApplicationContext(), 6f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the picture page started in onItemClick
        if (requestCode == 4099) {
            if (resultCode == Activity.RESULT_OK && clickedPosition >= 0) {
                // Falls back to 0 when the result intent or the extra is missing. The value is
                // written only when an intent came back, so a missing intent leaves the item
                // unchanged.
                int optParise = (null != data ? data.getIntExtra("optPraise", 0) : 0);
                SealImageOpenItem item = getAdapter().getItem(clickedPosition);
                if (null != data) {
                    item.setOptPraise(optParise);
                }
            }
        }
    }

    @Override
    protected SealImageOpenAdapter createAdapter() {
        return createAdapter3();
    }

    @Override
    protected Class<SealImageOpenReturnData> getDataClass() {
        return SealImageOpenReturnData.class;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicListRecyclerView;
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicListLoadingLayout;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicListPtr;
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getSealImageDetailUrl(getActivity(), comicId);
    }

    @Override
    protected void addHeader(int position, Object data) {
        // The spacer is created once and reused on every header pass.
        if (headerView == null) {
            headerView = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemSpacing);
            headerView.setLayoutParams(params);
        }
        getAdapter().addHeaderView(headerView);
    }

    @Override
    protected void addFooter(int position, Object data) {

    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void initLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getAdapter().getItemViewType(position);
                // the adapter's special view types take the whole row
                if (viewType == Integer.MIN_VALUE
                        || viewType == -2147483647
                        || viewType == -2147483646) {
                    return 3;
                }
                return 1;
            }
        });
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        view.findViewById(R.id.include_toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.toolbar_div).setVisibility(View.GONE);
    }

    @Override
    protected void onItemClick(View itemView, int position) {
        // Starting the picture page needs a live activity, so taps made while it is finishing are
        // ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        SealImageOpenItem item = getAdapter().getItem(position);
        if (null != itemView) {
            // Stored so that onActivityResult updates the item at this same position.
            clickedPosition = position;
            // The entity takes the item's image id, its preview and high-quality URLs, and its
            // total and own praise, while its other fields are fixed literals. The chapter id is
            // passed as a separate argument.
            SealPictureActivity.start(this, new SealPictureEntity(item.getImageId()
                    , item.getPreviewImageUrl(), null, item.getHighImageUrl(), 0, 0, 1, item.getTotalPraise(), 0, 0, item.getOptPraise(), null, null), item.getChapterId());
        }
    }

    public void addItem(int chapterId, int imageId, String name, String previewImageUrl, String highImageUrl,
                        int optPraise, int totalParise) {
        // Builds an item from the values handed over by the container's pushOpenedItem.
        final SealImageOpenItem item = new SealImageOpenItem(chapterId, imageId, name, previewImageUrl, highImageUrl,
                optPraise, totalParise);
        if (!DataTypeUtils.isEmpty(getAdapter().getDataList())) {
            // Inserted at index 0 of the data list so the newest unsealed image comes first, and
            // the adapter is then told about that position.
            getAdapter().getDataList().add(0, item);
            getAdapter().notifyItemAdded(0);
        }
    }

    protected SealImageOpenAdapter createAdapter3() {
        return new SealImageOpenAdapter(getActivity());
    }
}
