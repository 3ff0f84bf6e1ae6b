/*
 * Contract for a module view: a unique id and its ModuleVo data.
 */
package com.zenravel.client.android.mobyk.view.module.header;

import com.zenravel.client.android.mobyk.object.modules.ModuleVo;

public interface IModule {
    String getUid();
    ModuleVo getModule();
}
