/*
 * Builds one list row per BoletosJugadosSPResult in the given list. Each row holds the item's
 * Carrera, Boleto, Rand, Apuesta, Composicion and Vales fields, its amount, date and state
 * description. A payment block is shown only for items with a positive ImportePago. The
 * constructor resets the shared decimal formatters in Util, so all later formatting through them
 * uses a comma decimal separator and a dot grouping separator.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class BoletosJugados2Adapter extends BaseAdapter
{
    Context context;
    private ArrayList<Clases.BoletosJugadosSPResult> alBoletoJugado = new ArrayList<Clases.BoletosJugadosSPResult>();
    private Clases.BoletosJugadosSPResult[] lstBoletosJugados;
    LayoutInflater inflater;

    public BoletosJugados2Adapter(Context context, Clases.BoletosJugadosSPResult[] _lstBoletosJugados, ArrayList<Clases.BoletosJugadosSPResult> _alBoletoJugado)
    {
        this.context = context;
        this.lstBoletosJugados = _lstBoletosJugados;
        this.alBoletoJugado = _alBoletoJugado;

        // Example: 1234.5 formats as "1.234,50" without the currency sign and as "$ 1.234,50" with
        // it.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    @Override
    public int getCount()
    {
        // Rows come from the list argument. getItem and getItemId return no real values, so
        // callers read items from their own list.
        return alBoletoJugado.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated each time rather than reusing convertView, so visibility set
        // here never carries over to another position.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_boletos_jugados2_row,parent,false);

        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.linearLayout1);
        LinearLayout linearlayouthipodromo = (LinearLayout) itemView.findViewById(R.id.linearLayoutHipodromo);
        LinearLayout linearlayoutpagocancela = (LinearLayout) itemView.findViewById(R.id.linearLayoutPagoCancela);

        TextView txthipodromo = (TextView) itemView.findViewById(R.id.txtHipodromo);
        TextView txthipodromodescripcioncorta = (TextView) itemView.findViewById(R.id.txtHipodromoDescripcionCorta);
        TextView txtcarrera = (TextView) itemView.findViewById(R.id.txtCarrera);
        TextView txtboleto = (TextView) itemView.findViewById(R.id.txtBoleto);
        TextView txtrand = (TextView) itemView.findViewById(R.id.txtRand);
        TextView txtapuesta = (TextView) itemView.findViewById(R.id.txtApuesta);
        TextView txtcomposicion = (TextView) itemView.findViewById(R.id.txtComposicion);
        TextView txtvales = (TextView) itemView.findViewById(R.id.txtVales);
        TextView txtimporte = (TextView) itemView.findViewById(R.id.txtImporte);
        TextView txtfecha = (TextView) itemView.findViewById(R.id.txtFecha);
        TextView txtestado = (TextView) itemView.findViewById(R.id.txtEstado);
        TextView txtfechapagocancela = (TextView) itemView.findViewById(R.id.txtFechaPagoCancela);
        TextView txtimportepagocancela = (TextView) itemView.findViewById(R.id.txtImportePagoCancela);

        // The Hipodromo block is hidden in every row, although its text views are still filled
        // below.
        linearlayouthipodromo.setVisibility(View.GONE);

        // Concatenating with an empty string turns each field into text whatever its type. A
        // numeric value passed straight to setText would instead be taken as a string resource id.
        txthipodromo.setText(""+alBoletoJugado.get(position).Hipodromo);
        txthipodromodescripcioncorta.setText(""+alBoletoJugado.get(position).HipodromoDescripcionCorta);
        txtcarrera.setText(""+alBoletoJugado.get(position).Carrera);
        txtboleto.setText(""+alBoletoJugado.get(position).Boleto);
        txtrand.setText(""+alBoletoJugado.get(position).Rand);
        txtapuesta.setText(alBoletoJugado.get(position).Apuesta);
        txtcomposicion.setText(alBoletoJugado.get(position).Composicion);
        txtvales.setText(""+alBoletoJugado.get(position).Vales);

        // A zero or negative Importe leaves the amount empty rather than showing "0,00".
        if (alBoletoJugado.get(position).Importe > 0)
        {
            txtimporte.setText("" + Util.formatoDecimalSinMoneda.format(alBoletoJugado.get(position).Importe));
        }
        else
        {
            txtimporte.setText("");
        }

        // The date uses Util's shared formatter, while BoletosJugadosAdapter keeps its own static
        // copy.
        String strFecha = Util.formatoFecha_ddMMyyyy_HHmmss.format(alBoletoJugado.get(position).Fecha);
        txtfecha.setText(strFecha);
        txtestado.setText(alBoletoJugado.get(position).EstadoDescripcion);

        // A positive ImportePago marks a paid item: its FechaPago and payment amount are shown and
        // the block is made visible. Otherwise both fields are cleared and the block is GONE,
        // taking no space in the row.
        if (alBoletoJugado.get(position).ImportePago > 0)
        {
            strFecha = Util.formatoFecha_HHmmss.format(alBoletoJugado.get(position).FechaPago);
            txtfechapagocancela.setText(strFecha);
            txtimportepagocancela.setText("" + Util.formatoDecimalSinMoneda.format(alBoletoJugado.get(position).ImportePago));
            linearlayoutpagocancela.setVisibility(View.VISIBLE);
        }
        else
        {
            txtfechapagocancela.setText("");
            txtimportepagocancela.setText("");
            linearlayoutpagocancela.setVisibility(View.GONE);
        }

        return itemView;
    }
}
