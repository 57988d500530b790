/*
 * Lets the user pick a race at one racetrack and opens the betting screen for it. onCreate reads
 * the connection, user and racetrack context from the launching Intent and from the "Parametros"
 * preferences, then starts AsyncOrigenDatos. That task shows a blocking spinner and calls three
 * SOAP services one after another on a worker thread, filling the arrays for races, horses and
 * parameters. Back on the UI thread, GetOrigenDatosFinal keeps the races from _carreraActual
 * onward, builds a text of non-enabled horses for each, saves parameters to preferences and binds
 * the list. A tap forwards the chosen race to Apostar3vlActivity; the exit paths depend on the
 * stored ApostarXXActivity value.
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
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own row click listener, attached in LlenarListViewCarrera once the list is
 * bound.
 */
public class Apostar2vlActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private LinearLayout lytsaldo;
    private TextView txthipodromo;
    private TextView lbltitulo;
    private TextView txtsaldo;
    private Button btnsalir;
    private Button btnsalir2;
    private ListView lvCarreras;
    private Apostar2vlAdapter lvadapter;

    /**
     * These arrays are written by the SOAP calls on the AsyncTask worker thread and read on the UI
     * thread only after onPostExecute, so the task's ordering is what keeps the two threads apart.
     */
    private Clases.GetCarrerasSP_Result[] lstCarreras;
    private Clases.GetCaballosReunionSP_Result[] lstCaballosReunion;
    private Clases.GetParametrosMovil_Result[] lstParametrosMovil;

    /**
     * Shared by all three SOAP calls to hold the latest response; each call overwrites it before
     * parsing.
     */
    private SoapObject resultObject;
    private ProgressDialog pDialog;
    private AsyncOrigenDatos taskGetOrigenDatos;


    /**
     * Copies of the Intent extras read in onCreate, passed on unchanged to whichever activity this
     * screen opens next.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int _carreraActual;
    private int _cantidadCarreras;
    private double _saldoCuenta;

    /**
     * Sent as the "id" parameter of GetCarrerasSP, which resets it to 0 before each request.
     */
    private int id = 0;
    /**
     * Set to 0 before the initial load and sent with GetCaballosReunionSP; a row tap then sets it
     * to the chosen race number and forwards it as "_carrera".
     */
    private int carrera = 0;
    private int caballoInt;
    private int carreraActual = 0;
    private int cantidadCarreras = 0;
    /**
     * Every race number returned, joined by commas (races 1, 2, 3 give "1,2,3"); saved under
     * CarrerasConcatenadas.
     */
    private String carrerasConcatenadas = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String apostarXXActivity;
    private String urlTransmisionEnVivo;
    private String videoCodeYoutubeTransmisionEnVivo;
    /**
     * Selects the work done by AsyncOrigenDatos; only "Get" triggers any calls, and onCreate sets
     * it.
     */
    private String tipoUsuario = "";
    private String modalidadWS = "";

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Filtered copies of the races shown in the list; onItemClick indexes it directly by row
     * position.
     */
    private ArrayList<Clases.GetCarrerasSP_Result> alCarreras = new ArrayList<>();

    private Date fechaActual = new Date();
    private String refreshedToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; getExtras() returns null when the Intent
        // carries none, so this screen must be started with these extras.
        Bundle inIntent = this.getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreraActual = inIntent.getInt("_carreraActual");
        _cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar2vl);

        // Util's static formatters are replaced with comma decimals and dot grouping, so 1234.5
        // prints as "$ 1.234,50"; any other screen that uses Util sees these formatters afterward.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        // The "" defaults keep the later equalsIgnoreCase calls from dereferencing null when a key
        // was never stored.
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);

        tipoUsuario = prefeParametros.getString("TipoUsuario", "");
        apostarXXActivity = prefeParametros.getString("ApostarXXActivity", "");
        urlTransmisionEnVivo = prefeParametros.getString("UrlTransmisionEnVivo", "");
        videoCodeYoutubeTransmisionEnVivo = prefeParametros.getString("VideoCodeYoutubeTransmisionEnVivo", "");

        lytsaldo = (LinearLayout) findViewById(R.id.lytSaldo);

        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);

        lbltitulo = (TextView) findViewById(R.id.lblTitulo);

        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnsalir2 = (Button) findViewById(R.id.btnSalir2);

        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));
        txthipodromo.setText(_hipodromoDescripcion);

        lbltitulo.setText("Carreras");

        // For "Terminal Móvil" users the balance block is hidden with INVISIBLE, so it still takes
        // up its space in the layout.
        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // btnSalir goes back through SalirActividad, whose target depends on ApostarXXActivity;
        // btnSalir2 only closes this screen.
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });

        btnsalir2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The horse query therefore goes out with race 0 during this load.
        carrera = 0;
        modalidadWS = "Get";
        progressTask();
    }

    /**
     * The context menu is registered on lvCarreras only after a successful load, so long-pressing
     * a row inflates menu_carreras.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        inflater.inflate(R.menu.menu_carreras, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();

        // Both known items return true so the selection counts as handled; any other id goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.item_contextual_info_carrera:
                break;
            case R.id.item_contextual_salir:
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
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
     * SalirActividad may start a new screen and finish this one before super.onBackPressed runs;
     * when ApostarXXActivity matches neither name, only the default back behavior applies.
     */
    @Override
    public void onBackPressed() {
        SalirActividad();

        super.onBackPressed();
    }

    /**
     * The position is used as an index into alCarreras, the filtered list given to the adapter, so
     * the race number must come from that list and not from lstCarreras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        carrera = alCarreras.get(position).Carrera;
        SiguienteActividad();
    }

    /**
     * A new dialog is created each time because onPreExecute configures and shows pDialog and
     * onPostExecute dismisses it; a new task is needed too, since an AsyncTask instance can
     * execute only once.
     */
    private void progressTask() {
        pDialog = new ProgressDialog(this);

        taskGetOrigenDatos = new AsyncOrigenDatos();
        taskGetOrigenDatos.execute();
    }

    /**
     * The three calls run one after another on the AsyncTask worker thread. Each catches its own
     * exceptions, so one failing does not stop the others. A failed call leaves its array null.
     */
    private void GetOrigenDatos() {
        GetCarrerasSP();
        GetCaballosReunionSP();
        GetParametrosMovil();
    }

    /**
     * Asks GetCarrerasSP for the races of _hipodromo, with id and idEvento both 0, and turns each
     * child of the response into a GetCarrerasSP_Result.
     */
    private void GetCarrerasSP() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/GetCarrerasSP";
            final String METHOD_NAME = "GetCarrerasSP";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            id = 0;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", id);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("idEvento", 0);

            SoapSerializationEnvelope soapEnvelope =
                    new SoapSerializationEnvelope(SoapEnvelope.
                            VER11);

            // dotNet = true makes ksoap2 encode the request the way .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized to the response's child count. Every child must be a SoapObject
            // that has all the fields read below; otherwise a cast or parse exception jumps to the
            // catch and the whole array becomes null.
            lstCarreras = new Clases.GetCarrerasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCarreras.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetCarrerasSP_Result carreras = new Clases.GetCarrerasSP_Result();

                // Integer.parseInt throws on non-numeric text, which also lands in the catch.
                // Boolean.parseBoolean, used below, gives false for any text other than "true" in
                // any case.
                carreras.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                carreras.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").
                        toString());
                carreras.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").
                        toString());
                carreras.Distancia = Integer.parseInt(pii.getPrimitiveProperty("Distancia").
                        toString());
                carreras.HoraApertura = pii.getPrimitiveProperty("HoraApertura").toString();
                carreras.HoraCierre = pii.getPrimitiveProperty("HoraCierre").toString();
                carreras.NombrePremio = pii.getPrimitiveProperty("NombrePremio").toString();
                carreras.Corren = Integer.parseInt(pii.getPrimitiveProperty("Corren").toString());
                carreras.UltimoInscripto = Integer.parseInt(pii.getPrimitiveProperty("UltimoInscripto").
                        toString());
                carreras.Condicion = pii.getPrimitiveProperty("Condicion").toString();
                carreras.Estado = pii.getPrimitiveProperty("Estado").toString();
                carreras.AnularCarrerasConfirmacion = Boolean.parseBoolean(
                        pii.getPrimitiveProperty("AnularCarrerasConfirmacion").toString());

                lstCarreras[i] = carreras;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetCarrerasSP) -> " + lstCarreras.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstCarreras = null;
        }
    }

    /**
     * Fetches the horses for _hipodromo and carrera with an empty caballo filter;
     * GetOrigenDatosFinal later matches them to races by Carrera and reads Estado.
     */
    private void GetCaballosReunionSP() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/GetCaballosReunionSP";
            final String METHOD_NAME = "GetCaballosReunionSP";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", carrera);
            Request.addProperty("caballo", "");

            SoapSerializationEnvelope soapEnvelope =
                    new SoapSerializationEnvelope(SoapEnvelope.
                            VER11);

            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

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
            lstCaballosReunion = null;
        }
    }

    /**
     * This service is called at a different URL resource, url2_ServiceAsmx_ip_asmx. That lookup
     * happens before the try, so only the request itself is covered by the catch.
     */
    private void GetParametrosMovil() {

        final String SOAP_ACTION = "http://tempuri.org/GetParametrosMovilSP";
        final String METHOD_NAME = "GetParametrosMovilSP";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("userName", _usuario);
            Request.addProperty("hipodromo", _hipodromo);

            SoapSerializationEnvelope soapEnvelope =
                    new SoapSerializationEnvelope(SoapEnvelope.
                            VER11);

            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            lstParametrosMovil = new Clases.GetParametrosMovil_Result[resultObject.getPropertyCount()];

            // Cleared before parsing, so the shared list ends up holding only the
            // HipodromoAccesoAA values of Id 5 rows from this response.
            Util.aAH.clear();

            for (int i = 0; i < lstParametrosMovil.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                Clases.GetParametrosMovil_Result param = new Clases.GetParametrosMovil_Result();

                param.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                param.Code = Integer.parseInt(pii.getPrimitiveProperty("Code").toString());
                param.Error = pii.getPrimitiveProperty("Error").toString();
                param.FechaMotor = pii.getPrimitiveProperty("FechaMotor").toString();
                param.RazonSocialEmpresa = pii.getPrimitiveProperty("RazonSocialEmpresa").toString();
                param.NombreFantasiaAgenciaEmpresa = pii.getPrimitiveProperty("NombreFantasiaAgenciaEmpresa").toString();
                param.EmpresaNombreCortoEmpresa = pii.getPrimitiveProperty("EmpresaNombreCortoEmpresa").toString();
                param.VigenciaBoletosAPagar = pii.getPrimitiveProperty("VigenciaBoletosAPagar").toString();
                param.AgrupadorSecuenciaBoletos = pii.getPrimitiveProperty("AgrupadorSecuenciaBoletos").toString();
                param.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                param.DescripcionHipodromoAlternativo = pii.getPrimitiveProperty("DescripcionHipodromoAlternativo").toString();
                param.ImprimirBoleto = pii.getPrimitiveProperty("ImprimirBoleto").toString();
                param.ImprimirPago = pii.getPrimitiveProperty("ImprimirPago").toString();
                param.ImprimirCancela = pii.getPrimitiveProperty("ImprimirCancela").toString();
                param.AgrupadorAgenciaResultado = pii.getPrimitiveProperty("AgrupadorAgenciaResultado").toString();
                param.IdCuentasConceptos = Integer.parseInt(pii.getPrimitiveProperty("IdCuentasConceptos").toString());
                param.HipodromoAccesoAA = Integer.parseInt(pii.getPrimitiveProperty("HipodromoAccesoAA").toString());

                lstParametrosMovil[i] = param;

                // Rows with Id 2 are collected into a quoted, comma-separated list, bare as
                // MenuSVPActivity stores it: values A and B give "'A','B'"; each reader adds the
                // parentheses. With no such rows the field stays "".
                if (lstParametrosMovil[i].Id == 2)
                    if (aa_SupervisoresIN.isEmpty())
                        aa_SupervisoresIN = "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    else
                        aa_SupervisoresIN = aa_SupervisoresIN.trim() + ",'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";

                // Id 3 rows are joined into aa_TerminalesIN in the same quoted, comma-separated
                // form.
                if (lstParametrosMovil[i].Id == 3)
                    if (aa_TerminalesIN.isEmpty())
                        aa_TerminalesIN = "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    else
                        aa_TerminalesIN = aa_TerminalesIN.trim() + ",'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";

                // Id 5 rows add their integer HipodromoAccesoAA to the static Util.aAH list, which
                // other screens can read.
                if (lstParametrosMovil[i].Id == 5)
                    Util.aAH.add(lstParametrosMovil[i].HipodromoAccesoAA);
            }

            Log.e(TAG, LogTAG + "Registros devueltos por (GetParametrosMovilSP) -> " + lstParametrosMovil.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            lstParametrosMovil = null;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. Races are checked before horses, so if both lists
     * are empty only the races message is shown.
     */
    private void GetOrigenDatosFinal() {
        boolean ok = true;
        String mensajeMostrar = "";

        // The lists stay null when their web service call failed
        if (lstCarreras == null || lstCarreras.length == 0) {
            ok = false;
            mensajeMostrar = "No hay carreras habilitadas";
        } else if (lstCaballosReunion == null || lstCaballosReunion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay caballos habilitados";
        } else {
            // alCarreras is rebuilt from scratch, but carrerasConcatenadas collects every returned
            // race, including those below _carreraActual that stay out of the list.
            alCarreras.clear();

            for (int i = 0; i < lstCarreras.length; i++) {
                if (carrerasConcatenadas.isEmpty())
                    carrerasConcatenadas = "" + lstCarreras[i].Carrera;
                else
                    carrerasConcatenadas = carrerasConcatenadas.trim() + "," + lstCarreras[i].Carrera;

                // With _carreraActual 3 and races 1 to 5, rows 3, 4 and 5 are listed while
                // carrerasConcatenadas becomes "1,2,3,4,5".
                if (lstCarreras[i].Carrera >= _carreraActual) {
                    // A new object is built so that setting BorradosString leaves the entries in
                    // lstCarreras untouched.
                    Clases.GetCarrerasSP_Result oCarrera = new Clases.GetCarrerasSP_Result();

                    oCarrera.Id = lstCarreras[i].Id;
                    oCarrera.Hipodromo = lstCarreras[i].Hipodromo;
                    oCarrera.Carrera = lstCarreras[i].Carrera;
                    oCarrera.Distancia = lstCarreras[i].Distancia;
                    oCarrera.HoraApertura = lstCarreras[i].HoraApertura;
                    oCarrera.HoraCierre = lstCarreras[i].HoraCierre;
                    oCarrera.NombrePremio = lstCarreras[i].NombrePremio;
                    oCarrera.Corren = lstCarreras[i].Corren;
                    oCarrera.UltimoInscripto = lstCarreras[i].UltimoInscripto;
                    oCarrera.Condicion = lstCarreras[i].Condicion;
                    oCarrera.Estado = lstCarreras[i].Estado;
                    oCarrera.AnularCarrerasConfirmacion = lstCarreras[i].AnularCarrerasConfirmacion;

                    oCarrera.BorradosString = "";

                    // Every horse is checked against every kept race. A matching horse whose
                    // Estado is anything but "Habilitado" (in any case) is appended with "-".
                    for (int ii = 0; ii < lstCaballosReunion.length; ii++) {
                        boolean caballoHabilitado;

                        if (lstCaballosReunion[ii].Carrera == lstCarreras[i].Carrera) {
                            caballoHabilitado = lstCaballosReunion[ii].Estado.equalsIgnoreCase("Habilitado") ? true : false;

                            if (!caballoHabilitado)
                                if (oCarrera.BorradosString.isEmpty())
                                    oCarrera.BorradosString = lstCaballosReunion[ii].Caballo;
                                else
                                    oCarrera.BorradosString = oCarrera.BorradosString.trim() + "-" + lstCaballosReunion[ii].Caballo;
                        }
                    }

                    if (oCarrera.BorradosString.isEmpty())
                        oCarrera.BorradosString = "Corren Todos (" + lstCarreras[i].UltimoInscripto + ")";
                    else
                        oCarrera.BorradosString = oCarrera.BorradosString.trim() + " (" + lstCarreras[i].UltimoInscripto + ")";

                    alCarreras.add(oCarrera);
                }
            }
        }

        // Preferences are saved before the list is bound, and the context menu is registered only
        // after LlenarListViewCarrera has looked up lvCarreras. On failure the dialog is created
        // with finish set, so accepting it closes this screen.
        if (ok) {
            GrabarParametros();
            LlenarListViewCarrera();

            registerForContextMenu(lvCarreras);
        } else
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
    }

    /**
     * The adapter gets both the raw race array and the filtered list, and this activity handles
     * row taps.
     */
    private void LlenarListViewCarrera() {

        lvCarreras = null;
        lvadapter = null;

        lvCarreras = (ListView) findViewById(R.id.lvCarreras);
        lvadapter = new Apostar2vlAdapter(this, lstCarreras, alCarreras);
        lvCarreras.setAdapter(lvadapter);
        lvCarreras.setOnItemClickListener(this);
    }

    /**
     * Only rows with Id 1 write the company fields and CarrerasConcatenadas. With several such
     * rows the last one wins; with none, those keys keep their earlier values. The loop condition
     * also handles a null array, while both AA_ keys are written every time.
     */
    private void GrabarParametros() {
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefeParametros.edit();

        for (int i = 0; lstParametrosMovil != null && i < lstParametrosMovil.length; i++) {
            if (lstParametrosMovil[i].Id == 1) {
                editor.putString("FechaMotor", lstParametrosMovil[i].FechaMotor);
                editor.putString("RazonSocialEmpresa", lstParametrosMovil[i].RazonSocialEmpresa);
                editor.putString("NombreFantasiaAgenciaEmpresa", lstParametrosMovil[i].NombreFantasiaAgenciaEmpresa);
                editor.putString("EmpresaNombreCortoEmpresa", lstParametrosMovil[i].EmpresaNombreCortoEmpresa);
                editor.putString("VigenciaBoletosAPagar", lstParametrosMovil[i].VigenciaBoletosAPagar);
                editor.putString("AgrupadorSecuenciaBoletos", lstParametrosMovil[i].AgrupadorSecuenciaBoletos);
                editor.putString("Terminal", "" + lstParametrosMovil[i].Terminal);
                editor.putString("DescripcionHipodromoAlternativo", "" + lstParametrosMovil[i].DescripcionHipodromoAlternativo);
                editor.putString("CarrerasConcatenadas", carrerasConcatenadas);
            }
        }

        editor.putString("AA_SupervisoresIN", aa_SupervisoresIN);
        editor.putString("AA_TerminalesIN", aa_TerminalesIN);

        // commit() writes to disk synchronously on the UI thread and returns only once the write
        // is done.
        editor.commit();
    }

    /**
     * The dialog cannot be cancelled, so only the positive button closes it; with _finActivity
     * true that button also finishes the activity. The _title parameter hides the field of the
     * same name.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title,
                              String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(_msg).
                setCancelable(false).
                setTitle(_title).
                setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (_finActivity) {
                                    finish();
                                }
                            }
                        });

        builder.create();
        builder.show();
    }

    /**
     * "Apostar1Activity" leads to Apostar1Activity with the connection, title, user and direction
     * "<-". "Apostar21Activity" leads to Apostar22Activity with the full racetrack context and the
     * live-stream values. Any other value does nothing.
     */
    private void SalirActividad() {
        Intent frm;

        if (apostarXXActivity.equalsIgnoreCase("Apostar1Activity")) {
            frm = new Intent(this, Apostar1Activity.class);

            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "<-");

            startActivity(frm);

            finish();
        } else if (apostarXXActivity.equalsIgnoreCase("Apostar21Activity")) {
            frm = new Intent(this, Apostar22Activity.class);

            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", _hipodromo);
            frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
            frm.putExtra("_carreraActual", _carreraActual);
            frm.putExtra("_cantidadCarreras", _cantidadCarreras);
            frm.putExtra("_saldoCuenta", _saldoCuenta);
            frm.putExtra("_urlTransmisionEnVivo", urlTransmisionEnVivo);
            frm.putExtra("_videoCodeYoutubeTransmisionEnVivo", videoCodeYoutubeTransmisionEnVivo);

            startActivity(frm);

            finish();
        }
    }

    /**
     * Forwards the same context plus the chosen race, then finishes so that this screen is not
     * left on the back stack.
     */
    private void SiguienteActividad() {
        Intent frm = new Intent(this, Apostar3vlActivity.class);

        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", carrera);

        startActivity(frm);

        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs the
     * blocking SOAP calls on a worker thread.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so the back key or an outside touch cannot dismiss
            // the spinner while the calls run.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));

            pDialog.show();
        }

        /**
         * Always returns true: each SOAP method catches its own exceptions, and anything else is
         * only printed, so onPostExecute always dismisses the dialog and goes on to
         * GetOrigenDatosFinal.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (modalidadWS.equalsIgnoreCase("Get"))
                    GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                if (modalidadWS.equalsIgnoreCase("Get"))
                    GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
