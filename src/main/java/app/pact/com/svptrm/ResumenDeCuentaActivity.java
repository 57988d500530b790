/*
 * Shows an account's movement history. onCreate reads the connection number, title and user from
 * the intent, shows today's date and a placeholder balance, then starts an AsyncTask. The task
 * calls a SOAP web service off the UI thread and turns each returned element into a
 * GetCuentasMovimientosSPResult in lstResumenDeCuenta. Back on the UI thread, GetOrigenDatosFinal
 * copies those into alResumenDeCuenta, shows the first record's balance and binds the list. When
 * the call failed or returned nothing, it instead shows a dialog that closes the screen.
 * modalidadWS must be "Get" before the task starts, because both the background and completion
 * steps check it.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ResumenDeCuentaActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private int _numeroConexion;
    private String _title;
    private String _usuario;

    private ListView lvResumenDeCuenta;
    private ResumenDeCuentaAdapter lvadapter;

    private ProgressDialog pDialog;
    private AsyncOrigenDatos taskOrigenDatos;
    /**
     * Raw SOAP response from the last call; each of its properties is one movement record.
     */
    private SoapObject resultObject;

    private TextView txtfecha;
    private TextView txtsaldo;

    /**
     * Selects what the AsyncTask does; only "Get" triggers any work in doInBackground and
     * onPostExecute.
     */
    private String modalidadWS = "";

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Written on the background thread by ResumenDeCuentaSP and read on the UI thread by
     * GetOrigenDatosFinal once the task completes. Null means the call or parsing failed, and
     * length zero means no movements.
     */
    private Clases.GetCuentasMovimientosSPResult[] lstResumenDeCuenta;
    /**
     * Backs the list adapter; it is cleared and refilled on each successful load.
     */
    private ArrayList<Clases.GetCuentasMovimientosSPResult> alResumenDeCuenta = new ArrayList<Clases.GetCuentasMovimientosSPResult>();

    private Date fechaActual = new Date();
    private String strFechaActual = "";
    /**
     * Balance shown in the header, taken from the first returned record's SaldoCuenta.
     */
    private double saldoCuenta = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must supply these three extras, and _usuario must be non-null
        // because ResumenDeCuentaSP trims it.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_de_cuenta);

        // Resets the shared Util formatters to comma decimals, dot grouping and two fixed
        // decimals. The balance text set in GetOrigenDatosFinal uses them, so 1500 shows as
        // "1.500,00".
        Util.simbolo= new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda= new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda= new DecimalFormat("###,##0.00",Util.simbolo);

        txtfecha = (TextView) findViewById(R.id.txtFecha);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);

        strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);
        txtfecha.setText(strFechaActual);
        // This placeholder stays when the load fails or returns no rows, since only a successful
        // load overwrites it.
        txtsaldo.setText("S/D");

        // The mode must be set before progressTask, because the task reads it both in the
        // background and on completion.
        modalidadWS = "Get";
        this.progressTask();
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        inflater.inflate(R.menu.menu_resumen_de_cuenta, menu);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.item_contextual_informacion_del_movimiento: return true;
            case R.id.item_contextual_salir: return true;
            default: return super.onContextItemSelected(item);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Forces landscape only when the screen starts in portrait; a landscape start keeps its
        // orientation.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override protected void onDestroy() {
        // cancel(true) may interrupt the running call, and under AsyncTask rules onCancelled then
        // runs instead of onPostExecute, so GetOrigenDatosFinal does not run after destruction.
        // The spinner is dismissed so it does not outlive the activity's window.
        if (taskOrigenDatos != null) taskOrigenDatos.cancel(true);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * A short tap only shows a hint to long-press for the context menu, which GetOrigenDatosFinal
     * registers on the list once data is loaded.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemAtPosition = (String) parent.getItemAtPosition(position);
        String mensajeMostrar = "Mantenga presionado el registro para visualizar opciones";
        MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
    }

    /**
     * Creates a new dialog and task on each call. onPreExecute configures and shows the dialog,
     * and onDestroy uses both fields to clean up.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        taskOrigenDatos = new AsyncOrigenDatos();
        taskOrigenDatos.execute();
    }

    private void GetOrigenDatos() {
        this.ResumenDeCuentaSP();
    }

    /**
     * Runs on the background thread. Sends GetCuentasMovimientosSP as a SOAP 1.1 request with .NET
     * encoding to the URL from resources. Only the connection number and user carry values; the
     * other text parameters are empty strings and idCuentasCajas is -1.
     */
    private void ResumenDeCuentaSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetCuentasMovimientosSP";
            String METHOD_NAME = "GetCuentasMovimientosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            // Wraps the trimmed user in parentheses and quotes, so " ab " becomes "('ab')".
            String usuarioCuentaIN = "('" + _usuario.trim() + "')";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("usuarioCuentaIN", usuarioCuentaIN);
            Request.addProperty("fecha", "");
            Request.addProperty("fecha2", "");
            Request.addProperty("tipoUsuarioIN", "");
            Request.addProperty("agrupadorAgenciaIN", "");
            Request.addProperty("idCuentasCajas",-1);
            Request.addProperty("orderBy", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11); // set the version of the SOAP used
            soapEnvelope.dotNet = true; // specify that the web service is a .Net service
            soapEnvelope.setOutputSoapObject(Request); // put our SoapObject request inside the envelope as the content of the SOAP Body
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope); // make the SOAP call

            // The response must be a SoapObject; any other type throws ClassCastException, which
            // the catch below handles.
            resultObject = (SoapObject) soapEnvelope.getResponse(); // get the response which is in the form of SoapObject

            lstResumenDeCuenta = null;
            // The array length equals the number of child elements, so an empty response gives a
            // zero-length array rather than null.
            lstResumenDeCuenta = new Clases.GetCuentasMovimientosSPResult[resultObject.getPropertyCount()];

            for(int i = 0; i < lstResumenDeCuenta.length; i++) {
                // A value that fails parseInt, parseDouble or the date parse jumps to the catch
                // and discards every record, including those already parsed.
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasMovimientosSPResult oReg = new Clases.GetCuentasMovimientosSPResult();
                oReg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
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
                lstResumenDeCuenta[i] = oReg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (lstResumenDeCuenta) -> " + lstResumenDeCuenta.length);
        } catch (Exception ex) {
            // Any failure, network or parsing, leaves the array null, so GetOrigenDatosFinal
            // reports an error instead of showing partial rows.
            lstResumenDeCuenta = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and separates three outcomes. A null array shows an
     * error message, an empty array shows the no-movements text from resources, and any other
     * array is copied into the list and displayed.
     */
    public void GetOrigenDatosFinal() {
        boolean ok = true;
        String mensajeMostrar = "";
        if(lstResumenDeCuenta == null) {
            ok = false;
            mensajeMostrar = "Error al obtener los movimientos";
        } else if(lstResumenDeCuenta.length == 0) {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgSinMovimientos);
        } else {
            alResumenDeCuenta.clear();

            for(int i = 0; i < lstResumenDeCuenta.length; i++) {
                Clases.GetCuentasMovimientosSPResult oReg = new Clases.GetCuentasMovimientosSPResult();
                // The header balance comes from the first record only. For example, a SaldoCuenta
                // of 2500.5 shows as "2.500,50" through the Util formatter set in onCreate.
                if(i == 0) { saldoCuenta = lstResumenDeCuenta[i].SaldoCuenta; txtsaldo.setText("" + Util.formatoDecimalSinMoneda.format(saldoCuenta)); }
                // Primitive fields are copied by value, while object fields such as Fecha and the
                // strings are shared with the array entry.
                oReg.Id = lstResumenDeCuenta[i].Id;
                oReg.Fecha = lstResumenDeCuenta[i].Fecha;
                oReg.IdCuenta = lstResumenDeCuenta[i].IdCuenta;
                oReg.Usuario = lstResumenDeCuenta[i].Usuario;
                oReg.CuentaNombre = lstResumenDeCuenta[i].CuentaNombre;
                oReg.CuentaApellido = lstResumenDeCuenta[i].CuentaApellido;
                oReg.SaldoCuenta = lstResumenDeCuenta[i].SaldoCuenta;
                oReg.IdConcepto = lstResumenDeCuenta[i].IdConcepto;
                oReg.Concepto = lstResumenDeCuenta[i].Concepto;
                oReg.DescripcionConcepto = lstResumenDeCuenta[i].DescripcionConcepto;
                oReg.DescripcionMovimiento = lstResumenDeCuenta[i].DescripcionMovimiento;
                oReg.Importe = lstResumenDeCuenta[i].Importe;

                oReg.Hipodromo = lstResumenDeCuenta[i].Hipodromo;
                oReg.Carrera = lstResumenDeCuenta[i].Carrera;
                oReg.Terminal = lstResumenDeCuenta[i].Terminal;
                oReg.Fecha = lstResumenDeCuenta[i].Fecha;
                oReg.Boleto = lstResumenDeCuenta[i].Boleto;
                oReg.Rand = lstResumenDeCuenta[i].Rand;
                oReg.NU = lstResumenDeCuenta[i].NU;
                oReg.Apuesta = lstResumenDeCuenta[i].Apuesta;
                oReg.Composicion = lstResumenDeCuenta[i].Composicion;
                oReg.Vales = lstResumenDeCuenta[i].Vales;
                oReg.BoletoLPCSE = lstResumenDeCuenta[i].BoletoLPCSE;
                oReg.NU2 = lstResumenDeCuenta[i].NU2;
                oReg.SaldoMovimiento = lstResumenDeCuenta[i].SaldoMovimiento;
                oReg.TerminalIdRegistro = lstResumenDeCuenta[i].TerminalIdRegistro;
                oReg.TerminalNumero = lstResumenDeCuenta[i].TerminalNumero;
                oReg.TerminalNombre = lstResumenDeCuenta[i].TerminalNombre;
                oReg.TerminalTipoUsuario = lstResumenDeCuenta[i].TerminalTipoUsuario;
                oReg.TerminalAgrupadorAgencia = lstResumenDeCuenta[i].TerminalAgrupadorAgencia;

                alResumenDeCuenta.add(oReg);
            }
        }

        // Context-menu registration needs lvResumenDeCuenta, which is assigned only in
        // LlenarListViewResumenDeCuenta, so these two calls must stay in this order.
        if(ok == true) {
            this.LlenarListViewResumenDeCuenta();
            registerForContextMenu(lvResumenDeCuenta);
        } else {
            // Passing true makes the button finish the activity, so both the error and the empty
            // cases close the screen.
            this.MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Looks up the ListView and gives it a new adapter over the current array and list. The
     * adapter reads this same list instance, so later changes to alResumenDeCuenta need
     * notifyDataSetChanged or a rebind to appear.
     */
    public void LlenarListViewResumenDeCuenta() {
        lvResumenDeCuenta = null;
        lvadapter = null;

        lvResumenDeCuenta = (ListView) findViewById(R.id.lvResumenDeCuenta);
        lvadapter = new ResumenDeCuentaAdapter (this, lstResumenDeCuenta, alResumenDeCuenta);
        lvResumenDeCuenta.setAdapter(lvadapter);
        lvResumenDeCuenta.setOnItemClickListener(this);
    }

    /**
     * Shows a non-cancelable alert with one button, so the user can close it only by pressing that
     * button. When _finActivity is true, the button also finishes the activity.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) finish();
                    }
                });
        // The built dialog is discarded; show() creates and displays its own dialog from the same
        // builder settings.
        builder.create();
        builder.show();
    }

    /**
     * Runs the web call behind a blocking spinner. onPreExecute shows pDialog, doInBackground runs
     * the fetch off the UI thread, and onPostExecute dismisses the spinner and hands the result to
     * GetOrigenDatosFinal on the UI thread.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {}
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner is not cancelable, so back or an outside tap cannot dismiss it while the
            // call runs.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }
        protected Boolean doInBackground(Void... params) {
            try {
                // Exceptions that escape the fetch are only printed. The method returns true in
                // every case, so onPostExecute proceeds unless the task was cancelled.
                if(modalidadWS.equalsIgnoreCase("Get")) GetOrigenDatos(); // WS Get
            } catch (Exception e) { e.printStackTrace(); }
            return true;
        }
        protected void onProgressUpdate(Integer... values) {}
        protected void onPostExecute(Boolean result) {
            // result is always true here, so the spinner is always dismissed before the final
            // step.
            if (result) {
                pDialog.dismiss();
                if(modalidadWS.equalsIgnoreCase("Get")) GetOrigenDatosFinal(); // WS Get
            }
        }
        protected void onCancelled() {}
    }
}
