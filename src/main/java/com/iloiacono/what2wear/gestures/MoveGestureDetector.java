package main.java.com.iloiacono.what2wear.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects dragging with one or more fingers. The focus is the mean position of the pointers still
 * down, and getFocusDelta() gives how far it moved since the last move the listener accepted.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private PointF mPrevFocus;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger joining or leaving moves the mean point, which is no drag: start over
                // from the new focus.
                mPrevFocus = focus(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPrevFocus == null)
                    mPrevFocus = focus(event);
                PointF current = focus(event);
                mFocusDelta.set(current.x - mPrevFocus.x, current.y - mPrevFocus.y);
                if (mListener.onMove(this))
                    mPrevFocus = current;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPrevFocus = null;
                break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /**
     * Mean of the pointers that stay down; on ACTION_POINTER_UP the leaving pointer is left out.
     */
    private static PointF focus(MotionEvent event) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        return new PointF(x / count, y / count);
    }
}
