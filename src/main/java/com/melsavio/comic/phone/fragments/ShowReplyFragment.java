/*
 * Shows one comment as a list header above a server-paged list of its replies, and lets the user
 * like, report or reply to it. onCreate takes the comment from the hosting CommentActivity,
 * finishing the activity when there is none, and builds the text paint, width and canvas that
 * formatReplyContent later uses. The header reply button, the toolbar subtitle and the login
 * dialog's cancel button each start WriteCommentActivity with request code 2. onActivityResult
 * parses the returned JSON reply, lays out its emoji, inserts it at the top and posts a
 * NewReplyEvent. replyListLoaded, set in onDataRendered, gates the toolbar and dialog reply paths.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.CommentActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.ReportActivity;
import com.melsavio.comic.phone.activitys.WriteCommentActivity;
import com.melsavio.comic.phone.adapters.ComicCommentReplyAdapter;
import com.melsavio.comic.phone.dialog.CommentLoginDialog;
import com.melsavio.comic.phone.models.CommentLikeEvent;
import com.melsavio.comic.phone.models.NewReplyEvent;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.other.U17Emotion;
import com.melsavio.comic.phone.viewholders.ComicCommentReplyViewHolder;
import com.melsavio.comic.phone.viewholders.ComicCommentViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.OffLineDataRecord;
import com.melsavio.loader.entitys.ComicComment;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.ComicCommentReplyRD;
import com.melsavio.loader.entitys.ReplyItemRD;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

public class ShowReplyFragment extends U17ToolBarRecyclerFragment<ComicCommentReply, ComicCommentReplyRD, ComicCommentReplyViewHolder, ComicCommentReplyAdapter> {
    /**
     * Becomes true once a render finds the loading layout outside states 0, 2 and 3. Until then
     * the toolbar reply link and the dialog's cancel path do nothing, while the header reply
     * button does not check it.
     */
    private boolean replyListLoaded = false;
    private String threadId;
    private String objectId;
    /**
     * Taken from the comment's getCommentId in onCreate, not from the arguments. It feeds the
     * reply-list URL, the offline like record, the writer launch and both posted events.
     */
    private String parentCommentId;
    /**
     * Read from the "commentId" argument and used only for ReportActivity and recordLike, separate
     * from parentCommentId.
     */
    private String commentid;
    /**
     * Defaults to -1 when the argument is absent, and is forwarded unchanged to
     * WriteCommentActivity and in the like and new-reply events.
     */
    private int commentPosition = -1;
    /**
     * Same instance that createAdapter returns through newAdapter; its item count drives the reply
     * count in the subtitle.
     */
    private ComicCommentReplyAdapter adapter;
    private ComicComment comicComment;
    private int avatarSize;
    /**
     * textPaint, textWidth and canvas are set up in onCreate and shared by every
     * formatReplyContent call, so every new reply is laid out with the same paint and width.
     */
    private TextPaint textPaint;
    private int textWidth;
    private Canvas canvas;

    @Override
    protected boolean isServerPaging() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_comment;
    }

    @Override
    protected String getTitleText() {
        return "评论";
    }

    @Override
    protected int getSubTitleId() {
        return R.id.toolbar_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.include_toolbar;
    }

    @Override
    protected boolean hasHeaderFooter() {
        return true;
    }

    /**
     * Builds the header from comicComment by inflating the normal comment row, filling it through
     * a ComicCommentViewHolder and adding it as the adapter's header.
     */
    @Override
    protected void addHeader(int columnNum, Object data) {
        // A detached fragment gets no header at all, since the inflater and view holder both need
        // getActivity.
        if (isDetached()) {
            return;
        }

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.comic_comment_recycler_item, getRecyclerView(), false);
        View line1 = headView.findViewById(R.id.comment_reply_1);
        View line2 = headView.findViewById(R.id.comment_reply_2);
        View more = headView.findViewById(R.id.comment_more);
        // The header shows only the comment itself, so the row layout's two reply preview lines
        // and its more link are hidden.
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        more.setVisibility(View.GONE);

        ComicCommentViewHolder mComicCommentViewHolder = new ComicCommentViewHolder(headView, getActivity());
        if (comicComment != null) {
            // The avatar is requested at avatarSize, the pixel size of the row's head dimension
            // read in onCreate.
            ImageRequest imageRequest = new ImageRequest(comicComment.getFace(), avatarSize, "/melsavio/cache/photo");
            AbstractDraweeController controller = MelsavioApp.newControllerBuilder().setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            mComicCommentViewHolder.avatarView.setController(controller);
            mComicCommentViewHolder.nickNameText.setText(comicComment.getNickName());
            // Only a group user value of "1" shows the level badge, as "V" plus the level, e.g.
            // level 3 shows V3; any other value hides it.
            if (comicComment.getGroupUser().equals("1")) {
                mComicCommentViewHolder.levelView.setVisibility(View.VISIBLE);
                int icon = comicComment.getComicCommentLevel().getLevel();
                mComicCommentViewHolder.levelView.setText("V" + icon);
            } else mComicCommentViewHolder.levelView.setVisibility(View.GONE);

            // A lock value of "1" turns the reply button into a toast-only notice; otherwise it
            // opens the reply editor.
            if (comicComment.getIsLock().equals("1")) {
                mComicCommentViewHolder.replyView.setText("已锁定");
                mComicCommentViewHolder.replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(getContext());
                        Toast.makeText(getActivity(), "本帖已锁定，无法回复", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                mComicCommentViewHolder.replyView.setText("回复");
                mComicCommentViewHolder.replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(getContext());
                        // A non-empty token counts as logged in. The three ids must all parse to
                        // positive ints, with 0 as the fallback, or the tap does nothing; e.g. a
                        // threadId of "abc" yields 0 and no editor starts.
                        if (!U17UserCfg.getToken().equals(""))
                        {
                            int tId = DataTypeUtils.toInt(threadId, 0);
                            int oId = DataTypeUtils.toInt(objectId, 0);
                            int cId = DataTypeUtils.toInt(parentCommentId, 0);
                            if (tId > 0 && oId > 0 && cId > 0) {
                                // Request code 2 is the only code onActivityResult handles.
                                WriteCommentActivity.startForResult(ShowReplyFragment.this, tId, oId, cId, commentPosition, 2);
                            }
                        }
                        else
                        {
                            showLoginDialog();
                        }

                    }
                });
            }
            boolean likeState = comicComment.isLikeState();    //是否已点赞
            int likeCount = comicComment.getLikeCount();
            // Locally recorded likes count too: if the server says not liked but the id is in the
            // offline list, the header shows liked with one more like, e.g. a count of 7 becomes
            // 8.
            ArrayList<Integer> likelst = OffLineDataRecord.from(getActivity()).getLikedCommentIds();
            if (!likeState && likelst != null && !likelst.isEmpty()) {
                if (likelst.contains(Integer.valueOf(parentCommentId))) {
                    likeState = true;
                    likeCount++;
                }
            }
            // These values are captured once, when the header is built. The click handler reads
            // them, not the live comment, and keeps its own liked flag for taps made here.
            final int finalLikeCount = likeCount;
            final boolean finalLikeState = likeState;
            // Kept in an array so the anonymous listener can change it; once true, later taps
            // change nothing.
            final boolean[] likedHere = {finalLikeState};
            if (finalLikeState) {
                mComicCommentViewHolder.likeIconView.setImageResource(R.mipmap.u17_like_light);
            } else {
                mComicCommentViewHolder.likeIconView.setImageResource(R.mipmap.u17_like_normal);
            }
            mComicCommentViewHolder.likeCountText.setText("(" + DataTypeUtils.formatCount(finalLikeCount) + ")");
            mComicCommentViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    // Without a token a like tap goes straight to LoginActivity, not to the login
                    // dialog the reply buttons use.
                    if (TextUtils.isEmpty(U17UserCfg.getToken())) {
                        LoginActivity.startFromFragment(ShowReplyFragment.this);
                        return;
                    }
                    if (!likedHere[0]) {
                        likedHere[0] = true;
                        mComicCommentViewHolder.likeIconView.setImageResource(R.mipmap.u17_like_light);
                        // The shown count is the captured count plus one, e.g. 7 shows (8), and it
                        // is written raw, without formatCount.
                        mComicCommentViewHolder.likeCountText.setText("(" + String.valueOf(finalLikeCount + 1) + ")");
                        // The offline record is what getLikedCommentIds reads back when a header
                        // is built again; the event carries the position, object id and parent
                        // comment id.
                        OffLineDataRecord.from(getActivity()).recordLike(getActivity(), ContextUtil.parseIntSafe(parentCommentId), commentid);
                        EventBus.getDefault().post(new CommentLikeEvent(commentPosition, ContextUtil.parseIntSafe(objectId), ContextUtil.parseIntSafe(parentCommentId)));
                    }
                }
            });
            String createTime = comicComment.getCreateTime();
            mComicCommentViewHolder.timeText.setText(StringUtil.formatDateFromSeconds(createTime));
            int gift_num = comicComment.getGiftNum();
            // A gift count of 0 hides both gift views; otherwise the count shows as " x N" beside
            // the gift image, which is loaded at avatarSize.
            if (gift_num == 0) {
                mComicCommentViewHolder.giftCountView.setVisibility(View.GONE);
                mComicCommentViewHolder.giftView.setVisibility(View.GONE);
            } else {
                mComicCommentViewHolder.giftView.setVisibility(View.VISIBLE);
                mComicCommentViewHolder.giftCountView.setVisibility(View.VISIBLE);
                mComicCommentViewHolder.giftCountView.setText(" x " + gift_num);
                ImageRequest imageRequest1 = new ImageRequest(comicComment.getGiftImg(), avatarSize, "/melsavio/cache/photo");
                AbstractDraweeController controller1 = MelsavioApp.newControllerBuilder().setImageRequest(imageRequest1)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true)
                        .build();
                mComicCommentViewHolder.giftView.setController(controller1);
            }
            // The comment's precomputed layout is applied only when it exists; otherwise the
            // content view is left unset.
            U17StaticLayout u17StaticLayout = comicComment.getStaticLayout();
            if (u17StaticLayout != null) {
                mComicCommentViewHolder.contentLayout.setLayout(u17StaticLayout);
                mComicCommentViewHolder.contentLayout.invalidate();
            }
        }
        // Added after the optional fill, so the header is present even when comicComment is null.
        getAdapter().addHeaderView(headView);
        mComicCommentViewHolder.tvReport.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens ReportActivity with the commentId argument in a bundle and the comment's
                // report flag as a separate extra.
                Intent intent = new Intent(getContext(), ReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("commentId", commentid);
                intent.putExtras(bundle);
                intent.putExtra("isReport", comicComment.getIsReport());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicCommentLoadingLayout;
    }

    @Override
    protected void onItemClick(View contentView, int position) {

    }

    @Override
    protected ComicCommentReplyAdapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected void addFooter(int columnNum, Object data) {
    }

    /**
     * After the base setup, the toolbar subtitle becomes a reply link with the same login and id
     * checks as the header button, but it also waits for replyListLoaded.
     */
    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        TextView subTitleView = (TextView) toolbar.findViewById(R.id.toolbar_subTitle);
        subTitleView.setText("回复评论");
        subTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (!U17UserCfg.getToken().equals("")) {
                    if (replyListLoaded) {
                        int tId = DataTypeUtils.toInt(threadId, 0);
                        int oId = DataTypeUtils.toInt(objectId, 0);
                        int cId = DataTypeUtils.toInt(parentCommentId, 0);
                        if (tId > 0 && oId > 0 && cId > 0) {
                            WriteCommentActivity.startForResult(ShowReplyFragment.this, tId, oId, cId, commentPosition, 2);
                        }
                    }
                } else {
                    showLoginDialog();
                }

            }
        });
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.comicCommentRecyclerView;
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicCommentPtr;
    }

    @Override
    protected String getRequestUrl() {
        // Ids that do not parse fall back to 0 before being passed to getReplyListUrl.
        int tId = DataTypeUtils.toInt(threadId, 0);
        int pId = DataTypeUtils.toInt(parentCommentId, 0);
        return U17NetCfg.getReplyListUrl(tId, pId);
    }

    @Override
    protected Class<ComicCommentReplyRD> getDataClass() {
        return ComicCommentReplyRD.class;
    }

    @Override
    protected void initAdapter() {
        // Registers the same divider drawable for view type 1 and for Integer.MIN_VALUE.
        VerticalItemDecoration decoration = ItemDecorations.verticalBuilder(getActivity())
                .addType(Integer.MIN_VALUE, R.drawable.shape_recycler_vertical_default_decoration)
                .addType(1, R.drawable.shape_recycler_vertical_default_decoration).build();
        getRecyclerView().addItemDecoration(decoration);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View view) {
        // The view under the loading layout id is cast to MainLoadingLayout, so it must be one.
        return (MainLoadingLayout) view.findViewById(getLoadingLayoutId());
    }

    /**
     * Keeps the created adapter in a field as well as returning it.
     */
    protected ComicCommentReplyAdapter newAdapter() {
        adapter = new ComicCommentReplyAdapter(getActivity());
        return adapter;
    }

    @Override
    protected void onDataRendered() {
        // Checked only until it first succeeds; once true the flag stays true.
        if (!replyListLoaded) {
            int loadingState = this.loadingLayout.getCurState();
            // the reply list counts as loaded unless the loading layout is in state 0, 2 or 3
            if (loadingState != 0 && loadingState != 2 && loadingState != 3) {
                this.replyListLoaded = true;
            }
        }
        // The server's reply count only has to parse to a non-negative int; a value that fails to
        // parse becomes -1 and leaves the title unchanged. The number shown comes from the
        // adapter, item count minus 2, e.g. 12 items show 10.
        if (resultData != null) {
            String replycount = resultData.getReplyCount();
            if (replycount != null) {
                int replyNum;
                try {
                    replyNum = Integer.valueOf(replycount);
                } catch (Exception e) {
                    replyNum = -1;
                }
                if (replyNum > -1) {
                    updateReplyCount(adapter.getItemCount() - 2);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result with an intent and request code 2 is handled; the "commentSuccess"
        // extra holds the new reply as JSON for ReplyItemRD.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String data = intent.getStringExtra("commentSuccess");
            if (!data.equals("") && requestCode == 2) {
                Type type = new TypeToken<ReplyItemRD>() {
                }.getType();
                ReplyItemRD replyItemRD = new Gson().fromJson(data, type);
                if (replyItemRD != null && replyItemRD.getComicCommentReply() != null) {
                    // The reply is laid out before it is inserted, so its row gets its spannable
                    // and static layout ready.
                    formatReplyContent(replyItemRD.getComicCommentReply());
                    addNewReply(replyItemRD);
                    getRecyclerView().getLayoutManager().scrollToPosition(0);
                    // Counted after the insertion, e.g. 12 items before the reply become 13 and
                    // show 11.
                    updateReplyCount(adapter.getItemCount() - 2);
                }
            }
        }
    }

    /**
     * Turns the HTML reply text into a spannable, replaces emotion matches with scaled bitmap
     * spans, and stores both the spannable and a static layout built from the shared paint and
     * width. Null or empty content leaves the reply untouched.
     */
    private void formatReplyContent(ComicCommentReply comicCommentReply) {
        if (comicCommentReply != null) {
            String replyContentStr = comicCommentReply.getContent();
            if (!TextUtils.isEmpty(replyContentStr)) {
                SpannableString replyContentSpan = new SpannableString(Html.fromHtml(replyContentStr));
                Matcher matcher = U17Emotion.EMOTION_PATTERN.matcher(replyContentSpan);
                // Emoji bitmaps are loaded at 30dp square and then scaled by 1.5, e.g. 60px at
                // density 2 becomes 90px.
                int size = ContextUtil.dpToPx(getActivity(), 30f);
                while (matcher.find()) {
                    String emoji = matcher.group();
                    // Matches of three characters or fewer, and emoji whose bitmap fails to load,
                    // stay as plain text.
                    if (emoji.length() > 3) {
                        Bitmap emojiBitmap = ImageLoadHelper.getInstance().loadBitmap(emoji, size, size);
                        if (emojiBitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(1.5f, 1.5f);
                            emojiBitmap = Bitmap.createBitmap(emojiBitmap, 0, 0, emojiBitmap.getWidth(), emojiBitmap.getHeight(), matrix, true);
                            ImageSpan span = new ImageSpan(getActivity(), emojiBitmap, ImageSpan.ALIGN_BOTTOM);
                            // The image span covers exactly the matched characters.
                            replyContentSpan.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                comicCommentReply.setSpannableString(replyContentSpan);
                // Uses the width from onCreate, and a spacing multiplier of 1.0 with 0 extra,
                // which adds no spacing between lines.
                U17StaticLayout u17StaticLayout = new U17StaticLayout(replyContentSpan, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                comicCommentReply.setStaticLayout(u17StaticLayout);
                u17StaticLayout.draw(canvas);
            }
        }
    }

    /**
     * Puts the reply first in the adapter's list, reports that single insertion, scrolls to the
     * top and posts a NewReplyEvent. The count update here runs before the insertion, so it
     * reflects the old size.
     */
    private void addNewReply(ReplyItemRD replyItemRD) {
        if (replyItemRD != null) {
            updateReplyCount(adapter.getItemCount() - 2);
            ComicCommentReply replyItemRDComicCommentReply = replyItemRD.getComicCommentReply();
            List<ComicCommentReply> data = getAdapter().getDataList();
            // A null data list means nothing is inserted and no event is posted.
            if (data != null) {
                data.add(0, replyItemRDComicCommentReply);
                getAdapter().notifyDataInserted(0);
                getRecyclerView().getLayoutManager().scrollToPosition(0);
                EventBus.getDefault().post(new NewReplyEvent(replyItemRD, commentPosition, ContextUtil.parseIntSafe(objectId),
                        ContextUtil.parseIntSafe(parentCommentId)));
            }
        }
    }

    @Override
    protected boolean isFixedSize() {
        return false;
    }

    @Override
    protected boolean isFirstPageRequest() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        threadId = arguments.getString("threadId");
        objectId = arguments.getString("objectId");
        commentPosition = arguments.getInt("commentPosition", -1);
        commentid = arguments.getString("commentId");
        // The comment comes only from a CommentActivity host; any other host leaves it null, and
        // the activity is then finished.
        if (getActivity() != null && getActivity() instanceof CommentActivity) {
            CommentActivity commentActivity = (CommentActivity) getActivity();
            comicComment = commentActivity.getComment();
        }
        if (comicComment != null) {
            parentCommentId = comicComment.getCommentId();
        } else getActivity().finish();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF555555"));
        textPaint.density = getActivity().getResources().getDisplayMetrics().density;
        textPaint.setTextSize(ContextUtil.dpToPx(getActivity(), 12f));
        // Text width is the screen width less 81dp, e.g. 1080px at density 3 gives 1080 - 243 =
        // 837px.
        textWidth = ContextUtil.getScreenWidth(getActivity()) - ContextUtil.dpToPx(getActivity(), 81f);
        canvas = new Canvas();

        avatarSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.comic_comment_recycler_item_head_width);
    }

    /**
     * The button with id tvLoginCancel still opens the reply editor when the list has loaded and
     * the ids are valid; the tvLoginEnter button starts LoginActivity.
     */
    private void showLoginDialog() {
        CommentLoginDialog loginDialog=new CommentLoginDialog(getContext());
        loginDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoundPoolManager.getInstance().play(getContext());
                if (R.id.tvLoginCancel== which)
                {
                    if (replyListLoaded) {
                        int tId = DataTypeUtils.toInt(threadId, 0);
                        int oId = DataTypeUtils.toInt(objectId, 0);
                        int cId = DataTypeUtils.toInt(parentCommentId, 0);
                        if (tId > 0 && oId > 0 && cId > 0) {
                            WriteCommentActivity.startForResult(ShowReplyFragment.this, tId, oId, cId, commentPosition, 2);
                        }
                    }
                }
                else if (R.id.tvLoginEnter == which)
                {
                    LoginActivity.start(getActivity());
                }
            }
        });
        loginDialog.show();
    }
    /**
     * Writes to the inherited subTitleView, not the toolbar_subTitle view that initToolbar turns
     * into the reply link.
     */
    private void updateReplyCount(int replyCount) {
        subTitleView.setText("评论(" + replyCount + ")");
    }
}
