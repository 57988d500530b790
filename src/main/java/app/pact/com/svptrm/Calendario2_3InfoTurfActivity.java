/*
 * Shows the items of one calendar group and opens each item's attachment in a matching viewer
 * screen. onCreate reads company, date, calendar id and group id from the launching intent and
 * starts an AsyncTask. On a background thread the task calls a SOAP service that returns every
 * item for the company and date, and parses the rows into lstCalendario2_3. Back on the UI thread,
 * GetOrigenDatosFinal keeps only the rows of the requested group, binds them to the ListView, and
 * registers it for a context menu. A tap copies the row's fields into activity fields, and
 * SiguienteActividad reads them to choose the viewer; back starts Calendario2_2InfoTurfActivity.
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
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Calendario2_3InfoTurfActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    /**
     * Parses the FechaCarga and Fecha values in the service response, which carry a literal T
     * between the date part and the time part.
     */
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    /**
     * Built in onCreate with '.' as the decimal separator and ',' for grouping, so output does not
     * depend on the device locale.
     */
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;

    private ListView lvCalendario2_3;
    private Calendario2_3InfoTurfAdapter lvadapter;
    private ProgressDialog pDialog;
    private AsyncOrigenDatos taskGetOrigenDatos;

    /**
     * Values from the launching intent's extras, set once in onCreate; _idCalendarioGroup1 is the
     * filter key applied in GetOrigenDatosFinal.
     */
    private int _empresa;
    private String _fecha;
    private int _idCalendario;
    private int _idCalendarioGroup1;

    /**
     * Copies of the last tapped row, filled by onItemClick and read by SiguienteActividad; empresa
     * and fecha are instead copied from _empresa and _fecha in GetCalendario2_3SP and forwarded by
     * SalirActividad.
     */
    private int idCalendarioGroup1=-1;
    private int empresa=0;
    private String fecha="";
    private String descripcion1="";
    private String archivoAdjuntoTipo="";
    private String archivoAdjuntoSource="";
    private String archivoAdjuntoFormat="";
    private String archivoAdjuntoID="";
    private String archivoAdjuntoPathNombre="";
    private String archivoAdjuntoUri="";
    private String activoCalendarioGroup1Items="";

    /**
     * Selects the work the async task does: doInBackground and onPostExecute each act only when it
     * equals "Get", ignoring case.
     */
    private String modalidadWS = "";
    private String TAG = "Response";
    private String LogTAG = "";
    /**
     * Holds only the rows of the selected group, in service order; the adapter shows this same
     * list, so a ListView position is also an index into it.
     */
    private ArrayList<Clases.GetCalendarioGroup1ItemsSP_Result> alCalendario2_3;
    /**
     * Every row the service returned, or null when the call or parsing failed; GetOrigenDatosFinal
     * treats null and empty alike.
     */
    private Clases.GetCalendarioGroup1ItemsSP_Result[] lstCalendario2_3;
    private Date fechaActual = new Date();
    private String refreshedToken = "";

    private SoapObject resultObject;

    /**
     * Icon resources handed to the adapter together with the rows.
     */
    private Integer[] imgId = {
            R.mipmap.ic_pdf_01,
            R.mipmap.ic_pdf_02,
            R.mipmap.ic_audio_01,
            R.mipmap.ic_audio_02,
            R.mipmap.ic_youtube_01,
            R.mipmap.ic_youtube_02,
            R.mipmap.ic_video_01,
            R.mipmap.ic_video_02,
            R.mipmap.ic_fondo_blanco_01,
            R.mipmap.ic_sin_imagen_01,
            R.mipmap.ic_sin_imagen_02,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the next line would then throw; a missing int key reads as 0.
        Bundle inIntent = getIntent().getExtras();
        _empresa = inIntent.getInt("_empresa");
        _fecha = inIntent.getString("_fecha");
        _idCalendario = inIntent.getInt("_idCalendario");
        _idCalendarioGroup1 = inIntent.getInt("_idCalendarioGroup1");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario2_3_info_turf);

        // Created before the task starts so that GetOrigenDatosFinal can clear it and the adapter
        // can be bound to it.
        alCalendario2_3 = new ArrayList<>();

        // With these symbols, 1234567.891 formats as "1,234,567.89" and, with the currency
        // pattern, as "$ 1,234,567.89"; the # digits drop trailing zeros, so 5.50 gives "5.5".
        simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator('.');
        simbolo.setGroupingSeparator(',');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);

        LogTAG = getResources().getString(R.string.LogTAG);

        // Must be set before progressTask, since the task checks it on both threads.
        modalidadWS = "Get";

        progressTask();
    }

    /**
     * Builds the long-press menu for the list, which GetOrigenDatosFinal registers only after rows
     * have been bound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        inflater.inflate(R.menu.menu_calendario2_3, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The exit entry is consumed without further action; any other entry goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.item_contextual_salir:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called at the start of the visible lifetime.
        Log.i(TAG,LogTAG + "onStart() " + this.getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called at the start of the active lifetime.
        Log.i(TAG,LogTAG + "onResume() " + this.getLocalClassName());
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen; SalirActividad then starts the previous
        // calendar screen explicitly, passing it the values it needs.
        super.onBackPressed();
        Log.i(TAG,LogTAG + "onBackPressed() " + this.getLocalClassName());
        SalirActividad();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String nombre = (String) parent.getItemAtPosition(position);

        // Indexes alCalendario2_3 by the tapped position, which is valid because the adapter was
        // built over this same list.
        descripcion1 = alCalendario2_3.get(position).Descripcion1CalendarioGroup1Items;
        archivoAdjuntoTipo = alCalendario2_3.get(position).ArchivoAdjuntoTipoCalendarioGroup1Items;
        archivoAdjuntoSource = alCalendario2_3.get(position).ArchivoAdjuntoSourceCalendarioGroup1Items;
        archivoAdjuntoFormat = alCalendario2_3.get(position).ArchivoAdjuntoFormatCalendarioGroup1Items;
        archivoAdjuntoID = alCalendario2_3.get(position).ArchivoAdjuntoIDCalendarioGroup1Items;
        archivoAdjuntoPathNombre = alCalendario2_3.get(position).ArchivoAdjuntoPathNombreCalendarioGroup1Items;
        archivoAdjuntoUri = alCalendario2_3.get(position).ArchivoAdjuntoUriCalendarioGroup1Items;
        activoCalendarioGroup1Items = alCalendario2_3.get(position).ActivoCalendarioGroup1Items;
        // Called only after every field above is set, because SiguienteActividad decides from
        // these fields and not from the row.
        SiguienteActividad();
    }

    private void progressTask() {
        // The dialog is only created here; onPreExecute configures and shows it, so it must exist
        // before execute is called.
        pDialog = new ProgressDialog(this);
        taskGetOrigenDatos = new AsyncOrigenDatos();
        taskGetOrigenDatos.execute();
    }

    private void GetOrigenDatos() {
        GetCalendario2_3SP();
    }


    /**
     * Runs on the background thread. Only company and date are sent, so the service returns the
     * items of every group for that day and filtering happens later on the UI thread; any failure
     * leaves lstCalendario2_3 null instead of throwing.
     */
    public void GetCalendario2_3SP() {
        try {
            String SOAP_ACTION = "http://tempuri.org/InfoTurf_DBGetCalendarioGroup1ItemsSP";
            String METHOD_NAME = "InfoTurf_DBGetCalendarioGroup1ItemsSP";
            String NAMESPACE = "http://tempuri.org/";
            String URL = getResources().getString(R.string.url2_ServiceInfoTurf_DB_asmx);

            // Copied here so that SalirActividad can forward them; if back is pressed before the
            // task reaches this line they keep their defaults of 0 and "".
            empresa = _empresa;
            fecha = _fecha;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("empresa", empresa);
            Request.addProperty("fecha", fecha);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 encode the request in the form that .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);
            // The response is expected to be a complex object whose child properties are the rows;
            // a primitive response fails this cast and ends in the catch block.
            resultObject = (SoapObject) soapEnvelope.getResponse();
            // The array is sized to the response's child count, so an empty response yields a
            // zero-length array, not null.
            lstCalendario2_3 = new Clases.GetCalendarioGroup1ItemsSP_Result[resultObject.getPropertyCount()];
            for (int i = 0; i < lstCalendario2_3.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                Clases.GetCalendarioGroup1ItemsSP_Result oCalendario2_3 = new Clases.GetCalendarioGroup1ItemsSP_Result();
                // Every field is read by name; a missing property, or an Integer.parseInt or date
                // parse failure, aborts the whole list and not just the one row.
                oCalendario2_3.IdCalendarioHeader = (Integer.parseInt(pii.getPrimitiveProperty("IdCalendarioHeader").toString()));
                oCalendario2_3.Empresa = (Integer.parseInt(pii.getPrimitiveProperty("Empresa").toString()));
                oCalendario2_3.FechaCarga = (formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("FechaCarga").toString()));
                oCalendario2_3.Fecha = (formatoFecha_yyyyMMddTHHmmss.parse(pii.getPrimitiveProperty("Fecha").toString()));
                oCalendario2_3.Dia = (Integer.parseInt(pii.getPrimitiveProperty("Dia").toString()));
                oCalendario2_3.Mes = (Integer.parseInt(pii.getPrimitiveProperty("Mes").toString()));
                oCalendario2_3.Ano = (Integer.parseInt(pii.getPrimitiveProperty("Ano").toString()));
                oCalendario2_3.LogoItemPathNombreCalendarioHeader = (pii.getPrimitiveProperty("LogoItemPathNombreCalendarioHeader").toString());
                oCalendario2_3.LogoItemUriCalendarioHeader = (pii.getPrimitiveProperty("LogoItemUriCalendarioHeader").toString());
                oCalendario2_3.Descripcion1CalendarioHeader = (pii.getPrimitiveProperty("Descripcion1CalendarioHeader").toString());
                oCalendario2_3.Descripcion2CalendarioHeader = (pii.getPrimitiveProperty("Descripcion2CalendarioHeader").toString());
                oCalendario2_3.Descripcion3CalendarioHeader = (pii.getPrimitiveProperty("Descripcion3CalendarioHeader").toString());
                oCalendario2_3.ActivoCalendarioHeader = (pii.getPrimitiveProperty("ActivoCalendarioHeader").toString());
                oCalendario2_3.IdCalendarioGroup1 = (Integer.parseInt(pii.getPrimitiveProperty("IdCalendarioGroup1").toString()));
                oCalendario2_3.GuidCalendarioGroup1 = (pii.getPrimitiveProperty("GuidCalendarioGroup1").toString());
                oCalendario2_3.LogoItemPathNombreCalendarioGroup1 = (pii.getPrimitiveProperty("LogoItemPathNombreCalendarioGroup1").toString());
                oCalendario2_3.LogoItemUriCalendarioGroup1 = (pii.getPrimitiveProperty("LogoItemUriCalendarioGroup1").toString());
                oCalendario2_3.Descripcion1CalendarioGroup1 = (pii.getPrimitiveProperty("Descripcion1CalendarioGroup1").toString());
                oCalendario2_3.Descripcion2CalendarioGroup1 = (pii.getPrimitiveProperty("Descripcion2CalendarioGroup1").toString());
                oCalendario2_3.Descripcion3CalendarioGroup1 = (pii.getPrimitiveProperty("Descripcion3CalendarioGroup1").toString());
                oCalendario2_3.ActivoCalendarioGroup1 = (pii.getPrimitiveProperty("ActivoCalendarioGroup1").toString());
                oCalendario2_3.IdCalendarioGroup1Items = (Integer.parseInt(pii.getPrimitiveProperty("IdCalendarioGroup1Items").toString()));
                oCalendario2_3.GuidCalendarioGroup1Items = (pii.getPrimitiveProperty("GuidCalendarioGroup1Items").toString());
                oCalendario2_3.Descripcion1CalendarioGroup1Items = (pii.getPrimitiveProperty("Descripcion1CalendarioGroup1Items").toString());
                oCalendario2_3.Descripcion2CalendarioGroup1Items = (pii.getPrimitiveProperty("Descripcion2CalendarioGroup1Items").toString());
                oCalendario2_3.Descripcion3CalendarioGroup1Items = (pii.getPrimitiveProperty("Descripcion3CalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoTipoCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoTipoCalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoSourceCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoSourceCalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoFormatCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoFormatCalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoIDCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoIDCalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoPathNombreCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoPathNombreCalendarioGroup1Items").toString());
                oCalendario2_3.ArchivoAdjuntoUriCalendarioGroup1Items = (pii.getPrimitiveProperty("ArchivoAdjuntoUriCalendarioGroup1Items").toString());
                oCalendario2_3.ActivoCalendarioGroup1Items = (pii.getPrimitiveProperty("ActivoCalendarioGroup1Items").toString());

                lstCalendario2_3[i] = oCalendario2_3;
            }

            Log.i(TAG,LogTAG + "Registros devueltos por (GetCalendario2SP) -> " + lstCalendario2_3.length);
            Log.i(TAG,LogTAG + "fecha ************************>>>>>>>>>>>>> " + fecha);
        } catch (Exception ex) {
            Log.e(TAG,LogTAG + "Error: "+ex.getMessage());
            lstCalendario2_3 = null;
        }
    }

    /**
     * Runs on the UI thread after the fetch. A null or empty result shows the no-movements message
     * and closes this screen once it is accepted. A non-empty result with no row in the group
     * binds an empty list and shows no message.
     */
    private void GetOrigenDatosFinal() {
        boolean ok = true;
        String mensajeMostrar = "";
        if (lstCalendario2_3 != null && lstCalendario2_3.length !=0) {

            // Clearing first keeps rows from doubling up if this runs again.
            alCalendario2_3.clear();

            // Keep only the items of the selected group
            for (int i = 0; i < lstCalendario2_3.length; i++) {

                // Example: rows with group ids 3, 5 and 3 and a requested group 3 leave two rows,
                // in their original order.
                if (lstCalendario2_3[i].IdCalendarioGroup1 == _idCalendarioGroup1) {
                    // Each kept row is a new object with its fields copied one by one, so
                    // alCalendario2_3 shares no instances with lstCalendario2_3.
                    Clases.GetCalendarioGroup1ItemsSP_Result oCalendario2_3 = new Clases.GetCalendarioGroup1ItemsSP_Result();
                    oCalendario2_3.IdCalendarioHeader = lstCalendario2_3[i].IdCalendarioHeader;
                    oCalendario2_3.Empresa = lstCalendario2_3[i].Empresa;
                    oCalendario2_3.FechaCarga = lstCalendario2_3[i].FechaCarga;
                    oCalendario2_3.Fecha = lstCalendario2_3[i].Fecha;
                    oCalendario2_3.Dia = lstCalendario2_3[i].Dia;
                    oCalendario2_3.Mes = lstCalendario2_3[i].Mes;
                    oCalendario2_3.Ano = lstCalendario2_3[i].Ano;
                    oCalendario2_3.LogoItemPathNombreCalendarioHeader = lstCalendario2_3[i].LogoItemPathNombreCalendarioHeader;
                    oCalendario2_3.LogoItemUriCalendarioHeader = lstCalendario2_3[i].LogoItemUriCalendarioHeader;
                    oCalendario2_3.Descripcion1CalendarioHeader = lstCalendario2_3[i].Descripcion1CalendarioHeader;
                    oCalendario2_3.Descripcion2CalendarioHeader = lstCalendario2_3[i].Descripcion2CalendarioHeader;
                    oCalendario2_3.Descripcion3CalendarioHeader = lstCalendario2_3[i].Descripcion3CalendarioHeader;
                    oCalendario2_3.ActivoCalendarioHeader = lstCalendario2_3[i].ActivoCalendarioHeader;
                    oCalendario2_3.IdCalendarioGroup1 = lstCalendario2_3[i].IdCalendarioGroup1;
                    oCalendario2_3.GuidCalendarioGroup1 = lstCalendario2_3[i].GuidCalendarioGroup1;
                    oCalendario2_3.LogoItemPathNombreCalendarioGroup1 = lstCalendario2_3[i].LogoItemPathNombreCalendarioGroup1;
                    oCalendario2_3.LogoItemUriCalendarioGroup1 = lstCalendario2_3[i].LogoItemUriCalendarioGroup1;
                    oCalendario2_3.Descripcion1CalendarioGroup1 = lstCalendario2_3[i].Descripcion1CalendarioGroup1;
                    oCalendario2_3.Descripcion2CalendarioGroup1 = lstCalendario2_3[i].Descripcion2CalendarioGroup1;
                    oCalendario2_3.Descripcion3CalendarioGroup1 = lstCalendario2_3[i].Descripcion3CalendarioGroup1;
                    oCalendario2_3.ActivoCalendarioGroup1 = lstCalendario2_3[i].ActivoCalendarioGroup1;
                    oCalendario2_3.IdCalendarioGroup1Items = lstCalendario2_3[i].IdCalendarioGroup1Items;
                    oCalendario2_3.GuidCalendarioGroup1Items = lstCalendario2_3[i].GuidCalendarioGroup1Items;
                    oCalendario2_3.Descripcion1CalendarioGroup1Items = lstCalendario2_3[i].Descripcion1CalendarioGroup1Items;
                    oCalendario2_3.Descripcion2CalendarioGroup1Items = lstCalendario2_3[i].Descripcion2CalendarioGroup1Items;
                    oCalendario2_3.Descripcion3CalendarioGroup1Items = lstCalendario2_3[i].Descripcion3CalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoTipoCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoTipoCalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoSourceCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoSourceCalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoFormatCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoFormatCalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoIDCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoIDCalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoPathNombreCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoPathNombreCalendarioGroup1Items;
                    oCalendario2_3.ArchivoAdjuntoUriCalendarioGroup1Items = lstCalendario2_3[i].ArchivoAdjuntoUriCalendarioGroup1Items;
                    oCalendario2_3.ActivoCalendarioGroup1Items = lstCalendario2_3[i].ActivoCalendarioGroup1Items;

                    alCalendario2_3.add(oCalendario2_3);
                }
            }
        }
        else
        {
            ok = false;
            mensajeMostrar=getResources().getString(R.string.msgSinMovimientos);
        }
        if (ok) {
            LlenarListViewCalendario2();
            // Must come after LlenarListViewCalendario2, because lvCalendario2_3 is null until
            // that method looks it up.
            registerForContextMenu(lvCalendario2_3);
        } else {
            MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
        }

    }

    /**
     * Looks up the ListView and binds a new adapter over alCalendario2_3, with this activity as
     * the tap listener that leads to onItemClick.
     */
    private void LlenarListViewCalendario2() {
        lvCalendario2_3 = null;
        lvadapter = null;
        lvCalendario2_3 = (ListView) findViewById(R.id.lvCalendario2_3);
        lvadapter = new Calendario2_3InfoTurfAdapter(this, alCalendario2_3, imgId);
        lvCalendario2_3.setAdapter(lvadapter);
        lvCalendario2_3.setOnItemClickListener(this);
    }

    /**
     * Shows a dialog that cannot be dismissed except with its button; when _finActivity is true,
     * pressing the button also finishes this screen.
     */
    private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg).setCancelable(false).setTitle(_title)
                .setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                        if(_finActivity){
                            Calendario2_3InfoTurfActivity.this.finish();
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Uses empresa and fecha, the copies made in GetCalendario2_3SP, together with the original
     * calendar id, so the previous screen can reload the same day.
     */
    private void SalirActividad(){
        Intent frm = new Intent(this, Calendario2_2InfoTurfActivity.class);
        frm.putExtra("_empresa", empresa);
        frm.putExtra("_fecha", fecha);
        frm.putExtra("_idCalendario", _idCalendario);
        startActivity(frm);
        finish();
    }

    /**
     * Opens the viewer that matches the tapped row. A row counts as active only when its flag
     * equals "Si", ignoring case; otherwise a message is shown and the screen stays open.
     */
    private void SiguienteActividad() {

        if (!activoCalendarioGroup1Items.equalsIgnoreCase("Si"))
        {

            String mensajeMostrar = "Este item no está activo";
            MessageShow1(false, mensajeMostrar, "", getResources().getString(R.string.btnContinuar));
        }
        else {

            // Types are compared ignoring case; a type other than PDF, WEB, VIDEO or AUDIO starts
            // nothing. This screen is not finished, so back from a viewer returns here.
            if (archivoAdjuntoTipo.equalsIgnoreCase("PDF")) {
                Intent frm = new Intent(this, PdfActivity.class);
                frm.putExtra("_descripcion", descripcion1);
                frm.putExtra("_url", archivoAdjuntoUri);
                // Tells the PDF viewer that the document comes from the URL and not from a local
                // file.
                frm.putExtra("_source", "OnLine");
                startActivity(frm);
            } else {
                if (archivoAdjuntoTipo.equalsIgnoreCase("WEB")) {
                    Intent frm = new Intent(this, ConsideracionesGeneralesActivity.class);
                    frm.putExtra("_descripcion", descripcion1);
                    frm.putExtra("_url", archivoAdjuntoUri);
                    startActivity(frm);
                } else {
                    if (archivoAdjuntoTipo.equalsIgnoreCase("VIDEO")) {
                        // YouTube sources also pass the attachment id as the video code, while
                        // other video sources get only the URL.
                        if (archivoAdjuntoSource.equalsIgnoreCase("YOUTUBE")) {
                            Intent frm = new Intent(this, Video2Activity.class);
                            frm.putExtra("_descripcion", descripcion1);
                            frm.putExtra("_url", archivoAdjuntoUri);
                            frm.putExtra("_videoCode", archivoAdjuntoID);
                            startActivity(frm);
                        } else {
                            Intent frm = new Intent(this, VideoActivity.class);
                            frm.putExtra("_descripcion", descripcion1);
                            frm.putExtra("_url", archivoAdjuntoUri);
                            startActivity(frm);
                        }
                    } else {
                        if (archivoAdjuntoTipo.equalsIgnoreCase("AUDIO")) {
                            Intent frm = new Intent(this, AudioActivity.class);
                            frm.putExtra("_descripcion", descripcion1);
                            frm.putExtra("_url", archivoAdjuntoUri);
                            startActivity(frm);
                        }
                    }
                }
            }
        }
    }



    /**
     * Runs the fetch off the UI thread and the list binding back on it, with a blocking spinner
     * shown in between. It depends on pDialog having been created by progressTask before execute.
     */
    private class AsyncOrigenDatos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The empty listener is harmless, since setCancelable(false) below keeps the user from
            // cancelling the dialog.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            // Shown before the network call starts and dismissed in onPostExecute, which blocks
            // taps on the screen while the request runs.
            pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    // Exceptions from the fetch are already handled inside GetCalendario2_3SP;
                    // this catch covers anything that escapes from it.
                    GetOrigenDatos();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true, so onPostExecute always dismisses the dialog; success or failure is
            // judged from lstCalendario2_3, not from this value.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                pDialog.dismiss();
                // The same mode check as in doInBackground, so results are processed only for the
                // work that was actually done.
                if (modalidadWS.equalsIgnoreCase("Get")) {
                    GetOrigenDatosFinal();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

    }



}
