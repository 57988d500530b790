/*
 * Shows a supervisor's cash summary for the period between the last recorded closing and a chosen
 * end date, and can record a new closing. onCreate checks the stored user type and starts the
 * "Get" load of the caller's account and the supervisor terminals, which fills the spinner. Each
 * spinner choice, or a new end date, triggers "Get2": it loads the latest closing and the movement
 * totals, then computes and shows four amounts. The close button runs "Set" and, once confirmed,
 * "Get2" again. Every remote call goes through progressTask and AsyncTarea, keyed by opcionWS,
 * with results passed between threads in fields.
 */
package app.pact.com.svptrm;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnItemSelectedListener so that LlenarSpinners can register the activity itself as the
 * spinner's listener.
 */
public class ResumenSupervisorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * A new dialog is created on every progressTask call and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    private AsyncTarea task;

    private Button btnsalir;
    private Button btnimprimir;
    private Button btndetalle;
    private Button btncierre;

    private TextView lbltitulo;
    private EditText txtfecha;
    private EditText txtfecha2;
    private EditText txtimporteinicial;
    private EditText txtsaldosupervisor;
    private EditText txtsaldoclientes;
    private EditText txtimportetotal;

    private Spinner spsupervisores;
    private ArrayAdapter<String> adapterSupervisores;

    /**
     * These five lists run in parallel: the same index in each list holds the fields of one
     * terminal row from lstTerminales. They are filled together in GetOrigenDatosFinal and read
     * together in onItemSelected.
     */
    private List<String> alSupervisoresCodigo = new ArrayList<>();
    private List<String> alSupervisoresDescripcion = new ArrayList<>();
    private List<String> alSupervisoresAA = new ArrayList<>();
    private List<String> alSupervisoresUsuario = new ArrayList<>();
    private List<String> alSupervisoresCuentaId = new ArrayList<>();

    /**
     * Values of the spinner row that is currently selected. onItemSelected sets them, and the
     * report, the close request and the detail screen all use them.
     */
    private String nombreSupervisoresCodigo;
    private String nombreSupervisoresDescripcion;
    private String nombreSupervisoresAA;
    private String nombreSupervisoresUsuario;
    private String nombreSupervisoresCuentaId;

    /**
     * Received from the launching Intent and sent as numeroConexion in every SOAP request.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;

    /**
     * Shared scratch holder for the last SOAP response. Each call method overwrites it before
     * parsing, so it is only meaningful inside that method.
     */
    private SoapObject resultObject;

    /**
     * Result arrays are written on the AsyncTask background thread and read in onPostExecute.
     * Depending on the method, a failed call leaves either an empty array or null.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    private Clases.GetCuentasCajasSP_Result[] lstGetCuentasCajas;
    private Clases.GetCuentasMovimientosTotalizadoSPResult[] lstCuentasMovimientosTotalizado;
    private Clases.SetCuentasCajasSP_Result[] lstSetCuentasCajas;

    //<editor-fold defaultstate="collapsed" desc="String">
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Strings loaded from the "Parametros" preferences in onCreate. An absent key yields an empty
     * string.
     */
    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";
    private String agrupadorAgenciaIN = "";
    /**
     * Built in onItemSelected as the selected user or agency code wrapped in single quotes, and
     * later wrapped again in parentheses by the SOAP methods.
     */
    private String usuarioCuentaIN;
    private String agrupadorAgenciaSupervisorIN;
    /**
     * Set in onCreate to the quoted user type that GetTerminalesSP filters on.
     */
    private String tipoUsuarioIN = "";

    private String idUsuarioString = "";
    private int idUsuario = 0;
    private String entidadInstaladaParametros = "";
    private String agrupadorAgenciaParametros = "";
    private String idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros = 0;
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";
    private String usuario;

    /**
     * Selects which branch both doInBackground and onPostExecute run ("Get", "Get2" or "Set"). It
     * must be assigned before progressTask is called.
     */
    private String opcionWS = "";

    private String mensajeMostrar = "";

    //Fecha
    private final Calendar calendarFecha = Calendar.getInstance();
    /**
     * Display dates in the Util.formatoFecha_ddMMyyyy pattern. strFecha is the last closing date,
     * or empty when there is none. strFecha2 is the chosen end date.
     */
    private String strFecha = "";
    private String strFecha2 = "";

    private final Calendar calendarFechaActual = Calendar.getInstance();
    /**
     * Taken once when the activity is created and used as the default end date.
     */
    private Date fechaActual = new Date();
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;

    /**
     * Sent as the sort order to GetCuentasCajasSP. The code then reads element 0 of the result as
     * the reference closing.
     */
    private String fechaCierreOrder = "DESC";
    /**
     * The comma-split form of CC_CajaInicialIdConceptosIN. GetOrigenDatosFinal2 checks each
     * movement's concept id against it.
     */
    private String[] a_cc_CajaInicialIdConceptosIN;
    /**
     * fecha and fecha2 are compact date strings built by concatenating year, month and day through
     * Util.twoDigits. They are sent to the service and compared through Integer.parseInt, and
     * fecha stays empty while no closing exists.
     */
    private String fecha;
    private String fecha2;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Double">
    private double importeAperturaUltimoCierre;
    private double saldoCajeroUltimoCierre;
    private double saldoClientesUltimoCierre;
    private double importeTotalUltimoCierre;

    /**
     * Amounts of the current report, computed in GetOrigenDatosFinal2 from the closing values plus
     * the movement totals.
     */
    private double importeAperturaInforme;
    private double saldoCajeroInforme;
    private double saldoClientesInforme;
    private double importeTotalInforme;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="SetCuentasCajasSP">
    private String set_fechaApertura = "";
    private String set_fechaCierre = "";
    private int set_idCuenta = 0;
    private String set_descripcion = "";
    private double set_importeApertura = 0;
    private double set_saldoCajero = 0;
    private double set_saldoClientes = 0;
    private double set_importeTotal = 0;
    private String set_fecha1 = "";
    private String set_fecha2 = "";
    private String set_agrupadorAgenciaIN = "";
    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate. The launching Intent must carry them, because
        // getExtras returns null otherwise and the next line would throw.
        Bundle inIntent = this.getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resumen_supervisor);

        // Replaces the shared static formats in Util with comma as the decimal separator and dot
        // as the grouping separator, so 1234.5 is shown as "1.234,50" by formatoDecimalSinMoneda.
        // Any other screen that uses Util sees these formats too.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        // Prefix added to every log message of this screen.
        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        cc_CajaInicialIdConceptosIN = prefeParametros.getString("CC_CajaInicialIdConceptosIN", "");
        // String.split on an empty preference returns a single empty element. GetOrigenDatosFinal2
        // skips empty elements, so no concept counts as a cash-opening concept in that case.
        a_cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.split(",");

        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        // Guarded because Integer.parseInt throws on an empty string. A stored non-numeric value
        // would still throw.
        if (!idUsuarioString.isEmpty()) {
            idUsuario = Integer.parseInt(idUsuarioString);
        }
        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");
        agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");
        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty()) {
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);
        }

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        txtfecha = (EditText) findViewById(R.id.txtFecha);
        txtfecha2 = (EditText) findViewById(R.id.txtFecha2);
        spsupervisores = (Spinner) findViewById(R.id.spSupervisores);
        txtimporteinicial = (EditText) findViewById(R.id.txtImporteInicial);
        txtsaldosupervisor = (EditText) findViewById(R.id.txtSaldoSupervisor);
        txtsaldoclientes = (EditText) findViewById(R.id.txtSaldoClientes);
        txtimportetotal = (EditText) findViewById(R.id.txtImporteTotal);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);
        btndetalle = (Button) findViewById(R.id.btnDetalle);
        btncierre = (Button) findViewById(R.id.btnCierre);

        lbltitulo.setText(_title);

        // The end date defaults to today. The start date stays empty until GetCuentasCajasSP finds
        // a closing.
        strFecha2 = Util.formatoFecha_ddMMyyyy.format(fechaActual);

        txtfecha.setText(strFecha);
        txtfecha2.setText(strFecha2);

        // Calendar.MONTH is zero-based, hence the +1 before the month is formatted into fecha2.
        yearFecha = calendarFechaActual.get(Calendar.YEAR);
        monthFecha = calendarFechaActual.get(Calendar.MONTH);
        monthFecha = monthFecha + 1;
        dayFecha = calendarFechaActual.get(Calendar.DAY_OF_MONTH);

        fecha = "";
        fecha2 = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);

        // Both buttons stay hidden until GetOrigenDatosFinal2 has shown a report.
        // VerificarButtonCierre then decides whether the close button appears.
        btnimprimir.setVisibility(View.GONE);
        btncierre.setVisibility(View.GONE);

        // Only the end date can be edited. The start date always comes from the last closing
        // loaded by GetCuentasCajasSP.
        txtfecha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(txtfecha2);
            }
        });

        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        // Printing only shows a message; the dialog does not close the activity.
        btnimprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensajeMostrar = "Impresión no disponible";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

        btndetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad();
            }
        });

        btncierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no previous closing exists (fecha is empty), the new period opens and
                // closes on fecha2. set_idCuenta parses the CuentaId string of the selected row,
                // so a supervisor must already be selected, because Integer.parseInt on null
                // throws.
                set_fechaApertura = (fecha.isEmpty() ? fecha2 : fecha);
                set_fechaCierre = fecha2;
                set_idCuenta = Integer.parseInt(nombreSupervisoresCuentaId);
                set_descripcion = "Ninguna";
                set_importeApertura = importeAperturaInforme;
                set_saldoCajero = saldoCajeroInforme;
                set_saldoClientes = saldoClientesInforme;
                set_importeTotal = importeTotalInforme;
                set_fecha1 = fecha;
                set_fecha2 = fecha2;
                set_agrupadorAgenciaIN = agrupadorAgenciaSupervisorIN;

                opcionWS = "Set";
                progressTask();
            }
        });


        // Only "Usuario Central" and "Usuario Cajero" may use this screen. Any other type gets a
        // dialog that finishes the activity when accepted, and no load is started.
        boolean realizarTarea = true;
        if (realizarTarea) {
            if (!(tipoUsuarioParametros.equalsIgnoreCase("Usuario Central") || tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero"))) {
                realizarTarea = false;
                MessageShow1(true, "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero'", "", getResources().getString(R.string.btnAceptar));
            }
        }

        if (realizarTarea) {

            // A central user sends an empty user filter and the supervisor agency list, so every
            // supervisor of those agencies is listed. A cashier sends their own user name and the
            // terminal agency list, so only their own terminal is listed.
            if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                usuario = "";
                tipoUsuarioIN = "'Usuario Cajero'";
                agrupadorAgenciaIN = aa_SupervisoresIN;
            } else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                usuario = _usuario;
                tipoUsuarioIN = "'Usuario Cajero'";
                agrupadorAgenciaIN = aa_TerminalesIN;
            }

            opcionWS = "Get";
            progressTask();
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

    /**
     * Logs the event, then calls SalirActividad, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    /**
     * Opens a date picker. The chosen date is accepted only when it is not earlier than the last
     * closing, and each accepted date reloads the report for the new end date.
     */
    private void showDatePickerDialog(final EditText editText) {
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                boolean esCorrecto = true;

                // Compares the dates as integers built from year, month and day. An equal date
                // passes, and with no previous closing any date passes.
                if (!fecha.isEmpty()) {
                    String fechaSeleccionadaString = year + Util.twoDigits(month + 1) + Util.twoDigits(day);
                    if (Integer.parseInt(fechaSeleccionadaString) < Integer.parseInt(fecha)) {
                        esCorrecto = false;
                    }
                }

                if (esCorrecto) {
                    // If parsing fails, dt keeps the current time, and the field shows today's
                    // date while fecha2 holds the picked date.
                    Date dt = new Date();
                    try {
                        dt = Util.formatoFecha_ddMMyyyy.parse(Util.twoDigits(day) + "/" + Util.twoDigits(month + 1) + "/" + year);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    yearFecha = year;
                    monthFecha = month + 1;
                    dayFecha = day;
                    fecha2 = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
                    strFecha2 = Util.formatoFecha_ddMMyyyy.format(dt);
                    editText.setText(strFecha2);
                    // Reloads the closing and the totals with the new fecha2.
                    opcionWS = "Get2";
                    progressTask();
                } else {
                    mensajeMostrar = "Fecha Final es menor a Fecha Inicial";
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }

            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

        // The activity is registered only on spSupervisores. The id check keeps other spinners
        // from indexing the supervisor lists.
        if (adapter.getId() == R.id.spSupervisores) {
            nombreSupervisoresCodigo = alSupervisoresCodigo.get(position);
            nombreSupervisoresDescripcion = alSupervisoresDescripcion.get(position);
            nombreSupervisoresAA = alSupervisoresAA.get(position);
            nombreSupervisoresUsuario = alSupervisoresUsuario.get(position);
            nombreSupervisoresCuentaId = alSupervisoresCuentaId.get(position);

            // Values are trimmed and then single-quoted, e.g. a user "abc " becomes 'abc'. The
            // SOAP methods later wrap them in parentheses.
            usuarioCuentaIN = "'" + nombreSupervisoresUsuario.trim() + "'";
            agrupadorAgenciaSupervisorIN = "'" + nombreSupervisoresAA.trim() + "'";

            // Every selection, including the first one after LlenarSpinners sets the adapter,
            // reloads the report for that supervisor.
            opcionWS = "Get2";
            progressTask();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    /**
     * A new AsyncTarea is needed on every call, because an AsyncTask instance can be executed only
     * once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Runs the call chosen by opcionWS on a background thread between a blocking progress dialog
     * and the matching "Final" step on the UI thread.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Each SOAP method catches its own exceptions, and this catch covers the rest.
            // doInBackground always returns true, so onPostExecute always dismisses the dialog and
            // runs the Final step, which checks the arrays for errors.
            try {

                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    GetOrigenDatos2();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    CerrarPeriodo();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // result is always true here, so this branch always runs.
            if (result) {
                pDialog.dismiss();

                // opcionWS is read again, on the UI thread. It must not change between
                // doInBackground and here for the matching Final step to run.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    GetOrigenDatosFinal2();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    CerrarPeriodoFinal();
                }

            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Fills lstCuentas and then lstTerminales. GetOrigenDatosFinal needs both before it can build
     * the spinner.
     */
    private void GetOrigenDatos() {
        GetCuentasSP();

        GetTerminalesSP();
    }

    /**
     * Fills lstGetCuentasCajas first, because it sets fecha, which
     * GetCuentasMovimientosTotalizadoSP then sends as the period start.
     */
    private void GetOrigenDatos2() {
        GetCuentasCajasSP();

        GetCuentasMovimientosTotalizadoSP();
    }

    /**
     * Sends the snapshot held in the set_ fields.
     */
    private void CerrarPeriodo() {
        SetCuentasCajasSP();
    }

    /**
     * Loads the account of the logged-in user into lstCuentas. Each response property becomes one
     * record, and every field is read with getPrimitiveProperty. A missing property or a value
     * that fails to parse throws, and lstCuentas ends up empty.
     */
    public void GetCuentasSP() {

        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        String identificacion = null;

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", identificacion);
            Request.addProperty("usuario", _usuario);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize the request in the style an ASP.NET service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized from the property count, so an empty response gives a zero-length
            // array, not null.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            Clases.GetCuentasSP_Result cuentas;
            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                cuentas = new Clases.GetCuentasSP_Result();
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

        } catch (Exception ex) {
            // An empty array signals failure. GetOrigenDatosFinal then shows msgUsuarioSinCuenta
            // for both a failed call and an account that does not exist.
            lstCuentas = new Clases.GetCuentasSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    /**
     * Loads enabled terminals filtered by user type, user and agency, into lstTerminales. Each
     * record supplies the code, name, agency, user and account id used by the spinner lists.
     */
    private void GetTerminalesSP() {

        try {

            String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
            String METHOD_NAME = "GetTerminalesSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "Habilitada");
            // A non-empty filter is wrapped in parentheses, e.g. the quoted cashier type becomes
            // ('Usuario Cajero'). An empty filter is sent unchanged.
            Request.addProperty("tipoUsuario", (tipoUsuarioIN.isEmpty() ? tipoUsuarioIN : "(" + tipoUsuarioIN + ")"));
            Request.addProperty("usuario", usuario);
            Request.addProperty("agrupadorAgencia", (agrupadorAgenciaIN.isEmpty() ? agrupadorAgenciaIN : "(" + agrupadorAgenciaIN + ")"));

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];

            Clases.GetTerminalesSP_Result oTerminal;
            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                oTerminal = new Clases.GetTerminalesSP_Result();

                oTerminal.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                oTerminal.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                oTerminal.Nombre = pii.getPrimitiveProperty("Nombre").toString();
                oTerminal.AltaBaja = pii.getPrimitiveProperty("AltaBaja").toString();
                oTerminal.HabilitadaDeshabilitada = pii.getPrimitiveProperty("HabilitadaDeshabilitada").toString();
                oTerminal.Observaciones = pii.getPrimitiveProperty("Observaciones").toString();
                oTerminal.TipoUsuario = pii.getPrimitiveProperty("TipoUsuario").toString();
                oTerminal.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oTerminal.Password = pii.getPrimitiveProperty("Password").toString();
                oTerminal.ProximoComprobanteCaja = Integer.parseInt(pii.getPrimitiveProperty("ProximoComprobanteCaja").toString());
                oTerminal.TopeImporteCancelados = Double.parseDouble(pii.getPrimitiveProperty("TopeImporteCancelados").toString());
                oTerminal.TopeImportePagos = Double.parseDouble(pii.getPrimitiveProperty("TopeImportePagos").toString());
                oTerminal.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                oTerminal.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                oTerminal.ImpuestoVentaPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoVentaPorcentajeLDCSE").toString());
                oTerminal.ImpuestoPagosPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoPagosPorcentajeLDCSE").toString());
                oTerminal.BolSorCantidadBoletosActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorCantidadBoletosActivo").toString());
                oTerminal.BolSorCantidadBoletos = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletos").toString());
                oTerminal.BolSorCantidadBoletosTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosTope").toString());
                oTerminal.BolSorCantidadBoletosImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorCantidadBoletosImporte").toString());
                oTerminal.BolSorCantidadBoletosProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosProximo").toString());
                oTerminal.BolSorImporteAcumuladoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteAcumuladoActivo").toString());
                oTerminal.BolSorImporteAcumulado = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumulado").toString());
                oTerminal.BolSorImporteAcumuladoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoTope").toString());
                oTerminal.BolSorImporteAcumuladoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumuladoImporte").toString());
                oTerminal.BolSorImporteAcumuladoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoProximo").toString());
                oTerminal.BolSorImporteBoletoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteBoletoActivo").toString());
                oTerminal.BolSorImporteBoleto = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoleto").toString());
                oTerminal.BolSorImporteBoletoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoTope").toString());
                oTerminal.BolSorImporteBoletoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteBoletoImporte").toString());
                oTerminal.BolSorImporteBoletoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoProximo").toString());
                oTerminal.SportTipoDividendo = pii.getPrimitiveProperty("SportTipoDividendo").toString();
                oTerminal.CuentaId = Integer.parseInt(pii.getPrimitiveProperty("CuentaId").toString());
                oTerminal.CuentaUsuarioActivo = pii.getPrimitiveProperty("CuentaUsuarioActivo").toString();
                oTerminal.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                oTerminal.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                oTerminal.CuentaDocumentoTipo = pii.getPrimitiveProperty("CuentaDocumentoTipo").toString();
                oTerminal.CuentaDocumentoNumero = pii.getPrimitiveProperty("CuentaDocumentoNumero").toString();
                oTerminal.CuentaEmail = pii.getPrimitiveProperty("CuentaEmail").toString();
                oTerminal.CuentaSaldo = Double.parseDouble(pii.getPrimitiveProperty("CuentaSaldo").toString());

                lstTerminales[i] = oTerminal;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length);

        } catch (Exception ex) {
            // On failure, an empty array leads GetOrigenDatosFinal to show "No hay Supervisores".
            lstTerminales = new Clases.GetTerminalesSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    /**
     * Validates the Get results and fills the supervisor lists. The checks run in order: no
     * account, then inactive account (its reason is shown), then no terminals. The last failing
     * check sets the message shown, and any failure closes the activity once the dialog is
     * accepted.
     */
    private void GetOrigenDatosFinal() {

        boolean realizarTarea = true;
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // Only the first account record decides whether the user is active. The value must equal
        // "Si", ignoring case.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas.length == 0) {
            realizarTarea = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            realizarTarea = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        if (lstTerminales.length == 0) {
            realizarTarea = false;
            mensajeMostrar = "No hay Supervisores";
        }

        if (realizarTarea) {

            // The lists are cleared first, so a repeated load replaces the rows and does not
            // append to them.
            alSupervisoresCodigo.clear();
            alSupervisoresDescripcion.clear();
            alSupervisoresAA.clear();
            alSupervisoresUsuario.clear();
            alSupervisoresCuentaId.clear();

            for (int i = 0; i < lstTerminales.length; i++) {
                alSupervisoresCodigo.add(lstTerminales[i].Terminal + "");
                alSupervisoresDescripcion.add(lstTerminales[i].Nombre);
                alSupervisoresAA.add(lstTerminales[i].AgrupadorAgencia);
                alSupervisoresUsuario.add(lstTerminales[i].Usuario);
                alSupervisoresCuentaId.add(lstTerminales[i].CuentaId + "");
            }

            LlenarSpinners();

        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Loads the closings of the selected supervisor's user, and from element 0 derives fecha and
     * strFecha, the start of the report period.
     */
    private void GetCuentasCajasSP() {

        try {

            String SOAP_ACTION = "http://tempuri.org/GetCuentasCajasSP";
            String METHOD_NAME = "GetCuentasCajasSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("idIN", "");
            Request.addProperty("fechaCierre", "");
            Request.addProperty("idCuentaIN", "");
            // usuarioCuentaIN is already quoted, so the request carries a value like ('abc'). It
            // is null until a spinner row has been selected.
            Request.addProperty("usuarioCuentaIN", "(" + usuarioCuentaIN + ")");
            Request.addProperty("fechaCierreOrder", fechaCierreOrder);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstGetCuentasCajas = null;
            lstGetCuentasCajas = new Clases.GetCuentasCajasSP_Result[resultObject.getPropertyCount()];

            Clases.GetCuentasCajasSP_Result oReg;
            for (int i = 0; i < lstGetCuentasCajas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                oReg = new Clases.GetCuentasCajasSP_Result();
                oReg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // Dates are parsed with Util.formatoFecha_yyyyMMdd_HHmmss. A value in another
                // format throws ParseException, which ends in the catch below.
                oReg.FechaCarga = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                oReg.FechaApertura = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaApertura").toString());
                oReg.FechaAperturaString = pii.getPrimitiveProperty("FechaAperturaString").toString();
                oReg.FechaCierre = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaCierre").toString());
                oReg.FechaCierreString = pii.getPrimitiveProperty("FechaCierreString").toString();
                oReg.IdCuenta = Integer.parseInt(pii.getPrimitiveProperty("IdCuenta").toString());
                oReg.CuentaIdentificacion = pii.getPrimitiveProperty("CuentaIdentificacion").toString();
                oReg.CuentaUsuario = pii.getPrimitiveProperty("CuentaUsuario").toString();
                oReg.Estado = pii.getPrimitiveProperty("Estado").toString();
                oReg.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                oReg.ImporteApertura = Double.parseDouble(pii.getPrimitiveProperty("ImporteApertura").toString());
                oReg.SaldoCajero = Double.parseDouble(pii.getPrimitiveProperty("SaldoCajero").toString());
                oReg.SaldoClientes = Double.parseDouble(pii.getPrimitiveProperty("SaldoClientes").toString());
                oReg.ImporteTotal = Double.parseDouble(pii.getPrimitiveProperty("ImporteTotal").toString());

                lstGetCuentasCajas[i] = oReg;
            }

            // With at least one closing, its close date becomes the new start date. E.g. a
            // FechaCierre in month index 4 gives monthFecha 5 after the +1.
            if (lstGetCuentasCajas.length > 0) {
                calendarFecha.setTime(lstGetCuentasCajas[0].FechaCierre);

                yearFecha = calendarFecha.get(Calendar.YEAR);
                monthFecha = calendarFecha.get(Calendar.MONTH);
                monthFecha = monthFecha + 1;
                dayFecha = calendarFecha.get(Calendar.DAY_OF_MONTH);
                fecha = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);

                strFecha = Util.formatoFecha_ddMMyyyy.format(lstGetCuentasCajas[0].FechaCierre);
            } else {
                yearFecha = 0;
                monthFecha = 0;
                dayFecha = 0;
                fecha = "";

                strFecha = "";
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstGetCuentasCajas) -> " + lstGetCuentasCajas.length);

        } catch (Exception ex) {
            // Here null, not an empty array, marks failure, because an empty array means the
            // supervisor has no closing yet.
            lstGetCuentasCajas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    /**
     * Loads the movement totals per user and concept between fecha and fecha2 for the selected
     * supervisor's agency. GetOrigenDatosFinal2 uses them to build the report amounts.
     */
    private void GetCuentasMovimientosTotalizadoSP() {

        try {

            String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosTotalizadoSP";
            String METHOD_NAME = "GetCuentasMovimientosTotalizadoSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("usuarioCuentaIN", "");
            // fecha may be empty when no closing exists. It is sent as is, and the service's
            // handling decides the range.
            Request.addProperty("fecha", fecha);
            Request.addProperty("fecha2", fecha2);
            Request.addProperty("tipoUsuarioIN", "");
            Request.addProperty("agrupadorAgenciaIN", "(" + agrupadorAgenciaSupervisorIN + ")");
            Request.addProperty("idCuentasCajas", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentasMovimientosTotalizado = null;
            lstCuentasMovimientosTotalizado = new Clases.GetCuentasMovimientosTotalizadoSPResult[resultObject.getPropertyCount()];

            Clases.GetCuentasMovimientosTotalizadoSPResult oReg;
            for (int i = 0; i < lstCuentasMovimientosTotalizado.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                oReg = new Clases.GetCuentasMovimientosTotalizadoSPResult();
                oReg.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oReg.IdConcepto = Integer.parseInt(pii.getPrimitiveProperty("IdConcepto").toString());
                oReg.Concepto = pii.getPrimitiveProperty("Concepto").toString();
                oReg.DescripcionConcepto = pii.getPrimitiveProperty("DescripcionConcepto").toString();
                oReg.Importe = Double.parseDouble(pii.getPrimitiveProperty("Importe").toString());

                lstCuentasMovimientosTotalizado[i] = oReg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstCuentasMovimientosTotalizado) -> " + lstCuentasMovimientosTotalizado.length);

        } catch (Exception ex) {
            // As with the closings, null marks failure so GetOrigenDatosFinal2 can show a retry
            // message.
            lstCuentasMovimientosTotalizado = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    /**
     * Builds the four report amounts once both Get2 calls have succeeded, shows them, and then
     * decides whether the close button appears. If either array is null, only a message is shown
     * and the activity stays open.
     */
    private void GetOrigenDatosFinal2() {

        boolean realizarTarea = lstGetCuentasCajas != null && lstCuentasMovimientosTotalizado != null;
        if (!realizarTarea) {
            mensajeMostrar = "No se pudieron obtener los datos. Inténtelo nuevamente";
        }
        int itemsUltimoCierre = realizarTarea ? lstGetCuentasCajas.length : 0;
        int itemsInformeActual = realizarTarea ? lstCuentasMovimientosTotalizado.length : 0;

        if (realizarTarea) {

            boolean esConceptoCajaInicialIdConceptosIN = false;

            // With no previous closing, all four base amounts start at zero.
            if (lstGetCuentasCajas.length == 0) {
                importeAperturaUltimoCierre = 0;
                saldoCajeroUltimoCierre = 0;
                saldoClientesUltimoCierre = 0;
                importeTotalUltimoCierre = 0;
            } else {
                importeAperturaUltimoCierre = lstGetCuentasCajas[0].ImporteApertura;
                saldoCajeroUltimoCierre = lstGetCuentasCajas[0].SaldoCajero;
                saldoClientesUltimoCierre = lstGetCuentasCajas[0].SaldoClientes;
                importeTotalUltimoCierre = lstGetCuentasCajas[0].ImporteTotal;
            }

            // The opening of the new period is the previous opening minus the previous total.
            // Supervisor and client balances carry over from the previous closing, and the total
            // is recomputed after the loop.
            importeAperturaInforme = importeAperturaUltimoCierre - importeTotalUltimoCierre;
            saldoCajeroInforme = saldoCajeroUltimoCierre;
            saldoClientesInforme = saldoClientesUltimoCierre;
            importeTotalInforme = 0D;

            // Each movement is classified by its user. Worked example: base opening 1000 and total
            // 200 give 800. Add a supervisor movement of 300 with a listed concept and one of 50
            // with another concept, on a supervisor balance of 100. Add a client movement of -20
            // on a client balance of 60. The result is opening 1100, supervisor 450 and clients
            // 40.
            for (int i = 0; i < lstCuentasMovimientosTotalizado.length; i++) {

                esConceptoCajaInicialIdConceptosIN = false;
                for (int j = 0; j < a_cc_CajaInicialIdConceptosIN.length; j++) {
                    // Empty entries from the split are skipped. A non-empty entry that is not an
                    // integer makes Integer.parseInt throw here, on the UI thread.
                    if (!a_cc_CajaInicialIdConceptosIN[j].isEmpty()
                            && lstCuentasMovimientosTotalizado[i].IdConcepto == Integer.parseInt(a_cc_CajaInicialIdConceptosIN[j])) {
                        esConceptoCajaInicialIdConceptosIN = true;
                        break;
                    }
                }

                // A supervisor movement whose concept is in the cash-opening list raises the
                // opening amount. It also counts toward the supervisor balance below.
                if (lstCuentasMovimientosTotalizado[i].Usuario.equalsIgnoreCase(nombreSupervisoresUsuario) && esConceptoCajaInicialIdConceptosIN) {
                    importeAperturaInforme = importeAperturaInforme + lstCuentasMovimientosTotalizado[i].Importe;
                }

                if (lstCuentasMovimientosTotalizado[i].Usuario.equalsIgnoreCase(nombreSupervisoresUsuario)) {
                    saldoCajeroInforme = saldoCajeroInforme + lstCuentasMovimientosTotalizado[i].Importe;
                }

                // Any movement of a user other than the selected supervisor counts as a client
                // balance.
                if (!lstCuentasMovimientosTotalizado[i].Usuario.equalsIgnoreCase(nombreSupervisoresUsuario)) {
                    saldoClientesInforme = saldoClientesInforme + lstCuentasMovimientosTotalizado[i].Importe;
                }

            }

            // With the example above, 1100 - 450 - 40 = 610.
            importeTotalInforme = importeAperturaInforme - saldoCajeroInforme - saldoClientesInforme;

            // The amounts are shown without a currency sign, using the comma-decimal format set in
            // onCreate.
            txtimporteinicial.setText("" + Util.formatoDecimalSinMoneda.format(importeAperturaInforme));
            txtsaldosupervisor.setText("" + Util.formatoDecimalSinMoneda.format(saldoCajeroInforme));
            txtsaldoclientes.setText("" + Util.formatoDecimalSinMoneda.format(saldoClientesInforme));
            txtimportetotal.setText("" + Util.formatoDecimalSinMoneda.format(importeTotalInforme));
            // strFecha is refreshed here because GetCuentasCajasSP may have moved the start date.
            txtfecha.setText(strFecha);

            btnimprimir.setVisibility(View.VISIBLE);

            VerificarButtonCierre();

        } else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Binds the supervisor descriptions to the spinner and registers this activity as its
     * listener. The caller guarantees at least one row, so setSelection(0) is valid.
     */
    private void LlenarSpinners() {

        spsupervisores = null;
        adapterSupervisores = null;

        spsupervisores = (Spinner) findViewById(R.id.spSupervisores);
        adapterSupervisores = new ArrayAdapter<>(this, R.layout.spinner_custom2, alSupervisoresDescripcion);
        adapterSupervisores.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spsupervisores.setAdapter(adapterSupervisores);
        spsupervisores.setOnItemSelectedListener(this);
        spsupervisores.setSelection(0);

        // Non-central users only see their own terminal, so the spinner is locked.
        if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
            spsupervisores.setEnabled(false);
        }

    }

    /**
     * Sends the closing snapshot with the amounts converted to integer hundredths, and collects
     * the service's error code and message into lstSetCuentasCajas.
     */
    private void SetCuentasCajasSP() {

        try {

            String SOAP_ACTION = "http://tempuri.org/SetCuentasCajasSP";
            String METHOD_NAME = "SetCuentasCajasSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("fechaApertura", set_fechaApertura);
            Request.addProperty("fechaCierre", set_fechaCierre);
            Request.addProperty("idCuenta", set_idCuenta);
            Request.addProperty("descripcion", set_descripcion);
            // Amounts are sent as rounded hundredths, e.g. 1500.5 becomes 150050. Math.toIntExact
            // throws ArithmeticException outside the int range, and that ends in the catch below
            // with an empty result.
            Request.addProperty("importeApertura", Math.toIntExact(Math.round(set_importeApertura * 100)));
            Request.addProperty("saldoCajero", Math.toIntExact(Math.round(set_saldoCajero * 100)));
            Request.addProperty("saldoClientes", Math.toIntExact(Math.round(set_saldoClientes * 100)));
            Request.addProperty("importeTotal", Math.toIntExact(Math.round(set_importeTotal * 100)));
            Request.addProperty("fecha1", set_fecha1);
            Request.addProperty("fecha2", set_fecha2);
            // Only the agency is wrapped in parentheses here. The dates and the account id are
            // sent as plain values.
            Request.addProperty("agrupadorAgenciaIN", "(" + set_agrupadorAgenciaIN + ")");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstSetCuentasCajas = null;
            lstSetCuentasCajas = new Clases.SetCuentasCajasSP_Result[resultObject.getPropertyCount()];

            Clases.SetCuentasCajasSP_Result oReg;
            for (int i = 0; i < lstSetCuentasCajas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                oReg = new Clases.SetCuentasCajasSP_Result();
                oReg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                oReg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetCuentasCajas[i] = oReg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstSetCuentasCajas) -> " + lstSetCuentasCajas.length);

        } catch (Exception ex) {
            // An empty array makes CerrarPeriodoFinal report that the data could not be inserted.
            lstSetCuentasCajas = new Clases.SetCuentasCajasSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    /**
     * Checks only the first result record. An empty result or ErrorCode -1 shows an error and
     * leaves the report unchanged. Any other code counts as success.
     */
    private void CerrarPeriodoFinal() {

        boolean realizarTarea = true;

        if (lstSetCuentasCajas.length == 0) {
            realizarTarea = false;
            mensajeMostrar = "No se pudieron insertar los datos. Inténtelo nuevamente";
        } else if (lstSetCuentasCajas[0].ErrorCode == -1) {
            realizarTarea = false;
            mensajeMostrar = lstSetCuentasCajas[0].Error;
        }

        if (realizarTarea) {
            mensajeMostrar = "Cierre efectuado exitosamente";
            MessageShowCerrarPeriodo(mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        } else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Shows a single-button dialog that cannot be cancelled. When _finActivity is true, accepting
     * it finishes the activity, which is how fatal load errors end the screen.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            SalirActividad();
                        }
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * After a successful closing, accepting the dialog runs Get2 again, so the report is rebuilt
     * from the first closing the service now returns.
     */
    private void MessageShowCerrarPeriodo(String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        opcionWS = "Get2";
                        progressTask();
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Decides whether the close button is shown. It is hidden when the period is empty, when the
     * end date is after today, and for every user who is not "Usuario Central".
     */
    private void VerificarButtonCierre() {

        // This overwrites yearFecha, monthFecha and dayFecha with today's values. Later code must
        // not expect them to still hold the picked date or the closing date.
        yearFecha = calendarFechaActual.get(Calendar.YEAR);
        monthFecha = calendarFechaActual.get(Calendar.MONTH);
        monthFecha = monthFecha + 1;
        dayFecha = calendarFechaActual.get(Calendar.DAY_OF_MONTH);
        String fechaActualString = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);

        // Start and end dates that match as display strings, with no movements, mean there is
        // nothing to close.
        if (strFecha.equalsIgnoreCase(strFecha2) && lstCuentasMovimientosTotalizado.length == 0) {
            btncierre.setVisibility(View.GONE);
        } else if (Integer.parseInt(fecha2) > Integer.parseInt(fechaActualString)) {
            btncierre.setVisibility(View.GONE);
        } else {
            btncierre.setVisibility(View.VISIBLE);
        }

        // Applied last, so it overrides the visibility set by the checks above.
        if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
            btncierre.setVisibility(View.GONE);
        }

    }

    private void SalirActividad() {
        finish();
    }

    /**
     * Opens the detail screen and passes it the period, the selected supervisor, the agency
     * filter, and both the closing and the report amounts. It does not check that a supervisor has
     * been selected.
     */
    private void SiguienteActividad() {
        Intent i;
        Class newClass;

        newClass = ResumenSupervisorDetalleActivity.class;
        i = new Intent(this, newClass);

        i.putExtra("_numeroConexion", _numeroConexion);
        i.putExtra("_title", "Resumen (Detalle)");
        i.putExtra("_usuario", _usuario);
        i.putExtra("_strFecha1", strFecha);
        i.putExtra("_strFecha2", strFecha2);
        i.putExtra("_supervisorUsuario", nombreSupervisoresUsuario);
        i.putExtra("_supervisorDescripcion", nombreSupervisoresDescripcion);
        i.putExtra("_fecha1", fecha);
        i.putExtra("_fecha2", fecha2);
        i.putExtra("_agrupadorAgenciaSupervisorIN", agrupadorAgenciaSupervisorIN);
        i.putExtra("_importeAperturaUltimoCierre", importeAperturaUltimoCierre);
        i.putExtra("_saldoCajeroUltimoCierre", saldoCajeroUltimoCierre);
        i.putExtra("_saldoClientesUltimoCierre", saldoClientesUltimoCierre);
        i.putExtra("_importeTotalUltimoCierre", importeTotalUltimoCierre);
        i.putExtra("_importeAperturaInforme", importeAperturaInforme);
        i.putExtra("_saldoCajeroInforme", saldoCajeroInforme);
        i.putExtra("_saldoClientesInforme", saldoClientesInforme);
        i.putExtra("_importeTotalInforme", importeTotalInforme);

        startActivity(i);
    }

}
