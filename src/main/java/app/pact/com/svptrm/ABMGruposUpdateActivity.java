/*
 * Edits one group record: it reads the launch extras and the "Parametros" shared preferences,
 * checks that the user type is "Usuario Central", and then runs SOAP calls on an AsyncTask so the
 * network work stays off the UI thread. With a positive _id it loads that record (Get2), fills the
 * form and locks the code field. With _id 0 it loads the groups under the user's parent code (Get)
 * into spgrupo. Saving validates the text fields, picks SetA or SetM and sends everything through
 * svp_00000070_sp. The field opcionWS chooses both the background call and the UI-thread step that
 * follows it, and result arrays carry data between the two.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.pact.com.svptrm.Clases.GetAgrupadoresAgenciasSP_Result;
import app.pact.com.svptrm.Clases.svp_00000070_sp_Result;

/**
 * One listener instance serves all three spinners, which onItemSelected tells apart by view id.
 */
public class ABMGruposUpdateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {

    /**
     * TAG is the log tag for every Log call here; LogTAG is a prefix read from resources in
     * onCreate.
     */
    private String TAG="Response";
    private String LogTAG="";
    private int _numeroConexion;
    private String _title,_usuario,tipoUsuarioParametros="",aa_SupervisoresIN="",aa_TerminalesIN="",agrupadorAgenciaIN="";
    private String idUsuarioString="",entidadInstaladaParametros="",agrupadorAgenciaParametros="",idEntidadInstaladaApostarString="";
    private int _id,idUsuario=0,idEntidadInstaladaApostarParametros=0;
    /**
     * opcionWS holds Get, Get2, SetA or SetM. It is set before each progressTask and read twice by
     * AsyncTarea, once in doInBackground and once in onPostExecute, so it must not change while a
     * task is running.
     */
    private String opcionWS="",mensajeMostrar="";
    /**
     * Both SOAP methods share resultObject, and each call overwrites it.
     */
    private SoapObject resultObject;
    private AsyncTarea task;
    private ProgressDialog pDialog;

    private String[] strActivo, strVisualizar,strGrupo;
    private TextView lbltitulo,lblgrupo;

    private Button btnguardar, btnsalir;
    private EditText txtcodigo,txtdescripcion;
    private Spinner spactivo, spvisualizar, spgrupo;
    private List<String> lstActivo, lstVisualizar;
    /**
     * These are parallel lists: index i in alGrupoCodigo and alGrupoDescripcion is the same group,
     * so both must always be changed together.
     */
    private List<String> alGrupoCodigo = new ArrayList<String>();
    private List<String> alGrupoDescripcion = new ArrayList<String>();
    private ArrayAdapter<String> adapterActivo, adapterVisualizar, adapterGrupo;

    private String nombreActivo, nombreVisualizar, nombreVisualizarResto, nombreGrupoCodigo, nombreGrupoDescripcion;
    /**
     * idRegistroGrupo is 0 for a new group; in edit mode it takes the IdRegistro of the loaded row
     * and is sent as idRegistro on save.
     */
    private int idRegistroGrupo=0;
    private String codigo="",descripcion="",agrupadorAgenciaPadre="",agrupadorAgenciaOrigen="";

    /**
     * Written on the background thread and read in onPostExecute; after any fetch it is non-null
     * because failures leave an empty array.
     */
    private GetAgrupadoresAgenciasSP_Result[] lstAgrupadoresAgencias;
    private svp_00000070_sp_Result[] lstsvp_00000070_sp_Result;
    private int id=0;
    /**
     * agrupadorAgenciaPadreIN holds the parent code in single quotes, e.g. parent ABC gives 'ABC'.
     * sinDatos is the placeholder entry used when the group list is empty.
     */
    private String agrupadorAgenciaPadreIN="", orderByAgrupadoresAgencias="",sinDatos="S/D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry these extras: _id 0 means a new group, and a positive
        // _id means editing that record.
        Bundle inIntent = this.getIntent().getExtras();
        _numeroConexion = inIntent.getInt("_numeroConexion");
        _title = inIntent.getString("_title");
        _usuario = inIntent.getString("_usuario");
        _id=inIntent.getInt("_id");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abmgrupos_update);

        // These replace the shared Util formats on every onCreate, with a comma for decimals and a
        // dot for grouping, so 1234.5 formats as "$ 1.234,50".
        Util.simbolo=new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);

        this.LogTAG=this.getResources().getString(R.string.LogTAG);

        SharedPreferences prefeParametros = getSharedPreferences("Parametros", Context.MODE_PRIVATE);
        this.tipoUsuarioParametros=prefeParametros.getString("TipoUsuario", "");
        aa_SupervisoresIN=prefeParametros.getString("AA_SupervisoresIN", "");
        this.aa_TerminalesIN=prefeParametros.getString("AA_TerminalesIN", "");
        this.idUsuarioString=prefeParametros.getString("IdUsuario", "");
        // The parse is guarded only against an empty string; a non-numeric stored value would
        // throw NumberFormatException here.
        if (!this.idUsuarioString.isEmpty())
            this.idUsuario=Integer.parseInt(this.idUsuarioString);
        this.entidadInstaladaParametros=prefeParametros.getString("EntidadInstalada", "");
        this.agrupadorAgenciaParametros=prefeParametros.getString("AgrupadorAgencia", "");
        this.idEntidadInstaladaApostarString=prefeParametros.getString("IdEntidadInstaladaApostar", "");
        if (!this.idEntidadInstaladaApostarString.isEmpty())
            this.idEntidadInstaladaApostarParametros=Integer.parseInt(this.idEntidadInstaladaApostarString);

        this.lbltitulo = (TextView) findViewById(R.id.lblTitulo);
        this.txtcodigo = (EditText) findViewById(R.id.txtCodigo);
        this.txtdescripcion = (EditText) findViewById(R.id.txtDescripcion);
        this.spactivo = (Spinner) findViewById(R.id.spActivo);
        this.spvisualizar = (Spinner) findViewById(R.id.spVisualizar);
        this.lblgrupo = (TextView) findViewById(R.id.lblGrupo);
        this.spgrupo = (Spinner) findViewById(R.id.spGrupo);
        this.btnguardar = (Button) findViewById(R.id.btnGuardar);
        this.btnsalir = (Button) findViewById(R.id.btnSalir);

        this.lbltitulo.setText("Datos del Grupo");

        //region ComboActivo
        this.spactivo.setOnItemSelectedListener(this);
        // onItemSelected indexes strActivo by spinner position, so the adapter list must keep the
        // same order as the array.
        this.lstActivo = new ArrayList<>();
        this.strActivo = new String[]{"Si","No"};
        Collections.addAll(this.lstActivo, strActivo);
        this.adapterActivo = new ArrayAdapter<String>(this, R.layout.spinner_custom2, lstActivo);
        this.adapterActivo.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        this.spactivo.setAdapter(this.adapterActivo);
        //endregion

        //region ComboVisualizar
        this.spvisualizar.setOnItemSelectedListener(this);
        this.lstVisualizar = new ArrayList<>();
        this.strVisualizar = new String[]{"Si","No"};
        Collections.addAll(this.lstVisualizar, strVisualizar);
        this.adapterVisualizar = new ArrayAdapter<String>(this, R.layout.spinner_custom2, lstVisualizar);
        this.adapterVisualizar.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        this.spvisualizar.setAdapter(this.adapterVisualizar);
        //endregion

        this.spactivo.setEnabled(false);
        this.spvisualizar.setEnabled(false);

        // In edit mode the parent-group picker is hidden, so nombreGrupoCodigo keeps the "" set by
        // ClearVariables.
        if (this._id>0){
            this.lblgrupo.setVisibility(View.GONE);
            this.spgrupo.setVisibility(View.GONE);
        }

        //region Evento Click -> btnGuardar
        this.btnguardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // The text fields are read at click time, so edits made after a load are what gets
            // sent.
            codigo=txtcodigo.getText().toString();
            descripcion=txtdescripcion.getText().toString();
            agrupadorAgenciaPadre=agrupadorAgenciaParametros;
            // In new mode this is the spinner's current code, possibly the sinDatos placeholder,
            // which svp_00000070_spSP sends as "".
            agrupadorAgenciaOrigen=nombreGrupoCodigo;

            boolean ok = true;
            // The code is checked first, so when both fields are empty only the code message is
            // shown.
            if (codigo.isEmpty()){
                ok=false;
                mensajeMostrar="Debe ingresar un C\u00f3digo";
            } else {
                if (descripcion.isEmpty()){
                    ok=false;
                    mensajeMostrar="Debe ingresar una Descripci\u00f3n";
                }
            }

            if (!ok)
                MessageShow1(false,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
            else{
                // The mode comes from the launch _id, not from idRegistroGrupo.
                if (_id>0){
                    opcionWS = "SetM";
                } else {
                    opcionWS = "SetA";
                }

                progressTask();
            }
        }
      });
        //endregion

        //region Evento Click -> btnSalir
        this.btnsalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SalirActividad();
            }
        });
       //endregion

        boolean ok=true;
        if (ok){
            // The comparison ignores case; any other user type gets a dialog that returns to the
            // list, and no load is started.
            if (!this.tipoUsuarioParametros.equalsIgnoreCase("Usuario Central")) {
                ok = false;
                MessageShow1(true, "El usuario no es del tipo 'Usuario Central'", "", getResources().getString(R.string.btnAceptar));
            }
        }

        if (ok){
            // Defaults are reset before loading; in edit mode GetOrigenDatos2Final then overwrites
            // them with the record's values.
            ClearVariables();
            // For example, parent code ABC becomes 'ABC' here and ('ABC') in the request.
            agrupadorAgenciaPadreIN="'"+agrupadorAgenciaParametros+"'";
            // id is sent to GetAgrupadoresAgenciasSP: 0 asks for the group list, and _id asks for
            // that single record.
            if (_id>0){
                id=_id;
                opcionWS="Get2";
            }
            else{
                id=0;
                opcionWS="Get";
            }
            progressTask();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,LogTAG+"onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,LogTAG+"onResume()");
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed finishes this activity, and SalirActividad then starts the list
        // activity again with the session extras.
        super.onBackPressed();
        Log.i(TAG,LogTAG+"onBackPressed()");
        SalirActividad();
    }

    //region Eventos Spinner
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.spActivo) {
            nombreActivo=strActivo[position];
        } else if (viewId == R.id.spVisualizar) {
            nombreVisualizar=strVisualizar[position];
        } else if (viewId == R.id.spGrupo) {
            // Position indexes both parallel lists, keeping the code and description of the chosen
            // group together.
            nombreGrupoCodigo = alGrupoCodigo.get(position);
            nombreGrupoDescripcion = alGrupoDescripcion.get(position);
        }
    }
    //endregion

    public void onNothingSelected(AdapterView<?> parent) {

    }

    //region Funciones
    private void ClearVariables(){
        // Restores new-record defaults in both the fields and the form, with "Si" for both
        // spinners and empty text.
        this.idRegistroGrupo=0;
        this.codigo="";
        this.descripcion="";
        this.nombreActivo="Si";
        this.nombreVisualizar="Si";
        // nombreVisualizarResto is "Si" on every path shown, including edit mode.
        this.nombreVisualizarResto="Si";
        this.nombreGrupoCodigo="";
        this.nombreGrupoDescripcion="";

        this.txtcodigo.setText(this.codigo);
        this.txtdescripcion.setText(this.descripcion);
        // The spinner is positioned by its text through Util.getIndexSpinner, so the default must
        // match an adapter entry.
        this.spactivo.setSelection(Util.getIndexSpinner(this.spactivo,this.nombreActivo));
        this.spvisualizar.setSelection(Util.getIndexSpinner(this.spvisualizar,this.nombreVisualizar));
    }

    /**
     * A fresh ProgressDialog and AsyncTask are made on each call, because an AsyncTask instance
     * can execute only once. pDialog must exist before execute, since onPreExecute uses it.
     */
    private void progressTask(){
        pDialog = new ProgressDialog(this);
        task = new AsyncTarea();
        task.execute();
    }

    /**
     * Both Get and Get2 use the same fetch; they differ in the id set in onCreate and in their
     * post step.
     */
    private void GetOrigenDatos(){
        this.GetAgrupadoresAgenciasSP();
    }

    private void GetOrigenDatos2(){
        this.GetAgrupadoresAgenciasSP();
    }

    /**
     * Runs on the background thread. Any exception is caught and logged, and leaves
     * lstAgrupadoresAgencias empty.
     */
    public void GetAgrupadoresAgenciasSP() {
        try {
            final String SOAP_ACTION = "http://tempuri.org/GetAgrupadoresAgenciasSP";
            final String METHOD_NAME = "GetAgrupadoresAgenciasSP";
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = this.getResources().getString(R.string.url2_ServiceAsmx_asmx);

            // codigo is always sent empty, so the filter comes from id and the parent list.
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", this._numeroConexion);
            Request.addProperty("id", this.id);
            Request.addProperty("codigo", "");
            // An empty value is sent as is; otherwise it is wrapped in parentheses, e.g. 'ABC'
            // becomes ('ABC').
            Request.addProperty("agrupadorAgenciaPadreIN", this.agrupadorAgenciaPadreIN.isEmpty() ? this.agrupadorAgenciaPadreIN : "(" + this.agrupadorAgenciaPadreIN + ")");
            Request.addProperty("orderBy", this.orderByAgrupadoresAgencias);

            // The envelope is SOAP 1.1 with dotNet set, which is the ksoap2 setting for .NET-style
            // services.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.call(SOAP_ACTION, soapEnvelope);

            resultObject = (SoapObject) soapEnvelope.getResponse();

            // Each top-level property of the response is one row, so the array size equals the
            // number of rows returned.
            this.lstAgrupadoresAgencias = new GetAgrupadoresAgenciasSP_Result[resultObject.getPropertyCount()];

            for (int i = 0; i < this.lstAgrupadoresAgencias.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);
                GetAgrupadoresAgenciasSP_Result oAA = new GetAgrupadoresAgenciasSP_Result();

                // A missing or non-numeric field throws, and the catch then discards every row,
                // not just the bad one.
                oAA.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());
                oAA.Codigo = pii.getPrimitiveProperty("Codigo").toString();
                oAA.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
                oAA.Activo = pii.getPrimitiveProperty("Activo").toString();
                oAA.Visualizar = pii.getPrimitiveProperty("Visualizar").toString();
                oAA.AgrupadorAgenciaPadre = pii.getPrimitiveProperty("AgrupadorAgenciaPadre").toString();
                oAA.VisualizarResto = pii.getPrimitiveProperty("VisualizarResto").toString();

                this.lstAgrupadoresAgencias[i] = oAA;
            }

            Log.i(TAG, LogTAG+"Registros devueltos por (GetAgrupadoresAgenciasSP) -> " + this.lstAgrupadoresAgencias.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG+"Error: " + ex.getMessage());
            this.lstAgrupadoresAgencias = new GetAgrupadoresAgenciasSP_Result[0];
        }
    }

    /**
     * Rebuilds the parallel lists from the fetched rows and rebinds the group spinner.
     */
    private void GetOrigenDatosFinal() {
        boolean ok=true;
        int cant=this.lstAgrupadoresAgencias.length;

        if (ok){
            this.alGrupoCodigo.clear();
            this.alGrupoDescripcion.clear();

            for (int i=0;i<this.lstAgrupadoresAgencias.length;i++){
                this.alGrupoCodigo.add(this.lstAgrupadoresAgencias[i].Codigo);
                this.alGrupoDescripcion.add(this.lstAgrupadoresAgencias[i].Descripcion);
            }

            // With zero rows, both lists get one sinDatos entry, so the spinner still has a
            // selectable item and nombreGrupoCodigo gets a value.
            if (this.alGrupoCodigo.size()==0){
                this.alGrupoCodigo.add(this.sinDatos);
                this.alGrupoDescripcion.add(this.sinDatos);
            }

            this.LlenarSpinnerGrupos();
        }
        else
            MessageShow1(true,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
    }

    /**
     * A new adapter is built over alGrupoCodigo, so the spinner shows codes rather than
     * descriptions.
     */
    private void LlenarSpinnerGrupos(){
        this.spgrupo = null;
        this.adapterGrupo = null;

        this.spgrupo = (Spinner) findViewById(R.id.spGrupo);
        this.adapterGrupo = new ArrayAdapter<String>(this, R.layout.spinner_custom2, this.alGrupoCodigo);

        this.adapterGrupo.setDropDownViewResource(R.layout.spinner_custom_dropdown2);
        this.spgrupo.setAdapter(this.adapterGrupo);
        this.spgrupo.setOnItemSelectedListener(this);
    }

    /**
     * Fills the form from the first returned row; with no rows it shows "No hay Grupos" and leaves
     * the activity when the dialog is closed.
     */
    private void GetOrigenDatos2Final() {
        boolean ok=true;

        if (ok){
            if (this.lstAgrupadoresAgencias.length==0) {
                ok=false;
                mensajeMostrar="No hay Grupos";
            }
        }

        if (ok){
            this.idRegistroGrupo=lstAgrupadoresAgencias[0].IdRegistro;
            this.codigo=lstAgrupadoresAgencias[0].Codigo;
            this.descripcion=lstAgrupadoresAgencias[0].Descripcion;
            // The spinners are selected by the row's text values, and nombreActivo and
            // nombreVisualizar are set to the same values so a save sends them back unchanged.
            this.spactivo.setSelection(Util.getIndexSpinner(this.spactivo,this.lstAgrupadoresAgencias[0].Activo));
            this.spvisualizar.setSelection(Util.getIndexSpinner(this.spvisualizar,this.lstAgrupadoresAgencias[0].Visualizar));

            this.txtcodigo.setText(this.codigo);
            this.txtdescripcion.setText(this.descripcion);
            this.nombreActivo =lstAgrupadoresAgencias[0].Activo;
            this.nombreVisualizar =lstAgrupadoresAgencias[0].Visualizar;
            this.nombreVisualizarResto ="Si";

            // The code cannot be edited for an existing record, so saves keep its original code.
            this.txtcodigo.setEnabled(false);
        } else
            MessageShow1(true,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
    }

    /**
     * Sends the whole form to svp_00000070_sp with accion A or M and keeps the returned rows in
     * lstsvp_00000070_sp_Result; on any exception that array is empty.
     */
    public void svp_00000070_spSP(String _accion_) {
        final String SOAP_ACTION = "http://tempuri.org/svp_00000070_sp";
        final String METHOD_NAME = "svp_00000070_sp";
        final String NAMESPACE = "http://tempuri.org/";
        final String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
        // idInstitucion is always sent as 0.
        int idInstitucion=0;

        try {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("numeroConexion", this._numeroConexion);
            Request.addProperty("accion", _accion_);
            Request.addProperty("idRegistro", this.idRegistroGrupo);
            Request.addProperty("codigo", this.codigo);
            Request.addProperty("descripcion", this.descripcion);
            Request.addProperty("activo", this.nombreActivo);
            Request.addProperty("visualizar", this.nombreVisualizar);
            Request.addProperty("agrupadorAgenciaPadre", this.agrupadorAgenciaPadre);
            // The sinDatos placeholder is sent as an empty origin rather than as a real code.
            Request.addProperty("agrupadorAgenciaOrigen", this.agrupadorAgenciaOrigen.equalsIgnoreCase(this.sinDatos)?"":this.agrupadorAgenciaOrigen);
            Request.addProperty("visualizarResto", this.nombreVisualizarResto);
            Request.addProperty("idInstitucion", idInstitucion);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            //Servicio
            transport.call(SOAP_ACTION, soapEnvelope);
            resultObject = (SoapObject) soapEnvelope.getResponse();

            ///Cantidad de iteraciones (Tamaño de la respuesta)
            this.lstsvp_00000070_sp_Result = new svp_00000070_sp_Result[resultObject.getPropertyCount()];

            ////Recorremos el total de la respuesta
            for (int i = 0; i < this.lstsvp_00000070_sp_Result.length; i++) {
                SoapObject pii = (SoapObject) resultObject.getProperty(i);

                svp_00000070_sp_Result reg = new svp_00000070_sp_Result();
                // Each row carries ErrorCode, Error and IdRegistro; a bad value in any row makes
                // the whole result empty through the catch.
                reg.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
                reg.Error = pii.getPrimitiveProperty("Error").toString();
                reg.IdRegistro = Integer.parseInt(pii.getPrimitiveProperty("IdRegistro").toString());

                this.lstsvp_00000070_sp_Result[i] = reg;
            }

            //resultado
            Log.i(TAG, LogTAG+"Registros devueltos por (svp_00000070_sp) -> " + this.lstsvp_00000070_sp_Result.length);
        } catch (Exception ex) {
            Log.e(TAG, LogTAG+"Error: " + ex.getMessage());
            this.lstsvp_00000070_sp_Result = new svp_00000070_sp_Result[0];
        }
    }

    /**
     * An empty result gives a failure message for the action. An ErrorCode of -1 on the first row
     * shows the server's Error text. Anything else counts as success. Failures keep the activity
     * open so the user can retry; success returns to the list.
     */
    private void svp_00000070_spSPFinal(String _accion_) {
        boolean ok=true;

        if (lstsvp_00000070_sp_Result.length==0){
            ok=false;
            if (_accion_.equalsIgnoreCase("A"))
                mensajeMostrar="No se pudieron insertar los datos. Int\u00e9ntelo nuevamente";
            else
            if (_accion_.equalsIgnoreCase("M"))
                mensajeMostrar="No se pudieron actualizar los datos. Int\u00e9ntelo nuevamente";
        } else{
            // Only the first row is checked, and only -1 counts as an error; any other code is
            // treated as success.
            if (this.lstsvp_00000070_sp_Result[0].ErrorCode==-1){
                ok=false;
                mensajeMostrar=this.lstsvp_00000070_sp_Result[0].Error;
            }
        }

        if (ok){
            if (_accion_.equalsIgnoreCase("A"))
                mensajeMostrar="Datos insertados exitosamente";
            else
            if (_accion_.equalsIgnoreCase("M"))
                mensajeMostrar="Datos actualizados exitosamente";

            MessageShow1(true,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
        }
        else
            MessageShow1(false,mensajeMostrar,"",getResources().getString(R.string.btnAceptar));
    }

    /**
     * The dialog cannot be dismissed without pressing its button. When _finActivity is true, that
     * press calls SalirActividad. Every call here passes an empty title.
     */
    private void MessageShow1(final boolean _finActivity, String _msg, String _title, String _buttonPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ABMGruposUpdateActivity.this);

        builder.setMessage(_msg)
                .setCancelable(false)
                .setTitle(_title)
                .setPositiveButton(_buttonPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (_finActivity)
                                    {SalirActividad();}
                            }
                        });

        builder.create();
        builder.show();
    }

    /**
     * Only the connection number, title and user go back to the list activity, not _id. finish
     * removes this screen from the back stack.
     */
    private void SalirActividad() {
        Intent frm = new Intent(ABMGruposUpdateActivity.this, ABMGruposActivity.class);
        frm.putExtra("_numeroConexion", _numeroConexion);
        frm.putExtra("_title", _title);
        frm.putExtra("_usuario", _usuario);
        startActivity(frm);
        finish();
    }

    private void SiguienteActividad(){

    }
    //endregion

    //region AsyncTarea
    private class AsyncTarea extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // The listener does nothing, and the dialog is also set as non-cancelable, so it stays
            // until onPostExecute dismisses it.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                // The network calls run here, off the UI thread. Each called method already
                // catches its own exceptions, so this outer catch only sees errors outside them.
                if (opcionWS.equalsIgnoreCase("Get")){
                    GetOrigenDatos();
                } else if (opcionWS.equalsIgnoreCase("Get2")){
                    GetOrigenDatos2();
                } else if (opcionWS.equalsIgnoreCase("SetA")){
                    svp_00000070_spSP("A");
                } else if (opcionWS.equalsIgnoreCase("SetM")){
                    svp_00000070_spSP("M");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always true, so the post step runs even after a failed call and relies
            // on the empty arrays to report it.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The progress dialog is dismissed before any result dialog is shown, so the two
                // never overlap.
                pDialog.dismiss();

                // The branch uses the same opcionWS values as doInBackground, so each fetch is
                // followed by its matching Final method.
                if (opcionWS.equalsIgnoreCase("Get")){
                    GetOrigenDatosFinal();
                } else if (opcionWS.equalsIgnoreCase("Get2")){
                    GetOrigenDatos2Final();
                } else if (opcionWS.equalsIgnoreCase("SetA")){
                    svp_00000070_spSPFinal("A");
                } else if (opcionWS.equalsIgnoreCase("SetM")){
                    svp_00000070_spSPFinal("M");
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    //endregion
}
