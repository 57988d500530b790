/*
 * Lets the user pick a printer among the paired Bluetooth devices and returns the choice to the
 * caller through setResult. Three parallel lists are filled in the same order from
 * getBondedDevices, so one list position holds the same device's name, address and shown text.
 * onItemClick reads the name and address at the tapped position. With no Bluetooth adapter, or
 * with no paired devices, a dialog tells the user; only the first case also closes the screen.
 */
package app.pact.com.svptrm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with "DeviceInfo" (the device's name,
 * the name the printing screens look for) and "DeviceAddress"; Salir or back returns
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private BluetoothAdapter mBluetoothAdapter;
    private ListView lvlista;
    private Button btnsalir;
    private ArrayAdapter<String> lvadapter;

    /**
     * Parallel lists: index i of each belongs to the same device, so they are cleared together and
     * appended together.
     */
    private ArrayList<String> lstDispositivosNombre = new ArrayList<String>();
    private ArrayList<String> lstDispositivosDireccion = new ArrayList<String>();
    private ArrayList<String> lstDispositivosDescripcion = new ArrayList<String>();

    private String TAG = "Response";
    private String LogTAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        LogTAG = getResources().getString(R.string.LogTAG);
        setTitle("Seleccione la impresora");

        // Until a device is chosen the result is "cancelled".
        setResult(Activity.RESULT_CANCELED);

        lvlista = (ListView) findViewById(R.id.lvLista);
        btnsalir = (Button) findViewById(R.id.btnSalir);
        btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalirActividad();
            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth the list is never filled, and the dialog's button closes
        // the screen with RESULT_CANCELED.
        if (mBluetoothAdapter == null) {
            MessageShow1(true, "Bluetooth no disponible", "", getResources().getString(R.string.btnSalir));
            return;
        }

        LlenarListViewDispositivos();
    }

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
        super.onBackPressed();
        Log.i(TAG, LogTAG + "onBackPressed()");
    }

    private void LlenarListViewDispositivos() {
        lstDispositivosNombre.clear();
        lstDispositivosDireccion.clear();
        lstDispositivosDescripcion.clear();

        // A null or empty set leaves the lists empty and leads to the "no paired devices" message
        // below.
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices != null) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                // The name can be null. The raw name, null included, goes to the result list,
                // while the shown text puts "" in its place.
                String nombre = mDevice.getName();
                String direccion = mDevice.getAddress();
                lstDispositivosNombre.add(nombre);
                lstDispositivosDireccion.add(direccion);
                // e.g. a device named P shows as P on one line with its address on the next.
                lstDispositivosDescripcion.add((nombre == null ? "" : nombre) + "\n" + direccion);
                Log.v(TAG, "PairedDevices: " + nombre + "  " + direccion);
            }
        }

        lvadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstDispositivosDescripcion);
        lvlista.setAdapter(lvadapter);
        lvlista.setOnItemClickListener(this);

        if (lstDispositivosDescripcion.size() == 0) {
            // This dialog does not close the screen, so the user can still leave with Salir and
            // get RESULT_CANCELED.
            MessageShow1(false, "No hay dispositivos vinculados", "", getResources().getString(R.string.btnAceptar));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mDataIntent = new Intent();
        // The position indexes the name and address lists directly, because the adapter shows
        // lstDispositivosDescripcion in the same order.
        mDataIntent.putExtra("DeviceInfo", lstDispositivosNombre.get(position));
        mDataIntent.putExtra("DeviceAddress", lstDispositivosDireccion.get(position));
        setResult(Activity.RESULT_OK, mDataIntent);
        finish();
    }

    /**
     * Non-cancellable one-button dialog. When _finActivity is true the button also leaves through
     * SalirActividad; otherwise it only closes the dialog.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (_finActivity) {
                                    SalirActividad();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void SalirActividad() {
        // Set again here, so leaving reports cancelled even if another result had been set
        // earlier.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
