package app.pact.com.svptrm;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import svpserver.StandInServer;

/**
 * The app's start under its host, Robolectric, with the stand-in web services running in-process:
 * launches the launcher activity, lets its timer run and shows the screen reached (its texts, and a
 * PNG in target/start.png). Given -Dstart.user and -Dstart.password, it types them into the login
 * screen, taps "Ingresar" and shows the screen reached then. Not a test: run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Host.device();
        Activity act = Host.open(SplashscreenActivity.class, null);
        Host.later(1100);
        act = Host.next(act, 5000);
        Host.answered();
        String user = System.getProperty("start.user");
        if (user != null) {
            Host.type(act, R.id.txtUsuario, user);
            Host.type(act, R.id.txtPassword, System.getProperty("start.password", ""));
            Host.tap(act, R.id.btnIngresar);
            Host.answered();
            if (Host.message() != null && Host.message().startsWith("Hola!")) {
                System.out.println("\n" + Host.texts(act));
                Host.later(2100);
                Host.answered();
            }
            if (shadowOf(act).peekNextStartedActivity() != null) {
                act = Host.next(act, 5000);
                Host.answered();
            }
        }
        show(act);
    }

    private static void show(Activity act) throws Exception {
        Host.later(100);
        File png = new File("target/start.png");
        Host.picture(act, png);
        System.out.println("\n=== screen reached ===\n" + Host.texts(act) + "(picture: " + png.getAbsolutePath() + ")\n");
    }
}
