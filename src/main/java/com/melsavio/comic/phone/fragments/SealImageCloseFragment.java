/*
 * Lists the still-sealed images of one comic in a three-column grid and lets the user unseal them
 * through a purchase dialog. onCreate reads the comic id from the fragment arguments, and the
 * request URL is built from it. The base recycler fragment loads and pages
 * SealImageCloseReturnData, then calls addHeader to show the price per image. Tapping an item sets
 * up a shared SealPictureBusinessDialog, which reports back through the UnsealPictureListener
 * callbacks. On success the item leaves this list and is passed to the opened-images list through
 * the container fragment, which is found by its tag.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.SealImageCloseAdapter;
import com.melsavio.comic.phone.viewholders.SealImageCloseViewHolder;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.callback.UnsealPictureListener;
import com.melsavio.commonui.dialog.SealPictureBusinessDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.SealImageCloseItem;
import com.melsavio.loader.entitys.SealImageCloseReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.umeng.analytics.MobclickAgent;

public class SealImageCloseFragment
        extends U17RecyclerFragment<SealImageCloseItem, SealImageCloseReturnData, SealImageCloseViewHolder,
        SealImageCloseAdapter> implements UnsealPictureListener {
    /**
     * Read from the arguments in onCreate and stays 0 when there are none. It is the only input to
     * the request URL and to the dialog's comic id.
     */
    private int comicId;
    /**
     * Created on the first tap and reused for later taps. The comic id is set only when the dialog
     * is created, while chapter, image and price are set again on every tap.
     */
    private SealPictureBusinessDialog businessDialog;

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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected SealImageCloseAdapter createAdapter() {
        return new SealImageCloseAdapter(getActivity());
    }

    @Override
    protected Class<SealImageCloseReturnData> getDataClass() {
        return SealImageCloseReturnData.class;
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
        return U17NetCfg.getSealImageDetailOffUrl(getActivity(), comicId);
    }

    @Override
    protected void addHeader(int position, Object data) {
        // No header is added when nothing has loaded yet or the price is negative. A price of 0
        // still produces a header. resultData is state held by the base class.
        if (resultData == null || resultData.getPrice() < 0) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragmnet_seal_image_close_head,
                getRecyclerView(), false);
        TextView tv = (TextView) view.findViewById(R.id.seal_image_close_head_text);
        // With a price of 5, the text is the fixed prefix, then 5, then the fixed suffix.
        tv.setText("每张封印图需" + resultData.getPrice() + "漫豆解封");
        getAdapter().addHeaderView(view);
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
        // Three columns per row, so each ordinary image takes one column.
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
        // The dialog needs a live activity, so taps made once the activity is finishing are
        // ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        SealImageCloseItem item = getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        if (businessDialog == null) {
            // The dialog receives the activity's from value. An empty value is replaced with
            // "unknown" on the activity itself, so any later reader of that field sees the
            // replacement too.
            if (TextUtils.isEmpty(((BaseActivity) getActivity()).from)) {
                ((BaseActivity) getActivity()).from = "unknown";
            }
            businessDialog = new SealPictureBusinessDialog(this, ((BaseActivity) getActivity()).from);
            businessDialog.setComicId(comicId);
        }
        businessDialog.setChapterId(item.getChapterId());
        businessDialog.setImageId(item.getImageId());
        businessDialog.setPrice(item.getPrice());
        // Dialog的显示和UI变化
        if ((U17UserCfg.getUserEntity().getCoin()) < item.getPrice()) {
            businessDialog.setType(2);
            businessDialog.show();
        } else {
            businessDialog.setType(1);
            businessDialog.show();
        }
    }

    /*
    * 封印图片请求返回*/
    @Override
    public void onUnsealFailed(int chapterId, int imageId) {
        // Only a short failure toast is shown. The list is left as it is, so the item stays
        // available to tap again.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Toast.makeText(getActivity(), "解封失败", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onUnsealSuccess(int chapterId, SealPictureEntity sealPicObj) {
        if (getActivity() == null || getActivity().isFinishing() || null == sealPicObj) {
            return;
        }
        // The row is found by its chapter and image ids. A negative or out-of-range index skips
        // the whole success path, including the push to the opened list and the analytics event.
        int index = getAdapter().findPositionByIds(chapterId, sealPicObj.getImage_id());
        if (index >= 0 && index < getAdapter().getDataList().size()) {
            // The name is read before removal because it is needed for the opened entry and the
            // item is gone from the data list afterward.
            String chapterName = getAdapter().getItem(index).getName();
            getAdapter().getDataList().remove(index);
            getAdapter().notifyItemDeleted(index);
            // Removing the last sealed image switches the page to its empty state.
            if (DataTypeUtils.isEmpty(getAdapter().getDataList())) {
                loadingLayout.showEmpty();
            }
            // The container is looked up by its class name used as a tag. If it is not found, the
            // image is only removed from this list.
            Fragment fragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(SealImageContainerFragment.class.getName());
            if (null != fragment) {
                ((SealImageContainerFragment) fragment).pushOpenedItem(chapterId, sealPicObj.getImage_id(),
                        chapterName, sealPicObj.getPreview_image_url(), sealPicObj.getHigh_quality_url(),
                        sealPicObj.getOpt_praise(), sealPicObj.getTotal_praise());
            }
            // Analytics event counting a successful unseal from this list.
            MobclickAgent.onEvent(U17AppCfg.getAppContext(), "sealImage_close_open_success_V3");
        }
    }
}
