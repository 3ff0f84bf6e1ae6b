/*
 * Base for the AMK collect commands. execute keeps a weak reference to the hosting context, and
 * the base class's action success is redirected into showing a loader and running the subclass's
 * execute. Subclasses then finish through sendSuccess or sendFailed, which stop that loader. Every
 * use casts the context to MyKeyActivity, so the hosting context must be one.
 */
package com.telnodex.mykey.vendor.action;

import android.content.Context;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.core.controller.instruction.routing.CollectCommand;

import java.lang.ref.WeakReference;

abstract public class AbstractAMKCommand extends CollectCommand {

    /**
     * Held weakly so the command does not keep the activity alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> ctx;

    private Context getContext() {
        return ctx.get();
    }

    @Override
    public void execute(IMobyContext ctx, Object instructionHeader) {
        // The parameter shadows the field, hence the explicit this.ctx.
        this.ctx = new WeakReference<>(ctx.getContext());
        super.execute(ctx, instructionHeader);
    }

    @Override
    protected void actionSucceeded(final CollectActionVo action) {
        ((MyKeyActivity) getContext()).showLoader(toString());
        // The loader is stopped later with the same toString() key, so each show is paired with a
        // stop in sendSuccess or sendFailed.
        execute(((MyKeyActivity) getContext()), action);
    }

    protected abstract void execute(MyKeyActivity ctx, final CollectActionVo action);

    protected void sendSuccess(CollectActionVo action) {
        // This calls the base version directly; calling the overridden actionSucceeded would show
        // the loader and run execute again.
        super.actionSucceeded(action);
        ((MyKeyActivity) getContext()).stopLoader(toString());
    }

    protected void sendFailed(String type, int code) {
        super.actionFailed(type, code);
        ((MyKeyActivity) getContext()).stopLoader(toString());
        ((MyKeyActivity) getContext()).displayErrorAlert(type, code);
    }

    @Override
    protected void displayPopupError(Context context, String message) {
        ((MyKeyActivity) getContext()).displayErrorAlert(message);
    }
}
