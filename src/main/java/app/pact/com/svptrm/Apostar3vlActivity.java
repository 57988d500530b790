/*
 * Shows the bet types enabled for one race at one track, loaded from a SOAP web service, and lets
 * the user pick one to move on to the next betting screen. onCreate reads the session values from
 * the launching Intent, sets up the shared decimal formats and starts AsyncGetOrigenDatos. That
 * task calls GetApuestasReunionSP on a worker thread, which splits the service rows into "Normal"
 * and "Excepcion" arrays. Back on the UI thread, GetOrigenDatosFinal merges each enabled normal
 * row with its matching exception row into alApuestas and binds the list. A tap stores the chosen
 * bet code, TomarValoresApuesta derives its limits into fields, and SiguienteActividad forwards
 * them in an Intent.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.pact.com.svptrm.Clases.GetApuestasReunionSP_Result;

public class Apostar3vlActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Session values copied from the launching Intent in onCreate and passed on as extras;
     * SiguienteActividad forwards all of them including _carrera, the race whose bets are loaded,
     * while SalirActividad omits _carrera.
     */
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int _carrera;
    private int _carreraActual;
    private int _cantidadCarreras;
    private double _saldoCuenta;
    /**
     * Created anew by progressTask before each task run, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    private AsyncGetOrigenDatos taskGetOrigenDatos;
    /**
     * Gates the web call in GetOrigenDatos; onCreate sets it to true just before starting the
     * task.
     */
    private boolean cargarApuestas;
    /**
     * Written on the worker thread when the SOAP call or parsing throws, and read on the UI thread
     * in GetOrigenDatosFinal; nothing resets it, so once set it stays set for the life of the
     * activity.
     */
    private boolean errorCarga = false;
    private SoapObject resultObject;
    /**
     * Both arrays are sized to the full response row count and filled from index 0 without gaps,
     * so slots after the last row of that group stay null; with 5 rows, 3 Normal and 2 Excepcion,
     * lstApuestasReunion holds 3 objects then 2 nulls, and the scans in GetOrigenDatosFinal stop
     * at the first null.
     */
    private GetApuestasReunionSP_Result[] lstApuestasReunion;
    private GetApuestasReunionSP_Result[] lstApuestasExcepcionReunion;
    private ListView lvApuestas;
    private Apostar3vlAdapter lvadapter;
    private LinearLayout lytsaldo;
    private TextView txtsaldo;
    private TextView txthipodromo;
    private TextView txtcarrera;
    private TextView lbltitulo;
    private Button btnsalir;
    private Button btnsalir2;
    /**
     * Code of the selected bet; GetOrigenDatosFinal also overwrites it while scanning, so it only
     * names the user's choice after onItemClick sets it.
     */
    private String apuesta = "";
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Merged enabled bets in service order; onItemClick indexes it directly by the clicked row
     * position.
     */
    private ArrayList<GetApuestasReunionSP_Result> alApuestas = new ArrayList<GetApuestasReunionSP_Result>();
    /**
     * Results of TomarValoresApuesta, forwarded as extras by SiguienteActividad; they stay 0 when
     * no matching bet code is found.
     */
    private double valorApuesta = 0;
    private double valorMinimoVales = 0;
    private double valorMaximoVales = 0;
    private double porcentajeApuesta = 0;
    private String tipoUsuario = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching Intent must carry these extras; Bundle returns 0 for missing numeric keys
        // and null for missing strings.
        Bundle inIntent = getIntent().getExtras();
        this._numeroConexion = inIntent.getInt("_numeroConexion");
        this._title = inIntent.getString("_title");
        this._usuario = inIntent.getString("_usuario");
        this._hipodromo = inIntent.getInt("_hipodromo");
        this._hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        this._carreraActual = inIntent.getInt("_carreraActual");
        this._cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        this._saldoCuenta = inIntent.getDouble("_saldoCuenta");
        this._carrera = inIntent.getInt("_carrera");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar3vl);

        apuesta = "";

        // Replaces the shared Util formatters with comma decimals and dot grouping, so a balance
        // of 1234.5 shows as "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
        LogTAG = getResources().getString(R.string.LogTAG);

        // An empty default keeps tipoUsuario non-null for the equalsIgnoreCase check below.
        SharedPreferences prefs = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        this.tipoUsuario = prefs.getString("TipoUsuario", "");

        lytsaldo = (LinearLayout) findViewById(R.id.lytSaldo);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
        txtcarrera = (TextView) findViewById(R.id.txtCarrera);
        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnsalir2 = (Button) findViewById(R.id.btnSalir2);

        txtsaldo.setText(Util.formatoDecimalConMoneda.format(this._saldoCuenta));
        txthipodromo.setText(this._hipodromoDescripcion);
        txtcarrera.setText(String.valueOf(this._carrera));
        lbltitulo.setText("Apuestas");
        // For this user type the balance row is hidden, but INVISIBLE still reserves its space in
        // the layout.
        if (this.tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(LinearLayout.INVISIBLE);
        }

        // This exit goes back by starting Apostar2vlActivity with the session extras; the second
        // button below only finishes this screen.
        btnsalir.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        btnsalir2.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The flag must be set before the task starts, otherwise GetOrigenDatos skips the call,
        // the array stays null and GetOrigenDatosFinal reports "No hay apuestas habilitadas".
        cargarApuestas = true;
        progressTask("GetOrigenDatos");
    }

    /**
     * Inflates menu_apuestas on a long press of a list row, which only happens after
     * GetOrigenDatosFinal registers lvApuestas for context menus.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        inflater.inflate(R.menu.menu_apuestas, menu);
    }

    /**
     * Both menu items consume the selection by returning true without further action; any other id
     * falls through to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch(item.getItemId()) {
            case R.id.item_contextual_info_apuesta:
                return true;
            case R.id.item_contextual_salir:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * SalirActividad starts Apostar2vlActivity and finishes this one, and the default back
     * handling then runs as well.
     */
    @Override
    public void onBackPressed() {
        this.SalirActividad();
        super.onBackPressed();
    }

    /**
     * Lifecycle logging only, prefixed with LogTAG read from resources in onCreate.
     */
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

    /**
     * The position indexes alApuestas, and the bet code stored in apuesta is read by
     * SiguienteActividad through TomarValoresApuesta.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String s = (String) parent.getItemAtPosition(position);
        apuesta = alApuestas.get(position).Apuesta;
        this.SiguienteActividad();
    }

    /**
     * A fresh dialog is created on every call, but only the name "GetOrigenDatos" starts a task;
     * any other name leaves the dialog unshown.
     */
    private void progressTask(String _whoTask) {
        this.pDialog = new ProgressDialog(this);

        if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
            taskGetOrigenDatos = new AsyncGetOrigenDatos();
            taskGetOrigenDatos.execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
     * worker thread; the loaded data passes between them through the activity fields rather than
     * the task result.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean>
    {
        @Override
        protected void onPreExecute(){
            // The listener is empty and the dialog is not cancelable, so the user cannot dismiss
            // the spinner while the load runs.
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
                // GetApuestasReunionSP catches its own exceptions and sets errorCarga, so this
                // catch only sees anything thrown outside that method.
                GetOrigenDatos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true, so onPostExecute always dismisses the dialog and runs
            // GetOrigenDatosFinal. A failed call is seen there through errorCarga.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values){}

        @Override
        protected void onPostExecute(Boolean result){
            if (result) {
                pDialog.dismiss();
                GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled(){}
    }

    /**
     * Runs on the worker thread and writes the arrays and errorCarga that GetOrigenDatosFinal
     * reads after onPostExecute.
     */
    public void GetOrigenDatos() {
        if (cargarApuestas) {
            GetApuestasReunionSP();
        }
    }

    /**
     * Builds a SOAP 1.1 request for the connection, track, race and user, with an empty bet code
     * and terminal 0; the dotNet flag makes ksoap2 encode the envelope the way .NET ASMX services
     * expect, and the endpoint comes from a string resource.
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
            Request.addProperty("apuesta", "");
            Request.addProperty("usuarioCuenta", _usuario);
            Request.addProperty("terminal", 0);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Each child property of the response is one bet row; both arrays get the full count
            // so either could hold every row.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstApuestasReunion = new GetApuestasReunionSP_Result[resultObject.getPropertyCount()];
            lstApuestasExcepcionReunion = new GetApuestasReunionSP_Result[resultObject.getPropertyCount()];

            int ind = 0;
            int ind2 = 0;
            // Each field is read by name and parsed, so a missing property or non-numeric text
            // throws, skips the rest of the loop, leaves the arrays partly filled and sets
            // errorCarga; GetOrigenDatosFinal checks errorCarga first, so partial data is never
            // shown.
            for (int i = 0; i < lstApuestasReunion.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                String grupo = pii.getPrimitiveProperty("Grupo").toString();
                GetApuestasReunionSP_Result apuesta = new GetApuestasReunionSP_Result();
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
                apuesta.CarreraPase2 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase2").toString());
                apuesta.CarreraPase3 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase3").toString());
                apuesta.CarreraPase4 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase4").toString());
                apuesta.CarreraPase5 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase5").toString());
                apuesta.CarreraPase6 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase6").toString());
                apuesta.ValorMinimo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMinimo2").toString());
                apuesta.ValorMaximo2 = Double.parseDouble(pii.getPrimitiveProperty("ValorMaximo2").toString());
                apuesta.Place = pii.getPrimitiveProperty("Place").toString();
                apuesta.PorcentajeApuestaPago = Double.parseDouble(pii.getPrimitiveProperty("PorcentajeApuestaPago").toString());
                apuesta.Grupo = grupo;
                apuesta.CarreraPase7 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase7").toString());
                apuesta.CarreraPase8 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase8").toString());
                apuesta.CarreraPase9 = Integer.parseInt(pii.getPrimitiveProperty("CarreraPase9").toString());
                apuesta.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());

                // Grupo is compared case-insensitively; rows whose group is neither value are
                // parsed but dropped.
                if (grupo.equalsIgnoreCase("Normal")) {
                    lstApuestasReunion[ind] = apuesta;
                    ind += 1;
                } else {
                    if (grupo.equalsIgnoreCase("Excepcion")) {
                        lstApuestasExcepcionReunion[ind2] = apuesta;
                        ind2 += 1;
                    }
                }
            }
            // Logs array length against filled count, for example "5 - 3" when 3 of 5 rows were
            // Normal.
            Log.i(this.TAG, this.LogTAG + "Registros devueltos en (lstApuestasReunion) ind -> " + lstApuestasReunion.length + " - " + ind);
            Log.i(this.TAG, this.LogTAG + "Registros devueltos en (lstApuestasExcepcionReunion) ind2 -> " + lstApuestasExcepcionReunion.length + " - " + ind2);
        }
        catch(Exception ex) {
            Log.e(this.TAG, LogTAG + "Error: " + ex.getMessage());
            errorCarga = true;
        }
    }

    /**
     * Runs on the UI thread once loading ends; an error takes priority over an empty result. A
     * non-empty array holding only nulls, for example when every row was Excepcion, passes these
     * checks and yields an empty list.
     */
    private void GetOrigenDatosFinal() {
        String mensajeMostrar = "";
        boolean ok = true;

        if (errorCarga) {
            ok = false;
            mensajeMostrar = "Error al obtener las apuestas";
        } else if (lstApuestasReunion == null || lstApuestasReunion.length == 0) {
            ok = false;
            mensajeMostrar = "No hay apuestas habilitadas";
        }
        if (ok) {
            this.alApuestas.clear();
            // Slots are filled contiguously, so the first null marks the end of the loaded rows.
            for (int i = 0; i < lstApuestasReunion.length; i++) {
                if (lstApuestasReunion[i] == null) {
                    break;
                }
                // Only rows whose Estado is "Habilitada", in any letter case, are offered to the
                // user.
                if (lstApuestasReunion[i].Estado.equalsIgnoreCase("Habilitada")) {
                    apuesta = lstApuestasReunion[i].Apuesta;
                    // Looks for an exception row with the same bet code, ignoring case; if several
                    // match, the first one wins.
                    int indiceExcepcion = -1;
                    for (int j = 0; j < lstApuestasExcepcionReunion.length; j++) {
                        if (lstApuestasExcepcionReunion[j] == null) {
                            break;
                        }
                        if (lstApuestasExcepcionReunion[j].Apuesta.equalsIgnoreCase(apuesta)) {
                            indiceExcepcion = j;
                            break;
                        }
                    }

                    // A new object is built so the rows in lstApuestasReunion keep the service
                    // values, which matters because the adapter also receives that array.
                    GetApuestasReunionSP_Result oApuesta = new GetApuestasReunionSP_Result();
                    oApuesta.IdApuestasCabecera = lstApuestasReunion[i].IdApuestasCabecera;
                    oApuesta.IdApuestasDetalle = lstApuestasReunion[i].IdApuestasDetalle;
                    oApuesta.Hipodromo = lstApuestasReunion[i].Hipodromo;
                    oApuesta.Carrera = lstApuestasReunion[i].Carrera;
                    oApuesta.Apuesta = lstApuestasReunion[i].Apuesta;
                    oApuesta.Estado = lstApuestasReunion[i].Estado;

                    // An exception overrides only the five pricing fields; if the normal row has
                    // ValorMinimo 10 and its exception has 20, the listed bet uses 20 and Grupo
                    // records which source applied.
                    if (indiceExcepcion >= 0) {
                        oApuesta.Valor = lstApuestasExcepcionReunion[indiceExcepcion].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasExcepcionReunion[indiceExcepcion].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasExcepcionReunion[indiceExcepcion].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasExcepcionReunion[indiceExcepcion].PagoMaximoVale;
                        oApuesta.Grupo = "Excepcion";
                    } else {
                        oApuesta.Valor = lstApuestasReunion[i].Valor;
                        oApuesta.PorcentajeApuesta = lstApuestasReunion[i].PorcentajeApuesta;
                        oApuesta.ValorMinimo = lstApuestasReunion[i].ValorMinimo;
                        oApuesta.ValorMaximo = lstApuestasReunion[i].ValorMaximo;
                        oApuesta.PagoMaximoVale = lstApuestasReunion[i].PagoMaximoVale;
                        oApuesta.Grupo = "Normal";
                    }
                    oApuesta.PorcentajeCubierta = lstApuestasReunion[i].PorcentajeCubierta;
                    oApuesta.EstadisticasDesde = lstApuestasReunion[i].EstadisticasDesde;
                    oApuesta.Orden = lstApuestasReunion[i].Orden;
                    oApuesta.RetencionUtilidadPorcentaje = lstApuestasReunion[i].RetencionUtilidadPorcentaje;
                    oApuesta.AbiertaCerrada = lstApuestasReunion[i].AbiertaCerrada;
                    oApuesta.CarreraPase2 = lstApuestasReunion[i].CarreraPase2;
                    oApuesta.CarreraPase3 = lstApuestasReunion[i].CarreraPase3;
                    oApuesta.CarreraPase4 = lstApuestasReunion[i].CarreraPase4;
                    oApuesta.CarreraPase5 = lstApuestasReunion[i].CarreraPase5;
                    oApuesta.CarreraPase6 = lstApuestasReunion[i].CarreraPase6;
                    oApuesta.ValorMinimo2 = lstApuestasReunion[i].ValorMinimo2;
                    oApuesta.ValorMaximo2 = lstApuestasReunion[i].ValorMaximo2;
                    oApuesta.Place = lstApuestasReunion[i].Place;
                    oApuesta.PorcentajeApuestaPago = lstApuestasReunion[i].PorcentajeApuestaPago;
                    oApuesta.CarreraPase7 = lstApuestasReunion[i].CarreraPase7;
                    oApuesta.CarreraPase8 = lstApuestasReunion[i].CarreraPase8;
                    oApuesta.CarreraPase9 = lstApuestasReunion[i].CarreraPase9;
                    oApuesta.Terminal = lstApuestasReunion[i].Terminal;

                    // PasesString lists the race and the following pase races while each
                    // consecutive field is positive, up to CarreraPase6; Carrera 3 with pases 4, 5
                    // and 0 gives "(3-4-5)", and CarreraPase2 of 0 gives an empty string, while
                    // pases 7 to 9 are copied but never shown here.
                    if ((lstApuestasReunion[i].CarreraPase2 > 0) && (lstApuestasReunion[i].CarreraPase3 > 0) && (lstApuestasReunion[i].CarreraPase4 > 0) && (lstApuestasReunion[i].CarreraPase5 > 0) && (lstApuestasReunion[i].CarreraPase6 > 0)) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + "-" + lstApuestasReunion[i].CarreraPase6 + ")";
                    } else if ((lstApuestasReunion[i].CarreraPase2 > 0) && (lstApuestasReunion[i].CarreraPase3 > 0) && (lstApuestasReunion[i].CarreraPase4 > 0) && (lstApuestasReunion[i].CarreraPase5 > 0)) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + "-" + lstApuestasReunion[i].CarreraPase5 + ")";
                    } else if ((lstApuestasReunion[i].CarreraPase2 > 0) && (lstApuestasReunion[i].CarreraPase3 > 0) && (lstApuestasReunion[i].CarreraPase4 > 0)) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + "-" + lstApuestasReunion[i].CarreraPase4 + ")";
                    } else if ((lstApuestasReunion[i].CarreraPase2 > 0) && (lstApuestasReunion[i].CarreraPase3 > 0)) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + "-" + lstApuestasReunion[i].CarreraPase3 + ")";
                    } else if ((lstApuestasReunion[i].CarreraPase2 > 0)) {
                        oApuesta.PasesString = "(" + lstApuestasReunion[i].Carrera + "-" + lstApuestasReunion[i].CarreraPase2 + ")";
                    } else {
                        oApuesta.PasesString = "";
                    }

                    alApuestas.add(oApuesta);
                }
            }
            // lvApuestas is assigned inside LlenarListViewApuesta, so context-menu registration
            // has to come after it.
            LlenarListViewApuesta();
            registerForContextMenu(lvApuestas);
        } else {
            // The error dialog has an empty title, and its button finishes the activity.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * The adapter receives both the raw normal array, trailing nulls included, and the merged
     * list; the click listener is this activity's onItemClick.
     */
    private void LlenarListViewApuesta() {
        lvApuestas = null;
        lvadapter = null;
        lvApuestas = (ListView) findViewById(R.id.lvApuestas);
        lvadapter = new Apostar3vlAdapter(this, lstApuestasReunion, alApuestas);
        lvApuestas.setAdapter(lvadapter);
        lvApuestas.setOnItemClickListener(this);
    }

    /**
     * Shows a non-cancelable dialog with one button; pressing it closes the dialog and, when
     * _finActivity is true, finishes the activity.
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
                            finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Returns to Apostar2vlActivity with every session extra except _carrera, then finishes so
     * this screen does not stay on the back stack.
     */
    private void SalirActividad() {
        Intent frm = new Intent(this, Apostar2vlActivity.class);
        frm.putExtra("_numeroConexion", this._numeroConexion);
        frm.putExtra("_title", this._title);
        frm.putExtra("_usuario", this._usuario);
        frm.putExtra("_hipodromo", this._hipodromo);
        frm.putExtra("_hipodromoDescripcion", this._hipodromoDescripcion);
        frm.putExtra("_carreraActual", this._carreraActual);
        frm.putExtra("_cantidadCarreras", this._cantidadCarreras);
        frm.putExtra("_saldoCuenta", this._saldoCuenta);
        startActivity(frm);
        finish();
    }

    /**
     * TomarValoresApuesta must run first because it fills the four value fields that the extras
     * below read.
     */
    private void SiguienteActividad() {
        this.TomarValoresApuesta(this.apuesta);

        Intent frm = new Intent(this, Apostar4Activity.class);
        frm.putExtra("_numeroConexion", this._numeroConexion);
        frm.putExtra("_title", this._title);
        frm.putExtra("_usuario", this._usuario);
        frm.putExtra("_hipodromo", this._hipodromo);
        frm.putExtra("_hipodromoDescripcion", this._hipodromoDescripcion);
        frm.putExtra("_carreraActual", this._carreraActual);
        frm.putExtra("_cantidadCarreras", this._cantidadCarreras);
        frm.putExtra("_saldoCuenta", this._saldoCuenta);
        frm.putExtra("_carrera", this._carrera);
        frm.putExtra("_apuesta", apuesta);
        frm.putExtra("_valorApuesta", valorApuesta);
        frm.putExtra("_valorMinimoVales", valorMinimoVales);
        frm.putExtra("_valorMaximoVales", valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", porcentajeApuesta);
        startActivity(frm);

        finish();
    }

    /**
     * Plain bet codes copy their values from alApuestas. The loop has no break, so if a code
     * appears twice the later row wins, and a code that is not found leaves the fields unchanged.
     * "GS" combines the "GA" and "PL" rows, and "GT" also adds "TE".
     */
    private void TomarValoresApuesta(String _apuesta_) {
        double valorMinimoApuestaGA = 0;
        double valorMaximoApuestaGA = 0;
        double valorApuestaGA = 0;
        double porcentajeApuestaApuestaGA = 0;
        double valorMinimoApuestaPL = 0;
        double valorMaximoApuestaPL = 0;
        double valorApuestaPL = 0;
        double porcentajeApuestaApuestaPL = 0;
        double valorMinimoApuestaTE = 0;
        double valorMaximoApuestaTE = 0;
        double valorApuestaTE = 0;
        double porcentajeApuestaApuestaTE = 0;

        if (!_apuesta_.equalsIgnoreCase("GS") && !_apuesta_.equalsIgnoreCase("GT")) {
            for (int i = 0; i < this.alApuestas.size(); i++) {
                if (this.alApuestas.get(i).Apuesta.equalsIgnoreCase(_apuesta_)) {
                    valorMinimoVales = this.alApuestas.get(i).ValorMinimo;
                    valorMaximoVales = this.alApuestas.get(i).ValorMaximo;
                    valorApuesta = this.alApuestas.get(i).Valor;
                    porcentajeApuesta = this.alApuestas.get(i).PorcentajeApuesta;
                }
            }
        } else {
            // A component bet that is missing from alApuestas, for example because it is not
            // enabled, contributes zeros for all four values.
            for (int i = 0; i < this.alApuestas.size(); i++) {
                if (this.alApuestas.get(i).Apuesta.equalsIgnoreCase("GA")) {
                    valorMinimoApuestaGA = this.alApuestas.get(i).ValorMinimo;
                    valorMaximoApuestaGA = this.alApuestas.get(i).ValorMaximo;
                    valorApuestaGA = this.alApuestas.get(i).Valor;
                    porcentajeApuestaApuestaGA = this.alApuestas.get(i).PorcentajeApuesta;
                }
            }

            for (int i = 0; i < this.alApuestas.size(); i++) {
                if (this.alApuestas.get(i).Apuesta.equalsIgnoreCase("PL")) {
                    valorMinimoApuestaPL = this.alApuestas.get(i).ValorMinimo;
                    valorMaximoApuestaPL = this.alApuestas.get(i).ValorMaximo;
                    valorApuestaPL = this.alApuestas.get(i).Valor;
                    porcentajeApuestaApuestaPL = this.alApuestas.get(i).PorcentajeApuesta;
                }
            }

            if (_apuesta_.equalsIgnoreCase("GT")) {
                for (int i = 0; i < this.alApuestas.size(); i++) {
                    if (this.alApuestas.get(i).Apuesta.equalsIgnoreCase("TE")) {
                        valorMinimoApuestaTE = this.alApuestas.get(i).ValorMinimo;
                        valorMaximoApuestaTE = this.alApuestas.get(i).ValorMaximo;
                        valorApuestaTE = this.alApuestas.get(i).Valor;
                        porcentajeApuestaApuestaTE = this.alApuestas.get(i).PorcentajeApuesta;
                    }
                }
            }

            // Uses the largest minimum, the smallest maximum, the sum of values and the mean
            // percentage. GA (min 10, max 500, value 5, 20%) with PL (min 20, max 300, value 4,
            // 30%) gives min 20, max 300, value 9 and 25%. A missing PL would make the maximum 0
            // and halve the percentage.
            if (_apuesta_.equalsIgnoreCase("GS")) {
                valorMinimoVales = valorMinimoApuestaGA;
                if (valorMinimoApuestaPL > valorMinimoVales) {
                    valorMinimoVales = valorMinimoApuestaPL;
                }

                valorMaximoVales = valorMaximoApuestaGA;
                if (valorMaximoApuestaPL < valorMaximoVales) {
                    valorMaximoVales = valorMaximoApuestaPL;
                }

                valorApuesta = valorApuestaGA;
                valorApuesta += valorApuestaPL;

                porcentajeApuesta = porcentajeApuestaApuestaGA;
                porcentajeApuesta += porcentajeApuestaApuestaPL;
                porcentajeApuesta /= 2;
            }

            // Same rule over three bets: largest of the three minimums, smallest of the three
            // maximums, summed values, and the percentage divided by 3 even if one component was
            // missing and contributed 0.
            if (_apuesta_.equalsIgnoreCase("GT")) {
                valorMinimoVales = valorMinimoApuestaGA;
                if (valorMinimoApuestaPL > valorMinimoVales) {
                    valorMinimoVales = valorMinimoApuestaPL;
                }
                if (valorMinimoApuestaTE > valorMinimoVales) {
                    valorMinimoVales = valorMinimoApuestaTE;
                }

                valorMaximoVales = valorMaximoApuestaGA;
                if (valorMaximoApuestaPL < valorMaximoVales) {
                    valorMaximoVales = valorMaximoApuestaPL;
                }
                if (valorMaximoApuestaTE < valorMaximoVales) {
                    valorMaximoVales = valorMaximoApuestaTE;
                }

                valorApuesta = valorApuestaGA;
                valorApuesta += valorApuestaPL;
                valorApuesta += valorApuestaTE;

                porcentajeApuesta = porcentajeApuestaApuestaGA;
                porcentajeApuesta += porcentajeApuestaApuestaPL;
                porcentajeApuesta += porcentajeApuestaApuestaTE;
                porcentajeApuesta /= 3;
            }
        }
    }
}
