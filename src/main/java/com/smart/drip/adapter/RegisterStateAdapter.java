/*
 * Shows a filterable list of states, each a map with StateId, StateName and StateCode keys, and
 * passes a tapped row's three values to a CountryStateCallBack. The constructor keeps the caller's
 * list as the visible rows and copies it into a second list that every search reads, so each new
 * search starts from all states. Filtering swaps the visible list for the matches and asks the
 * adapter in CreateAccount.mStateAdapter to redraw; getCount, getItem, getView and the click
 * handler all read the visible list. A row's text turns the primary color when the index from
 * GlobalData.getCountryName() equals that row's position.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.drip.CreateAccount;
import com.smart.drip.R;
import com.smart.drip.model.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterStateAdapter extends BaseAdapter implements Filterable{
	/**
	 * _listDataHeader is what the list shows and is replaced on each filter pass;
	 * _filterDataHeader is the full set that filtering searches and is only assigned in the
	 * constructor.
	 */
	private ArrayList<HashMap<String, String>> _listDataHeader,_filterDataHeader; 
    private Activity activity;
    LayoutInflater inflater;
    public Resources res;
    CountryStateCallBack callBack;
    GlobalData mGlobalData;
    ListView llListView;
    CountryStateCallBack mCallBack;
    
	public RegisterStateAdapter(Activity activity, ArrayList<HashMap<String, String>> listDataHeader,ListView llListView,CountryStateCallBack callBack)
	{
	        this.activity = activity;
	        this._listDataHeader = listDataHeader;
	        // Copying the entries into a separate list keeps the states that a filter hides from
	        // view, since the filter replaces _listDataHeader rather than this list.
	        this._filterDataHeader = new ArrayList<HashMap<String, String>>();
	        this._filterDataHeader.addAll(_listDataHeader);
	              
	        mGlobalData=GlobalData.getInstance();
	        this.callBack=callBack;
	        this.mCallBack=callBack;
	        this.llListView=llListView;
	        	        
	}
	
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Android calls this on the UI thread after performFiltering, so results.values is
				// either a fresh list of matches or the full search list itself.
				_listDataHeader = (ArrayList<HashMap<String, String>>) results.values; // has the filtered values
				CreateAccount.mStateAdapter.notifyDataSetChanged(); 
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
					// Android runs this on a worker thread; lowercasing both the typed text and
					// each state name makes the match ignore case.
					constraint = constraint.toString().toLowerCase();
					FilterResults oReturn = new FilterResults();
				 	String filterString = constraint.toString().toLowerCase();
				 	
					 // Empty text skips the scan and restores every state.
					 if(constraint != null && constraint.toString().length() > 0){ // check if the constraint isn't empty
		 	    		  final ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>(); // saves the filtered data
		 	    		  final int count = _filterDataHeader.size();
		 	    		  for (int i = 0; i < count; i++) {
		 	    		        		  
		 	    			   String filterableString = _filterDataHeader.get(i).get("StateName");
			 	    		        			 	    		        	
								// Prefix match only: typing "ka" keeps "Karnataka" but drops
								// "Kerala" and any name that merely contains "ka".
								if (filterableString.toLowerCase().startsWith(filterString)) {
									mList.add(_filterDataHeader.get(i));
									Log.e("Added", String.valueOf(mList));
								}
		 	    		  }
		 	    		 
		 	    		  oReturn.values = mList;
		 	    		  oReturn.count = mList.size(); // sets the count
					   } 
					   else { 
						   synchronized (this) {
							   // The full list object itself is returned, so after the text is
							   // cleared the visible list and the search list are the same object.
							   oReturn.values = _filterDataHeader;
							   oReturn.count = _filterDataHeader.size();
					       }
					   }
				return oReturn;
			}
		};
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Counts the current visible list, which shrinks and grows with the filter.
		return _listDataHeader.size();
	}
	
	@Override
	public Object getItem(int position) {
		return _listDataHeader.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class EmployeeHolder {
		TextView tvCountryName;
		View viewLine;
		LinearLayout llMainLay;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EmployeeHolder holder;
		
		// A new row is inflated only when no recycled view is offered; its child views are cached
		// in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_country, parent, false);
			
			holder = new EmployeeHolder();
			holder.tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);
			holder.viewLine = (View) convertView.findViewById(R.id.viewCountry);
			holder.llMainLay=(LinearLayout)convertView.findViewById(R.id.mainLay);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (EmployeeHolder) convertView.getTag();
		}
		
		// Size, color and divider are set on every bind because a recycled row may still carry the
		// highlight color from another position.
		holder.tvCountryName.setTextSize(15);
		holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.country_txt_color));
		holder.tvCountryName.setText(_listDataHeader.get(position).get("StateName"));
		holder.viewLine.setVisibility(View.GONE);
		
		// A stored index of 0 counts as no selection, so the first row is never highlighted; a
		// stored 3 colors whichever row sits at position 3 in the current, possibly filtered,
		// list.
		if (mGlobalData.getCountryName() != 0)	{
			if (mGlobalData.getCountryName()==position)	{
				holder.tvCountryName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
			}
		}
		
		// The listener is replaced on each bind so it captures this row's position rather than the
		// one the recycled view showed before.
		holder.llMainLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				navigateToPreviewpage(position);
			}
		});
		
		return convertView;
	}
	
	public void navigateToPreviewpage(int position) {
		
		// The position indexes the visible list, so after filtering it picks the filtered row, not
		// the row at that index in the full list.
		callBack.doStateClick(_listDataHeader.get(position).get("StateId"),_listDataHeader.get(position).get("StateName"),_listDataHeader.get(position).get("StateCode"));
	}
	
	
	/**
	 * The screen hosting the list implements this to receive the chosen state's id, name and code.
	 */
	public interface CountryStateCallBack {
		public void doStateClick(String strStateId,String strStateName,String strStateCode);
	}
	
}
