package app.keystore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedule a restart of the service with an alarm.
 *
 * @param <T> The service that is being restarted.
 */
public class ServiceRestarter<T extends Service> {

    /**
     * 60000 ms, which is one minute after scheduling.
     */
    private static final int RESTART_DELAY_MS = 60000;
    /**
     * The PendingIntent is matched by this code together with the intent. A second restarter with
     * the same code reuses the pending one.
     */
    private int requestCode = 99;

    public ServiceRestarter() {
    }

    public ServiceRestarter(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Prepare an alarm for restart in one minute.
     */
    public void scheduleRestart(T service) {
        scheduleAlarm(service);
    }

    /**
     * Prepare an alarm for restart in one minute.
     */
    public void scheduleRestartAfterKill(T service) {
        scheduleAlarm(service);
    }

    private void scheduleAlarm(T service) {
        Intent intent = new Intent(service.getApplicationContext(), service.getClass());
        intent.setPackage(service.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(service,
                requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // Counts from boot time, so clock changes don't move it, and it wakes the device. From API
        // 19, set is inexact.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RESTART_DELAY_MS,
                restartServicePendingIntent);
    }
}
