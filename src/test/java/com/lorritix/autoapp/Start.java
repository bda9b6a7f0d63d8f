package com.lorritix.autoapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.lorritix.autoapp.ui.LauncherActivity;
import com.lorritix.autoapp.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, from the launcher to the main screen, against the
 * backend stand-in, and saves each screen as target/start-N-Name.png. Not a test of its own (surefire
 * skips this name); run it with mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int shots;

    @Test
    public void start() throws Exception {
        TestEnv.server();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View skip = launcher.findViewById(R.id.skip);
        Intent next = null;
        // The splash flow runs: auto-login, search options, then the guide pages or the ad countdown.
        while (next == null) {
            TestEnv.waitFor(Duration.ofMillis(100), () -> skip.isShown()
                    || shadowOf(launcher).peekNextStartedActivity() != null);
            save(launcher);
            if (skip.isShown()) {
                skip.performClick();
            }
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // The Home tab's car list has rows from the backend.
        TestEnv.waitFor(Duration.ofMillis(100), () -> {
            ListView list = main.findViewById(R.id.listview);
            return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        save(main);
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Images arrive from Glide's threads: give them a second to land before drawing.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
