/*
 * Checks ContactUs against the server. A signed-out user sees the next unwatched broadcast pair,
 * which is recorded in Settings; a signed-in user sees their own pair, which is reported as seen.
 * Sending refuses an empty message, reports a failure, and opens MainActivity on success. After
 * each test, signOut clears both FirebaseAuth and App.currentUser.
 */
package com.rendavo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.util.App;
import com.rendavo.util.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        App.currentUser = null;
    }

    /**
     * Returns once the outgoing message view is visible, so callers can read both message texts.
     */
    static ContactUs open() throws Exception {
        ContactUs a = Robolectric.buildActivity(ContactUs.class).setup().get();
        StandIn.await(() -> a.findViewById(R.id.txt_msg_out).getVisibility() == View.VISIBLE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutShowsNextUnwatchedBroadcast() throws Exception {
        StandIn.start();
        ContactUs first = open();
        assertEquals("Welcome to the app!", text(first, R.id.txt_msg_in));
        assertEquals("Thanks for watching.", text(first, R.id.txt_msg_out));
        // Broadcast 1 is now stored as watched, which is why the second open shows the next pair.
        assertTrue(new Settings(first).isWatched(1));
        // Signed out, the messages request carries the token NOONE.
        assertTrue(StandIn.server.requests.stream().anyMatch(r -> r.startsWith("/text/getmessages.php") && r.contains("token=NOONE")));

        ContactUs second = open();
        assertEquals("New shows every week.", text(second, R.id.txt_msg_in));
        assertEquals("Tell us what you would like to see.", text(second, R.id.txt_msg_out));
    }

    @Test
    public void signedInShowsOwnPairAndMarksItSeen() throws Exception {
        StandIn.start();
        // Signs in user contact-reader before the screen opens, so it shows that user's own pair.
        FirebaseAuth.getInstance().standInSignIn("contact-reader", "Reader", "r@example.com", null);
        ContactUs a = open();
        assertEquals("Hello, thanks for signing in.", text(a, R.id.txt_msg_in));
        assertEquals("Send us a message any time.", text(a, R.id.txt_msg_out));
        // Waits until the seen report appears in the log before the screen is opened again.
        StandIn.await(() -> StandIn.server.requests.stream().anyMatch(r -> r.startsWith("/text/seen.php")));
        ContactUs again = open();  // the stand-in leaves seen messages out
        assertEquals(View.GONE, again.findViewById(R.id.txt_msg_out).getVisibility());
    }

    @Test
    public void sendRefusesEmptyReportsFailureAndOpensMainOnOk() throws Exception {
        StandIn.start();
        FirebaseAuth.getInstance().standInSignIn("contact-sender", "Sender", "s@example.com", null);
        ContactUs a = open();
        EditText input = a.findViewById(R.id.contactus_message);
        View send = a.findViewById(R.id.contactus_message_send);

        // An empty field is refused with a toast.
        send.performClick();
        assertEquals("Message too short... Please add more text!", ShadowToast.getTextOfLatestToast());

        input.setText("   ");  // sent, but the server answers "error"
        send.performClick();
        // Waits for the failure toast that follows the server's reply; the activity stays open and
        // starts nothing.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().endsWith("not sent!"));
        assertEquals("Message was not sent!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        input.setText("Please add more kids shows");
        send.performClick();
        // A successful send finishes the activity and starts MainActivity.
        StandIn.await(a::isFinishing);
        assertEquals("Message successfully sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
