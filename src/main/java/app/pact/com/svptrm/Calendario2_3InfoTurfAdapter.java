/*
 * Fills a list with one row per calendar attachment record, showing an icon and the record's first
 * description. The caller passes the records and an array of drawable resource ids. getView picks
 * the icon by attachment type, and for videos also by source, indexing that array at 0, 3, 4, 6 or
 * 10, so the array must hold at least eleven entries. The row count follows the list's size, and
 * each getView call inflates a new row from the layout.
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

public class Calendario2_3InfoTurfAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.GetCalendarioGroup1ItemsSP_Result> alCalendario2_3 = new ArrayList<Clases.GetCalendarioGroup1ItemsSP_Result>();
    private Integer[] imgId;

    //Números
    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda, formatoDecimalSinMoneda;
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    public Calendario2_3InfoTurfAdapter(Context context, ArrayList<Clases.GetCalendarioGroup1ItemsSP_Result> _alCalendario2_3, Integer[] _imgId) {
        this.context = context;
        this.alCalendario2_3 = _alCalendario2_3;
        this.imgId = _imgId;

        //Inicializo los datos para números
        this.simbolo = new DecimalFormatSymbols();
        // With these symbols the constructor's patterns print 1234.5 as "$ 1.234,5" and "1.234,5":
        // a dot groups thousands and a comma separates at most two decimals.
        this.simbolo.setDecimalSeparator(',');
        this.simbolo.setGroupingSeparator('.');
        this.formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", this.simbolo);
        this.formatoDecimalSinMoneda = new DecimalFormat("###,###.##", this.simbolo);
    }

    @Override
    public int getCount() {
        return alCalendario2_3.size();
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
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vista = inflater.inflate(R.layout.activity_calendario2_3_info_turf_row, parent, false);
        ImageView imgIcon = (ImageView) vista.findViewById(R.id.imgIcon);
        TextView txtdescripcion1 = (TextView) vista.findViewById(R.id.txtDescripcion1);

        // The type field must be non-null because equalsIgnoreCase is called on it, and for videos
        // the source field must be too. Matching ignores case, so type "video" with source
        // "youtube" takes index 4, any other video source takes 6, and a type other than PDF,
        // VIDEO or AUDIO takes 10.
        if(alCalendario2_3.get(position).ArchivoAdjuntoTipoCalendarioGroup1Items.equalsIgnoreCase("PDF")){
            imgIcon.setImageResource(imgId[0]);
        }else if(alCalendario2_3.get(position).ArchivoAdjuntoTipoCalendarioGroup1Items.equalsIgnoreCase("VIDEO")){
            if(alCalendario2_3.get(position).ArchivoAdjuntoSourceCalendarioGroup1Items.equalsIgnoreCase("YOUTUBE")) {
                imgIcon.setImageResource(imgId[4]);
            }else{
                imgIcon.setImageResource(imgId[6]);
            }
        }else if(alCalendario2_3.get(position).ArchivoAdjuntoTipoCalendarioGroup1Items.equalsIgnoreCase("AUDIO")){
            imgIcon.setImageResource(imgId[3]);
        }else{
            imgIcon.setImageResource(imgId[10]);
        }

        txtdescripcion1.setText(alCalendario2_3.get(position).Descripcion1CalendarioGroup1Items);

        return vista;
    }

}
