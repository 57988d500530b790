/*
 * Lets an operator cancel a betting ticket by its number and rand, typed in or scanned as one
 * "number-rand" code, and prints a cancellation slip on a Bluetooth printer. onCreate sends to the
 * track picker when no track is set. Otherwise it starts an account check, reads the printer
 * settings and, if printing is on, finds the paired printer and connects to it in the background.
 * AsyncTarea runs one of two SOAP calls. The field opcionWS chooses which: "Get" checks the
 * account and "Set" cancels the ticket. The matching Final method then handles the result on the
 * UI thread. The socket, its streams and the connection flags are static fields in Util, which
 * closeBT, the reader thread and ImprimirBoleto all share.
 */
package app.pact.com.svptrm;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CancelaActivity extends AppCompatActivity {
    /**
     * Every log line uses this tag. LogTAG is loaded from resources only in the else branch of
     * onCreate, so when _hipodromo is 0 the lifecycle logs that follow carry an empty prefix.
     */
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * These are filled from the launching intent's extras. _numeroConexion and _usuario go into
     * both SOAP requests and _hipodromo into the cancel request. _hipodromoDescripcion is printed
     * on slips when no alternative track description is stored.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;

    private TextView lbltitulo;
    private TextView txtboleto;
    private TextView txtrand;
    private Button btnaplicar;
    private Button btnlimpiar;
    private Button btnsalir;
    private Button btnscanbarcode;

    /**
     * These are set from the text fields only after both parse as ints. CancelarBoletoSP sends
     * them, and the printed slips and QR text reuse them, so they must be assigned before opcionWS
     * is switched to "Set".
     */
    private int boleto = 0;
    private int rand = 0;

    /**
     * This holds the raw response of whichever SOAP call ran last. Both calls overwrite it before
     * converting it into their own typed array.
     */
    private SoapObject resultObject;
    private ProgressDialog pDialog;
    private ProgressDialog progressDialogConnectDeviceBT;
    /**
     * A new task and a new progress dialog are created on every progressTask call, because an
     * AsyncTask instance can be executed only once.
     */
    private AsyncTarea task;
    private AsyncConnectDeviceBT taskConnectDeviceBT;
    /**
     * Chooses the work AsyncTarea does: "Get" runs GetCuentasSP and "Set" runs CancelarBoletoSP.
     * doInBackground and onPostExecute both read it, so it must not change while a task is
     * running. Any other value makes the task only show and then close its spinner.
     */
    private String opcionWS = "";

    /**
     * onActivityResult dispatches on these request codes. The barcode scanner is started with a
     * literal 0, so none of these constants may be 0.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int PERMISSION_REQUEST_CODE = 200; //Permisos para acceder a la cámara

    /**
     * State of the reader thread started by beginListenForData. readBuffer collects the bytes of
     * the current incoming line, up to 1024, and readBufferPosition counts how many are stored.
     */
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //UUID estándar de SPP

    /**
     * Timestamp printed on slips; ImprimirBoleto also derives the expiry date from it. It starts
     * at activity creation and is replaced only when a cancellation is confirmed with a printer
     * connected, so the reprint path prints the time of the last confirmed cancel on this screen.
     */
    private Date fechaActual=new Date();
    private String strFechaActual="";

    /**
     * These are decoded in onCreate from string preferences. Each is true only when the stored
     * text equals "1", ignoring case, so a missing key reads as false.
     */
    private boolean switchImpresora;
    private boolean switchImprimirBoleto;
    private boolean switchImprimirPago;
    private boolean switchImprimirCancela;
    private boolean switchImprimirQR;
    private boolean switchImprimirPagosMaximosBoleto;
    /**
     * Raw strings read from the "Impresora" preferences, with "" as the default for every missing
     * key. The printer name must match a paired device's name exactly, and the cut setting is
     * compared with two fixed labels in ImprimirBoleto.
     */
    private String nombreImpresoraSharedPreferences;
    private String switchImpresoraSharedPreferences;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;
    /**
     * Blank lines fed at the end of a slip before the paper cut. It is 2 when no preference is
     * stored and otherwise comes from the first character of the stored text.
     */
    private int lineasBlancoFinalTicket = 0;

    /**
     * Both are copied from the first account row in GetCuentasSPFinal. The screen stays usable
     * only when usuarioActivo equals "Si", ignoring case. Otherwise the motivo text is shown as
     * the reason for closing.
     */
    private String usuarioActivo="";
    private String usuarioActivoMotivo="";

    /**
     * Each array holds the converted rows of its SOAP call. null means the call failed or has not
     * yet run, and an empty array means the service returned no rows. The Final methods only look
     * at index 0.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.CancelarBoletoSP_Result[] lstCancelarBoleto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Recupero los parametros
        Bundle b = getIntent().getExtras();
        // Precondition: the launching intent must carry extras, because b is used without a null
        // check. A missing int key reads as 0 and a missing string key as null.
        _numeroConexion = b.getInt("_numeroConexion");
        _title = b.getString("_title");
        _usuario = b.getString("_usuario");
        _hipodromo = b.getInt("_hipodromo");
        _hipodromoDescripcion = b.getString("_hipodromoDescripcion");
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancela);

        //Si no hay hipodromo debo pedir que lo ingrese
        if (_hipodromo == 0) {
            // A missing _hipodromo extra also reads as 0 and ends up here. SiguienteActividad
            // opens the track picker, passing "CancelaActivity" as the next screen, and finishes
            // this one. No listeners, printer setup or account check happen on this path.
            SiguienteActividad("PedirHipodromoActivity");
        } else {

            // The account check starts before the views and settings below are set up.
            // onPostExecute is posted to the main thread, which is still busy in onCreate, so
            // GetCuentasSPFinal always runs after the rest of this method has finished.
            opcionWS = "Get";
            progressTask();

            //Inicializo los objetos
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
            Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

            LogTAG = getResources().getString(R.string.LogTAG);

            lbltitulo = (TextView) findViewById(R.id.lblTitulo);
            txtboleto = (TextView) findViewById(R.id.txtBoleto);
            txtrand = (TextView) findViewById(R.id.txtRand);
            btnaplicar = (Button) findViewById(R.id.btnAplicar);
            btnlimpiar = (Button) findViewById(R.id.btnLimpiar);
            btnsalir = (Button) findViewById(R.id.btnSalir);
            btnscanbarcode = (Button) findViewById(R.id.btnScanBarcode);

            //Cargo el titulo
            lbltitulo.setText("Cancela");

            // Focus starts on the ticket number field so the operator can type at once.
            txtboleto.requestFocus();

            //CATCH ON CLICK FOR EVERY BUTTON

            //SALIR
            btnsalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Closes the printer link, if there is one, before finishing, so the socket
                    // and streams in Util are released while the activity still exists.
                    SalirActividad();
                }
            });

            //LIMPIAR
            btnlimpiar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears both inputs but leaves the fields boleto and rand unchanged. Later
                    // code only rereads them after a fresh parse in the apply handler.
                    txtboleto.setText("");
                    txtrand.setText("");
                    txtboleto.requestFocus();
                }
            });

            //APLICAR
            btnaplicar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    //Valido los datos ingresados
                    String mensajeMostrar="";
                    // The checks run in order and only the first failure is reported. With both
                    // fields empty, the user sees only the ticket number message.
                    boolean ok=true;

                    String stBoleto =  txtboleto.getText().toString();
                    String stRand =  txtrand.getText().toString();

                    if (stBoleto.isEmpty()) {
                        ok=false;
                        mensajeMostrar="Debe ingresar 'Nº de Boleto'";
                    } else if (stRand.isEmpty()) {
                        ok=false;
                        mensajeMostrar="Debe ingresar el 'Rand'";
                    }

                    if (ok) {
                        try {
                            // parseInt accepts a leading sign, so "-5" passes. Non-digits or a
                            // value outside int range throw NumberFormatException. Both values are
                            // assigned only after both parse, so a failure leaves the previous
                            // boleto and rand in place.
                            int boletoIngresado = Integer.parseInt(txtboleto.getText().toString());
                            int randIngresado = Integer.parseInt(txtrand.getText().toString());
                            boleto = boletoIngresado;
                            rand = randIngresado;
                        } catch (NumberFormatException ex) {
                            ok = false;
                            mensajeMostrar = "Formato no válido de ticket";
                        }
                    }

                    if (ok) {
                        // The cancel request goes out only after validation passes. The
                        // non-cancelable spinner shown by progressTask blocks further taps until
                        // the reply has been handled.
                        opcionWS = "Set";
                        progressTask();
                    } else {
                        // Passing false keeps the activity open after the message, so the user can
                        // correct the input.
                        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    }
                }
            });

            //SCAN BARCODE
            btnscanbarcode.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The scanner opens only when camera permission is already granted. Otherwise
                    // the permission is requested, and the user has to tap the scan button again
                    // once it is granted.
                    if(VerificarPermisosCamara()){
                        scanBarcode(v);
                    }else{
                        requerirPermisosCamara();
                    }
                }
            });


            //Recupero datos de la Impresora
            SharedPreferences prefeSettingsImpresora =  getSharedPreferences("Impresora", Context.MODE_PRIVATE);
            // Every read uses "" as its default, so a device that has never saved printer settings
            // ends up with printing off, no printer name and no paper cut.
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
                // Only the first character is parsed, so "3" gives 3 and "12" gives 1. A stored
                // value whose first character is not a digit throws NumberFormatException here, in
                // onCreate.
                lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0,1));
            } else {
                lineasBlancoFinalTicket = 2;
            }

            // Each switch below follows the same rule: true only for the text "1", ignoring case.
            // Any other text, including the "" default, gives false.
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

            //Inicializo
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;

            //Si la impresora está marcada
            if (switchImpresora) {
                // EnableOpenBT asks to switch Bluetooth on when it is off. The printer search and
                // connection run from the REQUEST_ENABLE_BT result, after the user accepts or
                // straight away when the adapter is already on.
                EnableOpenBT(); //Esto permite conectarse al BT de la impresora
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume only log the lifecycle step.
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed() {
        // SalirActividad closes the printer link and calls finish before the default back handling
        // runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // closeBT clears deviceConnectedBT, so after a normal exit through SalirActividad this
        // check skips a second close. It still closes the link when the system destroys the
        // activity in some other way.
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        Log.i(TAG, LogTAG +"onDestroy()");
    }

    //--------------------------------------------------------------------------------------------

    //Abre el escáner de código de barras
    private void scanBarcode(View v) {
        // The result comes back in onActivityResult under request code 0, where the scanned value
        // is read from the "barcode" extra.
        Intent intent = new Intent(this, ScanBarcodeActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Starts, and restarts, the printer connection; the retry dialog calls it too. When Bluetooth
     * is off it asks the system to turn it on, and the answer arrives in onActivityResult as
     * REQUEST_ENABLE_BT. When Bluetooth is already on it calls onActivityResult directly with
     * RESULT_OK and null data, so the same paired-device search runs at once.
     */
    private void EnableOpenBT() {

        //Inicializo
        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;
        
        // getDefaultAdapter returns null on devices without Bluetooth. The adapter is stored in
        // Util so that closeBT and the connect path use the same instance.
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Util.mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else {
            if (!Util.mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth,
                        REQUEST_ENABLE_BT);
            } else {
                onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Tears down in the reverse order of setup, closing the streams before the socket. Setting
     * stopWorker first makes the reader thread leave its loop at the next check. Every exception
     * is caught inside the try, so callers never receive the IOException named in the signature
     * from this body.
     */
    void closeBT() throws IOException {
        try {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            Util.stopWorker = true;

            if (Util.mmOutputStream != null)
                Util.mmOutputStream.close();

            if (Util.mmInputStream != null)
                Util.mmInputStream.close();

            if (Util.mmSocketBT != null)
                Util.mmSocketBT.close();

            // This switches Bluetooth off for the whole device. Once the adapter has finished
            // turning off, a later EnableOpenBT finds it disabled and asks the user to enable it
            // again.
            if (Util.mBluetoothAdapter != null)
                Util.mBluetoothAdapter.disable();
            
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Starts a background thread that watches the printer's input stream and splits incoming bytes
     * into lines at '\n'. It reads only what available() reports, so the read call does not wait
     * for more data. The thread stops when interrupted, when closeBT sets stopWorker, or when a
     * read throws.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // stopWorker is a shared static flag. Both closeBT and an IOException on this
                    // thread set it, and either one ends the loop.
                    while (!Thread.currentThread().isInterrupted()
                            && !Util.stopWorker) {
                        try {
                            int bytesAvailable = Util.mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // A newline completes a line. Bytes 0 to readBufferPosition-1
                                    // are copied out and the position resets for the next line.
                                    // The newline itself is never stored in the buffer.
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                                encodedBytes.length);
                                        new String(encodedBytes,
                                                "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        // Bytes beyond the 1024th of a single line are dropped
                                        // instead of overflowing the buffer. For example, a
                                        // 1100-byte line keeps only its first 1024 bytes.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A failed read stops this thread only. The socket and the connected
                            // flag stay as they are until closeBT runs.
                            Util.stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncConnectDeviceBT worker thread because connect() blocks. It opens an RFCOMM
     * socket to Util.mmDeviceBT with the uuid field, connects, publishes both streams through Util
     * and starts the reader. deviceConnectedBT becomes true only after every step succeeds.
     */
    private void connectDeviceBT()
    {
        try
        {
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before connecting because an ongoing device scan slows
            // Bluetooth connections down.
            Util.mBluetoothAdapter.cancelDiscovery();
            // This call blocks until the link is up or fails. A failure throws IOException and
            // goes to the catch below.
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();
            beginListenForData();
            Util.deviceConnectedBT = true;

        }catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", e);
            Log.e(TAG, "Could Not Connect To Socket" + e.getMessage());

            //Inicializo
            try {
                // closeBT resets the flags and streams, so a failed attempt leaves no half-open
                // socket. It also turns the adapter off, so retrying will ask the user to enable
                // Bluetooth again.
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread after the connection attempt. When it failed, the operator can retry
     * or carry on without a printer.
     */
    private void connectDeviceBT_Final() {

        if (!Util.deviceConnectedBT) {
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
        }
    }

    /**
     * The dialog is non-cancelable, so the operator must pick a button. The positive button
     * restarts the whole sequence through EnableOpenBT. The negative one leaves deviceConnectedBT
     * false, so every later print step is skipped.
     */
    private void MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        EnableOpenBT();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // Request code 0 comes from the scanner, REQUEST_ENABLE_BT from the enable prompt or the
        // direct call in EnableOpenBT, and REQUEST_CONNECT_DEVICE is accepted with no action.
        switch (mRequestCode) {

            case 0:
                // The scanner's result code is compared with CommonStatusCodes.SUCCESS, not with
                // RESULT_OK. The Barcode is read from the parcelable extra "barcode".
                if (mResultCode == CommonStatusCodes.SUCCESS) {
                    if (mDataIntent != null) {

                        Barcode barcode = mDataIntent.getParcelableExtra("barcode");
                        ProcesarResultadoScanBarcode(barcode);
                    }
                }

                break;

            case REQUEST_CONNECT_DEVICE:
                break;

            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    Util.deviceFoundBT = false;
                    // Only devices that are already paired are searched, so the printer must be
                    // paired in the system settings first. Names are compared exactly, with case,
                    // against the stored printer name, and the first match wins.
                    Set<BluetoothDevice> mPairedDevices = Util.mBluetoothAdapter.getBondedDevices();
                    if (mPairedDevices.size() > 0) {
                        for (BluetoothDevice mDevice : mPairedDevices) {

                            if (nombreImpresoraSharedPreferences.equals(mDevice.getName())) {
                                Util.mmDeviceBT = mDevice;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }

                    // The connection is made through an AsyncTask because connect() blocks and
                    // must stay off the UI thread. The retry dialog appears from its
                    // onPostExecute.
                    if (Util.deviceFoundBT) {
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();

                    } else {
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");

                        //Inicializo
                        try {
                            // Resetting state here also turns the adapter off through closeBT.
                            closeBT();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }


                } else {
                    // When the user refuses to enable Bluetooth, deviceConnectedBT stays false and
                    // the screen works without printing.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }

                break;

            default:
                break;

        }
    }
    
    /**
     * Fills both fields from a scanned "number-rand" value and submits them. "12345-678" splits
     * into "12345" and "678". split drops trailing empty parts, so "123-" gives one item and is
     * rejected here. "-123" gives two items with an empty ticket number, and the apply click then
     * reports the missing ticket number.
     */
    private void ProcesarResultadoScanBarcode(Barcode barcode) {

        //Formato esperado: BOLETO-RAND
        String[] items = barcode.displayValue.split("-");
        if (items.length == 2) {
            txtboleto.setText(items[0]);
            txtrand.setText(items[1]);

            // The click runs the same validation and cancel call as a manual tap. If the parts are
            // not digits, the click shows a format message.
            btnaplicar.performClick(); //Dejo el auto performClick();
        } else {
            MessageShow1(false, "Formato no válido de ticket", "", getResources().getString(R.string.btnAceptar));
        }
    }

    //----------------------------------------------------------------------------------------------

    //Progress Task
    private void progressTask() {
        // A new dialog is made for every task because onPreExecute configures and shows pDialog
        // and onPostExecute dismisses it.
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    //CONEXION AL WS PARA CARGAR LA LISTA DE CUENTAS
    public void GetCuentasSP(){
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // identificacion is sent as null, so the account is selected by numeroConexion and
            // usuario.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 build the request in the form that ASP.NET web services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // The array is sized to the number of rows in the response. A reply with no rows gives
            // an empty array, which GetCuentasSPFinal handles the same way as a failure.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();
                // The numeric fields are parsed here. One non-numeric value throws and discards
                // the whole list, not just that row.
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
                // parseDouble always expects '.' as the decimal separator, whatever the device
                // locale, so "1500.75" parses but "1500,75" throws.
                cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                cuentas.Banco = pii.getPrimitiveProperty("Banco").toString();
                cuentas.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                cuentas.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                cuentas.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                cuentas.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                cuentas.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                cuentas.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                cuentas.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();

                cuentas.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                cuentas.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                cuentas.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                cuentas.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                cuentas.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                cuentas.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i] = cuentas;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);

        } catch (Exception ex) {
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //Una vez finalizado, si hubo error o el resultado, decido qué hacer
    private void GetCuentasSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

        usuarioActivo = "";
        usuarioActivoMotivo = "";
        if (lstCuentas != null && lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas == null || lstCuentas.length == 0) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        if (!ok) {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Runs on AsyncTarea's worker thread and sends the cancel request for the parsed boleto and
     * rand. terminal, carrera and terminalUserSupervisor go out as 0, nu and nu2 as empty strings,
     * and both user fields carry _usuario.
     */
    private void CancelarBoletoSP() {
        String SOAP_ACTION = "http://tempuri.org/CancelarBoletoSP";
        String METHOD_NAME = "CancelarBoletoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        //Descarto el resultado de una operación anterior
        lstCancelarBoleto = null;

        // Any failure in the try sets lstCancelarBoleto back to null, so CancelarBoletoFinal never
        // sees a half-built array.
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("terminal", 0);
            Request.addProperty("usuarioName", _usuario);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", 0);
            Request.addProperty("boleto", boleto);
            Request.addProperty("rand", rand);
            Request.addProperty("nu", "");
            Request.addProperty("terminalUserSupervisor", 0);
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("nu2", "");
                    
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Every field is kept as a string. CancelarBoletoFinal parses ErrorCode,
            // CarreraCancela and ImporteBoleto only on the path that needs them.
            lstCancelarBoleto = new Clases.CancelarBoletoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCancelarBoleto.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.CancelarBoletoSP_Result reg = new Clases.CancelarBoletoSP_Result();
                reg.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                reg.ErrorCode = pii.getPrimitiveProperty("ErrorCode").toString();
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Codigo2 = pii.getPrimitiveProperty("Codigo2").toString();
                reg.Codigo2Descripcion = pii.getPrimitiveProperty("Codigo2Descripcion").toString();
                reg.Codigo3 = pii.getPrimitiveProperty("Codigo3").toString();
                reg.Codigo3Descripcion = pii.getPrimitiveProperty("Codigo3Descripcion").toString();
                reg.Codigo4 = pii.getPrimitiveProperty("Codigo4").toString();
                reg.ImporteBoleto = pii.getPrimitiveProperty("ImporteBoleto").toString();
                reg.HipodromoCancela = pii.getPrimitiveProperty("HipodromoCancela").toString();
                reg.CarreraCancela = pii.getPrimitiveProperty("CarreraCancela").toString();
                reg.ProximoBoleto = pii.getPrimitiveProperty("ProximoBoleto").toString();
                reg.Rand = pii.getPrimitiveProperty("Rand").toString();
                reg.NU = pii.getPrimitiveProperty("NU").toString();
                reg.NU2 = pii.getPrimitiveProperty("NU2").toString();

                lstCancelarBoleto[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (CancelarBoletoSP) -> " + lstCancelarBoleto.length);

        } catch (Exception ex) {
            lstCancelarBoleto = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after CancelarBoletoSP. With no row, it reports "Operación NO
     * Realizada". A non-empty ErrorCode is an error, and its Error text is shown. An empty
     * ErrorCode confirms the cancel, which prints the slip if enabled and then clears the form.
     */
    private void CancelarBoletoFinal() {
        boolean ok = true;
        int errorCode = 0;
        String mensajeMostrar = "";

        if (lstCancelarBoleto == null || lstCancelarBoleto.length == 0) {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        } else if (!lstCancelarBoleto[0].ErrorCode.isEmpty()) {
            ok = false;
            errorCode = Integer.parseInt(lstCancelarBoleto[0].ErrorCode);
            // Error code 18 is the only one that offers a reprint, and only while a printer is
            // connected. Without a printer, errorCode is reset to 0 so the plain one-button
            // message is used. For example, ErrorCode "18" with no printer shows the service's
            // Error text plus ".\nNo hay una impresora conectada".
            if (errorCode == 18) {
                if (Util.deviceConnectedBT) {
                    mensajeMostrar = lstCancelarBoleto[0].Error + ".\n¿Reimprimir el ticket?";
                } else {
                    errorCode = 0;
                    mensajeMostrar = lstCancelarBoleto[0].Error + ".\nNo hay una impresora conectada";
                }
            } else {
                mensajeMostrar = lstCancelarBoleto[0].Error;
            }

        } else {
            mensajeMostrar = "Operación Confirmada !!!";
        }

        if (!ok) {
            if (errorCode == 18) {
                MessageShowPositiveNegative( mensajeMostrar, "",getResources().getString(R.string.btnAceptar), getResources().getString(R.string.btnCancelar));
            } else {
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        } else {
            
            // Both values come from the service as text. parseDouble needs '.' as the decimal
            // separator, so "150.5" parses and prints as "$ 150,50" on the slip.
            int carrera = Integer.parseInt(lstCancelarBoleto[0].CarreraCancela);
            double importeDouble = Double.parseDouble(lstCancelarBoleto[0].ImporteBoleto);

            // The CANCELA layout of ImprimirBoleto does not use the bet, composition or voucher
            // arguments, so they are passed empty or as zero.
            String apuesta = "";
            String composicion = "";
            int vales = 0;
            int composicionCantidad = 0;
            if (Util.deviceConnectedBT) {
                // fechaActual is taken when the cancellation is confirmed, so the slip carries
                // that timestamp.
                fechaActual = new Date();
                strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                if (switchImprimirCancela) {
                    ImprimirBoleto("CANCELA", false, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                }
            }
            
            // show() does not block, so the click below clears the fields while the confirmation
            // is still on screen.
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));

            btnlimpiar.performClick();  //Dejo el auto performClick();
        }
    }

    /**
     * Used only for error code 18. The positive button prints a CANCELA slip from the current
     * reply's first row, reusing boleto and rand from this attempt. It formats fechaActual without
     * renewing it. The negative button closes the dialog and keeps the fields filled.
     */
    private void MessageShowPositiveNegative(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        
                        int carrera = Integer.parseInt(lstCancelarBoleto[0].CarreraCancela);
                        double importeDouble = Double.parseDouble(lstCancelarBoleto[0].ImporteBoleto);

                        String apuesta = "";
                        String composicion = "";
                        int vales = 0;
                        int composicionCantidad = 0;
                        if (Util.deviceConnectedBT) {
                            // Unlike the confirmed path, fechaActual is not renewed here, so the
                            // reprint shows the time of the last confirmed cancel on this screen,
                            // or the activity's creation time if there was none.
                            strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                            if (switchImprimirCancela) {
                                ImprimirBoleto("CANCELA", false, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                            }
                        }

                        btnlimpiar.performClick();  //Dejo el auto performClick();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shows one non-cancelable message with a single button, so Back cannot dismiss it. When
     * _finActivity is true, tapping the button also finishes the activity.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        if (_finActivity)
                            finish();
                    }
                });
        builder.create();
        builder.show();
    }
    
    /**
     * Every exit in this class goes through here, apart from the finish calls in MessageShow1 and
     * SiguienteActividad, so that the printer link is closed before leaving.
     */
    private void SalirActividad() {
        
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        finish();
    }

    /**
     * Only the name "PedirHipodromoActivity" is handled; any other name does nothing. The track
     * picker gets the connection, title and user, an empty _salirActividad, and "CancelaActivity"
     * as _siguienteActividad. This activity then finishes so that it is not left underneath.
     */
    private void SiguienteActividad(String siguienteActividad) {

        if (siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "CancelaActivity");
            startActivity(frm);

            finish();
        }
    }
    
    //***************************************************************************************** */
    private void ImprimirBoleto(String _QueImprime_, boolean _Reimpresion_, int _Carrera_, double _Importe_, int _Boleto_, int _Rand_, String _Apuesta_, String _Composicion_, int _Vales_, int _ComposicionCantidad_) {

        try
        {
            String msg = "";

            //Recupero datos de la empresa
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            String razonSocialEmpresa = prefeParametros.getString("RazonSocialEmpresa", "");
            String nombreFantasiaAgenciaEmpresa = prefeParametros.getString("NombreFantasiaAgenciaEmpresa", "");
            String vigenciaBoletosAPagarString = prefeParametros.getString("VigenciaBoletosAPagar", "");
            int vigenciaBoletosAPagar = 0;
            if (!vigenciaBoletosAPagarString.isEmpty()) {
                vigenciaBoletosAPagar = Integer.parseInt(vigenciaBoletosAPagarString);
            }

            String terminalString = prefeParametros.getString("Terminal", "");
            int terminal = 0;
            if (!terminalString.isEmpty()) {
                terminal = Integer.parseInt(terminalString);
            }

            String descripcionHipodromoAlternativo = prefeParametros.getString("DescripcionHipodromoAlternativo", "");

            //VIGENCIA
            Date fechaVencimientoBoleto = Util.VariarFecha(fechaActual, Calendar.DAY_OF_YEAR, vigenciaBoletosAPagar);
            String strFechaVencimientoBoleto = Util.formatoFecha_ddMMyyyy.format(fechaVencimientoBoleto);

            //QR CODE
            byte[] barCode = null;
            Bitmap bitmap;
            // The QR encodes "boleto-rand", the same format ProcesarResultadoScanBarcode splits,
            // so a printed code can be scanned back into this screen. A WriterException leaves
            // barCode null, and only the BOLETO layout writes barCode.
            if (switchImprimirQR) {
                try {
                    bitmap = Util.TextToBarCodeEncode(this, BarcodeFormat.QR_CODE, _Boleto_ + "-" + _Rand_, 250, 250);
                    barCode = Util.decodeBitmap(bitmap);

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            //BOLETO-EMITIDO
            if (_QueImprime_.equalsIgnoreCase("BOLETO")) {
                // Two-letter bet codes are replaced by their full names. Any code not listed is
                // printed as given, after trim.
                String apuestaImpresa = _Apuesta_;
                if (apuestaImpresa.equalsIgnoreCase("GA")) {
                    apuestaImpresa = "GANADOR";
                }
                else if (apuestaImpresa.equalsIgnoreCase("PL")) {
                    apuestaImpresa = "PLACE";
                }
                else if (apuestaImpresa.equalsIgnoreCase("TE")) {
                    apuestaImpresa = "TERCERO";
                }
                else if (apuestaImpresa.equalsIgnoreCase("EX")) {
                    apuestaImpresa = "EXACTA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("EC")) {
                    apuestaImpresa = "EXACTA COMBINADA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("IM")) {
                    apuestaImpresa = "IMPERFECTA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("IC")) {
                    apuestaImpresa = "IMPERFECTA COMBINADA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("TR")) {
                    apuestaImpresa = "TRIFECTA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("TC")) {
                    apuestaImpresa = "TRIFECTA COMBINADA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("CU")) {
                    apuestaImpresa = "CUATRIFECTA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("CC")) {
                    apuestaImpresa = "CUATRIFECTA COMBINADA";
                }
                else if (apuestaImpresa.equalsIgnoreCase("QX")) {
                    apuestaImpresa = "QUINTEX";
                }
                else if (apuestaImpresa.equalsIgnoreCase("QC")) {
                    apuestaImpresa = "QUINTEX COMBINADO";
                }

                // The BOLETO layout prints a header, the ticket line in the larger size, race,
                // terminal and time, the title, bet details, total and expiry, and then a repeated
                // stub with the QR.
                Util.mmOutputStream.write(Util.characterNormalSize);

                // With _Reimpresion_ true, the reprint banner appears three times: at the top,
                // after the title and before the stub.
                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                int largoTexto = 0;
                // Each name is cut to 31 characters so it fits on one line, so a 40-character name
                // prints only its first 31. NombreFantasiaAgenciaEmpresa is used when present;
                // otherwise RazonSocialEmpresa is used.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                // Util.characterSize17 switches the printer to the larger text size for the ticket
                // line, and characterNormalSize switches it back. For example, ticket 12345 with
                // rand 678 prints "B.12345-678".
                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = apuestaImpresa.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = _Composicion_.trim() + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // The voucher line joins count, composition quantity and amount. For example, 2
                // vouchers, quantity 6 and 120 print "2v  (6)  $ 120,00".
                msg = ("" + _Vales_).trim() + "v  (" + "" + _ComposicionCantidad_ + ")  " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                //IMPORTE
                msg = "--------------------------------\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "Total: " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n"; 
                Util.mmOutputStream.write(msg.getBytes());

                //VIGENCIA
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "VENCIMIENTO: " + strFechaVencimientoBoleto + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // The stub repeats the header names and the ticket line, so it still identifies
                // the ticket on its own.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                //QR CODE
                if (switchImprimirQR) {
                    // The encoded QR bytes follow the stub's ticket line.
                    Util.mmOutputStream.write(barCode);
                }

                // The blank lines feed the paper past the cutter. Then the cut is made only when
                // the stored setting equals "Corte parcial" or "Corte completo", ignoring case;
                // any other value leaves the paper uncut.
                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                //CORTAR-PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

            } else if (_QueImprime_.equalsIgnoreCase("CANCELA")) {

                // The CANCELA layout has no QR, no expiry date and no reprint banner. It prints
                // the header, the ticket line, race, terminal and time, the title, the formatted
                // amount, and a repeated stub.
                Util.mmOutputStream.write(Util.characterNormalSize);

                int largoTexto = 0;
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";    //IMPORTE
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                //CORTAR-PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

            } else if (_QueImprime_.equalsIgnoreCase("PAGO")) {
                
                // The PAGO layout has the same lines as CANCELA. Its title prints _QueImprime_ as
                // passed, so "pago" prints in lowercase because the branch check ignores case.
                Util.mmOutputStream.write(Util.characterNormalSize);

                int largoTexto = 0;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";  //IMPORTE
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto ) + "\n";
                } else  {
                    largoTexto = razonSocialEmpresa.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = descripcionHipodromoAlternativo.substring(0, largoTexto ) + "\n";
                } else {
                    largoTexto = _hipodromoDescripcion.length();
                    largoTexto = largoTexto > 31 ? 31 : largoTexto;
                    msg = _hipodromoDescripcion.substring(0, largoTexto ) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                //CORTAR-PAPEL
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                }
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }

            }

        }
        catch (Exception e) {
            // Catching here keeps a printer or settings failure from crashing the screen. The
            // cancellation itself has already been confirmed by the service at this point.
            e.printStackTrace();
            Toast.makeText(this, "Error al imprimir " + _QueImprime_ + ". " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir " + _QueImprime_ + ". " + e.getMessage());
        }
    }

    //***************************************************************************************** */

    //MANEJAR LOS PERMISOS DE LA CAMARA
    private boolean VerificarPermisosCamara(){
        // The camera permission is checked before each scan and is not cached, so a permission
        // revoked in the system settings is noticed the next time.
        int result = ContextCompat.checkSelfPermission(this, CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requerirPermisosCamara(){
        ActivityCompat.requestPermissions(this, new String[]{CAMERA},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * A denied request, or an empty result array from an interrupted request, shows an explanation
     * whose OK button asks again. The SDK_INT checks limit the repeat request to Android 6.0 (API
     * 23) and later, where permissions are granted at runtime. A granted result does nothing, so
     * the user taps scan again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Si el permiso fue denegado, vuelvo a pedirlo
        if (requestCode == PERMISSION_REQUEST_CODE
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel("You need to allow access permissions",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requerirPermisosCamara();
                            }
                        }
                    });
        }
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog and no further request is
     * made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Runs the SOAP call selected by opcionWS on a worker thread and then its Final method on the
     * UI thread. The result is always true, so the spinner is always dismissed. Failures are
     * reported through the null arrays that the SOAP methods leave, not through this result.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            // The listener is empty and the dialog is non-cancelable, so the spinner stays until
            // onPostExecute dismisses it.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;

            try {

                // Both SOAP methods catch their own exceptions, so this outer catch only receives
                // errors raised outside them.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSP();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    CancelarBoletoSP();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                pDialog.dismiss();

                // The Final method runs only after the spinner is dismissed, so its dialogs are
                // not shown under the progress dialog.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSPFinal();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    CancelarBoletoFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Connects to the printer on a worker thread behind a spinner that names the device, then
     * offers a retry on the UI thread. Util.mmDeviceBT must be set before execute, because
     * onPreExecute reads its name and address.
     */
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            progressDialogConnectDeviceBT = new ProgressDialog(CancelaActivity.this);
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                }
            });

            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            // The message shows the name and address of the paired device that was matched in
            // onActivityResult.
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;

            // connectDeviceBT reports failure only through Util.deviceConnectedBT. That is why the
            // result here is always true, and connectDeviceBT_Final checks the flag itself.
            connectDeviceBT();

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                progressDialogConnectDeviceBT.dismiss();
                // The spinner closes before the retry dialog opens, so the dialog is not shown
                // under it.
                connectDeviceBT_Final();
            }

        }

        @Override
        protected void onCancelled() {
        }
    }


}
