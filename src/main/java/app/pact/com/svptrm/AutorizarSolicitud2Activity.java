/*
 * Lists the pending account requests the server returns for the logged-in user and lets the
 * operator authorize one by typing its verification code. Every server exchange runs on a
 * background task: a load fetches the user's account rows and then the request rows, and a submit
 * sends the chosen request with a signed amount and a condition. After each exchange, a UI-thread
 * handler reads the arrays the background step filled. A load either fills the list or shows a
 * closing message; a submit reports the result and, on success, clears the form and loads again.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One activity handles its own list clicks and spinner selections, so both listener callbacks
 * check which view fired before acting.
 */
public class AutorizarSolicitud2Activity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    //region Inicio
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * The connection number, title and user come from the launching intent. Connection number and
     * user are sent as parameters in the SOAP calls.
     */
    private int _numeroConexion = 0;
    private String _title = "";
    private String _usuario = "";

    private static final SimpleDateFormat formatoFecha_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    /**
     * Parses the date strings in server rows, for example "2024-01-31T14:05:00". The two display
     * formats above are not used in this class.
     */
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * The three SOAP methods each overwrite this shared response holder, and each reads it only
     * within its own call.
     */
    private SoapObject resultObject = null;
    private Clases.GetCuentasSP_Result[] lstCuentas = null;

    /**
     * Filtered copy holding only the "Pendiente" rows of the array below. List clicks index into
     * this list, not into the raw array.
     */
    private ArrayList<Clases.GetCuentasSolicitudesSPResult> alGetCuentasSolicitudesSPResult = new ArrayList<>();
    private Clases.GetCuentasSolicitudesSPResult[] lstGetCuentasSolicitudesSPResult = null;

    //SetCuentasSolicitudesProcesarSP
    private Clases.SetCuentasSolicitudesProcesarSP_Result[] lstSetCuentasSolicitudesProcesarSP_Result = null;
    //endregion
    //region Variables
    private String identificacion = "";
    /**
     * Verification code of the selected request. The typed code must match it before a submit is
     * allowed.
     */
    private String identificacion2 = "";
    private String solicitudTipo = "";//Crédito, Pago
    private String conceptoPago = "";//700
    private String concepto = "";//900, 1000
    private int idCuenta = 0;
    private String solicitudDescripcion = "";
    private double solicitudImporte = 0;
    private int hipodromo = 0;
    private int carrera = 0;
    private int terminal = 0;
    /**
     * The request fields below are filled by a list click, reset by ClearVariables, and partly
     * sent by the submit call.
     */
    private Date fechaSolicitud;
    private String solicitudEstado = "";//Pendiente
    private double saldo = 0;
    /**
     * Signed amount for the submit, derived from solicitudImporte when the button is pressed. The
     * onClick handler sets it; it is not user input.
     */
    private double importe = 0;

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    private Date fechaActual = new Date();
    //endregion

    //region Controles
    private TextView txtidentificacion;
    private TextView txtidentificacion2;
    private Spinner spcondicion;
    private TextView txtsolicituddescripcion;
    private Button btnautorizarsolicitud;
    private ListView lvsolicitud;

    /**
     * Spinner text sent as the request condition. ClearVariables resets it to "Cerrada" and each
     * spinner selection replaces it.
     */
    private String nombreCondicion;
    private ArrayAdapter<String> adapterCondicion;
    private List<String> lstCondicion;
    private String[] strCondicion;
    //endregion

    //region ProgressDialog
    private AsyncTarea task;
    private ProgressDialog pDialog;
    /**
     * "Get" or "Set". Set just before each progressTask call, and read by the background work and
     * by onPostExecute to choose which calls and handler to run.
     */
    private String opcionWS = "";
    //endregion

    //region ArrayAdapter y ListView
    private ListView lvSolicitud;
    private AutorizarSolicitud2Adapter lvadapter;
    //endregion

    //region Metodos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region Entre Activity
        Bundle inIntent = getIntent().getExtras();
        // The extras are read before super.onCreate, so the launching intent must carry them, or
        // getInt throws on a null bundle.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        //endregion

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizar_solicitud2);

        //region Formato Numerico
        Util.simbolo = new DecimalFormatSymbols();
        // Writes shared number formats with a comma for decimals and a dot for grouping, so 1234.5
        // formats as "$ 1.234,50" or "1.234,50".
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
        //endregion

        //region LogTAG
        LogTAG = getResources().getString(R.string.LogTAG);
        //endregion

        //region Controles por View
        txtidentificacion = (TextView) findViewById(R.id.txtIdentificacion);
        txtidentificacion2 = (TextView) findViewById(R.id.txtIdentificacion2);
        spcondicion = (Spinner) findViewById(R.id.spCondicion);
        txtsolicituddescripcion = (TextView) findViewById(R.id.txtSolicitudDescripcion);
        btnautorizarsolicitud = (Button) findViewById(R.id.btnAutorizarSolicitud);
        lvsolicitud = (ListView) findViewById(R.id.lvSolicitud);

        //region spCondicion
        spcondicion.setOnItemSelectedListener(this);

        lstCondicion = new ArrayList<>();

        // onItemSelected maps the spinner position back through this array, so the order here must
        // match the adapter's list built from it.
        strCondicion = new String[]{"Cerrada", "Abierta"};
        Collections.addAll(lstCondicion, strCondicion);

        adapterCondicion = new ArrayAdapter<>(this, R.layout.spinner_custom2, lstCondicion);
        adapterCondicion.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spcondicion.setAdapter(adapterCondicion);
        //endregion

        btnautorizarsolicitud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ok = true;
                String mensajeMostrar = "";

                // The comparison is case-insensitive. If no request has been clicked,
                // identificacion2 is empty, so any typed code fails the match.
                String codigoVerificacion = txtidentificacion2.getText().toString();

                solicitudDescripcion = txtsolicituddescripcion.getText().toString();

                //region Validar - Autorizar Solicitud
                if (codigoVerificacion.isEmpty()) {
                    mensajeMostrar = "Ingrese el Código de Verificación (4 dígitos)";
                    ok = false;
                } else if (!codigoVerificacion.equalsIgnoreCase(identificacion2)) {
                    mensajeMostrar = "Código de Verificación incorrecto";
                    ok = false;
                } else if (!solicitudEstado.equalsIgnoreCase("Pendiente")) {
                    mensajeMostrar = "La solicitud ya fue procesada con anterioridad";
                    ok = false;
                } else if (solicitudTipo.equalsIgnoreCase("Pago")) {
                    // Only payments are limited by the balance. Example: importe 500 with saldo
                    // 300 is rejected, but 300 with saldo 300 passes because the test is strictly
                    // greater.
                    if (solicitudImporte > saldo) {
                        mensajeMostrar = "El saldo de la cuenta no cubre el importe de la solicitud. La cuenta debe generar una nueva solicitud de Pago";
                        ok = false;
                    }
                }
                //endregion

                //region Parametro - conceptoPago y concepto
                importe = 0;
                conceptoPago = "";//700
                concepto = "";//900, 1000

                if (solicitudTipo.equalsIgnoreCase("Pago")) {
                    conceptoPago = "700";
                    concepto = "900";
                    // Payments go to the server as negative amounts and credits as positive.
                    // Example: a payment of 150.5 becomes -150.5, later sent as -15050.
                    importe = solicitudImporte * -1;
                } else if (solicitudTipo.equalsIgnoreCase("Crédito")) {
                    concepto = "1000";
                    importe = solicitudImporte;
                } else {
                    mensajeMostrar = "No se ha determinado un concepto";
                    ok = false;
                }
                //endregion

                if (!ok) {
                    // A failed check keeps the activity open (first argument false), so the user
                    // can correct the code and retry.
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    opcionWS = "Set";
                    progressTask();
                }
            }
        });
        //endregion

        ClearVariables();

        //Llenar Listview
        opcionWS = "Get";
        progressTask();
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling. Both lead to the activity closing.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the condition spinner is wired to this listener. Other sources are ignored.
        switch (parent.getId()) {
            case R.id.spCondicion:
                nombreCondicion = strCondicion[position];
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A fresh dialog and task are created on every call because an AsyncTask instance can be
     * executed only once. The caller must set opcionWS first.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    //region GetCuentasSP
    public void GetCuentasSP() {
        // Runs on the background thread. It fills lstCuentas, and the load handler reads only the
        // first row's active flag and reason from it.
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Sends a null identification. Only the connection number and user are given as
            // values.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets ksoap2's .NET mode on the SOAP 1.1 envelope, the same way for all three calls.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Each child property of the response is a row object. The array is sized from the
            // child count, and each field is read by name and parsed from its string form.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCuentas.length; i++) {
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
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // Any failure, whether network, a missing field or a parse error, leaves an empty
            // array. The load handler then reports that the user has no account.
            lstCuentas = new Clases.GetCuentasSP_Result[0];
        }
    }
    //endregion
    //region GetCuentasSolicitudesSP
    public void GetCuentasSolicitudesSP() {
        // Fetches the request rows for the current user. On the first load, identificacion is the
        // empty string left by ClearVariables.
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSolicitudesSP";
        String METHOD_NAME = "GetCuentasSolicitudesSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", identificacion);
            Request.addProperty("usuarioCuenta", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // An empty response gives a zero-length array. The handler shows that as "no request
            // to authorize".
            lstGetCuentasSolicitudesSPResult = new Clases.GetCuentasSolicitudesSPResult[resultObject.getPropertyCount()];
            for (int i = 0; i < lstGetCuentasSolicitudesSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasSolicitudesSPResult reg = new Clases.GetCuentasSolicitudesSPResult();
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                reg.IdCuenta = Integer.parseInt(pii.getPrimitiveProperty("IdCuenta").toString());
                reg.FechaCarga = formatoFecha_yyyyMMdd_HHmmss.parse((pii.getPrimitiveProperty("FechaCarga").toString()));
                reg.Fecha = formatoFecha_yyyyMMdd_HHmmss.parse((pii.getPrimitiveProperty("Fecha").toString()));
                reg.SolicitudTipo = pii.getPrimitiveProperty("SolicitudTipo").toString();
                reg.SolicitudImporte = Double.parseDouble(pii.getPrimitiveProperty("SolicitudImporte").toString());
                reg.SolicitudEstado = pii.getPrimitiveProperty("SolicitudEstado").toString();
                reg.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                reg.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                reg.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                reg.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                reg.Email = pii.getPrimitiveProperty("Email").toString();
                reg.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                reg.CuentaIdentificacion = pii.getPrimitiveProperty("CuentaIdentificacion").toString();
                reg.CuentaUsuario = pii.getPrimitiveProperty("CuentaUsuario").toString();
                reg.SolicitudIdentificacion = pii.getPrimitiveProperty("SolicitudIdentificacion").toString();
                reg.SolicitudIdentificacion2 = pii.getPrimitiveProperty("SolicitudIdentificacion2").toString();
                reg.SolicitudTerminalProceso = Integer.parseInt(pii.getPrimitiveProperty("SolicitudTerminalProceso").toString());
                // The processing and condition dates may be empty in the response and are then
                // stored as null. The other two dates must be present, or the parse throws and the
                // whole list becomes empty.
                if (!pii.getPrimitiveProperty("SolicitudFechaProceso").toString().isEmpty()) {
                    reg.SolicitudFechaProceso = formatoFecha_yyyyMMdd_HHmmss.parse((pii.getPrimitiveProperty("SolicitudFechaProceso").toString()));
                } else {
                    reg.SolicitudFechaProceso = null;
                }
                reg.SolicitudCondicion = pii.getPrimitiveProperty("SolicitudCondicion").toString();
                reg.TerminalCondicion = Integer.parseInt(pii.getPrimitiveProperty("TerminalCondicion").toString());
                if (!pii.getPrimitiveProperty("FechaCondicion").toString().isEmpty()) {
                    reg.FechaCondicion = formatoFecha_yyyyMMdd_HHmmss.parse((pii.getPrimitiveProperty("FechaCondicion").toString()));
                } else {
                    reg.FechaCondicion = null;
                }
                reg.DescripcionCondicion = pii.getPrimitiveProperty("DescripcionCondicion").toString();

                lstGetCuentasSolicitudesSPResult[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSolicitudesSP) -> " + lstGetCuentasSolicitudesSPResult.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // As with accounts, any error collapses the result to an empty array and does not
            // propagate.
            lstGetCuentasSolicitudesSPResult = new Clases.GetCuentasSolicitudesSPResult[0];
        }
    }

    /**
     * Runs on the UI thread after both load calls. It checks the account, then the request rows,
     * and only fills the list if both pass.
     */
    private void GetCuentasSolicitudesSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // The active flag is taken from the first account row only. Comparing it
        // case-insensitively with "Si" decides whether the user may continue.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas.length == 0) {//Resultado
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        // This check runs after the account check, so when both fail, its message replaces the
        // account message. Example: no account and no requests shows "No hay solicitud para
        // autorizar".
        if (lstGetCuentasSolicitudesSPResult.length == 0) {//Resultado
            mensajeMostrar = "No hay solicitud para autorizar";
            ok = false;
        } else if (lstGetCuentasSolicitudesSPResult[0].Code == -1) {//Resultado
            mensajeMostrar = lstGetCuentasSolicitudesSPResult[0].Error;
            ok = false;
        }

        if (ok) {
            alGetCuentasSolicitudesSPResult.clear();
            for (int i = 0; i < lstGetCuentasSolicitudesSPResult.length; i++) {
                // Only rows still marked "Pendiente" are copied. The copy stops at
                // SolicitudIdentificacion2, so processing and condition fields stay at their
                // defaults in the list.
                if (lstGetCuentasSolicitudesSPResult[i].SolicitudEstado.equalsIgnoreCase("Pendiente")) {
                    Clases.GetCuentasSolicitudesSPResult oSolicitud = new Clases.GetCuentasSolicitudesSPResult();
                    oSolicitud.Code = lstGetCuentasSolicitudesSPResult[i].Code;
                    oSolicitud.Error = lstGetCuentasSolicitudesSPResult[i].Error;
                    oSolicitud.Id = lstGetCuentasSolicitudesSPResult[i].Id;
                    oSolicitud.IdCuenta = lstGetCuentasSolicitudesSPResult[i].IdCuenta;
                    oSolicitud.FechaCarga = lstGetCuentasSolicitudesSPResult[i].FechaCarga;
                    oSolicitud.Fecha = lstGetCuentasSolicitudesSPResult[i].Fecha;
                    oSolicitud.SolicitudTipo = lstGetCuentasSolicitudesSPResult[i].SolicitudTipo;
                    oSolicitud.SolicitudImporte = lstGetCuentasSolicitudesSPResult[i].SolicitudImporte;
                    oSolicitud.SolicitudEstado = lstGetCuentasSolicitudesSPResult[i].SolicitudEstado;
                    oSolicitud.CuentaNombre = lstGetCuentasSolicitudesSPResult[i].CuentaNombre;
                    oSolicitud.CuentaApellido = lstGetCuentasSolicitudesSPResult[i].CuentaApellido;
                    oSolicitud.DocumentoTipo = lstGetCuentasSolicitudesSPResult[i].DocumentoTipo;
                    oSolicitud.DocumentoNumero = lstGetCuentasSolicitudesSPResult[i].DocumentoNumero;
                    oSolicitud.Email = lstGetCuentasSolicitudesSPResult[i].Email;
                    oSolicitud.Saldo = lstGetCuentasSolicitudesSPResult[i].Saldo;
                    oSolicitud.CuentaIdentificacion = lstGetCuentasSolicitudesSPResult[i].CuentaIdentificacion;
                    oSolicitud.CuentaUsuario = lstGetCuentasSolicitudesSPResult[i].CuentaUsuario;
                    oSolicitud.SolicitudIdentificacion = lstGetCuentasSolicitudesSPResult[i].SolicitudIdentificacion;
                    oSolicitud.SolicitudIdentificacion2 = lstGetCuentasSolicitudesSPResult[i].SolicitudIdentificacion2;

                    alGetCuentasSolicitudesSPResult.add(oSolicitud);
                }
            }

            LlenarListViewSolicitud();
        } else {
            // Any failure on load closes the activity when the user presses the button (first
            // argument true).
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }
    //endregion

    //region Llenar ListView de Solicitudes
    private void LlenarListViewSolicitud() {
        // Rebuilds the adapter from scratch on each load, passing both the raw array and the
        // filtered list.
        lvSolicitud = null;
        lvadapter = null;

        lvSolicitud = (ListView) findViewById(R.id.lvSolicitud);
        lvadapter = new AutorizarSolicitud2Adapter(this, lstGetCuentasSolicitudesSPResult, alGetCuentasSolicitudesSPResult);
        lvSolicitud.setAdapter(lvadapter);
        lvSolicitud.setOnItemClickListener(this);
    }
    //endregion

    //region Raccoger Solicitudes seleccionadas del ListView
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes the filtered list, so the adapter's rows must follow that
        // list's order for the right request to be picked.
        identificacion = alGetCuentasSolicitudesSPResult.get(position).SolicitudIdentificacion;
        identificacion2 = alGetCuentasSolicitudesSPResult.get(position).SolicitudIdentificacion2;
        solicitudTipo = alGetCuentasSolicitudesSPResult.get(position).SolicitudTipo;
        conceptoPago = "";
        concepto = "";
        idCuenta = alGetCuentasSolicitudesSPResult.get(position).IdCuenta;
        // The description starts as the request type. onClick then replaces it with whatever is in
        // the description field at submit time.
        solicitudDescripcion = alGetCuentasSolicitudesSPResult.get(position).SolicitudTipo;
        solicitudImporte = alGetCuentasSolicitudesSPResult.get(position).SolicitudImporte;
        hipodromo = 0;
        carrera = 0;
        terminal = 0;
        fechaSolicitud = alGetCuentasSolicitudesSPResult.get(position).Fecha;
        solicitudEstado = alGetCuentasSolicitudesSPResult.get(position).SolicitudEstado;
        saldo = alGetCuentasSolicitudesSPResult.get(position).Saldo;
        importe = 0;


        txtidentificacion.setText(identificacion);
        // Moves focus to the code field so the operator can type the verification code next.
        txtidentificacion2.requestFocus();
        txtsolicituddescripcion.setText(solicitudDescripcion);
    }
    //endregion

    //region SetCuentasSolicitudesProcesarSP
    public void SetCuentasSolicitudesProcesarSP() {
        // Runs on the background thread with the fields set by the click and the button handler.
        // It sends everything as one request and keeps only Code and Error from each result row.
        String SOAP_ACTION = "http://tempuri.org/SetCuentasSolicitudesProcesarSP";
        String METHOD_NAME = "SetCuentasSolicitudesProcesarSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", identificacion);
            Request.addProperty("solicitudTipo", solicitudTipo);
            Request.addProperty("conceptoPago", conceptoPago);
            Request.addProperty("concepto", concepto);
            Request.addProperty("idCuenta", idCuenta);
            Request.addProperty("solicitudDescripcion", solicitudDescripcion);
            // The amount goes as an integer in hundredths, rounded. Example: -150.5 becomes
            // Math.round(-15050.0), which is -15050. An amount above about 21 million overflows
            // the int cast.
            Request.addProperty("importe", (int) Math.round(importe * 100));
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("terminal", terminal);
            // Sends whichever condition the spinner last selected, or "Cerrada" after a reset.
            Request.addProperty("solicitudCondicion", nombreCondicion);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstSetCuentasSolicitudesProcesarSP_Result = new Clases.SetCuentasSolicitudesProcesarSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetCuentasSolicitudesProcesarSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.SetCuentasSolicitudesProcesarSP_Result reg = new Clases.SetCuentasSolicitudesProcesarSP_Result();
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetCuentasSolicitudesProcesarSP_Result[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasSolicitudesProcesarSP) -> " + lstSetCuentasSolicitudesProcesarSP_Result.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // On any error the result is an empty array, which the handler reports as a failed
            // authorization.
            lstSetCuentasSolicitudesProcesarSP_Result = new Clases.SetCuentasSolicitudesProcesarSP_Result[0];
        }
    }

    /**
     * Runs on the UI thread after a submit. It treats an empty result or a first row with Code -1
     * as failure.
     */
    private void SetCuentasSolicitudesProcesarSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

        if (lstSetCuentasSolicitudesProcesarSP_Result.length == 0) {//Resultado
            ok = false;
            mensajeMostrar = "Error al autorizar solicitud";
        } else  if (lstSetCuentasSolicitudesProcesarSP_Result[0].Code == -1) {//Resultado
            ok = false;
            mensajeMostrar = lstSetCuentasSolicitudesProcesarSP_Result[0].Error;
        }

        if (ok) {
            mensajeMostrar = "La solicitud ha sido procesada con éxito";
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));

            // Clears the form and then starts a new load, so the processed request drops out of
            // the list once the server no longer returns it as pending.
            ClearVariables();

            lvsolicitud.requestFocus();

            opcionWS = "Get";
            progressTask();
        } else {
            // Failure keeps the activity open, so the form values stay and the user can retry.
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }
    //endregion

    //region MessageShow1
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Shows a modal message that cannot be cancelled, so only the button closes it. When
        // _finActivity is true, the button also finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
    //endregion

    private void ClearVariables() {
        // Resets every selected-request field and the form controls. It must run only after
        // onCreate has found the views, since it writes to them.
        identificacion = "";
        identificacion2 = "";
        solicitudTipo = "";
        conceptoPago = "";
        concepto = "";
        idCuenta = 0;
        solicitudDescripcion = "";
        solicitudImporte = 0;
        hipodromo = 0;
        carrera = 0;
        terminal = 0;
        fechaSolicitud = null;
        solicitudEstado = "";
        saldo = 0;
        importe = 0;

        txtidentificacion.setText("");
        txtidentificacion2.setText("");
        // Restores the default condition in both the field and the spinner, so the two stay in
        // step even without a selection event.
        nombreCondicion = "Cerrada";
        spcondicion.setSelection(Util.getIndexSpinner(spcondicion, nombreCondicion));
        txtsolicituddescripcion.setText("");
    }

    private void SalirActividad() {
        // Shared exit path used by the back handler.
        finish();
    }

    private void SiguienteActividad() {

    }

    /**
     * Runs the operation named by opcionWS off the UI thread, with a blocking progress dialog
     * shown for its whole duration.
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
            // The non-cancellable dialog stops further taps while a call runs, so two loads or
            // submits cannot overlap from this screen.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A load always calls the account query and then the request query, in that order,
            // because the handler needs both arrays. A submit makes only the processing call.
            try {
                //region Conectar con WebService Asincronico
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSP();
                    GetCuentasSolicitudesSP();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesProcesarSP();
                }
                //endregion
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true on every path, since the SOAP methods already catch their own errors.
            // The handler therefore always runs.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The dialog is dismissed before the handler runs, because the handler may start
            // another task that shows a fresh dialog.
            if (result) {
                //region Procesar
                pDialog.dismiss();
                //endregion

                if (opcionWS.equalsIgnoreCase("Get")) {
                    // Chooses the handler from opcionWS, which still holds the value set before
                    // this task started.
                    GetCuentasSolicitudesSPFinal();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesProcesarSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    //endregion
}
