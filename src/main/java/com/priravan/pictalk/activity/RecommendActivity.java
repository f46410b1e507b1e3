package com.priravan.pictalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.RecommendListViewAdapter;
import com.priravan.pictalk.async.ContactAsync;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.RecommendListData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.listener.FriendsListener;

import java.util.ArrayList;

/**
 * 친구추가 Activity
 *
 */
public class RecommendActivity extends AbsNonRefreshListViewBaseActivity implements ContactListener, FriendsListener {
	
	public GlobalData globalData;
	public ArrayList<RecommendListData> mRecommendListData;
	
	private ArrayList<ContactData> mContactDataList;
	private ContactListener mContactListener;
	private ListView mRecommendListView;
	private RecommendListViewAdapter recommendListViewAdapter;
	private CustomDialogOrange mCustomDialog;
	private Button mBtnDelFriends;
	private Context mContext;
	private String mAddedUserEmail;
	
	/**
	 * -1 equals Activity.RESULT_OK and 0 equals RESULT_CANCELED. The caller can rely on RESULT_OK
	 * to mean the list changed.
	 */
	private int resultValue;	// resultValue : 0 nothing , -1 changed
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recommend);
		
		mContext = this;
		resultValue = RESULT_CANCELED;
		
		listView = (ListView) findViewById(R.id.recommend_listView);
		
		// A transparent cache hint keeps the list background from turning solid while scrolling.
		listView.setCacheColorHint(0);		// 스크롤 시 캐시 배경색 
		listView.setItemsCanFocus(false);	// 아이템들이 focus를 가질 수 있는지 
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		// is the view Adapter property and can have three values none,single and multiple.
		listView.setSelector(R.drawable.empty_selector);		// 리스트 누를시 시각적 변화 
		
		mRecommendListView = listView;
		mContactListener = this;
		
		globalData = (GlobalData)this.getApplication();
		
		// Creates an empty recommendation list so that initRecommendList below has something to
		// bind.
		if(globalData.getgRecommendList()==null){
			ArrayList<RecommendListData> recommendList = new ArrayList<RecommendListData>();
			if (recommendList !=null){
				globalData.setgRecommendList(recommendList);
			}
		}

		// RecommendList 처리.
		initRecommendList();
		
		ContactAsync ca = new ContactAsync(mContext, this, this);
		// The search runs after the adapter is bound. onSendContactComplete then refreshes the
		// adapter once results arrive.
		ca.searchFriends();
	}
	
	public void closeDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * 이 클래스에서 키를 누를 경우의 처리 함수
	 */ 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) { 
		switch(keyCode) {
		// 본 Activity 화면에서 BACK 키를 누를 경우.  결과값을 설정하고 종료
		case KeyEvent.KEYCODE_BACK: {
			// Reports whether a friend was added while this screen was open.
			setResult(resultValue);
			finish();
			break;
		}
		}
		// Only BACK is consumed; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg); 
	}
	
	/**
	 * 추천 목록 어댑터 설정
	 */
	public void initRecommendList() {
		
		if(globalData==null)	return;
		if(globalData.getgRecommendList()==null)	return;
		
		recommendListViewAdapter = new RecommendListViewAdapter(this, globalData.getgRecommendList(), mContactListener);
		mRecommendListView.setItemsCanFocus(false);
		mRecommendListView.setAdapter(recommendListViewAdapter);
	}
	
	private void alert(String mText) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(mText);
		mCustomDialog.show();
	}


	@Override
	public void onGetFriendsComplete() {
		
	}




	@Override
	public void onGetFriendsFailure() {
		
	}




	@Override
	public void onAddFriendsComplete() {
	
		try {
			if(globalData != null && globalData.getgRecommendList() != null
					&& mAddedUserEmail != null && !mAddedUserEmail.equals("")) {
				// Entries are matched by nickname against the name saved in onAddFriendsListener.
				for(int i=0; i<globalData.getgRecommendList().size(); i++) {
					if(globalData.getgRecommendList().get(i).getUserNick().equals(mAddedUserEmail))
						globalData.getgRecommendList().remove(i--);
				}
			}

			// The success message and the changed result are set only when an adapter exists.
			if(recommendListViewAdapter != null){
				recommendListViewAdapter.notifyDataSetChanged();
				alert(getString(R.string.frineds_addFriendDone));
				// 목록이 변경되었음을 호출한 화면에 알림
				resultValue = RESULT_OK;
			}
		}  catch(Exception e) {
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
	public void onModFriendsListener(String userNo, String userKey, String authKey, String friendNo) {
		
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
		if(recommendListViewAdapter !=null) {
			recommendListViewAdapter.notifyDataSetChanged();
		}
	}




	@Override
	public void onSendContactFailure() {
		alert(getString(R.string.contact_sendfail));
	}




	@Override
	public void onAddFriendsListener(String userNo, String userKey, String authKey, String userNick) {
		// Friend Lists 에서 추가 버튼을 누를 시 발생시킬 이벤트
		FriendsAsync fa = new FriendsAsync(mContext, this, this);
		// The request identifies the new friend by nickname.
		fa.addFriends(null, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), userNick);

		// Saved for onAddFriendsComplete, which removes the matching entry from the
		// recommendations.
		mAddedUserEmail = userNick;
	}




	@Override
	public void onSendContactFailure(String msg) {
		if (msg != null)
			alert(msg);
	}




	@Override
	public void onGetFriendsFailure(String msg) {
		
	}




	@Override
	public void onGetPhoneFriendsComplete() {
		
	}




	@Override
	public void onGetPhoneFriendsFailure() {
		
	}




	@Override
	public void onGetPhoneFriendsComplete(Integer no) {
		
	}

}
