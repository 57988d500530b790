/*
 * Builds one list row per BoletosJugadosSPResult in the given list, with its Carrera, Boleto,
 * Rand, Apuesta, Composicion, Vales, amount, date and state description. Unlike
 * BoletosJugados2Adapter, it shows no Hipodromo or payment details. The constructor resets the
 * shared Util decimal formatters to a comma decimal separator and a dot grouping separator, which
 * affects every other user of them.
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

public class BoletosJugadosAdapter extends BaseAdapter
{
    /**
     * Gives a two-digit day and month, a four-digit year, a spaced dash, then 24-hour time to the
     * second. This adapter keeps its own copy rather than using Util's.
     */
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");

    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.BoletosJugadosSPResult> alBoletoJugado = new ArrayList<Clases.BoletosJugadosSPResult>();
    Clases.BoletosJugadosSPResult[] lstBoletoJugado;

    public BoletosJugadosAdapter(Context context, Clases.BoletosJugadosSPResult[] _boletoJugado, ArrayList<Clases.BoletosJugadosSPResult> _alBoletoJugado)
    {
        this.context = context;
        this.lstBoletoJugado = _boletoJugado;
        this.alBoletoJugado = _alBoletoJugado;

        // For example, 1234.5 then formats as "1.234,50" through formatoDecimalSinMoneda.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }


    @Override
    public int getCount() {
        // The row count comes from the list. getItem and getItemId return null and 0, so an item
        // can only be reached through the list's owner.
        return alBoletoJugado.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row view is inflated per call, and convertView is ignored.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_boletos_jugados_row,parent,false);

        TextView txtcarrera = (TextView) itemView.findViewById(R.id.txtCarrera);
        TextView txtboleto = (TextView) itemView.findViewById(R.id.txtBoleto);
        TextView txtrand = (TextView) itemView.findViewById(R.id.txtRand);
        TextView txtapuesta = (TextView) itemView.findViewById(R.id.txtApuesta);
        TextView txtcomposicion = (TextView) itemView.findViewById(R.id.txtComposicion);
        TextView txtvales = (TextView) itemView.findViewById(R.id.txtVales);
        TextView txtimporte = (TextView) itemView.findViewById(R.id.txtImporte);
        TextView txtfechahora = (TextView) itemView.findViewById(R.id.txtFechaHora);
        TextView txtestado = (TextView) itemView.findViewById(R.id.txtEstado);

        // The empty-string prefix turns numeric fields into text, since setText given a number
        // would look it up as a string resource id.
        txtcarrera.setText(""+alBoletoJugado.get(position).Carrera);
        txtboleto.setText(""+alBoletoJugado.get(position).Boleto);
        txtrand.setText(""+alBoletoJugado.get(position).Rand);
        txtapuesta.setText(alBoletoJugado.get(position).Apuesta);
        txtcomposicion.setText(alBoletoJugado.get(position).Composicion);
        txtvales.setText(""+alBoletoJugado.get(position).Vales);

        // Only a positive Importe is shown; zero or below leaves the field blank.
        if (alBoletoJugado.get(position).Importe > 0)
        {
            txtimporte.setText("" + Util.formatoDecimalSinMoneda.format(alBoletoJugado.get(position).Importe));
        }
        else
        {
            txtimporte.setText("");
        }

        String strFecha = formatoFecha_ddMMyyyy_HHmmss.format(alBoletoJugado.get(position).Fecha);
        txtfechahora.setText(strFecha);
        txtestado.setText(alBoletoJugado.get(position).EstadoDescripcion);

        return itemView;
    }
}
