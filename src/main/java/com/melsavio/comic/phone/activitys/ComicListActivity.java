/*
 * Hosts one comic list or info fragment, chosen by a numeric type passed in the launch Intent. The
 * static start methods pack the extras into one Bundle: the type, an argument name and value, an
 * optional argument type, a toolbar title, and optionally a source tag and a show-number flag.
 * onCreate reads the type back, maps it to a fragment class and adds that fragment with the same
 * extras as its arguments, so every key a caller sets reaches the fragment. Results returned to
 * this activity are also passed on to the share agent.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ComicInfoFragment;
import com.melsavio.comic.phone.fragments.ComicTypeOfGeneralFragment;
import com.melsavio.comic.phone.fragments.ComicTypeOfPieceFragment;
import com.melsavio.comic.phone.fragments.ComicTypeOfSpecialFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.UmengShareAgent;

public class ComicListActivity extends BaseActivity {

    /**
     * Type codes read by onCreate. Only 1, 2, 4 and 5 select a fragment; any other value adds no
     * fragment, including the 0 used when the key is absent.
     */
    public static  final int  TYPE_PIECE = 1;

    public static  final int  TYPE_GENERAL = 2;

    public static final int TYPE_SPECIAL = 4;

    public static final int TYPE_INFO = 5;

    //comic type key
    public static  final  String KEY_COMIC_TYPE = "comicType";

    /**
     * Keys under which the launch Bundle carries the query argument; the fragment receives them as
     * part of its arguments.
     */
    public static final String KEY_ARG_NAME = "argName";

    public static final String KEY_ARG_VALUE = "argValue";

    public static final String KEY_ARG_TYPE  ="argType";


    public static final String KEY_TOOL_BAR_TITLE = "toolBarTitle";

    /**
     * Set only when onCreate recognises the type. It stays null otherwise, and that is what stops
     * addFragment from being called.
     */
    private  String fragmentClassName;

    /**
     * Same as start but without KEY_ARG_TYPE, so a reader of that key gets its default. Example:
     * startWithoutArgType(ctx, TYPE_PIECE, name, 7, title) opens the piece fragment with argValue
     * 7.
     */
    public static void startWithoutArgType(Context context,
                                            int comicTypeId,
                                            String argName,
                                            int argValue,
                                            String toolBarTitle
                                            ){
        Intent intent = new Intent(context,ComicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMIC_TYPE,comicTypeId);
        bundle.putString(KEY_ARG_NAME,argName);
        bundle.putInt(KEY_ARG_VALUE,argValue);
        bundle.putString(KEY_TOOL_BAR_TITLE,toolBarTitle);
        intent.putExtras(bundle);
        context.startActivity( intent );
    }



    public static void start(Context context,
                            int comicTypeId,
                            int propertityValueType,
                             String argName,
                             int    argValue,
                             String toolBarTitle
                             ){
        Intent intent = new Intent(context,ComicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMIC_TYPE,comicTypeId);
        bundle.putInt(KEY_ARG_TYPE,propertityValueType);
        bundle.putString(KEY_ARG_NAME,argName);
        bundle.putInt(KEY_ARG_VALUE,argValue);
        bundle.putString(KEY_TOOL_BAR_TITLE,toolBarTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Adds a source tag under the literal key "from", which has no KEY_ constant, so readers must
     * use the same literal.
     */
    public static void startWithFrom(Context context,
                             int comicTypeId,
                             int propertityValueType,
                             String argName,
                             int    argValue,
                             String toolBarTitle,
                             String from
                             ){
        Intent intent = new Intent(context,ComicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMIC_TYPE,comicTypeId);
        bundle.putInt(KEY_ARG_TYPE,propertityValueType);
        bundle.putString(KEY_ARG_NAME,argName);
        bundle.putInt(KEY_ARG_VALUE,argValue);
        bundle.putString(KEY_TOOL_BAR_TITLE,toolBarTitle);
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Adds the show-number flag under the literal key "is_show_num", on top of the startWithFrom
     * extras.
     */
    public static void startWithFromAndShowNum(Context context,
                                     int comicTypeId,
                                     int propertityValueType,
                                     String argName,
                                     int    argValue,
                                     String toolBarTitle,
                                     String from,
                                     boolean isShuNum
    ){
        Intent intent = new Intent(context,ComicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMIC_TYPE,comicTypeId);
        bundle.putInt(KEY_ARG_TYPE,propertityValueType);
        bundle.putString(KEY_ARG_NAME,argName);
        bundle.putInt(KEY_ARG_VALUE,argValue);
        bundle.putString(KEY_TOOL_BAR_TITLE,toolBarTitle);
        bundle.putString("from", from);
        bundle.putBoolean("is_show_num",isShuNum);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the share agent singleton, with this activity passed as
        // the host, after the base class has seen it.
        UmengShareAgent.getInstance(this).onActivityResult2(requestCode, resultCode, data, ComicListActivity.this);
    }

    private static final String TAG = "ComicListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_list);
        Intent intent = getIntent();
        if( intent != null){
            // A missing key yields 0, which matches no case. Example: start(ctx, TYPE_GENERAL,
            // ...) stores 2, so the general fragment class is chosen.
            int comicType = intent.getExtras().getInt(KEY_COMIC_TYPE,0);
                switch (comicType){
                    case  TYPE_PIECE:
                        fragmentClassName = ComicTypeOfPieceFragment.class.getName();
                        break;

                    case TYPE_GENERAL:
                        fragmentClassName = ComicTypeOfGeneralFragment.class.getName();
                        break;

                    case TYPE_SPECIAL:
                        fragmentClassName = ComicTypeOfSpecialFragment.class.getName();
                        break;
                    case TYPE_INFO:
                        fragmentClassName = ComicInfoFragment.class.getName();
                        break;
                }
            if( !(TextUtils.isEmpty(fragmentClassName))){
                // The whole extras Bundle becomes the fragment's arguments, so from and
                // is_show_num arrive together with the type and query keys.
                Bundle bundle = intent.getExtras();
                addFragment( this,R.id.fragment_container_comicList, fragmentClassName,  bundle,false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
