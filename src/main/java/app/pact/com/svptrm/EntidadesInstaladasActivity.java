/*
 * Fetches the installed entities available to the logged-in user from a SOAP service and lets the
 * user pick one. onCreate reads the user id, name and a direction marker, then starts AsyncCallWS,
 * which shows a spinner while GetOrigenDatos runs on a worker thread. If exactly one entity comes
 * back, no list is shown: "->" selects it and moves on, and "<-" returns to MenuActivity.
 * Otherwise the descriptions are listed, and a tap selects that entity. Selecting one saves its
 * code in the "Parametros" preferences and opens MenuSVPActivity. A GoogleApiClient for app
 * indexing is connected between onStart and onStop.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EntidadesInstaladasActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private int _idUsuario;
    private String _usuario;
    /**
     * Read by LlenarListView only when exactly one entity is returned; it must be non-null then,
     * and values other than "->" or "<-" leave the screen blank.
     */
    private String _direccionLlamada;
    private GoogleApiClient client;

    /**
     * Null means the fetch failed; doInBackground returns whether it is non-null.
     */
    private Clases.GetEntidadesInstaladasSP_Result[] lstEntidadesInstaladas;

    private SoapObject resultObject;

    private EntidadesInstaladasAdapter lvadapter;
    private ListView lvlista;

    private ProgressDialog pDialog;
    private AsyncCallWS task;

    /**
     * Filled in the same loop as lstEntidadesInstaladas, so index i here matches element i of the
     * array; onItemClick relies on this.
     */
    private ArrayList<String> lstDatosCodigo = new ArrayList<String>();
    private ArrayList<String> lstDatosDescripcion = new ArrayList<String>();

    private String TAG = "Response";
    private String LogTAG = "";

    private int numeroConexion = 0;
    private String entidadInstaladaCodigo = "";
    private String entidadInstaladaDescripcion = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Parametros enviados
        Bundle inIntent = getIntent().getExtras();
        this._idUsuario = inIntent.getInt("_idUsuario");
        this._usuario = inIntent.getString("_usuario");
        this._direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entidadesinstaladas);

        LogTAG = getResources().getString(R.string.LogTAG);

        // Llenar entidades instaladas (Modulo Web Services)
        pDialog = new ProgressDialog(this);
        // The task starts before client is built, but onStart, which uses client, runs only after
        // onCreate returns.
        task = new AsyncCallWS();
        task.execute();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the end and disconnect calls in onStop.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());

        Log.i(TAG, this.LogTAG + "onStart()");
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, this.LogTAG + "onResume()");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SalirActividad();
        Log.i(TAG, this.LogTAG +"onBackPressed()");
    }


    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();

        Log.i(TAG, this.LogTAG +"onStop()");
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops onPostExecute from running after destroy, and the spinner is dismissed
        // so its window is not left attached.
        if (task != null) {
            task.cancel(true);
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }


    // Accion para la API de indexacion de la aplicacion
    public Action getIndexApiAction() {

        // Builds a new view action on each call; onStart and onStop each build an equal one for
        // start and end.
        Thing object = new Thing.Builder()
                .setName("EntidadesInstaladas Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();

        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();

    }


    private void LlenarListView() {

        // Exactly one entity skips the list; for example, one record with "->" goes straight to
        // MenuSVPActivity. Zero records fall to the else branch and show an empty list.
        if (this.lstEntidadesInstaladas != null && this.lstEntidadesInstaladas.length == 1) {

            if (this._direccionLlamada.equalsIgnoreCase("->")) {

                this.numeroConexion = this.lstEntidadesInstaladas[0].Conexion;
                this.entidadInstaladaCodigo = this.lstEntidadesInstaladas[0].Codigo;
                this.entidadInstaladaDescripcion = this.lstEntidadesInstaladas[0].Descripcion;

                SiguienteActividad();

            } else if (this._direccionLlamada.equalsIgnoreCase("<-")) {

                SalirActividad();

            }

        } else {

            // IMPRESION DE ENTIDADES INSTALADAS
            lvlista = null;
            lvadapter = null;

            lvlista = (ListView) findViewById(R.id.lvLista);
            // The adapter only sees descriptions; code and connection are looked up by position in
            // onItemClick.
            lvadapter = new EntidadesInstaladasAdapter(this, this.lstDatosDescripcion);
            lvlista.setOnItemClickListener(this);
            lvlista.setAdapter(lvadapter);

        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        String selectedFromList = lstDatosDescripcion.get(position);

        // position is used directly as an array index, which holds because the list shows
        // lstDatosDescripcion in array order.
        this.numeroConexion = this.lstEntidadesInstaladas[position].Conexion;
        this.entidadInstaladaCodigo = this.lstEntidadesInstaladas[position].Codigo;
        this.entidadInstaladaDescripcion = this.lstEntidadesInstaladas[position].Descripcion;

        SiguienteActividad();

    }


    /**
     * Blocking SOAP call run from doInBackground; it sends the logged-in user name and an empty
     * orderBy.
     */
    private void GetOrigenDatos() {

        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetEntidadesInstaladasSP";
        String METHOD_NAME = "Mobile_DBGetEntidadesInstaladasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_ip_asmx); // URL servicio web

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("usuario", this._usuario);
            Request.addProperty("orderBy", "");

            // Envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // .NET
            soapEnvelope.setOutputSoapObject(Request);

            // Peticion HTTP
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Capturando respuesta (Array)
            this.resultObject = (SoapObject) soapEnvelope.getResponse();
            // One slot per child of the response; each child is one record.
            this.lstEntidadesInstaladas = new Clases.GetEntidadesInstaladasSP_Result[this.resultObject.getPropertyCount()];

            for (int i = 0; i < this.lstEntidadesInstaladas.length; i++) {

                // Captura cada registro
                SoapObject pii = (SoapObject) this.resultObject.getProperty(i);

                // Declare mi objeto
                Clases.GetEntidadesInstaladasSP_Result entidadInstalada = new Clases.GetEntidadesInstaladasSP_Result();

                // parseInt throws on non-numeric text, which sends control to the catch for the
                // whole response.
                entidadInstalada.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                entidadInstalada.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                entidadInstalada.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                entidadInstalada.Conexion = Integer.parseInt(pii.getPrimitiveProperty("Conexion").toString());

                this.lstEntidadesInstaladas[i] = entidadInstalada;

                // The lists are appended to, not replaced, in the same order as the array.
                this.lstDatosDescripcion.add(pii.getPrimitiveProperty("Descripcion").toString());
                this.lstDatosCodigo.add(pii.getPrimitiveProperty("Codigo").toString());
            }

            Log.i(TAG, this.LogTAG +"Registros devueltos por (Mobile_DBGetEntidadesInstaladasSP) -> " + this.lstEntidadesInstaladas.length);

        } catch (Exception ex) {
            Log.e(TAG, this.LogTAG +"Error: " + ex.getMessage());
            // On any failure, the array and both lists are emptied together, so nothing from a
            // partial parse is shown; doInBackground then reports false.
            this.lstEntidadesInstaladas = null;
            this.lstDatosDescripcion.clear();
            this.lstDatosCodigo.clear();
        }

    }


    private void SalirActividad() {

        // finish follows startActivity, so back from MenuActivity won't return here.
        Intent frm = new Intent(EntidadesInstaladasActivity.this, MenuActivity.class);

        frm.putExtra("_idUsuario", _idUsuario);
        frm.putExtra("_usuario", _usuario);

        startActivity(frm);

        finish();

    }


    private void SiguienteActividad() {

        // Saves the selected code before the next activity starts.
        GrabarParametros(); // Grabando mis parametros

        Intent frm = new Intent(EntidadesInstaladasActivity.this, MenuSVPActivity.class);

        frm.putExtra("_numeroConexion", numeroConexion);
        frm.putExtra("_entidadInstalada", entidadInstaladaDescripcion);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_idUsuario", _idUsuario);

        startActivity(frm);

        finish();

    }


    // GRABANDO PARAMETRO DE ENTIDAD INSTALADA
    private void GrabarParametros() {

        // Abre el documento de preferencias
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefeParametros.edit();

        // Agregar (grabar) mis parametros
        editor.putString("EntidadInstalada", entidadInstaladaCodigo);

        // commit writes synchronously, so the code is stored before MenuSVPActivity is launched.
        editor.commit();

    }


    // Efecto procesando
    private class AsyncCallWS extends AsyncTask<Void, Integer, Boolean> {

        protected void onPreExecute() {

            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {

                }

            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();

        }

        /**
         * False when GetOrigenDatos left the array null, which onPostExecute turns into a toast.
         */
        protected Boolean doInBackground(Void... params) {

            try { // Obteniendo datos servicio web
                GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lstEntidadesInstaladas != null;

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(Boolean result) { // Accion una vez terminado

            // Dismissed for both outcomes, before the list is shown or the error is reported.
            pDialog.dismiss();

            if (result) {

                // Llenar lista con mis entidades instaladas
                LlenarListView();

            } else {

                // On failure, the activity stays open with no list; leaving it is up to the user.
                Toast.makeText(EntidadesInstaladasActivity.this, "Error al obtener entidades instaladas", Toast.LENGTH_LONG).show();

            }

        }

        protected void onCancelled() {

        }

    }

}
