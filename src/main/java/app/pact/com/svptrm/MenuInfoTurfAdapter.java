/*
 * Adapter that turns each menu label into a menu_info_turf_row row with the icon at the same
 * position.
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

public class MenuInfoTurfAdapter extends BaseAdapter {
    Context context;
    private ArrayList<String> alItems = new ArrayList<String>();
    private Integer[] imgId;
    LayoutInflater inflater;

    public MenuInfoTurfAdapter(Context context, ArrayList<String> _alItems, Integer[] _imgId) {
        this.context = context;
        // Keeps the caller's list itself, so getCount follows that list's current size.
        this.alItems = _alItems;
        this.imgId = _imgId;
    }

    @Override
    public int getCount() {
        return alItems.size();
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
        // A new row is inflated on every call and convertView is not reused, so each row reflects
        // alItems at that moment.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.menu_info_turf_row, parent, false);

        TextView txtItem = (TextView) itemView.findViewById(R.id.txtItem);
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);

        txtItem.setText(alItems.get(position));
        // The same position indexes the icon array, and a position past imgId's length throws
        // ArrayIndexOutOfBoundsException.
        imgIcon.setImageResource(imgId[position]);

        return itemView;
    }
}
