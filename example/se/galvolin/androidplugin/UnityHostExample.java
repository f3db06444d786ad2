/*
 * Sets the storage state and the held permissions from system properties, makes a fresh activity
 * Unity's current one, then invokes the named static method by reflection. After the main looper
 * runs what the call posted, any activity started for a result is treated as the permission
 * dialog. Its permission names are answered from the grant list, and the result is fed back.
 */
package se.galvolin.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Unity's part: sets up the device, starts the player's activity, calls one of the
 * plug-in's static methods by name and answers the system's permission dialog as the user would.
 * Run: mvn -q test -Dtest=UnityHostExample -Dcall=CLASS.METHOD [-Darg=STRING] [-Dheld=P1,P2]
 * [-Dgrant=P1,P2] [-Dstorage=STATE]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        String storage = System.getProperty("storage");
        if (storage != null)
            ShadowEnvironment.setExternalStorageState(storage);
        // Permissions in -Dheld count as already held by the app; without the property the list is
        // empty and nothing is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(list("held").toArray(new String[0]));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the call, since the plug-in reaches the game's activity through this field.
        UnityPlayer.currentActivity = activity;

        // For example, -Dcall=PermissionGranter.grantPermissions gives the class and the method
        // name; only the first two dot-separated parts are used.
        String[] call = System.getProperty("call", "").split("\\.");
        Class<?> plugin = Class.forName("se.galvolin.androidplugin." + call[0]);
        String arg = System.getProperty("arg");
        // With -Darg only a public method taking one String matches; without it only a public
        // no-argument one does.
        Method method = arg != null ? plugin.getMethod(call[1], String.class) : plugin.getMethod(call[1]);
        Object value = arg != null ? method.invoke(null, arg) : method.invoke(null);
        if (method.getReturnType() != void.class)
            System.out.println("returned: " + value);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            List<String> granted = list("grant");
            // For example, names CAMERA and RECORD_AUDIO with -Dgrant=android.permission.CAMERA
            // give granted then denied; any name not in the list is denied.
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++)
                results[i] = granted.contains(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // Passing the original intent lets Robolectric find the request code it was started
            // with.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> list(String a_property) {
        String value = System.getProperty(a_property, "");
        return value.isEmpty() ? Arrays.asList() : Arrays.asList(value.split(","));
    }
}
