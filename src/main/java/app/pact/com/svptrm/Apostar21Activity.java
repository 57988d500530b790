/*
 * Shows the racetracks open for betting as up to fifteen buttons, lets the user pick one and
 * passes the choice on to Apostar22Activity. onCreate sets the cargarDatos and cargarCuenta flags
 * and calls progressTask, which runs AsyncGetOrigenDatos. Its background step calls
 * GetOrigenDatos, which fills the result arrays from SOAP calls, and onPostExecute then runs
 * GetOrigenDatosFinal on the UI thread to check the data and the account and build the buttons.
 * When several tracks are shown, a 20-second CountDownTimer reloads the track data (not the
 * account), and onStop/onStart pause and restart it. The selection fields hipodromo,
 * hipodromoDescripcion, carreraActual and cantidadCarreras are shared scratch state: whatever they
 * hold when SiguienteActividad runs is what the next screen receives.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * The SOAP methods write the result arrays and flags on the AsyncTask's background thread, and
 * GetOrigenDatosFinal reads them on the UI thread after the task ends, so they must not be touched
 * while a load is running.
 */
public class Apostar21Activity  extends AppCompatActivity {
    private ProgressDialog pDialog;
    /**
     * The loader that is currently running, kept so onDestroy can cancel it.
     */
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    /**
     * Reused by all three SOAP calls, so it only holds a given call's response between that call's
     * transport.call and the end of its parsing loop.
     */
    private SoapObject resultObject;
    /**
     * Values from the launching intent. They are forwarded unchanged to the next screen, except
     * _direccionLlamada, which only decides the automatic step taken when exactly one track is
     * available.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private String _direccionLlamada;
    private LinearLayout lytsaldo;
    private TextView lbltitulo;
    private TextView txtsaldo;
    private TextView lblestadocarrera;
    private TextView txtcomposicion;
    private TextView txtimporte;
    private EditText txtvales;
    private String textoComposicion;
    private Button btnBKS;
    private Button btnasterisco;
    private Button btnbarra;
    private Button btnborrarcomposicion;
    private Button btncancelarjugada;
    private Button btnconfirmarjugada;
    private Button btnconfirmarvales;
    private Button btnguion;
    private Button btnhipodromo1;
    private Button btnhipodromo2;
    private Button btnhipodromo3;
    private Button btnhipodromo4;
    private Button btnhipodromo5;
    private Button btnhipodromo6;
    private Button btnhipodromo7;
    private Button btnhipodromo8;
    private Button btnhipodromo9;
    private Button btnhipodromo10;
    private Button btnhipodromo11;
    private Button btnhipodromo12;
    private Button btnhipodromo13;
    private Button btnhipodromo14;
    private Button btnhipodromo15;
    private Button btnsalir;
    /**
     * Current selection. GetDatosSP sets hipodromo to 0, the loop in GetOrigenDatosFinal
     * overwrites these fields per record, and each button click sets them to that button's track
     * before SiguienteActividad sends them.
     */
    private int hipodromo = 0;
    private String hipodromoDescripcion = "";
    private int carreraActual = 0;
    private int cantidadCarreras = 0;
    private String estadoCarrera = "";
    /**
     * Count of tracks accepted so far while building the buttons; the value k after an add selects
     * button k.
     */
    private int pos = 0;
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Tracks that passed the Util.aAH filter, in server order; entry i backs button i+1, which is
     * why the click listeners index it with a fixed number.
     */
    private ArrayList<Clases.GetDatosSP_Result> aHipodromos = new ArrayList<>();
    private ValidarComposicion validarComposicion = new ValidarComposicion();
    private int id = 0;
    private String estadoHipodromo = "";
    private int validate = 0;
    private int carrera = 0;
    private String apuesta = "";
    private String caballo = "";
    private double valorApuesta = 0;
    private double valorMinimoVales = 0;
    private double valorMaximoVales = 0;
    private double porcentajeApuesta = 0;
    private int composicionCantidad = 0;
    private String boletoFull = "";
    private double saldoCuenta = 0;
    private String tipoUsuario = "";
    /**
     * Replaced by an empty array when its SOAP call fails, so GetOrigenDatosFinal can rely on
     * length checks rather than null checks.
     */
    private Clases.GetDatosSP_Result[] lstDatos;
    /**
     * Live-stream records searched by SiguienteActividad for the chosen track; set to an empty
     * array on failure.
     */
    private Clases.GetHipodromosTransmisionEnVivoSP_Result[] lstGetHipodromosTransmisionEnVivoSP_Result;
    private Clases.GetHipodromosSP_Result[] lstHipodromos;
    /**
     * Account records; only the first one's Saldo is used.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetCaballosReunionSP_Result[] lstCaballosReunion;
    private boolean cargaInicialDatos = true;
    private boolean cargaInicialCarreras = true;
    private boolean cargaInicialApuestas = true;
    private boolean cargaInicialCaballos = true;
    /**
     * cargarDatos and cargarCuenta choose which SOAP calls GetOrigenDatos makes and which checks
     * GetOrigenDatosFinal runs. The timer refresh sets cargarCuenta to false, so the balance is
     * loaded only once.
     */
    private boolean cargarDatos = false;
    private boolean cargarApuestas = false;
    private boolean cargarCuenta = false;
    /**
     * Set only when GetCuentasSP throws. It tells a failed account query apart from a user who has
     * no account when the account list is empty.
     */
    private boolean errorCuentas = false;
    private boolean cargarCarreras = false;
    private boolean cargarCaballos = false;
    /**
     * The running refresh countdown, or null. Each place that starts one cancels the previous one
     * first, so at most one exists.
     */
    private CountDownTimer contadorTimer = null;
    /**
     * True when a countdown was cancelled by onStop or refused by ContadorTimer while the activity
     * was stopped, so onStart knows to start it again.
     */
    private boolean contadorPausado = false;
    /**
     * True between onStop and onStart; ContadorTimer checks it so a load that finishes while the
     * screen is hidden does not start a countdown.
     */
    private boolean detenido = false;
    /**
     * Live-stream URL and video code for the chosen track, or empty strings when no record matches
     * it.
     */
    private String urlTransmisionEnVivo;
    private String videoCodeYoutubeTransmisionEnVivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry these extras; they are read before super.onCreate and
        // before the layout exists.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar21);

        // Clears the selection fields so nothing from an earlier state leaks into the first load.
        hipodromo = 0;
        carreraActual = 0;
        cantidadCarreras = 0;

        // Configuración para que los decimales se separen con coma y los miles con punto
        Util.simbolo = new DecimalFormatSymbols();
        // With these symbols 1234.5 formats as "$ 1.234,50" with the currency pattern and as
        // "1.234,50" without it.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        //Obtiene el archivo strings la palabra deseada según el idioma
        LogTAG = getResources().getString(R.string.LogTAG);

        // The user type stored in the "Parametros" preferences. It is empty when missing, and then
        // neither the hide rule below nor the balance rule in GetOrigenDatosFinal applies.
        SharedPreferences tipoU = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuario = tipoU.getString("TipoUsuario", "");

        lytsaldo = (LinearLayout) findViewById(R.id.lytSaldo);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        btnhipodromo1 = (Button) findViewById(R.id.btnHipodromo1);
        btnhipodromo2 = (Button) findViewById(R.id.btnHipodromo2);
        btnhipodromo3 = (Button) findViewById(R.id.btnHipodromo3);
        btnhipodromo4 = (Button) findViewById(R.id.btnHipodromo4);
        btnhipodromo5 = (Button) findViewById(R.id.btnHipodromo5);
        btnhipodromo6 = (Button) findViewById(R.id.btnHipodromo6);
        btnhipodromo7 = (Button) findViewById(R.id.btnHipodromo7);
        btnhipodromo8 = (Button) findViewById(R.id.btnHipodromo8);
        btnhipodromo9 = (Button) findViewById(R.id.btnHipodromo9);
        btnhipodromo10 = (Button) findViewById(R.id.btnHipodromo10);
        btnhipodromo11 = (Button) findViewById(R.id.btnHipodromo11);
        btnhipodromo12 = (Button) findViewById(R.id.btnHipodromo12);
        btnhipodromo13 = (Button) findViewById(R.id.btnHipodromo13);
        btnhipodromo14 = (Button) findViewById(R.id.btnHipodromo14);
        btnhipodromo15 = (Button) findViewById(R.id.btnHipodromo15);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        lbltitulo.setText("Hipódromos");

        // For this user type the balance row is disabled and hidden; INVISIBLE keeps the space it
        // takes in the layout.
        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // Each hipodromo button copies one entry of aHipodromos into the selection fields and
        // moves on. Button n reads index n-1, which exists only when at least n tracks were
        // accepted; GetOrigenDatosFinal makes visible only the buttons that have an entry. The
        // click stores DescripcionCorta, while the button label shows the full Descripcion.
        btnhipodromo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(0).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(0).DescripcionCorta;
                carreraActual = aHipodromos.get(0).CarreraActual;
                cantidadCarreras = aHipodromos.get(0).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(1).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(1).DescripcionCorta;
                carreraActual = aHipodromos.get(1).CarreraActual;
                cantidadCarreras = aHipodromos.get(1).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(2).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(2).DescripcionCorta;
                carreraActual = aHipodromos.get(2).CarreraActual;
                cantidadCarreras = aHipodromos.get(2).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(3).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(3).DescripcionCorta;
                carreraActual = aHipodromos.get(3).CarreraActual;
                cantidadCarreras = aHipodromos.get(3).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(4).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(4).DescripcionCorta;
                carreraActual = aHipodromos.get(4).CarreraActual;
                cantidadCarreras = aHipodromos.get(4).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(5).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(5).DescripcionCorta;
                carreraActual = aHipodromos.get(5).CarreraActual;
                cantidadCarreras = aHipodromos.get(5).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(6).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(6).DescripcionCorta;
                carreraActual = aHipodromos.get(6).CarreraActual;
                cantidadCarreras = aHipodromos.get(6).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(7).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(7).DescripcionCorta;
                carreraActual = aHipodromos.get(7).CarreraActual;
                cantidadCarreras = aHipodromos.get(7).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(8).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(8).DescripcionCorta;
                carreraActual = aHipodromos.get(8).CarreraActual;
                cantidadCarreras = aHipodromos.get(8).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(9).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(9).DescripcionCorta;
                carreraActual = aHipodromos.get(9).CarreraActual;
                cantidadCarreras = aHipodromos.get(9).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(10).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(10).DescripcionCorta;
                carreraActual = aHipodromos.get(10).CarreraActual;
                cantidadCarreras = aHipodromos.get(10).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(11).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(11).DescripcionCorta;
                carreraActual = aHipodromos.get(11).CarreraActual;
                cantidadCarreras = aHipodromos.get(11).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(12).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(12).DescripcionCorta;
                carreraActual = aHipodromos.get(12).CarreraActual;
                cantidadCarreras = aHipodromos.get(12).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(13).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(13).DescripcionCorta;
                carreraActual = aHipodromos.get(13).CarreraActual;
                cantidadCarreras = aHipodromos.get(13).CantidadCarreras;
                SiguienteActividad();
            }
        });
        btnhipodromo15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hipodromo = aHipodromos.get(14).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(14).DescripcionCorta;
                carreraActual = aHipodromos.get(14).CarreraActual;
                cantidadCarreras = aHipodromos.get(14).CantidadCarreras;
                SiguienteActividad();
            }
        });
        // Leaves through SalirActividad so the refresh countdown is cancelled before finishing.
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        // The first load fetches both the track list and the account, so the balance and the track
        // list are checked together.
        cargarDatos = true;
        cargarCuenta = true;
        progressTask("GetOrigenDatos");

    }

    @Override
    protected void onStart(){
        super.onStart();
        detenido = false;
        if (contadorPausado) {
            contadorPausado = false;
            ContadorTimer(20*1000,1000);
        }
        Log.i(TAG, LogTAG +"onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG +"onResume()");
    }

    @Override
    protected void onStop() {
        // detenido is set first so that a load finishing after this point does not start a new
        // countdown; the cancelled one is marked paused so onStart restarts it.
        detenido = true;
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
            contadorPausado = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
        }
        if (taskGetOrigenDatos != null) {
            taskGetOrigenDatos.cancel(true);
        }
        // A progress dialog still showing when the activity is destroyed would leak its window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; SalirActividad then also cancels the countdown so a pending
        // refresh cannot fire afterwards.
        super.onBackPressed();
        SalirActividad();
        Log.i(TAG, LogTAG+"onBackPressed()");
    }

    /**
     * A fresh ProgressDialog is created on each call because AsyncGetOrigenDatos.onPreExecute
     * configures and shows pDialog. Only the "GetOrigenDatos" name starts a task; any other name
     * creates the dialog and does nothing more.
     */
    private void progressTask(String _whoTask) {

        pDialog = new ProgressDialog(this);

        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    /**
     * Runs on the background thread. Each SOAP method catches its own exceptions, so one failed
     * call does not stop the others, and its array is left empty for GetOrigenDatosFinal to
     * report.
     */
    private void GetOrigenDatos() {

        if (cargarDatos) {
            GetDatosSP();
            GetHipodromosTransmisionEnVivoSP();
        }
        if (cargarCuenta) {
            GetCuentasSP();
        }
    }

    /**
     * Builds lstDatos and the parallel lstHipodromos from one SOAP response, with one element per
     * property of the response. A failure anywhere (network, cast or parse) leaves lstDatos as an
     * empty array, which GetOrigenDatosFinal reports as no track enabled.
     */
    private void GetDatosSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetDatosSP";
            String METHOD_NAME = "GetDatosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            // These fields double as request parameters, so this call also resets the activity's
            // current selection to hipodromo 0.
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
            // dotNet makes ksoap2 encode the request the way .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // A response that is not a SoapObject throws ClassCastException here, and the catch
            // below then empties the list.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstDatos = new Clases.GetDatosSP_Result[resultObject.getPropertyCount()];
            lstHipodromos = new Clases.GetHipodromosSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstDatos.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetDatosSP_Result datos = new Clases.GetDatosSP_Result();
                // Integer.parseInt throws on a non-numeric value, so one bad record discards the
                // whole list through the catch.
                datos.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                datos.Error = pii.getPrimitiveProperty("Error").toString();
                datos.IdDatos = Integer.parseInt(pii.getPrimitiveProperty("IdDatos").toString());
                datos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                datos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                datos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                datos.CantidadCarreras = Integer.parseInt(pii.getPrimitiveProperty("CantidadCarreras").toString());
                datos.CarreraActual = Integer.parseInt(pii.getPrimitiveProperty("CarreraActual").toString());
                datos.EstadoCarrera = pii.getPrimitiveProperty("EstadoCarrera").toString();

                lstDatos[i] = datos;

                // This local named hipodromo hides the int field of the same name inside the loop,
                // so the field is not changed here.
                Clases.GetHipodromosSP_Result hipodromo = new Clases.GetHipodromosSP_Result();
                hipodromo.Id = 0;
                hipodromo.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                hipodromo.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                hipodromo.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                hipodromo.DividendosOperar = "";
                hipodromo.DividendosTipo = "";

                lstHipodromos[i] = hipodromo;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetDatosSP) -> " + lstDatos.length);
        } catch (Exception ex) {
            lstDatos = new Clases.GetDatosSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Loads the live-stream records that SiguienteActividad later matches against the chosen track
     * by the Hipodromo number. On any failure the array is empty, and the next screen then gets
     * empty URL and video code.
     */
    private void GetHipodromosTransmisionEnVivoSP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/GetHipodromosTransmisionEnVivoSP";
            String METHOD_NAME = "GetHipodromosTransmisionEnVivoSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("idHipodromo", 0);
            Request.addProperty("hipodromo", 0);
            Request.addProperty("activo", "Si");
            Request.addProperty("orderBy", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstGetHipodromosTransmisionEnVivoSP_Result = new Clases.GetHipodromosTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstGetHipodromosTransmisionEnVivoSP_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetHipodromosTransmisionEnVivoSP_Result reg = new Clases.GetHipodromosTransmisionEnVivoSP_Result();

                reg.IdTransmisionEnVivo = Integer.parseInt(pii.getPrimitiveProperty("IdTransmisionEnVivo").toString());
                reg.Descripcion1TransmisionEnVivo = pii.getPrimitiveProperty("Descripcion1TransmisionEnVivo").toString();
                reg.Descripcion2TransmisionEnVivo = pii.getPrimitiveProperty("Descripcion2TransmisionEnVivo").toString();
                reg.Descripcion3TransmisionEnVivo = pii.getPrimitiveProperty("Descripcion3TransmisionEnVivo").toString();
                reg.UrlTransmisionEnVivo = pii.getPrimitiveProperty("UrlTransmisionEnVivo").toString();
                reg.ActivoTransmisionEnVivo = pii.getPrimitiveProperty("ActivoTransmisionEnVivo").toString();
                reg.VideoCodeYoutubeTransmisionEnVivo = pii.getPrimitiveProperty("VideoCodeYoutubeTransmisionEnVivo").toString();
                reg.IdHipodromo = Integer.parseInt(pii.getPrimitiveProperty("IdHipodromo").toString());
                reg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                reg.DescripcionHipodromo = pii.getPrimitiveProperty("DescripcionHipodromo").toString();
                reg.DescripcionCortaHipodromo = pii.getPrimitiveProperty("DescripcionCortaHipodromo").toString();
                reg.DividendosOperarHipodromo = pii.getPrimitiveProperty("DividendosOperarHipodromo").toString();
                reg.DividendosTipoHipodromo = pii.getPrimitiveProperty("DividendosTipoHipodromo").toString();

                lstGetHipodromosTransmisionEnVivoSP_Result[i] = reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetHipodromosTransmisionEnVivoSP) -> " + lstGetHipodromosTransmisionEnVivoSP_Result.length);
        } catch (Exception ex) {
            lstGetHipodromosTransmisionEnVivoSP_Result = new Clases.GetHipodromosTransmisionEnVivoSP_Result[0];
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Looks up the account by user name, with identificacion sent as null. On failure lstCuentas
     * is empty and errorCuentas is set, which changes the message shown by GetOrigenDatosFinal.
     */
    private void GetCuentasSP() {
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
                // Double.parseDouble expects a '.' decimal separator, so Saldo must arrive in that
                // form. The ',' setting in Util.simbolo only affects display.
                cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());

                lstCuentas[i] = cuentas;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        } catch (Exception ex) {
            lstCuentas = new Clases.GetCuentasSP_Result[0];
            errorCuentas = true;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after the load. The data checks come first and the account checks
     * second, so when both fail the account message is the one shown, because it is assigned
     * later. Any failure ends in a dialog that closes the activity.
     */
    private void GetOrigenDatosFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

        if (cargarDatos) {
            // An empty list covers both a failed call and a response with no records.
            if (lstDatos.length == 0) {
                ok = false;
                mensajeMostrar = "No hay hipódromo habilitado";
            } else if (lstDatos[0].ErrorCode == 1) {
                ok = false;
                mensajeMostrar = lstDatos[0].Error;
            }
        }

        if (cargarCuenta) {
            // Only runs when the account was loaded. On a timer refresh saldoCuenta keeps the
            // value from the first load, and txtsaldo is refreshed with it.
            saldoCuenta = 0;
            if (lstCuentas.length > 0) {
                saldoCuenta = lstCuentas[0].Saldo;
            }
            if (lstCuentas.length == 0) {
                ok = false;
                mensajeMostrar = errorCuentas ? "No se pudo consultar la cuenta. Intente nuevamente." : "Ud. no posee una cuenta en el sistema";
            } else {
                // The balance rule applies only to "Usuario Móvil". For example, a balance of 0
                // gives "Saldo insuficiente para apostar. (Saldo: $ 0,00)" and the screen closes
                // once the dialog is accepted.
                if (saldoCuenta <= 0 && tipoUsuario.equalsIgnoreCase("Usuario Móvil")) {
                    ok = false;
                    mensajeMostrar = "Saldo insuficiente para apostar. (Saldo: " + Util.formatoDecimalConMoneda.format(saldoCuenta) + ")";
                }
            }
        }

        if (ok) {

            txtsaldo.setText(Util.formatoDecimalConMoneda.format(saldoCuenta));

            // The button list is rebuilt from scratch on every load: all fifteen buttons are
            // hidden, then one is shown per accepted track in order.
            pos = 0;
            aHipodromos.clear();
            hipodromo = 0;
            hipodromoDescripcion = "";

            btnhipodromo1.setVisibility(View.GONE);
            btnhipodromo2.setVisibility(View.GONE);
            btnhipodromo3.setVisibility(View.GONE);
            btnhipodromo4.setVisibility(View.GONE);
            btnhipodromo5.setVisibility(View.GONE);
            btnhipodromo6.setVisibility(View.GONE);
            btnhipodromo7.setVisibility(View.GONE);
            btnhipodromo8.setVisibility(View.GONE);
            btnhipodromo9.setVisibility(View.GONE);
            btnhipodromo10.setVisibility(View.GONE);
            btnhipodromo11.setVisibility(View.GONE);
            btnhipodromo12.setVisibility(View.GONE);
            btnhipodromo13.setVisibility(View.GONE);
            btnhipodromo14.setVisibility(View.GONE);
            btnhipodromo15.setVisibility(View.GONE);

            for (int i = 0; i < lstDatos.length; i++) {
                // These fields are overwritten for each record, so after the loop they hold the
                // last record's values until a click replaces them.
                hipodromo = lstDatos[i].Hipodromo;
                hipodromoDescripcion = lstDatos[i].Descripcion;
                carreraActual = lstDatos[i].CarreraActual;
                cantidadCarreras = lstDatos[i].CantidadCarreras;
                estadoCarrera = lstDatos[i].EstadoCarrera;

                //Verifica si el hipódromo está con permiso de apostar.
                Util.ok = true;

                // With an empty Util.aAH the loop body never runs, so Util.ok stays true and every
                // track passes. Otherwise a track passes only if its number is in the list;
                // setting n to the size ends the loop at the first match. Example: aAH = [3, 7]
                // and hipodromo 7 give false at n=0, then true at n=1.
                for (int n = 0; n < Util.aAH.size(); n++) {
                    Util.ok = false;
                    if (hipodromo == Util.aAH.get(n)) {
                        Util.ok = true;
                        n = Util.aAH.size();
                    }
                }

                if (Util.ok == true) {
                    // A separate copy is stored in aHipodromos, so the buttons keep their data
                    // even if lstDatos is replaced by a later refresh.
                    Clases.GetDatosSP_Result oReg = new Clases.GetDatosSP_Result();
                    oReg.ErrorCode = lstDatos[i].ErrorCode;
                    oReg.Error = lstDatos[i].Error;
                    oReg.IdDatos = lstDatos[i].IdDatos;
                    oReg.Hipodromo = lstDatos[i].Hipodromo;
                    oReg.Descripcion = lstDatos[i].Descripcion;
                    oReg.DescripcionCorta = lstDatos[i].DescripcionCorta;
                    oReg.CantidadCarreras = lstDatos[i].CantidadCarreras;
                    oReg.CarreraActual = lstDatos[i].CarreraActual;
                    oReg.EstadoCarrera = lstDatos[i].EstadoCarrera;

                    aHipodromos.add(oReg);

                    pos = pos + 1;

                    // Label example: Descripcion "X", carreraActual 5, estadoCarrera "E" and
                    // cantidadCarreras 12 give "X\n5ª (E) (12)". A track accepted beyond the
                    // fifteenth is still added to aHipodromos but gets no button.
                    if (pos == 1) {
                        btnhipodromo1.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo1.setVisibility(View.VISIBLE);
                    }
                    if (pos == 2){
                        btnhipodromo2.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo2.setVisibility(View.VISIBLE);
                    }
                    if (pos == 3){
                        btnhipodromo3.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo3.setVisibility(View.VISIBLE);
                    }
                    if (pos == 4){
                        btnhipodromo4.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo4.setVisibility(View.VISIBLE);
                    }
                    if (pos == 5){
                        btnhipodromo5.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo5.setVisibility(View.VISIBLE);
                    }
                    if (pos == 6){
                        btnhipodromo6.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo6.setVisibility(View.VISIBLE);
                    }
                    if (pos == 7){
                        btnhipodromo7.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo7.setVisibility(View.VISIBLE);
                    }
                    if (pos == 8){
                        btnhipodromo8.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo8.setVisibility(View.VISIBLE);
                    }
                    if (pos == 9){
                        btnhipodromo9.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo9.setVisibility(View.VISIBLE);
                    }
                    if (pos == 10){
                        btnhipodromo10.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo10.setVisibility(View.VISIBLE);
                    }
                    if (pos == 11){
                        btnhipodromo11.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo11.setVisibility(View.VISIBLE);
                    }
                    if (pos == 12){
                        btnhipodromo12.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo12.setVisibility(View.VISIBLE);
                    }
                    if (pos == 13){
                        btnhipodromo13.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo13.setVisibility(View.VISIBLE);
                    }
                    if (pos == 14){
                        btnhipodromo14.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo14.setVisibility(View.VISIBLE);
                    }
                    if (pos == 15){
                        btnhipodromo15.setText(hipodromoDescripcion + "\n" +
                                carreraActual + "ª (" + estadoCarrera + ")" +
                                " (" + cantidadCarreras + ")" );
                        btnhipodromo15.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Tracks may exist and still all be filtered out by Util.aAH, which ends in the same
            // message and closes the screen.
            if (aHipodromos.size() == 0) {
                mensajeMostrar = "No hay hipódromo habilitado";
                MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            } else {

                // With "->" and a single track the screen moves straight on to it; with "<-" and a
                // single track it closes instead. With more than one track a 20-second refresh
                // countdown starts. Any other value shows the buttons with no countdown.
                if (_direccionLlamada.equalsIgnoreCase("->")) {
                    if (aHipodromos.size() == 1) {
                        btnhipodromo1.performClick();
                    } else {
                        // The old countdown is cancelled before a new one starts, so refreshes
                        // never overlap.
                        if (contadorTimer != null) {
                            contadorTimer.cancel();
                            contadorTimer = null;
                        }
                        ContadorTimer(20*1000,1000);
                    }
                } else {
                    if (_direccionLlamada.equalsIgnoreCase("<-")) {
                        if (aHipodromos.size() == 1) {
                            btnsalir.performClick();
                        } else {
                            if (contadorTimer != null) {
                                contadorTimer.cancel();
                                contadorTimer = null;
                            }
                            ContadorTimer(20*1000,1000);
                        }
                    }
                }
            }
        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * The dialog cannot be dismissed without pressing the button, and _finActivity decides whether
     * pressing it closes the activity; both shown callers pass true.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            SalirActividad();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * onPreExecute shows the spinner on the UI thread, doInBackground runs the SOAP calls, and
     * onPostExecute hands the results to GetOrigenDatosFinal.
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
            // The spinner cannot be cancelled, so the user waits until the calls finish or fail.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                GetOrigenDatos();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                // The spinner is dismissed before GetOrigenDatosFinal because that method may open
                // its own dialog or move to another screen.
                pDialog.dismiss();
                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() { }
    }

    /**
     * The countdown is cancelled before finish so a pending refresh cannot start a load on a
     * finishing activity.
     */
    private void SalirActividad() {
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
        }
        finish();
    }

    /**
     * Cancels the refresh, finds the first live-stream record whose Hipodromo equals the selected
     * track (empty strings when none matches), saves it to preferences and opens the next screen
     * with the selection. finish removes this screen, so going back does not return to it.
     */
    private void SiguienteActividad(){
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
        }

        urlTransmisionEnVivo = "";
        videoCodeYoutubeTransmisionEnVivo ="";

        for (int i = 0; i < lstGetHipodromosTransmisionEnVivoSP_Result.length; i++) {
            if (lstGetHipodromosTransmisionEnVivoSP_Result[i].Hipodromo == hipodromo) {
                urlTransmisionEnVivo = lstGetHipodromosTransmisionEnVivoSP_Result[i].UrlTransmisionEnVivo;
                videoCodeYoutubeTransmisionEnVivo = lstGetHipodromosTransmisionEnVivoSP_Result[i].VideoCodeYoutubeTransmisionEnVivo;
                break;
            }
        }

        // Saved before startActivity so the preferences already hold these values when the next
        // screen starts.
        GrabarParametros();

        Intent frm = new Intent(this, Apostar22Activity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", hipodromo);
        frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
        frm.putExtra("_carreraActual", carreraActual);
        frm.putExtra("_cantidadCarreras", cantidadCarreras);
        frm.putExtra("_saldoCuenta", saldoCuenta);
        frm.putExtra("_urlTransmisionEnVivo", urlTransmisionEnVivo);
        frm.putExtra("_videoCodeYoutubeTransmisionEnVivo", videoCodeYoutubeTransmisionEnVivo);
        startActivity(frm);
        finish();
    }

    /**
     * Records this screen as the last betting screen along with the stream data. commit writes
     * synchronously, so the values are stored before the next activity starts.
     */
    private void  GrabarParametros() {
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefeParametros.edit();
        editor.putString("ApostarXXActivity", "Apostar21Activity");
        editor.putString("UrlTransmisionEnVivo", urlTransmisionEnVivo);
        editor.putString("VideoCodeYoutubeTransmisionEnVivo", videoCodeYoutubeTransmisionEnVivo);
        editor.commit();
    }

    /**
     * mseg is the total wait and cada the tick interval; the ticks do nothing, so only onFinish
     * matters. Callers pass 20*1000 = 20000 ms.
     */
    private void ContadorTimer(final long mseg, final long cada) {
        // Stopped: the countdown starts again in onStart.
        if (detenido) {
            contadorPausado = true;
            return;
        }
        contadorTimer = new CountDownTimer(mseg, cada) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // al finalizar el tiempo vuelve a cargar los datos de los hipódromos
                contadorTimer = null;
                // The refresh reloads only the track data, keeping the first balance. Its
                // GetOrigenDatosFinal starts a new countdown when several tracks remain, so the
                // list refreshes about every 20 seconds plus the load time.
                cargarDatos = true;
                cargarCuenta = false;
                progressTask("GetOrigenDatos");
            }
        }.start();
    }

}
