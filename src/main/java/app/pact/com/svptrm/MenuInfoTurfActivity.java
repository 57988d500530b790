/*
 * Shows a two-icon menu built from the arrayMenuInfoTurf string resource and routes taps by item
 * text. onCreate trims each string into alItems. LlenarListViewItems then binds alItems and imgId
 * to a MenuInfoTurfAdapter and registers this activity as the click listener. onItemClick reads
 * the tapped text: the calendar entry opens Calendario2InfoTurfActivity, the news entry opens
 * NoticiasInfoTurfActivity with company 1 and a date range, and any other entry only shows its
 * text in a toast.
 */
package app.pact.com.svptrm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MenuInfoTurfActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView lvlista;
    private MenuInfoTurfAdapter lvadapter;
    private String[] datos;
    private ArrayList<String> alItems = new ArrayList<String>();

    private String TAG = "Response";
    private String LogTAG = "";

    /**
     * Icons by position: the adapter uses one index for both alItems and this array, so the string
     * array must list its entries in this order and hold no more than two of them.
     */
    private Integer[] imgId = {
            R.mipmap.ic_calendario_04,
            R.mipmap.ic_noticias_02
    };

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    /**
     * Captured once, when the activity instance is created, so the news end date is that moment
     * and not the time of the tap.
     */
    private Date fechaActual = new java.util.Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.app_name_short));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuinfoturf);
        datos = getResources().getStringArray(R.array.arrayMenuInfoTurf);

        alItems.clear();
        for (int i = 0; i < datos.length; i++) {
            alItems.add(datos[i].trim().toString());
        }

        LlenarListViewItems();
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

    public void LlenarListViewItems() {
        lvlista = null;
        lvadapter = null;

        lvlista = (ListView) findViewById(R.id.lvLista);
        lvadapter = new MenuInfoTurfAdapter(this, alItems, imgId);
        lvlista.setOnItemClickListener(this);
        lvlista.setAdapter(lvadapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String valor = alItems.get(position);

        // Matching ignores case but needs the whole trimmed word, so a longer label falls through
        // to the toast branch.
        if (valor.equalsIgnoreCase("Calendario")) {
            Intent frm = new Intent(this, Calendario2InfoTurfActivity.class);
            startActivity(frm);
        } else if (valor.equalsIgnoreCase("Noticias")) {
            String strFechaHasta  = formatoFecha_yyyyMMdd_HHmmss.format(fechaActual);
            Intent frm = new Intent(this, NoticiasInfoTurfActivity.class);
            frm.putExtra("_empresa", 1);
            // fechaDesde is sent empty and fechaHasta as yyyyMMdd HH:mm:ss text, and
            // NoticiasInfoTurfActivity passes both unchanged into its SOAP request.
            frm.putExtra("_fechaDesde", "");
            frm.putExtra("_fechaHasta", strFechaHasta);
            startActivity(frm);
        } else {
            Toast.makeText(this, valor, Toast.LENGTH_SHORT).show();
        }

    }
}
