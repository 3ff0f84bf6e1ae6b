package com.zenravel.core.ui.view.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.view.module.BlankPageModuleView;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.net.URISyntaxException;
import java.net.URL;

public class Webview extends BlankPageModuleView {
    private static final String TAG = "Webview";
    protected WebView webView;
    protected SwipeRefreshLayout swipeRefreshLayout;


    public Webview(
            com.zenravel.client.android.mobyk.activity.IMobyActivity activityDelegate,
            BlankPageModuleVo blankPageModule) {
        super(activityDelegate, blankPageModule);

    }


    @Override
    public boolean draw() {
        // When the parent draw fails nothing is built, and its result is returned unchanged.
        boolean res = super.draw();
        if (res) {
            URL url = getUrl();
            // A missing or unreadable address shows a toast, and the module still counts as drawn.
            if (url == null) {
                Toast.makeText(getContext(), "No url to load", Toast.LENGTH_LONG).show();
                res = true;
            } else {
                try {
                    webView = new WebView(getContext());
                    swipeRefreshLayout = new SwipeRefreshLayout(getContext());
                    // Pulling down reloads the current page; the progress callback below turns the
                    // spinner off again.
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            webView.reload();
                        }
                    });

                    bodyContainer.addView(swipeRefreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    swipeRefreshLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // Progress 100 means the page has finished, which ends both the first
                            // spinner and any spinner started by a pull.
                            if (newProgress == 100) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                    webView.setWebViewClient(new WebViewClient() {
                        // Older WebView versions call this string overload. Both overloads share
                        // urlContainsIntent, and returning true stops the WebView from loading the
                        // address itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                            return urlContainsIntent(view, uri);
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // The request overload exists only from Lollipop on, so the guard
                            // keeps the call to request.getUrl away from older runtimes. Returning
                            // false lets the WebView load the page normally.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                return urlContainsIntent(view, request.getUrl().toString());
                            } else {
                                return false;
                            }

                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Set before loadUrl so the spinner shows during the first load.
                    swipeRefreshLayout.setRefreshing(true);
                    webView.loadUrl(url.toString());
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "error", iae);
                }
            }
        }
        return res;
    }

    /**
     * Name of the context variable that holds the address; subclasses can override it to read a
     * different variable.
     */
    public String getVariableName() {
        return "webviewurl";
    }

    /**
     * Looks up the variable definition through the ContextProxy, reads its current value from the
     * context content accessor and parses its text as a URL. Any exception along the way, such as
     * a missing proxy, a null value or a malformed address, is logged and yields null.
     */
    protected URL getUrl() {
        URL url = null;
        try {
            ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
            VariableDefinitionVo vDef = proxy.getVariableDefinitionByName(getVariableName());
            IContextContentAccessor cach = getMobyContext().getContentAccessor().getContextContentAccessor();
            url = new URL(cach.getValueInVariable(vDef).toString());
        } catch (Exception e) {
            Log.e(TAG, "getUrl", e);
        }
        return url;
    }

    protected boolean urlContainsIntent(WebView view, String uri) {
        if (uri.startsWith("intent://")) {
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);

                if (intent != null) {
                    // Adding the browsable category and clearing the explicit component and
                    // selector leaves the intent to resolve only through ordinary matching against
                    // activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    // The current load stops, because the link is answered outside the WebView or
                    // by the fallback page.
                    view.stopLoading();

                    PackageManager packageManager = context.getPackageManager();
                    // If an activity resolves the intent, it is launched. Otherwise the page in
                    // the browser_fallback_url extra loads in this WebView. Either way the link
                    // counts as handled.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        view.loadUrl(fallbackUrl);
                    }
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e(TAG,"urlContainsIntent",e);
            }
        }
        return false;
    }

}
