/*
 * Shows the supervisor menu for one installed entity, after loading everything it needs from SOAP
 * web services on a background task. onCreate reads the connection number, entity name, user name
 * and user id from the launching intent, sets up the navigation drawer and starts AsyncCallWS.
 * That task calls GetTerminales, GetApuestas, GetMenuItems and GetParametrosMovil in that order;
 * each fills a field of this activity and reports failure through Util.errorBool and
 * Util.errorString. Back on the UI thread, GetOrigenDatos_Final either saves the results to the
 * "Parametros" shared preferences and lists the menu labels, or shows a message that leads back to
 * EntidadesInstaladasApostarActivity. Tapping a label opens the matching screen, passing the
 * connection number, the label as title, and the user name.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own click listener for the main list, so onItemClick below handles menu
 * taps, while the drawer list uses a separate anonymous listener.
 */
public class MenuSVPActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    /**
     * Menu labels as returned by GetMenuItems, in server order; the list view shows them and
     * onItemClick matches the tapped label text to pick the screen to open.
     */
    private ArrayList<String> lstDatos = new ArrayList<>();

    private ListView lvlista;
    private EntidadesInstaladasAdapter lvadapter;

    /**
     * Copied from the launching intent's extras in onCreate and forwarded unchanged to the
     * services and to each screen opened from the menu.
     */
    private int _numeroConexion;
    private String _entidadInstalada;
    private String _usuario;
    private int _idUsuario;
    private String tipoUsuario = "";

    /**
     * Parsed service results; each array is sized to the number of rows in its response and stays
     * null if its call fails before being allocated.
     */
    private Clases.GetTerminalesSP_Result[] lstTerminales;
    private Clases.GetApuestasSP_Result[] lstApuestas;
    private Clases.GetMenuItemsSP_Result[] lstMenuItems;

    /**
     * Page addresses read from shared preferences in onCreate and passed as the "_url" extra by
     * the drawer's information entries.
     */
    private String urlTerminosCondicionesDondeApostar;
    private String urlConsideracionesGeneralesDondeApostar;
    private String urlMetodosPagoDondeApostar;

    /**
     * Spinner shown while AsyncCallWS runs; onDestroy dismisses it if still showing and cancels
     * the task.
     */
    private ProgressDialog pDialog;
    private AsyncCallWS task;

    private Clases.GetParametrosMovil_Result[] lstParametrosMovil;

    /**
     * Holds the most recent SOAP response; each Get method overwrites it, so after the task it
     * holds the parameters response.
     */
    private SoapObject resultObject;

    //Logs
    private String TAG = "Response";
    /**
     * Prefix for every log line, loaded from the LogTAG string resource in onCreate; until then it
     * is empty.
     */
    private String LogTAG = "";

    //Strings globales
    private String apuestasConcatenadas = "";
    /**
     * Comma-separated lists built by GetParametrosMovil and saved by GrabarParametros; they start
     * empty so the first value is added without a leading comma.
     */
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String cc_CajaInicialIdConceptosIN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Rescatar parametros
        Bundle inIntent = getIntent().getExtras();
        // getIntent().getExtras() is used without a null check, so the activity expects to be
        // started with these extras; a missing int extra reads as 0 and a missing string as null.
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _entidadInstalada = inIntent.getString("_entidadInstalada");
        _usuario = inIntent.getString("_usuario");
        _idUsuario = inIntent.getInt("_idUsuario");
        // The title is set before setContentView so that mActivityTitle, read just below, captures
        // the entity name for the drawer to restore when it closes.
        setTitle(_entidadInstalada);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menusvp);

        //NavigationDrawer
        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mActivityTitle = getTitle().toString();
        // The drawer list and toggle are wired before the service call starts, so the drawer works
        // while the spinner is shown.
        addDrawerItems();
        setupDrawer();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Parametros Globales
        LogTAG = getResources().getString(R.string.LogTAG);

        // tipoUsuario and the three page addresses come from values stored by earlier screens;
        // each defaults to an empty string when not yet saved.
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuario = prefeParametros.getString("TipoUsuario", "");
        urlTerminosCondicionesDondeApostar = prefeParametros.getString("UrlTerminosCondicionesEntidadInstaladaApostar", "");
        urlConsideracionesGeneralesDondeApostar = prefeParametros.getString("UrlConsideracionesGeneralesEntidadInstaladaApostar", "");
        urlMetodosPagoDondeApostar = prefeParametros.getString("UrlMetodosPagoEntidadInstaladaApostar", "");

        //Progress
        pDialog = new ProgressDialog(this);

        //Consultar origen de datos
        task = new AsyncCallWS();
        // The web service calls run off the UI thread; results are applied in
        // AsyncCallWS.onPostExecute.
        task.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the screen starts in landscape, the activity asks for portrait, which makes Android
        // recreate it in portrait.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background thread; once cancelled, onPostExecute does not
        // run, so GetOrigenDatos_Final is skipped.
        if (task != null) task.cancel(true);
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and SalirActividad then opens the entity
        // list with the "<-" direction and calls finish again.
        super.onBackPressed();
        SalirActividad();
        Log.i(TAG, LogTAG +"onBackPressed()");
    }

    /**
     * Calls GetTerminalesSP on the ip_asmx service and turns each returned row into a
     * GetTerminalesSP_Result in lstTerminales. The request filters only by connection and user
     * name, with 0 and empty strings for the other parameters. Every field is read with
     * getPrimitiveProperty and converted with the matching parse method, so a missing property or
     * a value that does not parse throws. That exception is caught below, leaving lstTerminales
     * partly filled or null and setting Util.errorBool.
     */
    private void GetTerminales() {
        final String SOAP_ACTION = "http://tempuri.org/GetTerminalesSP";
        final String METHOD_NAME = "GetTerminalesSP";
        final String NAMESPACE = "http://tempuri.org/";
        // The SOAP endpoint comes from a string resource; GetMenuItems uses a different resource
        // for the Mobile_DB service.
        String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("terminal", 0);
            Request.addProperty("habilitadaDeshabilitada", "");
            Request.addProperty("tipoUsuario", "");
            Request.addProperty("usuario", _usuario);
            Request.addProperty("agrupadorAgencia", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request the way ASP.NET asmx services expect,
            // with namespaced parameters.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // One result per child of the response; a response with no rows gives an empty array,
            // which GetOrigenDatos_Final reports as a user without a terminal.
            lstTerminales = new Clases.GetTerminalesSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstTerminales.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetTerminalesSP_Result terminal = new Clases.GetTerminalesSP_Result();
                // Numeric and boolean columns arrive as text; Integer.parseInt throws on a decimal
                // or empty value, and Boolean.parseBoolean gives true only for "true" ignoring
                // case, false for anything else.
                terminal.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                terminal.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                terminal.Nombre = pii.getPrimitiveProperty("Nombre").toString();
                terminal.AltaBaja = pii.getPrimitiveProperty("AltaBaja").toString();
                terminal.HabilitadaDeshabilitada = pii.getPrimitiveProperty("HabilitadaDeshabilitada").toString();
                terminal.Observaciones = pii.getPrimitiveProperty("Observaciones").toString();
                terminal.TipoUsuario = pii.getPrimitiveProperty("TipoUsuario").toString();
                terminal.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                terminal.Password = pii.getPrimitiveProperty("Password").toString();
                terminal.ProximoComprobanteCaja = Integer.parseInt(pii.getPrimitiveProperty("ProximoComprobanteCaja").toString());
                terminal.TopeImporteCancelados = Double.parseDouble(pii.getPrimitiveProperty("TopeImporteCancelados").toString());
                terminal.TopeImportePagos = Double.parseDouble(pii.getPrimitiveProperty("TopeImportePagos").toString());
                terminal.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
                terminal.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                terminal.ImpuestoVentaPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoVentaPorcentajeLDCSE").toString());
                terminal.ImpuestoPagosPorcentajeLDCSE = Double.parseDouble(pii.getPrimitiveProperty("ImpuestoPagosPorcentajeLDCSE").toString());
                terminal.BolSorCantidadBoletosActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorCantidadBoletosActivo").toString());
                terminal.BolSorCantidadBoletos = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletos").toString());
                terminal.BolSorCantidadBoletosTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosTope").toString());
                terminal.BolSorCantidadBoletosImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorCantidadBoletosImporte").toString());
                terminal.BolSorCantidadBoletosProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorCantidadBoletosProximo").toString());
                terminal.BolSorImporteAcumuladoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteAcumuladoActivo").toString());
                terminal.BolSorImporteAcumulado = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumulado").toString());
                terminal.BolSorImporteAcumuladoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoTope").toString());
                terminal.BolSorImporteAcumuladoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteAcumuladoImporte").toString());
                terminal.BolSorImporteAcumuladoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteAcumuladoProximo").toString());
                terminal.BolSorImporteBoletoActivo = Boolean.parseBoolean(pii.getPrimitiveProperty("BolSorImporteBoletoActivo").toString());
                terminal.BolSorImporteBoleto = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoleto").toString());
                terminal.BolSorImporteBoletoTope = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoTope").toString());
                terminal.BolSorImporteBoletoImporte = Double.parseDouble(pii.getPrimitiveProperty("BolSorImporteBoletoImporte").toString());
                terminal.BolSorImporteBoletoProximo = Integer.parseInt(pii.getPrimitiveProperty("BolSorImporteBoletoProximo").toString());
                terminal.SportTipoDividendo = pii.getPrimitiveProperty("SportTipoDividendo").toString();
                terminal.CuentaId = Integer.parseInt(pii.getPrimitiveProperty("CuentaId").toString());
                terminal.CuentaUsuarioActivo = pii.getPrimitiveProperty("CuentaUsuarioActivo").toString();
                terminal.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                terminal.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                terminal.CuentaDocumentoTipo = pii.getPrimitiveProperty("CuentaDocumentoTipo").toString();
                terminal.CuentaDocumentoNumero = pii.getPrimitiveProperty("CuentaDocumentoNumero").toString();
                terminal.CuentaEmail = pii.getPrimitiveProperty("CuentaEmail").toString();
                terminal.CuentaSaldo = Double.parseDouble(pii.getPrimitiveProperty("CuentaSaldo").toString());

                lstTerminales[i] = terminal;
            }
            // Logged at error level even on success, so the row count shows in the error log.
            Log.e(TAG, LogTAG + "Registros devueltos por (GetTerminalesSP) -> " + lstTerminales.length);
        } catch (Exception ex) {
            // Util.errorBool is reset only at the start of doInBackground, so any one of the four
            // calls failing marks the whole load as failed; a later failure overwrites
            // errorString.
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG +"Error: GetTerminales() " + ex.getMessage());
        }
    }

    /**
     * Calls GetApuestasSP asking only for bets with activa "Si", fills lstApuestas and builds
     * apuestasConcatenadas from each row's Apuesta value in response order.
     */
    private void GetApuestas() {
        final String SOAP_ACTION = "http://tempuri.org/GetApuestasSP";
        final String METHOD_NAME = "GetApuestasSP";
        final String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("apuesta", "");
            Request.addProperty("activa", "Si");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstApuestas = new Clases.GetApuestasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstApuestas.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetApuestasSP_Result apuesta = new Clases.GetApuestasSP_Result();
                apuesta.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                apuesta.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                apuesta.CodigoAsignado = Integer.parseInt(pii.getPrimitiveProperty("CodigoAsignado").toString());
                apuesta.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                apuesta.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                apuesta.Activa = pii.getPrimitiveProperty("Activa").toString();

                lstApuestas[i] = apuesta;
                // The first value is taken as is and later values are appended after a comma; for
                // rows "A", "B", "C" the result is "A,B,C". Only the accumulated text is trimmed,
                // so spaces inside a new value are kept.
                if (apuestasConcatenadas.isEmpty()) {
                    apuestasConcatenadas = lstApuestas[i].Apuesta;
                } else {
                    apuestasConcatenadas = apuestasConcatenadas.trim() + "," + lstApuestas[i].Apuesta;
                }
            }
            Log.e(TAG, LogTAG + "Registros devueltos por (GetApuestasSP) -> " + lstApuestas.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG +"Error: GetApuestas() " + ex.getMessage());
        }
    }

    /**
     * Calls Mobile_DBGetMenuItemsSP for the current user and stores each row both in lstMenuItems
     * and, as its Descripcion text, in lstDatos, which feeds the visible menu.
     */
    private void GetMenuItems() {
        final String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetMenuItemsSP";
        final String METHOD_NAME = "Mobile_DBGetMenuItemsSP";
        final String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Only the user name is sent; the connection number is not part of this request.
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstMenuItems = new Clases.GetMenuItemsSP_Result[resultObject.getPropertyCount()];
            // ind advances once per row exactly like i, so both index the same slot.
            int ind = 0;
            for (int i = 0; i < lstMenuItems.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetMenuItemsSP_Result menuItems = new Clases.GetMenuItemsSP_Result();
                menuItems.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                menuItems.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                menuItems.Jerarquia = pii.getPrimitiveProperty("Jerarquia").toString();
                menuItems.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                menuItems.TipoUsuario = pii.getPrimitiveProperty("TipoUsuario").toString();

                lstMenuItems[ind] = menuItems;
                // lstDatos is appended to and never cleared here, so the labels accumulate in the
                // order the service returns them.
                lstDatos.add(pii.getPrimitiveProperty("Descripcion").toString());
                ind++;
            }
            Log.e(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetMenuItemsSP) -> " + lstMenuItems.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG +"Error: GetMenuItems() " + ex.getMessage());
        }
    }

    /**
     * Calls GetParametrosMovilSP and sorts its rows by Id: row 1 carries general settings saved
     * later by GrabarParametros, rows 2 and 3 add quoted AgrupadorAgenciaResultado values to the
     * supervisor and terminal lists, row 4 adds IdCuentasConceptos to the cash concept list, and
     * row 5 adds HipodromoAccesoAA to Util.aAH. Rows with any other Id are stored in
     * lstParametrosMovil only.
     */
    private void GetParametrosMovil() {
        final String SOAP_ACTION = "http://tempuri.org/GetParametrosMovilSP";
        final String METHOD_NAME = "GetParametrosMovilSP";
        final String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_ip_asmx);

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("userName", _usuario);
            // hipodromo is sent as 0 for this call.
            Request.addProperty("hipodromo", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstParametrosMovil = new Clases.GetParametrosMovil_Result[resultObject.getPropertyCount()];

            // Util.aAH is emptied once the response has arrived, so a repeated load replaces its
            // values instead of adding to them.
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

                //Concatenaciones
                if (lstParametrosMovil[i].Id == 2) {
                    // Each value is wrapped in single quotes before joining; two Id 2 rows with X
                    // and Y give 'X','Y'.
                    if (aa_SupervisoresIN.isEmpty()) {
                        aa_SupervisoresIN = "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    } else {
                        aa_SupervisoresIN = aa_SupervisoresIN.trim() + "," + "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    }
                }

                if (lstParametrosMovil[i].Id == 3) {
                    if (aa_TerminalesIN.isEmpty()) {
                        aa_TerminalesIN = "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    } else {
                        aa_TerminalesIN = aa_TerminalesIN.trim() + "," + "'" + lstParametrosMovil[i].AgrupadorAgenciaResultado + "'";
                    }
                }

                // Concept ids are joined without quotes; rows with ids 5 and 7 give 5,7.
                if (lstParametrosMovil[i].Id == 4) {
                    if (cc_CajaInicialIdConceptosIN.isEmpty()) {
                        cc_CajaInicialIdConceptosIN = "" + lstParametrosMovil[i].IdCuentasConceptos;
                    } else {
                        cc_CajaInicialIdConceptosIN = cc_CajaInicialIdConceptosIN.trim() + "," + lstParametrosMovil[i].IdCuentasConceptos;
                    }
                }
                if (lstParametrosMovil[i].Id == 5) {
                    // Every Id 5 row adds one value, so duplicates from the service stay
                    // duplicated in Util.aAH.
                    Util.aAH.add(lstParametrosMovil[i].HipodromoAccesoAA);
                }
            }
            Log.e(TAG, LogTAG + "Registros devueltos por (GetParametrosMovilSP) -> " + lstParametrosMovil.length);
        } catch (Exception ex) {
            Util.errorBool = true;
            Util.errorString = ex.getMessage();
            Log.e(TAG, LogTAG +"Error: GetParametrosMovil() " + ex.getMessage());
        }
    }

    /**
     * Runs on the UI thread after all four calls, decides whether the load succeeded and records
     * the outcome in Util.ok and Util.mensajeMostrar.
     */
    private void GetOrigenDatos_Final() {
        Util.ok = true;

        // The error flag is checked first because after a failure lstTerminales may be null; the
        // length test below only runs when every call completed.
        if(Util.errorBool) {
            Util.ok = false;
            Util.mensajeMostrar = Util.errorString;
        } else {
            // A successful load with no terminal rows is still treated as a failure, with its own
            // message.
            if(lstTerminales.length == 0) {
                Util.ok = false;
                Util.mensajeMostrar = getResources().getString(R.string.msgUsuarioSinTerminalCuenta);
            }
        }

        if (Util.ok) {
            // Preferences are written before the list is filled, so screens opened from the menu
            // find the saved values.
            GrabarParametros();
            LlenarListView();
        } else {
            // The dialog has an empty title; with _finActivity true its button leaves through
            // SalirActividad, so the user cannot stay on an empty menu.
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar)); //Activity(finish)
        }
    }

    /**
     * Saves the loaded values under the "Parametros" preferences for other screens. It reads
     * lstTerminales[0] and lstParametrosMovil without checks, relying on GetOrigenDatos_Final
     * calling it only when no error occurred and at least one terminal was returned.
     */
    private void GrabarParametros() {
        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefeParametros.edit();
        editor.putString("IdUsuario", "" + _idUsuario);
        editor.putString("ApuestasConcatenadas", apuestasConcatenadas);
        // Only the first terminal row supplies Terminal, TipoUsuario and AgrupadorAgencia.
        editor.putString("Terminal", "" + lstTerminales[0].Terminal);
        editor.putString("TipoUsuario", lstTerminales[0].TipoUsuario);
        editor.putString("AgrupadorAgencia", lstTerminales[0].AgrupadorAgencia);

        //Parametros
        for (int i = 0; i < lstParametrosMovil.length; i++) {
            if (lstParametrosMovil[i].Id == 1) {
                editor.putString("FechaMotor", lstParametrosMovil[i].FechaMotor);
                editor.putString("RazonSocialEmpresa", lstParametrosMovil[i].RazonSocialEmpresa);
                editor.putString("NombreFantasiaAgenciaEmpresa", lstParametrosMovil[i].NombreFantasiaAgenciaEmpresa);
                editor.putString("EmpresaNombreCortoEmpresa", lstParametrosMovil[i].EmpresaNombreCortoEmpresa);
                editor.putString("VigenciaBoletosAPagar", lstParametrosMovil[i].VigenciaBoletosAPagar);
                editor.putString("AgrupadorSecuenciaBoletos", lstParametrosMovil[i].AgrupadorSecuenciaBoletos);
                // Puts on the same key in one editor keep the last value, so a row with Id 1
                // replaces the Terminal taken from the first terminal row.
                editor.putString("Terminal", "" + lstParametrosMovil[i].Terminal);
                editor.putString("DescripcionHipodromoAlternativo", "" + lstParametrosMovil[i].DescripcionHipodromoAlternativo);
            }
        }

        editor.putString("AA_SupervisoresIN", aa_SupervisoresIN);
        editor.putString("AA_TerminalesIN", aa_TerminalesIN);
        editor.putString("CC_CajaInicialIdConceptosIN", cc_CajaInicialIdConceptosIN);
        // commit writes synchronously on the UI thread and returns only after the values are
        // stored.
        editor.commit();
    }

    /**
     * Creates the adapter over lstDatos and attaches this activity as the list's click handler;
     * the adapter shares lstDatos rather than a copy made here.
     */
    private void LlenarListView() {
        lvlista = null;
        lvadapter = null;
        lvlista = (ListView) findViewById(R.id.lvLista);
        lvadapter = new EntidadesInstaladasAdapter(MenuSVPActivity.this, lstDatos);
        lvlista.setOnItemClickListener(this);
        lvlista.setAdapter(lvadapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes lstDatos directly, which holds because the adapter is built on that
        // same list.
        String valor = lstDatos.get(position);
        // Labels are compared ignoring case, so the server's Descripcion text has to match one of
        // these strings exactly apart from case, accents included. Each branch starts the next
        // screen without finishing this one, so back returns to the menu.
        if (valor.equalsIgnoreCase("Abrir/Cerrar Carreras")) {
            Intent frm = new Intent(this, CarreraActualActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            // Screens that can work per racetrack receive 0 and an empty description here.
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Identificación (Cuenta)")) {
            Intent frm = new Intent(this, IdentificacionCuentaActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Autorizar Solicitud")) {
            Intent frm = new Intent(this, AutorizarSolicitud2Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Apostar")) {
            Intent frm = new Intent(this, Apostar0Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            // "->" tells the betting screen it was opened forward from this menu, matching the
            // "<-" that SalirActividad sends when going back.
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Pago")) {
            Intent frm = new Intent(this, PagoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Cancela")) {
            Intent frm = new Intent(this, CancelaActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Informe")) {
            Intent frm = new Intent(this, InformeActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Boletos Jugados")) {
            Intent frm = new Intent(this, BoletosJugados2Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            frm.putExtra("_carreras", "");
            frm.putExtra("_terminales", "");
            frm.putExtra("_apuestas", "");
            // Boletos Jugados starts with no racetrack, race, terminal, bet or ticket filter.
            frm.putExtra("_boleto", 0);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Resumen de Cuenta")) {
            Intent frm = new Intent(this, ResumenDeCuenta3Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Sports")) {
            Intent frm = new Intent(this, SportsActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Informe Remates")) {
            //Sin accion
        } else if (valor.equalsIgnoreCase("ABM de Supervisores")) {
            Intent frm = new Intent(this, ABMTerminalesActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_usuario", _usuario);
            // The same ABMTerminalesActivity serves both supervisors and terminals; _tipoABM
            // selects which.
            frm.putExtra("_tipoABM", "Supervisores");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("ABM de Terminales")) {
            Intent frm = new Intent(this, ABMTerminalesActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_tipoABM", "Terminales");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("ABM de Grupos")) {
            Intent frm = new Intent(this, ABMGruposActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Actualizar Caja Supervisores")) {
            Intent frm = new Intent(this, DebitosCreditosActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            // DebitosCreditosActivity is shared by this entry and Débitos/Créditos below;
            // _tipoMovimientos selects the mode.
            frm.putExtra("_tipoMovimientos", "NivelarCajasSupervisores");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Débitos/Créditos")) {
            Intent frm = new Intent(this, DebitosCreditosActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_tipoMovimientos", "DebitosCreditos");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Resumen")) {
            Intent frm = new Intent(this, ResumenSupervisorActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("ABM Transmisión en Vivo")) {
            Intent frm = new Intent(this, ABMTransmisionEnVivoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Transmisión en Vivo")) {
            Intent frm = new Intent(this, TransmisionEnVivo2VisorActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Solicitudes")) {
            Intent frm = new Intent(this, SolicitudesActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Apostar (En vivo)")) {
            Intent frm = new Intent(this, Apostar21Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Para Estudiar")) {
            Intent  frm = new Intent(this, HipodromosInfoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", 0);
            frm.putExtra("_hipodromoDescripcion", "");
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Cerrar Conexión")) {
            Intent frm = new Intent(this, MataConexionActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Billetera Virtual")) {
            Intent frm = new Intent(this, BilleteraVirtualActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", valor);
            frm.putExtra("_usuario", _usuario);
            startActivity(frm);
        } else {
            // Labels with no matching branch, including new ones from the service, only show a
            // toast with their text.
            Toast.makeText(this, valor, Toast.LENGTH_SHORT).show();
        }
    }

    //-------Nuevo Drawer Mis Datos, Settings, Terminos, etc.-------
    private String mActivityTitle;
    /**
     * Drawer state: the layout and list are found in onCreate, and mActivityTitle holds the entity
     * title shown while the drawer is closed.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayAdapter<String> mAdapter;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fills the drawer from the arrayDrawerMenuSVP string array and dispatches taps by comparing
     * the tapped entry to fixed labels ignoring case.
     */
    private void addDrawerItems() {
        String[] osArray = getResources().getStringArray(R.array.arrayDrawerMenuSVP);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, osArray);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // osArray is captured by the listener, so the tapped text is read from the same
                // array the adapter shows.
                if (osArray[position].equalsIgnoreCase("Mi Perfil")) {
                    Intent frm = new Intent(MenuSVPActivity.this, ActualizarCuentaActivity.class);
                    frm.putExtra("_idUsuario", _idUsuario);
                    frm.putExtra("_usuario", _usuario);
                    startActivity(frm);
                    // Profile and settings finish this menu; returning from them does not reopen
                    // it through the back stack.
                    finish();
                } else if (osArray[position].equalsIgnoreCase("Settings")) {
                    Intent frm = new Intent(MenuSVPActivity.this, SettingsActivity.class);
                    frm.putExtra("_idUsuario", _idUsuario);
                    frm.putExtra("_usuario", _usuario);
                    startActivity(frm);
                    finish();
                } else if (osArray[position].equalsIgnoreCase("Términos y condiciones")) {
                    Intent frm = new Intent(MenuSVPActivity.this, TerminosCondicionesActivity.class);
                    // The terms screen receives blank account fields and an unticked terms box,
                    // since no registration is in progress here.
                    frm.putExtra("_descripcion", "Términos y Condiciones");
                    frm.putExtra("_url", urlTerminosCondicionesDondeApostar);
                    frm.putExtra("_usuario", "");
                    frm.putExtra("_password", "");
                    frm.putExtra("_passwordconfirm", "");
                    frm.putExtra("_email", "");
                    frm.putExtra("_nombre", "");
                    frm.putExtra("_apellido", "");
                    frm.putExtra("_dondeapostar", "");
                    frm.putExtra("_saldosolicitado", 0);
                    frm.putExtra("_chkboxterminoscondiciones", false);
                    // For the three information pages this activity stays open, and each page
                    // receives "finish" as its _finActivity extra.
                    frm.putExtra("_finActivity", "finish");
                    startActivity(frm);
                } else if (osArray[position].equalsIgnoreCase("Consideraciones generales")) {
                    Intent frm = new Intent(MenuSVPActivity.this, ConsideracionesGeneralesActivity.class);
                    frm.putExtra("_descripcion", "Consideraciones generales");
                    frm.putExtra("_url", urlConsideracionesGeneralesDondeApostar);
                    frm.putExtra("_finActivity", "finish");
                    startActivity(frm);
                } else if (osArray[position].equalsIgnoreCase("Cómo apostar")) {
                    // The "Cómo apostar" entry opens the payment methods page with its own
                    // address.
                    Intent frm = new Intent(MenuSVPActivity.this, MetodosPagoActivity.class);
                    frm.putExtra("_descripcion", "Métodos de Pago");
                    frm.putExtra("_url", urlMetodosPagoDondeApostar);
                    frm.putExtra("_finActivity", "finish");
                    startActivity(frm);
                } else {
                    //Opcion no programada en el navigationDrawer
                    Toast.makeText(MenuSVPActivity.this, osArray[position], Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupDrawer() {
        // While the drawer is open the action bar shows the app name; on close it goes back to the
        // entity title saved in onCreate.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            //Called when a drawer has settled in a completely open state
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                invalidateOptionsMenu(); //creates call to onPrepareOptionMenu()
            }
            //Called when a drawer has settled in a completely closed state
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu(); //creates call to onPrepareOptionMenu()
            }
        };
        //Set the drawer toggle as the DrawerListener
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer's listener lets it animate the indicator and run
        // the open and close callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState is called here rather than in onCreate so the indicator reflects the drawer's
        // restored open or closed state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the new configuration to the toggle keeps its indicator consistent with the
        // drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item only shows a toast with its own title.
        if (item.getItemId() == R.id.action_settings) {
            Toast.makeText(this, item.toString(), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes taps on the home button, which opens or closes the drawer.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //---------------------------------------------------------------------

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // Shows a dialog that cannot be dismissed by back or outside taps; only its single button
        // closes it, and with _finActivity true that button also leaves via SalirActividad.
        AlertDialog.Builder builder = new AlertDialog.Builder(MenuSVPActivity.this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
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
     * Returns to the installed entity list: starts EntidadesInstaladasApostarActivity with the
     * user id and name and "<-" as the direction, then finishes this activity.
     */
    private void SalirActividad() {
        Intent frm = new Intent(this, EntidadesInstaladasApostarActivity.class);
        frm.putExtra("_idUsuario", _idUsuario);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_direccionLlamada", "<-");
        startActivity(frm);
        finish();
    }

    //Parallel Task's
    private class AsyncCallWS extends AsyncTask<Void, Integer, Boolean> {
        /**
         * AsyncCallWS loads the menu data: onPreExecute shows the spinner on the UI thread,
         * doInBackground runs the four service calls on a worker thread, and onPostExecute hides
         * the spinner and applies the result.
         */
        @Override
        protected void onPreExecute() {
            // The cancel listener does nothing, and setCancelable(false) keeps back presses from
            // closing the spinner during the load.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
         * The calls run one after another on the worker thread; each catches its own exceptions,
         * so a failure in one does not stop the next ones.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Clearing the shared error flag first means it reflects only this load when
                // GetOrigenDatos_Final reads it.
                Util.errorBool = false;
                GetTerminales();
                GetApuestas();
                GetMenuItems();
                GetParametrosMovil();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always true, so onPostExecute always runs the final step; success or
            // failure is carried by Util.errorBool instead.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so dismissing the dialog and filling the list view here is
            // allowed.
            if (result) {
                pDialog.dismiss();
                GetOrigenDatos_Final();
            }
        }

        /**
         * A cancelled task does nothing further, so neither the preferences nor the menu list are
         * touched.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
