/*
 * Loads the live streams available to the user named in the launching Intent and lets them pick
 * one to watch in the viewer activity. onCreate reads the extras and starts AsyncTarea, which
 * shows a spinner and runs both SOAP calls off the main thread. Back on the main thread,
 * GetOrigenDatosFinal checks the two result arrays and either fills the list or shows a dialog
 * that closes the screen. The calls share resultObject and leave their rows in lstCuentas and
 * lstGetTransmisionEnVivoSP_Result, and both must be non-null for the list to appear. When exactly
 * one stream comes back, the list is skipped: a forward call ("->") opens that stream directly,
 * and a backward call ("<-") closes this activity.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TransmisionEnVivoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    // region Variables
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    /**
     * "->" when reached going forward, "<-" when the viewer sends the user back; it is read only
     * when exactly one stream is returned.
     */
    private String _direccionLlamada;

    private ProgressDialog pDialog;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private AsyncTarea task;
    /**
     * Shared by both SOAP calls and overwritten by each, so it holds whichever response was parsed
     * last.
     */
    private SoapObject resultObject;
    private String TAG="Response";
    private String LogTAG="";

    private TransmisionEnVivoAdapter lvadapter;
    private ListView lvlista;

    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetTransmisionEnVivoSP_Result[] lstGetTransmisionEnVivoSP_Result;

    /**
     * The adapter is given this same list object, and onItemClick indexes it by row position, so
     * both always see the same rows in the same order.
     */
    private ArrayList<Clases.GetTransmisionEnVivoSP_Result> alGetTransmisionEnVivoSP_Result = new ArrayList<Clases.GetTransmisionEnVivoSP_Result>();

    /**
     * The id and activo values are the filters sent to the stream service, and onCreate sets them
     * to 0 and "Si" before the load starts.
     */
    private int id;
    private String activo;

    /**
     * Balance of the first account returned, or 0.00 if there is none; it is passed on to the
     * viewer.
     */
    private double saldoCuenta;

    /**
     * The selected stream, set by LlenarListView or onItemClick just before SiguienteActividad
     * reads it.
     */
    private int idTransmision;
    private String descripcion1Transmision;
    private String urlTransmision;
    private String videoCodeYoutubeTransmision;

    /**
     * Tells AsyncTarea what work to do; only "Get" is handled in both doInBackground and
     * onPostExecute.
     */
    private String opcionWS="";
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. getExtras() returns null when the Intent
        // carries none, so every caller must supply these four keys.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        setTitle(_title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmision_en_vivo);

        LogTAG= getResources().getString(R.string.LogTAG);

        id=0;
        activo="Si";

        // opcionWS has to be set before progressTask, because the background task reads it in
        // doInBackground and again in onPostExecute.
        opcionWS="Get";
        progressTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG+"onStart()");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.i(TAG, LogTAG+"onStop()");
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not call onPostExecute, so GetOrigenDatosFinal never runs
        // against a destroyed activity. Dismissing a dialog that is still showing keeps its window
        // from leaking.
        if (task != null) task.cancel(true);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG+"onResume()");
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Log.i(TAG, LogTAG+"nBackPressed()");
        SalirActividad();
    }

    /**
     * A fresh dialog and task are built on each call, because an AsyncTask instance can be
     * executed only once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    // region WS
    private void GetOrigenDatos() {
        GetCuentasSP();

        GetTransmisionEnVivoSP();
    }

    /**
     * Sends the connection number and user name, with identificacion as null, to the account
     * service, and turns each returned row into one entry of lstCuentas. Id and Saldo are parsed
     * as numbers. A missing field or a value that cannot be parsed throws and falls into the
     * catch.
     */
    private void GetCuentasSP(){
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // ksoap2's dotNet flag makes the request match what .NET ASMX services expect for
            // qualified parameter names.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            // The cast fails if the response is not a complex object, and that failure is handled
            // by the same catch as any other.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each child property of the response is one row. An exception part way through is
            // logged and leaves the array null.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                cuentas.Id=Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                cuentas.Identificacion=pii.getPrimitiveProperty("Identificacion").toString();
                cuentas.Clave1=pii.getPrimitiveProperty("Clave1").toString();
                cuentas.Clave2=pii.getPrimitiveProperty("Clave2").toString();
                cuentas.Usuario=pii.getPrimitiveProperty("Usuario").toString();
                cuentas.Password=pii.getPrimitiveProperty("Password").toString();
                cuentas.UsuarioActivo=pii.getPrimitiveProperty("UsuarioActivo").toString();
                cuentas.UsuarioActivoMotivo=pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                cuentas.MensajeInicial=pii.getPrimitiveProperty("MensajeInicial").toString();
                cuentas.CuentaNombre=pii.getPrimitiveProperty("CuentaNombre").toString();
                cuentas.CuentaApellido=pii.getPrimitiveProperty("CuentaApellido").toString();
                cuentas.DocumentoTipo=pii.getPrimitiveProperty("DocumentoTipo").toString();
                cuentas.DocumentoNumero=pii.getPrimitiveProperty("DocumentoNumero").toString();
                cuentas.Email=pii.getPrimitiveProperty("Email").toString();
                cuentas.Saldo=Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());

                lstCuentas[i] = cuentas;
            }

            Log.i(TAG, LogTAG+"Registros devueltos por (GetCuentasSP) -> " +lstCuentas.length);
        } catch (Exception ex) {
            lstCuentas = null;
            Log.e(TAG, LogTAG+"Error: " +ex.getMessage());
        }
    }

    /**
     * Asks the mobile DB service for streams matching id and activo, and parses each row into
     * lstGetTransmisionEnVivoSP_Result.
     */
    private void GetTransmisionEnVivoSP(){
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetTransmisionEnVivoSP";
        String METHOD_NAME = "Mobile_DBGetTransmisionEnVivoSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("id",id);
            Request.addProperty("activo",activo);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstGetTransmisionEnVivoSP_Result = new Clases.GetTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstGetTransmisionEnVivoSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                reg.Id=Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                // FechaCarga must match the shared Util date format; a ParseException lands in the
                // catch and leaves the whole array null.
                reg.FechaCarga=Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                reg.Descripcion1=pii.getPrimitiveProperty("Descripcion1").toString();
                reg.Descripcion2=pii.getPrimitiveProperty("Descripcion2").toString();
                reg.Descripcion3=pii.getPrimitiveProperty("Descripcion3").toString();
                reg.Url=pii.getPrimitiveProperty("Url").toString();
                reg.Activo=pii.getPrimitiveProperty("Activo").toString();
                reg.VideoCodeYoutube=pii.getPrimitiveProperty("VideoCodeYoutube").toString();

                lstGetTransmisionEnVivoSP_Result[i] = reg;
            }

            Log.i(TAG, LogTAG+"Registros devueltos por (Mobile_DBGetTransmisionEnVivoSP) -> " +lstGetTransmisionEnVivoSP_Result.length);
        } catch (Exception ex) {
            lstGetTransmisionEnVivoSP_Result = null;
            Log.e(TAG, LogTAG+"Error: " +ex.getMessage());
        }
    }
    // endregion

    private void GetOrigenDatosFinal() {
        // A null array means its call failed, so the user gets a dialog whose only button closes
        // this screen.
        if(lstCuentas == null || lstGetTransmisionEnVivoSP_Result == null) {
            MessageShow1(true,"Error al obtener los datos","", getResources().getString(R.string.btnSalir));
            return;
        }

        // Util.ok is a shared static flag, so it is reset to true here before the checks below may
        // clear it.
        Util.ok = true;

        saldoCuenta=0.00;
        if(lstCuentas.length > 0) saldoCuenta=lstCuentas[0].Saldo;

        if(lstCuentas.length==0) {
            Util.ok = false;
            Util.mensajeMostrar="Ud. no posee una cuenta en el sistema";
        }
        // When both arrays are empty this check runs second, so its message replaces the account
        // message: "No hay opciones disponibles" is the one shown.
        if(lstGetTransmisionEnVivoSP_Result.length==0){
            Util.ok = false;
            Util.mensajeMostrar="No hay opciones disponibles";
        }

        if (Util.ok) {
            // The list is cleared before refilling, so a repeated load does not duplicate rows.
            // Because the list starts empty, add(i, reg) simply appends, and each row is copied
            // into a new object.
            alGetTransmisionEnVivoSP_Result.clear();
            for (int i = 0; i < lstGetTransmisionEnVivoSP_Result.length; i++) {
                Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                reg.Id=lstGetTransmisionEnVivoSP_Result[i].Id;
                reg.FechaCarga=lstGetTransmisionEnVivoSP_Result[i].FechaCarga;
                reg.Descripcion1=lstGetTransmisionEnVivoSP_Result[i].Descripcion1;
                reg.Descripcion2=lstGetTransmisionEnVivoSP_Result[i].Descripcion2;
                reg.Descripcion3=lstGetTransmisionEnVivoSP_Result[i].Descripcion3;
                reg.Url=lstGetTransmisionEnVivoSP_Result[i].Url;
                reg.Activo=lstGetTransmisionEnVivoSP_Result[i].Activo;
                reg.VideoCodeYoutube=lstGetTransmisionEnVivoSP_Result[i].VideoCodeYoutube;

                alGetTransmisionEnVivoSP_Result.add(i, reg);
            }

            LlenarListView();
        } else {
            MessageShow1(true,Util.mensajeMostrar,"", getResources().getString(R.string.btnSalir));
        }
    }

    public void LlenarListView() {
        // Empty results never get here, since GetOrigenDatosFinal rejects them. For example, when
        // the viewer exits with "<-" and there is one stream, this activity finishes at once
        // instead of reopening that same stream. A direction other than "->" or "<-" leaves the
        // screen with no list bound.
        if(alGetTransmisionEnVivoSP_Result.size() == 1){
                if (_direccionLlamada.equalsIgnoreCase("->")) {
                    idTransmision = alGetTransmisionEnVivoSP_Result.get(0).Id;
                    descripcion1Transmision = alGetTransmisionEnVivoSP_Result.get(0).Descripcion1;
                    urlTransmision = alGetTransmisionEnVivoSP_Result.get(0).Url;
                    videoCodeYoutubeTransmision = alGetTransmisionEnVivoSP_Result.get(0).VideoCodeYoutube;
                    SiguienteActividad();
                } else {
                    if (_direccionLlamada.equalsIgnoreCase("<-")) {
                        SalirActividad();
                    }
                }
        } else {
            // With two or more streams, the list is bound to an adapter that reads the same
            // ArrayList this class fills.
            lvlista = null;
            lvadapter = null;

            lvlista = (ListView) findViewById(R.id.lvLista);
            lvadapter = new TransmisionEnVivoAdapter(this, alGetTransmisionEnVivoSP_Result);
            lvlista.setOnItemClickListener(this);
            lvlista.setAdapter(lvadapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position can index alGetTransmisionEnVivoSP_Result directly because the adapter
            // draws its rows from that list in order.
            idTransmision = alGetTransmisionEnVivoSP_Result.get(position).Id;
            descripcion1Transmision = alGetTransmisionEnVivoSP_Result.get(position).Descripcion1;
            urlTransmision = alGetTransmisionEnVivoSP_Result.get(position).Url;
            videoCodeYoutubeTransmision = alGetTransmisionEnVivoSP_Result.get(position).VideoCodeYoutube;
            SiguienteActividad();
    }

    /**
     * The dialog cannot be cancelled, so only its positive button closes it; when _finActivity is
     * true, that button also finishes the activity.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){
        // finActivity=true (Finalizar Actividad)
        // finActivity=false (Continua Actividad)

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title).setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (_finActivity) {
                        SalirActividad();
                    }
                }
        });
        builder.create();
        builder.show();
    }

    // region Actividades
    private void SalirActividad(){
        finish();
    }

    private void SiguienteActividad(){
        // An empty video code shows a toast and keeps the list open. Otherwise the viewer is
        // started and this activity finishes, and the viewer later reopens it with "<-".
        if(videoCodeYoutubeTransmision.isEmpty()){
            Toast.makeText(TransmisionEnVivoActivity.this,"Solo videos de Youtube por el momento",Toast.LENGTH_SHORT).show();
        } else {
            Intent frm = new Intent(this, TransmisionEnVivoVisorActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_descripcion", descripcion1Transmision);
            frm.putExtra("_url", urlTransmision);
            frm.putExtra("_videoCode", videoCodeYoutubeTransmision);
            frm.putExtra("_saldoCuenta", saldoCuenta);
            startActivity(frm);
            finish();
        }
    }
    // endregion

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean>{
        @Override
        protected void onPreExecute() {
            // Together with setCancelable(false), this keeps the user from dismissing the spinner.
            // Only onPostExecute or onDestroy closes it.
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
            // Both SOAP methods catch their own exceptions, so this catch only sees failures
            // outside them.
            try {
                if(opcionWS.equalsIgnoreCase("Get")) GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This always returns true, so onPostExecute always runs GetOrigenDatosFinal. A failed
            // call is only visible as a null result array.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values){
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                // The spinner is dismissed before GetOrigenDatosFinal, which may open a dialog,
                // fill the list or start the viewer.
                pDialog.dismiss();
                if(opcionWS.equalsIgnoreCase("Get")) GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled(){
        }
    }
}
