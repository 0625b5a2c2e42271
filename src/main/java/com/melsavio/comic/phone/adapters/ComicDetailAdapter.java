/*
 * Feeds the comic detail screen's RecyclerView. The host fragment pushes static comic data through
 * setStaticData and realtime data through setRealtimeData, and each bind method reads whichever of
 * the two has arrived, so either may still be null while the other is shown. getItemCount is fixed
 * at three, and resolveViewType maps those positions straight to the info, message and chapter
 * rows. The info, message and chapter holders are kept in fields once created, so the setters can
 * update a visible row directly as well as through notifyItemChanged. Author subscription and
 * guess-like recommendations go through Volley loaders, and the recommendation request is tagged
 * with TAG so that release can cancel it.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.comic.phone.fragments.CoverFragment;
import com.melsavio.comic.phone.viewholders.ComicDetailViewHolderChapter;
import com.melsavio.comic.phone.viewholders.ComicDetailViewHolderInfo;
import com.melsavio.comic.phone.viewholders.ComicDetailViewHolderMessage;
import com.melsavio.comic.phone.viewholders.ComicDetailViewHolderRecommend;
import com.melsavio.commonui.RoundImageView;
import com.melsavio.commonui.blurry.BlurFactor;
import com.melsavio.commonui.blurry.BlurTask;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x10;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.GuessLickReturnData;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthorSubscribe;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Installation;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComicDetailAdapter extends RecyclerView.Adapter {

    /**
     * Below position 5 the view type equals the adapter position, so TYPE_INFO and TYPE_RECOMMEND
     * are also passed to notifyItemChanged as positions 0 and 3.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_CHAPTER = 2;
    public static final int TYPE_RECOMMEND = 3;
    public static final int TYPE_EXTRA = 4;
    public static final int TYPE_COMMENT = 5;
    public static final int TYPE_COMMENT_LAST = 6;
    public static final int TYPE_COMMENT_EMPTY = 7;
    public static final int TYPE_NO_REALTIME = 8;
    /**
     * Passed as the request tag by loadGuessLike, and used by cancelRequests to cancel everything
     * queued under it.
     */
    public static final String TAG = "com.melsavio.comic.phone.adapters.ComicDetailAdapter";
    private final LayoutInflater inflater;
    private OnContinueReadListener continueReadListener;
    private Context context;
    private int comicType;
    /**
     * Target width for the cover ImageRequest in bindInfoDetails; stays -1 only until the
     * constructor copies imageWidth in.
     */
    private int imageSize = -1;
    /**
     * Disk cache directory for the cover ImageRequest; the constructor substitutes a fixed path
     * when it is null or empty.
     */
    private String cacheDir;
    private ComicStaticReturnData comicStaticData;
    private ComicRealtimeReturnData comicRealtimeData;
    /**
     * Filled by loadGuessLike and handed to the recommend holder. This class only appends to it,
     * so a non-empty list makes loadGuessLike skip the network.
     */
    private ArrayList<BoutiqueComicItem> recommendList = new ArrayList<>();
    private ImageFetcher imageFetcher;
    /**
     * Single info holder reused by onCreateViewHolder, so setRealtimeData and getInfoHolder reach
     * the row that is on screen.
     */
    private ComicDetailViewHolderInfo infoHolder;
    private ComicDetailViewHolderMessage messageHolder;
    private ComicDetailViewHolderChapter chapterHolder;
    private ComicDetailFragment detailFragment;
    /**
     * Request body for the subscribe button, "authorId,add" or "authorId,delete". It is rebuilt on
     * every info bind and after each successful subscribe response, and read when the button is
     * clicked.
     */
    String subscribeAction;
    /**
     * Parsed from the static data in setStaticData; it stays 0 until a numeric thread id arrives,
     * and is reset to 0 when parsing fails.
     */
    public int threadId;

    public ComicDetailAdapter(Context context, int type, int imageWidth, String cacheDirectory, ComicDetailFragment fragment, ImageFetcher imageFetcher) {
        imageSize = imageWidth;
        cacheDir = cacheDirectory;
        this.context = context;
        this.comicType = type;
        detailFragment = fragment;
        this.imageFetcher = imageFetcher;
        // TextUtils.isEmpty covers both null and "", so either one falls back to the default
        // directory.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = "/melsavio/cache/lrucache";
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * setupViews runs only while the chapter holder has no adapter yet, so a rebind refills the
     * lists without rebuilding the views. The two bind calls then work on the cached chapterHolder
     * field, which is this same holder.
     */
    private void bindChapter(ComicDetailViewHolderChapter holder) {
        if (holder.getChapterAdapter() == null) {
            holder.setupViews();
        }
        bindChapterList();
        bindChapterUpdate();
    }

    /**
     * Each half binds on its own, so the info row can show the static details before the realtime
     * click count arrives, or the other way round.
     */
    private void bindInfo(ComicDetailViewHolderInfo infoHolder) {
        if (comicStaticData != null) {
            bindInfoDetails(infoHolder);
        }
        if (comicRealtimeData != null) {
            bindReadCount(infoHolder);
        }
    }

    private void bindTicket(ComicDetailViewHolderInfo infoHolder, ComicRealtime data) {
        long monthly = data.getMonthlyTicket();
        if (monthly > 0) {
        }
    }

    /**
     * The click listener is attached only once realtime data exists. Before that, the button does
     * nothing.
     */
    private void bindMessage(ComicDetailViewHolderMessage messageHolder) {
        if (comicRealtimeData != null) {
            messageHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click sound plays before the callback, and the callback is skipped when
                    // no listener has been registered.
                    SoundPoolManager.getInstance().play(context);
                    if (continueReadListener != null) {
                        continueReadListener.onContinueRead();
                    }
                }
            });
        }
        // Button label: any last-read chapter id above 0 gives "continue reading". Otherwise the
        // label is "start reading", except when the comic's isVip value is present and not "0" and
        // the user is not group 1, which gives "free trial". With no fragment, the label is left
        // as it was.
        if (detailFragment != null) {
            int lastChapterId = detailFragment.getLastReadChapterId();
            if (lastChapterId > 0) {
                messageHolder.continueButton.setText("继续阅读");
            } else {
                if (comicStaticData != null) {
                    if (comicStaticData.getComicStatic() != null) {
                        if (comicStaticData.getComicStatic().getIsVip() != null) {
                            if (comicStaticData.getComicStatic().getIsVip().equals("0")) {
                                messageHolder.continueButton.setText("开始阅读");
                            } else {
                                if (U17UserCfg.getUser() != null && U17UserCfg.getUser().getGroupUser() == 1) {
                                    messageHolder.continueButton.setText("开始阅读");
                                } else {
                                    messageHolder.continueButton.setText("免费试读");
                                }
                            }
                        } else {
                            messageHolder.continueButton.setText("开始阅读");
                        }
                    } else {
                        messageHolder.continueButton.setText("开始阅读");
                    }
                } else {
                    messageHolder.continueButton.setText("开始阅读");
                }

            }
        }
    }

    private void bindRecommend(ComicDetailViewHolderRecommend recomendHolder) {
        if (comicStaticData != null) {
            bindRecommendList(recomendHolder);
        }
    }

    /**
     * 加载模糊的封面图片，加载完成一次，后续直接从memorycache中取出
     *
     * @param coverImageView 封面容器
     * @param cover          封面图片路径
     */
    private void loadBlurredCover(final RoundImageView coverImageView, final String cover) {
        ImageFetcher.NormalBitmapLoadListener listener = new ImageFetcher.NormalBitmapLoadListener() {
            @Override
            public void onLoadStart(ImageView imageView) {

            }

            @Override
            public void onProgress(int percentage, String progressInfo) {

            }

            @Override
            public void onLoadComplete(final String url, BitmapDrawable data, ImageView imageView, int duration, boolean isCache) {
                // A failed load arrives with a null drawable or bitmap, and then no blur task
                // starts and the view keeps whatever the fetcher put into it.
                if (data != null && data.getBitmap() != null) {
                    final Bitmap cover = data.getBitmap();
                    // The blur factor takes the full size of the loaded bitmap, so the blurred
                    // result keeps the cover's dimensions.
                    final BlurFactor factor = new BlurFactor(cover.getWidth(), cover.getHeight());
                    new BlurTask(context, factor, cover, new BlurTask.Callback() {


                        @Override
                        public void done(Bitmap result) {
                            // The blur finishes later on its own, so the result is dropped if the
                            // fragment's activity is gone or finishing.
                            if (detailFragment != null && detailFragment.getActivity() != null && !detailFragment.getActivity().isFinishing()) {
                                //缓存到memorycache中
                                if (imageFetcher != null) {
                                    // The key must match the one built in bindInfoDetails (cover
                                    // URL + screen width + "blur"), or the next bind will miss the
                                    // cache and blur again.
                                    String blurKey = ImageCache.hashKeyForDisk(url + ContextUtil.getScreenWidth(context) + "blur");
                                    ImageCache memoryCache = imageFetcher.getImageCache();
                                    memoryCache.memoryCache.put(blurKey, new BitmapDrawable(result));
                                }
                                coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                coverImageView.setImageBitmap(result);
                            }
                        }
                    }).execute();
                }
            }
        };
        // The cover is fetched at screen width, with the default recycler image as placeholder;
        // the listener above then replaces it with the blurred version.
        imageFetcher.loadImageWithListener(cover, coverImageView, listener, R.mipmap.main_recycler_image_default, ContextUtil.getScreenWidth(context));
    }


    private void bindThemes(ComicStatic comicStatic, ComicDetailViewHolderInfo holder) {
        // Holders are rebound, so old theme chips are removed first; without this, each rebind
        // would add a second set.
        if (holder.categoryLayout.getChildCount() != 0) {
            holder.categoryLayout.removeAllViews();
        }
        List<String> themeIds = comicStatic.getThemeIds();
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.rightMargin = ContextUtil.dpToPx(MelsavioApp.getApp(), 7f);
        int padding = ContextUtil.dpToPx(MelsavioApp.getApp(), 1f);
        int textColor = context.getResources().getColor(R.color.text_color_FF6000);
        // Screen width in pixels decides how many chips fit. At 480 or less, only the first three
        // themes are shown.
        int screenWidth = ContextUtil.getScreenWidth(context);
        for (int i = 0; i < themeIds.size(); i++) {
            // Example: five themes on a 480px screen stop at i == 3 and give three chips, while on
            // a 720px screen all five are added.
            if (i == 3 && screenWidth <= 480) {
                break;
            }
            TextView textView = new TextView(context);
            textView.setText(themeIds.get(i));
            textView.setTextColor(textColor);
            textView.setBackgroundResource(R.drawable.shape_comic_category_f68b60);
            textView.setTextSize(10f);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setLayoutParams(tvParams);
            holder.categoryLayout.addView(textView);

        }
    }

    /**
     * Reads the author's subscribe flag from the static data, so comicStaticData, its ComicStatic
     * and its author must all be set.
     */
    private boolean isSub() {
        ComicStatic comicStatic = comicStaticData.getComicStatic();
        if (comicStatic != null) {
            comicStatic.getComicStaticAuthor().getIsSubscribe();
        }
        return comicStatic.getComicStaticAuthor().getIsSubscribe();
    }

    /**
     * Writes the flag returned by the server back into the static model, so later isSub calls and
     * rebinds show the new state.
     */
    private void setSub(boolean isSubcribe) {
        ComicStatic comicStatic = comicStaticData.getComicStatic();
        if (comicStatic != null) {
            comicStatic.getComicStaticAuthor().setIsSubscribe(isSubcribe);
        }
    }

    /**
     * Binds every static field of the info row. It wires the subscribe toggle, description,
     * blurred background, cover, badges and theme chips, and needs comicStaticData to be non-null,
     * which bindInfo checks.
     */
    private void bindInfoDetails(final ComicDetailViewHolderInfo holder) {
        final ComicStatic comicStatic = comicStaticData.getComicStatic();
        final StringBuilder builder = new StringBuilder();
        final String comicAuthorId = comicStatic.getComicStaticAuthor().getId();
        // 订阅请求参数：作者id,add 或 作者id,delete
        if (!isSub()) {
            builder.append(comicAuthorId).append(",").append("add");
        } else {
            builder.append(comicAuthorId).append(",").append("delete");
        }
        final ComicDetailViewHolderInfo comicDetailViewHolderInfo = holder;
        if (comicStatic != null) {
            String name = "";
            if (comicStatic.getComicStaticAuthor() != null) {
                name = comicStatic.getComicStaticAuthor().getName();
            }
            comicDetailViewHolderInfo.authorName.setText(name);
            if (comicStatic.getThemeIds() != null) {
                holder.categoryLayout.setVisibility(View.VISIBLE);
                bindThemes(comicStatic, holder);
            } else {
                holder.categoryLayout.setVisibility(View.INVISIBLE);
            }

            subscribeAction = builder.toString();
            // The listener reads the subscribeAction field at click time, not the builder, so the
            // success callback can switch the next action.
            comicDetailViewHolderInfo.subAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to login and no request is made.
                    if (U17UserCfg.getUser() == null) {
                        LoginActivity.startLogin(detailFragment.getActivity());
                    } else {
                        String url = U17NetCfg.setSubAuthor(detailFragment.getContext());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("action", subscribeAction);
                        // The action string travels as the "action" parameter. A failure only
                        // shows a "server busy" toast and leaves the label and action unchanged.
                        GsonVolleyLoaderForObject<ComicStaticAuthorSubscribe> comicStaticAuthorSubscribeLoader = GsonVolleyLoaderFactory.createObjectLoader(detailFragment.getContext(), url, ComicStaticAuthorSubscribe.class);
                        comicStaticAuthorSubscribeLoader.loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<ComicStaticAuthorSubscribe>() {
                            @Override
                            public void onError(int i, String s) {
                                Toast.makeText(detailFragment.getContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ComicStaticAuthorSubscribe data) {
                                // The server response, not the requested action, decides the new
                                // state. The label and the next action are derived from it after
                                // setSub.
                                setSub(data.getSubscribe());
                                if (isSub()) {
                                    comicDetailViewHolderInfo.subAuthor.setText("已订阅");
                                    // The shared builder is cleared before reuse; without this the
                                    // new action would be appended to the old one.
                                    builder.delete(0, builder.length());
                                    subscribeAction = builder.append(comicStatic.getComicStaticAuthor().getId()).append(",").append("delete").toString();
                                    // Only a change to subscribed triggers the "taskActSubscribe"
                                    // check. All three of its callbacks do nothing here.
                                    TaskDialog.isTaskComplete(context, "taskActSubscribe", new TaskDialog.CallBack() {

                                        @Override
                                        public void noShowDialog() {

                                        }

                                        @Override
                                        public void requestFailed(int i, String s) {

                                        }

                                        @Override
                                        public void close() {

                                        }
                                    });
                                } else {
                                    comicDetailViewHolderInfo.subAuthor.setText("订阅");
                                    builder.delete(0, builder.length());
                                    subscribeAction = builder.append(comicStatic.getComicStaticAuthor().getId()).append(",").append("add").toString();
                                }
                            }

                        }, this, null, params);
                    }
                }
            });
            // The label is set from the current flag on every bind, so a recycled or rebound row
            // matches the model.
            if (isSub()) {
                comicDetailViewHolderInfo.subAuthor.setText("已订阅");
            } else {
                comicDetailViewHolderInfo.subAuthor.setText("订阅");
            }

            String resultText = "";
            // An empty or null description is replaced by a fixed placeholder line rather than
            // left blank.
            if (TextUtils.isEmpty(comicStatic.getDescription())) {
                resultText = "这家伙很懒，什么都没留下";
            } else {
                resultText = comicStatic.getDescription();
            }
            comicDetailViewHolderInfo.introText.setText(resultText);

            if (imageFetcher != null) {
                String blurKey = "";

                if (Build.VERSION.SDK_INT >= 14) {
                    // A cached blurred drawable is used directly. Only on a miss does
                    // loadBlurredCover fetch and blur the cover.
                    blurKey = ImageCache.hashKeyForDisk(comicStatic.getCover() + ContextUtil.getScreenWidth(context) + "blur");
                    ImageCache cache = imageFetcher.getImageCache();
                    BitmapDrawable drawable = cache.memoryCache.get(blurKey);
                    if (drawable == null) {
                        loadBlurredCover(holder.coverBackground, comicStatic.getCover());
                    } else {
                        holder.coverBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.coverBackground.setImageDrawable(drawable);
                    }
                } else {
                    // On API levels below 14 no blur is attempted, and a fixed background color is
                    // set instead.
                    holder.coverBackground.setBackgroundColor(Color.parseColor("#8f000000"));
                }

                // The foreground cover is loaded through a Drawee controller, at imageSize width
                // and cached under cacheDir. Animated images auto-play and tap-to-retry is off.
                ImageRequest request = new ImageRequest(comicStatic.getCover(), imageSize, cacheDir);
                AbstractDraweeController imgctrl = MelsavioApp.getImageLoaderBuilder()
                        .setImageRequest(request)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true)
                        .build();
                comicDetailViewHolderInfo.coverImage.setController(imgctrl);
            }

            comicDetailViewHolderInfo.comicName.setText(comicStatic.getName());
            // Tapping the cover opens CoverFragment in the detail container, passing the
            // ComicStatic as a parcelable.
            comicDetailViewHolderInfo.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(context);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("comicStatic", comicStatic);
                    detailFragment.showFragment(context, R.id.id_comic_detail_container, CoverFragment.class.getName(), bundle);
                }
            });
            ImageView imageView = holder.leftImage;
            // The left image shows only when isVip is exactly "3". Using the literal as the
            // receiver also handles a null isVip.
            if ("3".equals(comicStatic.getIsVip())) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Values 6, 2 and 1 each pick a badge icon. Any other value hides the badge.
            int accredit = comicStatic.getAccredit();
            if (accredit == 6) {
                holder.exclusiveBadge.setImageResource(R.mipmap.icon_exclusive);
                holder.exclusiveBadge.setVisibility(View.VISIBLE);
            } else if (accredit == 2) {
                holder.exclusiveBadge.setImageResource(R.mipmap.icon_comic_info_sign);
                holder.exclusiveBadge.setVisibility(View.VISIBLE);

            } else if (accredit == 1) {
                holder.exclusiveBadge.setImageResource(R.mipmap.icon_comic_info_first);
                holder.exclusiveBadge.setVisibility(View.VISIBLE);

            } else {
                holder.exclusiveBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null list leaves the recommend adapter's items as they were.
     */
    private void bindRecommendList(ComicDetailViewHolderRecommend holder) {
        if (recommendList != null && !recommendList.isEmpty()) {
            holder.recommendAdapter.setItems(recommendList);
        }
    }

    /**
     * Needs comicRealtimeData to be set. A missing comic or a click total of 0 or less both show
     * "0 ".
     */
    private void bindReadCount(ComicDetailViewHolderInfo holder) {
        final ComicRealtime comic = comicRealtimeData.getComic();
        if (comic != null) {
            if (comic.getTotalClick() > 0) {
                long clickCount = comic.getTotalClick();
                holder.clickCount.setText(DataTypeUtils.formatCount(clickCount));
            } else {
                holder.clickCount.setText("0 ");
            }
        } else {
            holder.clickCount.setText("0 ");
        }
    }

    /**
     * 返回当前ViewHolder所表示的viewType，通过位置进行对比，在getItemViewType中调用
     *
     * @param position 当前viewtype的位置
     * @return 根据当前获取数据集情况返回当前viewType
     */
    private int resolveViewType(int position) {
        if (position >= 5) {
            // No realtime data gives TYPE_NO_REALTIME. A null or empty comment list gives
            // TYPE_COMMENT_EMPTY. Otherwise the final position is TYPE_COMMENT_LAST and the rest
            // are TYPE_COMMENT.
            if (comicRealtimeData == null) {
                return TYPE_NO_REALTIME;
            }
            ComicCommentRD commentData = comicRealtimeData.getComicCommentRD();
            if (commentData == null) {
                return TYPE_COMMENT_EMPTY;
            }
            if (commentData.getComicCommentList() == null) {
                return TYPE_COMMENT_EMPTY;
            }
            if (commentData.getComicCommentList().isEmpty()) {
                return TYPE_COMMENT_EMPTY;
            }
            if (position == getItemCount() - 1) {
                return TYPE_COMMENT_LAST;
            } else {
                return TYPE_COMMENT;
            }
        }
        return position;
    }

    /**
     * 返回ViewHolder的对应的数目，在getItemCount函数中被调用
     *
     * @return 返回当前列表数目
     */
    private int getFixedItemCount() {
        // Three rows: the info, message and chapter positions 0 to 2.
        final int fixedCount = 3;
        return fixedCount;
    }

    @Override
    public int getItemCount() {
        return getFixedItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Dispatches on the holder's class rather than on the position, so each holder type always
        // reaches its own bind method.
        if (holder != null) {
            if (holder instanceof ComicDetailViewHolderInfo) {
                bindInfo((ComicDetailViewHolderInfo) holder);
            } else if (holder instanceof ComicDetailViewHolderMessage) {
                bindMessage((ComicDetailViewHolderMessage) holder);
            } else if (holder instanceof ComicDetailViewHolderChapter) {
                bindChapter((ComicDetailViewHolderChapter) holder);
            } else if (holder instanceof ComicDetailViewHolderRecommend) {
                bindRecommend((ComicDetailViewHolderRecommend) holder);
            }
        }
    }

    public void onSpannableReady(SpannableString spannableString) {

    }

    public void setOnContinueReadListener(OnContinueReadListener listener) {
        continueReadListener = listener;
    }

    /******************************数据更改**********************************/
    public void setRealtimeData(ComicRealtimeReturnData data) {
        // The cached info holder gets its click count at once. The message and chapter rows are
        // rebound by position so the continue button and realtime chapters refresh.
        comicRealtimeData = data;
        if (infoHolder != null) {
            bindReadCount(infoHolder);
        }
        notifyItemChanged(1);
        notifyItemChanged(2);
    }

    public void setStaticData(ComicStaticReturnData data, boolean refresh) {

        comicStaticData = data;
        // Requires data and its ComicStatic to be non-null. An empty thread id leaves threadId
        // unchanged.
        String thereadId = data.getComicStatic().getThreadId();
        if (!TextUtils.isEmpty(thereadId)) {
            try {
                // Integer.valueOf throws on non-numeric or out-of-range text, and the catch turns
                // that into 0.
                threadId = Integer.valueOf(thereadId);
            } catch (Exception e) {
                threadId = 0;
            }
        }
        // With refresh false the data is only stored, and takes effect on the next bind.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void setMessageText(String message) {
        if (messageHolder != null) {
            // Changes only the label on screen. A later bindMessage with a fragment present sets
            // the label again from the last-read chapter and VIP rules.
            messageHolder.continueButton.setText(message);
        }
    }

    public void onTextUpdated(String message) {
    }

    /******************************数据更改**********************************/

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // For info, message and chapter, a freshly inflated view is thrown away once a holder is
        // cached, and the cached holder is returned. Recommend gets a new holder each time, and
        // any other type gets null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_INFO) {
            View view = inflater.inflate(R.layout.item_comic_detail_info, viewGroup, false);
            if (infoHolder != null) {
                holder = infoHolder;
            } else {
                infoHolder = new ComicDetailViewHolderInfo(view, detailFragment);
                holder = infoHolder;
            }
        } else if (viewType == TYPE_MESSAGE) {
            View view = inflater.inflate(R.layout.item_comic_detail_mesage, viewGroup, false);
            if (messageHolder != null) {
                holder = messageHolder;
            } else {
                messageHolder = new ComicDetailViewHolderMessage(view, detailFragment);
                holder = messageHolder;
            }
        } else if (viewType == TYPE_CHAPTER) {
            View view = inflater.inflate(R.layout.item_comic_detail_chapter, viewGroup, false);
            if (chapterHolder != null) {
                holder = chapterHolder;
            } else {
                chapterHolder = new ComicDetailViewHolderChapter(view, context, detailFragment, comicType);
                holder = chapterHolder;
            }
        } else if (viewType == TYPE_RECOMMEND) {
            View view = inflater.inflate(R.layout.main_comic_detail_recommend, viewGroup, false);
            holder = new ComicDetailViewHolderRecommend(view, context, detailFragment);
        }
        return holder;
    }


    public ComicDetailViewHolderInfo getInfoHolder() {
        return infoHolder;
    }

    public int getThreadId() {
        return threadId;
    }


    /**
     * Stores the count on the realtime comic when one exists, then rebinds position 0, the info
     * row, in every case.
     */
    public void setMonthlyTicket(int i) {
        if (comicRealtimeData != null) {
            ComicRealtime comic = comicRealtimeData.getComic();
            if (comic != null) {
                comic.setMonthlyTicket(i);
                if (infoHolder != null) {
                }
            }
        }
        notifyItemChanged(TYPE_INFO);
    }

    public interface OnContinueReadListener {
        void onContinueRead();
    }


    /**
     * Works only on the cached chapter holder and non-empty static chapters. The update line takes
     * its chapter from the last list entry.
     */
    public void bindChapterList() {
        if (chapterHolder != null) {
            if (comicStaticData != null) {
                List<ComicStaticChapter> staticChapters =
                        comicStaticData.getComicStaticChapterList();
                if (staticChapters != null && !staticChapters.isEmpty()) {
                    chapterHolder.setChapters(staticChapters);
                    ComicStatic comicStatic = comicStaticData.getComicStatic();
                    if (comicStatic != null) {
                        // The server time is in seconds and is scaled to milliseconds. Example:
                        // 1,500,000,000 becomes 1,500,000,000,000. A value of 0 or less skips the
                        // update line.
                        long lastUpdateTime = comicStatic.getLastUpdateTime() * 1000L;
                        if (lastUpdateTime > 0) {
                            String lastUpdateTimeString = DataTypeUtils.formatDate(Long.valueOf(lastUpdateTime));
                            if (!DataTypeUtils.isEmpty(comicStaticData.getComicStaticChapterList())) {
                                ComicStaticChapter lastChapter = comicStaticData.getComicStaticChapterList()
                                        .get(comicStaticData.getComicStaticChapterList().size() - 1);
                                if (lastChapter != null) {
                                    // The line shows the formatted date, then "updated to" and the
                                    // last chapter's name, in gray, with the HTML parsed by
                                    // Html.fromHtml.
                                    chapterHolder.lastReadInfo.setText(Html.fromHtml(" <font color=\"" + "#909fa2" + "\">" + lastUpdateTimeString + "&nbsp;&nbsp;更新到 " + lastChapter.getName() + "</font>"));
                                } else {
                                    chapterHolder.lastReadInfo.setText("");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The sort control appears as soon as realtime data exists. The realtime chapter list is
     * passed on only when that data also has a comic.
     */
    public void bindChapterUpdate() {
        if (chapterHolder != null) {
            if (comicRealtimeData != null) {
                chapterHolder.sortView.setVisibility(View.VISIBLE);
                if (comicRealtimeData.getComic() != null) {
                    List<ComicRealtimeChapter> realChapters =
                            comicRealtimeData.getChapterList();
                    chapterHolder.setRealtimeChapters(realChapters);
                }
            }
        }
    }

    public ComicStaticReturnData getComicStaticData() {
        return comicStaticData;
    }

    public ComicStaticReturnData getStaticData() {
        return comicStaticData;
    }

    public void setReadRecord(SpannableString text) {
        onSpannableReady(text);
    }

    public void setReadButtonText(String text) {
        setMessageText(text);
    }

    public void setReadRecordHint(String text) {
        onTextUpdated(text);
    }

    public void updateTicketCount(int count) {
        setMonthlyTicket(count);
    }

    /**
     * Cancels the pending guess-like request by its tag. Callers should invoke it when the screen
     * is torn down.
     */
    public void release() {
        cancelRequests();
    }

    public ComicRealtimeReturnData getComicRealtimeData() {
        return comicRealtimeData;
    }

    public void loadGuessLike() {
        // Results are fetched only once per adapter. After that, a call just rebinds position 3.
        if (!recommendList.isEmpty()) {
            notifyItemChanged(TYPE_RECOMMEND);
        } else {
            // The app's stored install id is preferred. Installation.getInstallationId is the
            // fallback when it is null or empty.
            String installId = U17AppCfg.getInstallId();
            if (TextUtils.isEmpty(installId)) {
                installId = Installation.getInstallationId(context);
            }
            // The loader is created with the application context, and the request is tagged with
            // TAG at the load call.
            GsonVolleyLoaderForList<GuessLickReturnData> boutiqueComicLoader = GsonVolleyLoaderFactory.createListLoader(MelsavioApp.getApp(), U17NetCfg.getGuessLikeUrl(context, installId), GuessLickReturnData.class);
            boutiqueComicLoader.load(new GsonVolleyLoaderForList.GsonListLoaderCallback<GuessLickReturnData>() {
                @Override
                public void onSuccess(List<GuessLickReturnData> data) {
                    if (data != null) {
                        int size = data.size();
                        for (int i = 0; i < size; i++) {
                            BoutiqueComicItem_1x10 comic = new BoutiqueComicItem_1x10();
                            // Integer.parseInt throws NumberFormatException on a non-numeric comic
                            // id, which stops the loop at that item.
                            comic.setComicId(Integer.parseInt(data.get(i).getComicId()));
                            comic.setCover(data.get(i).getCover());
                            comic.setName(data.get(i).getName());
                            recommendList.add(comic);
                        }
                        // Items are appended, so position 3 is refreshed once after the whole
                        // batch, not per item.
                        notifyItemChanged(TYPE_RECOMMEND);
                    }
                }

                // Errors are ignored, and the empty list lets the next loadGuessLike call try
                // again.
                @Override
                public void onError(int i, String s) {

                }
            }, TAG);
        }

    }

    /**
     * Forwards to the cached chapter holder. Nothing happens before that holder exists.
     */
    public void refreshChapters() {
        if (chapterHolder != null) {
            chapterHolder.refreshAdapter();
        }
    }

    /**
     * Cancels every request tagged TAG on the VolleySingleton queue. This is skipped only when
     * context is null.
     */
    public void cancelRequests() {
        if (context != null) {
            VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll
                    (TAG);
        }
    }
}
