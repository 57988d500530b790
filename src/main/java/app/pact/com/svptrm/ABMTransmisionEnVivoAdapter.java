/*
 * Renders each live-transmission record as one row showing its first description, painted red when
 * its Activo value is not "Si". It reads directly from the list passed to the constructor, so the
 * row count and contents follow that list as the activity refills it.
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
import java.util.ArrayList;

public class ABMTransmisionEnVivoAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.GetTransmisionEnVivoSP_Result> alGetTransmisionEnVivoSP_Result = new ArrayList<Clases.GetTransmisionEnVivoSP_Result>();

    public ABMTransmisionEnVivoAdapter(Context context,	ArrayList<Clases.GetTransmisionEnVivoSP_Result> _alGetTransmisionEnVivoSP_Result) {
        this.context = context;
        this.alGetTransmisionEnVivoSP_Result = _alGetTransmisionEnVivoSP_Result;

        // Resets the shared Util number formats to the same comma-decimal, dot-grouping patterns
        // the activity sets.
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    @Override
    public int getCount() {
        return alGetTransmisionEnVivoSP_Result.size();
    }

    /**
     * getItem and getItemId return fixed values, so callers find rows in their own list by
     * position.
     */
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
        TextView txtdescripcion1;

        // A new row view is inflated on every call; convertView is not reused.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_a_b_m_transmision_en_vivo_row ,
                parent, false);


        txtdescripcion1 = (TextView) itemView.findViewById(R.id.txtDescripcion1);

        // Capturar posicion y setear en etiquetas correspondientes
        if (!alGetTransmisionEnVivoSP_Result.get(position).Activo.equalsIgnoreCase("Si")) {
            txtdescripcion1.setTextColor(Color.RED);
        }

        txtdescripcion1.setText(alGetTransmisionEnVivoSP_Result.get(position).Descripcion1);


        return itemView;
    }


}
