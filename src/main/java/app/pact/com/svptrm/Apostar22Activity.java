/*
 * Plays one track's live stream page in a WebView while showing the track and the formatted
 * balance, then hands the same betting context on to the next screen. onCreate reads every value
 * from the extras, resets the shared decimal formatters in Util, and either starts the stream or
 * shows a no-signal dialog. While the page loads, a spinner dialog follows the WebView's progress
 * callbacks. Both ways out call DetenerTransmisionEnVivo first, and each starts the next activity
 * and then finishes this one.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Live betting: shows the live stream of the track chosen in Apostar21Activity (its URL in a
 * WebView, as TransmisionEnVivo2VisorActivity does), the track and the account balance. "Apostar"
 * goes on to the races (Apostar2vlActivity); leaving goes back to the track list.
 */
public class Apostar22Activity extends AppCompatActivity {

    // region Variables
    private int _numeroConexion;
    /**
     * Values received from Apostar21Activity. All but the two stream fields are passed on
     * unchanged to Apostar2vlActivity; leaving sends back only _numeroConexion, _title and
     * _usuario.
     */
    private String _title;
    private String _usuario;
    private int _hipodromo;
    private String _hipodromoDescripcion;
    private int _carreraActual;
    private int _cantidadCarreras;
    private double _saldoCuenta;
    private String _urlTransmisionEnVivo;
    private String _videoCodeYoutubeTransmisionEnVivo;

    private String tipoUsuario = "";

    private LinearLayout lytsaldo;
    private TextView txthipodromo;
    private TextView txtsaldo;
    private WebView webView;
    private Button btnapostar;
    private Button btnsalir;

    private ProgressDialog progressDialog;

    private String TAG = "Response";
    private String LogTAG = "";
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity must be started with extras, because the first getInt is called on this
        // Bundle without a null check.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreraActual = inIntent.getInt("_carreraActual");
        _cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        // The "" default makes a missing URL take the same no-signal path as an empty one.
        _urlTransmisionEnVivo = inIntent.getString("_urlTransmisionEnVivo", "");
        _videoCodeYoutubeTransmisionEnVivo = inIntent.getString("_videoCodeYoutubeTransmisionEnVivo", "");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar22);

        LogTAG = getResources().getString(R.string.LogTAG);
        setTitle(_title);

        // Formato decimal
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        // An absent preference yields "", which does not match "Terminal Móvil", so the balance
        // stays visible.
        tipoUsuario = getSharedPreferences("Parametros", Context.MODE_PRIVATE).getString("TipoUsuario", "");

        lytsaldo = (LinearLayout) findViewById(R.id.lytSaldo);
        txthipodromo = (TextView) findViewById(R.id.txtHipodromo);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        webView = (WebView) findViewById(R.id.webView);
        btnapostar = (Button) findViewById(R.id.btnApostar);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        txthipodromo.setText(_hipodromoDescripcion);
        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));

        // Mobile terminals do not see the account balance, as in Apostar2vlActivity.
        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            // INVISIBLE keeps the layout's space, so the views around the balance do not move.
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // region Botones
        btnapostar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SiguienteActividad("Apostar");
            }
        });
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });
        // endregion

        if (_urlTransmisionEnVivo == null || _urlTransmisionEnVivo.isEmpty()) {
            // With no URL the WebView is never set up and progressDialog stays null. Because
            // _finActivity is false, the button only closes this dialog and the screen stays open.
            MessageShow1(false, "No hay se\u00f1al en vivo", "", getResources().getString(R.string.btnContinuar));
        } else {
            IniciarTransmisionEnVivo();
        }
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
    protected void onDestroy() {
        // The chrome client is detached first, so a late progress callback cannot show the dialog
        // again while the activity is torn down.
        webView.setWebChromeClient(null);
        DetenerTransmisionEnVivo();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the Salir button, reopening the track list with "<-".
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    /**
     * progressDialog must exist before loadUrl, because the WebChromeClient shows and dismisses it
     * on every progress update.
     */
    private void IniciarTransmisionEnVivo() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.msgCargando));

        // Returning false keeps every link and redirect inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. Any value below 100 shows the spinner and 100
                // dismisses it, e.g. the reports 10, 70, 100 keep it up until the last one.
                if (progress < 100) {
                    progressDialog.show();
                }
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // setPluginState exists only from API level 8, hence the version check.
        if (Build.VERSION.SDK_INT >= 8) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.loadUrl(_urlTransmisionEnVivo);
    }

    /**
     * Shows a non-cancellable one-button dialog. When _finActivity is true the button also leaves
     * through SalirActividad; otherwise it only closes the dialog.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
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

    // region Actividades
    private void DetenerTransmisionEnVivo() {
        // Can run more than once, or before a stream was started; each check skips what is not
        // there.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Back to the track list. "<-" makes Apostar21Activity close itself when only one track is
     * available, instead of opening this screen again.
     */
    private void SalirActividad() {
        DetenerTransmisionEnVivo();
        Intent frm = new Intent(this, Apostar21Activity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_direccionLlamada", "<-");
        startActivity(frm);
        finish();
    }

    /**
     * Only the "Apostar" action is handled; any other value does nothing.
     */
    private void SiguienteActividad(String _accion_) {
        if (_accion_.equalsIgnoreCase("Apostar")) {
            // The stream is stopped before the next screen opens, so it does not keep loading
            // behind it.
            DetenerTransmisionEnVivo();
            Intent frm = new Intent(this, Apostar2vlActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", _hipodromo);
            frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
            frm.putExtra("_carreraActual", _carreraActual);
            frm.putExtra("_cantidadCarreras", _cantidadCarreras);
            frm.putExtra("_saldoCuenta", _saldoCuenta);
            startActivity(frm);
            finish();
        }
    }
    // endregion
}
