package app.pact.com.svptrm;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under its host, Robolectric: launches the launcher activity, lets its timer run and
 * shows the screen reached (its texts, and a PNG in target/start.png). Not a test: run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.device();
        Activity act = Host.open(SplashscreenActivity.class, null);
        Host.later(1100);
        act = Host.next(act, 5000);
        show(act);
    }

    private static void show(Activity act) throws Exception {
        Host.later(100);
        File png = new File("target/start.png");
        Host.picture(act, png);
        System.out.println("\n=== screen reached ===\n" + Host.texts(act) + "(picture: " + png.getAbsolutePath() + ")\n");
    }
}
