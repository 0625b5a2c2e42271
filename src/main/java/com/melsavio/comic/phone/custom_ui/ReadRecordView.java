/*
 * Builds one reading-history row entirely in code: a fixed-size cover on the left, a single-line
 * title followed by a VIP badge and an update badge, two chapter lines under the title, an
 * update-time line aligned to the cover's bottom, and on the right a continue-reading button with
 * a hidden delete checkbox at the same spot. Children are placed with RelativeLayout rules that
 * refer to one another by id, and callers reach them by those same ids. Only the single-argument
 * constructor calls initViews; the other constructors leave the row empty until initViews is
 * called.
 */
package com.melsavio.comic.phone.custom_ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.utils.ContextUtil;

public class ReadRecordView extends RelativeLayout{

    public ReadRecordView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Instances created from XML start with no children; initViews must be called to populate
     * them.
     */
    public ReadRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ReadRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ReadRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Converts density-independent pixels to pixels for the current context.
     */
    int dpToPx(int dp) {
        return ContextUtil.dpToPx(getContext(), dp);
    }
    public void initViews() {
        setBackgroundColor(getResources().getColor(R.color.color_fcfff7));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row spans the full width and its height
        // wraps its children.
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        // Right padding is 0, so the right-hand button and checkbox rely on their own 15dp right
        // margin for spacing.
        setPadding(ContextUtil.dpToPx(getContext(), 11.0F),
                (int) getContext().getResources().getDimension(R.dimen.item_general_and_ranking_margin_top), 0,
                (int) getContext().getResources().getDimension(R.dimen.item_general_and_ranking_margin_bottom));
        setId(R.id.id_book_shelf_comic_item);
        // The cover shows a default placeholder image, gets its width and height from dimension
        // resources, and is stretched by FIT_XY to fill them exactly.
        U17DraweeView imageView = U17DraweeView.create(getContext(), R.mipmap.main_recycler_image_default);
        imageView.setLayoutParams(new LayoutParams(
                (int) getResources().getDimension(R.dimen.rank_comic_cover_default_width),
                (int) getResources().getDimension(R.dimen.rank_comic_cover_default_height)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Other children anchor to this id with RIGHT_OF and ALIGN_BOTTOM, so it must match the
        // ids used in those rules.
        imageView.setId(R.id.id_comic_cover);
        addView(imageView);

        TextView tvBookName = new TextView(getContext());
        LayoutParams params = new LayoutParams(-2, -2);
        // The title sits to the right of the cover with a 15dp gap.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.id_comic_cover);
        params.setMargins(dpToPx(15), dpToPx(5), dpToPx(5), 0);
        tvBookName.setLayoutParams(params);
        tvBookName.setTextColor(getResources().getColor(R.color.comic_general_text_color_title));
        tvBookName.setSingleLine(true);
        // getDimension already returns pixels, so the size is applied in px; passing it as sp
        // would scale it a second time.
        tvBookName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_14sp));
        tvBookName.setId(R.id.id_comic_name);
        addView(tvBookName);
        TextView isVip = new TextView(getContext());
        LayoutParams vipParams = new LayoutParams(-2, -2);
        // The VIP badge is chained right of the title, and the update badge is chained right of
        // the VIP badge, forming one row.
        vipParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_comic_name);
        vipParams.setMargins(dpToPx(5), dpToPx(6), 0, 0);
        isVip.setLayoutParams(vipParams);
        isVip.setTextColor(getResources().getColor(R.color.white));
        isVip.setSingleLine(true);
        isVip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_9sp));
        isVip.setBackgroundResource(R.drawable.shape_is_vip_bg);
        isVip.setGravity(Gravity.CENTER);
        isVip.setPadding(dpToPx(8), dpToPx(1), dpToPx(8), dpToPx(1));
        isVip.setText("VIP");
        isVip.setId(R.id.tvIsVip);
        addView(isVip);

        TextView tvBookUpdate = new TextView(getContext());
        LayoutParams tvBookUpdateLp = new LayoutParams(-2, -2);
        tvBookUpdateLp.setMargins(dpToPx(5), dpToPx(6), 0, 0);
        tvBookUpdateLp.addRule(RelativeLayout.RIGHT_OF, R.id.tvIsVip);
        tvBookUpdate.setLayoutParams(tvBookUpdateLp);
        tvBookUpdate.setBackgroundResource(R.drawable.shape_has_update);
        tvBookUpdate.setGravity(Gravity.CENTER);
        tvBookUpdate.setPadding(dpToPx(4), dpToPx(1), dpToPx(4), dpToPx(1));
        tvBookUpdate.setText("有更新");
        tvBookUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_9sp));
        // The update badge starts visible; callers change its visibility per item.
        tvBookUpdate.setVisibility(VISIBLE);
        tvBookUpdate.setId(R.id.id_comic_update_tag);
        addView(tvBookUpdate);

        TextView tvBookIntro = new TextView(getContext());
        LayoutParams tvBookIntroLp = new LayoutParams(-2, -2);
        // The first chapter line starts at the title's left edge, 13dp below it.
        tvBookIntroLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_comic_name);
        tvBookIntroLp.addRule(RelativeLayout.BELOW, R.id.id_comic_name);
        tvBookIntroLp.topMargin = dpToPx(13);
        tvBookIntro.setLayoutParams(tvBookIntroLp);
        tvBookIntro.setTextColor(getResources().getColor(R.color.common_text3));
        tvBookIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_11sp));
        tvBookIntro.setId(R.id.id_comic_read_chapter);
        addView(tvBookIntro);

        TextView tvBookIntro2 = new TextView(getContext());
        LayoutParams tvBookIntro2Lp = new LayoutParams(-2, -2);
        tvBookIntro2Lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_comic_name);
        // The second chapter line stacks 4dp under the first and keeps an 11dp right margin.
        tvBookIntro2Lp.addRule(RelativeLayout.BELOW, R.id.id_comic_read_chapter);
        tvBookIntro2Lp.topMargin = dpToPx(4);
        tvBookIntro2Lp.rightMargin = dpToPx(11);
        tvBookIntro2.setLayoutParams(tvBookIntro2Lp);
        tvBookIntro2.setTextColor(getResources().getColor(R.color.common_text3));
        tvBookIntro2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_11sp));
        tvBookIntro2.setId(R.id.id_comic_update_chapter);
        addView(tvBookIntro2);
        TextView tvListItemUpdate = new TextView(getContext());
        LayoutParams tv_UpdateLp = new LayoutParams(-2, -2);
        // The update-time line shares the cover's bottom edge and the chapter lines' left edge, so
        // it sits at the bottom of the text column.
        tv_UpdateLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_comic_cover);
        tv_UpdateLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_comic_read_chapter);
        tvListItemUpdate.setLayoutParams(tv_UpdateLp);
        tvListItemUpdate.setTextColor(getResources().getColor(R.color.common_text2));
        tvListItemUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_9sp));
        tvListItemUpdate.setId(R.id.id_comic_update_time);
        addView(tvListItemUpdate);

        TextView tvListContinueRead = new TextView(getContext());
        // The continue-reading button has a fixed 65dp by 30dp size, independent of its text.
        LayoutParams continueReadLp = new LayoutParams(dpToPx(65), dpToPx(30));
        // As the second argument of addRule, -1 is RelativeLayout.TRUE, enabling a parent-relative
        // rule that needs no anchor view.
        continueReadLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        continueReadLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        continueReadLp.setMargins(0, 0, dpToPx(15), 0);
        tvListContinueRead.setId(R.id.id_comic_history_continue_read);
        tvListContinueRead.setBackgroundResource(R.drawable.selector_continue_read);
        tvListContinueRead.setTextColor(getContext().getResources().getColor(R.color.color_continue_read));
        tvListContinueRead.setText("继续阅读");
        tvListContinueRead.setGravity(Gravity.CENTER);
        tvListContinueRead.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_text_13sp));
        tvListContinueRead.setLayoutParams(continueReadLp);
        addView(tvListContinueRead);

        // The delete checkbox occupies the same right-centred spot as the continue-reading button;
        // it starts GONE and is not clickable, so it does not handle taps itself.
        CheckBox cbDelete = new CheckBox(getContext());
        LayoutParams deleteLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        deleteLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        deleteLp.setMargins(0, 0, dpToPx(15), 0);
        cbDelete.setId(R.id.id_comic_history_delete_cb);
        cbDelete.setButtonDrawable(R.drawable.selector_download_item);
        cbDelete.setLayoutParams(deleteLp);
        cbDelete.setVisibility(GONE);
        cbDelete.setClickable(false);
        addView(cbDelete);
    }
}
