/*
 * Loads a module description over the network and fills in everything it needs before handing it
 * to the listener: skin and icon images, plus the empty-result and sub-header modules for body
 * modules and the app context for footer modules. Each outstanding piece registers a string key in
 * dlWaiting and removes it when done, and success is sent only once that set is empty. Skins
 * missing from the cache are queued by uid in waitingSkins and fetched one at a time by
 * getNextSkin. receiverSkin then fills every slot that a downloaded uid matches. Network callbacks
 * are observed on the Android main thread.
 */
package com.zenravel.core.data.task.impl.remote;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.RequestResultVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.GalleryModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.core.data.task.ILoaderModuleTask;
import com.zenravel.core.network.manager.MobyObserver;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.core.network.model.MobyNetworkException;
import com.zenravel.core.network.services.MobyLoadService;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLoaderModuleTask implements ILoaderModuleTask {
    private static final String TAG = "RemoteLoaderModuleTask";
    /**
     * Wait keys for dlWaiting. Element keys are suffixed with the element uid, so element 7's icon
     * waits under "elementIcon7". The module skin, cell skin, empty, sub-header and context keys
     * are single keys shared by every use.
     */
    private static final String WAIT_SKIN = "skin";
    private static final String WAIT_CELL_SKIN = "cellSkin";
    private static final String WAIT_ELEMENT_SKIN = "elementSkin";
    private static final String WAIT_CLICKED_ELEMENT_SKIN = "clickedElementSkin";
    private static final String WAIT_SELECTED_ELEMENT_SKIN = "selectedElementSkin";
    private static final String WAIT_ELEMENT_ICON = "elementIcon";
    private static final String WAIT_ELEMENT_ICON_R = "elementIconR";
    private static final String WAIT_ELEMENT_ICON_SELECTED = "elementIconSelected";
    private static final String WAIT_EMPTY = "emptyWaiting";
    private static final String WAIT_SUBHEADER = "subheaderWaiting";
    private static final String WAIT_CONTEXT = "WAIT_CONTEXT";
    /**
     * Added by the first failed sub-module load, which alone is reported, and never removed, so no
     * success follows.
     */
    private static final String WAIT_FAILED = "failedWaiting";
    /**
     * Keys of pieces still being fetched; moduleIsReadyToLoad reports success only when it is
     * empty. Because it is a set, a key added twice is held once, and one removal clears it.
     */
    private Set<String> dlWaiting = new HashSet<>();
    /**
     * Skin uids still to download. Each uid is queued once however many slots use it, and
     * getNextSkin takes them one at a time.
     */
    private final HashSet<Integer> waitingSkins = new HashSet<>();
    /**
     * Holds the pending retry after a failed skin request. A new failure cancels the old timer
     * before scheduling another, so at most one retry is pending.
     */
    private Timer skinErrorTimer;

    /**
     * Sets the header token key on MobyServiceManager before this task makes any request; the
     * sub-module tasks created in completeBodyModule run this as well.
     */
    public RemoteLoaderModuleTask() {
        MobyServiceManager.setHeaderTokenKey(MobyKActivity.headerTokenKey);
    }

    /**
     * Fails on an unsuccessful result. Otherwise the JSON payload is handed to the ContextProxy
     * looked up by class name from CustomContextApiFacade, and any JSON error is wrapped in
     * MobyKException.
     */
    private void parseContextResponse(RequestResultVo requestResult) throws MobyKException {
        try {
            if (!requestResult.isSuccess()) {
                throw new MobyKException("Parse response failed");
            }
            final ContextProxy contextProxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
            contextProxy.loadContextDefinition((JSONObject) requestResult.getResult());
        } catch (JSONException e) {
            throw new MobyKException("Parse response failed", e);
        }
    }

    /**
     * ComponentFactory builds the concrete ModuleVo subtype from the JSON payload; the later casts
     * to ListModuleVo, MapModuleVo, GalleryModuleVo and BodyModuleVo depend on the type it
     * produces.
     */
    private ModuleVo parseModuleResponse(RequestResultVo requestResult) throws MobyKException {
        if (!requestResult.isSuccess()) {
            throw new MobyKException("Parse response failed");
        }
        return ComponentFactory.getInstance().getModuleVo((JSONObject) requestResult.getResult());
    }

    private String parseSkinResponse(IMobyContext context, RequestResultVo requestResult) throws MobyKException {
        try {
            if (!requestResult.isSuccess())
                throw new MobyKException("Parse response failed");

            int skinId = ((JSONObject) requestResult.getResult()).getJSONObject("@attributes").getInt("uid");
            String skin64 = ((JSONObject) requestResult.getResult()).getString("data64");
            return MediaUtils.writeSkin(context.getContext(), skinId, skin64);
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public void loadModule(final IMobyContext context, final String modId, final ILoaderModuleTaskListener listener) {
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                try {
                    // Plain modules skip the body extras; only their skins and icons are completed
                    // before success.
                    completeModule(context, parseModuleResponse((RequestResultVo) obj), listener);
                } catch (MobyKException e) {
                    if (listener != null) {
                        listener.failed(e);
                    }
                }
            }

            @Override
            public void onError(MobyNetworkException e) {
                if (listener != null) {
                    listener.failed(e);
                }
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadModule(MobyKActivity.currentTokenAuth, context.getApplicationId(), context.getSnapshotUid(), modId);
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    private void loadAppContext(final IMobyContext context, final ModuleVo module, final ILoaderModuleTaskListener listener) {
        // The key is added before the request is sent, so the completeModule call that follows in
        // completeFooterModule cannot report success before the context response arrives.
        addDlWaiting(WAIT_CONTEXT);
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                try {
                    parseContextResponse((RequestResultVo) obj);
                    // The wait is cleared only after the context definition has loaded. If parsing
                    // throws, failed is reported and WAIT_CONTEXT stays set, so no success
                    // follows.
                    removeDlWaiting(WAIT_CONTEXT);
                    moduleIsReadyToLoad(module, listener);
                } catch (MobyKException e) {
                    if (listener != null) {
                        listener.failed(e);
                    }
                }
            }

            @Override
            public void onError(MobyNetworkException e) {
                // A network failure does not fail the module: the wait is cleared and loading goes
                // on without a context.
                removeDlWaiting(WAIT_CONTEXT);
                moduleIsReadyToLoad(module, listener);
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        // The context request uses the same application id and snapshot uid as the module request.
        Observable<RequestResultVo> observable = mobyService.loadContext(MobyKActivity.currentTokenAuth, context.getApplicationId(), context.getSnapshotUid());
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    @Override
    public void loadFooterModule(final IMobyContext context, final ILoaderModuleTaskListener listener) {
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                try {
                    // Footer modules go through completeFooterModule, which also requests the app
                    // context.
                    completeFooterModule(context, parseModuleResponse((RequestResultVo) obj), listener);
                } catch (MobyKException e) {
                    if (listener != null) {
                        listener.failed(e);
                    }
                }
            }

            @Override
            public void onError(MobyNetworkException e) {
                if (listener != null) {
                    listener.failed(e);
                }
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadFooter(MobyKActivity.currentTokenAuth, context.getApplicationId(), context.getSnapshotUid());
        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    @Override
    public void loadBodyModule(final IMobyContext context, final String modId, final ILoaderModuleTaskListener listener) {
        MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
            @Override
            public void onResult(Object obj) {
                try {
                    // Body modules also need their cell or footer skin and their sub-modules,
                    // which completeBodyModule handles.
                    completeBodyModule(context, parseModuleResponse((RequestResultVo) obj), listener);
                } catch (MobyKException e) {
                    if (listener != null) {
                        listener.failed(e);
                    }
                }
            }

            @Override
            public void onError(MobyNetworkException e) {
                if (listener != null) {
                    listener.failed(e);
                }
            }

        };

        MobyLoadService mobyService = new MobyLoadService();
        Observable<RequestResultVo> observable = mobyService.loadModule(MobyKActivity.currentTokenAuth, context.getApplicationId(), context.getSnapshotUid(), modId);

        if (observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(mobyObserver);
        }
    }

    /**
     * Starts every outstanding download for a body module and ends with completeModule, which
     * checks readiness. List and map cell skins and the gallery footer skin all share the
     * WAIT_CELL_SKIN key. The casts to BodyModuleVo require ComponentFactory to have produced a
     * body module type.
     */
    private void completeBodyModule(IMobyContext context, ModuleVo module, ILoaderModuleTaskListener listener) {
        // While a download is pending, getSkin returns null, so the cell skin path stays null
        // until receiverSkin sets it.
        if (module.getType() == ModuleType.LIST && ((ListModuleVo) module).cellSkinNotComplete()) {
            ((ListModuleVo) module).setCellSkinPath(getSkin(context, WAIT_CELL_SKIN, ((ListModuleVo) module).getCellSkinId(), module, listener));
        }
        if (module.getType() == ModuleType.MAP && ((MapModuleVo) module).cellSkinNotComplete()) {
            ((MapModuleVo) module).setCellSkinPath(getSkin(context, WAIT_CELL_SKIN, ((MapModuleVo) module).getCellSkinId(), module, listener));
        }
        // Get footer
        if (module.getType() == ModuleType.GALLERY) {
            GalleryModuleVo gallery = (GalleryModuleVo) module;
            if (gallery.footerSkinNotComplete()) {
                gallery.setFooterSkinPath(getSkin(context, WAIT_CELL_SKIN, gallery.getFooterSkinId(), module, listener));
            }
        }

        // The empty-result module is fetched by a separate task with its own wait set. This task's
        // WAIT_EMPTY is added first, so the completeModule call below cannot report success before
        // the empty module arrives.
        if (((BodyModuleVo) module).isNoResultEnabled() && module.elementsNotComplete()) {
            String emptyUid = ((BodyModuleVo) module).getEmptyModuleUid();
            RemoteLoaderModuleTask task = new RemoteLoaderModuleTask();
            addDlWaiting(WAIT_EMPTY);
            task.loadModule(context, emptyUid, new ILoaderModuleTaskListener() {

                @Override
                public void success(ModuleVo emptyModule) {
                    ((BodyModuleVo) module).emptyVo = (EmptyModuleVo) emptyModule;
                    // Clearing the wait and rechecking readiness lets whichever sub-module or skin
                    // finishes last send success.
                    removeDlWaiting(WAIT_EMPTY);
                    moduleIsReadyToLoad(module, listener);
                }

                @Override
                public void failed(Throwable error) {
                    if (listener != null && dlWaiting.add(WAIT_FAILED)) {
                        listener.failed(error);
                    }
                }
            });
        }

        // The sub-header follows the same pattern as the empty module, under the WAIT_SUBHEADER
        // key.
        if (((BodyModuleVo) module).hasSubHeader() && ((BodyModuleVo) module).subHeaderNotComplete()) {
            String subHeaderUid = ((BodyModuleVo) module).getSubHeaderUid();
            RemoteLoaderModuleTask task = new RemoteLoaderModuleTask();
            addDlWaiting(WAIT_SUBHEADER);
            task.loadModule(context, subHeaderUid, new ILoaderModuleTaskListener() {

                @Override
                public void success(ModuleVo submodule) {
                    ((BodyModuleVo) module).subHeaderVo = (SubHeaderModuleVo) submodule;
                    removeDlWaiting(WAIT_SUBHEADER);
                    moduleIsReadyToLoad(module, listener);
                }

                @Override
                public void failed(Throwable error) {
                    if (listener != null && dlWaiting.add(WAIT_FAILED)) {
                        listener.failed(error);
                    }
                }
            });
        }
        completeModule(context, module, listener);
    }

    private void completeFooterModule(IMobyContext context, ModuleVo module, ILoaderModuleTaskListener listener) {
        // The context request and the skin downloads run side by side, and success comes from
        // whichever callback clears the last key.
        loadAppContext(context, module, listener);
        completeModule(context, module, listener);
    }

    /**
     * Cached skins are set right away. A missing one leaves a null path, adds a wait key and
     * queues its uid. If nothing is missing, the final readiness check sends success
     * synchronously, before this method returns.
     */
    private void completeModule(IMobyContext context, ModuleVo module, ILoaderModuleTaskListener listener) {
        // load skins
        if (module.skinNotComplete()) {
            module.setSkinPath(getSkin(context, WAIT_SKIN, module.getSkinId(), module, listener));
        }
        // Each element can need up to six images. Each missing image gets its own key, made of a
        // prefix such as "clickedElementSkin" plus the element uid.
        for (ElementVo element : module.getElements()) {
            if (element.skinNotComplete()) {
                element.setSkinPath(getSkin(context, WAIT_ELEMENT_SKIN + element.getUid(), element.getSkinId(), module, listener));
            }
            if (element.clickedSkinNotComplete()) {
                element.setClickedSkinPath(getSkin(context, WAIT_CLICKED_ELEMENT_SKIN + element.getUid(), element.getClickedSkinId(), module, listener));
            }
            if (element.selectedSkinNotComplete()) {
                element.setSelectedSkinPath(getSkin(context, WAIT_SELECTED_ELEMENT_SKIN + element.getUid(), element.getSelectedSkinId(), module, listener));
            }
            if (element.iconNotComplete()) {
                element.setIconPath(getSkin(context, WAIT_ELEMENT_ICON + element.getUid(), element.getIconId(), module, listener));
            }
            if (element.iconSelectedNotComplete()) {
                element.setIconSelectedPath(getSkin(context, WAIT_ELEMENT_ICON_SELECTED + element.getUid(), element.getIconSelectedId(), module, listener));
            }
            if (element.iconRNotComplete()) {
                element.setIconRPath(getSkin(context, WAIT_ELEMENT_ICON_R + element.getUid(), element.getIconRId(), module, listener));
            }
        }
        moduleIsReadyToLoad(module, listener);
    }


    /**
     * Sends success when no key is waiting. With a null listener nothing is reported.
     */
    private void moduleIsReadyToLoad(ModuleVo module, ILoaderModuleTaskListener listener) {
        if (isReadyToLoad() && listener != null) {
            listener.success(module);
        }
    }

    private boolean isReadyToLoad() {
        return dlWaiting.isEmpty();
    }

    /**
     * Returns the cache key from MediaUtils.getSkinKey as the path when that file is already
     * cached. Otherwise it returns null, registers waitName, queues the uid and starts
     * getNextSkin; receiverSkin fills the slot later.
     */
    private String getSkin(IMobyContext context, String waitName, int uid, ModuleVo module, ILoaderModuleTaskListener listener) {
        String skinPath = null;
        String uidPath = MediaUtils.getSkinKey(uid);

        if (!MediaUtils.fileExistInCache(context.getContext(), uidPath)) {
            addDlWaiting(waitName);
            waitingSkins.add(uid);
            getNextSkin(context, module, listener);
        } else {
            skinPath = uidPath;
        }
        return skinPath;
    }

    private void getNextSkin(final IMobyContext context, final ModuleVo module, final ILoaderModuleTaskListener listener) {
        // Each call sends at most one request, and an empty queue ends the chain.
        if (waitingSkins.size() > 0) {
            // Takes the first uid in the set's iteration order, which a HashSet does not fix, so
            // skins download in no set order.
            final int skinId = (Integer) waitingSkins.toArray()[0];
            MobyObserver<Object> mobyObserver = new MobyObserver<Object>() {
                @Override
                public void onResult(Object obj) {
                    String skinPath = null;
                    // A null result and a parse error both end up as a missing skin.
                    if (obj != null) {
                        try {
                            skinPath = parseSkinResponse(context, (RequestResultVo) obj);
                        } catch (MobyKException e) {
                            Log.e(TAG, "[receiveSkinResult] bad parsing", e);
                        }
                    }
                    if (skinPath != null) {
                        receiverSkin(skinId, skinPath, module, listener);
                    } else {
                        Log.e(TAG, "[" + getClass() + "][getNextSkin] Skin not found " + skinId);
                        // The slots of this skin stay empty, but their waits are cleared.
                        receiverSkin(skinId, null, module, listener);
                    }
                    // The uid is removed from the queue only after its slots are filled, and then
                    // the next request starts, so requests go out one after another until the set
                    // is empty.
                    waitingSkins.remove(skinId);
                    getNextSkin(context, module, listener);
                }

                @Override
                public void onError(MobyNetworkException e) {
                    // Any status other than 200 is treated as a connection problem, and the uid
                    // stays queued for a retry. MobyObserver wraps the transformer's error, which
                    // carries the HTTP status, as the cause.
                    int statusCode = e.getCause() instanceof MobyNetworkException ? ((MobyNetworkException) e.getCause()).getStatusCode() : e.getStatusCode();
                    if (statusCode != 200) {
                        Log.e(TAG, "[" + getClass() + "][getNextSkin] connection error " + statusCode);
                        Log.e(TAG, "[" + getClass() + "][getNextSkin] retry in 5 seconds");
                        if (skinErrorTimer != null) {
                            skinErrorTimer.cancel();
                            skinErrorTimer = null;
                        }
                        skinErrorTimer = new Timer();
                        TimerTask recoTask = new TimerTask() {
                            @Override
                            public void run() {
                                getNextSkin(context, module, listener);
                            }
                        };
                        // Retries the same queue after 10 * 1000 ms, which is 10 s, without
                        // removing the uid; the TimerTask runs on the Timer's own thread.
                        skinErrorTimer.schedule(recoTask, 10 * 1000);
                    } else {
                        // if it is a problem with this skin, not the connection
                        // test the next one, and leave its slots empty
                        receiverSkin(skinId, null, module, listener);
                        // Removing the uid from the queue moves the chain past this skin instead
                        // of retrying it.
                        waitingSkins.remove(skinId);
                        getNextSkin(context, module, listener);
                    }
                }

            };

            MobyLoadService mobyService = new MobyLoadService();
            // The request also passes the screen format id from ApplicationUtils along with the
            // skin uid.
            Observable<RequestResultVo> observable = mobyService.loadSkin(MobyKActivity.currentTokenAuth, context.getApplicationId(), skinId, ApplicationUtils.getScreenFormatId(context.getContext()));
            if (observable != null) {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(mobyObserver);
            }
        }
    }


    /**
     * One downloaded uid can fill several slots, namely the module skin, the cell or footer skin
     * and each element's skins and icons. Each filled slot clears its own wait key and rechecks readiness.
     * A null skinPath (the skin could not be had) leaves the slots empty but still clears their waits.
     */
    private void receiverSkin(int uid, String skinPath, ModuleVo module, ILoaderModuleTaskListener listener) {
        // Example: if the module skin and element 7's icon both use uid 42, one download sets both
        // paths and clears both "skin" and "elementIcon7".
        if (module != null && module.skinNotComplete() && module.getSkinId() == uid) {
            module.setSkinPath(skinPath);
            removeDlWaiting(WAIT_SKIN);
            moduleIsReadyToLoad(module, listener);
        }
        // The list cell, map cell and gallery footer slots all clear the shared WAIT_CELL_SKIN
        // key.
        if (module != null && module.getType() == ModuleType.LIST && ((ListModuleVo) module).cellSkinNotComplete() && ((ListModuleVo) module).getCellSkinId() == uid) {
            ((ListModuleVo) module).setCellSkinPath(skinPath);
            removeDlWaiting(WAIT_CELL_SKIN);
            moduleIsReadyToLoad(module, listener);
        }
        if (module != null && module.getType() == ModuleType.MAP && ((MapModuleVo) module).cellSkinNotComplete() && ((MapModuleVo) module).getCellSkinId() == uid) {
            ((MapModuleVo) module).setCellSkinPath(skinPath);
            removeDlWaiting(WAIT_CELL_SKIN);
            moduleIsReadyToLoad(module, listener);
        }
        if (module != null && module.getType() == ModuleType.GALLERY && ((GalleryModuleVo) module).footerSkinNotComplete() && ((GalleryModuleVo) module).getFooterSkinId() == uid) {
            ((GalleryModuleVo) module).setFooterSkinPath(skinPath);
            removeDlWaiting(WAIT_CELL_SKIN);
            moduleIsReadyToLoad(module, listener);
        }
        if (module != null && module.getElements() != null) {
            for (ElementVo element : module.getElements()) {
                if (element != null && element.skinNotComplete() && element.getSkinId() == uid) {
                    element.setSkinPath(skinPath);
                    removeDlWaiting(WAIT_ELEMENT_SKIN + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
                if (element != null && element.clickedSkinNotComplete() && element.getClickedSkinId() == uid) {
                    element.setClickedSkinPath(skinPath);
                    removeDlWaiting(WAIT_CLICKED_ELEMENT_SKIN + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
                if (element != null && element.selectedSkinNotComplete() && element.getSelectedSkinId() == uid) {
                    element.setSelectedSkinPath(skinPath);
                    removeDlWaiting(WAIT_SELECTED_ELEMENT_SKIN + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
                if (element != null && element.iconNotComplete() && element.getIconId() == uid) {
                    element.setIconPath(skinPath);
                    removeDlWaiting(WAIT_ELEMENT_ICON + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
                if (element != null && element.iconSelectedNotComplete() && element.getIconSelectedId() == uid) {
                    element.setIconSelectedPath(skinPath);
                    removeDlWaiting(WAIT_ELEMENT_ICON_SELECTED + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
                if (element != null && element.iconRNotComplete() && element.getIconRId() == uid) {
                    element.setIconRPath(skinPath);
                    removeDlWaiting(WAIT_ELEMENT_ICON_R + element.getUid());
                    moduleIsReadyToLoad(module, listener);
                }
            }
        }
    }

    private void addDlWaiting(String key) {
        dlWaiting.add(key);
    }

    /**
     * Removing a key that is not present does nothing.
     */
    private void removeDlWaiting(String key) {
        dlWaiting.remove(key);
    }
}
