/*
 * Robolectric tests for the account screens (groups, terminals, live-stream entries, requests, the
 * wallet, debits/credits and the summaries), each opened from the user's menu with menu(). Every
 * test uses the screens the way a user would, waits for the asynchronous loads through
 * Host.waitFor, then compares what the screens show and what the server stored, read with Sql.
 * Alerts are read with message() and closed with ok(); closing one often returns to the list,
 * which Host.next then picks up. Most expected values follow from the seed: player balance 5000.00
 * and cashier balance 20000.00. Several tests first change rows through Sql.exec to set up a case.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import svpserver.Sql;

/**
 * Groups, terminals, live-stream entries, requests, the player's account, the wallet,
 * debits/credits and the summaries, each started from its SVP menu label as MenuSVPActivity starts
 * it (the menu also stores the user's parameters the screens read).
 */
@RunWith(RobolectricTestRunner.class)
public class CuentasTest {
    /**
     * Passed as the second argument of every Host.waitFor and Host.next call in this class.
     */
    private static final long T = 15000;

    @Before
    public void setUp() throws Exception {
        // Both are set up again before each test, device first, so every test starts from the same
        // seeded accounts.
        Host.device();
        Host.server();
    }

    @Test
    public void groupCreatedAndEditedIsStored() throws Exception {
        // Opens as user "central" with id 5. The context item on row 0 opens an empty form,
        // whatever row is pressed.
        Activity list = menu("central", 5, "ABM de Grupos");
        ListView lv = listLoaded(list, R.id.lvVista, "Agencia San Isidro");
        context(list, 0, R.id.item_contextual_nuevo_grupo);
        Activity form = Host.next(list, T);
        // The group spinner is filled from the server. Saving before it loads would store no
        // parent, while the test expects the parent "CENTRAL" that the spinner's default choice
        // supplies.
        Host.waitFor(() -> ((Spinner) form.findViewById(R.id.spGrupo)).getCount() > 0, T);
        Host.type(form, R.id.txtCodigo, "AG3");
        Host.type(form, R.id.txtDescripcion, "Agencia Tigre");
        Host.tap(form, R.id.btnGuardar);
        waitMessage("Datos insertados exitosamente");
        assertEquals("CENTRAL", value("select AgrupadorAgenciaPadre from AgrupadoresAgencias where Codigo = 'AG3'"));

        // Accepting the success alert returns to the group list, which reloads and must show the
        // new entry before it can be clicked.
        ok();
        list = Host.next(form, T);
        lv = listLoaded(list, R.id.lvVista, "Agencia Tigre");
        click(lv, row(lv, "Agencia Tigre"));
        Activity edit = Host.next(list, T);
        Host.waitFor(() -> Host.text(edit, R.id.txtCodigo).equals("AG3"), T);
        Host.type(edit, R.id.txtDescripcion, "Agencia Tigre Centro");
        Host.tap(edit, R.id.btnGuardar);
        waitMessage("Datos actualizados exitosamente");
        assertEquals("Agencia Tigre Centro", value("select Descripcion from AgrupadoresAgencias where Codigo = 'AG3'"));
    }

    @Test
    public void terminalCreatedIsStoredAndDeactivatedIsInactive() throws Exception {
        Activity list = menu("central", 5, "ABM de Terminales");
        listLoaded(list, R.id.lvVista, "Sofía Sosa");
        context(list, 0, R.id.item_contextual_nueva_terminal);
        Activity form = Host.next(list, T);
        // Same wait as for groups: the group assigned to the new terminal, "AG1", comes from the
        // spinner's first item once it is filled.
        Host.waitFor(() -> ((Spinner) form.findViewById(R.id.spGrupo)).getCount() > 0, T);
        Host.type(form, R.id.txtTerminal, "103");
        Host.type(form, R.id.txtDescripcion, "Marta Gómez");
        Host.type(form, R.id.txtUsuario, "marta");
        Host.type(form, R.id.txtPassword, "abcd");
        Host.type(form, R.id.txtPasswordConfirm, "abcd");
        Host.type(form, R.id.txtEmail, "marta@svp.test");
        Host.type(form, R.id.txtNombre, "Marta");
        Host.type(form, R.id.txtApellido, "Gómez");
        Host.type(form, R.id.txtDocumentoNumero, "30111222");
        Host.tap(form, R.id.btnGuardar);
        waitMessage("Terminal insertada exitosamente");
        // Creating a terminal writes three tables: the terminal, its account (joined by user name)
        // and exactly one Usuarios row.
        Map<String, Object> t = Sql.rows("select t.Terminal, t.TipoUsuario, t.AgrupadorAgencia, cu.Apellido, cu.UsuarioActivo"
                + " from Terminales t join Cuentas cu on cu.Usuario = t.Usuario where t.Usuario = 'marta'").get(0);
        assertEquals(103, t.get("Terminal"));
        assertEquals("Usuario Móvil", t.get("TipoUsuario"));
        assertEquals("AG1", t.get("AgrupadorAgencia"));
        assertEquals("Gómez", t.get("Apellido"));
        assertEquals(1, Sql.rows("select Id from Usuarios where Usuario = 'marta'").size());

        ok();
        Activity again = Host.next(form, T);
        ListView lv = listLoaded(again, R.id.lvVista, "Marta Gómez");
        // The toggle works on the row found by name, because the new terminal's position in the
        // list is not fixed.
        context(again, row(lv, "Marta Gómez"), R.id.item_contextual_activarDesactivar_terminal);
        // The toggle is asynchronous, so the test polls the account row. rows() is used here
        // because it does not declare a checked exception.
        Host.waitFor(() -> "No".equals(rows("select UsuarioActivo from Cuentas where Usuario = 'marta'").get(0).get("UsuarioActivo")), T);
        assertEquals("No", value("select UsuarioActivo from Usuarios where Usuario = 'marta'"));
    }

    @Test
    public void liveStreamEntryCreatedAndEditedIsStored() throws Exception {
        Activity list = menu("central", 5, "ABM Transmisión en Vivo");
        ListView lv = listLoaded(list, R.id.lvVista, "San Isidro en vivo");
        click(lv, row(lv, "San Isidro en vivo"));
        Activity edit = Host.next(list, T);
        Host.waitFor(() -> Host.text(edit, R.id.txtDescripcion1).equals("San Isidro en vivo"), T);
        Host.type(edit, R.id.txtVideoCodeYoutube, "svpSanIsid1");
        select(edit.findViewById(R.id.spActivo), "Si");
        Host.tap(edit, R.id.btnGuardar);
        waitMessage("Datos actualizados exitosamente");
        // Compares the two columns in select order against the typed video code and the chosen
        // "Si".
        assertEquals(List.of("svpSanIsid1", "Si"), List.copyOf(Sql.rows(
                "select VideoCodeYoutube, Activo from TransmisionEnVivo where Id = 2").get(0).values()));

        ok();
        list = Host.next(edit, T);
        listLoaded(list, R.id.lvVista, "Palermo en vivo");
        context(list, 0, R.id.item_contextual_nueva_transmisionenvivo);
        Activity form = Host.next(list, T);
        Host.type(form, R.id.txtDescripcion1, "La Plata en vivo");
        Host.type(form, R.id.txtUrl, "http://127.0.0.1:18089/docs/envivo-laplata.html");
        Host.tap(form, R.id.btnGuardar);
        waitMessage("Datos insertados exitosamente");
        // The form never sets Activo, so the new entry is expected to be stored as active by
        // default.
        assertEquals("Si", value("select Activo from TransmisionEnVivo where Descripcion1 = 'La Plata en vivo'"));
    }

    @Test
    public void authorisedRequestMovesTheMoney() throws Exception {
        Activity act = menu("cajero", 4, "Autorizar Solicitud");
        // row() takes the first line whose text contains "jugador", so a longer user name
        // containing it would also match.
        ListView lv = listLoaded(act, R.id.lvSolicitud, "jugador");
        click(lv, row(lv, "jugador"));
        // Selecting the request fills in its identification code. The second code typed next must
        // match what the request stored.
        assertEquals("20250102090000312345678", Host.text(act, R.id.txtIdentificacion));
        Host.type(act, R.id.txtIdentificacion2, "4321");
        Host.tap(act, R.id.btnAutorizarSolicitud);
        waitMessage("No hay solicitud para autorizar");
        // Authorising moves the request's amount into the player's account: the seeded 5000.00
        // becomes 6000.00. The request is marked "Procesada" and one new movement is recorded.
        assertEquals(new BigDecimal("6000.00"), value("select Saldo from Cuentas where Usuario = 'jugador'"));
        assertEquals("Procesada", value("select SolicitudEstado from CuentasSolicitudes where Id = 2"));
        assertEquals("1000", value("select cc.Concepto from CuentasMovimientos cm join CuentasConceptos cc on cc.Id = cm.IdConcepto"
                + " where cm.Id = (select max(Id) from CuentasMovimientos)"));
    }

    @Test
    public void playerSeesOwnAccount() throws Exception {
        Activity act = menu("jugador", 1, "Identificación (Cuenta)");
        Host.waitFor(() -> Host.text(act, R.id.txtIdentificacion).equals("C-000003"), T);
        String seen = Host.texts(act);
        assertTrue(seen, seen.contains("jugador") && seen.contains("Pérez, Juan") && seen.contains("jugador@svp.test"));
        // Amounts use dots for thousands and a comma for decimals, so the seeded 5000.00 shows as
        // "5.000,00".
        assertEquals("$ 5.000,00", Host.text(act, R.id.txtSaldo));
    }

    @Test
    public void playerCreditRequestIsStoredAndReachesTheSupervisor() throws Exception {
        // Gives account 6 a seven-digit balance with cents, to check that the exact value reaches
        // the next screen through the intent as a double.
        Sql.exec("update Cuentas set Saldo = ? where Id = ?", new BigDecimal("1234567.89"), 6);
        Activity sol = menu("jugadora", 8, "Solicitudes");
        // The notice is hidden once the screen has decided that this user may make requests. It is
        // the signal that the request buttons have been set.
        Host.waitFor(() -> sol.findViewById(R.id.lblAviso).getVisibility() == View.GONE, T);
        assertEquals(View.VISIBLE, sol.findViewById(R.id.btnSolicitudCredito).getVisibility());
        Host.tap(sol, R.id.btnSolicitudCredito);
        Activity gen = Host.next(sol, T);
        assertEquals(1234567.89, gen.getIntent().getDoubleExtra("_saldoCuenta", 0), 0);
        Host.waitFor(() -> Host.text(gen, R.id.txtIdentificacion).equals("C-000006"), T);
        Host.type(gen, R.id.txtCredito, "19.99");
        Host.tap(gen, R.id.btnGenerarCodigoCredito);
        // The generated code is read from the screen and then used to find the stored request,
        // because the code is created on the device.
        String codigo = Host.text(gen, R.id.txtImageView);
        Host.waitFor(() -> !rows("select Id from CuentasSolicitudes where Identificacion = ?", codigo).isEmpty(), T);
        Map<String, Object> s = Sql.rows("select IdCuenta, SolicitudTipo, SolicitudImporte, SolicitudEstado, Identificacion2"
                + " from CuentasSolicitudes where Identificacion = ?", codigo).get(0);
        // Checks, in select order, the account, type, amount, the "Pendiente" state and that the
        // second stored code equals the one shown in the second field.
        assertEquals(List.of(6, "Crédito", new BigDecimal("19.99"), "Pendiente", Host.text(gen, R.id.txtImageView2)),
                List.copyOf(s.values()));

        Activity aut = menu("central", 5, "Autorizar Solicitud");
        ListView lv = listLoaded(aut, R.id.lvSolicitud, "jugadora");
        // The supervisor's list formats the same amount with a decimal comma, 19,99.
        assertTrue(rowText(lv, row(lv, "jugadora")).contains("19,99"));
    }

    @Test
    public void walletPaymentDebitsTheAccount() throws Exception {
        Activity bil = menu("jugador", 1, "Billetera Virtual");
        // Waits for the single wallet to be loaded. The short pause after it lets the spinner's
        // selection settle before the payment button is pressed.
        Host.waitFor(() -> ((Spinner) bil.findViewById(R.id.spBilleterasVirtuales)).getCount() == 1, T);
        Host.later(100);
        Host.tap(bil, R.id.btnSolicitudPago);
        Activity pago = Host.next(bil, T);
        Host.waitFor(() -> Host.text(pago, R.id.txtIdentificacion).equals("C-000003"), T);
        Host.type(pago, R.id.txtPago, "12.50");                                       // the wallet takes whole units only
        Host.tap(pago, R.id.btnGenerarCodigoPago);
        // The check runs on the device before any request, and the alert has to be dismissed
        // before another amount can be entered.
        assertEquals("El importe de pago debe ser un valor entero", message());
        ok();
        Host.type(pago, R.id.txtPago, "300");
        Host.tap(pago, R.id.btnGenerarCodigoPago);
        assertTrue(message().contains("¿Confirma el importe de pago?"));
        ok();
        waitMessage("ID Operación: 900001");
        // The player's 5000.00 drops by 300 to 4700.00, and the same 300 is credited to the
        // wallet-side user.
        assertEquals(new BigDecimal("4700.00"), value("select Saldo from Cuentas where Usuario = 'jugador'"));
        assertEquals(new BigDecimal("300.00"), value("select Credito from ResimpleUsuarios where UserID = 55001"));
        assertEquals("900001", value("select TransactionNumber from CuentasSolicitudes where SolicitudTipo = 'Pago'"));
    }

    @Test
    public void debitCreditBetweenTwoTerminalsChangesBothBalancesAndCashLevellingOffersOnlyCashConcepts() throws Exception {
        Activity act = menu("central", 5, "Débitos/Créditos");
        Host.waitFor(() -> ((Spinner) act.findViewById(R.id.spCuentaOrigen)).getCount() > 1, T);
        select(act.findViewById(R.id.spCuentaOrigen), "Cajero Palermo");
        select(act.findViewById(R.id.spConceptoOrigen), "Débito");
        select(act.findViewById(R.id.spCuentaDestino), "Juan Pérez");
        select(act.findViewById(R.id.spConceptoDestino), "Crédito");
        // 25000000 is 2500000000 in cents, more than the 2147483647 an int can hold. The update
        // fails and the cashier's 20000.00 is left as it was.
        Host.type(act, R.id.txtImporte, "25000000");                // more cents than the service's int holds
        Host.tap(act, R.id.btnAplicar);
        waitMessage("No se pudieron actualizar los datos");
        ok();
        assertEquals(new BigDecimal("20000.00"), value("select Saldo from Cuentas where Usuario = 'cajero'"));
        Host.type(act, R.id.txtImporte, "75.10");
        Host.tap(act, R.id.btnAplicar);
        waitMessage("Datos actualizados exitosamente");
        // 75.10 moves from the cashier to the player: 20000.00 - 75.10 = 19924.90 and 5000.00 +
        // 75.10 = 5075.10.
        assertEquals(new BigDecimal("19924.90"), value("select Saldo from Cuentas where Usuario = 'cajero'"));
        assertEquals(new BigDecimal("5075.10"), value("select Saldo from Cuentas where Usuario = 'jugador'"));

        Activity caja = menu("central", 5, "Actualizar Caja Supervisores");
        Spinner destino = caja.findViewById(R.id.spCuentaDestino);
        Host.waitFor(() -> destino.getCount() > 1, T);
        // The cash-levelling screen lists these destination accounts after the "Sin Destino"
        // placeholder. The concept list checked next offers only one cash concept.
        assertEquals(List.of("Sin Destino", "Casa Central", "Cajero Palermo", "Terminal San Isidro 1"), items(destino));
        assertEquals(List.of("Sin Concepto", "Caja inicial (recibe)"), items(caja.findViewById(R.id.spConceptoDestino)));
    }

    @Test
    public void accountSummaryShowsTheMovementsAndTotalsTheServerHolds() throws Exception {
        // Two movements for account 3, -200 then +300, with running balances 4800 and 5100. The
        // account's balance is set to match.
        Sql.exec("insert into CuentasMovimientos (IdCuenta, IdConcepto, DescripcionMovimiento, Importe, SaldoMovimiento) values"
                + " (3, 1, 'Boleto 1234', -200, 4800), (3, 5, 'Depósito', 300, 5100)");
        Sql.exec("update Cuentas set Saldo = 5100 where Id = 3");
        Activity res = menu("jugador", 1, "Resumen de Cuenta");
        Host.waitFor(() -> Host.text(res, R.id.txtSaldoFinal).equals("5.100,00"), T);
        // The opening balance stays 5.000,00. The -200 counts as sales, the +300 as income and
        // nothing as expenses.
        assertEquals(List.of("5.000,00", "-200,00", "300,00", "0,00"), List.of(Host.text(res, R.id.txtSaldoInicial),
                Host.text(res, R.id.txtVentas), Host.text(res, R.id.txtIngresos), Host.text(res, R.id.txtEgresos)));

        Host.tap(res, R.id.btnDetalle);
        Activity det = Host.next(res, T);
        // The period balance is the sum of the two movements, -200 + 300 = 100.
        Host.waitFor(() -> Host.text(det, R.id.txtSaldoPeriodo).equals("100,00"), T);
        ListView lv = det.findViewById(R.id.lvLista);
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(rowText(lv, 0), rowText(lv, 0).contains("Apuesta") && rowText(lv, 0).contains("Boleto 1234")
                && rowText(lv, 0).contains("-200,00"));
    }

    @Test
    public void supervisorSummaryDetailAndPeriodCloseIsStored() throws Exception {
        Activity res = menu("central", 5, "Resumen");
        // The close button becomes visible only after the summary has loaded, so this wait also
        // waits for the totals checked below.
        Host.waitFor(() -> res.findViewById(R.id.btnCierre).getVisibility() == View.VISIBLE, T);
        assertEquals(List.of("20.000,00", "20.000,00", "5.000,00", "-5.000,00"), List.of(Host.text(res, R.id.txtImporteInicial),
                Host.text(res, R.id.txtSaldoSupervisor), Host.text(res, R.id.txtSaldoClientes), Host.text(res, R.id.txtImporteTotal)));

        Host.tap(res, R.id.btnDetalle);
        Activity det = Host.next(res, T);
        ListView lv = listLoaded(det, R.id.lvResumenDetalle, "Total caja");
        assertTrue(rowText(lv, row(lv, "jugador - Juan Pérez")).contains("jugador"));

        // The close is pressed on the summary screen after the detail screen was opened from it.
        Host.tap(res, R.id.btnCierre);
        waitMessage("Cierre efectuado exitosamente");
        Map<String, Object> k = Sql.rows("select k.SaldoCajero, k.SaldoClientes, k.ImporteTotal from CuentasCajas k"
                + " join Cuentas cu on cu.Id = k.IdCuenta where cu.Usuario = 'cajero'").get(0);
        assertEquals(List.of(new BigDecimal("20000.00"), new BigDecimal("5000.00"), new BigDecimal("-5000.00")),
                List.copyOf(k.values()));
        // After the close, no movement of group AG1 is still unassigned (IdCuentasCajas = 0); all
        // of them are linked to a close.
        assertEquals(0L, ((Number) value("select count(*) from CuentasMovimientos cm join Cuentas cu on cu.Id = cm.IdCuenta"
                + " where cu.AgrupadorAgencia = 'AG1' and cm.IdCuentasCajas = 0")).longValue());
    }

    @Test
    public void accountSummaryClosedDuringItsLoadLeavesNoProgressDialog() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResumenDeCuentaActivity.class)
                .putExtra("_numeroConexion", 1).putExtra("_usuario", "jugador");
        // The socket from Host.busyServer is open only inside this block. The activity goes
        // through its whole lifecycle while its load is still pending.
        try (java.net.Socket busy = Host.busyServer()) {
            Robolectric.buildActivity(ResumenDeCuentaActivity.class, i).setup().pause().stop().destroy();
            // Destroying the screen mid-load must not leave a progress dialog behind.
            assertEquals(null, Host.dialog());
        }
    }

    @Test
    public void aPeriodCloseBeyondTheServicesAmountRangeIsRefusedAndNotStored() throws Exception {
        // A deposit of 25000000 for account 3 pushes the close's amounts past the range the
        // service accepts for amounts.
        Sql.exec("insert into CuentasMovimientos (IdCuenta, IdConcepto, DescripcionMovimiento, Importe, SaldoMovimiento)"
                + " values (?, ?, ?, ?, ?)", 3, 5, "Depósito", new BigDecimal("25000000"), new BigDecimal("25005000"));
        Activity res = menu("central", 5, "Resumen");
        Host.waitFor(() -> res.findViewById(R.id.btnCierre).getVisibility() == View.VISIBLE, T);
        Host.tap(res, R.id.btnDetalle);               // the detail opens first, as in the close above
        Host.next(res, T);
        Host.answered();
        Host.tap(res, R.id.btnCierre);
        waitMessage("No se pudieron insertar los datos");
        // A refused close must store no CuentasCajas row at all.
        assertEquals(0L, ((Number) value("select count(*) from CuentasCajas")).longValue());
    }

    // ---- checks the screens make -------------------------------------------------------------

    @Test
    public void terminalFormRejectsBadEmailAndDocumentThenStoresTheEdit() throws Exception {
        Activity list = menu("central", 5, "ABM de Terminales");
        ListView lv = listLoaded(list, R.id.lvVista, "Juan Pérez");
        click(lv, row(lv, "Juan Pérez"));
        Activity form = Host.next(list, T);
        Host.waitFor(() -> Host.text(form, R.id.txtEmail).equals("jugador@svp.test"), T);
        // The e-mail and document checks run on the device before saving. Each alert must be
        // dismissed before the next attempt.
        Host.type(form, R.id.txtEmail, "jugador@");
        Host.tap(form, R.id.btnGuardar);
        assertEquals("Correo Electrónico incorrecto", message());
        ok();
        Host.type(form, R.id.txtEmail, "juan@svp.test");
        Host.type(form, R.id.txtDocumentoNumero, "20-111");
        Host.tap(form, R.id.btnGuardar);
        assertEquals("Número Documento incorrecto", message());
        ok();
        Host.type(form, R.id.txtDocumentoNumero, "20111223");
        Host.type(form, R.id.txtDescripcion, "Juan A. Pérez");
        Host.tap(form, R.id.btnGuardar);
        waitMessage("Terminal modificada exitosamente");
        assertEquals(List.of("Juan A. Pérez", "juan@svp.test", "20111223"), List.copyOf(Sql.rows("select t.Nombre, cu.Email,"
                + " cu.DocumentoNumero from Terminales t join Cuentas cu on cu.Usuario = t.Usuario where t.Terminal = 101").get(0).values()));
        // The edit form does not change the stored limits, so the seeded 5000.00 and 50000.00 must
        // still be in place.
        assertEquals("[5000.00, 50000.00]", Sql.rows("select TopeImporteCancelados, TopeImportePagos from Terminales"
                + " where Terminal = 101").get(0).values().toString());                // the stored limits are kept
    }

    @Test
    public void authorisingRejectsAWrongVerificationCode() throws Exception {
        Activity act = menu("cajero", 4, "Autorizar Solicitud");
        ListView lv = listLoaded(act, R.id.lvSolicitud, "jugador");
        click(lv, row(lv, "jugador"));
        Host.type(act, R.id.txtIdentificacion2, "1234");
        Host.tap(act, R.id.btnAutorizarSolicitud);
        // A wrong code is refused by the screen itself: the request stays pending and the balance
        // stays 5000.00.
        assertEquals("Código de Verificación incorrecto", message());
        assertEquals("Pendiente", value("select SolicitudEstado from CuentasSolicitudes where Id = 2"));
        assertEquals(new BigDecimal("5000.00"), value("select Saldo from Cuentas where Usuario = 'jugador'"));
    }

    @Test
    public void playerOfAGroupWithACashierSeesTheNoticeInsteadOfTheRequests() throws Exception {
        Activity sol = menu("jugador", 1, "Solicitudes");
        // For this user the screen hides both request buttons and shows the notice in their place.
        Host.waitFor(() -> sol.findViewById(R.id.btnSolicitudCredito).getVisibility() == View.GONE, T);
        assertEquals(View.GONE, sol.findViewById(R.id.btnSolicitudPago).getVisibility());
        assertEquals(View.VISIBLE, sol.findViewById(R.id.lblAviso).getVisibility());
    }

    // ---- host steps --------------------------------------------------------------------------

    /** The user's SVP menu (MenuSVPActivity loads it and stores the parameters); taps the label. */
    private static Activity menu(String usuario, int idUsuario, String label) throws Exception {
        // MenuSVPActivity loads the user's menu and stores the parameters that the opened screens
        // read. The label is matched against the menu rows as a substring.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuSVPActivity.class)
                .putExtra("_numeroConexion", 1).putExtra("_entidadInstalada", "SVP Hipódromo Demo")
                .putExtra("_usuario", usuario).putExtra("_idUsuario", idUsuario);
        Activity menu = Host.open(MenuSVPActivity.class, i);
        ListView lv = listLoaded(menu, R.id.lvLista, label);
        click(lv, row(lv, label));
        return Host.next(menu, T);
    }

    private static ListView listLoaded(Activity act, int id, String text) {
        ListView lv = act.findViewById(id);
        // Waits for the list to have an adapter and a row containing text. A loaded list without
        // that text keeps waiting until T.
        Host.waitFor(() -> lv.getAdapter() != null && has(lv, text), T);
        return lv;
    }

    private static boolean has(ListView lv, String text) {
        for (int p = 0; p < lv.getAdapter().getCount(); p++) if (rowText(lv, p).contains(text)) return true;
        return false;
    }

    private static int row(ListView lv, String text) {
        // Returns the first matching position and fails the test if no row matches.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) if (rowText(lv, p).contains(text)) return p;
        throw new AssertionError("no row with " + text);
    }

    private static String rowText(ListView lv, int p) {
        StringBuilder sb = new StringBuilder();
        // Builds the row view fresh from the adapter and collects its text, including labels.
        collect(lv.getAdapter().getView(p, null, lv), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Walks the view tree depth first and appends the text of each TextView (buttons and edit
        // fields included), one per line.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static void click(ListView lv, int p) {
        // Passes p as both position and id, then runs the main looper so the click's work,
        // including any activity start, is done before Host.next looks.
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on row p of the screen's list, then the context-menu item. */
    private static void context(Activity act, int p, int itemId) {
        act.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Returns a menu info with a null view and position and id both p. The handler
                // only needs the row.
                return new AdapterView.AdapterContextMenuInfo(null, p, p);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner sp, String item) {
        // Matches the item label exactly; the assertion message lists the labels that were
        // present.
        int i = items(sp).indexOf(item);
        assertFalse(item + " not in " + items(sp), i < 0);
        sp.setSelection(i);
        Host.later(100);
    }

    private static List<String> items(Spinner sp) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++) out.add(String.valueOf(sp.getItemAtPosition(i)));
        return out;
    }

    /** The message of the alert on top ("" if none). */
    private static String message() {
        Dialog d = Host.dialog();
        // Only an androidx AlertDialog is read, and a missing dialog or message view gives "". A
        // progress dialog on top therefore reads as empty.
        TextView m = d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
        return m == null ? "" : m.getText().toString();
    }

    private static void waitMessage(String text) {
        // Matches by substring, so messages that carry extra text, such as an operation id, still
        // match.
        Host.waitFor(() -> message().contains(text), T);
    }

    /** The user presses the alert's positive button. */
    private static void ok() {
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the button posts, such as finishing the screen, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object value(String sql) throws Exception {
        // Returns the first column of the first row, and throws if the query returns no rows.
        return Sql.rows(sql).get(0).values().iterator().next();
    }

    /**
     * Wraps any failure in an unchecked RuntimeException, unlike value(), so that waitFor
     * conditions can call it.
     */
    private static List<Map<String, Object>> rows(String sql, Object... params) {
        try {
            return Sql.rows(sql, params);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
