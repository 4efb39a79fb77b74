/*
 * Runs one-shot slide animations on a view. Each static method loads a fixed animation resource
 * through AnimationUtils with the given context and starts it on the view at once. The methods
 * come in in/out pairs for the bottom edge, the top edge and the left and right sides. They share
 * no state, so they can be called in any order.
 */
package com.belrotia.android.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belrotia.android.R;

public class AnimUtils {
    public static void slideUpFromBottom(View v, Context context) {
        // A new Animation is inflated on every call. startAnimation replaces any animation already
        // running on the view. A view animation moves only the drawing, not the view's layout or
        // visibility.
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up_from_bt);
        v.startAnimation(slideUp);
    }

    public static void slideDownToBottom(View v, Context context) {
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down_to_bt);
        v.startAnimation(slideDown);
    }

    public static void slideDownFromTop(View v, Context context) {
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down_from_tp);
        v.startAnimation(slideDown);
    }

    public static void slideUpToTop(View v, Context context) {
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up_to_tp);
        v.startAnimation(slideUp);
    }

    public static void slideRightFromLeft(View v, Context context) {
        Animation slideRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
        v.startAnimation(slideRight);
    }

    public static void slideLeftToLeft(View v, Context context) {
        Animation slideLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left);
        v.startAnimation(slideLeft);
    }

    public static void slideLeftFromRight(View v, Context context) {
        Animation slideLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left);
        v.startAnimation(slideLeft);
    }

    public static void slideRightToRight(View v, Context context) {
        Animation slideRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right);
        v.startAnimation(slideRight);
    }
}
