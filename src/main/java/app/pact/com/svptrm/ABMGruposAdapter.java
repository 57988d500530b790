/*
 * Turns the list of agency groups into rows that show each group's code and description. It holds
 * the caller's list itself, so the count and rows follow whatever the list contains when the
 * ListView asks.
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
import java.util.ArrayList;

public class ABMGruposAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    private ArrayList<Clases.GetAgrupadoresAgenciasSP_Result> alAgrupadoresAgencias = new ArrayList<Clases.GetAgrupadoresAgenciasSP_Result>();

    public ABMGruposAdapter(Context context, ArrayList<Clases.GetAgrupadoresAgenciasSP_Result> _alAgrupadoresAgencias) {
        this.context = context;
        // Stores the reference, not a copy.
        this.alAgrupadoresAgencias = _alAgrupadoresAgencias;

        // Resets the shared Util decimal formats to comma decimal and dot grouping, the same
        // values the activity sets.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    @Override
    public int getCount() {
        return alAgrupadoresAgencias.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; callers read rows from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // inflate the layout for each list row
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh row rather than reusing convertView, then fills the code and
        // description for that position.
        View itemView = inflater.inflate(R.layout.activity_abmgrupos_row, parent, false);

        // get the reference of each TextView
        TextView txtcodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
        TextView txtdescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);

        txtcodigo.setText(""+alAgrupadoresAgencias.get(position).Codigo);
        txtdescripcion.setText(alAgrupadoresAgencias.get(position).Descripcion);

        return itemView;
    }
}
