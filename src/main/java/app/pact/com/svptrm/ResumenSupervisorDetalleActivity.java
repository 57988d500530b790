/*
 * Shows a detailed cash breakdown for one supervisor over a date range. onCreate reads intent
 * extras and the "Parametros" preferences, then progressTask starts AsyncTarea. Its background
 * step calls the SOAP method GetCuentasMovimientosSP, which fills lstCuentasMovimientos;
 * afterwards onPostExecute runs GetOrigenDatosFinal on the UI thread. That method turns the raw
 * rows and the precomputed amounts from the extras into one flat display list (section headers,
 * per-user totals, movements and footers) for ResumenSupervisorDetalleAdapter. opcionWS must be
 * "Get" in both phases, and the print button stays hidden until a load succeeds.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.pact.com.svptrm.Clases.GetCuentasMovimientosSPResult;
import app.pact.com.svptrm.Clases.UsuarioTotales;

/**
 * Implements OnItemClickListener so that LlenarListViewCuentasMovimientos can register this
 * activity on the list; the handler below does nothing.
 */
public class ResumenSupervisorDetalleActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener{
    /**
     * Tag used for every Log call here; LogTAG is loaded from a string resource in onCreate and
     * prefixed to each message.
     */
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Raw SOAP response body from the last GetCuentasMovimientosSP call; only that method reads
     * it.
     */
    private SoapObject resultObject = null;

    //Parametros
    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";
    /**
     * Split form of CC_CajaInicialIdConceptosIN. GetOrigenDatosFinal compares each supervisor
     * row's IdConcepto with every entry to decide which rows go into the opening-cash section.
     */
    private String[] a_cc_CajaInicialIdConceptosIN;
    private String idUsuarioString = "";
    /**
     * Stays 0 when the IdUsuario preference is empty.
     */
    private int idUsuario = 0;
    private String entidadInstaladaParametros = "";
    private String agrupadorAgenciaParametros = "";
    private String idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros = 0;
    //************************************

    //Atributos Bundle extras
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private String _strFecha1;
    private String _strFecha2;
    private String _supervisorUsuario;
    private String _supervisorDescripcion;
    private String _fecha1;
    private String _fecha2;
    /**
     * These amounts arrive already computed in the extras. The UltimoCierre values open a section
     * as its first row, and the Informe values close it as a "Footer" row; none of them is
     * recalculated from the service rows.
     */
    private double _importeAperturaUltimoCierre;
    private double _saldoCajeroUltimoCierre;
    private double _saldoClientesUltimoCierre;
    private double _importeTotalUltimoCierre;
    private double _importeAperturaInforme;
    private double _saldoCajeroInforme;
    private double _saldoClientesInforme;
    private double _importeTotalInforme;

    /**
     * Sent to the service wrapped in parentheses, so a value of 3,5 goes out as (3,5) in
     * agrupadorAgenciaIN.
     */
    private String _agrupadorAgenciaSupervisorIN;
    //************************************

    //Variables GetCuentasMovimientosSP
    private GetCuentasMovimientosSPResult[] lstCuentasMovimientos;
    /**
     * Display list, cleared and rebuilt on every GetOrigenDatosFinal run. Composicion marks the
     * row kind: "" for a plain line, "Footer" for a section total, "TituloCliente" for a user
     * heading.
     */
    private ArrayList<GetCuentasMovimientosSPResult> alCuentasMovimientos = new ArrayList<GetCuentasMovimientosSPResult>();
    //****************************************

    //Variables UsuarioTotales
    private ArrayList<UsuarioTotales> alUsuarioTotales = new ArrayList<UsuarioTotales>();
    //************************************

    private AsyncTarea task;
    /**
     * Created in progressTask before the task runs, because onPreExecute configures and shows this
     * instance.
     */
    private ProgressDialog pDialog;
    /**
     * Selects the work in both doInBackground and onPostExecute; only "Get" is handled, and any
     * other value makes the task do nothing.
     */
    private String opcionWS = "";

    /**
     * Hidden in onCreate and made visible only after GetOrigenDatosFinal has filled the list.
     */
    private Button btnimprimir;
    private Button btnsalir;
    private String mensajeMostrar = "";

    private TextView lbltitulo;
    private EditText txtfecha;
    private EditText txtfecha2;
    private EditText txtsupervisor;

    private ListView lvResumenDetalle;
    private ResumenSupervisorDetalleAdapter lvResumenDetalleAdapter;

    /**
     * ORDER BY clause passed to the service. Rows must be grouped by user, because both passes in
     * GetOrigenDatosFinal detect a new user only by comparing with the previous row. Style 112 of
     * CONVERT gives yyyymmdd, so within a user the rows are sorted by day, then by Id.
     */
    private String orderByCuentasMovimientos = "cu.Usuario, CONVERT(varchar(50),cm.Fecha,112), cm.Id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Obtener atributos bundle extras
        Bundle inIntent = getIntent().getExtras();
        // Extras from the launching screen. String keys that are absent come back null, and double
        // keys come back 0.0.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _strFecha1 = inIntent.getString("_strFecha1");
        _strFecha2 = inIntent.getString("_strFecha2");
        _supervisorUsuario = inIntent.getString("_supervisorUsuario");
        _supervisorDescripcion = inIntent.getString("_supervisorDescripcion");
        _fecha1 = inIntent.getString("_fecha1");
        _fecha2 = inIntent.getString("_fecha2");
        _agrupadorAgenciaSupervisorIN = inIntent.getString("_agrupadorAgenciaSupervisorIN");
        _importeAperturaUltimoCierre = inIntent.getDouble("_importeAperturaUltimoCierre");
        _saldoCajeroUltimoCierre = inIntent.getDouble("_saldoCajeroUltimoCierre");
        _saldoClientesUltimoCierre = inIntent.getDouble("_saldoClientesUltimoCierre");
        _importeTotalUltimoCierre = inIntent.getDouble("_importeTotalUltimoCierre");
        _importeAperturaInforme = inIntent.getDouble("_importeAperturaInforme");
        _saldoCajeroInforme = inIntent.getDouble("_saldoCajeroInforme");
        _saldoClientesInforme = inIntent.getDouble("_saldoClientesInforme");
        _importeTotalInforme = inIntent.getDouble("_importeTotalInforme");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_supervisor_detalle);

        //Formatos numericos
        Util.simbolo = new DecimalFormatSymbols();
        // These formatters are static fields on Util, so setting them here also changes formatting
        // for any other code that uses Util. With a comma as the decimal separator and a dot for
        // grouping, 1234.5 becomes "$ 1.234,50" with the currency pattern and "1.234,50" without
        // it.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00",Util.simbolo);

        //Identificador de actividad en pantalla
        LogTAG = this.getResources().getString(R.string.LogTAG);

        //Obtener parametros
        SharedPreferences prefeParametros;
        // Private preferences file; every key read below defaults to "" when missing.
        prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);

        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");

        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        cc_CajaInicialIdConceptosIN = prefeParametros.getString("CC_CajaInicialIdConceptosIN", "");
        // Every non-empty entry must parse as an int once rows come back, because GetOrigenDatosFinal calls
        // Integer.parseInt on each one. An empty preference splits into a single empty entry.
        a_cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.split(",");

        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        // Parsed only when present. A non-numeric stored value would throw NumberFormatException
        // out of onCreate.
        if (!idUsuarioString.isEmpty()) {
            idUsuario = Integer.parseInt(idUsuarioString);
        };

        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");

        agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");

        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty()) {
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);
        };
        //**********************************

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        // findViewById must run after setContentView, or these lookups find nothing.
        txtfecha = (EditText) findViewById(R.id.txtFecha);
        txtfecha2 = (EditText) findViewById(R.id.txtFecha2);
        txtsupervisor = (EditText) findViewById(R.id.txtSupervisor);

        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);

        //Asignacion de valores a la pantalla
        lbltitulo.setText(_title);
        // The date fields show the display strings _strFecha1/_strFecha2, while the service
        // request uses _fecha1/_fecha2.
        txtfecha.setText(_strFecha1);
        txtfecha2.setText(_strFecha2);
        txtsupervisor.setText(_supervisorDescripcion);
        //************************************

        btnimprimir.setVisibility(View.GONE);

        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });
        // Printing only shows an untitled notice whose OK button leaves the screen open.
        btnimprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mensajeMostrar = "Impresión no disponible";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

        // Set before progressTask, so the background and post-execute phases both take the Get
        // branch.
        opcionWS = "Get";

        // Runs on each onCreate, so every creation of the activity queries the service again.
        progressTask();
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
        // SalirActividad finishes the activity before the default back handling runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    // ProgressTask
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Runs on the UI thread inside execute(). The spinner is non-cancelable, so the user
         * cannot dismiss it while the call is running; the cancel listener is empty.
         */
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(ResumenSupervisorDetalleActivity.this.getResources()
                    .getString(R.string.msgConexionWS));
            pDialog.show();
        }

        /**
         * Runs on a worker thread. Exceptions are printed and swallowed, and true is returned
         * regardless. A failed load therefore shows up later only as lstCuentasMovimientos being
         * null.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Back on the UI thread, which GetOrigenDatosFinal needs because it touches views and
         * builds the adapter. The dialog is dismissed before the list is built.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
            }
        }

        protected void onCancelled() {
        }
    };

    /**
     * The dialog must exist before execute(), because execute() calls onPreExecute at once on this
     * thread.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }
    // ***********************************

    private void GetOrigenDatos() {
        //Obtener los registros devueltos por el servicio web
        //----------------------------------------------------
        GetCuentasMovimientosSP();
        //----------------------------------------------------
    }

    /**
     * Builds a SOAP 1.1 request and posts it to the URL held in a string resource. Each child
     * property of the response is read as one row and parsed field by field into
     * GetCuentasMovimientosSPResult. Any failure, whether network, a missing field or a bad number
     * or date, is logged and leaves lstCuentasMovimientos null, so one bad row discards the whole
     * result.
     */
    private void GetCuentasMovimientosSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosSP";
            String METHOD_NAME = "GetCuentasMovimientosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = this.getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // usuarioCuentaIN and tipoUsuarioIN are sent empty and idCuentasCajas as 0. The dates
            // are the raw _fecha1/_fecha2 extras.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("usuarioCuentaIN", "");
            Request.addProperty("fecha", _fecha1);
            Request.addProperty("fecha2", _fecha2);
            Request.addProperty("tipoUsuarioIN", "");
            Request.addProperty("agrupadorAgenciaIN", "(" + _agrupadorAgenciaSupervisorIN + ")");
            Request.addProperty("idCuentasCajas", 0);
            Request.addProperty("orderBy", orderByCuentasMovimientos);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2 flag for .NET-style services: request elements are written
            // namespace-qualified and without type attributes.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            @SuppressWarnings("deprecation")
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentasMovimientos = null;
            // Sized by the number of response rows, so an empty response yields a zero-length
            // array rather than null. GetOrigenDatosFinal then still builds its fixed header and
            // footer rows.
            lstCuentasMovimientos = new GetCuentasMovimientosSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                GetCuentasMovimientosSPResult oReg = new GetCuentasMovimientosSPResult();
                oReg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // Uses the shared Util date formatter; a date it cannot parse aborts the whole
                // load through the catch below.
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
                lstCuentasMovimientos[i] = oReg;
            }
            // Logs the row count for diagnostics.
            Log.i(TAG, LogTAG + "Registros devueltos por (lstCuentasMovimientos) -> " + String.valueOf(lstCuentasMovimientos.length));
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstCuentasMovimientos = null;
        }
    }

    /**
     * Builds alCuentasMovimientos in a fixed order. First the opening-cash section: its header,
     * the supervisor's configured-concept rows and a footer. Next the supervisor-balance section:
     * its header, every supervisor row and a footer. Then one group per other user with title,
     * totals and movements. Last come the client-balance and total footers. Every fixed header and
     * footer row takes its amount from the extras.
     */
    private void GetOrigenDatosFinal() {
        boolean origenLleno = true;
        //Verificar que el servicio web devolvió registros
        //------------------------------------------
        if (lstCuentasMovimientos == null) {
            origenLleno = false;
        }
        //------------------------------------------

        if (origenLleno) {
            //Cargar información en mecanismos de origenDatos
            alCuentasMovimientos.clear();
            // First row of the opening-cash section, holding the last close's opening amount.
            GetCuentasMovimientosSPResult oReg;
            oReg = new GetCuentasMovimientosSPResult();
            oReg.Composicion = "";
            oReg.DescripcionConcepto = "Caja inicial último cierre";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _importeAperturaUltimoCierre;
            alCuentasMovimientos.add(oReg);
            //cargar caja inicial por usuario
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                boolean esConceptoCajaInicialIdConceptosIN = false;
                //concepto de caja inicial
                for (int iconcepto = 0; iconcepto < a_cc_CajaInicialIdConceptosIN.length; iconcepto++) {
                    if (!a_cc_CajaInicialIdConceptosIN[iconcepto].isEmpty()
                            && lstCuentasMovimientos[i].IdConcepto == Integer.parseInt(a_cc_CajaInicialIdConceptosIN[iconcepto])) {
                        esConceptoCajaInicialIdConceptosIN = true;
                        break;
                    };
                };
                // User matching is case-insensitive here and in every later comparison.
                if ((lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(_supervisorUsuario)) && (esConceptoCajaInicialIdConceptosIN)) {
                    oReg = new GetCuentasMovimientosSPResult();
                    oReg.Composicion = "";
                    oReg.DescripcionConcepto = lstCuentasMovimientos[i].DescripcionConcepto;
                    oReg.DescripcionMovimiento = lstCuentasMovimientos[i].DescripcionMovimiento;
                    oReg.Importe = lstCuentasMovimientos[i].Importe;
                    alCuentasMovimientos.add(oReg);
                };
            };
            //cargar footer de caja inicial
            oReg = new GetCuentasMovimientosSPResult();
            oReg.Composicion = "Footer";
            oReg.DescripcionConcepto = "Caja inicial";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _importeAperturaInforme;
            alCuentasMovimientos.add(oReg);

            //cargar información del saldo del supervisor
            oReg = new GetCuentasMovimientosSPResult();
            oReg.Composicion = "";
            oReg.DescripcionConcepto = "Saldo Supervisor/Cajero últ.cierre";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _saldoCajeroUltimoCierre;
            alCuentasMovimientos.add(oReg);
            // Every supervisor row is listed here, so a supervisor row with a configured concept
            // appears in both this section and the opening-cash section.
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                if (lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(_supervisorUsuario)) {
                    oReg = new GetCuentasMovimientosSPResult();
                    oReg.Composicion = "";
                    oReg.DescripcionConcepto = lstCuentasMovimientos[i].DescripcionConcepto;
                    oReg.DescripcionMovimiento = lstCuentasMovimientos[i].DescripcionMovimiento;
                    oReg.Importe = lstCuentasMovimientos[i].Importe;
                    alCuentasMovimientos.add(oReg);
                };
            };
            //cargar footer de saldo del supervisor
            oReg = new GetCuentasMovimientosSPResult();
            oReg.Composicion = "Footer";
            oReg.DescripcionConcepto = "Saldo Supervisor/Cajero";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _saldoCajeroInforme;
            alCuentasMovimientos.add(oReg);

            //Obtener totales programaticamente
            String stringUsuarioCorte = "";
            // First pass: a control break over the non-supervisor rows builds one UsuarioTotales
            // per user. Tracing A(500, 10), A(700, 4), B(500, 2) gives A with Venta 10 and Pago 4,
            // and B with Venta 2. Rows with any other Concepto add to no total, and supervisor
            // rows neither add nor break a group.
            double importeVentaTotal = 0;
            double importeCancelaTotal = 0;
            double importePagoTotal = 0;

            alUsuarioTotales.clear();
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                if (!lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(_supervisorUsuario)) {
                    if (!lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(stringUsuarioCorte)) {
                        // Saves the previous user's totals only once a user has been seen, so the
                        // first non-supervisor row starts a group without saving anything.
                        if (!stringUsuarioCorte.isEmpty()) {
                            //guardar total del usuario
                            UsuarioTotales oRegUsuarioT = new UsuarioTotales();
                            oRegUsuarioT.Usuario = stringUsuarioCorte;
                            oRegUsuarioT.Venta = importeVentaTotal;
                            oRegUsuarioT.Cancela = importeCancelaTotal;
                            oRegUsuarioT.Pago = importePagoTotal;
                            alUsuarioTotales.add(oRegUsuarioT);
                        }
                        //cambio de usuario, iniciar totales y usuario de corte
                        importeVentaTotal = 0;
                        importeCancelaTotal = 0;
                        importePagoTotal = 0;
                        stringUsuarioCorte = lstCuentasMovimientos[i].Usuario;
                    };
                    //totalizar
                    if (lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("500")) {
                        importeVentaTotal = importeVentaTotal + lstCuentasMovimientos[i].Importe;
                    } else if (lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("600")) {
                        importeCancelaTotal = importeCancelaTotal + lstCuentasMovimientos[i].Importe;
                    } else if (lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("700")) {
                        importePagoTotal = importePagoTotal + lstCuentasMovimientos[i].Importe;
                    };
                };
            };
            // The last group is still pending when the loop ends, so it is saved here. If there
            // are no non-supervisor rows, nothing is added.
            if (!stringUsuarioCorte.isEmpty()) {
                //guardar total del ultimo usuario
                UsuarioTotales oRegUsuarioT = new UsuarioTotales();
                oRegUsuarioT.Usuario = stringUsuarioCorte;
                oRegUsuarioT.Venta = importeVentaTotal;
                oRegUsuarioT.Cancela = importeCancelaTotal;
                oRegUsuarioT.Pago = importePagoTotal;
                alUsuarioTotales.add(oRegUsuarioT);
            };

            //Cargar información de cuentas y movimientos y totales de cada usuario
             stringUsuarioCorte = "";
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                if (!lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(_supervisorUsuario)) {
                    //verificar quiebre por cambio de usuario
                    if (!lstCuentasMovimientos[i].Usuario.equalsIgnoreCase(stringUsuarioCorte)) {
                        if (!stringUsuarioCorte.isEmpty()) {
                            //no es el primer registro
                        }
                        //cambio de usuario
                        stringUsuarioCorte = lstCuentasMovimientos[i].Usuario;
                        //cargar titulo del usuario y caja

                        oReg = new GetCuentasMovimientosSPResult();
                        oReg.Composicion = "TituloCliente";
                        oReg.DescripcionConcepto = lstCuentasMovimientos[i].Usuario+" - "+lstCuentasMovimientos[i].TerminalNombre;
                        oReg.DescripcionMovimiento = "";
                        oReg.Importe = 0;
                        alCuentasMovimientos.add(oReg);
                        //cargar totales por usuario caja
                        for (int j = 0; j < alUsuarioTotales.size(); j++){
                            if (alUsuarioTotales.get(j).Usuario.equalsIgnoreCase(lstCuentasMovimientos[i].Usuario)) {
                                if (alUsuarioTotales.get(j).Venta != 0) {
                                    oReg = new GetCuentasMovimientosSPResult();
                                    oReg.Composicion = "";
                                    oReg.DescripcionConcepto = "Total venta";
                                    oReg.DescripcionMovimiento = "";
                                    oReg.Importe = alUsuarioTotales.get(j).Venta;
                                    alCuentasMovimientos.add(oReg);
                                };
                                if (alUsuarioTotales.get(j).Cancela != 0) {
                                    oReg = new GetCuentasMovimientosSPResult();
                                    oReg.Composicion = "";
                                    oReg.DescripcionConcepto = "Total cancela";
                                    oReg.DescripcionMovimiento = "";
                                    oReg.Importe = alUsuarioTotales.get(j).Cancela;
                                    alCuentasMovimientos.add(oReg);
                                };
                                if (alUsuarioTotales.get(j).Pago != 0) {
                                    oReg = new GetCuentasMovimientosSPResult();
                                    oReg.Composicion = "";
                                    oReg.DescripcionConcepto = "Total pago";
                                    oReg.DescripcionMovimiento = "";
                                    oReg.Importe = alUsuarioTotales.get(j).Pago;
                                    alCuentasMovimientos.add(oReg);
                                };
                            };
                        };
                    };
                    //cargar Movimientos que son exclusivos para usuarios
                    if (!lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("500")) {
                        if (!lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("600")){
                            if (!lstCuentasMovimientos[i].Concepto.equalsIgnoreCase("700")) {
                                oReg = new GetCuentasMovimientosSPResult();
                                oReg.Composicion = "";
                                oReg.DescripcionConcepto = lstCuentasMovimientos[i].DescripcionConcepto;
                                oReg.DescripcionMovimiento = lstCuentasMovimientos[i].DescripcionMovimiento;
                                oReg.Importe = lstCuentasMovimientos[i].Importe;
                                alCuentasMovimientos.add(oReg);
                            };
                        };
                    };
                };
            };

            //cargar footer de saldos clientes
            oReg = new GetCuentasMovimientosSPResult();
            // The two closing footers also come from the extras, not from the rows.
            oReg.Composicion = "Footer";
            oReg.DescripcionConcepto = "Saldo clientes";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _saldoClientesInforme;
            alCuentasMovimientos.add(oReg);

            //cargar totales de la caja
            oReg = new GetCuentasMovimientosSPResult();
            oReg.Composicion = "Footer";
            oReg.DescripcionConcepto = "Total caja";
            oReg.DescripcionMovimiento = "";
            oReg.Importe = _importeTotalInforme;
            alCuentasMovimientos.add(oReg);


            //llenar listview
            LlenarListViewCuentasMovimientos();

            //Activar botón imprimir
            btnimprimir.setVisibility(View.VISIBLE);

        } else {
            // Reached when no response was loaded.
            mensajeMostrar = "No se pudo obtener la información del servicio";
            // Passes false, so the screen stays open with no list and the print button still
            // hidden.
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Creates a new adapter on each call. The adapter receives both the raw service array and the
     * display list.
     */
    private void LlenarListViewCuentasMovimientos() {
        lvResumenDetalle = null;
        lvResumenDetalleAdapter = null;

        lvResumenDetalle = (ListView) findViewById(R.id.lvResumenDetalle);
        lvResumenDetalleAdapter = new ResumenSupervisorDetalleAdapter(this, lstCuentasMovimientos, alCuentasMovimientos);
        lvResumenDetalle.setAdapter(lvResumenDetalleAdapter);
        // Taps are delivered to onItemClick, which ignores them.
        lvResumenDetalle.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Non-cancelable alert with a single button. If _finActivity is true, pressing it also closes
     * the activity; both calls in this class pass false.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){
        //Mostrar mensaje con un botón aceptar
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            SalirActividad();
                        };
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Closes the screen; used by the exit button, by back and, when asked, by MessageShow1.
     */
    private void SalirActividad() {
        //Salir de la pantalla
        finish();
    }
}
