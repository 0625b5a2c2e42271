/*
 * Binds subscription entries to RecyclerView rows inside a header/footer-capable adapter. Each row
 * shows a comic cover and an author avatar loaded through Drawee controllers, plus the author,
 * comic name, chapter name and an update date. Rows come from one layout and are filled by
 * bindItem, which fetches the entry with getItem and hands image loading to loadImages, using the
 * requestType and source fixed at construction. The adapter also takes the fragment's arguments,
 * storing the title and position it is given for later reads through the getters.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17ToolBarRecyclerFragment;
import com.melsavio.comic.phone.viewholders.Subscribe_ViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.Subscribe_Item;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Subscribe_Adapter extends HFRecyclerViewAdapter<Subscribe_Item, Subscribe_ViewHolder>
        implements U17ToolBarRecyclerFragment.IArgConSet {

    private static int pageSize = 20;
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static long oneDayMillis = 24L * 60L * 60L * 1000L;
    private Context context;
    private int itemWidth;
    private int requestType = -1;
    private int type;
    private String source;
    private String extra = "";
    private String title = "";
    private boolean enabled = true;
    private int position;
    private boolean compact = false;

    public Subscribe_Adapter(Context context,
                             int arg,
                             String path,
                             int requestType) {
        super(context);
        this.context = context;
        this.type = arg;
        this.requestType = requestType;
        this.source = path;
        // Width left beside the cover: screen width minus the rank cover width minus 90dp; for
        // example, a 1080px screen, a 240px cover and 90dp at density 3 (270px) give 570px.
        this.itemWidth = ContextUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.rank_comic_cover_default_width) - ContextUtil.dip2px(context, 90.0F);
    }


    public Subscribe_Adapter(Context context,
                             int type,
                             String path,
                             boolean compact,
                             String extra,
                             int requestType) {
        // The extra argument is passed on as path, so it becomes source, and path is then stored
        // in the extra field.
        this(context, type, extra, requestType);
        this.extra = path;
        this.compact = compact;
    }

    private void loadImages(Subscribe_ViewHolder holder, Subscribe_Item item) {
        // The cover and the avatar each get their own controller, with tap-to-retry off and
        // animated images playing on their own, both tagged with the same requestType and source.
        ImageRequest imageRequest0 = new ImageRequest(item.getComicurl(), requestType, source);
        AbstractDraweeController controller = MelsavioApp.getDraweeControllerBuilder().setImageRequest(imageRequest0)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true).build();
        holder.comiccover.setController(controller);

        ImageRequest imageRequest = new ImageRequest(item.getHeadiconurl(), requestType, source);
        AbstractDraweeController controller1 = MelsavioApp.getDraweeControllerBuilder().setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true).build();
        holder.headicon.setController(controller1);

    }

    // cc_time is a timestamp in seconds
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd ");
        // Long.valueOf throws NumberFormatException on a null or non-numeric stamp; the seconds
        // are scaled to milliseconds, so "86400" formats as " 1970-01-02 " in a UTC time zone,
        // padded by the spaces in the pattern.
        Long aLong = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(aLong * 1000L));
        return re_StrTime;
    }

    @Override
    public Subscribe_ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int type) {
        return createSubscribeViewHolder(viewGroup, type);
    }

    @Override
    public void onBindItemViewHolder(Subscribe_ViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public int getContentItemViewType(int position) {
        // There is only one content row type, which is why the type argument is ignored when rows
        // are created.
        return 1;
    }

    public Subscribe_ViewHolder createSubscribeViewHolder(ViewGroup viewGroup, int type) {
        return new Subscribe_ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_comictype_general_subscribe, viewGroup, false));
    }

    public void bindItem(Subscribe_ViewHolder holder, int position) {
        Subscribe_Item item = getItem(position);
        // A null entry leaves the holder's views as they were.
        if (item != null) {
            loadImages(holder, item);
            holder.author.setText(item.getAuthorname());
            holder.comicname.setText(item.getComicname());
            holder.time.setText(getStrTime(item.getUpdatestamp()));
            holder.chaptername.setText(item.getChaptername());
        }
    }

    @Override
    public void setConTagType(String title) {
        this.title = title;

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setArgCon(int position) {
        this.position = position;
    }

}
