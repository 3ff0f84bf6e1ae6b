package com.zenravel.client.android.mobyk.services.generator.connect;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleView;

/** Builds the module views (footer, header, body) of the activity from their descriptions. */
public interface IModuleFactory {

    /** Receives a built module view or the error. */
    interface ModuleListener {
        void receiveModule(ModuleView module);

        void receiveError(Exception error);
    }

    /** Receives a module description or the error. */
    interface ModuleVoListener {
        void receiveModule(ModuleVo module);

        void receiveError(Exception error);
    }

    void getFooterModule(IMobyActivity context, ModuleListener listener);

    void getBodyModuleVo(IMobyActivity context, String uid, ModuleVoListener listener);

    void getHeaderModule(IMobyActivity context, String uid, ModuleListener listener);

    void getBodyModule(IMobyActivity context, String uid, ModuleListener listener);

    BodyModuleView buildBodyModule(IMobyActivity context, BodyModuleVo bodyVo);
}
