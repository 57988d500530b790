/*
 * Loads the installed entities where a bet can be placed and shows them in a tappable list.
 * onCreate reads the user id and name from the intent and sets opcionWS to "Get". It then starts
 * AsyncTarea, which shows a spinner while a blocking SOAP call runs on a worker thread and fills
 * an array. Back on the UI thread, the array is copied into alEntidadesInstaladasApostar, which
 * DondeApostarAdapter renders. A failed or empty fetch instead shows a message whose only button
 * leads to ActualizarCuentaActivity. Tapping a row copies that record's connection, code,
 * description and id into fields.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class DondeApostarActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * User identity received from the caller; SalirActividad passes both values on to
     * ActualizarCuentaActivity.
     */
    private int _idUsuario;
    private String _usuario;

    private SoapObject resultObject;
    /**
     * Filled on the worker thread and read on the UI thread only after the task finishes; null
     * means the call or the parsing failed.
     */
    private Clases.GetEntidadesInstaladasApostarSP_Result[] lstEntidadesInstaladasApostar;

    private DondeApostarAdapter lvadapter;
    private ListView lvlista;

    private ProgressDialog pDialog;
    private AsyncTarea task;

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Backing list for the adapter; the adapter keeps this same list, so row i on screen is
     * element i here.
     */
    private ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> alEntidadesInstaladasApostar =
            new ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result>();

    /**
     * This field and the four below are set by onItemClick from the tapped record.
     */
    private int numeroConexion = 0;
    private String entidadInstaladaCodigo = "";
    private String entidadInstaladaDescripcion = "";
    /**
     * Sent unchanged as the orderBy request property of the SOAP call.
     */
    private String orderByEntidadesInstaladasApostar = "eia.Descripcion1";
    /**
     * Sent unchanged as the where request property, together with
     * orderByEntidadesInstaladasApostar.
     */
    private String whereEntidadesInstaladasApostar = "eia.DisponibleApostar = 'Si'";
    private int idEntidadInstaladaApostar = 0;

    /**
     * Chooses what AsyncTarea does; both doInBackground and onPostExecute act only when it equals
     * "Get", ignoring case.
     */
    private String opcionWS = "";

    /**
     * Set when validation fails in GetOrigenDatosSPFinal and shown by MessageShow1.
     */
    private String mensajeMostrar = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Parametros enviados
        Bundle inIntent = getIntent().getExtras();
        // getExtras is dereferenced without a check, so the caller must start this activity with
        // both extras.
        this._idUsuario = inIntent.getInt("_idUsuario");
        this._usuario = inIntent.getString("_usuario");

        // Titulo en actividad
        this.setTitle("Seleccione donde apostar...");

        // setContentView must run before LlenarListViewEntidadesInstaladasApostar calls
        // findViewById, which happens later in onPostExecute.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donde_apostar);

        LogTAG = getResources().getString(R.string.LogTAG);

        // Must be set before progressTask, because the task reads it as soon as it runs.
        this.opcionWS = "Get";

        // Returns at once; the list is filled later, when the background fetch completes.
        progressTask();

    }


    @Override
    protected void onStart() {

        super.onStart();
        Log.i(TAG, this.LogTAG + "onStart()");

    }


    @Override
    public void onStop() {

        super.onStop();
        Log.i(TAG, this.LogTAG + "onStop()");

    }


    @Override
    protected void onResume() {

        super.onResume();
        Log.i(TAG, this.LogTAG + "onResume()");

    }


    @Override
    public void onBackPressed() {

        // The default handling finishes this activity; SalirActividad then opens
        // ActualizarCuentaActivity with the user extras.
        super.onBackPressed();
        Log.i(TAG, this.LogTAG + "onBackPressed()");

        SalirActividad();

    }


    // Efecto procesando
    private void progressTask() {

        // A new dialog is made for each run; onPreExecute configures and shows it.
        pDialog = new ProgressDialog(this);

        task = new AsyncTarea();
        // execute runs onPreExecute on the UI thread, doInBackground on a worker thread, then
        // onPostExecute on the UI thread.
        task.execute();

    }


    // Obtener datos WS
    private void GetOrigenDatosSP() {

        // StoredProcedure
        Mobile_DBGetEntidadesInstaladasApostarSP();

    }


    /**
     * Blocking network call, so it runs only from doInBackground through GetOrigenDatosSP, never
     * on the main thread.
     */
    private void Mobile_DBGetEntidadesInstaladasApostarSP() {

        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetEntidadesInstaladasApostarSP";
        String METHOD_NAME = "Mobile_DBGetEntidadesInstaladasApostarSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_ip_asmx); // URL servicio web

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The user name is sent as an empty string; only the orderBy and where fields shape
            // the query.
            Request.addProperty("usuario", "");
            Request.addProperty("orderBy", orderByEntidadesInstaladasApostar);
            Request.addProperty("where", whereEntidadesInstaladasApostar);

            // Envelope
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request the way ASP.NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            // Peticion HTTP
            HttpTransportSE transport = new HttpTransportSE(URL);
            // Blocks until the service replies; network errors and SOAP faults are thrown and land
            // in the catch below.
            transport.call(SOAP_ACTION, soapEnvelope);

            // Capturando respuesta (Array)
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Each child property of the response is one record, so the array length equals the
            // child count; for example, three children give an array of three.
            lstEntidadesInstaladasApostar = new Clases.GetEntidadesInstaladasApostarSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstEntidadesInstaladasApostar.length; i++) {

                // Captura cada registro
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                // Declare mi objeto
                Clases.GetEntidadesInstaladasApostarSP_Result oEIA = new Clases.GetEntidadesInstaladasApostarSP_Result();

                // parseInt throws on non-numeric text, and any exception in any record sends
                // control to the catch, so no partial array is kept.
                oEIA.IdEntidadesInstaladasApostar = Integer.parseInt(pii.getPrimitiveProperty("IdEntidadesInstaladasApostar").toString());
                oEIA.EntidadesInstaladasApostarAgrupadorAgencia = pii.getPrimitiveProperty("EntidadesInstaladasApostarAgrupadorAgencia").toString();
                oEIA.EntidadesInstaladasApostarDescripcion1 = pii.getPrimitiveProperty("EntidadesInstaladasApostarDescripcion1").toString();
                oEIA.EntidadesInstaladasApostarDescripcion2 = pii.getPrimitiveProperty("EntidadesInstaladasApostarDescripcion2").toString();
                oEIA.EntidadesInstaladasApostarDisponibleApostar = pii.getPrimitiveProperty("EntidadesInstaladasApostarDisponibleApostar").toString();

                oEIA.IdEntidadesInstaladas = Integer.parseInt(pii.getPrimitiveProperty("IdEntidadesInstaladas").toString());
                oEIA.EntidadesInstaladasCodigo = pii.getPrimitiveProperty("EntidadesInstaladasCodigo").toString();
                oEIA.EntidadesInstaladasDescripcion = pii.getPrimitiveProperty("EntidadesInstaladasDescripcion").toString();
                oEIA.EntidadesInstaladasConexion = Integer.parseInt(pii.getPrimitiveProperty("EntidadesInstaladasConexion").toString());

                lstEntidadesInstaladasApostar[i] = oEIA;

            }

            Log.i(TAG, this.LogTAG + "Registros devueltos por (Mobile_DBGetEntidadesInstaladasApostarSP) -> " + lstEntidadesInstaladasApostar.length);

        } catch (Exception ex) {
            Log.e(TAG, this.LogTAG + "Error: " + ex.getMessage());
            // Null makes GetOrigenDatosSPFinal treat a failure exactly like an empty result.
            lstEntidadesInstaladasApostar = null;
        }

    }


    /**
     * Runs on the UI thread from onPostExecute; the array must be non-null and non-empty before
     * any record is copied, otherwise only the message dialog is shown.
     */
    private void GetOrigenDatosSPFinal() {

        boolean ok = true;

        // Validando resultados web
        if (this.lstEntidadesInstaladasApostar == null || this.lstEntidadesInstaladasApostar.length == 0) {
            ok = false;
            this.mensajeMostrar = "Entidades para apostar, inexistentes";
        }

        // Validando si todo esta ok!
        if (ok) {

            // Cleared first so a repeated fetch replaces the records instead of appending
            // duplicates.
            this.alEntidadesInstaladasApostar.clear();

            // Copiar todos los registros
            for (int i = 0; i < this.lstEntidadesInstaladasApostar.length; i++) {

                // Declare mi objeto
                Clases.GetEntidadesInstaladasApostarSP_Result oEIA = new Clases.GetEntidadesInstaladasApostarSP_Result();

                oEIA.IdEntidadesInstaladasApostar = this.lstEntidadesInstaladasApostar[i].IdEntidadesInstaladasApostar;
                oEIA.EntidadesInstaladasApostarAgrupadorAgencia = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarAgrupadorAgencia;
                oEIA.EntidadesInstaladasApostarDescripcion1 = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDescripcion1;
                oEIA.EntidadesInstaladasApostarDescripcion2 = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDescripcion2;
                oEIA.EntidadesInstaladasApostarDisponibleApostar = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasApostarDisponibleApostar;

                oEIA.IdEntidadesInstaladas = this.lstEntidadesInstaladasApostar[i].IdEntidadesInstaladas;
                oEIA.EntidadesInstaladasCodigo = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasCodigo;
                oEIA.EntidadesInstaladasDescripcion = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasDescripcion;
                oEIA.EntidadesInstaladasConexion = this.lstEntidadesInstaladasApostar[i].EntidadesInstaladasConexion;

                this.alEntidadesInstaladasApostar.add(oEIA);

            }

            // Llenar la lista de mi objeto
            LlenarListViewEntidadesInstaladasApostar();

        } else {

            // _finActivity is true, so pressing the button exits to ActualizarCuentaActivity; the
            // title is left empty.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));

        }

    }


    // Efecto procesando
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        /**
         * setCancelable(false) stops back presses and outside touches from closing the spinner, so
         * it stays up until onPostExecute dismisses it.
         */
        protected void onPreExecute() {

            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {

                }

            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgPreparandoInforme));
            pDialog.show();

        }

        /**
         * Returns true even if the fetch threw; failure is detected afterwards by the null or
         * empty check in GetOrigenDatosSPFinal.
         */
        protected Boolean doInBackground(Void... params) {

            try { // Obteniendo datos servicio web

                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatosSP(); // Obteniendo entidades para apostar

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(Boolean result) { // Accion una vez terminado

            if (result) {

                // result is always true, so the spinner is dismissed on every run.
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatosSPFinal(); // Mostrando entidades para apostar

            }

        }

        protected void onCancelled() {

        }

    }


    // Llenar la lista con mi objeto
    private void LlenarListViewEntidadesInstaladasApostar() {

        // IMPRESION DE ENTIDADES INSTALADAS
        lvlista = null;
        lvadapter = null;

        // Needs the layout set in onCreate; the view is looked up again on each fill.
        lvlista = (ListView) findViewById(R.id.lvLista);
        // The adapter holds a reference to the activity's list, not a snapshot of it.
        lvadapter = new DondeApostarAdapter(this, this.alEntidadesInstaladasApostar);

        lvlista.setAdapter(lvadapter);
        lvlista.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // position indexes the same list the adapter draws, so the fields come from the tapped
        // row.
        this.numeroConexion = this.alEntidadesInstaladasApostar.get(position).EntidadesInstaladasConexion;
        this.entidadInstaladaCodigo = this.alEntidadesInstaladasApostar.get(position).EntidadesInstaladasCodigo;
        this.entidadInstaladaDescripcion = this.alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarDescripcion1;
        this.idEntidadInstaladaApostar = this.alEntidadesInstaladasApostar.get(position).IdEntidadesInstaladasApostar;

        SiguienteActividad();

    }


    /**
     * Shows a dialog that can't be dismissed by back or outside touch; the button closes it and,
     * when _finActivity is true, leaves the activity.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {

        // Crea el cuadro de dialogo y le asigna un titulo
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Determinamos el mensaje a mostrar
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(
                        _buttonPositive,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                                if (_finActivity)
                                    SalirActividad();

                            }

                        });

        // Creamos un AlertDialog y lo mostramos
        builder.create();
        builder.show();

    }


    /**
     * finish runs after startActivity, so this screen is removed and back won't return to it.
     */
    private void SalirActividad() {

        Intent frm = new Intent(DondeApostarActivity.this, ActualizarCuentaActivity.class);

        frm.putExtra("_idUsuario", _idUsuario);
        frm.putExtra("_usuario", _usuario);

        startActivity(frm);

        finish();

    }


    private void SiguienteActividad() {

    }

}
