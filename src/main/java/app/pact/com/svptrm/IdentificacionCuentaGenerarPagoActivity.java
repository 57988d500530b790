/*
 * Shows one account's identity and balance, takes a payment amount, and turns it into a QR code
 * and a four-digit code that are registered with a SOAP web service as a pending payment request.
 * On creation it reads the connection number, user, account id and balance from the launching
 * Intent and runs AsyncTarea in "Get" mode to fetch the account. A valid amount makes the button
 * switch opcionWS to "Set", build both codes and run AsyncTarea again. AsyncTarea makes the SOAP
 * call off the main thread and then hands the arrays parsed into fields to the matching ...Final
 * method on the main thread, which fills the views or shows an alert.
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IdentificacionCuentaGenerarPagoActivity extends AppCompatActivity {

    private String TAG = "Response";
    /**
     * Prefix for every log line; it stays empty until onCreate loads it from resources.
     */
    private String LogTAG = "";

    private ProgressDialog pDialog;
    /**
     * Both are replaced on each progressTask call, and AsyncTarea reaches the current dialog
     * through pDialog from its callbacks.
     */
    private AsyncTarea task;

    /**
     * Holds the raw response of whichever SOAP call ran last; each call overwrites it.
     */
    private SoapObject resultObject;

    private Date fechaActual = new Date();

    /**
     * Stays null when GetCuentasSP fails before building the array, which GetOrigenDatosFinal
     * reports as a fetch error rather than as a missing account.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Filled by SetCuentasSolicitudesSP on the worker thread and read by
     * SetCuentasSolicitudesSPFinal on the main thread.
     */
    private Clases.SetCuentasSolicitudesSP_Result[] lstSetCuentasSolicitudesSPResult;

    private String _title;
    private String _usuario;
    private int _numeroConexion;
    private double _saldoCuenta;
    private int _idCuenta;

    private TextView txtidentificacion;
    private TextView txtusuario;
    private TextView txtsaldo;
    private EditText txtpago;

    private Button btngenerarcodigopago;

    /**
     * Amount in currency units, reset and parsed again on every button click;
     * SetCuentasSolicitudesSP sends it as cents.
     */
    private double pagoGenerar = 0;

    /**
     * Selects both the SOAP call AsyncTarea makes and the ...Final method that handles it, so it
     * must not change between execute and onPostExecute.
     */
    private String opcionWS = "";

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    /**
     * Sent as the request id; nothing in this class changes it from 0.
     */
    private int idSolicitud = 0;

    private ImageView imageView;
    private TextView txtimageview;
    private TextView txtimageview2;
    private Bitmap bitmap;
    /**
     * Built on the button click and read later on the worker thread as the two identifiers of the
     * request.
     */
    private String textValue,textValue2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //! recupera los parametros del intent
        Bundle inIntent = getIntent().getExtras();
        // A missing key yields 0 or null, but a launch with no extras at all leaves inIntent null
        // and fails here.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _idCuenta = inIntent.getInt("_idCuenta");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identificacion_cuenta_generar_pago);

        // Replaces the shared static formats in Util with ',' as decimal and '.' as grouping
        // separator, so 1234.5 formats as "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        txtidentificacion = (TextView) findViewById(R.id.txtIdentificacion);
        txtusuario = (TextView) findViewById(R.id.txtUsuario);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        txtpago = (EditText) findViewById(R.id.txtPago);

        btngenerarcodigopago = (Button) findViewById(R.id.btnGenerarCodigoPago);

        imageView = (ImageView) findViewById(R.id.imageView);
        txtimageview = (TextView) findViewById(R.id.txtImageView);
        txtimageview2 = (TextView) findViewById(R.id.txtImageView2);

        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));
        txtimageview.setText("");
        txtimageview2.setText("");

        btngenerarcodigopago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean ok = true;
                String mensajeMostrar = "";

                pagoGenerar = 0;
                // An empty field leaves the amount at 0. Double.parseDouble only accepts a dot as
                // the decimal separator, so a comma typed as decimal separator is read as a dot.
                if (!txtpago.getText().toString().equalsIgnoreCase("")) {
                    try {
                        pagoGenerar = Double.parseDouble(txtpago.getText().toString().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        // For input "1.234,56" the replace gives "1.234.56", which does not parse,
                        // so the amount becomes 0 and the empty-amount message is shown.
                        pagoGenerar = 0;
                    }
                }
                // Zero covers both an empty field and text that failed to parse.
                if (pagoGenerar == 0) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un importe de pago";
                } else if (pagoGenerar > _saldoCuenta) {
                    ok = false;
                    mensajeMostrar = "El importe de pago " + Util.formatoDecimalConMoneda.format(pagoGenerar) + " es mayor a su saldo";
                    // Clears the field so an amount above the balance has to be typed again.
                    txtpago.setText("");
                }

                if (ok) {
                    // Locking the field and hiding the button means this listener can start the
                    // Set request only once per screen.
                    txtpago.setEnabled(false);
                    btngenerarcodigopago.setVisibility(View.GONE);

                    Calendar cal = Calendar.getInstance();
                    int DAY = cal.get(Calendar.DAY_OF_MONTH);
                    // Calendar months count from 0, hence the +1.
                    int MONTH = cal.get(Calendar.MONTH) + 1;
                    int YEAR = cal.get(Calendar.YEAR);
                    int HOUR = cal.get(Calendar.HOUR_OF_DAY);
                    int MINUTE = cal.get(Calendar.MINUTE);
                    int SECOND = cal.get(Calendar.SECOND);
                    int minRandom = 10000000;
                    int maxRandom = 99999999;
                    int minRandom2 = 1000;
                    int maxRandom2 = 9999;
                    // nextInt(bound) returns 0 to bound-1, so the shift gives 10000000..99999999
                    // and every value already has 8 digits; RANDOM2 likewise covers 1000..9999.
                    int RANDOM = new SecureRandom().nextInt((maxRandom - minRandom) + 1) + minRandom;
                    int RANDOM2 = new SecureRandom().nextInt((maxRandom2 - minRandom2) + 1) + minRandom2;
                    int Width;
                    int Heigth;

                    Width=700;
                    Heigth=700;

                    // fecha y hora, id de cuenta y numero aleatorio
                    textValue= ""
                            + String.format("%04d", YEAR)
                            + String.format("%02d", MONTH)
                            + String.format("%02d", DAY)
                            + String.format("%02d", HOUR)
                            + String.format("%02d", MINUTE)
                            + String.format("%02d", SECOND)
                            + _idCuenta
                            + String.format("%08d", RANDOM)
                            ;
                    // textValue holds 14 timestamp digits, then the account id as plain digits,
                    // then 8 random digits, so an account id of 57 gives 24 characters; textValue2
                    // is the separate four-digit code.
                    textValue2= String.format("%04d", RANDOM2);

                    try {
                        // On WriterException the image stays blank, yet both codes are still shown
                        // and sent.
                        bitmap = Util.TextToBarCodeEncode(IdentificacionCuentaGenerarPagoActivity.this, BarcodeFormat.QR_CODE,textValue,Width,Heigth);
                        imageView.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    txtimageview.setText(textValue);
                    txtimageview2.setText(textValue2);

                    // Must be set before progressTask, because AsyncTarea reads opcionWS only once
                    // it runs.
                    opcionWS = "Set";
                    progressTask();

                } else {
                    // Passing false keeps the screen open so the user can correct the amount.
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }

            }
        });

        // The account lookup starts as soon as the screen is built; the button's "Set" run can
        // only come later.
        opcionWS = "Get";
        progressTask();

    }

    @Override
    public void onBackPressed() {
        // SalirActividad starts SolicitudesActivity and finishes this activity before the default
        // back handling runs.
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

    private void progressTask() {
        // A new dialog and task are needed each time, since an AsyncTask instance can be executed
        // only once.
        pDialog = new ProgressDialog(IdentificacionCuentaGenerarPagoActivity.this);
        task = new AsyncTarea();
        task.execute();
    }

    private void GetOrigenDatos() {
        GetCuentasSP();
    }

    /**
     * Runs on the worker thread. Each child of the response is one account record, copied field by
     * field into lstCuentas. Any failure, such as a network error, a missing property or a
     * non-numeric Id, Saldo, BancoSucursal, TerminalId or Terminal, is only logged. That leaves
     * lstCuentas null if the array was not yet built, or null from the failing index on.
     */
    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            // identificacion is sent as null, so only numeroConexion and usuario carry values.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // A response that is not a SoapObject makes this cast throw, which ends in the catch
            // below.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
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
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the main thread after the "Get" call, and only the first record is used. A null
     * array means the call failed before parsing and gives a generic error. An empty array or a
     * null first slot gives msgUsuarioSinCuenta. Either error closes the activity once the alert
     * is dismissed.
     */
    public void GetOrigenDatosFinal() {
        // Util.ok is a shared static flag, so it is reset here before being decided again.
        Util.ok = true;
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
            Util.ok = false;
            Util.mensajeMostrar = lstCuentas == null ? "Error al obtener los datos de la cuenta" : getResources().getString(R.string.msgUsuarioSinCuenta);
        }

        if (Util.ok) {
            txtidentificacion.setText(lstCuentas[0].Identificacion);
            txtusuario.setText(lstCuentas[0].Usuario);

            txtpago.requestFocus();

        } else {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Runs on the worker thread and registers the generated codes as a pending payment request for
     * this account. Its result records go into lstSetCuentasSolicitudesSPResult, and any failure
     * is only logged, as in GetCuentasSP.
     */
    public void SetCuentasSolicitudesSP() {
        String SOAP_ACTION = "http://tempuri.org/SetCuentasSolicitudesSP";
        String METHOD_NAME = "SetCuentasSolicitudesSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("accion", "A");
            Request.addProperty("id", idSolicitud);
            Request.addProperty("idCuenta", _idCuenta);
            Request.addProperty("identificacion", textValue);
            Request.addProperty("solicitudTipo", "Pago");
            // Sends cents: 150.75 becomes 15075.0 and rounds to 15075, and the rounding also
            // absorbs binary error, as in 0.29 * 100 = 28.999999999999996, which becomes 29.
            Request.addProperty("solicitudImporte", (int) Math.round(pagoGenerar * 100));
            Request.addProperty("solicitudEstado", "Pendiente");
            Request.addProperty("identificacion2", textValue2);
            Request.addProperty("porcentajeComisionBilletera", 0);
            Request.addProperty("transactionNumber", "");
            Request.addProperty("accesoID", 0);
            Request.addProperty("accesoPassword", "");
            Request.addProperty("userID", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each child carries a Code and an Error text; only the first one is examined
            // afterwards.
            lstSetCuentasSolicitudesSPResult = new Clases.SetCuentasSolicitudesSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetCuentasSolicitudesSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.SetCuentasSolicitudesSP_Result reg = new Clases.SetCuentasSolicitudesSP_Result();
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();

                lstSetCuentasSolicitudesSPResult[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasSolicitudesSP) -> " + lstSetCuentasSolicitudesSPResult.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Only a missing result or a first record with Code -1 counts as failure, and -1 shows the
     * server's Error text. Any other code leaves the QR code and both codes on screen with no
     * further message.
     */
    private void SetCuentasSolicitudesSPFinal() {
        boolean ok = true;
        String mensajeMostrar = "";

        if (lstSetCuentasSolicitudesSPResult == null || lstSetCuentasSolicitudesSPResult.length == 0 || lstSetCuentasSolicitudesSPResult[0] == null) {
            ok = false;
            mensajeMostrar = "Error al generar Token";
        } else {
            if (lstSetCuentasSolicitudesSPResult[0].Code == -1) {
                ok = false;
                mensajeMostrar = lstSetCuentasSolicitudesSPResult[0].Error;
            }
        }

        if (!ok) {
            // Passing true closes the activity after the user presses the exit button.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }

    }


    /**
     * The alert is not cancelable, so only its single button dismisses it; with _finActivity set,
     * the activity finishes after that.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            finish();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad() {
        //ir a la activity que indica el intent
        Intent frm = new Intent(this, SolicitudesActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad() {
    }

    /**
     * Serves both web calls. onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread, so the SOAP calls never block the UI while all view
     * updates stay on the main thread.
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
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesSP();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Always true, so onPostExecute always dismisses the dialog; failures surface only
            // through the result arrays.
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                // Reads opcionWS again here, relying on it being unchanged since doInBackground
                // chose the call.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesSPFinal();
                }

            }
        }


        @Override
        protected void onCancelled() {
        }

    }


}
