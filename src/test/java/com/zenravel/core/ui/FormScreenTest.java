/*
 * Exercises the form screen of the test app over the servers of the UiScreens rule. It checks that
 * the fields are drawn, and that a submit is refused while a required field is empty. A valid
 * submit must collect the typed values into a context entity. The tests also scroll to reach the
 * send button and watch editing events being published. Fields are found by their uid tags, and
 * submitted values are read back from the /context/ui_forms variable through the activity's
 * context accessor.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.core.ui.view.element.InputFieldElementView;
import com.zenravel.core.ui.view.element.LocalisationElementView;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    /**
     * The rule is a public field so JUnit applies it around every test; each screen below is
     * opened while it is in place.
     */
    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /**
     * The field is found by its uid tag anywhere in the window and focused before its text is set,
     * as a user would do.
     */
    private static void type(MyKeyActivity activity, String uid, String text) {
        EditText field = activity.getWindow().getDecorView().findViewWithTag(uid);
        field.requestFocus();
        field.setText(text);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void formIsDrawnEditedAndCollectedAfterTheRequiredFieldMessage() throws Exception {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        assertEquals("ui_form", activity.getBodyModuleId());
        View body = activity.getBodyModule();
        assertTrue(AppHost.texts(body).contains("Your details"));
        // Each of these element uids must have a view in the drawn body; the uid is the assertion
        // message, so a failure names the missing element.
        for (String uid : new String[]{"ui_rect", "ui_note", "ui_search", "ui_optin", "ui_place", "ui_arrival"}) {
            assertNotNull(uid, body.findViewWithTag(uid));
        }
        IContextContentAccessor context = activity.getContextAccessor();

        // Submitting with nothing typed shows an alert naming the required field and leaves the
        // forms variable empty.
        UiScreens.tap(activity, "ui_submit");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        CharSequence message = ((ShadowAlertDialog) Shadow.extract(alert)).getMessage();
        assertTrue(String.valueOf(message), String.valueOf(message).contains("Please enter your name"));
        assertNull(context.getValueInVariable(context.getVariableDefinitionByPath("/context/ui_forms")));
        alert.dismiss();

        type(activity, "ui_name", "Ada");
        type(activity, "ui_email", "ada@example.org");
        type(activity, "ui_secret", "s3cret");
        type(activity, "ui_note", "Late arrival");
        type(activity, "ui_search", "harbour");
        // Tapping the switch turns the opt-in on; it is stored as 1 in the sent entity.
        UiScreens.tap(activity, "ui_optin");
        LocalisationElementView where = body.findViewWithTag("ui_where");
        // The location field's geocoder is given one address result before the field receives
        // coordinates; the test then waits until the resolved place text is no longer empty.
        PickersTest.geocodes(where, "geoCoder", PickersTest.address("Quai du Port, Marseille", 43.2965, 5.3698));
        where.setValueContent("43.2965,5.3698");
        assertTrue(UiScreens.await(() -> !"".equals(where.getLocalisationContent())));
        // The secret field masks its text with a password transformation, yet the value sent is
        // the plain text.
        assertTrue(((EditText) body.findViewWithTag("ui_secret")).getTransformationMethod() instanceof PasswordTransformationMethod);
        UiScreens.tap(activity, "ui_submit");
        // A valid submit replaces the body with the ui_sent module.
        assertEquals("ui_sent", activity.getBodyModuleId());
        assertTrue(AppHost.texts(activity.getBodyModule()).contains("Form sent"));
        Object forms = context.getValueInVariable(context.getVariableDefinitionByPath("/context/ui_forms"));
        // The collected entities are keyed by the value of the name field, so the sent form is
        // fetched by the typed name.
        MobytVo sent = ((com.zenravel.plugin.context.accessor.IEntitiesContentAccessor) forms).getAll().get("Ada");
        String[] expected = {"Ada", "ada@example.org", "s3cret", "Late arrival", "harbour", "1"};
        // Fields 1 to 6 hold name, email, secret, note, search and opt-in in that order; i + 1
        // maps index 0 to field 1.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], sent.getStringContentByFieldId(i + 1));
        }
        // The coordinates are stored in field 9 exactly as given to the location field.
        assertEquals("43.2965,5.3698", sent.getStringContentByFieldId(9));
    }

    @Test
    public void switchShowsItsStateInWordsAndSendIsReachedByScrolling() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        // The switch's label states its state in words, and only one wording is on screen at a
        // time.
        assertTrue(AppHost.texts().contains("Newsletter: no"));
        UiScreens.tap(activity, "ui_optin");
        assertTrue(AppHost.texts().contains("Newsletter: yes"));
        assertFalse(AppHost.texts().contains("Newsletter: no"));

        // Send lies below the footer on the 320x470dp screen until the user drags the page up
        View send = AppHost.find("ui_submit");
        // getGlobalVisibleRect returns false while the button is entirely clipped, here by the
        // footer.
        assertFalse(send.getGlobalVisibleRect(new Rect()));
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 370, then makes 30 moves of 10 pixels up to y 70, each 10 ms
        // after the last, and lifts there: a 300-pixel upward drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 370, 0));
        for (int y = 360; y >= 70; y -= 10) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 70, 0));
        // The main looper is idled so anything the gesture started has finished before the
        // button's position is read.
        AppHost.idle();
        Rect shown = new Rect();
        assertTrue(send.getGlobalVisibleRect(shown));
        // The visible rectangle is as tall as the view, so the whole button is shown, not just a
        // sliver of it.
        assertEquals(send.getHeight(), shown.height());
    }

    @Test
    public void typingInAFieldPublishesTheTypedTextAsTheEditingValue() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        InputFieldElementView name = activity.getBodyModule().findViewWithTag("ui_name");
        // The module's own handler is kept so the wrapper can forward every call to it; the field
        // behaves as before while editing events are recorded.
        IEventHandler module = name.getEventHandler();
        List<Map<String, Object>> editing = new ArrayList<>();
        // passes every event on to the module, noting the params of the editing ones
        IEventHandler noting = new IEventHandler() {
            public void registerEvent(String eventType, ISubscriber subscriber, List<MacroScriptVo> event) {
                module.registerEvent(eventType, subscriber, event);
            }

            public void unRegisterEvent(String eventType, ISubscriber subscriber) {
                module.unRegisterEvent(eventType, subscriber);
            }

            public void publish(Event event, Map<String, Object> args) {
                // Only user-editing events are recorded, with their argument map as published.
                if (EventTypeEnum.ON_USER_EDITING.getValue().equals(event.getEventType())) {
                    editing.add(args);
                }
                module.publish(event, args);
            }

            public void publish(Event event, Map<String, Object> args, IContextContainer context) {
                module.publish(event, args, context);
            }
        };
        // The wrapper must be installed before the text changes, or the editing event would reach
        // the module unseen.
        name.setEventHandler(noting);
        name.requestFocus();
        name.setText("Ada");
        AppHost.idle();
        // Setting the text once publishes exactly one editing event, whose value argument is the
        // whole text.
        assertEquals(1, editing.size());
        assertEquals("Ada", editing.get(0).get("value"));
    }
}
