package de.zalreza.poweralarm;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal fling on its view as a swipe. Subclasses override
 * onSwipeLeft and onSwipeRight; both do nothing here.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both in pixels: the distance between the first and last touch, and the fling speed in pixels
     * per second.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // The gesture must be claimed on the first touch, or no fling is reported later.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Only a fling that is more horizontal than vertical and long and fast enough counts.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event can be null when the detector missed the down event; then no swipe
            // is reported.
            if (e1 == null) {
                return false;
            }
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // For example 150 px right and 40 px down at 800 px/s is a right swipe; 150 px right
            // and 200 px down is not.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (distanceX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                // True marks the fling as handled.
                return true;
            }
            return false;
        }
    }
}
