/*
 * Robolectric tests that drive the ticket screens (played list, cancel, pay, cash report, results)
 * as terminal 201 and check both what the screens show and the rows the server stores, read back
 * through Sql. Each test opens its screen with fromMenu, which goes through the track picker
 * first, and then waits on lists, texts or dialogs, because the screens load their data
 * asynchronously. Tests that expect a printed slip call printer() before opening the screen and
 * connect() after it, and only then read Host.printed(). The assertions rely on the seeded state:
 * balance 10000.00 and tickets 901 to 904.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ContextMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import svpserver.Sql;

/**
 * The played tickets (list, cancel, reprint), cancelling by number or QR, paying, the cash
 * report and the race results, as the seeded agency terminal terminal1 (T.201) at Palermo, whose
 * seed holds its tickets B.901-4321 (GA 5 on run race 1: wins $ 70,40), B.902-5678 (loses),
 * B.903-2468 and B.904-1357 (open race 3).
 */
@RunWith(RobolectricTestRunner.class)
public class BoletosTest {

    /**
     * Runs before every test, so each one starts with the server and the terminal preference set
     * up again.
     */
    @Before
    public void setUp() throws Exception {
        Host.server();
        // The stored terminal number is the one the server records as paying terminal, which is
        // why the payment test expects 201 in TerminalPagadora.
        Host.prefs("Parametros").edit().putString("Terminal", "201").commit(); // as MenuSVP saves it
    }

    /** The paired printer, switched on for every slip in the settings; Bluetooth granted once asked. */
    private static void printer() throws Exception {
        // Each switch is stored as the string "1", not as a boolean, and nombreImpresora must
        // match the name of the paired device registered on the line above.
        Host.printer("SVP-PRINTER");
        Host.prefs("Impresora").edit().putString("switchImpresora", "1").putString("switchImprimirBoleto", "1")
                .putString("switchImprimirPago", "1").putString("switchImprimirCancela", "1")
                .putString("nombreImpresora", "SVP-PRINTER").commit();
    }

    /**
     * Grants the Bluetooth request the screen makes, then waits up to 10000 for the shared
     * Util.deviceConnectedBT flag. Any slip assertion that runs before this could find nothing
     * printed.
     */
    private static void connect(Activity act) {
        Host.allowBluetooth(act);
        Host.waitFor(() -> Util.deviceConnectedBT, 10000);
    }

    /** The screen opened as the SVP menu opens it (track 0), then Palermo chosen on PedirHipodromo. */
    private static Activity fromMenu(Class<? extends Activity> screen, String title) throws Exception {
        // Track 0 and empty race, terminal and bet lists make the screen ask for a track first.
        // The activity it starts is therefore the picker, not the requested screen.
        Activity first = Host.open(screen, new Intent().putExtra("_numeroConexion", 1).putExtra("_title", title)
                .putExtra("_usuario", "terminal1").putExtra("_hipodromo", 0).putExtra("_hipodromoDescripcion", "")
                .putExtra("_carreras", "").putExtra("_terminales", "").putExtra("_apuestas", "").putExtra("_boleto", 0));
        // The picker only becomes usable once its loading dialog has closed. The same wait is
        // repeated for the screen that the pick opens.
        Activity pedir = Host.next(first, 5000);
        loaded();
        Host.tap(pedir, R.id.btnHipodromo1);
        // The activity returned is the one started by the picker's first track button, not
        // `first`, so callers act on the reloaded screen.
        Activity act = Host.next(pedir, 5000);
        loaded();
        return act;
    }

    /**
     * Polls until no progress dialog is showing, which is taken as the end of a server round-trip.
     */
    private static void loaded() {
        Host.waitFor(() -> Host.dialog() == null, 10000);
    }

    private static void waitText(Activity act, String text) {
        Host.waitFor(() -> Host.texts(act).contains(text), 10000);
    }

    /**
     * Returns the state code, paid amount and paying terminal of ticket n. get(0) throws if the
     * ticket number has no row.
     */
    private static Map<String, Object> boleto(int n) throws Exception {
        return Sql.rows("select EstadoCodigo, ImportePago, TerminalPagadora from Boletos where Boleto = ?", n).get(0);
    }

    /**
     * The balance is returned via toString, so comparisons use the stored two-decimal form such as
     * "10020.00".
     */
    private static String saldo() throws Exception {
        return Sql.rows("select Saldo from Cuentas where Usuario = 'terminal1'").get(0).get("Saldo").toString();
    }

    /** The played-tickets list of the day, loaded with Aplicar: one "boleto estado" line per row. */
    private static String lista(Activity bj, int rows) {
        // The wait requires the exact row count, not just any adapter. A list still showing an
        // earlier load with a different count keeps the loop waiting until the 10000 limit.
        Host.tap(bj, R.id.btnAplicar);
        ListView lv = bj.findViewById(R.id.lvBoletosJugados);
        Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 10000);
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < rows; p++) sb.append(fila(lv, p)).append('\n');
        return sb.toString();
    }

    private static String fila(ListView lv, int p) {
        // Each row view is built fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data rather than what is drawn on screen.
        View row = lv.getAdapter().getView(p, null, lv);
        return ((TextView) row.findViewById(R.id.txtBoleto)).getText() + " " + ((TextView) row.findViewById(R.id.txtEstado)).getText();
    }

    /** The user picks an option of the long-press menu of row p. */
    private static void contextMenu(Activity act, int item, int p) {
        // Long-presses cannot be made on the list in this setup, so the selected item carries its
        // own menu info with position p and a null target view. The screen only reads the
        // position.
        act.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, p, 0);
            }
        });
        // Lets tasks posted by the menu handler run before the caller starts waiting.
        Host.later(0);
    }

    @Test
    public void aTicketSoldShowsInTheDaysListWithTheStateOfEachTicket() throws Exception {
        // Opens the bet screen directly with track 1 and race 3, skipping the track picker, and
        // with a balance of 10000.0 so the sale is not refused.
        Activity apostar3 = Host.open(Apostar3vlActivity.class, new Intent().putExtra("_numeroConexion", 1)
                .putExtra("_title", "Apostar").putExtra("_usuario", "terminal1").putExtra("_hipodromo", 1)
                .putExtra("_hipodromoDescripcion", "PALERMO").putExtra("_carreraActual", 3).putExtra("_cantidadCarreras", 8)
                .putExtra("_saldoCuenta", 10000.0).putExtra("_carrera", 3));
        ListView apuestas = apostar3.findViewById(R.id.lvApuestas);
        Host.waitFor(() -> apuestas.getAdapter() != null, 10000);
        // Clicking row 0 chooses the first bet type. The screens that follow pick horse 7 and
        // accept the defaults with Siguiente until the sale completes.
        apuestas.performItemClick(apuestas.getAdapter().getView(0, null, apuestas), 0, 0);                                       // Ganador
        Activity apostar4 = Host.next(apostar3, 5000);
        loaded();
        Host.tap(apostar4, R.id.btnCaballo7);
        Host.tap(apostar4, R.id.btnSiguiente);
        Activity apostar5 = Host.next(apostar4, 10000);
        Host.tap(apostar5, R.id.btnSiguiente);
        Activity apostar7 = Host.next(apostar5, 5000);
        loaded();
        Host.tap(apostar7, R.id.btnSiguiente);
        Host.next(apostar7, 10000);                                                   // sold: B.1001

        Activity bj = fromMenu(BoletosJugados2Activity.class, "Boletos Jugados");
        // The new ticket is listed last, after the four seeded ones, with the same "Jugado" state
        // as the other open tickets.
        assertEquals("901 Ganador\n902 Perdedor\n903 Jugado\n904 Jugado\n1001 Jugado\n", lista(bj, 5));
    }

    @Test
    public void aTicketCancelledFromTheListIsCancelledInTheServerAndRefunded() throws Exception {
        Activity bj = fromMenu(BoletosJugados2Activity.class, "Boletos Jugados");
        lista(bj, 4);
        // Position 2 is the third line of the seeded list (901, 902, 903, 904), which is ticket
        // 903.
        contextMenu(bj, R.id.item_contextual_cancelar_boleto, 2);                      // B.903
        ListView lv = bj.findViewById(R.id.lvBoletosJugados);
        // The row is re-read until the list has been reloaded after the cancellation, because the
        // first reply may still show the old state.
        Host.waitFor(() -> fila(lv, 2).equals("903 Cancelado"), 10000);              // the list reloaded
        assertEquals("04", boleto(903).get("EstadoCodigo"));
        // The refund raises the seeded 10000.00 by the ticket's 20.00, giving 10020.00.
        assertEquals("10020.00", saldo());
    }

    @Test
    public void aReprintFromTheListPrintsTheReimpresionSlip() throws Exception {
        printer();
        Activity bj = fromMenu(BoletosJugados2Activity.class, "Boletos Jugados");
        connect(bj);
        lista(bj, 4);
        // Position 0 is ticket 901. The slip must be marked as a reprint, keep the win mark and
        // show the stake of 20,00, not the prize.
        contextMenu(bj, R.id.item_contextual_imprimir_boleto, 0);                      // B.901, a winner
        loaded();
        String slip = Host.printed();
        assertTrue(slip, slip.contains("********* REIMPRESION **********") && slip.contains("B.901-4321")
                && slip.contains("GANADOR") && slip.contains("Total: $ 20,00"));
    }

    @Test
    public void aTicketCancelledByItsTypedNumberPrintsTheCancellationSlip() throws Exception {
        printer();
        Activity cancela = fromMenu(CancelaActivity.class, "Cancela");
        connect(cancela);
        // The random code typed in the second field must match the ticket's suffix (904-1357), or
        // the server refuses it.
        Host.type(cancela, R.id.txtBoleto, "904");
        Host.type(cancela, R.id.txtRand, "1357");
        Host.tap(cancela, R.id.btnAplicar);
        waitText(cancela, "Operación Confirmada !!!");
        String slip = Host.printed();
        assertTrue(slip, slip.contains("B.904-1357") && slip.contains("CANCELA") && slip.contains("$ 20,00"));
        assertEquals("04", boleto(904).get("EstadoCodigo"));
        assertEquals("", Host.text(cancela, R.id.txtBoleto));                             // cleared for the next one
    }

    @Test
    public void withBluetoothAlreadyOnCancelaConnectsByItselfAndPrints() throws Exception {
        printer();
        // The adapter is already enabled and the shared flag is reset, so the wait below passes
        // only if the screen starts the connection itself. connect() is deliberately not called.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Util.deviceConnectedBT = false;
        Activity cancela = fromMenu(CancelaActivity.class, "Cancela");
        Host.waitFor(() -> Util.deviceConnectedBT, 10000);
        Host.type(cancela, R.id.txtBoleto, "904");
        Host.type(cancela, R.id.txtRand, "1357");
        Host.tap(cancela, R.id.btnAplicar);
        waitText(cancela, "Operación Confirmada !!!");
        String slip = Host.printed();
        assertTrue(slip, slip.contains("B.904-1357") && slip.contains("CANCELA"));
    }

    @Test
    public void aQrFrameHandedToTheScannerFillsCancelaAndCancelsTheTicket() throws Exception {
        // Without the camera permission the scanner screen would not open the camera, and the
        // preview callback below would have nothing to call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity cancela = fromMenu(CancelaActivity.class, "Cancela");
        Host.tap(cancela, R.id.btnScanBarcode);
        // The scan button starts the scanner for a result. The intent is captured so the scanner
        // can be built with it and its result routed back later.
        ShadowActivity.IntentForResult req = shadowOf(cancela).getNextStartedActivityForResult();
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, req.intent).setup().get();
        SurfaceView surface = scanner.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // Calling every surfaceCreated callback by hand is what makes the scanner create its
        // camera. Until then the private field read next would not hold one to feed frames to.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        // The camera is a private field, so reflection is the only way to reach it and push a
        // preview frame into its callback.
        Field camera = ScanBarcodeActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(scanner)).invokePreviewCallback(frame("903-2468"));
        // A decoded code makes the scanner finish with its result straight away. It does not wait
        // for another frame.
        assertTrue(scanner.isFinishing());

        // Hands the scanner's result code and data to Cancela as if it returned normally. Cancela
        // splits "903-2468" at the dash into the ticket and code fields.
        shadowOf(cancela).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("903", Host.text(cancela, R.id.txtBoleto));
        assertEquals("2468", Host.text(cancela, R.id.txtRand));
        waitText(cancela, "Operación Confirmada !!!");                                // Aplicar went by itself
        assertEquals("04", boleto(903).get("EstadoCodigo"));
    }

    /** A 640x480 NV21 camera frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // Encodes the text as a 300x300 QR bit matrix, where a true cell is dark.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 uses a full-size luma plane plus a half-size interleaved chroma plane: 640*480 =
        // 307200 bytes plus 153600, so 460800 bytes in total.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Filling everything with 128 sets the chroma to neutral grey. The next line then
        // overwrites only the luma plane with white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
        for (int y = 0; y < qr.getHeight(); y++) {
            // Each dark QR cell becomes a black luma byte. The offsets 170 = (640-300)/2 and 90 =
            // (480-300)/2 centre the code in the frame.
            for (int x = 0; x < qr.getWidth(); x++) if (qr.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
        }
        return nv21;
    }

    @Test
    public void aWinningTicketValidatesWithItsAmountThenIsPaidAndItsSlipPrinted() throws Exception {
        printer();
        Activity pago = fromMenu(PagoActivity.class, "Pago");
        connect(pago);
        Host.type(pago, R.id.txtBoleto, "901");
        Host.type(pago, R.id.txtRand, "4321");
        Host.tap(pago, R.id.btnAplicar);
        // The first Aplicar only validates the ticket and shows the prize, which is 70,40 for 901.
        Host.waitFor(() -> Host.text(pago, R.id.txtImporteConfirmar).equals("70,40"), 10000);
        assertEquals("01", boleto(901).get("EstadoCodigo"));                         // only validated

        // After validating, the same button pays. The cleared ticket field is the sign that the
        // payment finished.
        Host.tap(pago, R.id.btnAplicar);                                               // now "Pagar"
        Host.waitFor(() -> Host.text(pago, R.id.txtBoleto).isEmpty(), 10000);
        String slip = Host.printed();
        assertTrue(slip, slip.contains("B.901-4321") && slip.contains("PAGO") && slip.contains("$ 70,40"));
        // The columns come back in select order: state "03" for paid, the amount 70.40, and
        // terminal 201 from the preference set in setUp.
        assertEquals("[03, 70.40, 201]", boleto(901).values().toString());
        // The payout raises the balance from 10000.00 by 70.40, giving 10070.40.
        assertEquals("10070.40", saldo());
    }

    @Test
    public void theCashReportSumsTheDaysTicketsAndIsPrinted() throws Exception {
        // Writes ticket 903 as a cancellation would leave it, so the report has one cancelled
        // ticket without going through the Cancela screen.
        Sql.exec("update Boletos set EstadoCodigo = '04', FechaCancelacion = current_timestamp, TerminalCancela = 201"
                + " where Boleto = 903");                                              // as a cancellation leaves it
        printer();
        Activity informe = fromMenu(InformeActivity.class, "Informe");
        connect(informe);
        Host.tap(informe, R.id.btnAplicar);
        Host.waitFor(() -> !Host.text(informe, R.id.txtTotal).isEmpty(), 10000);
        // Sales of 80,00 less 20,00 cancelled (ticket 903) less 0,00 paid gives the total of
        // 60,00.
        assertEquals("80,00 20,00 0,00 60,00", Host.text(informe, R.id.txtVenta) + " " + Host.text(informe, R.id.txtCancelados)
                + " " + Host.text(informe, R.id.txtPagos) + " " + Host.text(informe, R.id.txtTotal));
        Host.tap(informe, R.id.btnImprimir);
        String slip = Host.printed();
        assertTrue(slip, slip.contains("Venta ....: $ 80,00\nCancelados: $ 20,00") && slip.contains("Total ....: $ 60,00"));
    }

    @Test
    public void theResultsListOpensARacesDetailWithItsDividends() throws Exception {
        Activity sports = fromMenu(SportsActivity.class, "Sports");
        Host.tap(sports, R.id.btnAplicar);
        ListView carreras = sports.findViewById(R.id.lvSports);
        // The results list must hold exactly two races before row 0, race 1, is opened.
        Host.waitFor(() -> carreras.getAdapter() != null && carreras.getAdapter().getCount() == 2, 10000);
        carreras.performItemClick(carreras.getAdapter().getView(0, null, carreras), 0, 0);                                       // race 1
        Activity detalle = Host.next(sports, 5000);
        ListView lv = detalle.findViewById(R.id.lvSports);
        Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 10000);
        View row = lv.getAdapter().getView(0, null, lv);
        // The detail screen shows the finishing order on one line and the first dividend with its
        // bet type and the winning number.
        assertEquals("5-3-7-1-2-6-4", ((TextView) row.findViewById(R.id.txtMarcador)).getText().toString());
        assertEquals("GA (5)  $35,2", ((TextView) row.findViewById(R.id.lblComposicion1)).getText() + " "
                + ((TextView) row.findViewById(R.id.txtComposicion1)).getText());
    }

    @Test
    public void aWrongCodeAnAlreadyCancelledTicketAndALosingTicketAreRefused() throws Exception {
        Activity cancela = fromMenu(CancelaActivity.class, "Cancela");
        Host.type(cancela, R.id.txtBoleto, "903");
        // 1111 is not ticket 903's code (2468), so the server refuses it before the ticket's state
        // is checked.
        Host.type(cancela, R.id.txtRand, "1111");
        Host.tap(cancela, R.id.btnAplicar);
        waitText(cancela, "El código del boleto 903 no es correcto");
        // Marking 903 as cancelled directly in the database gives the already-cancelled refusal
        // with the right code.
        Sql.exec("update Boletos set EstadoCodigo = '04' where Boleto = 903");
        Host.type(cancela, R.id.txtRand, "2468");
        Host.tap(cancela, R.id.btnAplicar);
        // printer() was not called in this test, so the refusal also reports that no printer is
        // connected.
        waitText(cancela, "El boleto 903 ya está cancelado.\nNo hay una impresora conectada");
        assertEquals("10000.00", saldo());                                             // nothing refunded

        Activity pago = fromMenu(PagoActivity.class, "Pago");
        Host.type(pago, R.id.txtBoleto, "902");
        Host.type(pago, R.id.txtRand, "5678");
        Host.tap(pago, R.id.btnAplicar);
        // Ticket 902 is a losing one. It is refused and its state stays "01".
        waitText(pago, "El boleto 902 no tiene premio");
        assertEquals("01", boleto(902).get("EstadoCodigo"));

        // An 11-digit number, beyond the range of a Java int, is rejected on both screens with the
        // same format message.
        Host.type(pago, R.id.txtBoleto, "99999999999");
        Host.tap(pago, R.id.btnAplicar);
        waitText(pago, "Formato no válido de ticket");
        // Goes back to the Cancela activity opened earlier, which still exists, to check the same
        // input there.
        Host.type(cancela, R.id.txtBoleto, "99999999999");
        Host.tap(cancela, R.id.btnAplicar);
        waitText(cancela, "Formato no válido de ticket");
    }

    @Test
    public void aTicketChangedAfterItsValidationIsValidatedAgainBeforeAnyPayment() throws Exception {
        Activity pago = fromMenu(PagoActivity.class, "Pago");
        Host.type(pago, R.id.txtBoleto, "901");
        Host.type(pago, R.id.txtRand, "4321");
        Host.tap(pago, R.id.btnAplicar);
        Host.waitFor(() -> Host.text(pago, R.id.txtImporteConfirmar).equals("70,40"), 10000);
        // Changing the ticket after validating 901 has to clear the pending amount. Otherwise the
        // next Aplicar would pay 70,40 for the wrong ticket.
        Host.type(pago, R.id.txtBoleto, "902");
        Host.type(pago, R.id.txtRand, "5678");
        // Because the ticket changed, the button validates 902 again instead of paying. 901 must
        // stay unpaid with state "01".
        Host.tap(pago, R.id.btnAplicar);                                               // validates 902, pays nothing
        waitText(pago, "El boleto 902 no tiene premio");
        assertEquals("", Host.text(pago, R.id.txtImporteConfirmar));
        assertEquals("01", boleto(901).get("EstadoCodigo"));
    }
}
