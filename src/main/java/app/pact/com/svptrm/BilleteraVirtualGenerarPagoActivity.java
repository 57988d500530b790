/*
 * Lets the user move a whole-number amount from the account balance passed in as _saldoCuenta into
 * a virtual wallet, and shows a generated payment code and PIN for it. On creation, AsyncTarea
 * runs in "Get" mode: it loads the account over SOAP, validates the user with the second SOAP
 * endpoint, and GetOrigenDatosFinal fills the screen. Confirming an amount runs ConfirmarPago,
 * which builds the codes and reruns the task in "Set" mode to insert, process, recharge and update
 * a request. Results move through instance fields and through the static Util.ok, Util.errorBool,
 * Util.errorString and Util.mensajeMostrar, which each chain resets before its calls.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BilleteraVirtualGenerarPagoActivity extends AppCompatActivity {

    //Recibe
    private int _numeroConexion;
    /**
     * Copied from the launching Intent's extras in onCreate; _numeroConexion, _title and _usuario
     * are also passed back to BilleteraVirtualActivity by SalirActividad.
     */
    private String _title;
    private String _usuario;
    private int _idCuenta;
    private double _saldoCuenta;
    /**
     * _accesoID and _accesoClave go in the Acceso block of every Validate, Recharge and Check
     * request, and also as accesoID/accesoPassword in SetCuentasSolicitudesSP.
     */
    private int _accesoID;
    private String _accesoClave;

    //Control
    private String TAG = "Response";
    /**
     * Loaded from a string resource in onCreate and prefixed to every log message written by this
     * screen.
     */
    private String LogTAG = "";
    /**
     * progressTask makes a new AsyncTarea for each run, because an AsyncTask instance can be
     * executed only once.
     */
    private AsyncTarea task;
    /**
     * Recreated by progressTask for each run, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Holds the most recent SOAP response; each web-service method overwrites it, so it is only
     * meaningful inside the method that just made the call.
     */
    private SoapObject resultObject;
    /**
     * Response holders filled in place on each call; all three get errorResimple as their Error,
     * so they share one error object and the latest call's code and message replace any earlier
     * ones.
     */
    private Clases.Resimple_ValidateResponse validateResponseResimple = new Clases.Resimple_ValidateResponse();
    private Clases.Resimple_RechargeResponse rechargeResponseResimple = new Clases.Resimple_RechargeResponse();
    private Clases.Resimple_CheckResponse checkResponseResimple = new Clases.Resimple_CheckResponse();
    private Clases.Resimple_Error errorResimple = new Clases.Resimple_Error();

    private TextView lbltitulo;

    private TextView txtidentificacion;
    private TextView txtusuario;
    private TextView txtsaldo;
    /**
     * Amount entry; ConfirmarPago disables it once the user confirms, so the amount cannot change
     * while the Set chain runs.
     */
    private EditText txtpago;

    /**
     * Hidden by ConfirmarPago, so a second confirmation cannot start while a Set chain is running
     * or after it ends.
     */
    private Button btngenerarcodigopago;

    private ImageView imageView;
    /**
     * txtimageview shows the payment code (textValue) and txtimageview2 shows the PIN
     * (textValue2); both stay empty until ConfirmarPago fills them.
     */
    private TextView txtimageview;
    private TextView txtimageview2;
    private Bitmap bitmap;
    private String textValue;
    private String textValue2;

    //Vars
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Rebuilt by every SetCuentasSolicitudesSP call; only the first entry is inspected for success
     * or error.
     */
    private Clases.SetCuentasSolicitudesSP_Result[] lstSetCuentasSolicitudesSPResult;
    private Clases.SetCuentasSolicitudesProcesarSP_Result[] lstSetCuentasSolicitudesProcesarSP_Result;
    private Date fechaActual = new Date();

    /**
     * The validated amount in whole currency units, reset to 0.0 on every button press;
     * SetCuentasSolicitudesSP sends it in cents.
     */
    private double pagoGenerar = 0.0;
    /**
     * "Get" or "Set"; it is set before progressTask and read again in onPostExecute, so it must
     * not change while a task is running.
     */
    private String opcionWS = "";

    /**
     * Copied from the first returned account in GetOrigenDatosFinal, or left empty when none came
     * back.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * Set by GetCuentasSP to the first account's DocumentoNumero (or "" when no account is
     * returned) and sent as User in Validate.
     */
    private String User_Resimple = "";
    private String AddressPV_Resimple = "N/D";
    /**
     * Whole-unit amount sent to Recharge and used in the final message; ConfirmarPago sets it from
     * pagoGenerar, e.g. 150.0 becomes 150.
     */
    private int Amount_Resimple = 0;
    /**
     * ConfirmarPago replaces this initial value with the generated payment code before the Set
     * chain sends it to Recharge.
     */
    private String ExternalReference_Resimple = "123454333321";
    private int IdPV_Resimple = 0;
    private String NamePV_Resimple = "Punto de Venta Ejemplo";
    /**
     * Taken from the Validate response in GetOrigenDatosFinal, but only when the load succeeded;
     * it is sent to Recharge, to Check and as userID to SetCuentasSolicitudesSP.
     */
    private int UserID_Resimple = 0;
    /**
     * Cleared by ConfirmarPago, filled from a successful Recharge response, then sent with the "M"
     * update and shown in the final message.
     */
    private String transactionNumber = "";

    /**
     * Starts at 0 for the "A" insert; a successful insert stores the returned Code here, so the
     * later "M" call updates that same request.
     */
    private int idSolicitud = 0;
    private String solicitudAccion = "";
    private String solicitudIdentificacion = "";
    private String solicitudIdentificacion2 = "";
    /**
     * The solicitud and concept fields below are filled by ConfirmarPago and read by the two
     * SetCuentasSolicitudes calls.
     */
    private String solicitudTipo = "";
    private String conceptoPago = "";
    private String concepto = "";
    private int idCuenta = 0;
    private String solicitudDescripcion = "";
    /**
     * Negative of the payment amount, sent to SetCuentasSolicitudesProcesarSP in cents, e.g. 150
     * becomes -150.0 and then -15000.
     */
    private double importe = 0;
    /**
     * hipodromo, carrera and terminal are sent to SetCuentasSolicitudesProcesarSP as they stand;
     * nothing shown here assigns them.
     */
    private int hipodromo = 0;
    private int carrera = 0;
    private int terminal = 0;
    private String solicitudCondicion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate; getExtras() returns null when the intent has no
        // extras, so the launching screen must supply all seven values.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _idCuenta = inIntent.getInt("_idCuenta");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        _accesoID = inIntent.getInt("_accesoID");
        _accesoClave =  inIntent.getString("_accesoClave");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billetera_virtual_generar_pago);

        // Replaces the shared formatters in Util with comma decimals and dot grouping, so 1234.5
        // is shown as "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00",Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);

        txtidentificacion = (TextView) findViewById(R.id.txtIdentificacion);
        txtusuario = (TextView) findViewById(R.id.txtUsuario);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        txtpago = (EditText) findViewById(R.id.txtPago);

        btngenerarcodigopago = (Button) findViewById(R.id.btnGenerarCodigoPago);

        imageView = (ImageView) findViewById(R.id.imageView);

        txtimageview = (TextView) findViewById(R.id.txtImageView);
        txtimageview2 = (TextView) findViewById(R.id.txtImageView2);

        // The title passed in is shown with a " (Pago)" suffix.
        lbltitulo.setText(_title + " (Pago)");

        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));

        // The code and PIN labels stay blank until ConfirmarPago generates values.
        txtimageview.setText("");
        txtimageview2.setText("");

        btngenerarcodigopago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the shared flags so that a message from an earlier press or chain does
                // not carry into this validation.
                Util.mensajeMostrar = "";
                Util.ok = true;

                pagoGenerar = 0.0;

                // Empty text leaves pagoGenerar at 0.0, which the first rule below reports as a
                // missing amount.
                String pagoGenerarString = txtpago.getText().toString();

                if (pagoGenerarString.equalsIgnoreCase("")) {
                    //Nada
                }
                else {
                    try {
                        // A comma is accepted as the decimal separator by turning it into a dot,
                        // so "150,5" parses as 150.5; text that still fails to parse is treated
                        // like an empty field.
                        pagoGenerar = Double.parseDouble(txtpago.getText().toString().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        pagoGenerar = 0.0;
                    }
                }

                // Only the first failing rule counts: zero (empty, unparseable or "0"), then
                // non-whole (10.5 is not equal to its floor 10.0), then more than the balance.
                // Only the balance case clears the field.
                if (pagoGenerar == 0.0) {
                    Util.ok = false;
                    Util.mensajeMostrar = "Debe ingresar un importe de pago";
                }
                else if (pagoGenerar != Math.floor(pagoGenerar)) {
                    Util.ok = false;
                    Util.mensajeMostrar = "El importe de pago debe ser un valor entero";
                }
                else if (pagoGenerar > _saldoCuenta) {
                    Util.ok = false;
                    Util.mensajeMostrar = "El importe de pago " + Util.formatoDecimalConMoneda.format(pagoGenerar) + " es mayor a su saldo";
                    txtpago.setText("");
                }

                if (Util.ok) {
                    // Only valid amounts reach this dialog, and it previews the result: a balance
                    // of 1000 and an amount of 150 show "$ 1.000,00" and "$ 850,00".
                    MessageShowGenerarCodigoPago("El pago se debitará de su cuenta de apostador y se acreditará en su billetera virtual.\n\nSaldo actual: " + Util.formatoDecimalConMoneda.format(_saldoCuenta) + "\nSaldo descontado: " + Util.formatoDecimalConMoneda.format(_saldoCuenta - pagoGenerar) + "\n\n¿Confirma el importe de pago?", "Aviso", "Confirmar", "Cancelar");
                }
                else {
                    // Passing false keeps the screen open, so the user can correct the amount and
                    // press again.
                    MessageShow1(false, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            }
        });

        // The account load starts as soon as the screen is created; input is blocked by the
        // non-cancelable progress dialog until it ends.
        opcionWS = "Get";
        progressTask();

    }

    /**
     * SalirActividad starts BilleteraVirtualActivity and finishes this screen before the default
     * back handling runs.
     */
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

    /**
     * Both the Get and the Set chain start here, with a fresh dialog and task each time; opcionWS
     * must already be set.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Runs on the background thread. ResimpleValidate runs only if GetCuentasSP succeeded, because
     * it sends User_Resimple, which GetCuentasSP derives.
     */
    private void GetOrigenDatos()
    {
        Util.ok = true;
        Util.errorBool = false;

        GetCuentasSP();

        if (!Util.errorBool) {
            ResimpleValidate();
        }
    }

    /**
     * Runs on the background thread. The four steps (insert "A", process, recharge, update "M")
     * are each gated on Util.errorBool, so the first failure skips the rest while earlier steps
     * stay done.
     */
    private void SetOrigenDatos()
    {
        Util.ok = true;
        Util.errorBool = false;

        // With "A", SetCuentasSolicitudesSP inserts a request and stores the returned Code into
        // idSolicitud.
        solicitudAccion = "A";
        SetCuentasSolicitudesSP();

        if (!Util.errorBool) {
            SetCuentasSolicitudesProcesarSP();
        }

        if (!Util.errorBool) {
            ResimpleRecharge();
        }

        if (!Util.errorBool) {
            // After a successful recharge, switches to "M" so that the same idSolicitud is sent
            // again, now with the transaction number.
            solicitudAccion = "M";
            SetCuentasSolicitudesSP();
        }

    }

    /**
     * Asks the ASMX service for the accounts of _usuario and maps each child of the response to a
     * GetCuentasSP_Result by field name. A missing field, or a number that fails to parse, throws;
     * the catch records the error in Util.errorBool and Util.errorString instead of rethrowing it.
     */
    public void GetCuentasSP()
    {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2's dotNet flag makes the envelope use the element form that .NET ASMX services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array length equals the response's child count, so an empty response gives an
            // empty array, which GetOrigenDatosFinal reports.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                cuentas.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                cuentas.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                cuentas.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                cuentas.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                cuentas.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                cuentas.Password = pii.getPrimitiveProperty("Password").toString();
                cuentas.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                cuentas.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                cuentas.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                cuentas.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                cuentas.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                cuentas.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                cuentas.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                cuentas.Email = pii.getPrimitiveProperty("Email").toString();
                cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                cuentas.Banco = pii.getPrimitiveProperty("Banco").toString();
                cuentas.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                cuentas.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                cuentas.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                cuentas.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                cuentas.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                cuentas.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                cuentas.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();
                cuentas.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                cuentas.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                cuentas.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                cuentas.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                cuentas.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                cuentas.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i] = cuentas;

            }

            // The first account's document number becomes the user sent to Validate; later
            // accounts are ignored.
            if (lstCuentas.length > 0) {
                User_Resimple = lstCuentas[0].DocumentoNumero;
            }
            else {
                User_Resimple = "";
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);

        }catch(Exception ex) {
            // If the call fails before the array is assigned, lstCuentas can stay null;
            // GetOrigenDatosFinal reads it only when errorBool is false.
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Builds Validate > ValidateRequest > {Acceso{ID, Password}, User} and reads the reply by
     * position: 0 Error, 1 Name, 2 UserID. A missing piece defaults to 0 or "". A service error
     * code does not set Util.errorBool here; GetOrigenDatosFinal checks CodigoError.
     */
    public void ResimpleValidate()
    {
        String SOAP_ACTION = "http://tempuri.org/IService/Validate";
        String METHOD_NAME_Validate = "Validate";
        String METHOD_NAME_ValidateRequest = "ValidateRequest";
        String NAMESPACE_tem = "http://tempuri.org/";
        String NAMESPACE_kit = "http://schemas.datacontract.org/2004/07/KITS.Presentation.Cash.WCF.External.Entities";
        String URL = getResources().getString(R.string.Resimple_url_soap);

        SoapObject pii;
        SoapObject Acceso;
        PropertyInfo ID;
        PropertyInfo Password;

        SoapObject ValidateRequest;
        PropertyInfo User;

        // Reply fields are read by index rather than by name, so these positions must match the
        // order in which the service returns them.
        int Error_Property = 0;
        int Name_Property = 1;
        int UserID_Property = 2;

        try {
            SoapObject Request = new SoapObject(NAMESPACE_tem, METHOD_NAME_Validate);

            ValidateRequest = new SoapObject(NAMESPACE_tem, METHOD_NAME_ValidateRequest);

            Acceso = new SoapObject(NAMESPACE_kit, "Acceso");

            ID = new PropertyInfo();
            ID.setNamespace(NAMESPACE_kit);
            ID.setType(PropertyInfo.INTEGER_CLASS);
            ID.setName("ID");
            ID.setValue(_accesoID);
            Acceso.addProperty(ID);

            Password = new PropertyInfo();
            Password.setNamespace(NAMESPACE_kit);
            Password.setType(PropertyInfo.STRING_CLASS);
            Password.setName("Password");
            Password.setValue(_accesoClave);
            Acceso.addProperty(Password);

            ValidateRequest.addSoapObject(Acceso);

            User = new PropertyInfo();
            User.setNamespace(NAMESPACE_kit);
            User.setType(PropertyInfo.STRING_CLASS);
            User.setName("User");
            User.setValue(User_Resimple);
            ValidateRequest.addProperty(User);

            Request.addSoapObject(ValidateRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // implicitTypes leaves out xsi:type attributes and setAddAdornments(false) leaves out
            // ksoap2's id/root attributes, which keeps the XML plain.
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setAddAdornments(false);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Points the response at the shared error object before filling it, so the code and
            // message written below are what GetOrigenDatosFinal later reads.
            validateResponseResimple.Error = errorResimple;
            if (resultObject.getProperty(Error_Property) != null) {
                // The Error child is itself a complex object, with the numeric code at index 0 and
                // the message at index 1.
                pii = (SoapObject)resultObject.getProperty(Error_Property);
                validateResponseResimple.Error.CodigoError = Integer.parseInt(pii.getProperty(0).toString());
                validateResponseResimple.Error.Mensaje = pii.getProperty(1).toString();
            }
            else {
                validateResponseResimple.Error.CodigoError = 0;
                validateResponseResimple.Error.Mensaje = "";
            }

            if (resultObject.getProperty(Name_Property) != null) {
                validateResponseResimple.Name = resultObject.getProperty(Name_Property).toString();
            }
            else {
                validateResponseResimple.Name = "";
            }

            if (resultObject.getProperty(UserID_Property) != null) {
                validateResponseResimple.UserID = Integer.parseInt(resultObject.getProperty(UserID_Property).toString());
            }
            else {
                validateResponseResimple.UserID = 0;
            }


            Log.e(TAG, LogTAG + "validateResponse.Error.CodigoError: " + validateResponseResimple.Error.CodigoError);
            Log.e(TAG, LogTAG + "validateResponse.Error.Mensaje: " + validateResponseResimple.Error.Mensaje);
            Log.e(TAG, LogTAG + "validateResponse.Name: " + validateResponseResimple.Name);
            Log.e(TAG, LogTAG + "validateResponse.UserID: " + validateResponseResimple.UserID);

            Log.i(TAG, LogTAG + "Registros devueltos por (Validate) -> " + resultObject.getPropertyCount());

        }catch(Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after the Get chain. A background error becomes the message; otherwise
     * it checks that an account exists and that Validate returned no error code. A Validate error
     * overwrites a no-account message. On success it fills the identity fields and keeps the
     * UserID; on failure a dialog closes the screen.
     */
    public void GetOrigenDatosFinal()
    {
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }
        else
        {
            usuarioActivo = "";
            usuarioActivoMotivo = "";
            // Guards the index 0 access for an empty result.
            if (lstCuentas.length > 0) {
                usuarioActivo = lstCuentas[0].UsuarioActivo;
                usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
            }

            if (lstCuentas.length == 0) {
                Util.ok = false;
                Util.mensajeMostrar = getResources().getString(R.string.msgUsuarioSinCuenta);
            }

            if (validateResponseResimple.Error.CodigoError != 0) {
                Util.ok = false;
                Util.mensajeMostrar = "(" + validateResponseResimple.Error.CodigoError + ") " + validateResponseResimple.Error.Mensaje;
            }
        }

        // Util.ok can only be true here if the array is non-empty, because an empty result sets it
        // to false above.
        if (Util.ok) {
            txtidentificacion.setText(lstCuentas[0].Identificacion);
            txtusuario.setText(lstCuentas[0].Usuario);
            UserID_Resimple = validateResponseResimple.UserID;
            txtpago.requestFocus();
        }
        else {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Called twice per Set chain, first with "A" to insert and then with "M" to update. The
     * reply's first Code/Error pair decides the outcome: no rows gives a generic message chosen by
     * the action, Code -1 gives the server's error text, and any other code on "A" becomes
     * idSolicitud.
     */
    public void SetCuentasSolicitudesSP()
    {
        String SOAP_ACTION = "http://tempuri.org/SetCuentasSolicitudesSP";
        String METHOD_NAME = "SetCuentasSolicitudesSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("accion", solicitudAccion);
            Request.addProperty("id", idSolicitud);
            Request.addProperty("idCuenta", _idCuenta);
            Request.addProperty("identificacion", solicitudIdentificacion);
            Request.addProperty("solicitudTipo", solicitudTipo);
            // The amount goes in cents as an int; rounding before the cast keeps products such as
            // 19.99*100 = 1998.999... at 1999 instead of truncating them.
            Request.addProperty("solicitudImporte", (int) Math.round(pagoGenerar * 100));
            // The state sent is "Pendiente" for both the insert and the update.
            Request.addProperty("solicitudEstado", "Pendiente");
            Request.addProperty("identificacion2", solicitudIdentificacion2);
            Request.addProperty("porcentajeComisionBilletera", 0);
            Request.addProperty("transactionNumber", transactionNumber);
            Request.addProperty("accesoID", _accesoID);
            Request.addProperty("accesoPassword", _accesoClave);
            Request.addProperty("userID", UserID_Resimple);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstSetCuentasSolicitudesSPResult = new Clases.SetCuentasSolicitudesSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetCuentasSolicitudesSPResult.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.SetCuentasSolicitudesSP_Result reg = new Clases.SetCuentasSolicitudesSP_Result();

                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetCuentasSolicitudesSPResult[i] = reg;
            }

            // The empty case is tested first, so the [0] access in the branches below is always on
            // a non-empty array.
            if (lstSetCuentasSolicitudesSPResult.length == 0) {
                Util.errorBool = true;

                if (solicitudAccion.equalsIgnoreCase("A")) {
                    Util.errorString = "Error al generar la solicitud";
                }
                else if (solicitudAccion.equalsIgnoreCase("M")) {
                    Util.errorString = "Error al actualizar la solicitud";
                }

            }
            else if (lstSetCuentasSolicitudesSPResult[0].Code == -1) {
                Util.errorBool = true;
                Util.errorString = lstSetCuentasSolicitudesSPResult[0].Error;
            }
            else if (lstSetCuentasSolicitudesSPResult.length > 0) {

                if (solicitudAccion.equalsIgnoreCase("A")) {
                    idSolicitud = lstSetCuentasSolicitudesSPResult[0].Code;
                }
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasSolicitudesSP) -> " + lstSetCuentasSolicitudesSPResult.length);

        }catch(Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Sends the request details, with importe negative and in cents (amount 150 goes as -15000),
     * plus the concept codes set by ConfirmarPago. An empty reply or Code -1 sets Util.errorBool,
     * which stops the recharge and the update in SetOrigenDatos.
     */
    public void SetCuentasSolicitudesProcesarSP()
    {
        String SOAP_ACTION = "http://tempuri.org/SetCuentasSolicitudesProcesarSP";
        String METHOD_NAME = "SetCuentasSolicitudesProcesarSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", solicitudIdentificacion);
            Request.addProperty("solicitudTipo", solicitudTipo);
            Request.addProperty("conceptoPago", conceptoPago);
            Request.addProperty("concepto", concepto);
            Request.addProperty("idCuenta", _idCuenta);
            Request.addProperty("solicitudDescripcion", solicitudDescripcion);
            Request.addProperty("importe", (int) Math.round(importe * 100));
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("terminal", terminal);
            Request.addProperty("solicitudCondicion", solicitudCondicion);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstSetCuentasSolicitudesProcesarSP_Result = new Clases.SetCuentasSolicitudesProcesarSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetCuentasSolicitudesProcesarSP_Result.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.SetCuentasSolicitudesProcesarSP_Result reg = new Clases.SetCuentasSolicitudesProcesarSP_Result();

                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetCuentasSolicitudesProcesarSP_Result[i] = reg;
            }

            if (lstSetCuentasSolicitudesProcesarSP_Result.length == 0) {
                Util.errorBool = true;
                Util.errorString = "Error al autorizar solicitud";
            }
            else if (lstSetCuentasSolicitudesProcesarSP_Result[0].Code == -1) {
                Util.errorBool = true;
                Util.errorString = lstSetCuentasSolicitudesProcesarSP_Result[0].Error;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasSolicitudesProcesarSP) -> " + lstSetCuentasSolicitudesProcesarSP_Result.length);

        }catch(Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Uses the same envelope shape as Validate, but the ValidateRequest element carries
     * point-of-sale fields, Amount_Resimple in whole units, the payment code as ExternalReference,
     * and UserID. The reply is read by position: 0 Error, 1 Credit, 2 TransactionNumber. A
     * non-zero code sets Util.errorBool so the "M" update is skipped; zero stores the transaction
     * number.
     */
    public void ResimpleRecharge()
    {
        String SOAP_ACTION = "http://tempuri.org/IService/Recharge";
        String METHOD_NAME_Recharge = "Recharge";
        String METHOD_NAME_ValidateRequest = "ValidateRequest";
        String NAMESPACE_tem = "http://tempuri.org/";
        String NAMESPACE_kit = "http://schemas.datacontract.org/2004/07/KITS.Presentation.Cash.WCF.External.Entities";
        String URL = getResources().getString(R.string.Resimple_url_soap);

        SoapObject pii;
        SoapObject Acceso;
        PropertyInfo ID;
        PropertyInfo Password;

        SoapObject ValidateRequest;
        PropertyInfo AddressPV;
        PropertyInfo Amount;
        PropertyInfo ExternalReference;
        PropertyInfo IdPV;
        PropertyInfo NamePV;
        PropertyInfo UserID;

        int Error_Property = 0;
        int Credit_Property = 1;
        int TransactionNumber_Property = 2;

        try {
            SoapObject Request = new SoapObject(NAMESPACE_tem, METHOD_NAME_Recharge);

            // The inner element is named ValidateRequest here too, as for Validate.
            ValidateRequest = new SoapObject(NAMESPACE_tem, METHOD_NAME_ValidateRequest);

            Acceso = new SoapObject(NAMESPACE_kit, "Acceso");

            ID = new PropertyInfo();
            ID.setNamespace(NAMESPACE_kit);
            ID.setType(PropertyInfo.INTEGER_CLASS);
            ID.setName("ID");
            ID.setValue(_accesoID);
            Acceso.addProperty(ID);

            Password = new PropertyInfo();
            Password.setNamespace(NAMESPACE_kit);
            Password.setType(PropertyInfo.STRING_CLASS);
            Password.setName("Password");
            Password.setValue(_accesoClave);
            Acceso.addProperty(Password);

            ValidateRequest.addSoapObject(Acceso);

            AddressPV = new PropertyInfo();
            AddressPV.setNamespace(NAMESPACE_kit);
            AddressPV.setType(PropertyInfo.STRING_CLASS);
            AddressPV.setName("AddressPV");
            AddressPV.setValue(AddressPV_Resimple);
            ValidateRequest.addProperty(AddressPV);

            Amount = new PropertyInfo();
            Amount.setNamespace(NAMESPACE_kit);
            Amount.setType(PropertyInfo.INTEGER_CLASS);
            Amount.setName("Amount");
            Amount.setValue(Amount_Resimple);
            ValidateRequest.addProperty(Amount);

            ExternalReference = new PropertyInfo();
            ExternalReference.setNamespace(NAMESPACE_kit);
            ExternalReference.setType(PropertyInfo.STRING_CLASS);
            ExternalReference.setName("ExternalReference");
            ExternalReference.setValue(ExternalReference_Resimple);
            ValidateRequest.addProperty(ExternalReference);

            IdPV = new PropertyInfo();
            IdPV.setNamespace(NAMESPACE_kit);
            IdPV.setType(PropertyInfo.INTEGER_CLASS);
            IdPV.setName("IdPV");
            IdPV.setValue(IdPV_Resimple);
            ValidateRequest.addProperty(IdPV);

            NamePV = new PropertyInfo();
            NamePV.setNamespace(NAMESPACE_kit);
            NamePV.setType(PropertyInfo.STRING_CLASS);
            NamePV.setName("NamePV");
            NamePV.setValue(NamePV_Resimple);
            ValidateRequest.addProperty(NamePV);

            UserID = new PropertyInfo();
            UserID.setNamespace(NAMESPACE_kit);
            UserID.setType(PropertyInfo.INTEGER_CLASS);
            UserID.setName("UserID");
            UserID.setValue(UserID_Resimple);
            ValidateRequest.addProperty(UserID);

            Request.addSoapObject(ValidateRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setAddAdornments(false);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            rechargeResponseResimple.Error = errorResimple;
            if (resultObject.getProperty(Error_Property) != null) {
                pii = (SoapObject)resultObject.getProperty(Error_Property);
                rechargeResponseResimple.Error.CodigoError = Integer.parseInt(pii.getProperty(0).toString());
                rechargeResponseResimple.Error.Mensaje = pii.getProperty(1).toString();
            }
            else {
                rechargeResponseResimple.Error.CodigoError = 0;
                rechargeResponseResimple.Error.Mensaje = "";
            }

            if (resultObject.getProperty(Credit_Property) != null) {
                rechargeResponseResimple.Credit = Double.parseDouble(resultObject.getProperty(Credit_Property).toString());
            }
            else {
                rechargeResponseResimple.Credit = 0;
            }

            if (resultObject.getProperty(TransactionNumber_Property) != null) {
                rechargeResponseResimple.TransactionNumber = resultObject.getProperty(TransactionNumber_Property).toString();
            }
            else {
                rechargeResponseResimple.TransactionNumber = "";
            }

            // The two branches are complements, so a reply either raises the shared error or
            // supplies transactionNumber, never both.
            if (rechargeResponseResimple.Error.CodigoError != 0) {
                Util.errorBool = true;
                Util.errorString = "(" + rechargeResponseResimple.Error.CodigoError + ") " + rechargeResponseResimple.Error.Mensaje;
            }
            else if (rechargeResponseResimple.Error.CodigoError == 0) {
                transactionNumber = rechargeResponseResimple.TransactionNumber;
            }

            Log.e(TAG, LogTAG + "rechargeResponseResimple.Error.CodigoError: " + rechargeResponseResimple.Error.CodigoError);
            Log.e(TAG, LogTAG + "rechargeResponseResimple.Error.Mensaje: " + rechargeResponseResimple.Error.Mensaje);
            Log.e(TAG, LogTAG + "rechargeResponseResimple.Credit: " + rechargeResponseResimple.Credit);
            Log.e(TAG, LogTAG + "rechargeResponseResimple.TransactionNumber: " + rechargeResponseResimple.TransactionNumber);
            Log.i(TAG, LogTAG + "Registros devueltos por (Recharge) -> " + resultObject.getPropertyCount());

        }catch(Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after the Set chain. Both outcomes show a dialog whose button finishes
     * the screen. The success text uses the balance passed in at launch: a balance of 1000 and
     * Amount_Resimple 150 give "$ 150,00" debited, previous "$ 1.000,00" and current "$ 850,00".
     */
    private void SetOrigenDatosFinal()
    {
        if (Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        }

        if (Util.ok) {
            Util.mensajeMostrar =
                "Importe debitado de su cuenta de apostador y acreditado en su billetera virtual: " + Util.formatoDecimalConMoneda.format(Amount_Resimple) +
                "\n\nSaldo anterior: " + Util.formatoDecimalConMoneda.format(_saldoCuenta) +
                "\nSaldo actual: " + Util.formatoDecimalConMoneda.format(_saldoCuenta - Amount_Resimple) +
                "\n\nID Operación: " + transactionNumber;

            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
        else {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }

    }

    /**
     * Asks the service about an operation by ExternalReference and UserID; the reply has Error at
     * index 0 and TransactionNumber at index 1. A zero code copies the transaction number into
     * transactionNumber; a non-zero code sets the shared error flags.
     */
    public void ResimpleCheck()
    {
        String SOAP_ACTION = "http://tempuri.org/IService/Check";
        String METHOD_NAME_Check = "Check";
        String METHOD_NAME_CheckRequest = "CheckRequest";
        String NAMESPACE_tem = "http://tempuri.org/";
        String NAMESPACE_kit = "http://schemas.datacontract.org/2004/07/KITS.Presentation.Cash.WCF.External.Entities";
        String URL = getResources().getString(R.string.Resimple_url_soap);

        SoapObject pii;
        SoapObject Acceso;
        PropertyInfo ID;
        PropertyInfo Password;

        SoapObject CheckRequest;
        PropertyInfo ExternalReference;
        PropertyInfo UserID;

        int Error_Property = 0;
        int TransactionNumber_Property = 1;

        try {
            SoapObject Request = new SoapObject(NAMESPACE_tem, METHOD_NAME_Check);

            CheckRequest = new SoapObject(NAMESPACE_tem, METHOD_NAME_CheckRequest);

            Acceso = new SoapObject(NAMESPACE_kit, "Acceso");

            ID = new PropertyInfo();
            ID.setNamespace(NAMESPACE_kit);
            ID.setType(PropertyInfo.INTEGER_CLASS);
            ID.setName("ID");
            ID.setValue(_accesoID);
            Acceso.addProperty(ID);

            Password = new PropertyInfo();
            Password.setNamespace(NAMESPACE_kit);
            Password.setType(PropertyInfo.STRING_CLASS);
            Password.setName("Password");
            Password.setValue(_accesoClave);
            Acceso.addProperty(Password);

            CheckRequest.addSoapObject(Acceso);

            ExternalReference = new PropertyInfo();
            ExternalReference.setNamespace(NAMESPACE_kit);
            ExternalReference.setType(PropertyInfo.STRING_CLASS);
            ExternalReference.setName("ExternalReference");
            ExternalReference.setValue(ExternalReference_Resimple);
            CheckRequest.addProperty(ExternalReference);

            UserID = new PropertyInfo();
            UserID.setNamespace(NAMESPACE_kit);
            UserID.setType(PropertyInfo.INTEGER_CLASS);
            UserID.setName("UserID");
            UserID.setValue(UserID_Resimple);
            CheckRequest.addProperty(UserID);

            Request.addSoapObject(CheckRequest);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setAddAdornments(false);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Check shares errorResimple with the other responses, so its code and message
            // overwrite whatever Validate or Recharge last stored there.
            checkResponseResimple.Error = errorResimple;
            if (resultObject.getProperty(Error_Property) != null) {
                pii = (SoapObject)resultObject.getProperty(Error_Property);
                checkResponseResimple.Error.CodigoError = Integer.parseInt(pii.getProperty(0).toString());
                checkResponseResimple.Error.Mensaje = pii.getProperty(1).toString();
            }
            else {
                checkResponseResimple.Error.CodigoError = 0;
                checkResponseResimple.Error.Mensaje = "";
            }

            if (resultObject.getProperty(TransactionNumber_Property) != null) {
                checkResponseResimple.TransactionNumber = resultObject.getProperty(TransactionNumber_Property).toString();
            }
            else {
                checkResponseResimple.TransactionNumber = "";
            }

            if (checkResponseResimple.Error.CodigoError != 0) {
                Util.errorBool = true;
                Util.errorString = "(" + checkResponseResimple.Error.CodigoError + ") " + checkResponseResimple.Error.Mensaje;
            }
            else if (checkResponseResimple.Error.CodigoError == 0) {
                transactionNumber = checkResponseResimple.TransactionNumber;
            }

            Log.e(TAG, LogTAG + "checkResponseResimple.Error.CodigoError: " + checkResponseResimple.Error.CodigoError);
            Log.e(TAG, LogTAG + "checkResponseResimple.Error.Mensaje: " + checkResponseResimple.Error.Mensaje);
            Log.e(TAG, LogTAG + "checkResponseResimple.TransactionNumber: " + checkResponseResimple.TransactionNumber);
            Log.i(TAG, LogTAG + "Registros devueltos por (Check) -> " + resultObject.getPropertyCount());

        }catch(Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Shows a non-cancelable single-button dialog. When _finActivity is true, pressing the button
     * finishes the screen. The _title parameter hides the field of the same name, and callers pass
     * "", so the dialog has an empty title.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                if (_finActivity) {
                                    BilleteraVirtualGenerarPagoActivity.this.finish();
                                }

                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button runs ConfirmarPago; the negative button only closes the dialog, so the
     * amount field stays editable and the button stays visible.
     */
    private void MessageShowGenerarCodigoPago(String _msg, String _title, String _buttonPositive, String _buttonNegative) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(_title)
                .setMessage(_msg)
                .setCancelable(false)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ConfirmarPago();
                    }
                })
                .setNegativeButton(_buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * onPreExecute shows a blocking spinner, doInBackground runs the chain chosen by opcionWS, and
     * onPostExecute hands off to the matching Final method on the UI thread. The chain methods
     * catch their own exceptions, so failures reach the UI through the Util flags rather than the
     * Boolean result.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A non-cancelable dialog keeps the user from touching the screen while requests run;
            // the cancel listener set above does nothing.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Anything that escapes the chain is only printed; the method still returns true, so
            // onPostExecute always goes on to the Final step.
            try {

                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetOrigenDatos();
                }

            }catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // doInBackground always returns true, so the dialog is always dismissed here.
            if (result) {
                pDialog.dismiss();

                // Reads opcionWS again to pick the Final step; this relies on nothing changing it
                // while the task runs.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
                else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetOrigenDatosFinal();
                }

            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Runs on the UI thread after the user confirms. It locks the input, creates the payment code
     * and PIN, fills every field the Set chain sends, then starts the chain.
     */
    private void ConfirmarPago() {

        txtpago.setEnabled(false);

        btngenerarcodigopago.setVisibility(android.view.View.GONE);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//Automatic year i.e. current year
        // Calendar.MONTH is zero-based, so 1 is added before formatting.
        int month = cal.get(Calendar.MONTH)+1;//Automatic month i.e current month
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // The random parts of both codes come from SecureRandom.
        SecureRandom random = new SecureRandom();

        int MIN1 = 10000000;
        int MAX1 = 99999999;
        // nextInt(90000000) + 10000000 gives a value in 10000000..99999999, so r1 always has eight
        // digits and %08d adds no padding.
        int r1 = random.nextInt((MAX1 - MIN1) + 1) + MIN1;

        int MIN2 = 1000;
        int MAX2 = 9999;
        // r2 falls in 1000..9999, so the PIN always has exactly four digits.
        int r2 = random.nextInt((MAX2 - MIN2) + 1) + MIN2;

        //Obtengo dos codigos para el pago
        //1 - Codigo de pago (Identificacion): YYYYMMDDhhnnss + IdCuenta + N1N1N1N1N1N1N1N1
        //2 - PIN (Identificacion 2): N1N1N1N1
        //YYYYMMDD=Año Mes Día
        //hh=Horas
        //nn=Minutos
        //ss=Segundos
        //N1=Aleatorio

        textValue = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day) + String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second) + _idCuenta + String.format("%08d", r1);
        // The payment code built above is 14 timestamp digits, then _idCuenta without padding,
        // then the eight digits of r1; with _idCuenta 57 it is 24 characters long.
        textValue2 = String.format("%04d", r2);

        txtimageview.setText(textValue);
        txtimageview2.setText(textValue2);

        // These values feed both SetCuentasSolicitudes calls; the concept codes are passed
        // unchanged.
        solicitudCondicion = "Cerrada";
        solicitudDescripcion = "Pago Resimple";
        solicitudIdentificacion = textValue;
        solicitudIdentificacion2 = textValue2;
        solicitudTipo = "Pago";
        conceptoPago = "700";
        concepto = "900";
        // The processing call gets the amount as a debit: 150 becomes -150.0.
        importe = pagoGenerar * (-1);
        // Cleared so the "A" insert carries no transaction number; a successful Recharge fills it
        // before the "M" update.
        transactionNumber = "";

        // The cast drops no fraction, because the button's checks only accept whole amounts.
        Amount_Resimple = (int) pagoGenerar;
        // The payment code becomes the external reference sent to Recharge.
        ExternalReference_Resimple = solicitudIdentificacion;

        // Switches the task to the Set chain before starting it, because onPostExecute reads this
        // same field.
        opcionWS = "Set";
        progressTask();
    }

    /**
     * Returns to BilleteraVirtualActivity with only the connection number, title and user, then
     * finishes this screen so that it leaves the back stack.
     */
    private void SalirActividad() {

        Intent frm = new Intent(this, BilleteraVirtualActivity.class);

        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);

        startActivity(frm);

        this.finish();
    }

    private void SiguienteActividad()
    {
    }

}
