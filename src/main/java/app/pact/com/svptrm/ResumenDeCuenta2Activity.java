/*
 * Shows an account statement: the balance of the signed-in account and the account movements
 * between two picked dates for a user chosen from a spinner. onCreate reads intent extras and the
 * "Parametros" preferences, checks the user type, and starts the "Get" load. That load fetches the
 * signed-in account and the enabled terminals over SOAP, then fills the spinner. Each spinner pick
 * or date change starts a "Get2" load of movements, and a spinner pick also reloads that user's
 * account. Every load runs through a fresh AsyncTarea whose branch is chosen by the shared
 * opcionWS field; background methods fill array fields, and the UI-thread "Final" methods read
 * them, treating null as a failed call.
 */
package app.pact.com.svptrm;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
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

public class ResumenDeCuenta2Activity extends AppCompatActivity
                                        implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener 
{

    //------------------------------------------------------------------
    private int _numeroConexion;
    private String _title, _usuario;
    //------------------------------------------------------------------
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Rows from the last GetTerminalesSP call, or null when that call threw; GetOrigenDatosFinal
     * reads it on the UI thread after the background fill.
     */
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    private String[] strUsuarios;
    /**
     * Five parallel lists with one entry per terminal shown in the spinner; index i in each list
     * describes the same terminal, so a spinner position can index all five.
     */
    private List<String> alUsuariosCodigo = new ArrayList<String>(),
                        alUsuariosDescripcion = new ArrayList<String>(),
                        alUsuariosAA = new ArrayList<String>(),
                        alUsuariosUsuario = new ArrayList<String>(),
                        alUsuariosCuentaId = new ArrayList<String>();
    /**
     * TAG is the Log tag for every entry; LogTAG comes from a string resource and prefixes each
     * message.
     */
    private String TAG = "Response", LogTAG = "";
    private TextView lbltitulo;
    private Button btnsalir, btnimprimir;
    private ProgressDialog pDialog;
    /**
     * Replaced on each progressTask call, so it only ever refers to the most recent load.
     */
    private AsyncTarea task;
    /**
     * Reused by all three SOAP methods; each call overwrites it with its own response before
     * reading rows, so it holds nothing across calls.
     */
    private SoapObject resultObject;
    private EditText txtfecha, txtfecha2, txtsaldo;
    private Spinner spusuarios;
    private ArrayAdapter<String> adapterUsuarios;
    /**
     * Values copied from the parallel lists at the selected spinner position; only the AA and
     * Usuario values feed later requests.
     */
    private String nombreUsuariosCodigo, nombreUsuariosDescripcion, nombreUsuariosAA, nombreUsuariosUsuario, nombreUsuariosCuentaId;
    //------------------------------------------------------------------
    private Clases.GetCuentasMovimientosSPResult[] lstCuentasMovimientos;
    /**
     * Row list handed to the movements adapter; it is cleared and refilled by GetOrigenDatosFinal2
     * and emptied by ClearCampos.
     */
    private ArrayList<Clases.GetCuentasMovimientosSPResult> alCuentasMovimientos = new ArrayList<Clases.GetCuentasMovimientosSPResult>();

    private ResumenDeCuenta2Adapter lvListaAdapter;
    private ListView lvLista;

    /**
     * opcionWS selects the background branch ("Get" for the first load, "Get2" for movements);
     * mensajeMostrar carries the last validation message to a dialog.
     */
    private String opcionWS = "", mensajeMostrar = "";
    private final Calendar calendarFecha = Calendar.getInstance();
    private String strFecha = "", strFecha2 = "";
    /**
     * usuario filters the terminals request; usuarioCuenta is the account user sent to
     * GetCuentasSP; the two IN strings are quoted SQL-style values set by onItemSelected and used
     * by the movements request.
     */
    private String usuario, usuarioCuenta, usuarioCuentaIN, agrupadorAgenciaUsuarioIN;
    private double saldoCuenta = 0;

    private final Calendar calendarFechaActual = Calendar.getInstance();
    private Date fechaActual = new Date();
    /**
     * Scratch date parts. Each date pick overwrites them, so they hold whichever field was changed
     * last, not one per field.
     */
    private int yearFecha = 0, monthFecha = 0, dayFecha = 0;
    /**
     * Start and end dates as year, two-digit month and two-digit day digits, sent to the movements
     * service and compared numerically when a new date is picked.
     */
    private String fecha, fecha2;
    /**
     * True when the next "Get2" load must also re-read the account of the selected user; a spinner
     * pick sets it, a date change clears it.
     */
    private boolean cargarCuentas;

    // Parametros
    private String tipoUsuarioParametros = "", aa_SupervisoresIN = "", aa_TerminalesIN = "", agrupadorAgenciaIN = "",
                   cc_CajaInicialIdConceptosIN = "", tipoUsuarioIN = "", idUsuarioString = "", entidadInstaladaParametros = "",
                   agrupadorAgenciaParametros = "", idEntidadInstaladaApostarString = "", usuarioActivo = "", usuarioActivoMotivo = "";
    private String[] a_cc_CajaInicialIdConceptosIN;
    private int idUsuario = 0, idEntidadInstaladaApostarParametros = 0;
    /**
     * Sent as the orderBy argument. SQL Server style 112 turns cm.Fecha into yyyymmdd, so rows are
     * sorted by user, then by calendar day, then by Id.
     */
    private String orderByCuentasMovimientos = "cu.Usuario, CONVERT(varchar(50),cm.Fecha,112), cm.Id";
    //------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The launching intent must carry these extras: getExtras() returns null without them, and
        // the next line would then throw before the screen is built.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_de_cuenta2);

        // Util's formatters are static, so these settings take effect beyond this activity. With
        // ',' as the decimal and '.' as the grouping separator, 1234.5 is formatted by
        // formatoDecimalSinMoneda as "1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00",Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        //----------------------------------------------------------------------
        // Obtengo les parametros
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        // Any key missing from the preferences reads as an empty string, and the user-type check
        // below then rejects the user.
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        cc_CajaInicialIdConceptosIN = prefeParametros.getString("CC_CajaInicialIdConceptosIN", "");
        a_cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.split(",");

        // The numeric ids are parsed only when present; a value that is not an integer makes
        // parseInt throw and stops onCreate.
        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        if (!idUsuarioString.isEmpty()) {
            idUsuario = Integer.parseInt(idUsuarioString);
        }

        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");
        agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");

        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty()) {
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);
        }
        //----------------------------------------------------------------------

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        txtfecha = (EditText)findViewById(R.id.txtFecha);
        txtfecha2 = (EditText)findViewById(R.id.txtFecha2);
        spusuarios = (Spinner) findViewById(R.id.spUsuarios);
        txtsaldo = (EditText)findViewById(R.id.txtSaldo);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);

        lbltitulo.setText(_title);

            // Both date fields start on today, so the first movement load covers a single day.
            strFecha = Util.formatoFecha_ddMMyyyy.format(fechaActual);
        strFecha2 = Util.formatoFecha_ddMMyyyy.format(fechaActual);

        txtfecha.setText(strFecha);
        txtfecha2.setText(strFecha2);

        // Calendar.MONTH counts from 0, so one is added to reach the usual 1–12 month before it is
        // padded into fecha and fecha2.
        yearFecha = calendarFechaActual.get(Calendar.YEAR);
        monthFecha = calendarFechaActual.get(Calendar.MONTH);
        monthFecha += 1;
        dayFecha = calendarFechaActual.get(Calendar.DAY_OF_MONTH);
        fecha = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
        fecha2 = yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);


        // Print stays hidden until a movement load succeeds; GetOrigenDatosFinal2 makes it
        // visible.
        btnimprimir.setVisibility(View.GONE);

        btnsalir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SalirActividad();
            }
        });


        // Print has no output path: it only shows a notice dialog that leaves the activity open.
        btnimprimir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mensajeMostrar = "Impresión no disponible";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

        // Both date fields open the same picker; showDatePickerDialog tells them apart by view id.
        txtfecha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDatePickerDialog(txtfecha);
            }
        });

        txtfecha2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showDatePickerDialog(txtfecha2);
            }
        });

        boolean ok = true;

        // Valida el Tipo de Usuario
        // Central, Cajero, Movil
        if (ok)
        {
            // Any type other than these three, compared without case, shows a dialog that finishes
            // the activity when accepted, and nothing is loaded.
            if (!(tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) &&
                    !(tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) &&
                    !(tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil"))) {
                ok = false;
                MessageShow1(true, "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero', 'Usuario Móvil'", "", getResources().getString(R.string.btnAceptar));
            }
        }

        if (ok)
        {
            // Each type sets the terminal filters used by GetTerminalesSP. Central users see their
            // supervisor agencies plus their own: for example, aa_SupervisoresIN "'A','B'" and own
            // agency C give "'A','B','C'". Cashiers see the agencies in aa_TerminalesIN. Mobile
            // users are filtered by their own user name only.
            if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                usuario = "";
                tipoUsuarioIN = "";
                agrupadorAgenciaIN = aa_SupervisoresIN + "," + "'" + agrupadorAgenciaParametros + "'";
            } else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                usuario = "";
                tipoUsuarioIN = "";
                agrupadorAgenciaIN = aa_TerminalesIN;
            } else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                usuario = _usuario;
                tipoUsuarioIN = "";
                agrupadorAgenciaIN = "";
            }

            // The first account request is for the signed-in user. Its Saldo fills the balance
            // field, and its active flag decides whether the screen may continue.
            usuarioCuenta = _usuario;
            opcionWS = "Get";
            progressTask();
        }


    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }


    /**
     * Opens a date picker for the given field. A chosen date is first checked against the other
     * field's date. If the order is valid, the field text and its digit string are updated and
     * movements reload; if not, a message is shown and nothing changes.
     */
    private void showDatePickerDialog(final EditText editText)
    {
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                boolean ok = true;

                // The checks compare digit strings as integers. This keeps calendar order because
                // the year is followed by a fixed two-digit month and day. Equal dates pass both
                // checks, since only a strictly later start or strictly earlier end is refused.
                if (editText.getId() == R.id.txtFecha) {
                    if (!fecha2.isEmpty()) {
                        // The picker's month is zero-based like Calendar's, hence month+1 before
                        // padding.
                        String fechaSeleccionadaString = year + Util.twoDigits(month+1) + Util.twoDigits(day);
                        if (Integer.parseInt(fechaSeleccionadaString) > Integer.parseInt(fecha2)) {
                            ok = false;
                            mensajeMostrar = "Fecha Inicial es mayor a Fecha Final";
                        }
                    }
                } else if (editText.getId() == R.id.txtFecha2) {
                    if (!fecha.isEmpty()) {
                        String fechaSeleccionadaString = year + Util.twoDigits(month+1) + Util.twoDigits(day);
                        if (Integer.parseInt(fechaSeleccionadaString) < Integer.parseInt(fecha)) {
                            ok = false;
                            mensajeMostrar = "Fecha Final es menor a Fecha Inicial";
                        }
                    }
                }

                if (ok) {
                    Date dt = new Date();
                    try {
                        // The picked day is round-tripped through the same ddMMyyyy formatter used
                        // in onCreate, so both fields show one text style. If parsing fails, dt
                        // keeps the current moment set on the line above.
                        dt = Util.formatoFecha_ddMMyyyy.parse(Util.twoDigits(day) + "/" + Util.twoDigits(month + 1) + "/" + year);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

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

                    // The old rows are cleared before the request so stale movements are not shown
                    // while loading. cargarCuentas is false here, so the balance is kept, and the
                    // movement request reuses the user and agency last chosen in the spinner.
                    ClearCampos();
                    opcionWS = "Get2";
                    cargarCuentas = false;
                    progressTask();
                } else {
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }

            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Required because this activity is registered as the list's click listener; row taps have no
     * effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
    }


    /**
     * Called when the user picks a spinner entry, and also for the initial selection
     * LlenarSpinners sets. The position indexes all five parallel lists. The chosen user and
     * agency are wrapped in single quotes to form SQL-style IN values; for example, user "u1 "
     * becomes "'u1'" after trim. The method then reloads both account and movements for that user.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        if (parent.getId() == R.id.spUsuarios) {
            nombreUsuariosCodigo = alUsuariosCodigo.get(position);
            nombreUsuariosDescripcion = alUsuariosDescripcion.get(position);
            nombreUsuariosAA = alUsuariosAA.get(position);
            nombreUsuariosUsuario = alUsuariosUsuario.get(position);
            nombreUsuariosCuentaId = alUsuariosCuentaId.get(position);

            usuarioCuentaIN = "'" + nombreUsuariosUsuario.trim() + "'";
            agrupadorAgenciaUsuarioIN = "'" + nombreUsuariosAA.trim() + "'";

            ClearCampos();
            // usuarioCuenta now names the selected user, so GetCuentasSP in the "Get2" branch
            // fetches that user's account and balance.
            usuarioCuenta = nombreUsuariosUsuario;
            opcionWS = "Get2";
            cargarCuentas = true;
            progressTask();
        }
    }

    /**
     * Nothing is cleared when the spinner loses its selection; the last loaded data stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {


    }

    /**
     * Leaves an empty array rather than null, so the adapter rebuilt by
     * LlenarListViewCuentasMovimientos gets an empty array and shows no rows.
     */
    private void ClearCampos() {
        lstCuentasMovimientos = null;
        lstCuentasMovimientos
                = new Clases.GetCuentasMovimientosSPResult[0];
        alCuentasMovimientos.clear();

        LlenarListViewCuentasMovimientos();
    }


    /**
     * A new dialog and task are created on each call because an AsyncTask instance can be executed
     * only once. Callers must set opcionWS and, for "Get2", cargarCuentas before calling, since
     * the task reads those fields when it runs.
     */
    private void progressTask()
    {
        //Instancio o creo por primer vez la dialog
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }


    /**
     * Runs one SOAP load off the UI thread, shows a blocking spinner dialog meanwhile, and hands
     * off to the matching UI-thread "Final" method.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            // The dialog is also made non-cancelable below, so this empty listener is the only
            // cancel handling.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {

                }
            });
            //Establezco el estilo para la dialog
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            //Establezco el mensaje
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            //Muestro la dialog
            pDialog.show();
        }

        /**
         * Runs on a worker thread. The SOAP methods catch their own errors and set their arrays to
         * null, and anything else thrown here is only printed. The result is always true, so
         * onPostExecute always runs a Final method, which reports failures from the null arrays.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try {

                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    GetOrigenDatos2();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values)
        {

        }


        /**
         * Runs on the UI thread after the background work, so the Final methods can touch views.
         * opcionWS is read again here, which assumes no other load changed it while this one was
         * running.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {

            if (result)
            {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("Get2")) {
                    GetOrigenDatosFinal2();
                }
            }

        }


        @Override
        protected void onCancelled()
        {

        }
    }



    /**
     * First load: the signed-in account first, then the terminal list. Each call stores its own
     * result or null independently, so one failing does not skip the other.
     */
    private void GetOrigenDatos()
    {
        GetCuentasSP();
        GetTerminalesSP();
    }

    /**
     * The account is fetched only after a spinner pick. The movements request always runs and uses
     * the usuarioCuentaIN and agrupadorAgenciaUsuarioIN set by onItemSelected.
     */
    private void GetOrigenDatos2() {
        if (cargarCuentas) {
            GetCuentasSP();
        }
        GetCuentasMovimientosSP();
    }

    ////////////////////////////////////////////////////////////////////////////////
    public void GetCuentasSP()
    {
        // Declaración de Variables
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        // The action, method and namespace must match the ASMX service contract; only the URL
        // comes from a string resource.
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try
        {
            //Inicializamos el Objeto SoapObject
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Asks for the account of usuarioCuenta with no identification value; the service
            // result is read as a list of account rows.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", usuarioCuenta);

            // SOAP 1.1 with dotNet set makes ksoap2 encode the request the way .NET ASMX services
            // expect.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            //Envio la peticion
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
            //Recibo la respuesta
            resultObject = (SoapObject)soapEnvelope.getResponse();

            // Each child property of the response is one account row, so the array is sized to the
            // child count. An empty response gives a zero-length array, not null.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.GetCuentasSP_Result data = new Clases.GetCuentasSP_Result();
                // A missing property, or a value that is not a number where one is parsed, throws.
                // The catch below then turns the whole result into null, not just the bad row.
                data.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                data.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                data.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                data.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                data.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                data.Password = pii.getPrimitiveProperty("Password").toString();
                data.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                data.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                data.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                data.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                data.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                data.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                data.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                data.Email = pii.getPrimitiveProperty("Email").toString();
                data.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                data.Banco = pii.getPrimitiveProperty("Banco").toString();
                data.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                data.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                data.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                data.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                data.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                data.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                data.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();
                data.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                data.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                data.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                data.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                data.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                data.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i] = data;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        }
        catch (Exception ex)
        {
            // null marks a failed call, which GetOrigenDatosFinal and GetOrigenDatosFinal2 report
            // as an error. A zero-length array means the call worked but found no account.
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Fetches enabled terminals matching the user-type filters set in onCreate, on the same
     * connection number, and stores them in lstTerminales or null on any failure.
     */
    private void GetTerminalesSP()
    {
        try
        {
            // Declaración de Variables
            String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
            String METHOD_NAME = "GetTerminalesSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            //Inicializamos el Objeto SoapObject
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Zero for id and terminal, with only "Habilitada" as the state, asks for all enabled
            // terminals within the other filters.
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "Habilitada");
            // Non-empty IN values are wrapped in parentheses to form a list, for example "'A','B'"
            // becomes "('A','B')", while empty ones are sent as empty strings.
            Request.addProperty("tipoUsuario", (tipoUsuarioIN.isEmpty() ? tipoUsuarioIN : "(" + tipoUsuarioIN + ")"));
            Request.addProperty("usuario", usuario);
            Request.addProperty("agrupadorAgencia", (agrupadorAgenciaIN.isEmpty() ? agrupadorAgenciaIN : "(" + agrupadorAgenciaIN + ")"));

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            //Envio la peticion
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
            //Recibo la respuesta
            resultObject = (SoapObject)soapEnvelope.getResponse();

            // Every child is one terminal row; the fields are copied one by one, with numeric and
            // boolean values parsed from their string form.
            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstTerminales.length; i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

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
        }
        catch (Exception ex)
        {
            lstTerminales = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Validates the first load and fills the user spinner. Missing data from either call ends the
     * activity through the dialog. An account that is absent or not marked "Si" is reported, as is
     * an empty terminal list. Only when all checks pass are the lists rebuilt, the balance shown,
     * and the spinner bound.
     */
    private void GetOrigenDatosFinal()
    {
        boolean ok = true;

        if (lstCuentas == null || lstTerminales == null) {
            MessageShow1(true, "Error al obtener los datos", "", getResources().getString(R.string.btnAceptar));
            return;
        }

        usuarioActivo = "";
        usuarioActivoMotivo = "";
        // The first account row is taken as the signed-in user's account; its flag and reason
        // drive the checks below.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }
        if (lstCuentas.length == 0) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else {
            if (!(usuarioActivo.equalsIgnoreCase("Si"))) {
                ok = false;
                mensajeMostrar = usuarioActivoMotivo;
            }
        }

        // Checked last, so an empty terminal list replaces any earlier message in the dialog.
        if (lstTerminales.length == 0) {
            ok = false;
            mensajeMostrar = "No hay Usuarios";
        }

        if (ok) {
            // The lists are cleared before refilling so a repeated load does not duplicate entries
            // or misalign indexes between them.
            alUsuariosCodigo.clear();
            alUsuariosDescripcion.clear();
            alUsuariosAA.clear();
            alUsuariosUsuario.clear();
            alUsuariosCuentaId.clear();

            // All five lists are appended together or not at all for each terminal, which keeps
            // their indexes aligned with spinner positions.
            for (int i = 0; i < lstTerminales.length; i++) {
                // Un Usuario Central no ve los usuarios de su propia agencia que no sean centrales
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                    // For a central user, terminals in the user's own agency are kept only when
                    // they are central themselves; terminals from other agencies are always kept.
                    if ((lstTerminales[i].AgrupadorAgencia.equalsIgnoreCase(agrupadorAgenciaParametros)) &&
                        !lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Central")) {
                        continue;
                    }
                }
                alUsuariosCodigo.add("" + lstTerminales[i].Terminal);
                alUsuariosDescripcion.add(lstTerminales[i].Nombre);
                alUsuariosAA.add(lstTerminales[i].AgrupadorAgencia);
                alUsuariosUsuario.add(lstTerminales[i].Usuario);
                alUsuariosCuentaId.add("" + lstTerminales[i].CuentaId);
            }

            // The balance comes from the signed-in user's account row; a later spinner pick
            // replaces it with the selected user's balance.
            saldoCuenta = lstCuentas[0].Saldo;

            txtsaldo.setText("" + Util.formatoDecimalSinMoneda.format(saldoCuenta));

            LlenarSpinners();
        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    ////////////////////////////////////////////////////////////////////////////////
    private void GetCuentasMovimientosSP()
    {
        // Fetches the movements for the selected user and agency between fecha and fecha2. The
        // result goes into lstCuentasMovimientos, or null on any failure.
        try
        {
            // Declaración de Variables
            String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosSP";
            String METHOD_NAME = "GetCuentasMovimientosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            //Inicializamos el Objeto SoapObject
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Same parenthesis wrapping as in GetTerminalesSP: "'u1'" is sent as "('u1')". This
            // line calls isEmpty on usuarioCuentaIN, which is set only by onItemSelected.
            Request.addProperty("usuarioCuentaIN", (usuarioCuentaIN.isEmpty() ? usuarioCuentaIN : "(" + usuarioCuentaIN + ")"));
            // Both dates go out as year-month-day digit strings, built in onCreate or the date
            // picker.
            Request.addProperty("fecha", fecha);
            Request.addProperty("fecha2", fecha2);
            Request.addProperty("tipoUsuarioIN", "");
            Request.addProperty("agrupadorAgenciaIN", (agrupadorAgenciaUsuarioIN.isEmpty() ? agrupadorAgenciaUsuarioIN : "(" + agrupadorAgenciaUsuarioIN + ")"));
            Request.addProperty("idCuentasCajas", -1);
            Request.addProperty("orderBy", orderByCuentasMovimientos);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            //Envio la peticion
            androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
            //Recibo la respuesta
            resultObject = (SoapObject)soapEnvelope.getResponse();

            // The array is replaced, not reused, so rows from an earlier range never survive into
            // this result.
            lstCuentasMovimientos
                    = null;
            lstCuentasMovimientos
                    = new Clases.GetCuentasMovimientosSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentasMovimientos.length; i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.GetCuentasMovimientosSPResult oReg = new Clases.GetCuentasMovimientosSPResult();
                oReg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // Fecha arrives as text and is parsed with Util's yyyyMMdd_HHmmss formatter; a
                // text that does not match throws and makes the whole result null.
                oReg.Fecha = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());
                oReg.IdCuenta = Integer.parseInt(pii.getPrimitiveProperty("IdCuenta").toString());
                oReg.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oReg.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                oReg.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                oReg.SaldoCuenta = Double.parseDouble(pii.getPrimitiveProperty("SaldoCuenta").toString());
                oReg.IdConcepto = Integer.parseInt(pii.getPrimitiveProperty("IdConcepto").toString());
                oReg.Concepto = pii.getPrimitiveProperty("Concepto").toString();
                oReg.DescripcionConcepto = pii.getPrimitiveProperty("DescripcionConcepto").toString();
                oReg.DescripcionMovimiento = pii.getPrimitiveProperty("DescripcionMovimiento").toString();
                oReg.Importe = Double.parseDouble(pii.getPrimitiveProperty("Importe").toString());
                oReg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                oReg.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                oReg.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                oReg.Boleto = Integer.parseInt(pii.getPrimitiveProperty("Boleto").toString());
                oReg.Rand = Integer.parseInt(pii.getPrimitiveProperty("Rand").toString());
                oReg.NU = pii.getPrimitiveProperty("NU").toString();
                oReg.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                oReg.Composicion = pii.getPrimitiveProperty("Composicion").toString();
                oReg.Vales = Integer.parseInt(pii.getPrimitiveProperty("Vales").toString());
                oReg.BoletoLPCSE = Integer.parseInt(pii.getPrimitiveProperty("BoletoLPCSE").toString());
                oReg.NU2 = pii.getPrimitiveProperty("NU2").toString();
                oReg.SaldoMovimiento = Double.parseDouble(pii.getPrimitiveProperty("SaldoMovimiento").toString());
                oReg.TerminalIdRegistro = Integer.parseInt(pii.getPrimitiveProperty("TerminalIdRegistro").toString());
                oReg.TerminalNumero = Integer.parseInt(pii.getPrimitiveProperty("TerminalNumero").toString());
                oReg.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                oReg.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                oReg.TerminalAgrupadorAgencia = pii.getPrimitiveProperty("TerminalAgrupadorAgencia").toString();
                oReg.IdCuentasCajas = Integer.parseInt(pii.getPrimitiveProperty("IdCuentasCajas").toString());

                lstCuentasMovimientos
                        [i] = oReg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstCuentasMovimientos) -> " + lstCuentasMovimientos.length);
        }
        catch (Exception ex)
        {
            // null is reported as "Error al obtener los movimientos", unlike a zero-length array,
            // which is reported as "No hay movimientos".
            lstCuentasMovimientos = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Validates a "Get2" load and shows the movements. The account checks run only when this load
     * fetched the account. Any failed check shows a dialog that leaves the activity open. On
     * success the rows are copied into alCuentasMovimientos, the list is rebuilt, and print
     * becomes visible.
     */
    private void GetOrigenDatosFinal2()
    {
        boolean ok = true;

        // Messages are prefixed with the user name so the dialog says which selected user failed.
        if (cargarCuentas) {
            if (lstCuentas == null) {
                ok = false;
                mensajeMostrar = usuarioCuenta + ": Error al obtener la cuenta";
                txtsaldo.setText("");
            } else if (lstCuentas.length == 0) {
                ok = false;
                mensajeMostrar = usuarioCuenta + ": " + getResources().getString(R.string.msgUsuarioSinCuenta);
            } else {
                usuarioActivo = lstCuentas[0].UsuarioActivo;
                usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
                if (!(usuarioActivo.equalsIgnoreCase("Si"))) {
                    ok = false;
                    mensajeMostrar = usuarioCuenta + ": " +usuarioActivoMotivo;
                }
            }

            // The balance is shown whenever an account row came back, even when the account is
            // inactive and the movements are then refused.
            if (lstCuentas != null && lstCuentas.length > 0) {
                saldoCuenta = lstCuentas[0].Saldo;

                txtsaldo.setText("" + Util.formatoDecimalSinMoneda.format(saldoCuenta));
            }
        }

        // Checked after the account checks, so a movement problem replaces any account message.
        if (lstCuentasMovimientos == null) {
            ok = false;
            mensajeMostrar = "Error al obtener los movimientos";
        } else if (lstCuentasMovimientos.length == 0) {
            ok = false;
            mensajeMostrar = "No hay movimientos";
        }

        if (ok) {
            alCuentasMovimientos.clear();

            // Each row is copied into a new object before being added to the list handed to the
            // adapter.
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                Clases.GetCuentasMovimientosSPResult oReg = new Clases.GetCuentasMovimientosSPResult();

                oReg.Id = lstCuentasMovimientos[i].Id;
                oReg.Fecha = lstCuentasMovimientos[i].Fecha;
                oReg.IdCuenta = lstCuentasMovimientos[i].IdCuenta;
                oReg.Usuario = lstCuentasMovimientos[i].Usuario;
                oReg.CuentaNombre = lstCuentasMovimientos[i].CuentaNombre;
                oReg.CuentaApellido = lstCuentasMovimientos[i].CuentaApellido;
                oReg.SaldoCuenta = lstCuentasMovimientos[i].SaldoCuenta;
                oReg.IdConcepto = lstCuentasMovimientos[i].IdConcepto;
                oReg.Concepto = lstCuentasMovimientos[i].Concepto;
                oReg.DescripcionConcepto = lstCuentasMovimientos[i].DescripcionConcepto;
                oReg.DescripcionMovimiento = lstCuentasMovimientos[i].DescripcionMovimiento;
                oReg.Importe = lstCuentasMovimientos[i].Importe;
                oReg.Hipodromo = lstCuentasMovimientos[i].Hipodromo;
                oReg.Carrera = lstCuentasMovimientos[i].Carrera;
                oReg.Terminal = lstCuentasMovimientos[i].Terminal;
                oReg.Fecha = lstCuentasMovimientos[i].Fecha;
                oReg.Boleto = lstCuentasMovimientos[i].Boleto;
                oReg.Rand = lstCuentasMovimientos[i].Rand;
                oReg.NU = lstCuentasMovimientos[i].NU;
                oReg.Apuesta = lstCuentasMovimientos[i].Apuesta;
                oReg.Composicion = lstCuentasMovimientos[i].Composicion;
                oReg.Vales = lstCuentasMovimientos[i].Vales;
                oReg.BoletoLPCSE = lstCuentasMovimientos[i].BoletoLPCSE;
                oReg.NU2 = lstCuentasMovimientos[i].NU2;
                oReg.SaldoMovimiento = lstCuentasMovimientos[i].SaldoMovimiento;
                oReg.TerminalIdRegistro = lstCuentasMovimientos[i].TerminalIdRegistro;
                oReg.TerminalNumero = lstCuentasMovimientos[i].TerminalNumero;
                oReg.TerminalNombre = lstCuentasMovimientos[i].TerminalNombre;
                oReg.TerminalTipoUsuario = lstCuentasMovimientos[i].TerminalTipoUsuario;
                oReg.TerminalAgrupadorAgencia = lstCuentasMovimientos[i].TerminalAgrupadorAgencia;

                alCuentasMovimientos.add(oReg);
            }

            // Rebinds the list with the new rows; print becomes usable only after a successful
            // load.
            LlenarListViewCuentasMovimientos();
            btnimprimir.setVisibility(View.VISIBLE);
        } else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Binds the spinner to alUsuariosDescripcion, so spinner position i matches index i of the
     * other parallel lists read in onItemSelected.
     */
    private void LlenarSpinners()
    {
        spusuarios = null;
        adapterUsuarios  = null;

        spusuarios = (Spinner)findViewById(R.id.spUsuarios);
        adapterUsuarios = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alUsuariosDescripcion);
        adapterUsuarios.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spusuarios.setAdapter(adapterUsuarios);
        // The listener is attached before setSelection(0). The selection is then reported to
        // onItemSelected, which loads the first user's account and movements without a tap.
        spusuarios.setOnItemSelectedListener(this);
        spusuarios.setSelection(0);

        // Mobile users cannot change the selection; they only see the first entry, chosen
        // automatically above.
        if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
            spusuarios.setEnabled(false);
        }
    }

    /**
     * Creates a new adapter on each call instead of notifying the old one; it receives both the
     * movement array and the row list.
     */
    private void LlenarListViewCuentasMovimientos()
    {
        lvLista = null;
        lvListaAdapter = null;

        //Utilizando la clase ViewGroup llamada "ListView" nos vinculamos con el "lv" de la vista XML.
        lvLista = (ListView)findViewById(R.id.lvLista);
        lvListaAdapter = new ResumenDeCuenta2Adapter(this, lstCuentasMovimientos, alCuentasMovimientos);
        lvLista.setAdapter(lvListaAdapter);
        lvLista.setOnItemClickListener(this);
    }


    /**
     * Shows a non-cancelable message with one button. When _finActivity is true, pressing the
     * button finishes the activity. This is used for errors that leave the screen without usable
     * data.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before any finish, so it is not left attached to a
                        // finishing activity.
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
     * Exit path for the exit button, back press and fatal dialogs.
     */
    private void SalirActividad()
    {
        finish();
    }

}
