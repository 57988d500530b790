/*
 * Shows a cash report for one terminal and can print it on a paired Bluetooth printer. On creation
 * it reads the connection, user and hipódromo from the intent extras and stored preferences. With
 * hipódromo 0 it hands off to PedirHipodromoActivity; otherwise it checks the user's account
 * through a SOAP call and, if the printer switch is on, starts the Bluetooth connection. Both SOAP
 * calls run in AsyncTarea, whose opcionWS field picks the request in the background and the
 * matching *_Final handler on the main thread. Applying the filter fetches the report, fills the
 * amount fields and reveals the print button, and printing writes text lines to the socket stream
 * kept in Util's shared static fields, which closeBT resets on exit.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class InformeActivity extends AppCompatActivity {

    /**
     * TAG is the log tag for every Log call here. LOGTAG is a message prefix loaded from resources
     * in onCreate, and it stays empty when the activity redirects for a missing hipódromo.
     */
    private String TAG = "Response";
    private String LOGTAG = "";

    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;

    private TextView lbltitulo;

    private RadioGroup rggrupo1;
    private EditText txtfecha;
    private EditText txtventa;
    private EditText txtcancelados;
    private EditText txtpagos;
    private EditText txtingresos;
    private EditText txtegresos;
    private EditText txttotal;

    private Button btnaplicar;
    private Button btnsalir;
    private Button btnimprimir;

    private ProgressDialog pDialog;
    private AsyncTarea task;
    private String opcionWS = "";

    private ProgressDialog progressDialogConnectDeviceBT;
    private AsyncConnectDeviceBT taskConnectDeviceBT;

    private SoapObject resultObject;
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.svp_00000002_fn_Result[] lstsvp_00000002_fnResult;

    /**
     * Parsed from the stored "Terminal" preference text. It stays 0 when that preference is empty,
     * and it is sent to the report call and printed on the ticket.
     */
    private int terminal = 0;
    private String terminalString = "";

    private Date fechaActual = new Date();
    private String strFechaActual = "";
    /**
     * Hold the date chosen in the picker, with monthFecha kept zero-based as the picker delivers
     * it. All three go back to 0 when "Del día" is selected.
     */
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;

    /**
     * Number of blank lines fed after the ticket body, before any cut command. onCreate sets it
     * from the first character of the stored setting, or to 2 when that setting is empty.
     */
    private int lineasBlancoFinalTicket = 0;

    private String carrerasConcatenadas = "";
    private String apuestasConcatenadas = "";

    /**
     * Copied from row 0 of the account result by GetCuentasSP_Final. Only the value "Si", in any
     * case, lets the user stay on this screen.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * Request codes for startActivityForResult. Only REQUEST_ENABLE_BT leads to any work in
     * onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when the printer socket is
     * opened.
     */
    private UUID uuid = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private SharedPreferences prefeParametros;
    private SharedPreferences prefeSettingsImpresora;
    private String nombreImpresoraSharedPreferences;
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;

    /**
     * Raw printer switch text from the "Impresora" preferences. Only "1", in any case, turns
     * switchImpresora on and starts the Bluetooth setup.
     */
    private String switchImpresoraSharedPreferences;
    private boolean switchImpresora;


    /**
     * Line buffer state for the reader thread in beginListenForData. Each time listening starts, a
     * new 1024-byte buffer is created and the position is set to 0.
     */
    byte[] readBuffer;
    int readBufferPosition;
    Thread workerThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. getInt returns 0 for a missing "_hipodromo",
        // which sends the user to the hipódromo picker below.
        Bundle objetoEnviado = getIntent().getExtras();
        _numeroConexion = objetoEnviado.getInt("_numeroConexion");
        _title = objetoEnviado.getString("_title");
        _usuario = objetoEnviado.getString("_usuario");
        _hipodromo = objetoEnviado.getInt("_hipodromo");
        _hipodromoDescripcion = objetoEnviado.getString("_hipodromoDescripcion");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe);

        prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        apuestasConcatenadas = prefeParametros.getString("ApuestasConcatenadas", "");
        carrerasConcatenadas = prefeParametros.getString("CarrerasConcatenadas", "");
        terminalString = prefeParametros.getString("Terminal", "");
        terminal = 0;
        // An empty "Terminal" preference leaves terminal at 0. Any other stored value must be
        // plain integer text for parseInt.
        if (!terminalString.isEmpty()) {
            terminal = Integer.parseInt(terminalString);
        }

        prefeSettingsImpresora = getSharedPreferences("Impresora", Context.MODE_PRIVATE);
        switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora", "");
        nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora", "");
        nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel", "");
        nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket", "");

        // With no hipódromo chosen, none of the views or listeners below are set up.
        // SiguienteActividad starts the picker and finishes this activity.
        if (_hipodromo == 0) {
            SiguienteActividad("PedirHipodromoActivity");
        } else {
            opcionWS = "Get";
            // The account check starts before the views are found. Its onPostExecute runs on the
            // main thread only after onCreate returns, so everything assigned below is ready by
            // then.
            progressTask();

            // These formats are shared statics in Util and are replaced here. With ',' as decimal
            // separator and '.' for grouping, 1234.5 becomes "1.234,50", or "$ 1.234,50" with the
            // currency pattern.
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
            Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

            LOGTAG = getResources().getString(R.string.LogTAG);

            lbltitulo = (TextView)findViewById(R.id.lblTitulo);

            rggrupo1 = (RadioGroup)findViewById(R.id.rgGrupo1);
            txtfecha = (EditText)findViewById(R.id.txtFecha);
            txtventa = (EditText)findViewById(R.id.txtVenta);
            txtcancelados = (EditText)findViewById(R.id.txtCancelados);
            txtpagos = (EditText)findViewById(R.id.txtPagos);
            txtingresos = (EditText)findViewById(R.id.txtIngresos);
            txtegresos = (EditText)findViewById(R.id.txtEgresos);
            txttotal = (EditText)findViewById(R.id.txtTotal);

            btnaplicar = (Button)findViewById(R.id.btnAplicar);
            btnsalir = (Button)findViewById(R.id.btnSalir);
            btnimprimir = (Button)findViewById(R.id.btnImprimir);

            lbltitulo.setText("Informe");

            // The change listener is attached only further down, so checking rbDelDia here does
            // not fire it. The default "Del día" state is therefore set by hand in the next lines.
            rggrupo1.clearCheck();
            rggrupo1.check(R.id.rbDelDia);

            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
            txtfecha.setText(strFechaActual);
            txtfecha.setEnabled(false);

            btnimprimir.setVisibility(View.GONE);

            yearFecha = 0;
            monthFecha = 0;
            dayFecha = 0;

            ClearCampos();

            rggrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each change of period zeroes the amounts, blanks the fields and hides the
                    // print button. A ticket can therefore only print amounts from a report
                    // fetched after the current selection was made.
                    switch (checkedId) {
                        case R.id.rbDelDia:
                            // "Del día" resets the field to today's date and locks it, while
                            // "Anteriores" unlocks it so a tap opens the date picker.
                            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
                            txtfecha.setText(strFechaActual);
                            txtfecha.setEnabled(false);
                            yearFecha = 0;
                            monthFecha = 0;
                            dayFecha = 0;
                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                        case R.id.rbAnteriores:
                            txtfecha.setEnabled(true);
                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            // The date field only gets clicks while it is enabled, which is the "Anteriores" case.
            txtfecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(txtfecha);
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SalirActividad();
                }
            });

            btnimprimir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Printing needs a connected printer. Without one, the tap does nothing.
                    if (Util.deviceConnectedBT) {
                        strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                        ImprimirInforme();
                    }
                }
            });

            btnaplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mensajeMostrar = "";
                    boolean ok = true;
                    // Any choice other than "Del día" stops here with a message, so the report
                    // request below runs only for the current day.
                    int idSeleccionado = rggrupo1.getCheckedRadioButtonId();
                    if (idSeleccionado != R.id.rbDelDia) {
                        ok = false;
                        mensajeMostrar = "Debe seleccionar informe 'Del día'";
                    }
                    if (ok) {
                        if (idSeleccionado == R.id.rbAnteriores) {
                            if (dayFecha > 0 && monthFecha > 0 && yearFecha > 0) {

                            }
                        } else {
                            // "Get2" makes AsyncTarea call Informe in the background and
                            // Informe_Final afterwards.
                            opcionWS = "Get2";
                            progressTask();
                        }
                    } else {
                        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnContinuar));
                    }
                }
            });

            // Only the first character is parsed, so "3" or "3 líneas" give 3 and "12" gives 1.
            // The stored text must start with a digit.
            if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty()) {
                lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0, 1));
            } else {
                lineasBlancoFinalTicket = 2;
            }

            if (switchImpresoraSharedPreferences.equalsIgnoreCase("1")) {
                switchImpresora = true;
            } else {
                switchImpresora = false;
            }

            // The Bluetooth flags live in Util and can still hold values set by another screen, so
            // they are reset before a new connection attempt.
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            if (switchImpresora) {
                EnableOpenBT();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LOGTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LOGTAG + "onResume()");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LOGTAG + "nBackPressed()");
        // Leaving by the back key closes the printer connection, if there is one, the same way the
        // Salir button does.
        SalirActividad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, LOGTAG + "onDestroy()");
        // closeBT clears deviceConnectedBT, so this block is skipped when SalirActividad has
        // already closed the connection.
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the date picker for the given field; the listener writes dd/MM/yyyy text and stores
     * the numbers. The picker's month is zero-based, so day 5 with month index 2 shows "05/03/"
     * plus the year, while monthFecha keeps 2.
     */
    private void showDatePickerDialog(final EditText editText) {
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String selectedDate = Util.twoDigits(day) + "/" + Util.twoDigits(month + 1) + "/" + year;
                editText.setText(selectedDate);
                yearFecha = year;
                monthFecha = month;
                dayFecha = day;
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Zeroes the amounts used by the printed ticket and blanks the amount fields. The date field
     * is left as it is.
     */
    private void ClearCampos() {
        importePagosEspeciales = 0;
        importePagosPendientes = 0;
        importeVenta = 0;
        importeCancelados = 0;
        importePagos = 0;
        importeIngresos = 0;
        importeEgresos = 0;
        importeTotal = 0;
        txtventa.setText("");
        txtcancelados.setText("");
        txtpagos.setText("");
        txtingresos.setText("");
        txtegresos.setText("");
        txttotal.setText("");
    }

    /**
     * Starts the printer connection. It resets the shared flags, takes the default adapter, and
     * then either asks the user to turn Bluetooth on or goes straight to the paired-device lookup.
     * The retry dialog calls it again.
     */
    private void EnableOpenBT() {
        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;

        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (Util.mBluetoothAdapter == null) { // Dispositivo no tiene bluetooth
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else {
            // Device lookup and connection happen in onActivityResult after the user accepts
            // the enable request; when the adapter is already on, they start right away.
            if (!Util.mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            } else {
                onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Handles the enable request, whether the user answered it or EnableOpenBT called this
     * directly. It scans paired devices for one whose name exactly equals the saved printer name
     * and keeps the first match in Util.mmDeviceBT. It then connects in AsyncConnectDeviceBT; with
     * no match it shows a message and runs closeBT.
     */
    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        switch(mRequestCode){
            case REQUEST_CONNECT_DEVICE:
                break;
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    Util.deviceFoundBT = false;
                    Set<BluetoothDevice> pairedDevices = Util.mBluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            // Calling equals on the saved name treats a paired device with a null
                            // name as no match.
                            if (nombreImpresoraSharedPreferences.equals(device.getName())) {
                                Util.mmDeviceBT = device;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }

                    if (Util.deviceFoundBT) {
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();
                    } else {
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");
                        try {
                            closeBT();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // A refusal only shows a message. The flags stay false, so the print button
                    // does nothing.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }
        }
    }

    /**
     * Resets the shared flags first, so other code stops treating the printer as usable even if a
     * close fails. It then stops the reader thread through stopWorker, closes the output stream,
     * the input stream and the socket in that order, and turns the adapter off. Exceptions inside
     * are caught and printed.
     */
    void closeBT() throws IOException {
        try {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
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
                // Because the adapter is turned off here, the next EnableOpenBT finds Bluetooth
                // off and asks the user to enable it again.
                Util.mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a background thread that polls the socket input until stopWorker is set, the thread
     * is interrupted or a read fails. Incoming bytes are split into lines on '\n' using
     * readBuffer. Each complete line posts a runnable to the main thread through a handler bound
     * to the main looper.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !Util.stopWorker) {
                        try {
                            // available() returns at once, so the loop polls repeatedly while no
                            // data arrives and reads only the bytes already buffered.
                            int bytesAvailable = Util.mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // Bytes collect in readBuffer until a '\n' arrives; the line
                                    // is then copied out and the position resets to 0. Bytes
                                    // past 1024 in one line are dropped.
                                    if (b == '\n') {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else if (readBufferPosition < readBuffer.length) {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read error ends the loop by setting the shared stopWorker flag,
                            // which closeBT also sets.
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
     * Runs on the AsyncConnectDeviceBT background thread because connect() blocks until the socket
     * opens or fails. Discovery is stopped before connecting, since an ongoing scan slows the
     * connection. deviceConnectedBT becomes true only after both streams are taken and the
     * listener is running; on failure, closeBT clears the flags and turns the adapter off.
     */
    private void connectDeviceBT() {
        try {
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            Util.mBluetoothAdapter.cancelDiscovery();
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();
            beginListenForData();
            Util.deviceConnectedBT = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", e);
            Log.e(TAG, "Could Not Connect To Socket" + e.getMessage());
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called after the connect task. If the connection failed, it offers a retry dialog:
     * "Conectar" restarts EnableOpenBT, and "Continuar" only closes the dialog, leaving the screen
     * without a printer.
     */
    private void connectDeviceBT_Final() {
        if (!Util.deviceConnectedBT) {
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
        }
    }

    /**
     * The dialog cannot be dismissed by the back key or outside taps, so the user must pick one of
     * the two buttons.
     */
    private void MessageShowConnectDeviceBT(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InformeActivity.this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title).setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                EnableOpenBT();
            }
        }).setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * A new ProgressDialog and AsyncTarea are made on each call because an AsyncTask instance can
     * run only once. opcionWS must be set before calling, since the task reads it both in the
     * background and afterwards.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(InformeActivity.this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Amounts of the last fetched report. Informe_Final reads them from row 0, they are shown in
     * the fields and printed by ImprimirInforme, and ClearCampos sets all of them to 0.
     */
    private double importePagosEspeciales;
    private double importePagosPendientes;
    private double importeVenta;
    private double importeCancelados;
    private double importePagos;
    private double importeIngresos;
    private double importeEgresos;
    private double importeTotal;

    /**
     * Runs one SOAP request off the main thread behind a non-cancelable spinner. doInBackground
     * always returns true, so onPostExecute always dismisses the spinner and hands over to the
     * matching *_Final method. Failures are detected there from the state of the result arrays.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The cancel listener does nothing. setCancelable(false) below keeps the back key from
            // closing the spinner while the call runs.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    return;
                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgPreparandoInforme));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSP();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    Informe();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer...values) {
            // Por el momento no está en uso
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSP_Final();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    Informe_Final();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Por el momento no está en uso
        }
    }

    /**
     * Shows a spinner with the printer's name and address while connectDeviceBT runs in the
     * background, then passes control to connectDeviceBT_Final on the main thread. Util.mmDeviceBT
     * must already be set, which onActivityResult does before starting this task.
     */
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialogConnectDeviceBT = new ProgressDialog(InformeActivity.this);
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    return;
                }
            });
            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            connectDeviceBT();
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer...values) {
            // Por el momento no está en uso
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                progressDialogConnectDeviceBT.dismiss();
                connectDeviceBT_Final();
            }
        }

        @Override
        protected void onCancelled() {
            // Por el momento no está en uso
        }
    }


    /**
     * Fetches the account rows for _usuario on this connection, with "identificacion" sent as
     * null, and stores them in lstCuentas. Each property of the response is one row object whose
     * fields are read by name, and numeric fields are parsed, so a missing or unparsable field
     * throws. The catch only logs: a failure before the array is built leaves lstCuentas as it
     * was, and a failure mid-loop leaves later slots null.
     */
    public void GetCuentasSP() {
        final String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";  // SOAP_ACTION
        final String METHOD_NAME = "GetCuentasSP"; // Nombre del Método del Web Service que se consume
        final String NAMESPACE = "http://tempuri.org/"; // NAMESPACE
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the envelope the way .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // One slot is made per returned row. An empty response gives a zero-length array,
            // which GetCuentasSP_Final reports as a user without an account.
            lstCuentas  = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++)
            {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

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

            Log.i(TAG, LOGTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            Log.e(TAG, LOGTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Decides whether the user may stay, looking only at row 0. A null array or a null first row
     * means the call failed, an empty array means no account, and an UsuarioActivo other than "Si"
     * shows the returned reason. Each of these shows a dialog whose button closes the activity.
     */
    private void GetCuentasSP_Final() {
        String mensajeMostrar = "";
        boolean ok = true;

        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // Values are copied only when row 0 exists, so usuarioActivo stays "" otherwise. The
        // checks below report those cases before usuarioActivo is compared.
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas == null || (lstCuentas.length > 0 && lstCuentas[0] == null)) {
            ok = false;
            mensajeMostrar = "Error al verificar la cuenta";
        } else if (lstCuentas.length == 0) {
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
     * Requests the "CAJA" report for this connection, hipódromo and terminal, passing the race and
     * bet lists as the text stored in preferences. Each returned row is parsed into
     * lstsvp_00000002_fnResult. Any exception, including a missing or unparsable field, sets the
     * array to null, so Informe_Final shows an error instead of using partial rows.
     */
    private void Informe() {
        final String SOAP_ACTION = "http://tempuri.org/svp_00000002_FN";
        final String METHOD_NAME = "svp_00000002_FN";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carreras", carrerasConcatenadas);
            // The terminal number is sent as text; for example, 0 becomes "0" when no terminal is
            // stored.
            Request.addProperty("terminales", terminal + "");
            Request.addProperty("apuestas", apuestasConcatenadas);
            Request.addProperty("tipo", "CAJA");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstsvp_00000002_fnResult = null;
            lstsvp_00000002_fnResult = new Clases.svp_00000002_fn_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstsvp_00000002_fnResult.length; i++)
            {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.svp_00000002_fn_Result reg = new Clases.svp_00000002_fn_Result();

                reg.CantidadBoletos = Integer.parseInt(pii.getPrimitiveProperty("CantidadBoletos").toString());
                reg.ImporteBoletos = Double.parseDouble(pii.getPrimitiveProperty("ImporteBoletos").toString());
                reg.CantidadCancelados = Integer.parseInt(pii.getPrimitiveProperty("CantidadCancelados").toString());
                reg.ImporteCancelados = Double.parseDouble(pii.getPrimitiveProperty("ImporteCancelados").toString());
                reg.CantidadPagos = Integer.parseInt(pii.getPrimitiveProperty("CantidadPagos").toString());
                reg.ImportePagos = Double.parseDouble(pii.getPrimitiveProperty("ImportePagos").toString());
                reg.CantidadRetirados = Integer.parseInt(pii.getPrimitiveProperty("CantidadRetirados").toString());
                reg.ImporteRetirados = Double.parseDouble(pii.getPrimitiveProperty("ImporteRetirados").toString());
                reg.CantidadIngresos = Integer.parseInt(pii.getPrimitiveProperty("CantidadIngresos").toString());
                reg.ImporteIngresos = Double.parseDouble(pii.getPrimitiveProperty("ImporteIngresos").toString());
                reg.CantidadEgresos = Integer.parseInt(pii.getPrimitiveProperty("CantidadEgresos").toString());
                reg.ImporteEgresos = Double.parseDouble(pii.getPrimitiveProperty("ImporteEgresos").toString());
                reg.ImporteCubiertasA = Double.parseDouble(pii.getPrimitiveProperty("ImporteCubiertasA").toString());
                reg.ImporteCubiertasDe = Double.parseDouble(pii.getPrimitiveProperty("ImporteCubiertasDe").toString());
                reg.ImporteCubiertasABoletos = Double.parseDouble(pii.getPrimitiveProperty("ImporteCubiertasABoletos").toString());
                reg.ImporteCubiertasDeBoletos = Double.parseDouble(pii.getPrimitiveProperty("ImporteCubiertasDeBoletos").toString());
                reg.ImportePozosVacantes = Double.parseDouble(pii.getPrimitiveProperty("ImportePozosVacantes").toString());
                reg.ImporteBoletosAPagar = Double.parseDouble(pii.getPrimitiveProperty("ImporteBoletosAPagar").toString());
                reg.ImporteRetiradosAPagar = Double.parseDouble(pii.getPrimitiveProperty("ImporteRetiradosAPagar").toString());
                reg.ImportePagosEspeciales = Double.parseDouble(pii.getPrimitiveProperty("ImportePagosEspeciales").toString());
                reg.ImportePagosPendientes = Double.parseDouble(pii.getPrimitiveProperty("ImportePagosPendientes").toString());

                lstsvp_00000002_fnResult[i] = reg;
            }

            Log.i(TAG, LOGTAG + "Registros devueltos por (svp_00000002_FN) -> " + lstsvp_00000002_fnResult.length);
        } catch (Exception ex) {
            lstsvp_00000002_fnResult = null;
            Log.e(TAG, LOGTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Turns the fetched report into the screen values and shows the print button, or shows an
     * error dialog.
     */
    private void Informe_Final() {
        String mensajeMostrar = "";
        boolean ok = true;

        // Only row 0 of the result is read; an empty or failed result shows an error and leaves
        // the fields cleared and the print button hidden.
        if (lstsvp_00000002_fnResult == null || lstsvp_00000002_fnResult.length == 0 || lstsvp_00000002_fnResult[0] == null) {
            ok = false;
            mensajeMostrar = "Error al pedir informe";
        }

        if (ok) {
            importePagosEspeciales = lstsvp_00000002_fnResult[0].ImportePagosEspeciales;
            importePagosPendientes = lstsvp_00000002_fnResult[0].ImportePagosPendientes;
            importeVenta = lstsvp_00000002_fnResult[0].ImporteBoletos;
            importeCancelados = lstsvp_00000002_fnResult[0].ImporteCancelados;
            importePagos = lstsvp_00000002_fnResult[0].ImportePagos;
            importeIngresos = lstsvp_00000002_fnResult[0].ImporteIngresos;
            importeEgresos = lstsvp_00000002_fnResult[0].ImporteEgresos;
            // The total subtracts cancellations and all three kinds of payment from sales, then
            // adds income minus expenses. With sales 1000, cancelled 100, payments 200, special
            // 50, pending 0, income 30 and expenses 10, the total is 1000 - 350 + 20 = 670.
            importeTotal = (importeVenta - (importeCancelados + importePagos + importePagosEspeciales + importePagosPendientes)) + (importeIngresos - importeEgresos);

            txtventa.setText("" + Util.formatoDecimalSinMoneda.format(importeVenta));
            txtcancelados.setText("" + Util.formatoDecimalSinMoneda.format(importeCancelados));
            // The Pagos field shows the sum of ordinary, special and pending payments, which is
            // the same amount the total subtracts and the ticket prints.
            txtpagos.setText("" + Util.formatoDecimalSinMoneda.format(importePagos + importePagosEspeciales + importePagosPendientes));
            txtingresos.setText("" + Util.formatoDecimalSinMoneda.format(importeIngresos));
            txtegresos.setText("" + Util.formatoDecimalSinMoneda.format(importeEgresos));
            txttotal.setText("" + Util.formatoDecimalSinMoneda.format(importeTotal));

            // The print button appears only after a successful report, and any later change of
            // period hides it again.
            btnimprimir.setVisibility(View.VISIBLE);
        } else {
            // A false first argument keeps the screen open after the error, so the user can apply
            // again.
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Shows a one-button dialog that cannot be dismissed by the back key or outside taps. With
     * _finActivity true, the button also finishes the activity, which is how account check
     * failures leave the screen.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(InformeActivity.this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title).setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                if (_finActivity) {
                    finish();
                }
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Writes the ticket as text lines straight to the printer stream: a size command from Util,
     * the header, the period from the date field, user and terminal, the amounts and the total in
     * the currency format, then lineasBlancoFinalTicket blank lines and an optional cut. Text is
     * encoded by getBytes() with the platform default charset. Any write error is caught and shown
     * in a toast.
     */
    private void ImprimirInforme() {
        try {
            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
            String msg ;
            Util.mmOutputStream.write(Util.characterNormalSize);

            msg = "*********** INFORME ************\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "Periodo: " + txtfecha.getText().toString() + "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "Usuario: " + _usuario + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Terminal: " + terminal + "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "--------------------------------\n";
            Util.mmOutputStream.write(msg.getBytes());
            // Every label is padded with dots to 11 characters before the amount, so the amounts
            // start in the same column.
            msg = "Venta ....: " + Util.formatoDecimalConMoneda.format(importeVenta) + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Cancelados: " + Util.formatoDecimalConMoneda.format(importeCancelados) + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Pagos ....: " + Util.formatoDecimalConMoneda.format(importePagos + importePagosEspeciales + importePagosPendientes) + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Ingresos .: " + Util.formatoDecimalConMoneda.format(importeIngresos) + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Egresos ..: " + Util.formatoDecimalConMoneda.format(importeEgresos) + "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "--------------------------------\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "Total ....: " + Util.formatoDecimalConMoneda.format(importeTotal) + "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "\n";
            Util.mmOutputStream.write(msg.getBytes());
            msg = "*********** INFORME ************\n";
            Util.mmOutputStream.write(msg.getBytes());

            for (int i = 0; i < lineasBlancoFinalTicket; i++) {
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
            }

            // The cut command is sent only for the settings "Corte parcial" or "Corte completo",
            // in any case. Any other value leaves the paper uncut.
            if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                Util.mmOutputStream.write(Util.PAPER_PART_CUT);
            } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")) {
                Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error al imprimir informe: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir informe: " + e.getMessage());
        }
    }

    /**
     * Closes the printer connection first, when one is open, so the shared Util streams and flags
     * are reset before the screen ends.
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
     * Only "PedirHipodromoActivity" is handled; other names do nothing. It passes on the
     * connection, title and user, names this activity as the next one, and then finishes this one,
     * which removes it from the back stack.
     */
    private void SiguienteActividad(String siguienteActividad) {
        if (siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "InformeActivity");
            startActivity(frm);
            finish();
        }
    }
}
