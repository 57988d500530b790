/*
 * Turns a list of terminals into rows that show each terminal's name, group and user, and colors a
 * row red when its account is not active. Like the group adapter, it holds the caller's list and
 * resets the shared Util decimal formats.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ABMTerminalesAdapter extends BaseAdapter {
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    Context context;
    LayoutInflater inflater;

    private ArrayList<Clases.GetTerminalesSP_Result> alTerminales = new ArrayList<Clases.GetTerminalesSP_Result>();

    public ABMTerminalesAdapter(Context context, ArrayList<Clases.GetTerminalesSP_Result> _alTerminales) {
        this.context = context;
        // Keeps the caller's list reference, so that list's size and order drive the rows.
        this.alTerminales = _alTerminales;

        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    @Override
    public int getCount() {
        return alTerminales.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; callers index their own list by position.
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

        // A new row is inflated on each call, so a red color set for an inactive terminal never
        // carries over to another row.
        View itemView = inflater.inflate(R.layout.activity_abmterminales_row, parent, false);

        // get the reference of each TextView
        TextView txtdescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
        TextView txtgrupo = (TextView) itemView.findViewById(R.id.txtGrupo);
        TextView txtusuario = (TextView) itemView.findViewById(R.id.txtUsuario);

        // Any CuentaUsuarioActivo other than "Si", ignoring case, e.g. "No", turns all three texts
        // red. equalsIgnoreCase is called on the value itself, so it must not be null.
        if (!alTerminales.get(position).CuentaUsuarioActivo.equalsIgnoreCase("Si")) {
            txtdescripcion.setTextColor(Color.RED);
            txtgrupo.setTextColor(Color.RED);
            txtusuario.setTextColor(Color.RED);
        }

        txtdescripcion.setText(alTerminales.get(position).Nombre);
        txtgrupo.setText(alTerminales.get(position).AgrupadorAgencia);
        txtusuario.setText(alTerminales.get(position).Usuario);

        return itemView;
    }
}
