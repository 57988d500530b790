package app.pact.com.svptrm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import svpserver.StandInServer;

/** The host's part under Robolectric: what the device and the user do around the app's screens. */
final class Host {
    private Host() {}

    /** The device grants the location permission and has its GPS on. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The web services: the stand-in server, running, with its seed data fresh. */
    static void server() throws Exception {
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * The web services are busy until the socket is closed: they serve one request at a time, and this
     * one's body never comes.
     */
    static java.net.Socket busyServer() throws IOException {
        java.net.Socket s = new java.net.Socket("127.0.0.1", StandInServer.port());
        s.getOutputStream().write("POST /ServiceAsmx.asmx HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        s.getOutputStream().flush();
        return s;
    }

    private static final ByteArrayOutputStream paper = new ByteArrayOutputStream();

    /** Pairs a Bluetooth ticket printer of that name; what the app prints can be read with printed(). */
    static void printer(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(d));
        printed();
    }

    /**
     * The paired printer (robolectric.properties names this shadow): as a printer does, it takes each
     * new connection, on a new open socket writing onto the same paper.
     */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            ShadowBluetoothDevice.reset(); // drops the one socket that Robolectric hands every connection
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            shadowOf(socket).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) {
                    paper.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    paper.write(b, off, len);
                }
            });
            return socket;
        }
    }

    /** The user lets the app switch Bluetooth on, when it asks. */
    static void allowBluetooth(Activity act) {
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        if (req == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(req.intent.getAction())) {
            throw new AssertionError("no request to switch Bluetooth on");
        }
        shadowOf(act).getNextStartedActivity(); // the same request, in the list of all that were started
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the printer has received since the last call, as text (ESC/POS bytes as Latin-1). */
    static String printed() {
        synchronized (paper) {
            String text = paper.toString(StandardCharsets.ISO_8859_1);
            paper.reset();
            return text;
        }
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper, letting real background threads (AsyncTask, HTTP) answer, until cond holds. */
    static void waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the screen's web service call has answered: no progress dialog is showing. */
    static void answered() {
        waitFor(() -> !(dialog() instanceof android.app.ProgressDialog), 20000);
    }

    /** The text a view shows. */
    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The app's preferences of that name. */
    static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    /** The message of the dialog on top. */
    static String message() {
        Dialog d = dialog();
        if (d == null) return null;
        TextView msg = d.findViewById(android.R.id.message);
        return msg == null ? null : msg.getText().toString();
    }

    /** The clock moves on by ms (timers, animations). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the screen that the activity starts next, and opens it with the intent it was given. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from, long timeoutMs) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return open(cls, started[0]);
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    static void tap(Activity act, int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, if one is showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a person sees on the window: title, views' texts and hints, a web view's address, the dialog on top. */
    static String texts(Activity act) {
        StringBuilder sb = new StringBuilder("[" + act.getClass().getSimpleName() + "] " + act.getTitle() + "\n");
        collect(act.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog --\n");
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof android.webkit.WebView) sb.append("[página] ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** A PNG of the window as drawn (needs native graphics). */
    static void picture(Activity act, File file) throws Exception {
        View root = act.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
