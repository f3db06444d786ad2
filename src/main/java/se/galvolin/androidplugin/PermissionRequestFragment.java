package se.galvolin.androidplugin;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless fragment that asks for a set of runtime permissions and reports the answers to Unity.
 * The report is a JSON object that maps each permission name to a granted boolean. It is built
 * through newInstance, which stores the names in its arguments bundle. onCreate either starts a
 * request or, when nothing needs asking, reports every permission as granted. In both paths the
 * fragment removes itself once it has reported. The random request code set in onCreate is what
 * lets onRequestPermissionsResult recognise its own answer.
 */
public class PermissionRequestFragment extends Fragment {
    /**
     * Read from the arguments in onCreate, and empty when no arguments were set.
     */
    private String[] m_requestedPermissions;
    /**
     * Assigned only when a request is actually made, then compared against in
     * onRequestPermissionsResult.
     */
    private int m_requestCode;

    static PermissionRequestFragment newInstance(String[] a_permissions) {
        PermissionRequestFragment f = new PermissionRequestFragment();

        // Supply permissions as an argument.
        Bundle args = new Bundle();
        // The key "permissionIds" must match the one read back in onCreate.
        args.putStringArray("permissionIds", a_permissions);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle a_savedInstanceState) {
        super.onCreate(a_savedInstanceState);
        m_requestedPermissions = getArguments() != null ? getArguments().getStringArray("permissionIds") : new String[0];

        // Stays false when the permissions are already granted, so the result is reported immediately.
        boolean requestedPermission = false;
        // The names are turned back into a JSON string because hasPermissions only accepts that
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionGranter.hasPermissions(getPermissionArrayJSON())) {
            Random r = new Random();
            // A random code lets the result callback tell this request apart from others. It must
            // not be negative: Android delivers no result for a negative request code.
            m_requestCode = r.nextInt(Integer.MAX_VALUE);
            requestPermissions(m_requestedPermissions, m_requestCode);
            requestedPermission = true;
        }

        if (!requestedPermission) {
            // This branch covers both API below 23 and permissions that are already held. For
            // example, two names produce {"a":true,"b":true}.
            int[] grantResults = new int[m_requestedPermissions.length];
            for (int i = 0; i < grantResults.length; i++)
                grantResults[i] = PackageManager.PERMISSION_GRANTED;

            String permissionResultsJSON = getPermissionResultObjectJSON(m_requestedPermissions, grantResults);
            UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME, PermissionGranter.UNITY_CALLBACK_NAME, permissionResultsJSON);

            // The fragment removes itself straight after reporting, so it is not left attached to
            // the activity.
            FragmentManager fragmentMgr = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int a_requestCode, String[] a_permissions, int[] a_grantResults) {
        super.onRequestPermissionsResult(a_requestCode, a_permissions, a_grantResults);
        // An answer carrying another request code sends nothing to Unity, but the fragment is
        // still removed below.
        if (a_requestCode == m_requestCode) {
            String permissionResultsJSON = getPermissionResultObjectJSON(a_permissions, a_grantResults);
            UnityPlayer.UnitySendMessage(PermissionGranter.UNITY_CALLBACK_GAMEOBJECT_NAME, PermissionGranter.UNITY_CALLBACK_NAME, permissionResultsJSON);
        }

        FragmentManager fragmentMgr = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    private String getPermissionArrayJSON()
    {
        // Builds the JSON array string that hasPermissions expects from the stored names.
        JSONArray jsonArray = new JSONArray();
        for (String requestedPermission : m_requestedPermissions)
            jsonArray.put(requestedPermission);

        return jsonArray.toString();
    }

    /**
     * Pairs each key with the grant result at the same index, so a_boolVals must be at least as
     * long as a_keys.
     */
    private String getPermissionResultObjectJSON(String[] a_keys, int[] a_boolVals)
    {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the partly built object is dropped and this empty string is returned.
        // The empty string is then sent to Unity as the result.
        String jsonString = "";
        try {
            for(int i = 0; i < a_keys.length; i++)
                jsonObject.put(a_keys[i], a_boolVals[i]==PackageManager.PERMISSION_GRANTED
                );
            jsonString = jsonObject.toString();
        }
        catch (JSONException e) {
            Log.e("Unity", e.toString());
        }

        return jsonString;
    }
}
