package com.telnodex.mykey.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.telnodex.mykey.R;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.FooterNavElementVo;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;

/**
 * The app's launcher: the engine's root activity with the guest SDK's manager (AMKManager) joined
 * to its lifecycle, and the alerts and home navigation that the MyKey commands and modules ask of
 * it.
 */
public class MyKeyActivity extends RootControllerActivity {

    /** Uid of the module shown while the account waits for its e-mail confirmation. */
    public static final String WAITING_MODULE_ID = "amk_waiting";

    private AMKManager amkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amkManager = new AMKManager(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        amkManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        amkManager.onResume();
    }

    @Override
    public void onPause() {
        amkManager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        amkManager.onDestroy();
        super.onDestroy();
    }

    public AMKManager getAMKManager() {
        return amkManager;
    }

    public IContextContentAccessor getContextAccessor() {
        return getFacadeAccessor().getContextContentAccessor();
    }

    /**
     * Shows the context values that changed: a body bound to entities reloads them, another body
     * is redrawn.
     */
    public void refreshView() {
        if (!refresh() && getBodyModule() != null) {
            getBodyModule().refreshDisplay();
        }
    }

    public boolean isWaitingView() {
        return WAITING_MODULE_ID.equals(getBodyModuleId());
    }

    /**
     * Goes back to the footer's default section. When that section's first page already shows
     * (the code screen of an unconfirmed account), its item runs again, so it opens the page for
     * the account's new state.
     */
    public void executeHomeAction() {
        FooterModuleView footer = getFooterModule();
        if (footer != null && !footer.selectIndex(footer.getFooterModule().getDefaultIndex())) {
            FooterNavElementVo item = footer.changeSelectedIndex(footer.getFooterModule().getDefaultIndex());
            if (item != null && item.getTriggers() != null) {
                footer.publish(new ElementEvent(EventTypeEnum.ON_CLICK, (ElementViewInterface) footer.findViewById(item.getSubUid())), null);
            }
        }
    }

    public void doVibrateWithDuration(long duration) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    public void displayErrorAlert(String type, int code) {
        displayErrorAlert(type, code, null);
    }

    public void displayErrorAlert(String type, int code, String message) {
        String text = getString(R.string.amk_error_message, type, code);
        displayErrorAlert(message != null ? text + "\n" + message : text);
    }

    public void displayErrorAlert(String message) {
        if (!isFinishing()) {
            showAlert(getString(R.string.error), message, getString(R.string.ok), null);
        }
    }
}
