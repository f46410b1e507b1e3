package com.priravan.pictalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.SoundGroupViewAdapter;
import com.priravan.pictalk.async.SoundAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SoundGroup;
import com.priravan.pictalk.data.SoundList;
import com.priravan.pictalk.listener.SoundListener;

import java.util.ArrayList;

/**
 * Lists the sound groups kept in GlobalData. Tapping a row opens SoundListActivity for that group,
 * and leaving the screen always goes back to PaintActivity.
 */
public class SoundGroupActivity extends AbsNonRefreshListViewBaseActivity implements SoundListener {
	
	private static final String LOG_TAG = "SoundGroupActivity";
	
	private Context mContext;	
	private CustomDialogOrange mCustomDialog;
	public GlobalData globalData;

	public ArrayList<SoundGroup> mSoundGroupData;
	private ListView mSoundGroupListView;
	private SoundGroupViewAdapter mSoundGroupViewAdapter;
	private Button btnBack;
	private Drawable tmpBack;
	private int resultValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_group);        
        
        mContext = this;
		resultValue = RESULT_CANCELED;
		
		listView = (ListView) findViewById(R.id.fbfriend_listView);
		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setSelector(R.drawable.empty_selector);
		mSoundGroupListView = listView;
        
        // Swaps in the pressed drawable on touch down and puts the saved one back on touch up. It
        // returns false so the button's click listener still runs.
        View.OnTouchListener touch = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Button view = ( Button )v;
                switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    tmpBack = view.getBackground();
                    view.setBackgroundResource( R.drawable.push_button_on );
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundDrawable( tmpBack );
                    break;
                default:
                    break;
                }
                return false;
            }
        };
        
        mSoundGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {    
				Log.e(LOG_TAG, "View : "+view+" pos : "+pos+" id : "+id);
				// pos indexes the same global list that initList hands to the adapter, so row
				// positions and list indexes match.
				if(pos >= 0 && globalData != null) {
					SoundGroup sg = globalData.getgSoundGroupData().get(pos);
					// The chosen group is stored globally and also sent as extras, so
					// SoundListActivity can read it either way.
					globalData.setSoundGroupNo(sg.getId());
					globalData.setSoundGroupName(sg.getTitle());
					
					Intent intent = new Intent(SoundGroupActivity.this, SoundListActivity.class);
					intent.putExtra("groupNo", sg.getId());
					intent.putExtra("groupName", sg.getTitle());
					startActivity(intent);
				}
			}
        });        
        
		btnBack = ( Button )findViewById( R.id.btn_back );
		btnBack.setOnTouchListener(touch);
		btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
	            // Perform action on clicks  
            	openPaint();
				finish();
            }
		});

		globalData = (GlobalData)getApplication();
        // Keeps the global list non-null, so initList always builds an adapter even before the
        // fetch returns.
        if(globalData.getgSoundGroupData() == null) {
        	ArrayList<SoundGroup> soundGroupData = new ArrayList<SoundGroup>();
        	if(soundGroupData != null)
        		globalData.setgSoundGroupData(soundGroupData);
        }
        
        // Shows any cached groups at once. onGetSoundGroupComplete rebuilds the adapter when fresh
        // data arrives.
        initList();
        
        if(globalData != null) {
        	SoundAsync sa = new SoundAsync(this, this, this);
        	sa.getSoundGroup(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
        }
    }
	
	public void closeDialog(ProgressDialog pro) {
		if(pro != null) {
			if(pro.isShowing())
				pro.dismiss();
		}
	}
	
	/**
	 * Once a selected sound with a file path is in GlobalData, this screen goes straight back to
	 * painting instead of showing the list.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        if(globalData != null && globalData.getSelectSoundList() != null && globalData.getSelectSoundList().getSoundFileFullPath()!=null) {
			openPaint();
			finish();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	/**
	 * Only Back is consumed here; other keys, such as volume, get the default handling. Back sets
	 * the result (always 0 in this class), reopens painting and closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(resultValue);
				openPaint();
				finish();
				break;
			default:
				break;
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing PaintActivity and removes the activities above
	 * it, instead of stacking a new one.
	 */
	public void openPaint() {
		Intent intent = new Intent(mContext, PaintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent); 
        overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	/**
	 * Builds a new adapter over the shared global list on each call. Does nothing if GlobalData or
	 * the list is null.
	 */
	public void initList() {
		if(globalData != null && globalData.getgSoundGroupData() != null) {
			mSoundGroupViewAdapter = new SoundGroupViewAdapter(this, globalData.getgSoundGroupData());
			
			mSoundGroupListView.setItemsCanFocus(false);
			mSoundGroupListView.setAdapter(mSoundGroupViewAdapter);
		}
	}
	
	private void alert(String message) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(message);
		mCustomDialog.show();
   	}
	
	@Override
	public void onGetSoundGroupComplete() {
		initList();
	}

	@Override
	public void onGetSoundGroupFailure() {
		
	}

	@Override
	public void onGetSoundListComplete() {
		
	}

	@Override
	public void onGetSoundListFailure() {
		
	}

	@Override
	public void onPlay(SoundList soundList) {
		
	}

	@Override
	public void onPlay(int pos, Button view) {
		
	}

	@Override
	public void sendSoundDataComplete() {
		
	}

	@Override
	public void sendSoundDataFailure() {
		
	}

	@Override
	public void SoundDownloadComplete() {
		
	}

	@Override
	public void SoundDataDownloadComplete() {
		
	}

	@Override
	public void onSelectSound(int pos) {
		
	}

	@Override
	public void SelectSoundDownloadComplete() {
		
	}

	@Override
	public void SelectSoundDataDownloadComplete() {
		
	}
	
}
