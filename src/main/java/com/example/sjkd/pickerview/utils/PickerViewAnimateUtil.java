package com.example.sjkd.pickerview.utils;

import android.view.Gravity;

import com.example.sjkd.R;

/**
 * AnimateUtil.
 * 动画切换
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 根据 Gravity 获取 Activity Animation Resource ID
     *
     * @param gravity
     * @param isInAnimation
     * @return Activity Animation Resource ID.
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }

        return INVALID;
    }
}
