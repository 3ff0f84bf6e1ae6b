/*
 * Builds a notification action from JSON and, before it runs, turns its optional share entry into
 * a deep link, a title and a comment. The constructor reads only the shareEntry object on top of
 * what ActionVo parses. preExecuteAction looks up that entry's route and host in the endpoint held
 * by the proxy from CustomContextApiFacade, fills the route pattern's parameters with values
 * resolved by PathParser, and writes linkValue, titleValue and commentValue. When the title and
 * comment content paths give nothing, the title falls back to the selected mobyt's title and the
 * comment to the share config's app name.
 */
package com.zenravel.client.android.mobyk.object.action;

import android.util.Log;
import android.util.Pair;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.endpoint.HostEntry;
import com.zenravel.client.android.mobyk.object.endpoint.RouteEntry;
import com.zenravel.client.android.mobyk.object.endpoint.ShareEntry;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.EntryParser;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.endpoint.EndpointProxy;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionVo extends ActionVo {

    private final static String TAG = "NotificationActionVo";

    private ShareEntry shareEntry;



    public NotificationActionVo(JSONObject jsonObject) throws MobyKException {
        super(jsonObject);
        try {
            // isNull is true for a missing key as well as for an explicit JSON null, so in both
            // cases shareEntry stays null and preExecuteAction skips all link building.
            if(!jsonObject.isNull("shareEntry")) {
                this.shareEntry = new ShareEntry(jsonObject.getJSONObject("shareEntry"));
            }
        } catch (JSONException e) {
            // A malformed shareEntry object fails construction, with the JSON error kept as the
            // cause.
            throw new MobyKException(e.getMessage(), e);
        }

    }

    public ShareEntry getShareEntry() {
        return shareEntry;
    }

    @Override
    public void preExecuteAction(IMobyContext myContext, IContentAccessor rootContentAccessorFacade) {
        super.preExecuteAction(myContext,rootContentAccessorFacade);

        if (this.shareEntry != null) {
            // If no proxy is registered under this name, nothing below runs, and linkValue,
            // titleValue and commentValue keep whatever values they already held.
            EndpointProxy endpointProxy = (EndpointProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.deeplinking.EndpointProxy");
            if (endpointProxy != null) {
                EndpointVo endpointVo = endpointProxy.getEndpoint();

                RouteEntry entry = endpointVo.getRouteByUid(this.shareEntry.getEntryUid());
                HostEntry host = endpointVo.getHostByUid(this.shareEntry.getHostUid());
                // Both uids must resolve. If either the route or the host is unknown, the whole
                // block is skipped, including the title and comment fallbacks.
                if (entry != null && host != null) {
                    Log.d(TAG, "[preExecuteAction] share DP_linking, host: " + host.getUrl() + ", entry: " + entry.getPattern());
                    //deeplinking
                    EntryParser entryParser = new EntryParser(entry.getPattern());
                    PathParser parser = new PathParser(rootContentAccessorFacade);
                    List<Pair<String, String>> parameter = new ArrayList<Pair<String, String>>();
                    if (this.shareEntry.getMapPath() != null) {
                        Map<String, String> mapParameters = this.shareEntry.getMapPath().getMap();
                        // Each map value is a path expression resolved against the root accessor.
                        // For example, key "id" whose path yields "42" adds the pair (id, 42).
                        // Pairs are added in the map's key iteration order.
                        for (String key: mapParameters.keySet()) {
                            String v = parser.parseString(mapParameters.get(key));
                            parameter.add(Pair.create(key, v));
                        }
                    }
                    // The host URL is the base, and the resolved pairs fill the route pattern's
                    // parameters. With no map path the list is empty.
                    this.linkValue = entryParser.setParameters(host.getUrl(),parameter);

                    if (titlePath != null) {
                        this.titleValue = parser.parseStringContentPath(titlePath);
                    }

                    // An empty string counts as missing here, so a title path that resolves to ""
                    // still falls back to the selected mobyt's title.
                    if (titleValue == null || titleValue.isEmpty()) {
                        String selectedMobytUid = ((MobyKActivity)myContext.getContext()).getBodyModule().getSelectedMobytId();
                        if (selectedMobytUid != null) {
                            MobytVo selectedMobyt = ((MobyKActivity)myContext.getContext()).getBodyModule().getMobyts().getMobytByUid(selectedMobytUid);
                            if (selectedMobyt != null) {
                                titleValue = selectedMobyt.getTitle();
                            }
                        }
                    }

                    if (commentPath != null) {
                        this.commentValue = parser.parseStringContentPath(commentPath);
                    }

                    // The app name from the endpoint's share config is the last fallback, used
                    // when the comment path is absent or resolves to null or an empty string.
                    if (commentValue == null || commentValue.isEmpty()) {
                        commentValue = endpointProxy.getEndpoint().getShareConfig().getAppName();
                    }
                }
            }
        }
    }


}
