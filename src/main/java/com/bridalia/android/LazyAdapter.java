/*
 * Adapts a fixed menu list: one row per title, each with a badge text chosen by row position from
 * two request counts.
 */
package com.bridalia.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
	String[] main_items;
	int incomingAmount[];
	int outgoingAmount;

    private LayoutInflater inflater=null;

    /**
     * titles sets the row count, and only the first element of icAmount is ever read.
     */
    public LazyAdapter(Activity a, String[] titles, int[] icAmount, int ogAmount) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
        main_items = titles;
        incomingAmount = icAmount;
        outgoingAmount = ogAmount;
    }

	@Override
	public int getCount() {
		return main_items.length;		
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        // A recycled row view is reused, and a new one is inflated only when none is given.
        if(convertView==null){
            vi = inflater.inflate(R.layout.list_row, null);
        }

        final TextView title = (TextView)vi.findViewById(R.id.title); // title
        final TextView num = (TextView)vi.findViewById(R.id.num);
                            	        
        title.setText(main_items[position]);
           
        // Rows 0 and 1 show "+", row 2 the first incoming count, row 3 the outgoing count and row
        // 4 "x". Later positions set no badge, so a recycled row keeps its earlier text.
        if(position == 0){
        	num.setText("+");
        }
        if(position == 1){
        	num.setText("+");
        } 
        if(position == 2){
        	num.setText(String.valueOf(incomingAmount[0]));            
        }
        if(position == 3){
        	num.setText(String.valueOf(outgoingAmount));            
        }  
        if(position == 4){
        	num.setText("x");            
        } 
        return vi;
	}	
	
}
