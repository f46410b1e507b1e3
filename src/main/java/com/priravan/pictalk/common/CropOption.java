package com.priravan.pictalk.common;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 크롭옵션을 가지고 있는 객체
 */
public class CropOption {

    /**
     * Plain holder with no validation; callers fill title, icon and intent directly.
     */
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;

}
