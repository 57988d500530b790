/*
 * Lets the user pick a racetrack, loaded from a SOAP web service, and then opens the screen named
 * by the caller. onCreate reads the intent extras, wires fifteen buttons and starts
 * AsyncGetOrigenDatos. That task calls GetDatosSP, and GetCuentasSP when cargarCuenta is set, on a
 * background thread, then hands off to GetOrigenDatosFinal on the UI thread. GetOrigenDatosFinal
 * checks the results, keeps the rows whose hipodromo passes the Util.aAH filter and fills one
 * button per kept row. One kept row is chosen automatically; several start a 20-second timer that
 * reloads the list until the user taps a button, which makes SiguienteActividad start the next
 * activity with the chosen hipodromo.
 */
package app.pact.com.svptrm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PedirHipodromoActivity extends AppCompatActivity {
	private int _numeroConexion;
	private String _title;
	private String _usuario;
	private String _salirActividad;
	private String _siguienteActividad;

	private TextView lbltitulo;
	private Button btnhipodromo1, btnhipodromo2, btnhipodromo3, btnhipodromo4, btnhipodromo5, btnhipodromo6, btnhipodromo7, btnhipodromo8;
	private Button btnhipodromo9, btnhipodromo10, btnhipodromo11, btnhipodromo12, btnhipodromo13, btnhipodromo14, btnhipodromo15;
	private Button btnsalir;
	private DecimalFormat formatoDecimalSinMoneda, formatoDecimalConMoneda;
	private DecimalFormatSymbols simbolo;
	/**
	 * Filled by GetDatosSP on the background thread. It is set to null when the call or the
	 * parsing fails, and GetOrigenDatosFinal treats that the same as an empty list.
	 */
	private Clases.GetDatosSP_Result[] lstDatos;
	private Clases.GetHipodromosSP_Result[] lstHipodromos;
	private Clases.GetCuentasSP_Result[] lstCuentas;
	private Clases.GetCaballosReunionSP_Result[] lstCaballosReunion;
	/**
	 * Sent as the request value in GetDatosSP, reused as a loop variable while the buttons are
	 * built, and finally set to the chosen row's code before SiguienteActividad passes it on.
	 */
	private int hipodromo = 0;
	private String hipodromoDescripcion = "";
	private int carreraActual = 0;
	private int cantidadCarreras = 0;
	private String estadoCarrera = "";
	/**
	 * Counts the rows kept by the filter in the current rebuild. Its value 1 to 15 picks the
	 * button that shows the row.
	 */
	private int pos=0;
	private ProgressDialog pDialog;
	/**
	 * Written by both SOAP calls. Each call reads it right after its own request, so it holds only
	 * the latest response.
	 */
	private SoapObject resultObject;
	private AsyncGetOrigenDatos taskGetOrigenDatos;
	private String TAG="Response";
	/**
	 * Loaded from a string resource in onCreate and put in front of every log message.
	 */
	private String LogTAG="";
	/**
	 * Chosen before each load. GetOrigenDatos uses them to pick the web calls, and
	 * GetOrigenDatosFinal uses them to pick which results to check.
	 */
	private boolean cargarCuenta, cargarDatos;
	/**
	 * Kept rows in button order: index n holds the row shown on button n+1. The click listeners
	 * rely on this order.
	 */
	private ArrayList<Clases.GetDatosSP_Result> aHipodromos = new ArrayList<Clases.GetDatosSP_Result>();
	private String estadoHipodromo="";
	private int validate = 0;
	private double saldoCuenta=0;
	/**
	 * Non-null only while a reload countdown is pending. Every path that leaves the screen cancels
	 * it and sets it to null, so onFinish cannot start a load afterwards.
	 */
	private CountDownTimer contadorTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller must supply these extras. _siguienteActividad is later compared against
		// activity names in SiguienteActividad, so it must not be null.
		Bundle inIntent = getIntent().getExtras();
		_numeroConexion = inIntent.getInt("_numeroConexion");
		_title = inIntent.getString("_title");
		_usuario = inIntent.getString("_usuario");
		_salirActividad = inIntent.getString("_salirActividad");
		_siguienteActividad = inIntent.getString("_siguienteActividad");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedir_hipodromo);

		LogTAG = getResources().getString(R.string.LogTAG);

		lbltitulo = (TextView) findViewById(R.id.lblTitulo);
		btnhipodromo1 = (Button) findViewById(R.id.btnHipodromo1);
		btnhipodromo2 = (Button) findViewById(R.id.btnHipodromo2);
		btnhipodromo3 = (Button) findViewById(R.id.btnHipodromo3);
		btnhipodromo4 = (Button) findViewById(R.id.btnHipodromo4);
		btnhipodromo5 = (Button) findViewById(R.id.btnHipodromo5);
		btnhipodromo6 = (Button) findViewById(R.id.btnHipodromo6);
		btnhipodromo7 = (Button) findViewById(R.id.btnHipodromo7);
		btnhipodromo8 = (Button) findViewById(R.id.btnHipodromo8);
		btnhipodromo9 = (Button) findViewById(R.id.btnHipodromo9);
		btnhipodromo10 = (Button) findViewById(R.id.btnHipodromo10);
		btnhipodromo11 = (Button) findViewById(R.id.btnHipodromo11);
		btnhipodromo12 = (Button) findViewById(R.id.btnHipodromo12);
		btnhipodromo13 = (Button) findViewById(R.id.btnHipodromo13);
		btnhipodromo14 = (Button) findViewById(R.id.btnHipodromo14);
		btnhipodromo15 = (Button) findViewById(R.id.btnHipodromo15);

		lbltitulo.setText("Hipódromos");
		// Button n reads aHipodromos index n-1. It copies that row's code, short description and
		// race counters into the selection fields, then continues. A button is only made visible
		// after its row has been added, so a visible button always has a matching row.
		btnhipodromo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(0).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(0).DescripcionCorta;
				carreraActual = aHipodromos.get(0).CarreraActual;
				cantidadCarreras = aHipodromos.get(0).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(1).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(1).DescripcionCorta;
				carreraActual = aHipodromos.get(1).CarreraActual;
				cantidadCarreras = aHipodromos.get(1).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(2).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(2).DescripcionCorta;
				carreraActual = aHipodromos.get(2).CarreraActual;
				cantidadCarreras = aHipodromos.get(2).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(3).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(3).DescripcionCorta;
				carreraActual = aHipodromos.get(3).CarreraActual;
				cantidadCarreras = aHipodromos.get(3).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(4).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(4).DescripcionCorta;
				carreraActual = aHipodromos.get(4).CarreraActual;
				cantidadCarreras = aHipodromos.get(4).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(5).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(5).DescripcionCorta;
				carreraActual = aHipodromos.get(5).CarreraActual;
				cantidadCarreras = aHipodromos.get(5).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(6).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(6).DescripcionCorta;
				carreraActual = aHipodromos.get(6).CarreraActual;
				cantidadCarreras = aHipodromos.get(6).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(7).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(7).DescripcionCorta;
				carreraActual = aHipodromos.get(7).CarreraActual;
				cantidadCarreras = aHipodromos.get(7).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(8).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(8).DescripcionCorta;
				carreraActual = aHipodromos.get(8).CarreraActual;
				cantidadCarreras = aHipodromos.get(8).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(9).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(9).DescripcionCorta;
				carreraActual = aHipodromos.get(9).CarreraActual;
				cantidadCarreras = aHipodromos.get(9).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(10).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(10).DescripcionCorta;
				carreraActual = aHipodromos.get(10).CarreraActual;
				cantidadCarreras = aHipodromos.get(10).CantidadCarreras;
				SiguienteActividad();
			}
		});

		btnhipodromo12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(11).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(11).DescripcionCorta;
				carreraActual = aHipodromos.get(11).CarreraActual;
				cantidadCarreras = aHipodromos.get(11).CantidadCarreras;
				SiguienteActividad();
			}
		});
		btnhipodromo13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(12).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(12).DescripcionCorta;
				carreraActual = aHipodromos.get(12).CarreraActual;
				cantidadCarreras = aHipodromos.get(12).CantidadCarreras;
				SiguienteActividad();
			}
		});
		btnhipodromo14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(13).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(13).DescripcionCorta;
				carreraActual = aHipodromos.get(13).CarreraActual;
				cantidadCarreras = aHipodromos.get(13).CantidadCarreras;
				SiguienteActividad();
			}
		});
		btnhipodromo15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hipodromo = aHipodromos.get(14).Hipodromo;
				hipodromoDescripcion = aHipodromos.get(14).DescripcionCorta;
				carreraActual = aHipodromos.get(14).CarreraActual;
				cantidadCarreras = aHipodromos.get(14).CantidadCarreras;
				SiguienteActividad();
			}
		});

		// GET DATOS SP
		cargarDatos = true;
		// The first load asks only for the racetrack list. The account query and its balance check
		// stay off here, and the timer reload keeps them off too.
		cargarCuenta = false;
		progressTask("GetOrigenDatos");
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
	protected void onDestroy(){
		// Stops a pending countdown so its onFinish cannot start a network task after the activity
		// is gone.
		if (contadorTimer != null) {
			contadorTimer.cancel();
			contadorTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// SalirActividad already calls finish and cancels the timer, and the default back handling
		// then runs as well.
		SalirActividad();
		super.onBackPressed();
		Log.i(TAG, LogTAG + "onBackPressed()");
	}

	/**
	 * A new ProgressDialog is made for every load because onPreExecute sets up and shows pDialog.
	 * Only the name GetOrigenDatos starts a task; any other name creates the dialog and does
	 * nothing more.
	 */
	private void progressTask(String _whoTask){
		pDialog = new ProgressDialog(this);

		if (_whoTask.equalsIgnoreCase("GetOrigenDatos")) {
			taskGetOrigenDatos = new AsyncGetOrigenDatos();
			taskGetOrigenDatos.execute((Void)null);
		}
	}

	/**
	 * onPreExecute runs on the UI thread and shows a spinner that cannot be dismissed.
	 * doInBackground does the network work off that thread. onPostExecute closes the spinner and
	 * applies the results.
	 */
	private class AsyncGetOrigenDatos extends AsyncTask<Void, Integer, Boolean> {
		protected void onPreExecute() {
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {}
			});
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(true);
			pDialog.setMessage(getResources().getString(R.string.msgConexionWS));
			pDialog.show();
		}

		protected Boolean doInBackground(Void... params) {
			try {
				GetOrigenDatos();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always true, so onPostExecute always runs GetOrigenDatosFinal.
			// Failures reach it only as null or empty result arrays, never as a false result.
			return true;
		}

		protected void onProgressUpdate(Integer... values) {}

		protected void onPostExecute(Boolean result) {
			if (result) {
				pDialog.dismiss();
				GetOrigenDatosFinal();
			}
		}

		protected void onCancelled() {}
	}

	/**
	 * Runs on the background thread. The flags set before progressTask decide which calls run, and
	 * both can run in one load.
	 */
	public void GetOrigenDatos() {
		if (cargarDatos) GetDatosSP();
		if (cargarCuenta) GetCuentasSP();
	}

	public void GetDatosSP() {
		try {
			String SOAP_ACTION = "http://tempuri.org/GetDatosSP";
			String METHOD_NAME = "GetDatosSP";
			String NAMESPACE = "http://tempuri.org/";
			String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);

			// These three fields are set here and sent as request values. The loop below declares
			// a local called hipodromo, so the field still holds 0 when the method returns.
			hipodromo = 0;
			estadoHipodromo = "Habilitado";
			validate = 1;

			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			Request.addProperty("numeroConexion", _numeroConexion);
			Request.addProperty("hipodromo", hipodromo);
			Request.addProperty("estadoHipodromo", estadoHipodromo);
			Request.addProperty("validate", validate);
			Request.addProperty("idEvento", 0);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the envelope in the style that .NET ASMX services expect.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(Request);
			HttpTransportSE transport = new HttpTransportSE(URL);
			transport.call(SOAP_ACTION, soapEnvelope);
			resultObject = (SoapObject) soapEnvelope.getResponse();

			// Both arrays take their size from the number of child elements in the response. Zero
			// children gives empty arrays, which GetOrigenDatosFinal reports as no racetrack
			// enabled.
			lstDatos = new Clases.GetDatosSP_Result[resultObject.getPropertyCount()];
			lstHipodromos = new Clases.GetHipodromosSP_Result[resultObject.getPropertyCount()];

			for (int i = 0; i < lstDatos.length; i++) {
				SoapObject pii = (SoapObject) resultObject.getProperty(i);

				Clases.GetDatosSP_Result datos = new Clases.GetDatosSP_Result();
				// Every numeric field goes through Integer.parseInt. A missing or non-numeric
				// value throws, and the catch below then discards the whole batch, not just that
				// row.
				datos.ErrorCode = Integer.parseInt(pii.getPrimitiveProperty("ErrorCode").toString());
				datos.Error = pii.getPrimitiveProperty("Error").toString();
				datos.IdDatos = Integer.parseInt(pii.getPrimitiveProperty("IdDatos").toString());
				datos.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
				datos.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
				datos.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
				datos.CantidadCarreras = Integer.parseInt(pii.getPrimitiveProperty("CantidadCarreras").toString());
				datos.CarreraActual = Integer.parseInt(pii.getPrimitiveProperty("CarreraActual").toString());
				datos.EstadoCarrera = pii.getPrimitiveProperty("EstadoCarrera").toString();

				lstDatos[i] = datos;

				// A second record is built from the same element, with Id set to 0 and empty
				// dividend fields. This class does not read lstHipodromos again.
				Clases.GetHipodromosSP_Result hipodromo = new Clases.GetHipodromosSP_Result();
				hipodromo.Id = 0;
				hipodromo.Hipodromo = Integer.parseInt(pii.getPrimitiveProperty("Hipodromo").toString());
				hipodromo.Descripcion = pii.getPrimitiveProperty("Descripcion").toString();
				hipodromo.DescripcionCorta = pii.getPrimitiveProperty("DescripcionCorta").toString();
				hipodromo.DividendosOperar = "";
				hipodromo.DividendosTipo = "";

				lstHipodromos[i] = hipodromo;
			}
			Log.i(TAG, LogTAG+"Registros devueltos por (GetDatosSP) -> "+lstDatos.length);
		} catch (Exception ex) {
			// Setting lstDatos to null tells GetOrigenDatosFinal that the load failed, even if an
			// earlier load had filled it.
			lstDatos = null;
			Log.e(TAG, LogTAG+"Error: "+ ex.getMessage());
		}
	}

	public void GetCuentasSP() {
		String SOAP_ACTION = "http://tempuri.org/GetCuentasSP";
		String METHOD_NAME = "GetCuentasSP";
		String NAMESPACE = "http://tempuri.org/";
		String URL = getResources().getString(R.string.url2_ServiceAsmx_asmx);
		try {
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			Request.addProperty("numeroConexion", _numeroConexion);
			// The account is looked up by _usuario alone; identificacion is sent as null.
			Request.addProperty("identificacion", null);
			Request.addProperty("usuario", _usuario);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(Request);
			HttpTransportSE transport = new HttpTransportSE(URL);
			transport.call(SOAP_ACTION, soapEnvelope);
			resultObject = (SoapObject) soapEnvelope.getResponse();

			lstCuentas = new Clases.GetCuentasSP_Result[resultObject.getPropertyCount()];
			for (int i = 0; i < lstCuentas.length; i++) {
				SoapObject pii = (SoapObject) resultObject.getProperty(i);

				Clases.GetCuentasSP_Result cuentas = new Clases.GetCuentasSP_Result();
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
				// Double.parseDouble expects a '.' decimal separator whatever the device locale
				// is.
				cuentas.Saldo = Double.parseDouble(pii.getPrimitiveProperty("Saldo").toString());

				lstCuentas[i] = cuentas;
			}
			Log.i(TAG, LogTAG+"Registros devueltos por (GetCuentasSP) -> "+lstCuentas.length);
		} catch (Exception ex) {
			// Unlike GetDatosSP, this only logs the error, so lstCuentas keeps whatever it held
			// before the failed call.
			Log.e(TAG, LogTAG+"Error: "+ ex.getMessage());
		}
	}

	/**
	 * Runs on the UI thread after each load. It first decides whether the results allow a choice
	 * and which message to show if not. The account check runs second, so its message replaces the
	 * racetrack message when both fail. After that it either rebuilds the buttons or shows the
	 * message and leaves the screen.
	 */
	private void GetOrigenDatosFinal() {
		boolean ok = true;
		String mensajeMostrar = "";

		if (cargarDatos) {
			// lstDatos stays null when the service call failed
			if (lstDatos == null || lstDatos.length == 0) {
				ok = false;
				mensajeMostrar = "No hay hipódromo habilitado";
			} else {
				// Only the first row's ErrorCode is checked. When it is 1, that row's Error text
				// is shown and no buttons are built.
				if (lstDatos[0].ErrorCode == 1) {
					ok = false;
					mensajeMostrar = lstDatos[0].Error;
				}
			}
		}
		if (cargarCuenta) {
			saldoCuenta = 0;
			// The balance is taken from the first account only. For example, a first account with
			// Saldo 0 passes the count check but fails the test saldoCuenta <= 0.
			if (lstCuentas.length > 0) {
				saldoCuenta = lstCuentas[0].Saldo;
			}
			if (lstCuentas.length == 0) {
				ok = false;
				mensajeMostrar = "Ud. no posee una cuenta en el sistema";
			} else {
				if (saldoCuenta <= 0) {
					ok = false;
					mensajeMostrar = "Saldo insuficiente para apostar. (Sal: "+formatoDecimalConMoneda.format(saldoCuenta)+")";
				}
			}
		}
		if (ok) {
			// This also runs on every timer reload. The list, counter and buttons are reset first
			// so that rows dropped by the server do not keep a stale button.
			pos = 0;
			aHipodromos.clear();
			hipodromo = 0;
			hipodromoDescripcion = "";
			btnhipodromo1.setVisibility(Button.GONE);
			btnhipodromo2.setVisibility(Button.GONE);
			btnhipodromo3.setVisibility(Button.GONE);
			btnhipodromo4.setVisibility(Button.GONE);
			btnhipodromo5.setVisibility(Button.GONE);
			btnhipodromo6.setVisibility(Button.GONE);
			btnhipodromo7.setVisibility(Button.GONE);
			btnhipodromo8.setVisibility(Button.GONE);
			btnhipodromo9.setVisibility(Button.GONE);
			btnhipodromo10.setVisibility(Button.GONE);
			btnhipodromo11.setVisibility(Button.GONE);
			btnhipodromo12.setVisibility(Button.GONE);
			btnhipodromo13.setVisibility(Button.GONE);
			btnhipodromo14.setVisibility(Button.GONE);
			btnhipodromo15.setVisibility(Button.GONE);
			for (int i = 0; i < lstDatos.length; i++) {
				hipodromo = lstDatos[i].Hipodromo;
				// Button text uses the long Descripcion, while a click stores DescripcionCorta as
				// hipodromoDescripcion.
				hipodromoDescripcion = lstDatos[i].Descripcion;
				carreraActual = lstDatos[i].CarreraActual;
				cantidadCarreras = lstDatos[i].CantidadCarreras;
				estadoCarrera = lstDatos[i].EstadoCarrera;

				// A row is kept when its hipodromo is one of the values in Util.aAH. If Util.aAH
				// is empty the inner loop never runs, Util.ok stays true and every row is kept.
				// For example, with Util.aAH holding 3 and 7, a row with hipodromo 5 is skipped.
				Util.ok = true;
				for (int position = 0; position < Util.aAH.size(); position++) {
					Util.ok = false;
					if (hipodromo == Util.aAH.get(position)) {
						Util.ok = true;
						break;
					}
				}

				if (Util.ok) {
					Clases.GetDatosSP_Result oReg = new Clases.GetDatosSP_Result();
					oReg.ErrorCode = lstDatos[i].ErrorCode;
					oReg.Error = lstDatos[i].Error;
					oReg.IdDatos = lstDatos[i].IdDatos;
					oReg.Hipodromo = lstDatos[i].Hipodromo;
					oReg.Descripcion = lstDatos[i].Descripcion;
					oReg.DescripcionCorta = lstDatos[i].DescripcionCorta;
					oReg.CantidadCarreras = lstDatos[i].CantidadCarreras;
					oReg.CarreraActual = lstDatos[i].CarreraActual;
					oReg.EstadoCarrera = lstDatos[i].EstadoCarrera;
					aHipodromos.add(oReg);

					// pos grows only for kept rows, so buttons fill in order with no gaps. A
					// sixteenth kept row is added to aHipodromos but no button shows it.
					pos++;
					if (pos == 1) {
						// For example, Descripcion "X", CarreraActual 5, EstadoCarrera "A" and
						// CantidadCarreras 10 give the text "X", a line break, then "5ª (A) (10)".
						btnhipodromo1.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo1.setVisibility(Button.VISIBLE);
					}
					if (pos == 2) {
						btnhipodromo2.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo2.setVisibility(Button.VISIBLE);
					}
					if (pos == 3) {
						btnhipodromo3.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo3.setVisibility(Button.VISIBLE);
					}
					if (pos == 4) {
						btnhipodromo4.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo4.setVisibility(Button.VISIBLE);
					}
					if (pos == 5) {
						btnhipodromo5.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo5.setVisibility(Button.VISIBLE);
					}
					if (pos == 6) {
						btnhipodromo6.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo6.setVisibility(Button.VISIBLE);
					}
					if (pos == 7) {
						btnhipodromo7.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo7.setVisibility(Button.VISIBLE);
					}
					if (pos == 8) {
						btnhipodromo8.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo8.setVisibility(Button.VISIBLE);
					}
					if (pos == 9) {
						btnhipodromo9.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo9.setVisibility(Button.VISIBLE);
					}
					if (pos == 10) {
						btnhipodromo10.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo10.setVisibility(Button.VISIBLE);
					}
					if (pos == 11) {
						btnhipodromo11.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo11.setVisibility(Button.VISIBLE);
					}
					if (pos == 12) {
						btnhipodromo12.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo12.setVisibility(Button.VISIBLE);
					}
					if (pos == 13) {
						btnhipodromo13.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo13.setVisibility(Button.VISIBLE);
					}
					if (pos == 14) {
						btnhipodromo14.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo14.setVisibility(Button.VISIBLE);
					}
					if (pos == 15) {
						btnhipodromo15.setText(hipodromoDescripcion + "\n" + carreraActual + "ª (" + estadoCarrera + ") (" + cantidadCarreras + ")");
						btnhipodromo15.setVisibility(Button.VISIBLE);
					}
				}
			}
			// Rows can pass the earlier checks and still all be removed by the filter, so
			// emptiness is checked again here with the same message.
			if (aHipodromos.size() == 0) {
				mensajeMostrar = "No hay hipódromo habilitado";
				MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
			} else {
				if (aHipodromos.size() == 1) {
					// With a single choice, its listener runs at once, stores row 0 and navigates
					// without waiting for a tap.
					btnhipodromo1.performClick();
				} else {
					// The old countdown is cancelled before a new one starts, so refreshes never
					// overlap. Each reload ends back here and schedules the next one while two or
					// more rows remain.
					if (contadorTimer != null) {
						contadorTimer.cancel();
						contadorTimer = null;
					}
					ContadorTimer(20000, 1000);
				}
			}
		} else {
			MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only the positive button closes
	 * it. With _finActivity true, closing it also finishes the activity. The _title parameter
	 * hides the field of the same name, and every caller passes "".
	 */
	private void MessageShow1(boolean _finActivity, String _msg, String _title, String _buttonPositive){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(_msg)
				.setCancelable(false)
				.setTitle(_title)
				.setPositiveButton(_buttonPositive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (_finActivity) SalirActividad();
					}
				});

		builder.create();
		builder.show();
	}

	/**
	 * The timer is cancelled before finish so a pending reload cannot open a new progress dialog
	 * on a finishing activity.
	 */
	private void SalirActividad() {
		if (contadorTimer != null) {
			contadorTimer.cancel();
			contadorTimer = null;
		}
		finish();
	}

	/**
	 * The timer is cancelled first so a reload cannot rebuild this screen while the next one
	 * opens. The target class is chosen by a case-insensitive match on _siguienteActividad. Every
	 * branch passes the connection number, title, user and the chosen hipodromo code and
	 * description, then finishes this activity so back does not return here.
	 */
	private void SiguienteActividad() {
		if (contadorTimer != null) {
			contadorTimer.cancel();
			contadorTimer = null;
		}
		if (_siguienteActividad.equalsIgnoreCase("BoletosJugadosActivity")){
			Intent frm = new Intent(this, BoletosJugadosActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			// Only the two ticket targets receive these extra values: empty race, terminal and bet
			// strings and a ticket number of 0.
			frm.putExtra("_carreras", "");
			frm.putExtra("_terminales", "");
			frm.putExtra("_apuestas", "");
			frm.putExtra("_boleto", 0);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("BoletosJugados2Activity")){
			Intent frm = new Intent(this, BoletosJugados2Activity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			frm.putExtra("_carreras", "");
			frm.putExtra("_terminales", "");
			frm.putExtra("_apuestas", "");
			frm.putExtra("_boleto", 0);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("PagoActivity")){
			Intent frm = new Intent(this, PagoActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("CancelaActivity")){
			Intent frm = new Intent(this, CancelaActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("InformeActivity")){
			Intent frm = new Intent(this, InformeActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("SportsActivity")){
			Intent frm = new Intent(this, SportsActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("TransmisionEnVivo2VisorActivity")){
			Intent frm = new Intent(this, TransmisionEnVivo2VisorActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		}else{if (_siguienteActividad.equalsIgnoreCase("HipodromosInfoActivity")){
			Intent frm = new Intent(this, HipodromosInfoActivity.class);
			frm.putExtra("_numeroConexion", _numeroConexion);
			frm.putExtra("_title", _title);
			frm.putExtra("_usuario", _usuario);
			frm.putExtra("_hipodromo", hipodromo);
			frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
			startActivity(frm);
			finish();
		} else {
			if (_siguienteActividad.equalsIgnoreCase("CarreraActualActivity")) {
				Intent frm = new Intent(this, CarreraActualActivity.class);
				frm.putExtra("_numeroConexion", _numeroConexion);
				frm.putExtra("_title", _title);
				frm.putExtra("_usuario", _usuario);
				frm.putExtra("_hipodromo", hipodromo);
				frm.putExtra("_hipodromoDescripcion", hipodromoDescripcion);
				startActivity(frm);
				finish();
			} else {
				// A name that matches none of the known activities shows this message. Accepting
				// it closes this screen instead of staying on a list with no destination.
				String mensajeMostrar = "No se ha definido siguiente paso";
				MessageShow1(true, mensajeMostrar, "", getResources().getString(R.string.btnAceptar));
			}
		}}}}}}}}
	}

	/**
	 * Only onFinish acts; onTick is empty, so the interval only sets how often the timer checks.
	 * GetOrigenDatosFinal calls this with 20000 and 1000, so the list reloads 20 seconds after
	 * each rebuild.
	 */
	private void ContadorTimer(long millisInFuture, long countDownInterval){
		contadorTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			public void onTick(long millisUntilFinished) {}
			// The reload asks for the racetrack list alone, like the first load, and goes through
			// the same spinner and GetOrigenDatosFinal path.
			public void onFinish(){
				cargarDatos = true;
				cargarCuenta = false;
				progressTask("GetOrigenDatos");
			}
		};
		contadorTimer.start();
	}
}
