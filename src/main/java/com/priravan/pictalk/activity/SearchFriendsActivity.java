package com.priravan.pictalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.FriendsPendListViewAdapter;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.EventAsync;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.RequestCode;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ConfigListener;
import com.priravan.pictalk.listener.EventListener;
import com.priravan.pictalk.listener.FriendsListener;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchFriendsActivity extends Activity  implements ConfigListener, EventListener, FriendsListener {
	private static final String LOG_TAG = "SearchFriendsActivity";
	
	private FriendsPendListViewAdapter friendsPendListViewAdapter;
	private Button btnBack;
	private Button btnPend;
	private Button btnSearchPend;
	private GlobalData globalData;
	private String mPhoneNumber;
	public ArrayList<FriendsPendListData> mFriendsPendList;
	private ListView mFriendsPendListView;
	private FriendsListener mFriendsListener;
	private CustomDialogOrange mCustomDialog;
	private Context mContext;
	private Button mBtnKakao;
	private ImageButton mImgBtnKakao;
	private ImageButton mImgBtnPend;
	private ImageButton mImgBtnPhone;
	private Button mBtnPhone;
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
	private Drawable tmpBack;
	private LinearLayout inviteKakaoLayout;
	private LinearLayout searchFriendLayout;
	private String encoding = "UTF-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friends);
		mContext = this;
		globalData = (GlobalData)getApplication();
		// RESULT_CANCELED stays the result unless a phone-path handler switches it to RESULT_OK.
		setResult(RESULT_CANCELED);
		Button.OnTouchListener buttonTouch = new Button.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button view = (Button) v;
				switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
						// The original background is kept in the shared tmpBack field on
						// ACTION_DOWN so ACTION_UP can put it back. Both touch listeners use this
						// one field.
						tmpBack = view.getBackground();
					// Integer.parseInt("111111", 16) is 0x111111 and 0xAA<<24 is 0xAA000000, so
					// the sum is the ARGB color 0xAA111111: a dark gray at alpha 170 of 255, drawn
					// as the pressed highlight.
					view.setBackgroundColor(Integer.parseInt("111111", 16) + (0xAA<<24));
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listeners set below
				// still fire after the highlight.
				return false;
			}
		};
		
		ImageButton.OnTouchListener imageButtonTouch = new ImageButton.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton view = (ImageButton) v;
				switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
						tmpBack = view.getBackground();
					// Same pressed color as the Button listener: 0x111111 + 0xAA000000 =
					// 0xAA111111.
					view.setBackgroundColor(Integer.parseInt("111111", 16) + (0xAA<<24));
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};
		
		mFriendsPendListView = (ListView)findViewById(R.id.friends_pend_listView);
		// A cache color hint of 0 is transparent. This stops the list drawing a solid background
		// while scrolling.
		mFriendsPendListView.setCacheColorHint(0);
		mFriendsPendListView.setItemsCanFocus(false);
		// Multiple choice lets several rows be checked at once. With items not focusable, row taps
		// reach the list itself.
		mFriendsPendListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mFriendsPendListView.setSelector(R.drawable.empty_selector);
		mFriendsListener = this;
		mBtnKakao = (Button)findViewById(R.id.search_btn_kakao);
		mBtnPhone = (Button)findViewById(R.id.search_btn_phone);
		mImgBtnKakao = (ImageButton)findViewById(R.id.search_imgbtn_kakao);
		mImgBtnPhone = (ImageButton)findViewById(R.id.search_imgbtn_phone);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mImgBtnKakao.setOnClickListener(new View.OnClickListener() {
			
			@Override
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
		
		inviteKakaoLayout = (LinearLayout)findViewById(R.id.invite_kakao_layout);
		inviteKakaoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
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
		
		mImgBtnPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					if(globalData != null) {
						// A phone that is null, empty or the literal text "null" counts as
						// missing. Only a real number opens RecommendActivity; otherwise the user
						// is asked to register one.
						if(globalData.getPhone() != null && !globalData.getPhone().equals("") && !globalData.getPhone().equals("null")) {
							setResult(RESULT_OK);
							Intent intent = new Intent(SearchFriendsActivity.this, RecommendActivity.class);
					    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivityForResult(intent, RequestCode.recommendActivityCode);
						} else {
							SavePhoneNumber();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		searchFriendLayout = (LinearLayout)findViewById(R.id.search_friend_layout);
		searchFriendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(globalData != null) {
						if(globalData.getPhone() != null && !globalData.getPhone().equals("") && !globalData.getPhone().equals("null")) {
							setResult(RESULT_OK);
							Intent intent = new Intent(SearchFriendsActivity.this, RecommendActivity.class);
					    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivityForResult(intent, RequestCode.recommendActivityCode);
						} else {
							SavePhoneNumber();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mBtnKakao.setOnClickListener(new View.OnClickListener() {
			
			@Override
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
		
		mBtnPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(globalData != null) {
						if(globalData.getPhone() != null && !globalData.getPhone().equals("") && !globalData.getPhone().equals("null")) {
							setResult(RESULT_OK);
							Intent intent = new Intent(SearchFriendsActivity.this, RecommendActivity.class);
					    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivityForResult(intent, RequestCode.recommendActivityCode);
						} else {
							SavePhoneNumber();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Server invite lines arrive later in onGetKakaoMsgComplete and are stored in globalData.
		// A Kakao invite sent before then uses the default text.
		EventAsync ea = new EventAsync(mContext, this, this);
        ea.getKakaoMsg(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
        
        FriendsAsync fa = new FriendsAsync(mContext, this, this);
        // The pending list comes back through onGetFriendsComplete, which builds the adapter.
        // onModFriendsComplete repeats this same request to refresh the list.
        fa.getPendFriends(mFriendsPendListView, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "2");			
		// This is called after each async start or result, so a keyboard opened meanwhile is
		// closed again.
		hideKeyboard();
		mFriendsPendListView.setFocusable(true);
	}
	
	private void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The adapter is built only when the pending-friend data has arrived in globalData. Otherwise
	 * the list keeps its previous adapter, or none.
	 */
	public void initGroupCupFriendsList() {
		if(globalData != null && globalData.getgFriendPendData() != null) {
			// mFriendsListener is this activity, so row actions come back through
			// onModFriendsListener.
			friendsPendListViewAdapter = new FriendsPendListViewAdapter(this, globalData.getgFriendPendData(), mFriendsListener);
			mFriendsPendListView.setItemsCanFocus(false);
			mFriendsPendListView.setAdapter(friendsPendListViewAdapter);
		}
	}
	
	public void sendAppData(View v) throws PackageManager.NameNotFoundException{
		String userNo = null;
        String userNick = null;
        if(globalData != null) {
        	userNo = globalData.getUserNo();
        	userNick = globalData.getNick();
        }
        
		try {
			kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			String title = getResources().getString(R.string.kakao_msg_title);
	        String inviteMsg = title + "\n" + globalData.getNick() + getResources().getString(R.string.kakao_invite_msg);
	        String buttonTitle = getResources().getString(R.string.kakao_link_title);
	        if(globalData != null) {
		        if( globalData.getKakaoMessage() != null && globalData.getKakaoMessage().size() > 0) {
		        	// When server lines exist, they replace the default invite text. Each line is
		        	// appended right after the title with no separator.
		        	inviteMsg = title + "";
		        	ArrayList<String> kakaoMessage = new ArrayList<String>();
		        	// Server-provided message lines, with "nick1" replaced by the user's nickname
		        	for(int i=0; i<globalData.getKakaoMessage().size(); i++) {
		        		String tmp = globalData.getKakaoMessage().get(i);
		        		// Every "nick1" in a server line becomes the user's nickname, taken as
		        		// plain text.
		        		tmp = tmp.replace("nick1", globalData.getNick());
		        		inviteMsg += tmp;
		        	}
		            
		        }
		        
	        }
	        
	        kakaoTalkLinkMessageBuilder.addText(inviteMsg);
	        kakaoTalkLinkMessageBuilder.addAppButton(buttonTitle
	                                                         , new AppActionBuilder()
	                                                                        .addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().setExecuteParam("userNo="+userNo+"&userNick="+URLEncoder.encode(userNick, encoding)).setMarketParam("referrer=kakaotalklink").build())
	                                                                        .addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE).setExecuteParam("userNo="+userNo+"&userNick="+URLEncoder.encode(userNick, encoding)).build())
	                                                                        .setUrl("http://www.sample-app.example")
	        														.build());
	        // Any failure from building or sending the Kakao message is caught below and only
	        // printed, so the tap then has no visible effect.
	        kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), this);
	        
	        kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void alert(String msg) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(msg);
		mCustomDialog.show();
    }
	
	public void SavePhoneNumber() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.config_getphonealert2)
		.setPositiveButton(getString(R.string.default_Confirm), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					
					String myCountryISO = null;
					String myPhoneNumber = null;
					String myPhoneNumberE164 = null;
					String countryCode = null;
					
					myCountryISO = CellphoneNumberUtility.getIso3166AlphaCodeByMCC(mContext);
					countryCode = CellphoneNumberUtility.getCountryCode(mContext, false);
					myPhoneNumberE164 = CellphoneNumberUtility.getMyPhoneNumber(mContext, countryCode, false);
					// The country ISO code and calling code must be read first, because formatting
					// the number to E.164 depends on them.
					myPhoneNumber = CellphoneNumberUtility.getPhoneNumberE164Format(myCountryISO, myPhoneNumberE164, false);
					mPhoneNumber = myPhoneNumber;
					
					String userNo = null, userKey = null, authKey = null;
					if(globalData != null) {
						if(globalData.getUserNo() != null) {userNo = globalData.getUserNo();}
						if(globalData.getUserKey() != null) {userKey = globalData.getUserKey();}
						if(globalData.getAk() != null) {authKey = globalData.getAk();}
					}
					
					ConfigAsync ca = new ConfigAsync(mContext, SearchFriendsActivity.this, SearchFriendsActivity.this);
					// The server's answer comes back in onModPhoneComplete or onModPhoneFailure.
					// mPhoneNumber must hold the sent number until then, because the success
					// handler stores that field.
					ca.modPhone(userNo, userKey, authKey, mPhoneNumber);
						
				}
		}).setNegativeButton(getString(R.string.default_Cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					// Cancel only closes the dialog. No phone is read or sent.
					dialog.dismiss();
				}
		}).show();
	}
	
	@Override
	public void onGetConfigComplete(String push, String auto, String delyn) {}

	@Override
	public void onGetConfigFailure() {}

	@Override
	public void onModConfigComplete() {}

	@Override
	public void onModConfigFailure() {}

	@Override
	public void onModRecommendComplete() {}

	@Override
	public void onModRecommendFailure(String msg) {}

	@Override
	public void onModNickComplete() {}

	@Override
	public void onModNickFailure(String msg) {}

	@Override
	public void onModPassComplete(String pass) {}

	@Override
	public void onModPassFailure(String msg) {}

	@Override
	public void onModPhoneComplete() {
		try {
			Toast.makeText(mContext, mContext.getString(R.string.config_change_phone_success), Toast.LENGTH_LONG).show();
			String phone_title = getString(R.string.config_phone_title) + " : ";
			
			if(globalData != null && mPhoneNumber != null) {
				String phoneWithTitle = phone_title + mPhoneNumber;
			}
			
			if(globalData != null) {
				// The number is saved both in globalData and in the session. This lets later taps
				// pass the phone check and go straight to RecommendActivity.
				globalData.setPhone(mPhoneNumber);
			}
			SessionManager sm = new SessionManager(mContext);
            if(sm != null) {
            	sm.setPhone(mPhoneNumber);
            }
			setResult(RESULT_OK);
			Intent intent = new Intent(this, RecommendActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Unlike the direct path, this start does not ask for a result.
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onModPhoneFailure(String msg) {
		if(msg != null) {
			alert(msg);
		} else {
			alert(getString(R.string.config_change_phone_fail));
		}
	}

	@Override
	public void onModPointComplete() {}

	@Override
	public void onModPointFailure(String msg) {}

	@Override
	public void onGetEventComplete(String title, String link, String create) {}

	@Override
	public void onGetPointFailure(String msg) {}

	@Override
	public void onOpenEventPage() {}

	@Override
	public void onFileDownloadComplete() {}

	@Override
	public void onGetFriendsFailure() {}

	@Override
	public void onGetFriendsFailure(String msg) {}

	@Override
	public void onGetPhoneFriendsComplete() {}

	@Override
	public void onGetPhoneFriendsComplete(Integer friends_no) {}

	@Override
	public void onGetPhoneFriendsFailure() {}

	@Override
	public void onAddFriendsComplete() {}

	@Override
	public void onAddFriendsFailure() {}

	@Override
	public void onModFriendsComplete() {
		FriendsAsync fa = new FriendsAsync(mContext, this, this);
        fa.getPendFriends(mFriendsPendListView, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "2");
		hideKeyboard();
	}

	@Override
	public void onModFriendsFailure() {}

	@Override
	public void onModFriendsListener(String userNo, String userKey, String authKey, String friendNo) {
		FriendsAsync fa = new FriendsAsync(mContext, this, this);
		fa.modFriends(userNo, userKey, authKey, friendNo);
		hideKeyboard();
	}

	@Override
	public void onDelFriendsComplete(String friendNo) {}

	@Override
	public void onDelFriendsFailure() {}

	@Override
	public void onDelPendFriendsComplete() {}

	@Override
	public void onDelPendFriendsFailure() {}

	@Override
	public void onGetKakaoMsgComplete(ArrayList<String> msg) {
		if(msg != null && globalData != null) {
			// A null result is ignored, so any messages already stored stay in use.
			globalData.setKakaoMessage(msg);
		}
		hideKeyboard();
	}

	@Override
	public void onGetKakaoMsgFailure(String msg) {}

	@Override
	public void onGetFriendsComplete() {
		initGroupCupFriendsList();
		hideKeyboard();
	}

	@Override
	public void onGetPointComplete(int recount, int point) {
		if(mContext != null) {
			// Counts and points are written to both the session and globalData so the two stay in
			// step.
			SessionManager sm = new SessionManager(mContext);
			if(sm != null) {
				sm.setRecommendCount(recount);
				sm.setRecommendPoint(point);
				globalData.setRecommendPoint(point);
				globalData.setRecommendCount(recount);
			}
		}
	}
}
