/*
 * Shows up to five update-link buttons taken from the starting Intent, plus an exit button.
 * onCreate reads the extras, labels the buttons, hides each one whose URL is empty and counts the
 * rest in opcionesDisponibles. With exactly one link left it clicks that button itself, so
 * ActualizarDesdeUrl hands the link to the system viewer at once. With none left it shows a dialog
 * whose button returns to LoginActivity through SalirActividad. Each way out finishes this
 * activity, either after launching a link or after starting LoginActivity.
 */
package app.pact.com.svptrm;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {
    private Button btnsalir;
    private Button btnurl1;
    private Button btnurl2;
    private Button btnurl3;
    private Button btnurl4;
    private Button btnurl5;

    //Parametros de inicio de la actividad
    private int _versionCode;
    private String _versionName;
    private String _Url1Descripcion;
    private String _Url1;
    private String _Url2Descripcion;
    private String _Url2;
    private String _Url3Descripcion;
    private String _Url3;
    private String _Url4Descripcion;
    private String _Url4;
    private String _Url5Descripcion;
    private String _Url5;
    private String _updateRequerido;

    /**
     * Number of URL buttons left visible: it starts at 5 and loses one per empty URL, so if only
     * URLs 2 and 4 are set it ends at 2, showing both buttons with no automatic action.
     */
    private int opcionesDisponibles;

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * ************************************************************************************************************************************
     *                                                  EVENTOS
     * ************************************************************************************************************************************
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Recibe parametros de la invocacion a la actividad
        Bundle inIntent = this.getIntent().getExtras();
        // Extras are read before super.onCreate. The bundle must exist and carry every _UrlN
        // string, since a missing key gives null and the isEmpty checks below would then throw.
        _versionCode = inIntent.getInt("_versionCode");
        _versionName = inIntent.getString("_versionName");
        _Url1Descripcion = inIntent.getString("_Url1Descripcion");
        _Url1 = inIntent.getString("_Url1");
        _Url2Descripcion = inIntent.getString("_Url2Descripcion");
        _Url2 = inIntent.getString("_Url2");
        _Url3Descripcion = inIntent.getString("_Url3Descripcion");
        _Url3 = inIntent.getString("_Url3");
        _Url4Descripcion = inIntent.getString("_Url4Descripcion");
        _Url4 = inIntent.getString("_Url4");
        _Url5Descripcion = inIntent.getString("_Url5Descripcion");
        _Url5 = inIntent.getString("_Url5");
        _updateRequerido = inIntent.getString("_updateRequerido");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        btnurl1 = (Button) findViewById(R.id.btnUrl1);
        btnurl2 = (Button) findViewById(R.id.btnUrl2);
        btnurl3 = (Button) findViewById(R.id.btnUrl3);
        btnurl4 = (Button) findViewById(R.id.btnUrl4);
        btnurl5 = (Button) findViewById(R.id.btnUrl5);
        btnsalir = (Button) findViewById(R.id.btnSalir);

        btnurl1.setText(_Url1Descripcion);
        btnurl2.setText(_Url2Descripcion);
        btnurl3.setText(_Url3Descripcion);
        btnurl4.setText(_Url4Descripcion);
        btnurl5.setText(_Url5Descripcion);

        opcionesDisponibles = 5;

        // GONE removes the button from the layout entirely, and each hidden button lowers the
        // count of choices.
        if (_Url1.isEmpty()) { btnurl1.setVisibility(View.GONE); opcionesDisponibles--; }
        if (_Url2.isEmpty()) { btnurl2.setVisibility(View.GONE); opcionesDisponibles--; }
        if (_Url3.isEmpty()) { btnurl3.setVisibility(View.GONE); opcionesDisponibles--; }
        if (_Url4.isEmpty()) { btnurl4.setVisibility(View.GONE); opcionesDisponibles--; }
        if (_Url5.isEmpty()) { btnurl5.setVisibility(View.GONE); opcionesDisponibles--; }

        // Each listener reads its URL field when clicked and passes it to ActualizarDesdeUrl.
        btnurl1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ActualizarDesdeUrl(_Url1); } });
        btnurl2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ActualizarDesdeUrl(_Url2); } });
        btnurl3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ActualizarDesdeUrl(_Url3); } });
        btnurl4.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ActualizarDesdeUrl(_Url4); } });
        btnurl5.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { ActualizarDesdeUrl(_Url5); } });
        btnsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });
        // Listeners must already be attached here because the single-source case relies on
        // performClick firing them. For example, if only _Url3 is set the count stays at 1, the
        // chain skips 1 and 2 and clicks btnurl3, which launches the link and finishes the
        // activity while still inside onCreate.
        if (opcionesDisponibles == 1) {
            //Con una sola fuente disponible se abre directamente
            if (!_Url1.isEmpty()) { btnurl1.performClick(); }
            else if (!_Url2.isEmpty()) { btnurl2.performClick(); }
            else if (!_Url3.isEmpty()) { btnurl3.performClick(); }
            else if (!_Url4.isEmpty()) { btnurl4.performClick(); }
            else { btnurl5.performClick(); }
        }
        else if (opcionesDisponibles <= 0) {
            // With no source the message is stored in Util.mensajeMostrar and shown with an empty
            // title. Passing true makes the dialog's button exit to LoginActivity.
            Util.mensajeMostrar = "No hay una fuente disponible de actualización";
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }
    }
    @Override
    public void onBackPressed() {

        //Prepara la salida de la actividad
        SalirActividad();

        //Invoca el comportamiento normal del evento
        super.onBackPressed();
    }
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
    /**
     * ************************************************************************************************************************************
     *                                                  FUNCIONES DE MANEJO DE LA ACTIVIDAD
     * ************************************************************************************************************************************
     **/
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        // The dialog is non-cancelable, so back presses and outside taps cannot dismiss it and
        // only the positive button closes it. When _finActivity is true, that button also leaves
        // through SalirActividad.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(_finActivity){
                            SalirActividad();
                        }
                    }
                });
        builder.create();
        builder.show();
    }
    private void SalirActividad(){
        // Starts LoginActivity, then finishes so this screen is not left beneath it.
        Intent frm = new Intent(this, LoginActivity.class);
        startActivity(frm);
        finish();
    }

    private void ActualizarDesdeUrl(String _url_) {

        // ACTION_VIEW lets the system choose an app that handles the link, and if none does,
        // startActivity throws ActivityNotFoundException. The finish afterwards removes this
        // screen, so leaving that app does not return here.
        Uri uri = Uri.parse(_url_);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        finish();

    }
}
