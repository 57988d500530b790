/*
 * Shows a QR code and companion codes for a credit request on one account, after loading that
 * account from a SOAP web service. onCreate reads the connection number, title, user, account id
 * and balance from the launching intent and starts a "Get" round trip that fills the
 * identification and user labels. The button then validates the typed amount, builds the QR text
 * and a four-digit code, and starts a "Set" round trip that registers the request as pending. Both
 * round trips run through the same AsyncTarea, and the opcionWS field chooses which call and which
 * follow-up step it runs.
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

public class IdentificacionCuentaGenerarCreditoActivity extends AppCompatActivity {
    /**
     * These five values come from the launching intent; the first three are passed back when
     * SalirActividad returns to SolicitudesActivity.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _idCuenta;
    private double _saldoCuenta;
    // Variables pasadas por parametros.

    private TextView txtidentificacion, txtsaldo, txtusuario, txtimageview, txtimageview2;
    private EditText txtcredito;
    private Button btngenerarcodigocredito;
    private ImageView imageView;

    /**
     * Filled by GetCuentasSP on the worker thread and read by GetOrigenDatosFinal on the UI
     * thread; null means the call failed.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Rows returned by SetCuentasSolicitudesSP; only the first row's Code and Error are checked.
     */
    private Clases.SetCuentasSolicitudesSP_Result[] lstSetCuentasSolicitudesSPResult;

    private ProgressDialog pDialog;
    private AsyncTarea task;
    private SoapObject resultObject;
    private String TAG = "Response", LogTAG = "";

    private Date fechaActual = new Date();
    /**
     * Amount typed by the user, in currency units; it is sent to the service multiplied by 100.
     */
    private double creditoGenerar = 0;
    /**
     * "Get" or "Set"; doInBackground and onPostExecute both read it, so it must keep the same
     * value until the running task has finished.
     */
    private String opcionWS = "";
    private String usuarioActivo = "", usuarioActivoMotivo = "";
    /**
     * Sent as the request id; no code in this class assigns it, so it stays 0.
     */
    private int idSolicitud = 0;

    private Bitmap bitmap;
    /**
     * textValue is the QR content and is sent as the request identification; textValue2 is the
     * four-digit code shown under it and sent as identificacion2.
     */
    private String textValue, textValue2;

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the activity needs an intent that carries
        // them; getExtras() returning null would fail here.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _idCuenta = inIntent.getInt("_idCuenta");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        // Variables pasadas por parametros.

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identificacion_cuenta_generar_credito);

        // These formats are static fields on Util, so setting them here also changes them for any
        // other code that reads them. They use ',' for decimals and '.' for grouping.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        txtidentificacion = (TextView)findViewById(R.id.txtIdentificacion);
        txtusuario = (TextView)findViewById(R.id.txtUsuario);
        txtsaldo = (TextView)findViewById(R.id.txtSaldo);
        txtcredito = (EditText)findViewById(R.id.txtCredito);
        btngenerarcodigocredito = (Button)findViewById(R.id.btnGenerarCodigoCredito);

        imageView = (ImageView)findViewById(R.id.imageView);

        txtimageview = (TextView)findViewById(R.id.txtImageView);
        txtimageview2 = (TextView)findViewById(R.id.txtImageView2);

        // With the formats above, a balance of 1234.5 is shown as "$ 1.234,50".
        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));

        txtimageview.setText("");
        txtimageview2.setText("");

        btngenerarcodigocredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensajeMostrar = "";
                boolean ok = true;
                creditoGenerar = 0;

                // The field is read fresh on each click, and creditoGenerar is reset first, so a
                // failed earlier attempt does not carry over. For example, "12,5" becomes "12.5"
                // and then 12.5.
                if (!txtcredito.getText().toString().equalsIgnoreCase("")) {
                    // A ',' is read as the decimal point, as in the displayed amounts. An empty
                    // field or text that cannot be read leaves the value at 0.
                    try {
                        creditoGenerar = Double.parseDouble(txtcredito.getText().toString().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        creditoGenerar = 0;
                    }
                }

                // A blank field, unparseable text and an explicit zero all end up as 0 and give
                // the same message. That dialog does not close the activity.
                if (creditoGenerar == 0) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar un importe de crédito";
                }

                if (ok) {
                    // Input is locked and the button is hidden before the request starts, so one
                    // screen can send at most one credit request.
                    txtcredito.setEnabled(false);
                    btngenerarcodigocredito.setVisibility(View.GONE);

                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int year = cal.get(Calendar.YEAR);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    int seconds = cal.get(Calendar.SECOND);

                    // nextInt(90000000) gives 0..89999999, and adding min gives
                    // 10000000..99999999, which is always eight digits. The same pattern gives
                    // 1000..9999 for random2.
                    int min = 10000000, max = 99999999;
                    int random = (new SecureRandom()).nextInt((max - min) + 1) + min;

                    min = 1000;
                    max = 9999;
                    int random2 = (new SecureRandom()).nextInt((max - min) + 1) + min;

                    // The QR text is the current local time as fourteen digits (year, month, day,
                    // hour, minute, second), then the account id without padding, then the eight
                    // random digits. For account 57 that is 14 + 2 + 8 = 24 characters.
                    int Width = 700, Heigth = 700;
                    // Valor a encriptar en el Código de Barras.
                    textValue = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day) +
                            String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", seconds) +
                            _idCuenta + String.format("%08d", random);

                    textValue2 = String.format("%04d", random2);

                    try {
                        // If encoding throws, the error is printed and the image stays empty, but
                        // the codes are still shown and the Set request is still sent.
                        bitmap = Util.TextToBarCodeEncode(IdentificacionCuentaGenerarCreditoActivity.this, com.google.zxing.BarcodeFormat.QR_CODE, textValue, Width, Heigth);
                        imageView.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    txtimageview.setText(textValue);
                    txtimageview2.setText(textValue2);

                    // opcionWS must be set before progressTask, because the new task reads it in
                    // the background to choose the service call.
                    opcionWS = "Set";
                    progressTask();
                } else {
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                }
            }
        });

        // Starts the account lookup as soon as the screen is built; the button can be pressed
        // before it finishes.
        opcionWS = "Get";
        progressTask();
    }

    @Override
    public void onBackPressed() {
        // SalirActividad opens SolicitudesActivity and calls finish(), and then the default back
        // handling runs.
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
     * A new dialog and a new task are made for each call, because an AsyncTask instance can run
     * only once. onPreExecute configures and shows the dialog, and onPostExecute dismisses it.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute((Void[])null);
    }

    private void GetOrigenDatos() {
        GetCuentasSP();
    }

    /**
     * Runs on the worker thread and only stores results in fields. Touching views happens
     * afterwards in GetOrigenDatosFinal on the UI thread.
     */
    public void GetCuentasSP() {
        Clases.GetCuentasSP_Result regCuentas;
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // Only the connection number and user narrow the lookup; identification is sent as
            // null.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 format the envelope the way ASP.NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Each child of the response is one account row, so the array size equals the number
            // of rows returned.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i=0; i<lstCuentas.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                regCuentas = new Clases.GetCuentasSP_Result();

                // A missing field or a non-numeric Id, Saldo, BancoSucursal, TerminalId or
                // Terminal throws. The catch below then discards the whole list rather than
                // keeping a partial one.
                regCuentas.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                regCuentas.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                regCuentas.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                regCuentas.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                regCuentas.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                regCuentas.Password = pii.getPrimitiveProperty("Password").toString();
                regCuentas.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                regCuentas.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                regCuentas.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                regCuentas.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                regCuentas.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                regCuentas.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                regCuentas.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                regCuentas.Email = pii.getPrimitiveProperty("Email").toString();
                regCuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                regCuentas.Banco = pii.getPrimitiveProperty("Banco").toString();
                regCuentas.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                regCuentas.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                regCuentas.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                regCuentas.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                regCuentas.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                regCuentas.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                regCuentas.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();
                regCuentas.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                regCuentas.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                regCuentas.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                regCuentas.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                regCuentas.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                regCuentas.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i] = regCuentas;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            // The error is logged and lstCuentas is set to null, so the final step reports it.
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after the lookup. It sets the shared Util.ok and Util.mensajeMostrar
     * flags and either fills the labels or shows a dialog that closes the activity.
     */
    public void GetOrigenDatosFinal() {
        Util.ok = true;
        usuarioActivo = ""; usuarioActivoMotivo = "";

        // Sin respuesta del servicio se informa el error y se trata como lista vacía.
        boolean sinRespuesta = (lstCuentas == null);
        if (lstCuentas == null) {
            lstCuentas = new Clases.GetCuentasSP_Result[0];
        }

        // Only the first row is used. Any further rows returned for the user are ignored.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = sinRespuesta ? "Error al obtener los datos de la cuenta" : getResources().getString(R.string.msgUsuarioSinCuenta);
        }

        // On success the cursor moves to the amount field so the user can type straight away.
        if (Util.ok) {
            txtidentificacion.setText(lstCuentas[0].Identificacion);
            txtusuario.setText(lstCuentas[0].Usuario);
            txtcredito.requestFocus();
        } else {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    // Tipo Solicitud "Credito".
    public void SetCuentasSolicitudesSP() {
        // Registers a pending "Crédito" request with action "A" for this account. The QR text and
        // the four-digit code are sent as the two identifications.
        Clases.SetCuentasSolicitudesSP_Result reg;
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
            Request.addProperty("solicitudTipo", "Crédito");
            // The amount goes as an integer number of hundredths. 12.5 becomes 1250, and 0.005
            // rounds up to 1.
            Request.addProperty("solicitudImporte", (int) Math.round(creditoGenerar * 100));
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
            // Each child of the response is one Code/Error row. A failure in the call leaves the
            // array as it was and only logs the error.
            lstSetCuentasSolicitudesSPResult = new Clases.SetCuentasSolicitudesSP_Result[resultObject.getPropertyCount()];

            for (int i=0; i<lstSetCuentasSolicitudesSPResult.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                reg = new Clases.SetCuentasSolicitudesSP_Result();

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
     * A missing or empty result, or a null first row, is reported as a token error. A Code of -1
     * shows the server's Error text. Any other code shows nothing more, and the QR already on
     * screen stays. Both error dialogs close the activity.
     */
    private void SetCuentasSolicitudesSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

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
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // The dialog cannot be dismissed by back or outside taps; the only way out is the positive
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Only when _finActivity is true does the button also close the activity.
                        // Validation messages pass false, so the user can correct the amount.
                        if (_finActivity) {
                            finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Passes back only the connection number, title and user, so the target screen does not get
     * the account id or balance.
     */
    private void SalirActividad() {
        Intent frm = new Intent(this, SolicitudesActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad() {}
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private class AsyncTarea extends AsyncTask<Void,Integer,Boolean> {
        @Override
        protected void onPreExecute() {
            // The listener is empty and the dialog is not cancelable, so it stays up until
            // onPostExecute dismisses it.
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
            // Exceptions from either call are printed and swallowed, so the task always reaches
            // onPostExecute.
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always true, so the dialog is always dismissed and the matching
            // follow-up step always runs.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                // The follow-up matches the call made in doInBackground only as long as opcionWS
                // has not changed in between.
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
