package com.priravan.pictalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.TutoRecommendListViewAdapter;
import com.priravan.pictalk.async.ContactAsync;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.RecommendListData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.listener.FriendsListener;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Tutorial screen with two steps. First it shows recommended friends; Next switches to the invite
 * layout; a second Next marks the first login and closes. The Back key is swallowed, so Next is
 * the only way out.
 */
public class TutoRecommendActivity extends AbsNonRefreshListViewBaseActivity implements ContactListener, FriendsListener {
	private Context mContext;	
	private CustomDialogOrange mCustomDialog;
	public GlobalData globalData;
	
	private String mAddedUserEmail;
	private int resultValue, status;	
	public ArrayList<RecommendListData> mRecommendListData;
	private ListView mRecommendListView;
	private TutoRecommendListViewAdapter recommendListViewAdapter;
	
	private LinearLayout mInviteLayout, mEmptyLayout;
	private Button mBtnNext;
	private Button mBtnAddFriend;
	private Button mBtnDelFriends;
	private Button mBtnInviteKakao;
	private AutoCompleteTextView search_edit;
	private Drawable tmpBack;
	private ArrayList<ContactData> mContactDataList;
	
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
	private ContactListener mContactListener;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuto_recommend);        
        
        mContext = this;
		resultValue = RESULT_CANCELED;
		
		listView = (ListView) findViewById(R.id.recommend_listView);
		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setSelector(R.drawable.empty_selector);		
		mRecommendListView = listView;
		mRecommendListView.setVisibility(View.VISIBLE);
		
		mInviteLayout = (LinearLayout)findViewById(R.id.invite_layout);
		mInviteLayout.setVisibility(View.GONE);
		
		mEmptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
		mEmptyLayout.setVisibility(View.GONE);
		
		mContactListener = this;
		// 0 means the recommend list is showing and 1 means the invite layout is showing. Only the
		// Next button changes it.
		status = 0;
		    
		globalData = (GlobalData)getApplication();
        // Keeps the global list non-null, so initRecommendList always attaches an adapter.
        if(globalData.getgRecommendList() == null) {
        	ArrayList<RecommendListData> recommendList = new ArrayList<RecommendListData>();
        	if(recommendList != null)
        		globalData.setgRecommendList(recommendList);
        }
				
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
        	    
		mBtnNext = (Button)findViewById(R.id.btnNext);
		mBtnNext.setText(R.string.btn_next);
		mBtnNext.setOnTouchListener(touch);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first tap only switches views and relabels the button to "start". Only the
				// second tap ends the tutorial.
				if(status == 0) {
					mRecommendListView.setVisibility(View.GONE);
					mInviteLayout.setVisibility(View.VISIBLE);
					
					mBtnNext.setText(R.string.btn_start);
					status = 1;
				}
				else {
					SessionManager sm = new SessionManager(mContext);
					if(sm != null)
						sm.setFirstLogin();
					
					finish();
				}
			}
		});
		
		mBtnAddFriend= (Button) findViewById(R.id.friends_add_button);
		mBtnInviteKakao= (Button) findViewById(R.id.btnInviteKakao);
		mBtnAddFriend.setOnTouchListener(touch);
		mBtnInviteKakao.setOnTouchListener(touch);
		
		search_edit = (AutoCompleteTextView) findViewById(R.id.friends_add_editText);
		// The cursor stays hidden until the field is tapped, so it doesn't blink on first display.
		search_edit.setCursorVisible(false);
		search_edit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				search_edit.setCursorVisible(true);
			}
		});
		
		mBtnAddFriend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An empty field is ignored. Any other text, including spaces, is sent unchanged
				// as the friend to add.
				if(!search_edit.getText().toString().equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(),0);
					
					FriendsAsync fa = new FriendsAsync(mContext, TutoRecommendActivity.this, TutoRecommendActivity.this);
					fa.addFriends(null, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), search_edit.getText().toString());
				}
			}
		 });
		
		mBtnInviteKakao.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					sendAppData(v);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 });
		
		// Shows the cached list first. The contact search then reports through
		// onSendContactComplete or onSendContactFailure, which refresh the list or show the empty
		// layout.
		initRecommendList();
		
		ContactAsync ca = new ContactAsync(mContext, this, this);
		ca.searchFriends();
		
		hideKeyboard();
    }
	
	private void hideKeyboard() {
		View view = this.getCurrentFocus();
		if(view != null) {
			InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Sends a KakaoTalk invite. Any exception while building or sending is caught and only
	 * printed, so a failed invite shows nothing to the user.
	 */
	public void sendAppData(View v) throws PackageManager.NameNotFoundException {
		
		String userNo = null, userNick = null;
		
		if(globalData != null) {
			userNo = globalData.getUserNo();
			userNick = globalData.getNick();
		}
		
		try {
			kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
		    kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		    
		    String msgTitle = getResources().getString(R.string.kakao_msg_title);		    
		    String msg = msgTitle + "\n" + globalData.getNick() + getResources().getString(R.string.kakao_invite_msg);
		    
		    String btnTitle = getResources().getString(R.string.kakao_link_title);
		    
		    // Server-supplied lines replace the default text. They are appended after the title
		    // with no separator, and each "nick1" is replaced by the user's nickname.
		    if(globalData != null && globalData.getKakaoMessage() != null && globalData.getKakaoMessage().size() > 0) {
		    	String tmpMsg = "";
		    	msg = msgTitle;
		    	
		    	ArrayList<String> msgList = new ArrayList<String>();
		    	for(int i=0; i < globalData.getKakaoMessage().size(); i++) {
		    		tmpMsg = globalData.getKakaoMessage().get(i);
		    		tmpMsg = tmpMsg.replace("nick1", globalData.getNick());
		    		msg += tmpMsg;
		    	}
		    }
		    kakaoTalkLinkMessageBuilder.addText(msg);
		        
			// Both the Android and iOS actions carry userNo and userNick as a query string. Only
			// the Android action adds the market referrer.
			kakaoTalkLinkMessageBuilder.addAppButton(btnTitle,
					new AppActionBuilder()
					.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
							.setExecuteParam("userNo="+userNo+"&userNick="+URLEncoder.encode(userNick, "UTF-8"))
							.setMarketParam("referrer=kakaotalklink").build())
					.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
							.setExecuteParam("userNo="+userNo+"&userNick="+URLEncoder.encode(userNick, "UTF-8")).build())
					.setUrl("http://www.app.example").build());
		    
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), this);
			
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		     
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void closeDialog(ProgressDialog pro) {
		if(pro != null) {
			if(pro.isShowing())
				pro.dismiss();
		}
	}
	
	/**
	 * Back is consumed and does nothing, so this screen cannot be left by key; other keys, such as
	 * volume, get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				break;
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void initRecommendList() {
		if(globalData != null && globalData.getgRecommendList() != null) {
			recommendListViewAdapter = new TutoRecommendListViewAdapter(this, globalData.getgRecommendList(), mContactListener);
			mRecommendListView.setItemsCanFocus(false);
			mRecommendListView.setAdapter(recommendListViewAdapter);
		}
	}
	
	private void alert(String message) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(message);
		mCustomDialog.show();
   	}

	@Override
	public void onGetFriendsComplete() {
		
	}
	
	@Override
	public void onGetFriendsFailure() {
		
	}

	/**
	 * On the recommend step, the added user's row is removed and the list redrawn. On the invite
	 * step, the search field is cleared instead. Any exception shows the add-failed alert.
	 */
	@Override
	public void onAddFriendsComplete() {
		try {
			if(status == 0) {
				if(globalData != null && globalData.getgRecommendList() != null && mAddedUserEmail!=null && !mAddedUserEmail.equals("")) {
					for(int i=0; i < globalData.getgRecommendList().size(); i++) {
						// Matches on the nickname stored in mAddedUserEmail by
						// onAddFriendsListener.
						if(globalData.getgRecommendList().get(i).getUserNick().equals(mAddedUserEmail)) {
							globalData.getgRecommendList().remove(i--);
						}
					}
				}
				
				if(recommendListViewAdapter != null) {
					recommendListViewAdapter.notifyDataSetChanged();
					
					alert(getString(R.string.frineds_addFriendDone));					
					resultValue = RESULT_OK;
				}
			}
			else {
				alert(mContext.getString(R.string.frineds_addFriendDone));
				search_edit.setText("");
			}
		} catch(Exception e) {
			e.printStackTrace();			
			alert(getString(R.string.error_FailedAddFriend));
		}
	}
	
	@Override
	public void onAddFriendsFailure() {
		alert(getString(R.string.error_FailedAddFriend));
	}

	@Override
	public void onModFriendsComplete() {

	}

	@Override
	public void onModFriendsFailure() {
		
	}	

	@Override
	public void onModFriendsListener(String userNo, String userKey,	String authKey, String friendNo) {
		
	}

	@Override
	public void onDelFriendsComplete(String friendNo) {
		
	}

	@Override
	public void onDelFriendsFailure() {
		
	}

	@Override
	public void onDelPendFriendsComplete() {
		
	}

	@Override
	public void onDelPendFriendsFailure() {
		
	}

	@Override
	public void onSendContactComplete() {
		if(recommendListViewAdapter != null) {
			recommendListViewAdapter.notifyDataSetChanged();
        }
		
		hideKeyboard();
	}

	@Override
	public void onSendContactFailure() {
		alert(getString(R.string.contact_sendfail));
	}

	/**
	 * Called for a per-row add request. The nickname is kept so onAddFriendsComplete can drop that
	 * row from the list.
	 */
	@Override
	public void onAddFriendsListener(String userNo, String userKey,	String authKey, String userNick) {
		FriendsAsync fa = new FriendsAsync(mContext, this, this);
		fa.addFriends(null, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), userNick);
		
		mAddedUserEmail = userNick;
	}

	@Override
	public void onGetPhoneFriendsComplete() {
		
	}

	@Override
	public void onGetPhoneFriendsFailure() {
		
	}

	@Override
	public void onGetPhoneFriendsComplete(Integer count) {
		
	}
	
	@Override
	public void onGetFriendsFailure(String msg) {
		
	}

	/**
	 * A non-null message is shown as is. With no message and an empty recommend list, the list and
	 * invite views are replaced by the empty layout.
	 */
	@Override
	public void onSendContactFailure(String msg) {
		if(msg != null)
			alert(msg);
		else {
			if(globalData != null && globalData.getgRecommendList() != null && globalData.getgRecommendList().size()<=0) {
				mRecommendListView.setVisibility(View.GONE);
				mInviteLayout.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
		
		hideKeyboard();
	}
}
