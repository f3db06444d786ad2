/*
 * Checks StoragePathResolver's answers against the paths that a Robolectric activity and
 * Environment report themselves. Its writable and readable checks are tested against external
 * storage states set through ShadowEnvironment.
 */
package se.galvolin.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePathResolverTest {
    private Activity m_activity;

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh activity and points Unity's current activity at it before any
        // resolver call.
        UnityPlayer.currentActivity = m_activity;
    }

    @Test
    public void internalPathsAreTheActivitysFilesAndCacheFolders() {
        assertEquals(m_activity.getFilesDir().getAbsolutePath(), StoragePathResolver.getInternalStorageDirectory());
        assertEquals(m_activity.getCacheDir().getAbsolutePath(), StoragePathResolver.getInternalCacheDirectory());
    }

    @Test
    public void externalPathsAreTheFoldersOfTheType() {
        // Pictures is one directory type; the same type goes to both the app-specific and the
        // public lookup.
        String type = Environment.DIRECTORY_PICTURES;
        assertEquals(m_activity.getExternalFilesDir(type).getAbsolutePath(),
                StoragePathResolver.getExternalStorageAppDirectory(type));
        assertEquals(Environment.getExternalStoragePublicDirectory(type).getAbsolutePath(),
                StoragePathResolver.getExternalStoragePublicDirectory(type));
    }

    @Test
    public void storageStateDecidesWritableAndReadable() {
        // Mounted is writable and readable, read-only is readable but not writable, and removed is
        // neither, so the three states cover each outcome.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StoragePathResolver.isExternalStorageWritable());
        assertTrue(StoragePathResolver.isExternalStorageReadable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(StoragePathResolver.isExternalStorageWritable());
        assertTrue(StoragePathResolver.isExternalStorageReadable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StoragePathResolver.isExternalStorageWritable());
        assertFalse(StoragePathResolver.isExternalStorageReadable());
    }
}
