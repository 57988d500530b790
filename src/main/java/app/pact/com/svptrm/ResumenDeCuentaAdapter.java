/*
 * Renders rows for the account summary list. The constructor keeps the movement list and builds
 * its own private number formatters, and getView shows each movement's date, concept description
 * and amount. Unlike ResumenDeCuenta3DetalleAdapter, it leaves the shared Util formatters
 * untouched.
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

public class ResumenDeCuentaAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;

    private ArrayList<Clases.GetCuentasMovimientosSPResult>  alResumenDeCuenta = new ArrayList<Clases.GetCuentasMovimientosSPResult>();
    Clases.GetCuentasMovimientosSPResult[] lstResumenDeCuenta;

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    /**
     * This is the date pattern getView uses, so rows show day/month/year without the time.
     */
    private static final SimpleDateFormat formatoFecha_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * These patterns have no fixed decimals, so trailing zeros drop: 1234.50 shows as "1.234,5"
     * and 1000 as "1.000".
     */
    public ResumenDeCuentaAdapter(Context _context, Clases.GetCuentasMovimientosSPResult[] _resumenDeCuenta, ArrayList<Clases.GetCuentasMovimientosSPResult> _alResumenDeCuenta) {
        context = _context;
        lstResumenDeCuenta = _resumenDeCuenta;
        alResumenDeCuenta = _alResumenDeCuenta;

        simbolo= new DecimalFormatSymbols();
        simbolo.setDecimalSeparator(',');
        simbolo.setGroupingSeparator('.');
        formatoDecimalConMoneda= new DecimalFormat("$ ###,###.##",simbolo);
        formatoDecimalSinMoneda= new DecimalFormat("###,###.##",simbolo);
    }

    @Override public int getCount() { return alResumenDeCuenta.size(); }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return 0; }

    /**
     * Inflates a new row on every call and ignores convertView, then fills the date, concept and
     * amount for that position from the list.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        String strFecha = "";

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_resumen_de_cuenta_row, parent, false);

        TextView txtfecha = (TextView) itemView.findViewById(R.id.txtFecha);
        TextView txtdescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
        TextView txtimporte = (TextView) itemView.findViewById(R.id.txtImporte);

        strFecha = formatoFecha_ddMMyyyy.format(alResumenDeCuenta.get(position).Fecha);

        txtfecha.setText(strFecha);
        txtdescripcion.setText(alResumenDeCuenta.get(position).DescripcionConcepto);

        // Positive and negative amounts use the same formatter, which keeps the minus sign, so
        // -20.5 shows as "-20,5". Only an exact zero falls through to the literal "0".
        if(alResumenDeCuenta.get(position).Importe > 0.00) {
            txtimporte.setText("" + formatoDecimalSinMoneda.format(alResumenDeCuenta.get(position).Importe));
        } else if(alResumenDeCuenta.get(position).Importe < 0.00) {
            txtimporte.setText("" + formatoDecimalSinMoneda.format(alResumenDeCuenta.get(position).Importe));
        } else txtimporte.setText("0");

        return itemView;
    }
}
