package com.pelleza.android.utils;

/**
 * The app's name for com.alteria.utils.ToastUtils.
 */
public class ToastUtils extends com.alteria.utils.ToastUtils {
}
