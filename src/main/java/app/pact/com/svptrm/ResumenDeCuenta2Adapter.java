package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists account movements held in alCuentasMovimientos, one row per element.
 */
public class ResumenDeCuenta2Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.GetCuentasMovimientosSPResult> alCuentasMovimientos = new ArrayList<>();

    private Clases.GetCuentasMovimientosSPResult[] lstCuentasMovimientos;

    // Constructor
    public ResumenDeCuenta2Adapter(Context context,Clases.GetCuentasMovimientosSPResult[] _lstCuentasMovimientos, ArrayList<Clases.GetCuentasMovimientosSPResult> _alCuentasMovimientos) {
        this.context = context;
        this.lstCuentasMovimientos = _lstCuentasMovimientos;
        this.alCuentasMovimientos = _alCuentasMovimientos;

        // This replaces the shared Util formatters for every user of Util, not just this adapter.
        // They use a comma for decimals and a dot for grouping, so 1234.5 becomes "1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    /**
     * The getCount () method returns the number of items available in the adapter.
     * This number is the total number of items, not the number of items displayed on the screen.
     * 0 should be returned if there is nothing to show.
     */
    @Override
    public int getCount() {
        // The list must not be null; an empty list shows no rows.
        return alCuentasMovimientos.size();
    }


    /*
     * The getItem (int) method is responsible for returning the item in the dataset 
     * that has the int parameter as its index.
     */
    @Override
    public Object getItem(int position) {
        // Items are not exposed here, and every row reports id 0.
        return null;
    }


    /**
     * The getItemId () method returns the id of the dataset item,
     * given its position in the list view.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    /*
    * The getView () method is the most fundamental and
    * important method in an adapter class.
    * It is responsible for returning a view of an item in the dataset,
    * given its position in it.
    * The view returned can be either a single view or a complex one with
    * a view group containing more views.
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Allocation of the inflater service responsible for instantiating the layouts
        // in this activity.
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating layout and getting update references.
        View itemView = inflater.inflate (R.layout.activity_resumen_de_cuenta2_row, parent, false);
        // A fresh row is inflated on every call, so the GONE set below never carries over to
        // another position.
        TextView txtdescripcion = (TextView) itemView.findViewById (R.id.txtDescripcion);
        TextView txtdescripcion2 = (TextView) itemView.findViewById (R.id.txtDescripcion2);
        TextView txtfecha = (TextView) itemView.findViewById (R.id.txtFecha);
        TextView txtimporte = (TextView) itemView.findViewById (R.id.txtImporte);

        txtdescripcion.setText(alCuentasMovimientos.get(position).DescripcionConcepto);
        txtdescripcion2.setText(alCuentasMovimientos.get(position).DescripcionMovimiento);
        // DescripcionMovimiento must not be null. An empty text hides the second line.
        if(alCuentasMovimientos.get(position).DescripcionMovimiento.isEmpty()){txtdescripcion2.setVisibility(View.GONE);}

        String strFecha = Util.formatoFecha_ddMMyyyy.format(alCuentasMovimientos.get(position).Fecha);
        txtfecha.setText(strFecha);

        if(alCuentasMovimientos.get(position).Importe == 0){
            // An exact zero is shown as "0", not "0,00". Any other amount gets two decimals, so
            // -1500 becomes "-1.500,00".
            txtimporte.setText("0");
        }
        else{
            txtimporte.setText(Util.formatoDecimalSinMoneda.format(alCuentasMovimientos.get(position).Importe));
        }

        return itemView;
    }

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");
}
