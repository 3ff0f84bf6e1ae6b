/*
 * Contract for asking for mobyts with request parameters, given a moby context.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;

public interface IMobytRequest {

    void getMobyts(IMobyContext ctx, RequestParamsVo requestParams);
}
