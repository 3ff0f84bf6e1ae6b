/*
 * Wraps one Progression value reported while a module scans a key; KeyHelper acts only on
 * STOP_SCANNING and forwards every event to its caller.
 */
package ariane.keyhelper.event;

import android.support.annotation.Keep;

public class ScanKeyEvent {

    @Keep
    public enum Progression {
        START_SCANNING,
        STOP_SCANNING,
        FAILED,
        FAILED_TIMEOUT,
        CONNEXION_IS_OPEN,
        TERMINATE_WITHOUT_RESULT,
        DOOR_IS_OPEN
    }

    private Progression mProgression;

    public ScanKeyEvent(Progression progression)
    {
        mProgression = progression;
    }

    public Progression getProgression()
    {
        return mProgression;
    }
}
