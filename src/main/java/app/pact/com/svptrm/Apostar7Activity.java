/*
 * Drives the confirmation step of a horse-race bet. Bet details arrive in intent extras and are
 * shown next to the current balance and the balance left after the bet. On load, a background task
 * fetches the user's account and the race's bets through SOAP, checks the account, and merges
 * normal and exception bet rows into alApuestas. If the printer switch is on, the same load also
 * connects a paired Bluetooth printer by its saved name, and the connection is kept in the shared
 * Util streams and flags. Confirming sends a ticket string to GrabarBoletoSP; on success the
 * ticket is printed when possible and Apostar8Activity opens, while exiting returns to
 * Apostar5Activity.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.pact.com.svptrm.Clases.GetApuestasReunionSP_Result;
import app.pact.com.svptrm.Clases.GetCuentasSP_Result;
import app.pact.com.svptrm.Clases.GrabarBoletoSP_Result;

/**
 * State falls into two groups. Underscore fields copy the extras and are passed on unchanged to
 * the next or previous screen. The other fields hold service results, printer settings and ticket
 * values filled during the flow.
 */
public class Apostar7Activity extends AppCompatActivity {

    private TextView txthipodromo;
    private TextView txtcarrera;
    private TextView txtapuesta;
    private TextView txtcomposicion;
    private TextView txtvales;
    private TextView txtimporte;
    private TextView txtsaldo;
    private TextView txtsaldofinal;
    private Button btnsalir;
    private Button btnsalir2;
    private Button btnsiguiente;
    private LinearLayout lytsaldoactual;
    private LinearLayout lytsaldoconfirmar;

    /**
     * Each of these is read from the extras in onCreate. _vales and _importe arrive as strings:
     * importeDouble is parsed from _importe at start-up, and _vales is parsed to an int only when
     * the ticket is printed.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int _carreraActual;
    private int _cantidadCarreras;
    private double _saldoCuenta;
    private int _carrera;
    private String _apuesta;
    private double _valorApuesta;
    private double _valorMinimoVales;
    private double _valorMaximoVales;
    private double _porcentajeApuesta;
    private String _composicion;
    private int _composicionCantidad;
    private String _vales;
    private String _importe;

    /**
     * These are assigned in GrabarBoletoFinal right before printing, from _carrera, the service's
     * ProximoBoleto and Rand values, and _vales.
     */
    private int carrera = 0;
    private int boleto = 0;
    private int rand = 0;
    private int vales = 0;
    /**
     * The balance after the bet, _saldoCuenta minus importeDouble. It is shown on screen and
     * passed to the next screen as _saldoFinal.
     */
    private double saldoFinal = 0;

    private double importeDouble = 0;

    /**
     * Each switch is true only when its Impresora preference string equals "1", ignoring case. An
     * empty or missing preference leaves it false.
     */
    private boolean switchImpresora;
    private boolean switchImprimirBoleto;
    private boolean switchImprimirPago;
    private boolean switchImprimirCancela;
    private boolean switchImprimirQR;
    private boolean switchImprimirPagosMaximosBoleto;

    /**
     * Shared by both web-service tasks. progressTask creates a new dialog before each task starts,
     * and the task's onPreExecute configures and shows it.
     */
    private ProgressDialog pDialog;
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    private AsyncGrabarBoleto taskGrabarBoleto;
    /**
     * Built when the confirm button is pressed and sent as the boletoFull property of
     * GrabarBoletoSP.
     */
    private String boletoFull = "";
    private String tipoUsuario = "";

    /**
     * Scratch value for GetOrigenDatosFinal: it holds the code of the enabled bet being matched
     * against the exception rows.
     */
    private String apuesta = "";

    /**
     * Filled from the first account row returned by the service and used only to validate the
     * account. The on-screen balance and the extras passed on use _saldoCuenta from the intent
     * instead.
     */
    private double saldoCuenta = 0;
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Overwritten by every SOAP call in this class, so it only reflects the most recent response.
     */
    private SoapObject resultObject;
    private GetCuentasSP_Result[] lstCuentas;
    /**
     * Both arrays are sized to the full response row count and filled from index 0 by Grupo.
     * Trailing slots stay null, and loops over them stop at the first null.
     */
    private GetApuestasReunionSP_Result[] lstApuestasReunion;
    private GetApuestasReunionSP_Result[] lstApuestasExcepcionReunion;
    /**
     * The enabled bets, with exception values merged in, rebuilt by GetOrigenDatosFinal. Printing
     * reads it for the maximum-payout lines.
     */
    private ArrayList<GetApuestasReunionSP_Result> alApuestas = new ArrayList<GetApuestasReunionSP_Result>();
    private GrabarBoletoSP_Result[] lstGrabarBoleto;

    private ProgressDialog progressDialogConnectDeviceBT;
    private AsyncConnectDeviceBT taskConnectDeviceBT;

    /**
     * Reset to the confirmation moment in GrabarBoletoFinal before printing. The printed date and
     * the due date are both derived from it.
     */
    private Date fechaActual = new Date();
    private String strFechaActual = "";
    private String nombreImpresoraSharedPreferences;
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;
    /**
     * Number of trailing line feeds written after each ticket. It comes from the first character
     * of a preference and defaults to 2.
     */
    private int lineasBlancoFinalTicket = 0;
    private String switchImpresoraSharedPreferences;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;


    /**
     * Request code for startActivityForResult. onActivityResult accepts it but does nothing with
     * it.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Used both for the system enable-Bluetooth request and for the direct onActivityResult call
     * made when the adapter is already on.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID

    /**
     * Used only by the reader thread started in beginListenForData: the buffer collects bytes up
     * to the delimiter, and the position marks the next free slot.
     */
    byte[] readBuffer;
    int readBufferPosition;
    Thread workerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate, and the activity must be started with them:
        // getExtras() returns null otherwise and this line would throw.
        Bundle inIntent = this.getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreraActual = inIntent.getInt("_carreraActual");
        _cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        _carrera = inIntent.getInt("_carrera");
        _apuesta = inIntent.getString("_apuesta");
        _valorApuesta = inIntent.getDouble("_valorApuesta");
        _valorMinimoVales = inIntent.getDouble("_valorMinimoVales");
        _valorMaximoVales = inIntent.getDouble("_valorMaximoVales");
        _porcentajeApuesta = inIntent.getDouble("_porcentajeApuesta");
        _composicion = inIntent.getString("_composicion");
        _composicionCantidad = inIntent.getInt("_composicionCantidad");
        _vales = inIntent.getString("_vales");
        _importe = inIntent.getString("_importe");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar7);

        // Replaces the shared static formats in Util with comma decimals and dot grouping. For
        // example, 1234.5 formats as "$ 1.234,50" with the currency format and "1.234,50" without
        // it. Other screens using Util see the same formats.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences prefe = this.getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        // With the default empty string, neither "Terminal Móvil" nor "Usuario Móvil" matches. The
        // balance panels therefore stay visible and the zero-balance check in GetOrigenDatosFinal
        // does not apply.
        tipoUsuario = prefe.getString("TipoUsuario", ""); // Parametro default.

        // _importe must be in Double.parseDouble syntax with a dot decimal, such as "250.0". A
        // null value or a comma-decimal string throws here and stops the activity from starting.
        importeDouble = Double.parseDouble(_importe);

        // Example: a balance of 1000.0 and an amount of 250.0 give 750.0, shown as "$ 750,00".
        saldoFinal = _saldoCuenta - importeDouble;

        lytsaldoactual = (LinearLayout) findViewById(R.id.lytSaldoActual);
        lytsaldoconfirmar = (LinearLayout) findViewById(R.id.lytSaldoConfirmar);
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
        txtcarrera = (TextView) findViewById(R.id.txtCarrera);
        txtapuesta = (TextView) findViewById(R.id.txtApuesta);
        txtcomposicion = (TextView) findViewById(R.id.txtComposicion);
        txtvales = (TextView) findViewById(R.id.txtVales);
        txtimporte = (TextView) findViewById(R.id.txtImporte);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        txtsaldofinal = (TextView) findViewById(R.id.txtSaldoFinal);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnsalir2 = (Button) findViewById(R.id.btnSalir2);
        btnsiguiente = (Button) findViewById(R.id.btnSiguiente);

        txthipodromo.setText(_hipodromoDescripcion);
        txtcarrera.setText("" + _carrera);
        txtapuesta.setText(_apuesta);
        txtcomposicion.setText(_composicion);
        txtvales.setText(_vales);
        txtimporte.setText(Util.formatoDecimalSinMoneda.format(importeDouble));
        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));
        txtsaldofinal.setText(Util.formatoDecimalConMoneda.format(saldoFinal));

        // For terminal users both balance panels are hidden. INVISIBLE keeps their space in the
        // layout, and disabling the layout does not change its children.
        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldoactual.setEnabled(false);
            lytsaldoactual.setVisibility(LinearLayout.INVISIBLE);
            lytsaldoconfirmar.setEnabled(false);
            lytsaldoconfirmar.setVisibility(LinearLayout.INVISIBLE);
        }

        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        }); // btnsalir.setOnClickListener(new View.OnClickListener() {

        // The second exit button releases the printer and simply finishes. Unlike SalirActividad,
        // it does not start Apostar5Activity.
        btnsalir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Util.deviceConnectedBT) {
                    try {
                        closeBT();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                finish();
            }
        }); // btnsalir2.setOnClickListener(new View.OnClickListener() {

        btnsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled while GrabarBoletoSP runs, so a second tap cannot send
                // a second ticket. GrabarBoletoFinal re-enables it only when the ticket is
                // rejected.
                btnsiguiente.setEnabled(false);

                // Example: _apuesta "GA", _composicion "5", _vales "2" and importeDouble 250.0
                // give "GA 5 2 250.0]". The double is appended with Java's default rendering, so
                // it always uses a dot decimal.
                boletoFull = _apuesta.trim() + " " + _composicion.trim() + " " + ("" + _vales).trim() + " " + importeDouble + "]";

                SiguienteActividad();
            }
        }); // btnsiguiente.setOnClickListener(new View.OnClickListener() {

        // execute() returns at once, so the preference reads below run on the UI thread before the
        // task's onPostExecute.
        progressTask("GetOrigenDatos");

        SharedPreferences prefeSettingsImpresora = this.getSharedPreferences("Impresora", Context.MODE_PRIVATE);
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
            // Only the first character is parsed. For example, "3" gives 3, while "12" gives 1. A
            // non-digit first character throws NumberFormatException.
            lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0, 1));
        } else {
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

        // The flags are cleared on every start. When the printer switch is off they stay false, so
        // nothing is printed and closeBT is never reached through the exit buttons.
        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;

        if (switchImpresora) {
            EnableOpenBT();
        }

    } // onCreate

    /**
     * SalirActividad already opens Apostar5Activity and finishes this screen before the default
     * back handling runs.
     */
    @Override
    public void onBackPressed() {

        SalirActividad();

        super.onBackPressed();
    } // onBackPressed

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    } // onStart

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    } // onResume

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy()");
    } // onDestroy

    /**
     * Looks up the default adapter and continues the printer setup either directly or through the
     * system enable dialog. In both cases the device search runs in onActivityResult.
     */
    private void EnableOpenBT() {

        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;

        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Util.mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else {
            // When the adapter is already on, the printer lookup and connection run at once
            // through onActivityResult, as if the enable request had returned RESULT_OK.
            if (Util.mBluetoothAdapter.isEnabled()) {
                onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
            } else {
                //Habilitar el Bluetooth con un cuadro de dialogo
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back to onActivityResult as REQUEST_ENABLE_BT with
                // RESULT_OK or another result code.
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            } // if (Util.mBluetoothAdapter.isEnabled()) {

        } // if (mBluetoothAdapter == null)

    } // EnableOpenBT

    /**
     * Clears both flags and stops the reader loop, closes whichever stream and socket exist, then
     * switches the Bluetooth adapter off. Every exception is caught inside, so the catch blocks
     * around callers of this method never run.
     */
    void closeBT() throws IOException {

        try {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            // Setting stopWorker first lets the reader thread leave its loop on its next check
            // rather than only through an IOException from the closed stream.
            Util.stopWorker = true;
            if (Util.mmOutputStream != null) {
                Util.mmOutputStream.close();
            }
            if (Util.mmInputStream != null) {
                Util.mmInputStream.close();
            }
            if (Util.mmSocketBT != null) {
                Util.mmSocketBT.close();
            }
            if (Util.mBluetoothAdapter != null) {
                // This turns Bluetooth off for the whole device. A later retry through
                // EnableOpenBT must ask the user to turn it back on.
                Util.mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } // try

    } // closeBT

    /**
     * Starts a background thread that polls Util.mmInputStream and splits incoming bytes at the
     * delimiter byte into US-ASCII strings. It must run after Util.mmInputStream has been assigned
     * in connectDeviceBT.
     */
    void beginListenForData() {

        try {
            final Handler handler = new Handler(Looper.getMainLooper());

            //Este es el ID de caracter Delimitante usado para el pedido de texto
            final byte delimiter = 10;

            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // The loop ends when the thread is interrupted or Util.stopWorker becomes
                    // true, which happens through closeBT or a read error.
                    while (!Thread.currentThread().isInterrupted() && !Util.stopWorker) {
                        try {
                            // available() never blocks, so the loop only reads the bytes already
                            // received.
                            int bytesAvailable = Util.mmInputStream.available();

                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];

                                    // On a delimiter, the bytes collected so far become one string
                                    // and the buffer position goes back to 0, so the next message
                                    // starts fresh.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");

                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        // Bytes past the 1024-byte buffer before a delimiter are
                                        // dropped rather than overflowing the array.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }

                                } // for (int i=0;i<bytesAvailable;i++) {

                            } // if (bytesAvailable>0) {

                        } catch (IOException ex1) {
                            // An IOException ends the loop for good, since stopWorker stays true
                            // until beginListenForData runs again.
                            Util.stopWorker = true;
                        } // try

                    }

                } // public void run() {
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        } // try
    } // beginListenForData()

    /**
     * Runs on the AsyncConnectDeviceBT background thread because connect() blocks. Util.mmDeviceBT
     * must already hold the paired printer found in onActivityResult.
     */
    private void connectDeviceBT() {

        try {
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before connecting, which the Android Bluetooth API recommends
            // because an active discovery slows connections.
            Util.mBluetoothAdapter.cancelDiscovery();

            Util.mmSocketBT.connect();

            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();

            beginListenForData();

            // The connected flag is set only after both streams exist and the reader has started.
            // Printing checks this flag, so it never writes to a missing stream.
            Util.deviceConnectedBT = true;
        } catch (IOException e) {

            e.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", e);
            Log.e(TAG, "Could Not Connect To Socket" + e.getMessage());

            // On a failed connect, closeBT leaves the flag false and also switches Bluetooth off.
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            } // try

        } // try

    } // connectDeviceBT()

    /**
     * Runs on the UI thread after the connect task ends. If the connect failed, the user may retry
     * or carry on without a printer.
     */
    private void connectDeviceBT_Final() {

        if (!Util.deviceConnectedBT) {
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
        } // if (!Util.deviceConnectedBT) {

    } // connectDeviceBT_Final()

    /**
     * Non-cancelable two-button dialog. The positive button restarts the whole setup through
     * EnableOpenBT, including the enable request if closeBT turned Bluetooth off. The negative
     * button only closes the dialog, and the bet can still be confirmed without printing.
     */
    private void MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        EnableOpenBT();
                    } // public void onClick(DialogInterface dialog, int id) {
                }) // .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    } // public void onClick(DialogInterface dialog, int id) {
                }); // .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    } // MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative)

    /**
     * Also called directly from EnableOpenBT with a null intent. That is why this code never reads
     * mDataIntent.
     */
    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                break;
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    Util.deviceFoundBT = false;

                    // Only bonded (paired) devices are searched. The first one whose name exactly
                    // equals the saved printer name is used, so case and spacing must match.
                    Set<BluetoothDevice> pairedDevices = Util.mBluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (nombreImpresoraSharedPreferences.equals(device.getName())) {
                                Util.mmDeviceBT = device;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }

                    if (Util.deviceFoundBT) {
                        // Connecting runs off the UI thread, and its progress dialog shows the
                        // device name and address.
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();
                    } else {
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");

                        try {
                            // When no paired device matches, Bluetooth is switched off as well.
                            closeBT();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } // try

                    } // if (Util.deviceFoundBT) {

                } else {
                    // Refusing the enable request leaves both flags false, so the bet can still be
                    // confirmed but no ticket is printed.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }
        } // switch (mRequestCode) {

    } // onActivityResult

    /**
     * Creates a fresh progress dialog and starts the task picked by name, ignoring case. Any other
     * name creates the dialog but starts nothing.
     */
    private void progressTask(String _whoTask) {

        pDialog = new ProgressDialog(Apostar7Activity.this);

        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        } else if (_whoTask.equalsIgnoreCase("GrabarBoleto")) {
            taskGrabarBoleto = new AsyncGrabarBoleto();
            taskGrabarBoleto.execute();
        }

    } // progressTask(String _whoTask)

    /**
     * doInBackground always returns true, so onPostExecute always dismisses the dialog and runs
     * GetOrigenDatosFinal. Service errors surface only as empty result arrays.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            }); // pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        } // protected void onPreExecute() {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } // protected Boolean doInBackground(Void... params) {

        @Override
        protected void onProgressUpdate(Integer... values) {
        } // protected void onProgressUpdate(Integer... values) {

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                GetOrigenDatosFinal();
            } // if (result) {
        } // protected void onPostExecute(Boolean result) {

        @Override
        protected void onCancelled() {
        } // protected void onCancelled() {

    } // private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Runs on the background thread, first the account and then the race's bets.
     * GetOrigenDatosFinal relies on both arrays being set afterwards.
     */
    public void GetOrigenDatos() {
        GetCuentasSP();
        GetApuestasReunionSP();
    } // GetOrigenDatos()

    /**
     * Fetches the account rows for _usuario into lstCuentas, and only the first row is used later.
     * Each response property is one row. A missing field throws and ends parsing, the error is
     * logged and lstCuentas is left empty.
     */
    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // numeroConexion and usuario come from the extras. identificacion is sent empty, so
            // the lookup is by user name.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 encodes the request in the style ASP.NET web services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The response must be a complex object whose properties are rows. Any other shape
            // throws a ClassCastException, which the catch below turns into an empty list.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentas = new GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                GetCuentasSP_Result cuentas = new GetCuentasSP_Result();

                cuentas.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                cuentas.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                cuentas.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                cuentas.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                cuentas.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                cuentas.Password = pii.getPrimitiveProperty("Password").toString();
                cuentas.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                cuentas.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                cuentas.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                cuentas.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                cuentas.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                cuentas.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                cuentas.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                cuentas.Email = pii.getPrimitiveProperty("Email").toString();
                // Saldo must be in Double.parseDouble syntax. A non-numeric value throws and
                // discards all rows read so far.
                cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());

                lstCuentas[i] = cuentas;
            } // for (int i = 0; i < lstCuentas.length; i++) {

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstCuentas = new GetCuentasSP_Result[0];
        } // try

    } // GetCuentasSP()

    /**
     * Fetches every bet of the race for _hipodromo and _carrera, with an empty apuesta filter and
     * terminal 0. Rows are split by their Grupo value into the normal and exception arrays, and
     * rows with any other Grupo are dropped.
     */
    public void GetApuestasReunionSP() {

        try {
            String SOAP_ACTION = "http://tempuri.org/GetApuestasReunionSP";
            String METHOD_NAME = "GetApuestasReunionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", _carrera);
            Request.addProperty("apuesta", "");
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("terminal", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Both arrays get the full row count, because the split is not known in advance. For
            // example, 5 rows with 3 Normal and 2 Excepcion leave lstApuestasReunion with 3
            // entries and 2 nulls, and the exception array with 2 entries and 3 nulls.
            lstApuestasReunion = new GetApuestasReunionSP_Result[resultObject.getPropertyCount()];
            lstApuestasExcepcionReunion = new GetApuestasReunionSP_Result[resultObject.getPropertyCount()];

            int ind = 0;
            int ind2 = 0;

            for (int i = 0; i < lstApuestasReunion.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                // Grupo is read first because it both chooses the target array and is stored on
                // the row.
                String grupo = pii.getPrimitiveProperty("Grupo").toString();

                GetApuestasReunionSP_Result apuesta = new GetApuestasReunionSP_Result();

                apuesta.IdApuestasCabecera = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasCabecera").toString());
                apuesta.IdApuestasDetalle = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasDetalle").toString());
                apuesta.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                apuesta.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                apuesta.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                apuesta.Estado = pii.getPrimitiveProperty("Estado").toString();
                apuesta.Valor = Double.parseDouble(pii.getPrimitiveProperty("Valor").toString());
                apuesta.PorcentajeApuesta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuesta").toString());
                apuesta.PorcentajeCubierta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeCubierta").toString());
                apuesta.ValorMinimo = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo").toString());
                apuesta.ValorMaximo = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo").toString());
                apuesta.EstadisticasDesde = Integer.parseInt(pii.getPrimitiveProperty("EstadisticasDesde").toString());
                apuesta.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                apuesta.RetencionUtilidadPorcentaje = Double.parseDouble(pii.getPrimitiveProperty("RetencionUtilidadPorcentaje").toString());
                apuesta.PagoMaximoVale = Double.parseDouble(pii.getPrimitiveProperty("PagoMaximoVale").toString());
                apuesta.AbiertaCerrada = pii.getPrimitiveProperty("AbiertaCerrada").toString();
                apuesta.CarreraPase2 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase2").toString());
                apuesta.CarreraPase3 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase3").toString());
                apuesta.CarreraPase4 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase4").toString());
                apuesta.CarreraPase5 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase5").toString());
                apuesta.CarreraPase6 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase6").toString());
                apuesta.ValorMinimo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo2").toString());
                apuesta.ValorMaximo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo2").toString());
                apuesta.Place = pii.getPrimitiveProperty("Place").toString();
                apuesta.PorcentajeApuestaPago = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuestaPago").toString());
                apuesta.Grupo = grupo;
                apuesta.CarreraPase7 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase7").toString());
                apuesta.CarreraPase8 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase8").toString());
                apuesta.CarreraPase9 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase9").toString());
                apuesta.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());

                // Grupo is compared ignoring case, so "normal" and "NORMAL" both count as Normal.
                if (grupo.equalsIgnoreCase("Normal")) {
                    lstApuestasReunion[ind] = apuesta;
                    ind = ind + 1;
                } else if (grupo.equalsIgnoreCase("Excepcion")) {
                    lstApuestasExcepcionReunion[ind2] = apuesta;
                    ind2 = ind2 + 1;
                }

            } // for (int i = 0; i < lstApuestasReunion.length; i++) {

            // Each log shows the array length next to the number of rows actually stored in it.
            Log.i(TAG, LogTAG + "Registros devueltos en (lstApuestasReunion) ind -> " + lstApuestasReunion.length + " - " + ind);
            Log.i(TAG, LogTAG + "Registros devueltos en (lstApuestasExcepcionReunion) ind2 -> " + lstApuestasExcepcionReunion.length + " - " + ind2);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // The arrays are replaced with empty ones only when the failure happened before
            // allocation. A failure while parsing rows keeps the rows already stored, followed by
            // nulls.
            if (lstApuestasReunion == null) {
                lstApuestasReunion = new GetApuestasReunionSP_Result[0];
                lstApuestasExcepcionReunion = new GetApuestasReunionSP_Result[0];
            }
        } // try

    } // GetApuestasReunionSP()

    /**
     * Checks run in order: no account, inactive account, then zero balance for mobile users, and
     * finally no bets at all. The bet check runs regardless of the account checks and overwrites
     * their message, so an inactive account in a race without bets reports "No hay apuestas
     * habilitadas".
     */
    private void GetOrigenDatosFinal() {
        boolean ok = true;

        String mensajeMostrar = "";
        String mensajeMostrar2 = "";

        usuarioActivo = "";
        usuarioActivoMotivo = "";
        saldoCuenta = 0;

        // Only the first account row counts, and further rows are ignored.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
            saldoCuenta = lstCuentas[0].Saldo;
        } // if (lstCuentas.length > 0) {

        if (lstCuentas.length == 0) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
            mensajeMostrar2 = "";
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
            mensajeMostrar2 = "";
        } else if (saldoCuenta <= 0 && tipoUsuario.equalsIgnoreCase("Usuario Móvil")) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgCuentaSinSaldo);
            mensajeMostrar2 = "";
        }

        if (lstApuestasReunion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay apuestas habilitadas";
            mensajeMostrar2 = "";
        }

        if (ok) {

            // Cleared before rebuilding so a repeat run does not duplicate entries.
            alApuestas.clear();

            for (int i=0; i<lstApuestasReunion.length; i++) {

                // Only the first entries are filled; the rest of the array stays empty
                if (lstApuestasReunion[i] == null) {
                    break;
                }

                // Only rows whose Estado is "Habilitada", ignoring case, are copied. Other states
                // are skipped.
                if (lstApuestasReunion[i].Estado.equalsIgnoreCase("Habilitada")) {

                    apuesta = lstApuestasReunion[i].Apuesta;

                    // Linear search for the first exception row with the same bet code, ignoring
                    // case. It stops at the first null slot, because exception rows are stored
                    // from index 0.
                    int indiceExcepcion = -1;
                    for (int j=0; j<lstApuestasExcepcionReunion.length; j++) {

                        if (lstApuestasExcepcionReunion[j] != null) {

                            if (lstApuestasExcepcionReunion[j].Apuesta.equalsIgnoreCase(apuesta)) {
                                indiceExcepcion = j;
                                break;
                            } // if (lstApuestasExcepcionReunion[j].Apuesta.equalsIgnoreCase(apuesta)) {

                        } else {
                            break;
                        }

                    } // for (int j=0; j<lstApuestasExcepcionReunion.length; j++) {

                    GetApuestasReunionSP_Result oApuesta = new GetApuestasReunionSP_Result();

                    oApuesta.IdApuestasCabecera = lstApuestasReunion[i].IdApuestasCabecera;
                    oApuesta.IdApuestasDetalle = lstApuestasReunion[i].IdApuestasDetalle;
                    oApuesta.Hipodromo = lstApuestasReunion[i].Hipodromo;
                    oApuesta.Carrera = lstApuestasReunion[i].Carrera;
                    oApuesta.Apuesta = lstApuestasReunion[i].Apuesta;
                    oApuesta.Estado = lstApuestasReunion[i].Estado;

                    // A matching exception row supplies the price, percentage, limits and maximum
                    // payout, and is tagged "Excepcion". Every other field always comes from the
                    // normal row.
                    if (indiceExcepcion >= 0) {
                        oApuesta.Valor = lstApuestasExcepcionReunion[indiceExcepcion].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasExcepcionReunion[indiceExcepcion].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasExcepcionReunion[indiceExcepcion].PagoMaximoVale;
                        oApuesta.Grupo = "Excepcion";
                    } else {
                        oApuesta.Valor = lstApuestasReunion[i].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasReunion[i].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasReunion[i].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasReunion[i].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasReunion[i].PagoMaximoVale;
                        oApuesta.Grupo = "Normal";
                    } // if (indiceExcepcion >= 0) {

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

                    // Lists the race and its following leg races while they are positive and
                    // consecutive, up to CarreraPase6. For example, Carrera 3 with Pase2 4, Pase3
                    // 5 and Pase4 0 gives "(3-4-5)". If Pase2 is 0 the string is empty, and Pase7
                    // to Pase9 never appear.
                    if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0 && lstApuestasReunion[i].CarreraPase6 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + "-" + lstApuestasReunion[i].CarreraPase6 + ")";
                    } else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + ")";
                    } else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + ")";
                    } else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + ")";
                    } else if (lstApuestasReunion[i].CarreraPase2 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + ")";
                    } else {
                        oApuesta.PasesString = "";
                    } // if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0 && lstApuestasReunion[i].CarreraPase6 > 0) {

                    alApuestas.add(oApuesta);

                } // if (lstApuestasReunion[i].Estado.equalsIgnoreCase("Habilitada")) {

            } // for (int i=0; i<lstApuestasReunion.length; i++) {

            // The message is only shown when the data is not valid
            return;

        } // if (ok) {

        // Finishing is requested, so accepting the message closes this screen without returning to
        // Apostar5Activity.
        MessageShow1(true, mensajeMostrar, mensajeMostrar2, getResources().getString(R.string.btnAceptar));

    } // GetOrigenDatosFinal()

    /**
     * Non-cancelable one-button dialog. _finActivity decides whether accepting also finishes the
     * activity, and that flag is captured by the listener.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if (_finActivity) {
                            finish();
                        }

                    } // public void onClick(DialogInterface dialog, int id) {
                }); // .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    } // MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive)

    /**
     * Only started after onActivityResult has stored a matching device in Util.mmDeviceBT, which
     * onPreExecute reads for the dialog text. doInBackground always returns true, so the dialog is
     * always dismissed and the result checked.
     */
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialogConnectDeviceBT = new ProgressDialog(Apostar7Activity.this);
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog) {
                } // public void onCancel(DialogInterface dialog) {
            }); // progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener(){
            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        } // protected void onPreExecute(){

        @Override
        protected Boolean doInBackground(Void... params) {
            connectDeviceBT();

            return true;
        } // protected Boolean doInBackground(Void... params) {

        @Override
        protected void onProgressUpdate(Integer... values) {
        } // protected void onProgressUpdate(Integer... values) {

        @Override
        protected void onPostExecute(Boolean result) {
            if (result){
                progressDialogConnectDeviceBT.dismiss();

                connectDeviceBT_Final();
            } // if (result) {

        } // protected void onPostExecute(Boolean result) {

        @Override
        protected void onCancelled() {
        } // protected void onCancelled()

    } // private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Called on the AsyncGrabarBoleto background thread, and its result is left in
     * lstGrabarBoleto.
     */
    public void GrabarBoleto() {
        GrabarBoletoSP();
    } // GrabarBoleto()

    /**
     * Sends the ticket for _hipodromo and _carrera with terminal 0 and type "Boleto", and uses the
     * user name both as netAddress and usuarioCuenta. Any exception, including a missing field in
     * a row, leaves an empty list, which GrabarBoletoFinal reports as not confirmed.
     */
    public void GrabarBoletoSP() {
        String SOAP_ACTION = "http://tempuri.org/GrabarBoletoSP";
        String METHOD_NAME = "GrabarBoletoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("terminal", 0);
            Request.addProperty("usuarioName", _usuario);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", _carrera);
            Request.addProperty("boletoFull", boletoFull);
            Request.addProperty("tipoBoleto", "Boleto");
            Request.addProperty("flujo", "");
            Request.addProperty("idEntidad", 0);
            Request.addProperty("netAddress", _usuario);
            Request.addProperty("usuarioCuenta", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // One result object per response property. Only the first is checked afterwards.
            lstGrabarBoleto = new GrabarBoletoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstGrabarBoleto.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                GrabarBoletoSP_Result reg = new GrabarBoletoSP_Result();

                reg.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                reg.ErrorCode = pii.getPrimitiveProperty("ErrorCode").toString();
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Codigo2 = pii.getPrimitiveProperty("Codigo2").toString();
                reg.Codigo2Descripcion = pii.getPrimitiveProperty("Codigo2Descripcion").toString();
                reg.Codigo3 = pii.getPrimitiveProperty("Codigo3").toString();
                reg.Codigo3Descripcion = pii.getPrimitiveProperty("Codigo3Descripcion").toString();
                reg.Codigo4 = pii.getPrimitiveProperty("Codigo4").toString();
                reg.ProximoBoleto = pii.getPrimitiveProperty("ProximoBoleto").toString();
                reg.Rand = pii.getPrimitiveProperty("Rand").toString();
                reg.NU = pii.getPrimitiveProperty("NU").toString();

                lstGrabarBoleto[i] = reg;
            } // for (int i = 0; i < lstGrabarBoleto.length; i++) {

            Log.i(TAG, LogTAG + "Registros devueltos por (GrabarBoletoSP) -> " + lstGrabarBoleto.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstGrabarBoleto = new GrabarBoletoSP_Result[0];
        } // try

    } // GrabarBoletoSP()

    /**
     * Same pattern as AsyncGetOrigenDatos: the shared pDialog stays up while the ticket is sent,
     * and onPostExecute always runs GrabarBoletoFinal because doInBackground always returns true.
     */
    private class AsyncGrabarBoleto extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            }); // pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        } // protected void onPreExecute() {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                GrabarBoleto();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } // protected Boolean doInBackground(Void... params) {

        @Override
        protected void onProgressUpdate(Integer... values) {
        } // protected void onProgressUpdate(Integer... values) {

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                GrabarBoletoFinal();
            } // if (result) {
        } // protected void onPostExecute(Boolean result) {

        @Override
        protected void onCancelled() {
        } // protected void onCancelled() {

    } // private class AsyncGrabarBoleto extends AsyncTask<Void, Integer, Boolean> {

    /**
     * The ticket counts as accepted only when the first result row's ErrorCode is "OK", ignoring
     * case. A rejected ticket shows the service's Error text and keeps the screen open for another
     * try. An accepted one is printed when possible and the flow always moves on.
     */
    private void GrabarBoletoFinal() {
        boolean ok = true;

        String mensajeMostrar = "";
        String mensajeMostrar2 = "";

        // An empty list comes from a call or parse failure in GrabarBoletoSP.
        if (lstGrabarBoleto.length == 0) {
            ok = false;
            mensajeMostrar = "Jugada NO Confirmada";
        } else if (!lstGrabarBoleto[0].ErrorCode.equalsIgnoreCase("OK")) {
            ok = false;
            mensajeMostrar = lstGrabarBoleto[0].Error;
        } else {
            mensajeMostrar = "Jugada Confirmada !!!";
        } // if (lstGrabarBoleto.length == 0) {

        if (!ok) {
            // Re-enabled so the user can retry, since the confirm button disabled it before
            // sending.
            btnsiguiente.setEnabled(true);
            MessageShow1(false, mensajeMostrar, mensajeMostrar2, getResources().getString(R.string.btnAceptar));
        } else {

            // Printing depends on a live connection made at start-up. Without one, the bet is
            // still confirmed and the next screen opens.
            if (Util.deviceConnectedBT) {
                // The ticket date is fechaActual, taken when the bet is confirmed.
                fechaActual = new Date();
                strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);

                carrera = _carrera;
                // ProximoBoleto, Rand and _vales must be integer strings. A non-numeric value
                // throws here on the UI thread before the next screen opens.
                boleto = Integer.parseInt(lstGrabarBoleto[0].ProximoBoleto);
                rand = Integer.parseInt(lstGrabarBoleto[0].Rand);
                vales = Integer.parseInt(_vales);

                if (switchImprimirBoleto) {
                    ImprimirBoleto("BOLETO", false, carrera, importeDouble, boleto, rand, _apuesta, _composicion, vales, _composicionCantidad);
                } // if (switchImprimirBoleto) {

            } // if (Util.deviceConnectedBT) {

            // Runs after printing returns. ImprimirBoleto catches its own errors, so a failed
            // print does not stop the flow.
            SiguienteActividad2();

        } // if (!ok) {

    } // GrabarBoletoFinal()

    /**
     * Writes one ticket layout straight to Util.mmOutputStream, chosen by _QueImprime_ ignoring
     * case: "BOLETO", "CANCELA" or "PAGO". Any other value prints nothing. This class only passes
     * "BOLETO". Any exception, from parsing or writing, is caught at the end and shown as a toast.
     */
    private void ImprimirBoleto(String _QueImprime_, boolean _Reimpresion_, int _Carrera_, double _Importe_, int _Boleto_, int _Rand_, String _Apuesta_, String _Composicion_, int _Vales_, int _ComposicionCantidad_) {

        try {
            SharedPreferences prefe = this.getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            String razonSocialEmpresa = prefe.getString("RazonSocialEmpresa", "");
            String nombreFantasiaAgenciaEmpresa = prefe.getString("NombreFantasiaAgenciaEmpresa", "");
            String vigenciaBoletosAPagarString = prefe.getString("VigenciaBoletosAPagar", "");
            int vigenciaBoletosAPagar = 0;
            if (!vigenciaBoletosAPagarString.isEmpty()) {
                // An empty preference gives 0. A non-numeric one throws, and the catch below
                // reports it as a print error before anything is written.
                vigenciaBoletosAPagar = Integer.parseInt(vigenciaBoletosAPagarString);
            } else {
                vigenciaBoletosAPagar = 0;
            }
            String terminalString = prefe.getString("Terminal", "");
            int terminal = 0;
            if (!terminalString.isEmpty()) {
                terminal = Integer.parseInt(terminalString);
            } else {
                terminal = 0;
            }
            String descripcionHipodromoAlternativo = prefe.getString("DescripcionHipodromoAlternativo", "");

            // The due date is derived from fechaActual and the validity setting through
            // Util.VariarFecha, then formatted with Util.formatoFecha_ddMMyyyy.
            Date fechaVencimientoBoleto = Util.VariarFecha(fechaActual, 6, vigenciaBoletosAPagar);
            String strFechaVencimientoBoleto = Util.formatoFecha_ddMMyyyy.format(fechaVencimientoBoleto);

            Bitmap bitmap = null;
            byte[] barCode = null;

            if (switchImprimirQR) {
                try {
                    // The QR code holds the ticket number and random code joined by a dash, for
                    // example 1234 and 567 give "1234-567", rendered at 250 by 250. If encoding
                    // fails, barCode stays null.
                    bitmap = Util.TextToBarCodeEncode(this, BarcodeFormat.QR_CODE, _Boleto_ + "-" + _Rand_, 250, 250);
                    barCode = Util.decodeBitmap(bitmap);
                } catch (WriterException e1) {
                    e1.printStackTrace();
                }
            } // if (switchImprimirQR) {

            if (_QueImprime_.equalsIgnoreCase("BOLETO")) {

                String apuestaImpresa = _Apuesta_;

                // Known two-letter bet codes are replaced by their full name. Any other code, such
                // as GS or GT, prints as received.
                if (apuestaImpresa.equalsIgnoreCase("GA")) {
                    apuestaImpresa = "GANADOR";
                } else if (apuestaImpresa.equalsIgnoreCase("PL")) {
                    apuestaImpresa = "PLACE";
                } else if (apuestaImpresa.equalsIgnoreCase("TE")) {
                    apuestaImpresa = "TERCERO";
                } else if (apuestaImpresa.equalsIgnoreCase("EX")) {
                    apuestaImpresa = "EXACTA";
                } else if (apuestaImpresa.equalsIgnoreCase("EC")) {
                    apuestaImpresa = "EXACTA COMBINADA";
                } else if (apuestaImpresa.equalsIgnoreCase("IM")) {
                    apuestaImpresa = "IMPERFECTA";
                } else if (apuestaImpresa.equalsIgnoreCase("IC")) {
                    apuestaImpresa = "IMPERFECTA COMBINADA";
                } else if (apuestaImpresa.equalsIgnoreCase("TR")) {
                    apuestaImpresa = "TRIFECTA";
                } else if (apuestaImpresa.equalsIgnoreCase("TC")) {
                    apuestaImpresa = "TRIFECTA COMBINADA";
                } else if (apuestaImpresa.equalsIgnoreCase("CU")) {
                    apuestaImpresa = "CUATRIFECTA";
                } else if (apuestaImpresa.equalsIgnoreCase("CC")) {
                    apuestaImpresa = "CUATRIFECTA COMBINADA";
                } else if (apuestaImpresa.equalsIgnoreCase("QX")) {
                    apuestaImpresa = "QUINTEX";
                } else if (apuestaImpresa.equalsIgnoreCase("QC")) {
                    apuestaImpresa = "QUINTEX COMBINADO";
                } // if (apuestaImpresa.equalsIgnoreCase("GA")) {

                // The layout starts by writing Util.characterNormalSize, so any size left over
                // from a previous print is reset.
                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg = "";
                int largoTexto = 0;

                // In reprint mode the banner appears three times: at the top, under the ticket
                // type and before the stub header.
                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // The header uses the trade name when set, otherwise the company name. Either is
                // cut to its first 31 characters plus a line feed, so a 40-character name loses
                // its last 9 characters. The banner and the dash rule are 32 characters wide.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                // The alternative racecourse description from preferences takes precedence over
                // _hipodromoDescripcion, with the same 31-character cut.
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                // The ticket id, number and random code, is printed with Util.characterSize17, and
                // normal size is restored right after it.
                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                // Race and terminal share one line, for example "C.3  T.0" for race 3 and terminal
                // 0.
                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                // strFechaActual was set in GrabarBoletoFinal just before this call, so it is the
                // confirmation time.
                msg = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = apuestaImpresa.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = _Composicion_.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Example: 2 vales, 3 combinations and an amount of 250.0 print "2v  (3)  $
                // 250,00".
                msg = ("" + _Vales_).trim() + "v  (" + _ComposicionCantidad_ + ")  " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "--------------------------------" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // The total repeats the single bet amount, since the ticket carries only one bet
                // line.
                msg = "Total: " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "VENCIMIENTO: " + strFechaVencimientoBoleto + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // From here the header and ticket id are printed a second time after the due date,
                // so the lower part of the ticket carries its own identification.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                // Prints each enabled bet's maximum payout two per line and skips GS and GT. For
                // example, GA 1000, GS, PL 500 and TE 300 print "GA 1.000,00  PL 500,00" and then
                // "TE 300,00". The title line prints whenever alApuestas is non-empty, even if
                // every entry is skipped.
                if (switchImprimirPagosMaximosBoleto) {
                    Util.mmOutputStream.write(Util.characterNormalSize);

                    int contador = 0;
                    String linea = "";

                    for (int i = 0; i < alApuestas.size(); i++) {

                        // The title is printed on the first loop pass, so an empty list prints
                        // neither the title nor any payout line.
                        if (i == 0) {
                            msg = "******** Pagos Maximos *********" + "\n";
                            Util.mmOutputStream.write(msg.getBytes());
                            linea = "";
                        }

                        if (alApuestas.get(i).Apuesta.equalsIgnoreCase("GS") || alApuestas.get(i).Apuesta.equalsIgnoreCase("GT")) {
                            continue;
                        }

                        contador = contador + 1;

                        if (linea.isEmpty()) {
                            linea = alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                        } else {
                            linea = linea + "  " + alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                        }

                        // After two entries the line is written and a new one starts. The counter
                        // counts only entries that were not skipped.
                        if (contador >= 2) {
                            contador = 0;
                            msg = linea + "\n";
                            Util.mmOutputStream.write(msg.getBytes());
                            linea = "";
                        } // if (contador >= 2) {

                    } // for (int i = 0; i < alApuestas.size(); i++) {

                    // An odd count leaves one entry pending, and it is written on its own line
                    // here.
                    if (!linea.isEmpty()) {
                        linea = linea + "\n";
                        msg = linea;
                        Util.mmOutputStream.write(msg.getBytes());
                    }

                } // if (switchImprimirPagosMaximosBoleto) {

                if (switchImprimirQR) {
                    // Writes the printer bytes produced by Util.decodeBitmap from the QR image
                    // built at the top.
                    Util.mmOutputStream.write(barCode);
                }

                // Feeds the blank lines set in preferences so the ticket clears the printer before
                // the cut.
                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Only the exact preference values "Corte parcial" and "Corte completo", ignoring
                // case, send a cut command. Anything else, including empty, leaves the paper
                // uncut.
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                } // if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {

                return;
            } // if (_QueImprime_.equalsIgnoreCase("BOLETO")) {

            // Cancellation receipt with the header, ticket id, race, terminal, date, title and
            // amount. It repeats the header and id at the bottom but has no bet details, due date,
            // payouts or QR code.
            if (_QueImprime_.equalsIgnoreCase("CANCELA")) {

                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg = "";
                int largoTexto = 0;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + "" + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Only the amount is printed, in currency format, for example 250.0 as "$ 250,00".
                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                } // if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {

                return;
            } // if (_QueImprime_.equalsIgnoreCase("CANCELA")) {

            // Payment receipt with the same layout as the cancellation one: header, id, race,
            // terminal, date, title and amount, then the header and id again.
            if (_QueImprime_.equalsIgnoreCase("PAGO")) {

                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg = "";
                int largoTexto = 0;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "" + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());
                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31) { largoTexto = 31; }
                    msg = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                // The same trailing feed and cut settings apply to every layout.
                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                } // if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {

                return;
            } // if (_QueImprime_.equalsIgnoreCase("PAGO")) {
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this, "Error al imprimir " + _QueImprime_ + ". " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir " + _QueImprime_ + ". " + e.getMessage());
        } // try

    } // ImprimirBoleto

    /**
     * Closes the printer connection, which also switches Bluetooth off, then reopens
     * Apostar5Activity with the extras it needs. _vales and _importe are not passed back.
     */
    private void SalirActividad() {

        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            } // try
        }

        Intent frm = new Intent(this, Apostar5Activity.class);

        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);
        frm.putExtra("_composicion", _composicion);
        frm.putExtra("_composicionCantidad", _composicionCantidad);

        startActivity(frm);

        finish();

    } // SalirActividad()

    /**
     * Starts the background ticket submission. The confirm handler must set boletoFull before this
     * call.
     */
    private void SiguienteActividad() {

        progressTask("GrabarBoleto");

    } // SiguienteActividad()

    /**
     * Opens Apostar8Activity with every extra received plus _saldoFinal. _saldoCuenta is still the
     * value from the intent, not the balance fetched from the service.
     */
    private void SiguienteActividad2() {

        Intent frm = new Intent(this, Apostar8Activity.class);

        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);
        frm.putExtra("_composicion", _composicion);
        frm.putExtra("_composicionCantidad", _composicionCantidad);
        frm.putExtra("_vales", _vales);
        frm.putExtra("_importe", _importe);
        frm.putExtra("_saldoFinal", saldoFinal);

        startActivity(frm);

        // This screen finishes, so going back from the next screen does not return to this
        // confirmation.
        finish();
    } // SiguienteActividad2()

} // public class Apostar7Activity extends AppCompatActivity {
