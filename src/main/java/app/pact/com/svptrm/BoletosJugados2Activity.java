/*
 * Shows the played tickets of one track for today or a picked past day, and lets the user cancel
 * or reprint one of today's tickets on a paired Bluetooth thermal printer. Each web-service call
 * starts in progressTask after modalidadWS is set: AsyncOrigenDatos runs the SOAP method for that
 * mode in the background, then onPostExecute runs the matching finishing method on the UI thread.
 * Data moves through shared fields: the reply arrays, the ticket fields copied from the
 * long-pressed row, and static state in Util such as errorBool, errorString and the printer socket
 * and streams. Printer settings come from the 'Impresora' preferences in onCreate; the connection
 * is made on its own background task, and ImprimirBoleto writes slip bytes straight to
 * Util.mmOutputStream.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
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
 * The activity registers itself as the row-tap listener in LlenarListViewBoletoJugado. A tap only
 * shows a hint, and the real actions sit in the long-press context menu.
 */
public class BoletosJugados2Activity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    /**
     * These values are read from the launching intent's extras in onCreate. Most are sent
     * unchanged as SOAP parameters, and a _hipodromo of 0 sends the user to the track picker
     * instead.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private String _carreras;
    private String _terminales;
    private String _apuestas;
    private int _boleto;

    /**
     * Holds the latest SOAP response. Each web-service method overwrites it, so it only means
     * something inside the method that has just made the call.
     */
    private SoapObject resultObject;

    /**
     * Reply arrays, one per web service, each sized to the reply's property count. They are filled
     * on the background thread, and the finishing methods read them on the UI thread after
     * onPostExecute.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetParametrosMovil_Result[] lstParametrosMovil;
    private Clases.BoletosJugadosSPResult[] lstBoletosJugados;
    private Clases.GetApuestasReunionSP_Result[] lstApuestasReunion;
    /**
     * Filled from the same reply as lstApuestasReunion. Both arrays get the reply's full length,
     * so the slots after the last row of each group stay null, and GetApuestasReunionSPFinal
     * treats the first null as the end.
     */
    private Clases.GetApuestasReunionSP_Result[] lstApuestasExcepcionReunion;
    private Clases.CancelarBoletoSP_Result[] lstCancelarBoleto;

    private ProgressDialog pDialog;
    /**
     * Holds "Get0", "Get", "GetApuestas" or "CancelarBoleto". It picks both the background call
     * and the finishing method, so it must be set before progressTask and left alone until that
     * task's onPostExecute has run.
     */
    private String modalidadWS = "";

    private TextView lbltitulo;
    private TextView lblhipodromo;
    private TextView txthipodromo;
    private TextView txthipodromodescripcion;
    private RadioGroup rggrupo1;
    private EditText txtfecha;
    private Button btnaplicar;
    private Button btnimprimir;
    private Button btnsalir;
    /**
     * fechaBoletos becomes the 'fecha' SOAP parameter. It is empty for Del Día, or the year
     * followed by two-digit month and day when Anteriores is checked.
     */
    private int idSeleccionado;
    private String fechaBoletos;

    private ListView lvBoletoJugado;
    private BoletosJugados2Adapter lvadapter;

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Enabled bet types of the selected ticket's race, built in GetApuestasReunionSPFinal. Only
     * the maximum-payouts block of a BOLETO slip reads them.
     */
    private ArrayList<Clases.GetApuestasReunionSP_Result> alApuestas = new ArrayList<Clases.GetApuestasReunionSP_Result>();
    /**
     * Rows the list view shows; the context menu indexes this list by the pressed position. Each
     * copy gets NumeroCorrelativo 1, 2, 3 and so on, in reply order.
     */
    private ArrayList<Clases.BoletosJugadosSPResult> alBoletoJugado = new ArrayList<Clases.BoletosJugadosSPResult>();

    private String opcionWS = "";
    /**
     * Taken from the first account row in GetCuentasSPFinal. Only "Si", ignoring case, lets the
     * screen stay open; any other value shows usuarioActivoMotivo and closes the activity.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";
    private int terminal = 0;
    private String terminalString = "";

    /**
     * Used only for today's year, month and day. Calendar.MONTH counts from zero, so one is added
     * before the value goes into monthFecha.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Captured once, when the activity is created, and never refreshed. The printed timestamp and
     * the due date on every reprint slip are based on that moment, not on the moment of printing.
     * A cancellation slip prints the time of the cancellation.
     */
    private Date fechaActual = new Date();
    private String strFechaActual = "";
    /**
     * Date used for past-ticket queries, with monthFecha in 1 to 12. It is set from calendar in
     * onCreate and when Del Día is checked again, and from the picker in showDatePickerDialog.
     */
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;

    /**
     * Number of newlines fed after the last printed text and before the cut. onCreate takes it
     * from the first character of the saved preference, or uses 2 when nothing is saved.
     */
    private int lineasBlancoFinalTicket = 0;

    private String carrerasConcatenadas = "";
    private String apuestasConcatenadas = "";

    //--- BT Thermical  -------------------------------------------------------------------------------------------------
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Request codes told apart in onActivityResult. Only REQUEST_ENABLE_BT leads to the printer
     * lookup; REQUEST_CONNECT_DEVICE is accepted and ignored.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Passed to createRfcommSocketToServiceRecord in connectDeviceBT to open the printer socket.
     */
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Line buffer for bytes read back from the printer. The worker thread fills it up to its
     * 1024-byte length and moves readBufferPosition back to 0 at each newline.
     */
    byte[] readBuffer;
    int readBufferPosition;

    Thread workerThread;

    /**
     * Spinner shown while AsyncConnectDeviceBT connects. It is created fresh in each task's
     * onPreExecute.
     */
    private ProgressDialog progressDialogConnectDeviceBT;
    private AsyncConnectDeviceBT taskConnectDeviceBT;

    /**
     * A flag is true only when its 'Impresora' preference string equals "1", ignoring case. Any
     * other value, or a missing key, turns it off.
     */
    private boolean switchImprimirBoleto;
    private boolean switchImprimirPago;
    private boolean switchImprimirCancela;
    private boolean switchImprimirQR;
    private boolean switchImprimirPagosMaximosBoleto;
    /**
     * Gates all Bluetooth setup. When false, onCreate never calls EnableOpenBT,
     * Util.deviceConnectedBT stays false, reprints report that no printer is connected, and
     * cancellations print nothing.
     */
    private boolean switchImpresora;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;
    private String switchImpresoraSharedPreferences;
    /**
     * Matched exactly, case included, against the names of bonded devices in onActivityResult.
     */
    private String nombreImpresoraSharedPreferences;
    /**
     * Only "Corte parcial" or "Corte completo", ignoring case, makes ImprimirBoleto send a cut
     * command. Any other value ends the slip with blank lines only.
     */
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;

    //-------------------------------------------------------------------------------------------------------------------
    private int hipodromo = 0;
    private int carreraCorte = 0;
    /**
     * With hipodromo above, these fields hold the long-pressed row, copied in
     * onContextItemSelected. CancelarBoletoSP and GetApuestasReunionSP read them on the background
     * thread and ImprimirBoleto on the UI thread, so they always describe the last row chosen from
     * the menu.
     */
    private int carrera = 0;
    private int boleto = 0;
    private int rand = 0;
    private String nu = "";
    private String nu2 = "";
    private double importeDouble = 0;
    private String apuesta = "";
    private String composicion = "";
    /**
     * Filled from the row's Vales, like vales, so the slip line shows that count twice: once
     * before "v" and once in parentheses.
     */
    private int composicionCantidad = 0;
    private int vales = 0;

    /**
     * Bet code being matched against the exception rows during GetApuestasReunionSPFinal's loop.
     */
    private String apuestaReunion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //-1- Utilizar los extras enviados -------------------------------------
        Bundle inIntent = getIntent().getExtras();
        // getExtras() is used without a null check, so the activity has to be started with extras.
        // An int key that is absent reads as 0, and for _hipodromo that leads to the track picker.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreras = inIntent.getString("_carreras");
        _terminales = inIntent.getString("_terminales");
        _apuestas = inIntent.getString("_apuestas");
        _boleto = inIntent.getInt("_boleto");

        //----------------------------------------------------------------------------------
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boletos_jugados2);

        // Track code 0 means no track is chosen. SiguienteActividad opens PedirHipodromoActivity
        // and finishes this activity, so none of the setup in the else branch runs.
        if (_hipodromo == 0) {
            SiguienteActividad("PedirHipodromoActivity");
        }else{
            // The account check runs first. Its result is handled in onPostExecute, which the main
            // thread reaches only after onCreate returns, so the views referenced below are ready
            // by then.
            modalidadWS = "Get0";
            progressTask();

            // The formats are static Util fields with comma decimals and dot grouping, so 1234.5
            // prints as "$ 1.234,50" with the currency pattern and as "1.234,50" without it.
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda =  new DecimalFormat("$ ###,##0.00",Util.simbolo);
            Util.formatoDecimalSinMoneda =  new DecimalFormat("###,##0.00",Util.simbolo);

            LogTAG = getResources().getString(R.string.LogTAG);
            //-- Referenciar componentes --------------------------------------------
            lbltitulo = (TextView) findViewById(R.id.lblTitulo);
            lblhipodromo = (TextView) findViewById(R.id.lblHipodromo);
            txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
            txthipodromodescripcion = (TextView) findViewById(R.id.txtHipodromoDescripcion);
            rggrupo1 = (RadioGroup) findViewById(R.id.rgGrupo1);
            txtfecha = (EditText) findViewById(R.id.txtFecha);
            btnaplicar = (Button) findViewById(R.id.btnAplicar);
            btnsalir = (Button) findViewById(R.id.btnSalir);
            btnimprimir = (Button) findViewById(R.id.btnImprimir);
            //-----------------------------------------------------------------------

            //-3- Componentes a mostar de acuerdo con los extras -------------------
            lbltitulo.setText("Boletos Jugados");
            lblhipodromo.setText("Hip:");
            txthipodromo.setText("" + _hipodromo);
            txthipodromodescripcion.setText(_hipodromoDescripcion);
            // Del Día is checked before the listener is attached, so this first check does not
            // trigger ClearCampos or hide anything.
            rggrupo1.clearCheck();
            rggrupo1.check(R.id.rbDelDia);
            // The field shows today's date from fechaActual. It stays disabled, so it cannot be
            // clicked, until Anteriores is chosen.
            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
            txtfecha.setText(strFechaActual);
            txtfecha.setEnabled(false);

            btnimprimir.setVisibility(View.GONE);

            //-5- Codigo a ejecutar para cada componente -------------------------------
            yearFecha = calendar.get(Calendar.YEAR);
            // Today is also stored as the query date. Choosing Anteriores and pressing Aplicar
            // without opening the picker therefore queries today in year-month-day form.
            monthFecha = calendar.get(Calendar.MONTH);
            monthFecha = monthFecha + 1;
            dayFecha = calendar.get(Calendar.DAY_OF_MONTH);

            //-9- Carga del Control List
            ClearCampos();

            //-5- Codigo a ejecutar para cada componente -------------------------------
            //-5.1- Radio button grupo 1
            rggrupo1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switch (checkedId) {
                        // Every option change empties the list, so rows loaded under one option
                        // are not left on screen under the other.
                        case R.id.rbDelDia:
                            strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
                            txtfecha.setText(strFechaActual);
                            txtfecha.setEnabled(false);

                            // The stored date is reset to today, so it matches the date the field
                            // shows if the user later switches to Anteriores.
                            yearFecha = calendar.get(Calendar.YEAR);
                            monthFecha = calendar.get(Calendar.MONTH) + 1;
                            dayFecha = calendar.get(Calendar.DAY_OF_MONTH);

                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                        // Anteriores only unlocks the date field. The stored date keeps its last
                        // value until the picker sets a new one.
                        case R.id.rbAnteriores:
                            txtfecha.setEnabled(true);

                            ClearCampos();
                            btnimprimir.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            //-5.2- Text Box fecha Hasta .......................................................
            txtfecha.setOnClickListener(new View.OnClickListener() {
                // Disabled views receive no clicks, so the picker can only open while Anteriores
                // is checked.
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(txtfecha);
                }
            });

            //-5.5- Boton salir ..................................................................
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SalirActividad();
                }
            });

            //-5.5- Boton imprimir --------------------------------------------------------------
            btnimprimir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Util.deviceConnectedBT) {
                        strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);
                    }
                }
            });

            //-5.6- Boton aplicar -----------------------------------------------------------------
            btnaplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The filter is rebuilt from the option checked at the moment of the press.
                    // For example, month 3 and day 5 become "03" and "05", so the year is followed
                    // by "0305"; Del Día sends an empty string.
                    idSeleccionado = rggrupo1.getCheckedRadioButtonId();

                    if (idSeleccionado == R.id.rbDelDia) {
                        fechaBoletos = "";
                    }else{
                        fechaBoletos = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
                    }

                    // The list is emptied before the call, so a failed reload shows an empty list
                    // rather than rows from an earlier query.
                    ClearCampos();

                    // "Get" loads the tickets and the mobile parameters in one background run;
                    // GetOrigenDatosFinal then fills the list.
                    modalidadWS = "Get";
                    progressTask();
                }
            });


            //-----------------------------------------------------------------------------------------
            SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", Context.MODE_PRIVATE);
            // Printer settings are read only here, so a setting changed elsewhere applies only
            // when this activity is created again.
            switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora","");
            switchImprimirBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirBoleto","");
            switchImprimirPagoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPago","");
            switchImprimirCancelaSharedPreferences = prefeSettingsImpresora.getString("switchImprimirCancela","");
            switchImprimirQRSharedPreferences = prefeSettingsImpresora.getString("switchImprimirQR","");
            switchImprimirPagosMaximosBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPagosMaximosBoleto","");
            nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora","");
            nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel","");
            nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket","");
            if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty()){
                // Only the first character is parsed: a saved "12" gives 1. A first character that
                // is not a digit makes parseInt throw here in onCreate.
                lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0,1));
            }else {
                lineasBlancoFinalTicket = 2;
            }

            if (switchImpresoraSharedPreferences.equalsIgnoreCase("1")) {
                switchImpresora = true;
            }else{
                switchImpresora = false;
            }

            if (switchImprimirBoletoSharedPreferences.equalsIgnoreCase("1")) {
                switchImprimirBoleto = true;
            }else {
                switchImprimirBoleto = false;
            }

            if (switchImprimirPagoSharedPreferences.equalsIgnoreCase("1")) {
                switchImprimirPago = true;
            }else {
                switchImprimirPago = false;
            }

            if (switchImprimirCancelaSharedPreferences.equalsIgnoreCase("1")) {
                switchImprimirCancela = true;
            }else {
                switchImprimirCancela = false;
            }

            if (switchImprimirQRSharedPreferences.equalsIgnoreCase("1")) {
                switchImprimirQR = true;
            }else {
                switchImprimirQR = false;
            }

            if (switchImprimirPagosMaximosBoletoSharedPreferences.equalsIgnoreCase("1")) {
                switchImprimirPagosMaximosBoleto = true;
            }else {
                switchImprimirPagosMaximosBoleto = false;
            }

            //-------------------------------------------------------------------------------------------------------------------------------------
            Util.deviceFoundBT = false;
            // The static flags are reset on every creation. They become true only after
            // EnableOpenBT finds the named printer and connectDeviceBT succeeds.
            Util.deviceConnectedBT = false;
            // With the printer switch off, no Bluetooth work is done at all on this screen.
            if (switchImpresora) {
                EnableOpenBT();
            }
        }
    }

    //------------------------------------------------------------------------
    //-lvBoleto onCreateContextMenu
    //------------------------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu appears on long-press only after GetOrigenDatosFinal has registered the list,
        // which it does only after a successful load.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        inflater.inflate(R.menu.menu_boletos_jugados,menu);
    }

    //------------------------------------------------------------------------
    //-lvBoleto onContextItemSelected
    //------------------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both actions copy the pressed row into the selected-ticket fields before any task
        // starts, because the background calls and ImprimirBoleto read those fields and not the
        // row itself.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.item_contextual_cancelar_boleto:
                hipodromo = alBoletoJugado.get(info.position).Hipodromo;
                carrera =  alBoletoJugado.get(info.position).Carrera;
                boleto =  alBoletoJugado.get(info.position).Boleto;
                rand =  alBoletoJugado.get(info.position).Rand;
                nu =  alBoletoJugado.get(info.position).NU;
                nu2 =  alBoletoJugado.get(info.position).NU2;
                importeDouble = alBoletoJugado.get(info.position).Importe;
                apuesta = alBoletoJugado.get(info.position).Apuesta;
                composicion = alBoletoJugado.get(info.position).Composicion;
                vales = alBoletoJugado.get(info.position).Vales;
                composicionCantidad = alBoletoJugado.get(info.position).Vales;

                // Cancelling is allowed only while Del Día is checked. The request goes through
                // the "CancelarBoleto" mode, and CancelarBoletoFinal handles the reply.
                idSeleccionado = rggrupo1.getCheckedRadioButtonId();
                if (idSeleccionado == R.id.rbDelDia) {
                    modalidadWS = "CancelarBoleto";
                    progressTask();
                }else{
                    String mensajeMostrar = "No puede cancelar boletos anteriores";
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }

                return true;

            case R.id.item_contextual_imprimir_boleto:

                hipodromo = alBoletoJugado.get(info.position).Hipodromo;
                carrera =  alBoletoJugado.get(info.position).Carrera;
                boleto =  alBoletoJugado.get(info.position).Boleto;
                rand =  alBoletoJugado.get(info.position).Rand;
                nu =  alBoletoJugado.get(info.position).NU;
                nu2 =  alBoletoJugado.get(info.position).NU2;
                importeDouble = alBoletoJugado.get(info.position).Importe;
                apuesta = alBoletoJugado.get(info.position).Apuesta;
                composicion = alBoletoJugado.get(info.position).Composicion;
                vales = alBoletoJugado.get(info.position).Vales;
                composicionCantidad = alBoletoJugado.get(info.position).Vales;

                idSeleccionado = rggrupo1.getCheckedRadioButtonId();
                if (idSeleccionado == R.id.rbDelDia) {
                    // Only state codes "01" and "02", after trimming, may be reprinted. Any other
                    // code gives a message such as "El boleto 1234-56 (03) no puede ser impreso",
                    // built from boleto, rand and the code.
                    if (alBoletoJugado.get(info.position).EstadoCodigo.trim().equalsIgnoreCase("01") || alBoletoJugado.get(info.position).EstadoCodigo.trim().equalsIgnoreCase("02")) {
                        // A reprint needs a connected printer. With the print-ticket switch off,
                        // nothing happens and no message is shown. The bets are fetched first
                        // because the slip's payouts block lists them.
                        if (Util.deviceConnectedBT) {
                            strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(fechaActual);

                            if (switchImprimirBoleto) {
                                modalidadWS = "GetApuestas";
                                progressTask();
                            }
                        }else {
                            String mensajeMostrar = "No hay una impresora conectada";
                            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                        }
                    }else {
                        String mensajeMostrar = "El boleto " + alBoletoJugado.get(info.position).Boleto + "-" + alBoletoJugado.get(info.position).Rand + " (" + alBoletoJugado.get(info.position).EstadoCodigo.trim() +") no puede ser impreso";
                        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    }
                }else{
                    String mensajeMostrar = "No puede imprimir boletos anteriores";
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }

                return true;

            // Closes the menu and does nothing else.
            case R.id.item_contextual_salir:
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    //-------------------------------------------------------------------
    //- onStart
    //-------------------------------------------------------------------
    @Override
    protected void onStart() {
        // Lifecycle logging only; no state changes here.
        super.onStart();

        Log.i(TAG, LogTAG + "onStart()");
    }

    //---------------------------------------------------------------------------
    //- onResume
    //---------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, LogTAG + "onResume()");
    }

    //---------------------------------------------------------------------------
    //- boton back
    //---------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. SalirActividad then closes the printer link
        // if one is marked open, as the Salir button does.
        super.onBackPressed();

        Log.i(TAG, LogTAG + "onBackPressed()");

        SalirActividad();
    }

    //-------------------------------------------------------------------
    //- onDestroy
    //-------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Closes the printer link whenever the activity is destroyed while a connection is still
        // marked open, which covers exits that bypass SalirActividad.
        super.onDestroy();

        Log.i(TAG, LogTAG + "onDestroy()");
        if (Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    //- Text Box fecha -------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    private void showDatePickerDialog(final EditText editText) {
        // The picker's month counts from zero, so month+1 is both shown and stored. Day 7 with
        // month index 0 shows "07/01/" followed by the year and stores monthFecha 1.
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                final String selectedDate = Util.twoDigits(day) + "/" + Util.twoDigits(month+1) + "/" + year;
                editText.setText(selectedDate);

                yearFecha = year;
                monthFecha = month + 1;
                dayFecha = day;
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    //---------------------------------------------------------------------------
    //- ClearCampos
    //---------------------------------------------------------------------------
    private void ClearCampos() {
        // An empty array is stored instead of null, because LlenarListViewBoletoJugado passes
        // lstBoletosJugados to the adapter and GetOrigenDatosFinal reads its length.
        lstBoletosJugados = null;
        lstBoletosJugados = new Clases.BoletosJugadosSPResult[0];
        alBoletoJugado.clear();

        LlenarListViewBoletoJugado();
    }

    //------------------------------------------------------------------------------------------------
    //- Bluetooth Thermical ---------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    private void EnableOpenBT() {
        // Open And Enable Bluetooth-----------------------------------------------------------------------
        Util.deviceFoundBT = false;
        // Resets the found and connected flags, then either reports that there is no adapter or
        // asks the user to turn Bluetooth on. The printer lookup and connection start from the
        // REQUEST_ENABLE_BT result in onActivityResult. When the adapter is already on, that same
        // lookup runs at once.
        Util.deviceConnectedBT = false;
        // With no adapter both flags stay false. Printing stays off until EnableOpenBT runs again
        // from the retry dialog.
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(Util.mBluetoothAdapter==null){
            Toast.makeText(this,"Bluetooth no disponible", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Bluetooth no disponible");
        } else if(!Util.mBluetoothAdapter.isEnabled()){
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
        } else {
            // Data is passed as null; the REQUEST_ENABLE_BT branch never reads the intent, so this
            // direct call is enough.
            onActivityResult(REQUEST_ENABLE_BT, Activity.RESULT_OK, null);
        }
    }

    //-- close BT
    void closeBT() throws IOException {
        // Clears both flags first, so printing stops being offered at once. It then signals the
        // reader thread through Util.stopWorker and closes whichever streams and socket are set.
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

            if (Util.mBluetoothAdapter!=null){
                // disable() turns the phone's Bluetooth adapter off, so each path through closeBT
                // leaves the radio off and the next EnableOpenBT asks the user again.
                Util.mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            // Every exception is caught here, so the IOException handlers around the callers are
            // not reached from this body.
            e.printStackTrace();
        }
    }

    //--
    void beginListenForData() {
        // Starts a reader thread on Util.mmInputStream that collects bytes up to each newline and
        // then starts the next line at index 0. It stops when the thread is interrupted, when
        // closeBT sets Util.stopWorker, or on the first read error.
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; // This is the ASCII code for a newline character

            Util.stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    while(!Thread.currentThread().isInterrupted() && !Util.stopWorker) {
                        try {
                            // available() is polled and read is called only when bytes are
                            // waiting, so the loop never blocks on the stream.
                            int bytesAvailable = Util.mmInputStream.available();
                            if(bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                Util.mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++) {
                                    byte b = packetBytes[i];
                                    // At a newline, the bytes collected before it are copied out
                                    // and the position reset, so the next line starts at index 0.
                                    if(b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    }
                                    else {
                                        // Bytes past the 1024th in one line are dropped, because
                                        // the position only moves while it is below the buffer
                                        // length.
                                        if (readBufferPosition < readBuffer.length) {
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read error stops the loop through the same shared flag that
                            // closeBT sets.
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
     * Runs on AsyncConnectDeviceBT's background thread, since connect() blocks until the link is
     * made or fails. Util.mmDeviceBT must already be set by onActivityResult.
     */
    private void connectDeviceBT() {
        try {
            //-- BLUETOOTH CONNECTION ------------------------------------
            Util.mmSocketBT = Util.mmDeviceBT.createRfcommSocketToServiceRecord(uuid);
            // Discovery is cancelled before connect() on the adapter looked up in EnableOpenBT.
            Util.mBluetoothAdapter.cancelDiscovery();
            Util.mmSocketBT.connect();
            Util.mmOutputStream = Util.mmSocketBT.getOutputStream();
            Util.mmInputStream = Util.mmSocketBT.getInputStream();
            //-- END BLUETOOTH CONNECTION ------------------

            beginListenForData();

            // Marked connected only after both streams are open and the reader thread has started.
            // On IOException the flag stays false and closeBT undoes any partial setup.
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

    private void connectDeviceBT_Final() {
        // Runs on the UI thread after each connection attempt. On failure, Conectar restarts from
        // EnableOpenBT, and Continuar keeps the screen without a printer.
        if (!Util.deviceConnectedBT) {
            MessageShowConnectDeviceBT("Impresor no conectado.\n¿Intentar nuevamente?","","Conectar","Continuar");
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Its one caller passes an
     * empty title.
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

        AlertDialog alert = builder.create();
        alert.show();
    }

    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        // Handles the Bluetooth-enable result, and the direct call from EnableOpenBT when the
        // adapter is already on.
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                break;

            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {

                    //--- Conectarse al Dispositivo ---------------------------------------------------

                    Util.deviceFoundBT = false;
                    // Only bonded devices are searched, with no discovery. The first one whose
                    // name exactly equals the saved printer name is used.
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

                    // A match connects off the UI thread. No match shows the saved name in a
                    // toast, and closeBT also turns the adapter off.
                    if (Util.deviceFoundBT) {
                        taskConnectDeviceBT = new AsyncConnectDeviceBT();
                        taskConnectDeviceBT.execute();
                    } else {
                        Toast.makeText(this, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "Dispositivo '" + nombreImpresoraSharedPreferences + "' no encontrado");

                        try {
                            closeBT();
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    //--------------------------------------------------------------------------------

                } else {
                    // The user refused to enable Bluetooth, so both flags stay false and printing
                    // stays off on this screen.
                    Toast.makeText(this, "Se rechazó activar la conexión Bluetooth", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "Se rechazó activar la conexión Bluetooth");
                }

                break;

            default:
                break;
        }
    }

    //------------------------------------------------------------------------------------------------
    //-- lvlistado Boleto Jugado onItemClick Listener ------------------------------------------------
    //------------------------------------------------------------------------------------------------
    @Override
    public void onItemClick (AdapterView < ? > parent, View view,int position, long id) {
        // A short tap only says that a long press opens the options.
        String itemAtPosition = (String) parent.getItemAtPosition(position);

        //----------------------------------------------------------------------------
        String mensajeMostrar = "Mantenga presionado el boleto para visualizar opciones";
        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
    }

    //------------------------------------------------------------------------------------------------
//- Progress Task --------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
    private void progressTask() {
        // A new dialog and task are made for each call, because an AsyncTask instance can be
        // executed only once. modalidadWS must already hold the mode to run.
        pDialog = new ProgressDialog(this);
        taskOrigenDatos = new AsyncOrigenDatos();
        taskOrigenDatos.execute();
    }

    //------------------------------------------------------------------------------------------------
    //- WebService (Origen Datos) --------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    //- GetOrigenDatos
    private void GetOrigenDatos() {
        // Runs in the background for "Get": tickets first, then mobile parameters. Both methods
        // report failures through Util.errorBool, so an error in either makes GetOrigenDatosFinal
        // show the message and skip the list.
        BoletosJugadosSP();
        GetParametrosMovil();
    }

    public void GetCuentasSP() {
        // Fetches the user's account rows, sending the connection number and user with
        // identificacion set to null. Any exception, parsing included, sets Util.errorBool and
        // Util.errorString for GetCuentasSPFinal.
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE    = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx); //URL Webservice .NET

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            //-- Parámetros del Webservice
            Request.addProperty("numeroConexion",_numeroConexion);
            Request.addProperty("identificacion",null);
            Request.addProperty("usuario",_usuario);

            //Envolvemos la peticion
            SoapSerializationEnvelope soapEnvelope =  new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            //Llamada al WebService
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //Asignar el resultado
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each child of the reply becomes one account, in reply order.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
            for(int i=0;i < lstCuentas.length;i++) {
                SoapObject pii =(SoapObject)resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();
                // Id, BancoSucursal, TerminalId and Terminal must parse as integers, and Saldo as
                // a double. A non-number in any row fails the whole call.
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

                //-- Agregamos los resultados a la lista de cuentas
                lstCuentas[i] = cuentas;
                //-----------------------------------------------------
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();

            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private void GetCuentasSPFinal() {
        // Checks run in order: call error, empty reply, then the first row's UsuarioActivo. The
        // error check comes first, so lstCuentas is not read when the call failed before filling
        // it. Only the first account row is consulted.
        Util.ok = true;
        //-- Variables ---------------------------------------------------------------
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        //-- Control Error -----------------------------------------------------------
        if (!Util.errorBool && lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }else if (lstCuentas.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        }else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            Util.ok = false;
            Util.mensajeMostrar = usuarioActivoMotivo;
        }

        // Each failure here shows a dialog that finishes the activity when accepted.
        if (!Util.ok) {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }


    /**
     * Background step of the "CancelarBoleto" mode.
     */
    private void CancelarBoleto() {
        //-- CancelarBoletoSP --------------------------------------------------------
        CancelarBoletoSP();
    }

    //---------------------------------------------------------------------------
    //- BoletosJugadosSP
    //---------------------------------------------------------------------------
    private void BoletosJugadosSP() {
        // Queries the played tickets for the track, using the carreras, terminales, apuestas and
        // boleto filters from the extras, plus fecha from the last Aplicar. The reply array is
        // replaced only once the call has returned.
        try {
            //-- Parametros Webservice
            String SOAP_ACTION = "http://tempuri.org/BoletosJugadosSP";
            String METHOD_NAME = "BoletosJugadosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx); //URL Webservice .NET

            //-- Crear SoapObject ----------------------------------------------------------------------------------------------------------------
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carreras", _carreras);
            Request.addProperty("terminales", _terminales);
            Request.addProperty("apuestas", _apuestas);
            Request.addProperty("boleto", _boleto);
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("fecha", fechaBoletos);

            //-- Envolvemos la petición ----------------------------------------------------------------------------------------------------------
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            //-- Llamada al WebService -----------------------------------------------------------------------------------------------------------
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //-- Asignar el resultado ------------------------------------------------------------------------------------------------------------
            resultObject = (SoapObject) soapEnvelope.getResponse();

            //-- Borrar datos anteriores ---------------------------------------------------------------------------------------------------------
            lstBoletosJugados = null;
            // One BoletosJugadosSPResult per child of the reply. NumeroCorrelativo is left 0 here,
            // and GetOrigenDatosFinal numbers the copies it shows.
            lstBoletosJugados = new Clases.BoletosJugadosSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstBoletosJugados.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                //-- Recorrer SoapObject mapear data y Asignarla a la colección ("lstBoletosJugados")
                Clases.BoletosJugadosSPResult oBoleto = new Clases.BoletosJugadosSPResult();
                // GetOrigenDatosFinal treats ErrorCode -1 in the first row as a server-side error
                // and shows that row's Error text.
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
                // Fecha and FechaPago must parse with Util.formatoFecha_yyyyMMdd_HHmmss. A value
                // that does not parse fails the whole call, which is reported as an error.
                oBoleto.Fecha = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());
                oBoleto.TerminalPagadora = Integer.parseInt(pii.getPrimitiveProperty("TerminalPagadora").toString());
                oBoleto.HipodromoDescripcionCorta = pii.getPrimitiveProperty("HipodromoDescripcionCorta").toString();
                oBoleto.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                oBoleto.TerminalPagadoraNombre = pii.getPrimitiveProperty("TerminalPagadoraNombre").toString();
                oBoleto.ImportePago = Double.parseDouble(pii.getPrimitiveProperty("ImportePago").toString());
                oBoleto.FechaPago = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaPago").toString());
                oBoleto.UsuarioCuenta = pii.getPrimitiveProperty("UsuarioCuenta").toString();
                oBoleto.NU2 = pii.getPrimitiveProperty("NU2").toString();
                oBoleto.NumeroCorrelativo = 0;

                //-- Agrega registro a la colección
                lstBoletosJugados[i] = oBoleto;
            }

            //-- Log ---------------------------------------------------------------------------------------------------------------------------
            Log.i(TAG, LogTAG + "Registros devueltos por (lstBoletosJugados) -> " + lstBoletosJugados.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();

            //-- Log ---------------------------------------------------------------------------------------------------------------------------
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //------------------------------------------------------------------------------------------------
    //- GetParametrosMovil
    //------------------------------------------------------------------------------------------------
    private void GetParametrosMovil() {
        //--- Parametros Webservice --------------------------------------------------------------------
        String SOAP_ACTION = "http://tempuri.org/GetParametrosMovilSP";
        // Fetches the mobile parameters from a different endpoint resource than the other calls.
        // It also rebuilds the static Util.aAH list from this reply.
        String METHOD_NAME = "GetParametrosMovilSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx); //URL Webservice .NET

        try {
            //-- Crear SoapObject (Parámetros de entrada) -------------------------------------
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("userName", _usuario);
            Request.addProperty("hipodromo", _hipodromo);

            //-- Envolvemos la petición -------------------------------------------------------
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            //-- Llamada al WebService -----------------------------------------------------------
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //-- Asignar el resultado ------------------------------------------------------------
            resultObject = (SoapObject) soapEnvelope.getResponse();

            //-- Borrar datos anteriores y cargar cantidad de registros a mapear -----------------------------------------------------
            lstParametrosMovil = new Clases.GetParametrosMovil_Result[resultObject.getPropertyCount()];
            // Util.aAH is cleared only after the reply arrives. A failed call leaves it unchanged,
            // and a failure while parsing rows leaves it partly filled.
            Util.aAH.clear();

            for (int i = 0; i < lstParametrosMovil.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                //-- Recorrer SoapObject mapear data y Asignarla a la colección ("lstParametrosMovil")
                Clases.GetParametrosMovil_Result param = new Clases.GetParametrosMovil_Result();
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

                //--------------------------------------------------------
                lstParametrosMovil[i] = param;
                //--------------------------------------------------------

                if (lstParametrosMovil[i].Id == 5) {
                    // Only rows whose Id is 5 add their HipodromoAccesoAA to Util.aAH.
                    Util.aAH.add(lstParametrosMovil[i].HipodromoAccesoAA);
                }
            }

            //-- Log Cantidad de Registros devueltos -----------------------------
            Log.e(TAG, LogTAG + "Registros devueltos por (GetParametrosMovilSP) -> " + lstParametrosMovil.length);
            //--------------------------------------------------------------------
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();

            //-- Log -------------------------------------------------
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //---------------------------------------------------------------------------
    //- GetOrigenDatosFinal
    //---------------------------------------------------------------------------
    public void GetOrigenDatosFinal() {
        // Checks in order: call error, empty ticket reply, then ErrorCode -1 on the first row.
        // Util.errorBool is read first, so a failed call never reaches the other checks.
        Util.ok = true;
        //---------------------------------------------------------
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }else if (lstBoletosJugados.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = getResources().getString(R.string.msgSinMovimientos);
        }else if (lstBoletosJugados[0].ErrorCode == -1) {
            Util.ok = false;
            Util.mensajeMostrar = lstBoletosJugados[0].Error;
        }

        // On success each ticket is copied into alBoletoJugado with NumeroCorrelativo i+1, so the
        // third row gets 3.
        if (Util.ok) {
            //-1- Construccion de la colecciones normales ------------------------
            alBoletoJugado.clear();
            for (int i = 0; i < lstBoletosJugados.length; i++) {
                Clases.BoletosJugadosSPResult oBoleto = new Clases.BoletosJugadosSPResult();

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
                // The number starts at 1 and follows the server's row order.
                oBoleto.NumeroCorrelativo = i + 1;

                //--- Agregar registro ---------
                alBoletoJugado.add(oBoleto);
                //------------------------------
            }
        }

        if (Util.ok) {
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefeParametros.edit();

            // Parameters are saved only after a successful ticket load and only from the first
            // row. ImprimirBoleto reads several of these keys back, so a slip uses the values of
            // the last successful load.
            if (lstParametrosMovil.length > 0) {
                editor.putString("FechaMotor", lstParametrosMovil[0].FechaMotor);
                editor.putString("RazonSocialEmpresa", lstParametrosMovil[0].RazonSocialEmpresa);
                editor.putString("NombreFantasiaAgenciaEmpresa", lstParametrosMovil[0].NombreFantasiaAgenciaEmpresa);
                editor.putString("EmpresaNombreCortoEmpresa", lstParametrosMovil[0].EmpresaNombreCortoEmpresa);
                editor.putString("VigenciaBoletosAPagar", lstParametrosMovil[0].VigenciaBoletosAPagar);
                editor.putString("AgrupadorSecuenciaBoletos", lstParametrosMovil[0].AgrupadorSecuenciaBoletos);
                editor.putString("Terminal", "" + lstParametrosMovil[0].Terminal);
                editor.putString("DescripcionHipodromoAlternativo", "" + lstParametrosMovil[0].DescripcionHipodromoAlternativo);

                // commit() writes synchronously, so the values are stored before the list is
                // bound.
                editor.commit();
            }

            //- Llenar LVBoleto ---------------------------------------------------
            LlenarListViewBoletoJugado();

            // Long-press options become available from the first successful load on.
            registerForContextMenu(lvBoletoJugado);
        }else{
            // On failure the list stays as it was before the call, and the dialog does not close
            // the activity.
            MessageShow1(false, Util.mensajeMostrar,"", getResources().getString(R.string.btnAceptar));
        }
    }

    //------------------------------------------------------------------------------------------------
    //- GetApuestasReunionSP
    //------------------------------------------------------------------------------------------------
    public void GetApuestasReunionSP() {
        // Fetches every bet configuration of the selected ticket's race, using hipodromo and
        // carrera from the chosen row, an empty apuesta and terminal 0.
        try {
            //-- Parametros Webservice
            String SOAP_ACTION = "http://tempuri.org/GetApuestasReunionSP";
            String METHOD_NAME = "GetApuestasReunionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx); //URL Webservice .NET

            //-- Crear SoapObject ----------------------------------------------------------------------------------------------------------------
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("apuesta", "");
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("terminal", 0);

            //-----------------------------------------------------------------------------------------------------------------------------------
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            //-----------------------------------------------------------------------------------------------------------------------------------
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //-----------------------------------------------------------------------------------------------------------------------------------
            resultObject = (SoapObject) soapEnvelope.getResponse();

            //-----------------------------------------------------------------------------------------------------------------------------------
            lstApuestasReunion = new Clases.GetApuestasReunionSP_Result[resultObject.getPropertyCount()];
            // Both arrays get the full reply length, so rows can be packed into either without
            // resizing.
            lstApuestasExcepcionReunion = new Clases.GetApuestasReunionSP_Result[resultObject.getPropertyCount()];

            // ind and ind2 pack each group from index 0. With 5 rows, 3 Normal and 2 Excepcion,
            // the first array holds 3 rows and 2 nulls and the second 2 rows and 3 nulls.
            int ind = 0;
            int ind2 = 0;
            for (int i = 0; i < lstApuestasReunion.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                String grupo = pii.getPrimitiveProperty("Grupo").toString();

                Clases.GetApuestasReunionSP_Result apuesta = new Clases.GetApuestasReunionSP_Result();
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

                //- Separar normales de las exceptarles
                if (grupo.equalsIgnoreCase("Normal")) {
                    // Rows whose Grupo is neither "Normal" nor "Excepcion" are parsed and then
                    // dropped.
                    lstApuestasReunion[ind] = apuesta;
                    ind++;
                }else if (grupo.equalsIgnoreCase("Excepcion")) {
                    lstApuestasExcepcionReunion[ind2] = apuesta;
                    ind2++;
                }
            }

            //--
            Log.i(TAG, LogTAG + "Registros devueltos en (lstApuestasReunion) ind -> " + lstApuestasReunion.length + " - " + ind);
            Log.i(TAG, LogTAG + "Registros devueltos en (lstApuestasExcepcionReunion) ind2 -> " + lstApuestasExcepcionReunion.length + " - " + ind2);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();

            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private void GetApuestasReunionSPFinal() {
        // Checks the call error first, then an empty reply. A reply with rows but no Normal ones
        // passes the check and prints with an empty payouts list. Failures show a dialog that
        // closes the activity.
        Util.ok = true;

        //Control Error ---------------------------------------------------------------------------
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }else if (lstApuestasReunion.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = "No hay apuestas habilitadas";
        }

        if (Util.ok) {
            //------Cargar apuestas de la carrera
            alApuestas.clear();
            int indiceExcepcion = -1;
            for (int i = 0; i < lstApuestasReunion.length; i++) {
                //- Controlar que exista algo en la colección ----------------------------
                if (lstApuestasReunion[i] == null) {
                    // Normal rows are packed from index 0, so the first null marks the end of the
                    // real rows.
                    break;
                }

                //------------------------------------------------------------------------
                if (lstApuestasReunion[i].Estado.equalsIgnoreCase("Habilitada")) {
                    // Only rows whose Estado is "Habilitada", ignoring case, go into alApuestas.
                    apuestaReunion = lstApuestasReunion[i].Apuesta;

                    // Buscamos si existe esta apuesta entre las excepciones
                    indiceExcepcion = -1;
                    for (int j = 0; j < lstApuestasExcepcionReunion.length; j++) {
                        //- Controlar que exista algo en la colección --------------------------------------------
                        if (lstApuestasExcepcionReunion[j] == null) {
                            // The exception array is packed the same way, so the first null ends
                            // the search.
                            break;
                        }

                        //------------------------------------------------------------------------------------------
                        if (lstApuestasExcepcionReunion[j].Apuesta.equalsIgnoreCase(apuestaReunion)) {
                            // The first matching code wins, so when an exception code appears
                            // twice the earlier row is used.
                            indiceExcepcion = j;
                            break;
                        }
                    }
                    //---------------------------------------------------------------------------------------------

                    Clases.GetApuestasReunionSP_Result oApuesta = new Clases.GetApuestasReunionSP_Result();

                    oApuesta.IdApuestasCabecera = lstApuestasReunion[i].IdApuestasCabecera;
                    oApuesta.IdApuestasDetalle = lstApuestasReunion[i].IdApuestasDetalle;
                    oApuesta.Hipodromo = lstApuestasReunion[i].Hipodromo;
                    oApuesta.Carrera = lstApuestasReunion[i].Carrera;
                    oApuesta.Apuesta = lstApuestasReunion[i].Apuesta;
                    oApuesta.Estado = lstApuestasReunion[i].Estado;
                    //----------------------------------------------------------------------------------------------------------------------------------
                    //--- Obtener el valor a tener en cuenta Normal o Excepcion -----------------------------------------------------------------
                    //----------------------------------------------------------------------------------------------------------------------------------
                    if (indiceExcepcion >= 0) {
                        // An exception supplies Valor, the percentage, the limits and
                        // PagoMaximoVale. For example, Normal PagoMaximoVale 1000 with a matching
                        // exception of 800 gives 800, and Grupo becomes "Excepcion".
                        oApuesta.Valor = lstApuestasExcepcionReunion[indiceExcepcion].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasExcepcionReunion[indiceExcepcion].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasExcepcionReunion[indiceExcepcion].PagoMaximoVale;

                        oApuesta.Grupo = "Excepcion";
                    }else{
                        oApuesta.Valor = lstApuestasReunion[i].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasReunion[i].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasReunion[i].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasReunion[i].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasReunion[i].PagoMaximoVale;

                        oApuesta.Grupo = "Normal";
                    }

                    //----------------------------------------------------------------------------------------------------------------------------------
                    oApuesta.PorcentajeCubierta = lstApuestasReunion[i].PorcentajeCubierta;
                    // All remaining fields come from the Normal row, whether or not an exception
                    // matched.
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

                    //--- Pase string "(Carrera del pase - carreras apostadas)" --------------------------------------------------------------------------------
                    if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0 && lstApuestasReunion[i].CarreraPase6 > 0) {
                        // The race is followed by its pase races while they stay positive, and the
                        // first zero ends the string: Carrera 3 with pases 4, 5 and 0 gives
                        // "(3-4-5)". CarreraPase7 to 9 are copied but not included.
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + "-" + lstApuestasReunion[i].CarreraPase6 + ")";
                    }else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0 && lstApuestasReunion[i].CarreraPase5 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + ")";
                    }else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0 && lstApuestasReunion[i].CarreraPase4 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + ")";
                    }else if (lstApuestasReunion[i].CarreraPase2 > 0 && lstApuestasReunion[i].CarreraPase3 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + ")";
                    }else if(lstApuestasReunion[i].CarreraPase2 > 0) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + ")";
                    }else{
                        oApuesta.PasesString = "";
                    }

                    //------ Agregar registro -----
                    alApuestas.add(oApuesta);
                    //-----------------------------
                }
            }

            // Printing starts only after alApuestas is complete, because the payouts block reads
            // it.
            ApuetasReunionOK();
        }else{
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    private void ApuetasReunionOK() {
        // Prints the selected ticket as a reprint from the fields copied from the pressed row.
        ImprimirBoleto("BOLETO", true, carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
    }


    //-------------------------------------------------------------------------------------------------------------------
    //- CancelarBoletoSP
    //-------------------------------------------------------------------------------------------------------------------
    public void CancelarBoletoSP() {
        //-- Parametros Webservice
        String SOAP_ACTION = "http://tempuri.org/CancelarBoletoSP";
        // Sends the cancellation for the selected ticket: track, race, boleto, rand and the row's
        // nu and nu2, with terminal and supervisor terminal set to 0. All reply fields are kept as
        // strings.
        String METHOD_NAME = "CancelarBoletoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx); //URL Webservice .NET

        try {
            //-- Crear SoapObject ----------------------------------------------------------------------------------------------------------------
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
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

            //-- Envolvemos la petición ----------------------------------------------------------------------------------------------------------
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            //-- Llamada al WebService -----------------------------------------------------------------------------------------------------------
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //-- Asignar el resultado ------------------------------------------------------------------------------------------------------------
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Only ErrorCode and Error of the first row are read afterwards, in
            // CancelarBoletoFinal.
            lstCancelarBoleto = new Clases.CancelarBoletoSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCancelarBoleto.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                //-- Recorrer SoapObject mapear data y Asignarla a la colección ("lstCancelarBoleto")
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

                //-- Agregamos al la lista del registro
                lstCancelarBoleto[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (CancelarBoletoSP) -> " + lstCancelarBoleto.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();

            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    private void CancelarBoletoFinal() {
        // Success needs no call error, a non-empty reply and an empty ErrorCode in the first row.
        // Any other ErrorCode string, "0" included, counts as failure and shows that row's Error
        // text.
        Util.ok = true;

        //-- Control Error --------------------------------------------------------------
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }else if (lstCancelarBoleto.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = "Operación NO Realizada";
        }else if (!lstCancelarBoleto[0].ErrorCode.isEmpty()) {
            Util.ok = false;
            Util.mensajeMostrar = lstCancelarBoleto[0].Error;
        }else {
            Util.mensajeMostrar = "Operación Confirmada !!!";
        }

        if (!Util.ok) {
            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));// Error....!
        }else {
            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));

            // On success a cancellation slip prints only with a connected printer and the cancel
            // switch on. Its time is taken from new Date(), not from fechaActual.
            if (Util.deviceConnectedBT) {
                strFechaActual = Util.formatoFecha_ddMMyyyy_HHmmss.format(new Date());

                if (switchImprimirCancela) {
                    ImprimirBoleto("CANCELA", false,  carrera, importeDouble, boleto, rand, apuesta, composicion, vales, composicionCantidad);
                }
            }
            // The list is then reloaded with the fechaBoletos of the last Aplicar, so the
            // cancelled ticket shows its new state.
            modalidadWS = "Get";
            progressTask();
        }
    }

    /**
     * Writes one slip straight to the printer stream. "BOLETO" carries the bet, due date, optional
     * payouts and QR; "CANCELA" and "PAGO" are shorter slips with only the amount. Each slip
     * prints company and track lines at the top and again in the bottom stub. Any exception stops
     * the slip where it is and shows a toast.
     */
    private void ImprimirBoleto(String _QueImprime_, boolean _Reimpresion_, int _Carrera_, double _Importe_, int _Boleto_, int _Rand_, String _Apuesta_, String _Composicion_, int _Vales_, int _ComposicionCantidad_) {
        String linea = "";
        int contador = 0;
        byte[] barCode = null;
        int i = 0;

        String strFechaVencimientoBoleto = "";
        String descripcionHipodromoAlternativo = "";

        try {
            String msg = "";

            //-------------------------------------------------------------------------------------------------------
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            String razonSocialEmpresa = prefeParametros.getString("RazonSocialEmpresa","");
            String nombreFantasiaAgenciaEmpresa = prefeParametros.getString("NombreFantasiaAgenciaEmpresa","");

            // Validity days and terminal come from the preferences saved by the last successful
            // load. A missing value gives 0, and a non-numeric one throws before anything is
            // written.
            String vigenciaBoletosAPagarString = prefeParametros.getString("VigenciaBoletosAPagar","");
            int  vigenciaBoletosAPagar = 0;
            if (!vigenciaBoletosAPagarString.isEmpty()) {
                vigenciaBoletosAPagar =  Integer.parseInt(vigenciaBoletosAPagarString);
            }

            String terminalString = prefeParametros.getString("Terminal","");
            int terminal = 0;
            if (!terminalString.isEmpty()) {
                terminal =  Integer.parseInt(terminalString);
            }

            // When not empty, the alternative track description is printed instead of
            // _hipodromoDescripcion from the extras.
            descripcionHipodromoAlternativo = prefeParametros.getString("DescripcionHipodromoAlternativo","");

            Date fechaVencimientoBoleto = Util.VariarFecha(fechaActual, Calendar.DAY_OF_YEAR, vigenciaBoletosAPagar);
            strFechaVencimientoBoleto = Util.formatoFecha_ddMMyyyy.format(fechaVencimientoBoleto);

            if (switchImprimirQR) {
                //-- QR Code -----------------------------------------------------------------
                try {
                    // The QR encodes boleto and rand joined by a dash, for example "1234-56", at
                    // 250 by 250. An encoding failure is only logged here.
                    Bitmap bitmap = Util.TextToBarCodeEncode(this, BarcodeFormat.QR_CODE, _Boleto_+"-"+_Rand_, 250, 250);
                    barCode = Util.decodeBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            //-- Imprimir el Boleto -----------------------------------------------------------------
            if (_QueImprime_.equalsIgnoreCase("BOLETO")) {
                // Two-letter bet codes are spelled out, so "TC" prints "TRIFECTA COMBINADA". A
                // code not in the list prints as received.
                String apuestaImpresa = _Apuesta_;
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
                }

                //---------------------------------------------------------------------------
                Util.mmOutputStream.write(Util.characterNormalSize);

                // A reprint carries the REIMPRESION banner three times: above the header, below
                // the slip type and above the bottom stub.
                if (_Reimpresion_) {
                    msg = "********* REIMPRESION **********\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // The trade name is printed first; the legal name is used only when the saved
                // trade name is empty.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    // Names longer than 31 characters are cut, so a 40-character name prints its
                    // first 31.
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                // The ticket number is written between Util.characterSize17 and
                // Util.characterNormalSize, the same framing the slip type uses below.
                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                // terminal here is the local value read from the 'Terminal' preference, not the
                // class field of the same name.
                msg = "C." + _Carrera_ + "  T." + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // strFechaActual must be set before this call. onContextItemSelected sets it from
                // fechaActual, and CancelarBoletoFinal from the current time.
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

                // Shows vales, the count in parentheses and the amount. Vales 2 and Importe 1500
                // print "2v  (2)  $ 1.500,00".
                msg = ("" + _Vales_).trim() + "v  (" + _ComposicionCantidad_ + ")  " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "--------------------------------\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "Total: " + Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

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

                // The bottom stub repeats the company, track and ticket number.
                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + _Boleto_ + "-" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                //----------------------------------------------------------------------------------------------------------
                if (switchImprimirPagosMaximosBoleto) {
                    // Lists alApuestas two per line, skipping GS and GT. With GA 100, PL 50 and EX
                    // 900 the lines are "GA 100,00  PL 50,00" and then "EX 900,00". The banner is
                    // written at index 0 even if that entry is skipped, and an empty list prints
                    // nothing.
                    Util.mmOutputStream.write(Util.characterNormalSize);

                    contador = 0;
                    linea = "";
                    for (i = 0; i < alApuestas.size(); i++) {
                        if (i == 0) {
                            msg = "******** Pagos Maximos *********\n";
                            Util.mmOutputStream.write(msg.getBytes());
                            linea = "";
                        }

                        if (!alApuestas.get(i).Apuesta.equalsIgnoreCase("GS") && !alApuestas.get(i).Apuesta.equalsIgnoreCase("GT")) {
                            contador++;
                            if (linea.isEmpty()) {
                                linea = alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                            }else{
                                linea = linea + "  " + alApuestas.get(i).Apuesta + " " + Util.formatoDecimalSinMoneda.format(alApuestas.get(i).PagoMaximoVale);
                            }

                            if (contador >= 2) {
                                msg = linea + "\n";
                                Util.mmOutputStream.write(msg.getBytes());
                                contador = 0;
                                linea = "";
                            }
                        }
                    }

                    // A leftover single entry is flushed on its own line.
                    if (!linea.isEmpty()) {
                        linea = linea + "\n";
                        msg = linea;
                        Util.mmOutputStream.write(msg.getBytes());
                    }
                }

                //---------------------------------------------------------------------------------------------------------
                if (switchImprimirQR) {
                    // The QR bytes from Util.decodeBitmap follow the payouts block.
                    Util.mmOutputStream.write(barCode);
                }

                //---------------------------------------------------------------------------------------------------------
                for (i = 0; i < lineasBlancoFinalTicket; i++) {
                    // lineasBlancoFinalTicket newlines are fed after the last text; the cut
                    // command, if any, follows.
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // The cut mode is matched by its saved text. Any other value sends no cut command.
                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")){
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }
            }

            //-- Imprimir la Cancelacion -------------------------------------------------------------
            if (_QueImprime_.equalsIgnoreCase("CANCELA")) {
                // A cancellation slip has no banner, bet detail, due date, payouts or QR: header,
                // ticket, race and terminal, time, CANCELA, the amount, then the stub.
                Util.mmOutputStream.write(Util.characterNormalSize);

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }

                    msg = _hipodromoDescripcion.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "C." + _Carrera_ + "  T." + "" + terminal + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "(" + strFechaActual + ")\n";
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = _QueImprime_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // The amount is the row's Importe, not ImporteBoleto from the cancellation reply.
                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                for (i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")){
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }
            }

            //-- Imprimir el Pago --------------------------------------------------------------------
            if (_QueImprime_.equalsIgnoreCase("PAGO")) {
                // Same layout as the cancellation slip, with PAGO as the slip type.
                Util.mmOutputStream.write(Util.characterNormalSize);

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg = _hipodromoDescripcion.substring(0, i) + "\n";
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

                msg = Util.formatoDecimalConMoneda.format(_Importe_) + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                if (!nombreFantasiaAgenciaEmpresa.isEmpty()) {
                    i = nombreFantasiaAgenciaEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg =  "" + nombreFantasiaAgenciaEmpresa.substring(0, i) + "\n";
                }else{
                    i = razonSocialEmpresa.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg =  "" + razonSocialEmpresa.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                if (!descripcionHipodromoAlternativo.isEmpty()) {
                    i = descripcionHipodromoAlternativo.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg =  "" + descripcionHipodromoAlternativo.substring(0, i) + "\n";
                }else{
                    i = _hipodromoDescripcion.length();
                    if (i > 31) {
                        i = 31;
                    }
                    msg =  "" + _hipodromoDescripcion.substring(0, i) + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                Util.mmOutputStream.write(Util.characterSize17);
                msg = "B." + "" + _Boleto_ + "-" + "" + _Rand_ + "\n";
                Util.mmOutputStream.write(msg.getBytes());
                Util.mmOutputStream.write(Util.characterNormalSize);

                for (i = 0; i < lineasBlancoFinalTicket; i++) {
                    msg = "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")) {
                    Util.mmOutputStream.write(Util.PAPER_PART_CUT);
                } else if (nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")){
                    Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
                }
            }
        } catch (Exception e) {
            // Bytes already written are not taken back, so a failure partway through leaves a
            // partial slip on paper.
            e.printStackTrace();

            Toast.makeText(this,"Error al imprimir "+ _QueImprime_ +". "+ e.getMessage(), Toast.LENGTH_LONG).show();

            Log.e(TAG, "Error al imprimir "+ _QueImprime_ +". "+ e.getMessage());
        }
    }

    //-------------------------------------------------------------------------------
    //--- Llenar List View
    //-------------------------------------------------------------------------------
    public void LlenarListViewBoletoJugado() {
        //--- Borrar anteriores
        lvBoletoJugado = null;
        // A new adapter is built over both the raw array and the copied list on each call, so the
        // view reflects those collections as they are now.
        lvadapter = null;

        lvBoletoJugado = (ListView) findViewById(R.id.lvBoletosJugados);
        // lstBoletosJugados must not be null here; ClearCampos and BoletosJugadosSP replace it
        // with arrays only.
        lvadapter = new BoletosJugados2Adapter(this, lstBoletosJugados, alBoletoJugado);
        lvBoletoJugado.setAdapter(lvadapter);

        lvBoletoJugado.setOnItemClickListener(this);
    }

    //- Mostrar cuadro de mensaje -------------------------------------------------------------------------
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Single-button dialog that cannot be cancelled. GetCuentasSPFinal and
        // GetApuestasReunionSPFinal pass _finActivity true, so accepting their error also closes
        // the activity.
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

    //- Salir Actividad -----------------------------------------------------------------------------------
    private void SalirActividad() {
        // The printer link is closed first: closeBT stops the reader thread, closes the socket and
        // turns the adapter off.
        if(Util.deviceConnectedBT) {
            try {
                closeBT();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }

        finish();
    }

    //-------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------
    private void SiguienteActividad(String siguienteActividad) {
        // Passes the connection, title and user on, and names this activity as _siguienteActividad
        // before finishing. Any other name does nothing.
        if (siguienteActividad.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "BoletosJugados2Activity");

            //Cargar activity (Activar siguiente Activity)------------------------------
            startActivity(frm);

            //Cerramos Activity actual----------------------------------------------------
            finish();
        }
    }

    //------------------------------------------------------------------------------------------------
    // Async Task (Origen Datos)--------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    private AsyncOrigenDatos taskOrigenDatos;
    /**
     * Runs the call chosen by modalidadWS behind a spinner that cannot be cancelled.
     * Util.errorBool is cleared just before each call, so the finishing method sees only errors
     * from this run.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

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
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));

            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (modalidadWS.equalsIgnoreCase("Get0")) {
                    Util.errorBool = false;
                    GetCuentasSP();
                }else if (modalidadWS.equalsIgnoreCase("Get")) {
                    Util.errorBool = false;
                    GetOrigenDatos();
                }else if (modalidadWS.equalsIgnoreCase("GetApuestas")) {
                    Util.errorBool = false;
                    GetApuestasReunionSP();
                }else if (modalidadWS.equalsIgnoreCase("CancelarBoleto")) {
                    Util.errorBool = false;
                    CancelarBoleto();
                }
            } catch (Exception e) {
                // An exception that escapes the called method is only printed, and the finishing
                // method still runs.
                e.printStackTrace();
            }
            // doInBackground returns true on every path, so onPostExecute always dismisses the
            // spinner. An unknown mode dismisses it and does nothing else.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                // modalidadWS is read again here, so changing it while the task runs would send
                // these results to a different finishing method.
                if (modalidadWS.equalsIgnoreCase("Get0")) {
                    GetCuentasSPFinal();
                }else if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }else if (modalidadWS.equalsIgnoreCase("GetApuestas")) {
                    GetApuestasReunionSPFinal();
                }else if (modalidadWS.equalsIgnoreCase("CancelarBoleto")) {
                    CancelarBoletoFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    //--- Async Task Connect Device BT ----------------------------------------------------------------
    private class AsyncConnectDeviceBT extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Shows the printer's name and address while connectDeviceBT runs in the background, then
         * hands the outcome to connectDeviceBT_Final. Util.mmDeviceBT must be set before execute,
         * as onActivityResult does.
         */
        @Override
        protected void onPreExecute() {
            progressDialogConnectDeviceBT = new ProgressDialog(BoletosJugados2Activity.this);

            progressDialogConnectDeviceBT.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            //-- Open Connection -------------------------------------------------------------------
            progressDialogConnectDeviceBT.setTitle(getResources().getString(R.string.msgConectando));
            progressDialogConnectDeviceBT.setMessage("" + Util.mmDeviceBT.getName() + " : " + Util.mmDeviceBT.getAddress());
            progressDialogConnectDeviceBT.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogConnectDeviceBT.setCancelable(false);
            progressDialogConnectDeviceBT.setIndeterminate(true);
            progressDialogConnectDeviceBT.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // connectDeviceBT handles its own IOException, so the task reports true either way.
            // The outcome is read from Util.deviceConnectedBT afterwards.
            connectDeviceBT();

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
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
        }
    }
}
