/*
 * Lets the user close a connection on the server for a given login name through a SOAP call.
 * onCreate reads the connection number from the launching intent and wires the button. A click
 * validates the login name into Util's static ok and mensajeMostrar fields, then starts
 * AsyncGetOrigenDatos. That task shows a spinner, runs MataConexionesSP on a worker thread and
 * hands back to CerrarConexionFinal, which turns the first returned row into a dialog. The fields
 * loginName and lstMataConexiones carry data between the UI thread and the worker, so loginName
 * must be set before the task starts.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MataConexionActivity extends AppCompatActivity {
    /** Tag para Logs */
    private String TAG = "Response";
    private String LogTAG = "";
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private ProgressDialog pDialog;
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    private SoapObject resultObject;
    private Clases.MataConexionesSP_Result[] lstMataConexiones;
    private String loginName;
    private Button btncerrarConexion;
    private EditText txtloginname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        // _numeroConexion is later sent as numeroConexion in the SOAP request; a missing int extra
        // reads as 0.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mata_conexion);

        // LogTAG is the prefix put before every log message this screen writes.
        LogTAG = this.getResources().getString(R.string.LogTAG);

        // Componentes visuales
        txtloginname = (EditText) findViewById(R.id.txtLoginName);
        btncerrarConexion = (Button) findViewById(R.id.btnCerrarConexion);
        btncerrarConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.ok starts true on each click and is cleared by either check below, which
                // also leaves the dialog text in Util.mensajeMostrar.
                Util.ok = true;

                // Validación del Login Name
                loginName = txtloginname.getText().toString();
                if (loginName.isEmpty()) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Ingrese un Login Name";
                } else {
                    // The comparison ignores case, so "SA" is refused just like "sa"; any other
                    // non-empty name passes.
                    if (loginName.equalsIgnoreCase("sa")) {
                        Util.ok = false;
                        Util.mensajeMostrar = "No se permite cerrar 'sa'";
                    }
                }

                // Proceso principal
                if (Util.ok) {
                    // progressTask creates pDialog before the task runs, because the task's
                    // onPreExecute configures and shows that same dialog.
                    progressTask("CerrarConexion");
                } else {
                    MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        SalirActividad();
        super.onBackPressed();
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
    protected void onDestroy() {
        if (taskGetOrigenDatos != null) {
            // cancel(false) does not interrupt a SOAP call already running, but AsyncTask then
            // calls onCancelled instead of onPostExecute, so CerrarConexionFinal is not run after
            // the activity is destroyed.
            taskGetOrigenDatos.cancel(false);
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * A dialog is created for any key, but only "CerrarConexion", matched case-insensitively,
     * starts a task.
     */
    private void progressTask(String _whoTask) {
        pDialog = new ProgressDialog(MataConexionActivity.this);

        // Cerrar Conexión
        if (_whoTask.equalsIgnoreCase("CerrarConexion")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    /** Comunicación WS: Cerrar conexión */
    private void CerrarConexion() {
        MataConexionesSP();
    }

    // <editor-fold desc="MataConexionesSP">
    private void MataConexionesSP() {
        // SOAP_ACTION joins NAMESPACE and METHOD_NAME; the endpoint URL comes from a string
        // resource.
        String SOAP_ACTION = "http://tempuri.org/MataConexionesSP";
        String METHOD_NAME = "MataConexionesSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("loginName", loginName);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request in the form .NET ASMX services read.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Each child of the response is one result row; the array is sized to the child count,
            // so an empty response gives a zero-length array rather than null.
            resultObject = (SoapObject)soapEnvelope.getResponse();
            lstMataConexiones = new Clases.MataConexionesSP_Result[resultObject.getPropertyCount()];
            for(int i = 0; i< lstMataConexiones.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.MataConexionesSP_Result oReg = new Clases.MataConexionesSP_Result();
                // Each row must carry an integer ErrorCode and an Error text; a missing property
                // or a non-numeric code throws, and the catch below discards the whole result.
                oReg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());		oReg.Error = pii.getPrimitiveProperty("Error").toString();
                lstMataConexiones[i] = oReg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (MataConexionesSP) -> " + lstMataConexiones.length);
        } catch (Exception ex) {
            // Null marks a failed call; CerrarConexionFinal treats it and an empty array alike,
            // with a generic retry message.
            lstMataConexiones = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }
    // </editor-fold>

    /** Comunicación WS: Finalizar */
    private void CerrarConexionFinal() {
        Util.ok = true;

        // Only the first row is read. ErrorCode -1 clears Util.ok and shows the server's Error
        // text, and 0 keeps ok true and shows that same field as the result message.
        if (lstMataConexiones == null || lstMataConexiones.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = "Error al tratar de cerrar conexión.\nInténtelo nuevamente";
        } else {
            if (lstMataConexiones[0].ErrorCode == -1) {
                Util.ok = false;
                Util.mensajeMostrar = lstMataConexiones[0].Error;
            } else {
                if (lstMataConexiones[0].ErrorCode == 0) {
                    Util.ok = true;
                    Util.mensajeMostrar = lstMataConexiones[0].Error;
                }
            }
        }

        // Mensaje
        if (Util.ok) {
            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        } else {
            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Builds a non-cancelable alert, so only its single button dismisses it; with _finActivity
     * true the press also closes the screen through SalirActividad, but every call in this screen
     * passes false.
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
                            SalirActividad();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad() {
        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
     * SOAP call does not block the UI; the spinner cannot be cancelled, which keeps the user
     * waiting until the call returns.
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
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CerrarConexion();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true in every path, so onPostExecute dismisses the spinner and reports;
            // failures reach the user through lstMataConexiones instead.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The spinner is dismissed before CerrarConexionFinal opens its result dialog.
                pDialog.dismiss();
                CerrarConexionFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
