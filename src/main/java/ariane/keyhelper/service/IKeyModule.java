/*
 * Contract for one pluggable key provider that KeyHelper creates by class name from settings and
 * then drives: startModule when the helper is enabled, startMobileKey and stopMobileKey around a
 * scan, refresh for key lists, and stopModule on disable. KeyHelper matches modules to
 * reservations by comparing getKeySystem with the reservation's key system string.
 */
package ariane.keyhelper.service;

import android.content.Context;

import ariane.keyhelper.enums.ModuleConfigurationStatus;
import ariane.keyhelper.event.ScanKeyEvent;

import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IMetaKey;
import com.telnodex.ana.model.IMobileKeySettings;
import com.telnodex.ana.model.impl.EndpointJson;
import com.telnodex.commons.service.ICallback;
import com.telnodex.commons.service.IProgressCallback;
import com.telnodex.commons.utils.ISettings;

import java.util.List;

public interface IKeyModule {
    ModuleConfigurationStatus getConfigurationStatus(String keySystem, String endpointId);

    void configure(String endpointId, String endPointName, EndpointJson onlyEndpoint, ICallback<Void> onSettingsChanged);

    void startModule(Context context, ISettings settings, ICallback<Void> startModuleCallback);

    /**
     * KeyHelper forwards every progress event from this callback, and a STOP_SCANNING event clears
     * its running-scan state.
     */
    void startMobileKey(Context context, IApiReservation reservation, IProgressCallback<Void, ScanKeyEvent> callback);

    void stopMobileKey();

    void stopModule();

    boolean keyIsRunning();

    /**
     * KeyHelper sums this over all modules to answer getNbKeys.
     */
    int getNumberKeys();

    void refresh(ICallback<List<IMetaKey>> refreshKeyCallback);

    List<IMetaKey> getMetaKeys();

    String getKeySystem();

    boolean requierdEndpointCallBack();

    String getEndpointId();

    void updateSettings(Context context, IMobileKeySettings mobileKeySettings, ICallback<Void> onSettingsChangedCallback);
}
