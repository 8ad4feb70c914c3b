package com.brivofen.gota.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.GridView;

//this class should detect when a finger touches the screen and by that start 
//the translation transformation. Then later if another finger starts to touch 
//the screen should recognize that as a two fingers slide and start the zooming.

public class ZoomView extends GridView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static float MIN_ZOOM = 1.0f;
    private static float MAX_ZOOM = 5.0f;
    private float displayWidth;
    private float displayHeight;
    private int mode;

    private float scaleFactor = 1.f;

    private ScaleGestureDetector detector;

    private float startX = 0.f; // where the finger first starts to touch the screen
    private float startY = 0.f;  // where the finger first starts to touch the screen

    private float translateX = 0.f; // where the image appears on the screen
    private float translateY = 0.f; // where the image appears on the screen

    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;

    private boolean dragged = false;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                mode = DRAG;
                //We assign the current X and Y coordinate of the finger to startX and startY minus the previously translated
                //amount for each coordinates This works even when we are translating the first time because the initial
                //values for previousTranslateX and previousTranslateX is 0f
                startX = ev.getX() - previousTranslateX;
                startY = ev.getY() - previousTranslateY;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                translateX = ev.getX() - startX;
                translateY = ev.getY() - startY;

                //We cannot use startX and startY directly because we have adjusted their values using the previous translation values.
                //This is why we need to add those values to startX and startY so that we can get the actual coordinates of the finger.
                double distance = Math.sqrt(Math.pow(ev.getX() - (startX + previousTranslateX), 2) + Math.pow(ev.getY() - (startY + previousTranslateY), 2));

                if (distance > 0) {
                    dragged = true;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                mode = ZOOM;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                //ActionDown will take care of initializing startX and startY
                mode = DRAG;

                //We need to record the previous translation values for the next ActionDown or ActionMove.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                break;
            }

            case MotionEvent.ACTION_UP: {
                mode = NONE;
                dragged = false;

                //ActionDown will take care of initializing startX and startY.

                //We need to record the previous translation values for the next ActionDown.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                break;
            }

        }

        // Let the ScaleGestureDetector inspect all events.
        detector.onTouchEvent(ev);

        if ((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM) {
            invalidate();
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        if (translateX * -1 > (scaleFactor - 1) * displayWidth) {
            translateX = (1 - scaleFactor) * displayWidth;
        }

        if (translateY * -1 > (scaleFactor - 1) * displayHeight) {
            translateY = (1 - scaleFactor) * displayHeight;
        }

        canvas.translate(translateX, translateY);


        // this will take care of zoom in and zoom out
        canvas.scale(scaleFactor, scaleFactor);

        super.onDraw(canvas);

        canvas.restore();

    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();

            // don't let the object get too small or too large.
            // 5.f means we can zoom in 5 times
            scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));

            return true;
        }
    }
}
