package app.pact.com.svptrm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Patterns;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared static state and helpers of the screens: result flags and messages, number and date
 * formats, validations, the QR code for the tickets and the Bluetooth ticket printer with its
 * ESC/POS commands.
 */
public class Util {

    //region Estado compartido de las pantallas

    public static boolean ok = true;
    public static boolean errorBool = false;
    public static String errorString = "";
    public static String mensajeMostrar = "";

    /** HipodromoAccesoAA values of the parameters with Id 5; empty means every track is allowed. */
    public static ArrayList<Integer> aAH = new ArrayList<Integer>();

    //endregion

    //region Formatos numéricos (los callers los vuelven a crear con sus símbolos)

    public static DecimalFormatSymbols simbolo = nuevoSimbolo();
    public static DecimalFormat formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
    public static DecimalFormat formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
    public static DecimalFormat formatoDecimalBlankSinMoneda = new DecimalFormat("###,###.##", simbolo);

    private static DecimalFormatSymbols nuevoSimbolo() {
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator(',');
        s.setGroupingSeparator('.');
        return s;
    }

    //endregion

    //region Formatos de fecha

    public static SimpleDateFormat formatoFecha_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat formatoFecha_ddMMyyyy_HHmm = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    public static SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    public static SimpleDateFormat formatoFecha_HHmmss = new SimpleDateFormat("HH:mm:ss");
    /** The form in which the services answer dates. */
    public static SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    //endregion

    //region Impresora Bluetooth

    public static BluetoothAdapter mBluetoothAdapter = null;
    public static BluetoothDevice mmDeviceBT = null;
    public static BluetoothSocket mmSocketBT = null;
    public static OutputStream mmOutputStream = null;
    public static InputStream mmInputStream = null;
    public static boolean deviceFoundBT = false;
    public static boolean deviceConnectedBT = false;
    /** Read by the listening thread of the printing screens, set by the UI thread. */
    public static volatile boolean stopWorker = false;

    /** ESC ! 0: font A, normal size. */
    public static final byte[] characterNormalSize = new byte[]{0x1B, 0x21, 0x00};
    /** ESC ! 1: font B, the condensed font. */
    public static final byte[] characterSize17 = new byte[]{0x1B, 0x21, 0x01};
    /** GS V 1: partial cut. */
    public static final byte[] PAPER_PART_CUT = new byte[]{0x1D, 0x56, 0x01};
    /** GS V 0: full cut. */
    public static final byte[] PAPER_FULL_CUT = new byte[]{0x1D, 0x56, 0x00};

    //endregion

    //region Fechas y textos

    /** 5 gives "05", 12 gives "12". */
    public static String twoDigits(int n) {
        return (n <= 9 && n >= 0) ? ("0" + n) : String.valueOf(n);
    }

    /** The date moved by amount units of the Calendar field (Calendar.DAY_OF_YEAR is 6). */
    public static Date VariarFecha(Date fecha, int campo, int cantidad) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(campo, cantidad);
        return calendar.getTime();
    }

    /** How many times caracter appears in texto; 0 for null. */
    public static int ContarCaracteres(String texto, char caracter) {
        int cantidad = 0;
        if (texto != null) {
            for (int i = 0; i < texto.length(); i++) {
                if (texto.charAt(i) == caracter) {
                    cantidad++;
                }
            }
        }
        return cantidad;
    }

    /** Index of the spinner item whose text equals texto (ignoring case), 0 when none does. */
    public static int getIndexSpinner(Spinner spinner, String texto) {
        if (spinner == null || texto == null) {
            return 0;
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item != null && item.toString().trim().equalsIgnoreCase(texto.trim())) {
                return i;
            }
        }
        return 0;
    }

    //endregion

    //region Validaciones

    public static boolean ValidarEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Argentine DNI: 7 or 8 digits, dots allowed as thousands separators. */
    public static boolean ValidarDocumento(String documento) {
        if (documento == null) {
            return false;
        }
        String numero = documento.trim().replace(".", "");
        return numero.matches("\\d{7,8}") && Long.parseLong(numero) > 0;
    }

    /** Argentine CUIT/CUIL: 11 digits (dashes allowed) whose last digit is the check digit. */
    public static boolean ValidarCuit(String cuit) {
        if (cuit == null) {
            return false;
        }
        String numero = cuit.trim().replace("-", "");
        if (!numero.matches("\\d{11}")) {
            return false;
        }
        int[] pesos = {5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
        int suma = 0;
        for (int i = 0; i < 10; i++) {
            suma += (numero.charAt(i) - '0') * pesos[i];
        }
        int verificador = 11 - (suma % 11);
        if (verificador == 11) {
            verificador = 0;
        } else if (verificador == 10) {
            return false;
        }
        return verificador == numero.charAt(10) - '0';
    }

    //endregion

    //region Código QR

    /** The text encoded in the given format as a black on white bitmap of the given size. */
    public static Bitmap TextToBarCodeEncode(Context context, BarcodeFormat formato, String texto, int ancho, int alto) throws WriterException {
        BitMatrix bitMatrix = new MultiFormatWriter().encode(texto, formato, ancho, alto);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The bitmap as an ESC/POS raster image: GS v 0 m=0 xL xH yL yH, then the rows packed 8 pixels
     * a byte, most significant bit first, dark pixel = 1. Rows are padded to whole bytes.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        int ancho = bitmap.getWidth();
        int alto = bitmap.getHeight();
        int bytesPorFila = (ancho + 7) / 8;
        int[] pixels = new int[ancho * alto];
        bitmap.getPixels(pixels, 0, ancho, 0, 0, ancho, alto);

        byte[] resultado = new byte[8 + bytesPorFila * alto];
        resultado[0] = 0x1D;
        resultado[1] = 0x76;
        resultado[2] = 0x30;
        resultado[3] = 0x00;
        resultado[4] = (byte) (bytesPorFila & 0xFF);
        resultado[5] = (byte) ((bytesPorFila >> 8) & 0xFF);
        resultado[6] = (byte) (alto & 0xFF);
        resultado[7] = (byte) ((alto >> 8) & 0xFF);

        int k = 8;
        for (int y = 0; y < alto; y++) {
            for (int b = 0; b < bytesPorFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < ancho && esOscuro(pixels[y * ancho + x])) {
                        valor |= (0x80 >> bit);
                    }
                }
                resultado[k++] = (byte) valor;
            }
        }
        return resultado;
    }

    private static boolean esOscuro(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int luminancia = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luminancia < 128;
    }

    //endregion
}
