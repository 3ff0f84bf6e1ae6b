/*
 * Drives the guest's account screens end to end, as a user would, against a HotelApiServer on port
 * 8090 that each test starts before launching the app and stops after closing it. Fields are found
 * by their element tags and filled through AppHost's type and tap. Progress is judged by the body
 * module id, the drawn texts, context variables and the mails the server records. Every step that
 * waits for a server answer goes through await, which polls while running the main looper.
 * pullDown and drawFrame act out a real swipe-to-refresh gesture with animated frames.
 */
package com.telnodex.mykey.vendor;

import static com.telnodex.mykey.AppHost.findText;
import static com.telnodex.mykey.AppHost.texts;
import static com.telnodex.mykey.AppHost.tap;
import static com.telnodex.mykey.AppHost.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.hotel.HotelApiServer;
import com.zenravel.core.ui.view.module.grid.ColumnGridView;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The guest's account jobs from the launcher, against the replacement hotel API. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private HotelApiServer server;
    private MyKeyActivity activity;

    /**
     * The server listens before the launch, so every request the app makes during a test reaches
     * this test's instance.
     */
    @Before
    public void start() throws Exception {
        server = new HotelApiServer();
        server.start(8090);
        activity = AppHost.launch();
    }

    @After
    public void stop() {
        // The app is closed before the server stops, so its pause, stop and destroy run while the
        // server is still up.
        AppHost.close();
        server.stop();
    }

    /** Lets the SDK's requests to the server answer until the condition holds (10 s at most). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each wait, so a condition that already holds returns at
        // once. Otherwise there are up to 200 rounds of 50 ms sleep plus a looper idle, about 10 s
        // in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        // The final check counts a condition that became true during the last idle.
        return condition.getAsBoolean();
    }

    private boolean reach(String module) throws InterruptedException {
        // The comparison is made on the expected id, so a body module id that is still null just
        // reads as not reached.
        return await(() -> module.equals(activity.getBodyModuleId()));
    }

    private static Object contextValue(String name) {
        // The proxy is looked up afresh on each call, because AppHost.freshProcess removes every
        // proxy at launch and the current one belongs to this launch.
        ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy(ContextProxy.NAME);
        return proxy.getApplicationContext().getValueInVariable(proxy.getVariableDefinitionByName(name));
    }

    private void signIn(String login, String password) {
        type("signin_login", login);
        type("signin_password", password);
        // tap idles the looper only once, but the server's answer comes later, so every caller
        // follows with reach or await.
        tap("signin_submit");
    }

    @Test
    public void signInShowsTheAccountAndTheStaysAndAWrongPasswordIsRefused() throws Exception {
        signIn("alice@example.com", "wrong-pass");
        // A refused sign-in never reaches the account, so reach runs its full ten seconds before
        // returning false. Then the sign-in screen must still be showing, with a dialog open.
        assertTrue(!reach("amk_account"));
        assertEquals("amk_signin", activity.getBodyModuleId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        signIn("alice@example.com", "alice-pass");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> texts().contains("alice@example.com")));
        tap("nav_amk_reservations");
        assertTrue(reach("amk_reservations"));
        // Both stays of the fixture guest have to be drawn in the reservations list.
        boolean shown = await(() -> texts().contains("RES-1001") && texts().contains("RES-1002"));
        assertTrue(shown);
    }

    @Test
    public void registerThenConfirmWithTheMailedCode() throws Exception {
        tap("signin_register");
        type("register_firstname", "Carla");
        type("register_lastname", "Mendes");
        type("register_email", "carla@example.com");
        type("register_password", "carla-pass");
        tap("register_submit");
        assertTrue(reach("amk_waiting"));
        // In the mail array, index 0 is the kind of mail, index 1 goes in the uid field and index
        // 2 in the token field.
        String[] mail = server.lastMail("carla@example.com");
        assertEquals("register", mail[0]);
        // a wrong code is refused and the code screen stays
        type("waiting_uid", mail[1]);
        type("waiting_token", "not-the-code");
        tap("waiting_confirm");
        // The refusal shows as a dialog whose drawn texts include this error message. The loop
        // waits for it because the answer comes on a network thread.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("sdk error 10080")));
        // The dialog is dismissed and the looper run, so the code screen is in front again before
        // the right code is typed.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.idle();
        assertEquals("amk_waiting", activity.getBodyModuleId());
        type("waiting_uid", mail[1]);
        type("waiting_token", mail[2]);
        tap("waiting_confirm");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> texts().contains("Carla Mendes")));
    }

    @Test
    public void signInToAnUnconfirmedAccountOpensTheCodeScreenWhereANewCodeIsSent() throws Exception {
        signIn("dora@example.com", "dora-pass");
        assertTrue(reach("amk_waiting"));
        tap("waiting_resend");
        // lastMail stays null until a mail to that address is recorded, so this waits for the
        // resend to arrive.
        assertTrue(await(() -> server.lastMail("dora@example.com") != null));
        String[] mail = server.lastMail("dora@example.com");
        type("waiting_uid", mail[1]);
        type("waiting_token", mail[2]);
        tap("waiting_confirm");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> texts().contains("Dora Weiss")));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        tap("signin_forgot");
        type("forgot_email", "bruno@example.com");
        tap("forgot_submit");
        assertTrue(reach("amk_reset"));
        String[] mail = server.lastMail("bruno@example.com");
        type("reset_uid", mail[1]);
        type("reset_token", mail[2]);
        type("reset_password", "bruno-new");
        type("reset_password_repeat", "bruno-new");
        tap("reset_submit");
        // A successful reset ends on the sign-in screen. Signing in with the new password then
        // proves it was stored.
        assertTrue(reach("amk_signin"));
        signIn("bruno@example.com", "bruno-new");
        assertTrue(reach("amk_account"));
    }

    @Test
    public void profilePasswordAndSignOutFromTheAccount() throws Exception {
        signIn("bruno@example.com", "bruno-pass");
        assertTrue(reach("amk_account"));
        // the sign-in's own refresh of the account and stays ends before the profile is edited
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("account_profile");
        type("profile_firstname", "Bruno");
        type("profile_lastname", "Costa-Lima");
        tap("profile_submit");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> texts().contains("Bruno Costa-Lima")));

        tap("account_password");
        type("password_current", "bruno-pass");
        type("password_new", "bruno-2027");
        type("password_confirm", "bruno-2027");
        tap("password_submit");
        // The password change is verified only later, by signing back in after logout with the new
        // password.
        assertTrue(reach("amk_account"));

        tap("account_logout");
        assertTrue(reach("amk_signin"));
        signIn("bruno@example.com", "bruno-2027");
        assertTrue(reach("amk_account"));
    }

    @Test
    public void deletedAccountCanNoLongerSignIn() throws Exception {
        signIn("bruno@example.com", "bruno-pass");
        assertTrue(reach("amk_account"));
        tap("account_delete");
        assertTrue(reach("amk_signin"));
        signIn("bruno@example.com", "bruno-pass");
        // The deleted account is refused, so reach times out after about ten seconds and returns
        // false.
        assertTrue(!reach("amk_account"));
    }

    @Test
    public void emailIsAddedConfirmedWithItsCodeAndRemoved() throws Exception {
        signIn("alice@example.com", "alice-pass");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("account_email_add");
        type("email_add_address", "alice.home@example.com");
        tap("email_add_submit");
        assertTrue(reach("amk_account"));
        String[] first = server.lastMail("alice.home@example.com");
        assertTrue(first != null);

        tap("account_emails");
        assertTrue(await(() -> texts().contains("alice.home@example.com")));
        tapCell("alice.home@example.com");
        assertTrue(reach("amk_email"));
        tap("email_verify");
        // The verify tap mails a new code, which is detected by its token differing from the first
        // mail's. first is read inside the lambda, so it must be effectively final.
        assertTrue(await(() -> !first[2].equals(server.lastMail("alice.home@example.com")[2])));
        String[] mail = server.lastMail("alice.home@example.com");
        tap("email_code");
        type("email_confirm_address", "alice.home@example.com");
        type("email_confirm_uid", mail[1]);
        type("email_confirm_token", mail[2]);
        tap("email_confirm_submit");
        // a confirmation ends on the home section: the signed-in guest's account
        assertTrue(reach("amk_account"));
        tap("account_emails");
        assertTrue(await(() -> texts().contains("alice.home@example.com") && texts().contains("Confirmed")));
        tapCell("alice.home@example.com");
        assertTrue(reach("amk_email"));
        tap("email_remove");
        assertTrue(reach("amk_account"));
        tap("account_emails");
        // After the removal, the list has to show the other address and no longer the removed one.
        assertTrue(await(() -> texts().contains("alice.work@example.com")));
        assertFalse(texts().contains("alice.home@example.com"));
    }

    @Test
    public void otherDeviceIsRemoved() throws Exception {
        signIn("alice@example.com", "alice-pass");
        assertTrue(reach("amk_account"));
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("account_devices");
        assertTrue(await(() -> texts().contains("Alice's tablet")));
        tapCell("Alice's tablet");
        assertTrue(reach("amk_device"));
        tap("device_remove");
        assertTrue(reach("amk_account"));
        // The refresh runs before the devices list is opened, so the list is rebuilt from the
        // server's answer. The wait also checks that the devices module is in front.
        tap("account_refresh");
        tap("account_devices");
        assertTrue(await(() -> activity.getBodyModuleId().equals("amk_devices") && !texts().contains("Alice's tablet")));
    }

    @Test
    public void emailsListHasNoBlankRow() throws Exception {
        signIn("alice@example.com", "alice-pass");
        assertTrue(reach("amk_account"));
        tap("account_emails");
        assertTrue(await(() -> texts().contains("alice.work@example.com")));
        // the add form's blank template is in the context, but no cell of the list is drawn for it
        assertEquals(3, ((java.util.Map<?, ?>) contextValue("amk_emails")).size());
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Only grid cells with a nonzero height count as rows. Each row joins its texts with
        // spaces, so the context's three entries must give exactly two drawn rows.
        for (View cell : cells(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (cell.getHeight() > 0) rows.add(String.join(" ", AppHost.texts(cell)));
        }
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("alice") && rows.get(1).contains("alice"));
    }

    @Test
    public void pullDownOnStaysShowsAStayBookedMeanwhile() throws Exception {
        signIn("emil@example.com", "emil-pass");
        assertTrue(reach("amk_account"));
        // the sign-in's own refresh ends first: ending after the pull-down's, it would show its older stays
        assertTrue(await(() -> contextValue("amk_reservations") != null));
        tap("nav_amk_reservations");
        // The empty-state text proves the list was drawn before the server holds any stay for
        // emil.
        assertTrue(await(() -> texts().contains("No stays yet. Pull down to look again.")));
        book("RES-4001");
        // The first pull starts on the empty-state text and the second on a drawn stay, covering
        // both an empty and a filled list.
        pullDown(findText(activity.getWindow().getDecorView(), "No stays yet. Pull down to look again."));
        assertTrue(await(() -> texts().contains("RES-4001")));
        book("RES-4002");
        pullDown(findText(activity.getWindow().getDecorView(), "RES-4001"));
        assertTrue(await(() -> texts().contains("RES-4002")));
    }

    /** The hotel books emil a stay at the server. */
    private void book(String number) {
        // The record is added directly on the server, as if booked elsewhere while the app is
        // open, so only a refresh can bring it into view.
        server.addReservation(com.google.gson.JsonParser.parseString("{\"id\": \"" + number + "\", \"reservationNumber\": \"" + number
                + "\", \"guestEmail\": \"emil@example.com\", \"hotelId\": \"H1\", \"arrivalInDays\": 3, \"nrOfNights\": 2,"
                + " \"status\": \"Booked\", \"roomNumber\": \"101\", \"mobileKeyAvailability\": \"Available\","
                + " \"mobileKeyProvider\": \"AAH\"}").getAsJsonObject());
    }

    /**
     * A finger pulling down the drawn page or list that holds the view. The spinner moves to its
     * place in drawn frames, where the layout calls its listener, and the refresh's end hides it.
     */
    private static void pullDown(View view) throws InterruptedException {
        // This walks up the parents to the nearest SwipeRefreshLayout. The view passed in must
        // have one as an ancestor.
        while (!(view instanceof SwipeRefreshLayout)) {
            view = (View) view.getParent();
        }
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        // The gesture needs real view animations to move the spinner. The switch is static, so
        // finally turns it off again for the tests that follow.
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            // The finger goes down 10 px from the top, at the centre of the layout's width.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            // Forty moves, from y = 20 to y = 800 in steps of 20 px, stamped t + y, drag the
            // finger downward. The lift then comes at t + 800.
            for (int y = 20; y <= 800; y += 20) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 800, 0));
            // Lifting the finger past the trigger distance has to start the refresh at once.
            assertTrue(layout.isRefreshing());
            View root = view.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            // Each poll draws a frame, so the layout can run its refresh listener and later hide
            // the spinner. isRefreshing turning false marks the refresh's end.
            assertTrue(await(() -> {
                drawFrame(root, canvas);
                return !layout.isRefreshing();
            }));
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** One frame as Android draws it: 16 ms later, with the window's drawing time set to that frame's time. */
    private static void drawFrame(View root, Canvas canvas) {
        // The main looper's clock advances by 16 ms, the length of one frame, and the tasks due in
        // that time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        try {
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(root);
            Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            // mAttachInfo.mDrawingTime is set through reflection, so the animations run during
            // draw see this frame's time rather than a stale one.
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        root.draw(canvas);
    }

    private static java.util.List<View> cells(View view, java.util.List<View> out) {
        // A ColumnGridView is collected, and the search still continues into its children, so
        // nested grids are gathered too.
        if (view instanceof ColumnGridView) out.add(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            cells(((android.view.ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the list cell that shows the text. */
    private void tapCell(String text) {
        View cell = findText(activity.getWindow().getDecorView(), text);
        // This walks up from the matched text to the enclosing grid cell, which is the view that
        // takes the click.
        while (!(cell instanceof ColumnGridView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        AppHost.idle();
    }

}
