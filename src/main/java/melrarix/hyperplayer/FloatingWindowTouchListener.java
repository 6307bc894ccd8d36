/*
 * Lets a view added through WindowManager be dragged with one finger and resized with two, by
 * changing its LayoutParams and calling updateViewLayout. onTouch keeps a touch mode across
 * events: ACTION_DOWN starts a drag, and a second pointer switches to zoom and records the
 * window's starting position and size. ACTION_MOVE applies the active mode, and any pointer
 * lifting clears it. Every event is then handed to the optional GestureDetector, whose result
 * becomes the return value.
 */
package melrarix.hyperplayer;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindowTouchListener implements View.OnTouchListener{

    private PointF startTouchPoint,secondTouchPoint,midPoint;
    private float startSpacing;
    /**
     * Zero, set on pointer up, means no mode, and moves are then ignored.
     */
    private final static int TOUCH_MODE_DRAG = 1, TOUCH_MODE_ZOOM = 2;
    private int touchMode;

    WindowManager windowManager;

    WindowManager.LayoutParams layoutParams;

    /**
     * Read in the constructor and again on each ACTION_DOWN, so bounds follow rotation or display
     * changes.
     */
    int screenWidth, screenHeight;

    /**
     * Window position and size captured when the second finger goes down. Zoom scales from these,
     * not from the last frame.
     */
    int startWindowX, startWindowY;

    int startWidth, startHeight;

    View targetView;

    GestureDetector gestureDetector;

    public FloatingWindowTouchListener(WindowManager windowManager,WindowManager.LayoutParams layoutParams,View targetView,GestureDetector gestureDetector)
    {
        this.windowManager = windowManager;

        Display mDisplay = windowManager.getDefaultDisplay();
        /* Return the size of the screen */
        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        this.targetView = targetView;
        this.layoutParams = layoutParams;

        this.gestureDetector = gestureDetector;
    }

    /**
     * 缩放手势中点位置
     */
    public static PointF midPoint(MotionEvent event)
    {
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;

        return new PointF(midX, midY);
    }
    /**
     * 获取两点移动距离
     */
    private static float spacing(MotionEvent event)
    {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Euclidean distance between the first two pointers.
        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_MODE_DRAG;

                // Stored in view-local coordinates, so during a drag the window keeps the finger
                // at the same offset inside it.
                startTouchPoint = new PointF(ev.getX(), ev.getY());

                Display mDisplay = windowManager.getDefaultDisplay();
                /* Return the size of the screen */
                DisplayMetrics dm = new DisplayMetrics();
                mDisplay.getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = TOUCH_MODE_ZOOM;

                secondTouchPoint = new PointF(ev.getX(), ev.getY());
                startSpacing = spacing(ev);

                // The midpoint is only taken when the fingers are more than 10 px apart. The same
                // threshold guards the zoom step against dividing by a near-zero start distance.
                if(startSpacing > 10f)
                {
                    midPoint = midPoint(ev);
                }

                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                startWidth = layoutParams.width;
                startHeight = layoutParams.height;

                break;
            case MotionEvent.ACTION_MOVE:
                if(touchMode == TOUCH_MODE_DRAG)
                {
                    // Raw screen position minus the in-view offset gives the window's new top-left
                    // corner.
                    int x = (int)(ev.getRawX() - startTouchPoint.x);
                    int y = (int)(ev.getRawY() - startTouchPoint.y);


                    // Clamps the window fully on screen: first at the left and top edges, then
                    // pulled back from the right and bottom.
                    if(x < 0)
                    {
                        x = 0;
                    }
                    if(y < 0)
                    {
                        y = 0;
                    }

                    if(x + view.getWidth() > screenWidth)
                    {
                        x = screenWidth - view.getWidth();
                    }
                    if(y + view.getHeight() > screenHeight)
                    {
                        y = screenHeight - view.getHeight();
                    }

                    // Skips updateViewLayout when the clamped position has not moved.
                    if(layoutParams.x == x && layoutParams.y == y)
                    {
                        // 没发生变化
                        break;
                    }

                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                else if(touchMode == TOUCH_MODE_ZOOM && startSpacing > 10f)
                {
                    float newDistance = spacing(ev);
                    float scale = newDistance / startSpacing;

                    // Halves the pinch effect: fingers going from 100 to 200 px apart give a raw
                    // scale of 2, which becomes 1.5.
                    scale = (scale - 1) / 2 + 1;

                    int width = (int)(startWidth * scale);
                    int height = (int)(startHeight * scale);

                    // Capping one side scales the other by the same ratio to keep the aspect. With
                    // a start size of 800x450 and a screen 1080 wide, 1200 becomes 1080 and the
                    // height 450*1080/800 = 607.
                    if(width > screenWidth)
                    {
                        width = screenWidth;
                        height = (int)(startHeight * ((float) screenWidth / startWidth));
                    }
                    if(height > screenHeight)
                    {
                        height = screenHeight;
                        width = (int)(startWidth * ((float) screenHeight / startHeight));
                    }

                    if(layoutParams.width == width && layoutParams.height == height)
                    {
                        break;
                    }

                    layoutParams.width = width;
                    layoutParams.height = height;

                    // Keeps the window centred on its start centre. Growing from 800 to 1000 wide
                    // at x=100 gives x=0. A negative or full-width result snaps to 0.
                    int x = startWindowX + (startWidth - width) / 2;
                    if(x < 0 || width == screenWidth)
                    {
                        x = 0;
                    }
                    layoutParams.x = x;

                    int y = startWindowY + (startHeight - height) / 2;
                    if(y < 0 || height == screenHeight)
                    {
                        y = 0;
                    }
                    layoutParams.y = y;
                }
                else
                {
                    break;
                }

                windowManager.updateViewLayout(targetView, layoutParams);

                break;
            // Lifting any finger ends the mode, so after a pinch the remaining finger cannot drag
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                touchMode = 0;

                break;
        }

        // Without a detector the listener always consumes the event.
        if(gestureDetector != null)
        {
            return gestureDetector.onTouchEvent(ev);
        }

        return true;
    }
}
