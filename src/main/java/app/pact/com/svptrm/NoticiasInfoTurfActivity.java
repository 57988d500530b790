/*
 * Runs one request per activity start. onCreate reads the company and date extras, sets
 * modalidadWS to "Get", and progressTask starts an AsyncTask whose spinner blocks the screen. The
 * background step, GetNoticiasSP, calls the SOAP method and stores its outcome in the shared
 * fields lstNoticias, cantidadNoticias and mensajeErrorWS. Back on the UI thread, onPostExecute
 * hands those fields to GetOrigenDatosFinal. That step either copies the published records into
 * alNoticias and binds the list, or shows a dialog whose button closes the activity. Taps read the
 * link from alNoticias and go through SiguienteActividad.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fetches news for one company and date range from the SOAP service on a background task. It lists
 * only the published items, and a tap opens the full article in ConsideracionesGeneralesActivity.
 */
public class NoticiasInfoTurfActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private NoticiasInfoTurfAdapter lvadapter;

    private ProgressDialog pDialog;

    /**
     * Request parameters, copied from the underscored intent fields at the start of GetNoticiasSP.
     */
    private int empresa = 0;
    private String fechaDesde = "";
    private String fechaHasta = "";
    /**
     * Count of records whose Publicar is "Si"; zero means there is nothing to list, even when
     * lstNoticias has entries.
     */
    private int cantidadNoticias = 0;
    private Clases.GetNoticiasSP_Result[] lstNoticias;
    private ArrayList<Clases.GetNoticiasSP_Result> alNoticias = new ArrayList<Clases.GetNoticiasSP_Result>();
    private ListView lvVista;

    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;

    private String descripcionNoticia = "";
    private String urlNoticia = "";

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Selects the work the AsyncTask does; only "Get" is handled, both in the background step and
     * in the post-execute step.
     */
    private String modalidadWS = "";
    private SoapObject resultObject;
    /**
     * Stays null on success. GetNoticiasSP sets it on any exception, and GetOrigenDatosFinal then
     * shows it instead of the list.
     */
    private String mensajeErrorWS = null;

    private AsyncOrigenDatos taskGetOrigenDatos;

    private int _empresa;
    private String _fechaDesde;
    private String _fechaHasta;

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. A missing _empresa yields 0 from getInt, while
        // missing strings yield null.
        Bundle inIntent = getIntent().getExtras();
        _empresa = inIntent.getInt("_empresa");
        _fechaDesde = inIntent.getString("_fechaDesde");
        _fechaHasta = inIntent.getString("_fechaHasta");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias_info_turf);

        simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        modalidadWS = "Get";

        // Start a new async task
        progressTask();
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

    @Override
    public void onBackPressed() {
        SalirActividad();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemAtPosition = (String)parent.getItemAtPosition(position);

        descripcionNoticia = "";
        // position maps straight into alNoticias because the adapter shows that list in order.
        // descripcionNoticia is cleared so an empty _descripcion is sent on.
        urlNoticia = alNoticias.get(position).NoticiaLinkArticuloCompleto;

        SiguienteActividad();
    }

    /**
     * The dialog is created before the task so onPreExecute can configure and show it. A fresh
     * AsyncTask is needed for each run because one instance can be executed only once.
     */
    private void progressTask() {
        // Initialize a new instance of progress dialog
        pDialog = new ProgressDialog(this);

        // Initialize a new instance of AsyncTask class
        taskGetOrigenDatos = new AsyncOrigenDatos();

        // Start the execution of AsyncTask
        taskGetOrigenDatos.execute(new Void[]{});
    }

    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        protected void onPreExecute() {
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
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatos();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread after doInBackground, so fields written by GetNoticiasSP are read
         * here only after the request has ended.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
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

    private void GetOrigenDatos() {
        GetNoticiasSP();
    }

    public void GetNoticiasSP() {
        try {
            SoapSerializationEnvelope soapEnvelope;
            SoapObject Request;
            HttpTransportSE transport;
            String SOAP_ACTION;
            String METHOD_NAME;
            String NAMESPACE;
            String URL;

            // The action is the namespace followed by the method name, as SOAP 1.1 services
            // expect; the endpoint comes from a string resource.
            SOAP_ACTION= "http://tempuri.org/InfoTurf_DBGetNoticiasSP";
            METHOD_NAME= "InfoTurf_DBGetNoticiasSP";
            NAMESPACE = "http://tempuri.org/";
            URL = getResources().getString(R.string.url2_ServiceInfoTurf_DB_asmx);

            empresa = _empresa;
            fechaDesde = _fechaDesde;
            fechaHasta = _fechaHasta;

            Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("empresa", empresa);
            Request.addProperty("fechaDesde", fechaDesde);
            Request.addProperty("fechaHasta", fechaHasta);

            soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 send the parameters namespace-qualified, the way .NET
            // services read them, so the three named properties reach the service's arguments.
            soapEnvelope.dotNet=true;
            soapEnvelope.setOutputSoapObject(Request);
            transport=new HttpTransportSE(URL);

            transport.call(SOAP_ACTION, soapEnvelope);
            // The response's child properties are the records; each is itself a SoapObject whose
            // named fields are read below.
            resultObject = (SoapObject)soapEnvelope.getResponse();

            cantidadNoticias = 0;
            // Sized from the response, so zero records give an empty array and cantidadNoticias
            // stays 0.
            lstNoticias = new Clases.GetNoticiasSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstNoticias.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);

                Clases.GetNoticiasSP_Result oNoticia = new Clases.GetNoticiasSP_Result();

                // parseInt and parse throw on malformed values. The catch below then sets
                // mensajeErrorWS and resets the count, so one bad record replaces the whole list
                // with an error message.
                oNoticia.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                oNoticia.Empresa = Integer.parseInt(pii.getPrimitiveProperty("Empresa").toString());
                oNoticia.FechaCarga = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                oNoticia.Fecha = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());
                oNoticia.FechaHoraStr = pii.getPrimitiveProperty("FechaHoraStr").toString();
                oNoticia.NoticiaTitulo = pii.getPrimitiveProperty("NoticiaTitulo").toString();
                oNoticia.NoticiaDescripcion = pii.getPrimitiveProperty("NoticiaDescripcion").toString();
                oNoticia.NoticiaLinkArticuloCompleto = pii.getPrimitiveProperty("NoticiaLinkArticuloCompleto").toString();
                oNoticia.NoticiaLinkImage = pii.getPrimitiveProperty("NoticiaLinkImage").toString();
                oNoticia.Publicar = pii.getPrimitiveProperty("Publicar").toString();

                // Only "Si", in any letter case, counts as published. For example, 5 records with
                // 3 marked "Si" give cantidadNoticias 3, while lstNoticias keeps all 5.
                if (oNoticia.Publicar.equalsIgnoreCase("Si"))
                    cantidadNoticias++;

                lstNoticias[i] = oNoticia;
            }

            Log.i(TAG, LogTAG + "Registros devueltos por (GetNoticiasSP) -> " + lstNoticias.length);
            Log.i(TAG, LogTAG + "fechaDesde ************************>>>>>>>>>>>>> " + fechaDesde);
            Log.i(TAG, LogTAG + "fechaHasta ************************>>>>>>>>>>>>> " + fechaHasta);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // Reset here because the loop may have counted records before it failed.
            cantidadNoticias = 0;
            mensajeErrorWS = "Error: " + ex.getMessage();
        }
    }

    private void GetOrigenDatosFinal() {
        boolean ok = true;
        String mensajeMostrar = "";

        // Both checks are needed. An error shows its own message, and a successful call with no
        // published records shows msgSinMovimientos; either way the dialog's button finishes the
        // activity.
        if (mensajeErrorWS == null && cantidadNoticias != 0) {
            // Cleared first so a rebuilt list never repeats records. The copy uses the same filter
            // as the count, so alNoticias ends with cantidadNoticias entries.
            alNoticias.clear();
            for (int i = 0; i < lstNoticias.length; i++) {
				if (lstNoticias[i].Publicar.equalsIgnoreCase("Si")) {
                    Clases.GetNoticiasSP_Result oNoticia = new Clases.GetNoticiasSP_Result();

                    oNoticia.Id = lstNoticias[i].Id;
                    oNoticia.Empresa = lstNoticias[i].Empresa;
                    oNoticia.FechaCarga = lstNoticias[i].FechaCarga;
                    oNoticia.Fecha = lstNoticias[i].Fecha;
                    oNoticia.FechaHoraStr = lstNoticias[i].FechaHoraStr;
                    oNoticia.NoticiaTitulo = lstNoticias[i].NoticiaTitulo;
                    oNoticia.NoticiaDescripcion = lstNoticias[i].NoticiaDescripcion;
                    oNoticia.NoticiaLinkArticuloCompleto = lstNoticias[i].NoticiaLinkArticuloCompleto;
                    oNoticia.NoticiaLinkImage = lstNoticias[i].NoticiaLinkImage;

                    alNoticias.add(oNoticia);
                }
            }
        } else {
            ok = false;
            mensajeMostrar = mensajeErrorWS != null ? mensajeErrorWS : getResources().getString(R.string.msgSinMovimientos);
        }

        if (ok) {
            LlenarListViewNoticias();
            registerForContextMenu(lvVista);
        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }

    /**
     * Looks up the ListView and builds a new adapter over alNoticias each time, then makes this
     * activity the tap handler.
     */
    private void LlenarListViewNoticias() {
        lvVista = null;
        lvadapter = null;

        lvVista = (ListView) findViewById(R.id.lvVista);

        lvadapter = new NoticiasInfoTurfAdapter(this, alNoticias);
        lvVista.setAdapter(lvadapter);
        lvVista.setOnItemClickListener(this);
    }

    /**
     * Shows a non-cancelable message with one button. When _finActivity is true, pressing the
     * button also closes this activity, which is how error and empty results leave the screen.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();

                        if (_finActivity) {
                            finish();
                        }
                    }
                });

        builder.create();
        builder.show();
    }

    private void SalirActividad() {
        finish();
    }

    private void SiguienteActividad() {
		// With no link, the message is shown and the list stays open (false means no finish).
		// Otherwise ConsideracionesGeneralesActivity opens.
		if (urlNoticia.isEmpty()) {
            String mensajeMostrar = "No hay ampliaci\u00f3n del art\u00edculo";
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnContinuar));
        } else {
            // The link and the empty description travel as the _url and _descripcion extras.
            Intent frm = new Intent(this, ConsideracionesGeneralesActivity.class);
            frm.putExtra("_descripcion", descripcionNoticia);
            frm.putExtra("_url", urlNoticia);
            startActivity(frm);
        }
    }
}
