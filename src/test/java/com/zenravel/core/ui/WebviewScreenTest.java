/*
 * Opens the web screen from the home screen and checks, through Robolectric's WebView shadow, that
 * the URL loaded is the platform server's welcome page.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.core.ui.view.module.custom.Webview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewScreenTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webScreenLoadsThePageItsLinkGives() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_web");
        assertTrue(activity.getBodyModule() instanceof Webview);
        WebView web = find(activity.getBodyModule());
        // The shadow records loaded URLs instead of fetching them, so this checks the URL handed
        // to the WebView, not the page's contents.
        assertEquals("http://127.0.0.1:8089/media/welcome.html", shadowOf(web).getLastLoadedUrl());
    }
}
