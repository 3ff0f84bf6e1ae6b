package com.zenravel.core.ui;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.object.helper.MobytVoBuilder;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Opens the local package's "Screens" footer item and the screens it links to. */
final class UiScreens {
    private UiScreens() {
    }

    static MyKeyActivity openHome() {
        // Each test has a new application, but the support library keeps one LocalBroadcastManager
        // per process: drop it so context updates do not reach the previous tests' delegates.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MyKeyActivity activity = AppHost.launch();
        tap(activity, "nav_ui_home");
        return activity;
    }

    static void tap(MyKeyActivity activity, String uid) {
        View view = activity.getWindow().getDecorView().findViewWithTag(uid);
        if (view == null) {
            throw new AssertionError("no view " + uid + " in " + AppHost.texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        AppHost.idle();
    }

    /** Places keyed by name (#1 name, #2 "lat,lng", #3 image) in the context variable the list/map/gallery read. */
    static void putPlaces(MyKeyActivity activity, String[]... places) {
        Map<String, MobytVo> map = new LinkedHashMap<>();
        for (String[] p : places) {
            MobytVoBuilder b = MobytVoBuilder.create(p[0]).addContent(1, p[0]);
            if (p.length > 1) {
                b.addContent(2, p[1]);
            }
            if (p.length > 2) {
                b.addContent(3, p[2]);
            }
            map.put(p[0], b.build());
        }
        activity.getContextAccessor().putValueByPath(map, "/context/ui_places");
    }

    /** The first view of the type in the tree under view. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
