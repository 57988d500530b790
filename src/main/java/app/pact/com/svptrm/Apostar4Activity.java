/*
 * An Android screen on which the user builds a bet composition string by tapping numbered horse
 * buttons and separator buttons, has it checked by a SOAP web service, and then hands everything
 * to Apostar5Activity. onCreate reads the extras, wires the listeners and starts a background task
 * that loads the bet, horse and jockey rows. When those rows arrive, the pass-race fields are
 * filled and only the enabled horses of the race in view get a button. Each tap goes through
 * InsertarComposicion, and a '/' can move the race in view through ObtenerCarreraPase and
 * RefreshCarrerasPase. Validation reruns the same AsyncTask class, which picks its work from the
 * shared field accion and writes the result arrays on the worker thread for onPostExecute to read
 * on the UI thread.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Activity state is held in fields: extras from the previous screen, view references, the
 * composition being built, and the arrays filled by the web service calls.
 */
public class Apostar4Activity extends AppCompatActivity {

    // Captems el numero de la conexion de la actividad anterior
    private int _numeroConexion;
    // Parametros necesarios desde la actividad anterior
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int _carreraActual;
    private int _cantidadCarreras;
    private double _saldoCuenta;
    private int _carrera;
    /**
     * Bet code from the previous screen; it decides which separator buttons are shown, whether
     * tipoApuesta is Simple or Compuesta, and whether a '/' moves the race in view.
     */
    private String _apuesta;
    /**
     * Within this screen, this value and the next three are only read from the extras and passed
     * on unchanged in SiguienteActividad.
     */
    private double _valorApuesta;
    private double _valorMinimoVales;
    private double _valorMaximoVales;
    private double _porcentajeApuesta;

    /**
     * Layout holding the balance; onCreate disables and hides it for the "Terminal Móvil" user
     * type.
     */
    private LinearLayout lytsaldo;
    private TextView txtsaldo;
    private TextView txthipodromo;
    private TextView txtcarrera;
    private TextView txtapuesta;
    private TextView txtcomposicion;
    /**
     * Horse buttons 1 to 21: a click appends that number to the composition, a long press shows
     * the jockey rows for that number, and RefreshCarrerasPase decides which ones are visible.
     */
    private Button btnCaballo1;
    private Button btnCaballo2;
    private Button btnCaballo3;
    private Button btnCaballo4;
    private Button btnCaballo5;
    private Button btnCaballo6;
    private Button btnCaballo7;
    private Button btnCaballo8;
    private Button btnCaballo9;
    private Button btnCaballo10;
    private Button btnCaballo11;
    private Button btnCaballo12;
    private Button btnCaballo13;
    private Button btnCaballo14;
    private Button btnCaballo15;
    private Button btnCaballo16;
    private Button btnCaballo17;
    private Button btnCaballo18;
    private Button btnCaballo19;
    private Button btnCaballo20;
    private Button btnCaballo21;
    /**
     * Inserts "*"; onCreate hides it for the simple bet codes listed there.
     */
    private Button btntodos;
    /**
     * Inserts the "/" race separator; hidden for the same bet codes as btntodos.
     */
    private Button btnparte;
    /**
     * Inserts "+" after a digit; onCreate always disables and hides it.
     */
    private Button btnrango;
    private Button btnborrar;
    /**
     * Removes the last character of the composition.
     */
    private Button btnbs;
    /**
     * Returns to Apostar3vlActivity, while btnsalir2 only finishes this screen.
     */
    private Button btnsalir;
    private Button btnsalir2;
    private Button btnsiguiente;

    /**
     * Race numbers for the second to sixth legs of a compound bet, copied from the first bet row
     * in GetOrigenDatosFinal and chosen in ObtenerCarreraPase by the number of '/' in the
     * composition.
     */
    private int carreraPase2 = 0;
    private int carreraPase3 = 0;
    private int carreraPase4 = 0;
    private int carreraPase5 = 0;
    private int carreraPase6 = 0;
    /**
     * Race whose horses are on screen; it is 0 during the initial load, so GetCaballosReunionSP
     * sends 0, and it is set to _carrera once the rows arrive.
     */
    private int carrera = 0;
    /**
     * Number of the horse button last clicked, passed straight to InsertarComposicion.
     */
    private String caballo = "";
    /**
     * Composition text captured when validation starts; it is sent to ValidarComposicionSP and
     * forwarded to the next screen.
     */
    private String composicion = "";
    /**
     * Count returned by ValidarComposicionSP in Resultado, forwarded as _composicionCantidad.
     */
    private int composicionCantidad = 0;
    /**
     * "Simple" or "Compuesta", set once in onCreate; for Simple, ObtenerCarreraPase always returns
     * _carrera.
     */
    private String tipoApuesta;
    /**
     * User type read from the "Parametros" shared preferences, "" when absent.
     */
    private String tipoUsuario = "";
    /**
     * Backgrounds of the 21 horse buttons, captured once in onCreate so a long press can read each
     * button's colour.
     */
    private ColorDrawable colorDrawableButton1;
    private ColorDrawable colorDrawableButton2;
    private ColorDrawable colorDrawableButton3;
    private ColorDrawable colorDrawableButton4;
    private ColorDrawable colorDrawableButton5;
    private ColorDrawable colorDrawableButton6;
    private ColorDrawable colorDrawableButton7;
    private ColorDrawable colorDrawableButton8;
    private ColorDrawable colorDrawableButton9;
    private ColorDrawable colorDrawableButton10;
    private ColorDrawable colorDrawableButton11;
    private ColorDrawable colorDrawableButton12;
    private ColorDrawable colorDrawableButton13;
    private ColorDrawable colorDrawableButton14;
    private ColorDrawable colorDrawableButton15;
    private ColorDrawable colorDrawableButton16;
    private ColorDrawable colorDrawableButton17;
    private ColorDrawable colorDrawableButton18;
    private ColorDrawable colorDrawableButton19;
    private ColorDrawable colorDrawableButton20;
    private ColorDrawable colorDrawableButton21;

    /**
     * Rows from the three load calls and the validation call; each is replaced whole by its SOAP
     * method, and the load arrays are set to null when a call fails.
     */
    private Clases.GetApuestasReunionSP_Result[] lstApuestasReunion;
    private Clases.GetCaballosReunionSP_Result[] lstCaballosReunion;
    private Clases.ValidarComposicionSPResult[] lstValidarComposicion;
    private Clases.GetJockeysSP_Result[] lstGetJockeysSP;
    /**
     * Up to four jockey entries for one horse number, filled by ObtenerDatosCaballo and turned
     * into text by PrepararDatosCaballo; the suffix 2, 3 or 4 marks the slot.
     */
    private String numeroCaballo;
    private String numeroCaballo2;
    private String numeroCaballo3;
    private String numeroCaballo4;
    private String letraCaballo;
    private String letraCaballo2;
    private String letraCaballo3;
    private String letraCaballo4;
    private String nombreCaballo;
    private String nombreCaballo2;
    private String nombreCaballo3;
    private String nombreCaballo4;
    private String nombreJockey;
    private String nombreJockey2;
    private String nombreJockey3;
    private String nombreJockey4;
    private double pesoJockey;
    private double pesoJockey2;
    private double pesoJockey3;
    private double pesoJockey4;
    /**
     * Text built by PrepararDatosCaballo and shown by MostrarDatosCaballo.
     */
    private String textoDatosCaballo;

    /**
     * Chooses the work done by AsyncGetOrigenDatos: "GetOrigenDatos" or "ValidarComposicion"; it
     * must be set before progressTask is called.
     */
    private String accion;
    /**
     * Last SOAP response; each web service method overwrites it before parsing its own rows.
     */
    private SoapObject resultObject;
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    /**
     * Spinner dialog, created anew on each progressTask call and shown for the whole background
     * task.
     */
    private ProgressDialog pDialog;
    /**
     * Both flags are set true in onCreate, so the initial load calls all three web service
     * methods.
     */
    private boolean cargarApuestas;
    private boolean cargarCaballos;

    private String TAG = "Response";
    /**
     * Prefix for every log message, read from string resources in onCreate.
     */
    private String LogTAG = "";

    /**
     * Field-by-field copy of lstGetJockeysSP, rebuilt in GetOrigenDatosFinal when the load
     * succeeds.
     */
    private ArrayList<Clases.GetJockeysSP_Result> alGetJockeysSP = new ArrayList<>();

    /**
     * Back behaves like btnsalir: Apostar3vlActivity is started with the reunion extras before the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        SalirActividad();
        super.onBackPressed();
    }

    /**
     * The extras are read before super.onCreate; getExtras() returns null if the intent has none,
     * so this screen must be started with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Extras
        Bundle inIntent = getIntent().getExtras();
        // Numeric extras read by getInt or getDouble default to 0 when absent, and the string
        // extras to null.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreraActual = inIntent.getInt("_carreraActual");
        _cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        _carrera = inIntent.getInt("_carrera");
        _apuesta = inIntent.getString("_apuesta");
        _valorApuesta = inIntent.getDouble("_valorApuesta");
        _valorMinimoVales = inIntent.getDouble("_valorMinimoVales");
        _valorMaximoVales = inIntent.getDouble("_valorMaximoVales");
        _porcentajeApuesta = inIntent.getDouble("_porcentajeApuesta");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar4);

        // Resets formatters that are static fields on Util, so any code using them after this sees
        // comma decimals and dot grouping: 1234.5 formats as "$ 1.234,50" with the currency
        // pattern.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00",Util.simbolo);
        // With this pattern 62.5 formats as "62,5" and 62.0 as "62"; PrepararDatosCaballo uses it
        // for jockey weights.
        Util.formatoDecimalBlankSinMoneda = new DecimalFormat("###,###.##",Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        // Private preference file; only TipoUsuario is read here.
        SharedPreferences preferencias = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuario = preferencias.getString("TipoUsuario", "");

        lytsaldo = (LinearLayout)findViewById(R.id.lytSaldo);
        txtsaldo = (TextView)findViewById(R.id.txtSaldo);
        txthipodromo = (TextView)findViewById(R.id.txtHipodromo);
        txtcarrera = (TextView)findViewById(R.id.txtCarrera);
        txtapuesta = (TextView)findViewById(R.id.txtApuesta);
        txtcomposicion = (TextView)findViewById(R.id.txtComposicion);
        btnCaballo1 = (Button)findViewById(R.id.btnCaballo1);
        btnCaballo2 = (Button)findViewById(R.id.btnCaballo2);
        btnCaballo3 = (Button)findViewById(R.id.btnCaballo3);
        btnCaballo4 = (Button)findViewById(R.id.btnCaballo4);
        btnCaballo5 = (Button)findViewById(R.id.btnCaballo5);
        btnCaballo6 = (Button)findViewById(R.id.btnCaballo6);
        btnCaballo7 = (Button)findViewById(R.id.btnCaballo7);
        btnCaballo8 = (Button)findViewById(R.id.btnCaballo8);
        btnCaballo9 = (Button)findViewById(R.id.btnCaballo9);
        btnCaballo10 = (Button)findViewById(R.id.btnCaballo10);
        btnCaballo11 = (Button)findViewById(R.id.btnCaballo11);
        btnCaballo12 = (Button)findViewById(R.id.btnCaballo12);
        btnCaballo13 = (Button)findViewById(R.id.btnCaballo13);
        btnCaballo14 = (Button)findViewById(R.id.btnCaballo14);
        btnCaballo15 = (Button)findViewById(R.id.btnCaballo15);
        btnCaballo16 = (Button)findViewById(R.id.btnCaballo16);
        btnCaballo17 = (Button)findViewById(R.id.btnCaballo17);
        btnCaballo18 = (Button)findViewById(R.id.btnCaballo18);
        btnCaballo19 = (Button)findViewById(R.id.btnCaballo19);
        btnCaballo20 = (Button)findViewById(R.id.btnCaballo20);
        btnCaballo21 = (Button)findViewById(R.id.btnCaballo21);
        btntodos = (Button)findViewById(R.id.btnTodos);
        btnparte = (Button)findViewById(R.id.btnParte);
        btnrango = (Button)findViewById(R.id.btnRango);
        btnborrar = (Button)findViewById(R.id.btnBorrar);
        btnbs = (Button)findViewById(R.id.btnBS);
        btnsalir = (Button)findViewById(R.id.btnSalir);
        btnsalir2 = (Button)findViewById(R.id.btnSalir2);
        btnsiguiente = (Button)findViewById(R.id.btnSiguiente);

        // The header shows the balance, racecourse, starting race and bet code taken from the
        // extras.
        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));
        txthipodromo.setText(_hipodromoDescripcion);
        txtcarrera.setText("" + _carrera);
        txtapuesta.setText(_apuesta);

        // The comparison ignores case but needs the accented text exactly.
        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // For these ten bet codes the all and part buttons are hidden, so "*" and "/" cannot be
        // entered; the other codes keep both.
        if (_apuesta.equalsIgnoreCase("GA") || _apuesta.equalsIgnoreCase("PL") || _apuesta.equalsIgnoreCase("TE") ||
            _apuesta.equalsIgnoreCase("GS") || _apuesta.equalsIgnoreCase("GT") || _apuesta.equalsIgnoreCase("EC") ||
            _apuesta.equalsIgnoreCase("IC") || _apuesta.equalsIgnoreCase("TC") || _apuesta.equalsIgnoreCase("CC") ||
            _apuesta.equalsIgnoreCase("QC")){

            btntodos.setEnabled(false);
            btntodos.setVisibility(View.INVISIBLE);
            btnparte.setEnabled(false);
            btnparte.setVisibility(View.INVISIBLE);
        }
        // The range button is hidden for every bet code, so "+" cannot be entered from the layout.
        btnrango.setEnabled(false);
        btnrango.setVisibility(View.INVISIBLE);

        // Codes listed here are Simple, and any other code, including X2 to X6, is Compuesta,
        // which changes how ObtenerCarreraPase picks the race.
        if (_apuesta.equalsIgnoreCase("GA") || _apuesta.equalsIgnoreCase("PL") || _apuesta.equalsIgnoreCase("TE") ||
            _apuesta.equalsIgnoreCase("GS") || _apuesta.equalsIgnoreCase("GT") || _apuesta.equalsIgnoreCase("EX") ||
            _apuesta.equalsIgnoreCase("EC") || _apuesta.equalsIgnoreCase("IM") || _apuesta.equalsIgnoreCase("IC") ||
            _apuesta.equalsIgnoreCase("TR") || _apuesta.equalsIgnoreCase("TC") || _apuesta.equalsIgnoreCase("CU") ||
            _apuesta.equalsIgnoreCase("CC") || _apuesta.equalsIgnoreCase("QX") || _apuesta.equalsIgnoreCase("QC")){

            tipoApuesta = "Simple";
        }else{
            tipoApuesta = "Compuesta";
        }

        // Each horse button stores its own number in caballo and appends it through
        // InsertarComposicion, which decides whether a "-" goes first.
        btnCaballo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "1";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "2";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "3";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "4";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "5";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "6";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "7";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "8";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "9";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "10";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "11";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "12";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "13";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "14";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "15";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "16";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "17";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "18";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "19";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "20";
                InsertarComposicion(caballo);
            }
        });

        btnCaballo21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caballo = "21";
                InsertarComposicion(caballo);
            }
        });

        // The cast requires each horse button's layout background to be a plain colour; any other
        // drawable throws ClassCastException here.
        colorDrawableButton1 = (ColorDrawable) btnCaballo1.getBackground();
        colorDrawableButton2 = (ColorDrawable) btnCaballo2.getBackground();
        colorDrawableButton3 = (ColorDrawable) btnCaballo3.getBackground();
        colorDrawableButton4 = (ColorDrawable) btnCaballo4.getBackground();
        colorDrawableButton5 = (ColorDrawable) btnCaballo5.getBackground();
        colorDrawableButton6 = (ColorDrawable) btnCaballo6.getBackground();
        colorDrawableButton7 = (ColorDrawable) btnCaballo7.getBackground();
        colorDrawableButton8 = (ColorDrawable) btnCaballo8.getBackground();
        colorDrawableButton9 = (ColorDrawable) btnCaballo9.getBackground();
        colorDrawableButton10 = (ColorDrawable) btnCaballo10.getBackground();
        colorDrawableButton11 = (ColorDrawable) btnCaballo11.getBackground();
        colorDrawableButton12 = (ColorDrawable) btnCaballo12.getBackground();
        colorDrawableButton13 = (ColorDrawable) btnCaballo13.getBackground();
        colorDrawableButton14 = (ColorDrawable) btnCaballo14.getBackground();
        colorDrawableButton15 = (ColorDrawable) btnCaballo15.getBackground();
        colorDrawableButton16 = (ColorDrawable) btnCaballo16.getBackground();
        colorDrawableButton17 = (ColorDrawable) btnCaballo17.getBackground();
        colorDrawableButton18 = (ColorDrawable) btnCaballo18.getBackground();
        colorDrawableButton19 = (ColorDrawable) btnCaballo19.getBackground();
        colorDrawableButton20 = (ColorDrawable) btnCaballo20.getBackground();
        colorDrawableButton21 = (ColorDrawable) btnCaballo21.getBackground();

        // Long press looks up the jockey rows for this number in the starting race _carrera, not
        // in the race now in view, and shows them in a toast; returning true consumes the press so
        // the click listener does not also append the number.
        btnCaballo1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "1");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton1.getColor(), btnCaballo1.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "2");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton2.getColor(), btnCaballo2.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "3");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton3.getColor(), btnCaballo3.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "4");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton4.getColor(), btnCaballo4.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "5");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton5.getColor(), btnCaballo5.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "6");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton6.getColor(), btnCaballo6.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "7");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton7.getColor(), btnCaballo7.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "8");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton8.getColor(), btnCaballo8.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "9");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton9.getColor(), btnCaballo9.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "10");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton10.getColor(), btnCaballo10.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo11.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "11");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton11.getColor(), btnCaballo11.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo12.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "12");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton12.getColor(), btnCaballo12.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo13.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "13");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton13.getColor(), btnCaballo13.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo14.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "14");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton14.getColor(), btnCaballo14.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo15.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "15");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton15.getColor(), btnCaballo15.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo16.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "16");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton16.getColor(), btnCaballo16.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo17.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "17");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton17.getColor(), btnCaballo17.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo18.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "18");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton18.getColor(), btnCaballo18.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo19.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "19");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton19.getColor(), btnCaballo19.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo20.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "20");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton20.getColor(), btnCaballo20.getCurrentTextColor());
                return true;
            }
        });

        btnCaballo21.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObtenerDatosCaballo(_hipodromo, _carrera, "21");
                PrepararDatosCaballo();
                MostrarDatosCaballo(v, textoDatosCaballo, colorDrawableButton21.getColor(), btnCaballo21.getCurrentTextColor());
                return true;
            }
        });

        // Clearing the text means zero '/' characters, so ObtenerCarreraPase yields _carrera and
        // the buttons of the starting race come back.
        btnborrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtcomposicion.setText("");
                String texto = txtcomposicion.getText().toString().trim();
                carrera = ObtenerCarreraPase(texto);
                RefreshCarrerasPase();
            }
        });

        // Backspace drops one character, so "12" becomes "1"; the race is then recomputed, so
        // deleting a '/' from "3-5/" brings back the previous leg's horses.
        btnbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtcomposicion.getText().toString().isEmpty()) {
                    String texto = txtcomposicion.getText().toString();
                    texto = texto.substring(0, texto.length() - 1);
                    txtcomposicion.setText(texto);
                    carrera = ObtenerCarreraPase(texto);
                    RefreshCarrerasPase();
                }
            }
        });

        // The "*" is only added when the composition is empty or ends with "/", as checked in
        // InsertarComposicion.
        btntodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertarComposicion("*");
            }
        });

        // The "/" separator opens the next leg; for X2 to X6 bets InsertarComposicion also
        // switches the horses shown.
        btnparte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertarComposicion("/");
            }
        });

        btnrango.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertarComposicion("+");
            }
        });

        // Goes back to Apostar3vlActivity with the reunion extras and finishes this screen.
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        // Only closes this screen; no other activity is started here.
        btnsalir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The text is copied into composicion before validation, because ValidarComposicionWS
        // reads that field on the worker thread.
        btnsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composicion = txtcomposicion.getText().toString();
                if ( composicion.isEmpty()){
                    MessageShow1(false, "Ingrese composición", "", getResources().getString(R.string.btnAceptar));
                }else{
                    ValidarComposicion();
                }
            }
        });

        // Initial load: carrera stays 0 until GetOrigenDatosFinal sets it, and both flags ask for
        // bets, horses and jockeys.
        accion = "GetOrigenDatos";
        carrera = 0;
        cargarApuestas = true;
        cargarCaballos = true;
        progressTask(accion);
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
     * Both recognised action names start the same task class, which reads accion to decide what to
     * do; any other name only creates the dialog and starts nothing.
     */
    private void progressTask(String _whoTask) {

        pDialog = new ProgressDialog(this);

        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }else if (_whoTask.equalsIgnoreCase("ValidarComposicion")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    /**
     * Runs one web service step off the UI thread behind a non-cancelable spinner, then hands its
     * result arrays to the matching UI-thread step.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The empty cancel listener does nothing, and setCancelable(false) keeps back presses
            // from dismissing the spinner.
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

        /**
         * Each web service method catches and logs its own errors and clears its result list. So a
         * failed call still reaches onPostExecute, and the final step sees no rows.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (accion.equalsIgnoreCase("GetOrigenDatos")) {
                    GetOrigenDatos();
                }else if (accion.equalsIgnoreCase("ValidarComposicion")){
                    ValidarComposicionWS();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Errors are caught both here and inside each method, so the task always reports true
            // and onPostExecute always runs its final step.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is dismissed before the final step, so its message dialog or the next
            // activity appears without it.
            if (result) {
                pDialog.dismiss();
                if (accion.equalsIgnoreCase("GetOrigenDatos")) {
                    GetOrigenDatosFinal();
                }else if (accion.equalsIgnoreCase("ValidarComposicion")){
                    ValidarComposicionWSFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Called on the worker thread; the three calls run one after another, each replacing
     * resultObject, and each leaves its own array to be checked by GetOrigenDatosFinal.
     */
    public void GetOrigenDatos() {
        if (cargarApuestas) {
            GetApuestasReunionSP();
        }
        if (cargarCaballos) {
            GetCaballosReunionSP();
            GetJockeysSP();
        }
    }

    /**
     * UI-thread step after loading: a missing or empty bet list is checked first, then the horse
     * list, and the first failure closes the screen after its message.
     */
    private void GetOrigenDatosFinal() {

        boolean ok = true;
        String mensajeMostrar = "";

        if (lstApuestasReunion == null || lstApuestasReunion.length == 0) {
            ok = false;
            mensajeMostrar = "Apuesta " + _apuesta + " no encontrada";
        }else if (lstCaballosReunion == null || lstCaballosReunion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay caballos habilitados";
        }else{
            // A null jockey list becomes an empty array so the long-press lookup can loop over it;
            // a failed jockey call therefore gives "No hay información" rather than an error.
            alGetJockeysSP.clear();
            if (lstGetJockeysSP == null) {
                lstGetJockeysSP = new Clases.GetJockeysSP_Result[0];
            }
            Clases.GetJockeysSP_Result reg;
            for (int i = 0; i < lstGetJockeysSP.length; i++) {
                reg = new Clases.GetJockeysSP_Result();
                reg.IdRegistro = lstGetJockeysSP[i].IdRegistro;
                reg.Hipodromo = lstGetJockeysSP[i].Hipodromo;
                reg.Carrera = lstGetJockeysSP[i].Carrera;
                reg.NombreJockey = lstGetJockeysSP[i].NombreJockey;
                reg.PesoJockey = lstGetJockeysSP[i].PesoJockey;
                reg.NumeroCaballo = lstGetJockeysSP[i].NumeroCaballo;
                reg.LetraCaballo = lstGetJockeysSP[i].LetraCaballo;
                reg.CaballoMostrar = lstGetJockeysSP[i].CaballoMostrar;
                reg.NombreCaballo = lstGetJockeysSP[i].NombreCaballo;
                reg.PesoCaballo = lstGetJockeysSP[i].PesoCaballo;
                reg.Stud = lstGetJockeysSP[i].Stud;
                reg.Cuidador = lstGetJockeysSP[i].Cuidador;
                reg.Procedencia = lstGetJockeysSP[i].Procedencia;
                alGetJockeysSP.add(reg);
            }
        }

        if (ok){
            // Only the first bet row supplies the pass races; RefreshCarrerasPase then shows the
            // horses of the starting race.
            carreraPase2 = lstApuestasReunion[0].CarreraPase2;
            carreraPase3 = lstApuestasReunion[0].CarreraPase3;
            carreraPase4 = lstApuestasReunion[0].CarreraPase4;
            carreraPase5 = lstApuestasReunion[0].CarreraPase5;
            carreraPase6 = lstApuestasReunion[0].CarreraPase6;
            carrera = _carrera;
            RefreshCarrerasPase();
        } else {
            // Passing true makes the dialog's button finish this activity, so the user cannot
            // build a composition without bets and horses.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Runs on the worker thread; fills lstCaballosReunion with one entry per child of the SOAP
     * response, or sets it to null on any error.
     */
    public void GetCaballosReunionSP() {
        try {

            String SOAP_ACTION = "http://tempuri.org/GetCaballosReunionSP";
            String METHOD_NAME = "GetCaballosReunionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // carrera is the field, which is 0 on the initial load, and caballo is sent empty.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("caballo", "");

            // SOAP 1.1 envelope with dotNet set, the encoding expected by a .NET ASMX service; the
            // same setup is repeated in the other calls.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Every child is cast to SoapObject and every named property must exist and parse,
            // otherwise the catch discards the whole list.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstCaballosReunion = new Clases.GetCaballosReunionSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCaballosReunion.length; i++) {

                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCaballosReunionSP_Result caballos = new Clases.GetCaballosReunionSP_Result();

                caballos.IdCaballosCabecera = Integer.parseInt(pii.getPrimitiveProperty("IdCaballosCabecera").toString());
                caballos.IdCaballosDetalle = Integer.parseInt(pii.getPrimitiveProperty("IdCaballosDetalle").toString());
                caballos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                caballos.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                caballos.Caballo = pii.getPrimitiveProperty("Caballo").toString();
                caballos.Letra = pii.getPrimitiveProperty("Letra").toString();
                caballos.CaballoMostrar = pii.getPrimitiveProperty("CaballoMostrar").toString();
                caballos.Estado = pii.getPrimitiveProperty("Estado").toString();

                lstCaballosReunion[i] = caballos;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCaballosReunionSP) -> " + lstCaballosReunion.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error (GetCaballosReunionSP): " + ex.getMessage());
            // A null list is reported by GetOrigenDatosFinal as "No hay caballos habilitados", the
            // same message as an empty one.
            lstCaballosReunion = null;
        }
    }

    /**
     * Runs on the worker thread; loads jockey and horse details for the starting racecourse and
     * race into lstGetJockeysSP, or sets it to null on error.
     */
    private void GetJockeysSP() {
        try {

            String SOAP_ACTION = "http://tempuri.org/GetJockeysSP";
            String METHOD_NAME = "GetJockeysSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            // The IN filters are wrapped in parentheses: racecourse 3 and race 7 go out as "(3)"
            // and "(7)".
            Request.addProperty("hipodromoIN", "(" + _hipodromo + ")");
            Request.addProperty("carreraIN", "(" + _carrera + ")");
            Request.addProperty("orderBy", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstGetJockeysSP = new Clases.GetJockeysSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstGetJockeysSP.length; i++) {

                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetJockeysSP_Result reg = new Clases.GetJockeysSP_Result();

                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                reg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                reg.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                reg.NombreJockey = pii.getPrimitiveProperty("NombreJockey").toString();
                // Weights are parsed with Double.parseDouble, which accepts only a dot as decimal
                // separator; any other form throws and empties the list through the catch.
                reg.PesoJockey = Double.parseDouble(pii.getPrimitiveProperty("PesoJockey").toString());
                reg.NumeroCaballo = pii.getPrimitiveProperty("NumeroCaballo").toString();
                reg.LetraCaballo = pii.getPrimitiveProperty("LetraCaballo").toString();
                reg.CaballoMostrar = pii.getPrimitiveProperty("CaballoMostrar").toString();
                reg.NombreCaballo = pii.getPrimitiveProperty("NombreCaballo").toString();
                reg.PesoCaballo = Double.parseDouble(pii.getPrimitiveProperty("PesoCaballo").toString());
                reg.Stud = pii.getPrimitiveProperty("Stud").toString();
                reg.Cuidador = pii.getPrimitiveProperty("Cuidador").toString();
                reg.Procedencia = pii.getPrimitiveProperty("Procedencia").toString();

                lstGetJockeysSP[i] = reg;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetJockeysSP) -> " + lstGetJockeysSP.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error (GetJockeysSP): " + ex.getMessage());
            lstGetJockeysSP = null;
        }
    }

    /**
     * Runs on the worker thread; loads the rows for this racecourse, race, bet code and user into
     * lstApuestasReunion, or sets it to null on error.
     */
    public void GetApuestasReunionSP() {
        try {

            String SOAP_ACTION = "http://tempuri.org/GetApuestasReunionSP";
            String METHOD_NAME = "GetApuestasReunionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", _carrera);
            Request.addProperty("apuesta", _apuesta);
            Request.addProperty("usuarioCuenta", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstApuestasReunion = new Clases.GetApuestasReunionSP_Result[resultObject.getPropertyCount()];

            // ind advances in step with i, so each row lands at the index it came from.
            int ind = 0;
            for (int i = 0; i < lstApuestasReunion.length; i++) {

                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetApuestasReunionSP_Result apuesta = new Clases.GetApuestasReunionSP_Result();

                apuesta.IdApuestasCabecera = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasCabecera").toString());
                apuesta.IdApuestasDetalle = Integer.parseInt(pii.getPrimitiveProperty("IdApuestasDetalle").toString());
                apuesta.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                apuesta.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                apuesta.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                apuesta.Estado = pii.getPrimitiveProperty("Estado").toString();
                apuesta.Valor = Double.parseDouble(pii.getPrimitiveProperty("Valor").toString());
                apuesta.PorcentajeApuesta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuesta").toString());
                apuesta.PorcentajeCubierta = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeCubierta").toString());
                apuesta.ValorMinimo = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo").toString());
                apuesta.ValorMaximo = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo").toString());
                apuesta.EstadisticasDesde = Integer.parseInt(pii.getPrimitiveProperty("EstadisticasDesde").toString());
                apuesta.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                apuesta.RetencionUtilidadPorcentaje = Double.parseDouble(pii.getPrimitiveProperty("RetencionUtilidadPorcentaje").toString());
                apuesta.PagoMaximoVale = Double.parseDouble(pii.getPrimitiveProperty("PagoMaximoVale").toString());
                apuesta.AbiertaCerrada = pii.getPrimitiveProperty("AbiertaCerrada").toString();
                // The five pass-race numbers come from each row, but GetOrigenDatosFinal only uses
                // those of the first row.
                apuesta.CarreraPase2 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase2").toString());
                apuesta.CarreraPase3 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase3").toString());
                apuesta.CarreraPase4 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase4").toString());
                apuesta.CarreraPase5 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase5").toString());
                apuesta.CarreraPase6 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase6").toString());
                apuesta.ValorMinimo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo2").toString());
                apuesta.ValorMaximo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo2").toString());
                apuesta.Place = pii.getPrimitiveProperty("Place").toString();

                lstApuestasReunion[ind] = apuesta;
                ind += 1;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetApuestasReunionSP) -> " + lstApuestasReunion.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // A null list makes GetOrigenDatosFinal show "Apuesta <code> no encontrada" and close
            // the screen.
            lstApuestasReunion = null;
        }
    }

    /**
     * Modal message with a single button; it cannot be cancelled, so that button is the only way
     * out, and _finActivity decides whether the activity then finishes.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            //Cerramos la actividad
                            finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Appends one token to the composition under these rules: "*" only at the start or after "/",
     * "/" only after a horse or "*", "+" only after a digit, and a horse number directly at the
     * start or after "/", "-" or "+", otherwise after an inserted "-". Example: "" then 3 gives
     * "3", then 5 gives "3-5", then "/" gives "3-5/", then 7 gives "3-5/7".
     */
    private void InsertarComposicion(String _Caracter_) {

        // An ignored tap leaves the text unchanged; "*" after "3-5" is dropped.
        if (_Caracter_.equalsIgnoreCase("*")) {
            if (txtcomposicion.getText().toString().isEmpty() || txtcomposicion.getText().toString().trim().endsWith("/")){
                txtcomposicion.setText(txtcomposicion.getText().toString().trim() + _Caracter_);
            }
        }else if (_Caracter_.equalsIgnoreCase("/")) {
            boolean agregoBarra = false;
            // Prevents empty legs: no "/" at the start, twice in a row, or right after "-" or "+".
            if (!txtcomposicion.getText().toString().isEmpty() && !txtcomposicion.getText().toString().trim().endsWith("/") &&
                !txtcomposicion.getText().toString().trim().endsWith("-") && !txtcomposicion.getText().toString().trim().endsWith("+")){

                txtcomposicion.setText(txtcomposicion.getText().toString().trim() + _Caracter_);
                agregoBarra = true;
            }
            if (agregoBarra){
                // Only the X2 to X6 codes switch the horses shown as soon as a "/" is typed; for
                // them "3/" has one slash and shows the horses of carreraPase2.
                if (_apuesta.equalsIgnoreCase("X2") || _apuesta.equalsIgnoreCase("X3") || _apuesta.equalsIgnoreCase("X4") ||
                    _apuesta.equalsIgnoreCase("X5") || _apuesta.equalsIgnoreCase("X6")){

                    String texto = txtcomposicion.getText().toString().trim();
                    carrera = ObtenerCarreraPase(texto);
                    RefreshCarrerasPase();
                }
            }
        }else if (_Caracter_.equalsIgnoreCase("+")) {
            // Only a trailing digit allows "+", so "3" becomes "3+" while "3/" or "*" stays as it
            // is.
            if (!txtcomposicion.getText().toString().isEmpty() &&
                    (txtcomposicion.getText().toString().trim().endsWith("1") || txtcomposicion.getText().toString().trim().endsWith("2") ||
                            txtcomposicion.getText().toString().trim().endsWith("3") || txtcomposicion.getText().toString().trim().endsWith("4") ||
                            txtcomposicion.getText().toString().trim().endsWith("5") || txtcomposicion.getText().toString().trim().endsWith("6") ||
                            txtcomposicion.getText().toString().trim().endsWith("7") || txtcomposicion.getText().toString().trim().endsWith("8") ||
                            txtcomposicion.getText().toString().trim().endsWith("9") || txtcomposicion.getText().toString().trim().endsWith("0"))) {
                txtcomposicion.setText(txtcomposicion.getText().toString().trim() + _Caracter_);
            }
        }else {
            // A number after "*" does not match these endings, so "*" followed by 4 becomes "*-4".
            if (txtcomposicion.getText().toString().isEmpty() || txtcomposicion.getText().toString().trim().endsWith("/") ||
                txtcomposicion.getText().toString().trim().endsWith("-") || txtcomposicion.getText().toString().trim().endsWith("+")) {

                txtcomposicion.setText(txtcomposicion.getText().toString().trim() + _Caracter_);
            }else{
                txtcomposicion.setText(txtcomposicion.getText().toString().trim() + "-" + _Caracter_);
            }
        }
    }

    /**
     * accion must be set before progressTask, because the task reads it to pick
     * ValidarComposicionWS.
     */
    private void ValidarComposicion() {

        accion = "ValidarComposicion";
        progressTask(accion);
    }

    /**
     * Runs on the worker thread; sends the starting race, bet code, composition and bet type, and
     * fills lstValidarComposicion from the response.
     */
    public void ValidarComposicionWS() {
        try {

            String SOAP_ACTION = "http://tempuri.org/ValidarComposicionSP";
            String METHOD_NAME = "ValidarComposicionSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", _carrera);
            Request.addProperty("apuesta", _apuesta);
            Request.addProperty("composicion", composicion);
            Request.addProperty("tipoApuesta", tipoApuesta);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstValidarComposicion = new Clases.ValidarComposicionSPResult[resultObject.getPropertyCount()];

            for (int i = 0; i < lstValidarComposicion.length; i++) {

                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.ValidarComposicionSPResult resulComposicion = new Clases.ValidarComposicionSPResult();

                resulComposicion.Resultado = Integer.parseInt(pii.getPrimitiveProperty("Resultado").toString());
                resulComposicion.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                resulComposicion.Error = pii.getPrimitiveProperty("Error").toString();

                lstValidarComposicion[i] = resulComposicion;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (ValidarComposicionSP) -> " + lstValidarComposicion.length);

        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error (ValidarComposicionSP): " + ex.getMessage());
            // On error the list is set empty rather than null, so ValidarComposicionWSFinal can
            // read its length and shows "No hay Combinaciones".
            lstValidarComposicion = new Clases.ValidarComposicionSPResult[0];
        }
    }

    /**
     * UI-thread step after validation: an empty list or a first row with Resultado 0 shows the
     * message and keeps the user here; any other Resultado is taken as the combination count and
     * opens the next screen.
     */
    private void ValidarComposicionWSFinal() {

        boolean ok = true;
        String mensajeMostrar = "";

        if (lstValidarComposicion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay Combinaciones";
        }else if (lstValidarComposicion[0].Resultado == 0) {
            ok = false;
            // With ErrorCode 12 and Error "x" the message reads "Error: (12) x".
            mensajeMostrar = "Error: (" + lstValidarComposicion[0].ErrorCode + ") " + lstValidarComposicion[0].Error;
        }

        if (ok){

            String s = lstValidarComposicion[0].Resultado + " combinaciones";
            composicionCantidad = lstValidarComposicion[0].Resultado;
            SiguienteActividad();
        } else {
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Maps the number of '/' in the text to a race: 0 gives _carrera, 1 to 5 give carreraPase2 to
     * carreraPase6, and 6 or more fall back to _carrera. Example: "1-2/3/4" has two slashes and
     * gives carreraPase3; a Simple bet always gives _carrera.
     */
    private int ObtenerCarreraPase(String _texto_){

        int carreraPase = 0;
        int cantidadDeBarras = Util.ContarCaracteres(_texto_, '/');

        if (tipoApuesta.equalsIgnoreCase("Simple")) {
            carreraPase = _carrera;
        }else if (cantidadDeBarras <= 0) {
            carreraPase = _carrera;
        }else if (cantidadDeBarras == 1){
            carreraPase = carreraPase2;
        }else if (cantidadDeBarras == 2){
            carreraPase = carreraPase3;
        }else if (cantidadDeBarras == 3){
            carreraPase = carreraPase4;
        }else if (cantidadDeBarras == 4){
            carreraPase = carreraPase5;
        }else if (cantidadDeBarras == 5){
            carreraPase = carreraPase6;
        }else{
            carreraPase = _carrera;
        }

        return carreraPase;
    }

    /**
     * Hides all 21 horse buttons, then shows those whose rows are in race carrera with Estado
     * "Habilitado". Rows are read in order, so when a number appears twice the later row decides,
     * and numbers outside 1 to 21 have no button.
     */
    private void RefreshCarrerasPase() {

        int vh;

        btnCaballo1.setVisibility(View.INVISIBLE);
        btnCaballo2.setVisibility(View.INVISIBLE);
        btnCaballo3.setVisibility(View.INVISIBLE);
        btnCaballo4.setVisibility(View.INVISIBLE);
        btnCaballo5.setVisibility(View.INVISIBLE);
        btnCaballo6.setVisibility(View.INVISIBLE);
        btnCaballo7.setVisibility(View.INVISIBLE);
        btnCaballo8.setVisibility(View.INVISIBLE);
        btnCaballo9.setVisibility(View.INVISIBLE);
        btnCaballo10.setVisibility(View.INVISIBLE);
        btnCaballo11.setVisibility(View.INVISIBLE);
        btnCaballo12.setVisibility(View.INVISIBLE);
        btnCaballo13.setVisibility(View.INVISIBLE);
        btnCaballo14.setVisibility(View.INVISIBLE);
        btnCaballo15.setVisibility(View.INVISIBLE);
        btnCaballo16.setVisibility(View.INVISIBLE);
        btnCaballo17.setVisibility(View.INVISIBLE);
        btnCaballo18.setVisibility(View.INVISIBLE);
        btnCaballo19.setVisibility(View.INVISIBLE);
        btnCaballo20.setVisibility(View.INVISIBLE);
        btnCaballo21.setVisibility(View.INVISIBLE);

        for (int i = 0; i < lstCaballosReunion.length; i++) {

            if (lstCaballosReunion[i].Carrera == carrera) {

                if (lstCaballosReunion[i].Estado.equalsIgnoreCase("Habilitado")) {
                    // 0 is the value of View.VISIBLE.
                    vh = 0;
                }else{
                    vh = View.INVISIBLE;
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("1")) {
                    btnCaballo1.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("2")) {
                    btnCaballo2.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("3")) {
                    btnCaballo3.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("4")) {
                    btnCaballo4.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("5")) {
                    btnCaballo5.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("6")) {
                    btnCaballo6.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("7")) {
                    btnCaballo7.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("8")) {
                    btnCaballo8.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("9")) {
                    btnCaballo9.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("10")) {
                    btnCaballo10.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("11")) {
                    btnCaballo11.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("12")) {
                    btnCaballo12.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("13")) {
                    btnCaballo13.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("14")) {
                    btnCaballo14.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("15")) {
                    btnCaballo15.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("16")) {
                    btnCaballo16.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("17")) {
                    btnCaballo17.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("18")) {
                    btnCaballo18.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("19")) {
                    btnCaballo19.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("20")) {
                    btnCaballo20.setVisibility(vh);
                }

                if (lstCaballosReunion[i].Caballo.equalsIgnoreCase("21")) {
                    btnCaballo21.setVisibility(vh);
                }
            }
        }
    }

    /**
     * Resets the four slots, then puts each matching jockey row into the first slot with an empty
     * horse or jockey name or a zero weight. A row with weight 0 fills slot 1 and is then
     * overwritten by the next match, and matches after the fourth filled slot are dropped.
     */
    private void ObtenerDatosCaballo(int _hipodromo_, int _carrera_, String _numeroCaballo_) {

        // The requested number is kept even when nothing matches, so the no-information text can
        // still show it.
        numeroCaballo = _numeroCaballo_;
        letraCaballo = "";
        nombreCaballo = "";
        nombreJockey = "";
        pesoJockey = 0.00;

        numeroCaballo2 = "";
        letraCaballo2 = "";
        nombreCaballo2 = "";
        nombreJockey2 = "";
        pesoJockey2 = 0.00;

        numeroCaballo3 = "";
        letraCaballo3 = "";
        nombreCaballo3 = "";
        nombreJockey3 = "";
        pesoJockey3 = 0.00;

        numeroCaballo4 = "";
        letraCaballo4 = "";
        nombreCaballo4 = "";
        nombreJockey4 = "";
        pesoJockey4 = 0.00;

        for (int i = 0; i < lstGetJockeysSP.length; i++) {
            if (lstGetJockeysSP[i].Hipodromo == _hipodromo_ && lstGetJockeysSP[i].Carrera == _carrera_ && lstGetJockeysSP[i].NumeroCaballo.equalsIgnoreCase(_numeroCaballo_)) {

                if (nombreCaballo.isEmpty() || nombreJockey.isEmpty() || pesoJockey == 0.0){

                    numeroCaballo = lstGetJockeysSP[i].NumeroCaballo;
                    letraCaballo = lstGetJockeysSP[i].LetraCaballo;
                    nombreCaballo = lstGetJockeysSP[i].NombreCaballo;
                    nombreJockey = lstGetJockeysSP[i].NombreJockey;
                    pesoJockey = lstGetJockeysSP[i].PesoJockey;

                }else if (nombreCaballo2.isEmpty() || nombreJockey2.isEmpty() || pesoJockey2 == 0.0){

                    numeroCaballo2 = lstGetJockeysSP[i].NumeroCaballo;
                    letraCaballo2 = lstGetJockeysSP[i].LetraCaballo;
                    nombreCaballo2 = lstGetJockeysSP[i].NombreCaballo;
                    nombreJockey2 = lstGetJockeysSP[i].NombreJockey;
                    pesoJockey2 = lstGetJockeysSP[i].PesoJockey;

                }else if (nombreCaballo3.isEmpty() || nombreJockey3.isEmpty() || pesoJockey3 == 0.0){

                    numeroCaballo3 = lstGetJockeysSP[i].NumeroCaballo;
                    letraCaballo3 = lstGetJockeysSP[i].LetraCaballo;
                    nombreCaballo3 = lstGetJockeysSP[i].NombreCaballo;
                    nombreJockey3 = lstGetJockeysSP[i].NombreJockey;
                    pesoJockey3 = lstGetJockeysSP[i].PesoJockey;

                }else if (nombreCaballo4.isEmpty() || nombreJockey4.isEmpty() || pesoJockey4 == 0.0){

                    numeroCaballo4 = lstGetJockeysSP[i].NumeroCaballo;
                    letraCaballo4 = lstGetJockeysSP[i].LetraCaballo;
                    nombreCaballo4 = lstGetJockeysSP[i].NombreCaballo;
                    nombreJockey4 = lstGetJockeysSP[i].NombreJockey;
                    pesoJockey4 = lstGetJockeysSP[i].PesoJockey;
                }
            }
        }
    }

    /**
     * Builds the toast text from the slots: "<number><letter> - <horse>", then the jockey, then
     * the weight in kg, with later filled slots added after a blank line. Example: slot 1 holding
     * 5, A and 55.5 kg ends with "55,5 kg"; all of slot 1 empty gives "5 - No hay información".
     */
    private void PrepararDatosCaballo() {

        if (nombreCaballo.isEmpty() && nombreJockey.isEmpty() && pesoJockey == 0.0){

            textoDatosCaballo = numeroCaballo + " - " + "No hay información";
        }else{
            textoDatosCaballo = numeroCaballo + letraCaballo + " - " + nombreCaballo + "\n" + nombreJockey + "\n" +
                    (pesoJockey > 0.0?Util.formatoDecimalBlankSinMoneda.format(pesoJockey):"0") + " kg";

            // A slot is printed when any of its name, jockey or weight is set, and a zero weight
            // prints as "0 kg".
            if (!nombreCaballo2.isEmpty() || !nombreJockey2.isEmpty() || pesoJockey2 > 0.0){
                textoDatosCaballo = textoDatosCaballo + "\n\n" + numeroCaballo2 + letraCaballo2 + " - " + nombreCaballo2 + "\n" + nombreJockey2 + "\n" +
                        (pesoJockey2 > 0.0?Util.formatoDecimalBlankSinMoneda.format(pesoJockey2):"0") + " kg";
            }
            if (!nombreCaballo3.isEmpty() || !nombreJockey3.isEmpty() || pesoJockey3 > 0.0){
                textoDatosCaballo = textoDatosCaballo + "\n\n" + numeroCaballo3 + letraCaballo3 + " - " + nombreCaballo3 + "\n" + nombreJockey3 + "\n" +
                        (pesoJockey3 > 0.0?Util.formatoDecimalBlankSinMoneda.format(pesoJockey3):"0") + " kg";
            }
            if (!nombreCaballo4.isEmpty() || !nombreJockey4.isEmpty() || pesoJockey4 > 0.0){
                textoDatosCaballo = textoDatosCaballo + "\n\n" + numeroCaballo4 + letraCaballo4 + " - " + nombreCaballo4 + "\n" + nombreJockey4 + "\n" +
                        (pesoJockey4 > 0.0?Util.formatoDecimalBlankSinMoneda.format(pesoJockey4):"0") + " kg";
            }
        }
    }

    /**
     * Shows the text in a toast built from the toast_custom layout at the top centre for the long
     * duration.
     */
    private void MostrarDatosCaballo(View _v_, String _textoDatosCaballo_, int _colorBackground_, int _colorText_) {

        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.custom_toast_container));

        TextView text = (TextView) layout.findViewById(R.id.text);

        // setPadding and the gravity offset are in pixels, while setTextSize takes scaled pixels.
        layout.setPadding(60, 50, 60, 50);

        //Modificacion de colores del texto
        text.setText(_textoDatosCaballo_);
        // The text is always black and 18 in size, whatever colours the caller passes.
        text.setTextColor(Color.BLACK);
        text.setTextSize(18.0f);

        Toast toast = new Toast(_v_.getContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP, 0, 10);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Starts Apostar3vlActivity with the connection, user, racecourse, race and balance extras,
     * but not the bet fields, then finishes so this screen leaves the back stack.
     */
    private void SalirActividad() {
        //Volvemos a la actividad Apostar3vl
        Intent frm = new Intent(Apostar4Activity.this, Apostar3vlActivity.class);
        //Pasamos Extras a la actividad
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion",_hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        startActivity(frm);
        Apostar4Activity.this.finish();
    }

    /**
     * Forwards every extra this screen received plus the validated composition and its count to
     * Apostar5Activity, then finishes this screen.
     */
    private void SiguienteActividad() {
        //Pasamos a la siguiente actividad
        Intent frm = new Intent(Apostar4Activity.this, Apostar5Activity.class);
        //Pasamos Extras a la siguiente actividad
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion",_hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);
        frm.putExtra("_composicion", composicion);
        frm.putExtra("_composicionCantidad", composicionCantidad);
        startActivity(frm);
        Apostar4Activity.this.finish();
    }
}
