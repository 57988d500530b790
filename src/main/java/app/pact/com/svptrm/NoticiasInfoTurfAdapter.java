/*
 * Turns each published news record into a row with title, description, image and a reformatted
 * date and time. The activity hands its alNoticias list to the constructor. getView then inflates
 * a fresh row per position, loads the image with Picasso when a link exists, and rebuilds the date
 * from fixed character positions of FechaHoraStr.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NoticiasInfoTurfAdapter extends BaseAdapter {
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.GetNoticiasSP_Result> alNoticias = new ArrayList<Clases.GetNoticiasSP_Result>();

    private DecimalFormatSymbols simbolo;
    private DecimalFormat formatoDecimalConMoneda;
    private DecimalFormat formatoDecimalSinMoneda;


    public NoticiasInfoTurfAdapter(Context context, ArrayList<Clases.GetNoticiasSP_Result> _alNoticias) {
        this.context = context;
        // Holds the activity's list itself, so getCount and getView see its current contents.
        this.alNoticias = _alNoticias;

        this.simbolo = new DecimalFormatSymbols();
        simbolo.setDecimalSeparator(',');
        simbolo.setGroupingSeparator('.');
        this.formatoDecimalConMoneda = new DecimalFormat("$ ###,###.##", simbolo);
        this.formatoDecimalSinMoneda = new DecimalFormat("###,###.##", simbolo);
    }

    @Override
    public int getCount() {
        return alNoticias.size();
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
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View itemView = inflater.inflate(R.layout.activity_noticias_info_turf_row, parent, false);

        TextView txtTituloNoticia = (TextView)itemView.findViewById(R.id.txtTituloNoticia);
        ImageView imageNoticia = (ImageView)itemView.findViewById(R.id.imageNoticia);
        TextView txtDescripcionNoticia = (TextView)itemView.findViewById(R.id.txtDescripcionNoticia);
        // The date built after these lookups slices FechaHoraStr at fixed offsets. It needs at
        // least 12 characters, or substring throws StringIndexOutOfBoundsException, and anything
        // after the minutes, such as seconds, is dropped.
        TextView txtFechaHoraNoticia = (TextView)itemView.findViewById(R.id.txtFechaHoraNoticia);

        // FechaHoraStr comes as yyyyMMddHHmm...; shown as dd/MM/yyyy HH:mm
        String fechaHoraNoticia = alNoticias.get(position).FechaHoraStr.substring(6, 8) + "/" +
                alNoticias.get(position).FechaHoraStr.substring(4, 6) + "/" +
                alNoticias.get(position).FechaHoraStr.substring(0, 4) +
                " " +
                alNoticias.get(position).FechaHoraStr.substring(8, 10) + ":" +
                alNoticias.get(position).FechaHoraStr.substring(10, 12);

        txtTituloNoticia.setText(alNoticias.get(position).NoticiaTitulo);
        // An empty image link shows the bundled placeholder icon without any network request.
        if (alNoticias.get(position).NoticiaLinkImage.isEmpty()) {
            imageNoticia.setImageResource(R.mipmap.ic_sin_imagen_01);
        } else {
            // Picasso fetches the image asynchronously, shows the placeholder until it arrives,
            // and then puts the image into this row's ImageView.
            Picasso.get()
                    .load(alNoticias.get(position).NoticiaLinkImage)
                    .placeholder(R.mipmap.ic_sin_imagen_01)
                    .into(imageNoticia);
        }
        txtDescripcionNoticia.setText(alNoticias.get(position).NoticiaDescripcion);
        txtFechaHoraNoticia.setText(fechaHoraNoticia);

        return itemView;
    }
}
