/*
 * Loads one company's calendar headers for the current day from a SOAP web service and shows them
 * as a list, from which the user can open the detail screen of an active entry. onCreate sets the
 * request parameters and starts AsyncOrigenDatos, which shows a blocking spinner, calls
 * GetCalendario2SP on a background thread, and then runs GetOrigenDatosFinal on the UI thread.
 * GetCalendario2SP fills the shared array lstCalendario2 (null on failure). GetOrigenDatosFinal
 * copies it into alCalendario2, which backs both the adapter and the row-click lookup. A click on
 * a row whose Activo is "Si" starts Calendario2_2InfoTurfActivity with empresa, fecha and the row
 * Id, then closes this screen.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Calendario2InfoTurfActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{

    // globales
    private SoapObject resultObject;
    /**
     * Created in progressTask, shown in onPreExecute and dismissed in onPostExecute, so it stays
     * on screen for the whole request.
     */
    private ProgressDialog pDialog;
    private AsyncOrigenDatos taskGetOrigenDatos;
    /**
     * empresa and fecha are sent as the SOAP parameters and later forwarded as extras;
     * idCalendario keeps -1 until a row is clicked.
     */
    private int empresa      = 0;
    private String fecha     = "";
    private int idCalendario = -1;
    private String activo    = "";


    /**
     * Chooses the branch taken in both doInBackground and onPostExecute; only "Get", compared
     * case-insensitively, triggers any work.
     */
    private String modalidadWS = "";
    /**
     * Written on the background thread; null means the call or the parsing failed, and an empty
     * array means the service returned no records.
     */
    private Clases.GetCalendarioHeaderSP_Result[] lstCalendario2;
    private ListView lvCalendario2;
    private Calendario2InfoTurfAdapter lvadapter;
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * The same list object is handed to the adapter, so a list position is also an index into this
     * list.
     */
    private ArrayList<Clases.GetCalendarioHeaderSP_Result> alCalendario2 = new ArrayList<>();
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    private Date fechaActual = new Date();
    private String refreshedToken = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario2_info_turf);
        simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        // With '.' as decimal and ',' as grouping, 1234.5 formats as "$ 1,234.5"; "##" shows at
        // most two fraction digits and adds no trailing zeros.
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##",simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##",simbolo);
        LogTAG = getResources().getString(R.string.LogTAG);
        Calendar c = Calendar.getInstance();

        empresa = 1;
        // The date is rendered as yyyyMMdd and suffixed with " 00:00:00", giving midnight of the
        // current day in the form the request sends.
        fecha = formatoFecha_yyyyMMdd.format(c.getTime()) + " 00:00:00";

        modalidadWS = "Get";
        // Must run after empresa, fecha and modalidadWS are set, because the background task reads
        // them.
        progressTask();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        inflater.inflate(R.menu.menu_calendario2,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo)  item.getMenuInfo();
        switch (item.getItemId()){
            case R.id.item_contextual_info_dia_calendario:
                return true;
            case R.id.item_contextual_salir:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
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


    @Override
    public void onBackPressed()
    {
        SalirActividad();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String candidate = (String) parent.getItemAtPosition(position);
        // The position indexes alCalendario2 directly because the adapter renders that same list
        // in the same order.
        idCalendario = alCalendario2.get(position).Id;
        activo = alCalendario2.get(position).Activo;
        SiguienteActividad();
    }


    // proceso ...
    private void progressTask()
    {
        pDialog = new ProgressDialog(this);
        taskGetOrigenDatos= new AsyncOrigenDatos();
        // execute runs onPreExecute on the UI thread before doInBackground starts, so pDialog must
        // already exist here.
        taskGetOrigenDatos.execute();
        return;
    }

    private void GetOrigenDatos()
    {
        GetCalendario2SP();
        return;
    }

    public void GetCalendario2SP()
    {
        try
        {
            String SOAP_ACTION = "http://tempuri.org/InfoTurf_DBGetCalendarioHeaderSP";
            String METHOD_NAME = "InfoTurf_DBGetCalendarioHeaderSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceInfoTurf_DB_asmx);
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("empresa", empresa);
            Request.addProperty("fecha",fecha);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the envelope the way .NET web services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // One property of the response per calendar record; a response with no properties
            // yields an empty array.
            lstCalendario2 = new Clases.GetCalendarioHeaderSP_Result[resultObject.getPropertyCount()];

            // 1 - cargo todos los registros del calendario
            int ind = 0;
            for(int i=0; i < lstCalendario2.length ; i++)
            {
                SoapObject pii = (SoapObject)resultObject.getProperty(i);
                Clases.GetCalendarioHeaderSP_Result oDiaCalendario = new Clases.GetCalendarioHeaderSP_Result();
                oDiaCalendario.Id   = Integer.parseInt(pii.getPrimitiveProperty("Id").toString());
                oDiaCalendario.Empresa = Integer.parseInt(pii.getPrimitiveProperty("Empresa").toString());
                // Date fields must match yyyy-MM-dd'T'HH:mm:ss; a parse or number-format failure
                // on any record drops to the catch and discards the whole result.
                oDiaCalendario.FechaCarga = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString());
                oDiaCalendario.Fecha = formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("Fecha").toString());
                oDiaCalendario.Dia = Integer.parseInt(pii.getPrimitiveProperty("Dia").toString());
                oDiaCalendario.Mes = Integer.parseInt(pii.getPrimitiveProperty("Mes").toString());
                oDiaCalendario.Ano = Integer.parseInt(pii.getPrimitiveProperty("Ano").toString());
                oDiaCalendario.LogoItemPathNombre = pii.getPrimitiveProperty("LogoItemPathNombre").toString();
                oDiaCalendario.LogoItemUri = pii.getPrimitiveProperty("LogoItemUri").toString();
                oDiaCalendario.Descripcion1 = pii.getPrimitiveProperty("Descripcion1").toString();
                oDiaCalendario.Descripcion2 = pii.getPrimitiveProperty("Descripcion2").toString();
                oDiaCalendario.Descripcion3 = pii.getPrimitiveProperty("Descripcion3").toString();
                oDiaCalendario.Activo = pii.getPrimitiveProperty("Activo").toString();
                // ind advances in step with i, so each slot is filled in order.
                lstCalendario2[ind] = oDiaCalendario;
                ind = ind + 1;
            }
            Log.i(TAG,LogTAG + "Registros devueltos por (GetCalendario2SP) -> " + lstCalendario2.length);
            Log.i(TAG,LogTAG + "fecha ************************>>>>>>>>>>>>> " + fecha);

        } catch (Exception ex)
        {
            Log.e(TAG, LogTAG + "Error: " + ex.getMessage());
            // Null tells GetOrigenDatosFinal that the load failed.
            lstCalendario2 = null;
        }
        return;
    }

    private void GetOrigenDatosFinal()
    {
        boolean ok = true;
        String mensajeMostrar = "";

        // sin respuesta del servicio o sin registros
        if (lstCalendario2 == null || lstCalendario2.length == 0)
        {
            ok = false;
            mensajeMostrar = getResources().getString(R.string.msgSinMovimientos);
        }
        else
        {
            // Cleared first so a repeated load replaces the rows instead of appending to them.
            alCalendario2.clear();

            // 3 - agrego a mi array de java los registros del servicio
            for(int i=0; i < lstCalendario2.length ; i++)
            {
                // Each record is copied field by field into a new object, so alCalendario2 does
                // not hold the array's instances.
                Clases.GetCalendarioHeaderSP_Result oCalendario2 = new Clases.GetCalendarioHeaderSP_Result();
                oCalendario2.Id = lstCalendario2[i].Id;
                oCalendario2.Empresa = lstCalendario2[i].Empresa;
                oCalendario2.FechaCarga = lstCalendario2[i].FechaCarga;
                oCalendario2.Fecha = lstCalendario2[i].Fecha;
                oCalendario2.Dia = lstCalendario2[i].Dia;
                oCalendario2.Mes = lstCalendario2[i].Mes;
                oCalendario2.Ano = lstCalendario2[i].Ano;
                oCalendario2.LogoItemPathNombre = lstCalendario2[i].LogoItemPathNombre;
                oCalendario2.LogoItemUri = lstCalendario2[i].LogoItemUri;
                oCalendario2.Descripcion1 = lstCalendario2[i].Descripcion1;
                oCalendario2.Descripcion2 = lstCalendario2[i].Descripcion2;
                oCalendario2.Descripcion3 = lstCalendario2[i].Descripcion3;
                oCalendario2.Activo = lstCalendario2[i].Activo;
                alCalendario2.add(oCalendario2);
            }
        }


        if (ok)
        {
            LlenarListViewCalendario2();
            // Must come after LlenarListViewCalendario2, which is where lvCalendario2 is first
            // assigned.
            registerForContextMenu(lvCalendario2);

        }
        else
        {
            // Passing true makes the accept button also finish this screen.
            MessageShow1(true,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
        }

        return;
    }

    private void LlenarListViewCalendario2()
    {
        lvCalendario2 = null;
        lvadapter = null;
        // The fields are rebound on every fill, and a new adapter is created over the current
        // alCalendario2.
        lvCalendario2 = (ListView) findViewById(R.id.lvCalendario2);
        lvadapter = new Calendario2InfoTurfAdapter(this,alCalendario2);
        lvCalendario2.setAdapter(lvadapter);
        lvCalendario2.setOnItemClickListener(this);
        return;
    }

    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean>
    {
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
            // Not cancelable, so the user cannot dismiss the spinner while the request is in
            // flight.
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
            return;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                if (modalidadWS.equalsIgnoreCase("Get"))
                {
                    // Runs off the UI thread; exceptions from the SOAP call are already caught
                    // inside GetCalendario2SP.
                    GetOrigenDatos();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            // Returns true on every path, so onPostExecute always dismisses the dialog and
            // processes whatever lstCalendario2 holds.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (result)
            {
                // Dismissed before the results are processed, because GetOrigenDatosFinal may open
                // an alert dialog.
                pDialog.dismiss();
                if (modalidadWS.equalsIgnoreCase("Get"))
                {
                    GetOrigenDatosFinal();
                }

            }
            return;
        }

        @Override
        protected void onCancelled()
        {

        }

    }



    // mensajes
    private void MessageShow1(final boolean _finActivity,String _msg,String _title,String _buttonPositive)
    {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // After closing the dialog, the activity finishes only when the
                                // caller asked for it.
                                dialog.cancel();
                                if (_finActivity)
                                {
                                    finish();
                                }

                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.show();

        return;
    }


    private void SalirActividad()
    {
        return;
     }

    private void SiguienteActividad()
    {
        // Only the exact text "Si", in any letter case, counts as active; any other value shows a
        // message and keeps this screen open.
        if (!activo.equalsIgnoreCase("Si"))
        {
            String mensajeMostrar = "Este item no está activo";
            MessageShow1(false,mensajeMostrar,"",getResources().getString(R.string.btnContinuar));
        }
        else
        {
            Intent frm = new Intent(this,Calendario2_2InfoTurfActivity.class);
            frm.putExtra("_empresa",empresa);
            frm.putExtra("_fecha",fecha);
            frm.putExtra("_idCalendario",idCalendario);
            startActivity(frm);
            // Finishing removes this list from the back stack, so going back from the next screen
            // does not return here.
            this.finish();
        }

        return;
    }

}
