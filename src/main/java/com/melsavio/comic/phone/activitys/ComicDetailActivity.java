/*
 * Opens the detail screen for one comic. The static starters pack the comic id as a string, a
 * cache path, a size value and optional source and guess-like values into the intent, and launch
 * for a result only from an Activity context. onCreate parses these into fields, appends
 * ",comic_details" to the source and places ComicDetailFragment with them as arguments; onResume
 * may swap in ComicInfoFragment when the intent asks for it. Activity results are forwarded to
 * UmengShareAgent.
 */
package com.melsavio.comic.phone.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.comic.phone.fragments.ComicInfoFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.configs.DataTypeUtils;

/**
 * 漫画详情
 */
public class ComicDetailActivity extends BaseActivity {

    // 漫画id
    public static final String COMIC_ID = "comic_id";
    /**
     * Intent and argument keys shared by the starters, onCreate and the detail fragment's Bundle.
     */
    public static final String AUTHOR_NAME = "author_name";
    public static final String USER_ID     = "user_id";
    public static final String CACHE_PATH  = "cache_path";
    public static final String MAX_SIZE    = "max_size";

    public static final String GUESS_LIKE  = "guess_like";

    /**
     * Filled in onCreate from the intent; showDetailFragment copies them into the fragment
     * arguments.
     */
    private int            comicId;
    private int maxSize;
    private String cachePath;
    private int guessLike;

    public static void startWithCachePath(Context context, int comicId,String u,
                                          int maxSize) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        // The id travels as a string extra and is parsed back in onCreate, with 0 as the fallback
        // passed to DataTypeUtils.toInt.
        intent.putExtra(COMIC_ID, String.valueOf(comicId));
        intent.putExtra(CACHE_PATH, u);
        intent.putExtra(MAX_SIZE, maxSize);
        // A result launch needs an Activity; from any other Context only a toast appears and
        // nothing starts.
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, 0);
        }else{
            Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startWithFrom(Context context, int comicId,String u,
                                          int maxSize, String from) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.putExtra(COMIC_ID, String.valueOf(comicId));
        intent.putExtra(CACHE_PATH, u);
        intent.putExtra(MAX_SIZE, maxSize);
        intent.putExtra("from",from);
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, 0);
        }else{
            Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startForResult(Context context, int comicId, int maxSize) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.putExtra(COMIC_ID, String.valueOf(comicId));
        intent.putExtra(CACHE_PATH, "");
        intent.putExtra(MAX_SIZE, maxSize);
        intent.putExtra("from","");
        // maxSize doubles as the request code here, e.g. maxSize 20 gives request code 20, while
        // the other starters use 0; the cache path and source are sent empty.
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, maxSize);
        }else{
            Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: when the int extra "fragment" is 1 (default -1), a new
        // ComicInfoFragment replaces whatever the container holds, including after returning from
        // another screen.
        if( getIntent().getIntExtra("fragment",-1)==1){
        ComicInfoFragment comicInfoFragment=new ComicInfoFragment();
        replacefragment(comicInfoFragment);
        }
    }
    public static void startWithGuessLike(Context context, int comicId,String u,
                                          int maxSize, String from, int guessLike) {
        Intent intent = new Intent(context, ComicDetailActivity.class);
        intent.putExtra(COMIC_ID, String.valueOf(comicId));
        intent.putExtra(CACHE_PATH, u);
        intent.putExtra(MAX_SIZE, maxSize);
        intent.putExtra("from",from);
        intent.putExtra(GUESS_LIKE,guessLike);
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent, 0);
        }else{
            Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
        }
    }



    private void showDetailFragment() {
        Bundle comic_detail = new Bundle();
        // Arguments mirror the fields read in onCreate, with the id now an int and from already
        // suffixed.
        comic_detail.putInt(COMIC_ID, comicId);
        comic_detail.putInt(GUESS_LIKE, guessLike);
        comic_detail.putInt(MAX_SIZE, maxSize);
        comic_detail.putString(CACHE_PATH, cachePath);
        comic_detail.putString("from", from);
        addFragment(this, R.id.id_comic_detail_container, ComicDetailFragment.class.getName(), comic_detail);
    }
    @Override
    protected Fragment addFragment(Context context,int idContainer, String name, Bundle arg) {
        // Looks up by class-name tag; only when none exists does it create, place and
        // synchronously commit a new fragment, so a fragment restored after recreation is reused
        // with its earlier arguments.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(name);
        if (f == null) {
            f = Fragment.instantiate(context, name, arg);
            ft.replace(idContainer, f, name);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share agent after the base handling.
        UmengShareAgent.getInstance(this).onActivityResult2(requestCode, resultCode, data,this);
    }
    private void replacefragment(Fragment comicInfoFragment) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaced without a tag or back-stack entry, so back does not return to the detail
        // fragment.
        transaction.replace(R.id.id_comic_detail_container,comicInfoFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_detail);
        Intent intent = getIntent();
        comicId = DataTypeUtils.toInt(intent.getStringExtra(COMIC_ID), 0);
        // -1 marks a missing size; guessLike defaults to 0.
        maxSize = intent.getIntExtra(MAX_SIZE, -1);
        cachePath = intent.getStringExtra(CACHE_PATH);
        guessLike = intent.getIntExtra(GUESS_LIKE, 0);
        String fromExtra = intent.getStringExtra("from");
        // Example: a source of "home" becomes "home,comic_details"; a missing extra gives
        // ",comic_details".
        from = (fromExtra == null ? "" : fromExtra)+",comic_details";
        showDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
