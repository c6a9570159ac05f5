/*
 * Tests the membership enquiry screen, opened from the sign-in screen's enquiry link. Helpers set
 * fields, pick the member type from the DialogFragment list tagged "dialog", and submit, returning
 * the message dialog shown after the click. One test checks the row stored in enquiries, that the
 * form is cleared after the thank-you, and that back returns to LoginActivity. The other walks the
 * field checks in the order the screen applies them, ending in a backend refusal that leaves the
 * form and no progress dialog.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** Membership enquiry, opened from the sign-in screen. */
public class EnquiryTest extends ScreenTestBase {

    private Enquiry screen;

    /**
     * Keeps the Enquiry screen started by the sign-in screen's link in the field the helpers read.
     */
    private void openFromSignIn() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.txt_enquiry).performClick();
        screen = (Enquiry) followNext(login);
    }

    private void pickType(int position) {
        screen.findViewById(R.id.enquiry_mtype).performClick();
        // Running the pending fragment transactions makes the "dialog" fragment findable right
        // after the click; without it findFragmentByTag returns null.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        ListView types = dialog.getDialog().findViewById(R.id.member_type_list);
        // The clicked item's view is built from the adapter, so this works whether or not the list
        // has been laid out.
        types.performItemClick(types.getAdapter().getView(position, null, types), position, 0);
        idle();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Submits and returns the message shown. */
    private String submit() {
        // Taken before the click so messageAfter returns the dialog this submit shows, not an
        // earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnSubmit).performClick();
        return messageAfter(before);
    }

    @Test
    public void enquirySentThankedAndFormCleared() {
        openFromSignIn();
        // Position 1 shows "Distributor" and is sent as member type 2.
        pickType(1);
        assertEquals("Distributor", text(R.id.enquiry_mtype));
        type(R.id.firm, "Joshi Telecom");
        type(R.id.fname, "Meena");
        type(R.id.lname, "Joshi");
        type(R.id.mobile, "9000011111");
        type(R.id.city, "Pune");
        type(R.id.email, "meena@example.com");

        assertEquals("Thank you. \n We will get back to you soon", submit());
        Map<String, String> row = StubServer.rows("enquiries").get(0);
        // The reference mobile was never typed, so it is stored as empty text between the email
        // and the city.
        assertEquals("Meena|Joshi|Joshi Telecom|9000011111|meena@example.com||Pune|2",
                String.join("|", row.get("FNAME"), row.get("LNAME"), row.get("FIRM"), row.get("MOBILE"),
                        row.get("EMAIL"), row.get("REFMOBILE"), row.get("CITY"), row.get("MTYPE")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, every field and the member type are empty again, and the type field falls back
        // to its hint.
        idle();
        for (int id : new int[]{R.id.firm, R.id.fname, R.id.lname, R.id.mobile, R.id.city, R.id.email}) {
            assertEquals("", text(id));
        }
        assertEquals("", text(R.id.enquiry_mtype));
        assertEquals(screen.getString(R.string.mtype), ((TextView) screen.findViewById(R.id.enquiry_mtype)).getHint().toString());
        // a second enquiry asks for the member type again
        type(R.id.firm, "Joshi Telecom");
        // Clearing the form also clears the picked member type, so the first check fails again.
        assertEquals(screen.getString(R.string.plsselectmtype), submit());

        // Back starts LoginActivity and finishes the enquiry screen.
        screen.onBackPressed();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checksInTheCodesOrderThenARefusedEnquiry() {
        openFromSignIn();
        // The member type is checked first, then firm, first name, last name, mobile, city, mobile
        // length, reference number length and email format.
        assertEquals(screen.getString(R.string.plsselectmtype), submit());
        pickType(0);
        assertEquals(screen.getString(R.string.plsenterfirm), submit());
        type(R.id.firm, "Sharma Mobile Point");
        assertEquals(screen.getString(R.string.plsenterfname), submit());
        type(R.id.fname, "Amit");
        assertEquals(screen.getString(R.string.plsenterlname), submit());
        type(R.id.lname, "Sharma");
        assertEquals(screen.getString(R.string.plsentermobileno), submit());
        type(R.id.mobile, "98765 4321");
        type(R.id.ref_mobile, "12345");
        // ten characters pass the length check; the city comes before the reference number
        assertEquals(screen.getString(R.string.plsentergroup), submit());
        // Nine digits now fail the length check, and focus moves to the mobile field.
        type(R.id.mobile, "987654321");
        type(R.id.city, "Delhi");
        assertEquals(screen.getString(R.string.mobilelength), submit());
        assertTrue(screen.findViewById(R.id.mobile).hasFocus());
        // With a valid mobile, the five-digit reference number fails with the same message, but
        // focus goes to ref_mobile, which tells the two checks apart.
        type(R.id.mobile, RETAILER);
        assertEquals(screen.getString(R.string.mobilelength), submit());
        assertTrue(screen.findViewById(R.id.ref_mobile).hasFocus());
        // An empty reference number passes, so the field is optional.
        type(R.id.ref_mobile, "");
        type(R.id.email, "amit@example");
        assertEquals(screen.getString(R.string.plsenteremailformat), submit());
        // None of the refused submits reached the backend's enquiry method.
        assertFalse(StubServer.requests().contains("MembershipEnquiry"));

        // a member's own number: the backend refuses and the form stays
        type(R.id.email, "amit@example.com");
        // The number typed is a member's own number, so the backend refuses, no row is stored and
        // the typed mobile stays.
        assertEquals("Mobile number 9876543210 is already registered", submit());
        assertTrue(StubServer.rows("enquiries").isEmpty());
        assertEquals(RETAILER, text(R.id.mobile));
        assertFalse("progress left over the message", progressShowing());
    }
}
