/*
 * Hosts a single fragment whose class name, and an optional bundle of arguments, arrive in the
 * launch intent. Fragments are tagged with their class name, and the other methods use that tag to
 * find them. Subscription changes are forwarded to a SubscribeFragment, and camera-permission
 * grants and back presses are sent to a UserInformationFragment when one is present.
 */
package com.melsavio.comic.phone.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.SubscribeFragment;
import com.melsavio.comic.phone.fragments.UserInformationFragment;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.loader.entitys.SubscribeItem;

public class MineSecondActivity extends BaseActivity implements SubscribeFragment.SubscribeItemUpdate {

    private FragmentManager fragmentManager;
    private String fragmentClassName;

    private static final String fragmentClassKey = "fragment_class_name";
    private static final String fragmentDataKey = "fragment_data";

    /**
     * Stores the fragment's full class name under fragmentClassKey. onCreate reads it from the
     * intent extras, so launches should go through start.
     */
    public static void start(Context context, String fragmentName) {
        Intent intent = new Intent(context, MineSecondActivity.class);
        Bundle bun = new Bundle();
        bun.putString(fragmentClassKey, fragmentName);
        intent.putExtras(bun);
        context.startActivity(intent);
    }

    public static void start(Context context, String fragmentName, Bundle b) {
        Intent intent = new Intent(context, MineSecondActivity.class);
        Bundle bun = new Bundle();
        bun.putString(fragmentClassKey, fragmentName);
        bun.putBundle(fragmentDataKey, b);
        intent.putExtras(bun);
        context.startActivity(intent);
    }


    @Override
    public void onSubscribeItemChanged(SubscribeItem result) {
        // 订阅修改项，发通知更新到订阅界面
        SubscribeFragment fragment = (SubscribeFragment) fragmentManager
                .findFragmentByTag(SubscribeFragment.class.getName());
        if (fragment != null) {
            fragment.updateSubscribeItem(result);
        }
    }

    /**
     * The class name is used both to create the fragment and as its tag, which is how the lookups
     * elsewhere find it. A fragment that is already attached and visible is left as it is. A
     * hidden one is shown again with the new arguments, if any. commitAllowingStateLoss lets the
     * change go through even after the state has been saved, at the risk of losing it on restore.
     */
    public void showFragment(String fragmentName, Boolean putbacktask, Bundle bundle) {
        Fragment _right_fragment = fragmentManager.findFragmentByTag(fragmentName);
        if (_right_fragment == null) {
            _right_fragment = Fragment.instantiate(this, fragmentName);
            if (bundle != null) {
                _right_fragment.setArguments(bundle);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction().add(
                    R.id.id_fragment_content,
                    _right_fragment,
                    fragmentName);
            if (putbacktask) {
                ft.addToBackStack(null);
            }
            ft.commitAllowingStateLoss();
        } else {
            if (_right_fragment.isHidden()) {
                if (bundle != null) {
                    _right_fragment.setArguments(bundle);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction().show(_right_fragment);
                if (putbacktask) {
                    ft.addToBackStack(null);
                }
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        super.onPermissionsGranted(permissions);
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        // Only the first permission in the array is checked. A camera grant asks the
        // user-information fragment to open the camera for the avatar.
        if (Manifest.permission.CAMERA.equals(permissions[0])) {
            BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(UserInformationFragment.class.getName());
            if (f != null && f instanceof UserInformationFragment) {
                ((UserInformationFragment) f).openCameraForAvatar();
            }
        }
    }

    @Override
    public void onBackPressed() {
        String currentTag = UserInformationFragment.class.getName();
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
        // When the user-information fragment is present, the back press is handed to it
        // completely. super.onBackPressed is not called, so closing the screen is left to the
        // fragment.
        if (f != null && f instanceof UserInformationFragment) {
            ((UserInformationFragment) f).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // getExtras is used without a null check, so the intent must contain the extras that start
        // puts in. The argument bundle may be null.
        fragmentClassName = this.getIntent().getExtras().getString(fragmentClassKey);
        fragmentManager = getSupportFragmentManager();
        Bundle b = this.getIntent().getExtras().getBundle(fragmentDataKey);
        // The first fragment is not added to the back stack, so pressing back from it closes the
        // screen instead of leaving it empty.
        showFragment(fragmentClassName, false, b);
    }
}
