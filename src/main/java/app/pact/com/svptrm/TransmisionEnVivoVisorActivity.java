/*
 * Plays one YouTube video whose code arrives in the launching Intent, shows the account balance,
 * and offers bet and exit buttons depending on the stored user type. onCreate reads the extras,
 * sets the shared Util number formats, sets visibility from the "TipoUsuario" preference and
 * starts the player. Playback begins only when the player reports a successful initialization.
 * onStart forces landscape, and both ways out switch back to portrait before starting the next
 * activity and finishing this one.
 */
package app.pact.com.svptrm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TransmisionEnVivoVisorActivity extends YouTubeBaseActivity
{
    // region Variables
    private int _numeroConexion;
    private String _title;
    private String _usuario;
    private String _descripcion;
    private String _url;
    private String _videoCode;
    private double _saldoCuenta;

    /**
     * Read from the "Parametros" preferences, and "" when the key is unset.
     */
    private String tipoUsuario="";

    private Button btnapostar;
    private Button btnsalir;

    private TextView lblsaldo;
    private TextView txtsaldo;

    private LinearLayout lytsaldo;

    private String TAG="Response *********>>> ";
    private String LogTAG="";

    YouTubePlayerView youTubePlayerView;
    YouTubePlayer.OnInitializedListener onInitializedListener;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");
        _videoCode = inIntent.getString("_videoCode");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmision_en_vivo_visor);

        // Formato decimal
        Util.simbolo = new DecimalFormatSymbols();
        // The Util formats are static and shared by other screens. They are rebuilt here with a
        // comma as the decimal separator and a dot for grouping; for example, 1234.5 through
        // formatoDecimalSinMoneda becomes "1.234,50".
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        tipoUsuario= getSharedPreferences("Parametros", Context.MODE_PRIVATE).getString("TipoUsuario", "");
        lytsaldo = (LinearLayout) findViewById(R.id.lytSaldo);
        lblsaldo = (TextView) findViewById(R.id.lblSaldo);
        txtsaldo = (TextView) findViewById(R.id.txtSaldo);
        btnapostar = (Button) findViewById(R.id.btnApostar);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        txtsaldo.setText(Util.formatoDecimalSinMoneda.format(_saldoCuenta));

        // "Terminal Móvil" users see no balance, because both the label and the value are hidden.
        if(tipoUsuario.equalsIgnoreCase("Terminal Móvil")){
            lblsaldo.setVisibility(View.GONE);
            txtsaldo.setVisibility(View.GONE);
        }

        // The bet button is kept only for "Terminal Móvil" or "Usuario Móvil", compared
        // case-insensitively. Any other value, including "" when the preference is unset, disables
        // and hides it.
        if(tipoUsuario.equalsIgnoreCase("Terminal Móvil") || tipoUsuario.equalsIgnoreCase("Usuario Móvil")){
        } else {
            btnapostar.setEnabled(false);
            btnapostar.setVisibility(View.GONE);
        }

        //Youtube
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        // On success the player loads _videoCode and plays it. The failure callback does nothing,
        // so the player area simply stays empty.
        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.loadVideo(_videoCode);
                youTubePlayer.play();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener);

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
    }

    @Override
    protected void onStart() {
        // When the screen is in portrait, landscape is requested before super.onStart. A change of
        // orientation can recreate the activity, and onCreate then runs again with the same
        // Intent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onStart();
        Log.i(TAG, LogTAG+"onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG+"onResume()");
    }

    @Override
    public void onBackPressed() {
        // Back reopens the list with "<-" instead of only returning to it; with a single stream,
        // the list then closes itself at once.
        SalirActividad();
        super.onBackPressed();
        Log.i(TAG, LogTAG+"onBackPressed()");
    }

    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){
        // finActivity=true (Finalizar Actividad)
        // finActivity=false (Continua Actividad)

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title).setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (_finActivity){
                    finish();
                }
            }
        });
        builder.create();
        builder.show();
    }

    // region Actividades
    private void SalirActividad(){
        // Portrait is restored before leaving, so the next screen does not open in the forced
        // landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent frm = new Intent(this, TransmisionEnVivoActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_direccionLlamada", "<-");
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        startActivity(frm);
        finish();
    }

    /**
     * Only the "Apostar" action does anything; any other string just restores portrait and leaves
     * this activity open.
     */
    private void SiguienteActividad(String _accion_){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(_accion_.equalsIgnoreCase("Apostar")){
            Intent frm = new Intent(this, Apostar0Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
            finish();
        }
    }
    // endregion
}
