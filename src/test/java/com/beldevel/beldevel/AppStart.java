/*
 * Runs the launcher as a JUnit test under Robolectric. main runs JUnitCore on this class, prints
 * any failure traces and exits 0 or 1. The test starts the local deals server through LocalServer
 * and builds MainActivity. It then waits for a list to appear, prints the view tree, writes a PNG
 * of the window through Screen, and stops the server.
 */
package com.beldevel.beldevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.beldevel.beldevel.server.DealsServer;
import com.beldevel.beldevel.ui.MainActivity;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test-compile exec:java` starts the deals server stand-in, points the app at
 * it and runs the launcher screen under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppStart.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // LocalServer.start writes the server's urls into the preferences before the activity is
        // built, so the screen's first requests go to this server.
        DealsServer server = LocalServer.start();
        System.out.println("deals server: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once a list with the platform list id has rows, or after 10 seconds; the result
        // is not checked, so the screenshot is taken either way.
        LocalServer.idleUntil(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getChildCount() > 0;
        });
        // Three more seconds of looper time let work posted after the rows appear run before the
        // window is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View decor = activity.getWindow().getDecorView();
        System.out.print(Screen.describe(decor));
        Screen.savePng(decor, new File("target/start.png"));
        System.out.println("screenshot: target/start.png");
        server.stop();
    }
}
