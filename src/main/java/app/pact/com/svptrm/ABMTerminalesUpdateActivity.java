/*
 * Screen that creates or edits one terminal record together with its linked user account, talking
 * to two SOAP web services through ksoap2. onCreate checks the stored user type against the ABM
 * kind passed in the intent. It then starts a background load: for an edit (_id above zero) it
 * reads the terminal, then the user named by that terminal, then the agency groups; for a new
 * record it reads only the groups. Saving runs in two background steps chained by taskPaso: step 1
 * writes the user, and only if that succeeds does step 2 insert or update the terminal. Results
 * and errors travel from the background thread to the UI thread through the static Util.ok,
 * Util.errorBool, Util.errorString and Util.mensajeMostrar, which each request resets and its
 * Final method reads. Leaving through the exit button, the back key or a closing dialog opens
 * ABMTerminalesActivity with the same connection, title, user and ABM kind.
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

/**
 * Also acts as the selection listener for both spinners; onItemSelected tells them apart by the
 * view id of the parent.
 */
public class ABMTerminalesUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private TextView lbldatosterminal;

    private EditText txtterminal;
    private EditText txtdescripcion;
    private Spinner spensportaplicar;
    private EditText txtusuario;
    private EditText txtpassword;
    private EditText txtpasswordconfirm;
    private EditText txtemail;
    private EditText txtnombre;
    private EditText txtapellido;
    private EditText txtdocumentonumero;
    private Spinner spgrupo;
    private Button btnguardar;
    private Button btnsalir;

    /**
     * Raw response of the most recent SOAP call. Every web method overwrites it and reads it
     * straight away, so its value only means something inside the method that just made the call.
     */
    private SoapObject resultObject;
    private ProgressDialog pDialog;
    private String TAG = "Response";
    /**
     * Prefix added to every log message. It is loaded from the LogTAG string resource in onCreate
     * and stays empty until then.
     */
    private String LogTAG = "";
    /**
     * Values read from the "Parametros" shared preferences in onCreate. agrupadorAgenciaIN is
     * picked from the two group lists according to the logged user's type and is sent to the group
     * lookup. idUsuarioString is parsed into idUsuario only when not empty, so a missing entry
     * leaves idUsuario at 0.
     */
    private String tipoUsuarioParametros = "", aa_SupervisoresIN = "", aa_TerminalesIN = "", agrupadorAgenciaIN = "", idUsuarioString = "";
    private int idUsuario;
    /**
     * Installed entity name and id from preferences; both are passed to Mobile_DBSetUsuariosSP on
     * every user write. A missing id leaves idEntidadInstaladaApostarParametros at 0.
     */
    private String entidadInstaladaParametros = "", idEntidadInstaladaApostarString = "";
    private int idEntidadInstaladaApostarParametros;
    /**
     * Selects what AsyncTarea does: "Get" loads data, while "SetA", "SetM" and "SetB" run the
     * insert, modify and delete save paths. It must be set before progressTask, because both
     * doInBackground and onPostExecute read it.
     */
    private String opcionWS = "";
    /**
     * Intent extras from the calling screen. _id above zero means an existing terminal is edited,
     * zero or less means a new one. _tipoABM must be "Terminales" or "Supervisores", otherwise the
     * screen shows an error and closes.
     */
    private int _numeroConexion;
    private String _title, _usuario;
    private int _id;
    private String _tipoABM;
    /**
     * Items and adapter for the dividend-type spinner. nombreEnSportAplicar holds the chosen text
     * and is sent as sportTipoDividendo when the terminal is saved.
     */
    private List<String> lstEnSportAplicar;
    private ArrayAdapter<String> adapterEnSportAplicar;
    private String nombreEnSportAplicar;
    private String[] strEnSportAplicar;

    /**
     * Parsed rows of each web method. Each array is rebuilt by its call and read by the matching
     * Final method on the UI thread. A call that throws leaves its array as it was, possibly null,
     * which is why the Final methods check Util.errorBool before reading length.
     */
    private Clases.GetAgrupadoresAgenciasSP_Result [] lstAgrupadoresAgencias;
    private Clases.GetTerminalesSP_Result [] lstTerminales;
    private Clases.svp_00000043_sp_Result [] lstsvp_00000043_sp_Result;
    private Clases.svp_00000045_sp_Result [] lstsvp_00000045_sp_Result;
    private Clases.Mobile_DBSetUsuariosSPResult [] lstMobile_DBSetUsuariosSPResult;
    private Clases.GetUsuariosSP_Result[] lstUsuarios;
    /**
     * Code and description of the group chosen in spgrupo; the code becomes agrupadorAgencia on
     * save.
     */
    private String nombreGrupoCodigo;
    private String nombreGrupoDescripcion;
    /**
     * Parallel lists filled from lstAgrupadoresAgencias in the same loop, so index i in one
     * matches index i in the other and the spinner position. The spinner shows only the codes.
     */
    private List<String> alGrupoCodigo = new ArrayList<String>();
    private List<String> alGrupoDescripcion = new ArrayList<String>();
    private ArrayAdapter<String> adapterGrupo;

    /**
     * Current background task. A new one is created for each request, since an AsyncTask instance
     * can run only once.
     */
    private AsyncTarea task;

    // Paso del guardado: 1 usuario, 2 terminal
    private int taskPaso;

    // Terminales
    private int idRegistroTerminal = 0, terminal = 0;
    /**
     * Terminal fields sent by svp_00000043_sp and svp_00000045_sp. They are filled from the form
     * on save, or from the first loaded terminal when editing.
     */
    private String descripcion = "", usuario="", password="", passwordconfirm="", email="", descripcionCorta="";
    private String habilitadaDeshabilitada = "", tipoUsuario = "", agrupadorAgencia = "";
    /**
     * Limits, taxes and counter settings that the form does not show. A new record sends them as
     * zero or false; an edit sends back the values loaded from the terminal. The amounts are
     * doubles here and are multiplied by 100 and cast to int before sending.
     */
    private double topeImporteCancelados = 0, topeImportePagos = 0, impuestoVentaPorcentajeLDCSE = 0, impuestoPagosPorcentajeLDCSE = 0;
    private Boolean bolSorCantidadBoletosActivo = false, bolSorImporteAcumuladoActivo = false, bolSorImporteBoletoActivo = false;
    private int bolSorCantidadBoletos = 0, bolSorCantidadBoletosTope = 0, bolSorImporteAcumuladoTope = 0, bolSorImporteBoleto = 0, bolSorImporteBoletoTope = 0;
    private int bolSorCantidadBoletosProximo = 0, bolSorImporteAcumuladoProximo = 0, bolSorImporteBoletoProximo = 0;
    private double bolSorCantidadBoletosImporte = 0, bolSorImporteAcumulado = 0, bolSorImporteAcumuladoImporte = 0, bolSorImporteBoletoImporte = 0;

    // Usuarios
    private int idRegistroUsuario = 0;
    /**
     * User-account fields for Mobile_DBSetUsuariosSP. On save, an edit sets most of them to null
     * and an insert gives them fixed defaults. Name, surname, document number and email are always
     * taken from the form.
     */
    private String IMEI = "", nivel = "", deviceUniqueID = "", usuarioActivo = "", usuarioActivoMotivo = "", mensajeInicial = "";
    private String documentoTipo = "", documentoNumero = "", usuarioGuid = "", usuarioNombre = "", usuarioApellido = "";

    /**
     * Decide which lookups the "Get" task runs and which results GetOrigenDatosFinal checks. They
     * are set once in onCreate: all three for an edit, only the groups for a new record.
     */
    private boolean cargarTerminales = false, cargarAgrupadoresAgencias = false, cargarUsuarios = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first because _tipoABM drives the header text, the permission check and
        // the default user type below.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title =  inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _id = inIntent.getInt("_id");
        _tipoABM = inIntent.getString("_tipoABM");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abmterminales_update);

        // Shared number formats on Util use a comma as decimal separator and a dot for thousands,
        // so 1234.5 formats as "$ 1.234,50" with the currency pattern and "1.234,50" without it.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);         // Para números
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);         // Para números

        LogTAG=getResources().getString(R.string.LogTAG);

        // Reads the logged user's settings from private preferences; a missing key yields an empty
        // string, never null.
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
        aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        if (!idUsuarioString.isEmpty())
            idUsuario = Integer.parseInt(idUsuarioString);
        entidadInstaladaParametros = prefeParametros.getString("EntidadInstalada", "");
        idEntidadInstaladaApostarString = prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!idEntidadInstaladaApostarString.isEmpty())
            idEntidadInstaladaApostarParametros = Integer.parseInt(idEntidadInstaladaApostarString);


        // Views are looked up once here. The group spinner is the exception: it is looked up in
        // LlenarSpinnerGrupos after the groups arrive.
        lbldatosterminal = (TextView) findViewById(R.id.lblDatosTerminal);

        txtterminal = (EditText) findViewById(R.id.txtTerminal);
        txtdescripcion = (EditText) findViewById(R.id.txtDescripcion);
        spensportaplicar = (Spinner) findViewById(R.id.spEnSportAplicar);
        txtusuario = (EditText) findViewById(R.id.txtUsuario);
        txtpassword = (EditText) findViewById(R.id.txtPassword);
        txtpasswordconfirm = (EditText) findViewById(R.id.txtPasswordConfirm);
        txtemail = (EditText) findViewById(R.id.txtEmail);
        txtnombre = (EditText) findViewById(R.id.txtNombre);
        txtapellido = (EditText) findViewById(R.id.txtApellido);
        txtdocumentonumero = (EditText) findViewById(R.id.txtDocumentoNumero);

        btnguardar = (Button) findViewById(R.id.btnGuardar);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        // The header states whether a supervisor or a terminal is being edited; any other kind
        // leaves the layout's text and is rejected further down.
        if (_tipoABM.equalsIgnoreCase("Supervisores")) {
            lbldatosterminal.setText("Datos del Supervisor");
        } else if (_tipoABM.equalsIgnoreCase("Terminales")) {
            lbldatosterminal.setText("Datos de la Terminal");

        }

        // The dividend spinner reports to this activity. The group spinner is wired later in
        // LlenarSpinnerGrupos, once groups are loaded.
        spensportaplicar.setOnItemSelectedListener(this);

        lstEnSportAplicar = new ArrayList<String>();
        // Fixed choices whose order matches the adapter positions, so onItemSelected can index
        // strEnSportAplicar directly.
        strEnSportAplicar = new String[] {"Dividendo Puro","Dividendo Incrementado"};
        Collections.addAll(lstEnSportAplicar, strEnSportAplicar);
        adapterEnSportAplicar = new ArrayAdapter<String>(this, R.layout.spinner_custom2, lstEnSportAplicar);
        adapterEnSportAplicar.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spensportaplicar.setAdapter(adapterEnSportAplicar);

        // Save handler. It copies the form into the fields, applies defaults, validates, and only
        // then starts step 1 of the save; if any check fails, nothing is sent.
        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty terminal box is taken as terminal 0.
                if (txtterminal.getText().toString().isEmpty()) {
                    terminal = 0;
                } else {
                    terminal = Integer.parseInt(txtterminal.getText().toString());
                }
                descripcion = txtdescripcion.getText().toString();
                usuario = txtusuario.getText().toString();
                password = txtpassword.getText().toString();
                passwordconfirm = txtpasswordconfirm.getText().toString();
                email = txtemail.getText().toString();
                // The short description is the terminal number as text: a box holding 17 gives
                // "17", and an empty box gives "0".
                descripcionCorta = "" + terminal;
                habilitadaDeshabilitada = "Habilitada";

                // User type follows the ABM kind: terminals get "Usuario Móvil" and supervisors
                // get "Usuario Cajero"; any other kind falls back to "Usuario Móvil", the same
                // rule as in ClearVariables.
                if (_tipoABM.equalsIgnoreCase("Terminales")) {
                    tipoUsuario = "Usuario Móvil";
                } else if (_tipoABM.equalsIgnoreCase("Supervisores")) {
                    tipoUsuario = "Usuario Cajero";
                } else {
                    tipoUsuario = "Usuario Móvil";
                }


                // Taken from the group spinner's last reported selection; it stays null if that
                // spinner has never reported one.
                agrupadorAgencia = nombreGrupoCodigo;

                // For a new record, every hidden limit and counter field is reset to zero or
                // false. When editing, these fields keep the values GetOrigenDatosFinal loaded, so
                // the update sends them back unchanged.
                if (_id <= 0) {

                topeImporteCancelados = 0;
                topeImportePagos = 0;
                impuestoVentaPorcentajeLDCSE = 0;
                impuestoPagosPorcentajeLDCSE = 0;
                bolSorCantidadBoletosActivo = false;
                bolSorCantidadBoletos = 0;
                bolSorCantidadBoletosTope = 0;
                bolSorCantidadBoletosImporte = 0;
                bolSorCantidadBoletosProximo = 0;
                bolSorImporteAcumuladoActivo = false;
                bolSorImporteAcumulado = 0;
                bolSorImporteAcumuladoTope = 0;
                bolSorImporteAcumuladoImporte = 0;
                bolSorImporteAcumuladoProximo = 0;
                bolSorImporteBoletoActivo = false;
                bolSorImporteBoleto = 0;
                bolSorImporteBoletoTope = 0;
                bolSorImporteBoletoImporte = 0;
                bolSorImporteBoletoProximo = 0;
                }

                // Usuarios

                if (_id > 0) {
                    // Edit path: device, level, status, start-message and GUID fields go out as
                    // null, while the document type is fixed to DNI and the document number and
                    // names are read fresh from the form.
                    IMEI = null;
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
                } else {
                    // Insert path: the new user starts with usuarioActivo "Si", the fixed motive
                    // text and empty device, level and GUID fields.
                    IMEI = "";
                    nivel = "";
                    deviceUniqueID = "";
                    usuarioActivo = "Si";
                    usuarioActivoMotivo = "Usuario no autorizado";
                    mensajeInicial = "";
                    documentoTipo = "DNI";
                    documentoNumero = txtdocumentonumero.getText().toString();
                    usuarioGuid = "";
                    usuarioNombre = txtnombre.getText().toString();
                    usuarioApellido = txtapellido.getText().toString();
                }

                // Checks run in this order and stop at the first failure, whose message is left in
                // Util.mensajeMostrar. For example, an empty description is reported even if the
                // email is also bad. The password must equal its confirmation exactly, including
                // case.
                Util.ok = true;
                if (descripcion.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar una Descripción";
                } else if (usuario.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar un Usuario";
                } else if (password.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar una Clave";
                } else if (!password.equals(passwordconfirm)) {
                    Util.ok = false;
                    Util.mensajeMostrar = "La clave y su Re-ingreso no coinciden";
                } else if (email.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar un Correo Electrónico";
                } else if (!Util.ValidarEmail(email)) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Correo Electrónico incorrecto";
                } else if (usuarioNombre.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar un Nombre";
                } else if (usuarioApellido.equals("")) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar un Apellido";
                } else if (!Util.ValidarDocumento(documentoNumero)) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Número Documento incorrecto";
                }

                // On failure the dialog only informs and keeps the screen open. On success, _id
                // chooses modify for an existing record or insert otherwise, and step 1, the user
                // write, starts.
                if (!Util.ok) {
                    MessageShow1(false, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    if (_id > 0) {
                        opcionWS = "SetM";
                    } else {
                        opcionWS = "SetA";
                    }
                    // The save always begins at step 1; step 2 is started from SetOrigenDatosFinal
                    // only after step 1 has been checked.
                    taskPaso = 1;
                    progressTask();
                }
            }
        });

        // Exit button leaves through the same path as the back key.
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });



        // Permission check by stored user type: terminals may be managed by central, cashier or
        // mobile users, supervisors only by central users. Any failure shows a dialog that closes
        // the screen when accepted, and no data is loaded.
        Boolean ok = true;
        if (ok) {
            if (_tipoABM.equalsIgnoreCase("Terminales")) {
                if (    tipoUsuarioParametros.equalsIgnoreCase("Usuario Central") ||
                        tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero") ||
                        tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil"))  {
                } else {
                    ok = false;
                    MessageShow1(true, "", "El usuario no es del tipo 'Usuario Central', 'Usuario Cajero', 'Usuario Móvil'", "", getResources().getString(R.string.btnAceptar));
                }
            } else if (_tipoABM.equalsIgnoreCase("Supervisores")) {
                if  (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central"))  {
                } else {
                    ok = false;
                    MessageShow1(true, "", "El usuario no es del tipo 'Usuario Central'", "", getResources().getString(R.string.btnAceptar));
                }
            } else {
                ok = false;
                // An unknown ABM kind is reported with its value and also closes the screen.
                MessageShow1(true, "", "Tipo de ABM (" + _tipoABM + "), incorrecto", "", getResources().getString(R.string.btnAceptar));
            }
        }
        if (ok) {
            // Fields and form are cleared before the load, so a new record starts blank and an
            // edit is filled only from the server results.
            ClearVariables();

            // Central users get the supervisors' group list; cashier and mobile users get the
            // terminals' list.
            if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Móvil")) {
                agrupadorAgenciaIN = aa_TerminalesIN;
            } else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Cajero")) {
                agrupadorAgenciaIN = aa_TerminalesIN;
            } else if (tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                agrupadorAgenciaIN = aa_SupervisoresIN;
            }
            // An edit loads the terminal, its user and the groups; a new record needs only the
            // groups to fill the spinner.
            if (_id > 0) {
                cargarTerminales = true;
                cargarUsuarios = true;
                cargarAgrupadoresAgencias = true;
            } else {
                cargarTerminales = false;
                cargarUsuarios = false;
                cargarAgrupadoresAgencias = true;
            }

            // First background task of the screen; its results are applied in GetOrigenDatosFinal.
            opcionWS = "Get";
            taskPaso = 1;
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
        // The back key goes through SalirActividad, which starts the list screen and finishes this
        // one, before the default back handling runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    /**
     * Both spinners share this callback. position indexes the same lists the adapters were built
     * from, so for groups the code and the description at that position are stored together.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spEnSportAplicar:
                nombreEnSportAplicar = strEnSportAplicar[position];
                break;
            case R.id.spGrupo:
                nombreGrupoCodigo = alGrupoCodigo.get(position);
                nombreGrupoDescripcion = alGrupoDescripcion.get(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Resets every field to its empty or default value and copies the visible ones into the form.
     * The dividend type defaults to "Dividendo Incrementado", and the user type follows _tipoABM
     * exactly as in the save handler. The group spinner is not touched here, since it is set up
     * only after loading.
     */
    private void ClearVariables() {

        idRegistroTerminal = 0;
        terminal = 0;
        descripcion = "";
        nombreEnSportAplicar = "Dividendo Incrementado";
        usuario = "";
        password = "";
        passwordconfirm = "";
        descripcionCorta = "";
        habilitadaDeshabilitada = "Habilitada";

        if (_tipoABM.equalsIgnoreCase("Terminales")) {
            tipoUsuario = "Usuario Móvil";
        } else if (_tipoABM.equalsIgnoreCase("Supervisores")) {
            tipoUsuario = "Usuario Cajero";
        } else {
            tipoUsuario = "Usuario Móvil";
        }

        topeImporteCancelados = 0;
        topeImportePagos = 0;
        impuestoVentaPorcentajeLDCSE = 0;
        impuestoPagosPorcentajeLDCSE = 0;
        bolSorCantidadBoletosActivo = false;
        bolSorCantidadBoletos = 0;
        bolSorCantidadBoletosTope = 0;
        bolSorCantidadBoletosImporte = 0;
        bolSorCantidadBoletosProximo = 0;
        bolSorImporteAcumuladoActivo = false;
        bolSorImporteAcumulado = 0;
        bolSorImporteAcumuladoTope = 0;
        bolSorImporteAcumuladoImporte = 0;
        bolSorImporteAcumuladoProximo = 0;
        bolSorImporteBoletoActivo = false;
        bolSorImporteBoleto = 0;
        bolSorImporteBoletoTope = 0;
        bolSorImporteBoletoImporte = 0;
        bolSorImporteBoletoProximo = 0;

        // Usuarios
        idRegistroUsuario = 0;

        IMEI = "";
        nivel = "";
        deviceUniqueID = "";
        usuarioActivo = "";
        usuarioActivoMotivo = "";
        mensajeInicial = "";
        documentoTipo = "";
        documentoNumero = "";
        usuarioGuid = "";
        email = "";
        usuarioNombre = "";
        usuarioApellido = "";

        // Set to empty text rather than from terminal, which is 0 at this point and would show as
        // "0".
        txtterminal.setText("");
        txtdescripcion.setText(descripcion);
        // Moves the dividend spinner to the default text, using the index Util.getIndexSpinner
        // returns for it.
        spensportaplicar.setSelection(Util.getIndexSpinner(spensportaplicar, nombreEnSportAplicar));
        txtusuario.setText(usuario);
        txtpassword.setText(password);
        txtpasswordconfirm.setText(passwordconfirm);
        txtemail.setText(email);
        txtnombre.setText(usuarioNombre);
        txtapellido.setText(usuarioApellido);
        txtdocumentonumero.setText(documentoNumero);
    }

    /**
     * Runs one web request off the UI thread behind a non-cancelable spinner dialog.
     * doInBackground dispatches on opcionWS to the network method, and onPostExecute dispatches on
     * the same value to the matching Final method, which reads the results on the UI thread.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // pDialog must already exist; progressTask creates it just before execute. The cancel
            // listener is empty, and the dialog cannot be cancelled by the user anyway.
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
            // Util.errorBool is cleared before each request so that a failure from an earlier task
            // does not carry over into this one. An unknown opcionWS does nothing.
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    Util.errorBool = false;
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("SetA")) {
                    Util.errorBool = false;
                    SetOrigenDatos("A");
                } else if (opcionWS.equalsIgnoreCase("SetM")) {
                    Util.errorBool = false;
                    SetOrigenDatos("M");
                } else if (opcionWS.equalsIgnoreCase("SetB")) {
                    Util.errorBool = false;
                    SetOrigenDatos("B");
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
            // Always true: failures are reported through Util.errorBool instead, so onPostExecute
            // always dismisses the dialog and runs the Final step.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before the Final method, because that method may open a
            // message dialog or start the next task with a new progress dialog.
            if (result) {
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("SetA")) {
                    SetOrigenDatosFinal("A");
                } else if (opcionWS.equalsIgnoreCase("SetM")) {
                    SetOrigenDatosFinal("M");
                } else if (opcionWS.equalsIgnoreCase("SetB")) {
                    SetOrigenDatosFinal("B");
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Creates a fresh dialog and task for each request. The dialog is created before execute
     * because onPreExecute runs inside execute and configures it.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Order matters: GetTerminalesSP runs first because it sets usuario from the loaded terminal,
     * and Mobile_DBGetUsuariosSP looks the user up by that name. A failure in one call does not
     * stop the later ones; all three report through the single Util.errorBool.
     */
    private void GetOrigenDatos() {
        if (cargarTerminales == true) {
            GetTerminalesSP();
        }
        if (cargarAgrupadoresAgencias == true) {
            GetAgrupadoresAgenciasSP();
        }
        if (cargarUsuarios == true) {
            Mobile_DBGetUsuariosSP();
        }
    }

    /**
     * Background half of the save. Step 1 always writes the user with action A, M or B. Step 2
     * writes the terminal (insert for A, update for M), but only while Util.ok still holds the
     * success that step 1's Final method confirmed. Delete has only step 1.
     */
    private void SetOrigenDatos(String _accion_) {
        if (_accion_.equalsIgnoreCase("A")) {
            if (taskPaso == 1) {
                Util.ok = true;
                Util.errorBool = false;
                Mobile_DBSetUsuariosSP(_accion_);
            } else if (taskPaso == 2) {
                if (Util.ok) {
                    Util.ok = true;
                    Util.errorBool = false;
                    svp_00000043_spSP();
                }
            }
        } else if (_accion_.equalsIgnoreCase("M")) {
            if (taskPaso == 1) {
                Util.ok = true;
                Util.errorBool = false;
                Mobile_DBSetUsuariosSP(_accion_);
            } else if (taskPaso == 2) {
                if (Util.ok) {
                    Util.ok = true;
                    Util.errorBool = false;
                    svp_00000045_spSP();
                }
            }
        } else if (_accion_.equalsIgnoreCase("B")) {
            if (taskPaso == 1) {
                Util.ok = true;
                Util.errorBool = false;
                Mobile_DBSetUsuariosSP(_accion_);
            }
        }
    }

    /**
     * UI half of the save. After a successful step 1 for insert or modify, it sets taskPaso to 2
     * and starts a new task, so the terminal write begins only after the user write has been
     * checked here.
     */
    private void SetOrigenDatosFinal(String _accion_) {
        if (_accion_.equalsIgnoreCase("A")) {
            if (taskPaso == 1) {

                Mobile_DBSetUsuariosSPFinal(_accion_);
                if (!Util.ok) {
                    MessageShow1(false, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    // Step 2 needs its own task; it reuses opcionWS, which still holds "SetA", so
                    // the next doInBackground goes to the terminal insert.
                    taskPaso = 2;
                    progressTask();
                }
            } else if (taskPaso == 2) {
                if (Util.ok) {
                    svp_00000043_spSPFinal();
                    if (!Util.ok) {
                        // If the terminal insert fails, the dialog carries the "BorrarUsuario"
                        // follow-up, so accepting it starts a delete of the user that step 1
                        // created. A successful insert shows its message and closes the screen.
                        MessageShow1(false, "BorrarUsuario", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    } else {
                        MessageShow1(true, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    }
                }
            }
        } else if (_accion_.equalsIgnoreCase("M")) {
            if (taskPaso == 1) {
                Mobile_DBSetUsuariosSPFinal(_accion_);
                if (!Util.ok) {
                    MessageShow1(false, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    taskPaso = 2;
                    progressTask();
                }
            } else if (taskPaso == 2) {
                // A failed terminal update only shows the message and keeps the screen open,
                // leaving the user changes from step 1 in place.
                if (Util.ok) {
                    svp_00000045_spSPFinal();
                    if (!Util.ok) {
                        MessageShow1(false, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    } else {
                        MessageShow1(true, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                    }
                }
            }
        } else if (_accion_.equalsIgnoreCase("B")) {
            // Delete only reports failure; on success no dialog appears and the screen stays open.
            if (taskPaso == 1) {
                Mobile_DBSetUsuariosSPFinal(_accion_);
                if (!Util.ok) {
                    MessageShow1(false, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            }
        }
    }



    /**
     * Loads the terminal with id _id; the other filters are sent as 0 or empty. Each returned row
     * is parsed field by field: numbers go through Integer.parseInt or Double.parseDouble, and
     * flags through Boolean.parseBoolean, so any text other than "true" in any case reads as
     * false. Any exception, whether from the network or from parsing, sets Util.errorBool and
     * Util.errorString instead of propagating.
     */
    private void GetTerminalesSP() {
        try {

            String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
            String METHOD_NAME = "GetTerminalesSP";
            String NAMESPACE = "http://tempuri.org/";
            // Terminal data lives on the main service URL; user accounts use the separate
            // Mobile_DB URL.
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", _id);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "");
            Request.addProperty("tipoUsuario", "");
            Request.addProperty("usuario", "");
            Request.addProperty("agrupadorAgencia", "");

            // SOAP 1.1 envelope with ksoap2's dotNet flag, which shapes the request for an ASP.NET
            // asmx service.
            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The response holds one child object per returned row, so the property count sizes
            // the array.
            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetTerminalesSP_Result oTerminal = new Clases.GetTerminalesSP_Result();

                oTerminal.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                oTerminal.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                oTerminal.Nombre = pii.getPrimitiveProperty("Nombre").toString();
                oTerminal.AltaBaja = pii.getPrimitiveProperty("AltaBaja").toString();
                oTerminal.HabilitadaDeshabilitada = pii.getPrimitiveProperty("HabilitadaDeshabilitada").toString();
                oTerminal.Observaciones = pii.getPrimitiveProperty("Observaciones").toString();
                oTerminal.TipoUsuario = pii.getPrimitiveProperty("TipoUsuario").toString();
                oTerminal.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                oTerminal.Password = pii.getPrimitiveProperty("Password").toString();
                oTerminal.ProximoComprobanteCaja = Integer.parseInt(pii.getPrimitiveProperty("ProximoComprobanteCaja").toString());
                oTerminal.TopeImporteCancelados = Double.parseDouble(pii.getPrimitiveProperty("TopeImporteCancelados").toString());
                oTerminal.TopeImportePagos = Double.parseDouble(pii.getPrimitiveProperty("TopeImportePagos").toString());
                oTerminal.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                oTerminal.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                oTerminal.ImpuestoVentaPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoVentaPorcentajeLDCSE").toString());
                oTerminal.ImpuestoPagosPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoPagosPorcentajeLDCSE").toString());
                oTerminal.BolSorCantidadBoletosActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorCantidadBoletosActivo").toString());
                oTerminal.BolSorCantidadBoletos = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletos").toString());
                oTerminal.BolSorCantidadBoletosTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosTope").toString());
                oTerminal.BolSorCantidadBoletosImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorCantidadBoletosImporte").toString());
                oTerminal.BolSorCantidadBoletosProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosProximo").toString());
                oTerminal.BolSorImporteAcumuladoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteAcumuladoActivo").toString());
                oTerminal.BolSorImporteAcumulado = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumulado").toString());
                oTerminal.BolSorImporteAcumuladoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoTope").toString());
                oTerminal.BolSorImporteAcumuladoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumuladoImporte").toString());
                oTerminal.BolSorImporteAcumuladoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoProximo").toString());
                oTerminal.BolSorImporteBoletoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteBoletoActivo").toString());
                oTerminal.BolSorImporteBoleto = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoleto").toString());
                oTerminal.BolSorImporteBoletoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoTope").toString());
                oTerminal.BolSorImporteBoletoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteBoletoImporte").toString());
                oTerminal.BolSorImporteBoletoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoProximo").toString());
                oTerminal.SportTipoDividendo = pii.getPrimitiveProperty("SportTipoDividendo").toString();

                lstTerminales[i] = oTerminal;
            }
            // The first terminal's user name is kept so that the user lookup run next in
            // GetOrigenDatos can use it.
            if (lstTerminales.length > 0)
                usuario = lstTerminales[0].Usuario;
            Log.i(TAG, LogTAG + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Looks up user records by the current usuario, leaving document number and tax id blank, on
     * the Mobile_DB service URL. Inside the loop, a local named usuario shadows the field; the
     * field was already placed in the request, so the loop does not change it.
     */
    private void Mobile_DBGetUsuariosSP() {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetUsuariosSP";
        String METHOD_NAME = "Mobile_DBGetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("usuario", usuario);
            Request.addProperty("documentoNumero", "");
            Request.addProperty("cuit", "");

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstUsuarios = new Clases.GetUsuariosSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstUsuarios.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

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
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Loads the agency groups whose codes are listed in agrupadorAgenciaIN. Only the id, code and
     * description of each row are kept.
     */
    private void GetAgrupadoresAgenciasSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetAgrupadoresAgenciasSP";
            String METHOD_NAME = "GetAgrupadoresAgenciasSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            // The code list is wrapped in parentheses: a stored value X goes out as "(X)", and an
            // empty value as "()".
            Request.addProperty("codigo", "(" + agrupadorAgenciaIN + ")");

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstAgrupadoresAgencias = new Clases.GetAgrupadoresAgenciasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstAgrupadoresAgencias.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetAgrupadoresAgenciasSP_Result oAA = new Clases.GetAgrupadoresAgenciasSP_Result();

                oAA.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                oAA.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                oAA.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();

                lstAgrupadoresAgencias[i] = oAA;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetAgrupadoresAgenciasSP) -> " + lstAgrupadoresAgencias.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Checks the load results in the order terminals, users, groups, stopping at the first
     * problem. A problem is either the shared error flag or an empty result list. Because the flag
     * is shared, if only the group call fails during an edit, the terminal check already sees it
     * and reports the group call's exception text. Any problem shows a dialog that closes the
     * screen.
     */
    private void GetOrigenDatosFinal() {
        Util.ok = true;
        if (cargarTerminales == true) {
            if (Util.errorBool) {
                Util.ok = false;
                Util.mensajeMostrar = Util.errorString;
            } else {
                if (lstTerminales.length == 0) {
                    Util.ok = false;
                    Util.mensajeMostrar = "No hay Terminales";
                }
            }
        }
        if (cargarUsuarios == true && Util.ok) {
            if (Util.errorBool) {
                Util.ok = false;
                Util.mensajeMostrar = Util.errorString;
            } else {
                if (lstUsuarios.length == 0) {
                    Util.ok = false;
                    Util.mensajeMostrar = "No hay Usuarios";
                }
            }
        }
        if (cargarAgrupadoresAgencias == true && Util.ok) {
            if (Util.errorBool) {
                Util.ok = false;
                Util.mensajeMostrar = Util.errorString;
            } else {
                if (lstAgrupadoresAgencias.length == 0) {
                    Util.ok = false;
                    Util.mensajeMostrar = "No hay Grupos";
                }
            }
        }
        // With no problem, the first terminal and the first user fill the fields and the form, and
        // the group lists feed the spinner.
        if (Util.ok) {
            if (cargarTerminales) {
                idRegistroTerminal = lstTerminales[0].IdRegistro;
                terminal = lstTerminales[0].Terminal;
                descripcion = lstTerminales[0].Nombre;
                // The dividend spinner is positioned from the stored text, using the index from
                // Util.getIndexSpinner.
                spensportaplicar.setSelection(Util.getIndexSpinner(spensportaplicar, lstTerminales[0].SportTipoDividendo));
                usuario = lstTerminales[0].Usuario;
                password = lstTerminales[0].Password;
                passwordconfirm = lstTerminales[0].Password;
                // Email and names are blanked here and refilled from the user record in the next
                // block when cargarUsuarios is set.
                email = "";
                usuarioNombre = "";
                usuarioApellido = "";

                topeImporteCancelados = lstTerminales[0].TopeImporteCancelados;
                topeImportePagos = lstTerminales[0].TopeImportePagos;
                impuestoVentaPorcentajeLDCSE = lstTerminales[0].ImpuestoVentaPorcentajeLDCSE;
                impuestoPagosPorcentajeLDCSE = lstTerminales[0].ImpuestoPagosPorcentajeLDCSE;
                bolSorCantidadBoletosActivo = lstTerminales[0].BolSorCantidadBoletosActivo;
                bolSorCantidadBoletos = lstTerminales[0].BolSorCantidadBoletos;
                bolSorCantidadBoletosTope = lstTerminales[0].BolSorCantidadBoletosTope;
                bolSorCantidadBoletosImporte = lstTerminales[0].BolSorCantidadBoletosImporte;
                bolSorCantidadBoletosProximo = lstTerminales[0].BolSorCantidadBoletosProximo;
                bolSorImporteAcumuladoActivo = lstTerminales[0].BolSorImporteAcumuladoActivo;
                bolSorImporteAcumulado = lstTerminales[0].BolSorImporteAcumulado;
                bolSorImporteAcumuladoTope = lstTerminales[0].BolSorImporteAcumuladoTope;
                bolSorImporteAcumuladoImporte = lstTerminales[0].BolSorImporteAcumuladoImporte;
                bolSorImporteAcumuladoProximo = lstTerminales[0].BolSorImporteAcumuladoProximo;
                bolSorImporteBoletoActivo = lstTerminales[0].BolSorImporteBoletoActivo;
                bolSorImporteBoleto = lstTerminales[0].BolSorImporteBoleto;
                bolSorImporteBoletoTope = lstTerminales[0].BolSorImporteBoletoTope;
                bolSorImporteBoletoImporte = lstTerminales[0].BolSorImporteBoletoImporte;
                bolSorImporteBoletoProximo = lstTerminales[0].BolSorImporteBoletoProximo;

                txtterminal.setText("" + terminal);
                txtdescripcion.setText(descripcion);
                // The stored dividend type is copied directly, so it is sent on save even if the
                // spinner never reports a selection.
                nombreEnSportAplicar = lstTerminales[0].SportTipoDividendo;
                txtusuario.setText(usuario);
                txtpassword.setText(password);
                txtpasswordconfirm.setText(passwordconfirm);
                txtemail.setText(email);
                txtnombre.setText(usuarioNombre);
                txtapellido.setText(usuarioApellido);

                // Number, user name and password cannot be changed on an existing terminal; the
                // save sends back the loaded values.
                txtterminal.setEnabled(false);
                txtusuario.setEnabled(false);
                txtpassword.setEnabled(false);
                txtpasswordconfirm.setEnabled(false);
            }
            if (cargarUsuarios) {
                // idRegistroUsuario becomes the id sent to Mobile_DBSetUsuariosSP, so a modify
                // targets this user record.
                idRegistroUsuario = lstUsuarios[0].Id;
                email = lstUsuarios[0].Email;
                usuarioNombre = lstUsuarios[0].UsuarioNombre;
                usuarioApellido = lstUsuarios[0].UsuarioApellido;
                documentoNumero = lstUsuarios[0].DocumentoNumero;

                txtemail.setText(email);
                txtnombre.setText(usuarioNombre);
                txtapellido.setText(usuarioApellido);
                txtdocumentonumero.setText(documentoNumero);
            }
            if (cargarAgrupadoresAgencias) {
                // The lists are cleared before refilling, so a repeated load does not duplicate
                // entries.
                alGrupoCodigo.clear();
                alGrupoDescripcion.clear();
                for (int i = 0; i < lstAgrupadoresAgencias.length; i++) {
                    alGrupoCodigo.add(lstAgrupadoresAgencias[i].Codigo);
                    alGrupoDescripcion.add(lstAgrupadoresAgencias[i].Descripcion);
                }
                LlenarSpinnerGrupos();
            }
        } else {
            MessageShow1(true, "", Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Binds the group codes to spgrupo, which is looked up here rather than in onCreate, and
     * registers this activity as its listener. When editing, it selects the terminal's stored
     * group; otherwise it selects the first group, which GetOrigenDatosFinal guarantees exists
     * because an empty group list is treated as a failure.
     */
    private void LlenarSpinnerGrupos() {

        spgrupo = null;
        adapterGrupo = null;

        spgrupo = (Spinner) findViewById(R.id.spGrupo);

        adapterGrupo = new ArrayAdapter<String>(this, R.layout.spinner_custom2, alGrupoCodigo);
        adapterGrupo.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        spgrupo.setAdapter(adapterGrupo);
        spgrupo.setOnItemSelectedListener(this);
        if (cargarTerminales) {
            spgrupo.setSelection(Util.getIndexSpinner(spgrupo, lstTerminales[0].AgrupadorAgencia));
        } else {
            spgrupo.setSelection(0);
        }

    }

    /**
     * Inserts the terminal with all current field values, "Alta" as status and empty observations,
     * plus the user's names, email and document. Amount fields are cast to int and then multiplied
     * by 100 before sending.
     */
    private void svp_00000043_spSP() {
        String SOAP_ACTION = "http://tempuri.org/svp_00000043_sp";
        String METHOD_NAME = "svp_00000043_sp";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("terminal", terminal);
            Request.addProperty("nombre", descripcion);
            Request.addProperty("altaBaja", "Alta");
            Request.addProperty("habilitadaDeshabilitada", habilitadaDeshabilitada);
            Request.addProperty("observaciones", "");
            Request.addProperty("tipoUsuario", tipoUsuario);
            Request.addProperty("usuario", usuario);
            Request.addProperty("password", password);
            Request.addProperty("topeImporteCancelados", (int) topeImporteCancelados * 100);
            Request.addProperty("topeImportePagos", (int) topeImportePagos * 100);
            Request.addProperty("descripcionCorta", descripcionCorta);
            Request.addProperty("agrupadorAgencia", agrupadorAgencia);
            Request.addProperty("impuestoVentaPorcentajeLDCSE", (int) impuestoVentaPorcentajeLDCSE * 100);
            Request.addProperty("impuestoPagosPorcentajeLDCSE", (int) impuestoPagosPorcentajeLDCSE * 100);
            Request.addProperty("bolSorCantidadBoletosActivo", bolSorCantidadBoletosActivo);
            Request.addProperty("bolSorCantidadBoletos", bolSorCantidadBoletos);
            Request.addProperty("bolSorCantidadBoletosTope", bolSorCantidadBoletosTope);
            Request.addProperty("bolSorCantidadBoletosImporte", (int) bolSorCantidadBoletosImporte * 100);
            Request.addProperty("bolSorCantidadBoletosProximo", bolSorCantidadBoletosProximo);
            Request.addProperty("bolSorImporteAcumuladoActivo", bolSorImporteAcumuladoActivo);
            Request.addProperty("bolSorImporteAcumulado", (int) bolSorImporteAcumulado * 100);
            Request.addProperty("bolSorImporteAcumuladoTope", bolSorImporteAcumuladoTope);
            Request.addProperty("bolSorImporteAcumuladoImporte", (int) bolSorImporteAcumuladoImporte * 100);
            Request.addProperty("bolSorImporteAcumuladoProximo", bolSorImporteAcumuladoProximo);
            Request.addProperty("bolSorImporteBoletoActivo", bolSorImporteBoletoActivo);
            Request.addProperty("bolSorImporteBoleto", bolSorImporteBoleto);
            Request.addProperty("bolSorImporteBoletoTope", bolSorImporteBoletoTope);
            Request.addProperty("bolSorImporteBoletoImporte", (int) bolSorImporteBoletoImporte * 100);
            Request.addProperty("bolSorImporteBoletoProximo", bolSorImporteBoletoProximo);
            // The dividend type comes from the spinner selection or the default set in
            // ClearVariables.
            Request.addProperty("sportTipoDividendo", nombreEnSportAplicar);
            Request.addProperty("usuarioNombre", usuarioNombre);
            Request.addProperty("usuarioApellido", usuarioApellido);
            Request.addProperty("email", email);
            Request.addProperty("documentoTipo", documentoTipo);
            Request.addProperty("documentoNumero", documentoNumero);

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each result row carries ErrorCode, Error and IdRegistro; only the first row is
            // inspected afterwards.
            lstsvp_00000043_sp_Result = new Clases.svp_00000043_sp_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstsvp_00000043_sp_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.svp_00000043_sp_Result reg = new Clases.svp_00000043_sp_Result();

                reg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());

                lstsvp_00000043_sp_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (svp_00000043_sp) -> " + lstsvp_00000043_sp_Result.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Turns the insert result into Util.ok and a message. An exception, an empty result, or
     * ErrorCode -1 in the first row means failure, reported with the exception text, a fixed text,
     * or the server's Error text respectively. Util.ok was set true before the request, so here it
     * is only lowered.
     */
    private void svp_00000043_spSPFinal() {
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else {
            if (lstsvp_00000043_sp_Result.length == 0) {
                Util.ok = false;
                Util.mensajeMostrar = "Error al insertar terminal";
            } else {
                if (lstsvp_00000043_sp_Result[0].ErrorCode == -1) {
                    Util.ok = false;
                    Util.mensajeMostrar = lstsvp_00000043_sp_Result[0].Error;
                }
            }
        }
        if (Util.ok) {
            Util.mensajeMostrar = "Terminal insertada exitosamente";
        }
    }

    /**
     * Updates the existing terminal identified by idRegistroTerminal, which GetOrigenDatosFinal
     * loaded, sending the same fields as the insert.
     */
    private void svp_00000045_spSP() {
        String SOAP_ACTION = "http://tempuri.org/svp_00000045_sp";
        String METHOD_NAME = "svp_00000045_sp";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("idRegistro", idRegistroTerminal);
            Request.addProperty("terminal", terminal);
            Request.addProperty("nombre", descripcion);
            Request.addProperty("altaBaja", "Alta");
            Request.addProperty("habilitadaDeshabilitada", habilitadaDeshabilitada);
            Request.addProperty("observaciones", "");
            Request.addProperty("tipoUsuario", tipoUsuario);
            Request.addProperty("usuario", usuario);
            Request.addProperty("password", password);
            // Amounts are multiplied by 100 before the int cast, so 2.5 is sent as 250; the cast
            // then drops any remaining fraction.
            Request.addProperty("topeImporteCancelados", (int) (topeImporteCancelados * 100));
            Request.addProperty("topeImportePagos", (int) (topeImportePagos * 100));
            Request.addProperty("descripcionCorta", descripcionCorta);
            Request.addProperty("agrupadorAgencia", agrupadorAgencia);
            Request.addProperty("impuestoVentaPorcentajeLDCSE", (int) (impuestoVentaPorcentajeLDCSE * 100));
            Request.addProperty("impuestoPagosPorcentajeLDCSE", (int) (impuestoPagosPorcentajeLDCSE * 100));
            Request.addProperty("bolSorCantidadBoletosActivo", bolSorCantidadBoletosActivo);
            Request.addProperty("bolSorCantidadBoletos", bolSorCantidadBoletos);
            Request.addProperty("bolSorCantidadBoletosTope", bolSorCantidadBoletosTope);
            Request.addProperty("bolSorCantidadBoletosImporte", (int) (bolSorCantidadBoletosImporte * 100));
            Request.addProperty("bolSorCantidadBoletosProximo", bolSorCantidadBoletosProximo);
            Request.addProperty("bolSorImporteAcumuladoActivo", bolSorImporteAcumuladoActivo);
            Request.addProperty("bolSorImporteAcumulado", (int) (bolSorImporteAcumulado * 100));
            Request.addProperty("bolSorImporteAcumuladoTope", bolSorImporteAcumuladoTope);
            Request.addProperty("bolSorImporteAcumuladoImporte", (int) (bolSorImporteAcumuladoImporte * 100));
            Request.addProperty("bolSorImporteAcumuladoProximo", bolSorImporteAcumuladoProximo);
            Request.addProperty("bolSorImporteBoletoActivo", bolSorImporteBoletoActivo);
            Request.addProperty("bolSorImporteBoleto", bolSorImporteBoleto);
            Request.addProperty("bolSorImporteBoletoTope", bolSorImporteBoletoTope);
            Request.addProperty("bolSorImporteBoletoImporte", (int) (bolSorImporteBoletoImporte * 100));
            Request.addProperty("bolSorImporteBoletoProximo", bolSorImporteBoletoProximo);
            Request.addProperty("sportTipoDividendo", nombreEnSportAplicar);
            Request.addProperty("usuarioNombre", usuarioNombre);
            Request.addProperty("usuarioApellido", usuarioApellido);
            Request.addProperty("email", email);
            Request.addProperty("documentoTipo", documentoTipo);
            Request.addProperty("documentoNumero", documentoNumero);

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstsvp_00000045_sp_Result = new Clases.svp_00000045_sp_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstsvp_00000045_sp_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.svp_00000045_sp_Result reg = new Clases.svp_00000045_sp_Result();

                reg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());

                lstsvp_00000045_sp_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (svp_00000045_sp) -> " + lstsvp_00000045_sp_Result.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Same decision as the insert: an exception, an empty result or ErrorCode -1 means failure,
     * and anything else reports a successful modification.
     */
    private void svp_00000045_spSPFinal() {
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else {
            if (lstsvp_00000045_sp_Result.length == 0) {
                Util.ok = false;
                Util.mensajeMostrar = "Error al modificar terminal";
            } else {
                if (lstsvp_00000045_sp_Result[0].ErrorCode == -1) {
                    Util.ok = false;
                    Util.mensajeMostrar = lstsvp_00000045_sp_Result[0].Error;
                }
            }
        }
        if (Util.ok) {
            Util.mensajeMostrar = "Terminal modificada exitosamente";
        }
    }


    /**
     * Writes the user account. accion is "A", "M" or "B", and id is idRegistroUsuario, which is 0
     * for a new record after ClearVariables. Device, app, location and login fields are sent as
     * null or empty, while the entity name and id come from preferences. The service answers with
     * rows of Code and Error.
     */
    private void Mobile_DBSetUsuariosSP(
            String _accion_
    ) {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBSetUsuariosSP";
        String METHOD_NAME = "Mobile_DBSetUsuariosSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = null;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE transport = null;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("accion", _accion_);
            Request.addProperty("id", idRegistroUsuario);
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
            Request.addProperty("tokenFCM", null);
            Request.addProperty("appVersionCode", null);
            Request.addProperty("appVersionName", null);
            Request.addProperty("ultimaFechaLogin", "");
            Request.addProperty("unidadMedidaCoordenadasGeograficas", null);
            Request.addProperty("ultimaLatitud", null);
            Request.addProperty("ultimaLongitud", null);
            Request.addProperty("ultimaGeolocalizacion", null);
            Request.addProperty("cuentaActivada", "");
            // User type was chosen from _tipoABM in the save handler.
            Request.addProperty("tipoUsuario", tipoUsuario);
            Request.addProperty("entidadInstalada", entidadInstaladaParametros);
            Request.addProperty("idEntidadesInstaladasApostar", idEntidadInstaladaApostarParametros);
            Request.addProperty("manufacturer", "");
            Request.addProperty("model", "");
            Request.addProperty("board", "");

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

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



    /**
     * Code -1 in the first row means failure; with no rows at all, the message depends on the
     * action. On success, the message names the action; an action other than A, B or M leaves the
     * message unchanged.
     */
    private void Mobile_DBSetUsuariosSPFinal(String _accion_) {
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else {
            if (lstMobile_DBSetUsuariosSPResult.length == 0) {
                Util.ok = false;
                if (_accion_.equalsIgnoreCase("A")) {
                    Util.mensajeMostrar = "Error al insertar usuario";
                } else if (_accion_.equalsIgnoreCase("B")) {
                    Util.mensajeMostrar = "Error al borrar usuario";
                } else if (_accion_.equalsIgnoreCase("M")) {
                    Util.mensajeMostrar = "Error al modificar usuario";
                }
            } else {
                if (lstMobile_DBSetUsuariosSPResult[0].Code == -1) {
                    Util.ok = false;
                    Util.mensajeMostrar = lstMobile_DBSetUsuariosSPResult[0].Error;
                }
            }
        }
        if (Util.ok) {
            if (_accion_.equalsIgnoreCase("A")) {
                Util.mensajeMostrar = "Usuario insertado exitosamente";
            } else if (_accion_.equalsIgnoreCase("B")) {
                Util.mensajeMostrar = "Usuario borrado exitosamente";
            } else if (_accion_.equalsIgnoreCase("M")) {
                Util.mensajeMostrar = "Usuario modificado exitosamente";
            }
        }
    }

    /**
     * Shows a non-cancelable one-button dialog, so only the button closes it. Accepting it leaves
     * the screen when _finActivity_ is true; otherwise it runs the follow-up named by _accion_, if
     * that is not empty.
     */
    private void MessageShow1(boolean _finActivity_, String _accion_, String _msg_, String _title_, String _buttonPositive_) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg_)
                .setCancelable(false)
                .setTitle(_title_)
                .setPositiveButton(_buttonPositive_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity_) {
                            SalirActividad();
                        } else {
                            if (!_accion_.isEmpty()) {
                                MessageShow1Accion(_accion_);
                            }
                        }
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * The only follow-up: "BorrarUsuario" starts a delete (SetB, step 1) of the user written in
     * step 1 of an insert. Other values do nothing.
     */
    private void MessageShow1Accion(String _accion_) {
        if (_accion_.equalsIgnoreCase("BorrarUsuario")) {
            opcionWS = "SetB";
            taskPaso = 1;
            progressTask();
        }
    }


    /**
     * Returns to the list screen, passing the connection, title, user and ABM kind but no _id,
     * then finishes this activity so it leaves the back stack.
     */
    private void SalirActividad() {
        Intent frm = new Intent(this, ABMTerminalesActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_tipoABM", _tipoABM);

        startActivity(frm);
        finish();
    }

    private void SiguienteActividad() {
    }


}
