/*
 * Help dialog with a fixed title, three rules and one closing button.
 */
package com.melsavio.comic.phone.dialog;

import android.app.Activity;

import com.melsavio.commonui.dialog.DialogSingleButtonNormal;

/**
 * Help text on the reading tickets given with VIP.
 */
public class ReadingTicketHelpDialog extends DialogSingleButtonNormal {

    public ReadingTicketHelpDialog(Activity activity) {
        // The rules are joined with "\n" so each shows on its own line.
        super(activity, "阅读券说明",
                "1. 开通或续费会员可获赠阅读券，每张阅读券可免费阅读一话付费章节；\n"
                        + "2. 阅读券有有效期，过期作废；\n"
                        + "3. 阅读券不能兑换漫豆，也不能转赠他人。",
                "知道了");
    }
}
