/*
 * Fetches the menu options for the current user from a SOAP service. It either lists them with
 * icons or, when exactly one option comes back, moves on or leaves automatically, depending on the
 * direction passed in. onCreate reads the user id, name and direction from the intent, builds the
 * navigation drawer, sets opcionWS to "Get" and starts AsyncTarea. That task fills
 * lstMenuGeneralItems on a worker thread; on the UI thread GetOrigenDatosSPFinal then copies the
 * rows into alDatos and calls LlenarListView. Picking a list row or a drawer entry dispatches on
 * its text to other screens.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MenuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /** Tag para Logs */
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * These three come from the launching intent; _direccionLlamada is compared against "->" and
     * "<-" in LlenarListView when only one option is returned.
     */
    private int _idUsuario;
    private String _usuario;
    private String _direccionLlamada;

    private SoapObject resultObject;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayAdapter<String> mAdapter;
    private AsyncTarea task;
    private String mActivityTitle;
    private ListView lvlista;
    private MenuAdapter lvadapter;
    private ProgressDialog pDialog;

    /**
     * alDatos backs both MenuAdapter and onItemClick, so its positions must match the rows shown.
     */
    private ArrayList<Clases.GetMenuGeneralItemsSP_Result> alDatos = new ArrayList<>();
    /**
     * opcionWS selects what the shared AsyncTarea does; it is read on the worker thread and again
     * in onPostExecute, so it must be set before progressTask and left unchanged while the task
     * runs.
     */
    private String opcionWS = "";

    /**
     * Text for the failure dialog in GetOrigenDatosSPFinal.
     */
    private String mensajeMostrar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle inIntent = getIntent().getExtras();
        _idUsuario = inIntent.getInt("_idUsuario");
        _usuario = inIntent.getString("_usuario");
        _direccionLlamada = inIntent.getString("_direccionLlamada");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mActivityTitle = getTitle().toString();

        // mDrawerToggle must exist before onPostCreate calls syncState on it, so setupDrawer has
        // to run here in onCreate.
        addDrawerItems();
        setupDrawer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LogTAG = this.getResources().getString(R.string.LogTAG);

        opcionWS = "Get";
        // The menu fetch starts as soon as the screen is created; progressTask creates pDialog
        // before the task's onPreExecute configures it.
        progressTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
        // Only landscape triggers the request; any other orientation is left as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, LogTAG + "onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the worker mid-call, and a cancelled task gets onCancelled
        // instead of onPostExecute, so no result is applied to a destroyed activity.
        if (task != null) task.cancel(true);
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the default handling finishes this activity, SalirActividad also starts
        // LoginActivity, so pressing back on this screen leads to the login screen.
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");
        SalirActividad();
    }

    // <editor-fold desc="TAREAS">
    private void progressTask() {
        // A fresh dialog is made for each task run; onPreExecute styles and shows it and
        // onPostExecute dismisses it.
        pDialog = new ProgressDialog(MenuActivity.this);

        task = new AsyncTarea();
        task.execute();
    }

    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // "Get", matched case-insensitively here and again in onPostExecute, is the one
                // value of opcionWS that does any work.
                if (opcionWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosSP();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true in every path, so the spinner is dismissed and GetOrigenDatosSPFinal
            // judges from lstMenuGeneralItems whether the fetch worked.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();

                if (opcionWS.equalsIgnoreCase("Get")) {
                    // Runs on the UI thread after the spinner is gone, so it may show dialogs and
                    // start activities.
                    GetOrigenDatosSPFinal();
                }

            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    // </editor-fold>

    // <editor-fold desc="MENU_PRINCIPAL">
    // Registros devueltos
    private Clases.GetMenuGeneralItemsSP_Result[] lstMenuGeneralItems;

    // Comunicación: Llamada al WS
    private void GetOrigenDatosSP() {
        GetOrigenDatos();
    }

    /**
     * Sends the user name. Every returned row must have a numeric Id plus Codigo, Jerarquia and
     * Descripcion. Exceptions are only logged; if the call or any row fails, lstMenuGeneralItems
     * stays null and the final step reports the error.
     */
    public void GetOrigenDatos() {
        String SOAP_ACTION = "http://tempuri.org/Mobile_DBGetMenuGeneralItemsSP";
        String METHOD_NAME = "Mobile_DBGetMenuGeneralItemsSP";
        String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceMobile_DB_asmx);
        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The menu is requested by user name only; _idUsuario is not sent.
            Request.addProperty("usuario", _usuario);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            // Each child of the response is one menu row; its count sizes the array below.
            resultObject = (SoapObject)soapEnvelope.getResponse();
            // Rows are built in a local array and assigned to lstMenuGeneralItems only once every
            // row has parsed, so a failure midway leaves the field as it was.
            Clases.GetMenuGeneralItemsSP_Result[] items = new Clases.GetMenuGeneralItemsSP_Result[resultObject.getPropertyCount()];
            for(int i = 0; i< items.length; i++) {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetMenuGeneralItemsSP_Result menuGeneralItems = new Clases.GetMenuGeneralItemsSP_Result();
                // Codigo is kept as text here; MenuAdapter later parses it as a number to pick the
                // row's icon.
                menuGeneralItems.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());		menuGeneralItems.Codigo = pii.getPrimitiveProperty("Codigo").toString();		menuGeneralItems.Jerarquia = pii.getPrimitiveProperty("Jerarquia").toString();		menuGeneralItems.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                items[i] = menuGeneralItems;
            }
            lstMenuGeneralItems = items;
            Log.i(TAG, LogTAG + "Registros devueltos por (Mobile_DBGetMenuItemsSP) -> " + lstMenuGeneralItems.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    // Comunicación: Finalizar WS
    private void GetOrigenDatosSPFinal() {
        boolean ok = true;

        // 1. Comprobar que existe al menos una opción
        if (lstMenuGeneralItems == null) {
            ok = false;
            mensajeMostrar = "Error al obtener las opciones";
        } else if (lstMenuGeneralItems.length == 0) {
            ok = false;
            mensajeMostrar = "No hay opciones disponibles";
        }

        if (ok) {
            // alDatos is cleared before refilling so a repeated fetch does not add duplicate rows;
            // each row is copied into a new object instead of reusing the array's instances.
            alDatos.clear();
            for (int i = 0; i < lstMenuGeneralItems.length; i++) {
                Clases.GetMenuGeneralItemsSP_Result oItem = new Clases.GetMenuGeneralItemsSP_Result();
                oItem.Id = lstMenuGeneralItems[i].Id;
                oItem.Codigo = lstMenuGeneralItems[i].Codigo;
                oItem.Jerarquia = lstMenuGeneralItems[i].Jerarquia;
                oItem.Descripcion = lstMenuGeneralItems[i].Descripcion;
                alDatos.add(oItem);
            }

            LlenarListView();
        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }
    // </editor-fold>

    //*** ListView
    private Integer[] imgId = {R.mipmap.ic_logo_svp_02, // SVP
            R.mipmap.ic_race_sport_03, // Races/Sports
            R.mipmap.ic_info_turf_01, // InfoTurf
            R.mipmap.ic_noticias_02, // Noticias
            R.mipmap.ic_radio_online_01}; // Radios Online

    /**
     * With exactly one row, "->" opens that option directly and "<-" goes to LoginActivity. For
     * example, a single row "SVP" with "->" starts EntidadesInstaladasApostarActivity, while the
     * same row with "<-" starts LoginActivity. Two or more rows go to lvLista through MenuAdapter,
     * which picks each icon from imgId by the row's Codigo, so imgId's order must match codes 1 to
     * 5.
     */
    public void LlenarListView() {
        if (alDatos.size() == 1) {
            if (_direccionLlamada.equalsIgnoreCase("->")) {
                String valor = alDatos.get(0).Descripcion;
                SiguienteActividad(valor);
            } else {
                if (_direccionLlamada.equalsIgnoreCase("<-")) {
                    SalirActividad();
                }
            }
        } else {
            lvlista = null; lvadapter = null;

            lvlista = (ListView) findViewById(R.id.lvLista);
            lvadapter = new MenuAdapter(this, alDatos, imgId);

            lvlista.setOnItemClickListener(this);
            lvlista.setAdapter(lvadapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes alDatos directly because MenuAdapter shows alDatos in order; the
        // dispatch uses the Descripcion text, not Id or Codigo.
        String valor = alDatos.get(position).Descripcion;
        SiguienteActividad(valor);
    }

    // <editor-fold desc="DRAWER: ListView">
    private void addDrawerItems() {
        // Entries are matched by their displayed text, ignoring case, so renaming an entry in the
        // arrayDrawer resource changes or drops its action.
        final String[] osArray = getResources().getStringArray(R.array.arrayDrawer);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, osArray);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "Inicio" does nothing. "Mi Perfil" and "Settings" open their screens with the
                // user id and name and finish this one, "Cerrar Sesión" opens LoginActivity with
                // no extras, and any other entry only shows its text in a toast.
                if (!osArray[position].equalsIgnoreCase("Inicio")) {
                    if (osArray[position].equalsIgnoreCase("Mi Perfil")) {
                        Intent frm = new Intent(MenuActivity.this, ActualizarCuentaActivity.class);
                        frm.putExtra("_idUsuario", _idUsuario);
                        frm.putExtra("_usuario", _usuario);
                        startActivity(frm);
                        finish();
                    } else {
                        if (osArray[position].equalsIgnoreCase("Settings")) {
                            Intent frm = new Intent(MenuActivity.this, SettingsActivity.class);
                            frm.putExtra("_idUsuario", _idUsuario);
                            frm.putExtra("_usuario", _usuario);
                            startActivity(frm);
                            finish();
                        } else {
                            if (osArray[position].equalsIgnoreCase("Cerrar Sesión")) {
                                Intent frm = new Intent(MenuActivity.this, LoginActivity.class);
                                startActivity(frm);
                                finish();
                            } else {
                                Toast.makeText(MenuActivity.this, osArray[position], Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }
    // </editor-fold>

    // <editor-fold desc="DRAWER: Eventos">
    private void setupDrawer() {
        // On open the action bar shows the app name and on close it restores the title saved in
        // onCreate; invalidateOptionsMenu makes the options menu be rebuilt each time.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mActivityTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener is what makes the open and close callbacks
        // above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sincronizar el estado del botón cuando se vuelve al viewer desde otra actividad
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig); // Pass any configuration change to the drawer toggles
    }
    // </editor-fold>

    // <editor-fold desc="DRAWER: Menú principal">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is checked first and only toasts its own label; the toggle then
        // handles the home button to open or close the drawer, and other items fall through to the
        // default handling.
        if (item.getItemId() == R.id.action_settings) {
            Toast.makeText(this, item.toString(), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // </editor-fold>

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        // The alert is non-cancelable, so only its button dismisses it; with _finActivity true, as
        // GetOrigenDatosSPFinal passes, the press goes to LoginActivity through SalirActividad.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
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
        // Starts LoginActivity and finishes this activity, so the menu is not left on the back
        // stack.
        Intent frm = new Intent(this, LoginActivity.class);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad(String _opcion_) {
        // Dispatches on the option text, ignoring case. Only "SVP" and "InfoTurf" open screens:
        // SVP passes the user id, name and direction "->" and finishes this menu, while InfoTurf
        // starts with no extras and keeps the menu beneath it. Races/Sports, Noticias, Radios
        // Online and the two CodeBar labels do nothing, and any other text is shown in a toast.
        if (_opcion_.equalsIgnoreCase("SVP")) {
            Intent frm = new Intent(this, EntidadesInstaladasApostarActivity.class);
            frm.putExtra("_idUsuario", _idUsuario);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_direccionLlamada", "->");
            startActivity(frm);
            finish();
        } else {
            if (_opcion_.equalsIgnoreCase("Races/Sports")) {
                // Sin acción
            } else {
                if (_opcion_.equalsIgnoreCase("InfoTurf")) {
                    Intent frm = new Intent(this, MenuInfoTurfActivity.class);
                    startActivity(frm);
                } else {
                    if (_opcion_.equalsIgnoreCase("Noticias")) {
                        // Sin acción
                    } else {
                        if (_opcion_.equalsIgnoreCase("Radios Online")) {
                            // Sin acción
                        } else {
                            // Las opciones de código de barras no tienen acción
                            if (!_opcion_.equalsIgnoreCase("CodeBar(1)(instala BarcodeScanner)")
                                    && !_opcion_.equalsIgnoreCase("CodeBar(2)")) {
                                Toast.makeText(this, _opcion_, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }

    }
}
