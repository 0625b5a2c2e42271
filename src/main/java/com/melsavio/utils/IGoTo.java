/*
 * One navigation action, run with a Context and string parameters.
 */
package com.melsavio.utils;

import android.content.Context;

import java.util.Map;

/**
 * 跳转处理针对
 * 
 */
public interface IGoTo {
	void handle(Context context, Map<String, String> params);
}
