/*
 * Builds one list row per element of the list it is handed, showing up to three description lines
 * and hiding the second or third when it is empty. It keeps the caller's list rather than a copy,
 * so the row count and row content follow whatever that list holds when the ListView redraws.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TransmisionEnVivoAdapter extends BaseAdapter {

    // region Variables
    Context context;
    LayoutInflater inflater;
    private ArrayList<Clases.GetTransmisionEnVivoSP_Result> alGetTransmisionEnVivoSP_Result = new ArrayList<Clases.GetTransmisionEnVivoSP_Result>();
    // endregion

    public TransmisionEnVivoAdapter(Context context, ArrayList<Clases.GetTransmisionEnVivoSP_Result> _alGetTransmisionEnVivoSP_Result) {
        this.context=context;
        // Only the reference is stored, and the activity clears and refills that same list.
        alGetTransmisionEnVivoSP_Result = _alGetTransmisionEnVivoSP_Result;
    }

    @Override
    public int getCount() {
        return alGetTransmisionEnVivoSP_Result.size();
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

        // A new row is inflated on every call and convertView is not reused, so a GONE set on an
        // earlier row never carries over to another position.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_transmision_en_vivo_row, parent, false);

        TextView txtdescripcion1;
        TextView txtdescripcion2;
        TextView txtdescripcion3;

        txtdescripcion1 = (TextView) itemView.findViewById(R.id.txtDescripcion1);
        txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);
        txtdescripcion3 = (TextView) itemView.findViewById(R.id.txtDescripcion3);

        txtdescripcion1.setText(alGetTransmisionEnVivoSP_Result.get(position).Descripcion1);
        txtdescripcion2.setText(alGetTransmisionEnVivoSP_Result.get(position).Descripcion2);
        // The second and third lines are hidden only when their text is exactly empty; for
        // example, Descripcion2 = "" hides that TextView, while a single space keeps it shown.
        if (alGetTransmisionEnVivoSP_Result.get(position).Descripcion2.isEmpty()) {
            txtdescripcion2.setVisibility(View.GONE);
        }
        txtdescripcion3.setText(alGetTransmisionEnVivoSP_Result.get(position).Descripcion3);
        if (alGetTransmisionEnVivoSP_Result.get(position).Descripcion3.isEmpty()) {
            txtdescripcion3.setVisibility(View.GONE);
        }

        return itemView;
    }
}
