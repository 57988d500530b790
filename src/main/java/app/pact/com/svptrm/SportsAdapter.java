/*
 * Supplies an Android list view with one row per entry in alSportsCab. The constructor stores the
 * caller's context, array and list, and it builds number formats that use a comma for decimals.
 * getView inflates activity_sports_row for a position and fills two text views. One shows the
 * Carrera value with an "ªc" suffix. The other shows a marker made by joining the non-empty fields
 * MarcadorC1 to MarcadorC10 with "-".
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

public class SportsAdapter extends BaseAdapter {

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss
            = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss
            = new SimpleDateFormat("HH:mm:ss");

    Context context;
    Clases.GetSportsSP_Result[] lstSports;

    private ArrayList<Clases.GetSportsSP_Result> alSportsCab = new ArrayList<Clases.GetSportsSP_Result>();

    LayoutInflater inflater;

    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda, formatoDecimalSinMoneda;

    public SportsAdapter(Context context, Clases.GetSportsSP_Result[] _lstSports
                         , ArrayList<Clases.GetSportsSP_Result> _alSportsCab) {
        this.context = context;
        lstSports = _lstSports;
        alSportsCab = _alSportsCab;

        // FORMATEOS
        simbolo = new DecimalFormatSymbols();
        // Comma as decimal and dot as grouping separator, so "$ ###,###.##" renders 1234567.5 as
        // "$ 1.234.567,5", keeping at most two fraction digits.
        simbolo.setDecimalSeparator(',');
        simbolo.setGroupingSeparator('.');

        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat ("###,###.##", simbolo);
    }

    @Override
    public int getCount() {
        // The row count follows alSportsCab alone, so the length of the lstSports array does not
        // change how many rows appear.
        return alSportsCab.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for every position and getItemId returns 0, so neither one
        // identifies a row; row data is read only through alSportsCab.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so no text from an
        // earlier position carries over.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_sports_row, parent, false);

        TextView txtcarrera = (TextView)itemView.findViewById(R.id.txtCarrera);
        TextView txtmarcador = (TextView)itemView.findViewById(R.id.txtMarcador);

        txtcarrera.setText(alSportsCab.get(position).Carrera + "ªc");

        String marcador = "";
        // Example: C1 empty, C2 "3" and C3 "5" give "-3", then "-3-5", and the final check turns
        // this into "3-5". If all ten fields are empty, the marker stays "".
        if (!alSportsCab.get(position).MarcadorC1.isEmpty())
            marcador = alSportsCab.get(position).MarcadorC1;

        // Only the accumulated text is trimmed before each join. If MarcadorC1 is empty, the
        // leading "-" this leaves is removed once all fields are joined.
        if (!alSportsCab.get(position).MarcadorC2.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC2;

        if (!alSportsCab.get(position).MarcadorC3.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC3;

        if (!alSportsCab.get(position).MarcadorC4.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC4;

        if (!alSportsCab.get(position).MarcadorC5.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC5;

        if (!alSportsCab.get(position).MarcadorC6.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC6;

        if (!alSportsCab.get(position).MarcadorC7.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC7;

        if (!alSportsCab.get(position).MarcadorC8.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC8;

        if (!alSportsCab.get(position).MarcadorC9.isEmpty())
            marcador =marcador.trim() + "-" + alSportsCab.get(position).MarcadorC9;

        if (!alSportsCab.get(position).MarcadorC10.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC10;


        // C1 is trimmed here but was tested untrimmed at the start. A C1 of " " is stored as " "
        // and trimmed to "" at the next join, and the leading "-" that results is still removed.
        if (alSportsCab.get(position).MarcadorC1.trim().isEmpty() && marcador.startsWith("-"))
            marcador = marcador.substring(1);

        txtmarcador.setText(marcador);

        return itemView;
    }

}
