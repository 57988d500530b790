/*
 * Loads racecourse data and the user's account from a SOAP web service in the background, then
 * checks them before letting the user open the betting screen. onCreate reads the connection
 * number, title, user and call direction from the intent extras, sets up the buttons and starts
 * AsyncGetOrigenDatos. That task fills the lstDatos and lstCuentas arrays on a worker thread, and
 * onPostExecute then runs GetOrigenDatosFinal on the UI thread. A failed check shows the reason in
 * a dialog that closes the activity. A passed check either opens the ticket screen through the
 * Boleto button or finishes, depending on the direction.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every button click sets the operacion string and then calls SiguienteActividad, so that string
 * is the only thing that decides which screen opens.
 */
public class Apostar0Activity extends AppCompatActivity {

    private ProgressDialog pDialog;
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    private Button btnboleto;
    private Button btnboletosjugados;
    private Button btninfoturf;
    private Button btnsalir;
    private Button btnpago;
    private Button btncancela;
    private TextView lbltitulo;

    private String operacion = "";
    private int hipodromo = 0;
    private String hipodromoDescripcion = "";
    /**
     * These four values come from the starting intent and are passed on to the next screens, so
     * they must be read before any navigation.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    /**
     * GetOrigenDatosFinal compares this value with "->" and "<-". Any other value leaves the
     * activity open after a successful check.
     */
    private String _direccionLlamada;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity expects to be started with these extras. Without any extras, getExtras()
        // returns null and the reads below throw.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar0);

        hipodromo = 0;
        carreraActual = 0;
        cantidadCarreras = 0;


        // The separators are fixed whatever the device locale is. For example, 1234.5 formats as
        // "$ 1,234.5", and 1234.567 rounds to "1,234.57".
        simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
        LogTAG = getResources().getString(R.string.LogTAG);

        // An empty default means the mobile-user balance rule in GetOrigenDatosFinal does not
        // apply when the preference was never saved.
        SharedPreferences parametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuario = parametros.getString("TipoUsuario", "");

        lbltitulo = (TextView)findViewById(R.id.lblTitulo);
        btnboleto = (Button)findViewById(R.id.btnBoleto);
        btnboletosjugados = (Button)findViewById(R.id.btnBoletosJugados);
        btninfoturf = (Button)findViewById(R.id.btnInfoTurf);
        btnsalir = (Button)findViewById(R.id.btnSalir);
        btnpago = (Button)findViewById(R.id.btnPago);
        btncancela = (Button)findViewById(R.id.btnCancela);

        lbltitulo.setText("Operaciones");
        // Payment, cancel, played-tickets and info buttons are disabled and hidden, so only Boleto
        // and Salir can be reached from the screen. Their listeners are still registered below.
        btnpago.setEnabled(false);btncancela.setEnabled(false);
        btnboletosjugados.setEnabled(false);btninfoturf.setEnabled(false);

        btnpago.setVisibility(View.GONE);btncancela.setVisibility(View.GONE);
        btnboletosjugados.setVisibility(View.GONE);btninfoturf.setVisibility(View.GONE);

        btnpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operacion = "Pago";
                SiguienteActividad();
            }
        });
        btncancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operacion = "Cancela";
                SiguienteActividad();
            }
        });
        // GetOrigenDatosFinal also fires this listener with performClick, which moves the user
        // straight on to the ticket screen after a successful check.
        btnboleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operacion = "Boleto";
                SiguienteActividad();
            }
        });
        btnboletosjugados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operacion = "BoletosJugados";
                SiguienteActividad();
            }
        });
        btninfoturf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operacion = "InfoTurf";
                SiguienteActividad();
            }
        });
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });
        // Both flags must be true before the task starts, because GetOrigenDatos reads them on the
        // worker thread to decide which services to call.
        cargarDatos = true;
        cargarCuenta = true;

        progressTask("GetOrigenDatos");
    }



    private String TAG = "Response";
    /**
     * Prefix for every log message. onCreate replaces it with a string resource, so log calls made
     * before that print only the empty prefix.
     */
    private String LogTAG = "";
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
        // After the default back handling, SalirActividad is called as well. Both paths end by
        // finishing this activity.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    /**
     * A new dialog is built on every call, before execute(), because onPreExecute configures and
     * shows it. Only the name "GetOrigenDatos" starts a task; any other name just creates the
     * dialog.
     */
    private void progressTask(String _whoTask){
        pDialog = new ProgressDialog(Apostar0Activity.this);
        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The listener does nothing. The dialog is also marked not cancelable below, so the
            // user cannot dismiss it while the calls run.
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
            // The result is always true here, so the dialog is dismissed before
            // GetOrigenDatosFinal shows any message box of its own.
            if (result) {
                pDialog.dismiss();
                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Runs on the worker thread. The course call comes before the account call, and the two run
     * one after the other, so they never overwrite the shared resultados field at the same time.
     */
    public void GetOrigenDatos() {

        if (cargarDatos) GetDatosSP();
        if (cargarCuenta) GetCuentasSP();
    }

    private int carreraActual;
    private int cantidadCarreras;
    SoapObject resultados;
    /**
     * Asks the service for the enabled racecourse data and builds one data record and one course
     * record per response row, at the same index. If an exception occurs partway through, the
     * arrays keep nulls from the failing row onward. If the call itself fails, the arrays keep
     * their previous value, which is null on the first run.
     */
    public void GetDatosSP() {

        try {
            // Create request SOAP Object
            String SOAP_ACTION = "http://tempuri.org/GetDatosSP";
            String METHOD_NAME = "GetDatosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            // These request values are fixed: course 0, state "Habilitado", validate 1. Resetting
            // hipodromo here also clears any earlier selection before GetOrigenDatosFinal sets it
            // again.
            hipodromo = 0;
            estadoHipodromo = "Habilitado";
            validate = 1;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("estadoHipodromo", estadoHipodromo);
            Request.addProperty("validate", validate);
            Request.addProperty("idEvento", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 format the envelope the way .NET asmx services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // The cast fails if the service returns a primitive instead of a list of rows. The
            // catch below handles that, and lstDatos then stays unchanged.
            resultados = (SoapObject) soapEnvelope.getResponse();

            // Both arrays are sized from the number of response rows. For example, 2 rows give two
            // data records and two course records.
            lstDatos = new Clases.GetDatosSP_Result[resultados.getPropertyCount()];
            lstHipodromos = new Clases.GetHipodromosSP_Result[resultados.getPropertyCount()];
            // The description list is cleared before it is refilled, so repeated loads do not add
            // duplicate course names.
            hipodromosDescripcionType.clear();
            for (int i = 0; i < lstDatos.length; i++) {
                SoapObject pii = (SoapObject) resultados.getProperty(i);
                Clases.GetDatosSP_Result ItemDatos = new Clases.GetDatosSP_Result();

                // Integer.parseInt throws on an empty or non-numeric value. That ends the loop and
                // leaves the current and later rows null.
                ItemDatos.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                ItemDatos.Error = pii.getPrimitiveProperty("Error").toString();
                ItemDatos.IdDatos = Integer.parseInt(pii.getPrimitiveProperty("IdDatos").toString());
                ItemDatos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                ItemDatos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                ItemDatos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                ItemDatos.CantidadCarreras = Integer.parseInt(pii.getPrimitiveProperty("CantidadCarreras").toString());
                ItemDatos.CarreraActual = Integer.parseInt(pii.getPrimitiveProperty("CarreraActual").toString());
                ItemDatos.EstadoCarrera = pii.getPrimitiveProperty("EstadoCarrera").toString();

                lstDatos[i]= ItemDatos;

                Clases.GetHipodromosSP_Result ItemHipodromos = new Clases.GetHipodromosSP_Result();

                // Only the course number and descriptions are copied from the row. Id is fixed at
                // 0 and the dividend fields are empty.
                ItemHipodromos.Id = 0;
                ItemHipodromos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                ItemHipodromos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                ItemHipodromos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                ItemHipodromos.DividendosOperar = "";
                ItemHipodromos.DividendosTipo = "";

                lstHipodromos[i]= ItemHipodromos;
                hipodromosDescripcionType.add(lstHipodromos[i].Descripcion);
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetDatosSP) -> " + lstDatos.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private boolean cargarDatos;
    private boolean cargarCarreras;
    private boolean cargarApuestas;
    private boolean cargarCaballos;
    private boolean cargarCuenta;
    private boolean errorCuentas = false;
    private String estadoHipodromo = "";
    private int validate = 0;
    private int carrera = 0;
    private String apuesta = "";
    private String caballo = "";
    private double valorApuesta = 0.0;
    private double valorMinimoVales = 0.0;
    private double valorMaximoVales = 0.0;
    private double porcentajeApuesta = 0.0;
    private int composicionCantidad = 0;
    private String textoComposicion;
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    private String boletoFull = "";
    private Clases.GetDatosSP_Result lstDatos[];
    private Clases.GetCuentasSP_Result lstCuentas[];
    private Clases.GetHipodromosSP_Result lstHipodromos[];
    private double saldoCuenta = 0.0;
    private String tipoUsuario = "";

    /**
     * Looks up the account by user name, with identificacion sent as null, and parses each
     * returned row into lstCuentas. Any exception sets errorCuentas, which GetOrigenDatosFinal
     * uses to choose between a retry message and a no-account message.
     */
    public void GetCuentasSP() {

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
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultados = (SoapObject) soapEnvelope.getResponse();

            // The array is allocated before parsing, so a failed row leaves that index and every
            // later one null while the earlier rows stay filled.
            lstCuentas = new Clases.GetCuentasSP_Result[resultados.getPropertyCount()];
            for (int i = 0; i < lstCuentas.length; i++) {
                SoapObject pii = (SoapObject) resultados.getProperty(i);
                Clases.GetCuentasSP_Result ItemCuenta = new Clases.GetCuentasSP_Result();

                ItemCuenta.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                ItemCuenta.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                ItemCuenta.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                ItemCuenta.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                ItemCuenta.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                ItemCuenta.Password = pii.getPrimitiveProperty("Password").toString();
                ItemCuenta.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                ItemCuenta.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                ItemCuenta.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                ItemCuenta.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                ItemCuenta.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                ItemCuenta.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                ItemCuenta.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                ItemCuenta.Email = pii.getPrimitiveProperty("Email").toString();
                // Double.parseDouble needs a '.' decimal separator. A comma, for example in "10,5",
                // throws and ends the loop.
                ItemCuenta.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                ItemCuenta.Banco = pii.getPrimitiveProperty("Banco").toString();
                ItemCuenta.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                ItemCuenta.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                ItemCuenta.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                ItemCuenta.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                ItemCuenta.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                ItemCuenta.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                ItemCuenta.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();
                // Integer.parseInt on an empty terminal value throws here, just as on the other
                // numeric fields.
                ItemCuenta.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                ItemCuenta.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                ItemCuenta.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                ItemCuenta.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                ItemCuenta.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                ItemCuenta.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();

                lstCuentas[i]= ItemCuenta;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);

        } catch (Exception ex) {
            errorCuentas = true;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";

    // Valida hipódromo y cuenta; si todo es correcto continúa, si no muestra el motivo y sale
    private void GetOrigenDatosFinal() {
        // Runs on the UI thread once both calls are done. The account checks come after the course
        // checks, so when both fail, the account message replaces the course message.
        boolean ok = true;
        String mensajeMostrar = "";

        if (cargarDatos){
            hipodromo = 0; hipodromoDescripcion = "";
            // The course number and short name are taken only when exactly one record came back.
            // With two records, hipodromo stays 0, yet the check below can still pass.
            if (lstDatos != null && lstDatos.length == 1 && lstDatos[0] != null) {hipodromo = lstDatos[0].Hipodromo; hipodromoDescripcion = lstDatos[0].DescripcionCorta;}
            if (lstDatos == null || lstDatos.length == 0 || lstDatos[0] == null) {
                ok = false; mensajeMostrar = "No hay hipódromo habilitado";
            }else{
                // Only ErrorCode 1 counts as a failure. Any other code lets the course check pass.
                if (lstDatos[0].ErrorCode == 1) {ok = false; mensajeMostrar = lstDatos[0].Error;}
            }
        }
        if (cargarCuenta){
            usuarioActivo = "";
            usuarioActivoMotivo = "";
            saldoCuenta = 0;
            // The first account row is taken as the user's account, and any further rows are
            // ignored.
            if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null){
                usuarioActivo = lstCuentas[0].UsuarioActivo;
                usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
                saldoCuenta = lstCuentas[0].Saldo;
            }
            if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
                ok = false; mensajeMostrar = errorCuentas ? "No se pudo consultar la cuenta. Intente nuevamente." : getResources().getString(R.string.msgUsuarioSinCuenta);
            }else{
                // The comparison ignores case, so "si" and "SI" pass, but an accented "Sí" does
                // not. The reason text shown comes from the service.
                if (!usuarioActivo.equalsIgnoreCase("Si")) {ok = false; mensajeMostrar = usuarioActivoMotivo;}
                else{
                    // The balance rule applies only to "Usuario Móvil". For example, a balance of
                    // 0 for that user type fails, while other user types pass even with a balance
                    // of 0 or below.
                    if (saldoCuenta <=0 && tipoUsuario.equalsIgnoreCase("Usuario Móvil")) {ok = false; mensajeMostrar = getResources().getString(R.string.msgCuentaSinSaldo);}
                }
            }
        }

        if (ok){
            // On success, "->" continues forward to the ticket screen, and "<-" closes this screen
            // so the user returns to the previous one.
            if (_direccionLlamada.equalsIgnoreCase("->")){
                btnboleto.performClick();
            }else if (_direccionLlamada.equalsIgnoreCase("<-")){
                SalirActividad();
            }
        }else{
            // Passing true means that pressing Aceptar also finishes the activity, so a failed
            // check always ends this screen.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    private Spinner hipodromosSpinner;
    private TextView lblestadocarrera;
    private Spinner carrerasSpinner;
    private Spinner apuestasSpinner;
    private EditText txtvales;
    private TextView txtcomposicion;
    private TextView txtimporte;
    private Button btnBKS;
    private Button btnconfirmarvales;
    private Button btncancelarjugada;
    private Button btnconfirmarjugada;
    private Button btnborrarcomposicion;

    private ArrayAdapter<String> adapterHipodromosType;
    private ArrayAdapter<String> adapterCarrerasType;
    private ArrayAdapter<String> adapterApuestasType;
    private ArrayAdapter<String> adapterCaballosType;

    private ArrayList<String> hipodromosDescripcionType = new ArrayList<String>();
    private ArrayList<String> carrerasType = new ArrayList<String>();
    private ArrayList<String> apuestasType = new ArrayList<String>();
    private ArrayList<String> caballosType = new ArrayList<String>();

    private boolean cargaInicialDatos = true;
    private boolean cargaInicialCarreras = true;
    private boolean cargaInicialApuestas = true;
    private boolean cargaInicialCaballos = true;

    /**
     * Shows a message box with one button that cannot be dismissed with back, so the positive
     * button is the only way out. When _finActivity is true, that button also finishes the
     * activity.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(Apostar0Activity.this);
        builder
                .setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) SalirActividad();
                    }
                });
        builder.create();
        builder.show();
    }

    private void SalirActividad(){
        finish();
    }

    /**
     * Matches the operation name ignoring case and does nothing if no name matches. Only Boleto
     * finishes this activity, so returning from the other screens comes back here. Boleto sends
     * "->" so the next screen knows the user is moving forward.
     */
    private void SiguienteActividad(){
        if (operacion.equalsIgnoreCase("Boleto")) {
            Intent frm = new Intent(this, Apostar1Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
            finish();
        }else if (operacion.equalsIgnoreCase("BoletosJugados")) {
            Intent frm = new Intent(this, BoletosJugados2Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            // The played-tickets screen receives the course picked during the check, empty race,
            // terminal and bet filters, and ticket number 0.
            frm.putExtra("_hipodromo", hipodromo);
            frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
            frm.putExtra("_carreras", "");
            frm.putExtra("_terminales", "");
            frm.putExtra("_apuestas", "");
            frm.putExtra("_boleto", 0);
            startActivity(frm);
        }else if (operacion.equalsIgnoreCase("InfoTurf")) {
            // The info screen is started with no extras.
            Intent frm = new Intent(this, MenuInfoTurfActivity.class);
            startActivity(frm);
        }else if (operacion.equalsIgnoreCase("Pago")) {
            // Payment and cancel receive the same connection, user and course values, including
            // hipodromo, which is 0 unless exactly one course record was loaded.
            Intent frm = new Intent(this, PagoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", hipodromo);
            frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
            startActivity(frm);
        }else if (operacion.equalsIgnoreCase("Cancela")) {
            Intent frm = new Intent(this, CancelaActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", hipodromo);
            frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
            startActivity(frm);
        }
    }
}
