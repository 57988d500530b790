/*
 * Loads the signed-in user's account and its terminals from a SOAP web service. Once both answers
 * are in, it decides whether to show the credit and payment request buttons or a notice label
 * instead. onCreate reads the connection number, title and user from the launching intent and
 * starts AsyncGetOrigenDatos. That task shows a blocking spinner, runs GetCuentasSP and then
 * GetTerminalesSP off the UI thread, and hands over to GetOrigenDatosFinal on the UI thread.
 * Results travel through the lstCuentas and lstTerminales fields and the static Util.ok and
 * Util.mensajeMostrar. Choosing a button opens the matching identification screen with the account
 * id and balance, then closes this one.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SolicitudesActivity extends AppCompatActivity {

    private String _title, _usuario;
    private int _numeroConexion;

    private ProgressDialog pDialog;
    private String TAG = "Response", LogTAG = "";

    private String tipoUsuarioIN;  //No es modificable
    private String agrupadorAgenciaIN; //No es modificable
    /**
     * Agency grouping read from the "Parametros" preferences in onCreate, before it is quoted into
     * agrupadorAgenciaIN.
     */
    private String agrupadorAgenciaParametros;

    /**
     * Set from the first account only when GetOrigenDatosFinal finds it valid; otherwise both keep
     * their zero start values, and those are what SiguienteActividad passes on.
     */
    private int idCuenta = 0;
    private double saldoCuenta = (double) 0;

    private String usuarioActivo = "", usuarioActivoMotivo = "";

    private AsyncGetOrigenDatos taskGetOrigenDatos;
    private TextView lblaviso;
    private Button btnsolicitudcredito, btnsolicitudpago;

    /**
     * Shared by both SOAP calls; GetTerminalesSP overwrites the response GetCuentasSP left here,
     * and by then the accounts have already been copied into lstCuentas.
     */
    private SoapObject resultObject;
    /**
     * Stays null if GetCuentasSP fails before allocating it; if it fails while filling, the slots
     * from the failing record on remain null, which is why GetOrigenDatosFinal checks element 0.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    /**
     * Allocated and filled the same way as lstCuentas; GetOrigenDatosFinal shows the request
     * buttons only when this array exists and is empty.
     */
    private Clases.GetTerminalesSP_Result[] lstTerminales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read without a null check, so callers must launch this screen with
        // "_numeroConexion", "_title" and "_usuario" set; with no extras at all, getExtras()
        // returns null and the next line throws.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");

        // The title is the short app name and the passed title joined by a dot, e.g. "Pagos"
        // becomes "<short name>.Pagos".
        this.setTitle(getResources().getString(R.string.app_name_short) + "." + _title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitudes);

        //formato de numeros
        Util.simbolo = new DecimalFormatSymbols();
        // These formats are static in Util, so every screen that uses them sees this setup; with
        // '.' grouping and ',' decimals, 1234.5 formats as "$ 1.234,50" with the currency pattern
        // and "1.234,50" without.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        //tag para los logs
        LogTAG = getResources().getString(R.string.LogTAG);
        // Must be read before the quoted parameters below are built from it.
        agrupadorAgenciaParametros = this.getSharedPreferences("Parametros", Context.MODE_PRIVATE).getString("AgrupadorAgencia", "");

        //Botones
        btnsolicitudcredito = (Button) findViewById(R.id.btnSolicitudCredito);
        btnsolicitudpago = (Button) findViewById(R.id.btnSolicitudPago);
        lblaviso = (TextView) findViewById(R.id.lblAviso);

        //Click en Boton de solicitud de credito
        btnsolicitudcredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad("Credito");
            }
        });

        //Click en Boton de solicitud de pago
        btnsolicitudpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiguienteActividad("Pago");
            }
        });

        //Parametros de WebMethod GetTerminalesSP
        this.tipoUsuarioIN = "'Usuario Cajero'";
        // Values are quoted once here; GetTerminalesSP adds the surrounding parentheses when it
        // sends them.
        this.agrupadorAgenciaIN = "'" + agrupadorAgenciaParametros + "'";

        //Carga de cuentas y terminales
        progressTask("GetOrigenDatos");
    }

    @Override
    public void onBackPressed(){
        // Closes the screen without starting a request screen and without setting any result for
        // the caller.
        SalirActividad();

        super.onBackPressed();
    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    //Procesos asincronicos
    private void progressTask(String _whoTask) {
        //Seteo del progress dialog
        pDialog = new ProgressDialog(this);

        // pDialog has to exist before execute(), because onPreExecute configures and shows it.
        // Only the name "GetOrigenDatos" (case ignored) starts a task; any other name leaves the
        // new dialog unshown.
        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")){
            //Seteo del async
            taskGetOrigenDatos = new SolicitudesActivity.AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    //Proceso asincronico de carga de cuentas y terminales
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so back presses and outside taps do not reach the empty cancel
            // listener above, and the spinner stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                // Both SOAP methods catch and log their own exceptions, so a failure shows up here
                // only as a null or partly filled array, not as a false result.
                GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always true, so onPostExecute always dismisses the dialog and runs the validation,
            // even after a failed call.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                // Runs on the UI thread, which GetOrigenDatosFinal needs because it changes view
                // visibility and may show a dialog.
                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    //--- Procesos con WebMethods asincronicamente
    private void GetOrigenDatos(){
        //--- PARAMETROS QUE SE ENVIAN Y SE RECIBEN -------
        //Envia
        // numeroconexion: int
        // identificacion: String
        // usuario: String
        //Devuelve
        // lstCuentas: Clase

        GetCuentasSP();

        //--- PARAMETROS QUE SE ENVIAN Y SE RECIBEN -------
        //Envia
        // numeroConexion : int
        // id : int
        // terminal : int
        // habilitadaDeshabilitada
        // tipoUsuario
        // usuario
        // agrupadorAgencia
        //Devuelve
        // lstTerminales: Clase
        GetTerminalesSP();
    }
    /**
     * Calls the GetCuentasSP web method for this connection and user, and turns each returned
     * element into a Clases.GetCuentasSP_Result stored in lstCuentas in response order; runs on
     * the background thread.
     */
    private void GetCuentasSP(){
        //--- PARAMETROS QUE SE ENVIAN Y SE RECIBEN -------
        //Envia
        // numeroconexion : int
        // identificacion : String
        // usuario : String
        //Devuelve
        // Clase

        //Accion SOAP
        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        //Nombre del método
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        // The endpoint comes from a string resource, so both SOAP calls go to the same service
        // URL.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            //Agregar parámetros de entrada según el método del servicio web
            Request.addProperty("numeroConexion", _numeroConexion);
            // identificacion is left null; only numeroConexion and usuario carry values in this
            // request.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 write the parameters in the form an ASP.NET .asmx service
            // expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The cast expects a complex element with one child per account; any other response
            // type throws ClassCastException, which the catch below logs, leaving lstCuentas as it
            // was.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized before parsing, so an error in record k leaves slots k onward
            // null; e.g. 3 records with a bad Saldo in the second give [account, null, null].
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCuentas.length; ++i) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                // Each field is read by name and converted from its string form; a number that
                // fails to parse throws NumberFormatException and ends the loop in the catch.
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
                // Double.parseDouble needs a '.' decimal point, so Saldo must arrive in invariant
                // form, not with the ',' used by the display formats.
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
            // Only the message is logged and the caller gets no signal; GetOrigenDatosFinal infers
            // failure from the arrays.
            Log.e(TAG, LogTAG  + "Error: " + ex.getMessage());
        }
    }
    /**
     * Calls GetTerminalesSP with the quoted user-type and agency filters and zero or empty values
     * for the rest, filling lstTerminales with one Clases.GetTerminalesSP_Result per returned
     * element; runs after GetCuentasSP on the same background thread.
     */
    private void GetTerminalesSP(){
        //--- PARAMETROS QUE SE ENVIAN Y SE RECIBEN -------
        //Envia
        String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
        String METHOD_NAME = "GetTerminalesSP";
        String NAMESPACE = "http://tempuri.org/";
        //
        // numeroConexion : int
        // id : int
        // terminal : int
        // habilitadaDeshabilitada
        // tipoUsuario
        // usuario
        // agrupadorAgencia
        //Devuelve
        // Clase

        //URL del webservice
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            //Agregar parámetros de entrada según el método del servicio web
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "");
            // The parentheses added here wrap the values quoted in onCreate, so the user type goes
            // out as ('Usuario Cajero') and an agency grouping A1 as ('A1').
            Request.addProperty("tipoUsuario", "(" + tipoUsuarioIN+")");
            Request.addProperty("usuario", "");
            Request.addProperty("agrupadorAgencia", "(" + agrupadorAgenciaIN + ")");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //Recibir la respuesta del método en un objeto SoapObject (para obtener más de un registro)
            //Propiedades del web service que devuelven más de un registro
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // As with accounts, a parse error in any record leaves that slot and later ones null,
            // and a call that fails before this line leaves lstTerminales null.
            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstTerminales.length; ++i) {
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

                // Boolean.parseBoolean returns true only for "true" (any case), so other text such
                // as "1" becomes false instead of throwing.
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
                oTerminal.CuentaId = Integer.parseInt(pii.getPrimitiveProperty("CuentaId").toString());

                oTerminal.CuentaUsuarioActivo = pii.getPrimitiveProperty("CuentaUsuarioActivo").toString();
                oTerminal.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                oTerminal.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                oTerminal.CuentaDocumentoTipo = pii.getPrimitiveProperty("CuentaDocumentoTipo").toString();
                oTerminal.CuentaDocumentoNumero = pii.getPrimitiveProperty("CuentaDocumentoNumero").toString();
                oTerminal.CuentaEmail = pii.getPrimitiveProperty("CuentaEmail").toString();
                oTerminal.CuentaSaldo = Double.parseDouble(pii.getPrimitiveProperty("CuentaSaldo").toString());

                lstTerminales[i] = oTerminal;
            }
            Log.e(TAG, LogTAG  + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG  + "Error: " + ex.getMessage());
        }
    }

    //--- Validar datos y continuar --
    private void GetOrigenDatosFinal() {
        //Validar cuentas y terminales
        Util.ok = true;

        // Runs on the UI thread after both calls. lstCuentas and lstTerminales may be null
        // here, since each is assigned only once its call got a response.
        usuarioActivo = "";
        usuarioActivoMotivo = "";

        // Only the first account is read; any further accounts returned by the service are ignored
        // here.
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
            usuarioActivo = lstCuentas[0].UsuarioActivo;
            usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
        }

        if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
            Util.ok = false;
            // A null array means the call or its response cast failed. A non-null array with an
            // empty or null first slot is reported as a user without an account, and that includes
            // a parse failure on the first record.
            Util.mensajeMostrar = lstCuentas == null ? "Error al obtener los datos de la cuenta" : getResources().getString(R.string.msgUsuarioSinCuenta);
        }

        // The buttons appear only for a non-null, empty terminal list. A null list (failed call)
        // or any returned terminal shows the notice instead; e.g. 0 terminals gives buttons, 2
        // terminals give the notice.
        if (lstTerminales != null && lstTerminales.length == 0) {
            btnsolicitudcredito.setVisibility(View.VISIBLE);
            btnsolicitudpago.setVisibility(View.VISIBLE);
            lblaviso.setVisibility(View.GONE);
        }
        else
        {
            btnsolicitudcredito.setVisibility(View.GONE);
            btnsolicitudpago.setVisibility(View.GONE);
            lblaviso.setVisibility(View.VISIBLE);
        }

        // Util.ok is still true only when lstCuentas[0] is non-null, so these reads cannot throw.
        if (Util.ok) {
            idCuenta = lstCuentas[0].Id;
            saldoCuenta = lstCuentas[0].Saldo;
        } else {
            // The dialog cannot be cancelled and its only button finishes this activity, so a
            // failed load closes the screen once the user acknowledges the message.
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    //--- Mensajes mostrados antes de salir de la app o del activity
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Builds a non-cancelable alert with one button; when _finActivity is true the button also
        // finishes the activity, otherwise it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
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
        finish();
    }

    //--- Definicion de la clase a saltar segun la opcion seleccionada
    private void SiguienteActividad(String _Accion_) {
        // Action names are matched ignoring case; anything other than "Pago" or "Credito" does
        // nothing.
        if (_Accion_.equalsIgnoreCase("Pago")) {
            Intent frm = new Intent(SolicitudesActivity.this, IdentificacionCuentaGenerarPagoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);

            // idCuenta and saldoCuenta carry the values GetOrigenDatosFinal stored from the first
            // account.
            frm.putExtra("_idCuenta", idCuenta);
            frm.putExtra("_saldoCuenta", saldoCuenta);

            startActivity(frm);

            // Finishing after startActivity removes this screen from the back stack, so pressing
            // back on the next screen does not return here.
            finish();
        } else if (_Accion_.equalsIgnoreCase("Credito")) {
            Intent frm = new Intent(SolicitudesActivity.this, IdentificacionCuentaGenerarCreditoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);

            frm.putExtra("_idCuenta", idCuenta);
            frm.putExtra("_saldoCuenta", saldoCuenta);

            startActivity(frm);

            finish();
        }

    }
}
