/*
 * Shows and edits app settings: nine on/off preferences, the storage used for downloads, the size
 * of four cache folders, and sign-out. onCreateView inflates and binds the layout, chooses the
 * cache directories, then fills the switches from SPHelper. onStart counts cache size on a
 * background task. Clearing runs a delete task whose outcome shows a toast and starts a fresh
 * count. The directory fields set in onCreateView must exist before onStart or any click uses
 * them.
 */
package com.melsavio.comic.phone.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.push.PushHelper;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.services.FavouriteService;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SDCardScanner;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;

import java.io.File;

/**
 * app更多设置页面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Keys under which several switch states are stored. The other toggles use literal key strings
     * that appear in both initSettingViews and onCheckedChanged, so renaming one means changing
     * both places.
     */
    public static final String updateHintKey = "comic_update_hint";
    public static final String recommendHintKey = "comic_recommend_hint";
    public static final String cachePositionKey = "cache_position";
    public static final String autoDownloadInWifiKey = "auto_download_in_wifi";
    public static final String networkConditionHintKey = "network_condition_hint";
    public static final String useConditionHintKey = "use_condition_hint";

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and set back to null in
     * onDestroyView, so they hold views only while the fragment's view exists.
     */
    @Bind(R.id.id_setting_cache_size)
    public TextView cacheSize;
    @Bind(R.id.id_setting_cache_size_layout)
    public LinearLayout cacheSizeLayout;
    @Bind(R.id.id_setting_dubbing_enter)
    public TextView dubbingEnter;
    @Bind(R.id.id_setting_comic_update_hint_switch)
    public CheckBox updateSwitch;
    @Bind(R.id.id_setting_comic_recommend_hint_switch)
    public CheckBox recommendSwitch;
    @Bind(R.id.id_setting_keypad_music)
    public CheckBox keypadMusic;
    @Bind(R.id.id_setting_welcome_music)
    public CheckBox welcomeMusic;
    @Bind(R.id.id_setting_vip_expired_reminder)
    public CheckBox vipExpiredReminder;
    @Bind(R.id.id_setting_task_complete_reminder)
    public CheckBox taskCompleteReminder;
    @Bind(R.id.id_outer_path)
    public TextView outerPath;
    @Bind(R.id.id_inner_path)
    public TextView innerPath;
    @Bind(R.id.id_outer_title)
    public TextView outerTitle;
    @Bind(R.id.id_inner_title)
    public TextView innerTitle;
    @Bind(R.id.outer_checked)
    public ImageView outerChecked;
    @Bind(R.id.inner_checked)
    public ImageView innerChecked;
    @Bind(R.id.id_setting_cache_inner)
    public RelativeLayout innerLayout;
    @Bind(R.id.id_setting_cache_outer)
    public RelativeLayout outerLayout;
    @Bind(R.id.id_setting_wifi_auto_download_hint_switch)
    public CheckBox wifiDownloadSwitch;
    @Bind(R.id.id_setting_network_station_hint_switch)
    public CheckBox networkStatSwitch;
    @Bind(R.id.id_setting_use_station_hint_switch)
    public CheckBox useConditionSwitch;
    @Bind(R.id.id_setting_dubbing_divider)
    public View dubbingDivider;
    @Bind(R.id.sd_divider)
    public View sdDivider;
    @Bind(R.id.id_dubbing_layout)
    public LinearLayout dubbingLayout;

    @Bind(R.id.id_user_info_sign_out)
    public Button mSignOut;

    /**
     * volleyCacheDir always sits under the app's own cache directory; the other three go under
     * external storage when it is mounted. All four are set in onCreateView and read by
     * refreshCacheSize and clearCache.
     */
    private File volleyCacheDir;
    private File lruCacheDir;
    private File staticCacheDir;
    private File readCacheDir;

    private View rootView;

    /**
     * Precondition: the views must already be bound, since every line here dereferences a bound
     * field.
     */
    private void initSettingViews() {

        // Every toggle defaults to on when nothing is saved yet. All states are set before any
        // listener is attached, because setChecked on a box that already has a listener would call
        // onCheckedChanged, playing the click sound and writing the same value back.
        updateSwitch.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", updateHintKey, true));
        recommendSwitch.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", recommendHintKey, true));
        wifiDownloadSwitch.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", autoDownloadInWifiKey, true));
        networkStatSwitch.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", networkConditionHintKey, true));
        useConditionSwitch.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", useConditionHintKey, true));
        keypadMusic.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", "keypad_music", true));
        welcomeMusic.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", "welcome_music", true));
        vipExpiredReminder.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", "vip_expired_reminder", true));
        taskCompleteReminder.setChecked(SPHelper.get("com.melsavio.phone.SharedPreferences", "task_complete_reminder", true));


        taskCompleteReminder.setOnCheckedChangeListener(this);

        // The dubbing row and its divider are hidden unconditionally.
        dubbingLayout.setVisibility(View.GONE);
        dubbingDivider.setVisibility(View.GONE);

        dubbingEnter.setOnClickListener(this);
        updateSwitch.setOnCheckedChangeListener(this);
        recommendSwitch.setOnCheckedChangeListener(this);
        wifiDownloadSwitch.setOnCheckedChangeListener(this);
        networkStatSwitch.setOnCheckedChangeListener(this);
        useConditionSwitch.setOnCheckedChangeListener(this);
        keypadMusic.setOnCheckedChangeListener(this);
        welcomeMusic.setOnCheckedChangeListener(this);
        vipExpiredReminder.setOnCheckedChangeListener(this);
        cacheSizeLayout.setOnClickListener(this);

        innerLayout.setOnClickListener(this);
        outerLayout.setOnClickListener(this);
        mSignOut.setOnClickListener(this);
        // The internal row's title shows free and total size from ContextUtil, and its path line
        // is built from the external storage root plus a fixed download subfolder.
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        innerTitle.setText("内置存储空间(剩余" + ContextUtil.formatFileSize(ContextUtil.getAvailableInternalSize()) + "/" +
                "共" + ContextUtil.formatFileSize(ContextUtil.getTotalInternalSize()) + ")");
        innerPath.setText(sdCardRoot + File.separator + "melsavio/download/image");

        ////外置sd卡部分
        String secondaryStoragePath = ContextUtil.getSecondaryStoragePath(getActivity());
        // The external row and its divider appear only when a non-blank secondary storage path is
        // found; otherwise both are hidden, so the user cannot choose that location.
        if (!StringUtil.isBlank(secondaryStoragePath)) {
            long availSpace = SDCardScanner.getAvailableSize(secondaryStoragePath);
            long totalSpace = SDCardScanner.getTotalSize(secondaryStoragePath);
            outerTitle.setText("外置存储空间(剩余" + ContextUtil.formatFileSize(availSpace) + "/" +
                    "共" + ContextUtil.formatFileSize(totalSpace) + ")");
            outerLayout.setVisibility(View.VISIBLE);
            outerPath.setText(secondaryStoragePath + File.separator + "melsavio/download/image");
            sdDivider.setVisibility(View.VISIBLE);
        } else {
            outerLayout.setVisibility(View.GONE);
            sdDivider.setVisibility(View.GONE);
        }

        // A stored type of 0 means internal storage and any other value, such as the 1 written by
        // the external row, means external. A missing key reads as 0, so internal is the default.
        int sdcardPathType = SPHelper.get("sd_card_path_type", 0);
        updateCacheLocation(sdcardPathType == 0);

        // The sign-out button stays only when both a non-empty token and a user record exist;
        // lacking either hides it.
        if (TextUtils.isEmpty(U17UserCfg.getToken()) || DataTypeUtils.isEmpty(U17UserCfg.getUser())) {
            mSignOut.setVisibility(View.GONE);
        }
    }

    /**
     * true marks the internal row as checked and the external one unchecked, false the reverse.
     * Only the images change; onClick saves the choice itself.
     */
    private void updateCacheLocation(boolean result) {
        if (result) {
            outerChecked.setImageResource(R.mipmap.check_btn_off);
            innerChecked.setImageResource(R.mipmap.check_btn_on);
        } else {
            outerChecked.setImageResource(R.mipmap.check_btn_on);
            innerChecked.setImageResource(R.mipmap.check_btn_off);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Order matters: rootView must be set before setupToolbar searches it, and views must be
        // bound before initSettingViews touches them.
        rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        ButterKnife.bind(this, rootView);
        setupToolbar();
        volleyCacheDir = new File(getActivity().getCacheDir(), "volley");
        String secondAvailCacheDir;
        String storageState = Environment.getExternalStorageState();
        // When external storage is mounted, the three other caches sit under the melsavio/cache
        // folder on external storage. Otherwise they fall back to the app's own cache directory.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            String cacheFilePath = File.separator + "melsavio" + File.separator + "cache";
            File cacheDirPath = new File(Environment.getExternalStorageDirectory().getPath() +
                    cacheFilePath);
            secondAvailCacheDir = cacheDirPath.getPath();
        } else {
            secondAvailCacheDir = getActivity().getCacheDir().getPath();
        }
        // Example: with storage mounted, lruCacheDir is the external root plus
        // /melsavio/cache/lrucache; when it is not mounted, it is the app cache directory plus
        // /lrucache.
        lruCacheDir = new File(secondAvailCacheDir + File.separator + "lrucache");
        staticCacheDir = new File(secondAvailCacheDir + File.separator + "static");
        readCacheDir = new File(secondAvailCacheDir + File.separator + "read");
        initSettingViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on the bound fields are null; background tasks still running check for that
        // before touching views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the shown size is recounted whenever the screen comes back. It
        // relies on onCreateView having already set the four directories.
        refreshCacheSize();
    }

    /**
     * Missing directories are recreated first. deleteRecursively removes the directories
     * themselves, so after a clear this brings them back before the recount.
     */
    private void refreshCacheSize() {
        if (!volleyCacheDir.exists()) {
            volleyCacheDir.mkdirs();
        }
        if (!lruCacheDir.exists()) {
            lruCacheDir.mkdirs();
        }
        if (!staticCacheDir.exists()) {
            staticCacheDir.mkdirs();
        }
        if (!readCacheDir.exists()) {
            readCacheDir.mkdirs();
        }

        CalculateFileSizeTask task = new CalculateFileSizeTask();
        // The four directories must be passed in this count, since doInBackground reads indexes 0
        // to 3 directly.
        task.execute(volleyCacheDir, lruCacheDir, staticCacheDir, readCacheDir);
    }

    class CalculateFileSizeTask extends AsyncTask<File, Integer, Long> {

        /**
         * A plain file adds its length, and a directory adds the sum of its contents, recursively.
         * listFiles returns null for a path that is neither, such as a missing one, or for an
         * unreadable folder, which then counts as 0. Example: a folder with a 100-byte file and a
         * subfolder holding a 50-byte file gives 150.
         */
        private long calculateSize(File file) {
            long fileSize = 0;

            if (file.isFile()) {
                fileSize = file.length();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    int fileCount = files.length;
                    for (int i = 0; i < fileCount; i++) {
                        File tmpFile = files[i];
                        fileSize += calculateSize(tmpFile);
                    }
                }
            }

            return fileSize;
        }

        @Override
        protected Long doInBackground(File... files) {
            long fileSize = 0;

            // Needs at least four arguments, or an ArrayIndexOutOfBoundsException is thrown. The
            // total is summed as a long, so sizes past the int range do not wrap.
            fileSize += calculateSize(files[0]);
            fileSize += calculateSize(files[1]);
            fileSize += calculateSize(files[2]);
            fileSize += calculateSize(files[3]);

            return fileSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            // cacheSize is null once the view has been unbound, so a count that finishes after
            // onDestroyView is dropped. A null result is shown as 0.
            if (cacheSize != null) {
                if (result == null) {
                    result = 0l;
                }

                cacheSize.setText(DataTypeUtils.formatSize(result));
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.tool_bar));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
        }
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
    }

    /**
     * Deletion runs in the background, while the preference is reset to 0 at once, before the
     * delete task finishes.
     */
    private void clearCache() {
        DeleteFileTask task = new DeleteFileTask();
        task.execute(volleyCacheDir, lruCacheDir, staticCacheDir, readCacheDir);
        SPHelper.put("sp_globe_dialog_pre_show_time", 0l);
    }

    class DeleteFileTask extends AsyncTask<File, Integer, Boolean> {

        /**
         * Children are deleted before the folder itself, because File.delete fails on a non-empty
         * directory. The return values of delete are ignored; doInBackground checks existence
         * afterwards instead.
         */
        private void deleteRecursively(File file) {

            if (file == null || !file.exists()) {
                return;
            }
            // 如果是文件,则删除文件
            if (file.isFile()) {
                file.delete();
                return;
            }
            // 如果是文件夹递归删除文件夹中的所有内容
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        deleteRecursively(file2);
                    }
                }
                file.delete();
            }
        }

        // Returns true if any of the given files could not be deleted
        @Override
        protected Boolean doInBackground(File... files) {
            // result turns true as soon as any path still exists after deletion and then stays
            // true. Example: if lrucache cannot be removed but the other three can, the result is
            // true and the failure toast appears.
            Boolean result = false;

            if (files != null && files.length > 0) {
                int fileCount = files.length;
                for (int i = 0; i < fileCount; i++) {
                    File file = files[i];
                    deleteRecursively(file);
                    boolean stillExists = file.exists();
                    if (stillExists || result) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // If the fragment lost its activity or was detached while deleting, the toast and
            // recount are skipped, since makeText needs a live activity.
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            if (result != null) {
                if (result) {
                    Toast.makeText(getActivity(), "清除缓存失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "缓存清光光咯~", Toast.LENGTH_SHORT).show();
                }
                // The recount runs after success or failure alike and also recreates the removed
                // directories.
                refreshCacheSize();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle plays the click sound first, then saves its new state under its own key; an
        // id with no case only plays the sound.
        SoundPoolManager.getInstance().play(getContext());
        switch (buttonView.getId()) {
            case R.id.id_setting_comic_recommend_hint_switch:
                SPHelper.put("com.melsavio.phone.SharedPreferences", recommendHintKey, isChecked);
                break;
            case R.id.id_setting_comic_update_hint_switch:
                SPHelper.put("com.melsavio.phone.SharedPreferences", updateHintKey, isChecked);
                break;
            case R.id.id_setting_network_station_hint_switch:
                SPHelper.put("com.melsavio.phone.SharedPreferences", networkConditionHintKey, isChecked);
                break;
            case R.id.id_setting_use_station_hint_switch:
                SPHelper.put("com.melsavio.phone.SharedPreferences", useConditionHintKey, isChecked);
                break;
            case R.id.id_setting_wifi_auto_download_hint_switch:
                SPHelper.put("com.melsavio.phone.SharedPreferences", autoDownloadInWifiKey, isChecked);
                break;
            case R.id.id_setting_keypad_music:
                SPHelper.put("com.melsavio.phone.SharedPreferences", "keypad_music", isChecked);
                break;
            case R.id.id_setting_welcome_music:
                SPHelper.put("com.melsavio.phone.SharedPreferences", "welcome_music", isChecked);
                break;
            case R.id.id_setting_vip_expired_reminder:
                SPHelper.put("com.melsavio.phone.SharedPreferences", "vip_expired_reminder", isChecked);
                break;
            case R.id.id_setting_task_complete_reminder:
                SPHelper.put("com.melsavio.phone.SharedPreferences", "task_complete_reminder", isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup checkGroup, int checkId) {
        // Saves true only when the checked id is the internal storage row's id, false for any
        // other id.
        SPHelper.put("com.melsavio.phone.SharedPreferences", cachePositionKey, checkId == R.id.id_setting_cache_inner ? true : false);
    }

    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());
        switch (view.getId()) {
            // Both storage rows save the type value that initSettingViews reads back and update
            // the check marks at once.
            case R.id.id_setting_cache_inner:
                SPHelper.put("sd_card_path_type", 0);
                updateCacheLocation(true);
                break;
            case R.id.id_setting_cache_outer:
                SPHelper.put("sd_card_path_type", 1);
                updateCacheLocation(false);
                break;
            case R.id.id_setting_cache_size_layout:
                clearCache();
                break;
            case R.id.id_user_info_sign_out:
                // The user id is read before setUser(null) clears it, because removeAlias needs
                // it; with no user, that step is skipped. After the token and user are cleared,
                // the preload manager is reset, FavouriteService is started, the button is hidden
                // and onBackPressed closes the screen.
                SPHelper.put("com.melsavio.phone.SharedPreferences", "needSyncFavorite", false);
                UserEntity userEntity = U17UserCfg.getUser();
                if (userEntity != null) {
                    PushHelper.getInstance().removeAlias(String.valueOf(userEntity.getUserId()), PushHelper.ALIAS_TYPE);
                }
                U17UserCfg.setUser((UserEntity) null);
                U17UserCfg.setToken("");
                ComicPreLoadManager.getInstance().reset();
                FavouriteService.startAction(MelsavioApp.getApp().getApplicationContext(), 1048579);
                showToast("\"用户退出成功\"");
                mSignOut.setVisibility(View.GONE);
                getActivity().onBackPressed();
                break;
        }
    }
}
