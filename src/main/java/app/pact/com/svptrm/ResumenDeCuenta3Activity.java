/*
 * Shows an account summary screen. On start it checks the user type read from the Parametros
 * preferences, then fetches the user's accounts and terminals from a SOAP service in a background
 * task and fills a spinner with the terminals it keeps. Picking a spinner entry, changing either
 * date or toggling the initial-balance switch starts another background fetch of account movements
 * for the chosen user and date range. Those movements are summed by block and concept code into
 * totals shown in the text fields. The field opcionWS picks which fetch and which finishing step
 * each AsyncTarea runs, and cargarCuentas decides whether accounts are fetched again.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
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
 * Implements OnItemSelectedListener itself so LlenarSpinners can register this activity on the
 * users spinner; onItemSelected is the step that starts a movements fetch for a chosen terminal
 * user.
 */
public class ResumenDeCuenta3Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {

    /**
     * Created anew by progressTask for every fetch, because an AsyncTask instance can be executed
     * only once; only the latest task is referenced here.
     */
    private AsyncTarea task;

    private int _numeroConexion;
    private String _title;
    private String _usuario;

    /**
     * Holds the raw response of whichever SOAP call ran last; the three fetch methods overwrite it
     * in turn, so each one reads it right after its own call.
     */
    private SoapObject resultObject = null;

    private ProgressDialog pDialog;

    private TextView lbltitulo;
    private EditText txtfecha;
    private EditText txtfecha2;

    /**
     * These five lists are parallel: index i of each describes the same terminal, and the spinner
     * position from onItemSelected indexes all of them. The spinner adapter shows
     * alUsuariosDescripcion, so the lists are cleared and refilled together in
     * GetOrigenDatosFinal.
     */
    private List<String> alUsuariosCodigo = new ArrayList<>();
    private List<String> alUsuariosDescripcion = new ArrayList<>();
    private List<String> alUsuariosAA = new ArrayList<>();
    private List<String> alUsuariosUsuario = new ArrayList<>();
    private List<String> alUsuariosCuentaId = new ArrayList<>();

    private ArrayAdapter<String> adapterUsuarios;
    private Spinner spusuarios;

    private Switch switchIncluirSaldoInicial;
    private EditText txtsaldoinicial;
    private EditText txtventas;
    private EditText txtcancelados;
    private EditText txtpagos;
    private EditText txtpagosespeciales;
    private EditText txtresultado;
    private EditText txtingresos;
    private EditText txtegresos;
    private EditText txtSaldoFinal;

    private Button btnimprimir;
    private Button btndetalle;
    private Button btnsalir;

    private String TAG ="Response";
    private String LogTAG ="";
    private String opcionWS = "";
    private String mensajeMostrar = "";

    private final Calendar calendarFecha = Calendar.getInstance();
    /**
     * Start and end of the range as the year followed by the month and day from Util.twoDigits;
     * they are sent to the movements service and compared as integers when a date is picked, while
     * strFecha and strFecha2 hold the same dates as shown in the fields.
     */
    private String fecha;
    private String fecha2;
    private String strFecha = "";
    private String strFecha2 = "";

    /**
     * Totals rebuilt by GetOrigenDatosFinal2 after each successful movements fetch; saldoinicial
     * and saldofinal are also handed to the detail activity.
     */
    private double saldoinicial=0;
    private double ventas=0;
    private double cancelados=0;
    private double pagos=0;
    private double pagosespeciales=0;
    private double resultado=0;
    private double ingresos=0;
    private double egresos=0;
    private double saldofinal=0;

    private final Calendar calendarFechaActual = Calendar.getInstance();
    private Date fechaActual = new Date();
    /**
     * Parts of the most recently set date, whichever field it was for; monthFecha is kept
     * one-based, unlike Calendar and DatePicker months.
     */
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;

    /**
     * Copied from the Parametros preferences in onCreate; the strings ending in IN are
     * comma-separated lists that the request methods wrap in parentheses before sending.
     */
    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";
    private String agrupadorAgenciaIN = "";
    private String tipoUsuarioIN = "";
    private String usuario;
    private String usuarioCuenta;
    /**
     * Set by onItemSelected to the chosen terminal user and agency, each wrapped in single quotes;
     * they stay null until a spinner entry has been selected.
     */
    private String usuarioCuentaIN;
    private String agrupadorAgenciaUsuarioIN;
    private String idUsuarioString = "";
    private int idUsuario = 0;
    private String entidadInstaladaParametros = "";
    private String agrupadorAgenciaParametros = "";
    private String idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros = 0;

    private String[] a_cc_CajaInicialIdConceptosIN;
    private String nombreUsuariosCodigo;
    private String nombreUsuariosDescripcion;
    private String nombreUsuariosAA;
    private String nombreUsuariosUsuario;
    private String nombreUsuariosCuentaId;

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    private String[] strUsuarios;

    /**
     * Results of the last successful or failed calls: the account and terminal arrays become empty
     * on failure, while the movements array becomes null.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    private Clases.GetCuentasMovimientosSalIniTotSPResult[] lstCuentasMovimientosSalIniTot;

    /**
     * When true, the Get2 path fetches accounts again for usuarioCuenta and re-checks them before
     * showing totals; only a spinner selection sets it, while date and switch changes clear it.
     */
    private boolean cargarCuentas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Obtenemos los parametros del intent
        Bundle inIntent = getIntent().getExtras();
        // The extras are read before super.onCreate; _usuario is the user whose accounts are
        // looked up first and, for mobile users, the terminal filter.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_de_cuenta3);

        // Replaces the shared formatters in Util so amounts use a comma as decimal separator and a
        // dot for grouping, e.g. 1234.5 is shown by formatoDecimalSinMoneda as 1.234,50.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences prefeParametros = getSharedPreferences("Parametros",Context.MODE_PRIVATE);
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario","");
        aa_SupervisoresIN= prefeParametros.getString("AA_SupervisoresIN","");
        aa_TerminalesIN= prefeParametros.getString("AA_TerminalesIN","");
        cc_CajaInicialIdConceptosIN= prefeParametros.getString("CC_CajaInicialIdConceptosIN","");
        // String.split on an empty preference gives a one-element array holding an empty string,
        // not an empty array.
        a_cc_CajaInicialIdConceptosIN= cc_CajaInicialIdConceptosIN.split(",");
        idUsuarioString = prefeParametros.getString("IdUsuario","");

        // Parsed only when present; an empty preference leaves idUsuario at 0, while a non-numeric
        // value makes Integer.parseInt throw here.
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
        spusuarios = (Spinner) findViewById(R.id.spUsuarios);
        switchIncluirSaldoInicial = (Switch) findViewById(R.id.switchIncluirSaldoInicial);
        txtsaldoinicial = (EditText) findViewById(R.id.txtSaldoInicial);
        txtventas = (EditText) findViewById(R.id.txtVentas);
        txtcancelados = (EditText) findViewById(R.id.txtCancelados);
        txtpagos = (EditText) findViewById(R.id.txtPagos);
        txtpagosespeciales = (EditText) findViewById(R.id.txtPagosEspeciales);
        txtresultado = (EditText) findViewById(R.id.txtResultado);
        txtingresos = (EditText) findViewById(R.id.txtIngresos);
        txtegresos = (EditText) findViewById(R.id.txtEgresos);
        txtSaldoFinal = (EditText) findViewById(R.id.txtSaldoFinal);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);
        btndetalle = (Button) findViewById(R.id.btnDetalle);

        lbltitulo.setText(_title);

        //Obtenemos la fecha actual con formato
        strFecha = Util.formatoFecha_ddMMyyyy.format(fechaActual);
        strFecha2 = Util.formatoFecha_ddMMyyyy.format(fechaActual);

        // Both ends of the range start on today, so the first movements fetch covers a single day.
        txtfecha.setText(strFecha);
        txtfecha2.setText(strFecha2);

        //Obtenemos la fecha actual anio, mes, dia
        yearFecha = calendarFechaActual.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the increment on the next line so monthFecha matches
        // the month shown in the field.
        monthFecha = calendarFechaActual.get(Calendar.MONTH);
        monthFecha = monthFecha + 1;
        dayFecha = calendarFechaActual.get(Calendar.DAY_OF_MONTH);

        // Builds the service form of today from the year and the two-digit month and day; fecha
        // and fecha2 start equal.
        fecha = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
        fecha2 = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);

        // Set before the listener is attached, so this initial check does not start a fetch.
        switchIncluirSaldoInicial.setChecked(true);

        // Printing stays hidden until GetOrigenDatosFinal2 has shown a full set of totals.
        btnimprimir.setVisibility(View.GONE);

        // Any toggle refetches movements without re-reading accounts; the switch only decides
        // whether block 1 rows are added into the initial balance when the totals are summed.
        switchIncluirSaldoInicial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                opcionWS = "Get2";
                cargarCuentas = false;
                progressTask();
            }
        });

        // Opens the detail screen with whatever selection and totals are current when the button
        // is pressed.
        btndetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad();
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
                mensajeMostrar = "Impresión no disponible";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

        txtfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(txtfecha);
            }
        });

        txtfecha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(txtfecha2);
            }
        });

        boolean ok = true;

        // Only central, cashier and mobile users may use the screen; any other type shows a
        // message whose button closes the activity, and no fetch is started.
        if (ok && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")
                && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")
                && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
            ok = false;
            MessageShow1(true, "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero', 'Usuario Móvil'", "", getResources().getString(R.string.btnAceptar));
        }

        if (ok) {
            //Inicializa los parametros
            if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                // Central and cashier users leave usuario empty, so GetTerminalesSP filters only
                // by agency; mobile users filter by their own user and send no agency.
                usuario = "";
                tipoUsuarioIN = "";
                // Adds the user's own agency, quoted, to the supervisors list; e.g. a stored list
                // 'X','Y' with agency Z becomes 'X','Y','Z', sent later as ('X','Y','Z').
                agrupadorAgenciaIN = aa_SupervisoresIN + "," + "'" + agrupadorAgenciaParametros + "'";
            }else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                usuario = "";
                tipoUsuarioIN = "";
                // Cashier users use the terminals list from preferences as the agency filter.
                agrupadorAgenciaIN = aa_TerminalesIN;
            }else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                usuario = _usuario;
                tipoUsuarioIN = "";
                agrupadorAgenciaIN = "";
            }

            // The first accounts lookup is for the logged-in user; onItemSelected later switches
            // usuarioCuenta to the chosen terminal user.
            usuarioCuenta = _usuario;

            //Obtiene la informacion de las cuentas del webservice
            opcionWS = "Get";
            // Get runs GetOrigenDatos in the background and GetOrigenDatosFinal afterwards, which
            // fills the spinner and so leads to the first Get2 fetch.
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

    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    /**
     * Opens the date picker for either date field. The listener checks the picked date against the
     * other end of the range, and only a valid pick updates the field and starts a Get2 fetch for
     * the current selection.
     */
    private void showDatePickerDialog(EditText editText) {
        //Permite elegir la fecha
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                boolean ok = true;

                //Valida la fecha
                if (editText.getId() == R.id.txtFecha) {
                    // The new start must not come after the current end; each date is compared as
                    // one integer made of year, month and day in that order, and an equal date is
                    // accepted.
                    if (!fecha2.isEmpty()) {
                        // DatePicker months are zero-based, so one is added before building the
                        // comparable value.
                        String fechaSeleccionadaString = year + Util.twoDigits(month + 1) + Util.twoDigits(day);

                        if (Integer.parseInt(fechaSeleccionadaString) > Integer.parseInt(fecha2)) {
                            ok = false;
                            mensajeMostrar = "Fecha Inicial es mayor a Fecha Final";
                        }
                    }
                } else if (editText.getId() == R.id.txtFecha2) {
                    // The new end must not come before the current start; equal dates are
                    // accepted.
                    if (!fecha.isEmpty()) {
                        String fechaSeleccionadaString = year + Util.twoDigits(month + 1) + Util.twoDigits(day);

                        if (Integer.parseInt(fechaSeleccionadaString) < Integer.parseInt(fecha)) {
                            ok = false;
                            mensajeMostrar = "Fecha Final es menor a Fecha Inicial";
                        }
                    }
                }

                if (ok) {
                    //Asigna la fecha seleccionada
                    Date dt = new Date();
                    try {
                        // Rebuilds the picked date as day/month/year text and parses it, so the
                        // field text comes from the same formatter used on start.
                        dt = Util.formatoFecha_ddMMyyyy.parse(Util.twoDigits(day) + "/" + Util.twoDigits(month + 1) + "/" + year);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // These shared date parts now hold the last picked date, whichever field it
                    // was for.
                    yearFecha = year;
                    monthFecha = month + 1;
                    dayFecha = day;

                    if (editText.getId() == R.id.txtFecha) {
                        fecha = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
                        strFecha = Util.formatoFecha_ddMMyyyy.format(dt);
                        editText.setText(strFecha);
                    } else if (editText.getId() == R.id.txtFecha2) {
                        fecha2 = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
                        strFecha2 = Util.formatoFecha_ddMMyyyy.format(dt);
                        editText.setText(strFecha2);
                    }

                    ClearCampos();

                    //Obtiene la informacion
                    opcionWS = "Get2";
                    // Accounts are not refetched for a date change; the check made for the last
                    // selected user still stands.
                    cargarCuentas = false;
                    progressTask();
                } else {
                    // A rejected date leaves both fields, both service dates and the totals
                    // unchanged; the message does not close the activity.
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads all parallel lists at the same position, then keeps user and agency trimmed and
        // quoted, e.g. a terminal user "abc " becomes 'abc'.
        if (parent.getId() == R.id.spUsuarios) {
            nombreUsuariosCodigo = alUsuariosCodigo.get(position);
            nombreUsuariosDescripcion = alUsuariosDescripcion.get(position);
            nombreUsuariosAA = alUsuariosAA.get(position);
            nombreUsuariosUsuario = alUsuariosUsuario.get(position);
            nombreUsuariosCuentaId = alUsuariosCuentaId.get(position);

            usuarioCuentaIN = "'" + nombreUsuariosUsuario.trim() + "'";
            agrupadorAgenciaUsuarioIN = "'" + nombreUsuariosAA.trim() + "'";

            ClearCampos();

            //Usuario activo
            usuarioCuenta = nombreUsuariosUsuario;

            //Obtiene la informacion
            opcionWS = "Get2";
            // Accounts are fetched again for the chosen terminal user so GetOrigenDatosFinal2 can
            // reject a user without an account, or an inactive one, before summing.
            cargarCuentas = true;
            progressTask();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void ClearCampos(){

    }

    //Llama a la tarea
    private void progressTask(){
        // A new dialog and task for each call; the dialog is shown in onPreExecute and dismissed
        // in onPostExecute.
        pDialog = new ProgressDialog(this);
        task =new AsyncTarea();
        task.execute();
    }

    //Permite obtener el origen de datos
    private void GetOrigenDatos() {
        // Runs on the background thread; both calls leave an array behind even on failure, empty
        // in that case, so GetOrigenDatosFinal can check lengths.
        GetCuentasSP();
        GetTerminalesSP();
    }

    //Permite obtener el origen de datos
    private void GetOrigenDatos2() {
        // Movements are always fetched; accounts only when a spinner selection asked for them, so
        // otherwise lstCuentas keeps its previous contents.
        if (cargarCuentas) {
            GetCuentasSP();
        }

        GetCuentasMovimientosSalIniTotSP();
    }

    //Permite obtener las cuentas del ws
    public void GetCuentasSP() {
        // Calls GetCuentasSP for usuarioCuenta with no identification and maps each row of the
        // response into lstCuentas; any exception, including a missing field or a number that
        // fails to parse, replaces the whole result with an empty array.
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL;

        //Realiza la conexion al ws
        URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            //Parametros de entrada
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", usuarioCuenta);

            //Envelope del ws
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form an ASP.NET asmx service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            //Llama al ws
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            //Obtiene objeto de resultado y asigna al array de cuentas
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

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

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            // An empty array lets the finishing steps treat a failed call like a user with no
            // account.
            lstCuentas = new Clases.GetCuentasSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //Permite obtener las terminales del ws
    private void GetTerminalesSP() {
        // Requests only terminals marked Habilitada, with id and terminal sent as 0, filtered by
        // tipoUsuarioIN, usuario and agrupadorAgenciaIN as prepared in onCreate.
        try {
            String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
            String METHOD_NAME = "GetTerminalesSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL;

            //Realiza la conexion al ws
            URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            //Parametros de entrada
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "Habilitada");

            // Non-empty lists are wrapped in parentheses; onCreate leaves tipoUsuarioIN empty in
            // every branch, so an empty tipoUsuario is sent.
            String parametroIn = tipoUsuarioIN;
            if (!parametroIn.isEmpty()){
                parametroIn = "(" + parametroIn + ")";
            }
            Request.addProperty("tipoUsuario", parametroIn);

            Request.addProperty("usuario",usuario);

            parametroIn = agrupadorAgenciaIN;
            if (!parametroIn.isEmpty()) {
                parametroIn = "(" + parametroIn + ")";
            }
            Request.addProperty("agrupadorAgencia", parametroIn);

            //Envelope del ws
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            //Obtiene objeto de resultado y asigna al array de terminales
            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetTerminalesSP_Result oTerminal = new Clases.GetTerminalesSP_Result();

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
            lstTerminales = new Clases.GetTerminalesSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //Permite mostrar el origen de datos final
    private void GetOrigenDatosFinal() {
        // Runs on the UI thread after Get. The first account decides whether the user is active,
        // which needs UsuarioActivo equal to Si, ignoring case.
        boolean ok = true;

        usuarioActivo = "";
        usuarioActivoMotivo = "";

        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        // Checks run in order and later failures overwrite the message: with no account and no
        // terminals, only No hay Usuarios is shown. Any failure here shows a message whose button
        // closes the activity.
        if (lstCuentas.length == 0) {
            //Verifica que tenga cuenta
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            //Verifica que se encuentre activo
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        if (lstTerminales.length == 0) {
            //Verifica que tenga terminales
            ok = false;
            mensajeMostrar = "No hay Usuarios";
        }

        if (ok) {
            alUsuariosCodigo.clear();
            alUsuariosDescripcion.clear();
            alUsuariosAA.clear();
            alUsuariosUsuario.clear();
            alUsuariosCuentaId.clear();

            // For a central user, terminals of the user's own agency are listed only when they are
            // central themselves, while other agencies' terminals are kept; cashier and mobile
            // users get every returned terminal. E.g. a central user of agency Z skips a cashier
            // terminal of Z but keeps one of agency Y.
            for (int i = 0; i < lstTerminales.length; i++) {
                //le asigna las terminales al spinner
                if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")
                        || !lstTerminales[i].AgrupadorAgencia.equalsIgnoreCase(agrupadorAgenciaParametros)
                        || lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Central")) {
                    alUsuariosCodigo.add(lstTerminales[i].Terminal +"");
                    alUsuariosDescripcion.add(lstTerminales[i].Nombre);
                    alUsuariosAA.add(lstTerminales[i].AgrupadorAgencia);
                    alUsuariosUsuario.add(lstTerminales[i].Usuario);
                    alUsuariosCuentaId.add(lstTerminales[i].CuentaId+"");
                }
            }

            //LLena los spinners con los parametros
            LlenarSpinners();
        } else {
            //Muestra el mensaje
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //Permite obtener el listado de movimientos con saldos iniciales y totales
    private void GetCuentasMovimientosSalIniTotSP() {

        // Asks for the movements of the selected user and agency between fecha and fecha2, with an
        // empty tipoUsuarioIN and idCuentasCajas -1. Each row becomes a
        // GetCuentasMovimientosSalIniTotSPResult; on any exception the array is set to null
        // instead.
        try {
            String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosSalIniTotSP";
            String METHOD_NAME = "GetCuentasMovimientosSalIniTotSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL;

            //Realiza la conexion al ws
            URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            //Parametros de entrada
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // usuarioCuentaIN is already quoted, so the request gets e.g. ('abc'); the agency
            // value below is wrapped the same way.
            String parametroIn = usuarioCuentaIN;
            if (!parametroIn.isEmpty()){
                parametroIn = "(" + parametroIn + ")";
            }
            Request.addProperty("usuarioCuentaIN", parametroIn);
            Request.addProperty("fecha", fecha);
            Request.addProperty("fecha2", fecha2);

            Request.addProperty("tipoUsuarioIN", "");

            parametroIn = agrupadorAgenciaUsuarioIN;
            if (!parametroIn.isEmpty()){
                parametroIn = "(" + parametroIn + ")";
            }
            Request.addProperty("agrupadorAgenciaIN", parametroIn);
            Request.addProperty("idCuentasCajas", -1);

            //Envelope del ws
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject)soapEnvelope.getResponse();

            //Obtiene objeto de resultado y asigna al array de movimientos
            lstCuentasMovimientosSalIniTot= null;
            lstCuentasMovimientosSalIniTot = new Clases.GetCuentasMovimientosSalIniTotSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentasMovimientosSalIniTot.length; i++)
            {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasMovimientosSalIniTotSPResult oReg = new Clases.GetCuentasMovimientosSalIniTotSPResult();

                oReg.Bloque = Integer.parseInt(pii.getPrimitiveProperty("Bloque").toString());
                oReg.IdCuenta = Integer.parseInt(pii.getPrimitiveProperty("IdCuenta").toString());
                oReg.IdentificacionCuenta = pii.getPrimitiveProperty("IdentificacionCuenta").toString();
                oReg.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oReg.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                oReg.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                oReg.IdConcepto = Integer.parseInt(pii.getPrimitiveProperty("IdConcepto").toString());
                oReg.Concepto = pii.getPrimitiveProperty("Concepto").toString();
                oReg.DescripcionConcepto = pii.getPrimitiveProperty("DescripcionConcepto").toString();
                oReg.Importe = Double.parseDouble(pii.getPrimitiveProperty("Importe").toString());

                lstCuentasMovimientosSalIniTot[i] =  oReg;

            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstCuentasMovimientosSalIniTot) -> " + lstCuentasMovimientosSalIniTot.length);

        } catch (Exception ex)
        {
            // null, not an empty array, marks a failed call; an empty array means the range had no
            // movements and gives all-zero totals.
            lstCuentasMovimientosSalIniTot = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }

    }

    //Permite obtener el origen de datos final
    private void GetOrigenDatosFinal2() {
        // Runs on the UI thread after Get2. When accounts were refetched, the selected user must
        // have an account and be active, and the message is prefixed with that user. A failure
        // shows a message that keeps the activity open and leaves the previous totals on screen.
        boolean ok = true;

        if (cargarCuentas) {
            if (lstCuentas.length > 0) {
                usuarioActivo = lstCuentas[0].UsuarioActivo;
                usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
            }
            if(lstCuentas.length == 0){
                //Verifica que tenga cuenta
                ok = false;
                mensajeMostrar = usuarioCuenta + ": " + getResources().getString(R.string.msgUsuarioSinCuenta);
            }else if (!usuarioActivo.equalsIgnoreCase("Si")) {
                //Verifica que se encuentre activo
                ok = false;
                mensajeMostrar = usuarioCuenta + ": " + usuarioActivoMotivo;
            }
        }

        // Checked after the account checks, so a failed movements call overrides their message.
        if (lstCuentasMovimientosSalIniTot == null) {
            ok = false;
            mensajeMostrar = "Error al obtener los movimientos";
        }

        int length = (lstCuentasMovimientosSalIniTot == null ? 0 : lstCuentasMovimientosSalIniTot.length);

        if(ok){
            // All totals restart at zero so a new range or user does not add to the figures from
            // the previous fetch.
            saldoinicial=0;
            ventas=0;
            cancelados=0;
            pagos=0;
            pagosespeciales=0;
            resultado=0;
            ingresos=0;
            egresos=0;
            saldofinal=0;

            //Total de movimientos
            for (int i = 0; i < lstCuentasMovimientosSalIniTot.length; i++) {
                // Block 1 rows are added to the initial balance only while the switch is on; block
                // 2 rows are the movements of the range, and rows of any other block are not
                // counted.
                if (switchIncluirSaldoInicial.isChecked()) {
                    if (lstCuentasMovimientosSalIniTot[i].Bloque == 1) {
                        saldoinicial = saldoinicial + lstCuentasMovimientosSalIniTot[i].Importe;
                    }
                }

                // Block 2 rows are split by concept code: the codes the comments mark as credit go
                // to ingresos, those marked as debit go to egresos, and 500 to 800 each feed their
                // own total; any other code is not counted.
                if (lstCuentasMovimientosSalIniTot[i].Bloque == 2) {
                    //Registro Crédito
                    if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("100") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("200") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("1000") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("1100")) {
                        ingresos = ingresos + lstCuentasMovimientosSalIniTot[i].Importe;
                        //Registro Débito
                    } else if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("300") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("400") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("900") || lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("1200")) {
                        egresos = egresos + lstCuentasMovimientosSalIniTot[i].Importe;
                    } else {
                        //Ventas
                        if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("500")) {
                            ventas = ventas + lstCuentasMovimientosSalIniTot[i].Importe;
                            //Cancelados
                        } else if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("600")) {
                            cancelados = cancelados + lstCuentasMovimientosSalIniTot[i].Importe;
                            //Pagos
                        } else if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("700")) {
                            pagos = pagos + lstCuentasMovimientosSalIniTot[i].Importe;
                            //Pagos especiales
                        } else if (lstCuentasMovimientosSalIniTot[i].Concepto.equalsIgnoreCase("800")) {
                            pagosespeciales = pagosespeciales + lstCuentasMovimientosSalIniTot[i].Importe;
                        }
                    }
                }

                //Totales
                resultado = saldoinicial + ventas + cancelados + pagos + pagosespeciales;
                // Both sums are recomputed on every pass and hold the final values after the last
                // row; amounts are added as received, with no sign change. E.g. with the switch
                // on, a block 1 row of 100, a 500 row of 50 and a 100 row of 20 give resultado 150
                // and saldofinal 170.
                saldofinal = saldoinicial + ingresos + egresos + ventas + cancelados + pagos + pagosespeciales;
            }

            //Resultados
            txtsaldoinicial.setText(Util.formatoDecimalSinMoneda.format(saldoinicial)+"");
            txtventas.setText(Util.formatoDecimalSinMoneda.format(ventas)+"");
            txtcancelados.setText(Util.formatoDecimalSinMoneda.format(cancelados)+"");
            txtpagos.setText(Util.formatoDecimalSinMoneda.format(pagos)+"");
            txtpagosespeciales.setText(Util.formatoDecimalSinMoneda.format(pagosespeciales)+"");
            txtresultado.setText(Util.formatoDecimalSinMoneda.format(resultado)+"");
            txtingresos.setText(Util.formatoDecimalSinMoneda.format(ingresos)+"");
            txtegresos.setText(Util.formatoDecimalSinMoneda.format(egresos)+"");
            txtSaldoFinal.setText(Util.formatoDecimalSinMoneda.format(saldofinal)+"");

            // Printing becomes available only after a full set of totals has been shown.
            btnimprimir.setVisibility(View.VISIBLE);
        } else {
            //Muestra el mensaje
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //Llena los spinners con los parametros de informacion
    private void LlenarSpinners() {
        //Llenar spinner usuarios
        adapterUsuarios = null;
        spusuarios = null;
        spusuarios = (Spinner)findViewById(R.id.spUsuarios);
        adapterUsuarios = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alUsuariosDescripcion);
        adapterUsuarios.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spusuarios.setAdapter(adapterUsuarios);
        spusuarios.setOnItemSelectedListener(this);
        spusuarios.setSelection(0);

        // Mobile users only get terminals filtered by their own user and cannot change the
        // selection.
        if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
            spusuarios.setEnabled(false);
        }
    }

    //Permite mostrar el mensaje
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Shows an alert that cannot be dismissed by back or outside touch; its single button
        // closes it and, when _finActivity is true, also finishes the activity. The callers here
        // all pass an empty title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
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

    //Permite salir de la actividad
    private void SalirActividad() {
        finish();
    }

    //Permite navegar a la actividad de detalle
    private void SiguienteActividad() {
        //Abre otra ventana para la carga
        Intent frm = new Intent(this, ResumenDeCuenta3DetalleActivity.class);
        //Parametros de entrada
        frm.putExtra("_numeroConexion", _numeroConexion);
        // Passes both date forms, the selected user and agency as quoted values, and the last
        // computed balances; before any spinner selection the user fields are null and the
        // balances 0.
        frm.putExtra("_title", _title + " (Detalle)");
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_strFecha1", strFecha);
        frm.putExtra("_strFecha2", strFecha2);
        frm.putExtra("_fecha1", fecha);
        frm.putExtra("_fecha2", fecha2);
        frm.putExtra("_nombreUsuariosUsuario", nombreUsuariosUsuario);
        frm.putExtra("_nombreUsuariosDescripcion", nombreUsuariosDescripcion);
        frm.putExtra("_usuarioCuentaIN", usuarioCuentaIN);
        frm.putExtra("_agrupadorAgenciaUsuarioIN", agrupadorAgenciaUsuarioIN);
        frm.putExtra("_saldoinicial", saldoinicial);
        frm.putExtra("_saldofinal", saldofinal);
        //Inicia actividad
        startActivity(frm);
    }

    //Asinc
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Shows an indeterminate spinner dialog that the user cannot cancel, covering the screen
         * while the web service calls run.
         */
        @Override
        protected void onPreExecute() {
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

        /**
         * Picks the fetch by opcionWS, which onPostExecute reads again to pick the finishing step,
         * so it must not change while a task runs. Always returns true and the fetch methods catch
         * their own errors, so the finishing step always runs and judges success from the arrays.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try
            {
                if (opcionWS.equalsIgnoreCase("Get"))
                {
                    //Realizar la carga de listados
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Get2"))
                {
                    //Realizar la carga de movimientos
                    GetOrigenDatos2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the UI thread, so the finishing methods may update views; the progress dialog is
         * dismissed before any message dialog appears.
         */
        protected void onPostExecute(Boolean result) {
            if (result){
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Get"))
                {
                    //Realizar la carga de terminales
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("Get2"))
                {
                    //Realizar la carga de movimientos
                    GetOrigenDatosFinal2();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
