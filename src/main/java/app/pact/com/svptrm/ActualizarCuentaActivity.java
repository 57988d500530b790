/*
 * Lets the signed-in user view and edit their own account through two SOAP calls to the same
 * service URL. onCreate sets opcionWS to "Get" and starts AsyncTarea, which runs
 * Mobile_DBGetUsuariosSP on a background thread and then Mobile_DBGetUsuariosSPFinal on the UI
 * thread to fill the form. The save button validates the form, copies it into the shared request
 * fields, sets opcionWS to "Set" and reuses the same task path for Mobile_DBSetUsuariosSP and its
 * Final step. The save depends on the Get having run first, because the record id it sends comes
 * from the loaded user. SalirActividad returns to MenuActivity on exit or after a final message.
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
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ActualizarCuentaActivity extends AppCompatActivity {

    //VARIABLES ENVIADAS DESDE OTRAS ACTIVIDADES
    private int _idUsuario;
    /**
     * _usuario is the key sent to the Get call; both values are passed back unchanged to
     * MenuActivity on exit, and _idUsuario is not the id sent on save.
     */
    private String _usuario;

    //VARIABLES DE COMPONENTES
    private EditText txtusuario;
    private EditText txtpassword;
    private EditText txtpasswordconfirm;
    private EditText txtemail;
    private EditText txtnombre;
    private EditText txtapellido;
    private EditText txtdocumentonumero;
    private Button btnguardar;
    private Button btnsalir;

    //VARIABLES DE USO GENERAL
    private String TAG = "Response";
    /**
     * Prefix for every log line, read from resources in onCreate; it is empty until then.
     */
    private String LogTAG = "";
    /**
     * Selects which web call both stages of AsyncTarea run; only "Get" and "Set" are handled,
     * compared ignoring case, and any other value just shows and dismisses the spinner.
     */
    private String opcionWS = "";
    private String mensajeMostrar = "";
    private String accion = "";
    /**
     * Record id taken from the first user returned by the Get call and sent as "id" on save; it
     * stays 0 until a Get succeeds.
     */
    private int idUsuario = 0;
    private String usuario = "";
    private String password = "";
    private String passwordconfirm = "";
    private String IMEI = "";
    private String email = "";
    private String nivel = "";
    private String deviceUniqueID = "";
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";
    private String mensajeInicial = "";
    private String documentoTipo = "";
    private String documentoNumero = "";
    private String usuarioGuid = "";
    private String usuarioNombre = "";
    private String usuarioApellido = "";
    private String tipoUsuario = "";
    private String entidadInstalada = "";
    /**
     * These fields mirror the Set request parameters; the save handler overwrites every one of
     * them before each save, so no value carries over between saves.
     */
    private int idEntidadesInstaladasApostar = 0;

    //VARIABLES DE WEBSERVICES
    private ProgressDialog pDialog;
    private AsyncTarea task;
    /**
     * Shared by both web calls; each call replaces it with its own response before parsing.
     */
    private SoapObject resultObject;
    private Clases.GetUsuariosSP_Result[] lstUsuarios;
    private Clases.Mobile_DBSetUsuariosSPResult[] lstMobile_DBSetUsuariosSPResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //RECIBIR VARIABLES DESDE OTRA ACTIVIDAD
        Bundle inIntent = getIntent().getExtras();
        // getInt returns 0 and getString returns null when an extra is absent, so callers are
        // expected to pass both.
        _idUsuario = inIntent.getInt("_idUsuario");
        _usuario = inIntent.getString("_usuario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_cuenta);

        LogTAG = this.getResources().getString(R.string.LogTAG);

        txtusuario = (EditText)findViewById(R.id.txtUsuario);
        txtpassword = (EditText)findViewById(R.id.txtPassword);
        txtpasswordconfirm = (EditText)findViewById(R.id.txtPasswordConfirm);
        txtemail = (EditText)findViewById(R.id.txtEmail);
        txtnombre = (EditText)findViewById(R.id.txtNombre);
        txtapellido = (EditText)findViewById(R.id.txtApellido);
        txtdocumentonumero = (EditText)findViewById(R.id.txtDocumentoNumero);

        btnguardar = (Button)findViewById(R.id.btnGuardar);
        btnsalir = (Button)findViewById(R.id.btnSalir);
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });
        btnguardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sent as the "accion" parameter of the Set call.
                accion = "M";
                usuario = txtusuario.getText().toString();
                password = txtpassword.getText().toString();
                passwordconfirm = txtpasswordconfirm.getText().toString();
                // Values the form does not edit are sent as null, the fixed type "DNI", an empty
                // string or 0.
                IMEI = null;
                email = txtemail.getText().toString();
                nivel = null;
                deviceUniqueID = null;
                usuarioActivo = null;
                usuarioActivoMotivo = null;
                mensajeInicial = null;
                documentoTipo = "DNI";
                documentoNumero = txtdocumentonumero.getText().toString();
                usuarioGuid = null;
                usuarioNombre = txtnombre.getText().toString();
                usuarioApellido = txtapellido.getText().toString();
                tipoUsuario = "";
                entidadInstalada = "";
                idEntidadesInstaladasApostar = 0;

                // Rules run in order inside one else-if chain, so only the first failure is
                // reported; for example, an empty password together with an empty email shows only
                // "Debe ingresar una Clave".
                boolean ok = true;
                //REGLA 1: INGRESO DE CLAVE
                if (password.equals("")){
                    ok = false;
                    mensajeMostrar = "Debe ingresar una Clave";
                }
                //REGLA 2: INGRESO DE CONFIRMACIÓN DE CLAVE
                else if(!password.equals(passwordconfirm)) {
                    ok = false;
                    mensajeMostrar = "La clave y su Re-ingreso no coinciden";
                }
                //REGLA 3: INGRESO DE CORREO ELECTRÓNICO
                else if (email.equals("")){
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Correo Electrónico";
                }
                //REGLA 4: FORMATO DE CORREO ELECTRÓNICO
                else if (!Util.ValidarEmail(email)) {
                    ok = false;
                    mensajeMostrar = "Correo Electrónico incorrecto";
                }
                //REGLA 5: INGRESO DE NOMBRE DEL USUARIO
                else if (usuarioNombre.equals("") ){
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Nombre";
                }
                //REGLA 6: INGRESO DE APELLIDO DEL USUARIO
                else if (usuarioApellido.equals("") ){
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Apellido";
                }
                //REGLA 7: FORMATO DE Nº DOCUMENTO O CUIT
                else if (!(Util.ValidarDocumento(documentoNumero) || Util.ValidarCuit(documentoNumero))) {
                    ok = false;
                    mensajeMostrar = "Número Documento/Cuit incorrecto";
                }
                //FLUJO
                if (!ok) {
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }else{
                    opcionWS = "Set";
                    progressTask();
                }
            }
        });

        //LLAMO WS Mobile_DBGetUsuariosSP
        opcionWS = "Get";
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
        // super already finishes this activity; SalirActividad then opens MenuActivity with the
        // user extras.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    /**
     * A new dialog and a new task are created on every call because an AsyncTask instance can
     * execute only once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    //FUNCION WEB SERVICE -> Mobile_DBGetUsuariosSP
    public void Mobile_DBGetUsuariosSP() {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetUsuariosSP";
        String METHOD_NAME = "Mobile_DBGetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = this.getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("usuario", _usuario);
            Request.addProperty("documentoNumero", "");
            Request.addProperty("cuit", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // Makes ksoap2 serialize the envelope in the form .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The cast assumes the result is a complex object; a primitive result throws and lands
            // in the catch.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized by the number of child records, so a response with no children
            // gives an empty array rather than null.
            lstUsuarios = new Clases.GetUsuariosSP_Result[resultObject.getPropertyCount()];

            for(int i = 0; i < lstUsuarios.length; i++){
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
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
                usuario.UsuarioNombre = pii.getPrimitiveProperty("UsuarioNombre").toString();
                usuario.UsuarioApellido = pii.getPrimitiveProperty("UsuarioApellido").toString();
                usuario.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                usuario.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                lstUsuarios[i] = usuario;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetUsuariosSP) -> " + lstUsuarios.length);
        } catch (Exception ex) {
            lstUsuarios = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //PROCESO FINAL WEB SERVICE -> Mobile_DBGetUsuariosSP
    private void Mobile_DBGetUsuariosSPFinal() {
        boolean ok = true;
        //REGLA 1: USUARIO NO ENCONTRADO
        if (lstUsuarios == null || lstUsuarios.length == 0) {
            ok = false;
            mensajeMostrar = "Usuario incorrecto";
        }
        //FLUJO
        if (ok){
            idUsuario = lstUsuarios[0].Id;
            txtusuario.setText(lstUsuarios[0].Usuario);
            // The stored password goes into both password fields, so saving without touching them
            // passes the match rule.
            txtpassword.setText(lstUsuarios[0].Password);
            txtpasswordconfirm.setText(lstUsuarios[0].Password);
            txtemail.setText(lstUsuarios[0].Email);
            txtnombre.setText(lstUsuarios[0].UsuarioNombre);
            txtapellido.setText(lstUsuarios[0].UsuarioApellido);
            txtdocumentonumero.setText(lstUsuarios[0].DocumentoNumero);
        }else{
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //FUNCION WEB SERVICE -> Mobile_DBSetUsuariosSP
    public void Mobile_DBSetUsuariosSP() {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBSetUsuariosSP";
        String METHOD_NAME = "Mobile_DBSetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = this.getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("accion", accion);
            // Comes from the earlier Get, not from the extras, so it identifies the loaded record.
            Request.addProperty("id", idUsuario);
            Request.addProperty("usuario", usuario);
            Request.addProperty("password", password);
            Request.addProperty("IMEI", IMEI);
            Request.addProperty("email", email);
            Request.addProperty("nivel", nivel);
            Request.addProperty("deviceUniqueID", deviceUniqueID);
            Request.addProperty("usuarioActivo", usuarioActivo);
            Request.addProperty("usuarioActivoMotivo", usuarioActivoMotivo);
            Request.addProperty("mensajeInicial", mensajeInicial);
            Request.addProperty("documentoTipo", documentoTipo);
            Request.addProperty("documentoNumero", documentoNumero);
            Request.addProperty("usuarioGuid", usuarioGuid);
            Request.addProperty("usuarioNombre", usuarioNombre);
            Request.addProperty("usuarioApellido", usuarioApellido);
            // ksoap2 writes a null value as an empty element, so these parameters are sent without
            // content.
            Request.addProperty("tokenFCM", null);
            Request.addProperty("appVersionCode", null);
            Request.addProperty("appVersionName", null);
            Request.addProperty("ultimaFechaLogin", "");
            Request.addProperty("unidadMedidaCoordenadasGeograficas", null);
            Request.addProperty("ultimaLatitud", null);
            Request.addProperty("ultimaLongitud", null);
            Request.addProperty("ultimaGeolocalizacion", null);
            Request.addProperty("cuentaActivada", "");
            Request.addProperty("tipoUsuario", tipoUsuario);
            Request.addProperty("entidadInstalada", entidadInstalada);
            Request.addProperty("idEntidadesInstaladasApostar", idEntidadesInstaladasApostar);
            Request.addProperty("manufacturer", "");
            Request.addProperty("model", "");
            Request.addProperty("board", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstMobile_DBSetUsuariosSPResult = new Clases.Mobile_DBSetUsuariosSPResult[resultObject.getPropertyCount()];

            for(int i = 0; i < lstMobile_DBSetUsuariosSPResult.length; i++){
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.Mobile_DBSetUsuariosSPResult reg = new Clases.Mobile_DBSetUsuariosSPResult();
                // A non-numeric Code throws and falls into the catch, which the Final step treats
                // as no result.
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                lstMobile_DBSetUsuariosSPResult[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBSetUsuariosSP) -> " + lstMobile_DBSetUsuariosSPResult.length);
        } catch (Exception ex) {
            lstMobile_DBSetUsuariosSPResult = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //PROCESO FINAL WEB SERVICE -> Mobile_DBSetUsuariosSP
    private void Mobile_DBSetUsuariosSPFinal() {
        boolean ok = true;
        //REGLA 1: NO SE DEVOLVIERON RESULTADOS
        if (lstMobile_DBSetUsuariosSPResult == null || lstMobile_DBSetUsuariosSPResult.length == 0) {
            ok = false;
            mensajeMostrar = "No se pudieron actualizar los datos. Inténtelo nuevamente";
        }
        else if(lstMobile_DBSetUsuariosSPResult[0].Code==-1){
            ok = false;
            mensajeMostrar = lstMobile_DBSetUsuariosSPResult[0].Error;
        }
        //FLUJO
        if (ok){
            mensajeMostrar = "Datos guardados";
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }else{
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Builds a non-cancelable alert with a single positive button, so the user must press it. When
     * _finActivity is true, that press also leaves the activity. Every caller passes an empty
     * title.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (_finActivity){
                                    SalirActividad();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Forwards the received id and user name plus "_direccionLlamada" set to "->" to MenuActivity,
     * then calls finish so this screen is not left on the back stack.
     */
    private void SalirActividad(){
        Intent frm = new Intent(this, MenuActivity.class);
        frm.putExtra("_idUsuario", _idUsuario);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_direccionLlamada", "->");
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad(String _accion){
    }

    /**
     * Wraps each web call with a blocking spinner. The call runs in doInBackground, and the
     * matching Final step runs in onPostExecute on the UI thread so it can touch the views.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while a call is running.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                if (opcionWS.equalsIgnoreCase("Get")){
                    Mobile_DBGetUsuariosSP();
                }else if (opcionWS.equalsIgnoreCase("Set")){
                    Mobile_DBSetUsuariosSP();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }

        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * The spinner is dismissed before the Final step so that any alert it raises is not hidden
         * behind it.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")){
                    Mobile_DBGetUsuariosSPFinal();
                }else if (opcionWS.equalsIgnoreCase("Set")){
                    Mobile_DBSetUsuariosSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
