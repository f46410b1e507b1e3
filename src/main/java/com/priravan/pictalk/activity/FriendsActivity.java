package com.priravan.pictalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.kakao.kinsight.sdk.android.KinsightSession;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.FriendsListViewAdapter;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.async.LogAsync;
import com.priravan.pictalk.async.SendFileAsync;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.FacebookUtil;
import com.priravan.pictalk.common.RequestCode;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SendFriendsData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.db.THSQLiteOpenHelper;
import com.priravan.pictalk.listener.ConfigListener;
import com.priravan.pictalk.listener.FriendsListener;
import com.priravan.pictalk.listener.LogDataListener;
import com.priravan.pictalk.listener.ShotListener;
import com.priravan.pictalk.viewholder.FriendsListViewHolder;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FriendsActivity extends ListActivity implements ShotListener, LogDataListener, FriendsListener,ConfigListener {
	private static final String LOG_TAG					= "FriendsActivity";

	public GlobalData globalData;

	private FriendsListViewAdapter friendsListViewAdapter;
	private Context mContext;
	private Activity friendsActivity;    
	private PullAndLoadListView FriendsList;
	private String encoding = "UTF-8";
	
	public ArrayList<FriendsListData> mFriendsList;    		///< 友達データ配列
	private static String[] mArrFriends;						///< Auto Complete用の友達名セット配列
	public ArrayList<String> mCheckedList;						///< チェックされた友達Noの配列
	public ArrayList<FriendsListData> mCheckedListData;			///< チェックされた友達データ配列


	private Button mBtnBottomSendShot;							///画面下の共有ボタン
	public RelativeLayout mSendBoxLayout;						///< 送信ボックスレイアウト
	private Button mBtnSendFacebook;							///< Facebook Sendボタン

	public TextView mTextSendList;								///< 送信予定リスト
	public int recentTotalCount = 5;							///< 最近履歴件数

	private Button mBtnAddFriends;								///< 画面上の友達追加ボタン
	private LinearLayout snsLayout;								///< SNSレイアウト
	private Drawable tmpBack;

	// Auto Complete
	private Button search_button;
	private AutoCompleteTextView search_edit;

	// filename
	private String mShotFilePath; 								///< 送信するファイルのパス
	private String mSoundFilePath;                            	///< 送信する音声ファイルのパス
	private String mVideoFilePath;                            	///< 送信する動画ファイルのパス
	private String mVideoThumbnail;								///< 送信する動画ファイルのサムネイルパス
	private String mSound;
	private String mVideo;
	private String mFileType;                                    	///< 送信するファイルタイプ
	private int mTimer;
	private int mTimeout;

	private boolean mBusy_list;
	public boolean ismBusy_list() {
		return mBusy_list;
	}

	public void setmBusy_list(boolean mBusy_list) {
		this.mBusy_list = mBusy_list;
	}

	private boolean onlyStory;

	// 下のメニュータブ
	private Button mTabFriends;
	private Button mTabCamera;
	private Button mTabList;
	private Button mTabConfig;			
	private Button mTabStory; 
	private TextView mTabTextFriends;

	private LinearLayout tabConfigLayout;
	private LinearLayout tabCameraLayout;
	private LinearLayout tabLogLayout;
	private LinearLayout tabFriendsLayout;
	private LinearLayout tabStoryLayout;

	private LinearLayout mTopLayout;	///< フレームに表示するレイアウト

	private boolean mJustFriends;		///< 再取得する場合、友達のみか通常モードかを区別する

	private CustomDialogOrange mCustomDialog;

	private String mPhoneNumber;		///< ユーザの電話番号
	private final static List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private boolean pendingPublishReauthorization = false;
	private SessionStatusCallback mSessionStatus;
	private SessionPublishCallback mSessionPublish;	
	public static KinsightSession kinsightSession;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendImage(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title and fullscreen are requested only on API 9 and below, and must come before
		// setContentView(), which Android requires for requestWindowFeature().
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}

		setContentView(R.layout.activity_friends);

		mContext = this;

		friendsActivity = this;
		mJustFriends = false;
		kinsightSession = new KinsightSession(getApplicationContext());
		if(kinsightSession!=null) kinsightSession.open();

		// Get GlobalData
		globalData = (GlobalData)this.getApplication();

		// 押下中はボタン背景を差し替える
		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Both touch listeners keep the previous background in the shared tmpBack and
				// restore it on release. Returning false lets the click listener still run.
				Button view = (Button) v;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.push_button_on);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};


		View.OnTouchListener touch2 = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				ImageButton view = (ImageButton) v;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundColor(0xaa111111);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};		
		
		// The intent extra is only a fallback; when GlobalData is available its flag wins.
		// mJustFriends only ever becomes true here, never reset to false.
		boolean bFriends = getIntent().getBooleanExtra("justfriends", false);

		if ( globalData != null) {
			bFriends = globalData.isJustFriends();
		}
		if (bFriends)mJustFriends = true;

		mBtnSendFacebook = (Button) findViewById(R.id.btnSendFacebook);
		snsLayout = (LinearLayout) findViewById(R.id.sns_layout);

		mTopLayout = (LinearLayout) findViewById(R.id.top_layout); 
		if (mJustFriends) {
			mTopLayout.setVisibility(View.VISIBLE);
			snsLayout.setVisibility(View.VISIBLE);
			// In friends mode the Facebook button lists Facebook friends to invite.
			mBtnSendFacebook.setText(R.string.invite_facebook_button);
			mBtnSendFacebook.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(FriendsActivity.this, FbFriendActivity.class), RequestCode.fbFriendActivityCode);
				}
			});
		} else {
			mTopLayout.setVisibility(View.GONE);
			snsLayout.setVisibility(View.GONE);

			mBtnSendFacebook.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					FacebookUtil fu = new FacebookUtil(FriendsActivity.this, FriendsActivity.this);
					mSessionStatus = new SessionStatusCallback();
					fu.setmStatusCallback(mSessionStatus);
					Session s = Session.getActiveSession();
					if (s != null && !s.isOpened() && !s.isClosed()) {
						s.openForRead(new Session.OpenRequest(FriendsActivity.this).setCallback(mSessionStatus));
					} else {
						Session.openActiveSession(FriendsActivity.this, true,mSessionStatus);
					}
				}
				
			});
			
			
		}

		setTabMemu();
		mSendBoxLayout = (RelativeLayout) findViewById(R.id.sendBoxLayout);
		mSendBoxLayout.setVisibility(View.GONE);
		//画面下の送信ボタン
		mBtnBottomSendShot = (Button) findViewById(R.id.send_image_button);		
		mBtnBottomSendShot.setOnTouchListener(touch);
		mBtnBottomSendShot.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage(v);
			}
		});
		//送信予定リスト
		mTextSendList = (TextView) findViewById(R.id.text_send_list);
		mTextSendList.setText("");		


		//友達追加ボタン
		mBtnAddFriends = (Button) findViewById(R.id.btnAddFriends);		
		mBtnAddFriends.setOnTouchListener(touch);		
		mBtnAddFriends.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While requests are pending (the "_new" icon) the button opens them.
				boolean pend = globalData != null && globalData.checkNewFriends();
				Intent mainIntent = new Intent(FriendsActivity.this, pend ? FriendsPendActivity.class : SearchFriendsActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(mainIntent, pend ? RequestCode.friendsPendActivityCode : RequestCode.searchFriendsCode); 
			}
		});
		if ((globalData != null) && (globalData.getgFriendPendData() != null) && (globalData.getgFriendPendData().size() > 0)) {
			mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_icon_friend_add_new);
		} else {
			mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_icon_friend_add_new);
		}
		search_edit = (AutoCompleteTextView)findViewById(R.id.friends_add_editText);
		search_edit.setCursorVisible(false);
		search_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_edit.setCursorVisible(true); 
			}
		});  
		search_button = (Button)findViewById(R.id.friends_add_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty search box does nothing; otherwise the keyboard is hidden and the text
				// sent as an add-friend request.
				if(!search_edit.getText().toString().equals("")){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
					FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
					fa.addFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), search_edit.getText().toString());
				}
			}
		});  

		FriendsList = (PullAndLoadListView) getListView();
		FriendsList.setCacheColorHint(0);
		FriendsList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
				fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
			}
		});     

		mCheckedList = new ArrayList<String>();

		FriendsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		FriendsList.setDrawSelectorOnTop(false);
		// In friends-only mode rows get no item click handler, so tapping a row does not toggle
		// its checkbox.
		if ( mJustFriends == false )
		{
			FriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
					try
					{
						FriendsListViewHolder fh = (FriendsListViewHolder) view.getTag();
						if (fh.check.isChecked()) {
							fh.check.setChecked(false);
						} else
							fh.check.setChecked(true);					
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		FriendsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				
				try {
					FriendsListViewHolder fh = (FriendsListViewHolder) view.getTag(); 
					if (fh != null)
					{
						final String friendNo = fh.getUserNo();
						// Deletion is offered only for rows that carry a user number; the network
						// delete runs from the dialog's OK button and the local row is removed in
						// onDelFriendsComplete().
						if ((friendNo != null) && (globalData != null) && (globalData.getgFriendData() != null)) {
							//友達を削除
							mCustomDialog = new CustomDialogOrange(mContext);
							mCustomDialog.getTextTitle().setText(R.string.frineds_delFriend);
							mCustomDialog.getTextContent().setText(R.string.friends_delContent);
							mCustomDialog.getBtnOk().setOnClickListener(
								new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
										fa.delFriends(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), friendNo);
										mCustomDialog.dismiss();
									}
								}
							);
							mCustomDialog.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returns false so the long press is not consumed.
				return false;
			}

		});
	
		// initGroupCupFriendsList() calls getFriendsData() again before binding the adapter, so
		// the list is rebuilt twice on creation.
		getFriendsData();

		initGroupCupFriendsList();

	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The callback is only registered after the Facebook button created it, so these are
	    // no-ops until then.
	    if (mSessionStatus != null)	{
	    	Session.getActiveSession().addCallback(mSessionStatus);
	    }
	}

	@Override
	public void onStop() {
	    super.onStop();
	    if (mSessionStatus != null)	{
	    	Session.getActiveSession().removeCallback(mSessionStatus);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		try {
		    Session session = Session.getActiveSession();
		    // Keeps the Facebook session across recreation; any failure is logged and ignored.
		    Session.saveSession(session, outstate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty subset returns true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.e(LOG_TAG, "Facebook session status callback");		
			mSessionPublish = new SessionPublishCallback();			
			publishStory();
		}
	}

	private class SessionPublishCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.e(LOG_TAG, "Facebook publish callback");
		}

	}	
	
	private void publishStory() {
	    Session session = Session.getActiveSession();
	    if (session != null){

	        // Check for publish permissions    
	        List<String> permissions = session.getPermissions();
	        // Without publish_actions it asks for it and returns; the post is only made on a later
	        // callback once the permission is granted.
	        if (!isSubsetOf(PERMISSIONS, permissions)) {
	            pendingPublishReauthorization = true;
	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	                    .NewPermissionsRequest(this, PERMISSIONS);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	            return;
	        }

	        Bundle postParams = new Bundle();
	        postParams.putString("name", "Facebook SDK for android");
	        postParams.putString("caption", "Build great social apps and get more installs.");
	        postParams.putString("message", "test Message");
	        
	        byte[] data = null;
	        try {
	        	FileInputStream fi = new FileInputStream(mShotFilePath);
	        	// The whole file is read with one read() sized by available(); an empty file
	        	// leaves data null and the picture parameter is sent as null.
	        	int nCount = fi.available();
	        	if (nCount > 0) {
	        		data = new byte[nCount];
	        		fi.read(data);
	        	}
	        	if (fi != null) fi.close();

	        	postParams.putByteArray("picture", data);

	            // Build request and post
	            Request.Callback callback = new Request.Callback() {
	                @Override
	                public void onCompleted(Response response) {
	                	Log.e(LOG_TAG, "response : " + response.toString());
	                	if (response != null) {
	                		String postId = null;
	                		if (response.getGraphObject() != null) {
	                			JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
	                			try {
	                				postId = graphResponse.getString("id");
	                			} catch (Exception e1) {
	                				e1.printStackTrace();
	                			}
	                		}
	                		FacebookRequestError error = response.getError();
	                		if (error != null) {
	                			Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	                		} else {
	                			Toast.makeText(getApplicationContext(), postId, Toast.LENGTH_LONG).show();
	                		}
	                	}

	                }
	            };

	            // Posts the photo to the user's photos edge; the callback toasts the error message
	            // or the new post id.
	            Request request = new Request(session, "me/photos", postParams, HttpMethod.POST, callback);

	            RequestAsyncTask task = new RequestAsyncTask(request);
	            task.execute();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
     * 画面下のメニュータブとそのリスナーを設定する
     */
    private void setTabMemu(){

    	mTabStory = (Button) findViewById(R.id.BtnStory);
    	if ( globalData != null ) {
	    	if (globalData.ismNewStory()) {
	    		mTabStory.setBackgroundResource(R.drawable.btn_shot_story_new);
	    	} else {
		    	mTabStory.setBackgroundResource(R.drawable.btn_shot_story);    
	    	}
	    } else {
	    	mTabStory.setBackgroundResource(R.drawable.btn_shot_story);    
	    }
		mTabStory.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {        
		    	Intent mainIntent = new Intent(FriendsActivity.this,StoryActivity.class);
		    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
		    	finish();		        
			}    	
		});
    	
    	mTabList = (Button) findViewById(R.id.btnList);
    	if ( globalData != null ) {
	    	if (globalData.ismNewLog()) {
	    		mTabList.setBackgroundResource(R.drawable.btn_shot_list_new);
	    	} else {
	    		mTabList.setBackgroundResource(R.drawable.btn_shot_list);    
	    	}
    	} else {
    		mTabList.setBackgroundResource(R.drawable.btn_shot_list);    
    	}
		mTabList.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {        
		    	Intent mainIntent = new Intent(FriendsActivity.this,LogActivity.class);
		    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
		    	finish();		        
			}
		});
		
		mTabFriends = (Button) findViewById(R.id.btnFriends);
		mTabFriends.setBackgroundResource(R.drawable.pictalk_friends_on);    
		mTabTextFriends = (TextView) findViewById(R.id.txtFriends);
		mTabTextFriends.setTextColor(Color.rgb(250,185,65));
							
		mTabCamera = (Button) findViewById(R.id.btnImage);
		mTabCamera.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {        
		    	Intent mainIntent = new Intent(FriendsActivity.this,PaintActivity.class);
		    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        // Only the camera tab sets RESULT_CANCELED before leaving; every tab finishes this
		        // activity after starting its target.
		        friendsActivity.setResult(Activity.RESULT_CANCELED);
		    	startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
		    	finish();		        
			}
		});

		mTabConfig = (Button) findViewById(R.id.btnConfig);
		mTabConfig.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(FriendsActivity.this,ConfigActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
		    	finish();		        
			}
		});		

		tabConfigLayout = (LinearLayout) findViewById(R.id.tabConfigLayout);
		tabConfigLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {        
				Intent mainIntent = new Intent(FriendsActivity.this,ConfigActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
				finish();		        
			}    	
		});

		tabCameraLayout = (LinearLayout) findViewById(R.id.tabCameraLayout);
		tabCameraLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {        
				Intent mainIntent = new Intent(FriendsActivity.this,PaintActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
				finish();	        
			}    	
		});

		tabLogLayout = (LinearLayout) findViewById(R.id.tabLogLayout);		
		tabLogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(FriendsActivity.this,LogActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
				finish();		        
			}		
		});

		tabStoryLayout = (LinearLayout) findViewById(R.id.tabStory);		
		tabStoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(FriendsActivity.this,StoryActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade,R.anim.hold);
				finish();		        
			}		
		});
    }

	// ニックネームの昇順で並べる
	private static class FriendsNameAscCompare implements Comparator<FriendsListData>
	{

		@Override
		public int compare(FriendsListData fd0, FriendsListData fd1)
		{

			// Case-sensitive String.compareTo, so uppercase nicks sort before lowercase ones; a
			// null nick throws.
			return fd0.getUserNick().compareTo(fd1.getUserNick());
		}
	}

	/**
	 * Converts cellphone contacts from the local DB into phone-book rows. Returns null both when
	 * there are none and when any single contact fails, so one bad contact drops the whole list.
	 */
	private ArrayList<FriendsListData> phoneToFriends(){
		
		ArrayList<FriendsListData> flData = new ArrayList<FriendsListData>();
		if (( globalData != null) && ( globalData.getLogSQLiteHelper() != null )) {
			ArrayList<ContactData> ctData = globalData.getLogSQLiteHelper().getPhoneData();
			if(ctData != null){
				for (int i = 0; i < ctData.size(); i++) {
					try {
						if(ctData.get(i).isCellphone()){
							JSONObject jo = new JSONObject();
							jo.put("id", ctData.get(i).getId());
							jo.put("usernick", ctData.get(i).getUserName());
							jo.put("phone", ctData.get(i).getPhoneNumber());
							FriendsListData fd = new FriendsListData(jo);
							fd.setPhoneAddress(true);
							flData.add(fd);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		if(flData.size() == 0) flData = null;
		return flData;
	}
	
	/**
	 * リストの取得
	 */
	private void getFriendsData() {
		if ( globalData != null) {
			//最近送信した履歴更新
			ArrayList<FriendsListData> tmpRCData = null;
			ArrayList<FriendsListData> tmpPHData = null;
			if ( globalData.getLogSQLiteHelper() == null ) {
				THSQLiteOpenHelper ssoh_tmp = new THSQLiteOpenHelper(mContext);
				if ( globalData != null ) {
					globalData.setLogSQLiteHelper(ssoh_tmp);
				}
			}
			if ( !mJustFriends ) {
				tmpRCData = globalData.getLogSQLiteHelper().getFriendsLogByUpdated(10, globalData.getUserNo());
			}

			//友達データ取得
			ArrayList<FriendsListData> tmpFLData = globalData.getLogSQLiteHelper().getFriendsData();
			//ListArrで全て格納
			ArrayList<FriendsListData> tmpAllData = new ArrayList<FriendsListData>();
			//Auto Complete用データ作成
			ArrayAdapter<String> arrAdapter = null;
	
			// #	自分自身を最上位へ
			if (!mJustFriends && (globalData != null)) {
				FriendsListData fld = new FriendsListData(false);
				fld.setUserNo(globalData.getUserNo());
				fld.setUserNick(getResources().getString(R.string.story_my_story));
				fld.setPic(globalData.getPic1());
				fld.setPic_s(globalData.getThumbPic1());
				tmpAllData.add(fld);
			}
	
	
			// #	最近送信した履歴セット
			globalData.setgArrayRecentTotal(0);
			globalData.setgPhoneAddressTotal(0);
			if ((tmpRCData != null) && (tmpRCData.size() > 0)) {
				// The recent count is stored so the adapter can tell where the recent group ends;
				// both totals are reset to 0 first so a shorter list never keeps an old count.
				globalData.setgArrayRecentTotal(tmpRCData.size());
				Collections.sort(tmpRCData, new FriendsNameAscCompare());
				tmpAllData.addAll(tmpRCData);
			}
	
			// #	Friendsセット
			if ((tmpFLData != null) && (tmpFLData.size() > 0)) {
				Collections.sort(tmpFLData, new FriendsNameAscCompare());
				tmpAllData.addAll(tmpFLData);
			}
			
			// #	電話帳セット
			if ((tmpPHData != null) && (tmpPHData.size() > 0)) {
				globalData.setgPhoneAddressTotal(tmpPHData.size());
				Collections.sort(tmpPHData, new FriendsNameAscCompare());
				tmpAllData.addAll(tmpPHData);	
			}

	
			globalData.setgFriendData(tmpAllData);
			
			int fCount = tmpAllData.size();
			if (fCount > 0) {
				// mArrFriends is parallel to tmpAllData by index. Phone-book entries get a " - P"
				// suffix; in friends-only mode their slot is left null.
				mArrFriends = new String[tmpAllData.size()];
				for (int j = 0; j < tmpAllData.size(); j++) {
					if (tmpAllData.get(j).isPhoneAddress()) {
						if (!mJustFriends) {
							mArrFriends[j] = tmpAllData.get(j).getUserNick()+" - P";
						}
					} else {
						mArrFriends[j] = tmpAllData.get(j).getUserNick();
					}
				}
	
				arrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mArrFriends);
				search_edit.setAdapter(arrAdapter);
				if (!mJustFriends) {
					search_edit.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if(view != null)
							{
								TextView txtName = (TextView)view;
								String nick = txtName.getText().toString();
								
								// Strips the " - P" phone-book suffix so the nick matches the
								// stored row.
								if (nick.indexOf(" - P") >= 0) {
									nick = nick.split(" - P")[0];
								}
								
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
								
								if(nick != null && !nick.equals("")){
									// Every row whose nick equals the picked one is checked, so a
									// user listed both under recent and under friends gets both
									// rows checked.
									for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
										if (globalData.getgFriendData().get(i).getUserNick().equals(nick)) {
											globalData.getgFriendData().get(i).setChecked(true);
											search_edit.setText("");
											if(friendsListViewAdapter != null){
												friendsListViewAdapter.notifyDataSetChanged();
											}
											if ( globalData.getgFriendData() != null) {
												boolean showSendLayout = false;
												for ( int k = 0; k < globalData.getgFriendData().size(); k++ ) {
													if(globalData.getgFriendData().get(k).isChecked()){
														showSendLayout = true;
													}
												}
												if(showSendLayout == true){
													if(mSendBoxLayout.isShown() == false){
														Log.d(LOG_TAG, "Show Send Box !!!");
														mSendBoxLayout.setVisibility(View.VISIBLE);
														Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade);
														mSendBoxLayout.startAnimation(ani); 
													}
												} else {
													Log.d(LOG_TAG, "Hide Send Box !!!");
													mSendBoxLayout.setVisibility(View.GONE);
												}
											}
										}
									}
									addTextSendList();
								}
							}
						}
					});
				} else {
					search_edit.setOnItemClickListener(null);
				}
			}
		}
	}

	/**
	 * 送信予定の友達リストを表示する
	 */
	public void addTextSendList() {
		String strList = "";
		int count = 0;
		for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
			if (globalData.getgFriendData().get(i).isChecked()) {											
				// A checked nick is skipped when it already appears anywhere in the built string,
				// including inside a longer nick, which also drops the recent/friend duplicates.
				// Pattern.quote keeps regex characters in nicks literal.
				if(strList.matches(".*" + Pattern.quote(globalData.getgFriendData().get(i).getUserNick()) + ".*")){
					continue;
				} else {	//非重複の場合
					if ( count == 0 ) {
						strList = globalData.getgFriendData().get(i).getUserNick();
					} else {
						strList += ", " + globalData.getgFriendData().get(i).getUserNick();
					}
					count++;
				}
			}
			// Stops after the fourth distinct name and appends "...", e.g. five checked users A to
			// E show "A, B, C, D...".
			if ( count > 3 ) {
				strList += "...";
				break;
			}
		}
		if (strList != null) mTextSendList.setText(strList);
	}
	
	/**
	 * 送信ボタン押下時の処理
	 */
	private void sendImage(View v){

		try{
			// 取得選択されたリストに対し
			// ファイルをアップロードしてデータを配列に格納		
			SendShot();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the media extras once and copies them into fields before anything else, because
	 * sendStory() reads the fields rather than the intent; moving these assignments below the
	 * sendStory() call would post the story with stale or null paths. Timer defaults to 10 and
	 * timeout to 0 when the extras are absent.
	 */
	private void SendShot() {
		String bStory = "thisShot";
		
		Intent intent = getIntent();
        String filePath = intent.getStringExtra("ImageFilename");
        String soundFilePath = intent.getStringExtra("SoundFileName");        
        String videoFilePath = intent.getStringExtra("VideoFileName");        
        String videoThumbnail = intent.getStringExtra("VideoThumbnail");
        String sound = intent.getStringExtra("sound");
        String video = intent.getStringExtra("video");
        String fileType = intent.getStringExtra("FileType");        
        int timer = intent.getIntExtra("timer", 10);
        int timeout = intent.getIntExtra("timeout", 0);
        
        mShotFilePath = filePath;
        mSoundFilePath = soundFilePath;
        mVideoFilePath = videoFilePath;
        mVideoThumbnail = videoThumbnail;
        mVideo = video;
        mSound = sound;
        mFileType = fileType;        
        mTimer = timer;
        mTimeout = timeout;
        
        if ( globalData != null ) {
			globalData.setgRecentSendCount(0);
		}
		
		if (globalData.getCheckedSize() > 0) {
			int checkedCount = globalData.getCheckedSize();
			// Sized by the global checked count, which can include story rows, so friendsIds and
			// nickNames may end with unused null slots after the loop below.
			String[] friendsIds = new String[checkedCount];
			String[] nickNames = new String[checkedCount];
			SendFriendsData sendFriendsData = new SendFriendsData();
			sendFriendsData.setPicDel("1");

			if (globalData.getUserNo() != null)
				sendFriendsData.setUserNo(globalData.getUserNo());
			if (globalData.getAk() != null)
				sendFriendsData.setAk(globalData.getAk());
			if (globalData.getUserKey() != null)
				sendFriendsData.setUserKey(globalData.getUserKey());
			if (globalData.getNick() != null)
				sendFriendsData.setUserNick(globalData.getNick());
			
			int friendCount = 0;
			
			SessionManager sm = new SessionManager(mContext);

			int sendCount = 0;
			int c = globalData.getStoryCount();
			if (c == 0) c = 1;
			// Row 0 of getgFriendData() is always the user's own story row when not in
			// friends-only mode, so the scan starts at getStoryCount(), or at 1 when that count is
			// 0, to keep the self row out of the friend send.
			for ( int i = c; i < globalData.getgFriendData().size(); i++ ) {
			
				if (globalData.getgFriendData().get(i).isChecked()) {											
					//送信対象としてマーク
					globalData.getgFriendData().get(i).setSendChecked(true);
					sendCount++;
				
					//電話帳送信
					if(globalData.getgFriendData().get(i).isPhoneAddress() == true){
						if(sendFriendsData.getWebFriendsPhoneList() == null){
							//Web送信check
							ArrayList<String> tmpWebList = new ArrayList<String>();
							sendFriendsData.setWebFriendsPhoneList(tmpWebList);
						}
						if(sendFriendsData.getWebViewUrlList() == null){
							ArrayList<String> tmpWebView = new ArrayList<String>();
							sendFriendsData.setWebViewUrlList(tmpWebView);
						}
						sendFriendsData.setbWeb(true);
						sendFriendsData.setWebCount(sendFriendsData.getWebCount() + 1);
						if( globalData.getgFriendData().get(i).getPhone() != null ) {
							sendFriendsData.getWebFriendsPhoneList().add(globalData.getgFriendData().get(i).getPhone());
						}
					}
				}
			}
			//送信者がいるかのチェック
			onlyStory = false;
			boolean isStorySend = false;

			// A story is posted when any of the first getStoryCount() rows, or row 0, is checked;
			// this is decided separately from the friend scan above, so one tap can produce both a
			// story upload and a friend upload.
			for ( int i = 0; i < globalData.getStoryCount(); i++ ) {
				if (globalData.getgFriendData().get(i).isChecked()) {
					isStorySend = true;
				}
			}

			if (globalData.getgFriendData().get(0).isChecked()) isStorySend = true;

			// With no friend rows checked the send is story only: all checks are cleared and
			// onlyStory tells sendStory() to finish the activity itself, since the friend branch
			// below is skipped.
			if ( sendCount <= 0 ) {
				if(globalData.getgFriendData() != null){
					for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
						globalData.getgFriendData().get(i).setChecked(false);
					}
					if(friendsListViewAdapter != null){
						friendsListViewAdapter.notifyDataSetChanged();
					}
				}
				onlyStory = true;
			}
			if (isStorySend) sendStory(onlyStory);
			
			if (!onlyStory) {
				//履歴に友達情報更新
				int inputCount = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date();
				String updated = sdf.format(currentTime);
				String fList = null;
				for (int i = globalData.getStoryCount(); i < globalData.getgFriendData().size(); i++) {
					if (globalData.getgFriendData().get(i).isChecked() && globalData.getgFriendData().get(i).isSendChecked()) {

						inputCount++;
						globalData.getgFriendData().get(i).setSendChecked(false);
						if (globalData.getgFriendData().get(i).isPhoneAddress()) {
							// 今は何もさせてない
						} else {
							friendsIds[friendCount] = globalData.getgFriendData().get(i).getUserNo();
							nickNames[friendCount] = globalData.getgFriendData().get(i).getUserNick();
	
							if ( friendCount == 0) {
								fList = globalData.getgFriendData().get(i).getUserNo();
							} else {
								fList += "_" + globalData.getgFriendData().get(i).getUserNo();
							}
							friendCount++;
							if ( globalData.getLogSQLiteHelper() != null ) {
								globalData.getLogSQLiteHelper().updatedFriendsDataByField(
									globalData.getgFriendData().get(i).getUserNo(), "updated", updated, 0);
							}
						}
						// The recent list is written only once at least two real friends are
						// collected, and is rewritten on each later match, so it ends as the full
						// underscore-joined list, e.g. "12_34_56" for user numbers 12, 34 and 56.
						if ( friendCount > 1 ) {
							if ( sm != null ) {
								sm.setRecentList(fList);
							}
						} 
					}
				}

				if ( globalData != null ) {
					globalData.setgRecentSendCount(inputCount);
				}
				boolean only_web = true;
				// friendsIds null判定（WEB送信だけは、nullにする）
				if (friendsIds != null) {
					for (int i = 0; i < friendsIds.length; i++) {
						if (friendsIds[i] != null) {
							only_web = false;
						}
					}
				}
				if (only_web == true) {
					friendsIds = null;
				}
				
				sendFriendsData.setFriendsId(friendsIds);
				sendFriendsData.setFriendsNick(nickNames);
	
				
				String nowDate = Calendar.getInstance().getTime().toString();
				DataEncryptor dataEncryptor = new DataEncryptor();
				
				String keys = "";
				if (globalData.getNick() != null) {
					keys = keys + globalData.getNick();
				} else {
					keys = keys + "NoNick_";
				}
				// Shot code input is "thisShot-<nick>_<userNo>_<date>", e.g. "thisShot-kim_7_"
				// followed by the Date string, then SHA-1 hashed. With no nick the text becomes
				// "thisShot-NoNick__7_...". The date has one-second resolution, so two sends in
				// the same second by the same user give the same code.
				keys = bStory + "-" + keys + "_" + globalData.getUserNo()+"_"+nowDate;
				String ggkey = dataEncryptor.encrypt(keys, "sha-1");
				sendFriendsData.setShotCode(ggkey);
				
				if (filePath != null && !filePath.equals("")) {
					sendFriendsData.setFilePath(filePath);
				}
					
				if (soundFilePath != null && !soundFilePath.equals("")) {
					sendFriendsData.setSoundFilePath(soundFilePath);
				}

				if (videoFilePath != null && !videoFilePath.equals("")) {
					sendFriendsData.setVideoPath(videoFilePath);
				}
					
   				if (video != null && !video.equals("")) {
   					sendFriendsData.setbVideo(true);
   				} else {
   					sendFriendsData.setbVideo(false);
   				}
   					
   				if (sound != null && !sound.equals("")) {
   					sendFriendsData.setbSound(true);
   				} else {
   					sendFriendsData.setbSound(false);
   				}
   				if(fileType != null) sendFriendsData.setFileType(fileType);
				
   				if ( timer > 0 ) {
   					sendFriendsData.setSecond(String.valueOf(timer));
   				}
   				sendFriendsData.setTimeout(String.valueOf(timeout));
   				sendFriendsData.setCreated(Long.valueOf(System.currentTimeMillis()).toString());

   				SendFileAsync sfa = new SendFileAsync(this,mContext,this,sendFriendsData);
   				
   				sfa.SendFileData();

			  // 共有終了後リスト更新
				if(globalData.getgFriendData() != null){
					for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
						globalData.getgFriendData().get(i).setChecked(false);
					}
					if(friendsListViewAdapter != null){
						friendsListViewAdapter.notifyDataSetChanged();
					}
				}
				
				setResult(RESULT_OK);
				finish();
			
			}
		}else{
			//選択されていないのに送信ボタンが押された場合
			String msg = getString(R.string.error_FailedNothingChecked);
			alert(msg);
		}
	}

	/**
	 * Story
	 *
	 */
	private void sendStory(boolean end) {
		String bStory = "thisStory";
		if ( globalData != null ) {
			globalData.getDirectFriendNo();
			globalData.getDirectFriendNick();
			String friendNo = globalData.getUserNo();
			String friendNick = globalData.getNick();
			if ( (friendNo != null) && (friendNick != null) ) {

				int checkedCount = 1;
				String[] friendsIds = new String[checkedCount];
				String[] nickNames = new String[checkedCount];
				SendFriendsData sendFriendsData = new SendFriendsData();
				sendFriendsData.setPicDel("1");
				sendFriendsData.setTimeout(String.valueOf(mTimeout));
	
				if (globalData.getUserNo() != null)
					sendFriendsData.setUserNo(globalData.getUserNo());
				if (globalData.getAk() != null)
					sendFriendsData.setAk(globalData.getAk());
				if (globalData.getUserKey() != null)
					sendFriendsData.setUserKey(globalData.getUserKey());
				if (globalData.getNick() != null)
					sendFriendsData.setUserNick(globalData.getNick());
				
				// A story is addressed to the user's own number and nick, not to a friend.
				friendsIds[0] = friendNo;
				nickNames[0] = friendNick;
				
				//履歴に友達情報更新
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date();
				String updated = sdf.format(currentTime);

				if ( globalData.getLogSQLiteHelper() != null ) {
					globalData.getLogSQLiteHelper().updatedFriendsDataByField(friendNo, "updated", updated, 0);
				}
	
				sendFriendsData.setFriendsId(friendsIds);
				sendFriendsData.setFriendsNick(nickNames);
	
				Calendar now = Calendar.getInstance();
				// The trailing "1" keeps the story code different from the shot code built in
				// SendShot() in the same second, as both otherwise share nick, user number and
				// date.
				String nowDate = now.getTime().toString()+ "" + "1";
				DataEncryptor dataEncryptor = new DataEncryptor();
				
				String keys = "";
				if (globalData.getNick() != null) {
					keys = keys + globalData.getNick();
				} else {
					keys = keys + "NoNick_";
				}
				keys = bStory + "-" + keys + "_" + globalData.getUserNo()+"_"+nowDate;
				String ggkey = dataEncryptor.encrypt(keys, "sha-1");
				sendFriendsData.setShotCode(ggkey);
				
				if (mShotFilePath != null) {
					sendFriendsData.setFilePath(mShotFilePath);
				}
				// Stories are always sent with file type "0" whatever FileType the intent carried;
				// a video thumbnail is attached only when a video path is present.
				sendFriendsData.setFileType("0");
				if ( mTimer > 0 ) {
					sendFriendsData.setSecond(String.valueOf(mTimer));
				}
				sendFriendsData.setCreated(Long.valueOf(System.currentTimeMillis()).toString());
	
				if ((mSoundFilePath != null) && !mSoundFilePath.equals("")) {
					sendFriendsData.setbSound(true);
					sendFriendsData.setSoundFilePath(mSoundFilePath);
				} else {
					sendFriendsData.setbSound(false);
					sendFriendsData.setSoundFilePath(null);
	
				}
				if ((mVideoFilePath != null) && !mVideoFilePath.equals("")) {
					sendFriendsData.setbVideo(true);
					sendFriendsData.setVideoPath(mVideoFilePath);			
					sendFriendsData.setThumbFilePath(mVideoThumbnail);
	
				} else {
					sendFriendsData.setbVideo(false);
					sendFriendsData.setVideoPath(null);
	
				}
	
				sendFriendsData.setbStory(true);

				SendFileAsync sfa = new SendFileAsync(this,mContext,this,sendFriendsData);
				sfa.SendFileData();
	
				// Direct-send state is cleared once the story upload is started, whether or not
				// friends are also being sent to.
				globalData.setDirectSend(false);
				globalData.setDirectFriendNo(null);
				globalData.setDirectFriendNick(null);
			
				// Only the story-only path finishes here; when friends are also selected
				// SendShot() finishes after its own upload is started.
				if ( onlyStory) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	public void SavePhoneNumber(){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setMessage(R.string.config_getphonealert2);
        alertDlg.setPositiveButton(
            getString(R.string.default_Confirm),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
					// The number is normalised to E.164 using the country found from the MCC;
					// missing credentials are passed on as null.
					String iso3166AlphaCode = CellphoneNumberUtility.getIso3166AlphaCodeByMCC(mContext);
					String countryCode = CellphoneNumberUtility.getCountryCode(mContext, false);
					String myPhoneNumber = CellphoneNumberUtility.getMyPhoneNumber(mContext, countryCode, false);
					String lastPhoneNumber = CellphoneNumberUtility.getPhoneNumberE164Format(iso3166AlphaCode, myPhoneNumber, false);

					mPhoneNumber = lastPhoneNumber;
					
					String userNo = null, userKey = null, authKey = null;
					if ( globalData != null ) {
						if (globalData.getUserNo() != null)
							userNo = globalData.getUserNo();
						if (globalData.getUserKey() != null)
							userKey = globalData.getUserKey();
						if (globalData.getAk() != null)
							authKey = globalData.getAk();
					}
					ConfigAsync ca = new ConfigAsync(mContext,FriendsActivity.this,FriendsActivity.this);
					ca.modPhone(userNo,userKey,authKey,mPhoneNumber);

                }
            }
        );
        alertDlg.setNegativeButton(
            getString(R.string.default_Cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
   					dialog.dismiss();
                }
            }
        );
  	  	alertDlg.show();
	}
	
	/**
	 * 端末の戻るを実行
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back is reported as handled and finishes with RESULT_CANCELED; other keys, such as
		// volume, report what the default handling did.
		boolean handled = super.onKeyDown(keyCode, event);

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:	//端末の戻るボタンをクリックした時：
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
		return handled || keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * 友だち列挙
	 */
	public void initGroupCupFriendsList() {

		if ( globalData != null) {
			getFriendsData();
			if(globalData.getgFriendData() != null)
			{
				friendsListViewAdapter = new FriendsListViewAdapter(this, globalData.getgFriendData(), mJustFriends, this);

				FriendsList.setItemsCanFocus(false);
				FriendsList.setAdapter(friendsListViewAdapter);
				// The phone book's contacts join the end of the list; onGetPhoneFriendsComplete redraws it.
				new FriendsAsync(mContext, this, this).getPhoneAddress();
			}
		}
	}

	/**
	 * Rebuilds the global list but shows the given list fd; a null fd leaves the current adapter
	 * in place.
	 */
	public void initGroupCupFriendsList(ArrayList<FriendsListData> fd) {

		if ( globalData != null) {

			getFriendsData();
			if(fd != null)
			{
				friendsListViewAdapter = new FriendsListViewAdapter(this, fd, mJustFriends, this);

				FriendsList.setItemsCanFocus(false);
				FriendsList.setAdapter(friendsListViewAdapter);
			}
		}
	}

	@Override
	public void onShotComplete() {
		try {
			//選択されていたものを解除しておく
			if(globalData.getgFriendData() != null){
				for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
					globalData.getgFriendData().get(i).setChecked(false);
				}
				friendsListViewAdapter.notifyDataSetChanged();
			}
		
			//ログの取得
			if ( globalData != null ) {
				// After a shot the logs are refreshed; onLogDataGetComplete() then closes this
				// screen with RESULT_OK.
				LogAsync la = new LogAsync(this,mContext,this);
				la.getJustLogs(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(), "0");
			}

		} catch (Exception e) {
			e.printStackTrace();
			String message = getString(R.string.error_FailedSendMessage);
			alert(message);
		}
	}

	@Override
	public void onShotFailure() {
		final String transmitMessage = this.mContext.getString(R.string.error_FailedTransmit);
		Toast.makeText(mContext, transmitMessage, Toast.LENGTH_SHORT).show();//画面へ出力
	}

	@Override
	public void onShotFailure(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override

	public void onPushRefresh() {
		
	}

	@Override
	public void onLogDataGetComplete() {
		// 共有終了後リスト更新
		if(globalData.getgFriendData() != null){
			for ( int i = 0; i < globalData.getgFriendData().size(); i++ ) {
				globalData.getgFriendData().get(i).setChecked(false);
			}
			friendsListViewAdapter.notifyDataSetChanged();
		}

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLogDataGetFailure(String message) {

	}

	private void alert(String message) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(message);
		mCustomDialog.show();
	}

	@Override
	public void onPause() {
		// The analytics session is closed on pause and reopened on resume, so it only covers time
		// on screen.
		if ( kinsightSession != null ) {
			kinsightSession.close();
		}

		super.onPause();

	}

	@Override
	public void onResume() {

		try {
			if ( kinsightSession != null ) {
				kinsightSession.open();
				kinsightSession.tagScreen("FriendsActivity");
			}
			if (globalData != null) {
				// Credentials and settings are reloaded from the stored session on every resume,
				// overwriting GlobalData.
				SessionManager sessionManager = new SessionManager( mContext );
				if (sessionManager.checkLoginBySession() )
				{
					globalData.setPass(sessionManager.getUserPass());
					globalData.setAk(sessionManager.getAuthKey());
					globalData.setUserKey(sessionManager.getUserKey());
					globalData.setUserNo(sessionManager.getUserId());
					globalData.setNick(sessionManager.getNick());
					globalData.setPic1(sessionManager.getPic());
					globalData.setThumbPic1(sessionManager.getPicS());
					globalData.setmBoolPush(sessionManager.isPushStatus());
					globalData.setmBoolAuto(sessionManager.isAutoAccept());
					globalData.setmBoolDelPic(sessionManager.isPicDel());
					globalData.setPhone(sessionManager.getPhone());
					globalData.setmLogin(true);
				}
				
				mJustFriends = globalData.isJustFriends();
			    // The blue icon is used in normal mode and the plain one in friends-only mode; the
			    // "_new" variant marks pending friend requests.
			    if ((globalData != null) && (globalData.getgFriendPendData() != null) && (globalData.getgFriendPendData().size() > 0)) {
					if (!mJustFriends) {
						mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_blue_icon_friend_add_new);
					} else {
						mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_icon_friend_add_new);
					}
				} else {
					if (!mJustFriends) {
						mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_blue_icon_friend_add);
					} else {
						mBtnAddFriends.setBackgroundResource(R.drawable.pictalk_icon_friend_add);
					}
				}
			
			} else {
				// Without GlobalData the screen cannot work, so the task is sent back, finished
				// and the process ended.
				moveTaskToBack(true);
				finish();
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}		

		}catch(Exception e){
			e.printStackTrace();
		}

		super.onResume();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The Facebook session must see the result first so its login and permission flows
	    // complete.
	    if (Session.getActiveSession() != null){
	    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);	    	
	    }
				
		Log.d(LOG_TAG, "onActivityResult() : reqestCode : " + requestCode + " resultCode : " + resultCode );

		// Results from the pending, recommend, Facebook friends and add-friends screens refetch the
		// friend list, but only when they return RESULT_OK.
		if ((resultCode == RESULT_OK) && (requestCode == RequestCode.friendsPendActivityCode)) {
			FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
			fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
		}
		if ((resultCode == RESULT_OK) && (requestCode == RequestCode.recommendActivityCode)) {
			FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
			fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
		}
		if ((resultCode == RESULT_OK) && (requestCode == RequestCode.fbFriendActivityCode)) {
			FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
			fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
		}
		if ((resultCode == RESULT_OK) && (requestCode == RequestCode.searchFriendsCode)) {
			FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
			fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");		
		}


	}

	@Override
	public void onGetFriendsComplete() {
		// Ends the pull-to-refresh spinner before rebuilding the list from the new data.
		if (FriendsList != null) FriendsList.onRefreshComplete();
		initGroupCupFriendsList();
	}

	@Override
	public void onGetFriendsFailure() {
		if (FriendsList != null ) FriendsList.onRefreshComplete();
	}

	@Override
	public void onAddFriendsComplete() {
		alert(mContext.getString(R.string.frineds_addFriendDone));
		search_edit.setText("");
	}

	@Override
	public void onAddFriendsFailure() {

	}
	
	@Override
	public void onModFriendsComplete() {

	}

	@Override
	public void onModFriendsFailure() {
		String message = mContext.getString(R.string.error_FailedAcceptFriend);
		alert(message);

	}

	@Override
	public void onModFriendsListener(String userNo,String userKey,String authKey,String friendNo) {

	}

	@Override
	public void onLogDelDataComplete() {

	}

	@Override
	public void onLogDelDataFailure(String message) {

	}

	@Override
	public void onLogCancel() {

	}

	@Override
	public void onLogCancelComplete() {

	}

	@Override
	public void onLogCancelFailure(String message) {

	}

	@Override
	public void onDelFriendsFailure() {
		String message = getString(R.string.error_FailedDelFriend);
		alert(message);
	}

	@Override
	public void onDelFriendsComplete(String friendNo) {
		//Del table friends
		try {
			// The local row is removed before refetching so the rebuilt list no longer shows the
			// friend; the success alert appears even if the refetch throws.
			if ( globalData != null ) {
				if ( globalData.getLogSQLiteHelper() != null )
					globalData.getLogSQLiteHelper().deleteByUserNo(friendNo);
			}

			FriendsAsync fa = new FriendsAsync(mContext,FriendsActivity.this,FriendsActivity.this);
			fa.getFriends(FriendsList,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
		}catch(Exception e){
			e.printStackTrace();
		}

		String message = getString(R.string.alert_msg_success_del_friend);
		alert(message);

	}

	@Override
	public void onDelPendFriendsComplete() {
		// この画面では利用しない

	}

	@Override
	public void onDelPendFriendsFailure() {
		// この画面では利用しない

	}

	@Override
	public void onGetConfigComplete(String push, String auto, String delyn) {

	}

	@Override
	public void onGetConfigFailure() {

	}

	@Override
	public void onModConfigComplete() {

	}

	@Override
	public void onModConfigFailure() {

	}

	@Override
	public void onModNickComplete() {

	}

	@Override
	public void onModNickFailure(String msg) {

	}

	@Override
	public void onModPassComplete(String msg) {

	}

	@Override
	public void onModPassFailure(String msg) {

	}

	@Override
	public void onModPhoneComplete() {
		//ここでリコメンド画面に移行する
		try
		{
			String phone_title = getString(R.string.config_phone_title) + " : ";
			if ((globalData != null) && (mPhoneNumber != null))
				phone_title = phone_title + mPhoneNumber;
			// The new number is stored in GlobalData and in the saved session, then the recommend
			// screen opens with its request code so returning with RESULT_OK refetches friends.
			if ( globalData != null ) {
				globalData.setPhone(mPhoneNumber);
			}
			SessionManager sm = new SessionManager(mContext);
			if ( sm != null ) sm.setPhone(mPhoneNumber);
			
			    Intent mainIntent = new Intent(this,	RecommendActivity.class);
			    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivityForResult(mainIntent, RequestCode.recommendActivityCode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onModPhoneFailure(String msg) {
		if ( msg != null) {
			alert(msg);
		} else {
			alert(getString(R.string.config_change_phone_fail));
		}
	}

	@Override
	public void onLogDataGetComplete(
			ArrayList<StoryData> logList) {
		
	}

	@Override
	public void onLogDataGetComplete(
			ArrayList<StoryData> logList,
			boolean up) {
		
	}

	@Override
	public void onStoryReadComplete(
			ArrayList<StoryRead> storyReadList) {
		
	}

	@Override
	public void onStoryReadFailure(String message) {
		
	}

	@Override
	public void onStoryReadComplete() {
		
	}

	@Override
	public void onModRecommendComplete() {
		
	}

	@Override
	public void onModRecommendFailure(String msg) {
		
	}

	@Override
	public void onModPointComplete() {
		
	}

	@Override
	public void onModPointFailure(String msg) {
		
	}

	@Override
	public void onGetPhoneFriendsComplete() {
		
	}

	@Override
	public void onGetPhoneFriendsFailure() {
		
	}

	@Override
	public void onGetPhoneFriendsComplete(Integer count) {
		// Updates the phone-book total the adapter uses and redraws the rows.
		globalData.setgPhoneAddressTotal(count);
		if(friendsListViewAdapter != null){
			friendsListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetFriendsFailure(String msg) {
		
	}

}
