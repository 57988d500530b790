/*
 * Draws each menu option as a row with its description and an icon picked from the given resource
 * array by the option's numeric code. The list passed in is kept by reference, so getCount and
 * getView read the caller's current contents.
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

public class MenuAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private ArrayList<String> lstDatos = new ArrayList<>();
    private ArrayList<Clases.GetMenuGeneralItemsSP_Result> alDatos = new ArrayList<>();
    private Integer[] imgId;

    public MenuAdapter(Context context, ArrayList<Clases.GetMenuGeneralItemsSP_Result> _alDatos, Integer[] _imgId) {
        this.context = context;
        this.alDatos = _alDatos;
        this.imgId = _imgId;
    }

    @Override
    public int getCount() {
        return alDatos.size();
    }

    /**
     * getItem returns null and every id is 0, so row data must be read from the caller's list by
     * position, as MenuActivity.onItemClick does.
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
        //Return the customized layout
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.menu_row, parent, false);

        TextView txtItem = (TextView) itemView.findViewById(R.id.txtItem);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);

        txtItem.setText(alDatos.get(position).Descripcion);
        // Codigo must be a number from 1 to imgId.length; for example, "3" gives index 2, the
        // third icon. A non-numeric code throws NumberFormatException, and an out-of-range one
        // throws ArrayIndexOutOfBoundsException when the row is drawn.
        int indiceImg = Integer.parseInt(alDatos.get(position).Codigo) - 1;
        imgIcon.setImageResource(imgId[indiceImg]);

        return itemView;
    }

}
