/*
 * Lets a user look up race results ("sports") for one hipodromo, either for the current day or for
 * a picked earlier date, and print a summary on a Bluetooth printer. On start it checks the user's
 * account with the GetCuentasSP SOAP call and closes the screen if there is no active account; the
 * Aplicar button then fetches rows with GetSportsSP. Both calls run through AsyncTarea, with the
 * field opcionWS choosing the background call and its main-thread follow-up. Returned rows are
 * grouped into one header per race for the list, and tapping a header opens the detail screen for
 * that race. Printer connection state lives in static Util fields shared by EnableOpenBT,
 * onActivityResult, AsyncConnectDeviceBT, ImprimirSports and closeBT, which must run in that
 * order.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import app.pact.com.svptrm.Clases.DatePickerFragment;
import app.pact.com.svptrm.Clases.GetCuentasSP_Result;
import app.pact.com.svptrm.Clases.GetSportsSP_Result;

public class SportsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Tag used by every Log call here; LogTAG is a prefix loaded from resources in onCreate, and
     * it stays empty until that line runs, so early background log lines may lack it.
     */
    private String TAG = "Response";
    private String LogTAG = "";

    private RadioGroup rggrupo1;
    private ListView lvSports;
    private SportsAdapter lvadapter;
    private TextView lbltitulo, lblhipodromo, txthipodromo;
    private EditText txtfecha;
    private Button btnaplicar, btnimprimir, btnsalir;
    private ProgressDialog pDialog;
    private AsyncTarea task;

    /**
     * alSports receives a copy of every returned row, while alSportsCab receives one copy per
     * race; alSportsCab is the list that list clicks and the printed ticket index into.
     */
    private ArrayList<GetSportsSP_Result> alSports = new ArrayList<GetSportsSP_Result>();
    private ArrayList<GetSportsSP_Result> alSportsCab = new ArrayList<GetSportsSP_Result>();
    /**
     * Filled by the SOAP parsers on the background thread and read on the main thread by the
     * matching _Final method after the task ends. lstSports is null after a failed fetch and a
     * zero-length array after ClearCampos, and Sports_Final treats those two cases differently.
     */
    private GetCuentasSP_Result[] lstCuentas;
    private GetSportsSP_Result[] lstSports;

    private SoapObject resultObject;

    /**
     * Selects the web call: "Get" runs GetCuentasSP and "Get2" runs Sports. onPostExecute reads it
     * again to pick the follow-up, so it must be set before progressTask and must not change while
     * a task runs.
     */
    private String opcionWS = "";
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * Copied from the launching Intent in onCreate and forwarded unchanged to the next activities;
     * a _hipodromo of 0 means no hipodromo has been chosen yet and sends the user to pick one.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int terminal = 0;
    private String terminalString = "";
    /**
     * carrera holds the race of the tapped list row, passed to the detail screen; carreraCorte is
     * the race of the previous row while Sports_Final groups rows.
     */
    private int carrera, carreraCorte;

    /**
     * Both are captured once when the activity is created, so "today" means the creation day even
     * if the screen stays open past midnight.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * The date to query, with a 1-based month as the picker handler and the Calendar code below
     * store it; they start at today in onCreate and change on each date pick or on rbDelDia.
     */
    private int yearFecha = 0, monthFecha = 0, dayFecha = 0;
    private String strFechaActual = "";
    private Date fechaActual = new Date();
    private int idSeleccionado;
    /**
     * Empty for the current day, otherwise the year digits followed by twoDigits of month and of
     * day; it is sent to GetSportsSP and also forwarded to the detail screen.
     */
    private String fechaSport;

    private String apuestasConcatenadas = "";
    private String carrerasConcatenadas = "";

    //Block: Impresora
    private AsyncConnectDeviceBT taskConnectDeviceBT;
    private ProgressDialog progressDialogConnectDeviceBT;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Tags the enable-Bluetooth request so onActivityResult recognises its answer; EnableOpenBT
     * passes the same code when it calls onActivityResult directly.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    // Variables de SharedPreferences de Impresora
    private String switchImpresoraSharedPreferences, nombreImpresoraSharedPreferences, nombreCorteAutomaticoPapelSharedPreferences, nombreLineasBlancoFinalTicketSharedPreferences;
    /**
     * True only when the stored switchImpresora preference is "1" in any letter case; when false
     * no Bluetooth work starts, so printing stays unavailable.
     */
    private boolean switchImpresora;

    /**
     * Number of empty lines written after the ticket footer. onCreate parses only the first
     * character of the stored preference, so a stored "3" gives 3 and a stored "12" gives 1; an
     * empty preference gives 2.
     */
    private int lineasBlancoFinalTicket = 0;

    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
    /**
     * Reader thread started by beginListenForData; readBuffer collects incoming bytes until a
     * newline and readBufferPosition counts how many are stored so far.
     */
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;

    /**
     * The launching Intent must carry extras, since getExtras() is read without a null check and
     * before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);

        //Obtener SharedPreferences de Parámetros
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        apuestasConcatenadas = prefeParametros.getString("ApuestasConcatenadas", "");
        carrerasConcatenadas = prefeParametros.getString("CarrerasConcatenadas", "");
        terminalString = prefeParametros.getString("Terminal", "");

        // terminal stays 0 when the preference is empty. Non-numeric text also leaves it at 0.
        terminal = 0;
        if (!terminalString.isEmpty()) {
            try {
                terminal = Integer.parseInt(terminalString);
            } catch (NumberFormatException ex) {
                terminal = 0;
            }
        }

        //Obtener SharedPreferences de Impresora
        SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", Context.MODE_PRIVATE);
        switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora", "");
        nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora", "");
        nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel", "");
        nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket", "");

        // Without a hipodromo the user is sent to PedirHipodromoActivity, told to return to
        // SportsActivity, and this instance finishes; no views, listeners or printer setup below
        // run in that case.
        if (_hipodromo == 0) {
            //Siguiente Actividad
            SiguienteActividad("PedirHipodromoActivity");
        } else {
            // The account check starts here on a background thread. Its follow-up,
            // GetCuentasSP_Final, is delivered on the main thread, which is busy until onCreate
            // returns, so the views bound below already exist when it runs.
            opcionWS = "Get";
            progressTask();

            // Shared number formats in Util use a comma as the decimal separator and a dot for
            // grouping, so 1234.5 formats as "$ 1.234,50" with the currency pattern and "1.234,50"
            // without it.
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
            Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
            LogTAG = getResources().getString(R.string.LogTAG);

            lbltitulo = findViewById(R.id.lblTitulo);
            lblhipodromo = findViewById(R.id.lblHipodromo);
            txthipodromo = findViewById(R.id.txtHipodromo);
            rggrupo1 = findViewById(R.id.rgGrupo1);
            txtfecha = findViewById(R.id.txtFecha);
            btnaplicar = findViewById(R.id.btnAplicar);
            btnsalir = findViewById(R.id.btnSalir);
            btnimprimir = findViewById(R.id.btnImprimir);

            lbltitulo.setText("Sports");
            lblhipodromo.setText("Hip:");
            txthipodromo.setText(_hipodromoDescripcion);

            //Opción por defecto: Sports del día
            rggrupo1.clearCheck();
            rggrupo1.check(R.id.rbDelDia);

            //Deshabilitar EditText
            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
            // The date field shows today and stays disabled while the today option is checked;
            // only rbAnteriores enables it, and only then does a click open the picker.
            txtfecha.setText(strFechaActual);
            txtfecha.setEnabled(false);

            // Print stays hidden until Sports_Final succeeds, because the ticket is built from
            // alSportsCab.
            btnimprimir.setVisibility(View.GONE);

            // Calendar.MONTH is zero-based, hence the added 1, so monthFecha runs 1 to 12 just as
            // the picker handler stores it.
            yearFecha = calendar.get(Calendar.YEAR);
            monthFecha = calendar.get(Calendar.MONTH);
            monthFecha += 1;
            dayFecha = calendar.get(Calendar.DAY_OF_MONTH);

            // Binds the ListView to an empty adapter so the list exists before the first fetch.
            ClearCampos();

            rggrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rbDelDia:
                            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
                            txtfecha.setText(strFechaActual);
                            txtfecha.setEnabled(false);
                            // These go back to today's date, matching the text shown. Aplicar
                            // ignores them while rbDelDia is selected.
                            yearFecha = calendar.get(Calendar.YEAR);
                            monthFecha = calendar.get(Calendar.MONTH) + 1;
                            dayFecha = calendar.get(Calendar.DAY_OF_MONTH);
                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                        // yearFecha, monthFecha and dayFecha are kept as they are, so pressing
                        // Aplicar before picking a date queries the date still held there, which
                        // is today's after onCreate or after rbDelDia.
                        case R.id.rbAnteriores:
                            txtfecha.setEnabled(true);
                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            // Clicks reach this listener only while the field is enabled, which the radio listener
            // allows only under rbAnteriores.
            txtfecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog(txtfecha);
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SalirActividad();
                }
            });

            btnimprimir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Printing does nothing unless connectDeviceBT completed; a failed, declined
                    // or switched-off connection leaves deviceConnectedBT false and the button
                    // silent.
                    if (Util.deviceConnectedBT == true) {
                        strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                        ImprimirSports();
                    }
                }
            });

            btnaplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query date depends on which option is checked at the moment of the
                    // click, and the result is stored in fechaSport for both the web call and the
                    // detail screen.
                    idSeleccionado = rggrupo1.getCheckedRadioButtonId();

                    // An empty fecha asks GetSportsSP for the current day; any other option sends
                    // the stored date in year, month, day order, unlike the day/month/year text
                    // shown in the field.
                    if (idSeleccionado == R.id.rbDelDia)
                        fechaSport = "";
                    else
                        fechaSport = String.valueOf(yearFecha) + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);

                    //Obtener los Sports
                    opcionWS = "Get2";
                    progressTask();
                }
            });

            //Impresora
            if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty())
                lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0, 1));
            else
                lineasBlancoFinalTicket = 2;

            if (switchImpresoraSharedPreferences.equalsIgnoreCase("1"))
                switchImpresora = true;
            else
                switchImpresora = false;

            // Util's static flags outlive this activity, so they are reset before any connection
            // attempt to keep an earlier screen's state from enabling printing here.
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;

            // The paired-device lookup and the connection are only started from onActivityResult.
            // EnableOpenBT asks the user to enable Bluetooth while the adapter reports disabled,
            // and goes to onActivityResult directly if Bluetooth is already on.
            if (switchImpresora == true) {
                //Habilitar y abrir conexión Bluetooth
                EnableOpenBT();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed() {
        // SalirActividad still runs after the super call, so leaving with back also closes the
        // printer connection.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");

        //Salir de la actividad
        SalirActividad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy()");

        //Impresora
        if (Util.deviceConnectedBT == true) {
            // Covers exits that skip SalirActividad; after SalirActividad the flag is already
            // false, so closeBT is not run a second time here.
            try {
                closeBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picker reports a zero-based month, so month + 1 is both shown and stored in monthFecha;
     * the field shows day/month/year while Aplicar builds fechaSport from the stored numbers, not
     * from the text.
     */
    private void showDatePickerDialog(final EditText editText) {
        DatePickerFragment dpf = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String selectedDate = Util.twoDigits(day) + "/" + Util.twoDigits(month + 1) + "/" + year;
                editText.setText(selectedDate);
                yearFecha = year;
                monthFecha = month + 1;
                dayFecha = day;
            }
        });

        dpf.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Replaces lstSports with a zero-length array rather than null, empties both result lists and
     * rebinds the list, so the screen shows no rows without looking like a failed fetch.
     */
    private void ClearCampos() {
        //Sports
        lstSports = null;
        lstSports = new GetSportsSP_Result[0];
        alSports.clear();
        alSportsCab.clear();
        LlenarListViewSports();
    }

    /**
     * Starts the printer connection chain. A null adapter means the device has no Bluetooth and
     * the chain stops with a toast. A disabled adapter triggers the system enable prompt, whose
     * answer arrives in onActivityResult; an enabled one calls onActivityResult directly with
     * RESULT_OK and a null Intent, so both paths continue in the same lookup code.
     */
    private void EnableOpenBT() {
        Util.deviceFoundBT = false;
        Util.deviceConnectedBT = false;

        //Habilitar Bluetooth
        //Obtener adaptador de Bluetooth
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Util.mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else {
            //Si el Bluetooth del dispositivo está apagado, solicitar al usuario que lo encienda
            if (!Util.mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
            } else {
                onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
            }
        }
    }

    /**
     * Looks through the paired devices for one whose name equals the stored printer name exactly,
     * letter case included, and keeps the first match in Util.mmDeviceBT. A match starts the
     * background connect; no match shows a toast and runs closeBT, which also switches the
     * Bluetooth adapter off. A declined enable request only shows a toast and leaves printing
     * unavailable.
     */
    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_ENABLE_BT:
                //Cuando la solicitud para habilitar Bluetooth regrese
                if (mResultCode == Activity.RESULT_OK) {
                    //Dispositivo encontrado
                    Util.deviceFoundBT = false;

                    //Obtener los dispositivos emparejados
                    Set<BluetoothDevice> pairedDevices = Util.mBluetoothAdapter.getBondedDevices();

                    // Si hay dispositivos emparejados
                    if (pairedDevices.size() > 0) {
                        // Recorre los dispositivos emparejados
                        for (BluetoothDevice device : pairedDevices) {
                            //Obtener el dispositivo
                            if (nombreImpresoraSharedPreferences.equals(device.getName()) == true) {
                                // The break keeps the first matching device when several paired
                                // devices share the stored name.
                                Util.mmDeviceBT = device;
                                Util.deviceFoundBT = true;
                                break;
                            }
                        }
                    }

                    //Conectar con dispositivo si fue encontrado
                    if (Util.deviceFoundBT == true) {
                        //Conectar el dispositivo.
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        // Util.mmDeviceBT is set before the task starts, which its onPreExecute
                        // needs to show the device name and address.
                        taskConnectDeviceBT.execute();
                    } else {
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");
                        try {
                            closeBT();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }
        }
    }

    /**
     * Tears down the shared printer state: clears both flags, sets stopWorker so the reader loop
     * ends, closes the output stream, input stream and socket when present, and switches the
     * device's Bluetooth adapter off. Every exception is caught and printed inside, so the
     * IOException handlers at the call sites receive nothing.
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
            if (Util.mBluetoothAdapter != null)
                Util.mBluetoothAdapter.disable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls the input stream on its own thread until stopWorker is set or the thread is
     * interrupted. Bytes go into readBuffer; a newline resets the position to 0, and bytes
     * arriving after 1024 are stored without a newline are dropped until the next newline. An
     * IOException while reading sets stopWorker and so ends the loop.
     */
    void beginListenForData() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Must be cleared before the thread starts, because closeBT leaves it true and the
            // loop would otherwise exit at once.
            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable() {
                public void run() {
                    // available() does not block, so with no data the loop keeps checking without
                    // pause until stopped.
                    while (!Thread.currentThread().isInterrupted() && !Util.stopWorker) {
                        try {
                            int bytesAvailable = Util.mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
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
                            Util.stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncConnectDeviceBT background thread because connect() blocks. Discovery is
     * cancelled first, before the socket connects. deviceConnectedBT becomes true only after the
     * socket, both streams and the reader thread are set up; any IOException along the way runs
     * closeBT, leaving the flag false for connectDeviceBT_Final to report.
     */
    private void connectDeviceBT() {
        //Conectar el dispositivo Bluetooth
        try{
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            Util.mBluetoothAdapter.cancelDiscovery();
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();
            beginListenForData();
            Util.deviceConnectedBT = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "No se pudo conectar al dispositivo");
            Log.e(TAG, "Could Not Connect To Socket", ex);
            Log.e(TAG, "Could Not Connect To Socket" + ex.getMessage());
            try {
                closeBT();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread after the connect task and offers a retry only when the connection
     * failed; a connected printer shows nothing.
     */
    private void connectDeviceBT_Final() {
        //Mostrar mensaje si la impresora no está conectada.
        if (Util.deviceConnectedBT == false)
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?", "", "Conectar", "Continuar");
    }

    /**
     * The positive button restarts the whole chain through EnableOpenBT; because a failed connect
     * already switched the adapter off, the user is asked to enable Bluetooth again. The negative
     * button only closes the dialog, leaving printing unavailable for this screen.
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

    //Block: WS
    private void progressTask() {
        // A fresh dialog and AsyncTarea are made per request, since an AsyncTask instance can be
        // executed only once; opcionWS must already hold "Get" or "Get2".
        pDialog = new ProgressDialog(SportsActivity.this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Calls GetCuentasSP for this connection number and user on the background thread and copies
     * each response element into a GetCuentasSP_Result. Numeric fields go through Integer.parseInt
     * or Double.parseDouble, so a non-numeric value throws and the catch only logs it; lstCuentas
     * then keeps the rows parsed so far, with null in every later slot, or stays null when the
     * failure comes before the array is made.
     */
    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The response element holds one child per account; a response that is not a
            // SoapObject throws here and ends in the catch below.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized to the number of returned elements before parsing, so an empty
            // response yields a zero-length array, which GetCuentasSP_Final reports as a user
            // without an account.
            lstCuentas = new GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                GetCuentasSP_Result cuentas = new GetCuentasSP_Result(); //clase Cuenta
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

                lstCuentas[i] = cuentas; //adds every instance of SoapObject into the object collection so as to be accessible
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Only the first account is checked. The screen closes through MessageShow1 with finish when
     * there is no account or when UsuarioActivo is not "Si" in any letter case; for example "SI"
     * passes, while "No" shows UsuarioActivoMotivo as the message. An active user gets no dialog
     * at all.
     */
    private void GetCuentasSP_Final() {
        boolean ok = true;
        String mensajeMostrar = "";

        //Obtener Mensaje de Usuario Activo
        usuarioActivo = "";
        usuarioActivoMotivo = "";
        // The null checks also cover a GetCuentasSP that failed mid-parse, where slot 0 can be
        // null.
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        //Validar si no hay cuentas traídas
        if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else {
            //Validar si el usuario no está activo
            if (!usuarioActivo.equalsIgnoreCase("Si")) {
                ok = false;
                mensajeMostrar = usuarioActivoMotivo;
            }
        }

        // true for _finActivity makes the single button end the activity, so an unverified user
        // cannot stay on this screen.
        if (ok == false)
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
    }

    /**
     * Requests the rows for this connection and hipodromo with fechaSport, which is empty for the
     * current day. Each response element becomes one GetSportsSP_Result kept in response order,
     * and Sports_Final relies on that order to group rows by race.
     */
    private void Sports() {
        String SOAP_ACTION = "http://tempuri.org/GetSportsSP";
        String METHOD_NAME = "GetSportsSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // id and carrera are both sent as 0, the same values every time.
            Request.addProperty("id", 0);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", 0);
            Request.addProperty("fecha", fechaSport);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // lstSports is replaced before parsing. If the SOAP call or any row fails, lstSports
            // is set to null and Sports_Final reports the error.
            lstSports = null;

            // Sized from the response element count, so a response with no rows gives a
            // zero-length array, which Sports_Final reports as no information rather than an
            // error.
            lstSports = new GetSportsSP_Result[resultObject.getPropertyCount()];
            GetSportsSP_Result reg;

            for (int i = 0; i < lstSports.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                reg = new GetSportsSP_Result();
                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                reg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                reg.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                reg.MarcadorC1 = pii.getPrimitiveProperty("MarcadorC1").toString();
                reg.MarcadorL1 = pii.getPrimitiveProperty("MarcadorL1").toString();
                reg.MarcadorC2 = pii.getPrimitiveProperty("MarcadorC2").toString();
                reg.MarcadorL2 = pii.getPrimitiveProperty("MarcadorL2").toString();
                reg.MarcadorC3 = pii.getPrimitiveProperty("MarcadorC3").toString();
                reg.MarcadorL3 = pii.getPrimitiveProperty("MarcadorL3").toString();
                reg.MarcadorC4 = pii.getPrimitiveProperty("MarcadorC4").toString();
                reg.MarcadorL4 = pii.getPrimitiveProperty("MarcadorL4").toString();
                reg.MarcadorC5 = pii.getPrimitiveProperty("MarcadorC5").toString();
                reg.MarcadorL5 = pii.getPrimitiveProperty("MarcadorL5").toString();
                reg.MarcadorC6 = pii.getPrimitiveProperty("MarcadorC6").toString();
                reg.MarcadorL6 = pii.getPrimitiveProperty("MarcadorL6").toString();
                reg.MarcadorC7 = pii.getPrimitiveProperty("MarcadorC7").toString();
                reg.MarcadorL7 = pii.getPrimitiveProperty("MarcadorL7").toString();
                reg.GanadaPor = pii.getPrimitiveProperty("GanadaPor").toString();
                reg.Del2al3 = pii.getPrimitiveProperty("Del2al3").toString();
                reg.Del3al4 = pii.getPrimitiveProperty("Del3al4").toString();
                reg.Del4al5 = pii.getPrimitiveProperty("Del4al5").toString();
                reg.Jockey1 = pii.getPrimitiveProperty("Jockey1").toString();
                reg.Jockey2 = pii.getPrimitiveProperty("Jockey2").toString();
                reg.Tiempo = pii.getPrimitiveProperty("Tiempo").toString();
                reg.FavoritoC = pii.getPrimitiveProperty("FavoritoC").toString();
                reg.FavoritoL = pii.getPrimitiveProperty("FavoritoL").toString();
                reg.Del5al6 = pii.getPrimitiveProperty("Del5al6").toString();
                reg.MarcadorC8 = pii.getPrimitiveProperty("MarcadorC8").toString();
                reg.MarcadorL8 = pii.getPrimitiveProperty("MarcadorL8").toString();
                reg.MarcadorC9 = pii.getPrimitiveProperty("MarcadorC9").toString();
                reg.MarcadorL9 = pii.getPrimitiveProperty("MarcadorL9").toString();
                reg.MarcadorC10 = pii.getPrimitiveProperty("MarcadorC10").toString();
                reg.MarcadorL10 = pii.getPrimitiveProperty("MarcadorL10").toString();
                reg.MarcadorC11 = pii.getPrimitiveProperty("MarcadorC11").toString();
                reg.MarcadorL11 = pii.getPrimitiveProperty("MarcadorL11").toString();
                reg.MarcadorC12 = pii.getPrimitiveProperty("MarcadorC12").toString();
                reg.MarcadorL12 = pii.getPrimitiveProperty("MarcadorL12").toString();
                reg.MarcadorC13 = pii.getPrimitiveProperty("MarcadorC13").toString();
                reg.MarcadorL13 = pii.getPrimitiveProperty("MarcadorL13").toString();
                reg.MarcadorC14 = pii.getPrimitiveProperty("MarcadorC14").toString();
                reg.MarcadorL14 = pii.getPrimitiveProperty("MarcadorL14").toString();
                reg.MarcadorC15 = pii.getPrimitiveProperty("MarcadorC15").toString();
                reg.MarcadorL15 = pii.getPrimitiveProperty("MarcadorL15").toString();
                reg.MarcadorC16 = pii.getPrimitiveProperty("MarcadorC16").toString();
                reg.MarcadorL16 = pii.getPrimitiveProperty("MarcadorL16").toString();
                reg.MarcadorC17 = pii.getPrimitiveProperty("MarcadorC17").toString();
                reg.MarcadorL17 = pii.getPrimitiveProperty("MarcadorL17").toString();
                reg.MarcadorC18 = pii.getPrimitiveProperty("MarcadorC18").toString();
                reg.MarcadorL18 = pii.getPrimitiveProperty("MarcadorL18").toString();
                reg.MarcadorC19 = pii.getPrimitiveProperty("MarcadorC19").toString();
                reg.MarcadorL19 = pii.getPrimitiveProperty("MarcadorL19").toString();
                reg.MarcadorC20 = pii.getPrimitiveProperty("MarcadorC20").toString();
                reg.MarcadorL20 = pii.getPrimitiveProperty("MarcadorL20").toString();
                reg.Del6al7 = pii.getPrimitiveProperty("Del6al7").toString();
                reg.Del7al8 = pii.getPrimitiveProperty("Del7al8").toString();
                reg.Del8al9 = pii.getPrimitiveProperty("Del8al9").toString();
                reg.Del9al10 = pii.getPrimitiveProperty("Del9al10").toString();
                reg.Del10al11 = pii.getPrimitiveProperty("Del10al11").toString();
                reg.Del11al12 = pii.getPrimitiveProperty("Del11al12").toString();
                reg.Del12al13 = pii.getPrimitiveProperty("Del12al13").toString();
                reg.Del13al14 = pii.getPrimitiveProperty("Del13al14").toString();
                reg.Del14al15 = pii.getPrimitiveProperty("Del14al15").toString();
                reg.Del15al16 = pii.getPrimitiveProperty("Del15al16").toString();
                reg.Del16al17 = pii.getPrimitiveProperty("Del16al17").toString();
                reg.Del17al18 = pii.getPrimitiveProperty("Del17al18").toString();
                reg.Del18al19 = pii.getPrimitiveProperty("Del18al19").toString();
                reg.Del19al20 = pii.getPrimitiveProperty("Del19al20").toString();
                reg.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                reg.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                reg.Composicion = pii.getPrimitiveProperty("Composicion").toString();
                reg.PozoComposicion = Double.parseDouble(pii.getPrimitiveProperty("PozoComposicion").toString());
                reg.ValesComposicion = Integer.parseInt(pii.getPrimitiveProperty("ValesComposicion").toString());
                reg.PagarComposicion = Double.parseDouble(pii.getPrimitiveProperty("PagarComposicion").toString());
                reg.DividendoOriginal = Double.parseDouble(pii.getPrimitiveProperty("DividendoOriginal").toString());
                reg.PagoMaximoVale = Double.parseDouble(pii.getPrimitiveProperty("PagoMaximoVale").toString());
                reg.DividendoPuro = Double.parseDouble(pii.getPrimitiveProperty("DividendoPuro").toString());
                reg.Fecha = pii.getPrimitiveProperty("Fecha").toString();

                lstSports[i] = reg; //adds every instance of SoapObject into the object collection so as to be accessible
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetSportsSP) -> " + lstSports.length);
        } catch (Exception ex) {
            lstSports = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * A null lstSports means the fetch or parsing failed and clears the screen and hides printing;
     * an empty array shows a message but leaves any earlier rows and the print button as they
     * were. Both messages use MessageShow1 without finishing the activity.
     */
    private void Sports_Final() {
        boolean ok = true;
        String mensajeMostrar = "";

        //Validar si no hay informacion de sports
        if (lstSports == null) {
            ok = false;
            mensajeMostrar = "Error al obtener información de Sports";
            ClearCampos();
            btnimprimir.setVisibility(View.GONE);
        } else if (lstSports.length == 0) {
            ok = false;
            mensajeMostrar = "No hay información de Sports";
        }

        if (ok == true) {
            // Starting at 0 makes the first row open a header unless its Carrera is 0.
            carreraCorte = 0;

            //Limpiar los arreglos
            alSports.clear();
            alSportsCab.clear();

            // Every row is copied into alSports, and a header copy goes into alSportsCab whenever
            // Carrera differs from the previous row's. Carreras 1, 1, 2, 3, 3 give headers 1, 2
            // and 3, while 1, 2, 1 gives three headers because only adjacent rows are compared.
            for (int i = 0; i < lstSports.length; i++) {
                GetSportsSP_Result oSport = new GetSportsSP_Result();

                oSport.IdRegistro = lstSports[i].IdRegistro;
                oSport.Hipodromo = lstSports[i].Hipodromo;
                oSport.Carrera = lstSports[i].Carrera;
                oSport.MarcadorC1 = lstSports[i].MarcadorC1;
                oSport.MarcadorL1 = lstSports[i].MarcadorL1;
                oSport.MarcadorC2 = lstSports[i].MarcadorC2;
                oSport.MarcadorL2 = lstSports[i].MarcadorL2;
                oSport.MarcadorC3 = lstSports[i].MarcadorC3;
                oSport.MarcadorL3 = lstSports[i].MarcadorL3;
                oSport.MarcadorC4 = lstSports[i].MarcadorC4;
                oSport.MarcadorL4 = lstSports[i].MarcadorL4;
                oSport.MarcadorC5 = lstSports[i].MarcadorC5;
                oSport.MarcadorL5 = lstSports[i].MarcadorL5;
                oSport.MarcadorC6 = lstSports[i].MarcadorC6;
                oSport.MarcadorL6 = lstSports[i].MarcadorL6;
                oSport.MarcadorC7 = lstSports[i].MarcadorC7;
                oSport.MarcadorL7 = lstSports[i].MarcadorL7;
                oSport.GanadaPor = lstSports[i].GanadaPor;
                oSport.Del2al3 = lstSports[i].Del2al3;
                oSport.Del3al4 = lstSports[i].Del3al4;
                oSport.Del4al5 = lstSports[i].Del4al5;
                oSport.Jockey1 = lstSports[i].Jockey1;
                oSport.Jockey2 = lstSports[i].Jockey2;
                oSport.Tiempo = lstSports[i].Tiempo;
                oSport.FavoritoC = lstSports[i].FavoritoC;
                oSport.FavoritoL = lstSports[i].FavoritoL;
                oSport.Del5al6 = lstSports[i].Del5al6;
                oSport.MarcadorC8 = lstSports[i].MarcadorC8;
                oSport.MarcadorL8 = lstSports[i].MarcadorL8;
                oSport.MarcadorC9 = lstSports[i].MarcadorC9;
                oSport.MarcadorL9 = lstSports[i].MarcadorL9;
                oSport.MarcadorC10 = lstSports[i].MarcadorC10;
                oSport.MarcadorL10 = lstSports[i].MarcadorL10;
                oSport.MarcadorC11 = lstSports[i].MarcadorC11;
                oSport.MarcadorL11 = lstSports[i].MarcadorL11;
                oSport.MarcadorC12 = lstSports[i].MarcadorC12;
                oSport.MarcadorL12 = lstSports[i].MarcadorL12;
                oSport.MarcadorC13 = lstSports[i].MarcadorC13;
                oSport.MarcadorL13 = lstSports[i].MarcadorL13;
                oSport.MarcadorC14 = lstSports[i].MarcadorC14;
                oSport.MarcadorL14 = lstSports[i].MarcadorL14;
                oSport.MarcadorC15 = lstSports[i].MarcadorC15;
                oSport.MarcadorL15 = lstSports[i].MarcadorL15;
                oSport.MarcadorC16 = lstSports[i].MarcadorC16;
                oSport.MarcadorL16 = lstSports[i].MarcadorL16;
                oSport.MarcadorC17 = lstSports[i].MarcadorC17;
                oSport.MarcadorL17 = lstSports[i].MarcadorL17;
                oSport.MarcadorC18 = lstSports[i].MarcadorC18;
                oSport.MarcadorL18 = lstSports[i].MarcadorL18;
                oSport.MarcadorC19 = lstSports[i].MarcadorC19;
                oSport.MarcadorL19 = lstSports[i].MarcadorL19;
                oSport.MarcadorC20 = lstSports[i].MarcadorC20;
                oSport.MarcadorL20 = lstSports[i].MarcadorL20;
                oSport.Del6al7 = lstSports[i].Del6al7;
                oSport.Del7al8 = lstSports[i].Del7al8;
                oSport.Del8al9 = lstSports[i].Del8al9;
                oSport.Del9al10 = lstSports[i].Del9al10;
                oSport.Del10al11 = lstSports[i].Del10al11;
                oSport.Del11al12 = lstSports[i].Del11al12;
                oSport.Del12al13 = lstSports[i].Del12al13;
                oSport.Del13al14 = lstSports[i].Del13al14;
                oSport.Del14al15 = lstSports[i].Del14al15;
                oSport.Del15al16 = lstSports[i].Del15al16;
                oSport.Del16al17 = lstSports[i].Del16al17;
                oSport.Del17al18 = lstSports[i].Del17al18;
                oSport.Del18al19 = lstSports[i].Del18al19;
                oSport.Del19al20 = lstSports[i].Del19al20;
                oSport.Orden = lstSports[i].Orden;
                oSport.Apuesta = lstSports[i].Apuesta;
                oSport.Composicion = lstSports[i].Composicion;
                oSport.PozoComposicion = lstSports[i].PozoComposicion;
                oSport.ValesComposicion = lstSports[i].ValesComposicion;
                oSport.PagarComposicion = lstSports[i].PagarComposicion;
                oSport.DividendoOriginal = lstSports[i].DividendoOriginal;
                oSport.PagoMaximoVale = lstSports[i].PagoMaximoVale;
                oSport.DividendoPuro = lstSports[i].DividendoPuro;
                oSport.Fecha = lstSports[i].Fecha;

                alSports.add(oSport);

                //Cabecera de Sport
                if (lstSports[i].Carrera != carreraCorte) {
                    // Header copies carry the identification, Marcador, Del, Jockey, Tiempo,
                    // Favorito and Fecha values but not Orden, Apuesta or the composition,
                    // dividend and payout fields, which keep whatever a new GetSportsSP_Result
                    // holds.
                    GetSportsSP_Result oSportCab = new GetSportsSP_Result();

                    oSportCab.IdRegistro = lstSports[i].IdRegistro;
                    oSportCab.Hipodromo = lstSports[i].Hipodromo;
                    oSportCab.Carrera = lstSports[i].Carrera;
                    oSportCab.MarcadorC1 = lstSports[i].MarcadorC1;
                    oSportCab.MarcadorL1 = lstSports[i].MarcadorL1;
                    oSportCab.MarcadorC2 = lstSports[i].MarcadorC2;
                    oSportCab.MarcadorL2 = lstSports[i].MarcadorL2;
                    oSportCab.MarcadorC3 = lstSports[i].MarcadorC3;
                    oSportCab.MarcadorL3 = lstSports[i].MarcadorL3;
                    oSportCab.MarcadorC4 = lstSports[i].MarcadorC4;
                    oSportCab.MarcadorL4 = lstSports[i].MarcadorL4;
                    oSportCab.MarcadorC5 = lstSports[i].MarcadorC5;
                    oSportCab.MarcadorL5 = lstSports[i].MarcadorL5;
                    oSportCab.MarcadorC6 = lstSports[i].MarcadorC6;
                    oSportCab.MarcadorL6 = lstSports[i].MarcadorL6;
                    oSportCab.MarcadorC7 = lstSports[i].MarcadorC7;
                    oSportCab.MarcadorL7 = lstSports[i].MarcadorL7;
                    oSportCab.GanadaPor = lstSports[i].GanadaPor;
                    oSportCab.Del2al3 = lstSports[i].Del2al3;
                    oSportCab.Del3al4 = lstSports[i].Del3al4;
                    oSportCab.Del4al5 = lstSports[i].Del4al5;
                    oSportCab.Jockey1 = lstSports[i].Jockey1;
                    oSportCab.Jockey2 = lstSports[i].Jockey2;
                    oSportCab.Tiempo = lstSports[i].Tiempo;
                    oSportCab.FavoritoC = lstSports[i].FavoritoC;
                    oSportCab.FavoritoL = lstSports[i].FavoritoL;
                    oSportCab.Del5al6 = lstSports[i].Del5al6;
                    oSportCab.MarcadorC8 = lstSports[i].MarcadorC8;
                    oSportCab.MarcadorL8 = lstSports[i].MarcadorL8;
                    oSportCab.MarcadorC9 = lstSports[i].MarcadorC9;
                    oSportCab.MarcadorL9 = lstSports[i].MarcadorL9;
                    oSportCab.MarcadorC10 = lstSports[i].MarcadorC10;
                    oSportCab.MarcadorL10 = lstSports[i].MarcadorL10;
                    oSportCab.MarcadorC11 = lstSports[i].MarcadorC11;
                    oSportCab.MarcadorL11 = lstSports[i].MarcadorL11;
                    oSportCab.MarcadorC12 = lstSports[i].MarcadorC12;
                    oSportCab.MarcadorL12 = lstSports[i].MarcadorL12;
                    oSportCab.MarcadorC13 = lstSports[i].MarcadorC13;
                    oSportCab.MarcadorL13 = lstSports[i].MarcadorL13;
                    oSportCab.MarcadorC14 = lstSports[i].MarcadorC14;
                    oSportCab.MarcadorL14 = lstSports[i].MarcadorL14;
                    oSportCab.MarcadorC15 = lstSports[i].MarcadorC15;
                    oSportCab.MarcadorL15 = lstSports[i].MarcadorL15;
                    oSportCab.MarcadorC16 = lstSports[i].MarcadorC16;
                    oSportCab.MarcadorL16 = lstSports[i].MarcadorL16;
                    oSportCab.MarcadorC17 = lstSports[i].MarcadorC17;
                    oSportCab.MarcadorL17 = lstSports[i].MarcadorL17;
                    oSportCab.MarcadorC18 = lstSports[i].MarcadorC18;
                    oSportCab.MarcadorL18 = lstSports[i].MarcadorL18;
                    oSportCab.MarcadorC19 = lstSports[i].MarcadorC19;
                    oSportCab.MarcadorL19 = lstSports[i].MarcadorL19;
                    oSportCab.MarcadorC20 = lstSports[i].MarcadorC20;
                    oSportCab.MarcadorL20 = lstSports[i].MarcadorL20;
                    oSportCab.Del6al7 = lstSports[i].Del6al7;
                    oSportCab.Del7al8 = lstSports[i].Del7al8;
                    oSportCab.Del8al9 = lstSports[i].Del8al9;
                    oSportCab.Del9al10 = lstSports[i].Del9al10;
                    oSportCab.Del10al11 = lstSports[i].Del10al11;
                    oSportCab.Del11al12 = lstSports[i].Del11al12;
                    oSportCab.Del12al13 = lstSports[i].Del12al13;
                    oSportCab.Del13al14 = lstSports[i].Del13al14;
                    oSportCab.Del14al15 = lstSports[i].Del14al15;
                    oSportCab.Del15al16 = lstSports[i].Del15al16;
                    oSportCab.Del16al17 = lstSports[i].Del16al17;
                    oSportCab.Del17al18 = lstSports[i].Del17al18;
                    oSportCab.Del18al19 = lstSports[i].Del18al19;
                    oSportCab.Del19al20 = lstSports[i].Del19al20;
                    oSportCab.Fecha = lstSports[i].Fecha;

                    // carreraCorte advances only when a header is added, so the next row is
                    // compared with this race.
                    alSportsCab.add(oSportCab);
                    carreraCorte = lstSports[i].Carrera;
                }
            }

            //Llenar el listview
            LlenarListViewSports();

            // Printing is offered only after successful grouping; ClearCampos callers hide the
            // button again.
            btnimprimir.setVisibility(View.VISIBLE);

        } else
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
    }

    /**
     * Builds a new SportsAdapter over lstSports and alSportsCab on every call, replacing the
     * previous adapter and re-attaching this activity as the click listener.
     */
    private void LlenarListViewSports() {
        lvSports = null;
        lvadapter = null;

        lvSports = findViewById(R.id.lvSports);
        lvadapter = new SportsAdapter(this, lstSports, alSportsCab);
        lvSports.setAdapter(lvadapter);
        lvSports.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used as an index into alSportsCab, so list rows must follow
        // alSportsCab's order; the detail screen then receives that race and the fechaSport of the
        // last Aplicar.
        carrera = alSportsCab.get(position).Carrera;

        SiguienteActividad("SportsDetalleActivity");
    }

    //Block: Message
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Non-cancelable single-button dialog; with _finActivity true the button also finishes
        // this activity, which is how a missing or inactive account ends the screen.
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
     * Writes a plain-text ticket straight to the printer stream. Before the first race comes a
     * header with the date field text, user, terminal and hipodromo; then each header row gives a
     * race line, the joined MarcadorC values and a separator. With no header rows only the footer,
     * blank lines and cut are written. Text is encoded with getBytes(), which uses the platform
     * default charset.
     */
    private void ImprimirSports() {
        try {
            String msg = "";
            String marcador = "";

            // The header block is tied to index 0, so it prints only when at least one race
            // exists.
            for (int indice = 0; indice < alSportsCab.size(); indice++) {
                if (indice == 0) {
                    Util.mmOutputStream.write(Util.characterNormalSize);
                    msg = "*********** SPORTS *************\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    msg = "Periodo: " + txtfecha.getText().toString() + "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    msg = "Usuario: " + _usuario + "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    msg = "Terminal: " + terminal + "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    //Hipodromo
                    msg = "Hip: " + _hipodromoDescripcion + "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());

                    //Cabecera del Ticket
                    msg = "--------------------------------\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                //Carrera
                msg = alSportsCab.get(indice).Carrera + "c" + "\n";
                // Race 3 prints as the line "3c".
                Util.mmOutputStream.write(msg.getBytes());
                marcador = "";

                // Non-empty MarcadorC1 to MarcadorC10 are joined with "-". C1 "3", C2 "7", C3 ""
                // and C4 "1" print as "3-7-1". If C1 is empty, the leading "-" this leaves is
                // removed once all fields are joined. Fields 11 to 20 are not printed.
                if (!alSportsCab.get(indice).MarcadorC1.isEmpty())
                    marcador = alSportsCab.get(indice).MarcadorC1;
                if (!alSportsCab.get(indice).MarcadorC2.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC2;
                if (!alSportsCab.get(indice).MarcadorC3.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC3;
                if (!alSportsCab.get(indice).MarcadorC4.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC4;
                if (!alSportsCab.get(indice).MarcadorC5.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC5;
                if (!alSportsCab.get(indice).MarcadorC6.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC6;
                if (!alSportsCab.get(indice).MarcadorC7.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC7;
                if (!alSportsCab.get(indice).MarcadorC8.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC8;
                if (!alSportsCab.get(indice).MarcadorC9.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC9;
                if (!alSportsCab.get(indice).MarcadorC10.isEmpty())
                    marcador = marcador.trim() + "-" + alSportsCab.get(indice).MarcadorC10;
                if (alSportsCab.get(indice).MarcadorC1.trim().isEmpty() && marcador.startsWith("-"))
                    marcador = marcador.substring(1);

                msg = marcador + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                //Separador
                msg = "--------------------------------\n";
                Util.mmOutputStream.write(msg.getBytes());
            }

            //Pie del Ticket
            msg = "\n";
            Util.mmOutputStream.write(msg.getBytes());

            msg = "*********** SPORTS *************\n";
            Util.mmOutputStream.write(msg.getBytes());

            // Adds lineasBlancoFinalTicket empty lines, none when it is 0. After them a cut
            // command is sent only when the stored cut preference is "Corte parcial" or "Corte
            // completo" in any letter case; any other value, empty included, sends no cut.
            for (int x = 0; x < lineasBlancoFinalTicket; x++) {
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
            }

            //Formato Automático de Corte de Papel
            if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial"))
                Util.mmOutputStream.write(Util.PAPER_PART_CUT);
            else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo"))
                Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
        } catch (Exception ex) {
            // A write failure such as a closed stream stops the ticket at that point and shows a
            // toast; the connection flags are not changed, so a later print tries the same stream
            // again.
            ex.printStackTrace();
            Toast.makeText(this, "Error al imprimir sports: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir sports: " + ex.getMessage());
        }
    }

    //Block: General
    private void SalirActividad() {
        //Cerrar conexión con la impresora al salir de la actividad.
        if (Util.deviceConnectedBT == true) {
            // Closes the printer connection when one is up, which also switches Bluetooth off
            // through closeBT, before the activity finishes; both Salir and back lead here.
            try {
                closeBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Cerrar la actividad
        finish();
    }

    //Block: Others
    private void SiguienteActividad(String siguienteActividad) {
        // PedirHipodromoActivity receives connection, title and user with _siguienteActividad set
        // to SportsActivity, and this activity finishes. SportsDetalleActivity also receives the
        // hipodromo, the tapped race and fechaSport, and this activity stays underneath it. Any
        // other name does nothing.
        if (siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity")) {
            //Ir a la actividad PedirHipodromoActivity
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "SportsActivity");
            startActivity(frm);
            finish();
        } else if (siguienteActividad.equalsIgnoreCase("SportsDetalleActivity")) {
            //Ir a la actividad de SportsDetalleActivity
            Intent frm = new Intent(this, SportsDetalleActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", _hipodromo);
            frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
            frm.putExtra("_carrera", carrera);
            frm.putExtra("_fecha", fechaSport);
            startActivity(frm);
        }
    }

    //Block: AsyncTarea
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        /**
         * AsyncTarea runs the web call chosen by opcionWS off the main thread behind a
         * non-cancelable spinner, then dismisses the spinner and runs the matching _Final method
         * on the main thread.
         */
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgPreparandoInforme));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An option other than "Get" or "Get2" runs no call and no follow-up, yet the
                // spinner is still shown and dismissed.
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetCuentasSP();
                else if (opcionWS.equalsIgnoreCase("Get2"))
                    Sports();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always true, so the follow-up always runs; failures are read from the state the call
            // left, such as a null lstSports or an empty lstCuentas.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the follow-up so that any message dialog it opens is
            // not hidden behind the spinner.
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetCuentasSP_Final();
                else if (opcionWS.equalsIgnoreCase("Get2"))
                    Sports_Final();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Shows a non-cancelable connecting dialog naming the device, runs the blocking
     * connectDeviceBT in the background, then dismisses the dialog and lets connectDeviceBT_Final
     * offer a retry when the connection failed.
     */
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialogConnectDeviceBT = new ProgressDialog(SportsActivity.this);
            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            // Reads Util.mmDeviceBT, so this task may start only after onActivityResult has stored
            // the matched device.
            progressDialogConnectDeviceBT.setMessage(Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            //Conectar con la impresora
            connectDeviceBT();

            // Always true, so onPostExecute always dismisses the dialog; the connection outcome is
            // read from Util.deviceConnectedBT instead.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                progressDialogConnectDeviceBT.dismiss();
                // Runs after the dialog is gone so the retry question appears on its own.
                connectDeviceBT_Final();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
