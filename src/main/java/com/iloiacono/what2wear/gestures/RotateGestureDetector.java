package main.java.com.iloiacono.what2wear.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger twist. getRotationDegreesDelta() is the angle of the line through the first
 * two pointers at the last accepted event minus its angle now, in degrees within -180..180; with
 * y growing downwards, a clockwise twist gives a negative delta.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final OnRotateGestureListener mListener;
    private Float mPrevAngle;
    private float mDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            float angle = angle(event);
            if (mPrevAngle == null)
                mPrevAngle = angle;
            mDelta = mPrevAngle - angle;
            // Keep the shortest turn when the line crosses the -180/180 boundary
            if (mDelta > 180)
                mDelta -= 360;
            else if (mDelta < -180)
                mDelta += 360;
            if (mListener.onRotate(this))
                mPrevAngle = angle;
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Any finger going down or up starts a new twist
            mPrevAngle = null;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
