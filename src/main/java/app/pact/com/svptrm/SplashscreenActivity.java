/*
 * Shows a splash screen for one second, then opens LoginActivity and finishes itself so it is not
 * returned to. On first run it also broadcasts a launcher request to add a home-screen shortcut. A
 * flag in the default shared preferences records that this was done, so later starts skip it. The
 * countdown timer is kept in a field so onDestroy can cancel it.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class SplashscreenActivity extends AppCompatActivity {

    private String TAG = "Response", LogTAG = "";
    private ProgressBar pbprogreso;
    private CountDownTimer counter;
    public static final int segundos = 1;
    /**
     * Total time is segundos * 1000 = 1000 ms, and startAnimacion uses the same value as the tick
     * interval.
     */
    public static final int milisegundos = segundos * 1000;
    public static final int delay = 1; //xIntervalos de tiempo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        crearAccesoDirectoAlInstalar(SplashscreenActivity.this);

        pbprogreso = (ProgressBar) findViewById(R.id.pbProgreso);
        pbprogreso.setMax(maxProgreso());

        startAnimacion();
    }

    @Override
    protected void onStart(){

        super.onStart();

        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume(){

        super.onResume();

        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();

        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    @Override
    protected void onDestroy(){
        // Cancelling keeps onFinish from launching LoginActivity after the user has already left
        // this screen.
        if (counter != null) {
            counter.cancel();
        }

        super.onDestroy();
    }

    private void startAnimacion(){
        counter = new CountDownTimer(milisegundos,milisegundos) {
            @Override
            public void onTick(long l) {
                pbprogreso.setProgress(initProgreso(l));
            }

            @Override
            public void onFinish() {
                Intent frm = new Intent(SplashscreenActivity.this,LoginActivity.class);
                startActivity(frm);
                finish();
            }
        }.start();
    }
    private int initProgreso(long _miliseconds){
        int ret = 0;

        // Turns the remaining time into elapsed whole seconds by integer division: with 1000 ms
        // total and 400 ms left, (1000 - 400) / 1000 = 0; only 0 ms left would give 1.
        ret = (int) ((milisegundos - _miliseconds)/(1000 * segundos));

        return ret;
    }
    /**
     * ProgressBar clamps progress to its maximum, so with a maximum of 0 the bar stays at 0
     * whatever onTick sets.
     */
    private int maxProgreso(){
        return 0;
    }

    //Crear accesos en el escritorio
    public void crearAccesoDirectoAlInstalar(Activity actividad){
        // The preference defaults to false, so the shortcut broadcast goes out once until the
        // app's data is cleared.
        Boolean creadoAlInstalar = false;

        SharedPreferences preferenciasapp = PreferenceManager.getDefaultSharedPreferences(actividad);

        // Si ya se ha creado el acceso directo durante la instalación salir del método
        if(preferenciasapp.getBoolean("aplicacioninstalada", creadoAlInstalar)) {
            return;
        }else{
            Intent shortcutIntent = new Intent(actividad, SplashscreenActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent intentMain = new Intent();
            intentMain.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intentMain.putExtra(Intent.EXTRA_SHORTCUT_NAME,getResources().getString(R.string.app_name));
            intentMain.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(actividad,R.mipmap.mobile1_72x72));
            // Uses the launcher's INSTALL_SHORTCUT action with the app name, an icon and a MAIN
            // intent that reopens this splash screen; whether a shortcut actually appears is up to
            // the launcher.
            intentMain.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            // Enviar la información para la creación del acceso
            actividad.sendBroadcast(intentMain);

            SharedPreferences.Editor editor = preferenciasapp.edit();
            // Se indica en las preferencias que ya se ha instalado la aplicación
            editor.putBoolean("aplicacioninstalada", true);
            // commit() writes the flag synchronously, before the method returns.
            editor.commit();

        }
    }
    /**
     * Sends the matching UNINSTALL_SHORTCUT broadcast with the same target intent and name, so a
     * launcher can match and remove the shortcut made above; the "aplicacioninstalada" flag is
     * left as it is.
     */
    public void eliminarAccesoDirectoApp(Activity actividad){
        Intent shortcutIntent = new Intent(actividad, SplashscreenActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // enviar la información para la eliminación del acceso

        actividad.sendBroadcast(addIntent);
    }
}
