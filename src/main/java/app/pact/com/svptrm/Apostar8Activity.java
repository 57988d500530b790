/*
 * Shows the summary of a finished bet ticket and routes the user onward from it. onCreate reads
 * the bet details from the starting intent's extras and a few values from the "Parametros"
 * preferences. It fills read-only text views and makes the ticket label blink. It then wires each
 * button to a private navigation method. Every navigation method first closes any Bluetooth
 * connection tracked in static Util fields through closeBT, then starts another screen with a
 * subset of the same extras. The remaining balance passed onward is _saldoFinal, sent under the
 * key _saldoCuenta.
 */
package app.pact.com.svptrm;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.ksoap2.serialization.SoapObject;

public class Apostar8Activity extends AppCompatActivity {

    // region Private Variables
    private int _numeroConexion, _hipodromo, _carreraActual, _cantidadCarreras, _carrera;
    private int _composicionCantidad;
    private double _saldoCuenta, _saldoFinal, _valorMinimoVales, _valorMaximoVales, _valorApuesta, _porcentajeApuesta;
    private String _title, _usuario, _hipodromoDescripcion, _apuesta, _composicion, _vales, _importe;
    private String apostarXXActivity, urlTransmisionEnVivo, videoCodeYoutubeTransmisionEnVivo;
    /**
     * Numeric form of _importe, used only to format the amount shown on screen; _importe itself is
     * forwarded as the original string.
     */
    private double importeDouble = 0.0;

    private String boletoFull = "";
    private String tipoUsuario = "";
    private String idUsuarioString = "";
    /**
     * Stays 0 when the IdUsuario preference is empty, and is passed to the main menu in that form.
     */
    private int idUsuario = 0;
    private String entidadInstaladaDescripcionParametros = "";

    private SoapObject resultObject;
    private ProgressDialog pDialog;

    private String TAG = "Response";
    /**
     * Prefix for every lifecycle log message, loaded from a string resource in onCreate.
     */
    private String LogTAG = "";
    // endregion

    // region Private View Variables
    private LinearLayout lytsaldo;
    private TextView lblboleto;
    private TextView txtsaldo, txthipodromo, txtcarrera, txtapuesta, txtcomposicion, txtvales, txtimporte, txtsaldofinal;
    private Button btnsalir, btnsalir2, btnsiguiente, btnnuevoboleto, btnoperaciones, btnmenuprincipal, btnrepetirboleto,
            btnboletosjugados, btnpago, btncancela, btntransmisionenvivo;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras returns null when the starting intent has no extras, so every caller must
        // supply them. Absent keys fall back to 0, 0.0 or null for their type.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");
        _carreraActual = inIntent.getInt("_carreraActual");
        _cantidadCarreras = inIntent.getInt("_cantidadCarreras");
        _saldoCuenta = inIntent.getDouble("_saldoCuenta");
        _carrera = inIntent.getInt("_carrera");
        _apuesta = inIntent.getString("_apuesta");
        _valorApuesta = inIntent.getDouble("_valorApuesta");
        _valorMinimoVales = inIntent.getDouble("_valorMinimoVales");
        _valorMaximoVales = inIntent.getDouble("_valorMaximoVales");
        _porcentajeApuesta = inIntent.getDouble("_porcentajeApuesta");
        _composicion = inIntent.getString("_composicion");
        _composicionCantidad = inIntent.getInt("_composicionCantidad");
        _vales = inIntent.getString("_vales");
        // Must hold a dot-decimal number such as "150.5", because it is parsed with
        // Double.parseDouble below; null or other text throws there and onCreate fails.
        _importe = inIntent.getString("_importe");
        // The balance left after the bet. It is what this screen displays, and it is what the next
        // bet screens receive as their starting balance.
        _saldoFinal = inIntent.getDouble("_saldoFinal");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar8);

        // Rebuilds the formats shared through Util with comma decimals and dot grouping, so 1234.5
        // prints as "$ 1.234,50" with the currency pattern and "1.234,50" without it.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = this.getResources().getString(R.string.LogTAG);

        SharedPreferences prefeParametros = getSharedPreferences("Parametros", MODE_PRIVATE);
        tipoUsuario = prefeParametros.getString("TipoUsuario", "");
        idUsuarioString = prefeParametros.getString("IdUsuario", "");
        // The empty check avoids parseInt on ""; any other non-numeric value would still throw
        // NumberFormatException.
        if (!idUsuarioString.isEmpty()) {
            idUsuario = Integer.parseInt(idUsuarioString);
        }
        entidadInstaladaDescripcionParametros = prefeParametros.getString("EntidadInstaladaDescripcion", "");
        // Read here but used only in TransmisionEnVivo, where it decides which screen the
        // live-stream button opens.
        apostarXXActivity = prefeParametros.getString("ApostarXXActivity", "");
        urlTransmisionEnVivo = prefeParametros.getString("UrlTransmisionEnVivo", "");
        videoCodeYoutubeTransmisionEnVivo = prefeParametros.getString("VideoCodeYoutubeTransmisionEnVivo", "");
        importeDouble = Double.parseDouble(_importe);

        lytsaldo = findViewById(R.id.lytSaldo);
        lblboleto = findViewById(R.id.lblBoleto);
        txtsaldo = findViewById(R.id.txtSaldo);
        txthipodromo = findViewById(R.id.txtHipodromo);
        txtcarrera = findViewById(R.id.txtCarrera);
        txtapuesta = findViewById(R.id.txtApuesta);
        txtcomposicion = findViewById(R.id.txtComposicion);
        txtvales = findViewById(R.id.txtVales);
        txtimporte = findViewById(R.id.txtImporte);
        btnsalir = findViewById(R.id.btnSalir);
        btnsalir2 = findViewById(R.id.btnSalir2);
        btnsiguiente = findViewById(R.id.btnSiguiente);
        btnnuevoboleto = findViewById(R.id.btnNuevoBoleto);
        btnoperaciones = findViewById(R.id.btnOperaciones);
        btnmenuprincipal = findViewById(R.id.btnMenuPrincipal);
        btnrepetirboleto = findViewById(R.id.btnRepetirBoleto);
        btnboletosjugados = findViewById(R.id.btnBoletosJugados);
        btnpago = findViewById(R.id.btnPago);
        btncancela = findViewById(R.id.btnCancela);
        btntransmisionenvivo = findViewById(R.id.btnTransmisionEnVivo);

        // This check and the next one are opposites, so each user type sees exactly one of two
        // layouts. Mobile terminals get the pay and cancel buttons but no balance, and every other
        // type gets the balance but neither button.
        if (!tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            btnpago.setEnabled(false);
            btncancela.setEnabled(false);
            btnpago.setVisibility(View.GONE);
            btncancela.setVisibility(View.GONE);
        }

        if (tipoUsuario.equalsIgnoreCase("Terminal Móvil")) {
            // INVISIBLE, unlike the GONE used for the buttons, keeps the balance row's space in
            // the layout.
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // ArgbEvaluator makes the int values blend as colors rather than as plain numbers. The
        // first half of each 400 ms pass fades white to green, and the second half holds green.
        // REVERSE with INFINITE repeats makes the label pulse back and forth while the screen is
        // open.
        ObjectAnimator anim = ObjectAnimator.ofInt(lblboleto, "backgroundColor", new int[]{getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorGreen), getResources().getColor(R.color.colorGreen)});
        anim.setDuration(400);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();

        // Displays _saldoFinal, not the incoming _saldoCuenta, so the user sees the balance after
        // this bet.
        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoFinal));
        txthipodromo.setText(_hipodromoDescripcion);
        // Converted to a String because setText with a bare int would look the number up as a
        // string resource id.
        txtcarrera.setText(_carrera + "");
        txtapuesta.setText(_apuesta);
        txtcomposicion.setText(_composicion);
        txtvales.setText(_vales);
        // Shows the parsed amount rather than the raw extra, so "150.5" appears as "150,50".
        txtimporte.setText(Util.formatoDecimalSinMoneda.format(importeDouble));

        // Each listener only delegates to a private method below. Those methods share the
        // close-Bluetooth-then-navigate pattern.
        btnsalir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalirActividad();
            }
        });

        btnnuevoboleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NuevoBoleto();
            }
        });

        btnoperaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Operaciones();
            }
        });

        btnmenuprincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPrincipal();
            }
        });

        btnrepetirboleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepetirBoleto();
            }
        });

        btnboletosjugados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoletosJugados();
            }
        });

        btnpago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pago();
            }
        });

        btncancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancela();
            }
        });

        btntransmisionenvivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransmisionEnVivo();
            }
        });
    }

    // region Methods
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
    public void onBackPressed() {
        // The super call already ends the activity; SalirActividad adds the Bluetooth shutdown on
        // this path.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that bypass the navigation methods, so a connection still marked open is
        // shut when the screen is destroyed.
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        Log.i(TAG, LogTAG + "onDestroy()");
    }

    // Close Bluetooth
    void closeBT() throws IOException  {
        try {
            Util.deviceFoundBT = false;
            Util.deviceConnectedBT = false;
            // Signals the reader loop that watches this flag to stop.
            Util.stopWorker = true;
            if(Util.mmOutputStream != null){
                Util.mmOutputStream.close();
            }
            if(Util.mmInputStream != null){
                Util.mmInputStream.close();
            }
            if(Util.mmSocketBT != null){
                Util.mmSocketBT.close();
            }
            if(Util.mBluetoothAdapter != null){
                Util.mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes without starting anything, so the user returns to whatever screen is below in the
     * back stack.
     */
    private void SalirActividad() {
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Starts a new ticket for the same track and race, carrying over the race context but none of
     * this bet's details.
     */
    private void NuevoBoleto() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        Intent frm = new Intent(this, Apostar3vlActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        // Passes the post-bet balance as the next ticket's starting balance.
        frm.putExtra("_saldoCuenta", _saldoFinal);

        frm.putExtra("_carrera", _carrera);
        startActivity(frm);
        // Finishing removes this summary, so Back from the new ticket does not return here.
        finish();
    }

    private void Operaciones() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        Intent frm = new Intent(this, Apostar0Activity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        // Passes the literal "<-" as the call direction; TransmisionEnVivo passes "->" under the
        // same key.
        frm.putExtra("_direccionLlamada", "<-");
        startActivity(frm);
        finish();
    }

    private void MenuPrincipal() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Builds its extras from the preference values and idUsuario rather than from this
        // screen's intent, apart from connection and user.
        Intent frm = new Intent(this, MenuSVPActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_entidadInstalada", entidadInstaladaDescripcionParametros);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_idUsuario", idUsuario);
        startActivity(frm);
        finish();
    }

    private void RepetirBoleto() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reopens the previous step with every bet detail, including composition, vales and the
        // original _importe string, so the same ticket can be placed again. The balance is the
        // post-bet one.
        Intent frm = new Intent(this, Apostar7Activity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoFinal);

        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);

        frm.putExtra("_composicion", _composicion);
        frm.putExtra("_composicionCantidad", _composicionCantidad);
        frm.putExtra("_vales", _vales);
        frm.putExtra("_importe", _importe);
        startActivity(frm);
        finish();
    }

    private void BoletosJugados() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Opens the played-tickets list with empty race, terminal and bet filters and ticket
        // number 0.
        Intent frm = new Intent(this, BoletosJugados2Activity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);

        frm.putExtra("_carreras", "");
        frm.putExtra("_terminales", "");
        frm.putExtra("_apuestas", "");
        frm.putExtra("_boleto", 0);
        // No finish here, unlike the new-ticket paths, so Back from the list returns to this
        // summary. Pago and Cancela do the same.
        startActivity(frm);
    }

    private void Pago() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reachable only for mobile terminals, since onCreate hides and disables this button for
        // all other user types. Cancela has the same restriction.
        Intent frm = new Intent(this, PagoActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        startActivity(frm);
    }

    private void Cancela() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        Intent frm = new Intent(this, CancelaActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        startActivity(frm);
    }

    private void TransmisionEnVivo() {
        // Close Bluetooth connection
        if(Util.deviceConnectedBT){
            try {
                closeBT();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The destination depends on the ApostarXXActivity preference, compared ignoring case.
        // "Apostar1Activity" opens the stream screen directly. "Apostar21Activity" opens a screen
        // that also receives the race context, balance and stream settings. Any other value, empty
        // included, only closes Bluetooth and leaves the user here.
        if (apostarXXActivity.equalsIgnoreCase("Apostar1Activity")) {
            Intent frm = new Intent(this, TransmisionEnVivoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
            finish();
        }else if (apostarXXActivity.equalsIgnoreCase("Apostar21Activity")) {
            Intent frm = new Intent(this, Apostar22Activity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_hipodromo", _hipodromo);
            frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
            frm.putExtra("_carreraActual", _carreraActual);
            frm.putExtra("_cantidadCarreras", _cantidadCarreras);
            frm.putExtra("_saldoCuenta", _saldoFinal);
            frm.putExtra("_urlTransmisionEnVivo", urlTransmisionEnVivo);
            frm.putExtra("_videoCodeYoutubeTransmisionEnVivo", videoCodeYoutubeTransmisionEnVivo);
            startActivity(frm);
            finish();
        }
    }
    // endregion
}
