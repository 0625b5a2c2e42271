/*
 * Fills each comment row of a recycler list from a ComicComment. A row shows the avatar, nickname,
 * level badge, reply button, like state and count, time, gift count, body text, and up to two
 * reply previews with a total count. The constructor reads the locally stored liked comment ids
 * once, and bindViewHolder merges them with the server's like state. Taps lead to
 * WriteCommentActivity, LoginActivity or CommentLoginDialog, always through the fragment or its
 * activity. The create and bind hooks delegate to inflateViewHolder and bindViewHolder, and every
 * content row reports view type 1.
 */
package com.melsavio.comic.phone.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.ReportActivity;
import com.melsavio.comic.phone.activitys.WriteCommentActivity;
import com.melsavio.comic.phone.dialog.CommentLoginDialog;
import com.melsavio.comic.phone.viewholders.ComicCommentViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.OffLineDataRecord;
import com.melsavio.loader.entitys.ComicComment;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ComicCommentAdapter extends HFRecyclerViewAdapter<ComicComment,ComicCommentViewHolder> {

    /**
     * Shared store of comments liked on this device. The constructor reads it, and a like tap
     * writes to it.
     */
    private OffLineDataRecord offLineDataRecord = null;
    /**
     * Pixel size from a dimension resource. It is the target size for both the avatar and the gift
     * image requests.
     */
    private int headWidth ;
    /**
     * While comicId is 0, both reply paths skip opening WriteCommentActivity. topicId is only
     * passed through to that activity.
     */
    private int comicId,topicId;
    public int getComicId() {
        return comicId;
    }
    public void setComicId(int comicId) {
        this.comicId = comicId;
    }
    private Activity activity;
    /**
     * Liked ids read once in the constructor. bindViewHolder uses them to show a comment as liked
     * when the server says it is not.
     */
    private ArrayList<Integer> likedCommentIds;
    private Fragment fragment;

    /**
     * Leaves comicId at 0, so replying stays disabled until setComicId gives a nonzero id.
     */
    public ComicCommentAdapter(Fragment fragment, int topicId) {
        this(fragment, 0, topicId);
    }

    /**
     * The fragment must already be attached, because getActivity supplies the context, the
     * resources and the offline store here. The fragment is kept so that the writer and login
     * screens are started from it.
     */
    public ComicCommentAdapter(Fragment fragment, int comicId, int topicId) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        offLineDataRecord = OffLineDataRecord.getInstance(activity);
        this.comicId = comicId;
        this.topicId = topicId;
        likedCommentIds = offLineDataRecord.getLikedCommentIds();
        headWidth = activity.getResources().getDimensionPixelOffset(R.dimen.comic_comment_recycler_item_head_width);
    }

    /**
     * Inflates against the parent for layout params, but with attachToRoot false, so the
     * RecyclerView does the attaching.
     */
    public ComicCommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.comic_comment_recycler_item,parent,false);
        return new ComicCommentViewHolder(v,context);
    }
    /**
     * Holds the item of the bind in progress. The click listeners copy the comment id out of it in
     * their field initializers, so each listener keeps the id of the row it was built for, not the
     * id of a later bind.
     */
    private ComicComment comicComment;
    private StringBuilder stringBuilder ;
    private String pendingText,pendingString;
    private String[] reportContent;
    private Boolean checkRep[];
    private List list;
    private ReportActivity reportActivity;
    /**
     * Used when a reply is tapped without a login token. Cancel still opens the reply writer for
     * targetId, as long as comicId is nonzero and the id is not empty, and Enter opens the login
     * screen. Integer.valueOf here throws on a non-numeric id, where the logged-in path uses
     * parseIntSafe.
     */
    private void showCommentLoginDialog(final String targetId, final ComicCommentViewHolder comicCommentViewHolder) {
        CommentLoginDialog commentLoginDialog = new CommentLoginDialog(activity);
        commentLoginDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundPoolManager.getInstance().play(activity.getApplicationContext());
                // The dialog reports the clicked button's view id as "which", so it is matched
                // against layout ids and not against the DialogInterface button constants.
                if(R.id.tvLoginCancel==which ) {
                    if (comicId != 0 && !TextUtils.isEmpty(targetId)) {
                        WriteCommentActivity.startWithComment(fragment, comicId, topicId, Integer.valueOf(targetId), comicCommentViewHolder.getPosition(), 2);
                    }
                } else if(R.id.tvLoginEnter==which){
                    LoginActivity.startLogin(activity);
                }
            }
        });
        commentLoginDialog.show();
    }

    /**
     * Holders are recycled, so most views get their visibility, text or listener set on every
     * bind; otherwise a row could keep values from the comment it showed before. A null item
     * returns at once and leaves the holder as it was.
     */
    public void bindViewHolder(final ComicCommentViewHolder comicCommentViewHolder, int position) {

        comicComment = getItem(position);
        if(comicComment == null) return ;

        // A comment whose delete flag is "1" loses its like, reply and reply-preview views. The
        // reply section further down hides them again for the same flag.
        if(comicComment.getIsDelete().equals("1")) {

            comicCommentViewHolder.likeLayout.setVisibility(View.GONE);
            comicCommentViewHolder.replyContainer.setVisibility(View.GONE);
            comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
            comicCommentViewHolder.replyButton.setVisibility(View.GONE);
        } else {
            comicCommentViewHolder.likeLayout.setVisibility(View.VISIBLE);
            comicCommentViewHolder.replyButton.setVisibility(View.VISIBLE);
        }

        // Avatar request sized to headWidth. Tap-to-retry is off and animated images play on their
        // own.
        ImageRequest request = new ImageRequest(comicComment.getFace(), headWidth, "/melsavio/cache/photo");
        AbstractDraweeController controller = MelsavioApp.getControllerBuilder().setImageRequest(request)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();

        comicCommentViewHolder.avatarView.setController(controller);
        comicCommentViewHolder.nickNameText.setText(comicComment.getNickName());

        String needVerCode = comicComment.getGroupUser();

        // Only group users with the flag "1" show a badge, built as "V" plus the level; level 3
        // gives "V3".
        if(needVerCode.equals("1")) {

            comicCommentViewHolder.levelText.setVisibility(View.VISIBLE);
            int i = comicComment.getComicCommentLevel().getLevel();

            comicCommentViewHolder.levelText.setText("V"+i);

        } else {
            comicCommentViewHolder.levelText.setVisibility(View.GONE);
        }

        // When isLock is null, the reply button keeps the text and listener set by this holder's
        // previous bind.
        String isLock = comicComment.getIsLock();
        if(isLock != null) {
            if(isLock.equals("1")) {
                comicCommentViewHolder.replyButton.setText("已锁定");

                comicCommentViewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(activity.getApplicationContext());

                        Toast.makeText(activity, "本帖已锁定，无法回复", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                comicCommentViewHolder.replyButton.setText("回复");
                comicCommentViewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                    // Captured when the listener is built during this bind, so a later bind's
                    // comment does not change it.
                    String id = comicComment.getCommentId();

                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(activity.getApplicationContext());
                        // An empty token opens the login dialog. Otherwise the writer opens when
                        // comicId is nonzero and the id is not empty, and parseIntSafe turns the
                        // id string into an int.
                        if(U17UserCfg.getToken().equals("")) {
                            showCommentLoginDialog(id, comicCommentViewHolder);
                        } else {
                            if (comicId != 0 && !TextUtils.isEmpty(id)) {
                                WriteCommentActivity.startWithComment(fragment, comicId, topicId, ContextUtil.parseIntSafe(id), comicCommentViewHolder.getPosition(), 2);
                            }
                        }
                    }
                });
            }
        }


        // The report view is hidden for every row.
        comicCommentViewHolder.tvReport.setVisibility(View.GONE);

        final boolean originLikeState = comicComment.isLikeState();

        // Stays 0 when the id is not numeric, so such a comment matches the offline list only if
        // that list holds 0.
        int commentId = 0;
        try {
            commentId = Integer.valueOf(comicComment.getCommentId());
        } catch (Exception e) {
            // may meet Exception
        }

        boolean likeState = originLikeState;
        int likeCount = comicComment.getLikeCount();

        // comments liked offline count as liked
        if(!originLikeState && likedCommentIds != null && !likedCommentIds.isEmpty()) {
            // The int is boxed, so this is an object lookup in the list, not an index. Example:
            // the server says not liked with count 10, and the id is in the list, so the row shows
            // the lit icon and 11. A comment the server already marks as liked is never counted
            // again.
            if(likedCommentIds.contains(commentId)) {
                likeState = true;
                likeCount += 1;
            }
        }

        if(likeState){
            comicCommentViewHolder.likeIcon.setImageResource(R.mipmap.u17_like_light);
        }else{
            comicCommentViewHolder.likeIcon.setImageResource(R.mipmap.u17_like_normal);
        }

        // DataTypeUtils.formatCount formats the number, which is then wrapped in parentheses, for
        // example "(11)".
        comicCommentViewHolder.likeCountText.setText("("+ DataTypeUtils.formatCount(likeCount)+")");
        // Final copies, because the anonymous listener below can only read final locals.
        final boolean finalLikeState = likeState;
        final int finalLikeCount = likeCount;
        comicCommentViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {

            String commentId = comicComment.getCommentId();

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(activity.getApplicationContext());
                // Liking needs a user object, a positive user id and a non-empty token. If any is
                // missing, the login screen opens from the fragment and nothing is recorded.
                if (U17UserCfg.getUser() == null || U17UserCfg.getUser().getUserId() <= 0 || TextUtils.isEmpty(U17UserCfg.getToken())) {
                    LoginActivity.startLogin(fragment);
                    return;
                }

                // Only a row shown as unliked reacts: it lights the icon, shows the count plus one
                // (11 becomes "(12)", built with String.valueOf rather than formatCount) and
                // records the like in the offline store. A tap on a row already shown as liked
                // does nothing.
                if (!finalLikeState) {
                    comicCommentViewHolder.likeIcon.setImageResource(R.mipmap.u17_like_light);
                    comicCommentViewHolder.likeCountText.setText("(" + String.valueOf(finalLikeCount + 1) + ")");
                    offLineDataRecord.addLikedComment(activity, ContextUtil.parseIntSafe(commentId), commentId);
                }
            }
        });

        String time = comicComment.getCreateTime();
        // createTime is a string of seconds that StringUtil.formatDateFromSeconds turns into
        // display text.
        comicCommentViewHolder.timeText.setText(StringUtil.formatDateFromSeconds(time));

        int giftNum = comicComment.getGiftNum();

        // INVISIBLE rather than GONE, so the gift views keep their space when the count is 0.
        if(giftNum==0) {
            comicCommentViewHolder.giftCountText.setVisibility(View.INVISIBLE);
            comicCommentViewHolder.giftImageView.setVisibility(View.INVISIBLE);
        } else {
            comicCommentViewHolder.giftImageView.setVisibility(View.VISIBLE);
            comicCommentViewHolder.giftCountText.setVisibility(View.VISIBLE);
            comicCommentViewHolder.giftCountText.setText(" x " + giftNum);

            // The gift image uses the same headWidth size and cache path as the avatar.
            ImageRequest imageRequest = new ImageRequest(comicComment.getGiftImg(), headWidth,
                    "/melsavio/cache/photo");
            AbstractDraweeController giftController = MelsavioApp.getControllerBuilder().setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            comicCommentViewHolder.giftImageView.setController(giftController);
        }

        U17StaticLayout commentText = comicComment.getStaticLayout();

        // A null layout hides the content view.
        if (commentText!=null) {
            comicCommentViewHolder.contentLayout.setVisibility(View.VISIBLE);
            comicCommentViewHolder.contentLayout.setLayout(commentText);  // set layout for floor comment
            comicCommentViewHolder.contentLayout.invalidate();
        } else {
            comicCommentViewHolder.contentLayout.setVisibility(View.GONE);
        }

        List<ComicCommentReply> ccreply = comicComment.getComicCommentReplyList();

        // No replies, or a deleted comment, hides both reply rows and the divider.
        if (ccreply==null || ccreply.isEmpty() || comicComment.getIsDelete().equals("1")) {
            comicCommentViewHolder.replyContainer.setVisibility(View.GONE);
            comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
            comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
        } else {
            comicCommentViewHolder.replyContainer.setVisibility(View.VISIBLE);

            // Exactly one reply hides the second row and the divider. The try block below sets
            // them again from the list size.
            if (ccreply.size()==1) {
                comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
                comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
            }

            // The first reply fills the first preview row with its name, time, badge and body.
            ComicCommentReply ccreply1 = ccreply.get(0);  //set reply_text first line
            comicCommentViewHolder.reply1NameText.setText(ccreply1.getNickName());
            String time1 = ccreply1.getCreateTime();
            comicCommentViewHolder.reply1TimeText.setText(StringUtil.formatDateFromSeconds(time1));

            String needVerCode1 = ccreply1.getGroupUser();
            // Same badge rule as the comment; here a non-group reply uses GONE.
            if(needVerCode1.equals("1")) {

                comicCommentViewHolder.reply1LevelText.setVisibility(View.VISIBLE);
                int ii = ccreply1.getComicCommentLevel().getLevel();

                comicCommentViewHolder.reply1LevelText.setText("V"+ii);


            } else{
                comicCommentViewHolder.reply1LevelText.setVisibility(View.GONE);
            }

            U17StaticLayout reply1commentText = ccreply1.getStaticLayout();
            if (reply1commentText!=null) {
                comicCommentViewHolder.reply1ContentLayout.setVisibility(View.VISIBLE);
                comicCommentViewHolder.reply1ContentLayout.setLayout(reply1commentText);  //set comic comment reply1
                comicCommentViewHolder.reply1ContentLayout.invalidate();
            } else {
                comicCommentViewHolder.reply1ContentLayout.setVisibility(View.GONE);
            }



            // A second reply shows the second row. The divider is VISIBLE only when there are more
            // than two replies, and INVISIBLE when there are exactly two.
            if (ccreply.size()>=2) {
                comicCommentViewHolder.reply2Container.setVisibility(View.VISIBLE);
                if (ccreply.size()>2) comicCommentViewHolder.moreDivider.setVisibility(View.VISIBLE);
                else comicCommentViewHolder.moreDivider.setVisibility(View.INVISIBLE);

                ComicCommentReply ccreply2 = ccreply.get(1); // set reply_text second line
                comicCommentViewHolder.reply2NameText.setText(ccreply2.getNickName());
                String time2 = ccreply2.getCreateTime();
                comicCommentViewHolder.reply2TimeText.setText(StringUtil.formatDateFromSeconds(time2));



                String needVerCode2 = ccreply2.getGroupUser();
                if(needVerCode2.equals("1")) {

                    comicCommentViewHolder.reply2LevelText.setVisibility(View.VISIBLE);
                    int iii = ccreply2.getComicCommentLevel().getLevel();

                    comicCommentViewHolder.reply2LevelText.setText("V"+iii);
                } else {
                    // INVISIBLE here keeps the badge's space in the second row, unlike GONE in the
                    // first row.
                    comicCommentViewHolder.reply2LevelText.setVisibility(View.INVISIBLE);
                }

                U17StaticLayout reply2commentText = ccreply2.getStaticLayout();
                if (reply2commentText!=null) {
                    comicCommentViewHolder.reply2ContentLayout.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.reply2ContentLayout.setLayout(reply2commentText);  //set comic comment reply2
                    comicCommentViewHolder.reply2ContentLayout.invalidate();
                } else {
                    comicCommentViewHolder.reply2ContentLayout.setVisibility(View.GONE);
                }
            }

            // Sets the final visibility of the reply area from the full list size, overriding the
            // choices made above. More than two replies shows the "view all" text with the total;
            // for 5 replies the count 5 goes into that text. Any exception hides the whole reply
            // area.
            try {
                int allReplyCount = comicComment.getComicCommentReplyList().size();
                if (allReplyCount > 2) {
                    comicCommentViewHolder.replyContainer.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.reply2Container.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.moreDivider.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.viewAllText.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.viewAllText.setText("查看全部" + allReplyCount + "条回复");

                } else if (allReplyCount == 2) {
                    comicCommentViewHolder.replyContainer.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.reply2Container.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
                    comicCommentViewHolder.viewAllText.setVisibility(View.GONE);
                } else if (allReplyCount == 1) {
                    comicCommentViewHolder.replyContainer.setVisibility(View.VISIBLE);
                    comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
                    comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
                    comicCommentViewHolder.viewAllText.setVisibility(View.GONE);
                } else {
                    comicCommentViewHolder.replyContainer.setVisibility(View.GONE);
                    comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
                    comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
                    comicCommentViewHolder.viewAllText.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                comicCommentViewHolder.replyContainer.setVisibility(View.GONE);
                comicCommentViewHolder.reply2Container.setVisibility(View.GONE);
                comicCommentViewHolder.moreDivider.setVisibility(View.GONE);
                comicCommentViewHolder.viewAllText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Every content row uses the same type, so all rows share one holder pool.
     */
    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    /**
     * Delegates so that the header and footer handling of the base adapter stays in
     * HFRecyclerViewAdapter.
     */
    @Override
    public void onBindItemViewHolder(ComicCommentViewHolder viewHolder, int position) {
        bindViewHolder(viewHolder, position);
    }

    @Override
    public ComicCommentViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
