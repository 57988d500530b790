/*
 * Lists the racecourses that a SOAP web service returns and lets the user pick one to continue
 * betting. onCreate wires up fifteen fixed buttons and starts AsyncGetOrigenDatos. Its background
 * step runs GetOrigenDatos, which calls GetDatosSP and, when cargarCuenta is set, GetCuentasSP,
 * storing the results in lstDatos and lstCuentas. GetOrigenDatosFinal then checks those arrays on
 * the UI thread before filling aHipodromos and labelling the buttons. Picking a button copies that
 * entry into the selection fields and opens Apostar2vlActivity, while leaving opens
 * Apostar0Activity. When several racecourses are shown, a 20-second countdown reloads only the
 * racecourse data; it is paused in onStop and started again in onStart.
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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen state lives in fields shared by the UI thread and the AsyncTask background step. The two
 * threads use them in turn, because GetOrigenDatosFinal only runs from onPostExecute after the
 * background calls have returned.
 */
public class Apostar1Activity extends AppCompatActivity {

    // Inicializo variables de comunicación
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    /**
     * _direccionLlamada is compared with "->" and "<-" in GetOrigenDatosFinal; any other value
     * shows the list with no automatic navigation and no countdown.
     */
    private String _direccionLlamada;

    private LinearLayout lytsaldo;
    private TextView txtsaldo;
    private TextView lbltitulo;
    private Button btncancelarjugada;
    private Button btnconfirmarjugada;
    private Button btnsalir;
    /**
     * Button n shows the n-th entry of aHipodromos and reads index n-1 of that list when clicked.
     */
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

    /**
     * These four fields are the selection handed to Apostar2vlActivity. A button click overwrites
     * them with its aHipodromos entry just before SiguienteActividad reads them.
     */
    private int hipodromo = 0;
    private String hipodromoDescripcion = "";
    private int carreraActual = 0;
    private int cantidadCarreras = 0;
    private String estadoCarrera = "";
    /**
     * Counts the racecourses accepted so far in the current GetOrigenDatosFinal pass and decides
     * which button gets the next label; for example, the third accepted row sets pos to 3 and
     * fills btnhipodromo3.
     */
    private int pos = 0;

    /**
     * GetDatosSP and GetCuentasSP both overwrite this response. They run one after the other
     * inside GetOrigenDatos, so each finishes parsing before the next call replaces it.
     */
    private SoapObject resultObject;

    private ProgressDialog pDialog;
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Holds the filtered copy of lstDatos in button order. It is cleared and rebuilt on every load
     * that passes the checks.
     */
    private ArrayList<Clases.GetDatosSP_Result> aHipodromos = new ArrayList<Clases.GetDatosSP_Result>();


    private AsyncGetOrigenDatos taskGetOrigenDatos;

    /**
     * The background calls fill these arrays. A failed call keeps the previous contents, which are
     * null before the first successful call.
     */
    private Clases.GetDatosSP_Result[] lstDatos;
    private Clases.GetHipodromosSP_Result[] lstHipodromos;
    private Clases.GetCaballosReunionSP_Result[] lstCaballosReunion;
    private Clases.GetCuentasSP_Result[] lstCuentas;

    /**
     * These flags choose which service calls GetOrigenDatos makes and which checks
     * GetOrigenDatosFinal applies. The first load sets both; a countdown reload sets only
     * cargarDatos.
     */
    private boolean cargarDatos;
    private boolean cargarCuenta;
    /**
     * Set when GetCuentasSP threw. It lets an empty account list be reported as a failed query
     * rather than as having no account.
     */
    private boolean errorCuentas = false;

    private boolean cargarCarreras;
    private boolean cargarApuestas;
    private boolean cargarCaballos;

    private ValidarComposicion validarComposicion = new ValidarComposicion();

    private String textoComposicion;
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

    private boolean cargaInicialDatos = true;
    private boolean cargaInicialCarreras = true;
    private boolean cargaInicialApuestas = true;
    private boolean cargaInicialCaballos = true;

    private Button btnborrarcomposicion;
    private Button btnconfirmarvales;
    private Button btnbarra;
    private Button btnguion;
    private Button btnasterisco;
    private Button btnBKS;
    private EditText txtvales;
    private TextView txtcomposicion;
    private TextView lblestadocarrera;
    private TextView txtimporte;
    /**
     * Non-null only while a countdown runs. Every path that leaves the screen cancels it first, so
     * no reload fires after navigation.
     */
    private CountDownTimer contadorTimer = null;
    /**
     * Records that a countdown was running, or was requested, while the activity was stopped;
     * onStart then starts a fresh 20-second countdown.
     */
    private boolean contadorPausado = false;
    /**
     * True between onStop and onStart, and ContadorTimer will not start a timer while it is set.
     */
    private boolean detenido = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The connection number, title, user and call direction arrive as intent extras and stay
        // fixed for the life of the activity; SalirActividad and SiguienteActividad pass the first
        // three on unchanged.
        Bundle inIntent = getIntent().getExtras();

        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apostar1);

        // Inicializo variables
        hipodromo = 0;
        carreraActual = 0;
        cantidadCarreras = 0;

        // Defino mi formato de decimal
        Util.simbolo = new DecimalFormatSymbols();
        // With comma decimals and dot grouping, 1234.5 formats as "$ 1.234,50" with the currency
        // pattern and as "1.234,50" without it. The formatters are static in Util and are replaced
        // each time this activity is created.
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences prefer = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        // TipoUsuario changes the behavior: "Terminal Móvil" hides the balance panel, and "Usuario
        // Móvil" is refused in GetOrigenDatosFinal when its balance is zero or less.
        tipoUsuario = prefer.getString("TipoUsuario", "");

        lytsaldo = (LinearLayout)findViewById(R.id.lytSaldo);
        txtsaldo = (TextView)findViewById(R.id.txtSaldo);
        lbltitulo = (TextView)findViewById(R.id.lblTitulo);
        btnhipodromo1 = (Button)findViewById(R.id.btnHipodromo1);
        btnhipodromo2 = (Button)findViewById(R.id.btnHipodromo2);
        btnhipodromo3 = (Button)findViewById(R.id.btnHipodromo3);
        btnhipodromo4 = (Button)findViewById(R.id.btnHipodromo4);
        btnhipodromo5 = (Button)findViewById(R.id.btnHipodromo5);
        btnhipodromo6 = (Button)findViewById(R.id.btnHipodromo6);
        btnhipodromo7 = (Button)findViewById(R.id.btnHipodromo7);
        btnhipodromo8 = (Button)findViewById(R.id.btnHipodromo8);
        btnhipodromo9 = (Button)findViewById(R.id.btnHipodromo9);
        btnhipodromo10 = (Button)findViewById(R.id.btnHipodromo10);
        btnhipodromo11 = (Button)findViewById(R.id.btnHipodromo11);
        btnhipodromo12 = (Button)findViewById(R.id.btnHipodromo12);
        btnhipodromo13 = (Button)findViewById(R.id.btnHipodromo13);
        btnhipodromo14 = (Button)findViewById(R.id.btnHipodromo14);
        btnhipodromo15 = (Button)findViewById(R.id.btnHipodromo15);
        btnsalir = (Button)findViewById(R.id.btnSalir);

        lbltitulo.setText("Hipódromos");

        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }


        // GetOrigenDatosFinal makes this button visible only after adding index 0 to aHipodromos.
        // The label shows Descripcion, but DescripcionCorta is what gets passed on.
        btnhipodromo1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(0).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(0).DescripcionCorta;
                carreraActual = aHipodromos.get(0).CarreraActual;
                cantidadCarreras = aHipodromos.get(0).CantidadCarreras;

                SiguienteActividad();
            }
        });

        // Each later button follows the same pattern, reading the entry whose index is one less
        // than its number.
        btnhipodromo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(1).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(1).DescripcionCorta;
                carreraActual = aHipodromos.get(1).CarreraActual;
                cantidadCarreras = aHipodromos.get(1).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(2).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(2).DescripcionCorta;
                carreraActual = aHipodromos.get(2).CarreraActual;
                cantidadCarreras = aHipodromos.get(2).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(3).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(3).DescripcionCorta;
                carreraActual = aHipodromos.get(3).CarreraActual;
                cantidadCarreras = aHipodromos.get(3).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(4).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(4).DescripcionCorta;
                carreraActual = aHipodromos.get(4).CarreraActual;
                cantidadCarreras = aHipodromos.get(4).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(5).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(5).DescripcionCorta;
                carreraActual = aHipodromos.get(5).CarreraActual;
                cantidadCarreras = aHipodromos.get(5).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(6).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(6).DescripcionCorta;
                carreraActual = aHipodromos.get(6).CarreraActual;
                cantidadCarreras = aHipodromos.get(6).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(7).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(7).DescripcionCorta;
                carreraActual = aHipodromos.get(7).CarreraActual;
                cantidadCarreras = aHipodromos.get(7).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(8).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(8).DescripcionCorta;
                carreraActual = aHipodromos.get(8).CarreraActual;
                cantidadCarreras = aHipodromos.get(8).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(9).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(9).DescripcionCorta;
                carreraActual = aHipodromos.get(9).CarreraActual;
                cantidadCarreras = aHipodromos.get(9).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(10).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(10).DescripcionCorta;
                carreraActual = aHipodromos.get(10).CarreraActual;
                cantidadCarreras = aHipodromos.get(10).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(11).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(11).DescripcionCorta;
                carreraActual = aHipodromos.get(11).CarreraActual;
                cantidadCarreras = aHipodromos.get(11).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(12).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(12).DescripcionCorta;
                carreraActual = aHipodromos.get(12).CarreraActual;
                cantidadCarreras = aHipodromos.get(12).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(13).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(13).DescripcionCorta;
                carreraActual = aHipodromos.get(13).CarreraActual;
                cantidadCarreras = aHipodromos.get(13).CantidadCarreras;

                SiguienteActividad();
            }
        });

        btnhipodromo15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hipodromo = aHipodromos.get(14).Hipodromo;
                hipodromoDescripcion = aHipodromos.get(14).DescripcionCorta;
                carreraActual = aHipodromos.get(14).CarreraActual;
                cantidadCarreras = aHipodromos.get(14).CantidadCarreras;

                SiguienteActividad();
            }
        });


        // Leaving always goes back to Apostar0Activity through SalirActividad, which also stops
        // the countdown.
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SalirActividad();
            }
        });


        // The first load asks for both the racecourse data and the account, so the balance checks
        // run once when the screen opens.
        cargarDatos = true;
        cargarCuenta = true;

        progressTask("GetOrigenDatos");
    }

    @Override
    protected void onStart() {

        super.onStart();

        // detenido is cleared before the paused check so that ContadorTimer can start the new
        // countdown; the remaining time of the old countdown is not kept, and the new one runs the
        // full 20 seconds.
        detenido = false;
        if (contadorPausado) {
            contadorPausado = false;
            ContadorTimer(20000, 1000);
        }

        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {

        super.onResume();

        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    protected void onStop() {

        // Marks the activity as stopped and drops any running countdown, so no reload and no
        // dialog starts while the screen is not visible.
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
        // cancel(true) interrupts the background step. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so GetOrigenDatosFinal does not run on a destroyed activity.
        if (taskGetOrigenDatos != null) {
            taskGetOrigenDatos.cancel(true);
        }
        // The progress dialog is dismissed here as well, because onPostExecute will not dismiss it
        // for a task cancelled above.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super finishes this activity, and SalirActividad then still starts Apostar0Activity with
        // "<-", so Back opens that screen.
        super.onBackPressed();

        SalirActividad();

        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    private void progressTask(String _whoTask) {

        // A new dialog replaces pDialog on each call. onPreExecute configures and shows it, and
        // onPostExecute dismisses it.
        pDialog = new ProgressDialog(Apostar1Activity.this);

        // Only the name "GetOrigenDatos" is recognized; any other name creates the dialog and
        // starts nothing.
        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {

            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            // The listener does nothing, and the dialog is made non-cancelable below, so the user
            // cannot stop the load.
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

            // GetDatosSP and GetCuentasSP catch their own exceptions, so this try covers only
            // anything else GetOrigenDatos throws.
            try {

                GetOrigenDatos();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always true, so onPostExecute always dismisses the dialog and
            // evaluates the arrays, whatever the service calls did.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                pDialog.dismiss();

                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    public void GetOrigenDatos() {

        // The flags are read on the background thread. They were set on the UI thread before
        // execute, so their values are fixed for this run.
        if (cargarDatos) {
            GetDatosSP();
        }

        if (cargarCuenta) {
            GetCuentasSP();
        }
    }

    public void GetDatosSP() {

        try {

            String SOAP_ACTION = "http://tempuri.org/GetDatosSP";
            String METHOD_NAME = "GetDatosSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            // The request values are stored in fields. The field hipodromo is set to 0 here and
            // set to 0 again in GetOrigenDatosFinal before the list is built.
            hipodromo = 0;
            estadoHipodromo = "Habilitado";
            validate = 1;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", hipodromo);
            Request.addProperty("estadoHipodromo", estadoHipodromo);
            Request.addProperty("validate", validate);
            Request.addProperty("idEvento", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // The dotNet flag makes ksoap2 encode the request in the style that .NET ASMX services
            // expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // getResponse returns the result element; each child property is treated as one row
            // below.
            resultObject = (SoapObject)soapEnvelope.getResponse();
            // Parsing the response

            Clases.GetDatosSP_Result[] resultadoDatos = new Clases.GetDatosSP_Result[resultObject.getPropertyCount()];
            // lstHipodromos is built from the same rows as lstDatos, with Id and the dividend
            // fields set to fixed defaults.
            lstHipodromos = new Clases.GetHipodromosSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < resultadoDatos.length; i++) {

                // Each row is cast to SoapObject. A missing field or a non-numeric value throws,
                // which abandons the whole call and leaves lstDatos as it was.
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.GetDatosSP_Result datos = new Clases.GetDatosSP_Result();
                datos.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                datos.Error = pii.getPrimitiveProperty("Error").toString();
                datos.IdDatos = Integer.parseInt(pii.getPrimitiveProperty("IdDatos").toString());
                datos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                datos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                datos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                datos.CantidadCarreras = Integer.parseInt(pii.getPrimitiveProperty("CantidadCarreras").toString());
                datos.CarreraActual = Integer.parseInt(pii.getPrimitiveProperty("CarreraActual").toString());
                datos.EstadoCarrera = pii.getPrimitiveProperty("EstadoCarrera").toString();

                resultadoDatos[i] = datos;

                // Inside this loop the local hipodromo hides the int field of the same name.
                Clases.GetHipodromosSP_Result hipodromo = new Clases.GetHipodromosSP_Result();
                hipodromo.Id = 0;
                hipodromo.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                hipodromo.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                hipodromo.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                hipodromo.DividendosOperar = "";
                hipodromo.DividendosTipo = "";

                lstHipodromos[i] = hipodromo;
            }

            // lstDatos is assigned only after every row has parsed, so a failure part-way never
            // publishes a partial array.
            lstDatos = resultadoDatos;
            Log.i(TAG, LogTAG + "Registros devueltos por (GetDatosSP) -> " + lstDatos.length);
        }
        catch (Exception ex) {

            Log.e(TAG, LogTAG + "Error: " + ex.getMessage() );
        }
    }

    public void GetCuentasSP() {

        String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        String METHOD_NAME = "GetCuentasSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            // identificacion is sent as null; only the user name identifies the account in this
            // request.
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The same resultObject field that GetDatosSP used is reused here.
            resultObject = (SoapObject)soapEnvelope.getResponse();
            // Parsing the response

            Clases.GetCuentasSP_Result[] resultadoCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < resultadoCuentas.length; i++) {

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
                // Double.parseDouble expects a dot as decimal separator, unlike the comma format
                // this screen uses for display.
                cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());

                resultadoCuentas[i] = cuentas;
            }

            lstCuentas = resultadoCuentas;
            // A successful call clears errorCuentas, so an earlier failure does not affect how an
            // empty result is reported.
            errorCuentas = false;
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        }
        catch (Exception ex) {
            // On failure lstCuentas keeps its previous value. On the first load that value is
            // null, which produces the "could not query" message.
            errorCuentas = true;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage() );
        }
    }

    private void GetOrigenDatosFinal() {

        // A later failed check overwrites mensajeMostrar, so when both the data check and the
        // account check fail, the account message is shown.
        boolean ok = true;
        String mensajeMostrar = "";

        if (cargarDatos) {

            // Sin respuesta del servicio se trata como lista vacía
            if (lstDatos == null || lstDatos.length == 0) {
                ok = false;
                mensajeMostrar = "No hay hipódromo habilitado";
            }
            else {
                // An ErrorCode of 1 on the first row counts as failure, and that row's Error text
                // is shown; later rows are not checked.
                if (lstDatos[0].ErrorCode == 1) {
                    ok = false;
                    mensajeMostrar = lstDatos[0].Error;
                }
            }
        }

        // This block is skipped on countdown reloads, so saldoCuenta keeps the value from the
        // first load.
        if (cargarCuenta) {

            saldoCuenta = 0;

            if (lstCuentas != null && lstCuentas.length > 0) {
                saldoCuenta = lstCuentas[0].Saldo;
            }

            if (lstCuentas == null || lstCuentas.length == 0) {
                ok = false;
                mensajeMostrar = errorCuentas ? "No se pudo consultar la cuenta. Intente nuevamente." : "Ud. no posee una cuenta en el sistema";
            } else {
                // Example: a "Usuario Móvil" account with Saldo 0 fails with "(Saldo: $ 0,00)",
                // while a "Terminal Móvil" account passes with any balance.
                if (saldoCuenta <= 0 && tipoUsuario.equalsIgnoreCase("Usuario Móvil")) {
                    ok = false;
                    mensajeMostrar = "Saldo insuficiente para apostar. (Saldo: " + Util.formatoDecimalConMoneda.format(saldoCuenta) + ")";
                }
            }
        }


        if (ok) {

            // The balance is shown even when the panel is hidden for "Terminal Móvil" users.
            txtsaldo.setText(Util.formatoDecimalConMoneda.format(saldoCuenta));

            pos = 0;

            aHipodromos.clear();

            hipodromo = 0;
            hipodromoDescripcion = "";

            // All buttons are hidden first, so a reload that returns fewer racecourses leaves no
            // old labels showing.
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

            // The loop walks lstDatos in service order. The selection fields set here feed only
            // the label, are overwritten by each row, and are overwritten again by the clicked
            // button.
            for (int i = 0; i < lstDatos.length; i++) {

                hipodromo = lstDatos[i].Hipodromo;
                hipodromoDescripcion = lstDatos[i].Descripcion;
                carreraActual = lstDatos[i].CarreraActual;
                cantidadCarreras = lstDatos[i].CantidadCarreras;
                estadoCarrera = lstDatos[i].EstadoCarrera;

                // Solo se muestran los hipódromos habilitados en Util.aAH (si la lista no está vacía)
                Util.ok = true;
                // When Util.aAH is empty the loop never runs and every row is accepted. With
                // entries 3 and 7 and hipodromo 7, position 0 sets ok to false, position 1 sets it
                // to true and jumps position to the size, which ends the loop; hipodromo 5 ends
                // with ok false.
                for (int position = 0; position < Util.aAH.size(); position++) {
                    Util.ok = false;
                    if (hipodromo == Util.aAH.get(position)) {
                        Util.ok = true;
                        position = Util.aAH.size();
                    }
                }

                if (Util.ok) {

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

                    // Beyond fifteen accepted rows, aHipodromos keeps growing but no button shows
                    // the extra entries.
                    pos = pos + 1;

                    if (pos == 1) {
                        // Example label: Descripcion "Norte", carrera 3, estado "Abierta" and 10
                        // carreras give "Norte" on one line and "3ª (Abierta) (10)" on the next.
                        btnhipodromo1.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo1.setVisibility(View.VISIBLE);
                    }

                    if (pos == 2) {
                        btnhipodromo2.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo2.setVisibility(View.VISIBLE);
                    }

                    if (pos == 3) {
                        btnhipodromo3.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo3.setVisibility(View.VISIBLE);
                    }

                    if (pos == 4) {
                        btnhipodromo4.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo4.setVisibility(View.VISIBLE);
                    }

                    if (pos == 5) {
                        btnhipodromo5.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo5.setVisibility(View.VISIBLE);
                    }

                    if (pos == 6) {
                        btnhipodromo6.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo6.setVisibility(View.VISIBLE);
                    }

                    if (pos == 7) {
                        btnhipodromo7.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo7.setVisibility(View.VISIBLE);
                    }

                    if (pos == 8) {
                        btnhipodromo8.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo8.setVisibility(View.VISIBLE);
                    }

                    if (pos == 9) {
                        btnhipodromo9.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo9.setVisibility(View.VISIBLE);
                    }

                    if (pos == 10) {
                        btnhipodromo10.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo10.setVisibility(View.VISIBLE);
                    }

                    if (pos == 11) {
                        btnhipodromo11.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo11.setVisibility(View.VISIBLE);
                    }

                    if (pos == 12) {
                        btnhipodromo12.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo12.setVisibility(View.VISIBLE);
                    }

                    if (pos == 13) {
                        btnhipodromo13.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo13.setVisibility(View.VISIBLE);
                    }

                    if (pos == 14) {
                        btnhipodromo14.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo14.setVisibility(View.VISIBLE);
                    }

                    if (pos == 15) {
                        btnhipodromo15.setText(hipodromoDescripcion + "\n" + carreraActual + "ª" + " (" + estadoCarrera + ")" + " (" + cantidadCarreras + ")");
                        btnhipodromo15.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else {
            // Any failed check shows a message whose OK button leaves for Apostar0Activity;
            // returning here means no countdown is started.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));

            return;
        }


        // All rows were filtered out by Util.aAH, or lstDatos was empty; this is reported the same
        // way as no data at all.
        if (aHipodromos.size() == 0) {
            mensajeMostrar = "No hay hipódromo habilitado";
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
        else {

            if (_direccionLlamada.equalsIgnoreCase("->")) {

                // With a single racecourse, a forward arrival selects it at once by simulating a
                // click on the first button.
                if (aHipodromos.size() == 1) {

                    btnhipodromo1.performClick();
                }
                else {
                    // Any running countdown is cancelled before a new one starts, so reloads never
                    // stack.
                    if (contadorTimer != null) {
                        contadorTimer.cancel();
                        contadorTimer = null;
                    }

                    ContadorTimer(20000, 1000);
                }
            }
            else {
                if (_direccionLlamada.equalsIgnoreCase("<-")) {

                    // With a single racecourse, a backward arrival skips this screen and returns
                    // to Apostar0Activity.
                    if (aHipodromos.size() == 1) {

                        btnsalir.performClick();
                    }
                    else {
                        if (contadorTimer != null) {
                            contadorTimer.cancel();
                            contadorTimer = null;
                        }

                        ContadorTimer(20000, 1000);
                    }
                }
            }
        }
    }

    /**
     * Every caller passes _finActivity as true, so closing the message leaves the screen. The
     * dialog cannot be dismissed without pressing the button.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Apostar1Activity.this);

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

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad() {

        // The countdown is cancelled before leaving, so its onFinish cannot start a reload on a
        // finished activity.
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
        }

        Intent frm = new Intent(Apostar1Activity.this, Apostar0Activity.class);

        // Envio parametros
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        // "<-" tells the previous screen that the user is moving backwards.
        frm.putExtra("_direccionLlamada", "<-");

        startActivity(frm);
        finish();
    }

    private void SiguienteActividad() {

        // The countdown is stopped before the selection is saved and the screen changes.
        if (contadorTimer != null) {
            contadorTimer.cancel();
            contadorTimer = null;
        }

        // Preferences are written before the next activity starts, so it can read them when it
        // opens.
        GrabarParametros();

        Intent frm = new Intent(Apostar1Activity.this, Apostar2vlActivity.class);

        // Envio parametros
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        // These values come from the aHipodromos entry copied by the button's listener, together
        // with the balance loaded at startup.
        frm.putExtra("_hipodromo", hipodromo);
        frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
        frm.putExtra("_carreraActual", carreraActual);
        frm.putExtra("_cantidadCarreras", cantidadCarreras);
        frm.putExtra("_saldoCuenta", saldoCuenta);

        startActivity(frm);
        finish();
    }

    private void GrabarParametros() {

        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefeParametros.edit();

        // This records which screen came last and clears the two live-stream values for the next
        // screen. commit writes the changes synchronously.
        editor.putString("ApostarXXActivity", "Apostar1Activity");
        editor.putString("UrlTransmisionEnVivo", ""); // Inicializo
        editor.putString("VideoCodeYoutubeTransmisionEnVivo", ""); // Inicializo
        editor.commit();
    }

    private void ContadorTimer(long millisInFuture, long countDownInterval) {

        // Stopped: the countdown starts again in onStart.
        if (detenido) {
            // The request is only remembered here; onStart will start a full countdown.
            contadorPausado = true;
            return;
        }

        contadorTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
            }

            // Al vencer, recarga los datos de hipódromos sin volver a pedir la cuenta
            public void onFinish() {
                // contadorTimer is cleared before reloading, so later cancel checks skip this
                // finished timer and GetOrigenDatosFinal can start a new one.
                contadorTimer = null;
                cargarDatos = true;
                // The reload skips GetCuentasSP and the balance checks, and reuses the balance
                // already shown.
                cargarCuenta = false;

                progressTask("GetOrigenDatos");
            }
        };

        contadorTimer.start();
    }

}
