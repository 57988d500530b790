/*
 * Supplies an Android list view with detail rows: one row per entry in alSportsCab, each filled
 * from that entry plus the whole alSports list. The constructor stores the three sources and
 * rebuilds the number symbols and formats held in Util's static fields. getView reads the currency
 * format from those fields when it prints payouts. For each position, getView inflates
 * activity_sports_detalle_row and writes the Carrera label and a dash-joined marker from
 * MarcadorC1 to MarcadorC10. It hides each optional caption/value pair whose field is empty, then
 * shows up to fifteen composition lines taken from alSports.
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

public class SportsDetalleAdapter extends BaseAdapter {

    private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss
            = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    private static final SimpleDateFormat formatoHora_HHmmss
            = new SimpleDateFormat("HH:mm:ss");

    Context context;
    Clases.GetSportsSP_Result[] lstSports;

    private ArrayList<Clases.GetSportsSP_Result> alSports = new ArrayList<Clases.GetSportsSP_Result>();
    /**
     * alSportsCab sets the row count and the per-row fields, while alSports is read in full for
     * every row whatever the position.
     */
    private ArrayList<Clases.GetSportsSP_Result> alSportsCab = new ArrayList<Clases.GetSportsSP_Result>();

    LayoutInflater inflater;

    public SportsDetalleAdapter(Context context, Clases.GetSportsSP_Result[] _lstSports
            , ArrayList<Clases.GetSportsSP_Result> _alSports
            , ArrayList<Clases.GetSportsSP_Result> _alSportsCab) {
        // The context is kept so that each getView call can look up the layout inflater service.
        this.context = context;
        lstSports = _lstSports;
        alSports = _alSports;
        alSportsCab = _alSportsCab;

        // FORMATEOS
        Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');

        // There is no space after "$" here: 1500.25 formats as "$1.500,25" and 1500 as "$1.500",
        // because fraction digits are optional and capped at two.
        Util.formatoDecimalConMoneda = new DecimalFormat("$###,###.##", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,###.##", Util.simbolo);
    }

    @Override
    public int getCount() {
        // Only alSportsCab decides the row count; alSports can be longer or shorter without
        // changing it.
        return alSportsCab.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for all of them, so neither
        // method identifies a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. The GONE and VISIBLE
        // changes below therefore always start from the layout's own defaults and never leak in
        // from another position.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.activity_sports_detalle_row, parent, false);

        TextView txtcarrera = (TextView)itemView.findViewById(R.id.txtCarrera);
        TextView txtmarcador = (TextView)itemView.findViewById(R.id.txtMarcador);
        // Each caption view is paired with a value view, and the two are always hidden together,
        // so a caption never appears without its value.
        TextView lblfavorito = (TextView)itemView.findViewById(R.id.lblFavorito);
        TextView txtfavorito = (TextView)itemView.findViewById(R.id.txtFavorito);
        TextView lblganadapor = (TextView)itemView.findViewById(R.id.lblGanadaPor);
        TextView txtganadapor = (TextView)itemView.findViewById(R.id.txtGanadaPor);
        TextView lbldel2al3 = (TextView)itemView.findViewById(R.id.lblDel2al3);
        TextView txtdel2al3 = (TextView)itemView.findViewById(R.id.txtDel2al3);
        TextView lbldel3al4 = (TextView)itemView.findViewById(R.id.lblDel3al4);
        TextView txtdel3al4 = (TextView)itemView.findViewById(R.id.txtDel3al4);
        TextView lbldel4al5 = (TextView)itemView.findViewById(R.id.lblDel4al5);
        TextView txtdel4al5 = (TextView)itemView.findViewById(R.id.txtDel4al5);
        TextView lbldel5al6 = (TextView)itemView.findViewById(R.id.lblDel5al6);
        TextView txtdel5al6 = (TextView)itemView.findViewById(R.id.txtDel5al6);
        TextView lbljockey1 = (TextView)itemView.findViewById(R.id.lblJockey1);
        TextView txtjockey1 = (TextView)itemView.findViewById(R.id.txtJockey1);
        TextView lbljockey2 = (TextView)itemView.findViewById(R.id.lblJockey2);
        TextView txtjockey2 = (TextView)itemView.findViewById(R.id.txtJockey2);
        TextView lbltiempo = (TextView)itemView.findViewById(R.id.lblTiempo);
        TextView txttiempo = (TextView)itemView.findViewById(R.id.txtTiempo);
        TextView lblcomposicion1 = (TextView)itemView.findViewById(R.id.lblComposicion1);
        TextView txtcomposicion1 = (TextView)itemView.findViewById(R.id.txtComposicion1);
        TextView lblcomposicion2 = (TextView)itemView.findViewById(R.id.lblComposicion2);
        TextView txtcomposicion2 = (TextView)itemView.findViewById(R.id.txtComposicion2);
        TextView lblcomposicion3 = (TextView)itemView.findViewById(R.id.lblComposicion3);
        TextView txtcomposicion3 = (TextView)itemView.findViewById(R.id.txtComposicion3);
        TextView lblcomposicion4 = (TextView)itemView.findViewById(R.id.lblComposicion4);
        TextView txtcomposicion4 = (TextView)itemView.findViewById(R.id.txtComposicion4);
        TextView lblcomposicion5 = (TextView)itemView.findViewById(R.id.lblComposicion5);
        TextView txtcomposicion5 = (TextView)itemView.findViewById(R.id.txtComposicion5);
        TextView lblcomposicion6 = (TextView)itemView.findViewById(R.id.lblComposicion6);
        TextView txtcomposicion6 = (TextView)itemView.findViewById(R.id.txtComposicion6);
        TextView lblcomposicion7 = (TextView)itemView.findViewById(R.id.lblComposicion7);
        TextView txtcomposicion7 = (TextView)itemView.findViewById(R.id.txtComposicion7);
        TextView lblcomposicion8 = (TextView)itemView.findViewById(R.id.lblComposicion8);
        TextView txtcomposicion8 = (TextView)itemView.findViewById(R.id.txtComposicion8);
        TextView lblcomposicion9 = (TextView)itemView.findViewById(R.id.lblComposicion9);
        TextView txtcomposicion9 = (TextView)itemView.findViewById(R.id.txtComposicion9);
        TextView lblcomposicion10 = (TextView)itemView.findViewById(R.id.lblComposicion10);
        TextView txtcomposicion10 = (TextView)itemView.findViewById(R.id.txtComposicion10);
        TextView lblcomposicion11 = (TextView)itemView.findViewById(R.id.lblComposicion11);
        TextView txtcomposicion11 = (TextView)itemView.findViewById(R.id.txtComposicion11);
        TextView lblcomposicion12 = (TextView)itemView.findViewById(R.id.lblComposicion12);
        TextView txtcomposicion12 = (TextView)itemView.findViewById(R.id.txtComposicion12);
        TextView lblcomposicion13 = (TextView)itemView.findViewById(R.id.lblComposicion13);
        TextView txtcomposicion13 = (TextView)itemView.findViewById(R.id.txtComposicion13);
        TextView lblcomposicion14 = (TextView)itemView.findViewById(R.id.lblComposicion14);
        TextView txtcomposicion14 = (TextView)itemView.findViewById(R.id.txtComposicion14);
        TextView lblcomposicion15 = (TextView)itemView.findViewById(R.id.lblComposicion15);
        TextView txtcomposicion15 = (TextView)itemView.findViewById(R.id.txtComposicion15);


        // The Carrera value is concatenated with the "ªc" suffix, so 7 shows as "7ªc".
        txtcarrera.setText(alSportsCab.get(position).Carrera + "ªc");

        String marcador = "";
        // Example: C1 "2", C2 empty and C3 "9" give "2", skip C2, then "2-9"; empty fields add
        // nothing, so gaps never produce "--". A field of spaces is not empty: it is appended, and
        // it is trimmed away only if a later field follows, so C2 " " with nothing after leaves
        // "2- ".
        if (!alSportsCab.get(position).MarcadorC1.isEmpty())
            marcador = alSportsCab.get(position).MarcadorC1;

        // Only the text built so far is trimmed before each join. If MarcadorC1 is empty, the
        // leading "-" this leaves is removed once all fields are joined.
        if (!alSportsCab.get(position).MarcadorC2.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC2;

        if (!alSportsCab.get(position).MarcadorC3.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC3;

        if (!alSportsCab.get(position).MarcadorC4.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC4;

        if (!alSportsCab.get(position).MarcadorC5.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC5;

        if (!alSportsCab.get(position).MarcadorC6.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC6;

        if (!alSportsCab.get(position).MarcadorC7.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC7;

        if (!alSportsCab.get(position).MarcadorC8.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC8;

        if (!alSportsCab.get(position).MarcadorC9.isEmpty())
            marcador =marcador.trim() + "-" + alSportsCab.get(position).MarcadorC9;

        if (!alSportsCab.get(position).MarcadorC10.isEmpty())
            marcador = marcador.trim() + "-" + alSportsCab.get(position).MarcadorC10;


        // The trim catches a C1 made only of spaces. It passed the isEmpty test above and was
        // trimmed to "" before the first dash, so that dash still has to be removed.
        if (alSportsCab.get(position).MarcadorC1.trim().isEmpty() && marcador.startsWith("-"))
            marcador = marcador.substring(1);

        txtmarcador.setText(marcador);

        // Every optional field below follows the same rule. Non-empty text goes into its value
        // view, and an exact "" sets both caption and value to GONE so the row closes up. A field
        // of spaces is still shown. isEmpty is called directly, so a null field throws here.
        if (!alSportsCab.get(position).FavoritoC.isEmpty())
            txtfavorito.setText(alSportsCab.get(position).FavoritoC);
        else {
            lblfavorito.setVisibility(View.GONE);
            txtfavorito.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).GanadaPor.isEmpty())
            txtganadapor.setText(alSportsCab.get(position).GanadaPor);
        else {
            lblganadapor.setVisibility(View.GONE);
            txtganadapor.setVisibility(View.GONE);
        }

        // The four Del fields are checked one by one, so a middle one can be hidden while its
        // neighbours still show.
        if (!alSportsCab.get(position).Del2al3.isEmpty())
            txtdel2al3.setText(alSportsCab.get(position).Del2al3);
        else {
            lbldel2al3.setVisibility(View.GONE);
            txtdel2al3.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).Del3al4.isEmpty())
            txtdel3al4.setText(alSportsCab.get(position).Del3al4);
        else {
            lbldel3al4.setVisibility(View.GONE);
            txtdel3al4.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).Del4al5.isEmpty())
            txtdel4al5.setText(alSportsCab.get(position).Del4al5);
        else {
            lbldel4al5.setVisibility(View.GONE);
            txtdel4al5.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).Del5al6.isEmpty())
            txtdel5al6.setText(alSportsCab.get(position).Del5al6);
        else {
            lbldel5al6.setVisibility(View.GONE);
            txtdel5al6.setVisibility(View.GONE);
        }

        // Jockey1 and Jockey2 are tested independently, so either one can appear without the
        // other.
        if (!alSportsCab.get(position).Jockey1.isEmpty())
            txtjockey1.setText(alSportsCab.get(position).Jockey1);
        else {
            lbljockey1.setVisibility(View.GONE);
            txtjockey1.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).Jockey2.isEmpty())
            txtjockey2.setText(alSportsCab.get(position).Jockey2);
        else {
            lbljockey2.setVisibility(View.GONE);
            txtjockey2.setVisibility(View.GONE);
        }

        if (!alSportsCab.get(position).Tiempo.isEmpty())
            txttiempo.setText(alSportsCab.get(position).Tiempo);
        else {
            lbltiempo.setVisibility(View.GONE);
            txttiempo.setVisibility(View.GONE);
        }

        // alSports is walked from index 0, and entry i fills composition pair i+1, so the first
        // fifteen entries appear in order. An entry at index 15 or above matches no branch and is
        // not shown. A pair with no matching entry is never touched and keeps the layout's
        // visibility. The loop does not use position, so every row shows the same list.
        for (int i = 0; i < alSports.size(); i++){
            if (i == 0){
                // VISIBLE is set explicitly, so a pair that receives data is shown whatever
                // visibility the layout gives it.
                lblcomposicion1.setVisibility(View.VISIBLE);
                txtcomposicion1.setVisibility(View.VISIBLE);
                lblcomposicion1.setText(alSports.get(i).Apuesta);
                // The text is the Composicion in parentheses, two spaces, then the payout through
                // the shared currency format: Composicion "4-7" with PagarComposicion 1500 gives
                // "(4-7)  $1.500".
                txtcomposicion1.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 1){
                // Same steps as index 0, one pair further down; each later branch differs only in
                // which caption and value pair it writes.
                lblcomposicion2.setVisibility(View.VISIBLE);
                txtcomposicion2.setVisibility(View.VISIBLE);
                lblcomposicion2.setText(alSports.get(i).Apuesta);
                txtcomposicion2.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 2){
                lblcomposicion3.setVisibility(View.VISIBLE);
                txtcomposicion3.setVisibility(View.VISIBLE);
                lblcomposicion3.setText(alSports.get(i).Apuesta);
                txtcomposicion3.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 3){
                lblcomposicion4.setVisibility(View.VISIBLE);
                txtcomposicion4.setVisibility(View.VISIBLE);
                lblcomposicion4.setText(alSports.get(i).Apuesta);
                txtcomposicion4.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 4){
                lblcomposicion5.setVisibility(View.VISIBLE);
                txtcomposicion5.setVisibility(View.VISIBLE);
                lblcomposicion5.setText(alSports.get(i).Apuesta);
                txtcomposicion5.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 5){
                lblcomposicion6.setVisibility(View.VISIBLE);
                txtcomposicion6.setVisibility(View.VISIBLE);
                lblcomposicion6.setText(alSports.get(i).Apuesta);
                txtcomposicion6.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 6){
                lblcomposicion7.setVisibility(View.VISIBLE);
                txtcomposicion7.setVisibility(View.VISIBLE);
                lblcomposicion7.setText(alSports.get(i).Apuesta);
                txtcomposicion7.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 7){
                lblcomposicion8.setVisibility(View.VISIBLE);
                txtcomposicion8.setVisibility(View.VISIBLE);
                lblcomposicion8.setText(alSports.get(i).Apuesta);
                txtcomposicion8.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 8){
                lblcomposicion9.setVisibility(View.VISIBLE);
                txtcomposicion9.setVisibility(View.VISIBLE);
                lblcomposicion9.setText(alSports.get(i).Apuesta);
                txtcomposicion9.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 9){
                lblcomposicion10.setVisibility(View.VISIBLE);
                txtcomposicion10.setVisibility(View.VISIBLE);
                lblcomposicion10.setText(alSports.get(i).Apuesta);
                txtcomposicion10.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 10){
                lblcomposicion11.setVisibility(View.VISIBLE);
                txtcomposicion11.setVisibility(View.VISIBLE);
                lblcomposicion11.setText(alSports.get(i).Apuesta);
                txtcomposicion11.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 11){
                lblcomposicion12.setVisibility(View.VISIBLE);
                txtcomposicion12.setVisibility(View.VISIBLE);
                lblcomposicion12.setText(alSports.get(i).Apuesta);
                txtcomposicion12.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 12){
                lblcomposicion13.setVisibility(View.VISIBLE);
                txtcomposicion13.setVisibility(View.VISIBLE);
                lblcomposicion13.setText(alSports.get(i).Apuesta);
                txtcomposicion13.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 13){
                lblcomposicion14.setVisibility(View.VISIBLE);
                txtcomposicion14.setVisibility(View.VISIBLE);
                lblcomposicion14.setText(alSports.get(i).Apuesta);
                txtcomposicion14.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
            else if (i == 14){
                // Index 14 fills the fifteenth pair, the last one declared above.
                lblcomposicion15.setVisibility(View.VISIBLE);
                txtcomposicion15.setVisibility(View.VISIBLE);
                lblcomposicion15.setText(alSports.get(i).Apuesta);
                txtcomposicion15.setText("(" + alSports.get(i).Composicion + ")  "
                        + Util.formatoDecimalConMoneda.format(alSports.get(i).PagarComposicion));
            }
        }

        // The row is returned with every field applied, and nothing is cached for later calls.
        return itemView;
    }

}
