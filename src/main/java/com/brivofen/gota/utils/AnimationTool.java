/*
 * Static helpers that start view animations right away on the view passed in: alpha blinks and
 * fades, a fixed horizontal scroll, XML-defined slides loaded through an Activity, and a coded
 * translate that can hide its target when it ends. No state is kept between calls. Each call
 * builds a new Animation and hands it to View.startAnimation, which replaces any animation already
 * running on that view.
 */
package com.brivofen.gota.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.brivofen.gota.R;

public class AnimationTool {

    /**
     * REVERSE repeat mode makes every other pass fade back from 0 to 1, so repeatCount 3 with
     * duration 500 gives four 500 ms passes that end opaque. The animation is returned so the
     * caller can cancel it.
     */
    public static Animation blink(View v, int duration, int repeatCount) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(anim);
        return anim;
    }

    public static void fadeIn(View view, int duration, float level) {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, level);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeInAnimation.setDuration(duration);
        // fillAfter holds the final alpha, so a level of 0.5 leaves the view half transparent
        // after the fade instead of snapping back to fully opaque.
        fadeInAnimation.setFillAfter(true);
        view.startAnimation(fadeInAnimation);
    }

    public static void fadeOut(View view, int duration) {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        // Fading starts one second after the call. Without fillAfter, the view returns to full
        // opacity once the fade ends.
        fadeOutAnimation.setStartOffset(1000);
        fadeOutAnimation.setDuration(duration);
        view.startAnimation(fadeOutAnimation);
    }

    public static void moveRightToLeft(View v) {
        TranslateAnimation animation = new TranslateAnimation(150.0f, -150.0f,
                                                              0.0f, 0.0f);
        animation.setDuration(2000);
        // Offsets are in pixels relative to the view's own position. 100 repeats give 101
        // two-second passes, each restarting at +150.
        animation.setRepeatCount(100);
        animation.setInterpolator(new LinearInterpolator());
        v.startAnimation(animation);
    }

    public static void slideUp(final Activity activity, final View view) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.map_action_animation_up);
        view.startAnimation(animation);
    }

    public static void slideDown(final Activity activity, final View view) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.map_action_animation_down);
        view.startAnimation(animation);
    }

    public static void slide(final View target, float fromX, float toX, float fromY, float toY,
                             long duration, final boolean hideWhenFinished) {
        // The target is made visible first, so a GONE target is shown while it slides.
        // onAnimationEnd hides it again only when hideWhenFinished is true.
        target.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideWhenFinished) {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

}
