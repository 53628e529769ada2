/*
 * Turns a stream of Android MotionEvents with at most two pointers into gesture callbacks on an
 * owner object, which opts into each gesture by implementing the matching listener interface.
 * updateEvent resets the per-event scroll, scale and angle, updates the touch state for the event
 * kind, and calls the owner. Down, up, pointer, tap, pinch and rotate callbacks run at once. One-
 * and two-finger pans for OnPan1Listener and OnPan2Listener go into a queue that a Handler drains
 * after a short delay. A delayed task fires a long press if a single finger has barely moved. Both
 * Handlers are created in the constructor, so it must run on a thread with a Looper.
 */
package com.velritia.eraser.tool.general;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

import us.quasatro.utils.L;

public class UIInteraction
{
    /**
     * Travel in pixels, summed over all moves since the last down. Below it, a lift can still
     * count as a tap and a pending long press can still fire; above it, the long press is
     * cancelled.
     */
    private static final float SCROLL_TOLERANCE_MAX = 30;
    /**
     * Milliseconds a queued pan waits before delivery. It is also the quiet time after a lift that
     * a pan's timestamp must exceed to be delivered.
     */
    private static final int GESTURE_REPORT_DELAY = 43;

    /**
     * Last single-pointer position, the base for one-finger pan deltas. It is null after a down or
     * lift, so the first move only sets it.
     */
    private PointF touchPoint;
    /**
     * Vector from the first to the second pointer at the last two-finger move, the base for scale
     * and angle.
     */
    private PointF touchVector;
    /**
     * Receives the callbacks; each direct call is guarded by an instanceof check on the listener
     * interface.
     */
    private Object owner;
    /**
     * Wall-clock times of the last down and the last lift, compared with report timestamps in
     * queueFlusher.
     */
    private long downTime;
    private long upTime;

    /**
     * longPressTimer holds the pending long-press task, which is cleared with
     * removeCallbacksAndMessages on lifts and on long travel.
     */
    private Handler queuePusher, longPressTimer;
    private ArrayList<GestureReport> reportQueue;

    /**
     * Midpoint of the two pointers at the last two-finger move; it is passed to the pinch and
     * rotate callbacks.
     */
    private PointF centerPoint;

    /**
     * Movement computed from the current event only; it stays null when no base point existed.
     */
    private PointF scroll;
    private float scale; // Scale factor: multiplicator
    private float angle; // Rotation Angle: radians

    /**
     * Total scroll length since the last down, read by the tap and long-press checks.
     */
    private float totalScrollLength;
    /**
     * Peak pointer count since the last down; a long press needs it to still be 1.
     */
    private int maxPointers;

    private PointF downPoint;

    public enum GestureType
    {
        Pan1,
        Pan2,
        Pinch,
        Rotate,
        Up,
        Down,
        PointerUp,
        PointerDown,
        LongPress,
        Tap1
    }

    /**
     * One queued pan with its delta, its position and its creation time.
     */
    private class GestureReport
    {
        public GestureType type;
        public float param;
        public PointF delta, position;
        public long timestamp;

        public GestureReport(GestureType t, float p, PointF d, PointF u)
        {
            type = t;
            param = p;
            delta = d;
            position = u;

            // Uses the same clock as downTime and upTime, so queueFlusher can compare them.
            timestamp = System.currentTimeMillis();
        }
    }

    public interface OnTap1Listener
    {
        public void onTap1(PointF down);
    }

    public interface OnDownListener
    {
        public void onDown(PointF down);
    }

    public interface OnUpListener
    {
        public void onUp(PointF up);
    }

    public interface OnPointerDownListener
    {
        public void onPointerDown(PointF down);
    }

    public interface OnPointerUpListener
    {
        public void onPointerUp(PointF up);
    }

    public interface OnNotDownListener
    {
        public void onNotDown(PointF p);
    }

    public interface OnPan1Listener
    {
        public void onPan1(PointF delta, PointF point);
    }

    public interface OnPan1FastListener
    {
        public void onPan1Fast(PointF delta, PointF point);
    }

    public interface OnPan2Listener
    {
        public void onPan2(PointF delta);
    }

    public interface OnPinchListener
    {
        public void onPinch(float scale, PointF point);
    }

    public interface OnRotateListener
    {
        public void onRotate(float angle, PointF center);
    }

    public interface OnLongPressListener
    {
        public void onLongPress(PointF location);
    }

    public UIInteraction(Object owner)
    {
        this.owner = owner;
        scroll = null;
        totalScrollLength = 0;
        centerPoint = null;
        scale = 1;
        angle = 0;
        reportQueue = new ArrayList<GestureReport>();
        longPressTimer = new Handler();
        queuePusher = new Handler();
    }

    /**
     * Schedules a flush GESTURE_REPORT_DELAY after queuing. If that flush leaves reports behind,
     * because they were not yet old enough, one more flush runs a delay later.
     */
    private void addGestureReport(GestureType type, float param, PointF delta, PointF position)
    {
        reportQueue.add(new GestureReport(type, param, delta, position));

        queuePusher.postDelayed(new Runnable(){
            @Override
            public void run()
            {
                queueFlusher();

                if(reportQueue.size() > 0)
                    queuePusher.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            queueFlusher();
                        }
                       }, GESTURE_REPORT_DELAY);
            }
           }, GESTURE_REPORT_DELAY);
    }

    /**
     * A null point gives length 0, so callers can pass an unset scroll.
     */
    private float getLength(PointF point)
    {
        if(point != null)
            return (float)Math.sqrt(point.x * point.x + point.y * point.y);
        else
            return 0;
    }

    /**
     * Delivers queued reports that are at least GESTURE_REPORT_DELAY old. A report is delivered
     * only if it was made more than the delay after the last up and after the last down; other
     * reports that are old enough are dropped.
     */
    private void queueFlusher()
    {
        long currentTime = System.currentTimeMillis();

        for(Iterator<GestureReport> it = reportQueue.iterator(); it.hasNext(); )
        {
            GestureReport gesture = it.next();

            // Example: a lift at t=1000 and a pan queued at t=1030 give 1030-1000=30, which is not
            // above 43. Once 43 ms old, that pan is removed without delivery, so moves made just
            // before lifting do not pan.
            if(currentTime - gesture.timestamp >= GESTURE_REPORT_DELAY &&
               gesture.timestamp - upTime        >  GESTURE_REPORT_DELAY &&
               gesture.timestamp - downTime      >  0                      )
            {
                try
                {
                    if(GestureType.Pan1 == gesture.type)
                        ((OnPan1Listener)owner).onPan1(gesture.delta, gesture.position);
                    else if(GestureType.Pan2 == gesture.type)
                        ((OnPan2Listener)owner).onPan2(gesture.delta);
                }
                catch(Exception e)
                {
                    // The exception is logged and the report is still removed below, so one
                    // failing listener does not stop the loop.
                    L.e("UIInteraction: " + e.getMessage());
                }

                it.remove();
            }
            else if(currentTime - gesture.timestamp >= GESTURE_REPORT_DELAY)
                it.remove();
        }
    }

    /**
     * Returns the atan2 angle of a minus that of b in radians, unwrapped, so the result lies in
     * (-2π, 2π). For example, a=(0,1) and b=(1,0) give π/2 - 0 = π/2. A zero-length or null vector
     * gives 0.
     */
    public float getSignedAngleBetween(PointF a, PointF b)
    {
        final float lengthA = getLength(a), lengthB = getLength(b);
        float result = 0;

        if(lengthA > 0 && lengthB > 0)
        {
            a = new PointF(a.x/lengthA, a.y/lengthA);
            b = new PointF(b.x/lengthB, b.y/lengthB);

            result = (float)(Math.atan2(a.y, a.x) - Math.atan2(b.y, b.x));
        }

        return result;
    }

    /**
     * Returns false, with no state changed, when any pointer id is 2 or more; otherwise it handles
     * the event and returns true.
     */
    public boolean updateEvent(MotionEvent event)
    {
        // ignore events involving more than two pointers
        for(int i = 0; i < event.getPointerCount(); i++)
            if(event.getPointerId(i) >= 2)
                return false;

        // Outputs start neutral so that only values computed from this event trigger pan, pinch or
        // rotate.
        scroll = null;
        scale = 1;
        angle = 0;

        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare equal for any pointer.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        boolean fingerDown = MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_POINTER_DOWN == action;

        if(fingerDown)
        {
            // Every finger down clears the base points and the travel total, so the next move sets
            // new bases instead of producing a jump.
            downTime = System.currentTimeMillis();
            centerPoint = null;
            touchVector = null;
            touchPoint = null;
            downPoint = new PointF(event.getX(), event.getY());
            totalScrollLength = 0;

            maxPointers = event.getPointerCount();

            // When the timeout elapses, the task checks that no second finger has come down and
            // that travel stayed under the tolerance.
            if(owner instanceof OnLongPressListener)
            {
                // Generate long Press event
                longPressTimer.postDelayed(new Runnable()
                    {
                       @Override
                        public void run()
                        {
                            if(1 == maxPointers && totalScrollLength < SCROLL_TOLERANCE_MAX)
                                ((OnLongPressListener)owner).onLongPress(downPoint);
                        }
                    }, ViewConfiguration.getLongPressTimeout());
            }
        }
        else
        {
            // The peak is kept so that a second finger added while the first still rests blocks
            // the long press.
            if(event.getPointerCount() > maxPointers)
                maxPointers = event.getPointerCount();

            if(MotionEvent.ACTION_MOVE == action)
            {
                if(2 == event.getPointerCount())
                {
                    touchPoint = null;

                    int cursor_id_a = event.getPointerId(0);
                    int cursor_id_b = event.getPointerId(1);

                    // Scrolling: dragging gesture
                    PointF newPoint = new PointF(event.getX(cursor_id_a) + (event.getX(cursor_id_b) - event.getX(cursor_id_a)) / 2.f,
                                                 event.getY(cursor_id_a) + (event.getY(cursor_id_b) - event.getY(cursor_id_a)) / 2.f);

                    if(centerPoint != null)                    
                        scroll = new PointF(newPoint.x - centerPoint.x, newPoint.y - centerPoint.y);

                    centerPoint = newPoint;

                    newPoint = new PointF(event.getX(cursor_id_b) - event.getX(cursor_id_a),
                              event.getY(cursor_id_b) - event.getY(cursor_id_a));

                    // Example: a previous vector of length 100 and a new one of length 150 give
                    // scale 1.5. A zero-length previous vector gives scale 1, so no pinch is
                    // reported.
                    if(touchVector != null)                    
                    {
                        // Scaling: pinch gesture
                        scale = 0 != getLength(touchVector) ? getLength(newPoint)/getLength(touchVector) : 1;

                        // Rotation
                        angle = getSignedAngleBetween(newPoint, touchVector);
                    }

                    touchVector = newPoint;
                }
                else if(1 == event.getPointerCount())
                {
                    // Cleared so that a later two-finger move does not produce a pan measured from
                    // a stale midpoint.
                    centerPoint = null;

                    PointF newPoint = new PointF(event.getX(), event.getY());

                    if (touchPoint != null)
                        scroll = new PointF(newPoint.x - touchPoint.x, newPoint.y - touchPoint.y);

                    touchPoint = newPoint;
                }

                // Adds 0 when scroll is null, for example on the first move after a down.
                totalScrollLength += getLength(scroll);
            }
            else if(MotionEvent.ACTION_UP == action || MotionEvent.ACTION_POINTER_UP == action || MotionEvent.ACTION_CANCEL == action)
            {
                upTime = System.currentTimeMillis();
                // Any finger lift, or a cancel when a parent takes the gesture, cancels a pending
                // long press; the travel total stays for the tap check below and starts again at
                // the next down.
                longPressTimer.removeCallbacksAndMessages(null);

                // Cleared so that the remaining finger's next move sets a fresh base instead of
                // jumping.
                centerPoint = null;
                touchVector = null;
                touchPoint = null;
            }
        }

        if(MotionEvent.ACTION_UP == action)
        {
            // A tap needs travel under 30 pixels and a down-to-up time under the system tap
            // timeout.
            if(owner instanceof OnTap1Listener && totalScrollLength < SCROLL_TOLERANCE_MAX &&
                event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout())
                ((OnTap1Listener)owner).onTap1(new PointF(event.getX(), event.getY()));

            if(owner instanceof OnUpListener)
                ((OnUpListener)owner).onUp(new PointF(event.getX(), event.getY()));

            // OnNotDownListener fires on up, pointer up and pointer down, but not on the first
            // down.
            if(owner instanceof OnNotDownListener)
                ((OnNotDownListener)owner).onNotDown(new PointF(event.getX(), event.getY()));
        }
        else if(MotionEvent.ACTION_POINTER_UP == action)
        {
            if(owner instanceof OnPointerUpListener)
                ((OnPointerUpListener)owner).onPointerUp(new PointF(event.getX(), event.getY()));

            if(owner instanceof OnNotDownListener)
                ((OnNotDownListener)owner).onNotDown(new PointF(event.getX(), event.getY()));
        }
        else if(MotionEvent.ACTION_DOWN == action)
        {
            if(owner instanceof OnDownListener)
                ((OnDownListener)owner).onDown(new PointF(event.getX(), event.getY()));
        }
        else if(MotionEvent.ACTION_POINTER_DOWN == action)
        {
            if(owner instanceof OnPointerDownListener)
               ((OnPointerDownListener)owner).onPointerDown(new PointF(event.getX(), event.getY()));

            if(owner instanceof OnNotDownListener)
                ((OnNotDownListener)owner).onNotDown(new PointF(event.getX(), event.getY()));
        }

        if(getLength(scroll) > 0)
        {
            if(1 == event.getPointerCount())
            {
                // A one-finger pan is queued for OnPan1Listener; otherwise it goes at once to
                // OnPan1FastListener.
                if(owner instanceof OnPan1Listener)
                    addGestureReport(GestureType.Pan1, 0, scroll, new PointF(event.getX(), event.getY()));
                else if(owner instanceof OnPan1FastListener)
                    ((OnPan1FastListener)owner).onPan1Fast(scroll, new PointF(event.getX(), event.getY()));
            }
            else if(2 == event.getPointerCount())
            {
                if(owner instanceof OnPan2Listener)
                    addGestureReport(GestureType.Pan2, 0, scroll, null);
            }
        }

        if(totalScrollLength > SCROLL_TOLERANCE_MAX)
        {
            // Kill long touch, because there is lot of scrolling
            longPressTimer.removeCallbacksAndMessages(null);
        }

        // Scale and angle change only on a two-finger move with a base vector, and that move has
        // just set centerPoint.
        if(1.f != scale && owner instanceof OnPinchListener)
            ((OnPinchListener)owner).onPinch(scale, centerPoint);

        if(0.f != angle && owner instanceof OnRotateListener)
            ((OnRotateListener)owner).onRotate(angle, centerPoint);

        return true;
    }
}
