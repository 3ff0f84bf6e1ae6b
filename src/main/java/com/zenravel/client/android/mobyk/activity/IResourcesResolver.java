package com.zenravel.client.android.mobyk.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.connector.model.settings.Settings;

/**
 * Loads the app description (modules, MUR config, endpoint config) and skins, from the local
 * package or the platform. (ResourcesManager's getConnectorSettings needs the connector's
 * Settings type, which another area writes; it is not declared here.)
 */
public interface IResourcesResolver {

    /** Receives the result of a load. */
    interface ResourcesResolverCallback<T> {
        void onSuccess(T result);

        void onFailed(Throwable error);
    }

    Drawable getSkin(Context context, String path);

    Drawable getSkin(Context context, String path, int w, int h);

    String getSkinPath(Context context, int skinId);

    void getConnectorSettings(IMobyContext context, int settingsId, ResourcesResolverCallback<Settings> callback);

    void getMurConfig(IMobyContext context, ResourcesResolverCallback<MurConfigVo> callback);

    void getHeaderModuleVo(IMobyContext context, String modId, ResourcesResolverCallback<ModuleVo> listener);

    void getBodyModuleVo(IMobyContext context, String modId, ResourcesResolverCallback<ModuleVo> listener);

    void getFooterModuleVo(IMobyContext context, ResourcesResolverCallback<ModuleVo> listener);

    void getEndpointConfig(IMobyContext context, ResourcesResolverCallback<EndpointVo> callback);

    Object getOverrideElementProperty(String tag, String property);
}
