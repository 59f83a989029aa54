package com.example.sjkd.svprogresshud;

import android.view.Gravity;

import com.example.sjkd.R;

/**
 * AnimateUtil.
 * 动画切换
 */
public class SVProgressHUDAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 根据 Gravity 获取 Activity Animation Resource ID
     *
     * @param gravity
     * @param isInAnimation
     * @return Activity Animation Resource ID.
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.CENTER:
                return isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
            case Gravity.TOP:
                return isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
        }

        return INVALID;
    }
}
