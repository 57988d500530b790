/*
 * Android list adapter that turns a list of bet records into rows, one per element of the list
 * passed to the constructor. The constructor stores that list and resets the shared decimal
 * formatters in Util. getView then reads them for every row. For each position it inflates a row,
 * maps the bet code to a label, picks a background colour by bet group, and fills in the formatted
 * stake, maximum payout and the passes text.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Apostar3vlAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, since the constructor assigns the reference, so the row
     * count and row contents follow whatever that list holds when getCount and getView run.
     */
    private ArrayList<Clases.GetApuestasReunionSP_Result> alApuestas= new ArrayList<Clases.GetApuestasReunionSP_Result>();
    Clases.GetApuestasReunionSP_Result[] lstApuestasReunion;
    Context context;
    /**
     * Overwritten in getView with the Valor of whichever GA, PL or TE row was rendered most
     * recently, so the value depends on the order in which the list asks for rows.
     */
    private double valorGA=0;
    private double valorPL=0;
    private double valorTE=0;
    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");

    public Apostar3vlAdapter(Context context,Clases.GetApuestasReunionSP_Result[] _apuesta,ArrayList<Clases.GetApuestasReunionSP_Result> _alApuestas) {
        this.context = context;
        this.lstApuestasReunion = _apuesta;
        this.alApuestas=_alApuestas;

        // The formatters are static on Util, so building this adapter changes decimal formatting
        // for every later user of them: comma for decimals, dot for grouping, at most two
        // decimals, e.g. 1234.5 becomes "$1.234,5".
        Util.simbolo=new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        Util.formatoDecimalConMoneda=new DecimalFormat("$###,###.##", Util.simbolo);
        Util.formatoDecimalSinMoneda=new DecimalFormat("###,###.##", Util.simbolo);
    }

    @Override
    public int getCount() {
        // Throws if the list passed in was null; an empty list yields no rows.
        return alApuestas.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers receive null here and 0 from getItemId, so code reacting to a row must index
        // alApuestas by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        // A fresh row is inflated on every call and convertView is ignored, so no colour or text
        // from an earlier row can carry over into this one.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_apostar3vl_row,parent, false);
        LinearLayout txtlinearlayoutapuesta = (LinearLayout)itemView.findViewById(R.id.linearLayoutApuesta);
        LinearLayout txtlinearlayoutvalores = (LinearLayout)itemView.findViewById(R.id.linearLayoutValores);
        TextView txtapuesta = (TextView)itemView.findViewById(R.id.txtApuesta);
        TextView txtvalor = (TextView)itemView.findViewById(R.id.txtValor);
        TextView txtpagomaximovale = (TextView)itemView.findViewById(R.id.txtPagoMaximoVale);
        TextView txtpases= (TextView)itemView.findViewById(R.id.txtPases);

        // Matching is case-insensitive, so "ga" counts as GA; a null Apuesta throws here because
        // equalsIgnoreCase is called on it.
        if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GA")){
            valorGA=alApuestas.get(position).Valor;
        }else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("PL")){
            valorPL=alApuestas.get(position).Valor;
        }else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("TE")){
            valorTE=alApuestas.get(position).Valor;
        }

        // Codes without a label here, such as QX or X2, fall through to the last branch and show
        // the raw code.
        if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GA")){
            txtapuesta.setText("Ganador");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("PL")){
            txtapuesta.setText("Placé");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("TE")){
            txtapuesta.setText("Tercero");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GS")){
            txtapuesta.setText("Ganador-Placé");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GT")){
            txtapuesta.setText("Ganador-Placé-Tercero");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("EX")){
            txtapuesta.setText("Exacta");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("EC")){
            txtapuesta.setText("Exacta Combinada");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("IM")){
            txtapuesta.setText("Imperfecta");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("IC")){
            txtapuesta.setText("Imperfecta Combinada");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("TR")){
            txtapuesta.setText("Trifecta");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("TC")){
            txtapuesta.setText("Trifecta Combinada");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("CU")){
            txtapuesta.setText("Cuatrifecta");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("CC")){
            txtapuesta.setText("Cuatrifecta Combinada");
        }else{
            txtapuesta.setText(alApuestas.get(position).Apuesta);
        }





        // Single-race bets and their GS/GT combinations get yellow, exotic bets including QX and
        // QC get light blue, and X2 to X9 get pink. Any other code keeps the layout's own
        // background.
        if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GA") || alApuestas.get(position).Apuesta.equalsIgnoreCase("PL") || alApuestas.get(position).Apuesta.equalsIgnoreCase("TE") || alApuestas.get(position).Apuesta.equalsIgnoreCase("GS") || alApuestas.get(position).Apuesta.equalsIgnoreCase("GT")){
            txtlinearlayoutapuesta.setBackgroundColor(context.getResources().getColor(R.color.YelowLight));
            txtlinearlayoutvalores.setBackgroundColor(context.getResources().getColor(R.color.YelowLight));
        }else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("EX") || alApuestas.get(position).Apuesta.equalsIgnoreCase("EC") || alApuestas.get(position).Apuesta.equalsIgnoreCase("IM") || alApuestas.get(position).Apuesta.equalsIgnoreCase("IC") || alApuestas.get(position).Apuesta.equalsIgnoreCase("TR") || alApuestas.get(position).Apuesta.equalsIgnoreCase("TC") || alApuestas.get(position).Apuesta.equalsIgnoreCase("CU")|| alApuestas.get(position).Apuesta.equalsIgnoreCase("CC") || alApuestas.get(position).Apuesta.equalsIgnoreCase("QX") || alApuestas.get(position).Apuesta.equalsIgnoreCase("QC")){
            txtlinearlayoutapuesta.setBackgroundColor(context.getResources().getColor(R.color.CelesteLight));
            txtlinearlayoutvalores.setBackgroundColor(context.getResources().getColor(R.color.CelesteLight));
        }else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("X2") || alApuestas.get(position).Apuesta.equalsIgnoreCase("X3") || alApuestas.get(position).Apuesta.equalsIgnoreCase("X4") || alApuestas.get(position).Apuesta.equalsIgnoreCase("X5")|| alApuestas.get(position).Apuesta.equalsIgnoreCase("X6") || alApuestas.get(position).Apuesta.equalsIgnoreCase("X7") || alApuestas.get(position).Apuesta.equalsIgnoreCase("X8")|| alApuestas.get(position).Apuesta.equalsIgnoreCase("X9")){
            txtlinearlayoutapuesta.setBackgroundColor(context.getResources().getColor(R.color.RosaLight));
            txtlinearlayoutvalores.setBackgroundColor(context.getResources().getColor(R.color.RosaLight));
        }




        // GS and GT rows show no stake or payout; every other code shows both in brackets, e.g.
        // Valor 2000 gives "($2.000)".
        if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GS")){
            txtvalor.setText("");
            txtpagomaximovale.setText("");
        }
        else if (alApuestas.get(position).Apuesta.equalsIgnoreCase("GT")){
            txtvalor.setText("");
            txtpagomaximovale.setText("");
        }
        else{
            txtvalor.setText("(" + Util.formatoDecimalConMoneda.format(alApuestas.get(position).Valor) + ")");
            txtpagomaximovale.setText("(" + Util.formatoDecimalConMoneda.format(alApuestas.get(position).PagoMaximoVale) + ")");
        }

        // Shown exactly as it arrives in the record, with no formatting or null handling in this
        // adapter.
        txtpases.setText(alApuestas.get(position).PasesString);

        return itemView;
    }
}
