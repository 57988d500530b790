/*
 * Renders each calendar header as a list row that shows the abbreviated weekday and month, the
 * year, the day number and three description lines. It reads directly from the list passed in by
 * the activity, so the row count and contents follow that list. Weekday and month names come from
 * helper methods of Clases.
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

public class Calendario2InfoTurfAdapter extends BaseAdapter
{

    LayoutInflater inflater;
    Context context;
    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<Clases.GetCalendarioHeaderSP_Result> alCalendario2 = new ArrayList<>();
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    public Calendario2InfoTurfAdapter(Context context,ArrayList<Clases.GetCalendarioHeaderSP_Result> _alCalendario2) {
        this.context = context;
        this.alCalendario2 = _alCalendario2;
        // decimal
        simbolo = new DecimalFormatSymbols();
        // Uses the opposite separators from the activity: with ',' as decimal and '.' as grouping,
        // 1234.5 would format as "1.234,5".
        simbolo.setDecimalSeparator(',');
        simbolo.setGroupingSeparator('.');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
    }

    @Override
    public int getCount()
    {
        return alCalendario2.size();
    }

    @Override
    public Object getItem(int position)
    {
        // getItem always returns null and getItemId always returns 0, so callers must use the
        // position to find a record.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call; convertView is never reused.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_calendario2_info_turf_row, parent, false);

        TextView txtmesstring        = (TextView) itemView.findViewById(R.id.txtMesString);
        TextView txtdiastring        = (TextView) itemView.findViewById(R.id.txtDiaString);
        TextView txtanonumero        = (TextView) itemView.findViewById(R.id.txtAnoNumero);
        TextView txtdianumero        = (TextView) itemView.findViewById(R.id.txtDiaNumero);
        TextView txtdescripcion1     = (TextView) itemView.findViewById(R.id.txtDescripcion1);
        TextView txtdescripcion2     = (TextView) itemView.findViewById(R.id.txtDescripcion2);
        TextView txtdescripcion3     = (TextView) itemView.findViewById(R.id.txtDescripcion3);


        // The month goes to DiaSemanaString minus one (Mes 3 is passed as 2), while MesString gets
        // Mes unchanged. Both returned names must have at least three characters, or substring
        // throws.
        txtdiastring.setText(Clases.DiaSemanaString(alCalendario2.get(position).Ano,(alCalendario2.get(position).Mes - 1),alCalendario2.get(position).Dia).substring(0,3));
        txtanonumero.setText(""  + alCalendario2.get(position).Ano);
        txtmesstring.setText(""  + Clases.MesString(alCalendario2.get(position).Mes).substring(0,3).toUpperCase());
        txtdianumero.setText("" + alCalendario2.get(position).Dia);
        txtdescripcion1.setText(alCalendario2.get(position).Descripcion1);
        txtdescripcion2.setText(alCalendario2.get(position).Descripcion2);
        txtdescripcion3.setText(alCalendario2.get(position).Descripcion3);

        return itemView;
    }


}
