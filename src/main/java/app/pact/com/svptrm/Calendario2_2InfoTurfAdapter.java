/*
 * Turns each group row into a list item with an icon and three description lines. It keeps the
 * same list reference the activity filled, so the row count follows that list. The icon is chosen
 * from the array the activity passes in by matching the row's Guid, ignoring case, against fixed
 * codes, with index 10 as the fallback. getItem and getItemId return fixed values, so callers look
 * rows up by position in their own list.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Calendario2_2InfoTurfAdapter extends BaseAdapter {

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    // Declare Variables
    Context context;
    LayoutInflater inflater;

    private ArrayList<Clases.GetCalendarioGroup1SP_Result> alCalendario2_2 = new ArrayList<Clases.GetCalendarioGroup1SP_Result>();
    private Integer[] imgId;
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;

    /**
     * Stores the list and icon array references without copying them; the comma decimal and dot
     * grouping formats would show 1234.5 as "1.234,5".
     */
    public Calendario2_2InfoTurfAdapter(Context context, ArrayList<Clases.GetCalendarioGroup1SP_Result> _alCalendario2_2, Integer[] _imgId) {
        this.context = context;
        alCalendario2_2 = _alCalendario2_2;
        imgId = _imgId;

        simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator(',');
        simbolo.setGroupingSeparator('.');
        formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
    }

    @Override
    public int getCount() {
        return alCalendario2_2.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row view; convertView is not used.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_calendario2_2_info_turf_row, parent, false);

        // Locate the ImageView in the row layout
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);

        TextView txtdescripcion1;
        TextView txtdescripcion2;
        TextView txtdescripcion3;

        txtdescripcion1 = (TextView) itemView.findViewById(R.id.txtDescripcion1);
        txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);
        txtdescripcion3 = (TextView) itemView.findViewById(R.id.txtDescripcion3);

        // Icon chosen by the item's Guid
        if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("AR")){
            imgIcon.setImageResource(imgId[0]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("LP")){
            imgIcon.setImageResource(imgId[1]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("SI")){
            imgIcon.setImageResource(imgId[2]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("CBA")){
            imgIcon.setImageResource(imgId[4]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("SFE")){
            imgIcon.setImageResource(imgId[5]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("SFCO")){
            imgIcon.setImageResource(imgId[7]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("TANDIL")){
            imgIcon.setImageResource(imgId[8]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("AZUL")){
            imgIcon.setImageResource(imgId[3]);
        }else if(alCalendario2_2.get(position).Guid.equalsIgnoreCase("RIO4")){
            imgIcon.setImageResource(imgId[11]);
        }
        else{
            imgIcon.setImageResource(imgId[10]);
        }

        // Only the group-level descriptions are shown; the header descriptions of the row are not
        // displayed.
        txtdescripcion1.setText(alCalendario2_2.get(position).Descripcion1CalendarioGroup1);
        txtdescripcion2.setText(alCalendario2_2.get(position).Descripcion2CalendarioGroup1);
        txtdescripcion3.setText(alCalendario2_2.get(position).Descripcion3CalendarioGroup1);

        return itemView;
    }

}
