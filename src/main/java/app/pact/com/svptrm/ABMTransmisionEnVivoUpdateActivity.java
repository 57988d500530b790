/*
 * Creates or edits one live-broadcast record through a SOAP web service. onCreate reads the
 * session extras and a record id; a positive id starts a fetch that fills the form, otherwise the
 * form stays blank for a new record. The save button validates the fields and picks insert or
 * update, then an AsyncTask runs that call off the UI thread and its matching final method on the
 * UI thread shows the outcome. opcionWS and the result arrays carry state from the click to the
 * background step to the post step, while Util's static ok flag and message carry each check's
 * outcome. SalirActividad reopens the list screen with the session extras.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ABMTransmisionEnVivoUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private String TAG = "Response";
    private String LogTAG = "";
    private TextView lbltitulo;
    private EditText txtdescripcion1;
    private EditText txtdescripcion2;
    private EditText txtdescripcion3;
    private EditText txturl;
    private EditText txtvideocodeyoutube;
    private Spinner spactivo;
    private Button btnguardar;
    private Button btnsalir;
    private ProgressDialog pDialog;

    private SoapObject resultObject;
    /**
     * Selects the work for the shared AsyncTask: "Get", "SetA" or "SetM". It is set before
     * progressTask() and read again in both doInBackground and onPostExecute, so it must not
     * change while a task is running.
     */
    private String opcionWS = "";
    private AsyncTarea task;

    // parametros
    private int id;
    /**
     * Sent with id as the Get filter; onCreate sets it to an empty string before the fetch.
     */
    private String activo;

    // datos variables
    private int idRegistroTransmisionEnVivo = 0;

    private String descripcion1 = "";
    private String descripcion2 = "";
    private String descripcion3 = "";
    private String url = "";
    private String videocodeyoutube = "";

    /**
     * Spinner text sent as "activo" on save; it starts as "Si", so an untouched spinner saves
     * "Si".
     */
    private String nombreActivo;

    /**
     * Not read by any code in this class.
     */
    private String sinDatos = "S/D";

    // llamadas iniciales
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    /**
     * Record to edit; a value above 0 means edit mode, and 0 or less means insert.
     */
    private int _id;

    // spinners
    private List<String> lstActivo;
    /**
     * Spinner labels. Both onItemSelected and the adapter rely on this order, so position 0 is
     * "Si" and position 1 is "No".
     */
    private String[] strActivo;

    private ArrayAdapter<String> adapterActivo;

    // WebService
    private Clases.GetTransmisionEnVivoSP_Result[] lstGetTransmisionEnVivoSP_Result;
    private Clases.SetTransmisionEnVivoSP_Result[] lstSetTransmisionEnVivoSP_Result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; a missing Bundle would fail here, so the
        // caller must always pass them.
        Bundle inIntent = getIntent().getExtras();

        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        _id = inIntent.getInt("_id");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_b_m_transmision_en_vivo_update);

        // Replaces Util's shared format objects for every screen that uses them: comma as the
        // decimal mark and period for grouping, so 1234.5 formats as "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');

        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        // controles
        lbltitulo = findViewById(R.id.lblTitulo);

        txtdescripcion1 = findViewById(R.id.txtDescripcion1);

        txtdescripcion2 = findViewById(R.id.txtDescripcion2);

        txtdescripcion3 = findViewById(R.id.txtDescripcion3);

        txturl = findViewById(R.id.txtUrl);

        txtvideocodeyoutube = findViewById(R.id.txtVideoCodeYoutube);

        spactivo = findViewById(R.id.spActivo);

        btnguardar = findViewById(R.id.btnGuardar);
        btnsalir = findViewById(R.id.btnSalir);

        // configuraciones iniciales
        lbltitulo.setText("Transmisión en Vivo");

        spactivo.setOnItemSelectedListener(this);

        // spinners
        lstActivo = new ArrayList<>();
        strActivo = new String[]{"Si", "No"};

        Collections.addAll(lstActivo, strActivo);

        adapterActivo = new ArrayAdapter<>(ABMTransmisionEnVivoUpdateActivity.this, R.layout.spinner_custom2, lstActivo);
        adapterActivo.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spactivo.setAdapter(adapterActivo);

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are copied into member variables here because the background save
                // reads those variables, not the views.
                descripcion1 = txtdescripcion1.getText().toString();

                descripcion2 = txtdescripcion2.getText().toString();

                descripcion3 = txtdescripcion3.getText().toString();

                url = txturl.getText().toString();

                videocodeyoutube = txtvideocodeyoutube.getText().toString();

                Util.ok = true;

                // mensajes de validaciones
                if (descripcion1.isEmpty()) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar una Descripción 1";
                } else {
                    if (url.isEmpty()) {
                        Util.ok = false;
                        Util.mensajeMostrar = "Debe ingresar una Url";
                    }
                }

                if (!Util.ok) {
                    // false keeps the user on the form so they can correct the input.
                    MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));

                    return;
                }

                // The edit-mode id decides update ("SetM") or insert ("SetA").
                if (_id > 0)
                    opcionWS = "SetM";
                else
                    opcionWS = "SetA";

                progressTask();
            }
        });

        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        // Resets the variables and views before any fetch, so a failed fetch leaves a blank form
        // and idRegistroTransmisionEnVivo at 0.
        ClearVariables();

        if (_id > 0) {
            id = _id;

            // An empty activo is the filter value sent with the id on the Get call.
            activo = "";

            opcionWS = "Get";

            progressTask();
        }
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
        // After the default back handling, SalirActividad opens the list screen with the session
        // extras.
        super.onBackPressed();

        Log.i(TAG, LogTAG + "onBackPressed()");

        // salgo de la actividad
        SalirActividad();
    }

    // spinners
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Keyed by view id so the listener can serve more spinners; only spActivo is handled.
        // Example: position 1 sets nombreActivo to "No".
        switch (parent.getId()) {
            case R.id.spActivo:
                nombreActivo = strActivo[position];
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void ClearVariables() {
        idRegistroTransmisionEnVivo = 0;
        descripcion1 = "";
        descripcion2 = "";
        descripcion3 = "";
        url = "";
        videocodeyoutube = "";
        // Default state for a new record; the spinner index is then looked up by name through
        // Util.getIndexSpinner.
        nombreActivo = "Si";

        txtdescripcion1.setText(descripcion1);
        txtdescripcion2.setText(descripcion2);
        txtdescripcion3.setText(descripcion3);
        txturl.setText(url);
        txtvideocodeyoutube.setText(videocodeyoutube);

        spactivo.setSelection(Util.getIndexSpinner(spactivo, nombreActivo));
    }

    private void progressTask() {
        // A new dialog is made for each task; onPreExecute configures and shows it, and
        // onPostExecute dismisses it.
        pDialog = new ProgressDialog(ABMTransmisionEnVivoUpdateActivity.this);

        // An AsyncTask instance can run only once, so each request builds a new one.
        task = new AsyncTarea();
        task.execute();
    }

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot touch the form while a request runs.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            // You should always update your progress dialog with
            // some message to the user

            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each web call method catches its own errors and sets its result array to null, so
            // this catch only covers what escapes them.
            try {
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatos();
                else
                if (opcionWS.equalsIgnoreCase("SetA"))
                    SetTransmisionEnVivoSP("A");
                else
                if (opcionWS.equalsIgnoreCase("SetM"))
                    SetTransmisionEnVivoSP("M");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true, so onPostExecute always dismisses the dialog and runs the final step,
            // which checks the result array for null or empty.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                // Runs on the UI thread, so the final methods may touch views and show dialogs.
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatosFinal();
                else
                if (opcionWS.equalsIgnoreCase("SetA"))
                    SetTransmisionEnVivoSPFinal("A");
                else
                if (opcionWS.equalsIgnoreCase("SetM"))
                    SetTransmisionEnVivoSPFinal("M");
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    //  WEb Services

    // Mobile_DBGetTransmisionEnVivoSP
    private void GetOrigenDatos() {

        GetTransmisionEnVivoSP();
    }

    // Mobile_DBGetTransmisionEnVivoSP
    private void GetTransmisionEnVivoSP() {
        // SOAP 1.1 call in .NET style (dotNet = true), sent to the service address from the string
        // resources.
        final String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetTransmisionEnVivoSP";
        final String METHOD_NAME = "Mobile_DBGetTransmisionEnVivoSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("id", id);
            Request.addProperty("activo", activo);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            // Each property of the response is one row, and each row is a complex object with
            // named primitive fields.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstGetTransmisionEnVivoSP_Result = new Clases.GetTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstGetTransmisionEnVivoSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetTransmisionEnVivoSP_Result reg = new Clases.GetTransmisionEnVivoSP_Result();

                // A bad number here, or a date that does not match
                // Util.formatoFecha_yyyyMMdd_HHmmss, throws into the catch below. The whole array
                // then becomes null, not just that row.
                reg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());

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
            // Null is how failure reaches GetOrigenDatosFinal, which reports it the same way as an
            // empty result.
            lstGetTransmisionEnVivoSP_Result = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    // Mobile_DBGetTransmisionEnVivoSP
    private void GetOrigenDatosFinal() {

        // Only the first row is used; any other rows returned are ignored.
        Util.ok = true;

        // sin respuesta del servicio el resultado queda en null
        if (lstGetTransmisionEnVivoSP_Result == null || lstGetTransmisionEnVivoSP_Result.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = "No hay Transmisión en Vivo";
        }

        if (Util.ok) {
            idRegistroTransmisionEnVivo = lstGetTransmisionEnVivoSP_Result[0].Id;

            descripcion1 = lstGetTransmisionEnVivoSP_Result[0].Descripcion1;

            descripcion2 = lstGetTransmisionEnVivoSP_Result[0].Descripcion2;

            descripcion3 = lstGetTransmisionEnVivoSP_Result[0].Descripcion3;

            url = lstGetTransmisionEnVivoSP_Result[0].Url;

            videocodeyoutube = lstGetTransmisionEnVivoSP_Result[0].VideoCodeYoutube;

            // The spinner index is looked up from the fetched Activo text, for example "No",
            // through Util.getIndexSpinner.
            spactivo.setSelection(Util.getIndexSpinner(spactivo, lstGetTransmisionEnVivoSP_Result[0].Activo));

            txtdescripcion1.setText(descripcion1);
            txtdescripcion2.setText(descripcion2);
            txtdescripcion3.setText(descripcion3);
            txturl.setText(url);
            txtvideocodeyoutube.setText(videocodeyoutube);

            // Set directly, so the value sent on save matches the fetched record without waiting
            // for the selection listener.
            nombreActivo = lstGetTransmisionEnVivoSP_Result[0].Activo;
        } else {
            // true: with nothing to edit, closing the message returns to the list screen.
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    // Mobile_DBSetTransmisionEnVivoSP
    private void SetTransmisionEnVivoSP(String _accion_) {
        // Same SOAP setup as the fetch. The accion parameter is "A" for insert or "M" for update,
        // and id is idRegistroTransmisionEnVivo.
        final String SOAP_ACTION = "http://tempuri.org/Mobile_DBSetTransmisionEnVivoSP";
        final String METHOD_NAME = "Mobile_DBSetTransmisionEnVivoSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);

            Request.addProperty("accion", _accion_);

            Request.addProperty("id", idRegistroTransmisionEnVivo);


            Request.addProperty("descripcion1", descripcion1);

            Request.addProperty("descripcion2", descripcion2);

            Request.addProperty("descripcion3", descripcion3);

            Request.addProperty("url", url);

            // Sends the spinner text ("Si" or "No"), not a boolean.
            Request.addProperty("activo", nombreActivo);

            Request.addProperty("videoCodeYoutube", videocodeyoutube);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each row holds Code and Error; only the first row is checked in
            // SetTransmisionEnVivoSPFinal.
            lstSetTransmisionEnVivoSP_Result = new Clases.SetTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetTransmisionEnVivoSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.SetTransmisionEnVivoSP_Result reg = new Clases.SetTransmisionEnVivoSP_Result();

                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());

                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetTransmisionEnVivoSP_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBSetTransmisionEnVivoSP) -> " + lstSetTransmisionEnVivoSP_Result.length);
        } catch (Exception ex) {
            // Null signals a failed call, and the final method then shows the generic retry
            // message for the action.
            lstSetTransmisionEnVivoSP_Result = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    // Mobile_DBSetTransmisionEnVivoSP
    private void SetTransmisionEnVivoSPFinal(String _accion_) {
        Util.ok = true;

        // sin respuesta del servicio el resultado queda en null
        if (lstSetTransmisionEnVivoSP_Result == null || lstSetTransmisionEnVivoSP_Result.length == 0) {
            Util.ok = false;

            if (_accion_.equalsIgnoreCase("A"))
                Util.mensajeMostrar = "No se pudieron insertar los datos. Inténtelo nuevamente";
            else
            if (_accion_.equalsIgnoreCase("M"))
                Util.mensajeMostrar = "No se pudieron actualizar los datos. Inténtelo nuevamente";
        } else {
            if (lstSetTransmisionEnVivoSP_Result[0].Code == -1) {
                Util.ok = false;
                Util.mensajeMostrar = lstSetTransmisionEnVivoSP_Result[0].Error;
            }
        }

        if (Util.ok) {
            if (_accion_.equalsIgnoreCase("A"))
                Util.mensajeMostrar = "Datos insertados exitosamente";
            else
            if (_accion_.equalsIgnoreCase("M"))
                Util.mensajeMostrar = "Datos actualizados exitosamente";

            // On success, closing the message returns to the list screen; on failure (false) the
            // form stays open with its values for another try.
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        } else {
            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //  msjs, menu y eventos onclick
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ABMTransmisionEnVivoUpdateActivity.this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity)
                            SalirActividad();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    //  otros metodos
    private void SalirActividad() {
        // The list screen gets the same connection, title and user the caller passed in. This
        // activity is then finished, so it does not stay on the back stack.
        Intent frm = new Intent(ABMTransmisionEnVivoUpdateActivity.this, ABMTransmisionEnVivoActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);

        startActivity(frm);

        // terminamos la actividad actual
        ABMTransmisionEnVivoUpdateActivity.this.finish();
    }

    private void SiguienteActividad() {

    }
}
