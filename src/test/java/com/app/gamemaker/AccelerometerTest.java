/*
 * Checks that accelerometer readings reach the engine scaled to units of one g and held between -1
 * and 1, that readings from other sensors are ignored, and that the app stops listening while
 * paused. The test registers an accelerometer on the shadow sensor manager and then starts the
 * activity through Engine.start. It then pushes events to the listeners and reads the engine's
 * logged calls through Engine.calls.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {

    @Test
    public void accelerationReachesTheEngineClampedToOneG() throws Exception {
        // the device's accelerometer
        SensorManager deviceSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(deviceSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Engine.start();
        ShadowSensorManager sensors = shadowOf(MainController.sensorManager);
        assertTrue(sensors.hasListener(MainController.instance, MainController.accelerometer));

        // The expected line implies a division by about 9.8 per g. 19.6 gives 2 and -30 gives
        // about -3.06, and both are held at ±1, while -4.9 gives exactly -0.5.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(MainController.accelerometer).setValues(new float[] {19.6f, -4.9f, -30f}).build());
        // This event goes to the same listeners, but the single expected line shows that a
        // gyroscope reading adds no dawnUpdateAccelerometer call.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)).setValues(new float[] {1f, 2f, 3f}).build());

        assertEquals(Arrays.asList("dawnUpdateAccelerometer 1.0000 -0.5000 -1.0000"),
                Engine.calls("dawnUpdateAccelerometer"));

        // the accelerometer is not listened to while the game is in the background
        Engine.controller.pause();
        // Pausing the activity must unregister the listener, and resuming it must register it
        // again.
        assertFalse(sensors.hasListener(MainController.instance, MainController.accelerometer));
        Engine.controller.resume();
        assertTrue(sensors.hasListener(MainController.instance, MainController.accelerometer));
    }
}
