/*
 * Supplies ListView rows from a list of Clases.GetHipodromosInfoSP_Result records. getCount
 * reports the list size, and getView inflates a new row for each position, filling three text
 * views from Descripcion1Info, Descripcion2Info and Descripcion3Info.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HipodromosInfoAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list. Because the reference is
     * kept, the activity's in-place clear and refill show up in later rows.
     */
    private ArrayList<Clases.GetHipodromosInfoSP_Result> alGetHipodromosInfoSP_Result = new ArrayList<Clases.GetHipodromosInfoSP_Result>();

    /* ******************** METODO CONSTRUCTOR ******************** */
    public HipodromosInfoAdapter(Context context, ArrayList<Clases.GetHipodromosInfoSP_Result> _alGetHipodromosInfoSP_Result)
    {
        this.context = context;
        this.alGetHipodromosInfoSP_Result = _alGetHipodromosInfoSP_Result;
    }

    /* ******************** METODOS PUBLICOS ******************** */
    @Override
    public int getCount()
    {
        return alGetHipodromosInfoSP_Result.size();
    }

    @Override
    public Object getItem(int position)
    {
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
        //Variable sin valor
        TextView txtdescripcion1, txtdescripcion2, txtdescripcion3;

        //Traer los datos
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. A view hidden in one
        // row therefore never affects another row.
        View itemView = inflater.inflate(R.layout.activity_hipodromos_info_row, parent, false);

        txtdescripcion1 = (TextView) itemView.findViewById(R.id.txtDescripcion1);
        txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);
        txtdescripcion3 = (TextView) itemView.findViewById(R.id.txtDescripcion3);

        txtdescripcion1.setText(alGetHipodromosInfoSP_Result.get(position).Descripcion1Info);
        txtdescripcion2.setText(alGetHipodromosInfoSP_Result.get(position).Descripcion2Info);
        txtdescripcion3.setText(alGetHipodromosInfoSP_Result.get(position).Descripcion3Info);
        // Descripcion3Info must not be null, since isEmpty is called on it. Its text is set first,
        // and the view is then collapsed with GONE when the text is empty.
        if (alGetHipodromosInfoSP_Result.get(position).Descripcion3Info.isEmpty())
            txtdescripcion3.setVisibility(View.GONE);
        return itemView;
    }
}
