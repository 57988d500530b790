/*
 * Shows the group-level items of one calendar. On creation it reads a company, a date and a
 * calendar id from the launching intent, then starts an AsyncTask that shows a spinner and calls a
 * SOAP web service on a background thread to fetch the group rows for that company and date. Back
 * on the UI thread, only the rows whose header id matches the chosen calendar are kept in
 * alCalendario2_2, which backs both the ListView adapter and the click handler, so list positions
 * and list indexes match. Tapping an active row opens the next calendar screen with the ids, and
 * an inactive row shows a message. A failed or empty fetch shows a dialog that closes the screen.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Calendario2_2InfoTurfActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Values read from the intent in onCreate; _idCalendario filters the fetched rows and is also
     * forwarded to the next screen.
     */
    private int _empresa;
    private String _fecha;
    private int _idCalendario;
    /**
     * Filled from the tapped row in onItemClick just before SiguienteActividad reads them; they
     * stay -1 and empty until a row is tapped.
     */
    private int idCalendarioGroup1 = -1;
    /**
     * Copies of _empresa and _fecha taken inside GetCalendario2_2SP; SiguienteActividad forwards
     * these copies, so they hold the intent values only after the fetch has run.
     */
    private int empresa = 0;
    private String fecha = "";
    private String activoCalendarioGroup1 = "";
    /**
     * Selects the work done by both doInBackground and onPostExecute; only the value "Get" (any
     * case) triggers the fetch and its processing.
     */
    private String modalidadWS = "";

    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Rows kept for the chosen calendar; the adapter receives this same list reference and
     * onItemClick indexes it by list position, so both always see the same rows in the same order.
     */
    private ArrayList<Clases.GetCalendarioGroup1SP_Result> alCalendario2_2 = new ArrayList<Clases.GetCalendarioGroup1SP_Result>();

    private ListView lvCalendario2_2;
    private Calendario2_2InfoTurfAdapter lvadapter;

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    /**
     * The pattern used to parse the FechaCarga and Fecha fields of each response row; a value in
     * any other shape makes parse throw.
     */
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    private SoapObject resultObject;
    private ProgressDialog pDialog;

    private Date fechaActual = new Date();

    /**
     * Raw rows from the last web-service call, written on the background thread and read in
     * onPostExecute; null after a failure, and an empty array when the service returns no rows.
     */
    private Clases.GetCalendarioGroup1SP_Result[] lstCalendario2_2;
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    private String refreshedToken = "";

    private AsyncOrigenDatos taskGetOrigenDatos;

    /**
     * Icon resources handed to the adapter, which picks an entry by index from each row's Guid and
     * uses index 10 when nothing matches, so the order of this array matters.
     */
    private Integer[] imgId = {R.mipmap.ic_ar_01,
            R.mipmap.ic_lp_02,
            R.mipmap.ic_si_01,
            R.mipmap.ic_azul_01,
            R.mipmap.ic_cba_01,
            R.mipmap.ic_las_flores_sfe_01,
            R.mipmap.ic_maronas_01,
            R.mipmap.ic_sfco_01,
            R.mipmap.ic_tandil_01,
            R.mipmap.ic_tucuman_01,
            R.mipmap.ic_sin_imagen_01,
            R.mipmap.ic_rio4_01,
            R.mipmap.ic_info_turf_01,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Alternativa para recibir el intent.
        Bundle inIntent = getIntent().getExtras();
        // Assumes the intent carries extras; for a missing key Bundle.getInt gives 0 and getString
        // gives null.
        _empresa = inIntent.getInt("_empresa");
        _fecha = inIntent.getString("_fecha");
        _idCalendario = inIntent.getInt("_idCalendario");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario2_2_info_turf);

        //**************************************************************
        //Formatos para número, fecha y hora.
        simbolo = new DecimalFormatSymbols();
        // Dot as decimal separator and comma for grouping, so 1234.5 formats as "1,234.5", or as
        // "$ 1,234.5" with the currency pattern.
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
        //**************************************************************

        LogTAG = getResources().getString(R.string.LogTAG);

        // Set before progressTask so that both halves of the task take the fetch branch.
        modalidadWS = "Get";
        progressTask();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The list is registered for context menus in GetOrigenDatosFinal, so a long press on a
        // row inflates menu_calendario2_2 here.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        inflater.inflate(R.menu.menu_calendario2_2, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The exit item is consumed with no further action; every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.item_contextual_salir:
                return true;
        }
        return super.onContextItemSelected(item);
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

    //Al pulsar el botón "Atrás" vuelve al calendario anterior.
    public void onBackPressed() {
        // Starts the previous calendar screen and finishes this one before the default Back
        // handling runs.
        SalirActividad();
        super.onBackPressed(); //Comportamiento por defecto.
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns null, so itemValue is null here; the row data is read from
        // alCalendario2_2 at the same position instead.
        String itemValue = (String) parent.getItemAtPosition(position);

        // position indexes the same list the adapter displays, so these values belong to the
        // tapped row.
        idCalendarioGroup1 = alCalendario2_2.get(position).IdCalendarioGroup1;
        activoCalendarioGroup1 = alCalendario2_2.get(position).ActivoCalendarioGroup1;
        SiguienteActividad();
    }

    //***************************************************************************************
    //Métodos.
    //***************************************************************************************

    private void progressTask() {
        // A new dialog and a new task are created on each call, because an AsyncTask instance can
        // be executed only once.
        pDialog = new ProgressDialog(Calendario2_2InfoTurfActivity.this);
        taskGetOrigenDatos = new AsyncOrigenDatos();
        taskGetOrigenDatos.execute();
    }

    private void GetOrigenDatos() {
        // Only step of the fetch; it runs on the worker thread.
        GetCalendario2_2SP();
    }

    /**
     * Runs on the background thread from doInBackground, so it must not touch views. Any exception
     * is logged and clears lstCalendario2_2 here, and the UI step later decides from
     * lstCalendario2_2 whether data arrived.
     */
    public void GetCalendario2_2SP() {

        try {
            //*****************************************************************************************
            //DATOS DEL WEB SERVICE

            String SOAP_ACTION = "http://tempuri.org/InfoTurf_DBGetCalendarioGroup1SP";
            String METHOD_NAME = "InfoTurf_DBGetCalendarioGroup1SP";
            String NAMESPACE = "http://tempuri.org/";

            // Endpoint taken from a string resource; the SOAP action and namespace must match the
            // web method being called.
            String URL = getResources().getString(R.string.url2_ServiceInfoTurf_DB_asmx);
            //*****************************************************************************************

            empresa = _empresa;
            fecha = _fecha;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The property names must match the web method's parameter names, or the service does
            // not receive these values.
            Request.addProperty("empresa", empresa);
            Request.addProperty("fecha", fecha);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request in the form .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Each child property of the response object is one row.
            resultObject = (SoapObject) soapEnvelope.getResponse();

            SoapObject pii;
            int ind = 0;
            Clases.GetCalendarioGroup1SP_Result oCalendario2_2;

            // The array is sized to the number of response rows, and ind always equals i, so every
            // slot is filled in order.
            lstCalendario2_2 = new Clases.GetCalendarioGroup1SP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < lstCalendario2_2.length; i++) {

                pii = (SoapObject) resultObject.getProperty(i);

                oCalendario2_2 = new Clases.GetCalendarioGroup1SP_Result();

                // Each field is read by name and parsed; a missing field or a non-numeric value
                // throws, and the catch then discards the whole result, not just that row.
                oCalendario2_2.IdCalendarioHeader = Integer.parseInt(pii.getPrimitiveProperty("IdCalendarioHeader").toString());
                oCalendario2_2.Empresa = Integer.parseInt(pii.getPrimitiveProperty("Empresa").toString());

                oCalendario2_2.FechaCarga = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                oCalendario2_2.Fecha = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());

                oCalendario2_2.Dia = Integer.parseInt(pii.getPrimitiveProperty("Dia").toString());
                oCalendario2_2.Mes = Integer.parseInt(pii.getPrimitiveProperty("Mes").toString());
                oCalendario2_2.Ano = Integer.parseInt(pii.getPrimitiveProperty("Ano").toString());

                oCalendario2_2.LogoItemPathNombreCalendarioHeader = pii.getPrimitiveProperty("LogoItemPathNombreCalendarioHeader").toString();
                oCalendario2_2.LogoItemUriCalendarioHeader = pii.getPrimitiveProperty("LogoItemUriCalendarioHeader").toString();

                oCalendario2_2.Descripcion1CalendarioHeader = pii.getPrimitiveProperty("Descripcion1CalendarioHeader").toString();
                oCalendario2_2.Descripcion2CalendarioHeader = pii.getPrimitiveProperty("Descripcion2CalendarioHeader").toString();
                oCalendario2_2.Descripcion3CalendarioHeader = pii.getPrimitiveProperty("Descripcion3CalendarioHeader").toString();

                oCalendario2_2.ActivoCalendarioHeader = pii.getPrimitiveProperty("ActivoCalendarioHeader").toString();

                oCalendario2_2.IdCalendarioGroup1 = Integer.parseInt(pii.getPrimitiveProperty("IdCalendarioGroup1").toString());
                oCalendario2_2.Guid = pii.getPrimitiveProperty("Guid").toString();

                oCalendario2_2.LogoItemPathNombreCalendarioGroup1 = pii.getPrimitiveProperty("LogoItemPathNombreCalendarioGroup1").toString();
                oCalendario2_2.LogoItemUriCalendarioGroup1 = pii.getPrimitiveProperty("LogoItemUriCalendarioGroup1").toString();

                oCalendario2_2.Descripcion1CalendarioGroup1 = pii.getPrimitiveProperty("Descripcion1CalendarioGroup1").toString();
                oCalendario2_2.Descripcion2CalendarioGroup1 = pii.getPrimitiveProperty("Descripcion2CalendarioGroup1").toString();
                oCalendario2_2.Descripcion3CalendarioGroup1 = pii.getPrimitiveProperty("Descripcion3CalendarioGroup1").toString();

                oCalendario2_2.ActivoCalendarioGroup1 = pii.getPrimitiveProperty("ActivoCalendarioGroup1").toString();

                lstCalendario2_2[ind] = oCalendario2_2;

                ind++;

            }

            // Counts all rows returned, before any filtering by calendar.
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCalendario2SP) -> " + lstCalendario2_2.length);
            Log.i(TAG, LogTAG + "fecha ************************>>>>>>>>>>>>> " + fecha);
        } catch (Exception ex) {

            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // null tells GetOrigenDatosFinal that the fetch failed, which makes it show the
            // no-data message.
            lstCalendario2_2 = null;

        }

    }

    /**
     * Runs on the UI thread from onPostExecute, after the background fetch has set or cleared
     * lstCalendario2_2.
     */
    private void GetOrigenDatosFinal() {

        int i = 0;
        Clases.GetCalendarioGroup1SP_Result oCalendario2_2;
        boolean ok = true;
        String mensajeMostrar = "";

        // A failed call (null) and a reply with no rows both lead to a message dialog that
        // finishes the activity; if rows exist but none match _idCalendario, ok stays true and an
        // empty list is shown.
        if (lstCalendario2_2 != null && lstCalendario2_2.length != 0) {

            // Cleared before refilling so that a repeated run does not duplicate rows.
            alCalendario2_2.clear();

            //Sólo se toman los items del calendario seleccionado.
            for (i = 0; i < lstCalendario2_2.length; i++) {

                // Example: with _idCalendario 5 and rows whose header ids are 5, 7 and 5, the two
                // rows with id 5 are kept in response order.
                if (lstCalendario2_2[i].IdCalendarioHeader == _idCalendario) {

                    // Each matching row is copied field by field into a new object, so the
                    // displayed list holds its own objects, not the entries of lstCalendario2_2.
                    oCalendario2_2 = new Clases.GetCalendarioGroup1SP_Result();

                    oCalendario2_2.IdCalendarioHeader = lstCalendario2_2[i].IdCalendarioHeader;
                    oCalendario2_2.Empresa = lstCalendario2_2[i].Empresa;
                    oCalendario2_2.FechaCarga = lstCalendario2_2[i].FechaCarga;
                    oCalendario2_2.Fecha = lstCalendario2_2[i].Fecha;
                    oCalendario2_2.Dia = lstCalendario2_2[i].Dia;
                    oCalendario2_2.Mes = lstCalendario2_2[i].Mes;
                    oCalendario2_2.Ano = lstCalendario2_2[i].Ano;
                    oCalendario2_2.LogoItemPathNombreCalendarioHeader = lstCalendario2_2[i].LogoItemPathNombreCalendarioHeader;
                    oCalendario2_2.LogoItemUriCalendarioHeader = lstCalendario2_2[i].LogoItemUriCalendarioHeader;
                    oCalendario2_2.Descripcion1CalendarioHeader = lstCalendario2_2[i].Descripcion1CalendarioHeader;
                    oCalendario2_2.Descripcion2CalendarioHeader = lstCalendario2_2[i].Descripcion2CalendarioHeader;
                    oCalendario2_2.Descripcion3CalendarioHeader = lstCalendario2_2[i].Descripcion3CalendarioHeader;
                    oCalendario2_2.ActivoCalendarioHeader = lstCalendario2_2[i].ActivoCalendarioHeader;

                    oCalendario2_2.IdCalendarioGroup1 = lstCalendario2_2[i].IdCalendarioGroup1;
                    oCalendario2_2.Guid = lstCalendario2_2[i].Guid;
                    oCalendario2_2.LogoItemPathNombreCalendarioGroup1 = lstCalendario2_2[i].LogoItemPathNombreCalendarioGroup1;
                    oCalendario2_2.LogoItemUriCalendarioGroup1 = lstCalendario2_2[i].LogoItemUriCalendarioGroup1;
                    oCalendario2_2.Descripcion1CalendarioGroup1 = lstCalendario2_2[i].Descripcion1CalendarioGroup1;
                    oCalendario2_2.Descripcion2CalendarioGroup1 = lstCalendario2_2[i].Descripcion2CalendarioGroup1;
                    oCalendario2_2.Descripcion3CalendarioGroup1 = lstCalendario2_2[i].Descripcion3CalendarioGroup1;
                    oCalendario2_2.ActivoCalendarioGroup1 = lstCalendario2_2[i].ActivoCalendarioGroup1;

                    alCalendario2_2.add(oCalendario2_2);

                }

            }


        } else {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgSinMovimientos);
        }

        if (ok) {
            LlenarListViewCalendario2();
            // Registered after LlenarListViewCalendario2, because lvCalendario2_2 is null until
            // that method looks it up.
            registerForContextMenu(lvCalendario2_2);
        } else {
            // true makes the accept button finish the activity.
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Builds a new adapter over alCalendario2_2 on each call and makes this activity the row click
     * listener.
     */
    private void LlenarListViewCalendario2() {

        //Ahora estará vacio el ListView.
        lvCalendario2_2 = null;
        lvadapter = null;

        //**********************************************************************************************
        //ListView
        lvCalendario2_2 = (ListView) findViewById(R.id.lvCalendario2_2);
        //Adapter
        lvadapter = new Calendario2_2InfoTurfAdapter(this, alCalendario2_2, imgId);
        //Asigna el Adapter al ListView
        lvCalendario2_2.setAdapter(lvadapter);
        //**********************************************************************************************

        //Establecemos el Listener
        lvCalendario2_2.setOnItemClickListener(this);

        //**********************************************************************************************
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch, so the only way out is the
     * button; when _finActivity is true, that button also finishes the activity.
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

        AlertDialog alert = builder.create();
        alert.show();
        //******************************************************************************************
    }

    //Vuelve a la pantalla del calendario.
    private void SalirActividad() {
        // Opens the previous calendar screen without extras and removes this one.
        Intent frm = new Intent(Calendario2_2InfoTurfActivity.this, Calendario2InfoTurfActivity.class);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad() {

        String mensajeMostrar = "";
        // Only rows whose active flag equals "Si" (any case) open the next screen; any other value
        // shows a message and keeps the user here.
        if (activoCalendarioGroup1.equalsIgnoreCase("Si")) {

            Intent frm = new Intent(Calendario2_2InfoTurfActivity.this, Calendario2_3InfoTurfActivity.class);
            // empresa and fecha are the copies set during the fetch; the group id identifies the
            // tapped row.
            frm.putExtra("_empresa", empresa);
            frm.putExtra("_fecha", fecha);
            frm.putExtra("_idCalendario", _idCalendario);
            frm.putExtra("_idCalendarioGroup1", idCalendarioGroup1);
            startActivity(frm);
            // This screen is finished, so it is not left under the next one.
            finish();

        } else {
            mensajeMostrar = "Este item no está activo";
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnContinuar));
        }


    }

    //***************************************************************************************
    //Proceso Asincrónico.
    //***************************************************************************************

    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch; the dialog cannot be cancelled and spins
            // until onPostExecute dismisses it.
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

        //Ejecutar tarea.
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // GetCalendario2_2SP catches its own exceptions, so a failure is signalled through
                // lstCalendario2_2 rather than through this catch.
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    //Ejecutar Proceso.
                    GetOrigenDatos();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Always true, so onPostExecute always dismisses the spinner and processes the
            // outcome.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The spinner is dismissed before the list or the message dialog is shown.
                pDialog.dismiss();
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
