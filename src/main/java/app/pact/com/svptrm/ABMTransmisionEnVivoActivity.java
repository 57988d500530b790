/*
 * Shows a list of live-transmission records and opens an edit screen for one of them or for a new
 * one. On creation it starts a background task that calls two SOAP services in turn: first the
 * account lookup for the current user, then the transmission list. Each call stores its result in
 * an array field. Back on the UI thread, the account result decides what happens next. If the
 * first account entry is marked active, the list is shown; otherwise a message appears and the
 * screen closes. A tap or a context-menu choice passes the chosen record's Id to the update screen
 * and finishes this one.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ABMTransmisionEnVivoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Created in progressTask before the task starts, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Set to "Get" in onCreate; doInBackground and onPostExecute both branch on it, so any other
     * value makes the task load and show nothing.
     */
    private String modalidadWS = "";
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * These three launch extras are forwarded unchanged to the update screen in
     * SiguienteActividad.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;

    /**
     * Stays null until GetCuentasSP parses a response; only entry 0 is read afterwards.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;

    /**
     * Raw parsed array; GetOrigenDatosFinal copies its non-null entries into the list below, which
     * is the same list object handed to the adapter.
     */
    private Clases.GetTransmisionEnVivoSP_Result[] lstGetTransmisionEnVivoSP_Result;
    private ArrayList<Clases.GetTransmisionEnVivoSP_Result> alGetTransmisionEnVivoSP_Result = new ArrayList<Clases.GetTransmisionEnVivoSP_Result>();

    /**
     * Shared by both SOAP calls, so it holds only the most recent response.
     */
    private SoapObject resultObject;

    /**
     * Filter values sent as the "id" and "activo" request parameters of the transmission query;
     * onCreate sets them to 0 and "".
     */
    private int id;
    private String activo;

    /**
     * Id passed to the update screen as "_id"; 0 means a new record.
     */
    private int idTransmisionEnVivo = 0;

    /**
     * Copied from the first account entry; only the exact "Si" (any case) lets the list appear.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    private ListView lvVista;
    private ABMTransmisionEnVivoAdapter lvadapter;

    private AsyncOrigenDatos taskGetOrigenDatos;

    public ABMTransmisionEnVivoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle inIntent = getIntent().getExtras();

        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        setTitle(_title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_b_m_transmision_en_vivo);

        // The formats live in shared static Util fields that other screens read; with this pattern
        // 1234.5 prints as "$ 1.234,50". The adapter constructor sets the same values again.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        id = 0;
        activo = "";

        // Must be set before progressTask, because the task checks it on both threads.
        modalidadWS = "Get";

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
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");

        // SalirActividad only calls finish().
        SalirActividad();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are looked up by position in this list because the adapter's getItem returns null.
        // The placeholder row has Id 0, so tapping it opens nothing.
        idTransmisionEnVivo = alGetTransmisionEnVivoSP_Result.get(position).Id;

        if (idTransmisionEnVivo > 0) {
            SiguienteActividad();
        }


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getMenuInflater().inflate(R.menu.menu_abmtransmisionenvivo, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the index of the long-pressed row in the list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listItemPosition = info.position;

        int itemId = item.getItemId();
        // The exit entry only consumes the selection; it does not close the screen.
        if (itemId == R.id.item_contextual_Salir_abmtransmisionenvivo) {
            return true;
        } else if (itemId == R.id.item_contextual_modificar_transmisionenvivo) {
            // Same rule as a tap: the placeholder row with Id 0 does not open the editor.
            idTransmisionEnVivo = alGetTransmisionEnVivoSP_Result.get(listItemPosition).Id;
            if (idTransmisionEnVivo > 0) {
                SiguienteActividad();
            }
            return true;
        } else if (itemId == R.id.item_contextual_nueva_transmisionenvivo) {
            // Id 0 tells the update screen to create a new record.
            idTransmisionEnVivo = 0;
            SiguienteActividad();
            return true;
        }

        return super.onContextItemSelected(item);
    }


    private void progressTask() {

        // The dialog must exist before execute(), since onPreExecute configures and shows it.
        pDialog = new ProgressDialog(this);

        taskGetOrigenDatos = new AsyncOrigenDatos();
        taskGetOrigenDatos.execute();

    }

    /**
     * Runs on the background thread. Each call catches its own exceptions, so a failed account
     * lookup does not stop the transmission query.
     */
    private void GetOrigenDatos() {

        GetCuentasSP();

        GetTransmisionEnVivoSP();
    }


    private void GetCuentasSP() {

        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        // Service URL comes from a string resource; the two calls use different endpoints.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // The identification parameter is sent as null, so the lookup is by connection number
            // and user.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the ksoap2 serialization mode used for .NET ASMX services.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized to the response's child count before parsing. If a field parse
            // throws partway, earlier slots keep their entries and later ones stay null.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                // Numeric fields use parseInt/parseDouble; a non-numeric value throws
                // NumberFormatException, which the catch below logs, ending the loop.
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
        }


    }


    private void GetTransmisionEnVivoSP() {

        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetTransmisionEnVivoSP";
        String METHOD_NAME = "Mobile_DBGetTransmisionEnVivoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Sends the current filter fields; with the values from onCreate these are 0 and "".
            Request.addProperty("id", id);
            Request.addProperty("activo", activo);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstGetTransmisionEnVivoSP_Result = new Clases.GetTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstGetTransmisionEnVivoSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                reg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // A FechaCarga that the shared Util date format cannot parse throws
                // ParseException, which stops the loop the same way as a bad number.
                reg.FechaCarga = Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                reg.Descripcion1 = pii.getPrimitiveProperty("Descripcion1").toString();
                reg.Descripcion2 = pii.getPrimitiveProperty("Descripcion2").toString();
                reg.Descripcion3 = pii.getPrimitiveProperty("Descripcion3").toString();
                reg.Url = pii.getPrimitiveProperty("Url").toString();
                reg.Activo = pii.getPrimitiveProperty("Activo").toString();
                reg.VideoCodeYoutube = pii.getPrimitiveProperty("VideoCodeYoutube").toString();

                lstGetTransmisionEnVivoSP_Result[i] = reg;

            }

            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetTransmisionEnVivoSP) -> " + lstGetTransmisionEnVivoSP_Result.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }


    }

    /**
     * Runs on the UI thread from onPostExecute and decides between showing the list and showing a
     * closing message.
     */
    private void GetOrigenDatosFinal() {
        boolean ok = true;
        String mensajeMostrar = "";

        // Reset first so values from an earlier run cannot leak into this decision.
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // A failed web service call leaves the arrays unset
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        // The message depends on the account result. A null array (call failed) gives the generic
        // error text. An empty array gives msgUsuarioSinCuenta. An entry 0 with UsuarioActivo "No"
        // shows its UsuarioActivoMotivo instead.
        if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
            ok = false;
            mensajeMostrar = (lstCuentas != null && lstCuentas.length == 0) ? getResources().getString(R.string.msgUsuarioSinCuenta) : "Error al obtener los datos de la cuenta";
        } else if (!usuarioActivo.equalsIgnoreCase("Si")) {
            ok = false;
            mensajeMostrar = usuarioActivoMotivo;
        }

        if (ok) {

            // Cleared before refilling so that a repeat run does not append duplicates to the list
            // the adapter already holds.
            alGetTransmisionEnVivoSP_Result.clear();

            if (lstGetTransmisionEnVivoSP_Result != null) {
                for (int i = 0; i < lstGetTransmisionEnVivoSP_Result.length; i++) {
                    // Skips slots left null by a parse that stopped partway.
                    if (lstGetTransmisionEnVivoSP_Result[i] == null) {
                        continue;
                    }
                    Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                    reg.Id = lstGetTransmisionEnVivoSP_Result[i].Id;
                    reg.FechaCarga = lstGetTransmisionEnVivoSP_Result[i].FechaCarga;
                    reg.Descripcion1 = lstGetTransmisionEnVivoSP_Result[i].Descripcion1;
                    reg.Descripcion2 = lstGetTransmisionEnVivoSP_Result[i].Descripcion2;
                    reg.Descripcion3 = lstGetTransmisionEnVivoSP_Result[i].Descripcion3;
                    reg.Url = lstGetTransmisionEnVivoSP_Result[i].Url;
                    reg.Activo = lstGetTransmisionEnVivoSP_Result[i].Activo;
                    reg.VideoCodeYoutube = lstGetTransmisionEnVivoSP_Result[i].VideoCodeYoutube;

                    alGetTransmisionEnVivoSP_Result.add(reg);
                }
            }

            // With no records, one placeholder row with Id 0 is added. Its Activo is "Si", so the
            // adapter does not paint it red, and taps on it are ignored.
            if (alGetTransmisionEnVivoSP_Result.size() == 0) {
                Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                reg.Id = 0;
                reg.FechaCarga = null;
                reg.Descripcion1 = "*** No hay registros ***";
                reg.Descripcion2 = "";
                reg.Descripcion3 = "";
                reg.Url = "";
                reg.Activo = "Si";
                reg.VideoCodeYoutube = "";

                alGetTransmisionEnVivoSP_Result.add(reg);
            }

            // lvVista is assigned inside LlenarListView, so the context menu can only be
            // registered after this call.
            LlenarListView();
            registerForContextMenu(lvVista);

        } else {
            // Passing true makes the OK button finish the activity.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Loads both SOAP results off the UI thread, then hands control back to GetOrigenDatosFinal on
     * the UI thread.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The listener does nothing, and setCancelable(false) below keeps the dialog from
            // being dismissed by the user anyway.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });


            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns true, so onPostExecute dismisses the dialog and runs the final step
            // even when both calls failed.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            if (result) {
                pDialog.dismiss();

                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    private void LlenarListView() {


        // Nulled and rebuilt on each call, so the adapter is always created over the current list.
        lvVista = null;
        lvadapter = null;

        // Enlazar adaptador
        lvVista = (ListView) findViewById(R.id.lvVista);
        lvadapter = new ABMTransmisionEnVivoAdapter(this, alGetTransmisionEnVivoSP_Result);
        lvVista.setAdapter(lvadapter);
        // The activity itself handles taps through onItemClick.
        lvVista.setOnItemClickListener(this);

    }

    /**
     * Shows a non-cancelable one-button dialog; when _finActivity is true, pressing the button
     * also closes this screen.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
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

    private void SalirActividad() {
        finish();
    }

    private void SiguienteActividad() {

        // Forwards the launch extras plus the selected Id. Calling finish() afterwards removes
        // this screen, so going back from the update screen does not return here.
        Intent frm = new Intent(this, ABMTransmisionEnVivoUpdateActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_id", idTransmisionEnVivo);
        startActivity(frm);
        finish();

    }

}
