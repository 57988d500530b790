/*
 * Shows a PDF whose address arrives in the launching intent's extras by loading it through the
 * Google Docs embedded viewer in a WebView. onCreate reads the extras first, and only when the
 * source is "OnLine" (ignoring case) does it configure the WebView and start the load. A
 * WebViewClient keeps link navigation inside the view. A WebChromeClient mirrors load progress on
 * a progress bar that is hidden once loading completes. The lifecycle overrides log their names,
 * and back also finishes the activity.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PdfActivity extends AppCompatActivity {
    private WebView webview;
    private ProgressBar progressBar;
    private String _descripcion;
    private String _url;
    private String _source;
    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region BUNDLE
        Bundle inIntent = getIntent().getExtras();
        // The three extras are read as strings, and _source alone decides below which display path
        // runs.
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");
        _source = inIntent.getString("_source");
        //endregion
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        // Any source other than "OnLine", compared ignoring case, leaves the WebView unconfigured
        // and unloaded.
        if(_source.equalsIgnoreCase("OffLine")){

        }
        else if(_source.equalsIgnoreCase("OnLine")){
            webview = (WebView) findViewById(R.id.webView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            webview.requestFocus();
            webview.getSettings().setLightTouchEnabled(true);
            webview.getSettings().setGeolocationEnabled(true);
            webview.setSoundEffectsEnabled(true);
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webview.getSettings().setJavaScriptEnabled(true);
            // Wide viewport combined with overview mode makes the rendered page start fitted to
            // the screen width.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setScrollbarFadingEnabled(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons remain hidden.
            webview.getSettings().setDisplayZoomControls(false);
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            //Corremos PDF
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webview.getSettings().setPluginState(WebSettings.PluginState.ON);
            }
            // The PDF address is appended as-is to the viewer's url parameter, so the PDF is shown
            // as an embedded web page rather than downloaded.
            String url = "https://docs.google.com/gview?embedded=true&url=" + _url;
            webview.loadUrl(url);
            //Creamos Clients
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView viw, String url)
                {
                    // Returning false lets this WebView load followed links itself instead of
                    // handing them to another app.
                    return false;
                }
            });
            final Activity activity = this;
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    // Resetting to 0 and then incrementing by progress leaves the bar at the
                    // current percentage; for example, 40 shows 40.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    activity.setProgress(progress * 1000);
                    progressBar.incrementProgressBy(progress);
                    if(progress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //region Override Methods LifeCycle
    @Override
    protected void onStart() {
        super.onStart();
        // LogTAG is empty, so each message is just the callback name under the "Response" tag.
        Log.i(TAG, LogTAG + "onStart()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        finish();
    }
    //endregion
}
