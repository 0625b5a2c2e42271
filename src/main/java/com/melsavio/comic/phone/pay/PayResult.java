/*
 * Splits an Alipay result string on ';' and pulls the resultStatus, result and memo values out of
 * their key={value} parts. A null or empty input leaves all three fields null, and so does a
 * string without those keys.
 */
package com.melsavio.comic.phone.pay;

import android.text.TextUtils;

/**
 * Parses the string returned by Alipay's PayTask.pay(..):
 * resultStatus={..};memo={..};result={..}. "9000" means paid, "8000" means being processed.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus must be tested before result, because "resultStatus" also starts with
        // "result"; with the branches swapped, the status part would be stored as result.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            }
        }
    }

    /**
     * Returns the text between key={ and the last '}' of the part: "memo={ok}" gives "ok" and
     * "memo={}" gives "". A part without the prefix or without a closing brace after it gives
     * null.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
