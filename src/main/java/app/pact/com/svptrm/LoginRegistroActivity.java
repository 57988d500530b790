/*
 * Validates a sign-up form and sends it as a new account to a SOAP service, after first loading
 * the entities open for betting into a spinner. Both calls run through one AsyncTarea. opcionWS
 * ("Get" or "Set") picks which SOAP method doInBackground runs and which ...Final method
 * onPostExecute then runs on the UI thread. Results pass between them through fields and through
 * Util.errorBool and Util.errorString, which are cleared before each call. EntidadElegida indexes
 * lstEntidadesInstaladasApostar by the spinner position, so it returns an entity only after the
 * list has loaded. Tapping the terms checkbox hands the whole form to the terms screen and
 * finishes this one.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;

/**
 * Creates a user account. The form comes filled from the extras sent by LoginActivity (all empty)
 * or by TerminosCondicionesActivity in "return" mode (the values typed before reading the terms,
 * plus whether they were accepted). "Dónde apostar" is a choice among the betting entities that
 * Mobile_DBGetEntidadesInstaladasApostarSP lists as open; the terms shown are the chosen entity's.
 * The account is inserted with Mobile_DBSetUsuariosSP, action "A", with that entity. Leaving, or
 * finishing, opens LoginActivity again, which finished itself.
 */
public class LoginRegistroActivity extends AppCompatActivity {

    //VARIABLES ENVIADAS DESDE OTRAS ACTIVIDADES
    private String _usuario, _password, _passwordconfirm, _email, _nombre, _apellido, _documentoNumero, _dondeapostar;
    /**
     * Only refills txtsaldosolicitado and travels to the terms screen and back; the registration
     * request has no balance parameter.
     */
    private double _saldosolicitado;
    private boolean _chkboxterminoscondiciones;

    //VARIABLES DE COMPONENTES
    private EditText txtusuario;
    private EditText txtpassword;
    private EditText txtpasswordconfirm;
    private EditText txtemail;
    private EditText txtnombre;
    private EditText txtapellido;
    private EditText txtdocumentonumero;
    private Spinner spdondeapostar;
    private EditText txtsaldosolicitado;
    private CheckBox chkboxterminoscondiciones;
    private Button btnregistrar;
    private Button btnsalir;

    //VARIABLES DE USO GENERAL
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Set just before each progressTask(). It chooses which web service AsyncTarea calls and which
     * Final method handles the answer.
     */
    private String opcionWS = "";
    /**
     * Holds the text of the next dialog, for both a validation failure and the service result.
     */
    private String mensajeMostrar = "";
    /**
     * The fields from here to idEntidadesInstaladasApostar mirror the parameters of
     * Mobile_DBSetUsuariosSP. The Registrar tap sets each of them before validating, so nothing
     * carries over from an earlier attempt.
     */
    private String accion = "";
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
    private int idEntidadesInstaladasApostar = 0;

    //VARIABLES DE WEBSERVICES
    private ProgressDialog pDialog;
    private AsyncTarea task;
    /**
     * Shared by both SOAP calls; each call replaces it with its own response.
     */
    private SoapObject resultObject;
    private Clases.Mobile_DBSetUsuariosSPResult[] lstMobile_DBSetUsuariosSPResult;
    private Clases.GetEntidadesInstaladasApostarSP_Result[] lstEntidadesInstaladasApostar;
    /**
     * Spinner texts in the same order as lstEntidadesInstaladasApostar, so a spinner position also
     * indexes that array.
     */
    private ArrayList<String> alDondeApostar = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //RECIBIR VARIABLES DESDE OTRA ACTIVIDAD
        // LoginActivity sends _saldosolicitado as an int and no _documentoNumero;
        // TerminosCondicionesActivity sends it back as a double, with _documentoNumero.
        Bundle inIntent = getIntent().getExtras();
        // Started without extras, the form opens empty instead of failing on a null Bundle.
        if (inIntent == null) {
            inIntent = new Bundle();
        }
        _usuario = inIntent.getString("_usuario", "");
        _password = inIntent.getString("_password", "");
        _passwordconfirm = inIntent.getString("_passwordconfirm", "");
        _email = inIntent.getString("_email", "");
        _nombre = inIntent.getString("_nombre", "");
        _apellido = inIntent.getString("_apellido", "");
        _documentoNumero = inIntent.getString("_documentoNumero", "");
        _dondeapostar = inIntent.getString("_dondeapostar", "");
        // Read as Object because the extra may arrive as an int or as a double. e.g. an int 500
        // becomes 500.0, and a missing or non-numeric value becomes 0.
        Object saldo = inIntent.get("_saldosolicitado");
        _saldosolicitado = (saldo instanceof Number) ? ((Number) saldo).doubleValue() : 0;
        _chkboxterminoscondiciones = inIntent.getBoolean("_chkboxterminoscondiciones", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_registro);

        LogTAG = this.getResources().getString(R.string.LogTAG);
        setTitle("Crear cuenta");

        txtusuario = (EditText) findViewById(R.id.txtUsuario);
        txtpassword = (EditText) findViewById(R.id.txtPassword);
        txtpasswordconfirm = (EditText) findViewById(R.id.txtPasswordConfirm);
        txtemail = (EditText) findViewById(R.id.txtEmail);
        txtnombre = (EditText) findViewById(R.id.txtNombre);
        txtapellido = (EditText) findViewById(R.id.txtApellido);
        txtdocumentonumero = (EditText) findViewById(R.id.txtDocumentoNumero);
        spdondeapostar = (Spinner) findViewById(R.id.spDondeApostar);
        txtsaldosolicitado = (EditText) findViewById(R.id.txtSaldoSolicitado);
        chkboxterminoscondiciones = (CheckBox) findViewById(R.id.chkBoxTerminosCondiciones);
        btnregistrar = (Button) findViewById(R.id.btnRegistrar);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        //CARGO EL FORMULARIO
        txtusuario.setText(_usuario);
        txtpassword.setText(_password);
        txtpasswordconfirm.setText(_passwordconfirm);
        txtemail.setText(_email);
        txtnombre.setText(_nombre);
        txtapellido.setText(_apellido);
        txtdocumentonumero.setText(_documentoNumero);
        // Zero shows as an empty field instead of "0.0"; e.g. 250.5 shows as "250.5".
        txtsaldosolicitado.setText(_saldosolicitado == 0 ? "" : String.valueOf(_saldosolicitado));
        // Restores the answer given on the terms screen, since clicking the box here leaves for
        // that screen.
        chkboxterminoscondiciones.setChecked(_chkboxterminoscondiciones);

        // The terms are read and accepted (or not) in TerminosCondicionesActivity, which sends the
        // form back with the answer.
        chkboxterminoscondiciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SiguienteActividad("TerminosCondiciones");
            }
        });
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });
        btnregistrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Values the user does not type are fixed for a new account: accion "A", id 0,
                // document type "DNI" and user type "Usuario Móvil".
                accion = "A";
                idUsuario = 0;
                usuario = txtusuario.getText().toString().trim();
                // Unlike the other texts, the password is not trimmed, so leading or trailing
                // spaces are part of it and must also appear in the confirmation.
                password = txtpassword.getText().toString();
                passwordconfirm = txtpasswordconfirm.getText().toString();
                IMEI = "";
                email = txtemail.getText().toString().trim();
                nivel = "";
                deviceUniqueID = "";
                usuarioActivo = "Si";
                usuarioActivoMotivo = "Usuario no autorizado";
                mensajeInicial = "";
                documentoTipo = "DNI";
                documentoNumero = txtdocumentonumero.getText().toString().trim();
                usuarioGuid = "";
                usuarioNombre = txtnombre.getText().toString().trim();
                usuarioApellido = txtapellido.getText().toString().trim();
                tipoUsuario = "Usuario Móvil";
                // With no entities loaded or nothing selected, the request goes out with an empty
                // code and id 0.
                Clases.GetEntidadesInstaladasApostarSP_Result entidad = EntidadElegida();
                entidadInstalada = entidad == null ? "" : entidad.EntidadesInstaladasCodigo;
                idEntidadesInstaladasApostar = entidad == null ? 0 : entidad.IdEntidadesInstaladasApostar;

                // The rules are checked in order and only the first failure is reported. e.g. an
                // empty user together with a bad email shows only "Debe ingresar un Usuario".
                boolean ok = true;
                //REGLA 1: INGRESO DE USUARIO
                if (usuario.equals("")) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Usuario";
                }
                //REGLA 2: INGRESO DE CLAVE
                else if (password.equals("")) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar una Clave";
                }
                //REGLA 3: INGRESO DE CONFIRMACIÓN DE CLAVE
                else if (!password.equals(passwordconfirm)) {
                    ok = false;
                    mensajeMostrar = "La clave y su Re-ingreso no coinciden";
                }
                //REGLA 4: INGRESO DE CORREO ELECTRÓNICO
                else if (email.equals("")) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Correo Electrónico";
                }
                //REGLA 5: FORMATO DE CORREO ELECTRÓNICO
                else if (!Util.ValidarEmail(email)) {
                    ok = false;
                    mensajeMostrar = "Correo Electrónico incorrecto";
                }
                //REGLA 6: INGRESO DE NOMBRE DEL USUARIO
                else if (usuarioNombre.equals("")) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Nombre";
                }
                //REGLA 7: INGRESO DE APELLIDO DEL USUARIO
                else if (usuarioApellido.equals("")) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un Apellido";
                }
                //REGLA 8: FORMATO DE Nº DOCUMENTO O CUIT
                else if (!(Util.ValidarDocumento(documentoNumero) || Util.ValidarCuit(documentoNumero))) {
                    ok = false;
                    mensajeMostrar = "Número Documento/Cuit incorrecto";
                }
                //REGLA 9: ACEPTACIÓN DE TÉRMINOS Y CONDICIONES
                else if (!chkboxterminoscondiciones.isChecked()) {
                    ok = false;
                    mensajeMostrar = "Debe aceptar los Términos y Condiciones";
                }
                //FLUJO
                if (!ok) {
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    // The insert runs only after all nine rules pass.
                    opcionWS = "Set";
                    progressTask();
                }
            }
        });

        //ENTIDADES DONDE APOSTAR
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
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        // Back leaves the same way as Salir, reopening LoginActivity.
        SalirActividad();
    }

    /**
     * A new dialog and a new task each time, because an AsyncTask instance can be executed only
     * once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    //FUNCION WEB SERVICE -> Mobile_DBGetEntidadesInstaladasApostarSP (las abiertas para apostar)
    public void Mobile_DBGetEntidadesInstaladasApostarSP() {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetEntidadesInstaladasApostarSP";
        String METHOD_NAME = "Mobile_DBGetEntidadesInstaladasApostarSP";
        String NAMESPACE = "http://tempuri.org/";
        // This call uses the url2_ServiceMobile_DB_ip_asmx address; the insert uses
        // url2_ServiceMobile_DB_asmx.
        String URL = this.getResources().getString(R.string.url2_ServiceMobile_DB_ip_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // _usuario is the value received in the extras, not the text currently typed.
            Request.addProperty("usuario", _usuario);
            // The order and the filter are sent as SQL fragments: sort by description and keep
            // only the entities whose DisponibleApostar is 'Si'.
            Request.addProperty("orderBy", "eia.Descripcion1");
            Request.addProperty("where", "eia.DisponibleApostar = 'Si'");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request the way .NET ASMX services read it.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // One entity per child of the response, each child read as a SoapObject with four
            // primitive fields.
            lstEntidadesInstaladasApostar = new Clases.GetEntidadesInstaladasApostarSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstEntidadesInstaladasApostar.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetEntidadesInstaladasApostarSP_Result oEIA = new Clases.GetEntidadesInstaladasApostarSP_Result();
                // A missing property or a non-numeric id throws here. The catch sets
                // Util.errorBool, and the Final method then replaces the array with an empty one.
                oEIA.IdEntidadesInstaladasApostar = Integer.parseInt(pii.getPrimitiveProperty("IdEntidadesInstaladasApostar").toString());
                oEIA.EntidadesInstaladasApostarDescripcion1 = pii.getPrimitiveProperty("EntidadesInstaladasApostarDescripcion1").toString();
                oEIA.EntidadesInstaladasCodigo = pii.getPrimitiveProperty("EntidadesInstaladasCodigo").toString();
                oEIA.EntidadesInstaladasApostarUrlTerminosCondiciones = pii.getPrimitiveProperty("EntidadesInstaladasApostarUrlTerminosCondiciones").toString();
                lstEntidadesInstaladasApostar[i] = oEIA;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetEntidadesInstaladasApostarSP) -> " + lstEntidadesInstaladasApostar.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //PROCESO FINAL WEB SERVICE -> Mobile_DBGetEntidadesInstaladasApostarSP
    private void Mobile_DBGetEntidadesInstaladasApostarSPFinal() {
        // Any error, or a null or empty result, leaves an empty array, so the spinner is emptied
        // and EntidadElegida returns null.
        if (Util.errorBool || lstEntidadesInstaladasApostar == null || lstEntidadesInstaladasApostar.length == 0) {
            lstEntidadesInstaladasApostar = new Clases.GetEntidadesInstaladasApostarSP_Result[0];
            MessageShow1(false, "Entidades para apostar, inexistentes", "", getResources().getString(R.string.btnAceptar));
        }
        alDondeApostar.clear();
        for (Clases.GetEntidadesInstaladasApostarSP_Result oEIA : lstEntidadesInstaladasApostar) {
            alDondeApostar.add(oEIA.EntidadesInstaladasApostarDescripcion1);
        }
        spdondeapostar.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom2, alDondeApostar));
        // Reselects the entity whose description came back in _dondeapostar from the terms screen.
        // On a first visit that value is "".
        spdondeapostar.setSelection(Util.getIndexSpinner(spdondeapostar, _dondeapostar));
    }

    //LA ENTIDAD ELEGIDA EN "DÓNDE APOSTAR" (null si no hay ninguna)
    private Clases.GetEntidadesInstaladasApostarSP_Result EntidadElegida() {
        // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected, e.g. in
        // an empty spinner, and the range check turns that into null.
        int position = spdondeapostar.getSelectedItemPosition();
        if (lstEntidadesInstaladasApostar == null || position < 0 || position >= lstEntidadesInstaladasApostar.length) {
            return null;
        }
        return lstEntidadesInstaladasApostar[position];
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
            // No token, app version or location is known at registration, so these go out as null
            // or "".
            Request.addProperty("tokenFCM", null);
            Request.addProperty("appVersionCode", null);
            Request.addProperty("appVersionName", null);
            Request.addProperty("ultimaFechaLogin", "");
            Request.addProperty("unidadMedidaCoordenadasGeograficas", null);
            Request.addProperty("ultimaLatitud", null);
            Request.addProperty("ultimaLongitud", null);
            Request.addProperty("ultimaGeolocalizacion", null);
            // The account is created with cuentaActivada "No", which matches the success message
            // saying login works once the account is activated.
            Request.addProperty("cuentaActivada", "No");
            Request.addProperty("tipoUsuario", tipoUsuario);
            Request.addProperty("entidadInstalada", entidadInstalada);
            Request.addProperty("idEntidadesInstaladasApostar", idEntidadesInstaladasApostar);
            Request.addProperty("manufacturer", "");
            Request.addProperty("model", "");
            Request.addProperty("board", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The service answers with a list of Code/Error records; the Final method looks only
            // at the first one.
            lstMobile_DBSetUsuariosSPResult = new Clases.Mobile_DBSetUsuariosSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstMobile_DBSetUsuariosSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.Mobile_DBSetUsuariosSPResult reg = new Clases.Mobile_DBSetUsuariosSPResult();
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                lstMobile_DBSetUsuariosSPResult[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBSetUsuariosSP) -> " + lstMobile_DBSetUsuariosSPResult.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    //PROCESO FINAL WEB SERVICE -> Mobile_DBSetUsuariosSP
    private void Mobile_DBSetUsuariosSPFinal() {
        // The rules run in order and the first one that fails supplies the message. e.g. Code -1
        // with Error X shows X and leaves the form filled for another try.
        boolean ok = true;
        //REGLA 1: ERROR DE COMUNICACIÓN
        if (Util.errorBool) {
            ok = false;
            mensajeMostrar = Util.errorString;
        }
        //REGLA 2: NO SE DEVOLVIERON RESULTADOS
        else if (lstMobile_DBSetUsuariosSPResult == null || lstMobile_DBSetUsuariosSPResult.length == 0) {
            ok = false;
            mensajeMostrar = "Error al insertar usuario";
        }
        //REGLA 3: ERROR INFORMADO POR EL SERVICIO
        else if (lstMobile_DBSetUsuariosSPResult[0].Code == -1) {
            ok = false;
            mensajeMostrar = lstMobile_DBSetUsuariosSPResult[0].Error;
        }
        //FLUJO
        if (ok) {
            mensajeMostrar = "Usuario insertado exitosamente. Podrá ingresar cuando su cuenta esté activada";
            // On success the button leaves through SalirActividad, back to the login screen.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        } else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Non-cancellable one-button dialog. When _finActivity is true the button also leaves through
     * SalirActividad; otherwise it only closes the dialog.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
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

    /**
     * Starts LoginActivity anew and finishes this one, so the form does not stay in the back
     * stack.
     */
    private void SalirActividad() {
        Intent frm = new Intent(this, LoginActivity.class);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad(String _accion_) {
        if (_accion_.equalsIgnoreCase("TerminosCondiciones")) {
            double saldosolicitado = 0;
            try {
                // A comma is accepted as the decimal separator, e.g. "1500,75" becomes 1500.75.
                // Empty or non-numeric text becomes 0.
                saldosolicitado = Double.parseDouble(txtsaldosolicitado.getText().toString().trim().replace(",", "."));
            } catch (NumberFormatException e) {
                saldosolicitado = 0;
            }
            Clases.GetEntidadesInstaladasApostarSP_Result entidad = EntidadElegida();
            Intent frm = new Intent(this, TerminosCondicionesActivity.class);
            frm.putExtra("_descripcion", "Términos y Condiciones");
            frm.putExtra("_url", entidad == null ? "" : entidad.EntidadesInstaladasApostarUrlTerminosCondiciones);
            frm.putExtra("_usuario", txtusuario.getText().toString());
            frm.putExtra("_password", txtpassword.getText().toString());
            frm.putExtra("_passwordconfirm", txtpasswordconfirm.getText().toString());
            frm.putExtra("_email", txtemail.getText().toString());
            frm.putExtra("_nombre", txtnombre.getText().toString());
            frm.putExtra("_apellido", txtapellido.getText().toString());
            frm.putExtra("_documentoNumero", txtdocumentonumero.getText().toString());
            // The entity travels by its description, so the returning form can reselect it in the
            // spinner.
            frm.putExtra("_dondeapostar", entidad == null ? "" : entidad.EntidadesInstaladasApostarDescripcion1);
            frm.putExtra("_saldosolicitado", saldosolicitado);
            frm.putExtra("_chkboxterminoscondiciones", chkboxterminoscondiciones.isChecked());
            frm.putExtra("_finActivity", "return");
            startActivity(frm);
            // TerminosCondicionesActivity opens a new LoginRegistroActivity with the form.
            finish();
        }
    }

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        protected void onPreExecute() {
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
            try {
                // The shared error flag is cleared before each call, so an error from an earlier
                // call does not mark this one as failed.
                Util.errorBool = false;
                if (opcionWS.equalsIgnoreCase("Get")) {
                    Mobile_DBGetEntidadesInstaladasApostarSP();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    Mobile_DBSetUsuariosSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true on every path; failures are reported through Util.errorBool, not
            // through the task result.
            return true;
        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(Boolean result) {
            // result is true on every run, so the dialog is dismissed and the matching Final
            // method runs on the UI thread, where it can touch views.
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    Mobile_DBGetEntidadesInstaladasApostarSPFinal();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    Mobile_DBSetUsuariosSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
