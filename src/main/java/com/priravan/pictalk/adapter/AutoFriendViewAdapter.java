package com.priravan.pictalk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.viewholder.AutoFriendViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the friend-name suggestion list. It filters by substring against a snapshot of the
 * names taken at construction.
 */
public class AutoFriendViewAdapter extends ArrayAdapter {
	private final String LOG_TAG = AutoFriendViewAdapter.class.getSimpleName();
	private ArrayList<String> mOriginalValues;
	String mPosition;

	Context mContext;
	private ArrayList<String> fullList;
	GlobalData globalData;
	LayoutInflater mInflater;

	String[] mList;

	private ContactListener mContactListener;
	private AutoFriendViewHolder mAutoFriendHolder;
	
	private ArrayFilter mFilter;

	public AutoFriendViewAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.mContext = context;
		// The list passed in must be an ArrayList, or this cast throws. After filtering, this
		// field is replaced by each filter result.
		fullList = (ArrayList<String>) objects;
		// Snapshot that every filter pass searches, so narrowing fullList never loses names for
		// later, wider queries.
		mOriginalValues = new ArrayList<String>(fullList);
		mInflater = (LayoutInflater) context
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public int getCount() {
        return fullList.size();
    }
	
	@Override
    public String getItem(int i) {
        return fullList.get(i);
    }
	
	@Override
    public long getItemId(int i) {
        return i;
    }
	
	@Override 
	public  View getView(int position, View convertView, ViewGroup parent)
	{
		mPosition = String.valueOf(position);
		
		String nickName = fullList.get(position);
		
		AutoFriendViewHolder holder;
		
		if (convertView == null)
		{
			holder = new AutoFriendViewHolder();
			convertView = mInflater.inflate(R.layout.list_auto_btn_view, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.button = (ImageButton) convertView.findViewById(R.id.btnAdd);
			holder.button.setOnClickListener(btnCommentListener);
			convertView.setTag(holder);			
		}
		else
			holder = (AutoFriendViewHolder) convertView.getTag();
		
		// Set on every bind because recycled rows keep the position of their previous item.
		holder.button.setTag(position);
		
		if(nickName != null) {
			holder.title.setText(nickName);
		}
		
		// The add button is hidden on every row regardless of content.
		holder.button.setVisibility(View.GONE);
		return convertView;
	}
	
	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		public void onClick(final View v) {
			try {
				// Row position stored by getView, used to look up the name in the current filtered
				// list.
				int position = (Integer) v.getTag();

				// --------------------------------------------------------------------------
				// 관심친구 등록--------------------------------------------------------------------------

				GlobalData globalData = (GlobalData) ((FriendsActivity) mContext)
						.getApplication();

				// Marks every friend entry whose nick equals the clicked name, so duplicate nicks
				// are all checked.
				for (int i = 0; i < globalData.getgFriendData().size(); i++) {
					if (globalData.getgFriendData().get(i).getUserNick()
							.equals(fullList.get(position))) {
						globalData.getgFriendData().get(i).setChecked(true);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	  @Override
	  public Filter getFilter() {
	    if (mFilter == null) {
	      mFilter = new ArrayFilter();
	    }
	    return mFilter;
	  }
	
	private class ArrayFilter extends Filter {
	    private final Object lock = new Object();

	    @Override
	    protected FilterResults performFiltering(CharSequence prefix) {
	      FilterResults results = new FilterResults();

	      if (mOriginalValues == null) {
	        synchronized (lock) {
	        	mOriginalValues = new ArrayList<String>(fullList);
	        }
	      } 

	      // An empty or null constraint returns a copy of the whole snapshot, not the snapshot
	      // itself.
	      if (prefix == null || prefix.length() == 0) {
	        synchronized (lock) {
	          ArrayList<String> list = new ArrayList<String>(mOriginalValues);
	          results.values = list;
	          results.count = list.size();
	        }
	      } else {
	        String prefixString = prefix.toString().toLowerCase();

	        ArrayList<String> values = mOriginalValues;
	        int count = values.size();

	        ArrayList<String> newValues = new ArrayList<String>(count);

	        for (int i = 0; i < count; i++) {
	        	String item = values.get(i);
	          // Case-insensitive match anywhere in the name, not only at the start: "ann" matches
	          // "Joanna".
	          if (item.toLowerCase().contains(prefixString)) {
	            newValues.add(item);
	          }
	        }

	        results.values = newValues;
	        results.count = newValues.size();
	      }

	      return results;
	    }

	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
	      //noinspection unchecked
	    	if (results.values != null) {
    			fullList = (ArrayList<String>) results.values;
    		} else {
    			fullList = new ArrayList<String>();
    		}
	      // With no matches, the view is told the data is invalid rather than merely changed.
	      if (results.count > 0) {
	        notifyDataSetChanged();
	      } else {
	        notifyDataSetInvalidated();
	      }
	    }
	}
}
