/*
 * Pager adapter for a looping banner: when looping, getCount reports 100 times the real page count
 * and toRealPosition folds each position back with modulo, so many adapter positions map onto each
 * Page. getView reuses a holder kept in the view's tag, sets the image height to screen width
 * times getImageRatio, loads either a network image through the app's image loader or a local
 * drawable depending on page type, and routes clicks to an optional listener after playing a
 * sound. Subclasses change the page layout and aspect ratio by overriding getImageLayoutId and
 * getImageRatio.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.InfiniteIndicator.RecyclingPagerAdapter;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.loader.entitys.Page;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

public class U17DefaultInfiniteAdapter extends RecyclingPagerAdapter {

    protected Context context;

    protected List<Page> pages = new ArrayList<>();
    private boolean loopEnabled = true;
    private int itemHeight;
    private int screenWidth;

    public U17DefaultInfiniteAdapter(Context context) {
        this.context = context;
        screenWidth = ContextUtil.getScreenWidth(context);
    }



    public int getItemHeight() {
        // Height follows screen width times the ratio; e.g. a 1080px-wide screen with ratio 0.5
        // gives 540px.
        return (int) (ContextUtil.getScreenWidth(context) * getImageRatio());
    }

    /**
     * When looping, at least one page is required; e.g. with 3 pages, position 7 maps to page 1.
     */
    public int toRealPosition(int position) {
        int realPosition = position;
        if (loopEnabled) {
            realPosition = position % getRealCount();
        }
        return realPosition;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(getImageLayoutId(), null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        final Page page = pages.get(toRealPosition(position));
        // A new listener is set on each bind so it captures this bind's page; it passes the looped
        // adapter position, not the real one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                if (onPageClickListener != null) {
                    onPageClickListener.onPageClick(position,page);
                }
            }
        });
        // The height is computed on the first bind and cached for the adapter's lifetime, so later
        // ratio changes do not resize pages.
        if (itemHeight == 0)
            itemHeight = getItemHeight();
        ViewGroup.LayoutParams viewParam = holder.imageView.getLayoutParams();
        viewParam.height = itemHeight;

        // Type 1 loads a network image and type 2 a local drawable resource; any other type leaves
        // whatever image the reused view already showed.
        if (page.getPageType() == 1) {
            // network image
            ImageRequest request = new ImageRequest(page.getUrl(), screenWidth, "/melsavio/cache/static");
            AbstractDraweeController draweeController = MelsavioApp.getImageLoaderBuilder().setImageRequest(request).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
            holder.imageView.setController(draweeController);
        } else if(page.getPageType() == 2){
            // local drawable resource
            holder.imageView.setImageResource(page.getResId());
        }
        return view;
    }

    @Override
    public void setPages(List<Page> pageList) {
        pages = pageList;
    }

    @Override
    public int getRealCount() {
        return pages.size();
    }

    @Override
    public int getCount() {
        if (!loopEnabled) {
            return getRealCount();
        } else {
            // E.g. 5 pages give 500 positions, letting the pager scroll far in either direction
            // before reaching an end.
            return getRealCount() * 100;
        }
    }

    public void addPage(Page page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        // The count changes with looping, so the pager must be told to refresh.
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal page, and notifies only when something was actually removed.
     */
    public void removePage(Page page) {
        if (pages.contains(page)) {
            pages.remove(page);
            notifyDataSetChanged();
        }
    }

    public int getImageLayoutId()
    {
        return R.layout.u17_default_page;
    }


    public static class ViewHolder {
        final U17DraweeView imageView;

        public ViewHolder(View view) {
            imageView = (U17DraweeView) view.findViewById(R.id.pager_image);
        }
    }

    /**
     * Default ratio 1 makes pages square, as tall as the screen is wide.
     */
    public float getImageRatio() {
        return 1.0f;
    }
}
