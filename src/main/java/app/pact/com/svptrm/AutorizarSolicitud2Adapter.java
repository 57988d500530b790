/*
 * Fills one list row per GetCuentasSolicitudesSPResult in the given list, showing its
 * CuentaUsuario, its Fecha with date and time, its SolicitudTipo and a positive SolicitudImporte.
 * The constructor also replaces the shared decimal formatters in Util. Every later use of those
 * formatters, here or elsewhere, then formats with a comma decimal separator and a dot grouping
 * separator.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AutorizarSolicitud2Adapter extends BaseAdapter
{
    private static final SimpleDateFormat formatoFecha_ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Gives a two-digit day and month, a four-digit year, a spaced dash and 24-hour time to the
     * second. It is static, so all instances of this adapter share it.
     */
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoFecha_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    Context context;
    private ArrayList<Clases.GetCuentasSolicitudesSPResult> alGetCuentasSolicitudesSPResult = new ArrayList<Clases.GetCuentasSolicitudesSPResult>();
    private Clases.GetCuentasSolicitudesSPResult[] lstGetCuentasSolicitudesSPResult;
    LayoutInflater inflater;

    public AutorizarSolicitud2Adapter(Context context, Clases.GetCuentasSolicitudesSPResult[] _lstGetCuentasSolicitudesSPResult, ArrayList<Clases.GetCuentasSolicitudesSPResult> _alGetCuentasSolicitudesSPResult)
    {
        this.context = context;
        this.lstGetCuentasSolicitudesSPResult = _lstGetCuentasSolicitudesSPResult;
        this.alGetCuentasSolicitudesSPResult = _alGetCuentasSolicitudesSPResult;

        // Example with these formatters: 1234.5 becomes "1.234,50", and formatoDecimalConMoneda
        // gives "$ 1.234,50".
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
    }

    @Override
    public int getCount()
    {
        // The row count, and every lookup in getView, use the list argument.
        return alGetCuentasSolicitudesSPResult.size();
    }

    /**
     * No item object or id is exposed; getView reads the list by position directly.
     */
    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row view is inflated on each call and convertView is not reused, so every field
        // starts from the layout's defaults.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_autorizar_solicitud2_row,parent,false);

        TextView txtsolicitudusuario = (TextView) itemView.findViewById(R.id.txtSolicitudUsuario);
        TextView txtsolicitudfecha = (TextView) itemView.findViewById(R.id.txtSolicitudFecha);
        TextView txtsolicitudtipo = (TextView) itemView.findViewById(R.id.txtSolicitudTipo);
        TextView txtsolicitudimporte = (TextView) itemView.findViewById(R.id.txtSolicitudImporte);

        txtsolicitudusuario.setText(alGetCuentasSolicitudesSPResult.get(position).CuentaUsuario);
        String strFecha = formatoFecha_ddMMyyyy_HHmmss.format(alGetCuentasSolicitudesSPResult.get(position).Fecha);
        txtsolicitudfecha.setText(strFecha);
        txtsolicitudtipo.setText(alGetCuentasSolicitudesSPResult.get(position).SolicitudTipo);
        // Only a positive amount is shown; zero or a negative amount leaves the field empty.
        if (alGetCuentasSolicitudesSPResult.get(position).SolicitudImporte > 0)
        {
            txtsolicitudimporte.setText("" + Util.formatoDecimalSinMoneda.format(alGetCuentasSolicitudesSPResult.get(position).SolicitudImporte));
        }
        else
        {
            txtsolicitudimporte.setText("");
        }

        return itemView;
    }
}
