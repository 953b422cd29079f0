/*
 * Stand-in for com.willy.ratingbar's ScaleRatingBar (not to be had here): the platform's rating bar,
 * which the user taps or drags to set the stars that getRating() answers.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
