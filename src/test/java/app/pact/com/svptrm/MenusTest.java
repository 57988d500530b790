/*
 * Tests the screens reached after sign-in: main menu, entity picker, SVP menu, settings, profile,
 * document pages and connection closing. Each test opens a screen with the extras the screen
 * before it would send, then waits for its server-loaded list or dialog. It then taps rows by
 * their visible text and checks the started intents, their extras, SharedPreferences and database
 * rows. Robolectric's started-activity queue is consumed one intent per read, so reads must follow
 * the taps in order. The helpers at the end do the waiting with Host.waitFor and a 10000 limit,
 * find rows by their first TextView, and accept dialogs.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import svpserver.Sql;

/** Main menu, betting entity, SVP menu, settings, profile, documents, closing a connection. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void setUp() throws Exception {
        // Only Host.server runs here; unlike the login tests, Host.device is not called.
        Host.server();
    }

    // ---- main menu -------------------------------------------------------------------------

    @Test
    public void mainMenuListsTheServersOptionsWithTheirIconsAndItsDrawerLeads() throws Exception {
        // _direccionLlamada carries the direction of travel. Later tests show "->" moving forward
        // and "<-" leading back to the previous screen when there is nothing to choose.
        MenuActivity menu = Host.open(MenuActivity.class, user(1, "jugador").putExtra("_direccionLlamada", "->"));
        ListView lv = loaded(menu, R.id.lvLista);
        // The order comes from the server. Each icon is compared by the resource id its drawable
        // was created from.
        assertEquals(List.of("SVP", "InfoTurf"), rows(lv));
        assertEquals(R.mipmap.ic_logo_svp_02, icon(lv, 0));
        assertEquals(R.mipmap.ic_info_turf_01, icon(lv, 1));

        // pick only taps, and started then pops that tap's intent, so each expect checks the
        // screen from the latest tap.
        pick(menu, R.id.lvLista, "InfoTurf");
        expect(started(menu), MenuInfoTurfActivity.class);
        pick(menu, R.id.lvLista, "SVP");
        // SVP leads to the entity picker, passing the user, id and direction on unchanged.
        Intent svp = expect(started(menu), EntidadesInstaladasApostarActivity.class);
        assertEquals("jugador", svp.getStringExtra("_usuario"));
        assertEquals(1, svp.getIntExtra("_idUsuario", 0));
        assertEquals("->", svp.getStringExtra("_direccionLlamada"));

        // The drawer entries live in navList, separate from the main list in lvLista.
        pick(menu, R.id.navList, "Mi Perfil");
        expect(started(menu), ActualizarCuentaActivity.class);
        pick(menu, R.id.navList, "Settings");
        assertEquals("jugador", expect(started(menu), SettingsActivity.class).getStringExtra("_usuario"));
        pick(menu, R.id.navList, "Cerrar Sesión");
        expect(started(menu), LoginActivity.class);
    }

    // ---- betting entity --------------------------------------------------------------------

    @Test
    public void entityPickerListsTheAgenciesAndOpensTheSvpMenuOfTheOneChosen() throws Exception {
        EntidadesInstaladasApostarActivity eia = Host.open(EntidadesInstaladasApostarActivity.class,
                user(1, "jugador").putExtra("_direccionLlamada", "->"));
        assertEquals(List.of("Agencia La Plata", "Agencia Palermo", "Agencia San Isidro"), rows(loaded(eia, R.id.lvLista)));

        // Choosing Palermo sends connection number 1 and the agency name. It also writes that
        // agency's code, id and terms URL into the "Parametros" preferences.
        pick(eia, R.id.lvLista, "Agencia Palermo");
        Intent next = expect(started(eia), MenuSVPActivity.class);
        assertEquals(1, next.getIntExtra("_numeroConexion", 0));
        assertEquals("Agencia Palermo", next.getStringExtra("_entidadInstalada"));
        assertEquals("jugador", next.getStringExtra("_usuario"));
        assertEquals(1, next.getIntExtra("_idUsuario", 0));
        SharedPreferences p = Host.prefs("Parametros");
        assertEquals("SVP01", p.getString("EntidadInstalada", ""));
        assertEquals("1", p.getString("IdEntidadInstaladaApostar", ""));
        assertEquals(DOCS + "terminos.html", p.getString("UrlTerminosCondicionesEntidadInstaladaApostar", ""));
    }

    // ---- SVP menu --------------------------------------------------------------------------

    @Test
    public void svpMenuSavesTheTerminalsParametersAndEveryLabelOpensItsScreen() throws Exception {
        // svpExtras mimics what the picker sends. The title is the agency name, and the rows must
        // match the server's labels for the user's terminal type.
        MenuSVPActivity svp = Host.open(MenuSVPActivity.class, svpExtras(1, "jugador"));
        assertEquals(labels("jugador"), rows(loaded(svp, R.id.lvLista)));
        assertEquals("Agencia Palermo", svp.getTitle().toString());
        SharedPreferences p = Host.prefs("Parametros");
        assertEquals("101", p.getString("Terminal", ""));
        assertEquals("Usuario Móvil", p.getString("TipoUsuario", ""));
        assertEquals("AG1", p.getString("AgrupadorAgencia", ""));
        assertEquals("GA,PL,TE,EX,IM,TR,CU,X2", p.getString("ApuestasConcatenadas", ""));
        assertEquals("30", p.getString("VigenciaBoletosAPagar", ""));
        assertEquals("'AG1'", p.getString("AA_TerminalesIN", ""));
        assertEquals("6,7", p.getString("CC_CajaInicialIdConceptosIN", ""));
        // FechaMotor is stored as an ISO date-time, so it starts with today's date followed by
        // "T".
        assertTrue(p.getString("FechaMotor", "").startsWith(java.time.LocalDate.now() + "T"));

        pick(svp, R.id.lvLista, "Apostar");
        Intent apostar = expect(started(svp), Apostar0Activity.class);
        assertEquals(1, apostar.getIntExtra("_numeroConexion", 0));
        assertEquals("Apostar", apostar.getStringExtra("_title"));
        assertEquals("jugador", apostar.getStringExtra("_usuario"));
        assertEquals("->", apostar.getStringExtra("_direccionLlamada"));

        pick(svp, R.id.navList, "Mi Perfil");
        assertEquals("jugador", expect(started(svp), ActualizarCuentaActivity.class).getStringExtra("_usuario"));
        pick(svp, R.id.navList, "Settings");
        assertEquals(1, expect(started(svp), SettingsActivity.class).getIntExtra("_idUsuario", 0));

        // Every label the server holds, over the four kinds of user, opens a declared screen.
        java.util.Set<String> all = new java.util.TreeSet<>();
        for (String u : new String[]{"jugador", "terminal1", "cajero", "central"}) {
            // Id 0 is passed because only the labels, _title and _usuario are checked in this
            // loop.
            svp = Host.open(MenuSVPActivity.class, svpExtras(0, u));
            for (String label : rows(loaded(svp, R.id.lvLista))) {
                all.add(label);
                pick(svp, R.id.lvLista, label);
                // Each label's intent is popped right after its tap. Informe Remates starts no
                // screen. Every other label must resolve to a screen the package manager knows,
                // with the label as _title.
                Intent i = shadowOf(svp).getNextStartedActivity();
                if (label.equals("Informe Remates")) { assertNull(i); continue; }
                assertNotNull(label, i);
                assertNotNull(label, svp.getPackageManager().resolveActivity(i, 0));
                assertEquals(label, i.getStringExtra("_title"));
                assertEquals(u, i.getStringExtra("_usuario"));
            }
        }
        // The TreeSet drops labels shared between user kinds, so 24 is the number of distinct
        // labels over the four menus.
        assertEquals(24, all.size());
    }

    // ---- settings --------------------------------------------------------------------------

    @Test
    public void settingsSaveThePrinterChosenAmongThePairedDevices() throws Exception {
        // Host.printer is given the name that appears in the device list, paired with address
        // 00:11:22:33:AA:BB.
        Host.printer("MPT-II");
        SettingsActivity settings = Host.open(SettingsActivity.class, user(1, "jugador"));
        assertEquals("(Sin Impresora)", Host.text(settings, R.id.txtNombreImpresora));
        Host.tap(settings, R.id.switchImpresora);
        Host.tap(settings, R.id.btnEstablecerImpresora);
        Host.allowBluetooth(settings);

        // Settings starts the device list for a result. The test opens that screen itself with the
        // same intent, then passes its result code and intent back through receiveResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(settings).getNextStartedActivityForResult();
        DeviceListActivity list = Host.open(DeviceListActivity.class, req.intent);
        assertEquals(List.of("MPT-II\n00:11:22:33:AA:BB"), rows(loaded(list, R.id.lvLista)));
        // Rows read name, newline, address, so pick matches the first line, "MPT-II".
        pick(list, R.id.lvLista, "MPT-II");
        assertTrue(list.isFinishing());
        shadowOf(settings).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("MPT-II", Host.text(settings, R.id.txtNombreImpresora));

        Host.tap(settings, R.id.btnGuardar);
        assertEquals("Configuración guardada", message());
        SharedPreferences p = Host.prefs("Impresora");
        assertEquals("MPT-II", p.getString("nombreImpresora", ""));
        // The switch state is saved as the string "1", and automatic paper cut is saved as
        // Desactivado without being touched.
        assertEquals("1", p.getString("switchImpresora", ""));
        assertEquals("Desactivado", p.getString("corteAutomaticoPapel", ""));
        accept();
        // Accepting the saved dialog returns to the main menu moving forward.
        assertEquals("->", expect(started(settings), MenuActivity.class).getStringExtra("_direccionLlamada"));
    }

    // ---- profile ---------------------------------------------------------------------------

    @Test
    public void profileSavesAnEditedEmailToTheServer() throws Exception {
        ActualizarCuentaActivity perfil = Host.open(ActualizarCuentaActivity.class, user(1, "jugador"));
        // The profile fields are filled once the server answers, so the test waits for the loaded
        // email before editing.
        Host.waitFor(() -> Host.text(perfil, R.id.txtEmail).equals("jugador@svp.test"), 10000);
        assertEquals("Pérez", Host.text(perfil, R.id.txtApellido));
        Host.type(perfil, R.id.txtEmail, "juan.perez@svp.test");
        Host.tap(perfil, R.id.btnGuardar);
        waitMessage("Datos guardados");
        // The new email is already in the table before the dialog is accepted.
        assertEquals("juan.perez@svp.test", Sql.rows("select Email from Usuarios where Usuario = 'jugador'").get(0).get("Email"));
        accept();
        assertEquals("jugador", expect(started(perfil), MenuActivity.class).getStringExtra("_usuario"));
    }

    // ---- documents -------------------------------------------------------------------------

    @Test
    public void theEntitysThreeDocumentsOpenTheirPages() throws Exception {
        EntidadesInstaladasApostarActivity eia = Host.open(EntidadesInstaladasApostarActivity.class,
                user(1, "jugador").putExtra("_direccionLlamada", "->"));
        loaded(eia, R.id.lvLista);
        // San Isidro is picked because its terms page has its own file, terminos-sanisidro.html;
        // the other two pages use shared names.
        pick(eia, R.id.lvLista, "Agencia San Isidro");
        Activity svp = Host.next(eia, 5000);
        loaded(svp, R.id.lvLista);

        // Each entry holds the drawer label, the file under DOCS and the expected page title. The
        // third title differs from its label.
        String[][] docs = {{"Términos y condiciones", "terminos-sanisidro.html", "Términos y Condiciones"},
                {"Consideraciones generales", "consideraciones.html", "Consideraciones generales"},
                {"Cómo apostar", "como-apostar.html", "Métodos de Pago"}};
        for (String[] d : docs) {
            pick(svp, R.id.navList, d[0]);
            Activity doc = Host.next(svp, 1000);
            assertEquals(d[2], doc.getTitle().toString());
            android.webkit.WebView web = doc.findViewById(R.id.webView);
            assertEquals(DOCS + d[1], shadowOf(web).getLastLoadedUrl());
            // served fetches the same address over HTTP, so the page must exist on the server, not
            // only be requested.
            assertTrue(served(DOCS + d[1]).contains("<h1>"));
            // Opened from the menu, the terms screen keeps Acepto hidden; opened during account
            // creation, it shows it.
            if (doc instanceof TerminosCondicionesActivity) {
                assertFalse(doc.findViewById(R.id.btnAcepto).isShown());
            }
            // Going back finishes the page and starts no other screen.
            doc.onBackPressed();
            assertTrue(doc.isFinishing());
            assertNull(shadowOf(doc).getNextStartedActivity());
        }
    }

    // ---- closing a connection --------------------------------------------------------------

    @Test
    public void closingConnectionsRefusesSaAndClosesAnotherLogins() throws Exception {
        MataConexionActivity mata = Host.open(MataConexionActivity.class, new Intent().putExtra("_numeroConexion", 1)
                .putExtra("_title", "Cerrar Conexión").putExtra("_usuario", "central"));
        Host.tap(mata, R.id.btnCerrarConexion);
        // An empty login name is refused first.
        assertEquals("Ingrese un Login Name", message());
        accept();
        // Upper-case "SA" is refused as 'sa', so the check ignores case. The single sa connection
        // stays open.
        Host.type(mata, R.id.txtLoginName, "SA");
        Host.tap(mata, R.id.btnCerrarConexion);
        assertEquals("No se permite cerrar 'sa'", message());
        accept();
        assertEquals(1, connections("sa"));

        Host.type(mata, R.id.txtLoginName, "jugador");
        Host.tap(mata, R.id.btnCerrarConexion);
        // Both of jugador's connections are closed, while sa's connection is left in place.
        waitMessage("Se cerraron 2 conexiones del usuario 'jugador'");
        assertEquals(0, connections("jugador"));
        assertEquals(1, connections("sa"));
    }

    // ---- what these screens check -----------------------------------------------------------

    @Test
    public void mainMenuAndEntityPickerSkipOrLeaveWhenThereIsOneOrNoChoice() throws Exception {
        // terminal1 has a single agency, so the picker skips straight to the SVP menu when moving
        // forward, and back to the main menu when arriving with "<-".
        Intent one = afterLoad(Host.open(EntidadesInstaladasApostarActivity.class, user(3, "terminal1").putExtra("_direccionLlamada", "->")));
        assertEquals("Agencia San Isidro", expect(one, MenuSVPActivity.class).getStringExtra("_entidadInstalada"));
        Intent back = afterLoad(Host.open(EntidadesInstaladasApostarActivity.class, user(3, "terminal1").putExtra("_direccionLlamada", "<-")));
        assertEquals("<-", expect(back, MenuActivity.class).getStringExtra("_direccionLlamada"));
        // An entity id that matches no agency gives the message, then a return to the main menu
        // with "<-".
        Sql.exec("update Usuarios set IdEntidadesInstaladasApostar = 99 where Usuario = 'jugador'");
        EntidadesInstaladasApostarActivity none = Host.open(EntidadesInstaladasApostarActivity.class, user(1, "jugador").putExtra("_direccionLlamada", "->"));
        waitMessage("Entidades para apostar, inexistentes");
        accept();
        assertEquals("<-", expect(started(none), MenuActivity.class).getStringExtra("_direccionLlamada"));

        // With InfoTurf inactive, only SVP is left. Moving forward skips to the picker, and
        // arriving with "<-" goes back to login. With every item inactive, a message is shown,
        // then login.
        Sql.exec("update MenuGeneralItems set Activo = 'No' where Descripcion = 'InfoTurf'");
        one = afterLoad(Host.open(MenuActivity.class, user(1, "jugador").putExtra("_direccionLlamada", "->")));
        assertEquals("->", expect(one, EntidadesInstaladasApostarActivity.class).getStringExtra("_direccionLlamada"));
        expect(afterLoad(Host.open(MenuActivity.class, user(1, "jugador").putExtra("_direccionLlamada", "<-"))), LoginActivity.class);
        Sql.exec("update MenuGeneralItems set Activo = 'No'");
        MenuActivity empty = Host.open(MenuActivity.class, user(1, "jugador").putExtra("_direccionLlamada", "->"));
        waitMessage("No hay opciones disponibles");
        accept();
        expect(started(empty), LoginActivity.class);
    }

    @Test
    public void svpMenuOfAUserWithoutTerminalSaysSoAndGoesBackToTheEntities() throws Exception {
        // Removing the user's terminal row leaves no labels, so the list stays empty and the
        // screen returns to the picker with "<-".
        Sql.exec("delete from Terminales where Usuario = 'sinsaldo'");
        MenuSVPActivity svp = Host.open(MenuSVPActivity.class, svpExtras(2, "sinsaldo"));
        waitMessage("El usuario no tiene terminal ni cuenta asociadas");
        assertEquals(0, ((ListView) svp.findViewById(R.id.lvLista)).getCount());
        accept();
        Intent back = expect(started(svp), EntidadesInstaladasApostarActivity.class);
        assertEquals("<-", back.getStringExtra("_direccionLlamada"));
        assertEquals("sinsaldo", back.getStringExtra("_usuario"));
    }

    @Test
    public void profileShowsWhyItDoesNotSave() throws Exception {
        ActualizarCuentaActivity perfil = Host.open(ActualizarCuentaActivity.class, user(1, "jugador"));
        Host.waitFor(() -> Host.text(perfil, R.id.txtEmail).equals("jugador@svp.test"), 10000);
        // Three refusals follow in turn: a confirmation differing from the password, an email with
        // no domain part, and a user name that already exists. No screen starts, and the stored
        // email is unchanged.
        Host.type(perfil, R.id.txtPasswordConfirm, "4321");
        Host.tap(perfil, R.id.btnGuardar);
        assertEquals("La clave y su Re-ingreso no coinciden", message());
        accept();
        Host.type(perfil, R.id.txtPasswordConfirm, "1234");
        Host.type(perfil, R.id.txtEmail, "juan.perez");
        Host.tap(perfil, R.id.btnGuardar);
        assertEquals("Correo Electrónico incorrecto", message());
        accept();
        Host.type(perfil, R.id.txtEmail, "juan.perez@svp.test");
        Host.type(perfil, R.id.txtUsuario, "cajero");
        Host.tap(perfil, R.id.btnGuardar);
        waitMessage("El usuario 'cajero' ya existe");
        accept();
        assertNull(shadowOf(perfil).getNextStartedActivity());
        assertEquals("jugador@svp.test", Sql.rows("select Email from Usuarios where Usuario = 'jugador'").get(0).get("Email"));
    }

    @Test
    public void printerChoiceNeedsBluetoothAndAPairedDevice() throws Exception {
        SettingsActivity settings = Host.open(SettingsActivity.class, user(1, "jugador"));
        Host.tap(settings, R.id.switchImpresora);
        Host.tap(settings, R.id.btnEstablecerImpresora);
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(settings).getNextStartedActivityForResult();
        // Cancelling the Bluetooth request gives a toast, and no device-list request follows.
        shadowOf(settings).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Usuario denegó BT", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        // Host.printer is not called in this test, and the device list then reports that no
        // devices are paired.
        Host.open(DeviceListActivity.class, new Intent());
        assertEquals("No hay dispositivos vinculados", message());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static final String DOCS = "http://127.0.0.1:18089/docs/";

    /**
     * Every screen here reads these two extras; the id is an int and the name a string.
     */
    private static Intent user(int id, String usuario) {
        return new Intent().putExtra("_idUsuario", id).putExtra("_usuario", usuario);
    }

    /** The extras EntidadesInstaladasApostarActivity sends to the SVP menu. */
    private static Intent svpExtras(int id, String usuario) {
        return user(id, usuario).putExtra("_numeroConexion", 1).putExtra("_entidadInstalada", "Agencia Palermo");
    }

    /** The SVP labels the server holds for the kind of user (own type or that of the user's terminal). */
    private static List<String> labels(String usuario) throws Exception {
        // Joins MenuItems to the user's Terminales row by TipoUsuario, keeps active items only and
        // sorts them by Orden. A user with no terminal row gets an empty list.
        List<String> l = new ArrayList<>();
        for (java.util.Map<String, Object> r : Sql.rows("select m.Descripcion from MenuItems m, Terminales t"
                + " where t.Usuario = ? and m.TipoUsuario = t.TipoUsuario and m.Activo = 'Si' order by m.Orden", usuario)) {
            l.add((String) r.get("Descripcion"));
        }
        return l;
    }

    /**
     * Fails if the intent names a different class than cls, and hands the intent back for checks
     * on its extras.
     */
    private static Intent expect(Intent i, Class<?> cls) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String message() {
        // Asserts that a dialog is open before reading its text, so a missing dialog fails with
        // "no dialog".
        assertNotNull("no dialog", Host.dialog());
        return Host.message();
    }

    private static void waitMessage(String msg) {
        // Polls until the current dialog is an AlertDialog showing exactly msg, for replies that
        // arrive from the server after a delay.
        Host.waitFor(() -> Host.dialog() instanceof androidx.appcompat.app.AlertDialog && msg.equals(message()), 10000);
    }

    /** The user presses the dialog's button. */
    private static void accept() {
        ((androidx.appcompat.app.AlertDialog) Host.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The clock is advanced by zero, so work the button click posted runs before the caller
        // continues.
        Host.later(0);
    }

    private static int connections(String login) throws Exception {
        // The number of ConexionesActivas rows for that exact login name.
        return Sql.rows("select Id from ConexionesActivas where LoginName = ?", login).size();
    }

    /** The page at that address, as the server gives it. */
    private static String served(String url) throws Exception {
        // A plain GET whose body is decoded as UTF-8. getInputStream throws on an error status,
        // which fails the test.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The list once the screen's load has filled it. */
    private static ListView loaded(Activity act, int id) {
        ListView lv = act.findViewById(id);
        // Waits until an adapter is set and holds at least one row, so an empty list never passes.
        // Tests that expect an empty list wait on a message instead.
        Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 10000);
        return lv;
    }

    /** The first text of each row, as the user sees it. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // Builds each row fresh with a null convertView, so the text does not depend on what is on
        // screen.
        for (int i = 0; i < a.getCount(); i++) out.add(firstText(a.getView(i, null, lv)).getText().toString());
        return out;
    }

    private static int icon(ListView lv, int pos) {
        // Builds the row at pos and returns the resource id its imgIcon drawable was created from,
        // read through Robolectric's shadow.
        ImageView img = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.imgIcon);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Taps the row of that list whose (first line of) text is the given text. */
    private static void pick(Activity act, int listId, String text) {
        // Matches the whole text or its first line. For example, "MPT-II" matches
        // "MPT-II\n00:11:22:33:AA:BB". The position is used as both position and id in the click,
        // and an AssertionError names the screen when no row matches.
        ListView lv = act.findViewById(listId);
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View row = a.getView(i, null, lv);
            TextView tv = firstText(row);
            String t = tv == null ? "" : tv.getText().toString();
            if (t.equals(text) || t.startsWith(text + "\n")) {
                lv.performItemClick(row, i, i);
                Host.later(0);
                return;
            }
        }
        throw new AssertionError("no row '" + text + "' in " + act.getClass().getSimpleName());
    }

    private static TextView firstText(android.view.View v) {
        // Searches depth-first in child order and returns the first TextView found, or null if the
        // view holds none.
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = firstText(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The screen that act starts once its load has answered. */
    private static Intent afterLoad(Activity act) {
        // A one-slot array lets the lambda keep the intent it popped. Each poll takes the next
        // started intent, and the wait ends at the first non-null one.
        Intent[] i = new Intent[1];
        Host.waitFor(() -> (i[0] = shadowOf(act).getNextStartedActivity()) != null, 10000);
        return i[0];
    }

    private static Intent started(Activity act) {
        // Pops the next started intent and fails with "no screen was started" if there is none.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertNotNull("no screen was started", i);
        return i;
    }
}
