package com.priravan.pictalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.priravan.pictalk.R;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 프로필 정보 확인 Activity
 *
 */
public class ProfileActivity extends BaseActivity {
	private Context mContext;
	private Button btnDel;

	private Button btnClose;
	private ImageButton btnSendImage;
	private LinearLayout profileBackLayout;
	private ImageView profileImage;
	private TextView tvNickname;
	private TextView tvPhone;
	private GlobalData globalData;
	private String mUserNo;

	private String mNickname;
	private String mPhone;
	private Drawable tmpBack ;
	DisplayImageOptions options;

	private ArrayList<String> mImageUrlList;

	private int pagerPosition = 0;
	private static final String STATE_POSITION = "STATE_POSITION";
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_profile);
		
		mContext = this;		

		Intent intent = getIntent();
		globalData = (GlobalData)getApplication();

		
		mImageUrlList = intent.getStringArrayListExtra("com.priravan.pictalk.universalimageloader.IMAGES");
		pagerPosition = intent.getIntExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION", 0);
		mNickname = intent.getStringExtra("com.priravan.pictalk.universalimageloader.FRIEND_NICKNAME");
		mPhone = intent.getStringExtra("com.priravan.pictalk.universalimageloader.FRIEND_PHONE");
        // The phone number is formatted only when the extra is present.
        if (mPhone != null)
        	mPhone = CellphoneNumberUtility.getPhoneNumberNationalFormat(mPhone);
		
		tvNickname = (TextView) findViewById(R.id.tv_nick_value);
		tvPhone = (TextView) findViewById(R.id.txt_phone);
		
		// The literal text "null" counts as missing, just like a null or empty value.
		if(mNickname == null || mNickname.isEmpty() || mNickname.equals("null")){
			tvNickname.setText("");
		}else{
			tvNickname.setText(mNickname);
		}
		
		if(mPhone == null || mPhone.isEmpty() || mPhone.equals("null")){
			tvPhone.setVisibility(View.GONE);
			tvPhone.setText("");
		}else {
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(mPhone);
		}

		mUserNo = intent.getStringExtra("com.priravan.pictalk.universalimageloader.FRIEND_NO");
		if(mImageUrlList != null){
			
			String[] imageUrls = new  String[mImageUrlList.size()];
			for(int i=0 ; i < mImageUrlList.size(); i++){
				imageUrls[i] = mImageUrlList.get(i);
			}
		}
		

		// A saved position overrides the one from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// 터치 이벤트 처리
		View.OnTouchListener imageTouch = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton view = (ImageButton) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					// A dark overlay while pressed. The alpha 0xaa is 170/255, about 67% opaque.
					view.setBackgroundColor(0xaa111111);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				// Returning false lets the click listener still run.
				return false;
			}
		};
		
		// All three placeholder cases use the same frame. RoundedBitmapDisplayer(200) rounds the
		// corners with a 200 px radius.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.frame_friends_profile_d)
		.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
		.showImageOnFail(R.drawable.frame_friends_profile_d)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(200))
		.build();

		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		
		btnDel = (Button) findViewById(R.id.btnDel);

		btnSendImage = (ImageButton) findViewById(R.id.btnSendImage);
		btnSendImage.setOnTouchListener(imageTouch);
		btnSendImage.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Without a friend number there is no one to send to, so the tap is ignored.
				if(mUserNo == null || mUserNo.isEmpty())		return;
				try {
					if(globalData != null){
						Intent intent = new Intent(mContext, PaintActivity.class);
						// The target friend is handed to PaintActivity through GlobalData, not
						// through intent extras.
						globalData.setDirectSend(true);
						globalData.setDirectFriendNo(mUserNo);
						globalData.setDirectFriendNick(mNickname);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

        profileImage = (ImageView) findViewById(R.id.profile_imageview);

        profileImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mImageUrlList != null){
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					// The pager opens only when the list is non-empty and its first URL is
					// non-null.
					if (mImageUrlList.size() > 0 && mImageUrlList.get(0) != null) {
						intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGES",
								mImageUrlList);
						intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION",
								pagerPosition);
						mContext.startActivity(intent);
					}
				}
				
			}
		});
        profileBackLayout = (LinearLayout) findViewById(R.id.profile_back_layout);
        
        if(mImageUrlList != null && mImageUrlList.size() > 0){
        	
        	String url = null;
        	
        	// When the first URL is null, the second entry, if there is one, is shown instead.
        	if(mImageUrlList.get(0) != null){
        		url = mImageUrlList.get(0);
        	}else if(mImageUrlList.size() > 1){
        		url = mImageUrlList.get(1);
        	}
        	
			imageLoader.displayImage(url, profileImage,
					options, animateFirstListener);
        	
        }
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every instance for the life of the process. An image fades in
		 * only the first time its URI is shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade-in lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
