/*
 * Supplies ListView rows from a list of Clases.GetEntidadesInstaladasApostarSP_Result records.
 * getCount reports the list size, and getView builds each row from the record at that position: it
 * shows the first description and shows or hides the second.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EntidadesInstaladasApostarAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list. The adapter keeps that
     * reference, so later changes the caller makes to it appear the next time rows are drawn.
     */
    private ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> alEntidadesInstaladasApostar = new ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result>();

    /* ******************** METODO CONSTRUCTOR ******************** */
    public EntidadesInstaladasApostarAdapter(Context context, ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> _alEntidadesInstaladasApostar)
    {
        this.context = context;
        this.alEntidadesInstaladasApostar = _alEntidadesInstaladasApostar;
    }

    /* ******************** METODOS PUBLICOS ******************** */
    @Override
    public int getCount()
    {
        return alEntidadesInstaladasApostar.size();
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
        TextView txtdescripcion1, txtdescripcion2;

        //Traer los datos
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored. Because of this, hiding
        // a view in one row can never carry over into another row.
        View itemView = inflater.inflate(R.layout.activity_entidades_instaladas_apostar_row, parent, false);

        txtdescripcion1 = (TextView) itemView.findViewById(R.id.txtDescripcion1);
        txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);

        txtdescripcion1.setText(alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarDescripcion1);

        // EntidadesInstaladasApostarDescripcion2 must not be null, because isEmpty is called on it
        // directly. An empty text collapses the second line with GONE, so it takes no space in the
        // row.
        if (!alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarDescripcion2.isEmpty())
            txtdescripcion2.setText(alEntidadesInstaladasApostar.get(position).EntidadesInstaladasApostarDescripcion2);
        else
            txtdescripcion2.setVisibility(View.GONE);

        return itemView;
    }
}
