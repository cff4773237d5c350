/*
 * Adds a heart image to the bottom-right of a RelativeLayout parent, then animates it drifting
 * upward with a sideways sway, growing and fading, and removes it from the parent at the end. The
 * constructor adds the view and fixes a random sway amplitude. animate() must be called afterwards
 * to run the five-second animation.
 */
package com.solletra.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class LikeImage {
    private final ImageView like;
    private final int random;
    private ViewGroup view;

    public LikeImage(ViewGroup view, Context context, String link, boolean isLive) {
        this.view = view;
        this.like = new ImageView(context);
        // The drawable is looked up by its name at runtime rather than through an R constant.
        int drawableResourceId = context.getResources().getIdentifier("ic_heart_full", "drawable", context.getPackageName());
        like.setImageDrawable(ContextCompat.getDrawable(context, drawableResourceId));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only the right and bottom margins are set; isLive chooses between two dimension pairs.
        if (isLive) {
            layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.live_like_right_margin), context.getResources().getDimensionPixelOffset(R.dimen.live_like_bottom_margin));
        } else {
            layoutParams.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.like_right_margin), context.getResources().getDimensionPixelOffset(R.dimen.like_bottom_margin));
        }
        like.setLayoutParams(layoutParams);
        // Starts at 0.6, the same as the lower clamp in animate(), so the first frame does not
        // jump in size.
        like.setScaleX(0.6f);
        like.setScaleY(0.6f);
        view.addView(like);
        Random random1 = new Random();
        int plusMinus = random1.nextBoolean() ? 1 : -1;
        // Math.random() * 100 lies in [0, 100) and the int cast truncates it, so the amplitude is
        // an integer from -99 to 99 pixels; the Random instance only picks the sign.
        random = (int) (Math.random() * 100 * plusMinus);
    }

    public void animate() {
        // The animated value runs from 0 to 2 over 5000 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 2);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // One full sine period: full amplitude at value 0.5, back to 0 at 1, opposite
                // amplitude at 1.5, and 0 again at 2.
                float translationX = (float) (Math.sin((value * Math.PI)) * random);
                like.setTranslationX(translationX);
                // Builds on the current translation, so the rise accumulates per frame rather than
                // per unit of time. At value 1 each frame moves up by about 4 * atan(π) ≈ 5 px.
                float translationY = (float) (like.getTranslationY() - 4 * Math.atan(value * Math.PI));
                like.setTranslationY(translationY);
                // The scale is clamped to [0.6, 1.2]. It stays at 0.6 until value 0.1, reaches 1.2
                // at value 0.2 (1 s in) and holds there.
                float scale = value * 6;
                if (scale > 1.2f) {
                    scale = 1.2f;
                }
                if (scale < 0.6f) {
                    scale = 0.6f;
                }
                // Alpha falls linearly from 1 at value 1 to 0 at value 2, so the fade covers the
                // last 2.5 s.
                if (value >= 1) {
                    like.setAlpha(2 - value);
                }

                like.setScaleX(scale);
                like.setScaleY(scale);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaches the heart when the animation ends; otherwise every like would leave an
                // invisible view in the parent.
                LikeImage.this.view.removeView(like);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }
}
