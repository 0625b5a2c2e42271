/*
 * Fills a RecyclerView with author rows, each showing a head icon, a name and a subscribe button
 * whose label and colour follow the item's subscribeStatus. Tapping the button sends the user to
 * login when no user is stored. Otherwise it posts an add or delete action for that author, and
 * only on success updates the item's status and, if the row still shows that item, the label. The
 * button's tag holds the bound AuthorItem so a late response can tell whether the row has been
 * reused. The host fragment supplies the Activity and Context for login, requests and toasts, and
 * stores a keyword and a position through the IArgConSet methods.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.fragments.All_fragment;
import com.melsavio.comic.phone.fragments.U17ToolBarRecyclerFragment;
import com.melsavio.comic.phone.viewholders.All_ViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.AuthorItem;
import com.melsavio.loader.entitys.comic.ComicStaticAuthorSubscribe;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

import java.util.HashMap;

public class All_Adapter extends HFRecyclerViewAdapter<AuthorItem, All_ViewHolder> implements U17ToolBarRecyclerFragment.IArgConSet {

    private Context context;
    /**
     * Shared by every row and rewritten on each bind, so it only holds the action for the row
     * bound or clicked last; the click handler rebuilds it from the button label before sending.
     */
    String subscribeAction;
    private All_fragment allFragment;

    private int itemWidth;
    private int type;

    private int imageWidth = -1;
    private String extraTag = "";
    private String imageTag;
    private boolean enabled = true;
    private boolean showBadge = false;
    private String keyword = "";

    private static int pageSize = 20;

    /**
     * 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds.
     */
    private static long oneDayMillis = 86400000L;

    private int currentPosition;

    /**
     * Delegates to the five-argument constructor and then sets extraTag and showBadge, which
     * otherwise stay at "" and false.
     */
    public All_Adapter(Context context, int type,
                       String extraTag, boolean showBadge,
                       String imageTag, int imageWidth, All_fragment allFragment) {
        this(context, type, imageTag, imageWidth, allFragment);
        this.extraTag = extraTag;
        this.showBadge = showBadge;
    }

    public All_Adapter(Context context, int type, String imageTag, int imageWidth, All_fragment allFragment) {
        super(context);
        this.context = context;
        this.type = type;
        this.imageWidth = imageWidth;
        this.imageTag = imageTag;
        this.allFragment = allFragment;
        // Width left for the text beside a cover: screen width minus the default cover width minus
        // 90dp. Example: a 1080px screen, a 240px cover and 90dp at density 3 (270px) give 570px.
        this.itemWidth = ContextUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.rank_comic_cover_default_width) - ContextUtil.dpToPx(context, 90.0F);
    }

    /**
     * 加载头像
     */
    private void loadHeadIcon(All_ViewHolder viewHolder, AuthorItem authorItem) {
        // The head icon is requested at imageWidth under imageTag. Setting a new controller
        // replaces the one a recycled holder kept for its previous author.
        ImageRequest imageRequest = new ImageRequest(authorItem.getHeadiconurl(), imageWidth, imageTag);
        AbstractDraweeController abstractDraweeController = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        viewHolder.headicon.setController(abstractDraweeController);

    }

    private void bindAuthorExtra(All_ViewHolder holder, AuthorItem item, int position) {
    }

    public All_ViewHolder createAuthorViewHolder(ViewGroup viewGroup, int viewType) {
        return new All_ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comictype_general_author, viewGroup, false));
    }

    public void bindAuthor(final All_ViewHolder holder, int position) {
        final AuthorItem authorItem = getItem(position);
        // A null item leaves the holder's views as they were.
        if (authorItem != null) {
            loadHeadIcon(holder, authorItem);
            holder.author.setText(authorItem.getAuthorname());
            // The tag marks which item this button currently belongs to; onSuccess compares it by
            // identity to detect a reused row.
            holder.Btn_subscribe.setTag(authorItem);
            /**判断订阅按钮的状态*/
            if (authorItem.getSubscribeStatus() == 0) {
                holder.Btn_subscribe.setText("订阅");
                holder.Btn_subscribe.setBackgroundColor(Color.parseColor("#60C4FF"));
                subscribeAction = authorItem.getId() + ",add";
            } else {
                holder.Btn_subscribe.setText("已订阅");
                holder.Btn_subscribe.setBackgroundColor(Color.parseColor("#6C6C6C"));
                subscribeAction = authorItem.getId() + ",delete";
            }
            holder.Btn_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a stored user, the tap only opens login and nothing is sent.
                    if (U17UserCfg.getUser() == null) {
                        LoginActivity.startLogin(allFragment.getActivity());
                    } else {
                        // The action follows the label shown now, not subscribeStatus, because the
                        // label is what the user tapped.
                        if ("订阅".contentEquals(holder.Btn_subscribe.getText())) {
                            subscribeAction = authorItem.getId() + ",add";
                        } else {
                            subscribeAction = authorItem.getId() + ",delete";
                        }
                        // Captured before the request because other binds or clicks can rewrite
                        // subscribeAction before the response arrives.
                        final String sentAction = subscribeAction;
                        String cAuthorUrl = U17NetCfg.setSubAuthor(allFragment.getContext());
                        HashMap<String, String> createCAuthorParam = new HashMap<>();
                        createCAuthorParam.put("action", subscribeAction);
                        GsonVolleyLoaderFactory
                                .createObjectLoader(allFragment.getContext(), cAuthorUrl, ComicStaticAuthorSubscribe.class)
                                .loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<ComicStaticAuthorSubscribe>() {
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        // On failure nothing changes, so the label and status stay
                                        // as before and the user can tap again.
                                        Toast.makeText(allFragment.getContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(ComicStaticAuthorSubscribe data) {
                                        // The label flips only after the server succeeds. The
                                        // check uses the action that was sent.
                                        boolean sameRow = holder.Btn_subscribe.getTag() == authorItem;
                                        // The item's status is updated even when the row now shows
                                        // another author, so the right label appears when this
                                        // item is bound again.
                                        if (sentAction.endsWith(",add")) {
                                            data.setSubscribe(true);
                                            authorItem.setSubscribeStatus(1);
                                            if (sameRow) {
                                                holder.Btn_subscribe.setText("已订阅");
                                                holder.Btn_subscribe.setBackgroundColor(Color.parseColor("#6C6C6C"));
                                            }
                                            subscribeAction = authorItem.getId() + ",delete";
                                            // The task check under "taskActSubscribe" runs only
                                            // after a successful subscribe, not after an
                                            // unsubscribe.
                                            TaskDialog.isTaskComplete(context, "taskActSubscribe", new TaskDialog.CallBack() {
                                                @Override
                                                public void close() {

                                                }

                                                @Override
                                                public void requestFailed(int errCode, final String errMessage) {

                                                }

                                                @Override
                                                public void noShowDialog() {

                                                }
                                            });
                                        } else {
                                            data.setSubscribe(false);
                                            authorItem.setSubscribeStatus(0);
                                            if (sameRow) {
                                                holder.Btn_subscribe.setText("订阅");
                                                holder.Btn_subscribe.setBackgroundColor(Color.parseColor("#60C4FF"));
                                            }
                                            subscribeAction = authorItem.getId() + ",add";
                                        }
                                    }
                                }, this, null, createCAuthorParam);
                    }
                }
            });
        }
    }

    @Override
    public void setConTagType(String keyword) {
        this.keyword = keyword;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onBindItemViewHolder(All_ViewHolder holder, int position) {
        bindAuthor(holder, position);
    }

    @Override
    public All_ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createAuthorViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every content row uses view type 1, matching the single layout this adapter inflates.
        int typeCount = 1;
        return typeCount;
    }

    @Override
    public void setArgCon(int position) {
        // Records the position given by the fragment so getCurrentPosition can return it.
        this.currentPosition = position;
    }
}
