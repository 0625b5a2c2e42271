/*
 * Lets the user see the friends they invited, see and copy their own invite code, and bind another
 * person's code. init wires the views, builds the list adapter over the shared names list, and
 * then starts two request chains. One chain loads the invited-friends list. The other checks
 * whether a code is already bound and, on success, always goes on to fetch the user's own code.
 * Submitting a code checks its format locally, sends it, and on success hides the entry controls
 * as an existing binding does.
 */
package com.melsavio.comic.phone.activitys;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17HtmlFragment;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.BondedInvateCodeRD;
import com.melsavio.loader.entitys.InvateCodeRD;
import com.melsavio.loader.entitys.InvitedFriendItem;
import com.melsavio.loader.entitys.InvitedFriendsRD;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.StringUtil;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitingfriendsActivity extends AppCompatActivity {

    private SimpleAdapter adapter;
    private ListView invitedFriendsList;
    /**
     * Backing list for the SimpleAdapter. Each entry maps "name" and "time" to the strings shown
     * in item_invited_friends. It is cleared and refilled in place, so the adapter keeps pointing
     * at the same list object.
     */
    private List<Map<String, String>> names = new ArrayList<Map<String, String>>();
    private EditText edit_text;
    private Button invitationcode_surebtn;
    private TextView yaoqiangma, id_user_invitationcode, invatecodeHit;
    /**
     * The user's own code from the last successful fetch, null until that fetch completes.
     */
    String invateCode;

    public void init() {
        edit_text = (EditText) findViewById(R.id.edit_text);
        id_user_invitationcode = (TextView) findViewById(R.id.id_user_invitationcode);
        yaoqiangma = (TextView) findViewById(R.id.id_user_yaoqingma);
        invatecodeHit=(TextView)findViewById(R.id.invatecode_hit);
        invitationcode_surebtn=(Button)findViewById(R.id.invitationcode_surebtn);
        // This only starts the request. Its success callback uses adapter, which initList creates
        // on the next line.
        setNames();
        initList();
        setBondedInvateCode();

    }

    private void setNames() {
        String invateFriends = U17NetCfg.getInvateFriends(this);
        GsonVolleyLoaderFactory.createObjectLoader(InvitingfriendsActivity.this, invateFriends, InvitedFriendsRD.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<InvitedFriendsRD>() {
            @Override
            public void onError(int responseCode, String response) {

            }

            @Override
            public void onSuccess(InvitedFriendsRD responseBody) {
                // Clearing first means a repeated load replaces the list rather than appending to
                // it.
                names.clear();
                for (InvitedFriendItem invitedFriendItem : responseBody.getInvitedFriends()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                    // invited_time is treated as seconds, and appending "000" turns it into
                    // milliseconds; for example "12" becomes 12000. It is then formatted as
                    // year.month.day.
                    Date date = new Date(new Long(invitedFriendItem.getInvited_time()+"000"));
                    Map<String, String> map = new HashMap<>();
                    map.put("name", invitedFriendItem.getNickname());
                    map.put("time", simpleDateFormat.format(date));
                    names.add(map);
                }
                // On error the list is left unchanged, and the user sees no message.
                adapter.notifyDataSetChanged();
            }
        }, this);
    }

    private void initList() {
        invitedFriendsList = (ListView) findViewById(R.id.invited_friends_list);
        invitedFriendsList.setDividerHeight(0);
        // The key order name, time matches the view order invited_name, invited_time.
        adapter = new SimpleAdapter(InvitingfriendsActivity.this, names, R.layout.item_invited_friends, new String[]{"name", "time"}, new int[]{R.id.invited_name, R.id.invited_time});
        invitedFriendsList.setAdapter(adapter);
    }

    private void setBondedInvateCode() {
        String invateFriends = U17NetCfg.getBondedInvateCode(this);
        GsonVolleyLoaderFactory.createObjectLoader(InvitingfriendsActivity.this, invateFriends, BondedInvateCodeRD.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<BondedInvateCodeRD>() {

            @Override
            public void onError(int responseCode, String response) {
                Toast.makeText(InvitingfriendsActivity.this,"请检查你的网络",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BondedInvateCodeRD responseBody) {
                // Once a code is bound, the bound code is shown and the entry field and button are
                // hidden. The user's own code is fetched in both cases.
                if(responseBody.getInvited()){
                    id_user_invitationcode.setText(responseBody.getInvateCode());
                    edit_text.setVisibility(View.GONE);
                    invitationcode_surebtn.setVisibility(View.GONE);
                    invatecodeHit.setText("已经绑定邀请码");
                    setInvateCode();
                }else{
                    setInvateCode();
                }

            }
        }, this);
    }


    /**
     * The returned code is stored in invateCode and shown in yaoqiangma, which is the text the
     * copy button puts on the clipboard.
     */
    private void setInvateCode() {
        String invateFriends = U17NetCfg.getInvateCode(this);
        GsonVolleyLoaderFactory.createObjectLoader(InvitingfriendsActivity.this, invateFriends, InvateCodeRD.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<InvateCodeRD>() {

            @Override
            public void onError(int responseCode, String response) {
                Toast.makeText(InvitingfriendsActivity.this,"请检查你的网络",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(InvateCodeRD responseBody) {
                invateCode = responseBody.getInvateCode();
                yaoqiangma.setText(invateCode);

            }
        }, this);
    }


    /**
     * Every click plays the sound first and then branches on the view id. Ids not listed here get
     * only the sound.
     */
    public void onClick(View view){
        SoundPoolManager.getInstance().play(this);
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.id_user_copy:
                //复制
                ClipboardManager cm = (ClipboardManager) getSystemService(InvitingfriendsActivity.this.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(yaoqiangma.getText());
                // Copies whatever the code view currently shows, so a copy made before
                // setInvateCode succeeds takes the view's initial text.
                Toast.makeText(InvitingfriendsActivity.this,"已复制到剪贴板",Toast.LENGTH_LONG).show();
                break;
            case R.id.invitationcode_surebtn:
                //确定
                if(StringUtil.isValidInviteCode(edit_text.getText().toString())){
                    // Held in a final local so the success callback shows the code that was
                    // actually sent, even if the field is edited meanwhile.
                    final String inviteCode=edit_text.getText().toString();
                    String invateFriends = U17NetCfg.getInvateGift(this,inviteCode);
                    GsonVolleyLoaderFactory.createObjectLoader(InvitingfriendsActivity.this, invateFriends, Object.class).
                            load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                                @Override
                                public void onError(int responseCode, String response) {
                                    Toast.makeText(InvitingfriendsActivity.this,"因网络延时，邀请码输入失败",Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    // Puts the screen into the same bound state as
                                    // setBondedInvateCode, except that the hint text is not
                                    // changed here.
                                    id_user_invitationcode.setText(inviteCode);
                                    edit_text.setVisibility(View.GONE);
                                    invitationcode_surebtn.setVisibility(View.GONE);
                                    Toast.makeText(InvitingfriendsActivity.this,"邀请码输入成功",Toast.LENGTH_LONG).show();
                                    U17HtmlFragment.popLevelupDialog(InvitingfriendsActivity.this);
                                }
                            }, this);

                }else{
                    Toast.makeText(this, "邀请码格式有误，请确认是否是字母和数字的组合", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitingfriends);
        init();

    }


    /**
     * Trims the input and encodes it as a 500 by 500 QR bitmap, passing the app icon as the logo
     * image.
     */
    public Bitmap createQRC(String str) {
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        Bitmap bitmap = null;
        String url = str.trim();
        // 生成二维码图片.
        bitmap = EncodingUtils.createQRCode(url,500,500,logoBitmap);
        return bitmap;
    }

    //生成随机邀请码
    public static String createRandom(boolean numberFlag, int length){
        // Builds length characters drawn from the table and repeats the whole draw until at least
        // two of them are digits. For example, with length 4, "AB1C" has one digit and is drawn
        // again, while "A12C" is returned. When numberFlag is true, every character is a digit.
        boolean isSatisfied = true;
        String retStr = "";
        String strTable = numberFlag ? "1234567890" : "1234567890ABCDEFGHIJKLMNOPQYSTUVWXYZ";
        int len = strTable.length();
        do{
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                // Math.random() is below 1, so the floor is an index from 0 to len minus 1 and
                // always falls inside the table.
                double dblR = Math.random() * len;
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            // isSatisfied being true means draw again, so the loop stops as soon as a draw
            // contains two or more digits.
            if(count >= 2){
                isSatisfied = false;
            } else {
                isSatisfied = true;
            }
        }while(isSatisfied);

        return retStr;
    }

}
