/*
 * Shows one web page in a WebView, taking the screen title and the address from the intent extras
 * _descripcion and _url. The WebView is set up for JavaScript, pinch zoom and a zoomed-out wide
 * layout, and it keeps link navigation inside itself. Its progress callbacks drive a
 * non-cancelable loading dialog, and onDestroy detaches that callback and dismisses the dialog so
 * neither outlives the activity.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ConsideracionesGeneralesActivity extends AppCompatActivity {

    //region Propiedades
    private String
            _descripcion,
            _url,
            _finActivity
    ;
    private WebView
            webview
    ;

    private ProgressDialog
            dialogoCarga
    ;

    private String TAG = "Response";
    private String LogTAG = "";
    //endregion

    //region Eventos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        this._descripcion = inIntent.getString("_descripcion");
        this._url = inIntent.getString("_url");
        this._finActivity = inIntent.getString("_finActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consideraciones_generales);

        setTitle(_descripcion);

        // Final so the progress callback can reach it, and kept in dialogoCarga so onDestroy can
        // dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(ConsideracionesGeneralesActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.msgCargando));
        progressDialog.setCancelable(false);
        this.dialogoCarga = progressDialog;

        webview = (WebView) findViewById(R.id.webView);
        webview.requestFocus();
        webview.getSettings().setLightTouchEnabled(true);
        webview.getSettings().setGeolocationEnabled(true);
        webview.setSoundEffectsEnabled(true);

        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);


        // Together with overview mode, the wide viewport lays a page out at its own viewport width
        // and zooms out to fit the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(true);
        // Pinch zoom is on, while setDisplayZoomControls(false) hides the on-screen zoom buttons.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // Plugin state is set only from API level 8 (FROYO) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webview.loadUrl(_url);
        // Returning false lets this WebView load clicked links itself instead of handing them to
        // another app.
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        ConsideracionesGeneralesActivity.this.webview.setWebChromeClient(new WebChromeClient() { //Muestro el diálogo hasta que la web termine de cargar
            public void onProgressChanged(WebView view, int progress) {
                // Shows the dialog on every update below 100 and dismisses it at 100. For a load
                // reporting 10, 60 and 100, the dialog appears at 10 and goes away at 100, and a
                // later navigation shows it again.
                if(progress < 100){
                    progressDialog.show();
                }
                if(progress == 100){
                    progressDialog.dismiss();
                }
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
        if (webview != null) {
            // Detaching the chrome client stops progress updates from reaching the dialog of a
            // destroyed activity.
            webview.setWebChromeClient(null);
        }
        if (dialogoCarga != null && dialogoCarga.isShowing()) {
            dialogoCarga.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes by default; finish is called again after logging.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        finish();
    }

    //endregion
}
