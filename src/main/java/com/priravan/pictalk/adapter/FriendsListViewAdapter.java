package com.priravan.pictalk.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.ProfileActivity;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.PhoneInformation;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.FriendsListener;
import com.priravan.pictalk.viewholder.FriendsListViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FriendsListViewAdapter extends BaseAdapter implements FriendsListener  {
	private final String LOG_TAG = "FriendsListViewAdapter";
	Context mContext;
	ArrayList<FriendsListData> mList;
	ArrayList<String> mCheckList;
	LayoutInflater mInflater;
	FriendsListViewHolder friendsListViewHolder;
	boolean mJustFriends;
	String mPosition;	
	private Activity friendsActivity;
	private CustomDialogOrange mCustomDialog;
	GlobalData globalData;
	private FriendsListViewAdapter aContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
    
	public FriendsListViewAdapter(Context c, ArrayList<FriendsListData> list, boolean friends, Activity activity) {
		aContext = this;
		
		mContext = c;
		mInflater = (LayoutInflater)c.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		// The checked list belongs to the activity and is shared by reference. Its entries are row
		// positions stored as decimal strings. The context must be a FriendsActivity.
		mCheckList = ((FriendsActivity)mContext).mCheckedList;
		friendsActivity = activity;
		globalData = (GlobalData)((FriendsActivity)mContext).getApplication();
		mJustFriends = friends;
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pictalk_profile_nothing)
		.showImageForEmptyUri(R.drawable.pictalk_profile_nothing)
		.showImageOnFail(R.drawable.pictalk_profile_nothing)          
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new RoundedBitmapDisplayer(200))
        .build();
}
	
	public ArrayList<FriendsListData> getCheckedList(){
		int checkedCount = mCheckList.size();
		Log.d(LOG_TAG, "getCheckedList() : cnt : "+ Integer.toString(checkedCount));

		ArrayList<FriendsListData> tmpListArray = new ArrayList<FriendsListData>();
		FriendsListData tmpFriendsData = null;
		int checkedPosition = 0;

		// Each entry is parsed as an index into mList, and the matching rows are returned in list
		// order.
		for (int i=0 ; i < checkedCount; i++) {
			if (mCheckList.get(i) != null) {
				checkedPosition = Integer.parseInt(mCheckList.get(i));
			}

			if (checkedPosition >= 0) {
				tmpFriendsData = mList.get(checkedPosition);
			}
			
			if (tmpFriendsData != null) {
				tmpListArray.add(tmpFriendsData);
			}
		}

		return tmpListArray;
	}

	
	public void RemoveCheckedItem(){		
		int checkedCount = mCheckList.size();
		
		// Positions are sorted numerically so removal from the end keeps the lower indices valid
		Comparator<String> myComparator =  
			new Comparator<String>(){
				public int compare(String object1, String object2){
					return Integer.valueOf(Integer.parseInt(object1)).compareTo(Integer.valueOf(Integer.parseInt(object2)));
				}
		};
		// Numeric order matters because string order would put "10" before "9" and break the
		// highest-first removal below.
		Collections.sort(mCheckList, myComparator);
	
		for (int i = checkedCount; i>0; i--) {
			String item = mCheckList.get(i-1);
			// Integer.parseInt yields a primitive int, so this calls remove(int) and removes by
			// index rather than by matching object. For checked {"2","10","9"}, the sort gives 2,
			// 9, 10 and the rows are removed at 10, then 9, then 2.
			mList.remove(Integer.parseInt(item));
		}
		
		// Positions are cleared because they no longer match the shortened list.
		mCheckList.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}
	
	/**
	 * The id is the row position, so it changes when rows are removed.
	 */
	public long getItemId(int position) {
		return position;
	}	

	public View getView(final int position, View convertView,
			ViewGroup parent) {		
		mPosition = String.valueOf(position); 
		FriendsListViewHolder holder;		
		FriendsListData data = mList.get(position);
		
		if (convertView == null) {
			holder = new FriendsListViewHolder();
			convertView = mInflater.inflate(R.layout.list_row_checkbox, null);
						
			holder.img = (ImageView) convertView.findViewById(R.id.listrowImageView);
			holder.title = (TextView)convertView.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_name_layout);
			holder.groupTitle = (TextView)convertView.findViewById(R.id.group_name_text);
			holder.groupTitle.setTextColor(Color.BLACK);
			holder.check = (CheckBox)convertView.findViewById(R.id.group_worldcup_checkbox);			

			holder.btnSmsInvite = (ImageButton)convertView.findViewById(R.id.btnSMSInvite);
			holder.btnSmsInvite.setVisibility(View.GONE);
			holder.img.setOnClickListener(imageClick);
			holder.btnSmsInvite.setOnClickListener(smsInviteClick);
			
			holder.btnDel = (Button)convertView.findViewById(R.id.btnDel);
			holder.btnDel.setOnClickListener(delClick);

			holder.btnSendImage = (Button)convertView.findViewById(R.id.btnSendImage);
			holder.btnSendImage.setOnClickListener(sendImage);			
			
			holder.subButton = false;
			convertView.setTag(holder);
		} else {			
			holder = (FriendsListViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep their old header state, so it is cleared before the position checks
		// set it again.
		holder.groupLayout.setVisibility(View.GONE);
		holder.groupTitle.setText("");
		
		int storyCount;
		// A story count of zero is treated as one, so the header positions below always leave one
		// row for the story section. With storyCount 2 and 3 recent rows, "recent" heads row 2 and
		// the friends title heads row 5.
		if (globalData != null && globalData.getStoryCount() == 0) {
			storyCount = 1;
		} else {
			storyCount = globalData.getStoryCount();
		}
		
		if(globalData.getgArrayRecentTotal() != null && globalData.getgArrayRecentTotal() > 0){
			if(position == storyCount){
				// Recent Title
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.groupTitle.setText(R.string.friends_recentgrouptitle);
			} else if(storyCount + globalData.getgArrayRecentTotal() == position){
				// Group Friend Title
				holder.groupLayout.setVisibility(View.VISIBLE);
				if (mList != null && mContext != null) {
					holder.groupTitle.setText(mContext.getResources().getString(R.string.friends_groupfriendstitle)+"("+mList.size()+")");	
				} else {
					holder.groupTitle.setText(R.string.friends_groupfriendstitle);	
				}				
			} else {
				holder.groupLayout.setVisibility(View.GONE);
			}
		}
		
		if(globalData.getgArrayRecentTotal() != null && globalData.getgArrayRecentTotal() == 0){
			if(mJustFriends){
				if(position == 0){
					holder.groupLayout.setVisibility(View.VISIBLE);
					if (mList != null && mContext != null) {
						holder.groupTitle.setText(mContext.getResources().getString(R.string.friends_groupfriendstitle)+"("+mList.size()+")");	
					} else {
						holder.groupTitle.setText(R.string.friends_groupfriendstitle);	
					}						
				}
			} else {
				if(position == storyCount){
					holder.groupLayout.setVisibility(View.VISIBLE);
					if (mList != null && mContext != null) {
						holder.groupTitle.setText(mContext.getResources().getString(R.string.friends_groupfriendstitle)+"("+mList.size()+")");	
					} else {
						holder.groupTitle.setText(R.string.friends_groupfriendstitle);	
					}						
				}
			}
		}

		// This runs after the recent and friends checks, so row 0 shows the story title whenever
		// it is set here.
		if (globalData != null && !globalData.isJustFriends() && storyCount > 0) {
			if(position == 0){
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.groupTitle.setText(R.string.story_title);
			}	
		}
		
		// Phone-address friends are the last rows of the global friend data. With 20 entries and 5
		// phone addresses, this header goes on row 15. It is checked last, so it wins over any
		// earlier header on that row.
		if(globalData.getgFriendData().size()-globalData.getgPhoneAddressTotal() == position ){
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.groupTitle.setText(R.string.friends_phonefreidnstitle);
		}	
 
		// Buttons are hidden first so a recycled row never keeps buttons meant for another entry.
		holder.btnSmsInvite.setVisibility(View.GONE);		
		holder.btnDel.setVisibility(View.GONE);	
		holder.btnSendImage.setVisibility(View.GONE);

		if(mJustFriends){
			holder.check.setVisibility(View.GONE);
			if(data.isPhoneAddress()){
				holder.btnSmsInvite.setVisibility(View.VISIBLE);
			}
		}
		
		// The image tag is an Integer, which imageClick casts directly. The other views get the
		// position as a String, which their handlers parse, so the two tag types must stay as they
		// are.
		holder.img.setTag(position);
		holder.check.setTag(mPosition);	
		holder.btnSmsInvite.setTag(mPosition);
		holder.btnDel.setTag(mPosition);	
		holder.btnSendImage.setTag(mPosition);
		
		if(mJustFriends){
			holder.btnSendImage.setVisibility(View.VISIBLE);
		}
		
		if(data.getUserNick() != null){
			if(data.getUserNick().equals(globalData.getNick())){
				String me = mContext.getResources().getString(R.string.friends_me);
				holder.title.setText(data.getUserNick()+" ("+me+")");	//나
				// The signed-in user's own row never offers delete.
				holder.btnDel.setVisibility(View.GONE);	
			} else {
				holder.title.setText(data.getUserNick());
			}
		}else{
			holder.title.setText("No Name");
		}

		// The old picture is cleared so a recycled row does not show another friend's image while
		// the new one loads.
		holder.img.setImageBitmap(null);
		holder.img.setImageDrawable(null);
		holder.img.setBackgroundDrawable(null);
		
		// The full picture is preferred, with the small one used only when it is missing.
		if(data.getPic() != null){     
        	mImageLoader.displayImage(data.getPic(), holder.img, options, animateFirstListener);
		}
		else if(data.getPic_s() != null){
			mImageLoader.displayImage(data.getPic_s(), holder.img, options, animateFirstListener);
		} else {
			 mImageLoader.cancelDisplayTask(holder.img);
			 holder.img.setImageResource(R.drawable.pictalk_profile_nothing);
		}

		if(data.getUserNo() != null){
			holder.userNo = data.getUserNo();    		
		}
		
		// The listener is attached before setChecked below, so restoring a recycled checkbox can
		// fire it for this row. It then writes back the same stored state and refreshes the send
		// list and send box.
		holder.check.setOnCheckedChangeListener(new OnCheckedChangeListener( ) {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {				
				if (buttonView.isChecked()) {
					mList.get(position).setChecked(true);
				} else {
					mList.get(position).setChecked(false);
				}

				((FriendsActivity)mContext).addTextSendList();
				
				if (globalData.getgFriendData() != null) {
					
					boolean showSendLayout = false;
					
					// Visibility of the send box depends on every entry in the global friend data,
					// not only the rows in this adapter.
					for (int i = 0; i < globalData.getgFriendData().size(); i++) {
						if (globalData.getgFriendData().get(i).isChecked()) {
							showSendLayout = true;
						}
					}	
					
					if (showSendLayout) {
						// The fade runs only when the box goes from hidden to shown, not on every
						// check.
						if (((FriendsActivity)mContext).mSendBoxLayout.isShown() == false) {
							Log.d(LOG_TAG, "Show Send Box !!!");
							((FriendsActivity)mContext).mSendBoxLayout.setVisibility(View.VISIBLE);
							Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade);
						    ((FriendsActivity)mContext).mSendBoxLayout.startAnimation(ani);
						}
					} else {
						Log.d(LOG_TAG, "Hide Send Box !!!");
						((FriendsActivity)mContext).mSendBoxLayout.setVisibility(View.GONE);
					}
					
				}	
				
			}
		});

		holder.check.setChecked(mList.get(position).isChecked());

		return convertView;
	}
	
	final OnClickListener smsInviteClick = new OnClickListener() {			
		public void onClick(View v) {
			try {				
				if (v.getTag() != null) {					
					int position = Integer.parseInt((String)v.getTag());
					final FriendsListData data = mList.get(position);
										
					if (data.isPhoneAddress()) {
				    	if(globalData != null){	    		
				    		// The SMS is sent only after the user confirms in the dialog.
				    		mCustomDialog = new CustomDialogOrange(mContext);
							
							mCustomDialog.getTextTitle().setText(R.string.invite_sms_title);
							mCustomDialog.getTextContent().setText(R.string.invite_sms_value);	
							
							mCustomDialog.getBtnOk().setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The invite text is the sender's nick, a space, then the
									// invite string.
									String msg = globalData.getNick() + " " + mContext.getString(R.string.invite_sms_send);
									String phoneNum = data.getPhone();
									PhoneInformation.sendSMS(phoneNum, msg);
									mCustomDialog.dismiss();
								}
							});

							mCustomDialog.show();
				    	}
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	final OnClickListener sendImage = new OnClickListener() {	
		public void onClick(View v) {
			try {			
				int position = Integer.parseInt((String)v.getTag());
				FriendsListData data = mList.get(position);

				if(globalData != null && data != null){	    		
					String friendNo = new String(data.getUserNo());
					String friendNick = new String(data.getUserNick());
					
					Intent intent = new Intent(mContext, PaintActivity.class);
					// The direct-send target is passed through global data, not through intent
					// extras.
					globalData.setDirectSend(true);					
					globalData.setDirectFriendNo(friendNo);
					globalData.setDirectFriendNick(friendNick);							
					
					// The intent clears the stack above the paint screen, and this screen is then
					// finished, so back does not return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					((FriendsActivity)mContext).finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};	

	final OnClickListener delClick = new OnClickListener() {	
		public void onClick(View v) {
			try {
				if (v.getTag() != null) {					
					int position = Integer.parseInt((String)v.getTag());
					final FriendsListData data = mList.get(position);

					final String friendNo = data.getUserNo();
					
					if(friendNo != null && globalData != null && globalData.getgFriendData() != null){
						mCustomDialog = new CustomDialogOrange(mContext);
						
						mCustomDialog.getTextTitle().setText(R.string.frineds_delFriend);
						mCustomDialog.getTextContent().setText(R.string.friends_delContent);
						mCustomDialog.getBtnOk().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// This adapter is passed as the listener, so completion arrives at
								// onDelFriendsComplete and is forwarded to the activity.
								FriendsAsync fa = new FriendsAsync(mContext,friendsActivity,aContext);
								fa.delFriends(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), friendNo);									
								mCustomDialog.dismiss();
							}
						});

						mCustomDialog.show();					
					}							
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	final OnClickListener imageClick = new OnClickListener() {

		public void onClick(View v) {
			try {
				int position = (Integer) v.getTag();
				final FriendsListData data = mList.get(position);

				Intent imageIntent = new Intent(mContext, ProfileActivity.class);

				// The list always holds two entries, the full and the small picture, and either
				// may be null.
				ArrayList<String> images = new ArrayList<String>();
				images.add(data.getPic());
				images.add(data.getPic_s());

				imageIntent.putExtra("com.priravan.pictalk.universalimageloader.IMAGES", images);
				// The row position is sent as the image position.
				imageIntent.putExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION", position);
				imageIntent.putExtra("com.priravan.pictalk.universalimageloader.FRIEND_NICKNAME", data.getUserNick());
				imageIntent.putExtra("com.priravan.pictalk.universalimageloader.FRIEND_NO", data.getUserNo());
				imageIntent.putExtra("com.priravan.pictalk.universalimageloader.FRIEND_PHONE", data.getPhone());

				mContext.startActivity(imageIntent);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};	
	
	public Bitmap openPhoto(long contactId) {
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contactUri);
	    if (input != null) {
	        Bitmap bitmap = BitmapFactory.decodeStream(input);
	        try {
	        	input.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        if(bitmap != null){
	        	// The contact photo is enlarged by half, so 96x96 becomes 144x144.
	        	int width = (int) (bitmap.getWidth() * 1.5);
                int height = (int) (bitmap.getHeight() * 1.5);
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
	        }
	        return bitmap;
	    }		
	    
	    // A null return means the contact has no photo.
	    return null;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This list is static, so it is shared by every adapter instance. It is synchronized
		 * because the loader callbacks add to it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Each URI fades in over 500 ms only the first time it is shown. Later displays
				// appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


	/**
	 * This is the only listener callback this adapter handles; the rest are intentionally empty.
	 */
	@Override
	public void onDelFriendsComplete(String friendNo) {
		((FriendsActivity)friendsActivity).onDelFriendsComplete(friendNo);
	}
	
	@Override
	public void onAddFriendsComplete() {
	}


	@Override
	public void onAddFriendsFailure() {
	}
	
	@Override
	public void onGetFriendsComplete() {
	}

	@Override
	public void onGetFriendsFailure() {
	}
	
	@Override
	public void onGetFriendsFailure(String errorMsg) {
	}	

	@Override
	public void onModFriendsComplete() {
	}

	@Override
	public void onModFriendsFailure() {
	}

	@Override
	public void onDelFriendsFailure() {
	}

	@Override
	public void onGetPhoneFriendsComplete() {
	}

	@Override
	public void onGetPhoneFriendsComplete(Integer friendsCount) {
	}

	@Override
	public void onGetPhoneFriendsFailure() {
	}

	@Override
	public void onDelPendFriendsComplete() {
	}

	@Override
	public void onDelPendFriendsFailure() {
	}

	@Override
	public void onModFriendsListener(String userNo, String userKey, String authKey, String friendNo) {
	}	
	
}
