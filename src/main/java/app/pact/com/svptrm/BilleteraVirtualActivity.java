/*
 * Loads a user's account, terminals and active virtual wallets from a SOAP web service on a
 * background task, then lets the user pick a wallet and go on to a payment screen or read a notice
 * about topping up credit. onCreate reads the connection number and user from the launching
 * intent, sets the shared decimal formats in Util and starts AsyncGetOrigenDatos. Its background
 * step runs the three fetch methods in turn, each filling an array field, and onPostExecute runs
 * GetOrigenDatosFinal on the UI thread. That method checks the arrays, copies wallet values into
 * parallel lists backing the spinner, and either fills the spinner or shows a dialog that closes
 * the activity. The spinner selection sets the chosen-wallet fields that SiguienteActividad
 * forwards to the next activity.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.pact.com.svptrm.Clases.GetBilleterasVirtualesSPResult;
import app.pact.com.svptrm.Clases.GetCuentasSP_Result;
import app.pact.com.svptrm.Clases.GetTerminalesSP_Result;

public class BilleteraVirtualActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Built in LlenarSpinners over alBilleterasVirtualesDescripcion, so each wallet's description
     * is its spinner label and a spinner position is also an index into every al* list.
     */
    private ArrayAdapter<String> adapterBilleterasVirtuales;

    /**
     * Taken from the launching intent, sent as "numeroConexion" in all three SOAP requests and
     * passed on to the payment activity.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;

    private String[] strBilleterasVirtuales;

    /**
     * The chosen-wallet fields are written only by onItemSelected. Until it runs they keep their
     * defaults (0, 0.0 or null), and SiguienteActividad forwards whatever they hold.
     */
    private int billeterasVirtualesId;
    private String billeterasVirtualesCodigo;
    private String billeterasVirtualesDescripcion;
    private double billeterasVirtualesPorcentajeComision;
    private String billeterasVirtualesActivo;
    private int billeterasVirtualesAccesoID;
    private String billeterasVirtualesAccesoClave;
    /**
     * Raw agency grouping value from the "Parametros" preferences. It is sent unchanged to
     * GetBilleterasVirtualesSP, while agrupadorAgenciaIN holds the same value in single quotes for
     * the terminals request.
     */
    private String agrupadorAgencia;
    private String agrupadorAgenciaIN;
    private String agrupadorAgenciaParametros;
    /**
     * Built in onCreate as the quoted text 'Usuario Cajero'. GetTerminalesSP then wraps it in
     * parentheses, giving ('Usuario Cajero').
     */
    private String tipoUsuarioIN;
    /**
     * Seven parallel lists, where index i in each one describes the same wallet.
     * GetOrigenDatosFinal clears and refills them together, so they always have the same length as
     * the spinner adapter.
     */
    private List<Integer> alBilleterasVirtualesId = new ArrayList<Integer>();
    private List<String> alBilleterasVirtualesCodigo = new ArrayList<String>();
    private List<String> alBilleterasVirtualesDescripcion = new ArrayList<String>();
    private List<Double> alBilleterasVirtualesPorcentajeComision = new ArrayList<Double>();
    private List<String> alBilleterasVirtualesActivo = new ArrayList<String>();
    private List<Integer> alBilleterasVirtualesAccesoID = new ArrayList<Integer>();
    private List<String> alBilleterasVirtualesAccesoClave = new ArrayList<String>();

    private ProgressDialog pDialog;
    /**
     * Shared by the three fetch methods, and each call overwrites it with its own response. It
     * only ever holds the last response read.
     */
    private SoapObject resultObject;

    private String TAG = "Response";
    /**
     * Prefix for log lines, loaded from a string resource in onCreate; it stays "" until then.
     */
    private String LogTAG = "";

    /**
     * Both are copied from the first account in GetOrigenDatosFinal, only when Util.ok holds, and
     * are sent as extras to the payment activity.
     */
    private int idCuenta = 0;
    private double saldoCuenta = 0;

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    private Button btnsolicitudcredito;
    private Button btnsolicitudpago;
    private TextView lblaviso;

    private Spinner spbilleterasvirtuales;

    /**
     * Filled by the background fetches. An array stays null if its fetch fails before allocating
     * it, and holds trailing null entries if parsing fails partway through the rows.
     */
    private GetBilleterasVirtualesSPResult[] lstBilleterasVirtuales;
    private GetCuentasSP_Result[] lstCuentas;
    private GetTerminalesSP_Result[] lstTerminales;


    private AsyncGetOrigenDatos taskGetOrigenDatos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate. The launching intent must carry them:
        // getExtras() returns null when there are none, and getInt would then throw.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billetera_virtual);

        // The formats are stored in static Util fields, so every screen that reads them shares
        // these settings. With a comma as the decimal separator and a dot for grouping, 1234.5
        // formats as "$ 1.234,50" and "1.234,50".
        Util.simbolo=new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = this.getResources().getString(R.string.LogTAG);
        // Defaults to "" when the preference is missing. The terminals filter then becomes ('')
        // and the wallets request sends an empty agrupadorAgencia.
        agrupadorAgenciaParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE).getString("AgrupadorAgencia", "");

        spbilleterasvirtuales = (Spinner) findViewById(R.id.spBilleterasVirtuales);

        btnsolicitudcredito = (Button) findViewById(R.id.btnSolicitudCredito);
        btnsolicitudpago = (Button) findViewById(R.id.btnSolicitudPago);
        lblaviso = (TextView) findViewById(R.id.lblAviso);

        // Both buttons go through SiguienteActividad with an action word, which decides between
        // starting the payment screen and showing the credit notice.
        btnsolicitudcredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad("Credito");
            }
        });

        btnsolicitudpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad("Pago");
            }
        });

        tipoUsuarioIN = "'" + "Usuario Cajero" + "'";
        // For example, a stored value of 12 gives '12' here, and GetTerminalesSP sends it as
        // ('12').
        agrupadorAgenciaIN = "'" + agrupadorAgenciaParametros + "'";
        agrupadorAgencia = agrupadorAgenciaParametros;

        // Starts the network load. The views above must already be bound, because
        // GetOrigenDatosFinal uses them when the task finishes.
        progressTask("GetOrigenDatos");

    }

    @Override
    public void onBackPressed() {
        // SalirActividad finishes the activity before the default back handling runs.
        SalirActividad();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, this.getResources().getString(R.string.LogTAG) + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, this.getResources().getString(R.string.LogTAG) + "onResume()");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the wallet spinner is handled, since this activity is the listener. The fields take
        // their values here, including when LlenarSpinners selects position 0.
        if (parent.getId() == R.id.spBilleterasVirtuales) {

            // Position indexes every parallel list, which is valid only while all of them have the
            // same length as the spinner's adapter. The Integer and Double values taken from the
            // lists are unboxed into the int and double fields.
            billeterasVirtualesId = alBilleterasVirtualesId.get(position);
            billeterasVirtualesCodigo = alBilleterasVirtualesCodigo.get(position);
            billeterasVirtualesDescripcion = alBilleterasVirtualesDescripcion.get(position);
            billeterasVirtualesPorcentajeComision = (double) alBilleterasVirtualesPorcentajeComision.get(position);
            billeterasVirtualesActivo = alBilleterasVirtualesActivo.get(position);
            billeterasVirtualesAccesoID = alBilleterasVirtualesAccesoID.get(position);
            billeterasVirtualesAccesoClave = alBilleterasVirtualesAccesoClave.get(position);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A new ProgressDialog is created on every call, before the task that uses it. Only the name
     * "GetOrigenDatos", in any letter case, starts a task; any other name just creates the dialog.
     */
    private void progressTask(String _whoTask){
        pDialog = new ProgressDialog(this);
        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground makes the blocking SOAP calls
     * off the main thread, and onPostExecute returns to the UI thread to update views.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the back key cannot dismiss the dialog while the three requests
            // run.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Each fetch catches and logs its own exceptions, so a failed request shows up later
            // as a null or empty array, not as an exception here.
            try {

                GetOrigenDatos();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always true, so onPostExecute always dismisses the dialog and runs
            // GetOrigenDatosFinal, which finds failures by checking the arrays.
            return true;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                pDialog.dismiss();
                GetOrigenDatosFinal();
            }

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The three calls run one after another, each blocking on the network, and each stores its own
     * array. Because each catches its own errors, a failure in one does not stop the next.
     */
    private void GetOrigenDatos() {
        GetCuentasSP();
        GetTerminalesSP();
        GetBilleterasVirtualesSP();
    }

    /**
     * Builds a SOAP 1.1 request. The dotNet flag tells ksoap2 to serialize it in the style ASP.NET
     * services expect. Each child property of the response is one account row, and its fields are
     * read by name as text and parsed into GetCuentasSP_Result.
     */
    private void GetCuentasSP() {

        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            // "identificacion" is sent as a null property, so only the connection number and the
            // user name select the accounts.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // If the response is not a SoapObject, the cast throws and the catch below logs it,
            // leaving lstCuentas as it was (null on the first load).
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized from the row count before any row is parsed. If row i fails, for
            // example on a missing property or a bad number, the loop stops, the catch logs it,
            // and entries from i onward stay null.
            lstCuentas = new GetCuentasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                GetCuentasSP_Result cuentas = new GetCuentasSP_Result();
                // Integer.parseInt throws NumberFormatException on an empty or decimal text such
                // as "3.0". That ends the loop, and the rest of the array stays empty.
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
                // Double.parseDouble expects a dot as the decimal point whatever the device
                // locale, so "1500.75" parses but "1500,75" throws.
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
        }
    }

    /**
     * Sends zero for id and terminal and empty text for habilitadaDeshabilitada and usuario. It
     * filters only by the parenthesized quoted lists for user type and agency grouping, and stores
     * the rows in lstTerminales.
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
            Request.addProperty("habilitadaDeshabilitada", "");
            Request.addProperty("tipoUsuario", "(" + tipoUsuarioIN + ")");
            Request.addProperty("usuario", "");
            Request.addProperty("agrupadorAgencia", "(" + agrupadorAgenciaIN + ")");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstTerminales = new GetTerminalesSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                GetTerminalesSP_Result oTerminal = new GetTerminalesSP_Result();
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
                // Boolean.parseBoolean never throws: it gives true only for "true" in any letter
                // case, so "1" or "Si" become false.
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
            Log.e(TAG, LogTAG + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Unlike GetTerminalesSP, it sends agrupadorAgencia without quotes or parentheses, and asks
     * only for wallets whose activo is "Si". It has the same partial-parse behaviour: a failing
     * row leaves that entry and later ones null.
     */
    private void GetBilleterasVirtualesSP(){

        try {

            String SOAP_ACTION="http://tempuri.org/GetBilleterasVirtualesSP";
            String METHOD_NAME = "GetBilleterasVirtualesSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("agrupadorAgencia", agrupadorAgencia);
            Request.addProperty("id", 0);
            Request.addProperty("codigo", "");
            Request.addProperty("activo", "Si");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // An empty response gives a zero-length array, which GetOrigenDatosFinal reports as
            // having no wallets.
            lstBilleterasVirtuales = new GetBilleterasVirtualesSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstBilleterasVirtuales.length; i++) {

                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                GetBilleterasVirtualesSPResult oBilleteraVirtual = new GetBilleterasVirtualesSPResult();

                oBilleteraVirtual.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                oBilleteraVirtual.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                oBilleteraVirtual.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                oBilleteraVirtual.PorcentajeComision = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeComision").toString());
                oBilleteraVirtual.Activo = pii.getPrimitiveProperty("Activo").toString();
                oBilleteraVirtual.AccesoID = Integer.parseInt(pii.getPrimitiveProperty("AccesoID").toString());
                oBilleteraVirtual.AccesoClave = pii.getPrimitiveProperty("AccesoClave").toString();

                lstBilleterasVirtuales[i] = oBilleteraVirtual;

            }

            Log.e(TAG, LogTAG+"Registros devueltos por (GetBilleterasVirtualesSP) -> " + lstBilleterasVirtuales.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG+"Error: " + ex.getMessage());
        }

    }

    /**
     * Util.ok starts true and is cleared by either check below. The wallet check runs second, so
     * its message replaces the account message: with no account and no wallets, the user sees "No
     * hay billeteras virtuales".
     */
    private void GetOrigenDatosFinal(){

        Util.ok = true;
        usuarioActivo = "";
        usuarioActivoMotivo = "";
        // Only the first account row is used. A null first entry, left by a failed parse, counts
        // the same as no account.
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }
        if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
            Util.ok = false;
            Util.mensajeMostrar = this.getResources().getString(R.string.msgUsuarioSinCuenta);
        }
        // The buttons are shown and the notice hidden before the outcome is known. On failure the
        // dialog that closes the activity covers them.
        btnsolicitudcredito.setVisibility(View.VISIBLE);
        btnsolicitudcredito.setEnabled(true);
        btnsolicitudpago.setVisibility(View.VISIBLE);
        btnsolicitudpago.setEnabled(true);
        lblaviso.setVisibility(View.GONE);
        if (lstBilleterasVirtuales == null || lstBilleterasVirtuales.length == 0 || lstBilleterasVirtuales[0] == null) {
            Util.ok = false;
            Util.mensajeMostrar = "No hay billeteras virtuales";
        }
        // Reaching this branch means lstCuentas[0] passed the non-null check, so reading its Id
        // and Saldo cannot hit a null entry.
        if (Util.ok) {

            idCuenta = lstCuentas[0].Id;
            saldoCuenta = lstCuentas[0].Saldo;

            // The lists are cleared before they are refilled, so a repeat load does not append
            // duplicates and every list keeps the same length.
            alBilleterasVirtualesId.clear();
            alBilleterasVirtualesCodigo.clear();
            alBilleterasVirtualesDescripcion.clear();
            alBilleterasVirtualesPorcentajeComision.clear();
            alBilleterasVirtualesActivo.clear();
            alBilleterasVirtualesAccesoID.clear();
            alBilleterasVirtualesAccesoClave.clear();

            for (int i = 0; i < lstBilleterasVirtuales.length; i++) {
                // Skips null entries left by a partial parse, in all seven lists at once, so
                // indexes stay aligned. If the array was [A, null], only A is added and the
                // spinner shows one item.
                if (lstBilleterasVirtuales[i] == null) continue;
                alBilleterasVirtualesId.add(lstBilleterasVirtuales[i].Id);
                alBilleterasVirtualesCodigo.add(lstBilleterasVirtuales[i].Codigo);
                alBilleterasVirtualesDescripcion.add(lstBilleterasVirtuales[i].Descripcion);
                alBilleterasVirtualesPorcentajeComision.add(lstBilleterasVirtuales[i].PorcentajeComision);
                // Concatenating with "" turns a null Activo into the text "null", not a null
                // element; AccesoClave below is handled the same way.
                alBilleterasVirtualesActivo.add(lstBilleterasVirtuales[i].Activo + "");
                alBilleterasVirtualesAccesoID.add(lstBilleterasVirtuales[i].AccesoID);
                alBilleterasVirtualesAccesoClave.add(lstBilleterasVirtuales[i].AccesoClave + "");
            }

            LlenarSpinners();

        }else{
            // Passing true makes the dialog's button finish the activity, because the screen
            // cannot work without an account and at least one wallet.
            MessageShow1(true, Util.mensajeMostrar, "", this.getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Rebinds the spinner and gives it a new adapter backed by alBilleterasVirtualesDescripcion.
     * It is reached only when at least one wallet was added, so setSelection(0) always has an item
     * to select.
     */
    private void LlenarSpinners() {

        spbilleterasvirtuales = null;
        adapterBilleterasVirtuales = null;

        spbilleterasvirtuales = (Spinner) findViewById(R.id.spBilleterasVirtuales);
        adapterBilleterasVirtuales = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alBilleterasVirtualesDescripcion);

        adapterBilleterasVirtuales.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spbilleterasvirtuales.setAdapter(adapterBilleterasVirtuales);
        spbilleterasvirtuales.setOnItemSelectedListener(this);
        spbilleterasvirtuales.setSelection(0);

    }

    /**
     * Builds a non-cancelable dialog with a single button. When _finActivity is true, pressing the
     * button also finishes the activity. The calls shown pass "" as the title.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id ) {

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
     * Called from onBackPressed before the default back handling.
     */
    private void SalirActividad() {
        finish();
    }

    /**
     * "Pago" starts the payment screen with the selected wallet's description as its title, its
     * access id and key, and the account id and balance, then finishes this activity. "Credito"
     * only shows an informational dialog and the activity stays open. Any other word does nothing.
     */
    private void SiguienteActividad(String _Accion_) {

        if(_Accion_.equalsIgnoreCase("Pago")) {

            Intent frm = new Intent(this, BilleteraVirtualGenerarPagoActivity.class);

            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", billeterasVirtualesDescripcion);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_idCuenta", idCuenta);
            frm.putExtra("_saldoCuenta", saldoCuenta);
            // These come from the wallet fields set in onItemSelected, so the spinner selection
            // decides which wallet's access data is forwarded.
            frm.putExtra("_accesoID", billeterasVirtualesAccesoID);
            frm.putExtra("_accesoClave", billeterasVirtualesAccesoClave);

            startActivity(frm);
            // Finishing after startActivity removes this screen from the back stack, so leaving
            // the payment screen does not return here.
            finish();
        }else if(_Accion_.equalsIgnoreCase("Credito")){
            Util.mensajeMostrar = "La recarga de saldo debe realizarla desde la aplicación de Resimple.\n\nUna vez en la aplicación de Resimple, debe ir a 'Recargá' y seleccionar el producto 'Pista Central'.\n\nGracias.";
            // Passing false keeps the activity open when the dialog is dismissed, so the user can
            // still choose a payment.
            MessageShow1(false, Util.mensajeMostrar, "", this.getResources().getString(R.string.btnAceptar));
        }

    }

}
