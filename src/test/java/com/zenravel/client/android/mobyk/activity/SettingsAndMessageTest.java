/*
 * Checks two app-wide reactions of the main activity. A SEND_MESSAGE broadcast carrying text shows
 * an alert dialog with exactly that text. A shake, simulated as a resting reading followed by a
 * large one, starts the settings screen, whose rows show the app's configuration.
 */
package com.zenravel.client.android.mobyk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.utils.BroadcastUtils;
import com.zenravel.mobyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMessageTest {

    @Test
    public void sendMessageBroadcastShowsAPopup() {
        MyKeyActivity activity = AppHost.launch();
        BroadcastUtils.doBroadcastString(activity, AppCommand.SEND_MESSAGE, "Session expired");
        AppHost.idle();
        // The latest dialog is read only after idling, so the broadcast's handling has run before
        // the message is compared.
        ShadowAlertDialog popup = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Session expired", popup.getMessage().toString());
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void shakeOpensTheSettingsScreenWithTheAppSettings() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is added to the shadow sensor manager before launch, so it already
        // exists when the activity starts and looks for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        MyKeyActivity activity = AppHost.launch();

        // A resting reading comes first, then the test waits in real time before sending a far
        // larger reading on all three axes.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        Thread.sleep(150);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{200, 200, 200}).build());

        // The shake is answered by starting SettingsActivity, taken from the launching activity's
        // queue of started intents.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is built from that same intent; its local-package row must read true
        // and its connector-mode row must not be empty.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("true", ((TextView) settings.findViewById(R.id.settings_local_package_value)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.settings_connector_mode_value)).getText().length() > 0);
    }
}
