/*
 * Records a paired debit and credit between an origin and a destination terminal, each with its
 * own concept and description, by calling a SOAP service through ksoap2. onCreate reads the intent
 * extras and the "Parametros" preferences, checks the user type and starts the background task in
 * "Get" mode. That mode loads accounts, terminals and concepts, and GetOrigenDatosFinal then
 * filters them into four code/description list pairs that back the spinners. The apply button
 * validates the form, stores the request values in fields and reruns the same task in "Set" mode,
 * whose final step reports the server's answer. The shared field opcionWS picks the branch both
 * off and on the UI thread, so it must be set before progressTask is called.
 */
package app.pact.com.svptrm;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is the listener for all four spinners, and onItemSelected tells them apart by view
 * id.
 */
public class DebitosCreditosActivity extends AppCompatActivity
    implements AdapterView.OnItemSelectedListener {

    private String _title = "";
    private String _usuario = "";
    private String _tipoMovimientos = "";

    /**
     * Connection number from the intent, sent unchanged as "numeroConexion" in every SOAP request.
     */
    private int _numeroConexion = 0;
    private TextView lbltitulo;
    private EditText txtfecha;
    private Spinner spcuentaorigen;
    private Spinner spconceptoorigen;
    private EditText txtdescripcionorigen;
    private Spinner spcuentadestino;
    private Spinner spconceptodestino;
    private EditText txtdescripciondestino;
    private EditText txtimporte;
    private Button btnaplicar;
    private Button btnsalir;

    private String[] strCuentaOrigen;
    /**
     * Each code list is index-aligned with its description list. The spinner shows the
     * descriptions and onItemSelected reads the code at the same position, so entries must always
     * be added or cleared in pairs.
     */
    private List<String> alCuentaOrigenCodigo = new ArrayList<String>();
    private List<String> alCuentaOrigenDescripcion = new ArrayList<String>();
    private String[] strConceptoOrigen;
    private List<String> alConceptoOrigenCodigo = new ArrayList<String>();
    private List<String> alConceptoOrigenDescripcion = new ArrayList<String>();
    private String[] strCuentaDestino;
    private List<String> alCuentaDestinoCodigo = new ArrayList<String>();
    private List<String> alCuentaDestinoDescripcion = new ArrayList<String>();
    private String[] strConceptoDestino;
    private List<String> alConceptoDestinoCodigo = new ArrayList<String>();
    private List<String> alConceptoDestinoDescripcion = new ArrayList<String>();

    private ArrayAdapter<String> adapterCuentaOrigen;
    private ArrayAdapter<String> adapterConceptoOrigen;
    private ArrayAdapter<String> adapterCuentaDestino;
    private ArrayAdapter<String> adapterConceptoDestino;

    /**
     * Codes and descriptions of the current spinner selections. Each pair stays null until
     * onItemSelected runs for the matching spinner, and the apply handler reads only the codes.
     */
    private String nombreCuentaOrigenCodigo;
    private String nombreCuentaOrigenDescripcion;
    private String nombreConceptoOrigenCodigo;
    private String nombreConceptoOrigenDescripcion;
    private String nombreCuentaDestinoCodigo;
    private String nombreCuentaDestinoDescripcion;
    private String nombreConceptoDestinoCodigo;
    private String nombreConceptoDestinoDescripcion;

    /**
     * Response of the latest SOAP call; each web method overwrites it before copying its children
     * into that method's own result array.
     */
    private SoapObject resultObject;
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    private Clases.GetCuentasConceptosSP_Result[] lstCuentasConceptos;
    /**
     * Rows returned by the Set call. The error string beside it is reset at the start of each Set
     * and, when not null, takes precedence over the rows in the final step.
     */
    private Clases.SetCuentasDebitosCreditosSP_Result[] lstSetCuentasDebitosCreditos;
    private String errorSetCuentasDebitosCreditos = null;

    private String TAG = "Response", LogTAG = "";

    // Variables generales
    private ProgressDialog pDialog;
    /**
     * progressTask creates a new AsyncTarea for each run, because an AsyncTask instance can
     * execute only once.
     */
    private AsyncTarea task;

    // Parámetros
    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";
    /**
     * Concept ids split from CC_CajaInicialIdConceptosIN; they decide which concepts each movement
     * mode offers.
     */
    private String[] a_cc_CajaInicialIdConceptosIN;
    /**
     * Terminal group filter sent to GetTerminalesSP, chosen from the user type in onCreate.
     */
    private String agrupadorAgenciaIN = "";
    private String tipoUsuarioIN = "";

    private String idUsuarioString = "";
    private int idUsuario = 0;
    private String entidadInstaladaParametros = "";
    private String agrupadorAgenciaParametros = "";
    private String idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros = 0;

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * Either "Get" or "Set". Both doInBackground and onPostExecute read it to pick the web call
     * and its follow-up.
     */
    private String opcionWS = "";
    private String mensajeMostrar = "";

    /**
     * Snapshot of today taken when the activity is created; it seeds the date fields below.
     */
    private final Calendar calendar = Calendar.getInstance();
    private Date fechaActual = new Date();
    private String strFechaActual = "";
    /**
     * Date chosen for the movement, with a 1-based month. It is set from today in onCreate and
     * from the picker afterwards.
     */
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;

    /**
     * Request values captured by the apply handler on the UI thread and read by
     * SetCuentasDebitosCreditosSP on the background thread.
     */
    private String fecha = "";
    private int terminalOrigen = 0;
    private String conceptoOrigen = "";
    private String descripcionOrigen = "";
    private int terminalDestino = 0;
    private String conceptoDestino = "";
    private String descripcionDestino = "";
    private String importeString = "";
    private double importeDouble = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. The four values set the title, the SOAP user, the
        // connection and the movement mode.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _tipoMovimientos = inIntent.getString("_tipoMovimientos");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debitos_creditos);

        // Decimal Format
        Util.simbolo = new DecimalFormatSymbols();
        // Uses a comma as the decimal separator and a dot for grouping, so the money formatter
        // turns 1234.5 into "$ 1.234,50". Both formatters are static fields on Util and are
        // replaced here.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        // Prefix added to every log line this screen writes.
        LogTAG = getResources().getString(R.string.LogTAG);

        // Valores predeterminados - Parametros
        SharedPreferences prefeParametros= getSharedPreferences ("Parametros", MODE_PRIVATE);
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        cc_CajaInicialIdConceptosIN = prefeParametros.getString("CC_CajaInicialIdConceptosIN", "");
        // Splitting on commas with optional surrounding whitespace turns " 3 , 7,9 " into ["3",
        // "7", "9"]. A blank setting gives an empty array, so no concept counts as configured.
        a_cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.trim().isEmpty() ? new String[0] : cc_CajaInicialIdConceptosIN.trim().split("\\s*,\\s*");

        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        // Numeric ids are parsed only when present; otherwise they keep 0.
        if (!idUsuarioString.isEmpty()) {
            idUsuario = Integer.parseInt(idUsuarioString);
        }
        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");
        agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");
        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty()) {
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);
        }

        // Control Declarations
        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        txtfecha = (EditText) findViewById(R.id.txtFecha);
        spcuentaorigen = (Spinner) findViewById(R.id.spCuentaOrigen);
        spconceptoorigen = (Spinner) findViewById(R.id.spConceptoOrigen);
        txtdescripcionorigen = (EditText) findViewById(R.id.txtDescripcionOrigen);
        spcuentadestino = (Spinner) findViewById(R.id.spCuentaDestino);
        spconceptodestino = (Spinner) findViewById(R.id.spConceptoDestino);
        txtdescripciondestino = (EditText) findViewById(R.id.txtDescripcionDestino);
        txtimporte = (EditText) findViewById(R.id.txtImporte);

        btnaplicar = (Button) findViewById(R.id.btnAplicar);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        // Labels
        lbltitulo.setText( _title );

        // Eventos
        strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);

        txtfecha.setText(strFechaActual);
        // Calendar.MONTH is zero-based, so the increment below turns March's 2 into 3. This
        // matches the month the date picker stores.
        yearFecha = calendar.get(Calendar.YEAR);
        monthFecha = calendar.get(Calendar.MONTH);
        monthFecha += 1;
        dayFecha = calendar.get(Calendar.DAY_OF_MONTH);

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

        // Checks run in a fixed order and only the first failure's message is shown. The amount is
        // parsed only after every selection check has passed.
        btnaplicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean valido = true;

                importeString = txtimporte.getText().toString();

                // Date sent to the server: the year, then the month and the day each passed
                // through Util.twoDigits, joined with no separator.
                fecha = "" + yearFecha + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
                // Spinner codes are terminal numbers held as text. The placeholder row holds "0",
                // which the checks below treat as no selection.
                terminalOrigen = Integer.parseInt(nombreCuentaOrigenCodigo);
                conceptoOrigen = nombreConceptoOrigenCodigo;
                descripcionOrigen = txtdescripcionorigen.getText().toString();
                terminalDestino = Integer.parseInt(nombreCuentaDestinoCodigo);
                conceptoDestino = nombreConceptoDestinoCodigo;
                descripcionDestino = txtdescripciondestino.getText().toString();

                if (importeString.isEmpty()) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar un Importe";
                }
                else if (terminalOrigen == 0) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar una Entidad Origen";
                }
                else if (terminalDestino == 0) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar una Entidad Destino";
                }
                else if (terminalOrigen == terminalDestino) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar Entidades distintas";
                }
                else if (terminalOrigen > 0 && conceptoOrigen.isEmpty()) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar un concepto para Entidad Origen";
                }
                else if (terminalDestino > 0 && conceptoDestino.isEmpty()) {
                    valido = false;
                    mensajeMostrar = "Debe ingresar un concepto para Entidad Destino";
                }
                else {
                    try {
                        // A comma is accepted as the decimal separator, so "12,5" becomes "12.5"
                        // and parses to 12.5. A value with grouping dots, such as "1.234,50",
                        // becomes "1.234.50" and gets the invalid-amount message.
                        importeDouble = Double.parseDouble(txtimporte.getText().toString().trim().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        valido = false;
                        mensajeMostrar = "Debe ingresar un Importe válido";
                    }
                }

                // A failed check keeps the screen open (false). A valid form switches the task to
                // Set mode and starts it.
                if (!valido) {
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
                else {
                    opcionWS = "Set";
                    progressTask();
                }
            }
        });

        // 1) Tipo de Usuario
        boolean valido = true;

        // Only the three listed user types may continue. Any other type gets a message that closes
        // the screen when accepted, and the Get load never starts.
        if (valido) {
            if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central") && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero") && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                valido = false;
                MessageShow1(true, "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero', 'Usuario Móvil'", "", getResources().getString(R.string.btnAceptar));
            }
        }

        // Mobile and cashier users filter terminals by AA_TerminalesIN as stored.
        if (valido) {
            if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                agrupadorAgenciaIN = aa_TerminalesIN;
            }
            else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                agrupadorAgenciaIN = aa_TerminalesIN;
            }
            else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                // Central users get their own agency group appended as a quoted item, so a stored
                // list X with group C becomes X,'C'.
                agrupadorAgenciaIN = aa_SupervisoresIN + "," + "'" + agrupadorAgenciaParametros + "'";
            }

            // Loading starts only after agrupadorAgenciaIN is set, because GetTerminalesSP reads
            // it on the background thread.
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

    @Override
    public void onBackPressed() {
        // finish is called first; the superclass handler then runs its usual back handling.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    private void showDatePickerDialog(final EditText editText) {
        // The picker callback stores the chosen day both as display text and in the numeric fields
        // used to build fecha.
        Clases.DatePickerFragment newFragment = Clases.DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // +1 because January is zero
                String date = Util.twoDigits(day) + "/" + Util.twoDigits(month+1) + "/"+ year;
                editText.setText(date);

                // DatePicker reports a zero-based month, so monthFecha stores month + 1 to match
                // the value set in onCreate.
                yearFecha = year;
                monthFecha = month + 1;
                dayFecha = day;
            }
        });

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
        // Each case copies the code and description at position i of the list pair behind that
        // spinner. Events from any other view match no case and are ignored.
        switch (adapterView.getId())
        {
            case R.id.spCuentaOrigen:
                nombreCuentaOrigenCodigo = alCuentaOrigenCodigo.get(i);
                nombreCuentaOrigenDescripcion = alCuentaOrigenDescripcion.get(i);
                break;
            case R.id.spConceptoOrigen:
                nombreConceptoOrigenCodigo = alConceptoOrigenCodigo.get(i);
                nombreConceptoOrigenDescripcion = alConceptoOrigenDescripcion.get(i);
                break;
            case R.id.spCuentaDestino:
                nombreCuentaDestinoCodigo = alCuentaDestinoCodigo.get(i);
                nombreCuentaDestinoDescripcion = alCuentaDestinoDescripcion.get(i);
                break;
            case R.id.spConceptoDestino:
                nombreConceptoDestinoCodigo = alConceptoDestinoCodigo.get(i);
                nombreConceptoDestinoDescripcion = alConceptoDestinoDescripcion.get(i);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void ClearVariables() {
    }

    /**
     * Each run gets a fresh dialog and task, and callers must set opcionWS first.
     */
    private void progressTask() {
        pDialog = new ProgressDialog( this );
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Runs the selected web calls off the UI thread, then hands over to the matching Final method
     * on the UI thread.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected  void onPreExecute() {
            pDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            } );

            pDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            // The dialog cannot be cancelled and shows no progress amount, so the form stays
            // blocked until onPostExecute dismisses it.
            pDialog.setCancelable( false );
            pDialog.setIndeterminate( true );
            pDialog.setMessage( getResources().getString(R.string.msgConexionWS) );
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Exceptions that escape here are only printed. The web methods catch their own errors
            // and leave null arrays or an error string for the Final step.
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasDebitosCreditosSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always true, so onPostExecute always dismisses the dialog and runs the follow-up.
            // Success or failure is judged there from the stored results.
            return true;
        }

        @Override
        protected  void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {

                pDialog.dismiss();

                // The Final methods touch views, so they run here on the UI thread rather than in
                // doInBackground.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasDebitosCreditosSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Makes three independent calls in sequence. Each catches its own failure, so one failing does
     * not stop the next, and GetOrigenDatosFinal checks each result separately.
     */
    private void GetOrigenDatos() {
        // Cuentas
        GetCuentasSP();

        // Terminales
        GetTerminalesSP();

        // Conceptos
        GetCuentasConceptosSP();
    }

    /**
     * Fetches the account rows for _usuario and copies each property into a GetCuentasSP_Result.
     * Any failure, including a missing property or an unparsable number, leaves lstCuentas null.
     */
    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        // Every web method on this screen reads the same service address from resources.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Turns on ksoap2's .NET compatibility mode for encoding the request.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array gets one slot per child of the response, and each child is cast to a
            // SoapObject holding one row.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();
                // Numeric fields go through Integer.parseInt or Double.parseDouble. A single bad
                // value throws, and the catch below discards the whole list.
                cuentas.Id = Integer.parseInt( pii.getPrimitiveProperty("Id").toString() );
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
            // A null list here makes GetOrigenDatosFinal show the no-account message.
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Requests terminals with fixed filters ("Habilitada", zero id and terminal, empty type and
     * user) plus the group filter. Any failure leaves lstTerminales null.
     */
    public void GetTerminalesSP() {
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
            Request.addProperty("tipoUsuario", "");
            Request.addProperty("usuario", "");
            // The group list is wrapped in parentheses, so 'A','B' is sent as ('A','B').
            Request.addProperty("agrupadorAgencia", "(" + agrupadorAgenciaIN + ")");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetTerminalesSP_Result oTerminal = new Clases.GetTerminalesSP_Result();
                oTerminal.IdRegistro = Integer.parseInt( pii.getPrimitiveProperty("IdRegistro").toString() );
                oTerminal.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString() );
                oTerminal.Nombre = pii.getPrimitiveProperty("Nombre").toString();
                oTerminal.AltaBaja = pii.getPrimitiveProperty("AltaBaja").toString() ;
                oTerminal.HabilitadaDeshabilitada = pii.getPrimitiveProperty("HabilitadaDeshabilitada").toString();
                oTerminal.Observaciones = pii.getPrimitiveProperty("Observaciones").toString() ;
                oTerminal.TipoUsuario = pii.getPrimitiveProperty("TipoUsuario").toString();
                oTerminal.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oTerminal.Password = pii.getPrimitiveProperty("Password").toString();
                oTerminal.ProximoComprobanteCaja = Integer.parseInt( pii.getPrimitiveProperty("ProximoComprobanteCaja").toString() );
                oTerminal.TopeImporteCancelados = Double.parseDouble( pii.getPrimitiveProperty("TopeImporteCancelados").toString() );
                oTerminal.TopeImportePagos = Double.parseDouble( pii.getPrimitiveProperty("TopeImportePagos").toString() );
                oTerminal.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                oTerminal.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                oTerminal.ImpuestoVentaPorcentajeLDCSE = Double.parseDouble( pii.getPrimitiveProperty("ImpuestoVentaPorcentajeLDCSE").toString() );
                oTerminal.ImpuestoPagosPorcentajeLDCSE = Double.parseDouble( pii.getPrimitiveProperty("ImpuestoPagosPorcentajeLDCSE").toString() );
                oTerminal.BolSorCantidadBoletosActivo = Boolean.parseBoolean( pii.getPrimitiveProperty("BolSorCantidadBoletosActivo").toString() );
                oTerminal.BolSorCantidadBoletos = Integer.parseInt( pii.getPrimitiveProperty("BolSorCantidadBoletos").toString() );
                oTerminal.BolSorCantidadBoletosTope = Integer.parseInt( pii.getPrimitiveProperty("BolSorCantidadBoletosTope").toString() );
                oTerminal.BolSorCantidadBoletosImporte = Double.parseDouble( pii.getPrimitiveProperty("BolSorCantidadBoletosImporte").toString() );
                oTerminal.BolSorCantidadBoletosProximo = Integer.parseInt( pii.getPrimitiveProperty("BolSorCantidadBoletosProximo").toString() );
                oTerminal.BolSorImporteAcumuladoActivo = Boolean.parseBoolean( pii.getPrimitiveProperty("BolSorImporteAcumuladoActivo").toString() );
                oTerminal.BolSorImporteAcumulado = Double.parseDouble( pii.getPrimitiveProperty("BolSorImporteAcumulado").toString() );
                oTerminal.BolSorImporteAcumuladoTope = Integer.parseInt( pii.getPrimitiveProperty("BolSorImporteAcumuladoTope").toString() );
                oTerminal.BolSorImporteAcumuladoImporte = Double.parseDouble( pii.getPrimitiveProperty("BolSorImporteAcumuladoImporte").toString() );
                oTerminal.BolSorImporteAcumuladoProximo = Integer.parseInt( pii.getPrimitiveProperty("BolSorImporteAcumuladoProximo").toString() );
                oTerminal.BolSorImporteBoletoActivo = Boolean.parseBoolean( pii.getPrimitiveProperty("BolSorImporteBoletoActivo").toString() );
                oTerminal.BolSorImporteBoleto = Integer.parseInt( pii.getPrimitiveProperty("BolSorImporteBoleto").toString() );
                oTerminal.BolSorImporteBoletoTope = Integer.parseInt( pii.getPrimitiveProperty("BolSorImporteBoletoTope").toString() );
                oTerminal.BolSorImporteBoletoImporte = Double.parseDouble( pii.getPrimitiveProperty("BolSorImporteBoletoImporte").toString() );
                oTerminal.BolSorImporteBoletoProximo = Integer.parseInt( pii.getPrimitiveProperty("BolSorImporteBoletoProximo").toString() );
                oTerminal.SportTipoDividendo = pii.getPrimitiveProperty("SportTipoDividendo").toString();
                lstTerminales[i] = oTerminal;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length );
        } catch (Exception ex) {
            lstTerminales = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Fetches concepts with empty id and concept filters and keeps Id, Concepto, Descripcion, Tipo
     * and Jerarquia. Any failure leaves lstCuentasConceptos null.
     */
    public void GetCuentasConceptosSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetCuentasConceptosSP";
            String METHOD_NAME = "GetCuentasConceptosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("idIN", "" );
            Request.addProperty("conceptoIN", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentasConceptos = new Clases.GetCuentasConceptosSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentasConceptos.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasConceptosSP_Result oCC = new Clases.GetCuentasConceptosSP_Result();
                oCC.Id = Integer.parseInt( pii.getPrimitiveProperty("Id").toString() );
                oCC.Concepto = pii.getPrimitiveProperty("Concepto").toString();
                oCC.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                oCC.Tipo = pii.getPrimitiveProperty("Tipo").toString();
                oCC.Jerarquia = pii.getPrimitiveProperty("Jerarquia").toString();
                lstCuentasConceptos[i] = oCC;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasConceptosSP) -> " + lstCuentasConceptos.length);
        } catch (Exception ex) {
            lstCuentasConceptos = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Checks the three loads. When all succeeded and the user is active, it builds the four
     * spinner lists; otherwise it shows one message that closes the screen.
     */
    private void GetOrigenDatosFinal() {
        boolean valido = true;
        String mensajeMostrar = "";
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // The first account row decides whether the user is active; its UsuarioActivo must equal
        // "Si", ignoring case.
        if (lstCuentas != null && lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas == null || lstCuentas.length == 0) {
            valido = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        }
        else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            valido = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        // These checks run after the account checks and overwrite the message, so the last failure
        // wins. With no terminals and no concepts the user sees "No hay Conceptos".
        if (lstTerminales == null || lstTerminales.length == 0) {
            valido = false;
            mensajeMostrar = "No hay Origen/Destino";
        }

        if (lstCuentasConceptos == null || lstCuentasConceptos.length == 0) {
            valido = false;
            mensajeMostrar = "No hay Conceptos";
        }

        if (valido) {
            // Origen
            alCuentaOrigenCodigo.clear();
            alCuentaOrigenDescripcion.clear();
            // The "0"/"Sin Origen" placeholder is added on the first pass, so it is always at
            // position 0 and the spinner starts on it. An empty terminal list never reaches this
            // loop, because valido is already false.
            for (int i = 0; i < lstTerminales.length; i++) {
                if (i == 0) {
                    alCuentaOrigenCodigo.add("0");
                    alCuentaOrigenDescripcion.add("Sin Origen");
                }

                // Central users do not see non-central terminals of their own agency group. The
                // supervisor leveling mode also hides mobile terminals, and every other terminal
                // is listed by number and name.
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central") && lstTerminales[i].AgrupadorAgencia.equalsIgnoreCase(agrupadorAgenciaParametros) && !lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Central")) {
                    // Terminal excluida
                }
                else if (_tipoMovimientos.equalsIgnoreCase("NivelarCajasSupervisores") && lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Móvil")) {
                    // Terminal excluida
                }
                else {
                    alCuentaOrigenCodigo.add("" + lstTerminales[i].Terminal);
                    alCuentaOrigenDescripcion.add(lstTerminales[i].Nombre);
                }
            }

            // Concepto1
            alConceptoOrigenCodigo.clear();
            alConceptoOrigenDescripcion.clear();
            for(int i = 0; i < lstCuentasConceptos.length; i++) {
                if (i == 0) {
                    alConceptoOrigenCodigo.add("");
                    alConceptoOrigenDescripcion.add("Sin Concepto");
                }

                // Origin concepts come only from rows of type "Egreso"; the destination loop below
                // uses "Ingreso".
                if (lstCuentasConceptos[i].Tipo.equalsIgnoreCase("Egreso")) {
                    boolean esConceptoCajaInicialIdConceptosIN = false;
                    // Each configured entry must be an integer, since it is parsed on every
                    // comparison. A match ends the scan.
                    for (int i2 = 0; i2 < a_cc_CajaInicialIdConceptosIN.length; i2++) {
                        if (lstCuentasConceptos[i].Id == Integer.parseInt(a_cc_CajaInicialIdConceptosIN[i2])) {
                            esConceptoCajaInicialIdConceptosIN = true;
                            break;
                        }
                    }
                    // In NivelarCajasSupervisores mode only the configured concepts are offered;
                    // in DebitosCreditos and any other mode those are the ones hidden. For
                    // example, with configured ids [3, 7], an Egreso concept with Id 7 appears
                    // only in leveling mode.
                    boolean muestraConcepto = false;
                    if (_tipoMovimientos.equalsIgnoreCase("NivelarCajasSupervisores")) {
                        muestraConcepto = esConceptoCajaInicialIdConceptosIN;
                    }
                    else if (_tipoMovimientos.equalsIgnoreCase("DebitosCreditos")) {
                        muestraConcepto = !esConceptoCajaInicialIdConceptosIN;
                    }
                    else {
                        muestraConcepto = !esConceptoCajaInicialIdConceptosIN;
                    }

                    if( muestraConcepto ) {
                        alConceptoOrigenCodigo.add("" + lstCuentasConceptos[i].Concepto);
                        alConceptoOrigenDescripcion.add(lstCuentasConceptos[i].Descripcion);
                    }
                }
            }

            // Destino
            alCuentaDestinoCodigo.clear();
            alCuentaDestinoDescripcion.clear();
            // Uses the same terminal rules as the origin list, with "0"/"Sin Destino" first, so
            // origin and destination offer the same terminals.
            for (int i = 0; i < lstTerminales.length; i++) {
                if (i == 0) {
                    alCuentaDestinoCodigo.add("0");
                    alCuentaDestinoDescripcion.add("Sin Destino");
                }

                if( tipoUsuarioParametros.equalsIgnoreCase("Usuario Central") && lstTerminales[i].AgrupadorAgencia.equalsIgnoreCase(agrupadorAgenciaParametros) && !lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Central") ) {
                    // Terminal excluida
                }
                else if (_tipoMovimientos.equalsIgnoreCase("NivelarCajasSupervisores") && lstTerminales[i].TipoUsuario.equalsIgnoreCase("Usuario Móvil")) {
                    // Terminal excluida
                }
                else {
                    alCuentaDestinoCodigo.add("" + lstTerminales[i].Terminal);
                    alCuentaDestinoDescripcion.add(lstTerminales[i].Nombre);
                }
            }

            // Concepto2
            alConceptoDestinoCodigo.clear();
            alConceptoDestinoDescripcion.clear();
            for (int i = 0; i < lstCuentasConceptos.length; i++) {
                if (i == 0) {
                    alConceptoDestinoCodigo.add("");
                    alConceptoDestinoDescripcion.add("Sin Concepto");
                }

                // Applies the same selection rule as the origin concepts, but to "Ingreso" rows.
                if (lstCuentasConceptos[i].Tipo.equalsIgnoreCase("Ingreso")) {
                    boolean esConceptoCajaInicialIdConceptosIN = false;
                    for (int i2 = 0; i2 < a_cc_CajaInicialIdConceptosIN.length; i2++) {
                        if (lstCuentasConceptos[i].Id == Integer.parseInt(a_cc_CajaInicialIdConceptosIN[i2])) {
                            esConceptoCajaInicialIdConceptosIN = true;
                            break;
                        }
                    }
                    boolean muestraConcepto = false;
                    if (_tipoMovimientos.equalsIgnoreCase("NivelarCajasSupervisores")) {
                        muestraConcepto = esConceptoCajaInicialIdConceptosIN;
                    }
                    else if (_tipoMovimientos.equalsIgnoreCase("DebitosCreditos")) {
                        muestraConcepto = !esConceptoCajaInicialIdConceptosIN;
                    }
                    else {
                        muestraConcepto = !esConceptoCajaInicialIdConceptosIN;
                    }

                    if( muestraConcepto ) {
                        alConceptoDestinoCodigo.add("" + lstCuentasConceptos[i].Concepto);
                        alConceptoDestinoDescripcion.add(lstCuentasConceptos[i].Descripcion);
                    }
                }
            }

            // The spinners are filled only after all four lists are complete.
            LlenarSpinners();
        }
        else {
            // Any failed check closes the screen once the user accepts the message.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    private void LlenarSpinners() {
        // Spinner Cuentas Origen
        spcuentaorigen = null;
        // Each spinner is looked up again and given a new ArrayAdapter over its description list.
        // The adapter works on that list directly, so it must stay aligned with the code list that
        // onItemSelected reads.
        adapterCuentaOrigen = null;

        spcuentaorigen = (Spinner)findViewById(R.id.spCuentaOrigen);
        adapterCuentaOrigen = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alCuentaOrigenDescripcion);
        adapterCuentaOrigen.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spcuentaorigen.setAdapter(adapterCuentaOrigen);
        spcuentaorigen.setOnItemSelectedListener(this);
        // setSelection(0) picks the placeholder. The listener set just before records its code
        // ("0" or "") once the selection event is delivered.
        spcuentaorigen.setSelection(0);

        // Spinner Conceptos Origen
        spconceptoorigen = null;
        adapterConceptoOrigen = null;

        spconceptoorigen = (Spinner)findViewById(R.id.spConceptoOrigen);
        adapterConceptoOrigen = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alConceptoOrigenDescripcion);
        adapterConceptoOrigen.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spconceptoorigen.setAdapter(adapterConceptoOrigen);
        spconceptoorigen.setOnItemSelectedListener(this);
        spconceptoorigen.setSelection(0);

        // Spinner Cuentas Destino
        spcuentadestino = null;
        adapterCuentaDestino = null;

        spcuentadestino = (Spinner)findViewById(R.id.spCuentaDestino);
        adapterCuentaDestino = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alCuentaDestinoDescripcion);
        adapterCuentaDestino.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spcuentadestino.setAdapter(adapterCuentaDestino);
        spcuentadestino.setOnItemSelectedListener(this);
        spcuentadestino.setSelection(0);

        // Spinner Conceptos Destino
        spconceptodestino = null;
        adapterConceptoDestino = null;

        spconceptodestino = (Spinner)findViewById(R.id.spConceptoDestino);
        adapterConceptoDestino = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alConceptoDestinoDescripcion);
        adapterConceptoDestino.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spconceptodestino.setAdapter(adapterConceptoDestino);
        spconceptodestino.setOnItemSelectedListener(this);
        spconceptodestino.setSelection(0);
    }

    /**
     * Sends the values captured by the apply handler and reads back ErrorCode/Error rows. On an
     * exception it clears the rows and stores a message that includes the exception text.
     */
    public void SetCuentasDebitosCreditosSP() {
        errorSetCuentasDebitosCreditos = null;
        try {
            String SOAP_ACTION = "http://tempuri.org/SetCuentasDebitosCreditosSP";
            String METHOD_NAME = "SetCuentasDebitosCreditosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("fecha", fecha);
            Request.addProperty("terminalOrigen", terminalOrigen);
            Request.addProperty("conceptoOrigen", conceptoOrigen);
            Request.addProperty("descripcionOrigen", descripcionOrigen);
            Request.addProperty("terminalDestino", terminalDestino);
            Request.addProperty("conceptoDestino", conceptoDestino);
            Request.addProperty("descripcionDestino", descripcionDestino);
            // The amount is sent as a whole number of hundredths, so 12.5 becomes 1250. A total
            // too large for an int makes Math.toIntExact throw ArithmeticException, which the
            // catch below turns into the error message.
            Request.addProperty("importe", Math.toIntExact(Math.round( importeDouble * 100 )) );

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstSetCuentasDebitosCreditos = new Clases.SetCuentasDebitosCreditosSP_Result[resultObject.getPropertyCount()];

            // Each child of the response becomes one ErrorCode/Error row.
            for (int i = 0; i < lstSetCuentasDebitosCreditos.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.SetCuentasDebitosCreditosSP_Result oDC = new Clases.SetCuentasDebitosCreditosSP_Result();
                oDC.ErrorCode = Integer.parseInt( pii.getPrimitiveProperty("ErrorCode").toString() );
                oDC.Error = pii.getPrimitiveProperty("Error").toString();
                lstSetCuentasDebitosCreditos[i] = oDC;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasDebitosCreditosSP) -> " + lstSetCuentasDebitosCreditos.length);
        } catch (Exception ex) {
            lstSetCuentasDebitosCreditos = null;
            errorSetCuentasDebitosCreditos = "No se pudieron actualizar los datos (" + ex.getMessage() + "). Inténtelo nuevamente";
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Shows the exception message, a generic message when no rows came back, or the first row's
     * Error when its ErrorCode is -1. Any other code counts as success.
     */
    private void SetCuentasDebitosCreditosSPFinal() {
        boolean valido = true;

        if (errorSetCuentasDebitosCreditos != null) {
            valido = false;
            mensajeMostrar = errorSetCuentasDebitosCreditos;
        }
        else if (lstSetCuentasDebitosCreditos == null || lstSetCuentasDebitosCreditos.length == 0) {
            valido = false;
            mensajeMostrar = "No se pudieron actualizar los datos. Inténtelo nuevamente";
        }
        else {
            // Only the first row is inspected, and only -1 is treated as a failure.
            if (lstSetCuentasDebitosCreditos[0].ErrorCode == -1) {
                valido = false;
                mensajeMostrar = lstSetCuentasDebitosCreditos[0].Error;
            }
        }

        // Success closes the screen once the user accepts. A failure leaves the form filled so the
        // user can retry.
        if (valido) {
            mensajeMostrar = "Datos actualizados exitosamente";
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
        else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Shows an alert that cannot be cancelled and has a single button. When _finActivity is true,
     * pressing that button also finishes the activity.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            SalirActividad();
                        }
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad() {
        finish();
    }

    private void SiguienteActividad() {
    }
}
