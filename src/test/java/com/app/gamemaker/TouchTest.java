/*
 * Checks that GameSurfaceView passes touches to the engine as EmulatorTouchesBegan, Moved and
 * Ended calls only while it holds an EGL surface. touch builds a MotionEvent with pointer ids 0, 1
 * and so on. touchSequence plays a two-finger gesture, and touchCalls counts the three kinds of
 * call in the log. The surface is created, sized and destroyed by calling the fake holder's
 * callbacks by hand, in the order the host would use.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    /** A touch event with pointers 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Integer division drops an unpaired trailing value, so five values give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // This overload takes downTime, eventTime, action, pointerCount, properties, coords,
        // metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source and flags.
        // Only the action and the pointers vary between calls.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void touchSequence(GameSurfaceView view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Pointer index 1 is shifted into the action, which marks the second finger as the one
        // going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 25, 33, 44));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 25, 33, 44));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 25));
    }

    private static int touchCalls() {
        return Engine.calls("EmulatorTouchesBegan").size() + Engine.calls("EmulatorTouchesMoved").size()
                + Engine.calls("EmulatorTouchesEnded").size();
    }

    @Test
    public void touchesReachTheEngineOnlyWhileThereIsASurface() throws Exception {
        Engine.start();
        GameSurfaceView view = GameSurfaceView.getInstance();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();

        touchSequence(view);
        // a finger that goes down now and moves once there is a surface is never begun
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // Before the surface exists, neither the gesture nor the lone down produce any call.
        assertEquals(0, touchCalls());

        // the host creates the surface
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 300, 400);
        }
        assertNotNull(view.eglSurface);
        assertEquals(300, view.surfaceWidth);
        assertEquals(400, view.surfaceHeight);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 6, 6));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 6, 6));
        // The finger that went down before the surface was never begun, so its move and its cancel
        // add nothing.
        assertEquals(0, touchCalls());

        touchSequence(view);
        assertEquals(Arrays.asList("EmulatorTouchesBegan 0 10.0 20.0", "EmulatorTouchesBegan 1 30.0 40.0"),
                Engine.calls("EmulatorTouchesBegan"));
        // Each moved line gives the new position, then the change since the last one. Pointer 0
        // goes from (10,20) to (12,25), which gives 2.0 and 5.0. Pointer 1 goes from (30,40) to
        // (33,44), which gives 3.0 and 4.0.
        assertEquals(Arrays.asList("EmulatorTouchesMoved 0 12.0 25.0 2.0 5.0", "EmulatorTouchesMoved 1 33.0 44.0 3.0 4.0"),
                Engine.calls("EmulatorTouchesMoved"));
        // Pointer 1 ends first, at its POINTER_UP, and pointer 0 ends after it, at ACTION_UP.
        assertEquals(Arrays.asList("EmulatorTouchesEnded 1 33.0 44.0", "EmulatorTouchesEnded 0 12.0 25.0"),
                Engine.calls("EmulatorTouchesEnded"));

        // a cancelled gesture ends its touches where they were last seen
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 66));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 70, 80));
        // Index 2 is the first Ended line after the two from touchSequence. The cancel's (70,80)
        // is ignored in favour of (55,66), the last move.
        assertEquals("EmulatorTouchesEnded 0 55.0 66.0", Engine.calls("EmulatorTouchesEnded").get(2));

        // surfaceDestroyed returns once the render thread has destroyed the surface
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // eglSurface must already be null when the callback returns, with no wait in between.
        assertNull(view.eglSurface);
        int calls = touchCalls();
        touchSequence(view);
        assertEquals(calls, touchCalls());
        // This check keeps the equality above from passing trivially with no calls at all.
        assertTrue(calls > 0);
    }
}
