/*
 * Lets a two-finger pinch zoom the shown image by scaling its image matrix about the pinch's focus
 * point.
 */
package com.evsabex.whtsappsaver.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView whose picture zooms with two fingers: a pinch scales the image matrix about the
 * fingers' focus, starting from the fitted picture.
 */
public class TouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale event is applied to a copy of the current matrix, so successive
                // factors multiply: 1.1 and then 1.2 gives 1.32 times the starting scale.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                // The image matrix only takes effect in MATRIX mode; other scale types compute
                // their own matrix.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returns true for every event so the view receives the whole gesture; taps and one-finger
        // drags change nothing.
        return true;
    }
}
