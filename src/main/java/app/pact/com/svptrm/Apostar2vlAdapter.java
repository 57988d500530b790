/*
 * Turns the races handed in by the caller into rows of activity_apostar2vl_row. getCount and
 * getView both read alCarreras, so the list passed as _alCarreras decides what is shown and in
 * what order. Each getView call inflates a fresh row and fills its eight text fields from the race
 * at that position.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the races of one meeting. Each row shows the race number, its prize, distance,
 * times, runners, condition, state and the scratched horses (BorradosString).
 */
public class Apostar2vlAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private ArrayList<Clases.GetCarrerasSP_Result> alCarreras = new ArrayList<Clases.GetCarrerasSP_Result>();
    Clases.GetCarrerasSP_Result[] lstCarreras;
    Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public Apostar2vlAdapter(Context context, Clases.GetCarrerasSP_Result[] _carreras, ArrayList<Clases.GetCarrerasSP_Result> _alCarreras) {
        this.context = context;
        this.lstCarreras = _carreras;
        this.alCarreras = _alCarreras;
    }

    @Override
    public int getCount() {
        // The rows follow alCarreras (the races listed by the caller), not lstCarreras.
        return alCarreras.size();
    }

    @Override
    public Object getItem(int position) {
        // The caller looks the race up in alCarreras by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a click handler has to rely on the position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it, which is what an adapter row needs.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_apostar2vl_row, parent, false);

        TextView txtcarrera = (TextView) itemView.findViewById(R.id.txtCarrera);
        TextView txtnombrepremio = (TextView) itemView.findViewById(R.id.txtNombrePremio);
        TextView txtdistancia = (TextView) itemView.findViewById(R.id.txtDistancia);
        TextView txthorario = (TextView) itemView.findViewById(R.id.txtHorario);
        TextView txtcorren = (TextView) itemView.findViewById(R.id.txtCorren);
        TextView txtcondicion = (TextView) itemView.findViewById(R.id.txtCondicion);
        TextView txtestado = (TextView) itemView.findViewById(R.id.txtEstado);
        TextView txtborrados = (TextView) itemView.findViewById(R.id.txtBorrados);

        Clases.GetCarrerasSP_Result oCarrera = alCarreras.get(position);

        // e.g. race 3 shows "Carrera 3ª", and a Distancia of 1200 shows as "1200 m".
        txtcarrera.setText("Carrera " + oCarrera.Carrera + "ª");
        txtnombrepremio.setText(oCarrera.NombrePremio);
        txtdistancia.setText(oCarrera.Distancia + " m");
        txthorario.setText("Apertura: " + oCarrera.HoraApertura + " - Cierre: " + oCarrera.HoraCierre);
        txtcorren.setText("Corren: " + oCarrera.Corren);
        txtcondicion.setText(oCarrera.Condicion);
        txtestado.setText(oCarrera.Estado);
        txtborrados.setText(oCarrera.BorradosString);

        return itemView;
    }
}
