/*
 * Drives the login screen under Robolectric and checks the dialogs, toasts and screens it starts
 * for each path. Each test opens LoginActivity, types into its fields and taps its buttons through
 * Host, then reads the result. Database rows are read and changed through Sql around those steps.
 * The tests rely on seeded rows: user jugador with password 1234, and user nuevo, whose account is
 * not activated. Host.answered follows every action that reaches the server, so later assertions
 * see that action's outcome.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import svpserver.Sql;

/** The login screen's update check, sign-in and account creation, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit runs this before every test, calling Host.server and then Host.device.
     */
    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.device();
    }

    /**
     * Waits with Host.answered before returning, so the check the screen makes on opening has
     * finished. The sign-in test relies on this when it asserts that no dialog is shown.
     */
    private static LoginActivity login() {
        LoginActivity act = Host.open(LoginActivity.class, null);
        Host.answered();
        return act;
    }

    /**
     * Ends with Host.answered, so the caller can read the resulting message, toast or started
     * screen at once.
     */
    private static void signIn(Activity act, String user, String password) {
        Host.type(act, R.id.txtUsuario, user);
        Host.type(act, R.id.txtPassword, password);
        Host.tap(act, R.id.btnIngresar);
        Host.answered();
    }

    @Test
    public void anotherVersionOnTheServerOffersTheUpdateAndItsSources() throws Exception {
        // Puts a version name into the row for this application id. The test then expects the
        // update prompt and the screen that lists the sources.
        Sql.exec("update Aplicaciones set VersionName = 'v1.0.0-alpha.29' where ApplicationId = 'app.pact.com.svptrm'");
        LoginActivity act = login();
        assertEquals("Hay una actualización disponible de la aplicación.", Host.message());

        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button leads to UpdateActivity. Its btnUrl1 shows
        // Url1Descripcion, and tapping it starts a view whose data is Url1, both read from the
        // first Aplicaciones row.
        Activity update = Host.next(act, 5000);
        assertTrue(update instanceof UpdateActivity);
        Map<String, Object> app = Sql.rows("select Url1, Url1Descripcion from Aplicaciones").get(0);
        Button source = update.findViewById(R.id.btnUrl1);
        assertEquals(app.get("Url1Descripcion"), source.getText().toString());
        source.performClick();
        assertEquals(app.get("Url1"), shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSeededUserSignsInAndReachesTheMenu() throws Exception {
        LoginActivity act = login();
        assertEquals(null, Host.dialog());
        signIn(act, "jugador", "1234");
        assertTrue(Host.message().startsWith("Hola!\nBienvenido"));

        // The menu is started only after a delay, so the clock is advanced 2100 before reading the
        // started intent. A non-empty TokenFCM shows that sign-in stored a token for the user.
        Host.later(2100);
        Host.answered();
        Intent menu = shadowOf(act).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("jugador", menu.getStringExtra("_usuario"));
        assertTrue(!Sql.rows("select TokenFCM from Usuarios where Usuario = 'jugador'").get(0).get("TokenFCM").toString().isEmpty());
    }

    @Test
    public void signInIsRefusedWithoutUserOrWithWrongPasswordOrItsCaseOrNotActivatedAccount() throws Exception {
        LoginActivity act = login();
        // An empty user name is refused with a toast, not a dialog, so the toast text is checked
        // here.
        signIn(act, "", "1234");
        assertEquals("Debe ingresar un Usuario", ShadowToast.getTextOfLatestToast());

        signIn(act, "jugador", "999");
        assertEquals("Password incorrecta", Host.message());
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stored password becomes Clave1 and clave1 is typed. The refusal shows that the
        // comparison keeps letter case.
        Sql.exec("update Usuarios set Password = ? where Usuario = ?", "Clave1", "jugador");
        signIn(act, "jugador", "clave1");
        assertEquals("Password incorrecta", Host.message());
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Across every refused attempt, no screen is started; nuevo fails only because its account
        // is not activated.
        signIn(act, "nuevo", "1234");
        assertEquals("La cuenta no está activada", Host.message());
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void anAccountCreatedWithTheTermsAcceptedIsStoredAndSignsInOnceActivated() throws Exception {
        LoginActivity act = login();
        Host.tap(act, R.id.btnCrearCuenta);
        Activity form = Host.next(act, 5000);
        Host.answered();
        Host.type(form, R.id.txtUsuario, "maria");
        Host.type(form, R.id.txtPassword, "clave1");
        Host.type(form, R.id.txtPasswordConfirm, "clave1");
        Host.type(form, R.id.txtEmail, "maria@example.com");
        Host.type(form, R.id.txtNombre, "María");
        Host.type(form, R.id.txtApellido, "Gómez");
        Host.type(form, R.id.txtDocumentoNumero, "30123456");
        Spinner where = form.findViewById(R.id.spDondeApostar);
        assertEquals(2, where.getCount()); // the open ones: not La Plata
        assertEquals("Agencia San Isidro", where.getItemAtPosition(1));
        where.setSelection(1);
        Host.tap(form, R.id.chkBoxTerminosCondiciones);
        // Ticking the terms box opens the terms screen with the page for the chosen agency.
        // Accepting returns to a form that must still hold the typed email.
        Activity terms = Host.next(form, 5000);
        assertEquals("http://127.0.0.1:18089/docs/terminos-sanisidro.html", terms.getIntent().getStringExtra("_url"));
        Host.tap(terms, R.id.btnAcepto);
        form = Host.next(terms, 5000);
        Host.answered();
        assertEquals("maria@example.com", ((android.widget.EditText) form.findViewById(R.id.txtEmail)).getText().toString());

        Host.tap(form, R.id.btnRegistrar);
        Host.answered();
        List<Map<String, Object>> stored = Sql.rows("select Email, EntidadInstalada, IdEntidadesInstaladasApostar from Usuarios where Usuario = 'maria'");
        // Compared as a list, so this assumes the row map keeps the select's column order: email,
        // SVP01, then id 2 for the chosen agency.
        assertEquals(List.of("maria@example.com", "SVP01", 2), List.copyOf(stored.get(0).values()));

        // A fresh login screen is opened each time. The new account is refused until
        // CuentaActivada is set to 'Si' directly in the table.
        act = login();
        signIn(act, "maria", "clave1");
        assertEquals("La cuenta no está activada", Host.message());

        Sql.exec("update Usuarios set CuentaActivada = 'Si' where Usuario = 'maria'");
        act = login();
        signIn(act, "maria", "clave1");
        Host.answered();
        assertEquals(MenuActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
