/*
 * Shows the logged-in user's account details by calling a SOAP web service off the UI thread and
 * filling text views with the first account it returns. onCreate reads the connection number and
 * user from the intent extras, sets up the shared Util number formats, binds the views and starts
 * an AsyncTask through progressTask. The task's background step runs GetCuentasSP, which stores
 * the parsed accounts, or null on any failure, in lstCuentas. On the UI thread GetOrigenDatosFinal
 * then either fills the views or shows a dialog that closes the activity. pDialog must be created
 * before the task runs, since onPreExecute uses it.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IdentificacionCuentaActivity extends AppCompatActivity {
    private String TAG = "Response";
    /**
     * Raw service response; it is replaced on each GetCuentasSP call and only read inside that
     * method.
     */
    private SoapObject resultObject;
    /**
     * Connection number and user name come from the intent extras, and both are sent as parameters
     * of the GetCuentasSP request.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private String LogTAG = "";
    private String entidadInstaladaDescripcion = "";

    private ProgressDialog pDialog;
    private AsyncGetOrigenDatos taskGetOrigenDatos;

    /**
     * Accounts parsed by the last GetCuentasSP call. The field is written on the background thread
     * and read on the UI thread in GetOrigenDatosFinal; null means the call or the parsing failed.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private TextView lbltitulo;
    private TextView lbltitulo2;
    private TextView txtidentificacion;
    private TextView txtusuario;
    private TextView nombre;
    private TextView email;
    private TextView saldo;

    public static final int QRcodeWidth = 500;

    /**
     * Id and balance of the first account. They are set only when GetOrigenDatosFinal succeeds and
     * otherwise stay 0.
     */
    private int idCuenta = 0;
    private double saldoCuenta = 0;
    /**
     * Active-user flag and reason copied from the first account; they are reset to empty strings
     * each time a result is processed.
     */
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read without a null check, so the launching intent must carry them. getInt
        // yields 0 if _numeroConexion is absent.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        setTitle(getResources().getString(R.string.app_name_short) + "." + _title);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identificacioncuenta);

        // These formats live in static Util fields, so every screen that uses them gets comma
        // decimals and dot grouping. With the currency pattern, 1234.5 becomes "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        // Entity description stored earlier under the Parametros preferences; an empty string is
        // shown if it was never saved.
        SharedPreferences preferences = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        entidadInstaladaDescripcion = preferences.getString("EntidadInstaladaDescripcion", "");

        lbltitulo = findViewById(R.id.lblTitulo);
        lbltitulo2 = findViewById(R.id.lblTitulo2);
        txtidentificacion = findViewById(R.id.txtIdentificacion);
        txtusuario = findViewById(R.id.txtUsuario);
        nombre = findViewById(R.id.txtNombre);
        email = findViewById(R.id.txtEmail);
        saldo = findViewById(R.id.txtSaldo);

        lbltitulo.setText("Cuenta");
        lbltitulo2.setText(entidadInstaladaDescripcion);

        // Starts the account lookup. The views bound above must already exist, because the task's
        // result step writes into them.
        progressTask("GetOrigenDatos");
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


    /**
     * Runs the account lookup off the UI thread behind a blocking spinner, then hands over to
     * GetOrigenDatosFinal on the UI thread.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so the spinner stays until onPostExecute dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // GetCuentasSP catches its own exceptions and sets lstCuentas to null. Failures
            // therefore reach the UI step through that field, not through the return value.
            try {
                GetOrigenDatos();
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
            // doInBackground always returns true, so this branch always runs.
            if (result) {
                pDialog.dismiss();
                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private void progressTask(String _whoTask) {
        // A new dialog is created on each call, and onPreExecute configures and shows this
        // instance.
        pDialog = new ProgressDialog(this);

        // Only the name GetOrigenDatos starts a task; any other name starts nothing.
        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    public void GetOrigenDatos() {
        GetCuentasSP();
    }

    public void GetCuentasSP() {
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", Integer.valueOf(_numeroConexion));
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the ksoap2 envelope to the .NET serialization style used by ASMX services such
            // as the one at the resource URL.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            // This is a blocking network call. Android rejects network calls on the main thread,
            // so it is reached only from doInBackground.
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The response holds one child object per account, so the array is sized to the child
            // count. Zero children gives an empty array, not null.
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject objResponse = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasSP_Result item = new Clases.GetCuentasSP_Result();
                // Each field is read by name and converted with toString or a parse. A non-numeric
                // Id, BancoSucursal, TerminalId or Terminal throws, and the catch below then
                // discards the whole list.
                item.Id = Integer.parseInt(objResponse.getPrimitiveProperty("Id").toString());
                item.Identificacion = objResponse.getPrimitiveProperty("Identificacion").toString();
                item.Clave1 = objResponse.getPrimitiveProperty("Clave1").toString();
                item.Clave2 = objResponse.getPrimitiveProperty("Clave2").toString();
                item.Usuario = objResponse.getPrimitiveProperty("Usuario").toString();
                item.Password = objResponse.getPrimitiveProperty("Password").toString();
                item.UsuarioActivo = objResponse.getPrimitiveProperty("UsuarioActivo").toString();
                item.UsuarioActivoMotivo = objResponse.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                item.MensajeInicial = objResponse.getPrimitiveProperty("MensajeInicial").toString();
                item.CuentaNombre = objResponse.getPrimitiveProperty("CuentaNombre").toString();
                item.CuentaApellido = objResponse.getPrimitiveProperty("CuentaApellido").toString();
                item.DocumentoTipo = objResponse.getPrimitiveProperty("DocumentoTipo").toString();
                item.DocumentoNumero = objResponse.getPrimitiveProperty("DocumentoNumero").toString();
                item.Email = objResponse.getPrimitiveProperty("Email").toString();
                // Double.parseDouble expects '.' as the decimal separator, not the ',' used for
                // display.
                item.Saldo = Double.parseDouble(objResponse.getPrimitiveProperty("Saldo").toString());
                item.Banco = objResponse.getPrimitiveProperty("Banco").toString();
                item.BancoSucursal = Integer.parseInt(objResponse.getPrimitiveProperty("BancoSucursal").toString());
                item.BancoNumeroCuenta = objResponse.getPrimitiveProperty("BancoNumeroCuenta").toString();
                item.BancoCBU = objResponse.getPrimitiveProperty("BancoCBU").toString();
                item.AgrupadorAgencia = objResponse.getPrimitiveProperty("AgrupadorAgencia").toString();
                item.BancoCBUAlias = objResponse.getPrimitiveProperty("BancoCBUAlias").toString();
                item.BancoTitular = objResponse.getPrimitiveProperty("BancoTitular").toString();
                item.BancoCUITCUIL = objResponse.getPrimitiveProperty("BancoCUITCUIL").toString();
                item.TerminalId = Integer.parseInt(objResponse.getPrimitiveProperty("TerminalId").toString());
                item.Terminal = Integer.parseInt(objResponse.getPrimitiveProperty("Terminal").toString());
                item.TerminalNombre = objResponse.getPrimitiveProperty("TerminalNombre").toString();
                item.TerminalHabilitadaDeshabilitada = objResponse.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                item.TerminalTipoUsuario = objResponse.getPrimitiveProperty("TerminalTipoUsuario").toString();
                item.TerminalSportTipoDividendo = objResponse.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i] = item;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            // Any failure, from the network call to one bad field, leaves lstCuentas null.
            // GetOrigenDatosFinal reports that as an error rather than as a user with no accounts.
            lstCuentas = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    public void GetOrigenDatosFinal() {
        // Util.ok is a shared static flag; it starts true here and is cleared only when no account
        // is available.
        Util.ok = true;

        // sin respuesta del servicio se informa el error y se trata como lista vacía
        boolean sinRespuesta = (lstCuentas == null);
        if (lstCuentas == null) {
            lstCuentas = new Clases.GetCuentasSP_Result[0];
        }

        usuarioActivo = "";
        usuarioActivoMotivo = "";
        // Only the first account feeds the active-user fields and the display, even if the service
        // returned several.
        if (lstCuentas.length > 0) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        // For example, a failed call gives null, so sinRespuesta is true and the generic error
        // text is used. A successful call with zero accounts uses msgUsuarioSinCuenta instead, and
        // both paths close the activity after the dialog.
        if (lstCuentas.length == 0) {
            Util.ok = false;
            Util.mensajeMostrar = sinRespuesta ? "Error al obtener los datos de la cuenta" : getResources().getString(R.string.msgUsuarioSinCuenta);
        }

        if (Util.ok) {
            idCuenta = lstCuentas[0].Id;
            saldoCuenta = lstCuentas[0].Saldo;
            txtidentificacion.setText(lstCuentas[0].Identificacion);
            txtusuario.setText(lstCuentas[0].Usuario);
            nombre.setText(lstCuentas[0].CuentaApellido + ", " + lstCuentas[0].CuentaNombre);
            email.setText(lstCuentas[0].Email);
            // Uses the currency format set in onCreate, so a balance of 50000 shows as "$
            // 50.000,00".
            saldo.setText(Util.formatoDecimalConMoneda.format(lstCuentas[0].Saldo));
        } else {
            // Passing true makes the dialog's button finish the activity, so the screen does not
            // stay open without account data.
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Builds and shows an alert that cannot be cancelled and has one button. The button closes the
     * dialog and, when _finActivity is true, also finishes the activity.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

        dlgAlert
                .setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cerrar el cuadro de diálogo
                        dialog.cancel();
                        if (_finActivity)
                            finish();

                    }
                });

        AlertDialog alert11 = dlgAlert.create();
        alert11.show();
    }

    private void SiguienteActividad(String _Accion_) {
    }

    private void SalirActividad() {
        // Closes the activity; onBackPressed calls this before running the default back handling.
        finish();
    }
}
