package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.core.ui.view.module.custom.Webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewScreenTest {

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
    public void webScreenLoadsTheUrlOfTheContextVariable() {
        MyKeyActivity activity = UiScreens.openHome();
        activity.getContextAccessor().putValueByPath("https://hotel.example.org/welcome", "/context/webviewurl");
        UiScreens.tap(activity, "ui_go_web");
        assertTrue(activity.getBodyModule() instanceof Webview);
        WebView web = find(activity.getBodyModule());
        assertEquals("https://hotel.example.org/welcome", shadowOf(web).getLastLoadedUrl());
    }
}
