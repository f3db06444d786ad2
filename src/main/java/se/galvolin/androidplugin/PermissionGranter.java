/*
 * Entry points that Unity calls to check or request Android runtime permissions. Both methods take
 * the permission names as a JSON array string. hasPermissions answers at once. grantPermissions
 * hands the names to a PermissionRequestFragment added to the current Unity activity. That
 * fragment later reports the outcome to the game object and method named by the two static fields.
 */
package se.galvolin.androidplugin;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionGranter {
    /**
     * PermissionRequestFragment reads these two names when it calls UnitySendMessage. They are
     * public and mutable, so setting them before a request changes which game object and method
     * receive the result.
     */
    public static String UNITY_CALLBACK_GAMEOBJECT_NAME = "AndroidPluginMAG";
    public static String UNITY_CALLBACK_NAME = "OnPermissionResponse";

    public static void grantPermissions(String a_permissionIdArray) {
        try {
            // For example, ["android.permission.CAMERA"] yields a one-element array. Each element
            // goes through toString, so a non-string entry is passed on as its text.
            JSONArray jsonArray = new JSONArray(a_permissionIdArray);
            String[] permissions = new String[jsonArray.length()]; // Create a String array
            for (int i = 0; i < jsonArray.length(); i++) {
                permissions[i] = jsonArray.get(i).toString(); // Populate with String objects
            }

            // Nothing is requested here. The fragment does the request and the reporting in its
            // own onCreate once the transaction attaches it.
            PermissionRequestFragment fragment = PermissionRequestFragment.newInstance(permissions);

            FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Container id 0 adds the fragment without placing it in any view, so it only drives
            // the permission flow.
            fragmentTransaction.add(0, fragment);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
        catch (JSONException e) {
            // A malformed array means no fragment is added and Unity receives no callback at all.
            Log.e("Unity", "Could not Parse permissionId array JSON: " + a_permissionIdArray);
            Log.e("Unity", e.toString());
        }
    }

    // Return true if permissions are automatically granted (API below 23) or if user has granted specified permissions already
    static public boolean hasPermissions(String a_permissionIdArray) {
        boolean hasPermissions = true;
        // Below API 23 the check is skipped and true is returned, because permissions are granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                JSONArray jsonArray = new JSONArray(a_permissionIdArray);
                String[] requestedPermissions = new String[jsonArray.length()]; // Create a String array
                for (int i = 0; i < jsonArray.length(); i++) {
                    requestedPermissions[i] = jsonArray.get(i).toString(); // Populate with String objects
                }

                for (String requestedPermission : requestedPermissions) {
                    // The &= keeps the result false once any permission is denied: granted then
                    // denied gives false. An empty array leaves it true.
                    hasPermissions &= ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, requestedPermission) ==
                            PackageManager.PERMISSION_GRANTED;
                }
            } catch (JSONException e) {
                Log.e("Unity", "Could not Parse permissionId array JSON: " + a_permissionIdArray);
                Log.e("Unity", e.toString());
                // A parse failure is reported as not granted rather than as granted.
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }
}
