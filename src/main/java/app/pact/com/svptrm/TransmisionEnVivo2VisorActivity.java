/*
 * Plays a race track's live broadcast in a landscape WebView. With track 0 it hands over to
 * PedirHipodromoActivity and names this activity as the next one to open. Otherwise AsyncTarea
 * calls the GetHipodromosTransmisionEnVivoSP SOAP service on a background thread and fills the
 * result array. Back on the main thread, GetHipodromosTransmisionEnVivoSP_Final either loads the
 * first record's URL or shows a dialog that closes the screen. The field opcionWS is set before
 * the task starts, and both the background step and the post step branch on it.
 */
package app.pact.com.svptrm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TransmisionEnVivo2VisorActivity extends AppCompatActivity {
    private int _numeroConexion;
    private String _title, _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private Button btnsalir, btnrefresh;
    private String urlTransmisionEnVivo;
    private Clases.GetHipodromosTransmisionEnVivoSP_Result[] lstGetHipodromosTransmisionEnVivoSP_Result;
    private ProgressDialog pDialog;
    private AsyncTarea task;
    private String opcionWS = "";
    private SoapObject resultObject;
    private WebView webView;
    private ProgressDialog progressDialog;
    private String TAG = "Response *********>>> ";
    private String LogTAG  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; the number, title and user are forwarded
        // unchanged if a track must be chosen.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transmision_en_vivo2_visor);

        // These shared formats in Util are rebuilt on every creation with a comma decimal and a
        // dot grouping separator. For example, 1234.5 formats as "$ 1.234,50" with the currency
        // pattern.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');

        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        // Track 0 means none was chosen. The views are then never looked up, so webView stays
        // null, which onDestroy checks for.
        if (_hipodromo == 0) {
            SiguienteActividad("PedirHipodromoActivity");
        }
        else {
            webView = (WebView) findViewById(R.id.webView);
            btnsalir = (Button) findViewById(R.id.btnSalir);
            btnrefresh = (Button) findViewById(R.id.btnRefresh);

            // WebViewClient and WebChromeClient here resolve to the inner classes declared below,
            // since the android.webkit versions are not imported by simple name.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SalirActividad();
                }
            });

            btnrefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.reload();
                }
            });

            // opcionWS must be set before the task runs; with any other value both doInBackground
            // and onPostExecute skip the service work.
            opcionWS = "Get";
            progressTask();
        }
    }

    @Override
    protected void onStart() {
        // Forces landscape when the screen starts in portrait; SalirActividad reverses this on
        // exit.
        if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute, so no
        // result handling runs on a destroyed activity. Each dialog is dismissed only if it was
        // created and is showing.
        if (task != null) task.cancel(true);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        if (webView != null) webView.setWebChromeClient(null);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // SalirActividad restores portrait and finishes before the default Back handling runs.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    private void IniciarTransmisionEnVivo() {
        // The dialog is created only after a URL is known. The inner WebChromeClient uses it, so
        // it must exist before loadUrl starts reporting progress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.msgConectando));

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 8) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.loadUrl(urlTransmisionEnVivo);
    }

    public class WebViewClient extends android.webkit.WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView.
            return false;
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient{
        public void onProgressChanged(WebView view, int progress) {
            // Shows the connecting dialog while progress is below 100 and dismisses it when the
            // page reports 100.
            if (progress < 100)
            {
                progressDialog.show();
            }

            if (progress == 100)
            {
                progressDialog.dismiss();
            }
        }
    }

    private void progressTask(){
        // Each call makes a new dialog and task, because an AsyncTask instance can only be
        // executed once.
        pDialog = new ProgressDialog(TransmisionEnVivo2VisorActivity.this);
        task = new AsyncTarea();
        task.execute();
    }

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The cancel listener is empty, and the dialog is also made non-cancelable, so it
            // closes only in onPostExecute.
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
            // doInBackground always returns true, so onPostExecute always runs the final step. A
            // failed call is signalled by the result array being null, not by this return value.
            try {
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetHipodromosTransmisionEnVivoSP();
                }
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
            if (result) {
                /* Cierro el ProgressDialog */
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetHipodromosTransmisionEnVivoSP_Final();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private void GetHipodromosTransmisionEnVivoSP() {
        // The SOAP action is the namespace followed by the method name. dotNet = true selects the
        // .NET style of SOAP serialization.
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        String METHOD_NAME = "GetHipodromosTransmisionEnVivoSP";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Only the connection number and the track vary between calls; the other parameters
            // are fixed values.
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("id", 0);
            Request.addProperty("idHipodromo", 0);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("activo", "Si");
            Request.addProperty("orderBy", "");

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            // The array is sized by the response's child count, and each child is read as one
            // record. A missing property or a non-numeric id throws inside the loop. The catch
            // below then sets the whole array to null, so one bad record discards them all.
            lstGetHipodromosTransmisionEnVivoSP_Result = new Clases.GetHipodromosTransmisionEnVivoSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstGetHipodromosTransmisionEnVivoSP_Result.length; i++)
            {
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
            // Null marks failure and differs from an empty array, which means the call succeeded
            // with no records; the final step reports the two cases differently.
            lstGetHipodromosTransmisionEnVivoSP_Result = null;
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    /**
     * Util.ok and Util.mensajeMostrar are shared state, reset on every call. A null array gives
     * "Error al obtener la señal en vivo", an empty one gives "No hay señal en vivo", and
     * otherwise only record 0's URL is used and the rest are ignored.
     */
    private void GetHipodromosTransmisionEnVivoSP_Final() {
        Util.mensajeMostrar = "";
        Util.ok = true;
        // The list stays null when the web service call failed
        if (lstGetHipodromosTransmisionEnVivoSP_Result == null)
        {
            Util.ok = false;
            Util.mensajeMostrar = "Error al obtener la se\u00f1al en vivo";
        }
        else if (lstGetHipodromosTransmisionEnVivoSP_Result.length == 0)
        {
            Util.ok = false;
            Util.mensajeMostrar = "No hay se\u00f1al en vivo";
        }

        if (Util.ok) {
            urlTransmisionEnVivo = lstGetHipodromosTransmisionEnVivoSP_Result[0].UrlTransmisionEnVivo;
            IniciarTransmisionEnVivo();
        }
        else {
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    /**
     * When _finActivity is true, the single button closes the dialog and then finishes this
     * activity. The dialog is not cancelable, so the user must press it.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (_finActivity)
                                {
                                    finish();
                                }
                            }
                        });
        builder.create();
        builder.show();
    }

    private void SalirActividad() {
        // Undoes the landscape request from onStart before finishing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        finish();
    }

    private void SiguienteActividad(String _accion_) {
        // Only "PedirHipodromoActivity" is handled. It forwards the connection, title and user, an
        // empty "_salirActividad", and this activity's name as "_siguienteActividad", then
        // finishes.
        if (_accion_.equalsIgnoreCase("PedirHipodromoActivity")) {
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion",_numeroConexion);
            frm.putExtra("_title",_title);
            frm.putExtra("_usuario",_usuario);
            frm.putExtra("_salirActividad","");
            frm.putExtra("_siguienteActividad","TransmisionEnVivo2VisorActivity");
            startActivity(frm);
            finish();
        }
    }
}
