/*
 * Opens a screen that shows comments through ShowCommentFragment, giving the caller's Bundle to
 * the fragment as its arguments. It also keeps one ComicComment that other code can set and read
 * through the setter and getter.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ShowCommentFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.loader.entitys.ComicComment;

public class CommentActivity extends BaseActivity {
    private FragmentManager fragmentManager;

    public final static String KEY_OBJECT_ID = "objectId";
    public final static String KEY_THREAD_ID = "threadId";

    /**
     * Does nothing when either the context or the bundle is null, so no screen is launched without
     * arguments.
     */
    public static void start(Context context, Bundle bundle) {
        if(context != null && bundle != null) {
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Bundle bundle = getIntent().getExtras();
        fragmentManager = getSupportFragmentManager();
        addFragment( this,R.id.fragment_container_comment, ShowCommentFragment.class.getName(),  bundle,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Plain holder, null until setComment is called.
     */
    private ComicComment comment;
    public void setComment(ComicComment comment) {
        this.comment = comment;
    }
    public ComicComment getComment() {
        return comment;
    }
}
