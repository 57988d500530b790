/*
 * Supplies one row view per record of the list given to the constructor, for the betting-entity
 * ListView. Each row hides its icon and shows the first description, plus the second description
 * when it isn't empty.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DondeApostarAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * Replaced by the constructor with the caller's list, so getCount and getView reflect later
     * changes made by the caller.
     */
    private ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> alEntidadesInstaladasApostar =
            new ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result>();


    // Send context and apps parameters (Constructor)
    public DondeApostarAdapter(Context context, ArrayList<Clases.GetEntidadesInstaladasApostarSP_Result> _alEntidadesInstaladasApostar) {

        this.context = context;
        this.alEntidadesInstaladasApostar = _alEntidadesInstaladasApostar;

    }


    @Override
    public int getCount() {

        // The ListView asks for exactly this many rows, so each index passed to getView is a valid
        // list position.
        return this.alEntidadesInstaladasApostar.size();

    }


    @Override
    public Object getItem(int i) {

        return null;

    }


    @Override
    public long getItemId(int i) {

        return 0;

    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call; the recycled view argument is not reused.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Set viewItem to inflate in parent
        View viewItem = inflater.inflate(R.layout.activity_donde_apostar_row, viewGroup, false);

        // Configuration components (Items)
        final ImageView imgicon = (ImageView) viewItem.findViewById(R.id.imgIcon);
        final TextView txtdescripcion1 = (TextView) viewItem.findViewById(R.id.txtDescripcion1);
        final TextView txtdescripcion2 = (TextView) viewItem.findViewById(R.id.txtDescripcion2);

        // Capture position and set to the items
        imgicon.setVisibility(View.GONE);
        txtdescripcion1.setText(this.alEntidadesInstaladasApostar.get(i).EntidadesInstaladasApostarDescripcion1);
        // isEmpty requires Descripcion2 to be non-null; the activity fills it from toString, which
        // yields a non-null string.
        if (!this.alEntidadesInstaladasApostar.get(i).EntidadesInstaladasApostarDescripcion2.isEmpty())
            txtdescripcion2.setText(this.alEntidadesInstaladasApostar.get(i).EntidadesInstaladasApostarDescripcion2);
        else
            txtdescripcion2.setVisibility(View.GONE);

        return viewItem;

    }

}
