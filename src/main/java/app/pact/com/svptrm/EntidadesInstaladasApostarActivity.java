/*
 * Lists the betting entities open to the current user and passes the chosen one on to the next
 * menu. onCreate reads the user and the call direction from the intent extras, then starts a
 * background task that fetches the rows from a SOAP web service. On completion, back on the UI
 * thread, the rows are copied into a list and either shown in a ListView or, when there is exactly
 * one, used directly. Choosing an entity saves its code, description, id and URLs to the
 * "Parametros" shared preferences and opens MenuSVPActivity, while errors and backing out return
 * to MenuActivity. The opcionWS field, set before the task starts, decides what work the task does
 * in the background and afterwards.
 */
package app.pact.com.svptrm;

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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EntidadesInstaladasApostarActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Raw SOAP response, overwritten on each fetch and read only inside the fetch method.
     */
    private SoapObject resultObject;
    /**
     * Created in progressTask before the task runs, because onPreExecute configures and shows it;
     * dismissed in onPostExecute or onDestroy.
     */
    private ProgressDialog pDialog;
    /**
     * Kept so onDestroy can cancel a fetch still in progress.
     */
    private AsyncTarea task;
    private String TAG = "Response";
    /**
     * Filled from resources in onCreate and put in front of every log message.
     */
    private String LogTAG = "";
    /**
     * Rows shown on screen; the adapter is given this same list, so a clicked position indexes it
     * directly.
     */
    private ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> alEntidadesInstaladasApostar = new ArrayList<>();
    /**
     * Passed to MenuSVPActivity as the _numeroConexion extra.
     */
    private int _idUsuario,numeroConexion = 0;
    /**
     * The selected entity's values, set either by the single-row branch or by onItemClick, then
     * read by GrabarParametros and SiguienteActividad.
     */
    private String _usuario,_direccionLlamada,
            entidadInstaladaCodigo = "",entidadInstaladaDescripcion = "",
            urlTerminosCondicionesEntidadInstaladaApostar,urlConsideracionesGeneralesEntidadInstaladaApostar,
            urlMetodosPagoEntidadInstaladaApostar;
    /**
     * Written on the worker thread and read on the UI thread in GetOrigenDatosSPFinal, which runs
     * only after the fetch has returned.
     */
    private Clases.GetEntidadesInstaladasApostarSP_Result[] lstEntidadesInstaladasApostar;
    /**
     * Sent to the service unchanged as the orderBy and where parameters: sorted by
     * eia.Descripcion1, with an empty filter.
     */
    private String orderByEntidadesInstaladasApostar="eia.Descripcion1",whereEntidadesInstaladasApostar = "";

    private EntidadesInstaladasApostarAdapter lvadapter;
    private ListView lvlista;
    /**
     * Stored in the preferences as a string.
     */
    private int idEntidadInstaladaApostar=0;

    //Opcion de Web Service
    private String opcionWS="";
    /**
     * Error text chosen in GetOrigenDatosSPFinal and shown in the exit dialog.
     */
    private String mensajeMostrar="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller must supply _idUsuario, _usuario and _direccionLlamada; the direction "->" or
        // "<-" decides what a single result does.
        Bundle inIntent = getIntent().getExtras();
        _idUsuario = inIntent.getInt("_idUsuario");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entidades_instaladas_apostar);

        this.LogTAG = getResources().getString(R.string.LogTAG);

        // Must be set before progressTask, since both doInBackground and onPostExecute check it to
        // pick the work.
        this.opcionWS="Get";
        progressTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, LogTAG + "onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no dialog or
        // navigation runs against a destroyed activity.
        if (task != null) task.cancel(true);
        // A dialog still open when its activity is destroyed leaks its window, so the spinner is
        // closed first.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");

        // After the default back handling, MenuActivity is opened with "<-" as its call direction.
        SalirActividad();
    }

    private void progressTask() {
        // A new dialog per run, because onPreExecute sets it up from scratch.
        this.pDialog = new ProgressDialog(this);

        this.task = new AsyncTarea();
        this.task.execute();
    }

    /**
     * Runs on the worker thread, so the blocking SOAP call stays off the UI thread.
     */
    private void GetOrigenDatosSP() {
        Mobile_DBGetEntidadesInstaladasApostarSP();
    }

    /**
     * Runs on the AsyncTask worker thread, so it only fills fields and never touches views. On any
     * exception the error is only logged. The array then keeps its previous value, null on the
     * first run, which GetOrigenDatosSPFinal reports as an error.
     */
    private void Mobile_DBGetEntidadesInstaladasApostarSP() {
        // For this ASMX-style service the SOAP action is the namespace followed by the method
        // name; the endpoint URL comes from resources.
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetEntidadesInstaladasApostarSP";
        String METHOD_NAME = "Mobile_DBGetEntidadesInstaladasApostarSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_ip_asmx);

        try {
            // Crea el objeto SOAP con la accion y el objeto
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Property names must match the web method's parameter names.
            Request.addProperty("usuario", _usuario);
            Request.addProperty("orderBy", orderByEntidadesInstaladasApostar);
            Request.addProperty("where", whereEntidadesInstaladasApostar);

            // SOAP 1.1 envelope; dotNet true makes ksoap2 encode the request the way .NET web
            // services expect.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            // Blocking network call; any failure here is caught below and only logged.
            transport.call(SOAP_ACTION, soapEnvelope);
            // The response's child properties are the result rows, one per entity.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Sized to the row count, so a reply with no rows gives an empty array, which
            // GetOrigenDatosSPFinal reports as no entities.
            Clases.GetEntidadesInstaladasApostarSP_Result[] lista = new Clases.GetEntidadesInstaladasApostarSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lista.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetEntidadesInstaladasApostarSP_Result oEIA = new Clases.GetEntidadesInstaladasApostarSP_Result();
                // Integer.parseInt throws on a non-numeric value; the catch below then skips the
                // assignment of the array.
                oEIA.IdEntidadesInstaladasApostar = Integer.parseInt(pii.getPrimitiveProperty("IdEntidadesInstaladasApostar").toString());
                oEIA.EntidadesInstaladasApostarAgrupadorAgencia = pii.getPrimitiveProperty("EntidadesInstaladasApostarAgrupadorAgencia").toString();
                oEIA.EntidadesInstaladasApostarDescripcion1 = pii.getPrimitiveProperty("EntidadesInstaladasApostarDescripcion1").toString();
                oEIA.EntidadesInstaladasApostarDescripcion2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarDescripcion2").toString();
                oEIA.EntidadesInstaladasApostarDisponibleApostar = pii.getPrimitiveProperty("EntidadesInstaladasApostarDisponibleApostar").toString();
                oEIA.IdEntidadesInstaladas = Integer.parseInt(pii.getPrimitiveProperty("IdEntidadesInstaladas").toString());
                oEIA.EntidadesInstaladasCodigo = pii.getPrimitiveProperty("EntidadesInstaladasCodigo").toString();
                oEIA.EntidadesInstaladasDescripcion = pii.getPrimitiveProperty("EntidadesInstaladasDescripcion").toString();
                oEIA.EntidadesInstaladasConexion = Integer.parseInt(pii.getPrimitiveProperty("EntidadesInstaladasConexion").toString());
                oEIA.EntidadesInstaladasApostarEntidadEmail = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadEmail").toString();
                oEIA.EntidadesInstaladasApostarEntidadEmail2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadEmail2").toString();
                oEIA.EntidadesInstaladasApostarEntidadBanco = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadBanco").toString();
                oEIA.EntidadesInstaladasApostarEntidadNumeroCuenta = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadNumeroCuenta").toString();
                oEIA.EntidadesInstaladasApostarEntidadCBU = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadCBU").toString();
                oEIA.EntidadesInstaladasApostarEntidadCBUAlias = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadCBUAlias").toString();
                oEIA.EntidadesInstaladasApostarEntidadTitular = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadTitular").toString();
                oEIA.EntidadesInstaladasApostarEntidadCUITCUIL = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadCUITCUIL").toString();
                oEIA.EntidadesInstaladasApostarEntidadTelefono = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadTelefono").toString();
                oEIA.EntidadesInstaladasApostarEntidadTelefono2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadTelefono2").toString();
                oEIA.EntidadesInstaladasApostarEntidadWhatsapp = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadWhatsapp").toString();
                oEIA.EntidadesInstaladasApostarEntidadWhatsapp2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarEntidadWhatsapp2").toString();
                oEIA.EntidadesInstaladasApostarUrlTerminosCondiciones = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrlTerminosCondiciones").toString();
                oEIA.EntidadesInstaladasApostarUrl2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrl2").toString();
                oEIA.EntidadesInstaladasApostarUrl3 = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrl3").toString();
                oEIA.EntidadesInstaladasApostarUrl4 = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrl4").toString();
                oEIA.EntidadesInstaladasApostarUrl5 = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrl5").toString();

                lista[i] = oEIA;
            }

            // Assigned only after every row has parsed, so a partly built array is never
            // published.
            lstEntidadesInstaladasApostar = lista;

            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetEntidadesInstaladasApostarSP) -> " + lstEntidadesInstaladasApostar.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and decides between showing an error dialog and
     * filling the list.
     */
    private void GetOrigenDatosSPFinal() {
        boolean ok = true;

        // Sin respuesta del servicio o sin registros
        if (lstEntidadesInstaladasApostar == null) {
            ok = false;
            // A null array means the fetch failed, because the array is assigned only on success.
            mensajeMostrar = "Error al obtener las entidades para apostar";
        } else if (lstEntidadesInstaladasApostar.length == 0) {
            ok = false;
            mensajeMostrar = "Entidades para apostar, inexistentes";
        }

        if (ok) {
            // Cleared first so a repeated call does not add the rows twice.
            alEntidadesInstaladasApostar.clear();

            for (int i = 0; i < lstEntidadesInstaladasApostar.length; i++) {
                // Each row is copied field by field into a new object rather than the array
                // element being added.
                Clases.GetEntidadesInstaladasApostarSP_Result oEIA = new Clases.GetEntidadesInstaladasApostarSP_Result();
                oEIA.IdEntidadesInstaladasApostar = lstEntidadesInstaladasApostar[i].IdEntidadesInstaladasApostar;
                oEIA.EntidadesInstaladasApostarAgrupadorAgencia = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarAgrupadorAgencia;
                oEIA.EntidadesInstaladasApostarDescripcion1 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDescripcion1;
                oEIA.EntidadesInstaladasApostarDescripcion2 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDescripcion2;
                oEIA.EntidadesInstaladasApostarDisponibleApostar = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDisponibleApostar;
                oEIA.IdEntidadesInstaladas = lstEntidadesInstaladasApostar[i].IdEntidadesInstaladas;
                oEIA.EntidadesInstaladasCodigo = lstEntidadesInstaladasApostar[i].EntidadesInstaladasCodigo;
                oEIA.EntidadesInstaladasDescripcion = lstEntidadesInstaladasApostar[i].EntidadesInstaladasDescripcion;
                oEIA.EntidadesInstaladasConexion = lstEntidadesInstaladasApostar[i].EntidadesInstaladasConexion;
                oEIA.EntidadesInstaladasApostarEntidadEmail = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadEmail;
                oEIA.EntidadesInstaladasApostarEntidadEmail2 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadEmail2;
                oEIA.EntidadesInstaladasApostarEntidadBanco = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadBanco;
                oEIA.EntidadesInstaladasApostarEntidadNumeroCuenta = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadNumeroCuenta;
                oEIA.EntidadesInstaladasApostarEntidadCBU = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadCBU;
                oEIA.EntidadesInstaladasApostarEntidadCBUAlias = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadCBUAlias;
                oEIA.EntidadesInstaladasApostarEntidadTitular = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadTitular;
                oEIA.EntidadesInstaladasApostarEntidadCUITCUIL = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadCUITCUIL;
                oEIA.EntidadesInstaladasApostarEntidadTelefono = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadTelefono;
                oEIA.EntidadesInstaladasApostarEntidadTelefono2 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadTelefono2;
                oEIA.EntidadesInstaladasApostarEntidadWhatsapp = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadWhatsapp;
                oEIA.EntidadesInstaladasApostarEntidadWhatsapp2 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarEntidadWhatsapp2;
                oEIA.EntidadesInstaladasApostarUrlTerminosCondiciones = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarUrlTerminosCondiciones;
                oEIA.EntidadesInstaladasApostarUrl2 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarUrl2;
                oEIA.EntidadesInstaladasApostarUrl3 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarUrl3;
                oEIA.EntidadesInstaladasApostarUrl4 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarUrl4;
                oEIA.EntidadesInstaladasApostarUrl5 = lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarUrl5;

                alEntidadesInstaladasApostar.add(oEIA);
            }

            // From here the screen either shows the list or moves on at once.
            LlenarListViewEntidadesInstaladasApostar();
        } else {
            // finActivity is true, so pressing the button leaves for MenuActivity.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    private void LlenarListViewEntidadesInstaladasApostar() {
        // With exactly one entity there is nothing to choose, so no list is shown.
        if (alEntidadesInstaladasApostar.size() == 1) {
            // Coming forward ("->"), the only entity is selected exactly as onItemClick would
            // select it, and the next screen opens.
            if (_direccionLlamada.equalsIgnoreCase("->")) {
                numeroConexion = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasConexion;
                entidadInstaladaCodigo = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasCodigo;
                entidadInstaladaDescripcion = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasApostarDescripcion1;

                idEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(0).IdEntidadesInstaladasApostar;
                urlTerminosCondicionesEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasApostarUrlTerminosCondiciones;
                urlConsideracionesGeneralesEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasApostarUrl2;
                urlMetodosPagoEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(0).EntidadesInstaladasApostarUrl3;

                SiguienteActividad();
            } else if (_direccionLlamada.equalsIgnoreCase("<-")) {
                SalirActividad();
            }
        } else {
            lvlista = null;
            lvadapter = null;

            lvlista = (ListView) findViewById(R.id.lvLista);
            // Built over alEntidadesInstaladasApostar itself, so list positions match the indexes
            // used in onItemClick.
            lvadapter = new EntidadesInstaladasApostarAdapter(this, alEntidadesInstaladasApostar);
            lvlista.setOnItemClickListener(this);
            lvlista.setAdapter(lvadapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the same fields as the single-row branch, so both ways into SiguienteActividad
        // save the same values.
        numeroConexion = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasConexion;
        entidadInstaladaCodigo = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasCodigo;
        entidadInstaladaDescripcion = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarDescripcion1;

        idEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(position).IdEntidadesInstaladasApostar;
        urlTerminosCondicionesEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarUrlTerminosCondiciones;
        urlConsideracionesGeneralesEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarUrl2;
        urlMetodosPagoEntidadInstaladaApostar = alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarUrl3;

        SiguienteActividad();
    }

    /**
     * Shows a spinner, runs the fetch selected by opcionWS off the UI thread, then handles the
     * result on the UI thread.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The listener does nothing, and with setCancelable(false) the back key cannot close
            // the spinner while the fetch runs.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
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
            // The fetch catches its own errors and signals failure through a null array, so this
            // always returns true.
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Always true, because doInBackground returns true in every case.
            if (result) {
                // Dismissed before the result is handled, so an error dialog or the next screen is
                // not hidden behind the spinner.
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * The dialog cannot be cancelled, so only its single button closes it; with _finActivity true
     * that button also leaves for MenuActivity.
     */
    private void MessageShow1(boolean _finActivity,String _msg,String _title,String _buttonPositive) {
        // Copied into a final local so the anonymous click listener can capture it.
        final boolean finActivity = _finActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title).setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (finActivity) {
                    SalirActividad();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void GrabarParametros() {
        // Private preferences file shared by name; each key below is overwritten on every
        // selection.
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefeParametros.edit();

        editor.putString("EntidadInstalada", entidadInstaladaCodigo);
        editor.putString("EntidadInstaladaDescripcion", entidadInstaladaDescripcion);

        // Stored as text, so an id of 12 is saved as "12".
        editor.putString("IdEntidadInstaladaApostar",idEntidadInstaladaApostar + "");

        editor.putString("UrlTerminosCondicionesEntidadInstaladaApostar",urlTerminosCondicionesEntidadInstaladaApostar);
        editor.putString("UrlConsideracionesGeneralesEntidadInstaladaApostar",urlConsideracionesGeneralesEntidadInstaladaApostar);
        editor.putString("UrlMetodosPagoEntidadInstaladaApostar",urlMetodosPagoEntidadInstaladaApostar);

        // commit writes synchronously, so the values are saved before SiguienteActividad starts
        // the next activity.
        editor.commit();
    }

    private void SalirActividad() {
        // Returns to MenuActivity with the user's id and name.
        Intent frm = new Intent(EntidadesInstaladasApostarActivity.this,MenuActivity.class);

        frm.putExtra("_idUsuario", _idUsuario);
        frm.putExtra("_usuario", _usuario);

        frm.putExtra("_direccionLlamada", "<-");
        startActivity(frm);
        // finish removes this screen from the back stack after the menu is started.
        finish();
    }

    private void SiguienteActividad() {
        // Preferences are saved before the next activity starts.
        GrabarParametros();

        Intent frm = new Intent(EntidadesInstaladasApostarActivity.this, MenuSVPActivity.class);
        frm.putExtra("_numeroConexion", numeroConexion);
        // The description, not the code, goes in the _entidadInstalada extra; the code is only in
        // the preferences.
        frm.putExtra("_entidadInstalada", entidadInstaladaDescripcion);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_idUsuario", _idUsuario);
        startActivity(frm);
        finish();
    }
}
