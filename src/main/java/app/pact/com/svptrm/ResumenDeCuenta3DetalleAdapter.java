/*
 * Renders account movement rows for a ListView. The constructor stores the movements and resets
 * the shared Util number formatters, and getView builds each row from the list entry at that
 * position. The row count comes from the list alone; the array passed alongside is only stored.
 */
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

public class ResumenDeCuenta3DetalleAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;

    private ArrayList<Clases.GetCuentasMovimientosSPResult> alCuentasMovimientos  = new ArrayList<Clases.GetCuentasMovimientosSPResult>();
    private Clases.GetCuentasMovimientosSPResult[] lstCuentasMovimientos;

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    /**
     * Rebuilds the static Util formatters with comma decimals, dot grouping and two fixed
     * decimals. Any other code using Util.formatoDecimalSinMoneda sees these patterns from now on;
     * for example 1234.5 formats as "1.234,50".
     */
    public ResumenDeCuenta3DetalleAdapter(Context _context, Clases.GetCuentasMovimientosSPResult[] _lstCuentasMovimientos, ArrayList<Clases.GetCuentasMovimientosSPResult> _alCuentasMovimientos){
        context = _context;
        lstCuentasMovimientos = _lstCuentasMovimientos;
        alCuentasMovimientos = _alCuentasMovimientos;

        Util.simbolo= new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda= new DecimalFormat("$ ###,##0.00",Util.simbolo);
        Util.formatoDecimalSinMoneda= new DecimalFormat("###,##0.00",Util.simbolo);
    }

    @Override public int getCount() { return alCuentasMovimientos.size(); }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return 0; }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the visibility change below
     * never carries over to another position.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        String strFecha = "";

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_resumen_de_cuenta3_detalle_row, parent, false);

        TextView txtdescripcion  = (TextView) itemView.findViewById(R.id.txtDescripcion);
        TextView txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);
        TextView txtfecha = (TextView) itemView.findViewById(R.id.txtFecha);
        TextView txtimporte = (TextView) itemView.findViewById(R.id.txtImporte);

        txtdescripcion.setText(alCuentasMovimientos.get(position).DescripcionConcepto);
        txtdescripcion2.setText(alCuentasMovimientos.get(position).DescripcionMovimiento);
        // An empty movement description collapses its line, so the row shows only the concept,
        // date and amount.
        if(alCuentasMovimientos.get(position).DescripcionMovimiento.isEmpty()) txtdescripcion2.setVisibility(View.GONE);
        strFecha = Util.formatoFecha_ddMMyyyy.format(alCuentasMovimientos.get(position).Fecha);
        txtfecha.setText(strFecha);
        // Zero prints as a bare "0" rather than "0,00". Any other amount goes through the
        // two-decimal formatter, so -50 gives "-50,00".
        if(alCuentasMovimientos.get(position).Importe == 0.0) txtimporte.setText("0");
        else txtimporte.setText(Util.formatoDecimalSinMoneda.format(alCuentasMovimientos.get(position).Importe));

        return itemView;
    }
}
