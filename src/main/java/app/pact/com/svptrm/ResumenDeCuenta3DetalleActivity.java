/*
 * Shows the account movements of one user for a date range. The screen gets its values from the
 * launching intent, shows the opening and closing balances, then runs an AsyncTask that calls a
 * SOAP web service on a background thread and parses each returned row into an array. Back on the
 * UI thread, the rows are copied into a list, their amounts are summed into the period balance,
 * and the list view is bound. The array and the message text are shared between the two threads: a
 * null array means the request or parsing failed, and an empty array means there were no
 * movements. Tapping a row opens a dialog with that row's ticket fields.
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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the item-click listener so that LlenarListViewCuentasMovimientos can register the
 * activity itself on the list view.
 */
public class ResumenDeCuenta3DetalleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String TAG = "Response";
    /**
     * Taken from a string resource in onCreate and put in front of every log message.
     */
    private String LogTAG = "";

    private int _numeroConexion;
    /**
     * The underscore fields are filled from intent extras in onCreate: the _fecha values go to the
     * web service, and the _strFecha values are only displayed.
     */
    private String _title, _usuario, _strFecha1, _strFecha2, _fecha1, _fecha2, _nombreUsuariosUsuario, _nombreUsuariosDescripcion, _usuarioCuentaIN, _agrupadorAgenciaUsuarioIN;
    private double _saldoinicial, _saldofinal;

    /**
     * Backs the adapter and is indexed by position in onItemClick; only ClearCampos and
     * GetOrigenDatosFinal2 change its contents.
     */
    private ArrayList<Clases.GetCuentasMovimientosSPResult> alCuentasMovimientos = new ArrayList<Clases.GetCuentasMovimientosSPResult>();
    private ResumenDeCuenta3DetalleAdapter lvListaAdapter;

    private String opcionWS = "";
    /**
     * Set by the background request when it fails, and read on the UI thread by
     * GetOrigenDatosFinal2 to fill the message dialog.
     */
    private String mensajeMostrar = "";
    private Button btnsalir, btnimprimir;
    private TextView lbltitulo;
    private ListView lvLista;
    private EditText txtusuario, txtfecha1, txtfecha2, txtsaldoperiodo, txtsaldoinicial, txtsaldofinal;
    private String strFecha1 = "", strFecha2 = "";
    private double saldoperiodo = 0;
    private ProgressDialog pDialog;
    private AsyncTarea task;

    private SoapObject resultObject;
    /**
     * The fields from here to idEntidadInstaladaApostarParametros are loaded from the "Parametros"
     * shared preferences in onCreate.
     */
    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";
    private String[] a_cc_CajaInicialIdConceptosIN;

    private String idUsuarioString = "";
    private int idUsuario = 0;
    private String entidadInstaladaParametros = "";
    private String agrupadorAgenciaParametros = "";
    private String idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros = 0;

    /**
     * Holds the raw rows from the service: null after an exception, length 0 when the service
     * returned no rows.
     */
    private Clases.GetCuentasMovimientosSPResult[] lstCuentasMovimientos;

    /**
     * Sent unchanged as the orderBy parameter; it sorts by user, then by the day (CONVERT style
     * 112 gives yyyymmdd text), then by Id.
     */
    private String orderByCuentasMovimientos = "cu.Usuario, CONVERT(varchar(50),cm.Fecha,112), cm.Id";

    private String fecha1, fecha2;

    /**
     * Copies of the tapped row's ticket fields, filled in onItemClick just before the details
     * dialog is built.
     */
    private int hipodromo, carrera, terminal, boleto, rand;
    private String nu;
    private String apuesta, composicion;
    private int vales;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate; a missing double extra makes getDouble return
        // 0.0.
        Bundle inIntent=getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _strFecha1 = inIntent.getString("_strFecha1");
        _strFecha2 = inIntent.getString("_strFecha2");
        _fecha1 = inIntent.getString("_fecha1");
        _fecha2 = inIntent.getString("_fecha2");
        _nombreUsuariosUsuario = inIntent.getString("_nombreUsuariosUsuario");
        _nombreUsuariosDescripcion = inIntent.getString("_nombreUsuariosDescripcion");
        _usuarioCuentaIN = inIntent.getString("_usuarioCuentaIN");
        _agrupadorAgenciaUsuarioIN = inIntent.getString("_agrupadorAgenciaUsuarioIN");
        _saldoinicial = inIntent.getDouble( "_saldoinicial" );
        _saldofinal = inIntent.getDouble( "_saldofinal" );


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_de_cuenta3_detalle);

        //separador decimal coma y de miles punto, ej. 1.234,56
        Util.simbolo=new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda=new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda=new DecimalFormat("###,##0.00",Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        cc_CajaInicialIdConceptosIN = prefeParametros.getString("CC_CajaInicialIdConceptosIN", "");
        // Splits the comma-separated concept id list into separate strings.
        a_cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.split(",");
        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        // Parses only when the preference is non-empty; a non-numeric value would throw
        // NumberFormatException out of onCreate.
        if (!idUsuarioString.isEmpty()){
            idUsuario = Integer.parseInt(idUsuarioString);
        }
        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");
        agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");
        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty()){
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);
        }

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        txtfecha1 = (EditText) findViewById(R.id.txtFecha1);
        txtfecha2 = (EditText) findViewById(R.id.txtFecha2);
        txtusuario = (EditText) findViewById(R.id.txtUsuario);
        txtsaldoinicial = (EditText) findViewById(R.id.txtSaldoInicial);
        txtsaldoperiodo = (EditText) findViewById(R.id.txtSaldoPeriodo);
        txtsaldofinal = (EditText) findViewById(R.id.txtSaldoFinal);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);

        lbltitulo.setText(_title);
        strFecha1 = _strFecha1;
        strFecha2 = _strFecha2;
        txtfecha1.setText(strFecha1);
        txtfecha2.setText(strFecha2);
        txtusuario.setText(_nombreUsuariosDescripcion);
        // The balances come from the previous screen and are shown without a currency sign; for
        // example, 1500 becomes "1.500,00".
        txtsaldoinicial.setText(""+Util.formatoDecimalSinMoneda.format(_saldoinicial));
        txtsaldofinal.setText(""+Util.formatoDecimalSinMoneda.format(_saldofinal));

        fecha1 = _fecha1;
        fecha2 = _fecha2;

        // Stays hidden until GetOrigenDatosFinal2 has loaded at least one movement.
        btnimprimir.setVisibility(View.GONE);

        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });

        btnimprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The print button only shows this notice and does nothing else.
                mensajeMostrar = "Impresi\u00f3n no disponible";
                MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

        // Binds an empty adapter first, so the list view already has an adapter while the request
        // is running.
        ClearCampos();

        opcionWS = "Get2";
        // Starts the background load; its result is handled later in AsyncTarea.onPostExecute.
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
        // The superclass handles back first, and then SalirActividad calls finish.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes alCuentasMovimientos, which is the same list the adapter receives
        // in LlenarListViewCuentasMovimientos.
        hipodromo = alCuentasMovimientos.get(position).Hipodromo;
        carrera = alCuentasMovimientos.get(position).Carrera;
        terminal = alCuentasMovimientos.get(position).Terminal;
        boleto = alCuentasMovimientos.get(position).Boleto;
        rand = alCuentasMovimientos.get(position).Rand;
        nu = alCuentasMovimientos.get(position).NU;
        apuesta = alCuentasMovimientos.get(position).Apuesta;
        composicion = alCuentasMovimientos.get(position).Composicion;
        vales = alCuentasMovimientos.get(position).Vales;

        // los valores numericos no positivos se muestran vacios
        Util.mensajeMostrar =
                "Hip\u00f3dromo: " + (hipodromo > 0 ? hipodromo : "") +
                        "\nCarrera: " + (carrera > 0 ? carrera : "") +
                        "\nTerminal: " + (terminal > 0 ? terminal : "") +
                        "\nBoleto: " + (boleto > 0 ? boleto : "") +
                        "\nRand: " + (rand > 0 ? rand : "") +
                        "\nNU: " + nu +
                        "\nApuesta: " + apuesta +
                        "\nComposici\u00f3n: "+ composicion +
                        "\nVales: " + (vales > 0 ? vales : "");
        // Passes false, so closing the dialog keeps the activity open.
        MessageShow1(false, Util.mensajeMostrar, "Información Adicional" , getResources().getString(R.string.btnAceptar));
    }

    /**
     * Empties both data sources and rebinds the list so that no stale rows are shown.
     */
    private void ClearCampos() {
        lstCuentasMovimientos = null;
        lstCuentasMovimientos = new Clases.GetCuentasMovimientosSPResult[0];
        alCuentasMovimientos.clear();

        LlenarListViewCuentasMovimientos();

    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    private void GetOrigenDatos2() {
        GetCuentasMovimientosSP();
    }

    /**
     * Runs on the background thread from doInBackground, so it only sets fields and must not touch
     * views.
     */
    private void GetCuentasMovimientosSP() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosSP";
            final String METHOD_NAME = "GetCuentasMovimientosSP";
            final String NAMESPACE = "http://tempuri.org/";

            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // The IN-list values are wrapped in parentheses; for example, "5,7" is sent as
            // "(5,7)".
            Request.addProperty("usuarioCuentaIN", "(" + _usuarioCuentaIN + ")");
            Request.addProperty("fecha", _fecha1);
            Request.addProperty("fecha2", _fecha2);
            // tipoUsuarioIN and idCuentasCajas are sent as fixed values instead of coming from the
            // intent.
            Request.addProperty("tipoUsuarioIN", "");
            Request.addProperty("agrupadorAgenciaIN", "(" + _agrupadorAgenciaUsuarioIN + ")");
            Request.addProperty("idCuentasCajas", -1);
            Request.addProperty("orderBy", orderByCuentasMovimientos);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope match what an ASMX (.NET) service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // Each child property of the response is one movement row.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentasMovimientos = null;
            // The array is sized to the number of rows; zero rows gives an empty array, which
            // later shows "No hay movimientos".
            lstCuentasMovimientos = new Clases.GetCuentasMovimientosSPResult[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasMovimientosSPResult oReg = new Clases.GetCuentasMovimientosSPResult();
                // If any field is missing or fails to parse, the loop throws and the catch below
                // discards the whole result.
                oReg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // Dates are parsed with the shared Util formatter, so its pattern has to match the
                // service's text.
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

            Log.i(TAG, LogTAG + "Registros devueltos por (lstCuentasMovimientos) -> " + lstCuentasMovimientos.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstCuentasMovimientos = null;
            mensajeMostrar = "Error al obtener los movimientos: " + ex.getMessage();
        }
    }

    /**
     * Called from onPostExecute on the UI thread, after the request has finished.
     */
    private void GetOrigenDatosFinal2() {
        boolean ok = true;

        // A null array keeps the exception message set in the catch; an empty array replaces the
        // message with "No hay movimientos".
        if (lstCuentasMovimientos == null) {
            ok = false;
        } else if (lstCuentasMovimientos.length == 0) {
            ok = false;
            mensajeMostrar = "No hay movimientos";
        }

        if (ok) {

            // Reset before summing so that a repeated load does not add to the previous total.
            saldoperiodo = 0;

            alCuentasMovimientos.clear();

            for (int i = 0; i < lstCuentasMovimientos.length; i++) {
                // Each row is copied field by field into a new object that goes into the adapter's
                // list.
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

                // The period balance is the sum of the Importe values; for example, 100 and -30.5
                // give 69.5, shown as "69,50".
                saldoperiodo += lstCuentasMovimientos[i].Importe;

            }

            txtsaldoperiodo.setText(""+Util.formatoDecimalSinMoneda.format(saldoperiodo));

            LlenarListViewCuentasMovimientos();
            // The print button is made visible only on this success path.
            btnimprimir.setVisibility(View.VISIBLE);

        } else {
            // On failure the list keeps the empty adapter that ClearCampos bound.
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }


    /**
     * Creates a new adapter from both the array and the list each time, and registers the click
     * listener again.
     */
    private void LlenarListViewCuentasMovimientos() {
        lvLista = null;
        lvListaAdapter = null;
        lvLista = (ListView) findViewById(R.id.lvLista);
        lvListaAdapter = new ResumenDeCuenta3DetalleAdapter(this, lstCuentasMovimientos, alCuentasMovimientos);
        lvLista.setAdapter(lvListaAdapter);

        lvLista.setOnItemClickListener(this);
    }

    /**
     * Shows a spinner, runs the SOAP request in doInBackground, then dismisses the spinner and
     * fills the screen in onPostExecute.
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
            // Because the dialog cannot be cancelled, back cannot close it while the request runs,
            // and the empty cancel listener is not reached that way.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                GetOrigenDatos2();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is always true, so the dialog is always dismissed before the results are
            // shown.
            if (result) {
                pDialog.dismiss();

                GetOrigenDatosFinal2();
            }
        }

        @Override
        protected void onCancelled() {
        }

    }


    /**
     * Shows a modal dialog with one button; when _finActivity is true, pressing the button also
     * finishes the activity, and every call in this class passes false.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {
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
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Ends the activity by calling finish; the exit button and back press both come here.
     */
    private void SalirActividad() {
        finish();
    }

}
