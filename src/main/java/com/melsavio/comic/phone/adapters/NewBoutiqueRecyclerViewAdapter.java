/*
 * Turns a list of divided items into a mixed grid of rows. The holder and layout for each row come
 * from the integer UI type its item reports, and the row sizes are pixel values worked out once in
 * the constructor from the screen width. The content-type lookup, holder creation and binding must
 * agree on the same type numbers, because binding casts the holder and item to the classes that
 * creation chose for that type. A head view carries a tips view whose visibility depends on the
 * signed-in user and on how the latest read time compares with the stored one; initUserState,
 * setReadTime and reloadSavedTime feed that comparison.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_AD;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Bar;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Cover;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Decoration;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Free;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Hot;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Normal;
import com.melsavio.comic.phone.viewholders.NewBoutiqueDividedHolder_Rank;
import com.melsavio.comic.phone.viewholders.NewBoutiqueRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.BoutiqueDividedItem;
import com.melsavio.loader.entitys.BoutiqueDividedItem_ad;
import com.melsavio.loader.entitys.BoutiqueDividedItem_anim;
import com.melsavio.loader.entitys.BoutiqueDividedItem_bar;
import com.melsavio.loader.entitys.BoutiqueDividedItem_cover;
import com.melsavio.loader.entitys.BoutiqueDividedItem_free;
import com.melsavio.loader.entitys.BoutiqueDividedItem_hot;
import com.melsavio.loader.entitys.BoutiqueDividedItem_normal;
import com.melsavio.loader.entitys.BoutiqueDividedItem_rank;
import com.melsavio.utils.ContextUtil;

import java.util.List;

public class NewBoutiqueRecyclerViewAdapter extends HFRecyclerViewAdapter<BoutiqueDividedItem, NewBoutiqueRecyclerViewHolder> {

    /**
     * Half the screen width less 20dp; ad rows take their width from it.
     */
    private int itemWidth;
    /**
     * A third of the screen width less two 5dp margins, used by rank rows and by type 7 normal
     * rows.
     */
    private int rankWidth;
    /**
     * Half the screen width less two 5dp margins for cover and normal rows; adWidth copies
     * itemWidth.
     */
    private int coverWidth, normalWidth, adWidth;

    //计算后的高度
    private int barHeight;
    /**
     * freeHeight and hotHeight are fixed dp sizes converted to pixels; coverHeight through
     * adHeight are a width times a ratio, truncated to int.
     */
    private int freeHeight;
    private int hotHeight;
    private int coverHeight;
    private int normalHeight;
    private int rankHeight;
    private int adHeight;

    //高度系数
    private float coverRatio;
    /**
     * Width-to-height factors that turn each row width into its height in the constructor.
     */
    private float rankRatio;
    private float normalRatio;
    private float adRatio;

    /**
     * Latest read time passed in through setReadTime and compared with savedReadTime when the head
     * view is bound.
     */
    private long readTime;
    /**
     * Read time stored for userId, loaded by initUserState or reloadSavedTime and raised in memory
     * when the tips show.
     */
    private long savedReadTime;
    /**
     * Signed-in user id, or 0 when nobody is signed in, in which case the tips stay hidden.
     */
    private int userId;

    /**
     * All sizes are taken here from the application context's screen width, and the adapter never
     * recomputes them afterwards.
     */
    public NewBoutiqueRecyclerViewAdapter(Context context) {
        super(context);
        readTime=0;
        savedReadTime=0;
        userId=0;
        barHeight=freeHeight=hotHeight=0;
        coverRatio=rankRatio=normalRatio=adRatio=1.0f;
        int screenWidth = ContextUtil.getScreenWidth(U17AppCfg.getAppContext());
        // Example: on a 1080-pixel screen where 20dp is 60 pixels, itemWidth is (1080 - 60) / 2 =
        // 510.
        itemWidth=(screenWidth- ContextUtil.dpToPx(U17AppCfg.getAppContext(),20))/2;
        barHeight= ContextUtil.dpToPx(U17AppCfg.getAppContext(),48);
        freeHeight= ContextUtil.dpToPx(U17AppCfg.getAppContext(),170);
        hotHeight=ContextUtil.dpToPx(U17AppCfg.getAppContext(),114);
        coverRatio=0.4630303f;
        rankRatio=1.2676057f;
        normalRatio=0.6575758f;
        adRatio=0.4716981f;
        // With 5dp as 15 pixels on that screen, rankWidth is (int)((1080 - 30) / 3.0) = 350 and
        // coverWidth is 525.
        rankWidth=(int)((screenWidth-ContextUtil.dpToPx(U17AppCfg.getAppContext(),5)*2)/3.0f);
        coverWidth=(int)((screenWidth-ContextUtil.dpToPx(U17AppCfg.getAppContext(),5)*2)/2.0f);
        normalWidth=coverWidth;
        adWidth=itemWidth;
        // Continuing the example: coverHeight is (int)(525 × 0.4630303) = 243, normalHeight is 345
        // and rankHeight is (int)(350 × 1.2676057) = 443.
        coverHeight=(int)(coverWidth*coverRatio);
        normalHeight=(int)(normalWidth*normalRatio);
        rankHeight=(int)(rankWidth*rankRatio);
        // The two 5dp margins are added before truncation: (int)(510 × 0.4716981 + 30) =
        // (int)270.57 = 270.
        adHeight=(int)(adWidth*adRatio+2*ContextUtil.dpToPx(U17AppCfg.getAppContext(),5));
        // Loads userId and savedReadTime so that the first head bind has something to compare
        // against.
        initUserState();
    }

    /**
     * Types 6 and 7 share the normal layout, each view is inflated without being attached so that
     * the RecyclerView can add it, and any type outside 1 to 9 yields null, including the 0
     * reported for a null item.
     */
    public NewBoutiqueRecyclerViewHolder createDividedHolder(ViewGroup parent, int viewType) {
        NewBoutiqueRecyclerViewHolder holder;
        switch (viewType){
            case 1:
                holder=new NewBoutiqueDividedHolder_Decoration(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_decoration,parent,false),context);
                break;
            case 2:
                holder=new NewBoutiqueDividedHolder_Bar(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_bar,parent,false),context);
                break;
            case 3:
                holder=new NewBoutiqueDividedHolder_Cover(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_cover,parent,false),context);
                break;
            case 4:
                holder=new NewBoutiqueDividedHolder_Free(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_free,parent,false),context);
                break;
            case 5:
                holder=new NewBoutiqueDividedHolder_Hot(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_hot,parent,false),context);
                break;
            case 6:
            case 7:
                holder=new NewBoutiqueDividedHolder_Normal(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_normal,parent,false),context);
                break;
            case 8:
                holder=new NewBoutiqueDividedHolder_Rank(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_ranknm,parent,false),context);
                break;
            case 9:
                holder=new NewBoutiqueDividedHolder_AD(LayoutInflater.from(context).inflate(R.layout.layout_boutique_divided_ad,parent,false),context);
                break;
            default:
                holder=null;
                break;

        }

        return holder;
    }

    /**
     * Only stores the value; the head shows the change on its next bind.
     */
    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    /**
     * Keeps the existing holder when the same view is passed again, so only a new view object gets
     * a new wrapper.
     */
    @Override
    public void setHeadView(View headView){
        if(headViewHolder==null||headView!=headViewHolder.itemView){
            headViewHolder=new BoutiqueHeadViewHolder(headView);
        }
    }

    /**
     * Example for a signed-in user: with a saved time of 100 and a readTime of 150, the tips show
     * and savedReadTime becomes 150 in memory only. The next bind finds 150 not greater than 150,
     * hides the tips and writes 150 to storage.
     */
    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder headHolder) {
        if(userId<=0){
            ((BoutiqueHeadViewHolder)headHolder).tipsView.setVisibility(View.GONE);
        }else {
            if(readTime>savedReadTime) {
                ((BoutiqueHeadViewHolder)headHolder).tipsView.setVisibility(View.VISIBLE);
                savedReadTime = readTime;
            }else {
                ((BoutiqueHeadViewHolder)headHolder).tipsView.setVisibility(View.GONE);
                U17AppCfg.getInstance().saveBoutiqueReadTime(userId,readTime);
            }
        }
    }

    /**
     * Reads the type and item for the same position that creation used, so each cast matches the
     * holder built for that type; type 1 rows and null items are not bound.
     */
    public void bindDividedHolder(NewBoutiqueRecyclerViewHolder holder, int position) {
        int dividedItemType=getContentItemViewType(position);
        BoutiqueDividedItem item=getItem(position);
        if(item!=null)
        switch (dividedItemType){
            case 2:
                ((NewBoutiqueDividedHolder_Bar)holder).bindItem((BoutiqueDividedItem_bar)item,barHeight);
                break;
            case 3:
                ((NewBoutiqueDividedHolder_Cover)holder).bindItem((BoutiqueDividedItem_cover)item,coverWidth,coverHeight);
                break;
            case 4:
                ((NewBoutiqueDividedHolder_Free)holder).bindItem((BoutiqueDividedItem_free)item,freeHeight);
                break;
            case 5:
                ((NewBoutiqueDividedHolder_Hot)holder).bindItem((BoutiqueDividedItem_hot)item,hotHeight);
                break;
            case 6:
                // Type 6 rows may carry either normal or anim items, and the holder has a bindItem
                // for each; any other item class is left unbound.
                NewBoutiqueDividedHolder_Normal holder_normal=(NewBoutiqueDividedHolder_Normal)holder;
                if(item instanceof BoutiqueDividedItem_normal)
                    holder_normal.bindItem((BoutiqueDividedItem_normal)item,normalWidth,normalHeight);
                else if(item instanceof BoutiqueDividedItem_anim)
                    holder_normal.bindItem((BoutiqueDividedItem_anim)item,normalWidth,normalHeight);
                break;
            // Type 7 reuses the normal holder but takes the rank width and height, so its row is
            // sized like a rank row.
            case 7:
                ((NewBoutiqueDividedHolder_Normal)holder).bindItem((BoutiqueDividedItem_normal)item,rankWidth,rankHeight);
                break;
            case 8:
                ((NewBoutiqueDividedHolder_Rank)holder).bindItem((BoutiqueDividedItem_rank)item,rankWidth,rankHeight);
                break;
            case 9:
                ((NewBoutiqueDividedHolder_AD)holder).bindItem((BoutiqueDividedItem_ad)item,adWidth,adHeight);
                break;
        }
    }

    /**
     * A user with a positive id gets their stored read time, and anyone else has every value reset
     * to 0. readTime returns to 0 in both cases, so the tips stay hidden until setReadTime passes
     * a value above savedReadTime.
     */
    public void initUserState(){
        if(U17UserCfg.getUser()!=null&&U17UserCfg.getUser().getUserId()>0){
            userId=U17UserCfg.getUser().getUserId();
            savedReadTime=U17AppCfg.getInstance().getBoutiqueReadTime(userId);
            readTime=0;
        }else {
            userId=0;
            savedReadTime=0;
            readTime=0;
        }
    }

    /**
     * Re-reads the stored time for the current userId without changing the user, for example to
     * pick up a value the head bind has written.
     */
    public void reloadSavedTime() {
        savedReadTime=U17AppCfg.getInstance().getBoutiqueReadTime(userId);
    }

    @Override
    public void onBindItemViewHolder(NewBoutiqueRecyclerViewHolder holder, int position) {
        this.bindDividedHolder(holder, position);
    }

    @Override
    public NewBoutiqueRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return this.createDividedHolder(parent, viewType);
    }

    protected boolean hasHeadView() {
        return true;
    }

    /**
     * Returns 0 for a null item; creation turns that into no holder, and binding skips it.
     */
    @Override
    public int getContentItemViewType(int position) {
        BoutiqueDividedItem dividedItem=getItem(position);
        return dividedItem==null?0 : dividedItem.getDividedUIType();
    }

    /**
     * Wraps the head view and looks up the tips view once, by id.
     */
    private static class BoutiqueHeadViewHolder extends HFRecyclerViewAdapter.HFViewHolder {
        private View tipsView;
        public BoutiqueHeadViewHolder(View view) {
            super(view);
            tipsView=view.findViewById(R.id.main_boutique_tips);
        }
    }

    /**
     * Position in the data list for an adapter position: the head view, when there is one, comes
     * first.
     */
    public int getDataPosition(int adapterPosition) {
        // Example: with one head row, adapter position 3 is data position 2.
        return adapterPosition - getHeaderCount();
    }

    /**
     * Item at a data-list position, or null outside the list (head and footer rows).
     */
    public BoutiqueDividedItem getDividedItem(int position) {
        List<BoutiqueDividedItem> list = getDataList();
        // Guards both ends, so a head or footer position that converts to -1 or to the list size
        // returns null rather than throwing.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }
}
