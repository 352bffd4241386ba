package com.zalralor.app_1261;

import android.content.Intent;
import android.net.Uri;

import com.zalralor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app as a device would, on Robolectric. The backend stand-in
 * serves on this machine at the port the app's backend_host names; Main starts from its launcher
 * intent; every screen that opens is printed and saved under target/screens/. -Dtaps="a;b" taps,
 * in order, what is so labelled (view, list row, dialog button, menu item); -Dapp=1262 has the
 * backend answer as its tier-2 app; -Doffline=true starts with no backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        // An absent or empty -Dapp leaves the backend answering as it does by default; otherwise
        // it answers for this app's id as the named app.
        if (!System.getProperty("app", "").isEmpty()) {
            backend.serveAs(RuntimeEnvironment.getApplication().getString(R.string.app_id), System.getProperty("app"));
        }
        if (!Boolean.getBoolean("offline")) {
            // The port comes from backend_host so the app's own requests reach this server;
            // backend_host must therefore name an explicit port.
            backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.backend_host)).getPort());
        }
        try {
            Host host = new Host(new File("target/screens"));
            host.backend = backend;
            host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), Main.class.getName()));
            // The default "" and empty segments, as in "a;;b" or a trailing ";", give no tap;
            // labels are trimmed before matching.
            for (String label : System.getProperty("taps", "").split(";")) {
                if (!label.trim().isEmpty()) {
                    host.tap(label.trim());
                }
            }
        } finally {
            // Runs even in offline mode, where the backend was never started.
            backend.stop();
        }
    }
}
