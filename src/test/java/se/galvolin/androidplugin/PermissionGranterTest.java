/*
 * Exercises PermissionGranter on a Robolectric activity set as Unity's current activity, with
 * stdout captured so the stub's printed UnitySendMessage line is what the granter reported. A test
 * requests permissions as a JSON array, idles the main looper and answers any permission dialog by
 * hand. It then checks the single line sent and that no fragment is left on the activity.
 */
package se.galvolin.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import se.galvolin.potionpop.Manifest;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * Prefix of the line the stub prints for a permission response; the JSON object of results
     * follows it.
     */
    private static final String MESSAGE = "UnitySendMessage AndroidPluginMAG OnPermissionResponse ";

    private final ByteArrayOutputStream m_sent = new ByteArrayOutputStream();
    /**
     * Captured per instance; JUnit builds one instance per test, so tearDown restores the real
     * stream.
     */
    private final PrintStream m_stdout = System.out;
    private Activity m_activity;

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = m_activity;
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(m_sent, true));
    }

    @After
    public void tearDown() {
        System.setOut(m_stdout);
    }

    private void grant(String... a_permissions) {
        shadowOf(m_activity.getApplication()).grantPermissions(a_permissions);
    }

    private void request(String a_json) {
        PermissionGranter.grantPermissions(a_json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a send posted late is still caught; trim drops println's newline, so an empty
     * expectation means nothing was printed.
     */
    private void assertSent(String a_expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a_expected, m_sent.toString().trim());
        assertTrue(m_activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void heldPermissionsAreReportedGrantedAtOnce() {
        // Both permissions are already held, so no dialog is needed and the reply keeps the
        // request's order.
        grant(CAMERA, Manifest.permission.C2D_MESSAGE);
        request("[\"" + CAMERA + "\",\"" + Manifest.permission.C2D_MESSAGE + "\"]");
        assertSent(MESSAGE + "{\"" + CAMERA + "\":true,\"" + Manifest.permission.C2D_MESSAGE + "\":true}");
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerReported() {
        request("[\"" + CAMERA + "\",\"" + AUDIO + "\"]");
        ShadowActivity.IntentForResult asked = shadowOf(m_activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Results pair with names by index: CAMERA granted and RECORD_AUDIO denied become true and
        // false.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        shadowOf(m_activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        assertSent(MESSAGE + "{\"" + CAMERA + "\":true,\"" + AUDIO + "\":false}");
    }

    @Test
    public void resultOfAnotherRequestSendsNothingButRemovesTheFragment() {
        request("[\"" + CAMERA + "\"]");
        int requestCode = shadowOf(m_activity).getNextStartedActivityForResult().requestCode;
        // requestCode + 1 never matches the code the granter used, so the result must be ignored
        // except for removing the fragment.
        m_activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(
                requestCode + 1, new String[] { CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSent("");
    }

    @Test
    public void requestCodesAreNeverNegative() {
        // Android delivers no result for a negative code; a random one is negative half the time.
        for (int i = 0; i < 32; i++) {
            // Each pass starts a new request and reads its own started activity, so every code is
            // checked once.
            request("[\"" + CAMERA + "\"]");
            assertTrue(shadowOf(m_activity).getNextStartedActivityForResult().requestCode >= 0);
        }
    }

    @Test
    public void hasPermissionsOnlyWhenAllAreHeld() {
        grant(CAMERA);
        assertTrue(PermissionGranter.hasPermissions("[\"" + CAMERA + "\"]"));
        // One missing permission out of two makes the whole answer false.
        assertFalse(PermissionGranter.hasPermissions("[\"" + CAMERA + "\",\"" + AUDIO + "\"]"));
    }

    @Test
    public void malformedJsonSendsNothingAndHasNoPermissions() {
        // Unparseable input must neither send a message nor leave a fragment behind.
        request("not json");
        assertSent("");
        assertFalse(PermissionGranter.hasPermissions("not json"));
    }
}
