/*
 * Edits the printer settings stored in the "Impresora" SharedPreferences file and hands the user
 * back to the menu. onCreate reads the user id and name from the launch extras, builds the two
 * spinners, and loads the saved values into six switches, the printer name field and the spinner
 * selections. The printer button enables Bluetooth or opens DeviceListActivity, and
 * onActivityResult carries that flow on and writes the chosen device into the name field. Guardar
 * writes every value back as strings, and SalirActividad turns Bluetooth off if it was used, opens
 * MenuActivity with the same user extras and finishes.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Stays null until the printer button is pressed, and every later disable call checks for
     * null, so Bluetooth is only switched off when this screen fetched the adapter.
     */
    BluetoothAdapter mBluetoothAdapter;
    private int _idUsuario;
    private String _usuario;
    private String TAG = "Response";
    /**
     * Filled from the LogTAG string resource in onCreate and put in front of each lifecycle log
     * message.
     */
    private String LogTAG = "";
    private String mensajeMostrar = "";

    private Switch switchImpresora;
    private Switch switchImprimirBoleto;
    private Switch switchImprimirPago;
    private Switch switchImprimirCancela;
    private Switch switchImprimirQR;
    private Switch switchImprimirPagosMaximosBoleto;

    private EditText txtNombreImpresora;

    private Spinner spcorteautomaticopapel;
    /**
     * Holds the label of the spinner's current item, copied in onItemSelected, and Guardar saves
     * this label rather than a position.
     */
    private String nombreCorteAutomaticoPapel;
    private List<String> lstCorteAutomaticoPapel;
    private String[] strCorteAutomaticoPapel;

    private Spinner splineasblancofinalticket;
    private String nombreLineasBlancoFinalTicket;
    private List<String> lstLineasBlancoFinalTicket;
    private String[] strLineasBlancoFinalTicket;

    private Button btnEstablecerImpresora;
    private Button btnGuardar;
    private Button btnSalir;

    private String switchImpresoraSharedPreferences;
    private String switchImprimirBoletoSharedPreferences;
    private String switchImprimirPagoSharedPreferences;
    private String switchImprimirCancelaSharedPreferences;
    private String switchImprimirQRSharedPreferences;
    private String switchImprimirPagosMaximosBoletoSharedPreferences;
    private String nombreImpresoraSharedPreferences;
    private String nombreCorteAutomaticoPapelSharedPreferences;
    private String nombreLineasBlancoFinalTicketSharedPreferences;

    /**
     * These request codes let onActivityResult tell a device-list result from a Bluetooth-enable
     * result.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private ArrayAdapter<String> adapterCorteAutomaticoPapel;
    private ArrayAdapter<String> adapterLineasBlancoFinalTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user id and name are read before super.onCreate so they can be passed on to
        // MenuActivity; the launching intent must carry extras, or getExtras returns null and this
        // line throws.
        Bundle inIntent = getIntent().getExtras();
        this._idUsuario = inIntent.getInt("_idUsuario");
        this._usuario = inIntent.getString("_usuario");
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.LogTAG = getResources().getString(R.string.LogTAG);
        this.switchImpresora = (Switch) findViewById(R.id.switchImpresora);
        this.switchImprimirBoleto = (Switch) findViewById(R.id.switchImprimirBoleto);
        this.switchImprimirPago = (Switch) findViewById(R.id.switchImprimirPago);
        this.switchImprimirCancela = (Switch) findViewById(R.id.switchImprimirCancela);
        this.switchImprimirQR = (Switch) findViewById(R.id.switchImprimirQR);
        this.switchImprimirPagosMaximosBoleto = (Switch) findViewById(R.id.switchImprimirPagosMaximosBoleto);
        this.txtNombreImpresora = (EditText) findViewById(R.id.txtNombreImpresora);
        this.btnEstablecerImpresora = (Button) findViewById(R.id.btnEstablecerImpresora);

        this.spcorteautomaticopapel = (Spinner) findViewById(R.id.spCorteAutomaticoPapel);
        this.splineasblancofinalticket = (Spinner) findViewById(R.id.spLineasBlancoFinalTicket);

        this.btnGuardar = (Button) findViewById(R.id.btnGuardar);
        this.btnSalir = (Button) findViewById(R.id.btnSalir);


        // One listener, this activity, serves both spinners, and onItemSelected tells them apart
        // by view id.
        this.spcorteautomaticopapel.setOnItemSelectedListener(this);
        this.lstCorteAutomaticoPapel = new ArrayList<String>();
        // The array and the adapter list hold the same labels in the same order, so a spinner
        // position can index this array directly.
        this.strCorteAutomaticoPapel = new String[] {"Desactivado", "Corte parcial", "Corte completo" };
        Collections.addAll(lstCorteAutomaticoPapel, strCorteAutomaticoPapel);
        this.adapterCorteAutomaticoPapel = new ArrayAdapter<String>(this,
                R.layout.spinner_custom,
                lstCorteAutomaticoPapel);
        this.adapterCorteAutomaticoPapel.setDropDownViewResource(R.layout.spinner_custom_dropdown);
        this.spcorteautomaticopapel.setAdapter(adapterCorteAutomaticoPapel);


        this.splineasblancofinalticket.setOnItemSelectedListener(this);
        this.lstLineasBlancoFinalTicket = new ArrayList<String>();
        this.strLineasBlancoFinalTicket = new String[] {"1 Línea", "2 Líneas", "3 Líneas", "4 Líneas", "5 Líneas", "6 Líneas",
                "7 Líneas", "8 Líneas", "9 Líneas"};
        Collections.addAll(lstLineasBlancoFinalTicket, strLineasBlancoFinalTicket);
        this.adapterLineasBlancoFinalTicket = new ArrayAdapter<String>(this,
                R.layout.spinner_custom,
                lstLineasBlancoFinalTicket);
        this.adapterLineasBlancoFinalTicket.setDropDownViewResource(R.layout.spinner_custom_dropdown);
        this.splineasblancofinalticket.setAdapter(adapterLineasBlancoFinalTicket);


        // Every setting is stored as a string, and a key that was never saved reads as "", which
        // the checks below treat as off.
        SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", MODE_PRIVATE);
        switchImpresoraSharedPreferences = prefeSettingsImpresora.getString("switchImpresora", "");
        switchImprimirBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirBoleto", "");
        switchImprimirPagoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPago", "");
        switchImprimirCancelaSharedPreferences = prefeSettingsImpresora.getString("switchImprimirCancela", "");
        switchImprimirQRSharedPreferences = prefeSettingsImpresora.getString("switchImprimirQR", "");
        switchImprimirPagosMaximosBoletoSharedPreferences = prefeSettingsImpresora.getString("switchImprimirPagosMaximosBoleto", "");
        nombreImpresoraSharedPreferences = prefeSettingsImpresora.getString("nombreImpresora", "");
        nombreCorteAutomaticoPapelSharedPreferences = prefeSettingsImpresora.getString("corteAutomaticoPapel", "");
        nombreLineasBlancoFinalTicketSharedPreferences = prefeSettingsImpresora.getString("lineasBlancoFinalTicket", "");


        // Only the string "1" turns a switch on, the same encoding Guardar writes, and anything
        // else, including "", leaves it off.
        if (switchImpresoraSharedPreferences.equalsIgnoreCase("1")){
            switchImpresora.setChecked(true);
        }else{
            switchImpresora.setChecked(false);
        }

        if (switchImprimirBoletoSharedPreferences.equalsIgnoreCase("1")){
            switchImprimirBoleto.setChecked(true);
        }else{
            switchImprimirBoleto.setChecked(false);
        }

        if (switchImprimirPagoSharedPreferences.equalsIgnoreCase("1")){
            switchImprimirPago.setChecked(true);
        }else{
            switchImprimirPago.setChecked(false);
        }

        if (switchImprimirCancelaSharedPreferences.equalsIgnoreCase("1")){
            switchImprimirCancela.setChecked(true);
        }else{
            switchImprimirCancela.setChecked(false);
        }

        if (switchImprimirQRSharedPreferences.equalsIgnoreCase("1")){
            switchImprimirQR.setChecked(true);
        }else{
            switchImprimirQR.setChecked(false);
        }

        if (switchImprimirPagosMaximosBoletoSharedPreferences.equalsIgnoreCase("1")){
            switchImprimirPagosMaximosBoleto.setChecked(true);
        }else{
            switchImprimirPagosMaximosBoleto.setChecked(false);
        }

        this.txtNombreImpresora.setText(nombreImpresoraSharedPreferences);
        // An empty stored name shows the "(Sin Impresora)" placeholder, and because the
        // placeholder is real text in the field, Guardar would then save it as the printer name.
        if (this.txtNombreImpresora.getText().toString().isEmpty()){
            txtNombreImpresora.setText("(Sin Impresora)");
        }
        // With the printer switch off, any saved name is replaced by the placeholder and the name
        // field and device button are disabled, matching what the switch listener does later.
        if (this.switchImpresora.isChecked()){
            this.txtNombreImpresora.setEnabled(true);
            this.btnEstablecerImpresora.setEnabled(true);
        }else{
            this.txtNombreImpresora.setText("(Sin Impresora)");
            this.txtNombreImpresora.setEnabled(false);
            this.btnEstablecerImpresora.setEnabled(false);
        }

        // The index Util.getIndexSpinner returns for the saved label sets the first selection,
        // which onItemSelected then copies into the field Guardar saves.
        this.spcorteautomaticopapel.setSelection(Util.getIndexSpinner(this.spcorteautomaticopapel,nombreCorteAutomaticoPapelSharedPreferences));
        this.splineasblancofinalticket.setSelection(Util.getIndexSpinner(this.splineasblancofinalticket,nombreLineasBlancoFinalTicketSharedPreferences));


        // The listener is added after the saved states were applied, so loading them does not run
        // it, which is why the same enable and disable logic also appears above.
        this.switchImpresora.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtNombreImpresora.setEnabled(true);
                    btnEstablecerImpresora.setEnabled(true);
                }else{
                    // Turning the printer off wipes the field to the placeholder, so turning it
                    // back on shows the placeholder until a device is chosen again.
                    txtNombreImpresora.setText("(Sin Impresora)");
                    txtNombreImpresora.setEnabled(false);
                    btnEstablecerImpresora.setEnabled(false);
                }
            }
        });

        this.btnEstablecerImpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes: no Bluetooth hardware shows a toast; Bluetooth that is
                // off triggers the system enable request, continued in onActivityResult under
                // REQUEST_ENABLE_BT; Bluetooth that is on opens the device list straight away.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(SettingsActivity.this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
                }
                else if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                else {
                    ListPairedDevices();
                    Intent connectIntent = new Intent(SettingsActivity.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                }
            }
        });

        this.btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalirActividad();
            }
        });

        this.btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each switch is saved as "1" or "0", the values onCreate checks when it reloads
                // them.
                if (switchImpresora.isChecked()){
                    switchImpresoraSharedPreferences = "1";
                }else{
                    switchImpresoraSharedPreferences = "0";
                }
                if (switchImprimirBoleto.isChecked()){
                    switchImprimirBoletoSharedPreferences = "1";
                }else{
                    switchImprimirBoletoSharedPreferences = "0";
                }
                if (switchImprimirPago.isChecked()){
                    switchImprimirPagoSharedPreferences = "1";
                }else{
                    switchImprimirPagoSharedPreferences = "0";
                }
                if (switchImprimirCancela.isChecked()){
                    switchImprimirCancelaSharedPreferences = "1";
                }else{
                    switchImprimirCancelaSharedPreferences = "0";
                }
                if (switchImprimirQR.isChecked()){
                    switchImprimirQRSharedPreferences = "1";
                }else{
                    switchImprimirQRSharedPreferences = "0";
                }
                if (switchImprimirPagosMaximosBoleto.isChecked()){
                    switchImprimirPagosMaximosBoletoSharedPreferences = "1";
                }else{
                    switchImprimirPagosMaximosBoletoSharedPreferences = "0";
                }


                // The field's text is saved as it stands, placeholder included, and the user can
                // also type a name by hand.
                nombreImpresoraSharedPreferences = txtNombreImpresora.getText().toString();

                SharedPreferences prefeSettingsImpresora = getSharedPreferences("Impresora", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefeSettingsImpresora.edit();

                editor.putString("switchImpresora", "" + switchImpresoraSharedPreferences);
                editor.putString("switchImprimirBoleto", "" + switchImprimirBoletoSharedPreferences);
                editor.putString("switchImprimirPago", "" + switchImprimirPagoSharedPreferences);
                editor.putString("switchImprimirCancela", "" + switchImprimirCancelaSharedPreferences);
                editor.putString("switchImprimirQR", "" + switchImprimirQRSharedPreferences);
                editor.putString("switchImprimirPagosMaximosBoleto", "" + switchImprimirPagosMaximosBoletoSharedPreferences);
                editor.putString("nombreImpresora", nombreImpresoraSharedPreferences);
                // The spinner values are the labels last reported by onItemSelected, not indexes,
                // so reordering or renaming the label arrays changes what is stored and what
                // getIndexSpinner later has to match.
                editor.putString("corteAutomaticoPapel", nombreCorteAutomaticoPapel);
                editor.putString("lineasBlancoFinalTicket", nombreLineasBlancoFinalTicket);
                // commit writes synchronously before the confirmation dialog appears, and
                // accepting that dialog leaves the screen through SalirActividad.
                editor.commit();
                mensajeMostrar = "Configuración guardada";
                MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        });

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
        // After the default back handling, SalirActividad still turns Bluetooth off if it was used
        // and opens MenuActivity with the user extras.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
        SalirActividad();
    }

    @Override
    protected void onDestroy(){
        // Only an adapter fetched by the printer button is disabled, so leaving this screen turns
        // off the device's Bluetooth radio if the user went through the device flow.
        if (this.mBluetoothAdapter != null) this.mBluetoothAdapter.disable();
        super.onDestroy();
        Log.i(TAG, LogTAG + "onDestroy()");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the label array of the spinner that fired, and a position outside
        // that array would throw, so the arrays must match their adapters' lists.
        int parentId = parent.getId();
        if (parentId == R.id.spCorteAutomaticoPapel) {
            nombreCorteAutomaticoPapel = strCorteAutomaticoPapel[position];
        } else if (parentId == R.id.spLineasBlancoFinalTicket) {
            nombreLineasBlancoFinalTicket = strLineasBlancoFinalTicket[position];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){

    }

    /**
     * Only logs the name and address of each bonded device and returns nothing, and it must run
     * after mBluetoothAdapter is set, since it dereferences that field.
     */
    private void ListPairedDevices(){
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0){
            for (BluetoothDevice mDevice : mPairedDevices){
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
            }
        }
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent){
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
        // Any request code other than the two constants is ignored after the superclass call.
        switch (mRequestCode){
            case REQUEST_CONNECT_DEVICE:
                // A cancelled device pick leaves the name field unchanged; on success the result
                // must carry extras, the "DeviceInfo" string becomes the printer name, the address
                // is only logged, and Bluetooth is switched off again.
                if (mResultCode == Activity.RESULT_OK){
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceInfo = mExtra.getString("DeviceInfo");
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    Log.e(TAG, "Coming incoming info " + mDeviceInfo);
                    Log.e(TAG, "Coming incoming address " + mDeviceAddress);
                    this.txtNombreImpresora.setText(mDeviceInfo);
                    if (mBluetoothAdapter != null) mBluetoothAdapter.disable();
                }
                break;

            case REQUEST_ENABLE_BT:
                // Once the user agrees to enable Bluetooth, this takes the same path as the
                // button's third branch, so the device list opens without a second press.
                if (mResultCode == Activity.RESULT_OK){
                    ListPairedDevices();
                    Intent connectIntent = new Intent(SettingsActivity.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                }
                else{
                    Toast.makeText(SettingsActivity.this, "Usuario denegó BT", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the positive button is the
     * only way out, and a true _finActivity then leaves the screen.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (_finActivity)
                            SalirActividad();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Bluetooth is switched off first if this screen fetched the adapter; then MenuActivity
     * receives the user id, the user name and a "_direccionLlamada" value of "->", and finish
     * removes this screen from the back stack.
     */
    private void SalirActividad(){
        if (this.mBluetoothAdapter != null) this.mBluetoothAdapter.disable();

        Intent frm = new Intent(this, MenuActivity.class);
        frm.putExtra("_idUsuario", this._idUsuario);
        frm.putExtra("_usuario", this._usuario);
        frm.putExtra("_direccionLlamada", "->");
        startActivity(frm);
        finish();
    }

}
