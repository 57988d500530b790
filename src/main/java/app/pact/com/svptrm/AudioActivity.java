/*
 * Plays an audio stream from a URL passed in the starting intent, with Play/Pause, Stop and Exit
 * buttons, while a wake lock keeps the screen on and dimmed. The first Play hands the URL to the
 * Player task, which sets the data source and prepares the shared MediaPlayer off the UI thread.
 * The task starts playback only if playPause is still true when it finishes. intialStage means the
 * player needs a new data source and prepare; playPause records whether the user last asked to
 * play. onPause releases and nulls the player, and onResume rebuilds it and resets both flags.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class AudioActivity extends AppCompatActivity {

    private String _url;
    private String _descripcion;

    private TextView txtDescripcion;
    private Button btnPlay;
    private Button btnStop;
    private Button btnSalir;
    private MediaPlayer mediaPlayer;
    private boolean intialStage = true;
    private boolean playPause;
    private Player player;

    private String TAG = "Response";
    private String LogTAG = "";

    protected PowerManager.WakeLock wakelock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate. The starting intent is expected to carry
        // "_descripcion" and "_url", and getString yields null for an absent key.
        Bundle inIntent = getIntent().getExtras();
        _descripcion = inIntent.getString("_descripcion");
        _url = inIntent.getString("_url");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio);

        LogTAG = getResources().getString(R.string.LogTAG);

        txtDescripcion = (TextView)findViewById(R.id.descripcion);
        btnPlay = (Button)findViewById(R.id.btnPlay);
        btnStop = (Button)findViewById(R.id.btnStop);
        btnSalir = (Button)findViewById(R.id.btnSalir);

        // This player lives only while the activity is in the foreground: onPause releases and
        // nulls it, and onResume builds a replacement.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        btnPlay.setOnClickListener(pausePlay);
        btnStop.setOnClickListener(stopClick);
        btnSalir.setOnClickListener(salirClick);

        txtDescripcion.setText(_descripcion);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        // The lock is not reference-counted, so the acquires here and in onResume are undone by a
        // single release.
        wakelock.setReferenceCounted(false);
        wakelock.acquire();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG,LogTAG + "onStart() " + this.getLocalClassName());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG,LogTAG + "onResume() " + this.getLocalClassName());
        // Re-acquired on every return to the foreground, since onSaveInstanceState releases it.
        wakelock.acquire();
        // The player is null only after onPause. The new player is idle, so the flags go back to
        // their starting values and the next Play runs a new Player task.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            intialStage = true;
            playPause = false;
            btnPlay.setText("Play");
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG,LogTAG + "onDestroy() " + this.getLocalClassName());
        wakelock.release();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle)
    {
        super.onSaveInstanceState(icicle);
        Log.i(TAG,LogTAG + "onSaveInstanceState(Bundle icicle) " + this.getLocalClassName());
        wakelock.release();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.i(TAG,LogTAG + "onBackPressed() " + this.getLocalClassName());
        wakelock.release();
        SalirActividad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    //region Click
    private View.OnClickListener stopClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Acts only while sound is playing, so Stop during a pause or during preparation does
            // nothing. reset returns the player to idle and drops its data source, which is why
            // intialStage goes back to true.
            if(mediaPlayer.isPlaying())
            {
                intialStage = true;
                playPause = false;
                btnPlay.setText("Play");
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    };

    private View.OnClickListener salirClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Same stop sequence as the Stop button, then the lock is released and the activity
            // finishes.
            if(mediaPlayer.isPlaying())
            {
                intialStage = true;
                playPause = false;
                btnPlay.setText("Play");
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            wakelock.release();
            SalirActividad();
        }
    };

    private View.OnClickListener pausePlay = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Example: the first press, with playPause false and intialStage true, starts a Player
            // and shows "Pausa". The second press pauses. The third finds intialStage false, as
            // set by onPostExecute, and resumes with start instead of preparing again.
            if (!playPause)
            {
                btnPlay.setText("Pausa");

                if (intialStage)
                {
                    // A Play pressed again while the stream is still preparing only sets playPause,
                    // which onPostExecute reads.
                    if (player == null || player.getStatus() == AsyncTask.Status.FINISHED)
                    {
                        player = new Player();
                        player.execute(_url);
                    }
                }
                else
                {
                    if (!mediaPlayer.isPlaying())
                    {
                        mediaPlayer.start();
                    }
                }

                playPause = true;
            }
            else
            {
                btnPlay.setText("Play");

                // A second press while the stream is still preparing lands here with nothing
                // playing. Clearing playPause makes onPostExecute skip start, and a later press
                // then reaches the start branch above.
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }

                playPause = false;
            }
        }
    };
    //endregion

    @Override
    protected void onPause()
    {
        super.onPause();

        // Releasing frees the player's native resources; the null is what onResume checks to build
        // a new one.
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared exit path for the Exit button and the back key: frees the player as onPause does,
     * then closes the activity.
     */
    private void SalirActividad()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        finish();
    }

    /**
     * onPreExecute shows a progress dialog, and doInBackground blocks in prepare on a worker
     * thread. onPostExecute, back on the UI thread, closes the dialog and then either starts
     * playback or rolls it back.
     */
    class Player extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog progress = new ProgressDialog(AudioActivity.this);

        public Player()
        {
        }

        /**
         * The completion listener is registered before prepare. At the end of playback it restores
         * the flags and button label, shows the URL in the description view and resets the player
         * to idle. Any of the four caught exceptions yields false instead of ending the task.
         */
        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean prepared;
            try
            {
                mediaPlayer.setDataSource(params[0]);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        intialStage = true;
                        playPause = false;
                        btnPlay.setText("Play");
                        txtDescripcion.setText(_url);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                mediaPlayer.prepare();

                prepared = true;
            }
            catch (IllegalArgumentException e)
            {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            }
            catch (SecurityException e)
            {
                prepared = false;
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                prepared = false;
                e.printStackTrace();
            }
            catch (IOException e)
            {
                prepared = false;
                e.printStackTrace();
            }

            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            if (progress.isShowing())
            {
                progress.cancel();
            }
            Log.d("Prepared","//"+aBoolean);
            // On failure the player is reset to idle so the next Play can set the data source
            // again. On success intialStage is cleared even when playPause is false, so a later
            // Play only calls start.
            if (aBoolean)
            {
                if (playPause)
                {
                    mediaPlayer.start();
                }
                intialStage = false;
            }
            else
            {
                playPause = false;
                btnPlay.setText("Play");
                mediaPlayer.reset();
                Toast.makeText(AudioActivity.this, "No se pudo reproducir el audio", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.setMessage(getResources().getString(R.string.msgCargando));
            progress.show();
        }
    }
}
