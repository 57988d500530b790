/*
 * Shows the current race of one racetrack and lets the user pick a race number and open or close
 * it through a SOAP web service. The connection, title, user and racetrack come in as intent
 * extras, and racetrack 0 sends the user to PedirHipodromoActivity instead. Every service call
 * takes one path: a handler sets opcionWS (and carrera and accion for open or close), then
 * progressTask starts AsyncTarea. Its doInBackground runs the matching SOAP method off the UI
 * thread and fills that method's result array, and onPostExecute runs the matching Final method on
 * the UI thread. After an open or close, accepting the result dialog reloads the race data.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CarreraActualActivity extends AppCompatActivity {

    //region Propiedades
    private int
            _numeroConexion,
            _hipodromo;
    /**
     * opcionWS is read in both doInBackground and onPostExecute, so it must keep the same value
     * from progressTask until the task ends. The non-cancelable progress dialog blocks the buttons
     * that would change it in the meantime.
     */
    private String
            _title,
            _usuario,
            _hipodromoDescripcion,
            //region WEB SERVICES
            opcionWS = ""
            //endregion
    ;

    private TextView
        txthipodromo, //Nombre del hipódromo
        txtcarreraactual, //Número de Carrera actual
        txtcantidadcarreras, //Cantidad de Carreras
        txtcarrera //Carrera a Abrir o Cerrar
    ;
    private Button
        btndown, //Carrera anterior
        btnup, //Carrera siguiente
        btncarreraabrir, //Apertura de la carrera
        btncarreracerrar //Cierre de carrera
    ;

    /**
     * cantidadCarreras stays 0 until the first successful load, so btnup cannot raise the race
     * before data arrives. carrera holds the race number last read from txtcarrera, adjusted by up
     * or down.
     */
    private int
            hipodromo = 0,
            validate = 0,
            cantidadCarreras = 0,
            carrera = 0
    ;

    /**
     * accion is either "Apertura" or "Cierre"; it is sent to the service and also begins the
     * confirmation text.
     */
    private String
            estadoHipodromo = "", accion = "";

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Holds the raw response of the latest call; each SOAP method overwrites it before filling its
     * own array.
     */
    private SoapObject resultObject;
    private Clases.GetDatosSP_Result[] lstDatos;
    private Clases.SetAperturaCierreCarrerasSPResult[] lstAperturaCierreCarreras;

    private ProgressDialog pDialog;
    private AsyncTarea task;
    //endregion

    //region Eventos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity expects to be launched with these extras; they are read before
        // super.onCreate and the layout.
        Bundle inIntent = getIntent().getExtras();
        this._numeroConexion = inIntent.getInt("_numeroConexion");
        this._title = inIntent.getString("_title");
        this._usuario = inIntent.getString("_usuario");
        this._hipodromo = inIntent.getInt("_hipodromo");
        this._hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");

        // The title reads as the short app name, a dot, and the passed title.
        setTitle(getResources().getString(R.string.app_name_short) + "." + this._title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carreraactual);

        // Racetrack 0 means none has been chosen, so no views are wired and the picker is opened
        // instead.
        if(_hipodromo == 0){
            SiguienteActividad("PedirHipodromoActivity");
        }else {

            LogTAG = getResources().getString(R.string.LogTAG);

            txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
            txtcarreraactual = (TextView) findViewById(R.id.txtCarreraActual);
            txtcantidadcarreras = (TextView) findViewById(R.id.txtCantidadCarreras);

            btndown = (Button) findViewById(R.id.btnDown);
            txtcarrera = (TextView) findViewById(R.id.txtCarrera);
            btnup = (Button) findViewById(R.id.btnUp);

            btncarreraabrir = (Button) findViewById(R.id.btnCarreraAbrir);
            btncarreracerrar = (Button) findViewById(R.id.btnCarreraCerrar);


            btndown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The race number is read back from the screen on each click, so txtcarrera is
                    // the state the four buttons share. Down stops at 1: from 1 nothing changes,
                    // and from 3 the screen shows 2.
                    carrera = Integer.parseInt(txtcarrera.getText().toString().trim());
                    if (carrera > 1) {
                        carrera -= 1;
                        txtcarrera.setText("" + carrera);
                    }
                }
            });
            btnup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carrera = Integer.parseInt(txtcarrera.getText().toString().trim());
                    // Up stops at cantidadCarreras: with 12 races, 11 becomes 12 and 12 stays 12.
                    if (carrera < cantidadCarreras) {
                        carrera += 1;
                        txtcarrera.setText("" + carrera);
                    }
                }
            });
            btncarreraabrir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open and close send the race shown on screen, not the current race from the
                    // server.
                    carrera = Integer.parseInt(txtcarrera.getText().toString().trim());
                    accion = "Apertura";
                    opcionWS = "SetAperturaCierreCarrerasSP";
                    progressTask();

                }
            });
            btncarreracerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carrera = Integer.parseInt(txtcarrera.getText().toString().trim());
                    accion = "Cierre";
                    opcionWS = "SetAperturaCierreCarrerasSP";
                    progressTask();
                }
            });

            // Initial load values are the racetrack from the extras, state "Habilitado" and
            // validate 1, all sent to GetDatosSP.
            hipodromo = _hipodromo;
            estadoHipodromo = "Habilitado";
            validate = 1;

            // opcionWS must be set before progressTask, because the task reads it to choose the
            // call.
            opcionWS = "GetDatosSP";
            progressTask();
        }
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
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity by default; SalirActividad calls
        // finish again after logging.
        Log.i(TAG, LogTAG + "nBackPressed()");
        SalirActividad();
    }

    /**
     * Each call needs a new AsyncTask, since an instance can be executed only once. It also needs
     * a new dialog, which must exist before execute because onPreExecute configures and shows
     * pDialog.
     */
    private void progressTask(){
        this.pDialog = new ProgressDialog(this);//Instancio un nuevo dialogo
        this.task = new AsyncTarea();//Creo la tarea
        this.task.execute();//Ejecuto la tarea
    }
    //endregion

    //region Async class
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until onPostExecute dismisses it, blocking
            // input while the call runs.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Every exception is caught and the method always returns true, so onPostExecute
            // always runs the matching Final step. A failed call shows up there as a null or empty
            // result array. A call that fails clears its array, so the previous call's result is
            // not shown again.
            try{
                if (opcionWS.equalsIgnoreCase("GetDatosSP"))
                    GetDatosSP();
                else if (opcionWS.equalsIgnoreCase("SetAperturaCierreCarrerasSP"))
                    SetAperturaCierreCarrerasSP();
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
            if (result) {
                // The spinner is dismissed before the Final step, which either fills the screen or
                // shows an alert.
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("GetDatosSP"))
                    GetDatosSPFinal();
                else if (opcionWS.equalsIgnoreCase("SetAperturaCierreCarrerasSP"))
                    SetAperturaCierreCarrerasSPFinal();
            }
        }
        @Override
        protected void onCancelled() { }
    }
    //endregion

    //region Web Service
    public void GetDatosSP() {

        String SOAP_ACTION = "http://tempuri.org/GetDatosSP";
        String METHOD_NAME = "GetDatosSP";
        String NAMESPACE = "http://tempuri.org/";
        // The service address comes from a string resource, and both SOAP methods use the same
        // one.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request;
            SoapSerializationEnvelope soapEnvelope;
            HttpTransportSE transport;
            SoapObject pii;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("estadoHipodromo", estadoHipodromo);
            Request.addProperty("validate", validate);
            // idEvento is always sent as 0 from this screen.
            Request.addProperty("idEvento", 0);

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 shape the envelope the way an ASP.NET (.asmx) service expects.
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);


            // The response is a list whose child properties are the result rows, one
            // GetDatosSP_Result each.
            resultObject = (SoapObject) soapEnvelope.getResponse();


            // The array is assigned before the rows are parsed. If a row has a missing or
            // non-numeric field, parsing stops and the catch below clears lstDatos.
            lstDatos = new Clases.GetDatosSP_Result[resultObject.getPropertyCount()];
            Clases.GetDatosSP_Result datos;

            for (int i = 0; i < lstDatos.length; i++) {
                pii = (SoapObject) resultObject.getProperty(i);
                datos = new Clases.GetDatosSP_Result();

                // ErrorCode, IdDatos, Hipodromo, CantidadCarreras and CarreraActual must parse as
                // integers; the other fields are kept as text.
                datos.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                datos.Error = pii.getPrimitiveProperty("Error").toString();
                datos.IdDatos = Integer.parseInt(pii.getPrimitiveProperty("IdDatos").toString());
                datos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                datos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                datos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                datos.CantidadCarreras = Integer.parseInt(pii.getPrimitiveProperty("CantidadCarreras").toString());
                datos.CarreraActual = Integer.parseInt(pii.getPrimitiveProperty("CarreraActual").toString());
                datos.EstadoCarrera = pii.getPrimitiveProperty("EstadoCarrera").toString();

                lstDatos[i] = datos;
            }
            // Logs the row count on success; the catch logs only the exception message.
            Log.i(TAG, LogTAG + "Registros devueltos por (GetDatosSP) -> " + lstDatos.length);
        } catch (Exception ex) {
            lstDatos = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }
    /**
     * Only the first row is used. A null or empty array shows "No hay hipódromo habilitado", and
     * ErrorCode 1 shows the server's Error text. Both go through MessageShow1 with finish set, so
     * accepting closes the activity, and any other error code counts as success.
     */
    private void GetDatosSPFinal() {
        boolean ok = true;
        String mensajeMostrar = "";
        if(lstDatos == null || lstDatos.length == 0) {
            ok = false;
            mensajeMostrar = "No hay hipódromo habilitado";
        } else if(lstDatos[0].ErrorCode == 1) {
            ok = false;
            mensajeMostrar = lstDatos[0].Error;
        }
        if(ok == true){
            // For example, a row with Hipodromo 5, CarreraActual 3 and CantidadCarreras 12 shows
            // "(5) " plus the description, then "3ª (" plus the race state and ")", then "12", and
            // resets the selector to 3.
            txthipodromo.setText("(" + lstDatos[0].Hipodromo + ") " + lstDatos[0].Descripcion);
            txtcarreraactual.setText(lstDatos[0].CarreraActual + "ª (" + lstDatos[0].EstadoCarrera + ")");
            txtcantidadcarreras.setText("" + lstDatos[0].CantidadCarreras);
            txtcarrera.setText("" + lstDatos[0].CarreraActual);
            // Updated on every successful reload, so btnup's limit follows the server's race
            // count.
            cantidadCarreras = lstDatos[0].CantidadCarreras;

        } else{
            MessageShow1(true, mensajeMostrar,"", getResources().getString(R.string.btnAceptar));
        }
    }

    public void SetAperturaCierreCarrerasSP() {

        String SOAP_ACTION = "http://tempuri.org/SetAperturaCierreCarrerasSP";
        String METHOD_NAME = "SetAperturaCierreCarrerasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request;
            SoapSerializationEnvelope soapEnvelope;
            HttpTransportSE transport;
            SoapObject pii;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", hipodromo);
            // carrera and accion come from the clicked button; cantidadCarreras is the value from
            // the last successful load.
            Request.addProperty("carrera", carrera);
            Request.addProperty("cantidadCarreras", cantidadCarreras);
            Request.addProperty("accion", accion);

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;

            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);


            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Assigned before parsing, as in GetDatosSP, so a parse failure reaches the catch below,
            // which clears the array.
            lstAperturaCierreCarreras = new Clases.SetAperturaCierreCarrerasSPResult[resultObject.getPropertyCount()];
            Clases.SetAperturaCierreCarrerasSPResult reg;

            for (int i = 0; i < lstAperturaCierreCarreras.length; i++) {
                pii = (SoapObject) resultObject.getProperty(i);
                reg = new Clases.SetAperturaCierreCarrerasSPResult();

                reg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstAperturaCierreCarreras[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (SetAperturaCierreCarrerasSP) -> " + lstAperturaCierreCarreras.length);
        } catch (Exception ex) {
            lstAperturaCierreCarreras = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }
    /**
     * Always ends in the same two-button dialog. A null or empty result gives "Operación no
     * realizada" and ErrorCode 1 gives the server's text. Otherwise, accion "Cierre" with carrera
     * 4 gives "Cierre de 4ª carrera  >> Confirmado".
     */
    private void SetAperturaCierreCarrerasSPFinal() {
        String mensajeMostrar= "";
        if(lstAperturaCierreCarreras == null || lstAperturaCierreCarreras.length == 0) {
            mensajeMostrar = "Operación no realizada";
        } else if(lstAperturaCierreCarreras[0].ErrorCode == 1) {
            mensajeMostrar = lstAperturaCierreCarreras[0].Error;
        } else {
            mensajeMostrar = accion + " de " + carrera + "ª carrera  >> Confirmado";
        }
        MessageShowSetAperturaCierreCarrerasSP(mensajeMostrar,"", getResources().getString(R.string.btnAceptar), getResources().getString(R.string.btnSalir));
    }
    //endregion

    //region Message Show y Acciones
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(_finActivity)
                            finish();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }
    private void MessageShowSetAperturaCierreCarrerasSP(String _msg, String _title, String _buttonPositive, String _buttonNegative){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Accept reloads the race data, so the screen shows the server's current
                        // race and state after the action.
                        opcionWS = "GetDatosSP";
                        progressTask();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button leaves the screen without reloading.
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad(){
        finish();
    }
    /**
     * Only "PedirHipodromoActivity" is handled. The picker receives the connection, title and
     * user, an empty _salirActividad, and this activity's name as _siguienteActividad.
     */
    private void SiguienteActividad(String _accion_){
        if(_accion_.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(CarreraActualActivity.this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "CarreraActualActivity");
            startActivity(frm);
            // finish removes this screen, which has no racetrack, from the back stack.
            finish();
        }
    }
    //endregion
}
