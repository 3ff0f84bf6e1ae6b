/*
 * Contract for sending a mobyt, optionally to a connector, for an app and family.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

public interface ICollectRequest {

    void collectMobyt(int idApp, int famId, String userUid, MobytVo mobyt, String toConnectorUid);

}
