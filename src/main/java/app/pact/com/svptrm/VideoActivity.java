/*
 * Plays a video from a URL passed in the starting intent, with its description shown as both the
 * screen title and a text label. onCreate reads the "_descripcion" and "_url" extras, then builds
 * the views and starts playback with a MediaController anchored to the VideoView. The exit button
 * and back both go through SalirActividad, which stops playback and finishes. onDestroy also stops
 * playback.
 */
package app.pact.com.svptrm;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "_url" extra (a video that is not on YouTube) in a VideoView with a
 * MediaController, titled with "_descripcion".
 */
public class VideoActivity extends AppCompatActivity {

    private String _url;
    private String _descripcion;

    private TextView txtdescripcion;
    private VideoView videoView;
    private Button btnsalir;
    private MediaController mediaController;

    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The starting intent must carry extras, because getExtras() returns null when there are
        // none.
        Bundle inIntent = getIntent().getExtras();
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        LogTAG = getResources().getString(R.string.LogTAG);
        setTitle(_descripcion);

        txtdescripcion = (TextView) findViewById(R.id.descripcion);
        videoView = (VideoView) findViewById(R.id.videoView);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        txtdescripcion.setText(_descripcion);

        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // VideoView prepares the stream asynchronously; start() below records the intent to play
        // and playback begins once preparation ends.
        videoView.setVideoURI(Uri.parse(_url));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart() " + this.getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume() " + this.getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy() " + this.getLocalClassName());
        // stopPlayback releases the media player even when the activity ends without going through
        // SalirActividad.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the call below adds stopping
        // playback, and a second finish() has no further effect.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed() " + this.getLocalClassName());
        SalirActividad();
    }

    private void SalirActividad() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        finish();
    }
}
