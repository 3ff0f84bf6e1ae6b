/*
 * Resolves incoming URIs against an endpoint configuration loaded through the context's resources
 * resolver. The configuration arrives in a callback and is stored in a field. Until then, or if
 * loading fails, both lookups treat every URI as unmanaged. When a route matches, getMacroScript
 * copies parameters taken from the URI into the context content and returns that route's macro
 * scripts.
 */
package com.zenravel.plugin.endpoint;

import android.net.Uri;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.endpoint.MapPath;
import com.zenravel.client.android.mobyk.object.endpoint.RouteEntry;
import com.zenravel.client.android.mobyk.utils.EntryParser;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.path.utils.PathHelper;
import com.zenravel.plugin.proxy.BaseProxy;

import java.util.List;
import java.util.Map;

public class EndpointProxy extends BaseProxy {
	/**
	 * {@value #NAME}.
	 */
	public static final String NAME = "com.zenravel.plugin.deeplinking.EndpointProxy";

	/**
	 * {@value #TAG}.
	 */
	private static final String TAG = "EndpointProxy";

	/**
	 * Null until onSuccess runs; it is checked before each use.
	 */
	private EndpointVo endpoint;

	public EndpointProxy(String name, IMobyContext context) {
		super(name);

		this.initEndpoint(context);
	}

	private void initEndpoint(IMobyContext context) {
		// The callback may run after the constructor returns; the field is set only on success,
		// and failure only logs.
		context.getResourcesResolver().getEndpointConfig(context, new IResourcesResolver.ResourcesResolverCallback<EndpointVo>() {
			@Override
			public void onSuccess(EndpointVo object) {
				endpoint = object;
			}

			@Override
			public void onFailed(Throwable error) {
				Log.w(TAG, "[EndpointRequestTask][receiveError] code: " + error.getLocalizedMessage(), error);
			}
		});
	}

	public boolean uriIsManageByApp(Uri uri) {
		return uri != null && this.endpoint != null && this.endpoint.getRouteByHostUri(uri) != null;
	}

	public List<MacroScriptVo> getMacroScript(final IMobyContext mobyContext, final Uri uri) {
		Log.d(TAG, "[onCreate] data: " + uri);

		try {
			if (uri != null && this.endpoint != null) {

				RouteEntry route = this.endpoint.getRouteByHostUri(uri);
				if (route != null) {
					// Find route
					Log.d(TAG, "[getAction] route found, route: " + route.getPattern());

					MapPath mapPath = route.getMapPath();
					EntryParser parser = new EntryParser(route.getPattern());
					if (mapPath != null) {
						// Each mapping value names a parameter in the route pattern and each key
						// names a context path; a value taken from the URI is written to that
						// path, and mappings with no value in the URI are skipped.
						for (final Map.Entry<String, String> mapping : mapPath.getMap().entrySet()) {
							final String parameter = parser.getParameter(uri.toString(), mapping.getValue());
							if (parameter != null) {
								final IContextContentAccessor contextContentAccessor = mobyContext.getNotNullContentAccessor().getContextContentAccessor();
								// The write result is only logged, so a failed put stops neither
								// the remaining mappings nor the return of the scripts.
								final boolean result = contextContentAccessor.putValueByName(parameter, PathHelper.getKeyContextWithPath(mapping.getKey()));
								Log.d(TAG, "[getAction] put in context, parameter: " + parameter + ", result: " + result);
							}
						}
					}

					return route.getMacroScripts();
				} else {
					// not identified uri
					Log.w(TAG, "[getAction] route not found, uri: " + uri);
				}
			}
		} catch (MobyKException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// Null covers a null uri, a missing configuration, no matching route and a MobyKException.
		return null;
	}

	public EndpointVo getEndpoint() {
		return endpoint;
	}
}
