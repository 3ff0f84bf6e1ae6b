/*
 * Drives a Bluetooth door unlock for the current reservation and mirrors its progress on screen.
 * Once the stretchable resize has finished, activateScanBLE checks the BLUETOOTH permission, and
 * startScan either turns to activateBLEAdmin when Bluetooth is off or starts the key exchange
 * through StandardAppKey. Each progress event is stored in the AMK manager as a
 * RefStateProgressEnum and redraws the page; door open, failure, timeout and termination then
 * leave the page after one second. The first flag keeps the scan from restarting on later resizes,
 * and detaching the view stops the key.
 */
package com.telnodex.mykey.module;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import ariane.keyhelper.event.ScanKeyEvent;
import ariane.sak.service.StandardAppKey;

import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.definition.RefStateProgressEnum;
import com.telnodex.mykey.model.Reservation;
import com.telnodex.mykey.utils.BluetoothUtil;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.view.module.BlankPageModuleView;

public class UnlockDoorModule extends BlankPageModuleView {

    private static final String TAG = "UnlockDoorModule";

    public UnlockDoorModule(IMobyActivity context) {
        super(context);
    }

    public UnlockDoorModule(IMobyActivity context, BlankPageModuleVo module) {
        super(context, module);
    }

    @Override
    public boolean draw() {

        boolean updated = super.draw();

        // Whenever super.draw reports an update, the stored scanner state goes back to
        // STOP_SCANNING.
        if (updated) {
            ((MyKeyActivity) getRootActivity()).getAMKManager().setScannerProgress(RefStateProgressEnum.STOP_SCANNING);

        }
        return updated;
    }

    @Override
    protected void resizeStretchableViewIsFinished() {
        super.resizeStretchableViewIsFinished();

        // first stays true until startScan finds Bluetooth on, so each resize completion before
        // that repeats the permission and Bluetooth check.
        if (first) {
            activateScanBLE();
        }
    }

    public AMKManager getAMKManager() {
        // The cast requires the root activity to be a MyKeyActivity; any other type throws
        // ClassCastException.
        return ((MyKeyActivity) getRootActivity()).getAMKManager();
    }

    private void activateScanBLE() {

        String perm = Manifest.permission.BLUETOOTH;
        int permissionCheck = ContextCompat.checkSelfPermission(getRootActivity(), perm);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown nothing is requested and no scan starts; request
            // code 42 identifies this request in the permission result.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getRootActivity(), perm)) {
                ActivityCompat.requestPermissions(
                        getRootActivity(),
                        new String[]{perm},
                        42);
            }
        } else {
            startScan();
        }
    }

    private void activateBLEAdmin() {
        // Acts only when Bluetooth is off: with BLUETOOTH_ADMIN granted it turns Bluetooth on,
        // otherwise it asks for it under request code 43 unless a rationale should be shown. No
        // scan is started from here.
        if (!BluetoothUtil.isBluetoothEnable()) {
            String perm = Manifest.permission.BLUETOOTH_ADMIN;
            int permissionCheck = ContextCompat.checkSelfPermission(getRootActivity(), perm);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(getRootActivity(), perm)) {
                    ActivityCompat.requestPermissions(
                            getRootActivity(),
                            new String[]{perm},
                            43);
                }
            } else {
                BluetoothUtil.setBluetooth(true);
            }
        }
    }

    private void startScan() {
        Log.e(TAG, "[startScan]");
        if (BluetoothUtil.isBluetoothEnable()) {

            // ne pas rentrer à nouveau dans le activateScan si le buetooth est activé
            first = false;

            // récuperation de la réservation courante
            Reservation reservation = this.getAMKManager().getCurrentReservation();
            // A null reservation, a null number, or one blank after trimming such as "  " starts
            // no key exchange, though first is already false by then.
            if (reservation != null && reservation.getReservationNumber() != null && !"".equals(reservation.getReservationNumber().trim())) {
                StandardAppKey.getInstance().startKey(this.getContext(), reservation.getReservationNumber(), new IProgressCallback<Void, ScanKeyEvent>() {
                    @Override
                    public void succeed(Void aVoid) {
                        Log.d(TAG, "[startScan] succeed");
                    }

                    @Override
                    public void progress(float v, ScanKeyEvent scanKeyEvent) {
                        ScanKeyEvent.Progression prog = scanKeyEvent.getProgression();
                        Log.d(TAG, "[startScan] progress:" + prog);

                        // Scan start, scan stop and an open connection only update the shown
                        // state; the four ending events also close the page, and the two that
                        // vibrate for 500 ms are an open door and a termination without result.
                        // Other progress values are ignored.
                        switch (prog) {

                            case START_SCANNING:
                                onReceiveScannerProgress(RefStateProgressEnum.START_SCANNING);
                                break;
                            case STOP_SCANNING:
                                onReceiveScannerProgress(RefStateProgressEnum.STOP_SCANNING);
                                break;
                            case CONNEXION_IS_OPEN:
                                onReceiveScannerProgress(RefStateProgressEnum.CONNEXION_IS_OPEN);
                                break;
                            case DOOR_IS_OPEN:
                                ((MyKeyActivity) getRootActivity()).doVibrateWithDuration(500L);
                                onReceiveScannerProgress(RefStateProgressEnum.DOOR_IS_OPEN);
                                closeView(1000L);
                                break;
                            case FAILED:
                                onReceiveScannerProgress(RefStateProgressEnum.FAILED);
                                closeView(1000L);
                                break;
                            case FAILED_TIMEOUT:
                                onReceiveScannerProgress(RefStateProgressEnum.FAILED_TIMEOUT);
                                closeView(1000L);
                                break;
                            case TERMINATE_WITHOUT_RESULT:
                                ((MyKeyActivity) getRootActivity()).doVibrateWithDuration(500L);
                                onReceiveScannerProgress(RefStateProgressEnum.CONNEXION_TERMINANTE_WITHOUT_RESULT);
                                closeView(1000L);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void failed(SakErrorException e) {
                        Log.e(TAG, "[startScan] failed", e);
                        // An SDK error is shown like a FAILED event and closes the page the same
                        // way.
                        onReceiveScannerProgress(RefStateProgressEnum.FAILED);
                        closeView(1000L);
                    }
                });
            }
        } else {
            activateBLEAdmin();
        }
    }

    private void closeView(long time) {
        // new Handler() binds to the looper of the calling thread; the delayed Back runs there
        // after time milliseconds, leaving the final state on screen meanwhile.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // go back only if this module is still the displayed one
                if (getRootActivity().getBodyModule().getModule().getUid().equals(getModule().getUid())) {
                    getRootActivity().onBackPressed();
                }
            }
        }, time);
    }

    private void onReceiveScannerProgress(RefStateProgressEnum state) {
        Log.d(TAG, "[onReceiveScannerProgress] state:" + state);
        // A null state is ignored, and one whose name equals the manager's current progress causes
        // no redraw, so a repeated event refreshes only once.
        if (state != null && !state.name().equals(getAMKManager().getScannerProgress())) {
            getAMKManager().setScannerProgress(state);
            refreshDisplay();
        }
    }

    /**
     * Starts true; startScan clears it once Bluetooth is on.
     */
    private boolean first = true;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the key exchange started in startScan whenever the view leaves the window.
        StandardAppKey.getInstance().stopKey();
    }
}
