/*
 * Fetches the sports result records for one race track from a SOAP web service, shows them in a
 * list and can print them as a text ticket. onCreate reads the caller's extras, sets the shared
 * number formats in Util, starts an AsyncTask, then reads the terminal and printer settings from
 * preferences. The task's background step runs Sports(), which parses the response into lstSports
 * or sets it to null on any failure. onPostExecute then runs Sports_Final on the UI thread, which
 * builds alSports and the per-race header list alSportsCab, fills the ListView and reveals the
 * print button. ImprimirSportsDetalle writes both lists to the printer stream held in Util, but
 * only when Util.deviceConnectedBT is set, so printing always follows a completed query.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
 * The activity is also the ListView's item click listener. The request parameters come from the
 * intent, and the parsed records live in lstSports and its two derived lists.
 */
public class SportsDetalleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Every Log call in this activity uses this value as its tag.
     */
    private String TAG = "Response"; // Para escribir o mostrar errores
    /**
     * This prefix is loaded from a string resource in onCreate and is prepended to every log
     * message; it is empty until then.
     */
    private String LogTAG = ""; // Para escribir o mostrar mensajes

    /**
     * Created in progressTask, shown in onPreExecute and dismissed in onPostExecute, all on the UI
     * thread.
     */
    private ProgressDialog pDialog;
    /**
     * One instance per activity creation, because an AsyncTask instance can only be executed once.
     */
    private AsyncTarea task;
    /**
     * Both the list and its adapter are looked up or rebuilt in LlenarListViewSports each time
     * data arrives.
     */
    private ListView lvSports;
    private SportsDetalleAdapter lvadapter;
    private TextView lbltitulo; // Mensaje pantalla
    private TextView lblhipodromo; // Label Hipodromo
    private TextView txthipodromo; // Hipodromo
    private TextView lblfecha; // Label Fecha
    private TextView txtfecha; // Fecha
    private Button btnsalir; // Salir
    private Button btnimprimir; // Imprimir

    /**
     * The user name is only printed on the ticket. The other extras below are sent to the service
     * and shown on screen.
     */
    private String _usuario;
    /**
     * getInt yields 0 when the caller did not put the key, and Sports sends 0 to the service in
     * that case.
     */
    private int _numeroConexion, _carrera, _hipodromo;
    /**
     * _fecha is sent to the service unchanged. When it is empty, today's date is shown and printed
     * instead.
     */
    private String _title, _hipodromoDescripcion, _fecha;
    /**
     * The raw response of the last GetSportsSP call; each of its properties is one record.
     */
    private SoapObject resultObject;

    /**
     * Null until Sports succeeds, and null again after any failure. Sports_Final treats null and
     * an empty array alike, as "no information".
     */
    private Clases.GetSportsSP_Result[] lstSports;
    /**
     * One copy of every record, in response order. It feeds the bet lines of the ticket and is
     * passed to the adapter.
     */
    private ArrayList<Clases.GetSportsSP_Result> alSports = new ArrayList<Clases.GetSportsSP_Result>();
    /**
     * One entry for each run of consecutive records with the same Carrera. For Carrera values
     * 1,1,2,2,1 it holds three entries (1, 2, 1), because each record is compared only with the
     * previous header, not with all headers.
     */
    private ArrayList<Clases.GetSportsSP_Result> alSportsCab = new ArrayList<Clases.GetSportsSP_Result>();
    /**
     * Parsed from the Terminal preference and printed on the ticket. It stays 0 when the setting
     * is empty or not numeric.
     */
    private int terminal = 0;
    private String terminalString = ""; // Número/nombre terminal

    /**
     * Carrera of the last header added. Because it starts at 0, the first record always opens a
     * header unless its own Carrera is 0.
     */
    private int carreraCorte; // Para corte

    /**
     * Captured when the activity object is constructed. onCreate formats it once, and that text is
     * the fallback date for both the screen and the ticket.
     */
    private Date fechaActual = new Date();
    private String strFechaActual = "";

    /**
     * Raw strings from the Impresora preferences. Each one is empty when its key is absent.
     */
    private String switchImpresoraSharedPreferences, nombreImpresoraSharedPreferences,
            nombreCorteAutomaticoPapelSharedPreferences, nombreLineasBlancoFinalTicketSharedPreferences;
    /**
     * True only when the stored switchImpresora value is "1", ignoring case.
     */
    private boolean switchImpresora; // Para saber si el dispositivo se puede usar como impresor o no
    /**
     * It takes only the first character of the setting: "3" gives 3 and "12" gives 1. An empty
     * setting gives 2.
     */
    private int lineasBlancoFinalTicket = 0; // Líneas en blanco al final del ticket. Para terminal, baja impresión ticket
    /**
     * Both are loaded from the Parametros preferences in onCreate and are empty when their keys
     * are absent.
     */
    private String carrerasConcatenadas = "";
    private String apuestasConcatenadas = "";

    //***********************************
    // CICLO VIDA DE LA ACTIVIDAD - INICIO
    //***********************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Recibir los parámetros utilizados en las demás páginas.
        Bundle InIntent = getIntent().getExtras();
        // The extras are read before super.onCreate. The caller must supply _fecha, even as an
        // empty string, because isEmpty is called on it below and in the print path.
        _numeroConexion = InIntent.getInt("_numeroConexion");//1
        _title = InIntent.getString("_title");//2
        _usuario = InIntent.getString("_usuario");//3
        _hipodromo = InIntent.getInt("_hipodromo");//4
        _hipodromoDescripcion = InIntent.getString("_hipodromoDescripcion");//5
        _carrera = InIntent.getInt("_carrera");//6
        _fecha = InIntent.getString("_fecha");//7

        // setContentView has to run before any findViewById below, or those lookups find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_detalle);

        // Inicializa el formato
        Util.simbolo = new DecimalFormatSymbols();
        // These formats live in static Util fields, so this also replaces them for any other code
        // using Util. With these symbols, 1234.5 formats as "$ 1.234,50" with the currency pattern
        // and "1.234,50" without it.
        Util.simbolo.setDecimalSeparator(','); // Para separar los decimales
        Util.simbolo.setGroupingSeparator('.'); // Para separar miles
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo); // Para mostrar importe con dólar($)
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo); // Para mostrar importe sin dólar($)

        // Until this line runs, log messages carry no prefix.
        LogTAG = this.getResources().getString(R.string.LogTAG);

        // Obtiene la fecha actual y le da el formato
        strFechaActual = Util.formatoFecha_ddMMyyyy.format(fechaActual);

        // The ids must exist in activity_sports_detalle, or the setText calls below fail on null
        // views.
        lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        lblhipodromo = (TextView) findViewById(R.id.lblHipodromo);
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
        lblfecha = (TextView) findViewById(R.id.lblFecha);
        txtfecha = (TextView) findViewById(R.id.txtFecha);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnimprimir = (Button) findViewById(R.id.btnImprimir);

        lbltitulo.setText("Sports Detalle");
        lblhipodromo.setText("Hip:");
        txthipodromo.setText(_hipodromoDescripcion);
        lblfecha.setText("Fecha:");
        // Only the displayed date falls back to today. The service still receives the empty string
        // in Sports.
        if(_fecha.isEmpty()) {
            txtfecha.setText(strFechaActual);
        }
        else {
            // A non-empty _fecha is shown exactly as received, with no reformatting.
            txtfecha.setText(_fecha);
        }

        // Oculta el botón imprimir
        btnimprimir.setVisibility(View.GONE);

        // Asigna evento onClick de btnSalir
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Salir goes through the same exit path as the back button.
                SalirActividad();
            }
        });

        // Asigna evento onClick de btnimprimir
        btnimprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no connected device, the tap does nothing and shows no message.
                if (Util.deviceConnectedBT) {
                    ImprimirSportsDetalle();
                }
            }
        });

        // Barra progreso
        progressTask();

        // *****************************
        // Recibe parámetros - Inicio
        // *****************************
        // Accede al archivo para obtener parámetros: “apuestas concatenadas” y “carreras concatenadas”
        SharedPreferences prefeParametros = getSharedPreferences("Parametros",
                Context.MODE_PRIVATE);
        // These preferences are read after the background query has already started. That order
        // works because only the print path uses them, and printing needs the print button, which
        // is shown only after the query completes on the UI thread.
        apuestasConcatenadas = prefeParametros.getString("ApuestasConcatenadas",
                ""); // Si “ApuestasConcatenadas” no existe, toma “”
        carrerasConcatenadas = prefeParametros.getString("CarrerasConcatenadas",
                ""); // Si “CarrerasConcatenadas” no existe, toma “”

        // Recibe parámetros “Terminal”: Número/nombre de terminal
        terminalString = prefeParametros.getString("Terminal", ""); // Si “Terminal” no existe, toma “”
        terminal = 0;
        if (!terminalString.isEmpty()) {
            // An empty setting leaves the terminal at 0. Non-numeric text also leaves it at 0.
            try {
                terminal = Integer.parseInt(terminalString);
            } catch (NumberFormatException ex) {
                terminal = 0;
            }
        }

        // -----------------------------------------------
        // RECIBE INFORMACION DE CONFIGURACIÓN - ImpresoraActivity
        // -----------------------------------------------
        // Archivo de preferencias para impresora
        SharedPreferences prefesSettingsImpresora = getSharedPreferences(
                "Impresora", Context.MODE_PRIVATE);

        // Values written by the printer settings screen under the Impresora file. Only the cut
        // mode and the blank-line count affect the printed ticket here.
        switchImpresoraSharedPreferences = prefesSettingsImpresora.getString("switchImpresora",
                ""); // Si “switchImpresora” no existe, toma “”
        nombreImpresoraSharedPreferences = prefesSettingsImpresora.getString("nombreImpresora",
                ""); // Si “nombreImpresora” no existe, toma “”
        nombreCorteAutomaticoPapelSharedPreferences = prefesSettingsImpresora.getString("corteAutomaticoPapel",
                ""); // Si “corteAutomaticoPapel” no existe, toma “”
        nombreLineasBlancoFinalTicketSharedPreferences = prefesSettingsImpresora.getString("lineasBlancoFinalTicket",
                ""); // Si “lineasBlancoFinalTicket” no existe, toma “”

        // Recibe líneas en blanco al final del ticket. Para terminal, baja impresión ticket
        if (!nombreLineasBlancoFinalTicketSharedPreferences.isEmpty()) {
            // The stored value must start with a digit. A non-digit first character makes parseInt
            // throw here, and nothing in onCreate catches it.
            lineasBlancoFinalTicket = Integer.parseInt(nombreLineasBlancoFinalTicketSharedPreferences.substring(0, 1));
        } else {
            lineasBlancoFinalTicket = 2; // valor por defecto
        }

        // Recibe switchImpresora
        if (switchImpresoraSharedPreferences.equalsIgnoreCase("1")) {
            // Any value other than "1", including an empty one, leaves this false.
            switchImpresora = true; // Usó “Dispositivo como impresora”
        } else {
            switchImpresora = false; // Usó “Impresora externa”
        }
        // *****************************
        // Recibe parámetros - Final
        // *****************************
    }

    /**
     * The lifecycle overrides only log. Loading happens once, in onCreate.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed()
    {
        // Back leads to SalirActividad, the same exit path as the Salir button.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");
        SalirActividad();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy()");
    }
    //***********************************
    // CICLO VIDA DE LA ACTIVIDAD - FIN
    //***********************************

    // *********************************************************************
    // Proceso que muestra el ProgressBar y llama a Sports.
    // *********************************************************************
    private void progressTask() {
        // A fresh dialog and task are made for each call, because an executed AsyncTask cannot be
        // run again.
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();

    }

    // *********************************************************************
    // Proceso que muestra el ProgressBar y llama a Sports.
    // Habilita acciones en el AsyncTarea - Inicio (onPreExecute())
    // Consulta Sports - Inicio (doInBackground())
    // Actualiza barra - Inicio (onProgressUpdate())
    // Consulta Sports - Final (onPostExecute())
    // *********************************************************************
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Runs on the UI thread before doInBackground, so the spinner is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            // ****************************
            // Configuración ProgressDialog
            // ****************************
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Spin
            pDialog.setCancelable(false); //Para que no se pueda cancelar con el botón "Regresar" o "Atrás"
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgPreparandoInforme));
            // The message comes from a string resource, so its text can be changed without
            // touching this code.
            pDialog.show();
        }

        /**
         * Runs off the UI thread. Sports touches only fields and the network, and does no view
         * work.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //Consulta Sports.
            try{
                // Sports catches its own exceptions and reports failure by leaving lstSports null,
                // so this outer catch only sees errors raised outside that method.
                Sports();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // It always returns true, so onPostExecute always dismisses the dialog and runs
            // Sports_Final. Success or failure is decided there from lstSports.
            return true;
        }

        //Asigna avance de la barra.
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Runs on the UI thread after doInBackground, so Sports_Final may update views and show
         * dialogs.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Valida llamado
            if (result) {
                // The dialog is dismissed before Sports_Final, so an error dialog from
                // Sports_Final does not appear under the spinner.
                pDialog.dismiss();	// Cierra ProgressDialog
                Sports_Final();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    // *********************************************************************
    // Consultar Sports.
    // *********************************************************************
    private void Sports()
    {
        // The action, method name and namespace must match the service contract exactly. Only the
        // endpoint URL comes from resources.
        String SOAP_ACTION = "http://tempuri.org/GetSportsSP";
        String METHOD_NAME = "GetSportsSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

        try {
            //***********************************
            //Paso 1) Crear el modelo invocado - INICIO
            //***********************************
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            //***********************************
            //Paso 2) Generar los parametros del modelo invocado
            //***********************************
            Request.addProperty("numeroConexion", _numeroConexion);
            // id is always sent as 0. The other parameters are passed through exactly as received
            // from the intent.
            Request.addProperty("id", 0);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("carrera", _carrera);
            Request.addProperty("fecha", _fecha);

            //***********************************
            //Paso 3) Creando la conexion Http
            //************************************
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Servicios hechos en ASMX (o .NET) --- verdadero

            soapEnvelope.setOutputSoapObject(Request);

            // A new transport is made per call to the URL from resources. transport.call blocks,
            // which is why Sports runs in doInBackground.
            HttpTransportSE transport = new HttpTransportSE(URL);

            //***********************************
            //Paso 4) Llamando al servicio
            //***********************************
            transport.call(SOAP_ACTION, soapEnvelope);

            //***********************************
            //Paso 5) Obteniendo los resultados
            //***********************************
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // It is reset before the array is rebuilt. If the call or the cast above throws, the
            // catch below clears lstSports, and Sports_Final reports "No hay información".
            lstSports = null;
            // One slot per response property, with each property expected to be a complex record.
            // A response with no properties gives an empty array, which Sports_Final reports the
            // same way as a failure.
            lstSports = new Clases.GetSportsSP_Result[resultObject.getPropertyCount()];

            for(int i=0; i< lstSports.length; i++)
            {
                // A child that is not a complex object throws ClassCastException. The catch at the
                // end of the method handles it like any other error.
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetSportsSP_Result reg =  new Clases.GetSportsSP_Result();

                // A non-numeric value in any parsed field throws and ends the whole loop. The
                // exception is caught at the end of the method, which clears the whole array.
                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                // Carrera drives header grouping in Sports_Final, so it must parse as an integer.
                reg.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
                reg.Carrera = Integer.parseInt(pii.getPrimitiveProperty("Carrera").toString());
                reg.MarcadorC1 = pii.getPrimitiveProperty("MarcadorC1").toString();
                reg.MarcadorL1 = pii.getPrimitiveProperty("MarcadorL1").toString();
                reg.MarcadorC2 = pii.getPrimitiveProperty("MarcadorC2").toString();
                reg.MarcadorL2 = pii.getPrimitiveProperty("MarcadorL2").toString();
                reg.MarcadorC3 = pii.getPrimitiveProperty("MarcadorC3").toString();
                reg.MarcadorL3 = pii.getPrimitiveProperty("MarcadorL3").toString();
                reg.MarcadorC4 = pii.getPrimitiveProperty("MarcadorC4").toString();
                reg.MarcadorL4 = pii.getPrimitiveProperty("MarcadorL4").toString();
                reg.MarcadorC5 = pii.getPrimitiveProperty("MarcadorC5").toString();
                reg.MarcadorL5 = pii.getPrimitiveProperty("MarcadorL5").toString();
                reg.MarcadorC6 = pii.getPrimitiveProperty("MarcadorC6").toString();
                reg.MarcadorL6 = pii.getPrimitiveProperty("MarcadorL6").toString();
                reg.MarcadorC7 = pii.getPrimitiveProperty("MarcadorC7").toString();
                reg.MarcadorL7 = pii.getPrimitiveProperty("MarcadorL7").toString();
                reg.GanadaPor = pii.getPrimitiveProperty("GanadaPor").toString();
                reg.Del2al3 = pii.getPrimitiveProperty("Del2al3").toString();
                reg.Del3al4 = pii.getPrimitiveProperty("Del3al4").toString();
                reg.Del4al5 = pii.getPrimitiveProperty("Del4al5").toString();
                reg.Jockey1 = pii.getPrimitiveProperty("Jockey1").toString();
                reg.Jockey2 = pii.getPrimitiveProperty("Jockey2").toString();
                reg.Tiempo = pii.getPrimitiveProperty("Tiempo").toString();
                reg.FavoritoC = pii.getPrimitiveProperty("FavoritoC").toString();
                reg.FavoritoL = pii.getPrimitiveProperty("FavoritoL").toString();
                reg.Del5al6 = pii.getPrimitiveProperty("Del5al6").toString();
                reg.MarcadorC8 = pii.getPrimitiveProperty("MarcadorC8").toString();
                reg.MarcadorL8 = pii.getPrimitiveProperty("MarcadorL8").toString();
                reg.MarcadorC9 = pii.getPrimitiveProperty("MarcadorC9").toString();
                reg.MarcadorL9 = pii.getPrimitiveProperty("MarcadorL9").toString();
                reg.MarcadorC10 = pii.getPrimitiveProperty("MarcadorC10").toString();
                reg.MarcadorL10 = pii.getPrimitiveProperty("MarcadorL10").toString();
                reg.MarcadorC11 = pii.getPrimitiveProperty("MarcadorC11").toString();
                reg.MarcadorL11 = pii.getPrimitiveProperty("MarcadorL11").toString();
                reg.MarcadorC12 = pii.getPrimitiveProperty("MarcadorC12").toString();
                reg.MarcadorL12 = pii.getPrimitiveProperty("MarcadorL12").toString();
                reg.MarcadorC13 = pii.getPrimitiveProperty("MarcadorC13").toString();
                reg.MarcadorL13 = pii.getPrimitiveProperty("MarcadorL13").toString();
                reg.MarcadorC14 = pii.getPrimitiveProperty("MarcadorC14").toString();
                reg.MarcadorL14 = pii.getPrimitiveProperty("MarcadorL14").toString();
                reg.MarcadorC15 = pii.getPrimitiveProperty("MarcadorC15").toString();
                reg.MarcadorL15 = pii.getPrimitiveProperty("MarcadorL15").toString();
                reg.MarcadorC16 = pii.getPrimitiveProperty("MarcadorC16").toString();
                reg.MarcadorL16 = pii.getPrimitiveProperty("MarcadorL16").toString();
                reg.MarcadorC17 = pii.getPrimitiveProperty("MarcadorC17").toString();
                reg.MarcadorL17 = pii.getPrimitiveProperty("MarcadorL17").toString();
                reg.MarcadorC18 = pii.getPrimitiveProperty("MarcadorC18").toString();
                reg.MarcadorL18 = pii.getPrimitiveProperty("MarcadorL18").toString();
                reg.MarcadorC19 = pii.getPrimitiveProperty("MarcadorC19").toString();
                reg.MarcadorL19 = pii.getPrimitiveProperty("MarcadorL19").toString();
                reg.MarcadorC20 = pii.getPrimitiveProperty("MarcadorC20").toString();
                reg.MarcadorL20 = pii.getPrimitiveProperty("MarcadorL20").toString();
                reg.Del6al7 = pii.getPrimitiveProperty("Del6al7").toString();
                reg.Del7al8 = pii.getPrimitiveProperty("Del7al8").toString();
                reg.Del8al9 = pii.getPrimitiveProperty("Del8al9").toString();
                reg.Del9al10 = pii.getPrimitiveProperty("Del9al10").toString();
                reg.Del10al11 = pii.getPrimitiveProperty("Del10al11").toString();
                reg.Del11al12 = pii.getPrimitiveProperty("Del11al12").toString();
                reg.Del12al13 = pii.getPrimitiveProperty("Del12al13").toString();
                reg.Del13al14 = pii.getPrimitiveProperty("Del13al14").toString();
                reg.Del14al15 = pii.getPrimitiveProperty("Del14al15").toString();
                reg.Del15al16 = pii.getPrimitiveProperty("Del15al16").toString();
                reg.Del16al17 = pii.getPrimitiveProperty("Del16al17").toString();
                reg.Del17al18 = pii.getPrimitiveProperty("Del17al18").toString();
                reg.Del18al19 = pii.getPrimitiveProperty("Del18al19").toString();
                reg.Del19al20 = pii.getPrimitiveProperty("Del19al20").toString();
                // Orden is parsed but is not used anywhere else in this activity.
                reg.Orden = Integer.parseInt(pii.getPrimitiveProperty("Orden").toString());
                reg.Apuesta = pii.getPrimitiveProperty("Apuesta").toString();
                reg.Composicion = pii.getPrimitiveProperty("Composicion").toString();
                // Double.parseDouble does not depend on the locale and expects a dot: "12.5"
                // parses, but "12,5" throws and aborts the whole load.
                reg.PozoComposicion = Double.parseDouble(pii.getPrimitiveProperty("PozoComposicion").toString());
                reg.ValesComposicion = Integer.parseInt(pii.getPrimitiveProperty("ValesComposicion").toString());
                reg.PagarComposicion = Double.parseDouble(pii.getPrimitiveProperty("PagarComposicion").toString());
                reg.DividendoOriginal = Double.parseDouble(pii.getPrimitiveProperty("DividendoOriginal").toString());
                reg.PagoMaximoVale = Double.parseDouble(pii.getPrimitiveProperty("PagoMaximoVale").toString());
                reg.DividendoPuro = Double.parseDouble(pii.getPrimitiveProperty("DividendoPuro").toString());
                // Fecha is kept as the service sent it, with no parsing or reformatting.
                reg.Fecha = pii.getPrimitiveProperty("Fecha").toString();

                // Slots are filled in response order, which is the order the list and the ticket
                // follow.
                lstSports[i] = reg;
            }

            // The count is logged only after every record has parsed, so it is never a partial
            // count.
            Log.i(TAG, LogTAG + "Registros devueltos por (GetSportsSP) -> " + lstSports.length);

            Log.e(TAG, LogTAG + "Carrera: " + _carrera);
        }
        catch (Exception ex) {
            // Clearing discards any records already parsed. One bad record therefore means no
            // records are shown at all.
            lstSports = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    // *********************************************************************
    // Configurar Sports final.
    // *********************************************************************
    private void Sports_Final()
    {
        // ok decides between filling the list and showing the message below.
        boolean ok = Boolean.TRUE; // Para validar entradas
        String mensajeMostrar = ""; // Muestra mensaje personalizado

        // Valida si hay información (la consulta puede haber fallado)
        if(lstSports == null || lstSports.length == 0) {
            ok = Boolean.FALSE;
            mensajeMostrar = "No hay información de Sports";
        }

        if (ok) {
            // The reset lets header detection start fresh every time this runs.
            carreraCorte = 0;
            Clases.GetSportsSP_Result oSport;

            // Limpia arraylist
            alSports.clear();
            // Both lists are cleared so that a repeated call rebuilds them rather than appending
            // duplicates.
            alSportsCab.clear();

            // Pasa los valores del arreglo al arreglo, para usar en la imprimirSportsDetalle
            for(int i = 0; i< lstSports.length; i++) {
                // Each record is copied into a new object field by field. Every field is a String,
                // int or double, so the copy shares no mutable state with lstSports.
                oSport = new Clases.GetSportsSP_Result();
                oSport.IdRegistro = lstSports[i].IdRegistro;
                oSport.Hipodromo = lstSports[i].Hipodromo;
                oSport.Carrera = lstSports[i].Carrera;
                oSport.MarcadorC1 = lstSports[i].MarcadorC1;
                oSport.MarcadorL1 = lstSports[i].MarcadorL1;
                oSport.MarcadorC2 = lstSports[i].MarcadorC2;
                oSport.MarcadorL2 = lstSports[i].MarcadorL2;
                oSport.MarcadorC3 = lstSports[i].MarcadorC3;
                oSport.MarcadorL3 = lstSports[i].MarcadorL3;
                oSport.MarcadorC4 = lstSports[i].MarcadorC4;
                oSport.MarcadorL4 = lstSports[i].MarcadorL4;
                oSport.MarcadorC5 = lstSports[i].MarcadorC5;
                oSport.MarcadorL5 = lstSports[i].MarcadorL5;
                oSport.MarcadorC6 = lstSports[i].MarcadorC6;
                oSport.MarcadorL6 = lstSports[i].MarcadorL6;
                oSport.MarcadorC7 = lstSports[i].MarcadorC7;
                oSport.MarcadorL7 = lstSports[i].MarcadorL7;
                oSport.GanadaPor = lstSports[i].GanadaPor;
                oSport.Del2al3 = lstSports[i].Del2al3;
                oSport.Del3al4 = lstSports[i].Del3al4;
                oSport.Del4al5 = lstSports[i].Del4al5;
                oSport.Jockey1 = lstSports[i].Jockey1;
                oSport.Jockey2 = lstSports[i].Jockey2;
                oSport.Tiempo = lstSports[i].Tiempo;
                oSport.FavoritoC = lstSports[i].FavoritoC;
                oSport.FavoritoL = lstSports[i].FavoritoL;
                oSport.Del5al6 = lstSports[i].Del5al6;
                oSport.MarcadorC8 = lstSports[i].MarcadorC8;
                oSport.MarcadorL8 = lstSports[i].MarcadorL8;
                oSport.MarcadorC9 = lstSports[i].MarcadorC9;
                oSport.MarcadorL9 = lstSports[i].MarcadorL9;
                oSport.MarcadorC10 = lstSports[i].MarcadorC10;
                oSport.MarcadorL10 = lstSports[i].MarcadorL10;
                oSport.MarcadorC11 = lstSports[i].MarcadorC11;
                oSport.MarcadorL11 = lstSports[i].MarcadorL11;
                oSport.MarcadorC12 = lstSports[i].MarcadorC12;
                oSport.MarcadorL12 = lstSports[i].MarcadorL12;
                oSport.MarcadorC13 = lstSports[i].MarcadorC13;
                oSport.MarcadorL13 = lstSports[i].MarcadorL13;
                oSport.MarcadorC14 = lstSports[i].MarcadorC14;
                oSport.MarcadorL14 = lstSports[i].MarcadorL14;
                oSport.MarcadorC15 = lstSports[i].MarcadorC15;
                oSport.MarcadorL15 = lstSports[i].MarcadorL15;
                oSport.MarcadorC16 = lstSports[i].MarcadorC16;
                oSport.MarcadorL16 = lstSports[i].MarcadorL16;
                oSport.MarcadorC17 = lstSports[i].MarcadorC17;
                oSport.MarcadorL17 = lstSports[i].MarcadorL17;
                oSport.MarcadorC18 = lstSports[i].MarcadorC18;
                oSport.MarcadorL18 = lstSports[i].MarcadorL18;
                oSport.MarcadorC19 = lstSports[i].MarcadorC19;
                oSport.MarcadorL19 = lstSports[i].MarcadorL19;
                oSport.MarcadorC20 = lstSports[i].MarcadorC20;
                oSport.MarcadorL20 = lstSports[i].MarcadorL20;
                oSport.Del6al7 = lstSports[i].Del6al7;
                oSport.Del7al8 = lstSports[i].Del7al8;
                oSport.Del8al9 = lstSports[i].Del8al9;
                oSport.Del9al10 = lstSports[i].Del9al10;
                oSport.Del10al11 = lstSports[i].Del10al11;
                oSport.Del11al12 = lstSports[i].Del11al12;
                oSport.Del12al13 = lstSports[i].Del12al13;
                oSport.Del13al14 = lstSports[i].Del13al14;
                oSport.Del14al15 = lstSports[i].Del14al15;
                oSport.Del15al16 = lstSports[i].Del15al16;
                oSport.Del16al17 = lstSports[i].Del16al17;
                oSport.Del17al18 = lstSports[i].Del17al18;
                oSport.Del18al19 = lstSports[i].Del18al19;
                oSport.Del19al20 = lstSports[i].Del19al20;
                oSport.Orden = lstSports[i].Orden;
                oSport.Apuesta = lstSports[i].Apuesta;
                oSport.Composicion = lstSports[i].Composicion;
                oSport.PozoComposicion = lstSports[i].PozoComposicion;
                oSport.ValesComposicion = lstSports[i].ValesComposicion;
                oSport.PagarComposicion = lstSports[i].PagarComposicion;
                oSport.DividendoOriginal = lstSports[i].DividendoOriginal;
                oSport.PagoMaximoVale = lstSports[i].PagoMaximoVale;
                oSport.DividendoPuro = lstSports[i].DividendoPuro;
                oSport.Fecha = lstSports[i].Fecha;
                // Every record goes into alSports, whether or not it also opens a header.
                alSports.add(oSport);

                // Para la cabecera
                if(lstSports[i].Carrera != carreraCorte) {
                    // The header copy takes the race-level fields and Fecha. It does not copy
                    // Orden, Apuesta, the Composicion fields, the dividends or PagoMaximoVale.
                    oSport = new Clases.GetSportsSP_Result();
                    oSport.IdRegistro = lstSports[i].IdRegistro;
                    oSport.Hipodromo = lstSports[i].Hipodromo;
                    oSport.Carrera = lstSports[i].Carrera;
                    oSport.MarcadorC1 = lstSports[i].MarcadorC1;
                    oSport.MarcadorL1 = lstSports[i].MarcadorL1;
                    oSport.MarcadorC2 = lstSports[i].MarcadorC2;
                    oSport.MarcadorL2 = lstSports[i].MarcadorL2;
                    oSport.MarcadorC3 = lstSports[i].MarcadorC3;
                    oSport.MarcadorL3 = lstSports[i].MarcadorL3;
                    oSport.MarcadorC4 = lstSports[i].MarcadorC4;
                    oSport.MarcadorL4 = lstSports[i].MarcadorL4;
                    oSport.MarcadorC5 = lstSports[i].MarcadorC5;
                    oSport.MarcadorL5 = lstSports[i].MarcadorL5;
                    oSport.MarcadorC6 = lstSports[i].MarcadorC6;
                    oSport.MarcadorL6 = lstSports[i].MarcadorL6;
                    oSport.MarcadorC7 = lstSports[i].MarcadorC7;
                    oSport.MarcadorL7 = lstSports[i].MarcadorL7;
                    oSport.GanadaPor = lstSports[i].GanadaPor;
                    oSport.Del2al3 = lstSports[i].Del2al3;
                    oSport.Del3al4 = lstSports[i].Del3al4;
                    oSport.Del4al5 = lstSports[i].Del4al5;
                    oSport.Jockey1 = lstSports[i].Jockey1;
                    oSport.Jockey2 = lstSports[i].Jockey2;
                    oSport.Tiempo = lstSports[i].Tiempo;
                    oSport.FavoritoC = lstSports[i].FavoritoC;
                    oSport.FavoritoL = lstSports[i].FavoritoL;
                    oSport.Del5al6 = lstSports[i].Del5al6;
                    oSport.MarcadorC8 = lstSports[i].MarcadorC8;
                    oSport.MarcadorL8 = lstSports[i].MarcadorL8;
                    oSport.MarcadorC9 = lstSports[i].MarcadorC9;
                    oSport.MarcadorL9 = lstSports[i].MarcadorL9;
                    oSport.MarcadorC10 = lstSports[i].MarcadorC10;
                    oSport.MarcadorL10 = lstSports[i].MarcadorL10;
                    oSport.MarcadorC11 = lstSports[i].MarcadorC11;
                    oSport.MarcadorL11 = lstSports[i].MarcadorL11;
                    oSport.MarcadorC12 = lstSports[i].MarcadorC12;
                    oSport.MarcadorL12 = lstSports[i].MarcadorL12;
                    oSport.MarcadorC13 = lstSports[i].MarcadorC13;
                    oSport.MarcadorL13 = lstSports[i].MarcadorL13;
                    oSport.MarcadorC14 = lstSports[i].MarcadorC14;
                    oSport.MarcadorL14 = lstSports[i].MarcadorL14;
                    oSport.MarcadorC15 = lstSports[i].MarcadorC15;
                    oSport.MarcadorL15 = lstSports[i].MarcadorL15;
                    oSport.MarcadorC16 = lstSports[i].MarcadorC16;
                    oSport.MarcadorL16 = lstSports[i].MarcadorL16;
                    oSport.MarcadorC17 = lstSports[i].MarcadorC17;
                    oSport.MarcadorL17 = lstSports[i].MarcadorL17;
                    oSport.MarcadorC18 = lstSports[i].MarcadorC18;
                    oSport.MarcadorL18 = lstSports[i].MarcadorL18;
                    oSport.MarcadorC19 = lstSports[i].MarcadorC19;
                    oSport.MarcadorL19 = lstSports[i].MarcadorL19;
                    oSport.MarcadorC20 = lstSports[i].MarcadorC20;
                    oSport.MarcadorL20 = lstSports[i].MarcadorL20;
                    oSport.Del6al7 = lstSports[i].Del6al7;
                    oSport.Del7al8 = lstSports[i].Del7al8;
                    oSport.Del8al9 = lstSports[i].Del8al9;
                    oSport.Del9al10 = lstSports[i].Del9al10;
                    oSport.Del10al11 = lstSports[i].Del10al11;
                    oSport.Del11al12 = lstSports[i].Del11al12;
                    oSport.Del12al13 = lstSports[i].Del12al13;
                    oSport.Del13al14 = lstSports[i].Del13al14;
                    oSport.Del14al15 = lstSports[i].Del14al15;
                    oSport.Del15al16 = lstSports[i].Del15al16;
                    oSport.Del16al17 = lstSports[i].Del16al17;
                    oSport.Del17al18 = lstSports[i].Del17al18;
                    oSport.Del18al19 = lstSports[i].Del18al19;
                    oSport.Del19al20 = lstSports[i].Del19al20;
                    oSport.Fecha = lstSports[i].Fecha;
                    alSportsCab.add(oSport);
                    // This must be updated after the add, or the next record with the same Carrera
                    // would open another header.
                    carreraCorte = lstSports[i].Carrera;
                }
            }

            // The list is filled only after both ArrayLists are complete, because the adapter
            // receives them.
            LlenarListViewSports();

            // Habilita botón imprimir
            btnimprimir.setVisibility(View.VISIBLE);
        } else {
            // _finActivity is false, so closing the dialog leaves the activity open with an empty
            // list and the print button still hidden.
            MessageShow1(Boolean.FALSE, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    // *********************************************************************
    // LLENAR LISTVIEW DE LAS CARRERAS
    // *********************************************************************
    private void LlenarListViewSports()
    {
        // The list and adapter are replaced each time, so the adapter always reflects the latest
        // lists.
        lvSports = null;
        lvadapter = null;
        lvSports = (ListView)findViewById(R.id.lvSports);
        // The adapter receives both the raw array and the two derived lists. How it uses them is
        // decided inside SportsDetalleAdapter.
        lvadapter = new SportsDetalleAdapter(this, lstSports, alSports, alSportsCab);
        lvSports.setAdapter(lvadapter);
        // Item taps are routed to onItemClick on this activity.
        lvSports.setOnItemClickListener(this);
    }

    // *********************************************************************
    // EVENTO DE LAS CARRERAS DEL LISTVIEW
    // *********************************************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    // *********************************************************************
    // MENSAJE A MOSTRAR
    // *********************************************************************
    private void MessageShow1(boolean _finActivity,String _msg, String _title, String _buttonPositive){
        // The dialog cannot be cancelled, so its only exit is the positive button. That button
        // also finishes the activity when _finActivity is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(Boolean.FALSE)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity) {
                            finish();
                        }
                    }
                });
        builder.create();
        // show() builds and displays the dialog from the builder's settings.
        builder.show();
    }

    // *********************************************************************
    // IMPRIME LAS SPORTS CON LA CLASE UTIL
    // *********************************************************************
    private void ImprimirSportsDetalle() {
        // Any exception while writing stops the ticket at that point. Bytes already sent stay
        // sent, and the error is shown in a Toast and logged.
        try {
            String msg = "";
            String marcador = "";

            // Each header prints a full block with the title, date, user, terminal and track. With
            // two races, the title appears twice here and once more at the end of the ticket.
            for (int i = 0; i < alSportsCab.size(); i++) {
                // Imprime sports

                //**************
                //TAMAÑO NORMAL
                //**************
                Util.mmOutputStream.write(Util.characterNormalSize);

                //**************
                //Titulo
                //**************
                msg = "******** SPORTS DETALLE ********\n";
                // getBytes uses the platform default charset, so how accented characters print
                // depends on that charset and the printer.
                Util.mmOutputStream.write(msg.getBytes());

                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                //Fecha
                if(_fecha.isEmpty()) {
                    // The same fallback as on screen: an empty _fecha prints today's date.
                    msg = "Periodo: " + strFechaActual + "\n";
                } else {
                    msg = "Periodo: " + _fecha + "\n";
                }
                Util.mmOutputStream.write(msg.getBytes());

                //Usuario
                msg = "Usuario: " + _usuario + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                //Número/nombre terminal
                msg = "Terminal: " + terminal + "\n";
                // Prints 0 when the Terminal setting is empty or not numeric.
                Util.mmOutputStream.write(msg.getBytes());

                //Descripcion del hipodromo
                msg = "Hip: " + _hipodromoDescripcion + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Salto de línea
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Separador
                msg = "--------------------------------\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Carrera
                msg = alSportsCab.get(i).Carrera + "c" + "\n";
                // The race number is followed by "c", so Carrera 5 prints as "5c".
                Util.mmOutputStream.write(msg.getBytes());

                // Marcador
                marcador = "";

                if(!alSportsCab.get(i).MarcadorC1.isEmpty()) {
                    // C1 starts the score without a dash. If C1 is empty, the first non-empty
                    // score later gets a leading dash.
                    marcador = alSportsCab.get(i).MarcadorC1;
                }

                if(!alSportsCab.get(i).MarcadorC2.isEmpty()) {
                    // Each non-empty score is appended after a "-", and empty ones are skipped.
                    // C1="3", C2="", C3="7" prints "3-7". If C1 is empty, the leading dash this
                    // leaves is removed below. Only MarcadorC1 to C10 are printed; the L fields
                    // and C11 to C20 never reach the ticket.
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC2;
                }

                if(!alSportsCab.get(i).MarcadorC3.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC3;
                }

                if(!alSportsCab.get(i).MarcadorC4.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC4;
                }

                if(!alSportsCab.get(i).MarcadorC5.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC5;
                }

                if(!alSportsCab.get(i).MarcadorC6.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC6;
                }

                if(!alSportsCab.get(i).MarcadorC7.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC7;
                }

                if(!alSportsCab.get(i).MarcadorC8.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC8;
                }

                if(!alSportsCab.get(i).MarcadorC9.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC9;
                }

                if(!alSportsCab.get(i).MarcadorC10.isEmpty()) {
                    marcador = marcador.trim() + "-" + alSportsCab.get(i).MarcadorC10;
                }

                // Trimming here also covers a C1 of only spaces. For C1=" " and C2="4", the
                // earlier step gives "-4", and this step turns it into "4". If every score is
                // empty, an empty line is printed.
                if(alSportsCab.get(i).MarcadorC1.trim().isEmpty() && marcador.startsWith("-")) {
                    marcador = marcador.substring(1);
                }

                msg = marcador + "\n";
                Util.mmOutputStream.write(msg.getBytes());

                // Favorito
                if(!alSportsCab.get(i).FavoritoC.isEmpty()) {
                    // Each optional line below is printed only when its field is non-empty.
                    // FavoritoL is never printed.
                    msg = "Favorito: " + alSportsCab.get(i).FavoritoC + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Ganada por
                if(!alSportsCab.get(i).GanadaPor.isEmpty()) {
                    // Unlike the score fields, these are not trimmed, so a value of only spaces
                    // still prints its line.
                    msg = "Ganada por: " + alSportsCab.get(i).GanadaPor + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Del 2 al 3
                if(!alSportsCab.get(i).Del2al3.isEmpty()) {
                    // Only the Del fields from 2 to 6 reach the ticket. The later Del fields are
                    // never printed.
                    msg = "Del 2 al 3: " + alSportsCab.get(i).Del2al3 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Del 3 al 4
                if(!alSportsCab.get(i).Del3al4.isEmpty()) {
                    msg = "Del 3 al 4: " + alSportsCab.get(i).Del3al4 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Del 4 al 5
                if(!alSportsCab.get(i).Del4al5.isEmpty()) {
                    msg = "Del 4 al 5: " + alSportsCab.get(i).Del4al5 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Del 5 al 6
                if(!alSportsCab.get(i).Del5al6.isEmpty()) {
                    msg = "Del 5 al 6: " + alSportsCab.get(i).Del5al6 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Jockey 1
                if(!alSportsCab.get(i).Jockey1.isEmpty()) {
                    // Both jockey lines are independent, so either one can appear without the
                    // other.
                    msg = "Jockey 1: " + alSportsCab.get(i).Jockey1 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Jockey 2
                if(!alSportsCab.get(i).Jockey2.isEmpty()) {
                    msg = "Jockey 2: " + alSportsCab.get(i).Jockey2 + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Tiempo
                if(!alSportsCab.get(i).Tiempo.isEmpty()) {
                    // Tiempo is printed as stored, with no time formatting.
                    msg = "Tiempo: " + alSportsCab.get(i).Tiempo + "\n";
                    Util.mmOutputStream.write(msg.getBytes());
                }

                // Separador
                msg = "--------------------------------\n";
                // Each race block ends with the same separator line it starts with.
                Util.mmOutputStream.write(msg.getBytes());
            }

            // After all header blocks, every record prints one line: Apuesta, Composicion in
            // parentheses, and PagarComposicion in currency format. For example, Apuesta "X",
            // Composicion "3-5" and 1234.5 print "X  (3-5)  $ 1.234,50".
            for(int i = 0; i < alSports.size(); i++) {
                // The formatter was set in onCreate, so this output depends on the Util formats
                // not being changed elsewhere in the meantime.
                msg = alSports.get(i).Apuesta + "  (" + alSports.get(i).Composicion + ")  " + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion) + "\n";
                Util.mmOutputStream.write(msg.getBytes());
            }

            // Salto de línea
            msg = "\n";
            Util.mmOutputStream.write(msg.getBytes());

            // The closing title is printed once per ticket, after all the bet lines.
            msg = "******** SPORTS DETALLE ********\n";
            Util.mmOutputStream.write(msg.getBytes());

            //Agrega líneas en blanco X # según configuración
            for (int j = 0; j < lineasBlancoFinalTicket; j++) {
                msg = "\n";
                Util.mmOutputStream.write(msg.getBytes());
            }

            //*********************
            //ACTIVAR CORTE DE PAPEL
            //*********************
            if(nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte parcial")){ // Configuración de la impresora
                Util.mmOutputStream.write(Util.PAPER_PART_CUT);
            }
            else if(nombreCorteAutomaticoPapelSharedPreferences.equalsIgnoreCase("Corte completo")){ // Configuración de la impresora
                Util.mmOutputStream.write(Util.PAPER_FULL_CUT);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error message is shown to the user and also logged, and the activity stays open
            // so printing can be tried again.
            Toast.makeText(this, "Error al imprimir sports: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error al imprimir sports: " + e.getMessage());
        }
    }

    // *********************************************************************
    // BOTON ATRAS APK || EVENTO SALIR
    // *********************************************************************
    private void SalirActividad(){

        // Finaliza actividad SportsDetalleActivity
        finish();
    }

    // *********************************************************************
    // BOTON SIGUIENTE APK || EVENTO SIGUIENTE
    // *********************************************************************
    private void SiguienteActividad(){

    }
}
