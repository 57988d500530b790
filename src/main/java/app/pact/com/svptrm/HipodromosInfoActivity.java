/*
 * Shows a list of information items for the _hipodromo received in the extras, dated today. If
 * that value is 0, onCreate hands control to PedirHipodromoActivity and this activity finishes.
 * Otherwise onCreate sets fecha, activo and opcionWS and starts AsyncTarea. On a worker thread,
 * the task fills lstCuentas and lstGetHipodromosInfoSP_Result through two SOAP calls. Back on the
 * UI thread, GetOrigenDatosFinal checks both arrays and either binds the items to the ListView
 * through HipodromosInfoAdapter or shows a dialog that closes the activity. Tapping a row opens a
 * viewer activity chosen by the item's TipoFuenteInfo.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HipodromosInfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * These come from the launching intent's extras. They are sent in the SOAP requests and passed
     * on to the next activity.
     */
    private int _numeroConexion, _hipodromo;
    private String _title, _usuario, _hipodromoDescripcion, activo, fecha;
    private String TAG = "Response";
    /**
     * LogTAG is filled from resources only when a _hipodromo is given. When the activity redirects
     * instead, the lifecycle logs use an empty prefix.
     */
    private String LogTAG = "";
    /**
     * Both arrays are written by the worker thread in doInBackground. They are read on the UI
     * thread in onPostExecute, after the task has finished.
     */
    private Clases.GetCuentasSP_Result[] lstCuentas;
    private Clases.GetHipodromosInfoSP_Result[] lstGetHipodromosInfoSP_Result;
    /**
     * This same list object is handed to HipodromosInfoAdapter. It is cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<Clases.GetHipodromosInfoSP_Result> alGetHipodromosInfoSP_Result = new ArrayList<Clases.GetHipodromosInfoSP_Result>();
    private SoapObject resultObject;
    private String opcionWS = "";
    private ProgressDialog pDialog;
    private ListView lvlista;
    private HipodromosInfoAdapter lvadapter;
    private double saldoCuenta;
    private final Calendar calendar = Calendar.getInstance();
    private Date fechaActual = new Date();
    private int yearFecha = 0;
    private int monthFecha = 0;
    private int dayFecha = 0;
    /**
     * Set by onItemClick from the tapped row and then read by SiguienteActividad("Visor").
     */
    private int idInfo;
    private String descripcion1Info, tipoFuenteInfo, urlInfo;
    private AsyncTarea task;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // getInt returns 0 for a missing key. An intent without _hipodromo therefore takes the
        // PedirHipodromoActivity branch.
        Bundle inIntent = getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _hipodromo = inIntent.getInt("_hipodromo");
        _hipodromoDescripcion = inIntent.getString("_hipodromoDescripcion");

        yearFecha = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the next line adds one. For example, the value 2
        // becomes month 3.
        monthFecha = calendar.get(Calendar.MONTH);
        monthFecha++;
        dayFecha = calendar.get(Calendar.DAY_OF_MONTH);

        setTitle(_title + " - " + Util.formatoFecha_ddMMyyyy.format(fechaActual));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hipodromos_info);

        if (_hipodromo == 0)
        {
            SiguienteActividad("PedirHipodromoActivity");
        }
        else
        {
            LogTAG = getResources().getString(R.string.LogTAG);
            // fecha is the year followed by Util.twoDigits of the month and of the day. It is sent
            // as the fecha parameter of GetHipodromosInfoSP.
            fecha = String.valueOf(yearFecha) + Util.twoDigits(monthFecha) + Util.twoDigits(dayFecha);
            activo = "Si";
            // opcionWS selects the work in both doInBackground and onPostExecute, so it must be
            // set before the task starts.
            opcionWS = "Get";
            progressTask();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, LogTAG + "onStart()");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(TAG, LogTAG + "onStop()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(TAG, LogTAG + "onResume()");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.i(TAG, LogTAG + "nBackPressed()");
        SalirActividad();
    }

    private void progressTask()
    {
        // A new dialog is created for each run. onPreExecute shows it and onPostExecute dismisses
        // it.
        this.pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Runs on the worker thread. Each call catches its own exceptions, so a failed account lookup
     * still lets the info lookup run.
     */
    private void GetOrigenDatos()
    {
        //IR A OBTENER LAS CUENTAS
        GetCuentasSP();

        //IR A OBTENER LA INFORMACION DEL HIPODROMO
        GetHipodromosInfoSP();
    }

    private void GetCuentasSP()
    {
        final String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
        final String METHOD_NAME = "GetCuentasSP";
        final String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        HttpTransportSE transport;

        try
        {
            //IR A ENVIAR LOS PARAMETROS
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            Request.addProperty("identificacion", null);
            Request.addProperty("usuario", _usuario);

            //IR A OBTENER LA RESPUESTA
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the request in the form expected by .NET ASMX
            // services.
            soapEnvelope.dotNet = true; //por defecto esta en false
            soapEnvelope.setOutputSoapObject(Request);
            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //IR A OBTENER LA RESPUESTA
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // The array gets one slot for each child of the response, and each child is read as a
            // SoapObject with named primitive fields. The array is allocated before the loop. If a
            // parse fails partway through, the later slots stay null, which is why
            // GetOrigenDatosFinal also checks lstCuentas[0].
            lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
            for(int i=0;i<lstCuentas.length;i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();
                //IR A GUARDAR LOS REGISTROS
                cuentas.Id=Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                cuentas.Identificacion=pii.getPrimitiveProperty("Identificacion").toString();
                cuentas.Clave1=pii.getPrimitiveProperty("Clave1").toString();
                cuentas.Clave2=pii.getPrimitiveProperty("Clave2").toString();
                cuentas.Usuario=pii.getPrimitiveProperty("Usuario").toString();
                cuentas.Password=pii.getPrimitiveProperty("Password").toString();
                cuentas.UsuarioActivo=pii.getPrimitiveProperty("UsuarioActivo").toString();
                cuentas.UsuarioActivoMotivo=pii.getPrimitiveProperty("UsuarioActivoMotivo").toString();
                cuentas.MensajeInicial=pii.getPrimitiveProperty("MensajeInicial").toString();
                cuentas.CuentaNombre=pii.getPrimitiveProperty("CuentaNombre").toString();
                cuentas.CuentaApellido=pii.getPrimitiveProperty("CuentaApellido").toString();
                cuentas.DocumentoTipo=pii.getPrimitiveProperty("DocumentoTipo").toString();
                cuentas.DocumentoNumero=pii.getPrimitiveProperty("DocumentoNumero").toString();
                cuentas.Email=pii.getPrimitiveProperty("Email").toString();
                cuentas.Saldo= Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());
                lstCuentas[i]=cuentas;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetCuentasSP) -> " + lstCuentas.length);
        }
        catch (Exception ex)
        {
            // Unlike GetHipodromosInfoSP, this catch leaves lstCuentas as it is. It may be null
            // from the start or a partly filled array.
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
        }
    }

    private void GetHipodromosInfoSP()
    {
        final String SOAP_ACTION = "http://tempuri.org/GetHipodromosInfoSP";
        final String METHOD_NAME = "GetHipodromosInfoSP";
        final String NAMESPACE = "http://tempuri.org/";
        String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        HttpTransportSE transport;

        try
        {
            //IR A ENVIAR LOS PARAMETROS
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", _numeroConexion);
            // id and idHipodromo are sent as 0. The filter values are the _hipodromo from the
            // extras, today's fecha, activo "Si" and an empty orderBy.
            Request.addProperty("id", 0);
            Request.addProperty("idHipodromo", 0);
            Request.addProperty("hipodromo", _hipodromo);
            Request.addProperty("fecha", fecha);
            Request.addProperty("activo", activo);
            Request.addProperty("orderBy", "");

            //IR A OBTENER LA RESPUESTA
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; //por defecto esta en false
            soapEnvelope.setOutputSoapObject(Request);
            transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            //IR A OBTENER LA RESPUESTA
            resultObject = (SoapObject) soapEnvelope.getResponse();
            lstGetHipodromosInfoSP_Result = new Clases.GetHipodromosInfoSP_Result[resultObject.getPropertyCount()];
            for(int i=0;i<lstGetHipodromosInfoSP_Result.length;i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetHipodromosInfoSP_Result reg = new Clases.GetHipodromosInfoSP_Result();
                //IR A GUARDAR LOS REGISTROS
                reg.IdInfo=Integer.parseInt(pii.getPrimitiveProperty("IdInfo").toString());
                // FechaInfo must match Util.formatoFecha_yyyyMMdd_HHmmss. If it does not, parse
                // throws, which sends control to the catch that clears the array.
                reg.FechaInfo=Util.formatoFecha_yyyyMMdd_HHmmss.parse(pii.getPrimitiveProperty("FechaInfo").toString());
                reg.Descripcion1Info=pii.getPrimitiveProperty("Descripcion1Info").toString();
                reg.Descripcion2Info=pii.getPrimitiveProperty("Descripcion2Info").toString();
                reg.Descripcion3Info=pii.getPrimitiveProperty("Descripcion3Info").toString();
                reg.TipoFuenteInfo=pii.getPrimitiveProperty("TipoFuenteInfo").toString();
                reg.UrlInfo=pii.getPrimitiveProperty("UrlInfo").toString();
                reg.ActivoInfo=pii.getPrimitiveProperty("ActivoInfo").toString();
                lstGetHipodromosInfoSP_Result[i]=reg;
            }
            Log.i(TAG, LogTAG + "Registros devueltos por (GetHipodromosInfoSP) -> " + lstGetHipodromosInfoSP_Result.length);
        }
        catch (Exception ex)
        {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // On any error the array is set to null. GetOrigenDatosFinal then reports "No hay
            // opciones disponibles" and shows no partial list.
            lstGetHipodromosInfoSP_Result = null;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. Util.ok is reset to true on each call and each
     * failed check clears it. When both checks fail, the later message wins: with no accounts and
     * no info, the dialog says "No hay opciones disponibles".
     */
    private void GetOrigenDatosFinal()
    {
        //DETERMINAR SI SE CONTINUA
        Util.ok = true;

        //DETERMINAR SALDO DE LA CUENTA
        saldoCuenta = 0;
        // The balance is taken from the first account when it exists and defaults to 0.
        if (lstCuentas != null && lstCuentas.length > 0 && lstCuentas[0] != null)
            saldoCuenta = lstCuentas[0].Saldo;

        //DETERMINAR SI EXISTE UNA CUENTA
        if (lstCuentas == null || lstCuentas.length == 0)
        {
            Util.ok = false;
            Util.mensajeMostrar = "Ud. no posee una cuenta en el sistema";
        }

        //DETERMINAR SI HAY OPCIONES CARGADAS
        if (lstGetHipodromosInfoSP_Result == null || lstGetHipodromosInfoSP_Result.length == 0)
        {
            Util.ok = false;
            Util.mensajeMostrar = "No hay opciones disponibles";
        }

        //DETERMINAR SI SE COMTINUA
        if (Util.ok)
        {
            //IR A LLENAR LA INFORMACION DEL HIPODROMO
            alGetHipodromosInfoSP_Result.clear();
            // This loop copies each fetched record field by field into a new object. The copies
            // fill the list that the adapter displays.
            for(int i=0;i<lstGetHipodromosInfoSP_Result.length;i++)
            {
                //IR A GUARDAR LOS REGISTROS
                Clases.GetHipodromosInfoSP_Result reg = new Clases.GetHipodromosInfoSP_Result();
                reg.IdInfo=lstGetHipodromosInfoSP_Result[i].IdInfo;
                reg.FechaInfo=lstGetHipodromosInfoSP_Result[i].FechaInfo;
                reg.Descripcion1Info=lstGetHipodromosInfoSP_Result[i].Descripcion1Info;
                reg.Descripcion2Info=lstGetHipodromosInfoSP_Result[i].Descripcion2Info;
                reg.Descripcion3Info=lstGetHipodromosInfoSP_Result[i].Descripcion3Info;
                reg.TipoFuenteInfo=lstGetHipodromosInfoSP_Result[i].TipoFuenteInfo;
                reg.UrlInfo=lstGetHipodromosInfoSP_Result[i].UrlInfo;
                reg.ActivoInfo=lstGetHipodromosInfoSP_Result[i].ActivoInfo;
                alGetHipodromosInfoSP_Result.add(reg);
            }

            //IR A LLENAR EL LISTVIEW
            LlenarListView();
        }
        else //if !ok
        {
            //IR AL MOSTRAR EL AVISO
            MessageShow1(true, Util.mensajeMostrar, "", getResources().getString(R.string.btnSalir));
        }
    }

    public void LlenarListView()
    {
        //IR A ENLAZAR LOS CONTROLES
        lvlista = null;
        lvadapter = null;
        // lvLista is looked up again on each call and gets a new adapter over the shared list. The
        // click listener is attached before the adapter is set.
        lvlista = (ListView) findViewById(R.id.lvLista);

        //IR A LLAMAR AL ADAPTADOR
        lvadapter = new HipodromosInfoAdapter(this, alGetHipodromosInfoSP_Result);

        //IR A DAR ACCION A LA LISTA
        lvlista.setOnItemClickListener(this);

        //IR A ENVIAR ACCIONES AL ADAPTADOR
        lvlista.setAdapter(lvadapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //IR A OBTENER LOS PARAMETROS
        idInfo = alGetHipodromosInfoSP_Result.get(position).IdInfo;
        descripcion1Info = alGetHipodromosInfoSP_Result.get(position).Descripcion1Info;
        tipoFuenteInfo = alGetHipodromosInfoSP_Result.get(position).TipoFuenteInfo;
        urlInfo = alGetHipodromosInfoSP_Result.get(position).UrlInfo;

        //IR A VER LA INFORMACION
        SiguienteActividad("Visor");
    }

    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive)
    {
        // Because the dialog is not cancelable, only the positive button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();

                        //IR A TERMINAR LA ACTIVIDAD
                        if (_finActivity)
                            SalirActividad();
                    }
                });
        builder.create();
        builder.show();
    }

    private void SalirActividad()
    {
        finish();
    }

    /**
     * Dispatches on a case-insensitive action name. Any other name does nothing.
     */
    private void SiguienteActividad(String _accion_)
    {
        if (_accion_.equalsIgnoreCase("PedirHipodromoActivity"))
        {
            // This passes on the connection, title and user, and names this activity as the
            // _siguienteActividad. finish then removes this activity from the back stack.
            Intent frm = new Intent(this, PedirHipodromoActivity.class);
            frm.putExtra("_numeroConexion", _numeroConexion);
            frm.putExtra("_title", _title);
            frm.putExtra("_usuario", _usuario);
            frm.putExtra("_salirActividad", "");
            frm.putExtra("_siguienteActividad", "HipodromosInfoActivity");
            startActivity(frm);
            finish();
        }
        else if (_accion_.equalsIgnoreCase("Visor"))
        {
            // tipoFuenteInfo must be non-null. PDF opens PdfActivity with source "OnLine", WEB
            // opens ConsideracionesGeneralesActivity, and any other type opens nothing.
            if (tipoFuenteInfo.equalsIgnoreCase("PDF"))
            {
                Intent frm = new Intent(this, PdfActivity.class);
                frm.putExtra("_descripcion", descripcion1Info);
                frm.putExtra("_url", urlInfo);
                frm.putExtra("_source", "OnLine");
                startActivity(frm);
            }
            else if (tipoFuenteInfo.equalsIgnoreCase("WEB"))
            {
                Intent frm = new Intent(this, ConsideracionesGeneralesActivity.class);
                frm.putExtra("_descripcion", descripcion1Info);
                frm.putExtra("_url", urlInfo);
                startActivity(frm);
            }
        }
    }

    /* ***** Clase privada ASYNCTAREA ***** */
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * Runs on the UI thread before the worker starts. It shows a non-cancelable, indeterminate
         * spinner.
         */
        @Override
        protected void onPreExecute()
        {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        /**
         * Runs on a worker thread and always returns true. As a result onPostExecute always
         * proceeds, and a failure shows up only through the state of the arrays.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatos();
            }
            catch(Exception e)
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
            if (result)
            {
                pDialog.dismiss();
                // The UI work happens here rather than in doInBackground because views may only be
                // touched on the UI thread.
                if (opcionWS.equalsIgnoreCase("Get"))
                    GetOrigenDatosFinal();
            }
        }

        @Override
        protected void onCancelled() {}
    }
}
