/*
 * Looks up a pending account request by identification through one SOAP web service call, shows
 * its details, and then submits it for processing through a second SOAP call. Each button handler
 * sets opcionWS to "Get" or "Set" and calls progressTask. On a worker thread, AsyncTarea runs the
 * matching network method, which fills a result array field; back on the UI thread it runs the
 * matching Final method, which reads that array and either shows the details or a dialog. The
 * request fields are filled by the lookup, checked again by the authorize button, sent by the
 * processing call, and reset by Limpiar.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AutorizarSolicitudActivity extends AppCompatActivity {
    /**
     * Formats the request date for display as day/month/year.
     */
    private static final SimpleDateFormat formatoFecha_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    /**
     * Parses the timestamp text returned by the service: year-month-day, a literal T, then the
     * time.
     */
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * A new task and a new progress dialog are created by progressTask for every service call.
     */
    private AsyncTarea task;
    private ProgressDialog pDialog;
    private SoapObject resultObject;
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Replaced on every lookup; the catch in GetCuentasSolicitudesSP leaves it as an empty array,
     * never null, once a lookup has run.
     */
    private Clases.GetCuentasSolicitudesSPResult[] lstGetCuentasSolicitudesSPResult;
    /**
     * Same contract as the lookup array: rebuilt on each processing call and left empty when the
     * call or parsing fails.
     */
    private Clases.SetCuentasSolicitudesProcesarSP_Result[] lstSetCuentasSolicitudesProcesarSP_Result;
    /**
     * Copied from the text box when Verificar is pressed and sent unchanged by both service calls,
     * so the processed request is the one that was looked up.
     */
    private String identificacion = "";
    private String solicitudTipo = "";
    private String conceptoPago = "";
    private String concepto = "";
    private int idCuenta = 0;
    private String solicitudDescripcion = "";
    private double solicitudImporte = 0;
    /**
     * hipodromo, carrera and terminal are sent by the processing call, but the shown code only
     * ever sets them to 0.
     */
    private int hipodromo = 0;
    private int carrera = 0;
    private int terminal = 0;
    private Date fechaSolicitud;
    private String solicitudEstado = "";
    private double saldo = 0;
    /**
     * Signed amount sent by the processing call, computed from solicitudImporte by the authorize
     * button.
     */
    private double importe = 0;
    private Date fechaActual = new Date();
    /**
     * Tells the background task which call to run and which Final method to run after it; must be
     * set before progressTask.
     */
    private String opcionWS = "";
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private TextView txtidentificacion;
    private TextView txtfecha;
    private TextView txttipoSolicitud;
    private TextView txtimporte;
    private TextView txtdescripcion;
    private TextView txtnombre;
    private TextView txtdocumento;
    private TextView lblfecha;
    private TextView lbltipoSolicitud;
    private TextView lblimporte;
    private TextView lbldescripcion;
    private TextView lblnombre;
    private TextView lbldocumento;
    private Button btnverificarsolicitud;
    private Button btnlimpiar;
    private Button btnautorizarsolicitud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        // Values passed by the launching screen: _numeroConexion goes with both service calls and
        // _usuario with the lookup.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizar_solicitud);

        // Cambiar el separador de decimales
        simbolo = new DecimalFormatSymbols();
        // Fixed separators make the output independent of the device locale.
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        // With the .## suffix, up to two decimals are kept and trailing zeros dropped, so 1234.50
        // becomes "1,234.5" and 10 becomes "10".
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
        LogTAG = this.getResources().getString(R.string.LogTAG);

        txtidentificacion = findViewById(R.id.txtIdentificacion);
        btnverificarsolicitud = findViewById(R.id.btnVerificarSolicitud);
        btnlimpiar = findViewById(R.id.btnLimpiar);
        btnautorizarsolicitud = findViewById(R.id.btnAutorizarSolicitud);
        lblfecha = findViewById(R.id.lblFecha);
        txtfecha = findViewById(R.id.txtFecha);
        lbltipoSolicitud = findViewById(R.id.lblTipoSolicitud);
        txttipoSolicitud = findViewById(R.id.txtTipoSolicitud);
        lblimporte = findViewById(R.id.lblImporte);
        txtimporte = findViewById(R.id.txtImporte);
        lbldescripcion = findViewById(R.id.lblDescripcion);
        txtdescripcion = findViewById(R.id.txtDescripcion);
        lblnombre = findViewById(R.id.lblNombre);
        txtnombre = findViewById(R.id.txtNombre);
        lbldocumento = findViewById(R.id.lblDocumento);
        txtdocumento = findViewById(R.id.txtDocumento);

        // Start in entry mode, matching what DetalleSolicitud(false) shows, except that the
        // identification box keeps its layout state.
        txtfecha.setText("");
        txttipoSolicitud.setText("");
        txtimporte.setText("");
        txtdescripcion.setText("");
        txtnombre.setText("");
        txtdocumento.setText("");
        btnautorizarsolicitud.setVisibility(View.INVISIBLE);
        lblfecha.setVisibility(View.INVISIBLE);
        txtfecha.setVisibility(View.INVISIBLE);
        lbltipoSolicitud.setVisibility(View.INVISIBLE);
        txttipoSolicitud.setVisibility(View.INVISIBLE);
        lblimporte.setVisibility(View.INVISIBLE);
        txtimporte.setVisibility(View.INVISIBLE);
        lbldescripcion.setVisibility(View.INVISIBLE);
        txtdescripcion.setVisibility(View.INVISIBLE);
        lblnombre.setVisibility(View.INVISIBLE);
        txtnombre.setVisibility(View.INVISIBLE);
        lbldocumento.setVisibility(View.INVISIBLE);
        txtdocumento.setVisibility(View.INVISIBLE);

        // Boton Verificar solicitud
        btnverificarsolicitud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean ok = true;
                String mensajeMostrar = "";
                identificacion = txtidentificacion.getText().toString();
                // Only an empty box is rejected here; any other text goes to the service, and an
                // unknown value comes back as zero rows.
                if (identificacion.isEmpty()) {
                    ok = false;
                    mensajeMostrar = "Debe ingresar una Identificación";
                }
                if (!ok) {
                    // Mostrar advertencia
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    // Consultar solicitud
                    opcionWS = "Get";
                    progressTask();
                }
            }
        });

        // Boton Limpiar
        btnlimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets every request field to its initial value, so stale data from a previous
                // lookup cannot reach the processing call. The identificacion field keeps its old
                // value until the next Verificar reads the box.
                solicitudTipo = "";
                conceptoPago = "";
                concepto = "";
                idCuenta = 0;
                solicitudDescripcion = "";
                solicitudImporte = 0;
                hipodromo = 0;
                carrera = 0;
                terminal = 0;
                fechaSolicitud = null;
                solicitudEstado = "";
                saldo = 0;
                importe = 0;
                txtidentificacion.setText("");
                txtfecha.setText("");
                txttipoSolicitud.setText("");
                txtimporte.setText("");
                txtdescripcion.setText("");
                txtnombre.setText("");
                txtdocumento.setText("");
                // Returns the screen to entry mode: unlocks the box, shows Verificar and hides
                // Autorizar and the details.
                DetalleSolicitud(false);
            }
        });

        // Boton Autorizar solicitud
        btnautorizarsolicitud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean ok = true;
                String mensajeMostrar = "";
                // Repeats the checks made after the lookup, using the estado, importe and saldo
                // stored then. For example, a Pago of 150 against a saldo of 100 is rejected.
                if (!solicitudEstado.equalsIgnoreCase("Pendiente")) {
                    ok = false;
                    mensajeMostrar = "La solicitud ya fue procesada con anterioridad";
                } else if (solicitudTipo.equalsIgnoreCase("Pago")) {
                    // Verificar saldo de la cuenta para cubrir el importe de la solicitud
                    if (solicitudImporte > saldo) {
                        ok = false;
                        mensajeMostrar = "El saldo de la cuenta no cubre el importe de la solicitud. La cuenta debe generar una nueva solicitud de Pago";
                    }
                }
                // Establecer conceptos de acuerdo al tipo de solicitud
                importe = 0;
                conceptoPago = "";
                concepto = "";
                // A Pago sends both conceptoPago and concepto and negates the amount, so 150
                // becomes -150. A Crédito sends only concepto, leaves conceptoPago empty and keeps
                // the amount positive.
                if (solicitudTipo.equalsIgnoreCase("Pago")) {
                    conceptoPago = "700";
                    concepto = "900";
                    importe = solicitudImporte * -1;
                } else if (solicitudTipo.equalsIgnoreCase("Crédito")) {
                    concepto = "1000";
                    importe = solicitudImporte;
                } else {
                    ok = false;
                    mensajeMostrar = "No se ha determinado un concepto";
                }
                if (!ok) {
                    // Mostrar advertencia
                    MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
                } else {
                    // Procesar solicitud
                    opcionWS = "Set";
                    progressTask();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity before the default back handling runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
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
     * onPreExecute configures and shows the dialog created here, and onPostExecute dismisses it.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);

        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Runs on the worker thread and only fills lstGetCuentasSolicitudesSPResult. The views are
     * updated later by GetCuentasSolicitudesSPFinal on the UI thread.
     */
    public void GetCuentasSolicitudesSP() {
        String SOAP_ACTION, METHOD_NAME;
        SOAP_ACTION = "http://tempuri.org/GetCuentasSolicitudesSP";
        METHOD_NAME = "GetCuentasSolicitudesSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Parameter names must match the ones the service expects; they are sent as given.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", identificacion);
            Request.addProperty("usuarioCuenta", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // The dotNet flag makes ksoap2 format the envelope the way .NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            // The response is expected to hold one child object per row, each with the named
            // fields read below.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // The array is sized to the row count before parsing, so zero rows give an empty
            // array, which the Final step reports as "Identificación inexistente".
            lstGetCuentasSolicitudesSPResult = new Clases.GetCuentasSolicitudesSPResult[resultObject.getPropertyCount()];
            for (int i = 0; i < lstGetCuentasSolicitudesSPResult.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCuentasSolicitudesSPResult reg = new Clases.GetCuentasSolicitudesSPResult();
                // Each field is read by name and parsed. A missing field, a failed cast or an
                // unparsable number or date throws, and the catch below then discards every row,
                // including those already parsed.
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                reg.IdCuenta = Integer.parseInt(pii.getPrimitiveProperty("IdCuenta").toString());
                // Both dates must follow the formatoFecha_yyyyMMdd_HHmmss pattern, or parsing
                // throws.
                reg.FechaCarga = formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                reg.Fecha = formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());
                reg.SolicitudTipo = pii.getPrimitiveProperty("SolicitudTipo").toString();
                reg.SolicitudImporte = Double.parseDouble(pii.getPrimitiveProperty("SolicitudImporte").toString());
                reg.SolicitudEstado = pii.getPrimitiveProperty("SolicitudEstado").toString();
                reg.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                reg.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                reg.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                reg.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                reg.Email = pii.getPrimitiveProperty("Email").toString();
                reg.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                lstGetCuentasSolicitudesSPResult[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSolicitudesSP) -> " + lstGetCuentasSolicitudesSPResult.length);
        } catch (Exception ex) {
            // Sin resultados validos ante un error de conexion o de lectura
            lstGetCuentasSolicitudesSPResult = new Clases.GetCuentasSolicitudesSPResult[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Only the first row is used. Code -1 means the service reported an error, and its text in
     * Error is shown as it comes.
     */
    private void GetCuentasSolicitudesSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;
        if (lstGetCuentasSolicitudesSPResult.length == 0) {
            ok = false;
            mensajeMostrar = "Identificación inexistente";
        } else if (lstGetCuentasSolicitudesSPResult[0].Code == -1) {
            ok = false;
            mensajeMostrar = lstGetCuentasSolicitudesSPResult[0].Error;
        } else {
            solicitudTipo = lstGetCuentasSolicitudesSPResult[0].SolicitudTipo;
            conceptoPago = "";
            concepto = "";
            idCuenta = lstGetCuentasSolicitudesSPResult[0].IdCuenta;
            // The description is copied from the request type, so both show the same text.
            solicitudDescripcion = lstGetCuentasSolicitudesSPResult[0].SolicitudTipo;
            solicitudImporte = lstGetCuentasSolicitudesSPResult[0].SolicitudImporte;
            hipodromo = 0;
            carrera = 0;
            terminal = 0;
            fechaSolicitud = lstGetCuentasSolicitudesSPResult[0].Fecha;
            solicitudEstado = lstGetCuentasSolicitudesSPResult[0].SolicitudEstado;
            saldo = lstGetCuentasSolicitudesSPResult[0].Saldo;
            importe = 0;
            // A request is accepted only while its estado is Pendiente. A Pago also needs the
            // saldo to be at least the importe: 100 against 100 passes, 100.01 against 100 fails.
            if (!solicitudEstado.equalsIgnoreCase("Pendiente")) {
                ok = false;
                mensajeMostrar = "La solicitud ya fue procesada con anterioridad";
            } else if (solicitudTipo.equalsIgnoreCase("Pago")) {
                // Verificar saldo de la cuenta para cubrir el importe de la solicitud
                if (solicitudImporte > saldo) {
                    ok = false;
                    mensajeMostrar = "El saldo de la cuenta no cubre el importe de la solicitud. La cuenta debe generar una nueva solicitud de Pago";
                }
            }
        }

        if (ok) {
            // fechaSolicitud is set in the branch above, so it holds a value whenever ok is still
            // true here.
            txtfecha.setText(formatoFecha_ddMMyyyy.format(fechaSolicitud));
            txttipoSolicitud.setText(solicitudTipo);
            // Only positive amounts are shown, so 2500.75 appears as "2,500.75", while 0 or a
            // negative value leaves the field blank.
            if (solicitudImporte > 0) {txtimporte.setText("" + formatoDecimalSinMoneda.format(solicitudImporte));}
            else {txtimporte.setText("");}
            txtdescripcion.setText(solicitudDescripcion);
            // Shown as "Apellido, Nombre", followed on the next line by the document type and
            // number separated by a space.
            txtnombre.setText(lstGetCuentasSolicitudesSPResult[0].CuentaApellido + ", " + lstGetCuentasSolicitudesSPResult[0].CuentaNombre);
            txtdocumento.setText(lstGetCuentasSolicitudesSPResult[0].DocumentoTipo + " " + lstGetCuentasSolicitudesSPResult[0].DocumentoNumero);

            // Switches to detail mode only after every field has been filled.
            DetalleSolicitud(true);
        } else {
            // Mostrar advertencia
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Runs on the worker thread and sends the request fields set by the authorize button. It only
     * fills lstSetCuentasSolicitudesProcesarSP_Result; SetCuentasSolicitudesProcesarSPFinal
     * interprets it.
     */
    public void SetCuentasSolicitudesProcesarSP() {
        String SOAP_ACTION, METHOD_NAME;
        SOAP_ACTION = "http://tempuri.org/SetCuentasSolicitudesProcesarSP";
        METHOD_NAME = "SetCuentasSolicitudesProcesarSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", identificacion);
            Request.addProperty("solicitudTipo", solicitudTipo);
            Request.addProperty("conceptoPago", conceptoPago);
            Request.addProperty("concepto", concepto);
            Request.addProperty("idCuenta", idCuenta);
            Request.addProperty("solicitudDescripcion", solicitudDescripcion);
            // The amount is sent as integer cents. Math.round absorbs floating error, so -150.25
            // is sent as -15025 even if the product is slightly off. The cents value must fit in
            // an int, which limits amounts to about 21,474,836.47 either way.
            Request.addProperty("importe", (int) Math.round(importe * 100));
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("terminal", terminal);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            // Each row is read only for Code and Error; a row missing either field throws and
            // leaves an empty array.
            lstSetCuentasSolicitudesProcesarSP_Result = new Clases.SetCuentasSolicitudesProcesarSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstSetCuentasSolicitudesProcesarSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.SetCuentasSolicitudesProcesarSP_Result reg = new Clases.SetCuentasSolicitudesProcesarSP_Result();
                reg.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                lstSetCuentasSolicitudesProcesarSP_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (SetCuentasSolicitudesProcesarSP) -> " + lstSetCuentasSolicitudesProcesarSP_Result.length);
        } catch (Exception ex) {
            // Sin resultados validos ante un error de conexion o de lectura
            lstSetCuentasSolicitudesProcesarSP_Result = new Clases.SetCuentasSolicitudesProcesarSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private void SetCuentasSolicitudesProcesarSPFinal() {
        String mensajeMostrar = "";
        boolean ok = true;
        // An empty array covers both a failed call and a response with no rows; both give the same
        // generic message.
        if (lstSetCuentasSolicitudesProcesarSP_Result.length == 0) {
            ok = false;
            mensajeMostrar = "Error al autorizar solicitud";
        } else if (lstSetCuentasSolicitudesProcesarSP_Result[0].Code == -1) {
            ok = false;
            mensajeMostrar = lstSetCuentasSolicitudesProcesarSP_Result[0].Error;
        }
        if (ok) {
            // Limpiar campos actualizados
            btnlimpiar.performClick();
            // Mostrar mensaje de exito
            mensajeMostrar = "La solicitud ha sido procesada con éxito";
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        } else {
            // Mostrar advertencia
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * Switches between detail mode (true) and entry mode (false). Detail mode locks the
     * identification box so it cannot be edited while a looked-up request is shown.
     */
    private void DetalleSolicitud(boolean _visualizar) {
        if (_visualizar) {
            txtidentificacion.setEnabled(false);
            btnverificarsolicitud.setVisibility(View.INVISIBLE);
            btnautorizarsolicitud.setVisibility(View.VISIBLE);
            lblfecha.setVisibility(View.VISIBLE);
            txtfecha.setVisibility(View.VISIBLE);
            lbltipoSolicitud.setVisibility(View.VISIBLE);
            txttipoSolicitud.setVisibility(View.VISIBLE);
            lblimporte.setVisibility(View.VISIBLE);
            txtimporte.setVisibility(View.VISIBLE);
            lbldescripcion.setVisibility(View.VISIBLE);
            txtdescripcion.setVisibility(View.VISIBLE);
            lblnombre.setVisibility(View.VISIBLE);
            txtnombre.setVisibility(View.VISIBLE);
            lbldocumento.setVisibility(View.VISIBLE);
            txtdocumento.setVisibility(View.VISIBLE);
        } else {
            txtidentificacion.setEnabled(true);
            btnverificarsolicitud.setVisibility(View.VISIBLE);
            btnautorizarsolicitud.setVisibility(View.INVISIBLE);
            lblfecha.setVisibility(View.INVISIBLE);
            txtfecha.setVisibility(View.INVISIBLE);
            lbltipoSolicitud.setVisibility(View.INVISIBLE);
            txttipoSolicitud.setVisibility(View.INVISIBLE);
            lblimporte.setVisibility(View.INVISIBLE);
            txtimporte.setVisibility(View.INVISIBLE);
            lbldescripcion.setVisibility(View.INVISIBLE);
            txtdescripcion.setVisibility(View.INVISIBLE);
            lblnombre.setVisibility(View.INVISIBLE);
            txtnombre.setVisibility(View.INVISIBLE);
            lbldocumento.setVisibility(View.INVISIBLE);
            txtdocumento.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the selected service call off the UI thread, then the matching Final step on it, with a
     * blocking progress dialog shown in between.
     */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The empty listener has no effect here, because setCancelable(false) below keeps the
            // dialog from being cancelled.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });

            // Style 0 is the spinner style; together with setIndeterminate(true) it shows no
            // percentage.
            pDialog.setProgressStyle(0);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSolicitudesSP();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesProcesarSP();
                }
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
                // The dialog is dismissed before the Final step, so any alert it shows is not
                // hidden behind the progress dialog.
                pDialog.dismiss();
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetCuentasSolicitudesSPFinal();
                } else if (opcionWS.equalsIgnoreCase("Set")) {
                    SetCuentasSolicitudesProcesarSPFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Shows a modal alert that closes only through its single button. _finActivity decides whether
     * that button also finishes the activity; every call in this class passes false, so the screen
     * stays open.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed before finish() runs, so it is not left attached to
                        // a finishing activity.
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

    private void SiguienteActividad() {

    }
}
