/*
 * Callbacks ActionProxy sends to running sub-commands of macro commands, before and after a body
 * module view becomes ready.
 */
package com.zenravel.client.android.mobyk.services.action.command;

import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;

public interface ICallModuleCommand {

    void bodyIsReady(BodyModuleView currentBody, MobytListVo rootMbts);

    void beforeBodyIsReady(BodyModuleView currentBody);

}
