/*
 * Runs the app's login screen against a SOAP web service over three chained steps: an update check
 * as soon as the screen opens, a user lookup when the login button is pressed, and a device
 * registration once the lookup passes. Every step follows one path: the caller sets opcionWS and
 * calls progressTask; AsyncTarea runs the matching network method in the background, which fills a
 * result array field or sets Util.errorBool; then, back on the UI thread, it calls the matching
 * *Final method that decides what to show or where to go. A location listener and a Firebase token
 * callback fill fields in the background that the registration step later sends. Registration has
 * to come after a successful lookup, because it reads the first user row's Id.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds all of its state in fields that both the UI thread and the AsyncTask background thread
 * read and write, so the order in which opcionWS is set and progressTask is called matters.
 */
public class LoginActivity extends AppCompatActivity{

    //region Variables Globales

    private SoapObject resultObject;
    /**
     * opcionWS chooses the service step: "Get0" for the update check, "Get" for the user lookup,
     * "Set" for device registration, compared case-insensitively; any other value makes the task
     * only dismiss its dialog. refreshedToken stays empty until the Firebase success listener
     * runs.
     */
    private String opcionWS = "",
            refreshedToken = "", //Token para cada dispositivo (Firebase)
            versionName = "";
    /**
     * versionCode, versionName and applicationId keep their defaults until LoginOk sets them just
     * before the registration call, which sends them as appVersionCode and as "applicationId
     * versionName" joined by a space.
     */
    private int versionCode = 0;
    private String applicationId = "";

    private String TAG = "Response";
    private String LogTAG = "";
    private TextView txtversion;
    private String manufacturer,
            model,
            board;

    /**
     * verificarConexion returns an int; this class treats 0 as no connection and any other value
     * as connected.
     */
    private AccesoInternet internet = null;
    private int verificarConexionResult = 0;

    //region Form
    private EditText txtusuario, txtpassword;
    private Button
            btningresar, btnregistrarse, btncrearcuenta,
            btnlimpiar, btncancelar;
    //endregion

    //region Result: Usuario
    private Clases.GetUsuariosSP_Result[] lstUsuarios;
    /**
     * Captured from the text fields at each button press; usuario goes to the service, and
     * password is compared on the device with the Password of the first returned row.
     */
    private String usuario, password;
    //endregion

    //region Datos Appleción
    private Clases.Mobile_DBSetUsuariosSPResult[] lstMobile_DBSetUsuariosSPResult;
    //endregion

    private Clases.Mobile_DBGetUpdateSPResult[] lstMobile_DBGetUpdateSPResult;
    /**
     * Copied from the first update row; "Si" hides the dialog's cancel choice and the value is
     * passed on to UpdateActivity.
     */
    private String updateRequerido;

    /**
     * pDialog and task are replaced on every progressTask call; onDestroy cancels or dismisses
     * whichever instances are current.
     */
    private ProgressDialog pDialog;
    private AsyncTarea task;
    /**
     * Created only when the greeting dialog is shown; it is cancelled in onDestroy so its onFinish
     * can't start LoginOk after the activity is gone.
     */
    private CountDownTimer timerLogin;

    /**
     * Taken once when the activity is constructed, so the greeting shows the time the screen was
     * created, not the moment the login finished.
     */
    private final Calendar calendarFechaActual = Calendar.getInstance();
    private String fechaHoraActual ;

    //region Geolocalización
    private String
            unidadMedidaCoordenadasGeograficas = "GD",
            ultimaLatitud = "",
            ultimaLongitud = "",
            ultimaGeolocalizacion = "";
    /**
     * grantGPSResults starts true and becomes false only when the location permission is denied;
     * every removeUpdates call is guarded by it. unidadMedidaCoordenadasGeograficas starts as "GD"
     * but is overwritten with provider status or denial text, and whatever it holds at
     * registration time is sent as is.
     */
    private boolean grantGPSResults = true;
    /**
     * Assigned only in locationStart, so both stay null until a permission is found granted.
     */
    LocationManager mlocManager;
    Localizacion Local;
    //endregion

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills the form from the "login" preferences; LoginOk saves the username and an empty
        // password, so after a successful login only the username comes back.
        SharedPreferences prefeLogin = getSharedPreferences("login", Context.MODE_PRIVATE);

        //region Inicializar Componentes
        LogTAG = getResources().getString(R.string.LogTAG);
        txtusuario = (EditText) findViewById(R.id.txtUsuario);
        txtusuario.setText(prefeLogin.getString("usuario", ""));
        txtpassword = (EditText) findViewById(R.id.txtPassword);
        txtpassword.setText(prefeLogin.getString("password", ""));
        txtversion = (TextView) findViewById(R.id.txtVersion);

        btningresar = (Button) findViewById(R.id.btnIngresar);
        btncrearcuenta = (Button) findViewById(R.id.btnCrearCuenta);

        internet = new AccesoInternet(LoginActivity.this);
        // This first check only warns; the update check below still starts whatever the result.
        verificarConexionResult = internet.verificarConexion();
        if (verificarConexionResult == 0) {
            Toast.makeText(LoginActivity.this, "Sin conexión a internet", Toast.LENGTH_LONG).show();
        }

        btningresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when the button is pressed, not at creation, so edits made after the
                // prefill are used.
                usuario = txtusuario.getText().toString();
                password = txtpassword.getText().toString();

                // An empty user or password stops the press before any network work, with no
                // dialog shown.
                if (usuario.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Debe ingresar un Usuario", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Debe ingresar una Clave", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Connectivity is checked again on each press because it may have changed since
                // the screen opened.
                verificarConexionResult = internet.verificarConexion();
                if (verificarConexionResult == 0) {
                    Toast.makeText(LoginActivity.this, "Sin conexión a internet", Toast.LENGTH_LONG).show();
                    return;
                }

                // Must be set before progressTask, since AsyncTarea reads opcionWS both in the
                // background and again in onPostExecute.
                opcionWS = "Get";
                progressTask();

            }
        });
        btncrearcuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Location updates are stopped before leaving so the listener does not keep
                // running for a finished activity.
                if (grantGPSResults) {
                    mlocManager.removeUpdates(Local);
                }
                Intent frm = new Intent(LoginActivity.this, LoginRegistroActivity.class);
                //region enviar
                frm.putExtra("_usuario", "");
                frm.putExtra("_password", "");
                frm.putExtra("_passwordconfirm", "");
                frm.putExtra("_email", "");
                frm.putExtra("_nombre", "");
                frm.putExtra("_apellido", "");
                frm.putExtra("_dondeapostar", "");
                frm.putExtra("_saldosolicitado", 0);
                frm.putExtra("_chkboxterminoscondiciones", false);
                //endregion
                startActivity(frm);
                // Finishing keeps Back on the registration screen from returning to this login.
                finish();

            }
        });
        //endregion

        //region Firebase: Registrar dispositivo y token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Arrives asynchronously; if registration runs before this fires, the
                        // empty initial token is sent.
                        refreshedToken = instanceIdResult.getToken();
                        Log.i(TAG, LogTAG + "Token LoginActivity obtenido");
                    }
                });
        //endregion

        //region Geolocalización
        if ((ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
            // Asked for only when neither fine nor coarse location is granted; request code 1000
            // is the one onRequestPermissionsResult matches. If either is already granted, updates
            // start right away.
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }
        else {
            locationStart();
        }
        //endregion

        manufacturer = Build.MANUFACTURER;
        // Manufacturer, model and board are sent to the service in the registration step.
        model = Build.MODEL;
        board = Build.BOARD;

        // The same version literal is compared in Mobile_DBGetUpdateSPFinal and sent by LoginOk
        // and UpdateAplicacion, so all of them must change together.
        txtversion.setText("v1.0.0-alpha.28");
        // Starts the update check as soon as the screen is created, before any login attempt.
        opcionWS = "Get0";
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
    protected void onDestroy() {
        // The null check covers the case where locationStart never ran, leaving the manager
        // unassigned.
        if (grantGPSResults && mlocManager != null) {
            mlocManager.removeUpdates(Local);
        }
        // cancel(false) lets a running service call finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so no Final method runs on a destroyed activity.
        if (task != null) task.cancel(false);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        if (timerLogin != null) timerLogin.cancel();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // SalirActividad stops location updates and finishes; the super call then does the normal
        // back handling.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    //region Geolocalización
    private void locationStart() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setLoginActivity(LoginActivity.this);
        // With the GPS provider off, this opens the system location settings and shows a dialog
        // whose button exits; execution still goes on to register the listeners.
        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
            String mensajeMostrar = "La ubicación del dispositivo está desactivada. Por favor, Active la ubicación e ingrese nuevamente.";
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
        // Checked again because this method is also reached from onRequestPermissionsResult and
        // from onCreate.
        if ((ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Both providers are registered with zero minimum time and distance, so every fix from
        // either one reaches Local.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1000 is handled, matching both permission requests in this class.
        if (requestCode == 1000) {
            // Only the first result is checked, since only fine location is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grantGPSResults = true;
                locationStart();
            } else {
                // On denial, the unit field is replaced by a text reason that registration will
                // send, and the dialog's button exits the activity.
                grantGPSResults = false;
                unidadMedidaCoordenadasGeograficas = "El usuario ha denegado el permiso de ubicación del dispositivo";
                String mensajeMostrar = "Se denegó permiso de ubicación del dispositivo. " +
                        "Si seleccionó la opción \"No volver a preguntar\", deberá ir a \"Configuración\" del dispositivo y otorgar permisos de ubicación para la aplicación " + getResources().getString(R.string.app_name);
                MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
            }
        }
    }
    /*************Clase localizacion***********************************/
    public class Localizacion implements LocationListener {
        /**
         * Back-reference set by locationStart before the listener is registered; onLocationChanged
         * uses it to reach setLocation.
         */
        LoginActivity loginActivity;

        public LoginActivity getLoginActivity() {return loginActivity;}
        public void setLoginActivity(LoginActivity loginActivity) {this.loginActivity = loginActivity;}

        @Override
        public void onLocationChanged(Location loc) {
            final double latitud = loc.getLatitude(),
                    longitud = loc.getLongitude();
            // String.valueOf of a double, so a latitude of -34.6 is stored as "-34.6".
            String sLatitud = String.valueOf(loc.getLatitude());
            String sLongitud = String.valueOf(loc.getLongitude());

            // Actualizo la última ubicación
            ultimaLatitud = sLatitud;
            ultimaLongitud = sLongitud;

            // Hands the fix to the activity, which turns it into a street address.
            loginActivity.setLocation(loc);

        }
        /**
         * Provider on or off events overwrite the unit field with status text, which registration
         * then sends.
         */
        @Override public void onProviderDisabled(String provider) {unidadMedidaCoordenadasGeograficas = "GPS Desactivado";}
        @Override public void onProviderEnabled(String provider) {unidadMedidaCoordenadasGeograficas = "GPS Activado";}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged; no field changes.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }/* Fin clase localizacion */
    /**
     * Reverse-geocodes to a single address and keeps its first line in ultimaGeolocalizacion. A
     * fix with a latitude or longitude of exactly 0.0 is skipped, an empty result keeps the
     * previous address, and an IOException is printed and the previous value kept.
     */
    public void setLocation(Location loc) {//Obtener la dirección de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                    ultimaGeolocalizacion = DirCalle.getAddressLine(0);
                }
            } catch (IOException e) { //region Catch
                e.printStackTrace();
            } //endregion
        }
    }
    //endregion

    //region Operaciones comunes Asyn

    private void progressTask() {
        // A new AsyncTask is made each time because an AsyncTask instance can be executed only
        // once.
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog is also set non-cancelable below, so this empty listener has nothing to
            // react to.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) { //Proceso Secundario
            try {

                // errorBool is reset before each call so an earlier failure does not leak into
                // this step; each network method sets it true in its own catch.
                if (opcionWS.equalsIgnoreCase("Get0")) { //Verificar actualización
                    Util.errorBool = false;
                    Mobile_DBGetUpdateSP();
                } else if (opcionWS.equalsIgnoreCase("Get")) { //Obtener usuario
                    Util.errorBool = false;
                    Mobile_DBGetUsuariosSP();
                } else if (opcionWS.equalsIgnoreCase("Set")) { //Registrar token y datos del dispositivo
                    Util.errorBool = false;
                    Mobile_DBSetUsuariosSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true, so onPostExecute always dispatches; success or failure is carried by
            // Util.errorBool and the result arrays instead.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }

        @Override
        protected void onPostExecute(Boolean result) { // Proceso Principal
            if (result) {

                // Dismissed before dispatch because the Final methods may show dialogs or start
                // the next task with a new dialog.
                pDialog.dismiss();

                // opcionWS still holds the step that ran, since only UI-thread code changes it and
                // it does so before starting a task.
                if (opcionWS.equalsIgnoreCase("Get0")) {
                    Mobile_DBGetUpdateSPFinal();
                } else if (opcionWS.equalsIgnoreCase("Get")) {
                    Mobile_DBGetUsuariosSPFinal();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    Mobile_DBSetUsuariosSPFinal();
                }

            }
        }

        @Override
        protected void onCancelled() { }

    }

    //endregion

    //region Mobile_DBGetUpdateSP

    private void Mobile_DBGetUpdateSP() {
        // The SOAP action is the namespace followed by the method name, the form these service
        // calls use throughout.
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetUpdateSP";
        String METHOD_NAME = "Mobile_DBGetUpdateSP";
        String NAMESPACE = "http://tempuri.org/";
        // The endpoint comes from a string resource shared by all three calls.
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            //region Parámetros
            Request.addProperty("applicationId", "app.pact.com.svptrm");
            //endregion

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request the way a .NET service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The response is treated as a list of rows, one child SoapObject per record.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Sized to the number of rows; zero rows gives an empty array, which the Final method
            // treats as failure.
            lstMobile_DBGetUpdateSPResult = new Clases.Mobile_DBGetUpdateSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstMobile_DBGetUpdateSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.Mobile_DBGetUpdateSPResult reg = new Clases.Mobile_DBGetUpdateSPResult();

                // A non-numeric Id makes parseInt throw, which lands in the catch below and marks
                // the step as failed.
                reg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                reg.ApplicationId = pii.getPrimitiveProperty("ApplicationId").toString();
                reg.VersionCode = pii.getPrimitiveProperty("VersionCode").toString();
                reg.VersionName = pii.getPrimitiveProperty("VersionName").toString();
                reg.Url1 = pii.getPrimitiveProperty("Url1").toString();
                reg.Url2 = pii.getPrimitiveProperty("Url2").toString();
                reg.Url3 = pii.getPrimitiveProperty("Url3").toString();
                reg.Url4 = pii.getPrimitiveProperty("Url4").toString();
                reg.Url5 = pii.getPrimitiveProperty("Url5").toString();
                reg.Activo = pii.getPrimitiveProperty("Activo").toString();
                reg.Url1Descripcion = pii.getPrimitiveProperty("Url1Descripcion").toString();
                reg.Url2Descripcion = pii.getPrimitiveProperty("Url2Descripcion").toString();
                reg.Url3Descripcion = pii.getPrimitiveProperty("Url3Descripcion").toString();
                reg.Url4Descripcion = pii.getPrimitiveProperty("Url4Descripcion").toString();
                reg.Url5Descripcion = pii.getPrimitiveProperty("Url5Descripcion").toString();
                reg.UpdateRequerido = pii.getPrimitiveProperty("UpdateRequerido").toString();

                lstMobile_DBGetUpdateSPResult[i] = reg;

            }

            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetUpdateSP) -> " + lstMobile_DBGetUpdateSPResult.length);

        } catch (Exception ex) {
            //region Catch
            Util.errorBool = true;
            // errorString holds the exception message for the Final methods; this one ignores it
            // and shows nothing.
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            //endregion
        }
    }

    /**
     * Leaves the user on the login screen in every failure case; only a changed version name leads
     * to a dialog.
     */
    private void Mobile_DBGetUpdateSPFinal() {

        // Util.ok is a shared static flag reset at the start of each Final method.
        Util.ok = true;

        if (Util.errorBool) { //Error Aplicación
            Util.ok = false;
        } else {
            // Reached only when no exception occurred, so the array has been assigned here.
            if (lstMobile_DBGetUpdateSPResult.length == 0) { //No hay datos de la aplicación
                Util.ok = false;
            } else {
                // An "No" Activo flag, in any case, counts as an inactive application and
                // suppresses the update prompt.
                if (lstMobile_DBGetUpdateSPResult[0].Activo.equalsIgnoreCase("No")) { //Aplicación inactiva
                    Util.ok = false;
                }
            }
        }

        if (Util.ok) { //Todo OK

            // Any version name that differs from the built-in one, compared case-insensitively,
            // counts as an available update.
            if (!"v1.0.0-alpha.28".equalsIgnoreCase(lstMobile_DBGetUpdateSPResult[0].VersionName)) { //Hay actualización
                updateRequerido = lstMobile_DBGetUpdateSPResult[0].UpdateRequerido;
                // With "Si" the negative label is empty, so AlertDialog hides that button and only
                // Actualizar remains.
                if (updateRequerido.equalsIgnoreCase("Si")) {
                    MessageShowUpdate("Hay una actualización disponible de la aplicación.", "", "Actualizar", "");
                } else {
                    MessageShowUpdate("Hay una actualización disponible de la aplicación.", "", "Actualizar", "Cancelar");
                }
            }

        }

    }

    //endregion

    //region Mobile_DBGetUsuariosSP

    public void Mobile_DBGetUsuariosSP() {
        // Looks up the typed user; documentoNumero and cuit are sent empty.
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetUsuariosSP";
        String METHOD_NAME = "Mobile_DBGetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            //region Parámetros
            Request.addProperty("usuario", usuario);
            Request.addProperty("documentoNumero", "");
            Request.addProperty("cuit", "");
            //endregion

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // One entry per returned row; only the first row is used afterwards.
            lstUsuarios = new Clases.GetUsuariosSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstUsuarios.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                // This local usuario shadows the field; the request has already read the field's
                // value.
                Clases.GetUsuariosSP_Result usuario = new Clases.GetUsuariosSP_Result();

                usuario.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                usuario.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                usuario.Password = pii.getPrimitiveProperty("Password").toString();
                usuario.IMEI = pii.getPrimitiveProperty("IMEI").toString();
                usuario.Email = pii.getPrimitiveProperty("Email").toString();
                usuario.Nivel = pii.getPrimitiveProperty("Nivel").toString();
                usuario.DeviceUniqueID = pii.getPrimitiveProperty("DeviceUniqueID").toString();
                usuario.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                usuario.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                usuario.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                usuario.CuentaActivada = pii.getPrimitiveProperty("CuentaActivada").toString();

                lstUsuarios[i] = usuario;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetUsuariosSP) -> " + lstUsuarios.length);

        } catch (Exception ex) {
            //region Catch
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            //endregion
        }
    }

    /**
     * Checks in a fixed order and the first failure wins: service error, no rows, password
     * mismatch, account not activated, user inactive; in the last case the server's reason text is
     * shown.
     */
    private void Mobile_DBGetUsuariosSPFinal() {

        Util.ok = true;

        if (Util.errorBool) { //Error Aplicación
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else {
            if (lstUsuarios.length == 0) { //No se encontró usuario
                Util.ok = false;
                Util.mensajeMostrar = "Usuario incorrecto";
            } else {
                // The password compare is case-sensitive, while the flag checks below ignore case.
                if (!password.equals(lstUsuarios[0].Password)) { //Contraseña incorrecta
                    Util.ok = false;
                    Util.mensajeMostrar = "Password incorrecta";
                }else if (lstUsuarios[0].CuentaActivada.equalsIgnoreCase("No")){ //Cuenta no activada
                    Util.ok = false;
                    Util.mensajeMostrar = "La cuenta no está activada";
                }else if (lstUsuarios[0].UsuarioActivo.equalsIgnoreCase("No")){
                    Util.ok = false;
                    Util.mensajeMostrar = lstUsuarios[0].UsuarioActivoMotivo;
                }

            }
        }

        if (Util.ok) { //Todo OK

            // A non-empty MensajeInicial shows a greeting with the creation date that moves on to
            // LoginOk on its own; otherwise LoginOk runs at once.
            if (!lstUsuarios[0].MensajeInicial.isEmpty()) {
                fechaHoraActual = Util.formatoFecha_ddMMyyyy_HHmm.format(calendarFechaActual.getTime());
                MessageShowLogin("Hola!\n" + lstUsuarios[0].MensajeInicial + "\n\n" + fechaHoraActual, "", "", "");
            } else {
                LoginOk();
            }

        } else {
            //region Hubo un error, informar

            MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));

            //endregion
        }

    }

    //endregion

    //region LoginOk
    private void LoginOk() {
        //region Guardar sesión
        SharedPreferences prefeLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
        // commit writes synchronously before the next step starts.
        SharedPreferences.Editor editor = prefeLogin.edit();
        editor.putString("usuario", txtusuario.getText().toString());
        editor.putString("password", "");
        editor.commit();
        //endregion

        applicationId = "app.pact.com.svptrm";
        // These values go into the registration request as appVersionCode and appVersionName.
        versionCode = 1;
        versionName = "v1.0.0-alpha.28";

        opcionWS = "Set";
        // Chains the registration step from the UI thread after the lookup has finished.
        progressTask(); //Set -> generar token
    }
    //endregion

    //region Mobile_DBSetUsuariosSP
    public void Mobile_DBSetUsuariosSP() {
        // Sends action "M" for the first looked-up user's Id, leaving most profile fields null and
        // filling in the token, app version, last location and hardware data.
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBSetUsuariosSP";
        String METHOD_NAME = "Mobile_DBSetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            //region Parámetros
            Request.addProperty("accion", "M");
            // Relies on Mobile_DBGetUsuariosSP having filled lstUsuarios, which only a successful
            // login path guarantees.
            Request.addProperty("id", lstUsuarios[0].Id);
            Request.addProperty("usuario", null);
            Request.addProperty("password", null);
            Request.addProperty("IMEI", null);
            Request.addProperty("email", null);
            Request.addProperty("nivel", null);
            Request.addProperty("deviceUniqueID", null);
            Request.addProperty("usuarioActivo", null);
            Request.addProperty("usuarioActivoMotivo", null);
            Request.addProperty("mensajeInicial", null);
            Request.addProperty("documentoTipo", null);
            Request.addProperty("documentoNumero", null);
            Request.addProperty("usuarioGuid", null);
            Request.addProperty("usuarioNombre", null);
            Request.addProperty("usuarioApellido", null);
            // Empty if the Firebase token has not arrived yet.
            Request.addProperty("tokenFCM", refreshedToken);
            Request.addProperty("appVersionCode", versionCode);
            Request.addProperty("appVersionName", applicationId + " " + versionName);
            Request.addProperty("ultimaFechaLogin", "");

            //Datos geolocalización
            Request.addProperty("unidadMedidaCoordenadasGeograficas", unidadMedidaCoordenadasGeograficas);
            // Last values from the location listener, or empty strings if no fix has come in yet.
            Request.addProperty("ultimaLatitud", ultimaLatitud);
            Request.addProperty("ultimaLongitud", ultimaLongitud);
            Request.addProperty("ultimaGeolocalizacion", ultimaGeolocalizacion);

            Request.addProperty("cuentaActivada", "");
            Request.addProperty("tipoUsuario", "");
            Request.addProperty("entidadInstalada", "");
            Request.addProperty("manufacturer", manufacturer);
            Request.addProperty("model", model);
            Request.addProperty("board", board);
            //endregion

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each returned row carries a numeric Code and an Error text.
            lstMobile_DBSetUsuariosSPResult = new Clases.Mobile_DBSetUsuariosSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstMobile_DBSetUsuariosSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.Mobile_DBSetUsuariosSPResult reg = new Clases.Mobile_DBSetUsuariosSPResult();

                // A non-numeric Code throws here and is reported through errorBool like a
                // transport failure.
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstMobile_DBSetUsuariosSPResult[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBSetUsuariosSP) -> " + lstMobile_DBSetUsuariosSPResult.length);

        } catch (Exception ex) {
            //region Catch
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            //endregion
        }
    }

    /**
     * Succeeds unless there was a service error, the response has no rows, or the first row's Code
     * is -1; any other Code, such as 0, counts as success.
     */
    private void Mobile_DBSetUsuariosSPFinal() {

        Util.ok = true;

        if (Util.errorBool) { //Error Aplicación
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else if (lstMobile_DBSetUsuariosSPResult.length == 0) { //Error al generar token
            Util.ok = false;
            Util.mensajeMostrar = "Error al generar Token";
        } else {
            if (lstMobile_DBSetUsuariosSPResult[0].Code == -1) { //Error al generar token
                Util.ok = false;
                Util.mensajeMostrar = lstMobile_DBSetUsuariosSPResult[0].Error;
            }
        }

        if (Util.ok) { //Todo OK

            // Location updates are stopped before moving to the menu.
            if (grantGPSResults) {
                mlocManager.removeUpdates(Local);
            }
            Intent frm = new Intent(this, MenuActivity.class);
            //region Envio de parametros
            frm.putExtra("_idUsuario", lstUsuarios[0].Id);
            frm.putExtra("_usuario", lstUsuarios[0].Usuario);
            frm.putExtra("_direccionLlamada", "->");
            //endregion

            startActivity(frm);
            finish();

        } else {
            //region Hubo un error, informar

            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));

            //endregion
        }

    }
    //endregion

    //region Cuadros de Diálogo
    private void MessageShowUpdate(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        // Non-cancelable, so the user has to choose: the positive button opens the update screen,
        // while the negative one, when shown, only closes the dialog and leaves login available.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(_title)
                .setMessage(_msg)
                .setCancelable(false)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                UpdateAplicacion(updateRequerido);
                            }
                        }).setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * The only caller passes empty labels, so both buttons are hidden and the countdown alone
     * moves on to LoginOk; the button handlers run only if labels are given.
     */
    private void MessageShowLogin(String _msg, String _title, String _buttonPositive, String _buttonNegative) {

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(_title)
                .setMessage(_msg)
                .setCancelable(false)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                LoginOk();
                            }
                        }).setNegativeButton(_buttonNegative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The greeting stays up for 2000 ms before login continues on its own.
            private static final int AUTO_DISMISS_MILLIS = 2000;

            @Override
            public void onShow(final DialogInterface dialog) {
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final CharSequence positiveButtonText = defaultButton.getText();
                // Ticks every 100 ms and shows whole seconds left plus one: 1950 ms gives 1 + 1 =
                // "(2)", and 950 ms gives "(1)".
                timerLogin = new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(
                                Locale.getDefault(), "%s (%d)",
                                positiveButtonText,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }

                    @Override
                    public void onFinish() {
                        // The isShowing check keeps LoginOk from running twice when a button has
                        // already closed the dialog.
                        if (((AlertDialog) dialog).isShowing()) {
                            dialog.cancel();
                            LoginOk();
                        }
                    }
                }.start();
            }
        });
        dialog.show();
    }

    /**
     * _finActivity decides whether pressing the single button also stops location updates and
     * finishes the activity.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                if (_finActivity) {
                                    SalirActividad();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    //region Navegación
    private void SalirActividad() {
        // Stops location updates before finishing so the listener does not outlive the activity.
        if (grantGPSResults) {
            mlocManager.removeUpdates(Local);
        }
        finish();
    }

    /**
     * Passes the built-in version, the five URL and description pairs from the first update row,
     * and the field updateRequerido to UpdateActivity, then finishes so Back does not return here.
     */
    private void UpdateAplicacion(String _updateRequerido_) {
        if (grantGPSResults) {
            mlocManager.removeUpdates(Local);
        }
        Intent frm = new Intent(this, UpdateActivity.class);
        //region Envio de parametros
        frm.putExtra("_versionCode", 1);
        frm.putExtra("_versionName", "v1.0.0-alpha.28");

        // Valid only after a successful update check, which is the only path that shows the dialog
        // leading here.
        frm.putExtra("_Url1Descripcion", lstMobile_DBGetUpdateSPResult[0].Url1Descripcion);
        frm.putExtra("_Url1", lstMobile_DBGetUpdateSPResult[0].Url1);
        frm.putExtra("_Url2Descripcion", lstMobile_DBGetUpdateSPResult[0].Url2Descripcion);
        frm.putExtra("_Url2", lstMobile_DBGetUpdateSPResult[0].Url2);
        frm.putExtra("_Url3Descripcion", lstMobile_DBGetUpdateSPResult[0].Url3Descripcion);
        frm.putExtra("_Url3", lstMobile_DBGetUpdateSPResult[0].Url3);
        frm.putExtra("_Url4Descripcion", lstMobile_DBGetUpdateSPResult[0].Url4Descripcion);
        frm.putExtra("_Url4", lstMobile_DBGetUpdateSPResult[0].Url4);
        frm.putExtra("_Url5Descripcion", lstMobile_DBGetUpdateSPResult[0].Url5Descripcion);
        frm.putExtra("_Url5", lstMobile_DBGetUpdateSPResult[0].Url5);

        frm.putExtra("_updateRequerido", updateRequerido);
        //endregion

        startActivity(frm);
        finish();
    }
    //endregion

}
