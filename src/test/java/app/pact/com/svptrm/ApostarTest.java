/*
 * Robolectric tests that drive the betting and race screens the way a user would, opening them
 * from the SVP menu and tapping through each step. Host.server() runs before every test. Outcomes
 * are checked three ways: rows read back with Sql.rows, bytes captured from the printer, and texts
 * shown on screen. fromMenu, pick and loaded wrap the waits and clicks shared by the tests. qr
 * decodes the QR raster that Util.decodeBitmap writes into a printed ticket.
 */
package app.pact.com.svptrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import svpserver.Sql;

/** Selling and printing a ticket, live betting, opening or closing a race; the flow's rules. */
@RunWith(RobolectricTestRunner.class)
public class ApostarTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test.
        Host.server();
    }

    /** The seeded user's SVP menu (it saves the user's parameters) and the screen its option opens. */
    private static Activity fromMenu(String usuario, String opcion) throws Exception {
        // get(0) throws when no user has that name, so the test fails before any screen opens.
        Object id = Sql.rows("select Id from Usuarios where Usuario = ?", usuario).get(0).get("Id");
        MenuSVPActivity menu = Host.open(MenuSVPActivity.class, new Intent().putExtra("_numeroConexion", 1)
                .putExtra("_entidadInstalada", "SVP Hipódromo Demo").putExtra("_usuario", usuario).putExtra("_idUsuario", (Integer) id));
        ListView lv = menu.findViewById(R.id.lvLista);
        // The menu fills its list asynchronously, so the test waits up to 10 seconds for the
        // adapter.
        Host.waitFor(() -> lv.getAdapter() != null, 10000);
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            // Each row view is built from the adapter, and its txtItem text is compared with the
            // option's exact wording.
            View row = lv.getAdapter().getView(p, null, lv);
            if (((TextView) row.findViewById(R.id.txtItem)).getText().toString().equals(opcion)) {
                lv.performItemClick(row, p, 0);
                // Returns the activity that the clicked option started.
                return Host.next(menu, 5000);
            }
        }
        throw new AssertionError(opcion + " is not in the menu of " + usuario);
    }

    /** Clicks row p of a list once the screen has filled it. */
    private static void pick(Activity act, int listId, int p) {
        ListView lv = act.findViewById(listId);
        Host.waitFor(() -> lv.getAdapter() != null, 10000);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
    }

    /** Waits until the screen's load is over (its progress dialog closed). */
    private static void loaded() {
        Host.waitFor(() -> Host.dialog() == null, 10000);
    }

    @Test
    public void aTerminalSellsTicketsThroughEveryStepAndEachIsPrinted() throws Exception {
        Host.printer("SVP-PRINTER");
        // Turns the printer, ticket and QR printing on, and names the same printer registered just
        // above. commit() writes at once, before any screen reads these settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("Impresora", Context.MODE_PRIVATE).edit()
                .putString("switchImpresora", "1").putString("switchImprimirBoleto", "1").putString("switchImprimirQR", "1")
                .putString("nombreImpresora", "SVP-PRINTER").putString("corteAutomaticoPapel", "Corte parcial")
                .putString("lineasBlancoFinalTicket", "2 Líneas").commit();

        Activity apostar0 = fromMenu("terminal1", "Apostar");
        Activity apostar1 = Host.next(apostar0, 10000);
        loaded();
        // The third track button is hidden for this user.
        assertEquals(View.GONE, apostar1.findViewById(R.id.btnHipodromo3).getVisibility()); // group AG2: tracks 1 and 2
        Host.tap(apostar1, R.id.btnHipodromo1);                                           // Palermo
        Activity apostar2 = Host.next(apostar1, 5000);
        pick(apostar2, R.id.lvCarreras, 0);                                                // its current race, 3
        Activity apostar3 = Host.next(apostar2, 5000);
        pick(apostar3, R.id.lvApuestas, 0);                                                // Ganador
        Activity apostar4 = Host.next(apostar3, 5000);
        loaded();
        Host.tap(apostar4, R.id.btnCaballo5);
        Host.tap(apostar4, R.id.btnSiguiente);
        Activity apostar5 = Host.next(apostar4, 10000);                                    // 2 units proposed
        Host.tap(apostar5, R.id.btnSiguiente);
        Activity apostar7 = Host.next(apostar5, 5000);
        Host.allowBluetooth(apostar7);
        // The sale step is tapped only after the shared Util flag reports the printer connected,
        // so the ticket is sent to it.
        Host.waitFor(() -> Util.deviceConnectedBT, 10000);
        Host.tap(apostar7, R.id.btnSiguiente);
        Activity apostar8 = Host.next(apostar7, 10000);

        List<Map<String, Object>> boletos = Sql.rows("select Boleto, Rand, Terminal, Carrera, Apuesta, Composicion, Importe from Boletos where Boleto >= 1001");
        // Exactly one ticket row in that range is expected after a single sale.
        assertEquals(1, boletos.size());
        Map<String, Object> b = boletos.get(0);
        // The fields are joined into one string, so a failure shows all of them at once.
        assertEquals("201 3 GA 5 20.00", b.get("Terminal") + " " + b.get("Carrera") + " " + b.get("Apuesta") + " "
                + b.get("Composicion") + " " + b.get("Importe"));
        assertEquals(new BigDecimal("9980.00"), Sql.rows("select Saldo from Cuentas where Usuario = 'terminal1'").get(0).get("Saldo"));
        String ticket = Host.printed();
        // The printed text must contain "B.<Boleto>-<Rand>", and the QR code must encode that same
        // pair without the prefix.
        assertTrue(ticket, ticket.contains("B." + b.get("Boleto") + "-" + b.get("Rand")));
        assertEquals(b.get("Boleto") + "-" + b.get("Rand"), qr(ticket));

        // The next ticket: the summary switched Bluetooth off, the sale asks for it again and prints.
        Host.tap(apostar8, R.id.btnRepetirBoleto);
        Activity otra = Host.next(apostar8, 5000);
        Host.allowBluetooth(otra);
        Host.waitFor(() -> Util.deviceConnectedBT, 10000);
        Host.tap(otra, R.id.btnSiguiente);
        Host.tap(Host.next(otra, 10000), R.id.btnSalir2); // leaving closes the printer connection
        // get(0) takes the first row above the first ticket's number, which is taken as the
        // repeated sale.
        Object segundo = Sql.rows("select Boleto from Boletos where Boleto > 1001").get(0).get("Boleto");
        assertTrue(Host.printed().contains("B." + segundo + "-"));
    }

    /** The text of the QR code printed as an ESC/POS raster image (GS v 0) in the printed bytes. */
    private static String qr(String printed) throws Exception {
        // Finds GS v 0 in the printed text; this relies on each printed byte being one character
        // of the string.
        int i = printed.indexOf("\u001Dv0");
        // xL and xH give bytes per row, times 8 for pixels (25 bytes give 200 pixels); yL and yH
        // give the rows.
        int w = (printed.charAt(i + 4) | printed.charAt(i + 5) << 8) * 8, h = printed.charAt(i + 6) | printed.charAt(i + 7) << 8;
        int[] px = new int[w * h];
        // Because the width is a whole number of bytes, pixel p sits in byte p/8, most significant
        // bit first. A 1 bit becomes black, matching decodeBitmap, and padding bits, written as 0,
        // become white.
        for (int p = 0; p < w * h; p++) px[p] = (printed.charAt(i + 8 + p / 8) >> (7 - p % 8) & 1) == 1 ? 0xFF000000 : 0xFFFFFFFF;
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void liveBettingShowsTheTracksStreamThenItsRaces() throws Exception {
        Activity apostar21 = fromMenu("terminal1", "Apostar (En vivo)");
        loaded();
        Host.tap(apostar21, R.id.btnHipodromo2);                                           // San Isidro
        Activity apostar22 = Host.next(apostar21, 5000);
        // The live screen must load the stream page for the chosen track.
        assertEquals("http://127.0.0.1:18089/docs/envivo-sanisidro.html",
                shadowOf((WebView) apostar22.findViewById(R.id.webView)).getLastLoadedUrl());
        Host.tap(apostar22, R.id.btnApostar);
        Activity apostar2 = Host.next(apostar22, 5000);
        ListView carreras = apostar2.findViewById(R.id.lvCarreras);
        Host.waitFor(() -> carreras.getAdapter() != null, 10000);
        // The race list must reach six entries for the chosen track.
        assertEquals(6, carreras.getAdapter().getCount());
        assertTrue(Host.texts(apostar2).contains("SAN ISIDRO"));
    }

    @Test
    public void aRaceClosedOnTheScreenIsClosedInTheServer() throws Exception {
        Activity carreraActual = fromMenu("central", "Abrir/Cerrar Carreras");
        Activity pedir = Host.next(carreraActual, 5000);                                   // no track yet: choose one
        loaded();
        Host.tap(pedir, R.id.btnHipodromo1);                                               // Palermo
        Activity carrera = Host.next(pedir, 5000);
        TextView actual = carrera.findViewById(R.id.txtCarreraActual);
        // Waits for the exact label of race 3 in the open state before closing it.
        Host.waitFor(() -> actual.getText().toString().equals("3ª (Abierta)"), 10000);
        Host.tap(carrera, R.id.btnCarreraCerrar);
        Host.waitFor(() -> Host.texts(carrera).contains("Cierre de 3ª carrera  >> Confirmado"), 10000);
        // The closure is checked in the database itself, not only through the confirmation text on
        // screen.
        assertEquals("Cerrada", Sql.rows("select c.Estado from Carreras c join Reuniones r on r.Id = c.IdReunion"
                + " where r.Hipodromo = 1 and c.Carrera = 3").get(0).get("Estado"));
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> actual.getText().toString().equals("4ª (Abierta)"), 10000);
    }

    @Test
    public void aRepeatedHorseIsRefusedAndUnitsAreBroughtBackToTheBetsLimits() throws Exception {
        // Opens the bet type screen directly with the extras its earlier steps would pass,
        // skipping the menu.
        Activity apostar3 = Host.open(Apostar3vlActivity.class, new Intent().putExtra("_numeroConexion", 1)
                .putExtra("_title", "Apostar").putExtra("_usuario", "jugador").putExtra("_hipodromo", 1)
                .putExtra("_hipodromoDescripcion", "PALERMO").putExtra("_carreraActual", 3).putExtra("_cantidadCarreras", 8)
                .putExtra("_saldoCuenta", 5000.0).putExtra("_carrera", 3));
        pick(apostar3, R.id.lvApuestas, 0);                                                // Ganador: 2..100 units
        Activity apostar4 = Host.next(apostar3, 5000);
        loaded();
        Host.tap(apostar4, R.id.btnCaballo5);
        Host.tap(apostar4, R.id.btnCaballo5);
        Host.tap(apostar4, R.id.btnSiguiente);
        // The duplicate horse must be refused with this error, and no next screen may start.
        Host.waitFor(() -> Host.texts(apostar4).contains("Error: (4) El caballo 5 está repetido en la composición"), 10000);
        assertNull(shadowOf(apostar4).getNextStartedActivity());

        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clears the composition, so a single horse 5 can be entered again.
        Host.tap(apostar4, R.id.btnBorrar);
        Host.tap(apostar4, R.id.btnCaballo5);
        Host.tap(apostar4, R.id.btnSiguiente);
        Activity apostar5 = Host.next(apostar4, 10000);
        // Typing 5 then 00 asks for 500 units; the screen must replace that with 100, show the
        // notice and stay put.
        Host.tap(apostar5, R.id.btnNumero5);
        Host.tap(apostar5, R.id.btnNumero00);
        Host.tap(apostar5, R.id.btnSiguiente);
        assertTrue(Host.texts(apostar5).contains("Se dispuso el valor máximo de vales (100)"));
        assertEquals("100", ((TextView) apostar5.findViewById(R.id.txtVales)).getText().toString());
        assertNull(shadowOf(apostar5).getNextStartedActivity());
    }

    @Test
    public void aPlayerWithNoBalanceIsStopped() throws Exception {
        Activity apostar0 = fromMenu("sinsaldo", "Apostar");
        // The balance check stops the flow on the first screen, so no further screen starts.
        Host.waitFor(() -> Host.texts(apostar0).contains("Saldo insuficiente para apostar"), 10000);
        assertNull(shadowOf(apostar0).getNextStartedActivity());
    }
}
