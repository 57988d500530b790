/*
 * Screen where the user enters how many vales to stake on a bet already chosen, sees the resulting
 * amount update live, and passes everything on to the next step. It receives the bet context as
 * intent extras, shows the track, race, bet and composition, and proposes the minimum vales count
 * on entry. A custom keypad builds the count in the vales field, and each edit recomputes the
 * amount from the composition count, the bet value and the surcharge percentage. Next clamps the
 * count to the allowed range or forwards everything to Apostar7Activity, while exit returns the
 * context to Apostar4Activity; both finish this screen.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.ksoap2.serialization.SoapObject;

public class Apostar5Activity extends AppCompatActivity
{
    /**
     * Bet context copied from the launching intent in onCreate; it is not changed afterwards and
     * is forwarded as is to the next or previous screen.
     */
    private int _numeroConexion, _hipodromo, _carreraActual, _cantidadCarreras, _carrera, _composicionCantidad;
    /**
     * _valorMinimoVales and _valorMaximoVales are doubles but are always used cast to int, so a
     * limit of 2.9 acts as 2.
     */
    private double _saldoCuenta, _valorApuesta, _valorMinimoVales, _valorMaximoVales, _porcentajeApuesta;
    private String _title, _usuario, _hipodromoDescripcion, _apuesta, _composicion;

    private LinearLayout lytsaldo;
    private TextView txtsaldo, txthipodromo, txtcarrera, txtapuesta, txtcomposicion, txtvales, txtimporte;
    private Button btnnumero1, btnnumero2, btnnumero3, btnnumero4, btnnumero5, btnnumero6, btnnumero7, btnnumero8, btnnumero9;
    private Button btnnumero0, btnnumero00, btnborrar, btnbs, btnsalir, btnsalir2, btnsiguiente;
    
    /**
     * caracter holds the last key pressed; vales mirrors the vales field text and is refreshed by
     * RefreshImporte and by the Next handler.
     */
    private String caracter = "", vales = "";
    /**
     * Parsed copy of vales; SiguienteActividad relies on the value the Next handler leaves here.
     */
    private int valesInt = 0;
    /**
     * Amount as sent to the next screen, built from the double's plain string form (e.g. "63.0")
     * rather than the formatted display text.
     */
    private String importe = "";
    private double importeDouble = 0.0;
    /**
     * True while the field still shows the proposed minimum, so the first digit key replaces it
     * instead of appending; clear and backspace turn it off so later digits append.
     */
    private boolean modeInsert = true;

    /**
     * Read from the "Parametros" preferences; it is empty when nothing is stored, which leaves the
     * balance visible.
     */
    private String tipoUsuario = "";

    /** Propiedades utilizadas para la ejecución del WebService */
    private SoapObject resultObject;
    /**
     * Created by progressTask; AsyncGetOrigenDatos.onPreExecute configures and shows it, so
     * progressTask must run before that task is executed.
     */
    private ProgressDialog pDialog;

    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Extras are read before super.onCreate; getExtras returns null when the intent carries
        // none, so this screen must be started with the bet extras, and absent keys read as 0, 0.0
        // or null.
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

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostar5);

        // Replaces the shared Util formats on every creation with comma decimals and dot grouping,
        // so 1234.5 shows as "$ 1.234,50" with currency or "1.234,50" without.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');      // Para definir el separador de decimal
        Util.simbolo.setGroupingSeparator('.');     // Para definir el separador de miles
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        SharedPreferences setting = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        tipoUsuario = setting.getString("TipoUsuario","");

        lytsaldo = findViewById(R.id.lytSaldo);
        txtsaldo = findViewById(R.id.txtSaldo);
        txthipodromo = findViewById(R.id.txtHipodromo);
        txtcarrera = findViewById(R.id.txtCarrera);
        txtapuesta  = findViewById(R.id.txtApuesta);
        txtcomposicion  = findViewById(R.id.txtComposicion);
        txtvales  = findViewById(R.id.txtVales);
        txtimporte  = findViewById(R.id.txtImporte);
        btnnumero1 = findViewById(R.id.btnNumero1);
        btnnumero2 = findViewById(R.id.btnNumero2);
        btnnumero3 = findViewById(R.id.btnNumero3);
        btnnumero4 = findViewById(R.id.btnNumero4);
        btnnumero5 = findViewById(R.id.btnNumero5);
        btnnumero6 = findViewById(R.id.btnNumero6);
        btnnumero7 = findViewById(R.id.btnNumero7);
        btnnumero8 = findViewById(R.id.btnNumero8);
        btnnumero9 = findViewById(R.id.btnNumero9);
        btnnumero0 = findViewById(R.id.btnNumero0);
        btnnumero00 = findViewById(R.id.btnNumero00);
        btnborrar = findViewById(R.id.btnBorrar);
        btnbs = findViewById(R.id.btnBS);
        btnsalir = findViewById(R.id.btnSalir);
        btnsalir2 = findViewById(R.id.btnSalir2);
        btnsiguiente = findViewById(R.id.btnSiguiente);

        txtsaldo.setText(Util.formatoDecimalConMoneda.format(_saldoCuenta));
        txthipodromo.setText(_hipodromoDescripcion);
        txtcarrera.setText(_carrera + "");
        txtapuesta.setText(_apuesta);
        txtcomposicion.setText(_composicion);
        // The cast truncates the minimum; RefreshImporte then shows the amount for this proposed
        // count right away.
        txtvales.setText((int)_valorMinimoVales + "");      // Se propone de entrada el mínimo de vales
        RefreshImporte();

        // Para Terminal Móvil, no debe verse el saldo de la cuenta...
        if(tipoUsuario.equalsIgnoreCase("Terminal Móvil"))
        {
            lytsaldo.setEnabled(false);
            lytsaldo.setVisibility(View.INVISIBLE);
        }

        // Every digit key follows the same pattern: store the character and let InsertarNumero
        // apply the length, zero and first-key rules.
        btnnumero1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "1";
                InsertarNumero(caracter);
            }
        });

        btnnumero2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "2";
                InsertarNumero(caracter);
            }
        });

        btnnumero3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "3";
                InsertarNumero(caracter);
            }
        });

        btnnumero4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "4";
                InsertarNumero(caracter);
            }
        });

        btnnumero5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "5";
                InsertarNumero(caracter);
            }
        });

        btnnumero6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "6";
                InsertarNumero(caracter);
            }
        });

        btnnumero7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "7";
                InsertarNumero(caracter);
            }
        });

        btnnumero8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "8";
                InsertarNumero(caracter);
            }
        });

        btnnumero9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "9";
                InsertarNumero(caracter);
            }
        });

        btnnumero0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "0";
                InsertarNumero(caracter);
            }
        });

        btnnumero00.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                caracter = "00";
                InsertarNumero(caracter);
            }
        });

        btnborrar.setOnClickListener(new View.OnClickListener()     // Borra los vales ingresados
        {
            @Override
            public void onClick(View v)
            {
                // Leaving insert mode here means a digit typed after clearing appends instead of
                // triggering another clear.
                if(modeInsert)
                    modeInsert = false;

                txtvales.setText("");
                RefreshImporte();
            }
        });

        btnbs.setOnClickListener(new View.OnClickListener()         // Elimina el último dígito ingresado
        {
            @Override
            public void onClick(View v)
            {
                if(modeInsert)
                    modeInsert = false;

                String texto = txtvales.getText().toString();

                // The guard avoids calling substring(0, -1) on an empty field.
                if(! texto.isEmpty())
                {
                    texto = texto.substring(0, texto.length() - 1);
                    txtvales.setText(texto);
                }
                RefreshImporte();
            }
        });

        btnsalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SalirActividad();
            }
        });

        // Unlike btnsalir, this closes the screen without starting Apostar4Activity again.
        btnsalir2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btnsiguiente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vales = txtvales.getText().toString();

                // An empty field only shows a warning; the dialog does not close the screen.
                if(vales.isEmpty())
                {
                    MessageShow1(false, "Ingrese vales", "", getResources().getString(R.string.btnAceptar));
                }
                else
                {
                    // The field only ever holds up to five keypad digits with no leading zero, so
                    // the parse succeeds and the value is at most 99999.
                    valesInt = Integer.parseInt(vales);
                    // Out-of-range counts are clamped, shown and explained, and the user must
                    // press Next again to continue; with a minimum of 2 and an input of 1, the
                    // field becomes 2.
                    if(valesInt < (int)_valorMinimoVales)
                    {
                        vales = (int)_valorMinimoVales + "";        // Se ajusta al mínimo permitido
                        txtvales.setText(vales);
                        RefreshImporte();
                        MessageShow1(false, "Se dispuso el valor mínimo de vales (" + (int)_valorMinimoVales + ")", "", getResources().getString(R.string.btnAceptar));
                    }
                    else if(valesInt > (int)_valorMaximoVales)
                    {
                        vales = (int)_valorMaximoVales + "";        // Se ajusta al máximo permitido
                        txtvales.setText(vales);
                        RefreshImporte();
                        MessageShow1(false, "Se dispuso el valor máximo de vales (" + (int)_valorMaximoVales + ")", "", getResources().getString(R.string.btnAceptar));
                    }
                    else
                        SiguienteActividad();
                }
            }
        });
    }

    /**
     * Back follows the same exit as btnsalir, returning the bet context to Apostar4Activity before
     * the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        SalirActividad();
        super.onBackPressed();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    /**
     * Creates the progress dialog that AsyncGetOrigenDatos configures and shows, so it must be
     * called before that task starts.
     */
    private void progressTask(String _whoTask)
    {
        pDialog = new ProgressDialog(this);
    }

    public void GetOrigenDatos()
    {
    }

    /**
     * Appends a key to the vales field with a five-digit cap. A result that parses to 0 empties
     * the field, so there are never leading zeros: "" plus "0" gives "", while "5" plus "00" gives
     * "500". Keys that would exceed five digits are ignored, but the amount is still refreshed.
     */
    private void InsertarNumero(String _Caracter_)
    {
        if(modeInsert)
        {
            // performClick runs the clear handler synchronously, which empties the field and
            // already clears modeInsert before the append below.
            btnborrar.performClick();
            modeInsert = false;
        }

        String texto = txtvales.getText().toString();

        // "00" adds two digits, so at most three may already be present; "123" plus "00" is the
        // longest allowed result.
        if(_Caracter_.trim().length() > 1)      // El caracter '00'
        {
            if (texto.trim().length() < 4)      // Hasta 5 dígitos en total
            {
                texto = texto.trim() + _Caracter_;

                int textoInt = Integer.parseInt(texto);
                if (textoInt == 0)
                    texto = "";

                txtvales.setText(texto);
            }
        }
        else
        {
            // A single digit may join up to four existing ones, keeping the count within five
            // digits.
            if (texto.trim().length() < 5)      // Hasta 5 dígitos en total
            {
                texto = texto.trim() + _Caracter_;

                int textoInt = Integer.parseInt(texto);
                if (textoInt == 0)
                    texto = "";

                txtvales.setText(texto);
            }
        }

        RefreshImporte();
    }

    /**
     * Recomputes the displayed amount from the field: composition 3, 10 vales, bet value 2.0 and
     * surcharge 5 give 3 * 10 * 2.0 * 1.05 = 63.0, shown as "63,00". An empty field clears the
     * amount.
     */
    private void RefreshImporte()
    {
        vales = txtvales.getText().toString();

        if(! vales.isEmpty())
        {
            valesInt = Integer.parseInt(vales);
            // The percentage is turned into a multiplier, so a surcharge of 5 multiplies by 1.05
            // and a surcharge of 0 leaves the base amount unchanged.
            importeDouble = (_composicionCantidad * valesInt) * _valorApuesta * (1 + (_porcentajeApuesta * 0.01));
            txtimporte.setText(Util.formatoDecimalSinMoneda.format(importeDouble));
        }
        else
            txtimporte.setText("");
    }

    /**
     * Shows a one-button dialog that cannot be dismissed with back; when _finActivity is true,
     * pressing the button also closes the screen. Every call in this screen passes false and an
     * empty title.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        if(_finActivity)
                            finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts Apostar4Activity with the track, race and bet values carried in, then finishes this
     * screen so it is not left on the back stack.
     */
    private void SalirActividad()
    {
        /** Volver a la actividad mediante Intent Apostar4Activity y enviar los datos intercambiados */
        Intent frm = new Intent(this, Apostar4Activity.class);

        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);
        /** Lanzar actividad Intent */
        startActivity(frm);
        /** Destruye el Activity */
        finish();
    }

    /**
     * Recomputes the amount with the same formula as RefreshImporte, using the valesInt left by
     * the Next handler, then forwards the full context plus vales and the amount as strings to
     * Apostar7Activity and finishes.
     */
    private void SiguienteActividad()
    {
        importeDouble = (_composicionCantidad * valesInt) * _valorApuesta * (1 + (_porcentajeApuesta * 0.01));
        // Uses plain double-to-string conversion, so 63.0 travels as "63.0" rather than in the
        // display format.
        importe = importeDouble + "";
        
        /** Iniciar actividad Intent, y ... */
        Intent frm = new Intent(this, Apostar7Activity.class);
        /** Datos a intercambiar */
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        frm.putExtra("_hipodromo", _hipodromo);
        frm.putExtra("_hipodromoDescripcion", _hipodromoDescripcion);
        frm.putExtra("_carreraActual", _carreraActual);
        frm.putExtra("_cantidadCarreras", _cantidadCarreras);
        frm.putExtra("_saldoCuenta", _saldoCuenta);
        frm.putExtra("_carrera", _carrera);
        frm.putExtra("_apuesta", _apuesta);
        frm.putExtra("_valorApuesta", _valorApuesta);
        frm.putExtra("_valorMinimoVales", _valorMinimoVales);
        frm.putExtra("_valorMaximoVales", _valorMaximoVales);
        frm.putExtra("_porcentajeApuesta", _porcentajeApuesta);
        frm.putExtra("_composicion", _composicion);
        frm.putExtra("_composicionCantidad", _composicionCantidad);
        frm.putExtra("_vales", vales);
        frm.putExtra("_importe", importe);
        /** Lanzar actividad Intent */
        startActivity(frm);
        /** Destruye el Activity */
        finish();
    }

    /**
     * Shows a blocking spinner, runs GetOrigenDatos off the UI thread and dismisses the spinner
     * afterwards. Exceptions are printed and swallowed, and doInBackground always returns true, so
     * onPostExecute always dismisses the dialog.
     */
    private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            /** Configurando propiedades de la barra de progreso */
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {}
            });

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the back key and outside touches cannot dismiss the spinner while
            // the call runs.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);     /** false: incrementa de manera progresiva, true: Bucle infinito */
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                GetOrigenDatos();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}

        @Override
        protected void onPostExecute(Boolean result)
        {
            // result is always true here, so the spinner is dismissed whether or not
            // GetOrigenDatos threw.
            if(result)
                pDialog.dismiss();
        }

        @Override
        protected void onCancelled() {}
    }
}
