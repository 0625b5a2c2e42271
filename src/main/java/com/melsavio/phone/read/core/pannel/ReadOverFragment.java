/*
 * Shows the end-of-reading screen for one comic: a status tip, favorite, comment, share and back
 * buttons, and a horizontal row of recommended comics. onCreateView reads the comic fields from
 * the arguments, finds the views, binds their click handlers, renders the status tip, and
 * refreshes the favorite label from the database on a background task. onResume fetches
 * recommendations only while the list is still empty, and the adapter holds that same list. A
 * favorite toggle is saved to the database and announced with an EventBus event that this fragment
 * also receives, so the label is re-read after each toggle.
 */
package com.melsavio.phone.read.core.pannel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.CommentActivity;
import com.melsavio.comic.phone.adapters.DownloadDetailAdapter;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.U17DialogBottomBase;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.commonui.recyclerView.HorizontalItemDecoration;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.GuessLickReturnData;
import com.melsavio.loader.entitys.OnLineShareRD;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.NewShareEvent;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.Installation;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阅读结束界面，猜你喜欢
 */
public class ReadOverFragment extends BaseFragment implements UmengShareShell.ShareListener {

    /**
     * Argument keys read in onCreateView; setComicInfo can later replace the same values.
     */
    public final static String comicIdKey = "comicId";
    public final static String seriesStatusKey = "seriesStatus";
    public final static String avatarKey = "avatar";
    public final static String nameKey = "name";
    public final static String authorNameKey = "authorName";
    public final static String coverKey = "cover";

    private RecyclerView recyclerView;
    private ReadOverRecommendItemAdapter recommendAdapter;
    /**
     * Shared by reference with the adapter through setDataList; each successful load appends to
     * it, and onResume skips loading once it holds any item.
     */
    private List<ReadOverRecommendItem> recommendItems = new ArrayList<ReadOverRecommendItem>();

    private ImageFetcher imageFetcher;
    private TextView favoriteView, textView, commentView;

    private int comicId;
    private String seriesStatus;
    private String avatar;
    private String name;
    private String authorName;
    private String cover;
    private String threadId;
    /**
     * Passed to the comment screen together with threadId; bindListeners resets it from the comic
     * id argument.
     */
    private String objectId;
    private ImageView backView;
    private TextView tipView;
    /**
     * Parcelable read in onCreate under the key comicStatic; the share button and
     * refreshShareCount take the comic id, name, cover and description from it.
     */
    private ComicStatic comicStatic;


    private void initViews(View view) {


        recyclerView = (RecyclerView) view.findViewById(R.id.rvItem);
        // Motion-event splitting exists from Honeycomb on; turning it off stops one multi-touch
        // gesture from being sent to two recommendation items at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }

        recommendAdapter = new ReadOverRecommendItemAdapter(getActivity(), imageFetcher);
        recyclerView.setAdapter(recommendAdapter);

        LinearLayoutManager linearLayoutManager = new
                LinearLayoutManager(getActivity()) {
                    @Override
                    protected int getExtraLayoutSpace(RecyclerView.State state) {
                        return ContextUtil.getScreenHeight(getActivity()) / 2;
                    }
                };
        linearLayoutManager.scrollToPosition(0);


        // One shape drawable is drawn for items of view type 1 and before the first and after the
        // last item; the adapter reports type 1 for every row.
        HorizontalItemDecoration divider = ItemDecorations.horizontal(getActivity())
                .type(1, R.drawable.shape_boutique_recycler_item_horizontal_type1)
                .first(R.drawable.shape_boutique_recycler_item_horizontal_type1)
                .last(R.drawable.shape_boutique_recycler_item_horizontal_type1)
                .create();

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(divider);

        // Lays the recommendations out as a single left-to-right row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        favoriteView = (TextView) view.findViewById(R.id.id_comic_favorite_fl);
        commentView = (TextView) view.findViewById(R.id.id_comic_comment_fl);
        tipView = (TextView) view.findViewById(R.id.id_comic_over_iv_tip);
        backView = (ImageView) view.findViewById(R.id.id_comic_over_back);
        textView = (TextView) view.findViewById(R.id.id_comic_share_fl);
    }

    //更新完结状态
    @Override
    public void onSuccess(String str) {

        // Serves both as the share-listener success callback and as the renderer of the series
        // status; null, empty or non-numeric input leaves status at -1.
        int status = -1;
        if (!TextUtils.isEmpty(str)) {
            try {
                status = Integer.parseInt(str);
            } catch (Exception e) {
                status = -1;
            }
        }


        // Only 1 selects the completed text; every other value, including -1, shows the
        // to-be-continued text. The spans start after the headline, here 3 characters long, so in
        // this 11-character string they cover indexes 3 to 11: the blank lines and the second
        // phrase, in gray at 18dp.
        if (status == 1) {
            String s = "已完结\n\n请期待新作品";
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555)), 3, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(ContextUtil.dpToPx(getContext(), 18.0F)), 3, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(spannableString);
        } else {
            // The headline here is 4 characters, so the spans cover indexes 4 to 12 of this
            // 12-character string.
            String s = "未完待续\n\n敬请期待更新";
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555)), 4, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(ContextUtil.dpToPx(getContext(), 18.0F)), 4, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(spannableString);
        }
    }

    @Override
    public void onError2(String str) {

    }

    @Override
    public void onCancel2(String str) {

    }

    /**
     * Reads the favorite state synchronously on the calling thread, which is the main thread when
     * called from the EventBus handler. The label offers to add when the comic is not saved and to
     * remove when it is.
     */
    private void updateFavoriteButton() {
        boolean isFavorite = getFavoriteDatabase().isFavoriteExist(getActivity(), comicId);
        if (favoriteView != null) {
            if (!isFavorite) {
                favoriteView.setText("收藏漫画");
            } else {
                favoriteView.setText("取消收藏");
            }
        }
    }

    /**
     * Must run after initViews, since it attaches handlers to the views found there.
     */
    private void bindListeners() {
        favoriteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SoundPoolManager.getInstance().play(getContext());
                // Without a user or a token, a bottom dialog offers login and nothing is saved;
                // pressing the enter button starts the login screen through an action string, with
                // request code 293 on the host activity.
                if (U17UserCfg.getUser() == null || TextUtils.isEmpty(U17UserCfg.getToken())) {
                    U17DialogBottomBase dialog = new U17DialogBottomBase(getContext(), getContext().getResources().getString(R.string.collection_tips), "登录", "取消", "");
                    dialog.setDialogClickListener(new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SoundPoolManager.getInstance().play(getContext());
                            switch (which) {
                                case R.id.tvEnter:
                                    Intent it = new Intent(".activitys.LoginActivity");
                                    FragmentActivity mActivity = getActivity();
                                    // The fragment may already be detached when the dialog is
                                    // clicked, so getActivity can return null.
                                    if (mActivity != null) {
                                        mActivity.startActivityForResult(it, 293);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                    return;
                }

                // While the shared preference favoriteServicing is true, the click does nothing,
                // not even a toast.
                boolean servicing = SPHelper.get("favoriteServicing", false);
                if (servicing) {
                    return;
                }

                boolean isFavorite = getFavoriteDatabase().isFavoriteExist(getContext(), comicId);
                IDatabaseManForFav databaseManager = DatabaseManGreenDaoImp.getInstance(getContext());
                DbFavoriteListItem dbFavoriteListItem = null;
                // Removing keeps the row: the stored item gets type 2 and is written back below
                // instead of being deleted.
                if (isFavorite) {
                    dbFavoriteListItem = (DbFavoriteListItem) databaseManager.getFavoriteItem(getContext(), comicId).getDaoInfo();
                    dbFavoriteListItem.setType(2);
                    showToast("已取消收藏");
                    favoriteView.setText("收藏漫画");
                } else {
                    List<DbFavoriteListItem> favoriteItems = DatabaseManGreenDaoImp.getInstance(getContext()).loadFavoriteListItems(getContext());
                    // The cap counts the items loadFavoriteListItems returns; with 600 or more the
                    // add is refused with a toast and nothing is saved or posted, with 599 it goes
                    // ahead.
                    if (!DataTypeUtils.isEmpty(favoriteItems) && favoriteItems.size() >= 600) {
                        showToast("竟然收藏600本啦，整理后再收藏吧");
                        return;
                    }
                    dbFavoriteListItem = buildFavoriteItem();
                    showToast("收藏成功");


                    // Queries the taskActShare task; this handler leaves all three callbacks empty
                    // and continues to the save at once.
                    TaskDialog.isTaskComplete(getContext(), "taskActShare", new TaskDialog.CallBack() {
                        @Override
                        public void requestFailed(int code, String msg) {

                        }

                        @Override
                        public void noShowDialog() {

                        }

                        @Override
                        public void close() {

                        }

                    });

                    favoriteView.setText("取消收藏");

                    MobclickAgent.onEvent(getActivity(), "read_complete_favorite_V3");
                }
                // Both branches reach here with one item, saved as a one-element list; then the
                // favorites are refreshed and a HandleFavoriteEvent is posted, which also reaches
                // onEventAddFavorite in this fragment.
                ArrayList<DbFavoriteListItem> putInfo = new ArrayList<>();
                putInfo.add(dbFavoriteListItem);
                databaseManager.saveFavoriteListItems(getContext(), FavoriteListItemWrapper.wrapList(putInfo));
                FavouriteHandle.getInstance().refreshFavorites(U17AppCfg.getAppContext());
                EventBus.getDefault().post(new HandleFavoriteEvent());
            }
        });

        // bindListeners runs after onCreateView reads the objectId argument, so this comic-id
        // string replaces that value and is what the comment screen receives.
        objectId = String.valueOf(getArguments().getInt(comicIdKey));

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("threadId", threadId);
                bundle.putString("objectId", objectId);
                CommentActivity.start(getActivity(), bundle);

                MobclickAgent.onEvent(getActivity(), "comicdetail_discuss_click_V3");
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());

                // Closes the host only when it is a BaseActivity; otherwise the click just plays
                // the sound.
                if (getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).finish();
                }
            }
        });


        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());

                // After a successful share, the share count is refreshed and the share is recorded
                // through DownloadDetailAdapter with the comic id as a string; error and cancel do
                // nothing.
                ShareHelper.showWaitingDialog(getActivity());
                ShareHelper.shareCachedImage(getActivity(), getFragmentManager(), comicStatic.getName(), comicStatic.getCover(), comicStatic.getDescription(), U17NetCfg.getComicWebUrl(comicStatic.getComicId() + ""), new UmengShareShell.ShareListener() {
                    @Override
                    public void onSuccess(String s) {
                        refreshShareCount();
                        DownloadDetailAdapter.updateInfo(getContext(), comicStatic.getComicId() + "", "share");
                    }

                    @Override
                    public void onError2(String s) {

                    }

                    @Override
                    public void onCancel2(String s) {

                    }
                });

            }
        });
    }

    /**
     * Waits one second on a Handler bound to the calling thread's looper, then asks the server for
     * the new share count and posts it as a NewShareEvent for other subscribers.
     */
    public void refreshShareCount() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the delay ends; then no request is sent.
                if (getView() == null) {
                    return;
                }
                String url = U17NetCfg.getOnLineShareUrl(getActivity(), comicStatic.getComicId());
                // Errors are ignored, so a failed request posts no event.
                GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, OnLineShareRD.class).loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<OnLineShareRD>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                    }

                    @Override
                    public void onSuccess(OnLineShareRD onLineShareRD) {
                        int shareCount = onLineShareRD.getNewShareCount();
                        NewShareEvent event = new NewShareEvent(comicStatic.getComicId(), shareCount);
                        EventBus.getDefault().post(event);
                    }
                }, ReadOverFragment.this, false);
            }
        }, 1000);

    }


    /**
     * Requests the recommendation list; the URL is built from the comic id argument turned into a
     * string.
     */
    private void loadGuessLikes() {
        String installationId = U17AppCfg.getDeviceId();
        if (TextUtils.isEmpty(installationId)) {
            installationId = Installation.getInstallationId(getActivity());
        }
        String userId = String.valueOf(getArguments().getInt(comicIdKey));

        GsonVolleyLoaderForList<GuessLickReturnData> loader = GsonVolleyLoaderFactory.createListLoader(getActivity(), U17NetCfg.getGuessLikeUrl(getActivity(), userId), GuessLickReturnData.class);
        loader.load(new GsonVolleyLoaderForList.GsonListLoaderCallback<GuessLickReturnData>() {
            @Override
            public void onSuccess(List<GuessLickReturnData> response) {
                // A null response changes nothing. Each entry's comic id string is parsed to an
                // int, so a non-numeric id throws NumberFormatException inside this callback.
                // Entries are appended after earlier ones, and the whole shared list is handed to
                // the adapter.
                if (response != null) {
                    int count = response.size();
                    for (int i = 0; i < count; i++) {
                        ReadOverRecommendItem recommendItem = new ReadOverRecommendItem();

                        recommendItem.setComicId(Integer.parseInt(response.get(i).getComicId()));
                        recommendItem.setCover(response.get(i).getCover());
                        recommendItem.setName(response.get(i).getName());
                        recommendItem.setShortDescription(response.get(i).getShortDescription());

                        recommendItems.add(recommendItem);
                    }
                    recommendAdapter.setDataList(recommendItems);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        }, ReadOverFragment.this);
    }


    //异步请求
    private void refreshFavoriteState() {
        // The database check runs in doInBackground and the label is set in onPostExecute on the
        // main thread. When the activity is gone or finishing, false is returned, which shows the
        // add label if the view still exists.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return false;
                }
                boolean isFavoriteExist = getFavoriteDatabase().isFavoriteExist(getContext(), comicId);
                return isFavoriteExist;
            }

            @Override
            protected void onPostExecute(Boolean isFavoriteExist) {
                if (favoriteView != null) {
                    favoriteView.setText(isFavoriteExist ? "取消收藏" : "收藏漫画");
                }

            }
        };
        task.execute();
    }

    /**
     * Builds a fresh favorite row for the current comic with type 0 and change state 0, stamped
     * with the add time in whole seconds: 12,345,678 ms becomes 12,345.
     */
    private DbFavoriteListItem buildFavoriteItem() {
        DbFavoriteListItem dbRecommendItem = new DbFavoriteListItem();
        dbRecommendItem.setId((long) comicId);
        dbRecommendItem.setChangeState(0);
        dbRecommendItem.setType(0);
        dbRecommendItem.setCover(cover);
        long time = System.currentTimeMillis() / 1000;
        dbRecommendItem.setAddTime(time);
        dbRecommendItem.setName(name);

        // Flag and chapter total come from the preloaded detail when one exists; a count of 42
        // gives the label 共42章. Without it both stay unset.
        ComicDetail comicDetail = ComicPreLoadManager.getInstance().getComicDetail();
        if (comicDetail != null) {
            dbRecommendItem.setFlag(comicDetail.getFlag());
            dbRecommendItem.setLastUpdateChapterName("共" + comicDetail.getChapterCount() + "章");
        }
        // With a reading record, the last read chapter id and name are copied; otherwise only the
        // name is set, to 未读.
        DbReadRecordItem dbReadRecordItem = DatabaseManGreenDaoImp.getInstance(getContext()).loadReadRecordItem(getContext(), comicId);
        if (!DataTypeUtils.isEmpty(dbReadRecordItem)) {
            dbRecommendItem.setLastReadChapterId(dbReadRecordItem.getReadChapterId().intValue());
            dbRecommendItem.setLastReadChapterName(dbReadRecordItem.getReadChapterName());
        } else {
            dbRecommendItem.setLastReadChapterName("未读");
        }

        return dbRecommendItem;
    }


    /**
     * Package-private hook returning the GreenDao-backed database singleton for the current
     * context; the isFavoriteExist checks here go through it.
     */
    IDatabaseManForFav getFavoriteDatabase() {
        return DatabaseManGreenDaoImp.getInstance(getContext());
    }

    /**
     * Once the view exists, a non-empty status goes straight to onSuccess, which writes
     * tipView. Null or empty strings are stored as "".
     */
    public void setComicInfo(int comicId, String seriesStatus, String avatar, String name, String authorName, String cover) {

        // The tip is rendered from the raw argument before the fields are normalized, and only
        // when tipView exists; afterwards the favorite label is re-queried in the background for
        // the new comicId.
        if (!TextUtils.isEmpty(seriesStatus) && tipView != null) {
            onSuccess(seriesStatus);
        }
        this.comicId = comicId;
        seriesStatus = TextUtils.isEmpty(seriesStatus) ? "" : seriesStatus;
        this.seriesStatus = seriesStatus;
        avatar = TextUtils.isEmpty(avatar) ? "" : avatar;
        this.avatar = avatar;
        name = TextUtils.isEmpty(name) ? "" : name;
        this.name = name;
        authorName = TextUtils.isEmpty(authorName) ? "" : authorName;
        this.authorName = authorName;
        cover = TextUtils.isEmpty(cover) ? "" : cover;
        this.cover = cover;
        refreshFavoriteState();
    }

    /**
     * Returns the id last set by onCreateView or setComicInfo.
     */
    public int getComicId2() {
        return comicId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so favorite events arrive for the whole
        // fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);

        imageFetcher = ImageFetcher.getInstance();
        comicStatic = getArguments().getParcelable("comicStatic");

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_over_recommend, container, false);

        // Every call re-reads the arguments, so values given earlier through setComicInfo are
        // replaced when the view is recreated.
        comicId = getArguments().getInt(comicIdKey);

        seriesStatus = getArguments().getString(seriesStatusKey);
        avatar = getArguments().getString(avatarKey);
        name = getArguments().getString(nameKey);
        authorName = getArguments().getString(authorNameKey);
        cover = getArguments().getString(coverKey);

        // A missing from argument gives the text null,read_over, since string concatenation turns
        // null into null.
        from = getArguments().getString("from") + ",read_over";
        threadId = getArguments().getString("threadId");
        objectId = getArguments().getString("objectId");

        // Views first, then handlers, then the tip, which needs tipView.
        initViews(view);
        bindListeners();
        if (!TextUtils.isEmpty(seriesStatus)) {
            onSuccess(seriesStatus);
        }
        refreshFavoriteState();

        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        // Cancels every queued Volley request tagged with this fragment before the view goes away.
        VolleySingleton.getInstance(U17AppCfg.getContext()).getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread for every HandleFavoriteEvent, including the one this fragment posts
     * after a toggle, and re-reads the database for the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddFavorite(HandleFavoriteEvent event) {
        updateFavoriteButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so after one non-empty response later resumes skip
        // the request; an empty or failed response is retried on the next resume.
        if (DataTypeUtils.isEmpty(recommendItems)) {
            loadGuessLikes();
        }
    }

}
