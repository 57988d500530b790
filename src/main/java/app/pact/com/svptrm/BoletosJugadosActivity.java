/*
 * Lists the tickets a user has played at one racetrack, fetched from a SOAP service, and lets a
 * long press cancel a ticket or reprint it on a paired Bluetooth receipt printer. onCreate reads
 * the launch extras, starts the "Get" load and, when printing is switched on in the "Impresora"
 * preferences, starts the sequence that enables Bluetooth, finds the printer and connects. Every
 * web call goes through progressTask and AsyncOrigenDatos, which pick both the request and its
 * follow-up from the shared modalidadWS field. The ticket chosen in the context menu is copied
 * into activity fields, and the cancel request, the bet fetch and ImprimirBoleto read it from
 * there. Printer state lives in Util statics that closeBT resets on exit.
 */
package app.pact.com.svptrm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnItemClickListener only so that a short tap can point the user to the long-press
 * menu; the real actions live in the context menu, which is registered after a successful load.
 */
public class BoletosJugadosActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled from the launch extras in onCreate and sent unchanged with every SOAP request;
     * _usuario goes out as the user name and, in most requests, also as usuarioCuenta.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    /**
     * A value of 0 means no racetrack was chosen, and onCreate then hands off to
     * PedirHipodromoActivity instead of loading tickets.
     */
    private int _hipodromo;
    private String _hipodromoDescripcion;
    /**
     * Filter values passed as they are to BoletosJugadosSP; this class never parses or checks
     * them.
     */
    private String _carreras;
    private String _terminales;
    private String _apuestas;
    /**
     * Ticket filter from the launch extras, sent as the "boleto" property of the list request; it
     * is separate from the boleto field that holds the ticket picked in the menu.
     */
    private int _boleto;

    /**
     * Selects both the request made in AsyncOrigenDatos.doInBackground and the handler run in its
     * onPostExecute ("Get", "GetApuestas" or "CancelarBoleto"). It is read twice per task, so it
     * must not change while a task runs, or the result would be handed to the wrong handler.
     */
    private String modalidadWS = "";
    /**
     * Holds the latest SOAP response. Each service method overwrites it before parsing, so it only
     * means something inside the method that just set it.
     */
    private SoapObject resultObject;

    /**
     * LogTAG is put in front of most log messages; it is empty here, so those messages carry only
     * their own text under the "Response" tag.
     */
    private String TAG = "Response";
    private String LogTAG = "";

    private int caballoInt;

    /**
     * Both are rebuilt on every successful load by LlenarListViewBoletoJugado, so they are null
     * until the first load completes.
     */
    private ListView lvBoletoJugado;
    private BoletosJugadosAdapter lvadapter;
    /**
     * Enabled bets of the selected ticket's race, each already merged with its exception values;
     * only the max-payout block of the reprint stub reads it.
     */
    private ArrayList<Clases.GetApuestasReunionSP_Result> alApuestas = new ArrayList<Clases.GetApuestasReunionSP_Result>();
    /**
     * Field-by-field copy of lstBoletosJugados, rebuilt on each successful load; the context menu
     * indexes it with the position of the pressed row.
     */
    private ArrayList<Clases.BoletosJugadosSPResult> alBoletoJugado = new ArrayList<Clases.BoletosJugadosSPResult>();

    /**
     * Fields of the ticket picked in the context menu. CancelarBoletoSP, GetApuestasReunionSP and
     * the print calls read them from here rather than from parameters, so they must be set before
     * progressTask starts.
     */
    private int hipodromo = 0;
    private int carrera = 0;
    private int boleto = 0;
    private int rand = 0;
    /**
     * Opaque values from the list row, sent back unchanged in the cancel request.
     */
    private String nu = "";
    private String nu2 = "";
    private double importeDouble = 0D;
    private String apuesta = "";
    private String composicion = "";
    private int composicionCantidad = 0;
    private int vales = 0;
    /**
     * Scratch value holding the bet code being matched during the exception lookup in
     * GetApuestasReunionSPFinal.
     */
    private String apuestaReunion = "";

    private TextView txthipodromo;
    private TextView txtfecha;
    /**
     * Set once when the activity is created. Every reprint from this screen carries that time; a
     * cancellation slip carries the time of the cancellation.
     */
    private Date fechaActual = new Date();
    /**
     * Date of the ticket chosen for reprint; the expiry printed on the slip is derived from it.
     * Only the reprint branch of the context menu sets it.
     */
    private Date fechaBoleto = new Date();
    /**
     * Text stamped on slips. onCreate first fills it with the day only for the header, and the
     * reprint and cancel paths overwrite it with date and time just before they print.
     */
    private String strFechaActual = "";

    /**
     * Raw strings read from the "Impresora" preferences in onCreate; a missing key comes back as
     * "".
     */
    private String nombreImpresoraSharedPreferences;
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;
    private String switchImpresoraSharedPreferences;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;
    /**
     * Parsed from the strings above: only "1" (any case) turns a switch on, so a missing key
     * leaves the feature off.
     */
    private boolean switchImpresora;
    private boolean switchImprimirBoleto;
    private boolean switchImprimirPago;
    private boolean switchImprimirCancela;
    private boolean switchImprimirQR;
    private boolean switchImprimirPagosMaximosBoleto;
    /**
     * Number of empty lines fed after each slip and before the optional cut; 2 when nothing is
     * stored.
     */
    private int lineasBlancoFinalTicket = 0;

    /**
     * progressTask replaces both on every call; onDestroy cancels the latest task and dismisses
     * its dialog.
     */
    private ProgressDialog pDialog;
    private AsyncOrigenDatos taskOrigenDatos;

    private String refreshedToken = "";

    /**
     * Spinner shown while AsyncConnectDeviceBT opens the printer socket; it is created anew on
     * each connection attempt.
     */
    private ProgressDialog progressDialogConnectDeviceBT;
    private AsyncConnectDeviceBT taskConnectDeviceBT;

    //PARAMETROS
    private Clases.BoletosJugadosSPResult[] lstBoletosJugados;
    /**
     * Parameter rows from GetParametrosMovilSP. Only row 0 is saved to preferences, but every row
     * with Id 5 adds its HipodromoAccesoAA value to Util.aAH.
     */
    private Clases.GetParametrosMovil_Result[] lstParametrosMovil;
    /**
     * Bet rows split by Grupo: "Normal" rows go here and "Excepcion" rows go to the next array.
     * Both are sized to the full response, so each is packed from index 0 and ends at its first
     * null.
     */
    private Clases.GetApuestasReunionSP_Result[] lstApuestasReunion;
    private Clases.GetApuestasReunionSP_Result[] lstApuestasExcepcionReunion;
    /**
     * Parsed cancel reply; an empty array means the call itself failed.
     */
    private Clases.CancelarBoletoSP_Result[] lstCancelarBoleto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. The activity must be started with them, because
        // getExtras() returns null otherwise and the first getInt call would throw.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion =  inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario =  inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreras = inIntent.getString("_carreras");
        _terminales = inIntent.getString("_terminales");
        _apuestas = inIntent.getString("_apuestas");
        _boleto = inIntent.getInt("_boleto");

        // DEFINIMOS EL DISEÑO Y SU CLASE DE CREACION
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boletos_jugados);

        //CONFIGURAMOS SEPARADORES DE MONEDA
        Util.simbolo = new DecimalFormatSymbols();
        // Assigns static Util formats, so every screen that later uses them gets comma decimals
        // and dot grouping: 1234.5 becomes "$ 1.234,50" with formatoDecimalConMoneda and
        // "1.234,50" with formatoDecimalSinMoneda.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        //HIPODROMO
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
        txtfecha = (TextView)  findViewById(R.id.txtFecha);
        txthipodromo.setText(_hipodromoDescripcion);
        //FECHA
        strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
        // The header shows the day only; a later reprint or cancel overwrites strFechaActual with
        // date and time for the slip.
        txtfecha.setText(strFechaActual);

        // Without a racetrack, SiguienteActividad starts the picker and finishes this activity;
        // otherwise the ticket load begins in the background right away.
        if (_hipodromo == 0) {
            SiguienteActividad("PedirHipodromoActivity");
        } else {
            //BOLETOS JUGADOS - GET ORIGEN DATOS
            modalidadWS = "Get";
            progressTask();
        }

        // SHARED PREFERENCE - IMPRESORA - PREFERENCIAS DE USUARIO
        SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", Context.MODE_PRIVATE);
        // The load started above uses none of these values, and printing only happens after a user
        // action, so reading the preferences after the load has started is harmless.
        switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora", "");
        switchImprimirBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirBoleto", "");
        switchImprimirPagoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPago", "");
        switchImprimirCancelaSharedPreferences = prefeSettingsImpresora.getString("switchImprimirCancela", "");
        switchImprimirQRSharedPreferences = prefeSettingsImpresora.getString("switchImprimirQR", "");
        switchImprimirPagosMaximosBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPagosMaximosBoleto", "");
        nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora", "");
        nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel", "");
        nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket", "");

        if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty()) {
            // Only the first character is parsed, so the count is a single digit from 0 to 9; a
            // stored "3" gives 3. A non-digit first character throws NumberFormatException here.
            lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0,1));
        } else {
            //DEFAULT POR DEFECTO SI ES VACIO 2
            lineasBlancoFinalTicket = 2;
        }
        if (switchImpresoraSharedPreferences.equalsIgnoreCase("1")) {
            switchImpresora = true;
        } else {
            switchImpresora = false;
        }
        if (switchImprimirBoletoSharedPreferences.equalsIgnoreCase("1")) {
            switchImprimirBoleto = true;
        } else {
            switchImprimirBoleto = false;
        }
        if (switchImprimirPagoSharedPreferences.equalsIgnoreCase("1")) {
            switchImprimirPago = true;
        } else {
            switchImprimirPago = false;
        }
        if (switchImprimirCancelaSharedPreferences.equalsIgnoreCase("1")) {
            switchImprimirCancela = true;
        } else {
            switchImprimirCancela = false;
        }
        if (switchImprimirQRSharedPreferences.equalsIgnoreCase("1")) {
            switchImprimirQR = true;
        } else {
            switchImprimirQR = false;
        }
        if (switchImprimirPagosMaximosBoletoSharedPreferences.equalsIgnoreCase("1")) {
            switchImprimirPagosMaximosBoleto = true;
        } else {
            switchImprimirPagosMaximosBoleto = false;
        }

        //REINICIO VARIABLES BLUETOOTH
        Util.deviceFoundBT = false;
        // Clearing the shared Util flags means the print paths, which all check deviceConnectedBT,
        // stay disabled unless this screen's own connection attempt succeeds.
        Util.deviceConnectedBT = false;
        //SI SE SOLICITO IMPRESION COMENZAMOS CON LA CONEXION
        if (switchImpresora) {
            //ACCESO BLUETOOTH: PERMITE PREPARAR EL MOVIL PARA QUE SE PUEDA HACER TRASFERENCIA DE DATOS A TRAVES DE BLUETOOTH
            //PASOS: 1-ENCENDER EL BLUETOOTH, 2-BUSCAR LOS DISPOSITIVOS DISPONIBLES 3-REALIZAR EL EMPAREJAMIENTO
            EnableOpenBT();
        }

    }

    /**
     * Inflates the same menu for every registered view; the pressed row is resolved later in
     * onContextItemSelected from the menu info, not here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        //ADHERIMOS LA INFORMACION DE CONTEXTO AL MENU
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        //ESPECIFICAMOS EL DISEÑO DEL MENUCONTEXTUAL
        inflater.inflate(R.menu.menu_boletos_jugados,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        //RECUPERAMOS LA INFORMACION DEL ELEMENTO SELECCIONADO
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // info.position is the index of the long-pressed row and is used directly against
        // alBoletoJugado, so that list must match the rows the adapter shows.
        switch (item.getItemId()) {
            // Cancel copies the row's keys and slip values into the activity fields and starts the
            // "CancelarBoleto" request; CancelarBoletoFinal reports the result, may print a cancel
            // slip, and reloads the list.
            case R.id.item_contextual_cancelar_boleto:
                //CANCELAR BOLETO - LLAMA SERVICIO
                hipodromo = alBoletoJugado.get(info.position).Hipodromo;
                carrera = alBoletoJugado.get(info.position).Carrera;
                boleto = alBoletoJugado.get(info.position).Boleto;
                rand = alBoletoJugado.get(info.position).Rand;
                nu = alBoletoJugado.get(info.position).NU;
                nu2 = alBoletoJugado.get(info.position).NU2;
                //BOLETO
                importeDouble = alBoletoJugado.get(info.position).Importe;
                apuesta = alBoletoJugado.get(info.position).Apuesta;
                composicion = alBoletoJugado.get(info.position).Composicion;
                vales = alBoletoJugado.get(info.position).Vales;
                composicionCantidad = alBoletoJugado.get(info.position).Vales;

                //BOLETOS JUGADOS - CANCELAR BOLETO
                modalidadWS = "CancelarBoleto";
                progressTask();
                return true;
            // Reprint copies the same fields as cancel, plus the ticket date that the expiry line
            // is computed from.
            case R.id.item_contextual_imprimir_boleto:
                //IMPRIMIR BOLETO - LLAMA A UNA FUNCION INTERNA
                hipodromo = alBoletoJugado.get(info.position).Hipodromo;
                carrera = alBoletoJugado.get(info.position).Carrera;
                boleto = alBoletoJugado.get(info.position).Boleto;
                rand = alBoletoJugado.get(info.position).Rand;
                nu = alBoletoJugado.get(info.position).NU;
                nu2 = alBoletoJugado.get(info.position).NU2;
                //BOLETO
                importeDouble = alBoletoJugado.get(info.position).Importe;
                apuesta = alBoletoJugado.get(info.position).Apuesta;
                composicion = alBoletoJugado.get(info.position).Composicion;
                vales = alBoletoJugado.get(info.position).Vales;
                composicionCantidad = alBoletoJugado.get(info.position).Vales;
                // fechaBoleto is set only on this path, so a cancel slip printed later still
                // carries the date of the last reprinted ticket.
                fechaBoleto = alBoletoJugado.get(info.position).Fecha;
                //VALIDAR SI EL BOLETO DEBE SER IMPRESO
                if ( alBoletoJugado.get(info.position).EstadoCodigo.trim().equalsIgnoreCase("01") ||
                        alBoletoJugado.get(info.position).EstadoCodigo.trim().equalsIgnoreCase("02")) {
                } else {
                    // Reached for any state code other than "01" or "02" (spaces trimmed, any
                    // case); the message quotes the ticket and its code, for example "El boleto
                    // 1234-56 (03) no puede ser impreso".
                    String mensajeMostrar = "El boleto " + alBoletoJugado.get(info.position).Boleto + "-" + alBoletoJugado.get(info.position).Rand +
                            " (" + alBoletoJugado.get(info.position).EstadoCodigo.trim() + ") no puede ser impreso";
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    return true;
                }
                //REIMPRESION
                if (Util.deviceConnectedBT) {
                    // Replaces the day-only header text with a date-and-time stamp for the slip.
                    strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                    //IMPRIMIR EN BT
                    if (switchImprimirBoleto) {
                        // The slip is not printed here: the bet list is fetched first, and
                        // printing happens in GetApuestasReunionSPFinal. With switchImprimirBoleto
                        // off nothing is printed and no message is shown.
                        modalidadWS = "GetApuestas";
                        progressTask();
                    }
                } else {
                    // The connection is checked before the bet fetch, so no network call is made
                    // when no printer is connected.
                    String mensajeMostrar = "No hay una impresora conectada";
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
                return true;
            // Consumes the event without acting, so the menu simply closes.
            case R.id.item_contextual_salir:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Requests landscape whenever the current configuration is portrait.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //ORIENTACION DE LA PANTALLA HORIZONTAL
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Log.i(TAG, LogTAG + "onStart()");
    }

    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    //ACCION BOTON BACK
    @Override
    public void onBackPressed() {
        // SalirActividad closes the printer link and calls finish before the default back handling
        // runs.
        SalirActividad();
        super.onBackPressed(); //OPCIONAL
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    @Override
    protected void onDestroy() {
        // The running web task is cancelled and its spinner dismissed before the window goes away.
        if (taskOrigenDatos != null) taskOrigenDatos.cancel(true);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
        // After a back press SalirActividad has already cleared the flag, so closeBT does not run
        // a second time here.
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.i(TAG, LogTAG + "onDestroy()");
    }

    //IMPRESORA: BLUETOOTH
    private void EnableOpenBT() {
        //REINICIO VARIABLES BLUETOOTH
        Util.deviceFoundBT = false;
        // Resets the flags again because this method is also the retry path from the reconnect
        // dialog, which can run after a failed attempt.
        Util.deviceConnectedBT = false;
        //INICIO
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter only a toast is shown; the flags stay false, so every print
        // path reports or skips the printer as not connected.
        if(Util.mBluetoothAdapter == null){
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else if(!Util.mBluetoothAdapter.isEnabled()){
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT, which
            // continues with the printer lookup.
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
        } else {
            // Already on: the printer lookup and connection run at once.
            onActivityResult(REQUEST_ENABLE_BT, RESULT_OK, null);
        }
    }
    /**
     * Clears both flags and sets Util.stopWorker first so the reader loop in beginListenForData
     * exits. It then closes the output stream, input stream and socket, and switches the Bluetooth
     * adapter off. Any exception inside is caught and printed, so callers always continue.
     */
    void closeBT() throws IOException {
        try {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            Util.stopWorker = true;
            if (Util.mmOutputStream!=null) {
                Util.mmOutputStream.close();
            }
            if (Util.mmInputStream != null) {
                Util.mmInputStream.close();
            }
            if (Util.mmSocketBT != null) {
                Util.mmSocketBT.close();
            }
            if (Util.mBluetoothAdapter != null) {
                Util.mBluetoothAdapter.disable();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Bytes of the incoming line being assembled; once the worker has started, only the worker
     * thread writes them.
     */
    byte[] readBuffer;
    int readBufferPosition;
    Thread workerThread;
    /**
     * Starts a background thread that polls the printer input stream and splits what arrives into
     * lines. connectDeviceBT calls it once both streams exist, and the loop ends on
     * Util.stopWorker, an interrupt or a read error.
     */
    void beginListenForData() {
        try {
            // Bound to the main looper, so code posted from the worker runs on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            //This is the ASCII code for a newline character
            final byte delimiter = 10;

            // Resets the shared stop flag and the buffer so a reconnect starts with an empty line.
            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    while(!Thread.currentThread().isInterrupted() && !Util.stopWorker) {
                        try
                        {
                            // available() lets the loop read only bytes that are already buffered,
                            // so the read below returns without waiting for more.
                            int bytesAvailable = Util.mmInputStream.available();
                            if(bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++)
                                {
                                    byte b = packetBytes[i];
                                    // At the delimiter, the bytes gathered so far become a
                                    // US-ASCII string and the position resets; the delimiter
                                    // itself is never stored.
                                    if(b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Bytes beyond 1024 in one line are dropped, so the write
                                        // index never passes the end of the array.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // A read error sets the shared stop flag, which ends the polling loop.
                            Util.stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord; the paired printer must
     * offer a service record under it.
     */
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Runs on the AsyncConnectDeviceBT background thread because connect() blocks until the link
     * is up or fails.
     */
    private void connectDeviceBT() {
        try {
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before connect(), because an ongoing discovery slows a
            // connection attempt.
            Util.mBluetoothAdapter.cancelDiscovery();
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();
            beginListenForData();
            // The flag is set last, so it is true only when both streams exist and the reader
            // thread is running.
            Util.deviceConnectedBT = true;
        } catch (IOException ex) {
            // On failure closeBT releases whatever was opened and leaves deviceConnectedBT false,
            // which connectDeviceBT_Final then reports.
            ex.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", ex);
            Log.e(TAG, "Could Not Connect To Socket" + ex.getMessage());
            try {
                closeBT();
            } catch (IOException ei) {
                ei.printStackTrace();
            }
        }
    }
    /**
     * Runs on the UI thread after the connect task; only a failed connect leads to the retry
     * dialog.
     */
    private void connectDeviceBT_Final() {
        if (Util.deviceConnectedBT) {
        } else {
            //dispositivo emparejado pero no pudo conectarse
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
        }
    }
    /**
     * Non-cancelable two-button dialog. The positive button restarts the whole enable, find and
     * connect sequence; the negative one only closes, leaving printing off for this screen.
     */
    private void MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        //REPETIR LA CONEXION
                        EnableOpenBT();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Request codes for startActivityForResult; only REQUEST_ENABLE_BT does anything in
     * onActivityResult, and REQUEST_CONNECT_DEVICE has an empty case.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;

    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        // Also called directly from EnableOpenBT with a null intent when Bluetooth is already on,
        // which works because the intent is never read.
        switch (mRequestCode){
            case REQUEST_CONNECT_DEVICE:
                break;
            case REQUEST_ENABLE_BT:
                if(mResultCode == RESULT_OK){
                    Util.deviceFoundBT = false;
                    // The printer is picked from bonded devices only, by an exact, case-sensitive
                    // match between the device name and the stored "nombreImpresora"; the first
                    // match ends the search.
                    Set<BluetoothDevice> pairedDevices = Util.mBluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for(BluetoothDevice bt : pairedDevices) {
                            if (nombreImpresoraSharedPreferences.equals(bt.getName())) {
                                Util.mmDeviceBT = bt;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }
                    // A match starts the background connection; onActivityResult returns right
                    // away and the outcome is checked in the task's onPostExecute.
                    if (Util.deviceFoundBT) {
                        //CONECTAMOS EL DISPOSITIVO
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();
                    } else {
                        // With no match, a toast names the printer that was searched for, and
                        // closeBT resets the flags and switches the adapter off.
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");
                        try {
                            closeBT();
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }else{
                    // If the user refuses to turn Bluetooth on, only a toast is shown and the
                    // flags stay false.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemAtPosition = (String) parent.getItemAtPosition(position);
        // A short tap only explains that the actions are on long press; it does not change the
        // selected ticket fields.
        String mensajeMostrar = "Mantenga presionado el boleto para visualizar opciones";
        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
    }

    /************************************************************************************/
    // =============================INICIO CONEXION SERVICIOS WEB SOAP ==================
    /************************************************************************************/
    private void progressTask() {
        // 1. INSTANCIAR LA CLASE
        pDialog = new ProgressDialog(BoletosJugadosActivity.this);
        // 2. INSTANCIAR LA CLASE AsyncTask (HILO)
        taskOrigenDatos = new AsyncOrigenDatos();
        // 3. EJECUTAR EL HILO
        taskOrigenDatos.execute();
    }

    /**
     * Shows a non-cancelable spinner with the device name and address, opens the connection off
     * the UI thread, then dismisses the spinner and checks the outcome. doInBackground always
     * returns true, so success or failure is read from Util.deviceConnectedBT, not from the
     * result.
     */
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {
        protected void onPreExecute() {
            // 3.1 MOSTRAR PROGRESO
            progressDialogConnectDeviceBT = new ProgressDialog(BoletosJugadosActivity.this);
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    //TAREA CANCELADA
                }
            });
            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            // Util.mmDeviceBT must already be set by onActivityResult before execute, since the
            // spinner text reads its name and address.
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }
        /**
         * connectDeviceBT handles its own IOException, so this step does not throw and the result
         * is always true.
         */
        protected Boolean doInBackground(Void... params) {
            //3.2 CONECTAMOS EL DISPOSITIVO
            connectDeviceBT();
            return true;
        }
        protected void onProgressUpdate(Integer... values) {
        }
        protected void onPostExecute(Boolean result) {
            if (result) {
                // 3.4 INFORMACION TAREA COMPLETADA
                progressDialogConnectDeviceBT.dismiss();
                // 3.5 CHEQUEAMOS LA CONEXION
                connectDeviceBT_Final();
            }
        }
        protected void onCancelled() {
            // 3.6 TAREA CANCELADA
        }
    }

    /**
     * Runs the single request chosen by modalidadWS behind pDialog. Exceptions are only printed
     * and the result is always true, so onPostExecute always dismisses the spinner and calls the
     * matching Final method, which detects failure from the array that the service method left
     * behind.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        protected void onPreExecute() {
            // 3.1 MOSTRAR PROGRESO
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    //TAREA CANCELADA
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }
        protected Boolean doInBackground(Void... params) {
            //3.2 TAREA PRINCIPAL
            try {
                // Any value other than these three makes no request, and onPostExecute then only
                // dismisses the spinner.
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else if (modalidadWS.equalsIgnoreCase("GetApuestas")) {
                    GetApuestasReunionSP();
                } else if (modalidadWS.equalsIgnoreCase("CancelarBoleto")) {
                    CancelarBoleto();
                }
            } catch (Exception ex) {
                //TRATAR LA EXCEPCION
                ex.printStackTrace();
            }
            // The result is true even after an exception, so the Final methods are what judge
            // success.
            return true;
        }
        protected void onProgressUpdate(Integer... values) {
            // 3.3 ACTUALIZAR PROGRESO
        }
        /**
         * Runs on the UI thread, so the Final methods may touch views and show dialogs.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                // 3.4 INFORMACION TAREA COMPLETADA
                pDialog.dismiss();
                // 3.5 CONSUMO DE INFORMACION DEL SERVICIO
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else if (modalidadWS.equalsIgnoreCase("GetApuestas")) {
                    GetApuestasReunionSPFinal();
                } else if (modalidadWS.equalsIgnoreCase("CancelarBoleto")) {
                    CancelarBoletoFinal();
                }
            }
        }
        protected void onCancelled() {
            // 3.6 TAREA CANCELADA
        }
    }

    /**
     * Both calls run one after the other on the same background thread; GetOrigenDatosFinal needs
     * the results of both before it can show anything.
     */
    private void GetOrigenDatos() {
        //BOLETOS JUGADOS
        BoletosJugadosSP();
        //PARAMETROS
        GetParametrosMovil();
    }

    private void CancelarBoleto() {
        CancelarBoletoSP();
    }

    //BOLETOS JUGADOS - SERVICIO
    private void BoletosJugadosSP() {
        // Calls the list service with the launch filters and turns each returned row into a
        // BoletosJugadosSPResult, reading every field by name as text and parsing numbers and
        // dates.
        try {
            String SOAP_ACTION =  "http://tempuri.org/BoletosJugadosSP";
            String METHOD_NAME = "BoletosJugadosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carreras", _carreras);
            Request.addProperty("terminales", _terminales);
            Request.addProperty("apuestas", _apuestas);
            Request.addProperty("boleto", _boleto);
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("fecha", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true selects the .NET-style serialization mode of ksoap2 for this envelope.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The response is cast to SoapObject; each child property is one row, and the array
            // gets one slot per child.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstBoletosJugados = null;  //FORZAMOS EL NULL
            lstBoletosJugados = new Clases.BoletosJugadosSPResult[resultObject.getPropertyCount()];

            Clases.BoletosJugadosSPResult oBoleto;
            for(int i=0;i<lstBoletosJugados.length;i++){
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                oBoleto = new Clases.BoletosJugadosSPResult();
                // Integer.parseInt and Double.parseDouble throw on non-numeric text, and any such
                // throw lands in the catch below and drops the whole list.
                oBoleto.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                oBoleto.Error = pii.getPrimitiveProperty("Error").toString();
                oBoleto.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                oBoleto.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                oBoleto.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                oBoleto.Boleto = Integer.parseInt(pii.getPrimitiveProperty("Boleto").toString());
                oBoleto.Rand = Integer.parseInt(pii.getPrimitiveProperty("Rand").toString());
                oBoleto.NU = pii.getPrimitiveProperty("NU").toString();
                oBoleto.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                oBoleto.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                oBoleto.Composicion = pii.getPrimitiveProperty("Composicion").toString();
                oBoleto.Vales = Integer.parseInt(pii.getPrimitiveProperty("Vales").toString());
                oBoleto.Importe = Double.parseDouble(pii.getPrimitiveProperty("Importe").toString());
                oBoleto.EstadoDescripcion = pii.getPrimitiveProperty("EstadoDescripcion").toString();
                oBoleto.EstadoCodigo = pii.getPrimitiveProperty("EstadoCodigo").toString();
                oBoleto.Estado1Descripcion = pii.getPrimitiveProperty("Estado1Descripcion").toString();
                oBoleto.Estado1Codigo = pii.getPrimitiveProperty("Estado1Codigo").toString();

                // Fecha and FechaPago are parsed with Util.formatoFecha_yyyyMMdd_HHmmss; a value
                // that does not fit throws ParseException, which, like any other failure in a row,
                // discards every row.
                oBoleto.Fecha = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());

                oBoleto.TerminalPagadora = Integer.parseInt(pii.getPrimitiveProperty("TerminalPagadora").toString());
                oBoleto.HipodromoDescripcionCorta = pii.getPrimitiveProperty("HipodromoDescripcionCorta").toString();
                oBoleto.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                oBoleto.TerminalPagadoraNombre = pii.getPrimitiveProperty("TerminalPagadoraNombre").toString();
                oBoleto.ImportePago = Double.parseDouble(pii.getPrimitiveProperty("ImportePago").toString());

                oBoleto.FechaPago = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaPago").toString());

                oBoleto.UsuarioCuenta = pii.getPrimitiveProperty("UsuarioCuenta").toString();
                oBoleto.NU2 = pii.getPrimitiveProperty("NU2").toString();
                lstBoletosJugados[i] = oBoleto;
            }
            Log.i(TAG,LogTAG + "Registros devueltos por (lstBoletosJugados) -> " + lstBoletosJugados.length);
        } catch (Exception ex) {
            // The list is set to null rather than empty, so GetOrigenDatosFinal shows "Operación
            // NO Realizada" and closes the screen; an empty array instead means the call worked
            // and returned no tickets.
            lstBoletosJugados = null;
            Log.e(TAG,LogTAG + "Error: " + ex.getMessage());
        }
    }

    //PARAMETROS
    private void GetParametrosMovil() {
        // This service is reached through the url2_ServiceAsmx_ip_asmx resource, not the URL the
        // other three requests use.
        String SOAP_ACTION =  "http://tempuri.org/GetParametrosMovilSP";
        String METHOD_NAME = "GetParametrosMovilSP";
        String NAMESPACE = "http://tempuri.org/";
        // The request carries the user as userName instead of usuarioCuenta.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("userName", _usuario);
            Request.addProperty("hipodromo", _hipodromo);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstParametrosMovil = new Clases.GetParametrosMovil_Result[resultObject.getPropertyCount()];

            // Util.aAH is cleared before parsing, so it holds only values from this response; a
            // failure partway through leaves it with the rows parsed before the failure.
            Util.aAH.clear();
            Clases.GetParametrosMovil_Result param;
            for (int i=0;i<lstParametrosMovil.length;i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                param = new Clases.GetParametrosMovil_Result();
                param.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                param.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                param.Error = pii.getPrimitiveProperty("Error").toString();

                param.FechaMotor = pii.getPrimitiveProperty("FechaMotor").toString();
                param.RazonSocialEmpresa = pii.getPrimitiveProperty("RazonSocialEmpresa").toString();
                param.NombreFantasiaAgenciaEmpresa = pii.getPrimitiveProperty("NombreFantasiaAgenciaEmpresa").toString();
                param.EmpresaNombreCortoEmpresa = pii.getPrimitiveProperty("EmpresaNombreCortoEmpresa").toString();
                param.VigenciaBoletosAPagar = pii.getPrimitiveProperty("VigenciaBoletosAPagar").toString();
                param.AgrupadorSecuenciaBoletos = pii.getPrimitiveProperty("AgrupadorSecuenciaBoletos").toString();
                param.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                param.DescripcionHipodromoAlternativo = pii.getPrimitiveProperty("DescripcionHipodromoAlternativo").toString();
                param.ImprimirBoleto = pii.getPrimitiveProperty("ImprimirBoleto").toString();
                param.ImprimirPago = pii.getPrimitiveProperty("ImprimirPago").toString();
                param.ImprimirCancela = pii.getPrimitiveProperty("ImprimirCancela").toString();
                param.AgrupadorAgenciaResultado = pii.getPrimitiveProperty("AgrupadorAgenciaResultado").toString();
                param.IdCuentasConceptos = Integer.parseInt(pii.getPrimitiveProperty("IdCuentasConceptos").toString());
                param.HipodromoAccesoAA = Integer.parseInt(pii.getPrimitiveProperty("HipodromoAccesoAA").toString());
                lstParametrosMovil[i] = param;
                if (lstParametrosMovil[i].Id == 5) {
                    //APUESTAS HABILITADAS -
                    Util.aAH.add(lstParametrosMovil[i].HipodromoAccesoAA);
                }
            }
            Log.e(TAG,LogTAG + "Registros devueltos por (GetParametrosMovilSP) -> " + lstParametrosMovil.length);
        } catch (Exception ex) {
            // Failure leaves an empty array rather than null; GetOrigenDatosFinal treats both the
            // same way.
            lstParametrosMovil = new Clases.GetParametrosMovil_Result[0];
            Log.e(TAG,LogTAG + "Error: " + ex.getMessage());
        }
    }

    //INICIO BOLETOS JUGADOS
    public void GetOrigenDatosFinal() {
        // Checks the results in order: null list, empty list, then ErrorCode -1 in row 0. Only
        // after these pass does it copy the rows and require parameters. On success it saves
        // parameters, shows the list and registers the long-press menu; any failure shows a dialog
        // that finishes the activity when dismissed.
        boolean ok = true;
        String mensajeMostrar = "";
        if (lstBoletosJugados == null) {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        }else if (lstBoletosJugados.length == 0) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgSinMovimientos);
        }else if (lstBoletosJugados[0].ErrorCode == -1) {
            ok = false;
            mensajeMostrar = lstBoletosJugados[0].Error;
        }
        if (ok) {
            //INICIO GET ORIGEN DATOS: RESUMEN DE APUESTAS
            ok = true;
            // Cleared first so a reload after a cancel replaces the rows instead of appending; the
            // field copy means alBoletoJugado shares no objects with lstBoletosJugados.
            alBoletoJugado.clear();
            Clases.BoletosJugadosSPResult oBoleto;
            for (int i =0;i<lstBoletosJugados.length;i++) {
                oBoleto = new Clases.BoletosJugadosSPResult();
                oBoleto.ErrorCode = lstBoletosJugados[i].ErrorCode;
                oBoleto.Error = lstBoletosJugados[i].Error;
                oBoleto.Hipodromo = lstBoletosJugados[i].Hipodromo;
                oBoleto.Carrera = lstBoletosJugados[i].Carrera;
                oBoleto.Terminal = lstBoletosJugados[i].Terminal;
                oBoleto.Boleto = lstBoletosJugados[i].Boleto;
                oBoleto.Rand = lstBoletosJugados[i].Rand;
                oBoleto.NU = lstBoletosJugados[i].NU;
                oBoleto.Orden = lstBoletosJugados[i].Orden;
                oBoleto.Apuesta = lstBoletosJugados[i].Apuesta;
                oBoleto.Composicion = lstBoletosJugados[i].Composicion;
                oBoleto.Vales = lstBoletosJugados[i].Vales;
                oBoleto.Importe = lstBoletosJugados[i].Importe;
                oBoleto.EstadoDescripcion = lstBoletosJugados[i].EstadoDescripcion;
                oBoleto.EstadoCodigo = lstBoletosJugados[i].EstadoCodigo;
                oBoleto.Estado1Descripcion = lstBoletosJugados[i].Estado1Descripcion;
                oBoleto.Estado1Codigo = lstBoletosJugados[i].Estado1Codigo;
                oBoleto.Fecha = lstBoletosJugados[i].Fecha;
                oBoleto.TerminalPagadora = lstBoletosJugados[i].TerminalPagadora;
                oBoleto.HipodromoDescripcionCorta = lstBoletosJugados[i].HipodromoDescripcionCorta;
                oBoleto.TerminalNombre = lstBoletosJugados[i].TerminalNombre;
                oBoleto.TerminalPagadoraNombre = lstBoletosJugados[i].TerminalPagadoraNombre;
                oBoleto.ImportePago = lstBoletosJugados[i].ImportePago;
                oBoleto.FechaPago = lstBoletosJugados[i].FechaPago;
                oBoleto.UsuarioCuenta = lstBoletosJugados[i].UsuarioCuenta;
                oBoleto.NU2 = lstBoletosJugados[i].NU2;
                alBoletoJugado.add(oBoleto);
            }
        }
        // The parameter check comes after the copy, so missing parameters still fail the load even
        // when tickets arrived.
        if (ok && (lstParametrosMovil == null || lstParametrosMovil.length == 0)) {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        }
        if (ok) {
            //GUARDAR PARAMETROS EN SHARED PREFERENCE
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefeParametros.edit();
            // Only row 0 is stored, and ImprimirBoleto reads these keys back, so every slip uses
            // the values from the latest successful load. commit writes synchronously before the
            // list is built.
            editor.putString("FechaMotor", lstParametrosMovil[0].FechaMotor);
            editor.putString("RazonSocialEmpresa", lstParametrosMovil[0].RazonSocialEmpresa);
            editor.putString("NombreFantasiaAgenciaEmpresa", lstParametrosMovil[0].NombreFantasiaAgenciaEmpresa);
            editor.putString("EmpresaNombreCortoEmpresa", lstParametrosMovil[0].EmpresaNombreCortoEmpresa);
            editor.putString("VigenciaBoletosAPagar", lstParametrosMovil[0].VigenciaBoletosAPagar);
            editor.putString("AgrupadorSecuenciaBoletos", lstParametrosMovil[0].AgrupadorSecuenciaBoletos);
            // Terminal is stored as text and parsed back to int when printing.
            editor.putString("Terminal", "" + lstParametrosMovil[0].Terminal);
            editor.putString("DescripcionHipodromoAlternativo", "" + lstParametrosMovil[0].DescripcionHipodromoAlternativo);
            editor.commit();
            //LIMPIEZA LISTVIEW
            LlenarListViewBoletoJugado();
            //ADHERIR ListView
            registerForContextMenu(lvBoletoJugado);
        } else {
            //MOSTRAR MENSAJE
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //IMPRIME TODAS - SERVICIO
    public void GetApuestasReunionSP() {
        // Fetches every bet of the selected ticket's race; the racetrack and race come from the
        // fields set in the context menu, not from the launch extras.
        try {
            String SOAP_ACTION =  "http://tempuri.org/GetApuestasReunionSP";
            String METHOD_NAME = "GetApuestasReunionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Uses the lowercase hipodromo field, which holds the ticket's racetrack, not the
            // launch-time _hipodromo.
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("apuesta", "");  //** todas las apuestas
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("terminal", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            Clases.GetApuestasReunionSP_Result reg;
            // Both arrays are sized to the full response because the split between groups is
            // unknown until every row is read.
            lstApuestasReunion = new Clases.GetApuestasReunionSP_Result[resultObject.getPropertyCount()];
            lstApuestasExcepcionReunion = new Clases.GetApuestasReunionSP_Result[resultObject.getPropertyCount()];

            // Separate write positions keep both arrays packed from index 0: rows Normal,
            // Excepcion, Normal give [r0, r2, null] and [r1, null, null]. A row with any other
            // Grupo is parsed but stored in neither array.
            int ind = 0;
            int ind2 = 0;
            for(int i=0;i<lstApuestasReunion.length;i++){
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                String grupo = pii.getPrimitiveProperty("Grupo").toString();
                reg = new Clases.GetApuestasReunionSP_Result();
                reg.IdApuestasCabecera = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasCabecera").toString());
                reg.IdApuestasDetalle = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasDetalle").toString());
                reg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                reg.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                reg.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                reg.Estado = pii.getPrimitiveProperty("Estado").toString();
                reg.Valor = Double.parseDouble(pii.getPrimitiveProperty("Valor").toString());
                reg.PorcentajeApuesta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuesta").toString());
                reg.PorcentajeCubierta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeCubierta").toString());
                reg.ValorMinimo = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo").toString());
                reg.ValorMaximo = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo").toString());
                reg.EstadisticasDesde = Integer.parseInt(pii.getPrimitiveProperty("EstadisticasDesde").toString());
                reg.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                reg.RetencionUtilidadPorcentaje = Double.parseDouble(pii.getPrimitiveProperty("RetencionUtilidadPorcentaje").toString());
                reg.PagoMaximoVale = Double.parseDouble(pii.getPrimitiveProperty("PagoMaximoVale").toString());
                reg.AbiertaCerrada = pii.getPrimitiveProperty("AbiertaCerrada").toString();
                reg.CarreraPase2 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase2").toString());
                reg.CarreraPase3 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase3").toString());
                reg.CarreraPase4 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase4").toString());
                reg.CarreraPase5 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase5").toString());
                reg.CarreraPase6 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase6").toString());
                reg.ValorMinimo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo2").toString());
                reg.ValorMaximo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo2").toString());
                reg.Place = pii.getPrimitiveProperty("Place").toString();
                reg.PorcentajeApuestaPago = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuestaPago").toString());
                reg.Grupo = grupo;
                reg.CarreraPase7 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase7").toString());
                reg.CarreraPase8 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase8").toString());
                reg.CarreraPase9 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase9").toString());
                reg.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                if (grupo.equalsIgnoreCase("Normal")) {
                    lstApuestasReunion[ind] = reg;
                    ind++;
                } else if (grupo.equalsIgnoreCase("Excepcion")) {
                    lstApuestasExcepcionReunion[ind2] = reg;
                    ind2++;
                }
            }
            Log.i(TAG,LogTAG + "Registros devueltos en (lstApuestasReunion) ind -> " + lstApuestasReunion.length + " - " + ind);
            Log.i(TAG,LogTAG + "Registros devueltos en (lstApuestasExcepcionReunion) ind2 -> " + lstApuestasExcepcionReunion.length + " - " + ind2);
        } catch (Exception ex) {
            // Both arrays are nulled on any failure, so GetApuestasReunionSPFinal shows "Operación
            // NO Realizada" and closes the screen.
            lstApuestasReunion = null;
            lstApuestasExcepcionReunion = null;
            Log.e(TAG,LogTAG + "Error: " + ex.getMessage());
        }
    }

    //IMPRIME TODAS
    private void GetApuestasReunionSPFinal() {
        // Builds alApuestas from the enabled normal bets, taking the money fields from a matching
        // exception when there is one, then prints the reprint. A null array ends with a message
        // that closes the screen; an empty response ends with "No hay apuestas habilitadas" and
        // closes it too.
        boolean ok = true;
        String mensajeMostrar = "";
        if (lstApuestasReunion == null) {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        } else if (lstApuestasReunion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay apuestas habilitadas";
        }
        if (ok) {
            //INICIO GET ORIGEN DATOS
            //APUESTAS REUNION - NORMAL
            ok = true;
            alApuestas.clear();
            Clases.GetApuestasReunionSP_Result oApuesta;
            for (int i =0;i<lstApuestasReunion.length;i++) {
                // The first null marks the end of the packed normal rows, so the loop stops there.
                if (lstApuestasReunion[i]!=null) {
                    // Only rows whose Estado is "Habilitada" (any case) reach alApuestas; other
                    // states are skipped without a message.
                    if (lstApuestasReunion[i].Estado.equalsIgnoreCase("Habilitada")) {
                        //BUSCAR EN LAS EXCEPCIONES
                        apuestaReunion = lstApuestasReunion[i].Apuesta;
                        // Linear search by bet code, ignoring case. The first matching exception
                        // wins, and a null slot ends the search because exception rows are packed
                        // from index 0.
                        int indiceExcepcion = -1;
                        for (int j =0;j<lstApuestasExcepcionReunion.length;j++) {
                            if (lstApuestasExcepcionReunion[j] != null) {
                                if (lstApuestasExcepcionReunion[j].Apuesta.equalsIgnoreCase(apuestaReunion)) {
                                    indiceExcepcion = j;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        //INICIO
                        oApuesta = new Clases.GetApuestasReunionSP_Result();
                        // Only Valor, PorcentajeApuesta, ValorMinimo, ValorMaximo and
                        // PagoMaximoVale can come from the exception, with Grupo recording the
                        // source; every other field is taken from the normal row.
                        oApuesta.IdApuestasCabecera = lstApuestasReunion[i].IdApuestasCabecera;
                        oApuesta.IdApuestasDetalle = lstApuestasReunion[i].IdApuestasDetalle;
                        oApuesta.Hipodromo = lstApuestasReunion[i].Hipodromo;
                        oApuesta.Carrera = lstApuestasReunion[i].Carrera;
                        oApuesta.Apuesta = lstApuestasReunion[i].Apuesta;
                        oApuesta.Estado = lstApuestasReunion[i].Estado;
                        //INFORMACION de APUESTAS
                        if (indiceExcepcion >= 0) {
                            //EXISTE EXCEPCION
                            oApuesta.Valor = lstApuestasExcepcionReunion[indiceExcepcion].Valor;
                            oApuesta.PorcentajeApuesta = lstApuestasExcepcionReunion[indiceExcepcion].PorcentajeApuesta;
                            oApuesta.ValorMinimo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMinimo;
                            oApuesta.ValorMaximo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMaximo;
                            oApuesta.PagoMaximoVale = lstApuestasExcepcionReunion[indiceExcepcion].PagoMaximoVale;
                            oApuesta.Grupo = "Excepcion";
                        } else {
                            //NO EXISTE EXCEPCION
                            oApuesta.Valor = lstApuestasReunion[i].Valor;
                            oApuesta.PorcentajeApuesta = lstApuestasReunion[i].PorcentajeApuesta;
                            oApuesta.ValorMinimo = lstApuestasReunion[i].ValorMinimo;
                            oApuesta.ValorMaximo = lstApuestasReunion[i].ValorMaximo;
                            oApuesta.PagoMaximoVale = lstApuestasReunion[i].PagoMaximoVale;
                            oApuesta.Grupo = "Normal";
                        }
                        oApuesta.PorcentajeCubierta = lstApuestasReunion[i].PorcentajeCubierta;
                        oApuesta.EstadisticasDesde = lstApuestasReunion[i].EstadisticasDesde;
                        oApuesta.Orden = lstApuestasReunion[i].Orden;
                        oApuesta.RetencionUtilidadPorcentaje = lstApuestasReunion[i].RetencionUtilidadPorcentaje;
                        oApuesta.AbiertaCerrada = lstApuestasReunion[i].AbiertaCerrada;
                        oApuesta.CarreraPase2 = lstApuestasReunion[i].CarreraPase2;
                        oApuesta.CarreraPase3 = lstApuestasReunion[i].CarreraPase3;
                        oApuesta.CarreraPase4 = lstApuestasReunion[i].CarreraPase4;
                        oApuesta.CarreraPase5 = lstApuestasReunion[i].CarreraPase5;
                        oApuesta.CarreraPase6 = lstApuestasReunion[i].CarreraPase6;
                        oApuesta.ValorMinimo2 = lstApuestasReunion[i].ValorMinimo2;
                        oApuesta.ValorMaximo2 = lstApuestasReunion[i].ValorMaximo2;
                        oApuesta.Place = lstApuestasReunion[i].Place;
                        oApuesta.PorcentajeApuestaPago = lstApuestasReunion[i].PorcentajeApuestaPago;
                        oApuesta.CarreraPase7 = lstApuestasReunion[i].CarreraPase7;
                        oApuesta.CarreraPase8 = lstApuestasReunion[i].CarreraPase8;
                        oApuesta.CarreraPase9 = lstApuestasReunion[i].CarreraPase9;
                        oApuesta.Terminal = lstApuestasReunion[i].Terminal;
                        //PASES
                        if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 &&
                                lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0 && lstApuestasReunion[i].CarreraPase6 > 0) {
                            // PasesString lists the race followed by the longest run of positive
                            // values starting at CarreraPase2, capped at CarreraPase6: Carrera 3
                            // with Pase2 4, Pase3 5 and Pase4 0 gives "(3-4-5)", and Pase2 0 gives
                            // "". CarreraPase7 to 9 are copied but not used in the text.
                            oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 +
                                    "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 +
                                    "-" + lstApuestasReunion[i].CarreraPase5 + "-" + lstApuestasReunion[i].CarreraPase6 + ")";
                        } else {
                            if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 &&
                                    lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0) {
                                oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 +
                                        "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 +
                                        "-" + lstApuestasReunion[i].CarreraPase5 + ")";
                            } else {
                                if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 &&
                                        lstApuestasReunion[i].CarreraPase4 > 0) {
                                    oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 +
                                            "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + ")";
                                } else {
                                    if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0) {
                                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 +
                                                "-" + lstApuestasReunion[i].CarreraPase3 + ")";
                                    } else {
                                        if (lstApuestasReunion[i].CarreraPase2 > 0) {
                                            oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + ")";
                                        } else {
                                            oApuesta.PasesString = "";
                                        }
                                    }
                                }
                            }
                        }
                        // alApuestas keeps the order of the normal rows, which is the order the
                        // max-payout block prints.
                        alApuestas.add(oApuesta);
                    }
                } else {
                    break;
                }
            }
            //REIMPRIMIR BOLETO
            ApuetasReunionOK();
        } else {
            //MOSTRAR MENSAJE
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Prints from the fields set by the context menu; the true flag adds the REIMPRESION banners.
     */
    private void ApuetasReunionOK() {
        ImprimirBoleto("BOLETO", true, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
    }

    /**
     * Sends the selected ticket's racetrack, race, ticket, Rand and both NU values, with terminal
     * and supervisor terminal 0, and keeps every field of the reply as text.
     */
    public void CancelarBoletoSP() {
        String SOAP_ACTION =  "http://tempuri.org/CancelarBoletoSP";
        String METHOD_NAME = "CancelarBoletoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion",_numeroConexion);
            Request.addProperty("terminal", 0);
            Request.addProperty("usuarioName", _usuario);
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("boleto", boleto);
            Request.addProperty("rand", rand);
            Request.addProperty("nu", nu);
            Request.addProperty("terminalUserSupervisor", 0);
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("nu2", nu2);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            Clases.CancelarBoletoSP_Result reg;
            lstCancelarBoleto = new Clases.CancelarBoletoSP_Result[resultObject.getPropertyCount()];

            for(int i=0;i<lstCancelarBoleto.length;i++){
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                reg = new Clases.CancelarBoletoSP_Result();
                reg.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                reg.ErrorCode = pii.getPrimitiveProperty("ErrorCode").toString();
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Codigo2 = pii.getPrimitiveProperty("Codigo2").toString();
                reg.Codigo2Descripcion = pii.getPrimitiveProperty("Codigo2Descripcion").toString();
                reg.Codigo3 = pii.getPrimitiveProperty("Codigo3").toString();
                reg.Codigo3Descripcion = pii.getPrimitiveProperty("Codigo3Descripcion").toString();
                reg.Codigo4 = pii.getPrimitiveProperty("Codigo4").toString();
                // The amount is kept as text and not used on the slip; the cancel slip prints
                // importeDouble from the list row instead.
                reg.ImporteBoleto = pii.getPrimitiveProperty("ImporteBoleto").toString();
                reg.HipodromoCancela = pii.getPrimitiveProperty("HipodromoCancela").toString();
                reg.CarreraCancela = pii.getPrimitiveProperty("CarreraCancela").toString();
                reg.ProximoBoleto = pii.getPrimitiveProperty("ProximoBoleto").toString();
                reg.Rand = pii.getPrimitiveProperty("Rand").toString();
                reg.NU = pii.getPrimitiveProperty("NU").toString();
                reg.NU2 = pii.getPrimitiveProperty("NU2").toString();
                lstCancelarBoleto[i] = reg;
            }
            Log.i(TAG,LogTAG + "Registros devueltos por (CancelarBoletoSP) -> " +  lstCancelarBoleto.length);
        } catch (Exception ex) {
            // An empty array signals failure to CancelarBoletoFinal, which shows "Operación NO
            // Realizada".
            lstCancelarBoleto = new Clases.CancelarBoletoSP_Result[0];
            Log.e(TAG,LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Failure is either an empty reply or a non-empty ErrorCode text in row 0; an ErrorCode of ""
     * means success. Neither message closes the screen.
     */
    private void CancelarBoletoFinal() {
        boolean ok = true;
        String mensajeMostrar;
        if (lstCancelarBoleto.length == 0) {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        } else {
            // In the error case the Error text of row 0 becomes the message.
            if (!lstCancelarBoleto[0].ErrorCode.isEmpty()) {
                ok = false;
                mensajeMostrar = lstCancelarBoleto[0].Error;
            } else {
                mensajeMostrar = "Operación Confirmada !!!";
            }
        }
        if (!ok) {
            //ERROR
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        } else {
            //OK - MOSTRAR MENSAJE OK
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            //** IMPRIMIR BOLETO CANCELADO
            if (Util.deviceConnectedBT) {
                // The success dialog does not block code, so the slip prints and the reload starts
                // while it is still on screen.
                strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(new Date());
                //IMPRIMIR EN BT
                if (switchImprimirCancela) {
                    // Prints only with a connected printer and switchImprimirCancela on. The
                    // cancel layout has no expiry line, so the stale fechaBoleto on this path does
                    // not reach the slip.
                    ImprimirBoleto("CANCELA", false, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                }
            }
            //REFRESH LA PANTALLA
            modalidadWS = "Get";
            // Reloads the list so the cancelled ticket shows its new state; a failed reload closes
            // the screen.
            progressTask();
        }
    }

    //REIMPRIME EL BOLETO - FUNCION INTERNA
    private void ImprimirBoleto(String _QueImprime_,
                                boolean _Reimpresion_,
                                int _Carrera_,
                                double _Importe_,
                                int _Boleto_,
                                int _Rand_,
                                String _Apuesta_,
                                String _Composicion_,
                                int _Vales_,
                                int _ComposicionCantidad_) {
        // Writes one slip straight to Util.mmOutputStream. _QueImprime_ selects the layout
        // ("BOLETO", "CANCELA" or "PAGO", any case), and any other value writes nothing. Every
        // exception, including a write to a missing or closed stream, is caught and shown as a
        // toast naming the slip.
        byte[] barCode = null;
        try{
            //BUSCAMOS DATOS EMPRESA EN SHARED PREFERENCE
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            // Company, validity and terminal come from the "Parametros" preferences saved by
            // GetOrigenDatosFinal, so they match the latest successful load; missing keys fall
            // back to "" or 0.
            String razonSocialEmpresa = prefeParametros.getString("RazonSocialEmpresa", "");
            String nombreFantasiaAgenciaEmpresa = prefeParametros.getString("NombreFantasiaAgenciaEmpresa", "");
            String stringVigenciaBoletosAPagar = prefeParametros.getString("VigenciaBoletosAPagar", "");
            // A missing validity setting counts as 0 days, so the expiry is computed from
            // fechaBoleto with no offset.
            int vigenciaBoletosAPagar = 0;
            if (!stringVigenciaBoletosAPagar.isEmpty()) {
                // Non-numeric stored text throws NumberFormatException here, before any byte is
                // written, so only the error toast appears.
                vigenciaBoletosAPagar = Integer.parseInt(stringVigenciaBoletosAPagar);
            }
            String stringTerminal = prefeParametros.getString("Terminal", "");
            int terminal = 0;
            if (!stringTerminal.isEmpty()) {
                terminal = Integer.parseInt(stringTerminal);
            }
            String descripcionHipodromoAlternativo = prefeParametros.getString("DescripcionHipodromoAlternativo", "");

            // The expiry date is offset from fechaBoleto by the validity setting, applied to
            // Calendar.DAY_OF_YEAR.
            Date fechaVencimientoBoleto = Util.VariarFecha(fechaBoleto, Calendar.DAY_OF_YEAR, vigenciaBoletosAPagar);
            // The expiry is printed in day-only form.
            String strFechaVencimientoBoleto = Util.formatoFecha_ddMMyyyy.format(fechaVencimientoBoleto);

            if (switchImprimirQR) {
                // CODIGO BIDIMENCIONAL
                try {
                    // The QR content is the ticket and Rand joined by a dash, so ticket 1234 with
                    // Rand 56 encodes "1234-56"; it is rendered at 250x250 and turned into the
                    // byte array written to the stub later.
                    Bitmap bitmap = Util.TextToBarCodeEncode(this, BarcodeFormat.QR_CODE,
                            _Boleto_ + "-" + _Rand_, 250, 250);
                    barCode= Util.decodeBitmap(bitmap);
                } catch (WriterException ex)  {
                    ex.printStackTrace();
                }
            }

            int largoTexto;
            int i;

            //IMPRIMIR BOLETO
            if (_QueImprime_.equalsIgnoreCase("BOLETO")) {
                // Two-letter bet codes map to full names; any other code is printed as received.
                String apuestaImpresa = _Apuesta_;
                if (apuestaImpresa.equalsIgnoreCase("GA")) {
                    apuestaImpresa = "GANADOR";
                }else if (apuestaImpresa.equalsIgnoreCase("PL")) {
                    apuestaImpresa = "PLACE";
                }else if (apuestaImpresa.equalsIgnoreCase("TE")) {
                    apuestaImpresa = "TERCERO";
                }else if (apuestaImpresa.equalsIgnoreCase("EX")) {
                    apuestaImpresa = "EXACTA";
                }else if (apuestaImpresa.equalsIgnoreCase("EC")) {
                    apuestaImpresa = "EXACTA COMBINADA";
                }else if (apuestaImpresa.equalsIgnoreCase("IM")) {
                    apuestaImpresa = "IMPERFECTA";
                }else if (apuestaImpresa.equalsIgnoreCase("IC")) {
                    apuestaImpresa = "IMPERFECTA COMBINADA";
                }else if (apuestaImpresa.equalsIgnoreCase("TR")) {
                    apuestaImpresa = "TRIFECTA";
                }else if (apuestaImpresa.equalsIgnoreCase("TC")) {
                    apuestaImpresa = "TRIFECTA COMBINADA";
                }else if (apuestaImpresa.equalsIgnoreCase("CU")) {
                    apuestaImpresa = "CUATRIFECTA";
                }else if (apuestaImpresa.equalsIgnoreCase("CC")) {
                    apuestaImpresa = "CUATRIFECTA COMBINADA";
                }else if (apuestaImpresa.equalsIgnoreCase("QX")) {
                    apuestaImpresa = "QUINTEX";
                }else if (apuestaImpresa.equalsIgnoreCase("QC")) {
                    apuestaImpresa = "QUINTEX COMBINADO";
                }

                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //REIMPRESION
                if (_Reimpresion_) {
                    // The banner is printed at the top, again after the slip title, and again on
                    // the stub, so a reprint shows it three times.
                    String msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }
                //NOMBRE EMPRESA
                String msg;
                // The heading uses the trade name when one is set and the legal name otherwise,
                // cut to 31 characters, so a 40-character name prints its first 31. Every heading
                // in every layout follows this rule.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    // The racetrack line prefers the alternative description from the parameters
                    // over the description passed in at launch.
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //CARRERA Y TERMINAL
                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                // The terminal comes from the saved parameters and prints as 0 when none was
                // stored.
                Util.mmOutputStream.write(msg.getBytes());
                //FECHA
                msg = "(" + strFechaActual + ")\n";
                // strFechaActual was set just before the call; for a reprint it holds the screen's
                // opening time with hours and seconds.
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //DESCRIPCION DEL RECIBO
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //REIMPRESION
                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //APUESTA IMPRESA
                msg = apuestaImpresa.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //COMPOSICION
                msg = _Composicion_.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //VALES - COMPOSICION CANTIDAD - IMPORTE
                msg = (_Vales_ + "").trim() + "v  (" + _ComposicionCantidad_ + ")  " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //LINEA
                msg = "--------------------------------\n";
                Util.mmOutputStream.write(msg.getBytes());
                //TOTAL
                msg = "Total: " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //FECHA VENCIMIENTO BOLETO
                msg = "VENCIMIENTO: " + strFechaVencimientoBoleto + "\n";
                // fechaBoleto plus the validity days, as computed above.
                Util.mmOutputStream.write(msg.getBytes());

                //* *************************************************************************************
                //* TALON DE APOSTADOR
                //* *************************************************************************************
                //LINEA 1
                msg = "\n";
                // From here on the bettor's stub follows: heading, ticket number, optional max
                // payouts and QR, then blank lines and the optional cut.
                Util.mmOutputStream.write(msg.getBytes());

                //REIMPRESION
                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }
                //NOMBRE EMPRESA
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);

                //PAGOS MAXIMOS
                if (switchImprimirPagosMaximosBoleto) {
                    //NORMAL - POR DEFECTO PEQUENO
                    Util.mmOutputStream.write(Util.characterNormalSize);
                    int contador = 0;
                    String linea = "";
                    // Lists every bet in alApuestas except GS and GT, two per line: GA 1000, GS
                    // 50, PL 500 and EX 2500 print "GA 1.000,00  PL 500,00" and then "EX 2.500,00"
                    // from the leftover flush below. The header line appears only when alApuestas
                    // is not empty.
                    for (i = 0;i<alApuestas.size();i++) {
                        if (i== 0) {
                            msg = "******** Pagos Maximos *********\n";
                            Util.mmOutputStream.write(msg.getBytes());
                            linea = "";
                        }
                        if (!alApuestas.get(i).Apuesta.equalsIgnoreCase("GS") &&
                                !alApuestas.get(i).Apuesta.equalsIgnoreCase("GT")) {
                            contador++;
                            if (linea.isEmpty()) {
                                linea = alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                            } else {
                                linea = linea + "  " + alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                            }
                            if (contador>=2) {
                                msg = linea + "\n";
                                Util.mmOutputStream.write(msg.getBytes());
                                contador = 0;
                                linea = "";
                            }
                        }
                    }
                    // Flushes an odd last entry that did not complete a pair.
                    if (!linea.isEmpty()) {
                        //SALTO DE LINEA
                        linea = linea + "\n";
                        msg = linea;
                        Util.mmOutputStream.write(msg.getBytes());
                    }
                }
                //QR
                if (switchImprimirQR) {
                    // Written only when switchImprimirQR is on, using the bytes built at the start
                    // of the method.
                    Util.mmOutputStream.write(barCode); //IMPRIME IMAGEN
                }

                //TALON APOSTADOR - LINEAS BLANCO FINAL DEL TICKET
                for(i=0;i<lineasBlancoFinalTicket;i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                //TALON APOSTADOR - CORTE AUTOMATICO DEL PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    // The cut is chosen by the exact stored text (any case) of
                    // corteAutomaticoPapel; any other text sends no cut command.
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }  else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

                /* * ************************************************************************************* */

            }

            // Cancel slip: heading, ticket number, race and terminal, stamp, title and amount,
            // then a second heading and ticket number as a stub, with no bet detail, expiry, QR or
            // reprint banner.
            if (_QueImprime_.equalsIgnoreCase("CANCELA")) {
                //--------------------------------------------------------------------------------------
                //POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //NOMBRE EMPRESA
                String msg;
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //CARRERA Y TERMINAL
                msg = "C." + _Carrera_ + "  T." + "" + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //FECHA
                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //DESCRIPCION DEL RECIBO
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //IMPORTE
                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE EMPRESA
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);

                //LINEAS BLANCO FINAL DEL TICKET
                for(i=0;i<lineasBlancoFinalTicket;i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }
                //CORTE AUTOMATICO DEL PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }  else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

                //--------------------------------------------------------------------------------------
            }

            // Payment layout matching the cancel slip line for line, with "PAGO" as its title.
            if (_QueImprime_.equalsIgnoreCase("PAGO")) {
                //--------------------------------------------------------------------------------------
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);

                //NOMBRE EMPRESA
                String msg;
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //CARRERA Y TERMINAL
                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //FECHA
                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //DESCRIPCION DEL RECIBO
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //IMPORTE
                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //LINEA 1
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                //NOMBRE EMPRESA
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //NOMBRE HIPODROMO
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) {
                        largoTexto = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                //FILA DE 17
                Util.mmOutputStream.write(Util.characterSize17);
                //NUMERO DE BOLETO
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                //NORMAL - POR DEFECTO PEQUENO
                Util.mmOutputStream.write(Util.characterNormalSize);

                //LINEAS BLANCO FINAL DEL TICKET
                for(i=0;i<lineasBlancoFinalTicket;i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }
                //CORTE AUTOMATICO DEL PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }  else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

                //--------------------------------------------------------------------------------------
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The toast carries the slip kind and the exception message; bytes already written
            // before the failure stay on the printer.
            Toast.makeText(this, "Error al imprimir " + _QueImprime_ + ". " + ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir " + _QueImprime_ + ". " + ex.getMessage());
        }
    }

    /**
     * Builds a fresh adapter from both the raw array and the copied list on every load, so a
     * reload after a cancel replaces the rows; the short-tap listener is attached here too.
     */
    public void LlenarListViewBoletoJugado() {
        lvBoletoJugado = null;
        lvadapter = null;
        //ASOCIAMOS LOS CONTROLES DE LA VENTANA CON LA CLASE
        lvBoletoJugado = (ListView) findViewById(R.id.lvBoletoJugado);
        lvadapter = new BoletosJugadosAdapter(this, lstBoletosJugados, alBoletoJugado);
        lvBoletoJugado.setAdapter(lvadapter);
        lvBoletoJugado.setOnItemClickListener(this);
    }

    //****************************************************************************************************************
    // MANEJO DE LAS ACTIVITY
    //****************************************************************************************************************
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Non-cancelable one-button dialog. With _finActivity true, pressing the button also
        // finishes the activity, which is how failed loads and failed bet fetches end the screen.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            finish();
                        }
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Closes the printer link only when the connected flag is set, then finishes; onBackPressed
     * relies on this to release the printer before leaving.
     */
    private void SalirActividad() {
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        finish();
    }
    /**
     * Only "PedirHipodromoActivity" is handled. The picker receives the connection number, title
     * and user, plus this screen's name as _siguienteActividad, and this activity finishes so the
     * picker takes its place.
     */
    private void SiguienteActividad(String siguienteActividad) {
        if (siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "BoletosJugadosActivity");
            startActivity(frm);
            finish();
        }
    }

}
