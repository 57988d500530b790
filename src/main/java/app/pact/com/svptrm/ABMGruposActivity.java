/*
 * Shows the agency groups under the signed-in user's parent grouping and opens the edit screen for
 * one of them. onCreate reads the connection number, title and user from the launching intent, and
 * the user type and grouping from the "Parametros" preferences; only a "Usuario Central" user goes
 * on. A background task then makes two SOAP calls in turn, one for the account and one for the
 * groups, and stores the results in fields. Back on the UI thread the account must be active; the
 * groups are then copied into the list behind the adapter. A click or the context menu opens
 * ABMGruposUpdateActivity with the chosen group id and closes this screen.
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ABMGruposActivity extends AppCompatActivity implements ListView.OnItemClickListener {
    private int _numeroConexion;
    private String _title;
    private String _usuario;

    /**
     * Picks the work the background task does. Only "Get" is handled, and it is set just before
     * progressTask runs.
     */
    private String modalidadWS = "";
    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Holds the raw SOAP response of the call that ran last; each SOAP method overwrites it before
     * reading it.
     */
    private SoapObject resultObject;
    private ProgressDialog pDialog;
    /**
     * Task for the current load; progressTask replaces it each time it runs.
     */
    private AsyncOrigenDatos taskGetOrigenDatos;
    /**
     * Filled on the worker thread by GetCuentasSP and read on the UI thread by
     * GetOrigenDatosFinal. Stays null when the call fails before the array is created.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetAgrupadoresAgenciasSP_Result[] lstAgrupadoresAgencias;

    private ListView lvVista;
    private ABMGruposAdapter lvadapter;

    /**
     * Backs the ListView adapter. GetOrigenDatosFinal clears and refills it, and the click
     * handlers index into it by row position.
     */
    private ArrayList<Clases.GetAgrupadoresAgenciasSP_Result> alAgrupadoresAgencias = new ArrayList<Clases.GetAgrupadoresAgenciasSP_Result>();

    /**
     * Id sent as "_id" to the edit screen; 0 means a new group.
     */
    private int idGrupo = 0;

    private String tipoUsuarioParametros = "";
    private String aa_SupervisoresIN = "";
    private String aa_TerminalesIN = "";
    private String agrupadorAgenciaIN = "";
    private String tipoUsuarioIN = "";
    private String agrupadorAgenciaParametros = "";
    private String usuarioActivo = "";
    private String usuarioActivoMotivo = "";
    /**
     * Quoted parent grouping sent as a filter. onCreate builds it as 'X' from the stored grouping
     * X.
     */
    private String agrupadorAgenciaPadreIN = "";
    /**
     * Sent as the orderBy argument; nothing here changes it from empty.
     */
    private String orderByAgrupadoresAgencias = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region Recupera parametros de la aplicacion
            Bundle inIntent = getIntent().getExtras();
            // getInt yields 0 if the extra is absent.
            _numeroConexion = inIntent.getInt("_numeroConexion");
            _title = inIntent.getString("_title");
            _usuario = inIntent.getString("_usuario");
            setTitle(_title);
        //endregion

        //region Inicializar elementos de la pantalla
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_abmgrupos);
        //endregion

        //region Definir el simbolo decimal de la aplicacion
            Util.simbolo = new DecimalFormatSymbols();
            Util.simbolo.setDecimalSeparator(',');
            Util.simbolo.setGroupingSeparator('.');
            Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
            Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
        //endregion

        //region Leer LogTAG <-- texto de informacion que se antepone en cada linea log
            LogTAG = getResources().getString(R.string.LogTAG);
        //endregion

        //region Leer parametros de la aplicacion e informacion del usuario
            SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
            // Empty strings are the defaults, so a missing TipoUsuario fails the user type check
            // below.
            tipoUsuarioParametros = prefeParametros.getString("TipoUsuario", "");
            aa_SupervisoresIN = prefeParametros.getString("AA_SupervisoresIN", "");
            aa_TerminalesIN = prefeParametros.getString("AA_TerminalesIN", "");
            agrupadorAgenciaParametros = prefeParametros.getString("AgrupadorAgencia", "");
        //endregion

        boolean ok = true;  //<-- para controlar si se ejecuta el WService o se muestra un mensaje

        //region Controlar Tipo de Usuario
            if (ok && !tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                ok = false;
                MessageShow1(true, "El usuario no es del tipo 'Usuario Central'", "", getResources().getString(R.string.btnAceptar));
            }
        //endregion

        if (ok) {
            // Wraps the grouping in single quotes, e.g. A1 becomes 'A1'. GetAgrupadoresAgenciasSP
            // later adds parentheses around it.
            agrupadorAgenciaPadreIN = "'" + agrupadorAgenciaParametros + "'";

            // The mode must be set before progressTask, because doInBackground and onPostExecute
            // both branch on it.
            modalidadWS = "Get";
            progressTask();
        }
    }
    //region COMPLETADO METODOS ACTIVIDAD <-- Actividad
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
            // SalirActividad calls finish after the default back handling.
            super.onBackPressed();
            Log.i(TAG, LogTAG + "onBackPressed()");
            SalirActividad();
        }
    //endregion

    //region COMPLETADO METODOS generales <-- controles de pantalla
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position indexes alAgrupadoresAgencias, the same list the adapter shows, because
            // the adapter's getItem returns null.
            idGrupo = alAgrupadoresAgencias.get(position).IdRegistro;
            // Skips the placeholder row, whose id is 0, so tapping "No hay registros" opens
            // nothing.
            if (idGrupo > 0) {
                SiguienteActividad();
            }
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            // The menu is registered on lvVista in GetOrigenDatosFinal, so it appears only after
            // the data has loaded.
            getMenuInflater().inflate(R.menu.menu_abmgrupos, menu);
        }
        @Override
        public boolean onContextItemSelected(MenuItem item){
            // info.position is the long-pressed row; only the modify option uses it.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int listItemPosition = info.position;
            switch (item.getItemId()) {
                // Consumes the selection with no further action.
                case R.id.item_contextual_Salir_abmgrupos:
                    return true;
                case R.id.item_contextual_nuevo_grupo:
                    // Id 0 tells the edit screen to create a group rather than load one.
                    idGrupo = 0;
                    SiguienteActividad();
                    return true;
                case R.id.item_contextual_modificar_grupo:
                    idGrupo = alAgrupadoresAgencias.get(listItemPosition).IdRegistro;
                    if (idGrupo > 0) {
                        SiguienteActividad();
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    //endregion

    //region COMPLETADO METODOS ASYNC <-- para realizar tareas en 2do plano
        private void progressTask(){
            // Creates a new dialog and task on each call, because an AsyncTask can execute only
            // once.
            pDialog = new ProgressDialog(this);
            taskGetOrigenDatos = new ABMGruposActivity.AsyncOrigenDatos();
            taskGetOrigenDatos.execute();
        }
        /**
         * Shows a spinner on the UI thread, runs the SOAP calls on a worker thread, then hands the
         * stored results to GetOrigenDatosFinal on the UI thread.
         */
        private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
            //Before running code in separate thread
            @Override
            protected void onPreExecute()
            {
                // The cancel listener is empty; the dialog is closed only by onPostExecute.
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {}
                });
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                //This dialog can't be canceled by pressing the back key
                pDialog.setCancelable(false);
                pDialog.setIndeterminate(true);
                //Display the progress dialog
                pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
                pDialog.show();
            }
            //The code to be executed in a background thread.
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Each SOAP method catches its own errors, so only failures outside them reach
                // this catch. They are printed and the task still reports success.
                try
                {
                    if (modalidadWS.equalsIgnoreCase("Get")) {
                        GetOrigenDatos();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Always true, so onPostExecute always dismisses the dialog and processes whatever
                // the fields hold, including nulls left by a failed call.
                return true;
            }
            @Override
            protected void onProgressUpdate(Integer... values)
            {
            }
            //after executing the code in the thread
            @Override
            protected void onPostExecute(Boolean result)
            {
                //close the progress dialog
                if(result) {
                    pDialog.dismiss();
                    if (modalidadWS.equalsIgnoreCase("Get")) {
                        GetOrigenDatosFinal();
                    }
                }
            }
            @Override
            protected void onCancelled()
            {
            }
        }
    //endregion

    //region COMPLETADO METODO GetOrigenDatos_Asincronico <-- Obtener cuentas y agrupadores de agencias
        private void GetOrigenDatos() {
            // Runs the two calls one after the other on the worker thread; a failure in the first
            // does not stop the second.
            GetCuentasSP();

            GetAgrupadoresAgenciasSP();
        }
        public void GetCuentasSP()
        {
            String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
            String METHOD_NAME = "GetCuentasSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

            try {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                // Sends the connection number and the user; the identification argument is left
                // null.
                request.addProperty("numeroConexion", _numeroConexion);
                request.addProperty("identificacion", null);
                request.addProperty("usuario", _usuario);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // The dotNet flag makes ksoap2 serialize the request in the form ASP.NET .asmx
                // services expect.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);
                // Blocks until the response arrives, which is why it runs inside doInBackground
                // and not on the UI thread.
                transport.call(SOAP_ACTION, soapEnvelope);

                resultObject = (SoapObject) soapEnvelope.getResponse();

                // One slot per child element of the response. A response with no rows gives an
                // empty array, which the final step reports as a user without an account.
                lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];

                for (int i=0; i < lstCuentas.length; i++) {
                    SoapObject pii = (SoapObject) resultObject.getProperty(i);
                    Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();

                    // Numeric fields are parsed. A bad or missing value throws, is caught below,
                    // and leaves this slot and every later slot null.
                    cuentas.Id = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                    cuentas.Identificacion = pii.getPrimitiveProperty("Identificacion").toString();
                    cuentas.Clave1 = pii.getPrimitiveProperty("Clave1").toString();
                    cuentas.Clave2 = pii.getPrimitiveProperty("Clave2").toString();
                    cuentas.Usuario = pii.getPrimitiveProperty("Usuario").toString();
                    cuentas.Password = pii.getPrimitiveProperty("Password").toString();
                    cuentas.UsuarioActivo = pii.getPrimitiveProperty("UsuarioActivo").toString();
                    cuentas.UsuarioActivoMotivo = pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                    cuentas.MensajeInicial = pii.getPrimitiveProperty("MensajeInicial").toString();
                    cuentas.CuentaNombre = pii.getPrimitiveProperty("CuentaNombre").toString();
                    cuentas.CuentaApellido = pii.getPrimitiveProperty("CuentaApellido").toString();
                    cuentas.DocumentoTipo = pii.getPrimitiveProperty("DocumentoTipo").toString();
                    cuentas.DocumentoNumero = pii.getPrimitiveProperty("DocumentoNumero").toString();
                    cuentas.Email = pii.getPrimitiveProperty("Email").toString();
                    cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                    cuentas.Banco = pii.getPrimitiveProperty("Banco").toString();
                    cuentas.BancoSucursal = Integer.parseInt(pii.getPrimitiveProperty("BancoSucursal").toString());
                    cuentas.BancoNumeroCuenta = pii.getPrimitiveProperty("BancoNumeroCuenta").toString();
                    cuentas.BancoCBU = pii.getPrimitiveProperty("BancoCBU").toString();
                    cuentas.AgrupadorAgencia = pii.getPrimitiveProperty("AgrupadorAgencia").toString();
                    cuentas.BancoCBUAlias = pii.getPrimitiveProperty("BancoCBUAlias").toString();
                    cuentas.BancoTitular = pii.getPrimitiveProperty("BancoTitular").toString();
                    cuentas.BancoCUITCUIL = pii.getPrimitiveProperty("BancoCUITCUIL").toString();
                    cuentas.TerminalId = Integer.parseInt(pii.getPrimitiveProperty("TerminalId").toString());
                    cuentas.Terminal = Integer.parseInt(pii.getPrimitiveProperty("Terminal").toString());
                    cuentas.TerminalNombre = pii.getPrimitiveProperty("TerminalNombre").toString();
                    cuentas.TerminalHabilitadaDeshabilitada = pii.getPrimitiveProperty("TerminalHabilitadaDeshabilitada").toString();
                    cuentas.TerminalTipoUsuario = pii.getPrimitiveProperty("TerminalTipoUsuario").toString();
                    cuentas.TerminalSportTipoDividendo = pii.getPrimitiveProperty("TerminalSportTipoDividendo").toString();
                    lstCuentas[i] = cuentas;
                }

                Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
            } catch (Exception ex) {
                // Only the message is logged; lstCuentas keeps whatever was assigned before the
                // failure.
                Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            }
        }
        public void GetAgrupadoresAgenciasSP() {
            try {
                String SOAP_ACTION = "http://tempuri.org/GetAgrupadoresAgenciasSP";
                String METHOD_NAME = "GetAgrupadoresAgenciasSP";
                String NAMESPACE = "http://tempuri.org/";
                String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty("numeroConexion", _numeroConexion);
                request.addProperty("id", 0);
                request.addProperty("codigo", "");

                // Wraps a non-empty filter in parentheses, e.g. 'A1' is sent as ('A1'). onCreate
                // always adds quotes, so the value is never empty here.
                request.addProperty("agrupadorAgenciaPadreIN", (agrupadorAgenciaPadreIN.isEmpty() ? agrupadorAgenciaPadreIN : "(" + agrupadorAgenciaPadreIN + ")"));
                request.addProperty("orderBy", orderByAgrupadoresAgencias);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);
                transport.call(SOAP_ACTION, soapEnvelope);

                resultObject = (SoapObject) soapEnvelope.getResponse();

                // Sized from the response's child count, as lstCuentas is.
                lstAgrupadoresAgencias = new Clases.GetAgrupadoresAgenciasSP_Result[resultObject.getPropertyCount()];

                for (int i = 0; i < lstAgrupadoresAgencias.length; i++) {
                    SoapObject pii = (SoapObject) resultObject.getProperty(i);
                    Clases.GetAgrupadoresAgenciasSP_Result oAA = new Clases.GetAgrupadoresAgenciasSP_Result();

                    // A parse failure here stops the loop. Entries already filled stay, the rest
                    // are null, and GetOrigenDatosFinal skips the nulls.
                    oAA.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                    oAA.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                    oAA.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();

                    oAA.Activo = pii.getPrimitiveProperty("Activo").toString();
                    oAA.Visualizar = pii.getPrimitiveProperty("Visualizar").toString();
                    oAA.AgrupadorAgenciaPadre = pii.getPrimitiveProperty("AgrupadorAgenciaPadre").toString();
                    oAA.VisualizarResto = pii.getPrimitiveProperty("VisualizarResto").toString();

                    lstAgrupadoresAgencias[i] = oAA;
                }

                Log.i(TAG, LogTAG + "Registros devueltos por (GetAgrupadoresAgenciasSP) -> " + lstAgrupadoresAgencias.length);
            } catch (Exception ex) {
                Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            }
        }

    //endregion

    //region COMPLETADO METODO GetOrigenDatosFinal <-- Procesar datos obtenidos y mostrarlos en las vistas del activity
        private void GetOrigenDatosFinal() {
            // Runs on the UI thread after the task. The account is checked first, and the group
            // list is built only when the first account row exists and its UsuarioActivo is "Si",
            // ignoring case.
            boolean ok = true;

            String mensajeMostrar = "";

            // Reset before reading, so values from an earlier run are not reused.
            usuarioActivo = "";
            usuarioActivoMotivo = "";
            if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null) {
                usuarioActivo = lstCuentas[0].UsuarioActivo;
                usuarioActivoMotivo = lstCuentas[0].UsuarioActivoMotivo;
            }

            //region Verificar que se obtengan las datos
                if (lstCuentas == null || lstCuentas.length == 0 || lstCuentas[0] == null) {
                    ok = false;
                    // An empty array means the service answered with no account. Null, or a null
                    // first entry, means the call failed.
                    mensajeMostrar = (lstCuentas != null && lstCuentas.length == 0) ? getResources().getString(R.string.msgUsuarioSinCuenta) : "Error al obtener los datos de la cuenta";
                }
                else if (!usuarioActivo.equalsIgnoreCase("Si")) {
                    ok = false;
                    // An inactive account shows the reason the service returned.
                    mensajeMostrar = usuarioActivoMotivo;
                }
            //endregion

            if (ok) {
                // Cleared first because the adapter holds this same list object.
                alAgrupadoresAgencias.clear();
                Clases.GetAgrupadoresAgenciasSP_Result oAA;
                // si el WService fallo no hay grupos para copiar
                int cantidadGrupos = (lstAgrupadoresAgencias == null) ? 0 : lstAgrupadoresAgencias.length;
                // Copies each fetched group into a new object, skipping slots that a failed parse
                // left null.
                for (int i=0; i < cantidadGrupos; i++) {
                    if (lstAgrupadoresAgencias[i] == null) continue;
                    oAA = new Clases.GetAgrupadoresAgenciasSP_Result();

                    oAA.IdRegistro = lstAgrupadoresAgencias[i].IdRegistro;
                    oAA.Codigo = lstAgrupadoresAgencias[i].Codigo;
                    oAA.Descripcion = lstAgrupadoresAgencias[i].Descripcion;

                    oAA.Activo = lstAgrupadoresAgencias[i].Activo;
                    oAA.Visualizar = lstAgrupadoresAgencias[i].Visualizar;
                    oAA.AgrupadorAgenciaPadre = lstAgrupadoresAgencias[i].AgrupadorAgenciaPadre;
                    oAA.VisualizarResto = lstAgrupadoresAgencias[i].VisualizarResto;

                    alAgrupadoresAgencias.add(oAA);
                }

                // With no groups a single placeholder row with id 0 is added, so the list is never
                // empty and the click handlers ignore that row.
                if (alAgrupadoresAgencias.size() == 0) {
                    oAA = new Clases.GetAgrupadoresAgenciasSP_Result();

                    oAA.IdRegistro = 0;
                    oAA.Codigo = "";
                    oAA.Descripcion = "*** No hay registros ***";

                    oAA.Activo = "";
                    oAA.Visualizar = "";
                    oAA.AgrupadorAgenciaPadre = "";
                    oAA.VisualizarResto = "";

                    alAgrupadoresAgencias.add(oAA);
                }

                //region Llenar vista ListView
                    LlenarListViewGrupos();

                    // Registered after the adapter is set, so the long-press menu only works on
                    // the filled list.
                    registerForContextMenu(lvVista);
                //endregion
            }
            else {
                // Passing true closes the activity once the message is accepted.
                MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
            }
        }
        private void LlenarListViewGrupos() {
            //region Reinicia la vista y el adaptador
                lvVista = null;
                lvadapter = null;
            //endregion

            //region Identifica el ListView
                lvVista = (ListView) findViewById(R.id.lvVista);
            //endregion

            //region Crea el adaptador
                lvadapter = new ABMGruposAdapter(ABMGruposActivity.this, alAgrupadoresAgencias);
            //endregion

            //region Set The Adapter
                lvVista.setAdapter(lvadapter);
            //endregion

            //region register onClickListener to handle click events on each item
                // set OnItemClickListener so we can be notified on item clicks
                lvVista.setOnItemClickListener(this);
            //endregion
        }
    //endregion

    //region COMPLETADO METODOS PRIVADOS
        private void MessageShow1 (boolean _finActivity, String _msg, String _title, String _buttonPositive) {
            // Builds a non-cancelable dialog with one button. When _finActivity is true the button
            // also finishes the activity, so the user cannot stay on a screen that failed its
            // checks.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                    .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (_finActivity) {
                                finish();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        private void SalirActividad() {
            finish();
        }
        private void SiguienteActividad() {
            // Passes the connection, title and user on to the edit screen, plus the chosen group
            // id.
            Intent frm = new Intent(this, ABMGruposUpdateActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_id", idGrupo);
            startActivity(frm);
            // finish removes this list, so it is not left beneath the edit screen.
            finish();
        }
    //endregion
}
