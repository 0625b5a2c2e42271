/*
 * Shows and edits the signed-in user's account page. Stored user data is bound to the views, and
 * edits to gender, birthday, grade, profession, hobby tags and nickname are collected in the
 * shared pendingChanges map and sent to the update-info URL. A nickname is sent as soon as it is
 * confirmed; other edits go when the user leaves the page and confirms the save dialog. A new
 * avatar goes camera or gallery, then a system crop activity, then a multipart upload, with
 * temporary files under PORTRAIT_DIR that are deleted once the upload ends. onCreateView must
 * build the views and pickers before setClickListeners, because the listeners use them, and
 * onResume first binds the cached user and then asks the server for a fresh copy.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.gson.Gson;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.AddressManagementActivity;
import com.melsavio.comic.phone.activitys.ChangePwdActivity;
import com.melsavio.comic.phone.activitys.DuihuanmaActivity;
import com.melsavio.comic.phone.activitys.InvitingfriendsActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.dialog.ChangeNickNameDialog;
import com.melsavio.comic.phone.dialog.ChangePhotoDialog;
import com.melsavio.comic.phone.dialog.UserInfoConfirmDialog;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.commonui.flowtags.FlowTagLayout;
import com.melsavio.commonui.flowtags.OnTagSelectListener;
import com.melsavio.commonui.permission.PermissionUtils;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.HobbyEntity;
import com.melsavio.loader.entitys.HobbyItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.FileUtils;
import com.melsavio.utils.ImageUtil;
import com.melsavio.utils.SdkVersionUtils;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.U17TimeFormater;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.multipartrequest.MultipartRequest;
import com.melsavio.utils.multipartrequest.MultipartRequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the change-photo dialog's buttons and for three rows of its own
 * layout, and as the nickname dialog's callback through onNickNameConfirmed.
 */
public class UserInformationFragment extends BaseFragment implements View.OnClickListener, ChangeNickNameDialog.ChangeNickName {


    /**
     * SPHelper key for the hobby list: it is written after a successful load and read back when
     * the load fails.
     */
    public static final String PROPER_INFO_KEY = "key_proper_info";
    private static final String TAG = "UserInformationFragment";
    /**
     * Camera output files and crop output files are both created in this directory, and
     * clearPortraitCache deletes every file in it when an avatar upload finishes.
     */
    private static final String PORTRAIT_DIR = ContextUtil.getSdCardPath() + "/melsavio/portrait/";
    /**
     * These request codes are matched in onActivityResult, which routes gallery and camera results
     * into cropping and the crop result into uploading.
     */
    protected static final int REQUEST_CAMERA = 0x02; // 拍照
    protected static final int REQUEST_CROP = 0x03; // 截取图片
    protected static final int REQUEST_GALLERY = 0x04; // 从手机选择照片
    /**
     * Built anew on each tap of the avatar row and dismissed from onClick after a choice.
     */
    private ChangePhotoDialog changePhotoDialog;
    private ChangeNickNameDialog changeNickNameDialog;
    private TimePickerView birthdayPicker;
    private OptionsPickerView genderPicker;
    private OptionsPickerView<String> gradePicker;
    private OptionsPickerView<String> professionPicker;
    private ImageView properInfoExpandIcon;
    private LinearLayout genderLayout;

    private LinearLayout gradeLayout;
    private LinearLayout professionLayout;
    private UserInfoConfirmDialog confirmDialog;
    private TextView gradeText;
    private TextView professionText;
    private TextView gradeLabel;
    private TextView professionLabel;
    private FlowTagLayout firstHobbyLayout;
    private FlowTagLayout secondHobbyLayout;
    private HobbyTagAdapter firstHobbyAdapter;
    private HobbyTagAdapter secondHobbyAdapter;
    private List<HobbyEntity> hobbyEntities;
    private int avatarSize;
    private RelativeLayout signLayout;
    private RelativeLayout securityTitleLayout;
    private ImageView securityExpandIcon;
    private EditText edit_text;
    private TextView address;
    private LinearLayout addressManagment;
    private ImageView addressBtn;
    private LinearLayout addressPanel;
    private TextView invatation;
    private LinearLayout inviteLayout;
    private ImageView invitingfriendsbtn;
    private Button address_sureBtn;
    private LinearLayout securityLayout;
    private RelativeLayout vipManageLayout;
    private LinearLayout securityDetailLayout;
    private LinearLayout changePwLayout;
    private LinearLayout duihuanmaLayout;
    /**
     * Used only to turn the avatar upload's returnData JSON into a UserReturnData.
     */
    private Gson gson = new Gson();
    /**
     * Filled from string-array resources in initOptionPickers; the picker listeners turn the
     * chosen position back into a value through these lists.
     */
    private ArrayList<String> genderOptions = new ArrayList<>();
    private ArrayList<String> gradeOptions = new ArrayList<>();
    private ArrayList<String> professionOptions = new ArrayList<>();
    /**
     * Edits not yet sent, keyed by the field name the update request uses: nickname, gender,
     * birthday, edu, pro and typeids. The picker listeners remove a key when the user picks the
     * stored value again, so a non-empty map is what makes confirmExitWithSave show the save
     * dialog. The map is cleared after a submit succeeds or fails.
     */
    private HashMap<String, String> pendingChanges = new HashMap<>();
    /**
     * Type ids picked in the second hobby list; setItems seeds it from server state and
     * updateHobbyTypeIds replaces it after each user selection.
     */
    private List<Integer> secondHobbyTypeIds = new ArrayList<>();
    /**
     * Type ids picked in the first hobby list, kept the same way as the second list.
     */
    private List<Integer> firstHobbyTypeIds = new ArrayList<>();
    private TextView nicknameText;
    private TextView ageLabel;
    private TextView genderText;
    private ImageView genderImage;

    private TextView phoneText;
    private TextView birthdayText;
    private TextView ageText;
    private TextView constellationText;
    private TextView vipStatusText;
    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout phoneLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout ageLayout;
    private LinearLayout constellationLayout;
    private U17DraweeView avatarView;
    /**
     * Set only by createCameraOutputUri and read when a REQUEST_CAMERA result comes back, to tell
     * the crop step which file the camera wrote.
     */
    private Uri mCameraUri;
    private Uri mCropUri;
    /**
     * The crop activity's output file; the REQUEST_CROP result uploads whatever file this field
     * points to at that moment.
     */
    private File mTempPortraitFile;
    private View rootView;
    private String mTempPortraitPath;

    /**
     * listIndex is 0 for the first tag layout and 1 for the second. The method replaces that
     * list's ids with the type ids at the selected positions of hobbyEntities.get(listIndex), so
     * hobbyEntities must already hold that index. It then joins both lists into one
     * comma-separated value. Example: first list ids 3 and 5 with second list id 12 gives "3,5,12"
     * under key typeids.
     */
    private void updateHobbyTypeIds(int listIndex, List<Integer> selectedPositions) {
        // 列表重新选择之后，需要先把选取所有对应的typeIds都清除掉
        if (listIndex == 0) {
            firstHobbyTypeIds.clear();
        } else if (listIndex == 1) {
            secondHobbyTypeIds.clear();
        }
        HobbyEntity entity = hobbyEntities.get(listIndex);
        for (int position : selectedPositions) {
            // Positions whose entity has no item list, or whose item is null, are skipped rather
            // than adding an id.
            if ((entity.getItems() == null) || (entity.getItems().get(position) == null)) {
                continue;
            }
            HobbyItem item = entity.getItems().get(position);
            if (listIndex == 0) {
                firstHobbyTypeIds.add(item.getTypeId());
            } else if (listIndex == 1) {
                secondHobbyTypeIds.add(item.getTypeId());
            }
        }
        List<Integer> typeIds = new ArrayList<>();
        typeIds.addAll(firstHobbyTypeIds);
        typeIds.addAll(secondHobbyTypeIds);

        // Each id is appended with a trailing comma and the last comma is cut off, so "3,5,12,"
        // becomes "3,5,12".
        String value = "";
        for (Integer typeId : typeIds) {
            value += typeId + ",";
        }
        value = value.length() > 0 ? value.substring(0, value.length() - 1) : value;
        // With nothing selected in either list the value sent is "-1" rather than an empty string.
        if (TextUtils.isEmpty(value)) {
            value = "-1";
        }
        // Writing typeids here is the only way hobby changes reach pendingChanges, so the ids
        // seeded by setItems alone never trigger a submit.
        pendingChanges.put("typeids", value);
    }




    /**
     * 裁剪选中的头像图片
     */
    private void cropAvatarImage(Uri scrUri) {
        // A null source URI does nothing. Document URIs from the media documents provider are
        // looked up in MediaStore to get a file path, which is then wrapped in a content URI. Any
        // other URI, such as the camera's file URI, is handed to the crop activity as it is. Both
        // paths ask for a 1:1 crop scaled to 200x200 pixels.
        if (scrUri != null) {
            try {
                // DocumentsContract.isDocumentUri exists only from API 19, so older devices always
                // take the direct branch.
                if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this.getContext(), scrUri)) {
                    //4.4以后新版本的选择图片的方式，使用contentprovider构建的
                    if ("com.android.providers.media.documents".equals(scrUri.getHost())) { // MediaProvider
                        // 使用':'分割
                        String id = DocumentsContract.getDocumentId(scrUri);
                        String[] columns = {MediaStore.Images.Media.DATA};
                        // A media document id has the form "type:id", so "image:42" gives "42" and
                        // the selection "_id=42".
                        String idTemp = id.split(":")[1];
                        String sel = MediaStore.Images.Media._ID + "=" + idTemp;
                        // Only the DATA column is asked for; it holds the image's file path.
                        Cursor cursor = this.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, sel, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(columns[0]);
                            String imagePath = cursor.getString(columnIndex);
                            if (!TextUtils.isEmpty(imagePath)) {
                                // The file path is turned back into a content URI through
                                // FileUtils with the app package as authority, so the crop
                                // activity reads the file through the app rather than by path.
                                Uri contentUri = FileUtils.getUriForFile(U17AppCfg.getContext(), "com.melsavio.comic.phone", new File(imagePath));
                                Intent intent = new Intent("com.android.camera.action.CROP");
                                intent.setDataAndType(contentUri, "image/*");
                                intent.putExtra("crop", "true");
                                intent.putExtra("aspectX", 1);
                                intent.putExtra("aspectY", 1);
                                intent.putExtra("outputX", 200);
                                intent.putExtra("outputY", 200);
                                // createCropOutputUri also sets mTempPortraitFile as a side
                                // effect, and the REQUEST_CROP result uploads that file; if
                                // storage is not mounted it returns null after a toast.
                                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createCropOutputUri(contentUri));
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                if (SdkVersionUtils.isAtLeastNougat()) {
                                    // From Nougat on the crop activity needs a read grant for the
                                    // content URI passed as its data.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // If no activity handles the crop action here, the
                                // ActivityNotFoundException reaches the outer catch, which shows
                                // the same toast as the inner one.
                                startActivityForResult(intent, REQUEST_CROP);
                            }
                        }
                        cursor.close();
                    }
                } else {
                    // Direct branch: the incoming URI is used as crop input without being resolved
                    // to a path.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(scrUri, "image/*");
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createCropOutputUri(scrUri));
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 200);
                    intent.putExtra("outputY", 200);
                    // Asks the crop activity to scale the image, and to scale up smaller images,
                    // to fill the 200x200 output.
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);//黑边
                    try {
                        // A missing crop app here gives a toast; in the document branch the outer
                        // catch gives the same toast.
                        startActivityForResult(intent, REQUEST_CROP);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "未找到相关应用剪裁图片", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "未找到相关应用剪裁图片", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the cropped file as the multipart field "file" to the update-info URL while a progress
     * dialog shows. A response counts as success only when the top-level code is 1 and
     * data.stateCode is 1; then data.returnData is parsed, saved as the current user, and the
     * avatar and nickname are re-bound. Each callback that runs while the activity is alive
     * dismisses the dialog and clears the portrait directory.
     */
    private void uploadAvatar(final File file) {
        ((BaseActivity) getActivity()).showProgressDialog("请稍等", "正在为您配置形象...");
        String url = U17NetCfg.getUpdateUserInfoUrl(getContext());
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("file", file);
        MultipartRequest request = new MultipartRequest(
                Request.Method.DEPRECATED_GET_OR_POST, params, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The activity may have finished while the request was in flight; then the
                        // callback does nothing, not even clearing the cache.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                JSONObject jsonObject = new JSONObject(response);

                                // optInt gives 0 for a missing code, so a response without one
                                // takes the server-error branch.
                                int code = jsonObject.optInt("code");
                                // When code or stateCode is not 1, data is cleared so the parsing
                                // below is skipped.
                                JSONObject data = jsonObject;
                                // Setting data to null on either failure lets one null check below
                                // decide whether to parse.
                                if (code != 1) {
                                    Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
                                    data = null;
                                } else {
                                    data = jsonObject.optJSONObject("data");
                                    // A second status sits inside data; when it is not 1 the
                                    // server's own message is shown instead of the generic error.
                                    if (data.optInt("stateCode") != 1) {
                                        Toast.makeText(getActivity(), data.optString("message"), Toast.LENGTH_SHORT).show();
                                        data = null;
                                    } else {
                                        data = data.optJSONObject("returnData");
                                    }
                                }

                                if (data != null) {
                                    // 更新了用户信息之后，本地的用户信息也需要做一次更新
                                    UserReturnData userReturnData = gson.fromJson(data.toString(), UserReturnData.class);
                                    UserEntity entity = userReturnData.getUser();
                                    U17UserCfg.saveUser(entity);
                                    Toast.makeText(getActivity(), "新形象get！", Toast.LENGTH_SHORT).show();
                                    // refreshUserInfo reads the user back from U17UserCfg, which
                                    // saveUser has just updated, so the new face URL is what gets
                                    // loaded.
                                    refreshUserInfo();
                                }
                            } catch (Exception e) {
                                // Any parse failure, including missing data or returnData objects,
                                // ends here without a toast; the cache is still cleared below.
                                e.printStackTrace();
                            }
                            // Runs after the try, so temporary portrait files are deleted whether
                            // or not the response parsed.
                            clearPortraitCache();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                            Toast.makeText(getActivity(), "头像上传失败", Toast.LENGTH_SHORT).show();
                            clearPortraitCache();
                        }
                    }
                });
        // 5000 ms timeout with one retry and multiplier 1.0; Volley's DefaultRetryPolicy grows the
        // timeout by itself times the multiplier, so the retry waits 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Tagging with the fragment lets onDestroyView cancel this upload through cancelAll(this).
        request.setTag(this);
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).addToRequestQueue(request);
    }

    /**
     * Binding needs exactly two hobby groups: index 0 feeds the first tag layout and index 1 the
     * second, matching the listIndex used by updateHobbyTypeIds.
     */
    private void bindHobbyLists(List<HobbyEntity> dataList) {
        // 固定绑定两个列表
        if (dataList.size() == 2) {
            HobbyEntity firstHobby = dataList.get(0);
            // setItems also seeds firstHobbyTypeIds from items whose state is 1.
            firstHobbyAdapter.setItems(firstHobby.getItems());
            HobbyEntity secondHobbyEntity = dataList.get(1);
            secondHobbyAdapter.setItems(secondHobbyEntity.getItems());
        } else {
            // Any other count, including a single group, binds nothing.
            onHobbyListEmpty();
        }

    }

    /**
     * 提交修改之前的个人信息
     *
     * @param finishAfter 是否在提交之后就结束此activity
     */
    private void submitUserInfo(final boolean finishAfter) {
        // 如果没有提交修改之前的内容，就不会提交修改了
        if (!DataTypeUtils.isEmpty(pendingChanges)) {
            // Sends every entry of pendingChanges in one request and does nothing when the map is
            // empty. With finishAfter true, the activity finishes 200 ms after success; the map is
            // cleared on both success and error, so after an error the edits are gone and leaving
            // the page no longer asks to save.
            String url = U17NetCfg.getUpdateUserInfoUrl(getActivity());
            ((BaseActivity) getActivity()).showProgressDialog("请稍等", "正在上传信息...");
            // The map itself is passed as the last argument of loadWithHeaderPair, so it must not
            // change until a callback has run.
            GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, UserReturnData.class).loadWithHeaderPair(new
                    GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // The callbacks may arrive after the fragment or activity has gone;
                            // then they return without touching views or the map.
                            if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            pendingChanges.clear();
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onSuccess(UserReturnData data) {
                            if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                            // Must run before pendingChanges.clear below, because it reads the new
                            // nickname out of the map.
                            refreshNicknameText();
                            // 更新了用户信息之后，本地的用户信息也需要做一次更新
                            U17UserCfg.saveUser(data.getUser());
                            showToast("修改个人信息成功");
                            pendingChanges.clear();
                            if (finishAfter) {
                                // The activity is checked again when the delayed task runs, since
                                // it may have finished during the 200 ms.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            getActivity().finish();
                                        }
                                    }
                                }, 200);
                            }
                        }


                    }, getActivity(), null, pendingChanges);

        }
    }


    /**
     * Builds the crop output file in PORTRAIT_DIR, named "userCover_crop_", a 14-digit
     * yyyyMMddHHmmss timestamp and the source image's extension. Example: a source path ending
     * "a.png" gives a name ending ".png", and a path with no extension falls back to ".jpg". It
     * sets mTempPortraitPath, mTempPortraitFile and mCropUri, and returns null after a toast when
     * external storage is not mounted.
     */
    private Uri createCropOutputUri(Uri uriFrom) {
        String state = Environment.getExternalStorageState();
        Uri uri = null;
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
        } else {
            File ff = new File(PORTRAIT_DIR);
            if (!ff.exists()) {
                // Creates the portrait directory and its parents on first use; the return value is
                // not checked.
                ff.mkdirs();
            }
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Two path resolvers are tried in turn because a URI may not map to a path through the
            // first one.
            String imagePath = ImageUtil.uriToPath(uriFrom);
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = ImageUtil.getPathFromUri(getActivity(), uriFrom);
            }
            String extension = FileUtils.ext(imagePath);
            if (TextUtils.isEmpty(extension)) {
                extension = "jpg";
            }
            String fileNameCrop = "userCover_crop_" + timestamp + "." + extension;
            mTempPortraitPath = PORTRAIT_DIR + fileNameCrop;
            mTempPortraitFile = new File(mTempPortraitPath);
            mCropUri = Uri.fromFile(mTempPortraitFile);
            uri = mCropUri;
        }
        return uri;
    }

    /**
     * Does nothing for a null user. Loads the hobby options only when none are held in memory,
     * loads the avatar at avatarSize through the Drawee controller, and fills nickname, gender,
     * birthday, age, constellation, phone and VIP status. Values waiting in pendingChanges win
     * over the server's, so edits survive the rebinding that onResume and fetchUserInfo both do.
     */
    private void bindUserInfo(UserEntity entity) {
        if (entity != null) {
            if (DataTypeUtils.isEmpty(hobbyEntities)) {
                loadHobbyOptions();
            }
            // avatarSize is set in onCreate, so this request uses the 61 dp size in pixels.
            ImageRequest avatarRequest = new ImageRequest(entity.getFace(), avatarSize, "/melsavio/cache/static");
            DraweeController draweeController = MelsavioApp.getDraweeControllerBuilder().setImageRequest(avatarRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            avatarView.setController(draweeController);

            nicknameText.setText(entity.getNickname());
            // bindBirthdayInfo below sets the gender text again without this empty check and also
            // updates the gender icon.
            if (!entity.getGender().equals("")) {
                if (pendingChanges.containsKey("gender")) {
                    genderText.setText(pendingChanges.get("gender"));
                } else {
                    genderText.setText(entity.getGender());
                }
            }
            bindBirthdayInfo(entity);
            bindPhoneNumber(entity);

            // Status mapping: signType 0 shows not enabled; 9 shows frozen when groupUser is 2 and
            // enabled otherwise; any other value shows enabled. onActivityResult repeats the same
            // mapping.
            switch (entity.getSignType()) {
                case 0:
                    vipStatusText.setText("未开启");
                    break;
                case 9:
                    if (entity.getGroupUser() == 2) {
                        vipStatusText.setText("冻结");
                    } else {
                        vipStatusText.setText("已开启");
                    }
                    break;
                default:
                    vipStatusText.setText("已开启");
                    break;
            }

        }
    }

    /**
     * "保密" hides the icon; "男" shows the boy icon, and every other value, empty included, shows
     * the girl icon.
     */
    private void updateGenderIcon(String gender) {
        if (TextUtils.equals(gender, "保密")) {
            genderImage.setVisibility(View.GONE);
            return;
        }
        genderImage.setVisibility(View.VISIBLE);
        genderImage.setImageResource(TextUtils.equals("男", gender) ? R.mipmap.icon_boy : R.mipmap.icon_girl);
    }

    /**
     * Besides the birthday, also binds the gender text and icon. A pending birthday wins over the
     * stored one. A null birthday, or one starting with "0" such as an all-zero date, shows the
     * placeholder; age comes from the same string and is shown as "0" when not positive.
     */
    private void bindBirthdayInfo(UserEntity entity) {
        if (pendingChanges.containsKey("gender")) {
            genderText.setText(pendingChanges.get("gender"));
        } else {
            genderText.setText(entity.getGender());
        }
        updateGenderIcon(genderText.getText().toString().trim());
        String birthday = null;
        if (pendingChanges.containsKey("birthday")) {
            birthday = pendingChanges.get("birthday");
        } else {
            birthday = entity.getBirthday();
        }
        if (birthday == null || birthday.startsWith("0")) {
            birthdayText.setText("暂无");
        } else {
            birthdayText.setText(birthday);
        }

        Date date = U17TimeFormater.parseDate(birthday);
        int age = U17TimeFormater.getAge(date);
        if (age <= 0) {
            ageText.setText("0");
        } else {
            ageText.setText("" + age);
        }
        // When the birthday string does not parse to a date, the constellation is taken from the
        // entity instead.
        if (date != null) {
            constellationText.setText(U17TimeFormater.constellation(date));
        } else {
            constellationText.setText(U17TimeFormater.getConstellation(entity));
        }
    }

    /**
     * The new nickname goes into the map and is submitted at once together with any other pending
     * edits, without closing the page.
     */
    private void saveNickname(String content) {
        pendingChanges.put("nickname", content);
        submitUserInfo(false);
    }

    /**
     * The toolbar becomes the activity's support action bar. Its back arrow goes through
     * confirmExitWithSave, the same path as the back key, so unsaved edits are offered for saving
     * either way.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.include_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(getContext());
                    confirmExitWithSave();
                }
            });
        }
        // The title view and the hidden right button are looked up inside the toolbar, which must
        // come from the include_toolbar layout.
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
        title.setText("账户管理");
        toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);

    }


    /**
     * A new dialog is created on each tap; the confirmed text comes back through
     * onNickNameConfirmed.
     */
    private void showChangeNicknameDialog() {
        changeNickNameDialog = new ChangeNickNameDialog(getActivity());
        changeNickNameDialog.setNickNameListener(this);
        changeNickNameDialog.show();
    }

    @Override
    public void onNickNameConfirmed(String content) {
        saveNickname(content);
    }

    /**
     * With pending edits, a dialog offers to save, which submits and finishes after success, or to
     * cancel, which finishes and drops the edits. With nothing pending, closePage from
     * BaseFragment runs directly.
     */
    private void confirmExitWithSave() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!DataTypeUtils.isEmpty(pendingChanges)) {
            confirmDialog = new UserInfoConfirmDialog(getContext());
            confirmDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SoundPoolManager.getInstance().play(getContext());
                    // Any other button id from the dialog leaves the page open with the edits
                    // still pending.
                    if (which == R.id.id_update_info_ok) {
                        submitUserInfo(true);
                    } else if (which == R.id.id_update_info_cancel) {
                        getActivity().finish();
                    }
                }
            });
            confirmDialog.show();
        } else {
            closePage();
        }
    }

    /**
     * Asks for any openable image through a chooser; the picked URI comes back as the data of the
     * REQUEST_GALLERY result.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_GALLERY);
    }


    /**
     * Same directory and naming as createCropOutputUri but always ".jpg". The one file is both the
     * camera output and, through mCameraUri, the crop input. cropAvatarImage then calls
     * createCropOutputUri, which replaces mTempPortraitFile and mCropUri with a new crop output
     * file.
     */
    private Uri createCameraOutputUri() {
        String state = Environment.getExternalStorageState();
        Uri uri = null;
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
        } else {
            File ff = new File(PORTRAIT_DIR);
            if (!ff.exists()) {
                ff.mkdirs();
            }
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileNameCrop = "userCover_crop_" + timestamp + ".jpg";
            mTempPortraitPath = PORTRAIT_DIR + fileNameCrop;
            mTempPortraitFile = new File(mTempPortraitPath);
            Uri fromFile = Uri.fromFile(mTempPortraitFile);
            mCropUri = fromFile;
            mCameraUri = fromFile;
            uri = mCropUri;
        }
        return uri;
    }

    /**
     * Called after a successful upload. Re-reads the saved user and re-binds only the avatar and
     * nickname; with no saved user the activity is finished.
     */
    private void refreshUserInfo() {
        UserEntity entity = U17UserCfg.getUser();
        if (entity == null) {
            getActivity().finish();
        } else {
            ImageRequest avatarRequest = new ImageRequest(entity.getFace(), avatarSize, "/melsavio/cache/static");
            DraweeController draweeController = MelsavioApp.getDraweeControllerBuilder().setImageRequest(avatarRequest)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            avatarView.setController(draweeController);
            nicknameText.setText(entity.getNickname());
        }
    }

    /**
     * Deletes each entry directly in PORTRAIT_DIR, both camera and crop files. File.delete does
     * not remove a non-empty directory, and failed deletes are ignored.
     */
    private void clearPortraitCache() {
        File ff = new File(PORTRAIT_DIR);
        if (ff.exists()) {
            File[] files = ff.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    file.delete();
                }
            }
        }
    }

    /**
     * Only the nickname is copied into its view here; other pending fields were already shown by
     * their picker listeners.
     */
    private void refreshNicknameText() {
        if (pendingChanges.size() > 0 && pendingChanges.containsKey("nickname")) {
            String newNickname = pendingChanges.get("nickname");
            nicknameText.setText(newNickname);
        }
    }


    /**
     * listType 1 ties the adapter to secondHobbyTypeIds and any other value to firstHobbyTypeIds;
     * initViews creates one adapter of each type.
     */
    private class HobbyTagAdapter extends BaseAdapter {
        private Context context;
        private List<HobbyItem> items = new ArrayList<>();
        private int listType;

        public HobbyTagAdapter(Context context, int listType) {
            this.context = context;
            this.listType = listType;
        }

        /**
         * Copies the items into the adapter's own list. Items with state 1 reset the id list that
         * belongs to this adapter, so a later update for the other list still joins the server's
         * choices.
         */
        public void setItems(List<HobbyItem> items) {
            this.items.clear();
            this.items.addAll(items);
            // Items already selected on the server (state 1) seed the matching id list once here.
            List<Integer> typeIds = listType == 1 ? secondHobbyTypeIds : firstHobbyTypeIds;
            typeIds.clear();
            for (HobbyItem item : items) {
                if (item != null && item.getState() == 1) {
                    typeIds.add(item.getTypeId());
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. Both the text and its row are marked selected from the
         * item's server state, so the tag layout draws the server's choices first.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.user_proper_info_tag_item, parent, false);
            }
            TextView tvContent = (TextView) view.findViewById(R.id.id_tv_tag);
            HobbyItem data = items.get(position);
            tvContent.setText(data.getContent());
            tvContent.setSelected(data.getState() == 1);
            view.setSelected(data.getState() == 1 ? true : false);
            return view;
        }
    }

    /**
     * On success with a non-empty list, the list is kept in hobbyEntities, cached under
     * PROPER_INFO_KEY and bound. On error, the cached list is read back and bound if it has
     * entries. An empty success changes nothing.
     */
    private void loadHobbyOptions() {
        String url = U17NetCfg.getHobbyListUrl(getContext());
        GsonVolleyLoaderFactory.createListLoader(getActivity(), url, HobbyEntity.class).load(new
                GsonVolleyLoaderForList.GsonListLoaderCallback<HobbyEntity>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hobbyEntities = SPHelper.getList(PROPER_INFO_KEY, HobbyEntity.class);
                        if (hobbyEntities.size() > 0) {
                            bindHobbyLists(hobbyEntities);
                        }
                    }

                    @Override
                    public void onSuccess(List<HobbyEntity> resultList) {
                        if (!DataTypeUtils.isEmpty(resultList)) {
                            hobbyEntities = resultList;
                            SPHelper.putList(PROPER_INFO_KEY, resultList);
                            bindHobbyLists(resultList);
                        }
                    }
                }, getActivity());
    }

    private void onHobbyListEmpty() {
    }


    /**
     * Years range from 1900 to the current year and the wheel opens on today. No select listener
     * is given here; setClickListeners adds it.
     */
    private void initBirthdayPicker() {

        // 时间选择器 ，自定义时间选择器
        Calendar calendar = Calendar.getInstance();
        int endYear = calendar.get(Calendar.YEAR);
        birthdayPicker = new TimePickerView.Builder(getActivity(), null)
                .setRange(1900, endYear)//起始年
                .isDialog(false)
                .isCenterLabel(true)
                .setDate(calendar)
                .setTitleText("请选择日期")
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .build();
    }

    /**
     * Builds the gender, grade and profession wheels as in-page pickers with initial positions 1,
     * 5 and 1, and fills their option lists from string-array resources. Each select listener in
     * setClickListeners reads the value at the chosen index of the matching list.
     */
    private void initOptionPickers() {
        // 性别
        genderPicker = new OptionsPickerView.Builder(getActivity(), null)
                .isDialog(false)
                .isCenterLabel(true)
                .setTitleText("选择性别")
                .setCancelText("")
                .setSelectOptions(1)
                .build();
        genderPicker.setPicker(genderOptions);
        genderOptions.addAll(Arrays.asList(getResources().getStringArray(R.array.user_info_sex)));
        gradePicker = new OptionsPickerView.Builder(getContext(), null)
                .isDialog(false)
                .isCenterLabel(true)
                .setCancelText("")
                .setSelectOptions(5)
                .build();
        gradePicker.setPicker(gradeOptions);
        gradeOptions.addAll(Arrays.asList(getResources().getStringArray(R.array.user_info_grade_array)));
        professionPicker = new OptionsPickerView.Builder(getContext(), null)
                .isDialog(false)
                .isCenterLabel(true)
                .setCancelText("")
                .setSelectOptions(1)
                .build();
        professionPicker.setPicker(professionOptions);
        professionOptions.addAll(Arrays.asList(getResources().getStringArray(R.array.user_info_profession_array)));
    }

    /**
     * Skipped when there is no session key or no cached user. On success it saves both the session
     * key and the user, then re-binds the page. Errors are ignored, leaving the cached values on
     * screen.
     */
    private void fetchUserInfo() {
        if (TextUtils.isEmpty(U17UserCfg.getSessionKey()) || U17UserCfg.getUser() == null) {
            return;
        }
        String url = U17NetCfg.getUserInfoUrl(getContext());
        GsonVolleyLoaderFactory.createObjectLoader(getContext(), url, UserReturnData.class).load(new
                GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(UserReturnData data) {
                        // The response may arrive after the page has gone; then nothing is saved.
                        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (data == null || data.getUser() == null) {
                            return;
                        }
                        // 更新了用户信息之后，本地的sessionkey和用户信息都需要做一次更新
                        U17UserCfg.saveSessionKey(data.getSesionkey());
                        UserEntity entity = data.getUser();
                        U17UserCfg.saveUser(entity);
                        bindUserInfo(entity);

                    }
                }, UserInformationFragment.this);
    }


    /**
     * Must run after rootView is inflated. The two hobby adapters get listType 0 and 1, matching
     * the listIndex that updateHobbyTypeIds receives for each tag layout.
     */
    public void initViews() {
        initToolbar();
        addressManagment = (LinearLayout) rootView.findViewById(R.id.id_user_adress_layout);
        edit_text = (EditText) rootView.findViewById(R.id.edit_text);
        address_sureBtn = (Button) rootView.findViewById(R.id.address_sureBtn);
        addressPanel = (LinearLayout) rootView.findViewById(R.id.addressPanel);
        address = (TextView) rootView.findViewById(R.id.address_text);
        inviteLayout = (LinearLayout) rootView.findViewById(R.id.id_user_friends_layout);
        invatation = (TextView) rootView.findViewById(R.id.id_user_invatation);
        invitingfriendsbtn = (ImageView) rootView.findViewById(R.id.invitingfriends_btn);
        changePwLayout = (LinearLayout) rootView.findViewById(R.id.id_user_change_pw_layout);
        duihuanmaLayout = (LinearLayout) rootView.findViewById(R.id.id_user_duihuanma_layout);


        avatarLayout = (LinearLayout) rootView.findViewById(R.id.id_user_header_layout);
        avatarView = (U17DraweeView) rootView.findViewById(R.id.id_user_info_header);

        nicknameLayout = (LinearLayout) rootView.findViewById(R.id.id_user_nick_name_layout);
        nicknameText = (TextView) rootView.findViewById(R.id.id_user_info_nick_name);

        genderLayout = (LinearLayout) rootView.findViewById(R.id.id_user_gender_layout);
        genderText = (TextView) rootView.findViewById(R.id.id_user_info_gender);
        genderImage = (ImageView) rootView.findViewById(R.id.id_user_gender_image);

        birthdayLayout = (LinearLayout) rootView.findViewById(R.id.id_user_birthday_layout);
        birthdayText = (TextView) rootView.findViewById(R.id.id_user_info_birthday);
        ageLayout = (LinearLayout) rootView.findViewById(R.id.id_user_age_layout);
        ageText = (TextView) rootView.findViewById(R.id.id_user_info_age);
        constellationLayout = (LinearLayout) rootView.findViewById(R.id.id_user_constellation_layout);
        constellationText = (TextView) rootView.findViewById(R.id.id_user_info_constellation);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.id_user_phone_layout);
        phoneText = (TextView) rootView.findViewById(R.id.id_user_info_phone_number);
        vipManageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_myVIP_manage);
        vipStatusText = (TextView) rootView.findViewById(R.id.id_vip_continue_manager);

        securityTitleLayout = (RelativeLayout) rootView.findViewById(R.id.id_user_security_title);
        securityExpandIcon = (ImageView) rootView.findViewById(R.id.id_user_security_info_expand);
        properInfoExpandIcon = (ImageView) rootView.findViewById(R.id.id_user_proper_info_expand);
        gradeLayout = (LinearLayout) rootView.findViewById(R.id.id_user_grade_layout);
        gradeText = (TextView) rootView.findViewById(R.id.id_user_info_grade);
        professionLayout = (LinearLayout) rootView.findViewById(R.id.id_user_profession_layout);
        professionText = (TextView) rootView.findViewById(R.id.id_user_info_profession);
        firstHobbyLayout = (FlowTagLayout) rootView.findViewById(R.id.id_user_first_hobby);
        secondHobbyLayout = (FlowTagLayout) rootView.findViewById(R.id.id_user_second_hobby);
        firstHobbyAdapter = new HobbyTagAdapter(getContext(), 0);
        secondHobbyAdapter = new HobbyTagAdapter(getContext(), 1);
        firstHobbyLayout.setAdapter(firstHobbyAdapter);
        secondHobbyLayout.setAdapter(secondHobbyAdapter);
        securityDetailLayout = (LinearLayout) rootView.findViewById(R.id.id_security_expand_detail);
    }

    /**
     * An empty phone number hides the text view; a null number string would throw at equals.
     */
    public void bindPhoneNumber(final UserEntity entity) {
        if (null == entity) return;
        if (entity.getPhoneNumber().equals("")) {
            phoneText.setVisibility(View.GONE);
        } else {
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(entity.getPhoneNumber());
        }
    }


    /**
     * Needs the views from initViews and the pickers from initBirthdayPicker and
     * initOptionPickers, which is the order onCreateView follows. Most rows play the click sound
     * first.
     */
    public void setClickListeners() {
        rootView.findViewById(R.id.id_user_proper_info_title).setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        OnTagSelectListener hobbySelectListener = new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // One listener serves both tag layouts, and the layout's identity picks index 0 or
                // 1.
                updateHobbyTypeIds(parent == firstHobbyLayout ? 0 : 1, selectedList);
            }
        };
        // Multi-select mode lets several tags per layout be chosen, and each change reports the
        // full list of selected positions.
        firstHobbyLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        secondHobbyLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        firstHobbyLayout.setOnTagSelectListener(hobbySelectListener);
        secondHobbyLayout.setOnTagSelectListener(hobbySelectListener);
        duihuanmaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                startActivity(new Intent(getActivity(), DuihuanmaActivity.class));
            }
        });
        changePwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.start(getContext());
            }
        });
        address_sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // The typed address only updates this text view; it is never added to
                // pendingChanges.
                if (TextUtils.isEmpty(edit_text.getText().toString()))
                    address.setText("暂无");
                else
                    address.setText(edit_text.getText());
                addressPanel.setVisibility(View.GONE);
            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                addressPanel.setVisibility(View.GONE);
            }
        });
        addressManagment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                Intent intent = new Intent(getContext(), AddressManagementActivity.class);
                getActivity().startActivity(intent);

            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                startActivity(new Intent(getActivity(), InvitingfriendsActivity.class));
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolManager.getInstance().play(getContext());
                changePhotoDialog = new ChangePhotoDialog(getActivity());
                changePhotoDialog.setClickListener(UserInformationFragment.this);
                changePhotoDialog.show();

            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Editing is allowed only when the saved user's isCanNicknameEdit is true.
                // Otherwise groupUser 0 and 1 each get their own toast, and other values get no
                // feedback.
                UserEntity entity = U17UserCfg.getUser();
                if (entity != null) {
                    int groupUser = entity.getGroupUser();
                    if (entity.isCanNicknameEdit()) {
                        showChangeNicknameDialog();
                    } else {
                        if (groupUser == 0) {
                            Toast.makeText(getActivity(), "每月可以修改一次昵称", Toast.LENGTH_SHORT).show();
                        } else if (groupUser == 1) {
                            Toast.makeText(getActivity(), "VIP用户只可以修改一次", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (U17UserCfg.getUser() != null) {
                    MobclickAgent.onEvent(getContext(), "user_modify_mobile_num_click_V3");
                    // The phone-binding page replaces this one inside id_fragment_content.
                    showFragment(getActivity(), R.id.id_fragment_content, BindingPhoneNumberFragment.class.getName(), null, true);
                }
            }
        });
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                genderPicker.show();
            }
        });

        // The VIP row is hidden, although its click listener is still set up below.
        vipManageLayout.setVisibility(View.GONE);
        vipManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolManager.getInstance().play(getContext());
                Bundle bundle = new Bundle();
                bundle.putInt("ui_tag", 0x06);
                bundle.putString("from", "user_center");
                // Opens the pay screen from this fragment with the given bundle, so any result it
                // sends comes back to this fragment's onActivityResult.
                PayActivity.launchFromFragmentWithArgs(UserInformationFragment.this, bundle);
            }
        });


        birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Needs a saved user, since the chosen date is compared with the stored birthday
                // below.
                if (date == null || U17UserCfg.getUser() == null) {
                    return;
                }
                // A future date is replaced by the current moment, so age and constellation are
                // never computed from a date after today.
                Date nowDate = new Date(System.currentTimeMillis());
                if (date.getTime() > nowDate.getTime()) {
                    date = nowDate;
                }

                String dateStr = U17TimeFormater.formatDate(date);
                birthdayText.setText(dateStr);

                int age = U17TimeFormater.getAge(date);

                if (age <= 0) {
                    ageText.setText("0");
                } else {
                    ageText.setText("" + age);
                }
                // Date.getMonth is zero-based, so a March 21 date gives getMonth 2 and the call
                // receives 3 and 21.
                constellationText.setText(U17TimeFormater.getConstellationName(date.getMonth() + 1, date.getDate()));

                // Picking the stored birthday again removes the pending key, so reverting an edit
                // leaves nothing to save.
                if (TextUtils.equals(U17UserCfg.getUser().getBirthday(), dateStr)) {
                    if (pendingChanges.containsKey("birthday")) {
                        pendingChanges.remove("birthday");
                    }
                } else {
                    pendingChanges.put("birthday", dateStr);
                }
            }
        });

        // The chosen index is checked against genderOptions before use; matching the stored gender
        // clears the pending key, otherwise the gender is stored and an analytics event is sent.
        genderPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                UserEntity entity = U17UserCfg.getUser();
                if (entity == null || DataTypeUtils.isEmpty(genderOptions)) {
                    return;
                }
                if (options1 < 0 || options1 > genderOptions.size() - 1) {
                    return;
                }
                String gender = genderOptions.get(options1);
                genderText.setText(gender);
                updateGenderIcon(gender);
                if (TextUtils.equals(U17UserCfg.getUser().getGender(), gender)) {
                    if (pendingChanges.containsKey("gender")) {
                        pendingChanges.remove("gender");
                    }
                } else {
                    pendingChanges.put("gender", gender);
                    MobclickAgent.onEvent(getContext(), "user_gender_click_V3");

                }

            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                birthdayPicker.show();
                MobclickAgent.onEvent(getContext(), "user_birthday_click_V3");
            }
        });
        // The constellation row opens the same birthday picker, because the constellation is
        // derived from the birthday.
        constellationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                birthdayPicker.show();
                MobclickAgent.onEvent(getContext(), "user_constellation_click_V3");
            }
        });
        // Toggles the security section and swaps the arrow icon to match its new state.
        securityTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (securityDetailLayout.getVisibility() == View.VISIBLE) {
                    securityDetailLayout.setVisibility(View.GONE);
                    securityExpandIcon.setImageResource(R.mipmap.user_info_more);
                } else {
                    securityDetailLayout.setVisibility(View.VISIBLE);
                    securityExpandIcon.setImageResource(R.mipmap.user_info_expand);
                }
            }
        });

        gradePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                UserEntity entity = U17UserCfg.getUser();
                if (entity == null || DataTypeUtils.isEmpty(gradeOptions)) {
                    return;
                }
                if (option1 < 0 || option1 > gradeOptions.size() - 1) {
                    return;
                }
                String value = gradeOptions.get(option1);
                gradeText.setText(value);
                // Grades are stored as 1-based codes, so wheel index 4 is compared with grade 5
                // and, when it differs, stored as edu "5".
                if (U17UserCfg.getUser().getGrade() == option1 + 1) {
                    if (pendingChanges.containsKey("edu")) {
                        pendingChanges.remove("edu");
                    }
                } else {
                    pendingChanges.put("edu", "" + (option1 + 1));
                }
            }
        });
        professionPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                UserEntity entity = U17UserCfg.getUser();
                if (entity == null || DataTypeUtils.isEmpty(professionOptions)) {
                    return;
                }
                if (option1 < 0 || option1 > professionOptions.size() - 1) {
                    return;
                }
                String value = professionOptions.get(option1);
                professionText.setText(value);
                // Professions use the same 1-based coding under key pro: index 0 is compared with
                // and stored as 1.
                if (U17UserCfg.getUser().getProfession() == option1 + 1) {
                    if (pendingChanges.containsKey("pro")) {
                        pendingChanges.remove("pro");
                    }
                } else {
                    pendingChanges.put("pro", "" + (option1 + 1));
                }
            }
        });
    }

    /**
     * Runs only when PermissionUtils reports the camera permission as granted, and only on devices
     * with a back or front camera. The camera writes to the file from createCameraOutputUri, and
     * the result returns as REQUEST_CAMERA.
     */
    public void openCameraForAvatar() {
        if (PermissionUtils.requestCameraPermission(((BaseActivity) getActivity()))) {
            try {
                PackageManager manager = getActivity().getPackageManager();
                if (manager.hasSystemFeature("android.hardware.camera")
                        || manager.hasSystemFeature("android.hardware.camera.front")) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            } catch (ActivityNotFoundException e) {
                // Shown when no activity handles the capture intent.
                showToast("您的照相设备出现问题，请重新启动后再试！");
            }
        }
    }


    /**
     * Handles three groups of results in turn: request 0 with a result other than 1 finishes the
     * activity; request 4097 with result 291 clears stale comic detail and re-renders the VIP
     * status; any RESULT_OK is then routed by avatar request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode != 1) {
                getActivity().finish();

            }
        }
        if (requestCode == 4097 && resultCode == 291) {
            ComicPreLoadManager.getInstance().clearStaleComicDetail();
            UserEntity userEntity = U17UserCfg.getUser();
            // vipStatusText is null-checked because results can arrive before the view exists.
            if (userEntity != null && vipStatusText != null) {
                switch (userEntity.getSignType()) {
                    case 0:
                        vipStatusText.setText("未开启");
                        break;
                    case 9:
                        if (userEntity.getGroupUser() == 2) {
                            vipStatusText.setText("冻结");
                        } else {
                            vipStatusText.setText("已开启");
                        }
                        break;
                    default:
                        vipStatusText.setText("已开启");
                        break;
                }
            }
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_GALLERY: // 从相册选取
                        // The gallery result carries the picked image URI in its data intent.
                        cropAvatarImage(data.getData());
                        break;
                    case REQUEST_CAMERA: // 拍照
                        // The camera result is read from the URI stored before the camera started,
                        // since the image was written to that file.
                        cropAvatarImage(mCameraUri);
                        break;
                    case REQUEST_CROP:
                        try {
                            // Uploads the file named by createCropOutputUri, which the crop
                            // activity wrote to.
                            uploadAvatar(mTempPortraitFile);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "图片出错，请重新选择", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            default:// 操作不成功
                break;
        }
    }

    /**
     * Handles the change-photo dialog buttons, which call back here because the dialog was given
     * this fragment, and the three rows registered in setClickListeners. The click sound plays
     * first for every id, including ones no case handles.
     */
    @Override
    public void onClick(View view) {
        SoundPoolManager.getInstance().play(getContext());
        switch (view.getId()) {
            case R.id.dialog_change_photo_camera:
                openCameraForAvatar();
                // The dialog is dismissed after the camera or gallery intent has started.
                changePhotoDialog.dismiss();
                break;
            case R.id.dialog_change_photo_album:
                pickImageFromGallery();
                changePhotoDialog.dismiss();
                break;
            case R.id.dialog_change_photo_cancel:
                changePhotoDialog.dismiss();
                break;
            case R.id.id_user_proper_info_title:
                // The detail panel is looked up on each click, and its current visibility decides
                // both the new state and the arrow icon.
                View properInfo = rootView.findViewById(R.id.id_user_proper_info_detail);
                boolean shown = properInfo.getVisibility() == View.VISIBLE;
                properInfo.setVisibility(shown ? View.GONE : View.VISIBLE);
                properInfoExpandIcon.setImageResource(shown ? R.mipmap.user_info_more : R.mipmap.user_info_expand);
                break;
            case R.id.id_user_grade_layout:
                gradePicker.show();
                break;
            case R.id.id_user_profession_layout:
                professionPicker.show();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 61 dp to pixels once; every avatar ImageRequest uses this size.
        avatarSize = ContextUtil.dpToPx(getActivity(), 61f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Order matters: views first, then the three pickers, then listeners that refer to both.
        initViews();
        initBirthdayPicker();
        initOptionPickers();
        setClickListeners();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Cancels every queued request tagged with this fragment, such as the avatar upload, so no
        // callbacks come back after the views are gone.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }

    /**
     * With no saved user the login screen starts, otherwise the cached user is bound.
     * fetchUserInfo runs either way and returns early when there is no user or session key.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 加载数据
        UserEntity entity = U17UserCfg.getUser();
        if (entity == null) {
            LoginActivity.startLogin(this);
        } else {
            bindUserInfo(entity);
        }
        fetchUserInfo();
    }

    /**
     * Returns false when the fragment is not attached. Otherwise it runs the same save-or-close
     * flow as the toolbar arrow and then returns the base class's answer.
     */
    @Override
    public boolean onBackPressed() {
        if (!isAdded()) {

            return false;
        }
        confirmExitWithSave();
        return super.onBackPressed();
    }


}
