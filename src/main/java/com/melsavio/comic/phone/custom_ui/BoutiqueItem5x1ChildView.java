/*
 * Renders one list row: a fixed-width cover on the left with an optional badge in its bottom-right
 * corner. To its right, a name, a tag line and an author line are stacked and centred vertically.
 * init converts the dp constants to pixels and creates the children. onMeasure sizes the children
 * from those pixel values and the offered width and height, and onLayout places them by their
 * measured sizes. bindData changes only content, background and badge visibility, not geometry.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem_5x1;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

import java.util.List;

public class BoutiqueItem5x1ChildView extends FrameLayout {

	private U17DraweeView cover;
	private ImageView badge;
	private TextView nameView, tagsView, authorView;


	private static int coverWidthDp = 170;
	/**
	 * Cover width in pixels, set in init from coverWidthDp and used by both measure and layout.
	 */
	private int coverWidth = 0;

	private static int textGapDp = 25;
	private int textGap = 0;
	
	private static int verticalGapDp = 5;
	private int verticalGap = 0;

	private int textWidth = 0;

	private static int badgeWidthDp = 18;
	private int badgeWidth = 0;

	private static int badgeHeightDp = 18;
	private int badgeHeight = 0;
	
	private int screenWidth = 0;

	private static int heightDp = 53;
	private static int widthDp = 71;

	public BoutiqueItem5x1ChildView(Context context) {
		this(context, null);
	}

	public BoutiqueItem5x1ChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoutiqueItem5x1ChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Context context = getContext();
		Resources rs = context.getResources();
		
		coverWidth = ContextUtil.dip2pxWithResources(rs, coverWidthDp);
		textGap = ContextUtil.dip2pxWithResources(rs, textGapDp);
		verticalGap = ContextUtil.dip2pxWithResources(rs, verticalGapDp);
		badgeWidth = ContextUtil.dip2pxWithResources(rs, badgeWidthDp);
		badgeHeight = ContextUtil.dip2pxWithResources(rs, badgeHeightDp);
		
		// Read once here; bindData uses it only to size the cover image request.
		screenWidth = ContextUtil.getScreenWidth(getContext());

		cover = U17DraweeView.create(context,R.mipmap.main_recycler_image_default);
		this.addView(cover);

		badge = new ImageView(context);
		badge.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(badge);
		
		nameView = new TextView(context, null, 0);
		nameView.setGravity(Gravity.LEFT);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rs.getDimensionPixelSize(R.dimen.boutique_item_tv_name_middle_sp));
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setSingleLine();
		nameView.setTextColor(rs.getColor(R.color.text_color_555555));
		addView(nameView);

		tagsView = new TextView(context, null, 0);
		tagsView.setGravity(Gravity.LEFT);
		tagsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rs.getDimensionPixelSize(R.dimen.boutique_item_tv_update_sp));
		tagsView.setEllipsize(TextUtils.TruncateAt.END);
		tagsView.setSingleLine();
		tagsView.setTextColor(rs.getColor(R.color.text_color_888888));
		addView(tagsView);

		authorView = new TextView(context, null, 0);
		authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rs.getDimensionPixelSize(R.dimen.boutique_item_tv_update_sp));
		authorView.setGravity(Gravity.LEFT);
		authorView.setEllipsize(TextUtils.TruncateAt.END);
		authorView.setSingleLine();
		authorView.setTextColor(rs.getColor(R.color.text_color_888888));
		addView(authorView);
	}

	public void bindData(BoutiqueComicItem_5x1 comic, int position,int badgeResId,int colorType) {
		if (comic == null) {
			return;
		}
		// colorType 0, 1 and 2 select the three tinted backgrounds; any other value gets the
		// neutral grey.
		if(colorType==0){
			setBackgroundColor(Color.parseColor("#DBFFDD"));
		}else if(colorType==1){
			setBackgroundColor(Color.parseColor("#FFE5DB"));
		}else if(colorType==2){
			setBackgroundColor(Color.parseColor("#FFF8DB"));
		}else{
			setBackgroundColor(Color.parseColor("#F7F7F7"));

		}
		
		// -1 means no badge. It is hidden with INVISIBLE rather than GONE, and onLayout places the
		// badge in either case.
		if(badgeResId!=-1) {
			badge.setImageResource(badgeResId);
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
		
		// This local shadows the coverWidth field and serves only as the size passed to the image
		// request. At a 1080 px screen width and a 15 px gap it is (1080 − 30)/2 = 525 px, not the
		// width the cover is laid out at.
		int coverWidth = (screenWidth - 2 * verticalGap) / 2;

		ImageRequest imageRequest = new ImageRequest(comic.getCover(),coverWidth,"/melsavio/cache/static");
		final AbstractDraweeController mDraweeController = MelsavioApp.newDraweeControllerBuilder().setImageRequest(imageRequest)
				.setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
		cover.setController(mDraweeController);


		nameView.setText(comic.getName());
		List<String> tags = comic.getTags();
		if (!DataTypeUtils.isEmpty(tags)) {
			// Each tag is followed by one space, so the text ends with a trailing space; a null or
			// empty tag list shows a single space.
			StringBuilder sb = new StringBuilder();
			for (String s : tags) {
				sb.append(s + " ");
			}
			tagsView.setText(sb.toString());
		} else {
			tagsView.setText(" ");
		}
		authorView.setText(comic.getAuthor_name());
	}

	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;

		int center = coverWidth;

		// The cover fills this view's full measured height, and the badge is pinned to the cover's
		// bottom-right corner.
		int cH = getMeasuredHeight();
		int coverB = cover.getMeasuredHeight();
		cover.layout(left, 0, center, coverB);

		badge.layout(center - badgeWidth, cover.getMeasuredHeight() - badgeHeight, center, coverB);

		// This is the height of the three text lines plus the two gaps between them; half of what
		// remains becomes the top offset. Example: a 300 px row with lines of 50, 40 and 40 px and
		// 15 px gaps gives content 160 and offset 70. The lines then sit at 70–120, 135–175 and
		// 190–230.
		int content = nameView.getMeasuredHeight() + tagsView.getMeasuredHeight() + authorView.getMeasuredHeight() + 2*verticalGap;
		int pureH = (cH - content)/2;
		
		// All three lines are measured with the same exact width, so the name's measured width is
		// reused as the right edge for each.
		int tB = nameView.getMeasuredWidth();
		int coverR = center + textGap;
		
		int marginTopMore = 0;
		
		int nameT = pureH + marginTopMore;
		int nameR = coverR + tB;
		int nameB = nameT + nameView.getMeasuredHeight();
		nameView.layout(coverR, nameT, nameR, nameB);
		
		int nameViewB = nameB;
		
		int tagT = nameViewB + verticalGap;
		int tagB = tagT + tagsView.getMeasuredHeight();
		tagsView.layout(coverR, tagT, nameR, tagB);
		
		int tagViewB = tagB;
		
		int authorT = tagViewB + verticalGap;
		int authorB = authorT + authorView.getMeasuredHeight();
		authorView.layout(coverR, authorT, nameR, authorB);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// The cover is sized to coverWidth by the full height from the spec. The view reports that
		// same height, so its height comes entirely from the parent.
		int widthMS = MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY);
		int heightMS = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		cover.measure(widthMS, heightMS);

		widthMS = MeasureSpec.makeMeasureSpec(badgeWidth, MeasureSpec.EXACTLY);
		heightMS = MeasureSpec.makeMeasureSpec(badgeHeight, MeasureSpec.EXACTLY);
		badge.measure(widthMS, heightMS);
		
		// Text gets the width left after the cover and the gap. Its height is unspecified, so each
		// line measures to its own single-line height.
		textWidth = width - coverWidth - textGap;

		widthMS = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);
		heightMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		nameView.measure(widthMS, heightMS);
		tagsView.measure(widthMS, heightMS);
		authorView.measure(widthMS, heightMS);

		setMeasuredDimension(width, height);
	}

}
