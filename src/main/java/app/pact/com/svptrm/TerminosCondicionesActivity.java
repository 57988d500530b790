/*
 * Shows a web page from a URL passed in the extras, titled with "_descripcion", with a progress
 * dialog while it loads. The extras also carry registration form values. They are only held here.
 * Accept, decline or Back sets the accept flag and calls SiguienteActividad. SiguienteActividad
 * uses "_finActivity" to choose between returning those values to LoginRegistroActivity and just
 * closing.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class TerminosCondicionesActivity extends AppCompatActivity{
    private String _descripcion, _url;
    private String _usuario, _password, _passwordconfirm, _email, _nombre, _apellido, _documentoNumero, _dondeapostar, _finActivity;
    private double _saldosolicitado;
    private boolean _chkboxterminoscondiciones;
    private WebView webview;
    private Button btnacepto, btnnoacepto;
    private ProgressDialog progressDialog;
    private String TAG = "Response";
    private String LogTAG  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. The registration fields are never shown or
        // changed here; they exist only so SiguienteActividad can send them back.
        Bundle inIntent = getIntent().getExtras();
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");
        _usuario = inIntent.getString("_usuario");
        _password = inIntent.getString("_password");
        _passwordconfirm = inIntent.getString("_passwordconfirm");
        _email = inIntent.getString("_email");
        _nombre = inIntent.getString("_nombre");
        _apellido = inIntent.getString("_apellido");
        _documentoNumero = inIntent.getString("_documentoNumero");
        _dondeapostar = inIntent.getString("_dondeapostar");
        _saldosolicitado = inIntent.getDouble("_saldosolicitado");
        _chkboxterminoscondiciones = inIntent.getBoolean("_chkboxterminoscondiciones");
        _finActivity = inIntent.getString("_finActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos_condiciones);

        setTitle(_descripcion);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.msgCargando));
        progressDialog.setCancelable(false);

        webview  = (WebView)findViewById(R.id.webView);
        btnacepto  = (Button)findViewById(R.id.btnAcepto);
        btnnoacepto  = (Button)findViewById(R.id.btnNoAcepto);

        // "_finActivity" selects the mode. "return" shows both buttons so the user must answer.
        // "finish" hides them, leaving a read-only page. Any other value keeps the layout's
        // default visibility, and SiguienteActividad then does nothing.
        if (_finActivity.equalsIgnoreCase("return")) {
            btnacepto.setVisibility(View.VISIBLE);
            btnnoacepto.setVisibility(View.VISIBLE);
        }
        else if (_finActivity.equalsIgnoreCase("finish")) {
            btnacepto.setVisibility(View.GONE);
            btnnoacepto.setVisibility(View.GONE);
        }

        webview.requestFocus();
        webview.getSettings().setLightTouchEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        webview.setSoundEffectsEnabled(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        if (Build.VERSION.SDK_INT >= 8) {
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webview.loadUrl(_url);

        webview.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // The dialog is not cancelable, so it stays up from the first progress report
                // below 100 until the page reports 100.
                if (progress < 100)
                {
                    progressDialog.show();
                }

                if (progress == 100)
                {
                    progressDialog.dismiss();
                }
            }

        });

        btnnoacepto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining clears the flag, and SiguienteActividad returns it as false along with
                // the form values.
                _chkboxterminoscondiciones = false;
                SiguienteActividad();
            }
        });

        btnacepto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _chkboxterminoscondiciones = true;
                SiguienteActividad();
            }
        });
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
        // Detaching the chrome client stops progress callbacks from reaching the dialog after the
        // activity is gone. Dismissing the dialog keeps its window from outliving the activity.
        webview.setWebChromeClient(null);
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        // Back is treated the same as tapping the decline button.
        _chkboxterminoscondiciones = false;
        SiguienteActividad();
    }

    private void SiguienteActividad() {
        // In "return" mode a new LoginRegistroActivity gets the received form fields plus the
        // accept flag, and this screen finishes. "_descripcion", "_url" and "_finActivity" are not
        // passed on. In "finish" mode it only closes.
        if (_finActivity.equalsIgnoreCase("return")) {
            Intent frm = new Intent(this, LoginRegistroActivity.class);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_password", _password);
            frm.putExtra("_passwordconfirm", _passwordconfirm);
            frm.putExtra("_email", _email);
            frm.putExtra("_nombre", _nombre);
            frm.putExtra("_apellido", _apellido);
            frm.putExtra("_documentoNumero", _documentoNumero);
            frm.putExtra("_dondeapostar", _dondeapostar);
            frm.putExtra("_saldosolicitado", _saldosolicitado);
            frm.putExtra("_chkboxterminoscondiciones", _chkboxterminoscondiciones);
            startActivity(frm);
            finish();
        }
        else if (_finActivity.equalsIgnoreCase("finish")) {
            finish();
        }
    }
}
