/*
 * Supplies a ListView with one row per string in the description list given to the constructor,
 * each row showing that string in the txtItem text view of the entidades_instaladas_row layout.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EntidadesInstaladasAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    private ArrayList<String> lstDatosCodigo = new ArrayList<String>();
    private ArrayList<String> lstDatosDescripcion = new ArrayList<String>();

    /**
     * The list is kept by reference, not copied, so the caller's later changes are what getCount
     * and getView read the next time the list view asks for rows.
     */
    public EntidadesInstaladasAdapter(Context context, ArrayList<String> _lstDatosDescripcion) {
        this.context = context;
        this.lstDatosDescripcion = _lstDatosDescripcion;
    }

    @Override
    public int getCount() {
        return this.lstDatosDescripcion.size();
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
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the ListView to add the row itself.
        View itemView = inflater.inflate(R.layout.entidades_instaladas_row, parent, false);

        TextView txtItem = (TextView)itemView.findViewById(R.id.txtItem);
        txtItem.setText(lstDatosDescripcion.get(position));            // Nombre

        return itemView;
    }
}
