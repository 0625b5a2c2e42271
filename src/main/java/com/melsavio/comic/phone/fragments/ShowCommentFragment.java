/*
 * Shows a paged list of comments for one thread and object, and keeps the list and the comment
 * count in its title in step with new comments, replies and likes. Thread and object ids come from
 * the fragment arguments and select the request URL, the adapter and the ids sent with each event.
 * A new comment or reply comes back from the writing screen through onActivityResult as JSON. It
 * is laid out into a spannable with emotion images and a static layout, then inserted directly or
 * sent through EventBus to onHandNewReplyEvent. The canComment flag gates the write button until a
 * load has reached a usable state.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.CommentActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.WriteCommentActivity;
import com.melsavio.comic.phone.adapters.ComicCommentAdapter;
import com.melsavio.comic.phone.dialog.CommentLoginDialog;
import com.melsavio.comic.phone.models.CommentLikeEvent;
import com.melsavio.comic.phone.models.NewCommentEvent;
import com.melsavio.comic.phone.models.NewReplyEvent;
import com.melsavio.comic.phone.other.MainLoadingLayout;
import com.melsavio.comic.phone.other.U17Emotion;
import com.melsavio.comic.phone.viewholders.ComicCommentViewHolder;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.loader.entitys.ComicComment;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.ComicCommentReply;
import com.melsavio.loader.entitys.CommentItemRD;
import com.melsavio.loader.entitys.ReplyItemRD;
import com.melsavio.loader.entitys.U17StaticLayout;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds comment-specific paging, event handling, text layout and empty-state UI on top of the
 * generic toolbar and recycler fragment.
 */
public class ShowCommentFragment
        extends U17ToolBarRecyclerFragment<ComicComment, ComicCommentRD, ComicCommentViewHolder, ComicCommentAdapter> {
    private static final String TAG = "ShowCommentFragment";

    /**
     * Request codes passed to WriteCommentActivity and matched in onActivityResult to tell a new
     * comment from a new reply.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_REPLY = 2;
    public static final String EXTRA_COMMENT_ITEM = "commentItem";
    public static final String EXTRA_COMMENT_ID = "commentId";
    /**
     * Wrap width in pixels for comment and reply layouts: screen width minus 81dp, set once in
     * onCreate.
     */
    private int layoutWidth;
    private String objectId;
    private String threadId;
    /**
     * Mirrors the server's count after each renderData and is incremented locally when a new
     * comment is posted.
     */
    private int commentCount;
    /**
     * Starts false and is set true only by onDataRendered or showEmptyState, so the write button
     * does nothing before the first usable load.
     */
    private boolean canComment = false;
    /**
     * Shared by every static layout built here, so all comment and reply text uses the same 12dp
     * grey anti-aliased paint.
     */
    private TextPaint textPaint;
    private Canvas canvas;
    /**
     * Holds the last comment touched by insertReply and is shared across calls.
     */
    private ComicComment comicComment;

    /**
     * Set each time newCommentAdapter runs, so it points at the adapter most recently given to the
     * base class.
     */
    public ComicCommentAdapter commentAdapter;

    /**
     * Fixed answers to the base class's paging questions: paging on, paged by the server, not a
     * first-page-only request, and items not of fixed size.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isFirstPageRequest() {
        return false;
    }

    @Override
    protected boolean isServerPaging() {
        return true;
    }

    @Override
    protected boolean isFixedSize() {
        return false;
    }

    /**
     * Reads threadId and objectId from the arguments, so the fragment must be created with a
     * bundle holding both. Registration here is matched by the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        threadId = bundle.getString("threadId");
        objectId = bundle.getString("objectId");
        EventBus.getDefault().register(this);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF555555"));
        textPaint.density = getActivity().getResources().getDisplayMetrics().density;
        textPaint.setTextSize(ContextUtil.dpToPx(getActivity(), 12.0F));

        // Example: a 1080px screen at density 3 gives 1080 - 243 = 837px of wrap width.
        layoutWidth = ContextUtil.getScreenWidth(getActivity()) - ContextUtil.dpToPx(getActivity(), 81.0F);
        canvas = new Canvas();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandCommentLikeEvent(CommentLikeEvent event) {
        int position = event.getPosition();
        int commentId = event.getCommentId();
        ComicComment comicComment = getAdapter().getDataList().get(position);
        if (comicComment != null) {
            String commentIdL = comicComment.getCommentId();
            if (!TextUtils.isEmpty(commentIdL)) {
                try {
                    int commentIdI = Integer.valueOf(commentIdL);
                    if (commentIdI == commentId) {
                        getAdapter().notifyItemUpdated(position);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandNewReplyEvent(NewReplyEvent event) {
        if (!isAdded()) {
            return;
        }
        int objectId = event.getObjectId();
        // Example: objectId "123" accepts only events carrying object id 123, so replies for other
        // objects are dropped.
        if (objectId == Integer.valueOf(this.objectId)) {
            int position = event.getCommentPosition();
            int commentId = event.getCommentId();
            ReplyItemRD replyItemRD = event.getReplyItemRD();
            insertReply(position, commentId, replyItemRD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && null != data) {
            final String commentData = data.getStringExtra("commentSuccess");
            if (commentData.equals("")) {
                return;
            }
            switch (requestCode) {
                case REQUEST_COMMENT:
                    try {
                        Gson gson1 = new Gson();
                        CommentItemRD commentData1 = gson1.fromJson(commentData, CommentItemRD.class);
                        if (commentData1 != null && commentData1.getComicComment() != null) {
                            // Formatting runs before insertion so the row already holds its
                            // spannable and static layout when the adapter binds it.
                            formatCommentContent(commentData1.getComicComment());
                            onNewComment(commentData1);
                            // onNewComment has already written the title with the old count, so
                            // this pre-increment rewrites it with count + 1. In the not-loaded
                            // branch, renderData has first replaced commentCount with the server
                            // value.
                            updateCommentCount(++commentCount);
                            getRecyclerView().getLayoutManager().scrollToPosition(0);
                            Log.i(TAG, "onActivityResult: " + commentData1.getComicComment() + " " + commentData1.getNewCommentCount());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_REPLY:

                    // Both extras default to -1, so a result without them fails the check below
                    // and is dropped.
                    final int commentPosition = data.getIntExtra("commentPosition", -1);
                    final int commentId = data.getIntExtra(EXTRA_COMMENT_ID, -1);

                    if (commentPosition < 0 || commentId <= 0) {
                        return;
                    }

                    Type type = new TypeToken<ReplyItemRD>() {
                    }.getType();
                    Gson gson = new Gson();
                    ReplyItemRD replyItemRD = gson.fromJson(commentData, type);
                    // Only replies to the first ten comments are posted. The reply is formatted
                    // before posting so subscribers get ready-made spans and layout.
                    if (commentPosition < 10 && replyItemRD != null && replyItemRD.getComicCommentReply() != null) {
                        formatReplyContent(replyItemRD.getComicCommentReply());
                        EventBus.getDefault().post(new NewReplyEvent(replyItemRD, commentPosition, ContextUtil.parseIntSafe(objectId), commentId));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getTitleText() {
        return "评论";
    }

    @Override
    protected void initToolbar(View root) {
        super.initToolbar(root);
        View v = toolbar.findViewById(R.id.toolbar_subTitle);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (U17UserCfg.getToken().equals("")) {
                    showLoginDialog();
                } else {
                    if (canComment)
                        WriteCommentActivity.startWithThread(ShowCommentFragment.this, ContextUtil.parseIntSafe(threadId), ContextUtil.parseIntSafe(objectId), REQUEST_COMMENT);
                }
            }
        });
    }

    /**
     * The cancel button still opens the comment writer when canComment is set, so a user can skip
     * logging in. The enter button opens the login screen instead.
     */
    private void showLoginDialog() {
        final CommentLoginDialog loginDialog = new CommentLoginDialog(getContext());
        loginDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                SoundPoolManager.getInstance().play(getContext());
                if (R.id.tvLoginCancel == id) {
                    if (canComment)
                        WriteCommentActivity.startWithThread(ShowCommentFragment.this, ContextUtil.parseIntSafe(threadId), ContextUtil.parseIntSafe(objectId), REQUEST_COMMENT);
                } else if (R.id.tvLoginEnter == id) {
                    LoginActivity.startLogin(getActivity());
                }
            }


        });
        loginDialog.show();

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
    protected int getRecyclerViewId() {
        return R.id.comicCommentRecyclerView;
    }

    /**
     * No-op: this list adds no header or footer rows.
     */
    @Override
    protected void addHeader(int i, Object header) {
    }

    @Override
    protected void addFooter(int i, Object footer) {
    }

    @Override
    protected void onItemClick(View v, int position) {
        if (getActivity() != null) {
            ComicComment comicComment = getAdapter().getItem(position);
            if (!comicComment.getIsDelete().equals("1")) {
                String commentId = comicComment.getCommentId();
                if (comicComment != null && DataTypeUtils.parseInt(objectId, 0) > 0 && DataTypeUtils.parseInt(threadId, 0) > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("objectId", objectId);
                    bundle.putString("threadId", threadId);
                    bundle.putInt("commentPosition", position);
                    bundle.putString("commentId", commentId);
                    // When hosted by CommentActivity, the tapped comment is also handed to the
                    // activity before ShowReplyFragment replaces the container content.
                    if (getActivity() instanceof CommentActivity) {
                    ((CommentActivity) getActivity()).setComment(comicComment);
                    }
                    showFragment(getActivity(), R.id.fragment_container_comment, ShowReplyFragment.class.getName(), bundle);
                }
            }
        }
    }

    @Override
    protected String getRequestUrl() {
        return U17NetCfg.getCommentListUrl(threadId, objectId);
    }

    @Override
    protected Class<ComicCommentRD> getDataClass() {
        return ComicCommentRD.class;
    }

    /**
     * Only adds the vertical divider decoration; the adapter itself comes from createAdapter.
     */
    @Override
    protected void initAdapter() {
        getRecyclerView().addItemDecoration(ItemDecorations.with(getActivity()).type(1,
                R.drawable.shape_recycler_vertical_default_decoration).create());
    }

    @Override
    protected ComicCommentAdapter createAdapter() {
        return newCommentAdapter();
    }

    /**
     * When the list is showing content, the comment is inserted in place. For example, with
     * [pinned, pinned, normal] the loop stops at i = 2. With two pinned items and nothing else, it
     * reaches i == len = 2 and appends, which is why the bound is <=. Otherwise the loading layout
     * is reset and a one-item result is rendered. NewCommentEvent is posted in both cases.
     */
    public void onNewComment(CommentItemRD commentItemRD) {
        if (loadingLayout.getCurState() == NewU17LoadingLayout.STATE_CONTENT) {
            this.updateCommentCount(commentCount);
            final ComicComment newItem = commentItemRD.getComicComment();
            List<ComicComment> comicCommentList = getAdapter().getDataList();
            // Insert the new comment before the first comment that is not pinned
            for (int i = 0, len = comicCommentList.size(); i <= len; i++) {
                if (i == len || !comicCommentList.get(i).getIsUp().equals("1")) {
                    comicCommentList.add(i, newItem);
                    getAdapter().notifyItemAdded(i);
                    getRecyclerView().getLayoutManager().getChildAt(i);
                    break;
                }
            }
        } else {
            //不是正常状态
            loadingLayout.resetListStatus();
            ComicCommentRD r = new ComicCommentRD();
            r.setCommentCount(String.valueOf(commentItemRD.getNewCommentCount()));
            ArrayList<ComicComment> list = new ArrayList<>();
            list.add(commentItemRD.getComicComment());
            r.setComicCommentList(list);
            // renderData parses the count, so in this branch the title shows the server's
            // getNewCommentCount() instead of the incremented local count.
            this.renderData(r);
        }
        EventBus.getDefault().post(new NewCommentEvent(commentItemRD, ContextUtil.parseIntSafe(objectId)));
    }

    @Override
    protected void renderData(ComicCommentRD data) {
        super.renderData(data);
        this.commentCount = Integer.valueOf(data.getCommentCount());
        this.updateCommentCount(commentCount);
    }

    @Override
    protected void onDataRendered() {
        if (!canComment) {
            int curState = loadingLayout.getCurState();
            // canComment only ever changes from false to true. It flips once the loading state is
            // anything other than none, error or no network, and nothing here resets it.
            if (curState != NewU17LoadingLayout.STATE_NONE && curState != NewU17LoadingLayout.STATE_ERROR
                    && curState != NewU17LoadingLayout.STATE_NO_NETWORK) {
                canComment = true;
            }
        }
        // Rewrites the title from commentCount only when the latest result's count parses to zero
        // or more. A missing or non-numeric count leaves the title unchanged.
        if (null != resultData) {
            String count = resultData.getCommentCount();
            if (null != count) {
                try {
                    int iCount = Integer.valueOf(count);
                    if (iCount > -1) {
                        updateCommentCount(this.commentCount);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        if (canComment)
            return;
        int curState = loadingLayout.getCurState();
        if (curState != NewU17LoadingLayout.STATE_NONE && curState != NewU17LoadingLayout.STATE_ERROR
                && curState != NewU17LoadingLayout.STATE_NO_NETWORK) {
            canComment = true;
        }
    }

    @Override
    protected NewU17LoadingLayout getLoadingLayout(View root) {
        return (MainLoadingLayout) root.findViewById(
                getLoadingLayoutId());
    }

    @Override
    protected int getLoadingLayoutId() {
        return R.id.comicCommentLoadingLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_comment;
    }

    /**
     * Example: a count of 5 sets the title text to "评论(5)".
     */
    private void updateCommentCount(int commentCount) {
        subTitleView.setText("评论" + "(" + commentCount + ")");
        Log.i(TAG, "e: " + commentCount);
    }

    /**
     * Replaces the comment's total with the server's getNewReplyCount() rather than adding one.
     * The new reply is prepended so it shows first, and a missing reply list is created. Positions
     * past the end of the list are ignored.
     */
    private void insertReply(int commentPosition, int commentId, ReplyItemRD replyItemRD) {
        updateCommentCount(commentCount);

        if (commentPosition <= getAdapter().getDataList().size() - 1) {
            comicComment = getAdapter().getDataList().get(commentPosition);
            if (null != comicComment && !TextUtils.isEmpty(comicComment.getCommentId())) {
                try {
                    // Update only when the comment at this position has the expected id
                    int commentId2 = Integer.valueOf(comicComment.getCommentId());
                    if (commentId == commentId2) {
                        comicComment.setTotalReply(String.valueOf(replyItemRD.getNewReplyCount()));
                        List<ComicCommentReply> replyList = comicComment.getComicCommentReplyList();
                        if (replyList == null) {
                            replyList = new ArrayList<>();
                        }
                        replyList.add(0, replyItemRD.getComicCommentReply());
                        comicComment.setComicCommentReplyList(replyList);
                        getAdapter().notifyItemUpdated(commentPosition);
                        getRecyclerView().getLayoutManager().scrollToPosition(commentPosition);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Public so it can also be called outside createAdapter; each call builds a new adapter bound
     * to the parsed thread and object ids.
     */
    public ComicCommentAdapter newCommentAdapter() {
        commentAdapter = new ComicCommentAdapter(this, ContextUtil.parseIntSafe(threadId), ContextUtil.parseIntSafe(objectId));
        return commentAdapter;
    }

    /**
     * Parses the comment's HTML into a spannable and replaces each emotion match longer than three
     * characters with its loaded bitmap. The result is laid out at layoutWidth with the shared
     * paint. Span and layout are stored on the comment, and empty content leaves it untouched.
     */
    private void formatCommentContent(final ComicComment comicComment) {
        if (null == comicComment)
            return;
        String content = comicComment.getContent();
        if (!TextUtils.isEmpty(content)) {
            SpannableString span = new SpannableString(Html.fromHtml(content));
            Matcher m = U17Emotion.EMOTION_PATTERN.matcher(span);
            // Example: at density 2 the bitmap is requested at 60x60px; after the 1.5 scale below
            // it becomes 90x90px.
            int emotionSize = ContextUtil.dpToPx(getActivity(), 30.0F);
            while (m.find()) {
                String emotion = m.group();
                if (emotion.length() > 3) {
                    Bitmap temp = ImageLoadHelper.getInstance().loadBitmap(
                            emotion,
                            emotionSize,
                            emotionSize);
                    if (null != temp) {
                        final int w = temp.getWidth();
                        final int h = temp.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(1.5f, 1.5f);//长和宽放大缩小的比例
                        temp = Bitmap.createBitmap(temp, 0, 0, w, h,
                                matrix, true);
                        // ALIGN_BOTTOM sits the image on the line's bottom. The span covers
                        // exactly the matched text, so that text is drawn as the image.
                        span.setSpan(new ImageSpan(getActivity(), temp, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            comicComment.setSpannableString(span);
            U17StaticLayout itemTv =
                    new U17StaticLayout(span, textPaint, layoutWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            comicComment.setStaticLayout(itemTv);
            // Draws the finished layout onto the shared canvas created in onCreate.
            itemTv.draw(canvas);

        }

    }

    /**
     * Same steps as formatCommentContent, applied to a reply before it is posted in a
     * NewReplyEvent.
     */
    private void formatReplyContent(final ComicCommentReply comicCommentReply) {
        if (null == comicCommentReply)
            return;
        String content = comicCommentReply.getContent();
        if (!TextUtils.isEmpty(content)) {
            SpannableString span = new SpannableString(Html.fromHtml(content));
            Matcher m = U17Emotion.EMOTION_PATTERN.matcher(span);
            int emotionSize = ContextUtil.dpToPx(getActivity(), 30.0F);
            while (m.find()) {
                String emotion = m.group();
                if (emotion.length() > 3) {
                    Bitmap temp = ImageLoadHelper.getInstance().loadBitmap(
                            emotion,
                            emotionSize,
                            emotionSize);
                    if (null != temp) {
                        final int w = temp.getWidth();
                        final int h = temp.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(1.5f, 1.5f);//长和宽放大缩小的比例
                        temp = Bitmap.createBitmap(temp, 0, 0, w, h,
                                matrix, true);
                        span.setSpan(new ImageSpan(getActivity(), temp, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            comicCommentReply.setSpannableString(span);
            U17StaticLayout itemTv =
                    new U17StaticLayout(span, textPaint, layoutWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            comicCommentReply.setStaticLayout(itemTv);
            itemTv.draw(canvas);

        }
    }


    @Override
    protected void initLoadingLayout(View root) {
        super.initLoadingLayout(root);
        // Builds the empty-state view: a full-size RelativeLayout (-1 is match parent) holding a
        // wrap-content (-2) single-line text centred by the -1 rule value.
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        TextView emptyLayout = new TextView(getContext());
        emptyLayout.setText("人过留脚印，要小小小脚印");
        emptyLayout.setSingleLine(true);
        Drawable d = getResources().getDrawable(R.mipmap.comic_comment_empty);
        // Enlarges the icon 2.5 times its minimum size. For example, a 40x40px drawable is drawn
        // at 100x100px above the text.
        d.setBounds(0, 0, (int) (d.getMinimumWidth() * 2.5), (int) (d.getMinimumHeight() * 2.5));
        emptyLayout.setCompoundDrawablePadding(ContextUtil.dpToPx(getContext(), 15.0F));
        emptyLayout.setCompoundDrawables(null, d, null, null);
        emptyLayout.setTextColor(getResources().getColor(R.color.recycler_bottom_text_color));
        emptyLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_15sp));
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(-2, -2);
        l.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        emptyLayout.setLayoutParams(l);
        rl.addView(emptyLayout);
        // Replaces the loading layout's empty view, so this must run after super.initLoadingLayout
        // has set loadingLayout.
        loadingLayout.setEmptyLayout(rl);
    }

    @Override
    protected int getRefreshLayoutId() {
        return R.id.comicCommentPtr;
    }
}
