/*
 * Drives the sign-in and registration screens under Robolectric and checks what they show and
 * return. Accounts are stored through the static SessionManager, and a fresh UserLoginActivity
 * then reads them back into its user field and suggestion list. The registration test follows a
 * round trip: the login screen starts UserRegisterActivity for a result, the test builds that
 * activity from the captured intent, and the finished register screen's result intent carries the
 * new name and password back. SessionManager state outlives a single test, so each test ends by
 * clearing it.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in and registering on the login screens; the accounts signed in before are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /**
     * Signs out after every test so a user set here does not carry into the next test through the
     * static session.
     */
    @After
    public void tearDown() {
        SessionManager.setUser(null, null);
    }

    /**
     * Builds a remembered account (flag 1) with a fixed password; the source argument is what
     * tells the accounts below apart.
     */
    private static LoginParam account(String name, int source) {
        LoginParam param = new LoginParam();
        param.setUserName(name);
        param.setPassword("secret");
        param.setRememberFlag(1);
        param.setSource(source);
        return param;
    }

    @Test
    public void aRememberedSignInIsOfferedNextTime() {
        // A signed-in account that asked to be remembered is stored; the device's own is not offered.
        SessionManager.setUser("device", account("device", 0));
        // Source 1 here against 0 for the device account is the only difference between the two,
        // so it decides which one is offered.
        SessionManager.setUser("alice", account("alice", 1));
        // Signing out first means the screen opens with no one signed in and has to fill itself
        // from the stored accounts.
        SessionManager.setUser(null, null);

        // setup() takes the activity through create, start and resume, so its views are already
        // filled when they are read.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        AutoCompleteTextView user = (AutoCompleteTextView) login.findViewById(R.id.input_user);
        assertEquals("alice", user.getText().toString());
        // Exactly one suggestion: of the two stored accounts only alice is listed.
        assertEquals(1, user.getAdapter().getCount());
        // The last user is also read straight from the store for the application, so it was
        // persisted and not only held by the activity.
        assertEquals("alice", UserAccountStore.loadLastUser(RuntimeEnvironment.getApplication()).getUserName());
    }

    @Test
    public void aMissingNameOrPasswordIsRefused() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.input_user)).setText("");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.session_message_91AcountError), ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.input_user)).setText("alice");
        ((EditText) login.findViewById(R.id.input_pwd)).setText("");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.session_message_passwordError), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void registeringHandsTheNewAccountBackToTheLoginScreen() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.right_view).performClick();
        // Pressing right_view starts registration for a result; Robolectric records the intent
        // instead of launching the activity.
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UserRegisterActivity.class.getName(), open.intent.getComponent().getClassName());

        // The register screen is built from that same intent, as the system would start it.
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, open.intent).setup().get();
        ((TextView) register.findViewById(R.id.input_user)).setText("bob");
        ((EditText) register.findViewById(R.id.input_pwd)).setText("pw1");
        ((EditText) register.findViewById(R.id.confirm_pwd)).setText("pw2");
        register.findViewById(R.id.register).performClick();
        // A password and confirmation that differ give the mismatch toast and leave the screen
        // open.
        assertEquals(register.getString(R.string.session_message_password_mismatch), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.confirm_pwd)).setText("pw1");
        register.findViewById(R.id.register).performClick();
        assertTrue(register.isFinishing());
        // The account goes back with RESULT_OK under the extras GetResult and GetPassword, which
        // is what the login screen receives.
        Intent result = shadowOf(register).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("bob", result.getStringExtra("GetResult"));
        assertEquals("pw1", result.getStringExtra("GetPassword"));
    }
}
