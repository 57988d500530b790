/*
 * Shows the page named by the caller's _url extra inside a WebView and uses the _descripcion extra
 * as the title. onCreate reads the extras first, then configures the WebView for JavaScript, zoom
 * and a wide viewport, and starts loading. It then attaches two clients: one keeps link navigation
 * inside the view, and one drives a blocking loading dialog from page progress. onDestroy detaches
 * the progress client before it dismisses that dialog.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MetodosPagoActivity extends AppCompatActivity {
    private WebView webview;
    private String _descripcion;
    private String _url;
    private String _finActivity;
    private ProgressDialog progressDialog;

    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent must carry extras, because getExtras returns null without them and the next
        // line would throw.
        Bundle inIntent = getIntent().getExtras();
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");
        _finActivity = inIntent.getString("_finActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metodos_pago);

        setTitle(_descripcion);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.msgCargando));
        // The dialog is not cancelable, so the user can't dismiss it with Back while progress is
        // below 100.
        progressDialog.setCancelable(false);

        webview = findViewById(R.id.webView);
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
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webview.loadUrl(_url);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
            }

        });


        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Called repeatedly as the page loads. Every value below 100 calls show again,
                // which does nothing on a dialog that is already shown, and 100 closes it.
                if(progress <100){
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
        // Cleared first so no late progress callback reopens the dialog after it is dismissed
        // here.
        webview.setWebChromeClient(null);
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        finish();
    }
}
