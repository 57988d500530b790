/*
 * Shows a list of terminal or supervisor accounts fetched from a SOAP web service, and lets the
 * user open a row for editing or switch an account between active and inactive. onCreate checks
 * the user's role from the "Parametros" preferences against the "_tipoABM" extra, picks the filter
 * values, sets modalidadWS to "Get" and calls progressTask. The AsyncOrigenDatos task then runs
 * GetCuentasSP and GetTerminalesSP on a worker thread, and GetOrigenDatosFinal on the UI thread
 * checks the account and fills the list. The toggle menu item stores the chosen row's fields, sets
 * modalidadWS to "Set" and runs the same task, which calls SetActivarDesactivarCuentaSP and then
 * SetOrigenDatosFinal, and that reloads with "Get". Both threads read modalidadWS, so it must be
 * assigned before each progressTask call.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnItemClickListener so that LlenarListViewTerminales can register the activity itself
 * as the list's click handler.
 */
public class ABMTerminalesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    /**
     * Holds the task for the current call; progressTask replaces it each time, because an
     * AsyncTask instance can be executed only once.
     */
    private AsyncOrigenDatos taskGetOrigenDatos;
    private ProgressDialog pDialog;
    /**
     * Shared by all three SOAP methods and holds only the most recent response; the methods run
     * one after another on the worker thread.
     */
    private SoapObject resultObject;
    /**
     * Filled on the worker thread and read on the UI thread in GetOrigenDatosFinal; null means the
     * call or its parsing failed, while a zero length means the service returned no rows.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    /**
     * Result rows of the activate/deactivate call; null marks a failure, in the same way as the
     * two arrays above.
     */
    private Clases.SetActivarDesactivarCuentaSP_Result[] lstSetActivarDesactivarCuentaSP_Result;

    /**
     * Either "Get" or "Set"; doInBackground and onPostExecute both branch on it, so its value
     * chooses which pair of methods a task run performs.
     */
    private String modalidadWS="";
    private String TAG = "Response";
    private String LogTAG = "";
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private String _tipoABM;

    /**
     * Backing list of the adapter; list positions match its indexes, so the click and context menu
     * handlers index into it directly.
     */
    private ArrayList<Clases.GetTerminalesSP_Result> alTerminales = new ArrayList<>();
    private ListView lvVista;
    private ABMTerminalesAdapter lvadapter;
    /**
     * Sent to the update screen as "_id"; the "new" menu item sends 0 instead of a row id.
     */
    private int idTerminal = 0;
    private String tipoUsuarioParametros = "";
    /**
     * Raw filter values read from preferences; onCreate copies one of them into agrupadorAgenciaIN
     * according to the user's role.
     */
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String agrupadorAgenciaIN = "";
    private String tipoUsuarioIN = "";
    /**
     * Values taken from the row chosen for the toggle; the worker thread reads them in
     * SetActivarDesactivarCuentaSP, so they are set before the task starts.
     */
    private int idCuenta = 0;
    private String usuarioCuenta = "";
    private int terminal = 0;
    private String accion = "";
    /**
     * Taken from the first account row in GetOrigenDatosFinal; any value other than "Si" blocks
     * the list.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, and the title is set from "_title" straight
        // away.
        Bundle inIntent = getIntent().getExtras();
        this._numeroConexion = inIntent.getInt("_numeroConexion");
        this._title = inIntent.getString("_title");
        this._usuario = inIntent.getString("_usuario");
        this._tipoABM = inIntent.getString("_tipoABM");
        this.setTitle(this._title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abmterminales);

        // Sets shared static formatters in Util with a comma as the decimal sign and a dot for
        // grouping; for example, 1234.5 becomes "$ 1.234,50" with the currency pattern.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
        LogTAG = getResources().getString(R.string.LogTAG);

        // LEER PARAMETROS DE preferencia
        final SharedPreferences prefeParametros = getSharedPreferences("Parametros", 0);
        // An empty default for the user type fails every role check below, so a missing preference
        // ends the screen with a message.
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        boolean ok=true;
        if (ok) {

            // "Terminales" accepts central, cashier and mobile users, and "Supervisores" accepts
            // only central users; any other ABM type is rejected. MessageShow1 with true closes
            // the activity once the user accepts the message.
            if (_tipoABM.equalsIgnoreCase("Terminales")) {
                if (!(tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")
                     || tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")
                     || tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil"))) {
                    ok=false;
                    MessageShow1(true, "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero', 'Usuario Móvil'", "", this.getResources().getString(R.string.btnAceptar));
                }
            } else
            if (_tipoABM.equalsIgnoreCase("Supervisores")) {
                if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                    ok=false;
                    MessageShow1(true, "El usuario no es del tipo 'Usuario Central'", "", this.getResources().getString(R.string.btnAceptar));
                }
            } else {
                ok=false;
                MessageShow1(true, "Tipo de ABM ("+_tipoABM+"), incorrecto", "", this.getResources().getString(R.string.btnAceptar));
            }
        }

        if (ok) {

            // Terminales lists mobile users, and Supervisores lists cashier users. The value keeps
            // its single quotes, and GetTerminalesSP wraps it in parentheses, so the service
            // receives "('Usuario Móvil')".
            if (_tipoABM.equalsIgnoreCase("Terminales")) {
                tipoUsuarioIN = "'Usuario Móvil'";
                // Mobile and cashier users filter by AA_TerminalesIN and central users by
                // AA_SupervisoresIN; the role check above already rejected any other combination.
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                    agrupadorAgenciaIN = aa_TerminalesIN;
                } else
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                    agrupadorAgenciaIN = aa_TerminalesIN;
                } else
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                    agrupadorAgenciaIN = aa_SupervisoresIN;
                }
            } else
            if (_tipoABM.equalsIgnoreCase("Supervisores")) {
                tipoUsuarioIN = "'Usuario Cajero'";
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                    agrupadorAgenciaIN = aa_TerminalesIN;
                } else
                if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                    agrupadorAgenciaIN = aa_SupervisoresIN;
                }
            }

            // Sets the mode first, because the task reads modalidadWS when it runs.
            modalidadWS = "Get";
            this.progressTask();
        }
    }

    /**
     * Only writes a log line.
     */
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
        // finish() is requested before the default back handling; both end this screen.
        SalirActividad();
        super.onBackPressed();
    }

    //*********************************************************************************************************************************************************
    // LISTVIEW *****
    //
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder "no records" row has IdRegistro 0, so tapping it does nothing.
        idTerminal = alTerminales.get(position).IdRegistro;
        if (idTerminal > 0) {
            SiguienteActividad();
        }
    }

    //
    // CONTEXT MENU *****
    //
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_abmterminales, menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The menu info comes from the ListView registered in GetOrigenDatosFinal, so
        // info.position is an index into alTerminales.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int listItemPosition=info.position;

        switch (item.getItemId()) {
            // Consumes the event with no action, which only closes the menu.
            case R.id.item_contextual_Salir_abmterminales:
                return true;
            case R.id.item_contextual_activarDesactivar_terminal:
                // Only central users may switch an account; others get a message with false, which
                // keeps the activity open.
                if (!tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                    MessageShow1(false, "No tiene permisos para realizar la operación", "", this.getResources().getString(R.string.btnAceptar));
                    return true;
                }
                idCuenta                = alTerminales.get(listItemPosition).CuentaId;
                usuarioCuenta           = alTerminales.get(listItemPosition).Usuario;
                terminal                = alTerminales.get(listItemPosition).Terminal;
                // Asks for the opposite of the current state: a row showing "Si" sends "No", and
                // any other value sends "Si".
                accion                  = alTerminales.get(listItemPosition).CuentaUsuarioActivo.equalsIgnoreCase("Si") ? "No" : "Si";
                // The placeholder row has CuentaId 0, so no call is made for it.
                if (idCuenta > 0) {
                    modalidadWS="Set";
                    progressTask();
                }
                return true;
            case R.id.item_contextual_modificar_terminal:
                // As with a tap, a row with IdRegistro 0 does not open the update screen.
                idTerminal = alTerminales.get(listItemPosition).IdRegistro;
                if (idTerminal > 0) {
                    SiguienteActividad();
                }
                return true;
            case R.id.item_contextual_nueva_terminal:
                // Opens the update screen with _id 0 instead of a row id, whatever row was
                // pressed.
                idTerminal = 0;
                SiguienteActividad();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    //*********************************************************************************************************************************************************
    // WEB SERVICE --------------------------------------------------------------------
    //*********************************************************************************************************************************************************

    // LLAMAR AL WEB SERVICE
    private void progressTask() {
            // A new dialog and a new task are created on every call, because the task runs once
            // and its onPreExecute configures this dialog.
            pDialog = new ProgressDialog(this);
            taskGetOrigenDatos = new AsyncOrigenDatos();
            taskGetOrigenDatos.execute();
    }

    // METODOS
    private void GetOrigenDatos() {
        // Accounts are loaded first and terminals second; each method catches its own errors and
        // nulls only its own array, so a failure in the first call does not stop the second.
        GetCuentasSP();
        GetTerminalesSP();
    }
    private void SetOrigenDatos() {
        SetActivarDesactivarCuentaSP();
    }

    // CLASE asincrona
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Runs on the UI thread before the worker starts; the spinner cannot be cancelled, so the
         * user waits until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {}
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        /**
         * Runs on a worker thread. Each SOAP method already catches its own exceptions, and the
         * outer catch only logs anything else. The method returns true on every path, so
         * onPostExecute always goes on to the UI step.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else
                if (modalidadWS.equalsIgnoreCase("Set")) {
                    SetOrigenDatos();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        protected void onProgressUpdate(Integer... integers) {}

        /**
         * Runs on the UI thread, which is required because the Final methods touch views and
         * dialogs; the spinner is dismissed before any message or list is shown.
         */
        protected void onPostExecute(Boolean res) {
            if (res) {
                pDialog.dismiss();
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else
                if (modalidadWS.equalsIgnoreCase("Set")) {
                    SetOrigenDatosFinal();
                }
            }
        }

        protected void onCancelled() {}
    }

    // WS -> GetCuentasSP
    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            // Builds a SOAP 1.1 request whose properties are named after the service method's
            // parameters; the dotNet flag makes ksoap2 encode it in the form .NET asmx services
            // expect.
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            // Blocking network call; it is safe here only because this method runs inside
            // doInBackground.
            transport.call(SOAP_ACTION, soapEnvelope);

            // The response has one child object per account. Each field is read by name, so a
            // missing field, or text that is not numeric where a number is parsed, throws; the
            // catch then nulls the whole array and drops any rows already parsed.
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
            // null tells GetOrigenDatosFinal that the call failed, which is reported differently
            // from an empty result.
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    // WS -> GetTerminalesSP
    private void GetTerminalesSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
            String METHOD_NAME = "GetTerminalesSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Only tipoUsuario and agrupadorAgencia carry values from this screen; the other
            // parameters are sent as 0 or empty strings.
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "");
            // Both lists are wrapped in parentheses here; for example, agrupadorAgenciaIN "1,2"
            // would be sent as "(1,2)".
            Request.addProperty("tipoUsuario", "("+tipoUsuarioIN+")");
            Request.addProperty("usuario", "");
            Request.addProperty("agrupadorAgencia", "("+agrupadorAgenciaIN+")");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Same parsing pattern as GetCuentasSP. Boolean.parseBoolean returns true only for
            // "true" in any letter case, so any other text reads as false.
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
            // A failure here leaves lstTerminales null; GetOrigenDatosFinal treats that as zero
            // rows, not as an error.
            lstTerminales = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Gates the list on the first account row: a null array shows a load error, an empty one shows
     * msgUsuarioSinCuenta, and a UsuarioActivo other than "Si" shows the server's
     * UsuarioActivoMotivo. Each of these messages closes the activity when accepted.
     */
    private void GetOrigenDatosFinal() {
        boolean ok=true;
        String mensajeMostrar = "";
        usuarioActivo = "";
        usuarioActivoMotivo = "";
        if (lstCuentas != null && lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }
        if (lstCuentas == null || lstCuentas.length == 0) {
            ok = false;
            mensajeMostrar = (lstCuentas == null) ? "Error al obtener los datos de la cuenta" : getResources().getString(R.string.msgUsuarioSinCuenta);
        } else
        if (!usuarioActivo.equalsIgnoreCase("Si")) {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }
        if (ok) {
            // Clearing first lets a reload after a toggle rebuild the list instead of appending to
            // it.
            this.alTerminales.clear();
            // The null check in the loop condition turns a failed terminals call into an empty
            // list. Each row is copied into a new object field by field, so every field of the
            // result class must be listed here to reach the adapter.
            for (int i = 0; lstTerminales != null && i < lstTerminales.length; i++) {
                Clases.GetTerminalesSP_Result oTerminal = new Clases.GetTerminalesSP_Result();
                oTerminal.IdRegistro                    = lstTerminales[i].IdRegistro;
                oTerminal.Terminal                      = lstTerminales[i].Terminal;
                oTerminal.Nombre                        = lstTerminales[i].Nombre;
                oTerminal.AltaBaja                      = lstTerminales[i].AltaBaja;
                oTerminal.HabilitadaDeshabilitada       = lstTerminales[i].HabilitadaDeshabilitada;
                oTerminal.Observaciones                 = lstTerminales[i].Observaciones;
                oTerminal.TipoUsuario                   = lstTerminales[i].TipoUsuario;
                oTerminal.Usuario                       = lstTerminales[i].Usuario;
                oTerminal.Password                      = lstTerminales[i].Password;
                oTerminal.ProximoComprobanteCaja        = lstTerminales[i].ProximoComprobanteCaja;
                oTerminal.TopeImporteCancelados         = lstTerminales[i].TopeImporteCancelados;
                oTerminal.TopeImportePagos              = lstTerminales[i].TopeImportePagos;
                oTerminal.DescripcionCorta              = lstTerminales[i].DescripcionCorta;
                oTerminal.AgrupadorAgencia              = lstTerminales[i].AgrupadorAgencia;

                oTerminal.ImpuestoVentaPorcentajeLDCSE  = lstTerminales[i].ImpuestoVentaPorcentajeLDCSE;
                oTerminal.ImpuestoPagosPorcentajeLDCSE  = lstTerminales[i].ImpuestoPagosPorcentajeLDCSE;

                oTerminal.BolSorCantidadBoletosActivo   = lstTerminales[i].BolSorCantidadBoletosActivo;
                oTerminal.BolSorCantidadBoletos         = lstTerminales[i].BolSorCantidadBoletos;
                oTerminal.BolSorCantidadBoletosTope     = lstTerminales[i].BolSorCantidadBoletosTope;
                oTerminal.BolSorCantidadBoletosImporte  = lstTerminales[i].BolSorCantidadBoletosImporte;
                oTerminal.BolSorCantidadBoletosProximo  = lstTerminales[i].BolSorCantidadBoletosProximo;

                oTerminal.BolSorImporteAcumuladoActivo  = lstTerminales[i].BolSorImporteAcumuladoActivo;
                oTerminal.BolSorImporteAcumulado        = lstTerminales[i].BolSorImporteAcumulado;
                oTerminal.BolSorImporteAcumuladoTope    = lstTerminales[i].BolSorImporteAcumuladoTope;
                oTerminal.BolSorImporteAcumuladoImporte = lstTerminales[i].BolSorImporteAcumuladoImporte;
                oTerminal.BolSorImporteAcumuladoProximo = lstTerminales[i].BolSorImporteAcumuladoProximo;

                oTerminal.BolSorImporteBoletoActivo     = lstTerminales[i].BolSorImporteBoletoActivo;
                oTerminal.BolSorImporteBoleto           = lstTerminales[i].BolSorImporteBoleto;
                oTerminal.BolSorImporteBoletoTope       = lstTerminales[i].BolSorImporteBoletoTope;
                oTerminal.BolSorImporteBoletoImporte    = lstTerminales[i].BolSorImporteBoletoImporte;
                oTerminal.BolSorImporteBoletoProximo    = lstTerminales[i].BolSorImporteBoletoProximo;

                oTerminal.SportTipoDividendo            = lstTerminales[i].SportTipoDividendo;
                oTerminal.CuentaId                      = lstTerminales[i].CuentaId;
                oTerminal.CuentaUsuarioActivo           = lstTerminales[i].CuentaUsuarioActivo;
                oTerminal.CuentaNombre                  = lstTerminales[i].CuentaNombre;
                oTerminal.CuentaApellido                = lstTerminales[i].CuentaApellido;
                oTerminal.CuentaDocumentoTipo           = lstTerminales[i].CuentaDocumentoTipo;
                oTerminal.CuentaDocumentoNumero         = lstTerminales[i].CuentaDocumentoNumero;
                oTerminal.CuentaEmail                   = lstTerminales[i].CuentaEmail;
                oTerminal.CuentaSaldo                   = lstTerminales[i].CuentaSaldo;
                alTerminales.add(oTerminal);
            }
            // With no rows, a single placeholder row is added whose IdRegistro and CuentaId are 0,
            // so the tap, modify and toggle handlers all skip it; the "new" menu item still works
            // from it.
            if (this.alTerminales.size() == 0) {
                Clases.GetTerminalesSP_Result oTerminal = new Clases.GetTerminalesSP_Result();
                oTerminal.IdRegistro = 0;
                oTerminal.Terminal   = 9999;
                oTerminal.Nombre     = "*** No hay registros ***";
                oTerminal.Usuario    = "S/D";
                oTerminal.CuentaUsuarioActivo = "Si";
                oTerminal.AgrupadorAgencia = "S/D";
                oTerminal.CuentaId   = 0;
                this.alTerminales.add(oTerminal);
            }
            // The adapter is rebuilt before the context menu is registered, because registration
            // needs the ListView that LlenarListViewTerminales looks up.
            LlenarListViewTerminales();
            registerForContextMenu(lvVista);
        } else {
            MessageShow1(true, mensajeMostrar, "", this.getResources().getString(R.string.btnAceptar));
        }
    }

    // WS -> SetActivarDesactivarCuentaSP
    private void SetActivarDesactivarCuentaSP() {
        String SOAP_ACTION = "http://tempuri.org/SetActivarDesactivarCuentaSP";
        String METHOD_NAME = "SetActivarDesactivarCuentaSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            // Sends the selected row's account id, user and terminal with accion "Si" or "No",
            // which was chosen in onContextItemSelected.
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("idCuenta", idCuenta);
            Request.addProperty("usuarioCuenta", usuarioCuenta);
            Request.addProperty("terminal", terminal);
            Request.addProperty("accion", accion);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Each response row carries ErrorCode and Error; SetOrigenDatosFinal looks only at the
            // first row.
            lstSetActivarDesactivarCuentaSP_Result = new Clases.SetActivarDesactivarCuentaSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < this.lstSetActivarDesactivarCuentaSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.SetActivarDesactivarCuentaSP_Result reg = new Clases.SetActivarDesactivarCuentaSP_Result();
                reg.ErrorCode  = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                reg.Error      = pii.getPrimitiveProperty("Error").toString();
                lstSetActivarDesactivarCuentaSP_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBSetUsuariosSP) -> " + lstSetActivarDesactivarCuentaSP_Result.length);
        } catch (Exception ex) {
            // null makes SetOrigenDatosFinal show the retry message.
            lstSetActivarDesactivarCuentaSP_Result = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Uses the static Util.ok and Util.mensajeMostrar as scratch state. A null or empty result
     * asks the user to retry, and an ErrorCode of -1 shows the server's Error text; any other code
     * counts as success. On success it shows, for example, "Cuenta desactivada !!!" when accion
     * was "No", then sets "Get" and reloads so the row shows its new state.
     */
    private void SetOrigenDatosFinal() {
        Util.ok                = true;

        if (lstSetActivarDesactivarCuentaSP_Result == null || lstSetActivarDesactivarCuentaSP_Result.length == 0) {
            Util.ok            = false;
            Util.mensajeMostrar = "No se pudieron actualizar los datos. Inténtelo nuevamente";
        } else
        if (lstSetActivarDesactivarCuentaSP_Result[0].ErrorCode == -1) {
            Util.ok             = false;
            Util.mensajeMostrar = lstSetActivarDesactivarCuentaSP_Result[0].Error;
        }

        if (Util.ok) {
            if (!accion.equalsIgnoreCase("Si")) {
                Util.mensajeMostrar = "Cuenta desactivada !!!";
            } else {
                Util.mensajeMostrar = "Cuenta activada !!!";
            }
            MessageShow1(false, Util.mensajeMostrar, "", this.getResources().getString(R.string.btnAceptar));
            // The confirmation dialog and the reload spinner are both shown; the spinner runs
            // while the dialog waits for its button.
            modalidadWS = "Get";
            progressTask();
        } else {
            // On failure the list is left as it was, and no reload happens.
            MessageShow1(false, Util.mensajeMostrar, "", this.getResources().getString(R.string.btnAceptar));
        }
    }

    //*********************************************************************************************************************************************************
    // METODOS *****
    //

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Builds a dialog that cannot be dismissed by tapping outside it and has a single button.
        // Passing true finishes the activity when the button is pressed; this is used for role and
        // load errors. Passing false keeps it open, as for the toggle messages.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
               .setCancelable(false)
               .setTitle(_title)
               .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                       if (_finActivity) {
                           ABMTerminalesActivity.this.finish();
                       }
                   }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ends the screen without returning a result.
     */
    private void SalirActividad() {
        finish();
    }

    private void SiguienteActividad() {
        // Passes on the connection, title, user and ABM type received in onCreate, plus the chosen
        // id. finish() removes this list from the back stack, so if it is opened again a new
        // onCreate reloads it.
        final Intent frm = new Intent(this, ABMTerminalesUpdateActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title"         , _title);
        frm.putExtra("_usuario"       , _usuario);
        frm.putExtra("_id", idTerminal);
        frm.putExtra("_tipoABM", _tipoABM);
        startActivity(frm);
        finish();
    }

    /**
     * Finds the ListView again and attaches a new adapter over alTerminales on every load, so the
     * list always matches the rows just fetched; the activity is set as the item-click listener
     * each time.
     */
    private void LlenarListViewTerminales() {
        this.lvVista = null;
        this.lvadapter = null;
        this.lvVista = (ListView)findViewById(R.id.lvVista);
        this.lvadapter = new ABMTerminalesAdapter(this, this.alTerminales);
        this.lvVista.setAdapter(this.lvadapter);
        this.lvVista.setOnItemClickListener(this);
    }

}
