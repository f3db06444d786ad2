package se.galvolin.androidplugin;

import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Path helpers that read the current Unity activity or Environment.
 */
public class StoragePathResolver {
    // Get the internal storage path that the game will store stuff to for it's own private usage
    public static String getInternalStorageDirectory()
    {
        return UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
    }

    // Get the internal cache path that the game will store stuff to for it's own private usage
    public static String getInternalCacheDirectory()
    {
        return UnityPlayer.currentActivity.getCacheDir().getAbsolutePath();
    }

    // Get the external storage path that the game will store stuff to for it's own private usage
    // (Use for media such as images and files the user should have access to)
    public static String getExternalStorageAppDirectory(String a_type)
    {
        String retValue = null;
        try {
            // getExternalFilesDir can return null when storage is unavailable. The resulting
            // NullPointerException is caught and null is returned, so callers must handle null.
            retValue = UnityPlayer.currentActivity.getExternalFilesDir(a_type).getAbsolutePath();
        }
        catch(NullPointerException e) {
            Log.e("Unity", "Could not retrieve External Storage Directory for " + a_type + ". Have you granted the READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE permissions?");
            Log.e("Unity", e.toString());
        }
        return retValue;
    }

    // Get the public external storage path where users can store stuff and others can read from.
    // (App will need WRITE_EXTERNAL_STORAGE permission to read/write to this.)
    public static String getExternalStoragePublicDirectory(String a_type)
    {
        String retValue = null;
        try {
            // A null directory is caught the same way and yields null.
            retValue = Environment.getExternalStoragePublicDirectory(a_type).getAbsolutePath();
        }
        catch(NullPointerException e) {
            Log.e("Unity", "Could not retrieve External Storage Directory for " + a_type + ". Have you granted the READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE permissions?");
            Log.e("Unity", e.toString());
        }
        return retValue;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted volume counts; read-only media reports false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable but not writable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        return false;
    }
}
