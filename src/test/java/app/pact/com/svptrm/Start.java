package app.pact.com.svptrm;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        Robolectric.setupContentProvider(PicassoProvider.class); // the launcher starts the libraries' providers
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
            act = follow(act);
        }
        String taps = System.getProperty("start.taps");
        if (taps != null) {
            Host.printer(System.getProperty("start.printer", "SVP-Printer"));
            for (String step : taps.split(";")) {
                System.out.println("\n" + Host.texts(act) + "> " + step);
                int eq = step.indexOf('=');
                if (eq > 0) {
                    ((TextView) find(act, step.substring(0, eq), true)).setText(step.substring(eq + 1));
                    continue;
                }
                if (step.startsWith("@")) {
                    String item = step.substring(1);
                    if (!pickInSpinner(act.getWindow().getDecorView(), item)) {
                        throw new AssertionError("no spinner lists \"" + item + "\"");
                    }
                    Host.later(100);
                } else {
                    boolean hold = step.startsWith("~");
                    String label = hold ? step.substring(1) : step;
                    View v = find(act, label, false);
                    Dialog d = Host.dialog();
                    View row = v != null ? row(v) : null;
                    if (v != null && hold) (row != null ? row : v).performLongClick();
                    else if (v != null) tap(v);
                    else if (!(d != null && pickInList(d.getWindow().getDecorView(), label, hold))
                            && !pickInList(act.getWindow().getDecorView(), label, hold)) throw new AssertionError("nothing shows \"" + label + "\"");
                    if (hold) Host.later(100); // the context menu is laid out
                }
                Host.answered();
                act = follow(act);
            }
            String paper = Host.printed();
            if (!paper.isEmpty()) System.out.println("\n=== printed ===\n" + readable(paper));
        }
        show(act);
    }

    /** The printed text, each raster image (GS v 0, the QR code) shown as "[imagen]", other commands left out. */
    private static String readable(String paper) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paper.length(); i++) {
            if (paper.startsWith("\u001dv0", i) && i + 7 < paper.length()) {
                int width = paper.charAt(i + 4) + 256 * paper.charAt(i + 5);
                int height = paper.charAt(i + 6) + 256 * paper.charAt(i + 7);
                i += 7 + width * height;
                sb.append("[imagen]");
            } else if (paper.charAt(i) == '\n' || paper.charAt(i) >= ' ' && paper.charAt(i) != 0x7f) {
                sb.append(paper.charAt(i));
            } else if (paper.charAt(i) == 0x1b || paper.charAt(i) == 0x1d) {
                i += 2; // ESC ! n, GS V n: a command with one argument
            }
        }
        return sb.toString();
    }

    /** The screens under the current one, each with the request it started the one above for (or null). */
    private static final Deque<Object[]> back = new ArrayDeque<>();

    /**
     * The screen on top after a step, as the system would have it: the one the activity opened (once
     * its web service call has answered), or, when the activity finished, the one under it, given the
     * result if it asked for one. A request to switch Bluetooth on is allowed.
     */
    private static Activity follow(Activity act) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(act).peekNextStartedActivityForResult();
        if (req != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(req.intent.getAction())) {
            Host.allowBluetooth(act);
            Host.answered();
            req = shadowOf(act).peekNextStartedActivityForResult();
        }
        if (shadowOf(act).peekNextStartedActivity() != null) {
            Intent forResult = req != null ? shadowOf(act).getNextStartedActivityForResult().intent : null;
            Activity next = Host.next(act, 5000);
            if (!act.isFinishing()) back.push(new Object[]{act, forResult});
            Host.answered();
            return follow(next);
        }
        if (act.isFinishing() && !back.isEmpty()) {
            Object[] under = back.pop();
            Activity caller = (Activity) under[0];
            if (under[1] != null) {
                shadowOf(caller).receiveResult((Intent) under[1], shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
            }
            Host.answered();
            return follow(caller);
        }
        return act;
    }

    /** The visible view (on the dialog on top first) whose text (its first line), or hint for a field, is label. */
    private static View find(Activity act, String label, boolean field) {
        Dialog d = Host.dialog();
        View v = d != null ? find(d.getWindow().getDecorView(), label, field) : null;
        return v != null ? v : find(act.getWindow().getDecorView(), label, field);
    }

    private static View find(View v, String label, boolean field) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            CharSequence t = field ? ((TextView) v).getHint() : ((TextView) v).getText();
            if (t != null && label.equalsIgnoreCase(t.toString().split("\n")[0].trim())) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label, field);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A tap, or a long press when hold, on the row of a list not laid out yet (a closed drawer's, or
     * one below the fold, scrolled to as a user would) whose item, or else the row that the adapter
     * makes for it, reads label.
     */
    private static boolean pickInList(View v, String label, boolean hold) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null ? label.equalsIgnoreCase(String.valueOf(item)) : find(list.getAdapter().getView(i, null, list), label, false) != null) {
                    if (list instanceof ListView) list.setSelection(i);
                    Host.later(100);
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    if (hold) return row != null && row.performLongClick();
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pickInList(((ViewGroup) v).getChildAt(i), label, hold)) return true;
            }
        }
        return false;
    }

    /** The spinners that an earlier step has set. */
    private static final Set<Spinner> picked = new HashSet<>();

    /**
     * Selects the item reading label in the first visible spinner that lists it and that no earlier
     * step has set, as a user fills a form from the top (else in the first that lists it).
     */
    private static boolean pickInSpinner(View root, String label) {
        List<Spinner> listing = new ArrayList<>();
        spinners(root, label, listing);
        if (listing.isEmpty()) return false;
        Spinner spinner = listing.stream().filter(sp -> !picked.contains(sp)).findFirst().orElse(listing.get(0));
        spinner.setSelection(indexOf(spinner, label));
        picked.add(spinner);
        return true;
    }

    /** The visible spinners under v that list an item reading label, in screen order. */
    private static void spinners(View v, String label, List<Spinner> listing) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Spinner && indexOf((Spinner) v, label) >= 0) listing.add((Spinner) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) spinners(((ViewGroup) v).getChildAt(i), label, listing);
        }
    }

    /** The position of the spinner's first item reading label, or -1. */
    private static int indexOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        }
        return -1;
    }

    /** The row of a list that v is in, or null. */
    private static View row(View v) {
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) return row;
        }
        return null;
    }

    /** A tap on v: on a list, a click on v's row. */
    private static void tap(View v) {
        View row = row(v);
        if (row == null) {
            v.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    private static void show(Activity act) throws Exception {
        Host.waitFor(() -> { // the images that Picasso is still loading arrive
            Host.later(300);
            return ((Map<?, ?>) ReflectionHelpers.getField(Picasso.get(), "targetToAction")).isEmpty();
        }, 10000);
        Host.later(300); // and fade in
        File png = new File("target/start.png");
        Host.picture(act, png);
        System.out.println("\n=== screen reached ===\n" + Host.texts(act) + "(picture: " + png.getAbsolutePath() + ")\n");
    }
}
