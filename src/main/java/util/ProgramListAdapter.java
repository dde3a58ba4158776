/*
 * Feeds a grid or list one tile per label, with the icon at the same index; getCount follows
 * labels, so icons must hold at least as many entries.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nic.fps.scm.R;

public class ProgramListAdapter extends BaseAdapter {
	String [] labels;
	Context context;
	int [] icons;
    /**
     * Static, so every adapter shares one inflater, replaced by whichever adapter was constructed
     * last.
     */
    private static LayoutInflater inflater=null;
	
	public ProgramListAdapter(Context contxt, String [] labels, int [] icons){
		this.labels = labels;
		this.context = contxt;
		this.icons = icons;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated for every call and convertView is never reused; the ViewHolder
		// lives only for this call.
		View rowView = inflater.inflate(R.layout.programlist, null);
		holder.title=(TextView)rowView.findViewById(R.id.textView1);
		holder.icon=(ImageView)rowView.findViewById(R.id.imageView1);
		holder.title.setText(labels[position]);
		holder.icon.setImageResource(icons[position]);
		return rowView;
	}
	
	public class ViewHolder{
		TextView title;
		ImageView icon;
	}
}
