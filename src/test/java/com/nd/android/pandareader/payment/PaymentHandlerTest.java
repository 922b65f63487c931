/*
 * Drives PaymentHandler's state machine in a real activity and records what it reports, through a
 * subclass whose overrides append a token to a list. setUp builds a fresh BaseActivity and signs a
 * user in, and tearDown signs the user out again. Each test then calls startPayCheck or
 * dispatchResult with a result code and idles the main looper. It checks the recorded tokens, the
 * latest dialog or toast, and the intents the activity started. Handlers are used one per test,
 * and a second dispatch on the same handler shows what the first one remembered.
 */
package com.nd.android.pandareader.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment state machine: each result code and server state leads to its step. The billing
 * side answers "not paid", so every test ends in a refusal, a login or a recharge offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentHandlerTest {
    /**
     * A new activity for each test, built in setUp; the handler's dialogs and started intents are
     * attached to it.
     */
    private Activity activity;

    /** Records what the state machine reports. */
    static final class RecordingHandler extends PaymentHandler {
        /**
         * Returned by isPayable; the test that sets it true expects the item to count as already
         * on the device and go straight to success.
         */
        boolean payable;
        /**
         * Tokens in the order the callbacks fire; List.toString renders them as "[success, result
         * -90]" for a one-line comparison.
         */
        final List<String> calls = new ArrayList<String>();
        ResultMessage lastResult;

        RecordingHandler(Activity activity, PaymentEntity entity) {
            super(activity, entity);
        }

        /**
         * Records only, without calling super, so the real payment step never runs.
         */
        @Override
        public void startPayment() {
            calls.add("start");
        }

        @Override
        public void onPaymentResult(ResultMessage result) {
            lastResult = result;
            // The code is appended to the token, so a ResultMessage with code -90 records "result
            // -90".
            calls.add("result " + result.getCode());
        }

        @Override
        public void onPaymentFinished(ResultMessage result, PaymentEntity payment) {
            calls.add("finished");
        }

        @Override
        public boolean isPayable(PaymentEntity payment) {
            return payable;
        }

        @Override
        public void onPaymentSuccess(PaymentEntity payment) {
            calls.add("success");
        }
    }

    /**
     * A test item whose price "5" must appear in the confirmation dialog. Its pay state 8 is
     * expected to become 4 once a result with code 0 arrives.
     */
    private static PaymentEntity entity() {
        PaymentEntity entity = new PaymentEntity() {
        };
        entity.setTitle("Chapter 9");
        entity.setPrice("5");
        entity.setPayState(8);
        entity.setUrl("http://pay.example/buy?id=9");
        entity.setUrlType(1);
        return entity;
    }

    /**
     * Runs everything queued on the paused main looper, so dialogs, toasts and starts posted by
     * the handler exist before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test if no dialog was shown. Otherwise it returns the text of the dialog's
     * android.R.id.message view, or null when the dialog has no such view.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LoginParam user = new LoginParam();
        user.setUserName("reader");
        // Every test starts signed in; the tests that need no user clear it themselves.
        SessionManager.setUser("reader", user);
    }

    @After
    public void tearDown() {
        // The user is static, so clearing it keeps one test's sign-in from reaching the next.
        SessionManager.setUser(null, null);
    }

    @Test
    public void anItemAlreadyOnTheDeviceIsReportedWithoutPaying() {
        RecordingHandler handler = new RecordingHandler(activity, entity());
        handler.payable = true;
        // With payable true, the only report is success and no dialog appears.
        handler.startPayCheck();
        idle();
        assertEquals("[success]", handler.calls.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAUserTheLoginScreenOpensForResult7040() {
        // No user: the check must stop at a login screen started for result 7040, with no callback
        // recorded yet.
        SessionManager.setUser(null, null);
        RecordingHandler handler = new RecordingHandler(activity, entity());
        handler.startPayCheck();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(7040, login.requestCode);
        assertTrue(handler.calls.isEmpty());
    }

    @Test
    public void aUserIsAskedWithThePriceBeforeBuying() {
        RecordingHandler handler = new RecordingHandler(activity, entity());
        handler.startPayCheck();
        idle();
        // The price from entity() must appear in the confirmation message.
        assertTrue(dialogMessage().contains("5"));
        // Cancel ends the payment as not paid (-90).
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The cancel button ends the payment with exactly one report, result -90.
        assertEquals("[result -90]", handler.calls.toString());
    }

    @Test
    public void tooFewCoinsOffersARechargeOnceThenShowsTheServersMessage() {
        RecordingHandler handler = new RecordingHandler(activity, entity());
        // Server code "10" with its message: the first time, the handler shows that message in a
        // recharge offer and reports nothing.
        handler.dispatchResult(new ResultMessage("10", "Not enough panda coins"));
        idle();
        assertEquals("Not enough panda coins", dialogMessage());
        assertTrue(handler.calls.isEmpty());
        // "Recharge now" opens the recharge page for the current session.
        SessionManager.setSessionToken("sid-1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getStringExtra("code_visit_url").startsWith(AppConfig.RECHARGE_URL + "SessionId=sid-1&HasSimCard="));

        // The same refusal again is not offered a second recharge.
        handler.dispatchResult(new ResultMessage("10", "Not enough panda coins"));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough panda coins"));
        assertEquals("[result -12]", handler.calls.toString());
    }

    @Test
    public void anExpiredSessionSignsInAgainOnceThenFails() {
        RecordingHandler handler = new RecordingHandler(activity, entity());
        // Server code "4" the first time: the user is signed out and the login step starts over.
        handler.dispatchResult(new ResultMessage("4", "Session expired"));
        idle();
        // The user is dropped and the login step runs again: the login screen opens.
        assertFalse(SessionManager.hasUser());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The same code again on this handler no longer retries and reports result -12.
        handler.dispatchResult(new ResultMessage("4", "Session expired"));
        idle();
        assertEquals("[result -12]", handler.calls.toString());
    }

    @Test
    public void otherCodesEndTheirOwnWay() {
        RecordingHandler handler = new RecordingHandler(activity, entity());
        // Code -14 must end in a dialog with a message, without recording a callback.
        handler.dispatchResult(new ResultMessage(-14));
        idle();
        assertNotNull(dialogMessage());

        // Code 0 sets the entity's pay state to 4 and reports success.
        handler.dispatchResult(new ResultMessage(0));
        idle();
        assertEquals(4, handler.getPayment().getPayState());
        assertEquals("[success]", handler.calls.toString());

        // Tokens accumulate across dispatches on one handler, so -90 is appended after the earlier
        // success.
        handler.dispatchResult(new ResultMessage(-90));
        idle();
        assertEquals("[success, result -90]", handler.calls.toString());
    }
}
