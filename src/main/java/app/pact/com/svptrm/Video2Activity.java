/*
 * Plays one YouTube video whose id arrives in the starting Intent as _videoCode. onCreate reads
 * the extras, finds the player view and initializes it with a listener. Once the player is ready,
 * the listener loads that id and starts playback. Back presses and the dialog helper leave by
 * finishing the activity without starting another screen.
 */
package app.pact.com.svptrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * YouTubePlayerView must be hosted by a YouTubeBaseActivity, which is why this class extends it
 * instead of an AppCompat activity.
 */
public class Video2Activity extends YouTubeBaseActivity {

    private String _url;
    private  String _videoCode;
    private String _descripcion;
    private String TAG = "Response *********>>> ";
    private String LogTAG = "";


    /**
     * ************************************************************************************************************************************
     *                                                  DEFINICION DE PLAYER
     * ************************************************************************************************************************************
     **/
    YouTubePlayerView youTubePlayerView;
    /**
     * Assigned in onCreate and kept as a field; the player calls it back once initialization ends,
     * whether it succeeds or fails.
     */
    YouTubePlayer.OnInitializedListener onInitializedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Recibe parametros de la invocacion a la actividad
        Bundle inIntent = this.getIntent().getExtras();
        // Extras are read before super.onCreate, so the bundle must be present; the player below
        // reads _videoCode.
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");
        _videoCode = inIntent.getString("_videoCode");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);

        youTubePlayerView = findViewById(R.id.youtube_player);

        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // Runs only after initialization succeeds, so the player instance is valid here;
                // the id from the extras is loaded and playback is started.
                youTubePlayer.loadVideo(_videoCode);
                youTubePlayer.play();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }

        };

        // Initialization is asynchronous: the call returns at once and the result arrives later
        // through onInitializedListener, which must be assigned before this call.
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener);
    }

    /**
     * ************************************************************************************************************************************
     *                                                  EVENTOS
     * ************************************************************************************************************************************
     **/
    @Override
    protected void onStart() {
        super.onStart();
        //Write Trace entry
        Log.i(TAG, LogTAG + "onStart()");
    }
    @Override
    protected void onResume() {
        super.onResume();
        //Write Trace entry
        Log.i(TAG, LogTAG + "onResume()");
    }
    @Override
    public void onBackPressed() {
        //Prepara la salida de la actividad
        SalirActividad();

        //Invoca el comportamiento normal del evento
        super.onBackPressed();
    }

    /**
     * ************************************************************************************************************************************
     *                                                  FUNCIONES DE MANEJO DE LA ACTIVIDAD
     * ************************************************************************************************************************************
     **/
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        // Uses the platform AlertDialog, which fits a non-AppCompat activity. It is
        // non-cancelable, so only its button closes it, and that button also finishes the activity
        // when _finActivity is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(_finActivity){
                            finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }
    private void SalirActividad(){
        finish();
    }
}
