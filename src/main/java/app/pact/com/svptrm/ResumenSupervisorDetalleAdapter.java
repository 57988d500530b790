/*
 * Renders a list of account movements as rows with up to three text cells: a concept, a movement
 * description and an amount. The constructor keeps the caller's list and resets the shared number
 * formatters in Util. getView then picks one of three row styles from each item's Composicion
 * value: a grey, centred client title, a bold footer, or a plain detail line. The row count comes
 * from the ArrayList alone.
 */
package app.pact.com.svptrm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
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

/**
 * Each item is styled by Composicion, so the caller's list must already be ordered with title,
 * detail and footer rows where they should appear.
 */
public class ResumenSupervisorDetalleAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	private Clases.GetCuentasMovimientosSPResult[] lstCuentasMovimientos;
	/**
	 * This list drives getCount and getView, and the constructor replaces it with the caller's
	 * list, so changes the caller makes to it show after the next redraw.
	 */
	private ArrayList<Clases.GetCuentasMovimientosSPResult> alCuentasMovimientos = new ArrayList<Clases.GetCuentasMovimientosSPResult>();
	private static final SimpleDateFormat formatoFecha_ddMMyyyy_HHmmss = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
	private static final SimpleDateFormat formatoHora_HHmmss = new SimpleDateFormat("HH:mm:ss");
	
	public ResumenSupervisorDetalleAdapter(Context context, Clases.GetCuentasMovimientosSPResult[] _lstCuentasMovimientos,
			ArrayList<Clases.GetCuentasMovimientosSPResult> _alCuentasMovimientos){
		this.context = context;
		this.lstCuentasMovimientos = _lstCuentasMovimientos;
		this.alCuentasMovimientos = _alCuentasMovimientos;
		
		// These formatters are static fields of Util, so building this adapter resets them for
		// every other user of Util as well.
		Util.simbolo = new DecimalFormatSymbols();
        Util.simbolo.setDecimalSeparator(',');
        Util.simbolo.setGroupingSeparator('.');
        // With ',' as decimal separator and '.' as grouping separator, this pattern turns 1234.5
        // into "$ 1.234,50", and the plain pattern below gives "1.234,50".
        Util.formatoDecimalConMoneda = new DecimalFormat("$ ###,##0.00", Util.simbolo);
        Util.formatoDecimalSinMoneda = new DecimalFormat("###,##0.00", Util.simbolo);
	}
	
	@Override
	public int getCount() {
		// Only the ArrayList is counted, so getView may index it with any position from 0 to size
		// minus 1.
		return this.alCuentasMovimientos.size();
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
		View itemView = inflater.inflate(R.layout.activity_resumen_supervisor_detalle_row, parent, false);

		//Referencias UI.
		LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.linearLayout1);
		TextView txtdescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
		TextView txtdescripcion2 = (TextView) itemView.findViewById(R.id.txtDescripcion2);
		TextView txtimporte = (TextView) itemView.findViewById(R.id.txtImporte);
				
		//Setear valores
		//CABECERA
		if (alCuentasMovimientos.get(position).Composicion.equalsIgnoreCase("TituloCliente")){
			// A title row shows only the concept text, centred on grey with 5 px padding above and
			// below.
			txtdescripcion2.setVisibility(View.GONE);
			txtimporte.setVisibility(View.GONE);
			txtdescripcion.setText(alCuentasMovimientos.get(position).DescripcionConcepto);
			txtdescripcion.setGravity(Gravity.CENTER);
			txtdescripcion.setBackgroundColor(this.context.getResources().getColor(R.color.colorGray));
			txtdescripcion.setPadding(0,5,0,5);
		}else if (alCuentasMovimientos.get(position).Composicion.equalsIgnoreCase("Footer")){
			txtdescripcion.setText(alCuentasMovimientos.get(position).DescripcionConcepto);
			txtdescripcion2.setText(alCuentasMovimientos.get(position).DescripcionMovimiento);
			txtimporte.setText(Util.formatoDecimalSinMoneda.format(alCuentasMovimientos.get(position).Importe));
			txtdescripcion.setTypeface(txtdescripcion.getTypeface(), Typeface.BOLD);
			// A footer with an empty movement description hides that cell, and a non-empty one is
			// drawn bold like the other footer cells.
			if (alCuentasMovimientos.get(position).DescripcionMovimiento.isEmpty()){
				txtdescripcion2.setVisibility(View.GONE);
			}else{
				txtdescripcion2.setTypeface(txtdescripcion.getTypeface(), Typeface.BOLD);
			}			
			txtimporte.setTypeface(txtimporte.getTypeface(), Typeface.BOLD);
		}else{
			txtdescripcion.setText(alCuentasMovimientos.get(position).DescripcionConcepto);
			txtdescripcion2.setText(alCuentasMovimientos.get(position).DescripcionMovimiento);
			// A detail row hides the second description when it is empty, but still formats the
			// amount without the currency sign, for example 0 becomes "0,00".
			if (alCuentasMovimientos.get(position).DescripcionMovimiento.isEmpty())
				txtdescripcion2.setVisibility(View.GONE);
			txtimporte.setText(Util.formatoDecimalSinMoneda.format(alCuentasMovimientos.get(position).Importe));
		}
		return itemView;
	}
	
}
