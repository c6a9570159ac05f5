/*
 * Signs in through LoginActivity against the stub server and checks the session and the next
 * screen. Valid credentials open HomePage with the member's name and both balances in the action
 * bar, and store the member's details in the session. A wrong password keeps the login screen open
 * and the session empty. Empty fields are refused before any request is sent. fill launches the
 * login screen and types into both fields without submitting.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.allmodulelib.models.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Sign in with mobile and password against the backend. */
public class SignInTest extends ScreenTestBase {

    @Test
    public void rightPasswordOpensHomeWithNameAndBalance() {
        HomePage home = signIn(RETAILER2, RETAILER2_PWD);
        assertEquals("Priya Verma", home.getSupportActionBar().getTitle().toString());
        // two wallets: regular and DMR balance, joined by "|"
        assertEquals("Bal: 800.00|300.00", home.getSupportActionBar().getSubtitle().toString());
        assertEquals(RETAILER2, UserSession.getMobileNo());
        assertEquals(RETAILER2_PWD, UserSession.getSmsPassword());
        // The user level and the PIN flag are stored in the session alongside the mobile number
        // and password.
        assertEquals("5", UserSession.getUserLevel());
        assertTrue(UserSession.isPinRequired());
    }

    @Test
    public void wrongPasswordShowsBackendMessageAndStays() {
        LoginActivity login = fill(RETAILER, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // null is passed because no earlier dialog exists that the message must come after.
        assertEquals("Invalid login", messageAfter(null));
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refused sign-in the session's mobile number is still empty.
        assertEquals("", UserSession.getMobileNo());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutCallingTheBackend() {
        LoginActivity login = fill("", RETAILER_PWD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter mobile number", dialogMessage());
        // The first dialog is dismissed so that the password check reads a newly shown dialog.
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) login.findViewById(R.id.login_mobile)).setText(RETAILER);
        ((TextView) login.findViewById(R.id.login_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter password", dialogMessage());
        // Neither refusal sends a request: the stub server's request log stays empty, and no
        // screen is started.
        assertTrue(StubServer.requests().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void enquiryLinkOpensEnquiry() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.txt_enquiry).performClick();
        assertTrue(followNext(login) instanceof Enquiry);
    }

    private static LoginActivity fill(String mobile, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        return login;
    }
}
