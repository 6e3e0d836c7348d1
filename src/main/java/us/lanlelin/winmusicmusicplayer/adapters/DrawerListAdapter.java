/*
 * Supplies the rows of a drawer menu from two parallel arrays, where position i pairs titles[i]
 * with the icon resource icons[i], so icons must be at least as long as titles. getCount takes its
 * size from titles alone. selectedPosition, changed by setSelectedPosition or clearSelection,
 * decides which row getView paints in the selection colors held on MainActivity. Every other row
 * gets a white or black title, depending on the theme.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;

/**
 * Adapter which displays the drawer menu options
 */
public final class DrawerListAdapter extends BaseAdapter {

	Context context;

	LayoutInflater inflater;
    
    String[] titles;
    int[] icons;
    /**
     * Defaults to 0, so the first row draws as selected until another position is set.
     */
    int selectedPosition;

	public DrawerListAdapter(Context context, String[] titles,
                             int[] icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	public final int getCount() {
		return titles.length;
	}

	public final void clearSelection() {
        selectedPosition = 0;
	}

	public final void setSelectedPosition(int position) {
        selectedPosition = position;
        // notifyDataSetChanged makes the list call getView again, so the highlight moves to the
        // new row.
        notifyDataSetChanged();
	}

	public final Object getItem(int position) {
		return titles[position];
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.drawer_list_item, parent,
				false);

        TextView title = (TextView) itemView.findViewById(R.id.title);
        ImageView icon = (ImageView) itemView.findViewById(R.id.albumart);

        
        if (selectedPosition == position){
        	title.setTextColor(MainActivity.selectedTextColor);
        	icon.setColorFilter(MainActivity.selectedTintColor);

        } else if(MainActivity.isDarkTheme()) {
            title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            title.setTextColor(context.getResources().getColor(R.color.black));
        }

        title.setText(titles[position]);
        icon.setImageResource(icons[position]);
		return itemView;
	}

}
