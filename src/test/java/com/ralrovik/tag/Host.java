/*
 * Provides the device state the tests share: the NFC feature reported present, sound folders and
 * files on disk, MainActivity started before any tab activity, and an external version/log server
 * process started and confirmed ready. Each helper acts directly on the Robolectric application or
 * on the real file system.
 */
package com.ralrovik.tag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The phone's part that the tests share: a device with NFC, and activities started on it. */
final class Host {
    /**
     * Folders the app scans for ringtones and notification sounds; the tests build expected tag
     * strings from them.
     */
    static final String RING = "/system/media/audio/ringtones/", NOTI = "/system/media/audio/notifications/";

    private Host() {}

    /** The phone's sound folders (the test runs as root and makes them where missing). */
    static void sounds() throws Exception {
        for (String d : new String[] {RING, NOTI}) {
            new File(d).mkdirs();
            // createNewFile leaves an existing file as it is, so these calls can run again.
            new File(d, "nfcq_test.ogg").createNewFile();
        }
        new File("/sdcard").mkdirs();
        new File("/sdcard/nfcq_test.txt").createNewFile();
    }

    static void nfcPresent() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** MainActivity first (its statics tabHost and sliding are used by the tabs), on tab. */
    static MainActivity main(int tab) {
        // NFC has to be reported present before MainActivity is created.
        nfcPresent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(tab);
        return main;
    }

    /** Starts stubs/VersionLogServer.java on port 80, waiting while another holds the port. */
    static Process server(String latest, File log) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // Up to 60 attempts about one second apart. Each attempt launches the server and reads its
        // merged output until the ready line appears. Output that ends without that line means the
        // process exited, so it is reaped before the next try.
        for (int attempt = 0; attempt < 60; attempt++) {
            Process p = new ProcessBuilder(java, "stubs/VersionLogServer.java", latest, log.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                // The process is returned while it is still running.
                if (line.startsWith("version/log server")) return p;
            }
            p.destroy();
            p.waitFor();
            Thread.sleep(1000);
        }
        throw new AssertionError("port 80 stayed busy");
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Builds the activity with the given intent and runs it through setup, which covers
        // create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
