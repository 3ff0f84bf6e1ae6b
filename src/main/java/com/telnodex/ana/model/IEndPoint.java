/*
 * Read-only view of a key-provider endpoint: provider, tenant account, custom number, token,
 * activation state and the mobile it is bound to.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.EndpointStateEnum;

public interface IEndPoint {

    String getKeyProvider();

    String getTenantAccount();

    String getCustomNumber();

    String getToken();

    EndpointStateEnum getEndpointState();

    IApiMobile getMobile();
}
