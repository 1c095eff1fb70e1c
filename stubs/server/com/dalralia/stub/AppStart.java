/*
 * The start: runs the stand-in server and the app under Robolectric from its launcher, as a new
 * user of the sample account would (account, app, sign-in), and prints each screen it reaches.
 * The licence server refuses every licence, so the app's start ends at the licence screen; the
 * run then goes on behind the licence check (see AppDriver.beginBehindLicence) to Home, and opens
 * each screen of the applet from Home. Run it with the command in the README.
 */
package com.dalralia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = WebEngine.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // a device with a camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppDriver app = new AppDriver();
        app.launch();
        System.out.println(app.describe());
        app.type("Account", "acme");
        app.tap("Continue");
        System.out.println(app.describe());
        app.tap("Field");
        System.out.println(app.describe());
        app.type("Mobile Number", "15551234567");
        app.type("Password", "secret");
        app.tap("Sign In");
        System.out.println(app.describe());
        System.out.println("-- The licence is refused. From here the run begins behind the licence check.");
        app.beginBehindLicence();
        System.out.println(app.describe());
        System.out.println("-- When Home asks whether to view the news now, the run answers No.");
        app.declineNews();
        System.out.println(app.describe());

        List<String> screens = new ArrayList<>(app.texts());
        screens.remove("Sales");
        for (String screen : screens) {
            app.tap(screen);
            System.out.println("-- " + screen + ": " + app.describe());
            if (app.current() instanceof TabActivity) {
                // Robolectric's tab host shows no tab content: the host opens the first tab's screen
                ShadowTabSpec tab = shadowOf(shadowOf(((TabActivity) app.current()).getTabHost()).getCurrentTabSpec());
                app.open(tab.getContentAsIntent());
                System.out.println("   first tab \"" + tab.getIndicatorLabel() + "\": " + app.describe());
            }
            while (!app.current().getClass().getSimpleName().equals("HomeActivity")) {
                app.back();
            }
        }
    }
}
