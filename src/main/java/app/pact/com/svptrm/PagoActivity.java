/*
 * Lets the user pay out a ticket in two web-service round trips, with an optional payment receipt
 * printed over Bluetooth. When the screen opens it loads the user's account through GetCuentasSP.
 * If printing is switched on, it also looks up a paired printer by its saved name and connects to
 * it on a background task. Each press of the apply button sends boleto and rand to PagarBoletoSP:
 * first with tipoEjecucion "INFO" to show the amount to pay, then, once accion has become "Pagar",
 * with an empty tipoEjecucion to pay. Every web call runs through AsyncTarea. The opcionWS field
 * picks both the background call and the matching _Final handler on the UI thread, and the results
 * pass between the two through lstCuentas and lstPagarBoletoSPResult. The Bluetooth adapter,
 * device, socket, streams and connection flags are kept in static fields of Util, not in this
 * activity.
 */
package app.pact.com.svptrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen state runs in one direction. Account check on create, then for each ticket a validation
 * that fills the amount, then a payment that prints and clears the fields. The clear button or a
 * change of ticket number sends the flow back to validation.
 */
public class PagoActivity extends AppCompatActivity 
{
    /**
     * Read from the launch extras and sent as numeroConexion in every SOAP request. It is also
     * passed on to PedirHipodromoActivity.
     */
    private int _numeroConexion;
    private String _title;
    /**
     * Sent as usuario to GetCuentasSP, and as both usuarioName and usuarioCuenta to PagarBoletoSP.
     */
    private String _usuario;
    /**
     * A value of 0 makes onCreate hand over to PedirHipodromoActivity and close this screen. Apart
     * from that check it is not used, and the payment requests send hipodromo 0.
     */
    private int _hipodromo;
    /**
     * Printed in the ticket header and footer, cut to 31 characters, whenever the
     * DescripcionHipodromoAlternativo parameter is empty.
     */
    private String _hipodromoDescripcion;

    /**
     * Tag for every Log call in this class. LogTAG is a prefix read from resources in onCreate and
     * stays empty until then.
     */
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * The ticket number and rand last sent to the web service. The apply handler compares new
     * input against them to notice a different ticket, and printing reuses them.
     */
    private int boleto = 0;
    private int rand = 0;
    /**
     * The step the next apply press performs, "Validar" or "Pagar". Only ValidarBoleto_Final sets
     * it to "Pagar", after an amount comes back. The clear button and any change of ticket number
     * or rand set it back to "Validar".
     */
    private String accion = "Validar";
    /**
     * Chooses the web call of the next AsyncTarea: "Get", "Validar" or "Pagar". doInBackground and
     * onPostExecute both read it, so it must be set before progressTask and must stay the same
     * until that task has finished.
     */
    private String opcionWS = "";

    /**
     * Taken from the first account row by GetCuentasSP_Final. Any value other than "Si", compared
     * without case, makes the screen show usuarioActivoMotivo and close.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * This is set when the activity is built and renewed at each payment, and is used as the print
     * time and as the base for the expiry date.
     */
    private Date fechaActual = new java.util.Date();
    /**
     * The formatted time printed in parentheses on each ticket. It is refreshed from fechaActual
     * just before each print.
     */
    private String strFechaActual = "";

    /**
     * These views are found only when a race course has been chosen. When _hipodromo is 0 they
     * stay null because onCreate hands over to another screen first.
     */
    private TextView lbltitulo;
    private TextView txtboleto;
    private TextView txtrand;
    private TextView lblimporteconfirmar;
    private TextView txtimporteconfirmar;
    private Button btnaplicar;
    private Button btnlimpiar;
    private Button btnsalir;
    private Button btnscanbarcode;

    /**
     * Spinner for the web calls. progressTask creates a new one for each call, onPreExecute shows
     * it and onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Each AsyncTask instance can run only once, so progressTask replaces this with a new instance
     * for every call.
     */
    private AsyncTarea task;

    /**
     * Spinner shown while the printer socket connects. onPreExecute of AsyncConnectDeviceBT
     * creates it and onPostExecute dismisses it.
     */
    private ProgressDialog progressDialogConnectDeviceBT;
    private AsyncConnectDeviceBT taskConnectDeviceBT;

    /**
     * Raw SOAP response of the last call, whatever its kind. Each call overwrites it, and the
     * parsed arrays below are built from it.
     */
    private SoapObject resultObject = null;
    /**
     * Account rows from GetCuentasSP. The field is null when the call or the parsing failed, and
     * the array is empty when the response had no child elements.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Result rows of both validation and payment, because both call PagarBoletoSP. Only element 0
     * is read. The reprint dialog reads it again after the user answers, so it must still hold the
     * response that led to that dialog.
     */
    private Clases.PagarBoletoSP_Result[] lstPagarBoletoSPResult;

    /**
     * Raw strings from the "Impresora" preferences. For each switch, "1" means on and anything
     * else, including a missing key read as "", means off.
     */
    private String switchImpresoraSharedPreferences;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;
    private String nombreImpresoraSharedPreferences;
    /**
     * "Corte parcial" or "Corte completo" picks the paper-cut command written at the end of a
     * ticket. Any other value writes no cut.
     */
    private String nombreCorteAutomaticoPapelSharedPreferences;
    /**
     * Only the first character of this preference is used, as a digit.
     */
    private String nombreLineasBlancoFinalTicketSharedPreferences;

    /**
     * Master switch for printing. When it is off, onCreate never opens Bluetooth, so
     * Util.deviceConnectedBT stays false and nothing is printed.
     */
    private boolean switchImpresora;
    private boolean switchImprimirBoleto;
    /**
     * Decides whether a successful payment or a reprint writes the PAGO receipt. The other
     * switches here are read but only switchImprimirQR is consulted by the print code.
     */
    private boolean switchImprimirPago;
    private boolean switchImprimirCancela;
    private boolean switchImprimirQR;
    private boolean switchImprimirPagosMaximosBoleto;
    /**
     * Number of empty lines fed after the ticket body. It is 0 until onCreate sets it, and 2 when
     * the preference is empty.
     */
    private int lineasBlancoFinalTicket = 0;

    // para imprimir en Bluetooth
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * The request code of the enable-Bluetooth request, handled in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when opening the printer
     * socket.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    //--------------------------

    // request code
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Reads the launch extras, sends the user to the race-course chooser if none was picked, and
     * otherwise starts the account check, wires the buttons, loads the printer settings and, if
     * printing is on, begins the Bluetooth setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The caller must pass these five extras. Without any extras getExtras returns null and
        // the next line throws before the layout is set.
        Bundle inIntent = this.getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago);

        //No se pidio el Hipodromo
        if(_hipodromo == 0)
            SiguienteActividad("PedirHipodromoActivity");
        else
        {
            // Must be set before progressTask, because AsyncTarea reads opcionWS to choose
            // GetCuentasSP. The task's onPostExecute runs on the main thread and so cannot run
            // before onCreate returns, which is why the views found below are ready when
            // GetCuentasSP_Final uses them.
            opcionWS = "Get";
            //Ejecutar consulta de datos al WS -> GetCuentasSP
            progressTask();

            // Number formats stored in static Util fields and used for display and printing. They
            // use a comma for decimals and a dot for thousands, so 1234.5 becomes "$ 1.234,50"
            // with the currency sign and "1.234,50" without it. They are rebuilt each time this
            // screen is created.
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
            Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

            // Prefix added to the log messages of this screen.
            LogTAG = getResources().getString(R.string.LogTAG);

            lbltitulo = (TextView)findViewById(R.id.lblTitulo);
            txtboleto = (TextView)findViewById(R.id.txtBoleto);
            txtrand = (TextView)findViewById(R.id.txtRand);
            lblimporteconfirmar = (TextView)findViewById(R.id.lblImporteConfirmar);
            txtimporteconfirmar = (TextView)findViewById(R.id.txtImporteConfirmar);
            btnaplicar = (Button)findViewById(R.id.btnAplicar);
            btnlimpiar = (Button)findViewById(R.id.btnLimpiar);
            btnsalir = (Button)findViewById(R.id.btnSalir);
            btnscanbarcode = (Button)findViewById(R.id.btnScanBarcode);
            
            lbltitulo.setText("Pago");
            lblimporteconfirmar.setText("Importe a pagar");
            // The amount is shown in red and the field is disabled, so it is filled only from the
            // validation response and never typed.
            txtimporteconfirmar.setTextColor(Color.parseColor("#FF0000"));
            // Start with the cursor on the ticket number, the first field the apply handler
            // checks.
            txtimporteconfirmar.setEnabled(false);
            txtboleto.requestFocus();

            // Exit closes the printer link, if one is open, before finishing the screen.
            btnsalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    SalirActividad();
                }
            });

            // Clears the three fields and sends the flow back to validation. PagarBoleto_Final and
            // the reprint dialog also call performClick on this button to get ready for the next
            // ticket.
            btnlimpiar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    txtboleto.setText("");
                    txtrand.setText("");
                    txtimporteconfirmar.setText("");

                    accion = "Validar";
                    btnaplicar.setText("Aplicar");
                    txtboleto.requestFocus();
                }
            });

            // Checks the two inputs, then runs either validation or payment in the background,
            // depending on accion.
            btnaplicar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    String mensajeMostrar = "";
                    boolean ok = true;

                    // Empty fields are caught first, with one message per field. The ticket number
                    // is checked before the rand.
                    String boletoStr = txtboleto.getText().toString();
                    String randStr = txtrand.getText().toString();

                    if (boletoStr.isEmpty())
                    {
                        ok = false;
                        mensajeMostrar = "Debe ingresar 'Nº de Boleto'";
                    } else if (randStr.isEmpty())
                    {
                        ok = false;
                        mensajeMostrar = "Debe ingresar el 'Rand'";
                    }

                    if (ok)
                    {
                        // Parsing as int rejects non-digits and values above Integer.MAX_VALUE.
                        // For example "12a" or "9999999999" shows the format message and sends
                        // nothing.
                        int boletoNuevo;
                        int randNuevo;
                        try
                        {
                            boletoNuevo = Integer.parseInt(txtboleto.getText().toString());
                            randNuevo = Integer.parseInt(txtrand.getText().toString());
                        }
                        catch (NumberFormatException ex)
                        {
                            MessageShow1(false, "Formato no válido de ticket", "", getResources().getString(R.string.btnAceptar));
                            return;
                        }
                        // A ticket other than the one last sent goes back to the validation step.
                        if (boletoNuevo != boleto || randNuevo != rand)
                        {
                            accion = "Validar";
                            btnaplicar.setText("Aplicar");
                            txtimporteconfirmar.setText("");
                        }
                        // Stored before the task starts, because ValidarBoleto and PagarBoleto
                        // read these fields on the background thread.
                        boleto = boletoNuevo;
                        rand = randNuevo;
                        // For example, the first press for ticket 123456 with rand 789 sends
                        // "Validar". If an amount comes back, accion becomes "Pagar", and a second
                        // press with the same numbers sends "Pagar". Changing either number before
                        // that second press resets accion above, so the new ticket is validated
                        // first.
                        opcionWS = accion; // ( Validar o Pagar )
                        // Starts a new progress dialog and background task for the call chosen
                        // above.
                        progressTask();
                    }
                    else
                        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            });

            // Opens the scanner only when the camera permission is already granted. Otherwise it
            // only asks for the permission, and the user must press again after granting, because
            // onRequestPermissionsResult does not start the scanner.
            btnscanbarcode.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (VerificarPermisosCamara())
                        scanBarcode(view);
                    else
                    {
                        requerirPermisosCamara();
                    }
                }
            });

            // Leer las "SharedPreferences"
            SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", MODE_PRIVATE);
            // Each key falls back to "" when missing, which the checks below treat as off, no
            // printer name or no cut.
            switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora", "");
            switchImprimirBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirBoleto", "");
            switchImprimirPagoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPago", "");
            switchImprimirCancelaSharedPreferences = prefeSettingsImpresora.getString("switchImprimirCancela", "");
            switchImprimirQRSharedPreferences = prefeSettingsImpresora.getString("switchImprimirQR", "");
            switchImprimirPagosMaximosBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPagosMaximosBoleto", "");
            // Must equal the paired device name exactly, with case, for onActivityResult to pick
            // the printer.
            nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora", "");
            nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel", "");
            //Sacar los primeros 1 caracter
            nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket", "");
            // Takes one leading digit, so "5" and "5 lineas" both give 5 and "10" gives 1. A first
            // character that is not a digit makes parseInt throw here.
            if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty())
                lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0, 1));
            else
                lineasBlancoFinalTicket = 2;

            // Turns each stored switch string into a boolean, with "1" in any case as on.
            if (switchImpresoraSharedPreferences.equalsIgnoreCase("1"))
                switchImpresora = true;
            else
                switchImpresora = false;

            if (switchImprimirBoletoSharedPreferences.equalsIgnoreCase("1"))
                switchImprimirBoleto = true;
            else
                switchImprimirBoleto = false;

            if (switchImprimirPagoSharedPreferences.equalsIgnoreCase("1"))
                switchImprimirPago = true;
            else
                switchImprimirPago = false;

            if (switchImprimirCancelaSharedPreferences.equalsIgnoreCase("1"))
                switchImprimirCancela = true;
            else
                switchImprimirCancela = false;

            if (switchImprimirQRSharedPreferences.equalsIgnoreCase("1"))
                switchImprimirQR = true;
            else
                switchImprimirQR = false;

            if (switchImprimirPagosMaximosBoletoSharedPreferences.equalsIgnoreCase("1"))
                switchImprimirPagosMaximosBoleto = true;
            else
                switchImprimirPagosMaximosBoleto = false;

            // Abrir Bluetooth para imprimir
            Util.deviceFoundBT = false;
            // Both flags start false, so a failed or skipped Bluetooth setup leaves printing off
            // and the reprint offer disabled.
            Util.deviceConnectedBT = false;
            // EnableOpenBT asks the user to turn Bluetooth on when it is off. The printer search and
            // connection start from the REQUEST_ENABLE_BT result in onActivityResult, which
            // EnableOpenBT runs directly when the adapter is already on.
            if(switchImpresora)
                EnableOpenBT();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Lifecycle logging only.
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Lifecycle logging only.
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed()
    {
        // Closes the printer link and finishes before the default back handling runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");
    }

    @Override
    protected void onDestroy()
    {
        // Closes the printer link only while it is flagged as connected. closeBT clears that flag,
        // so after SalirActividad has run this closes nothing a second time.
        super.onDestroy();

        if (Util.deviceConnectedBT)
        {
            try
            { closeBT(); }
            catch(IOException ex)
            { ex.printStackTrace();
            }
        }

        Log.i(TAG, LogTAG + "onDestroy()");
    }

//region "METODOS PARA SCAN BARCODE"
    private void scanBarcode(View v)
    {
        Intent intent = new Intent(this, ScanBarcodeActivity.class);
        startActivityForResult(intent, 0);
    }
//endregion

//region "METODOS PARA BLUETOOTH"
    private void EnableOpenBT()
    {
        // Flags are reset so that a retry starts from a clean state even after an earlier
        // connection.
        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;
        // The default adapter is null on devices without Bluetooth. In that case the user only
        // gets a toast and printing stays off.
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (Util.mBluetoothAdapter == null)
        {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        }
        else
        {
            // When the adapter is off, the system asks the user to turn it on and the answer comes
            // back under REQUEST_ENABLE_BT.
            if (!Util.mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            }
            else
                onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
        }
    }

    /**
     * Clears the flags and stops the reader loop first, then closes the output stream, the input
     * stream and the socket, and finally turns the Bluetooth adapter off. Every exception is
     * caught inside, so callers never receive the declared IOException from this body.
     */
    void closeBT() throws IOException
    {
        try
        {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            // Setting stopWorker before the streams close lets the reader thread leave its loop
            // instead of failing on a closed stream.
            Util.stopWorker = true;

            if (Util.mmOutputStream != null)
                Util.mmOutputStream.close();
            if (Util.mmInputStream != null)
                Util.mmInputStream.close();
            if (Util.mmSocketBT != null)
                Util.mmSocketBT.close();
            // Because the adapter is turned off here, the next EnableOpenBT call goes through the
            // system enable request again.
            if (Util.mBluetoothAdapter != null)
                Util.mBluetoothAdapter.disable();
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * Collects the bytes of the current incoming line, up to 1024. readBufferPosition is the
     * number of bytes held so far.
     */
    byte[] readBuffer;
    int readBufferPosition;

    /**
     * Reader thread started by beginListenForData. It runs until Util.stopWorker is set or the
     * thread is interrupted.
     */
    Thread workerThread;

    /**
     * Starts a thread that polls the printer's input stream and splits the bytes it reads into
     * lines ending in a newline byte.
     */
    void beginListenForData()
    {
        try
        {
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; // This is the ASCII code for a newline character

            // Must be reset to false before the thread starts, or a stop request left over from an
            // earlier closeBT would end the new loop at once.
            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // The loop polls available() without sleeping, and ends on stopWorker, on an
                    // interrupt, or after any read error sets stopWorker.
                    while (!Thread.currentThread().isInterrupted() && !Util.stopWorker)
                    {
                        try
                        {
                            int bytesAvailable = Util.mmInputStream.available();

                            if (bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);

                                // A newline resets the line buffer. Other bytes are stored until
                                // the 1024-byte buffer is full, and bytes beyond that in the same
                                // line are dropped.
                                for (int i = 0; i < bytesAvailable; i++)
                                {
                                    byte b = packetBytes[i];
                                    if (b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {
                                            }
                                        });

                                    }
                                    else if (readBufferPosition < readBuffer.length)
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        { Util.stopWorker = true; }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * Runs on the AsyncConnectDeviceBT background thread, because connect blocks until the socket
     * opens or fails. Util.mmDeviceBT must already hold the printer found in onActivityResult.
     */
    private void connectDeviceBT()
    {
        try
        {
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before connecting, as the Android Bluetooth API advises,
            // because an ongoing discovery slows down connection attempts.
            Util.mBluetoothAdapter.cancelDiscovery();
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();

            // The reader starts only after both streams exist, because its loop reads
            // Util.mmInputStream.
            beginListenForData();

            // Set last, so the connected flag is true only when socket, streams and reader are all
            // in place.
            Util.deviceConnectedBT = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", e);
            Log.e(TAG, "Could Not Connect To Socket" + e.getMessage());

            // On failure everything is closed, and that includes turning the adapter off, so a
            // retry starts with the enable request again.
            try
            { closeBT(); }
            catch(IOException ex)
            { ex.printStackTrace(); }
        }
    }

    /**
     * Runs on the UI thread after the connection task. It offers a retry when the connection
     * failed, and does nothing when it worked.
     */
    private void connectDeviceBT_Final()
    {
        if(!Util.deviceConnectedBT)
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
    }

    /**
     * Non-cancellable dialog. "Conectar" runs the whole setup again through EnableOpenBT, while
     * "Continuar" just closes the dialog and leaves the screen working without a printer.
     */
    private void MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        EnableOpenBT();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    { dialog.cancel(); }
                });

        AlertDialog alerta = builder.create();
        alerta.show();
    }
//endregion

    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent)
    {
        // Request code 0 is the one scanBarcode passes, a literal with no constant of its own.
        // RESULT_OK on the enable request means the user agreed to turn Bluetooth on.
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // Handles the scanner result under request code 0 and the enable-Bluetooth answer. The
        // REQUEST_CONNECT_DEVICE case does nothing.
        switch (mRequestCode)
        {
            case 0: // Scan Barcode
                // The scanner must return CommonStatusCodes.SUCCESS as its result code and put the
                // Barcode under the "barcode" extra. Any other result is ignored silently.
                if (mResultCode == CommonStatusCodes.SUCCESS)
                {
                    if (mDataIntent != null)
                    {
                        Barcode barcode = mDataIntent.getParcelableExtra("barcode");
                        ProcesarResultadoScanBarcode(barcode);
                    }
                }
                break;

            case REQUEST_CONNECT_DEVICE: // Device Found BT
                break;

            case REQUEST_ENABLE_BT: // Enable BT
                if (mResultCode == Activity.RESULT_OK)
                {
                    Util.deviceFoundBT = false;
                    // Only paired devices are searched. The first one whose name equals the saved
                    // printer name exactly, with case, is taken.
                    Set<BluetoothDevice> pairedDevices = Util.mBluetoothAdapter.getBondedDevices();

                    if (pairedDevices.size() > 0)
                    {
                        for (BluetoothDevice device : pairedDevices)
                        {
                            if (nombreImpresoraSharedPreferences.equals(device.getName()))
                            {
                                Util.mmDeviceBT = device;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }

                    // Ejecutar proceso en BACKGROUND para conectar al "Device BT"
                    if(Util.deviceFoundBT)
                    {
                        // The socket connection runs in the background, with a spinner, because
                        // connect blocks.
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();
                    }
                    else
                    {
                        // When no paired device matches, closeBT still runs and turns the adapter
                        // off.
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");

                        try
                        { closeBT(); }
                        catch(IOException ex)
                        { ex.printStackTrace(); }
                    }
                }
                else
                {
                    // The user refused to turn Bluetooth on, so printing stays off for this
                    // screen.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }
                break;
        }
    }

    /**
     * Fills the ticket fields from a scanned code and then submits them as if apply had been
     * pressed.
     */
    private void ProcesarResultadoScanBarcode(Barcode barcode)
    {
        String[] parts;

        // The scan must read "boleto-rand", for example "123456-789", giving boleto 123456 and
        // rand 789. This is the same text ImprimirBoleto puts into the QR. split drops trailing
        // empty strings, so "123456-" gives one part and is rejected, like a value with no dash,
        // with two dashes or with parts that are not digits.
        parts = barcode.displayValue.split("-");

        // Both parts must be one or more digits. Digits alone can still exceed the int range, and
        // in that case the apply handler shows the same format message.
        if (parts.length == 2 && parts[0].matches("\\d+") && parts[1].matches("\\d+"))
        {
            txtboleto.setText(parts[0]);
            txtrand.setText(parts[1]);

            // Goes through the normal apply path. For example, scanning ticket 123456-789 twice
            // validates it on the first scan and pays it on the second, because the numbers match
            // and accion is "Pagar" by then.
            btnaplicar.performClick();
        }
        else
        {
            MessageShow1(false, "Formato no válido de ticket", "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Creates a new dialog and task for every call, because an AsyncTask instance can be run only
     * once. The call made is the one named in opcionWS at this moment.
     */
    private void progressTask()
    {
        pDialog =  new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * This runs on the background thread. On any exception it logs and sets lstCuentas to null.
     * GetCuentasSP_Final then shows the no-account message and closes the screen.
     */
    public void GetCuentasSP()
    {
        // GetCuentasSP is called with SOAP 1.1 on the service URL kept in resources.
        final String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        final String METHOD_NAME = "GetCuentasSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);

            // Nota: mandar null apropósito para propiedad "string identificacion"
            Request.addProperty("identificacion", null);

            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 build the request in the form an ASP.NET service expects.
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            // A blocking network call, which is why this method runs only inside
            // AsyncTarea.doInBackground.
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Each child element of the response is one account row, so the array size equals the
            // number of children.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                // A missing property or a number that does not parse throws here and drops the
                // whole list to null through the catch below, not just this row.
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
        }
        catch (Exception ex)
        { lstCuentas = null; Log.e(TAG, LogTAG + "Error: " + ex.getMessage()); }
    }

    /**
     * Runs on the UI thread after GetCuentasSP. It reads only the first account row and, when the
     * account is missing or inactive, shows a dialog that closes the screen. On success it shows
     * nothing.
     */
    private void GetCuentasSP_Final()
    {
        String mensajeMostrar = "";
        boolean ok = true;

        usuarioActivo = "";
        usuarioActivoMotivo = "";

        if (lstCuentas != null && lstCuentas.length > 0)
        {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        // A failed call (null) and an empty answer both give the no-account message.
        if (lstCuentas == null || lstCuentas.length == 0)
        {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        }
        else if (!usuarioActivo.equalsIgnoreCase("Si"))
        {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        if (!ok)
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
    }

    /**
     * Asks PagarBoletoSP about the current boleto and rand with tipoEjecucion "INFO".
     * ValidarBoleto_Final reads the amount to pay from the answer. Runs on the background thread.
     */
    private void ValidarBoleto()
    {
        final String SOAP_ACTION = "http://tempuri.org/PagarBoletoSP";
        final String METHOD_NAME = "PagarBoletoSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Parameters need to be added in the same order as what is expected by the web service
            Request.addProperty("numeroConexion", _numeroConexion);
            // Terminal, race course, race, supervisor and certificate are sent as 0. The service
            // is expected to work out the race course and race from the ticket, and
            // PagarBoleto_Final reads the race back from CarreraPago.
            Request.addProperty("terminal", 0);
            Request.addProperty("usuarioName", _usuario);
            Request.addProperty("hipodromo", 0);
            Request.addProperty("carrera", 0);
            Request.addProperty("boleto", boleto);
            Request.addProperty("rand", rand);

            // Nota: mandar string vacío apropósito para propiedad "string nu"
            Request.addProperty("nu", "");

            Request.addProperty("terminalUserSupervisor", 0);
            Request.addProperty("idCertificadoDigital", 0);
            Request.addProperty("usuarioCuenta", _usuario);
            // "INFO" is the only difference from the request in PagarBoleto, which sends an empty
            // tipoEjecucion.
            Request.addProperty("tipoEjecucion", "INFO");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // If anything before this line throws, the catch sets the array to null, so a stale
            // result from an earlier ticket never reaches ValidarBoleto_Final.
            lstPagarBoletoSPResult = null;
            lstPagarBoletoSPResult = new Clases.PagarBoletoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstPagarBoletoSPResult.length; i++)
            {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.PagarBoletoSP_Result reg = new Clases.PagarBoletoSP_Result();

                // Each field is kept as text. The _Final methods parse ErrorCode, ImportePago and
                // CarreraPago when they need numbers.
                reg.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                reg.ErrorCode = pii.getPrimitiveProperty("ErrorCode").toString();
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Codigo2 = pii.getPrimitiveProperty("Codigo2").toString();
                reg.Codigo2Descripcion = pii.getPrimitiveProperty("Codigo2Descripcion").toString();
                reg.Codigo3 = pii.getPrimitiveProperty("Codigo3").toString();
                reg.Codigo3Descripcion = pii.getPrimitiveProperty("Codigo3Descripcion").toString();
                reg.Codigo4 = pii.getPrimitiveProperty("Codigo4").toString();
                reg.ImportePago = pii.getPrimitiveProperty("ImportePago").toString();
                reg.HipodromoPago = pii.getPrimitiveProperty("HipodromoPago").toString();
                reg.CarreraPago = pii.getPrimitiveProperty("CarreraPago").toString();
                reg.Boleto = pii.getPrimitiveProperty("Boleto").toString();
                reg.Rand = pii.getPrimitiveProperty("Rand").toString();
                reg.NU = pii.getPrimitiveProperty("NU").toString();
                reg.BoletoLPCSE = pii.getPrimitiveProperty("BoletoLPCSE").toString();
                reg.NU2 = pii.getPrimitiveProperty("NU2").toString();

                lstPagarBoletoSPResult[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (PagarBoletoSP) -> " + lstPagarBoletoSPResult.length);
        }
        catch (Exception ex)
        { lstPagarBoletoSPResult = null; Log.e(TAG, LogTAG + "Error: " + ex.getMessage()); }
    }

    /**
     * Turns the validation answer into either an amount plus the "Pagar" step, or a message. Error
     * codes 16 and 27 lead to a reprint question when a printer is connected.
     */
    private void ValidarBoleto_Final()
    {
        String mensajeMostrar = "";
        boolean ok = true;
        int errorCode = 0;

        if (lstPagarBoletoSPResult == null || lstPagarBoletoSPResult.length == 0)
        {
            ok = false;
            mensajeMostrar = "Error al validar boleto";
        }
        else if (!lstPagarBoletoSPResult[0].ErrorCode.isEmpty())
        {
            ok = false;
            // The service must send ErrorCode as an integer string. Any other non-empty text makes
            // parseInt throw here on the UI thread.
            errorCode = Integer.parseInt(lstPagarBoletoSPResult[0].ErrorCode);

            // For example, ErrorCode "16" with a printer connected asks whether to reprint. With
            // no printer, errorCode is set back to 0, so the branch below shows a plain message
            // with "No hay una impresora conectada" appended, and there is no reprint offer.
            if(errorCode == 16 || errorCode == 27)
                if(Util.deviceConnectedBT)
                    mensajeMostrar = lstPagarBoletoSPResult[0].Error + ".\n¿Reimprimir el ticket?";
                else
                {
                    errorCode = 0;
                    mensajeMostrar = lstPagarBoletoSPResult[0].Error +".\nNo hay una impresora conectada";
                }
            else
                mensajeMostrar = lstPagarBoletoSPResult[0].Error;
        }

        if (ok)
        {
            // An empty ErrorCode with an empty ImportePago is treated as a failure too, and the
            // step stays at "Validar".
            if (!lstPagarBoletoSPResult[0].ImportePago.isEmpty())
            {
                // Double.parseDouble accepts a dot as the decimal separator, so "1500.5" from the
                // service is shown as "1.500,50".
                double importeConfirmar = Double.parseDouble(lstPagarBoletoSPResult[0].ImportePago);

                txtimporteconfirmar.setText("" + Util.formatoDecimalSinMoneda.format(importeConfirmar));
                btnaplicar.setText("Pagar");
                btnaplicar.requestFocus();
                // From now on the apply button pays, unless the clear button or a changed ticket
                // number sets the step back.
                accion = "Pagar";
            }
            else
            {
                mensajeMostrar = "No se determinó importe a confirmar";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
            }
        }
        else
        {
            // Only codes 16 and 27 that survived the printer check above open the two-button
            // dialog. Every other failure gets a single-button message that leaves the screen
            // open.
            if(errorCode == 16 || errorCode == 27)
                MessageShowPositiveNegative(mensajeMostrar, "", getResources().getString(R.string.btnAceptar), getResources().getString(R.string.btnCancelar));
            else
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Sends the same PagarBoletoSP request as ValidarBoleto for the current boleto and rand, but
     * with an empty tipoEjecucion. PagarBoleto_Final handles the answer. Runs on the background
     * thread.
     */
    private void PagarBoleto()
    {
        final String SOAP_ACTION = "http://tempuri.org/PagarBoletoSP";
        final String METHOD_NAME = "PagarBoletoSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try
        {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Parameters need to be added in the same order as what is expected by the web service
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("terminal", 0);
            Request.addProperty("usuarioName", _usuario);
            Request.addProperty("hipodromo", 0);
            Request.addProperty("carrera", 0);
            Request.addProperty("boleto", boleto);
            Request.addProperty("rand", rand);

            // Nota: mandar string vacío apropósito para propiedad "string nu"
            Request.addProperty("nu", "");

            Request.addProperty("terminalUserSupervisor", 0);
            Request.addProperty("idCertificadoDigital", 0);
            Request.addProperty("usuarioCuenta", _usuario);
            // An empty tipoEjecucion is what tells this request apart from the "INFO" validation
            // request.
            Request.addProperty("tipoEjecucion", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // As in ValidarBoleto, a failure anywhere in the call leaves the array null through
            // the catch, so old results are never reused.
            lstPagarBoletoSPResult = null;
            lstPagarBoletoSPResult = new Clases.PagarBoletoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstPagarBoletoSPResult.length; i++)
            {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.PagarBoletoSP_Result reg = new Clases.PagarBoletoSP_Result();

                reg.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                reg.ErrorCode = pii.getPrimitiveProperty("ErrorCode").toString();
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Codigo2 = pii.getPrimitiveProperty("Codigo2").toString();
                reg.Codigo2Descripcion = pii.getPrimitiveProperty("Codigo2Descripcion").toString();
                reg.Codigo3 = pii.getPrimitiveProperty("Codigo3").toString();
                reg.Codigo3Descripcion = pii.getPrimitiveProperty("Codigo3Descripcion").toString();
                reg.Codigo4 = pii.getPrimitiveProperty("Codigo4").toString();
                reg.ImportePago = pii.getPrimitiveProperty("ImportePago").toString();
                reg.HipodromoPago = pii.getPrimitiveProperty("HipodromoPago").toString();
                reg.CarreraPago = pii.getPrimitiveProperty("CarreraPago").toString();
                reg.Boleto = pii.getPrimitiveProperty("Boleto").toString();
                reg.Rand = pii.getPrimitiveProperty("Rand").toString();
                reg.NU = pii.getPrimitiveProperty("NU").toString();
                reg.BoletoLPCSE = pii.getPrimitiveProperty("BoletoLPCSE").toString();
                reg.NU2 = pii.getPrimitiveProperty("NU2").toString();

                lstPagarBoletoSPResult[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (PagarBoletoSP) -> " + lstPagarBoletoSPResult.length);
        }
        catch (Exception ex)
        { lstPagarBoletoSPResult = null; Log.e(TAG, LogTAG + "Error: " + ex.getMessage()); }
    }

    /**
     * Handles the payment answer with the same error rules as ValidarBoleto_Final. On success it
     * prints a PAGO receipt when a printer is connected and payment printing is on, then clears
     * the fields for the next ticket.
     */
    private void PagarBoleto_Final()
    {
        String mensajeMostrar = "";
        boolean ok = true;
        int errorCode = 0;

        // This message differs from the validation one, so the user can tell which step failed.
        if (lstPagarBoletoSPResult == null || lstPagarBoletoSPResult.length == 0)
        {
            ok = false;
            mensajeMostrar = "Operación NO Realizada";
        }
        else if (!lstPagarBoletoSPResult[0].ErrorCode.isEmpty())
        {
            ok = false;
            errorCode = Integer.parseInt(lstPagarBoletoSPResult[0].ErrorCode);

            // The same 16/27 rule as in validation. With no printer connected the code is set to
            // 0, so only a plain message appears.
            if(errorCode == 16 || errorCode == 27)
                if(Util.deviceConnectedBT)
                    mensajeMostrar = lstPagarBoletoSPResult[0].Error + ".\n¿Reimprimir el ticket?";
                else
                {
                    errorCode = 0;
                    mensajeMostrar = lstPagarBoletoSPResult[0].Error +".\nNo hay una impresora conectada";
                }
            else
                mensajeMostrar = lstPagarBoletoSPResult[0].Error;
        }

        if (ok)
        {
            if (!lstPagarBoletoSPResult[0].ImportePago.isEmpty())
            {
                // CarreraPago must be an integer string. It is printed on the receipt as "C."
                // followed by the race.
                int carrera = Integer.parseInt(lstPagarBoletoSPResult[0].CarreraPago);
                double importeDouble = Double.parseDouble(lstPagarBoletoSPResult[0].ImportePago);
                // The bet type, composition and counts appear only on the BOLETO layout. They are
                // passed empty or 0 because the PAGO layout does not print them.
                String apuesta = "";
                String composicion = "";
                int vales = 0;
                int composicionCantidad = 0;

                // Imprimir (si el dispositivo BT esta conectado)
                if(Util.deviceConnectedBT)
                {
                    // fechaActual is renewed here, so the ticket and the expiry date counted from
                    // it carry the time of payment.
                    fechaActual = new java.util.Date();
                    strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);

                    // A payment still succeeds and clears the fields when printing is off or no
                    // printer is connected. In that case only the receipt is skipped.
                    if(switchImprimirPago)
                        ImprimirBoleto("PAGO", false, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                }

                // Limpiar todos los textbox y preparar para el siguiente pago
                btnlimpiar.performClick();
            }
            else
            {
                mensajeMostrar = "No se determinó importe a pagar";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
            }
        }
        else
        {
            // Payment failures other than 16 or 27 leave the fields and accion as they are, so
            // pressing apply again repeats the payment request.
            if(errorCode == 16 || errorCode == 27)
                MessageShowPositiveNegative(mensajeMostrar, "", getResources().getString(R.string.btnAceptar), getResources().getString(R.string.btnCancelar));
            else
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Asks whether to reprint after error code 16 or 27. The positive button prints a PAGO receipt
     * from the values in lstPagarBoletoSPResult[0] and clears the fields. The negative button only
     * closes the dialog.
     */
    private void MessageShowPositiveNegative(String _msg, String _title, String _buttonPositive, String _buttonNegative)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                        // Uses the response that opened this dialog. The same parsing rules apply
                        // as in PagarBoleto_Final, so a non-numeric CarreraPago or ImportePago
                        // throws here.
                        int carrera = Integer.parseInt(lstPagarBoletoSPResult[0].CarreraPago);
                        double importeDouble = Double.parseDouble(lstPagarBoletoSPResult[0].ImportePago);
                        String apuesta = "";
                        String composicion = "";
                        int vales = 0;
                        int composicionCantidad = 0;

                        // Imprimir (si el dispositivo BT esta conectado)
                        if(Util.deviceConnectedBT)
                        {
                            // fechaActual is not renewed here. The reprint shows the time of the
                            // last payment made on this screen, or the time the screen was created
                            // if there was none.
                            strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);

                            if(switchImprimirPago)
                                ImprimirBoleto("PAGO", false, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                        }

                        // Limpiar todos los textbox y preparar para el siguiente pago
                        btnlimpiar.performClick();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    { dialog.cancel(); }
                });

        androidx.appcompat.app.AlertDialog alerta = builder.create();
        alerta.show();
    }

//region "Miscelaneas"
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        if (_finActivity)
                            finish();
                    }
                });

        androidx.appcompat.app.AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Closes the printer link only when it is flagged as connected, then finishes the screen.
     */
    private void SalirActividad()
    {
        if (Util.deviceConnectedBT)
        {
            try
            { closeBT();}
            catch (IOException ex)
            { ex.printStackTrace(); }
        }

        finish();
    }

    /**
     * Only "PedirHipodromoActivity" is handled, and any other name does nothing. It passes the
     * connection, title and user on, names this screen as _siguienteActividad, and closes this
     * screen.
     */
    private void SiguienteActividad(String siguienteActividad)
    {
        if(siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity"))
        {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "PagoActivity");
            startActivity(frm);
            finish();
        }
    }
//endregion

    private void ImprimirBoleto(String _QueImprime_, boolean _Reimpresion_, int _Carrera_, double _Importe_, int _Boleto_, int _Rand_, String _Apuesta_, String _Composicion_, int _Vales_, int _ComposicionCantidad_)
    {
        // Writes one of three raw layouts, BOLETO, CANCELA or PAGO, to the printer stream, mixing
        // text lines with Util size and paper-cut commands. This screen asks only for PAGO. Every
        // exception, including a null stream, ends in a toast and a log line, and the bytes
        // already sent stay on the paper.
        try
        {
            // Header text and ticket parameters come from the "Parametros" preferences. The
            // fantasy name is preferred over the company name, and the alternative race-course
            // text over _hipodromoDescripcion.
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", MODE_PRIVATE);
            String razonSocialEmpresa = prefeParametros.getString("RazonSocialEmpresa", "");
            String nombreFantasiaAgenciaEmpresa = prefeParametros.getString("NombreFantasiaAgenciaEmpresa", "");

            // An empty value gives 0. A non-numeric value throws, and the catch below reports it,
            // so nothing is printed at all.
            String vigenciaBoletosAPagarString = prefeParametros.getString("VigenciaBoletosAPagar", "");
            int vigenciaBoletosAPagar = 0;
            if (!vigenciaBoletosAPagarString.isEmpty())
                vigenciaBoletosAPagar = Integer.parseInt(vigenciaBoletosAPagarString);

            String terminalString = prefeParametros.getString("Terminal", "");
            int terminal = 0;
            if (!terminalString.isEmpty())
                terminal = Integer.parseInt(terminalString);

            String descripcionHipodromoAlternativo = prefeParametros.getString("DescripcionHipodromoAlternativo", "");

            // The expiry date is computed from fechaActual and the validity setting through
            // Util.VariarFecha for every layout, but only the BOLETO layout prints it.
            Date fechaVencimientoBoleto = Util.VariarFecha(fechaActual, 6, vigenciaBoletosAPagar);
            String strFechaVencimientoBoleto = Util.formatoFecha_ddMMyyyy.format(fechaVencimientoBoleto);

            byte[] barCode = null;

            // The QR holds "boleto-rand", for example "123456-789", which is exactly the format
            // ProcesarResultadoScanBarcode accepts. It is drawn as a 250 by 250 bitmap and
            // converted to printer bytes. A WriterException is only logged and leaves barCode
            // null.
            if(switchImprimirQR)
            {
                try
                {
                    Bitmap bitmap = Util.TextToBarCodeEncode(this,BarcodeFormat.QR_CODE, _Boleto_ + "-" + _Rand_, 250, 250);
                    barCode = Util.decodeBitmap(bitmap);
                }
                catch (WriterException e)
                { e.printStackTrace(); }
            }

            // Full bet ticket. Its header and ticket number are printed twice, the second time as
            // a footer stub, and the QR and the blank lines follow at the end.
            if(_QueImprime_.equalsIgnoreCase("BOLETO"))
            {
                // ==================================================================
                // I M P R I M I R    E L    B O L E T O
                // ==================================================================

                String apuestaImpresa = _Apuesta_;
                // Two-letter bet codes become their full names, for example "EX" becomes "EXACTA".
                // Unknown codes are printed as received.
                if (apuestaImpresa.equalsIgnoreCase("GA"))
                    apuestaImpresa = "GANADOR";
                else if (apuestaImpresa.equalsIgnoreCase("PL"))
                    apuestaImpresa = "PLACE";
                else if (apuestaImpresa.equalsIgnoreCase("TE"))
                    apuestaImpresa = "TERCERO";
                else if (apuestaImpresa.equalsIgnoreCase("EX"))
                    apuestaImpresa = "EXACTA";
                else if (apuestaImpresa.equalsIgnoreCase("EC"))
                    apuestaImpresa = "EXACTA COMBINADA";
                else if (apuestaImpresa.equalsIgnoreCase("IM"))
                    apuestaImpresa = "IMPERFECTA";
                else if (apuestaImpresa.equalsIgnoreCase("IC"))
                    apuestaImpresa = "IMPERFECTA COMBINADA";
                else if (apuestaImpresa.equalsIgnoreCase("TR"))
                    apuestaImpresa = "TRIFECTA";
                else if (apuestaImpresa.equalsIgnoreCase("TC"))
                    apuestaImpresa = "TRIFECTA COMBINADA";
                else if (apuestaImpresa.equalsIgnoreCase("CU"))
                    apuestaImpresa = "CUATRIFECTA";
                else if (apuestaImpresa.equalsIgnoreCase("CC"))
                    apuestaImpresa = "CUATRIFECTA COMBINADA";
                else if (apuestaImpresa.equalsIgnoreCase("QX"))
                    apuestaImpresa = "QUINTEX";
                else if (apuestaImpresa.equalsIgnoreCase("QC"))
                    apuestaImpresa = "QUINTEX COMBINADO";

                // Every layout starts in normal size, and the ticket number and the layout title
                // are switched to characterSize17 and back.
                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg;

                // On a reprint the banner appears three times: at the top, after the title, and
                // before the footer.
                if (_Reimpresion_)
                {
                    msg = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                int largoTexto;
                // Header texts are cut to 31 characters. A 40-character name prints its first 31
                // characters followed by a newline, and a shorter one prints whole.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                String msg1;

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                msg1 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                msg1 = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg1.getBytes());

                String msg2 = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                String msg3 = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                if (_Reimpresion_)
                {
                    msg3 = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg3.getBytes());
                }

                String msg4;

                msg4 = "\n";
                Util.mmOutputStream.write(msg4.getBytes());

                msg4 = apuestaImpresa.trim() + "\n";
                Util.mmOutputStream.write(msg4.getBytes());

                msg4 = _Composicion_.trim() + "\n";
                Util.mmOutputStream.write(msg4.getBytes());

                // For example, vales 2, composition count 3 and amount 150 print "2v  (3)  $
                // 150,00".
                String msg5 = (_Vales_ + "").trim() + "v  (" + (_ComposicionCantidad_ + "") + ")  " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                // A separator of 32 dashes, followed by the total in the currency format.
                msg5 = "--------------------------------" + "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                msg5 = "Total: " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                msg5 = "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                // The expiry date is printed as a date without time, from the value computed
                // above.
                msg5 = "VENCIMIENTO: " + strFechaVencimientoBoleto + "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                msg5 = "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                if (_Reimpresion_)
                {
                    msg5 = "********* REIMPRESION **********" + "\n";
                    Util.mmOutputStream.write(msg5.getBytes());
                }

                String msg6;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg6 = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg6 = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg6.getBytes());

                String msg7;

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg7 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg7 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg7.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                String msg8 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg8.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                // The QR bytes go after the footer ticket number and before the blank lines and
                // the cut.
                if(switchImprimirQR)
                    Util.mmOutputStream.write(barCode);

                // Feeds lineasBlancoFinalTicket empty lines, 2 by default, before the optional
                // cut.
                for (int i = 0; i < lineasBlancoFinalTicket; i++)
                {
                    msg8 = "\n";
                    Util.mmOutputStream.write(msg8.getBytes());
                }

                // The cut setting is compared without case, and any other value leaves the paper
                // uncut.
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial"))
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo"))
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
            }
            // ==================================================================
            // I M P R I M I R    C A N C E L A C I O N    E L    B O L E T O
            // ==================================================================
            else if(_QueImprime_.equalsIgnoreCase("CANCELA"))
            {
                // Cancellation layout: header, ticket number, race and terminal, time, title, then
                // the amount and a footer stub, with no QR and no expiry date.
                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg;

                int largoTexto;
                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                } else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                String msg1;

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                } else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                msg1 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg2 = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                String msg3 = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                msg3 = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                msg3 = "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                // Only the amount is printed, in the currency format. There is no bet detail.
                msg3 = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                msg3 = "\n";
                Util.mmOutputStream.write(msg3.getBytes());

                String msg4;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg4 = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg4 = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg4.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg4 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg4 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg4.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                String msg5 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg5.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                for (int i = 0; i < lineasBlancoFinalTicket; i++)
                {
                    msg5 = "\n";
                    Util.mmOutputStream.write(msg5.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial"))
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo"))
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
            }
            // =====================================================================
            // I M P R I M I R    P A G O
            // =====================================================================

            else if(_QueImprime_.equalsIgnoreCase("PAGO"))
            {
                // Payment receipt: header, ticket number, race and terminal, time, the word PAGO,
                // the paid amount, then the header and ticket number again as a stub. There is no
                // QR and no expiry date.
                Util.mmOutputStream.write(Util.characterNormalSize);

                String msg1;
                int largoTexto;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg1.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg1 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                msg1 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg1.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                msg1 = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg1.getBytes());

                String msg2 = "(" + strFechaActual + ")" + "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                msg2 = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                msg2 = "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                // For example, an amount of 2500.75 prints "$ 2.500,75".
                msg2 = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                msg2 = "\n";
                Util.mmOutputStream.write(msg2.getBytes());

                String msg3;

                if (!nombreFantasiaAgenciaEmpresa.isEmpty())
                {
                    largoTexto = nombreFantasiaAgenciaEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg3 = nombreFantasiaAgenciaEmpresa.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = razonSocialEmpresa.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg3 = razonSocialEmpresa.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg3.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty())
                {
                    largoTexto = descripcionHipodromoAlternativo.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg3 = descripcionHipodromoAlternativo.substring(0, largoTexto) + "\n";
                }
                else
                {
                    largoTexto = _hipodromoDescripcion.length();
                    if (largoTexto > 31)
                        largoTexto = 31;
                    msg3 = _hipodromoDescripcion.substring(0, largoTexto) + "\n";
                }
                Util.mmOutputStream.write(msg3.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);

                String msg4 = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg4.getBytes());

                Util.mmOutputStream.write(Util.characterNormalSize);

                // The same trailing blank lines and cut rule as the other layouts.
                for (int i = 0; i < lineasBlancoFinalTicket; i++)
                {
                    msg4 = "\n";
                    Util.mmOutputStream.write(msg4.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial"))
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo"))
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
            }
        }
        catch (Exception ex)
        {
            // Print errors do not undo the payment. The fields were already cleared, or are
            // cleared right after, by the caller.
            ex.printStackTrace();

            Toast.makeText(this, "Error al imprimir " + _QueImprime_ + ". " + ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir " + _QueImprime_ + ". " + ex.getMessage());
        }
    }

//region "REQUERIMIENTO DE PERMISOS"
    private boolean VerificarPermisosCamara()
    {
        // True only when the camera permission is granted now. The scan button uses it to choose
        // between scanning and asking.
        int result = ContextCompat.checkSelfPermission(PagoActivity.this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requerirPermisosCamara()
    {
        // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(PagoActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * When the camera is refused, shows an OK/Cancel explanation whose OK asks again. A grant does
     * nothing here, so the user must press the scan button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
                // Permiso denegado: volver a pedirlo
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (ActivityCompat.checkSelfPermission(PagoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        {
                            showMessageOKCancel("You need to allow access permissions",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requerirPermisosCamara();
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * OK runs the given listener. Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new androidx.appcompat.app.AlertDialog.Builder(PagoActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
//endregion

    //region Clases Internas
    // Barra de Progreso para Conexión al WS
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * The dialog was created in progressTask just before execute, so pDialog is the one
         * belonging to this task.
         */
        protected void onPreExecute()
        {
            // Establece mensaje para progressbar

            // Para cancelar el ProgressDialog.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                { }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancellable, so the user cannot press apply again while a request is running.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        /**
         * The web methods catch their own exceptions and signal failure through null arrays. This
         * method returns true unconditionally, so onPostExecute always runs the _Final step.
         */
        protected Boolean doInBackground(Void... params)
        {
            // Quedara en Background
            // Hacer tareas largas, invocar a otros métodos
            try
            {
                if (opcionWS.equalsIgnoreCase("Validar"))
                    ValidarBoleto();
                else if (opcionWS.equalsIgnoreCase("Pagar"))
                    PagarBoleto();
                else if (opcionWS.equalsIgnoreCase("Get"))
                    GetCuentasSP();
            }
            catch (Exception e)
            { e.printStackTrace(); }

            return true;
        }

        protected void onProgressUpdate(Integer... values)
        { }

        /**
         * Runs on the UI thread. The spinner is dismissed before the handler, because the handler
         * may open a dialog or close the screen.
         */
        protected void onPostExecute(Boolean result)
        {
            // Este código se ejecutara 
            // En el Thread de IU (User interface)
            // Si el Thread en Background acabo.
            if (result)
            {
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Validar"))
                    ValidarBoleto_Final();
                else if (opcionWS.equalsIgnoreCase("Pagar"))
                    PagarBoleto_Final();
                else if (opcionWS.equalsIgnoreCase("Get"))
                    GetCuentasSP_Final();
            }
        }

        protected void onCancelled()
        { }
    }

    // Barra de Progreso para Conexión al "Device BT"
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * Util.mmDeviceBT must be set before execute, because its name and address are shown in
         * the spinner message.
         */
        protected void onPreExecute()
        {
            // Establece mensaje para progressbar
            progressDialogConnectDeviceBT = new ProgressDialog(PagoActivity.this);
            // Para cancelar el ProgressDialog.
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                { }
            });

            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }

        /**
         * connectDeviceBT catches its own failures and reports them through
         * Util.deviceConnectedBT, not through the returned value.
         */
        protected Boolean doInBackground(Void... params)
        {
            // Quedara en Background
            // Hacer tareas largas, invocar a otros métodos
            connectDeviceBT();

            return true;
        }

        protected void onProgressUpdate(Integer... values)
        { }

        /**
         * Runs on the UI thread once the connection attempt has ended, whether it worked or not.
         */
        protected void onPostExecute(Boolean result)
        {
            // Este código se ejecutara
            // En el Thread de IU (User interface)
            // Si el Thread en Background acabo.
            if (result)
            {
                progressDialogConnectDeviceBT.dismiss();

                connectDeviceBT_Final();
            }
        }

        protected void onCancelled()
        { }
    }
    //endregion
}
