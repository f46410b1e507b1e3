/*
 * Holds process-wide session state for the app as an Android Application subclass: the constructor
 * stores the instance in a static field so any code can reach it through Instance(), and onCreate
 * sets up the shared image loader. Most members are plain fields for the signed-in user, friend,
 * log, story, sticker and sound data, filled from outside. The log and story lists load lazily: a
 * reload flag gates setLogData and the story setters, and each call clears the flag before doing
 * its work. clearData resets the session fields but leaves identifiers, cache paths, sticker lists
 * and the database helper in place.
 */
package com.priravan.pictalk.data;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.priravan.pictalk.R;
import com.priravan.pictalk.common.AuthImageDownloader;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.FacebookChat;
import com.priravan.pictalk.common.UnZip;
import com.priravan.pictalk.db.THSQLiteOpenHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GlobalData extends Application {

	private static final String LOG_TAG = "GlobalData";
	/**
	 * Cap on the recent-sticker list; addFitstRecentStickerList never returns more entries than
	 * this.
	 */
	public static final int MAX_RECENT_STICKER_LIST = 40;	

	private boolean bEvent = false;

	private String userKey;
	private String userNo;
	private String regId;
	private String languageInfo;

	private String name;
	private String nick;
	private String pass;
	private String lastLogin;
	private String phone;
	private ArrayList<FriendsListData> gFriendData;
	private ArrayList<FriendsPendListData> gFriendPendData;
	private ArrayList<LogData> gLogsData;
	private String recommendNick;
	private String recommendNo;
	private int recommendCount;
	private int recommendPoint;
	private Integer gArrayRecentTotal;
	private Long gVersionUpdated;
	private boolean bPush;
	private boolean bAutoAdd;
	private ArrayList<ContactData> gContactDataList;
	
	private ArrayList<RecommendListData> gRecommendList;

	private String gInviteFriendNick;

	private String pic1;
	private String pic2;
	private String pic3;
	private String thumbPic1;
	private String thumbPic2;
	private String thumbPic3;
	private int previewWidth;
	private int previewHeight;
	private String count;
	private String facebookId;
	private boolean bFacebookLogin;
	private FacebookChat fbChat;
	private Integer facebookFriendCount;

	private Context mPaintContext;
	private Context mContext;
	private boolean mLogin;
	private int gLogLastId;
	private boolean mNewLog;
	private boolean mNewFriends;
	private boolean mRefresh;

	private THSQLiteOpenHelper logSQLiteHelper;
	private boolean mBoolAuto = false;
	private boolean mBoolPush = false; 
	private boolean mBoolDelPic = false;

	private Integer gWidth;
	private Integer gHeight;
	private Integer gPhoneAddressTotal;

	private String deviceId;

	private boolean directSend = false;
	private String directFriendNo = null;
	private String directFriendNick = null;
	private String account;

	private boolean justFriends;
	// A new process has loaded no log rows yet, so the first read takes them from the database.
	private boolean gReloadLogsData = true;
	private boolean gReloadFriendsData;

	/**
	 * Starts false, so setStoryData and setStoryDataSort do nothing until a caller sets it to
	 * true.
	 */
	private boolean gReloadStoryData;

	private boolean gReloadPhoneData;
	private ArrayList<FriendsListData> gFriendSelectData;
	private ArrayList<FbFriendListData> gFbFriendList;

	private String cachePath;
	private Integer gRecentSendCount;
	private ArrayList<String> kakaoMessage;

	private String shotCachePath;
	private String stickerCachePath;
	private String androidId;

	private ArrayList<String> recentStickerList;

	/**
	 * Set by the constructor. The static helpers and the list loaders read it instead of this, and
	 * because Android creates one Application per process it is the same object.
	 */
	private static GlobalData globalData;

	private int gDpi;

	/**
	 * Keyed by the numeric sticker directory name. Each value holds the full paths of that
	 * directory's sticker files, built by loadSticker.
	 */
	private HashMap<Integer, ArrayList<String>> stickerLists; 
	private ArrayList<StickerGroup> stickerGroupList;
	private StickerGroup[] stickerGroupArray;

	private ArrayList<StoryData> gStoryData;
	private ArrayList<StoryData> gStoryLeftData;
	private ArrayList<StoryData> gStoryRightData;
	

	private boolean mNewStory;
	private int storyCount;

	private String ak;

	private int cameraKind;
	private boolean bDelete;
	private int loginType;
	/**
	 * Kept as a string and parsed with Integer.parseInt wherever a row limit is needed, so it must
	 * stay a decimal integer; it parses to 300.
	 */
	private final String MAX_LOG_NUM = "300";

	private ArrayList<SoundList> gSoundListData;

	private ArrayList<SoundGroup> gSoundGroupData;

	private String soundTitle;
	private String soundUrl;
	private SoundList prevSoundList;
	private SoundList selectSoundList;
	private String soundDataUrl;
	private String soundGroupNo;
	private String soundGroupName;

	public String getMAX_LOG_NUM() {
		return MAX_LOG_NUM;
	}

	public GlobalData(){
		// Android builds the Application before any component runs, so Instance() returns null
		// only for code that runs before this constructor.
		globalData = this;
	}

	/**
	 * Returns the live singleton rather than a copy, so every caller shares and changes the same
	 * lists and flags.
	 */
	public static GlobalData Instance() {
		return globalData;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Configures the ImageLoader singleton once per process. LIFO order loads the most recently
	 * requested image first, the thread priority is NORM_PRIORITY minus 2 (5 - 2 = 3), the disc
	 * cache names files by an MD5 of the image URI, and memory keeps only one decoded size per
	 * URI.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.imageDownloader(new AuthImageDownloader(context, 2000, 2000)) // connectTimeout, readTimeout (ms)
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	//이메일 형식 체크
	public Boolean isValidIdType(String email){
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

		return email.matches(EMAIL_REGEX);
	}

	//전체 리스트 셋 갖고 있기
	public void setLogData(){
		// Reads the shared rows from the database only while gReloadLogsData is true, which
		// clearData sets. The flag is cleared before the query, so repeated calls do no work. If
		// the query returns null, gLogsData keeps its old value and nothing reloads until the flag
		// is set again.
		if(globalData==null) return;

		if(globalData.isgReloadLogsData()){
			globalData.setgReloadLogsData(false);

			ArrayList<LogData> tmpLogList;
			// getLogSQLiteHelper must have been set beforehand, or this call throws
			// NullPointerException. The row limit is MAX_LOG_NUM parsed to 300.
			tmpLogList = globalData.getLogSQLiteHelper().getChatLogByCound(0, Integer.parseInt(MAX_LOG_NUM));

			if(tmpLogList==null) return;
			// descending by id
			Comparator<LogData> myComparator = new Comparator<LogData>() {

				Collator collator = Collator.getInstance();

				@Override
				public int compare(LogData object1, LogData object2) {
					// Ids are compared as integers, not as text, so "12", "9", "3" sort as 12, 9,
					// 3, whereas string order would put "9" first. A non-numeric id throws
					// NumberFormatException out of the comparator.
					Integer i = Integer.parseInt(object1.getId());
					Integer j = Integer.parseInt(object2.getId());

					return j.compareTo(i);
				}
			};
			try {
				// The catch means a bad id does not stop the method: the list is still stored in
				// whatever order the sort left it.
				Collections.sort(tmpLogList, myComparator );

			} catch (Exception e) {
				e.printStackTrace();
			}

			globalData.setgLogsData(tmpLogList);
		}
	}

	// loads and sorts stories, but does not store the result
	public void setStoryData(){
		if(globalData==null) return;

		if(globalData.isgReloadStoryData()){
			// Clearing the flag here also stops setStoryData(list) and setStoryDataSort from
			// running their reload branch until the flag is set to true again.
			globalData.setgReloadStoryData(false);

			ArrayList<LogData> tmpLogList;
			tmpLogList = globalData.getLogSQLiteHelper().getStoryByCound(0, Integer.parseInt(MAX_LOG_NUM));

			if(tmpLogList==null) return;
			// descending by id
			Comparator<LogData> myComparator = new Comparator<LogData>() {

				Collator collator = Collator.getInstance();

				@Override
				public int compare(LogData object1, LogData object2) {
					Integer i = Integer.parseInt(object1.getId());
					Integer j = Integer.parseInt(object2.getId());

					return j.compareTo(i);
				}
			};
			try {
				Collections.sort(tmpLogList, myComparator );

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//리스트 셋
	public void setLogData(ArrayList<LogData> logList){
		// Same flag gate as the no-argument version, but it sorts the caller's list in place and
		// keeps that same list object as gLogsData. Later changes to the caller's list show up in
		// the shared data.
		if(globalData==null) return;

		if(globalData.isgReloadLogsData()){
			globalData.setgReloadLogsData(false);

			// The flag is already cleared at this point, so a null list leaves gLogsData unchanged
			// and also turns off reloading.
			if(logList==null) return;
			// descending by id
			Comparator<LogData> myComparator = new Comparator<LogData>() {

				Collator collator = Collator.getInstance();

				@Override
				public int compare(LogData object1, LogData object2) {
					Integer i = Integer.parseInt(object1.getId());
					Integer j = Integer.parseInt(object2.getId());

					return j.compareTo(i);
				}
			};
			try {
				Collections.sort(logList, myComparator );

			} catch (Exception e) {
				e.printStackTrace();
			}

			globalData.setgLogsData(logList);
		}
	}
	
	// own stories first, then the others sorted descending by id
	public void setStoryDataSort(ArrayList<StoryData> logList){
		// Splits the stories by owner. Stories whose userNo equals the signed-in userNo keep their
		// input order at the front, and all others are sorted by descending numeric id behind
		// them. Example: userNo "7" and stories id5/user7, id9/user3, id2/user7, id11/user4 give
		// 5, 2, 11, 9 with storyCount 2.
		ArrayList<StoryData> leftStoryDatas = new ArrayList<StoryData>();
		ArrayList<StoryData> totalStoryDatas = new ArrayList<StoryData>();
		int storyCount = 0;
		// Reset first so that storyCount ends at 0 when the list holds none of the user's own
		// stories.
		globalData.setStoryCount(0);
		for (StoryData sd : logList) {
			// A story with no userNo is dropped when the user also has no userNo. When the user
			// has a userNo, such a story goes to the others group.
			if(sd.getUserNo()==null && globalData.getUserNo()==null) continue;
			if(sd.getUserNo()!=null && sd.getUserNo().equals(globalData.getUserNo())){
				totalStoryDatas.add(sd);
				storyCount += 1;
				globalData.setStoryCount(storyCount);
			}else{
				leftStoryDatas.add(sd);	
			}
		}
		
		// Empties the caller's list even when the reload flag is false. In that case the stories
		// survive nowhere and gStoryData stays as it was.
		logList.clear();
		
		if(globalData==null) return;

		if(globalData.isgReloadStoryData()){
			globalData.setgReloadStoryData(false);

			if(leftStoryDatas==null) return;
			
			Comparator<StoryData> myComparator = new Comparator<StoryData>() {

				Collator collator = Collator.getInstance();

				@Override
				public int compare(StoryData object1, StoryData object2) {
					Integer i = Integer.parseInt(object1.getId());
					Integer j = Integer.parseInt(object2.getId());

					return j.compareTo(i);
				}
			};
			try {
				Collections.sort(leftStoryDatas, myComparator );

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalStoryDatas.addAll(leftStoryDatas);

			// gStoryData receives a new list, so the caller's emptied list and the stored data are
			// separate objects.
			globalData.setgStoryData(totalStoryDatas);
		}
	}

	//리스트 셋
	public void setStoryData(ArrayList<StoryData> logList){
		if(globalData==null) return;

		// Same flag gate as setLogData(list). The caller's list is sorted in place and kept by
		// reference as gStoryData.
		if(globalData.isgReloadStoryData()){
			globalData.setgReloadStoryData(false);

			if(logList==null) return;
			// descending by id
			Comparator<StoryData> myComparator = new Comparator<StoryData>() {

				Collator collator = Collator.getInstance();

				@Override
				public int compare(StoryData object1, StoryData object2) {
					Integer i = Integer.parseInt(object1.getId());
					Integer j = Integer.parseInt(object2.getId());

					return j.compareTo(i);
				}
			};
			try {
				Collections.sort(logList, myComparator );

			} catch (Exception e) {
				e.printStackTrace();
			}

			globalData.setgStoryData(logList);
		}
	}


	/**
	 * True only when the pending-friend list exists and is not empty. ismNewFriends returns this
	 * result, so the answer is recomputed on every call.
	 */
	public boolean checkNewFriends() {
		boolean bNewFriends = false;
		if(this.gFriendPendData != null){
			if(this.gFriendPendData.size()>0){
				bNewFriends = true;
			}else{
				bNewFriends = false;
			}
		}
		return bNewFriends;
	}

	/**
	 * For every log whose timer has started, calls onFinish directly on the calling thread, so
	 * each such item's finish handling runs at once rather than when its countdown ends.
	 */
	public void checkStartedItem() {
		if((gLogsData!=null)&&(gLogsData.size()>0)){
			for (int i=0; i<gLogsData.size(); i++) {
				if(gLogsData.get(i).ismBoolStartTimer()){
					gLogsData.get(i).getmCountDownTimer().onFinish();
				}

			}
		}
	}

	/**
	 * ismNewLog returns this result, so the new-log state is recomputed from gLogsData on every
	 * call and depends on no stored flag.
	 */
	public boolean checkNewItem() {
		if((gLogsData!=null)&&(gLogsData.size()>0)){
			for (int i=0; i<gLogsData.size(); i++) {
				LogData ld = gLogsData.get(i);
				//fileName 있음 --> download 경로가 있다는 의미임
				//done 0 --> 보지 않앗다는 의미
				//로그 개체중에서 한개라도 done이 0 이면서 파일 경로가 있다면 새로 온것이 있는 것이다.
				if((ld.getFileName()!=null)&&(ld.getDone()!=null)&&(ld.getDone().equals("0"))){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}

	public String getgInviteFriendNick() {
		return gInviteFriendNick;
	}

	public void setgInviteFriendNick(String gInviteFriendNick) {
		this.gInviteFriendNick = gInviteFriendNick;
	}

	//서버 params
	public ArrayList<NameValuePair> makeLoginParam(){
		// Needs setNick and setPass to have been called first. The "em" parameter carries the nick
		// value, and the nick is also written to the debug log.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("em", getNick()));
		Log.d("Login", "getId : " + getNick());

		DataEncryptor dataEncryptor = new DataEncryptor(); 
		// The password is sent only after passing through DataEncryptor with the algorithm name
		// "sha-1".
		String encryptPass = dataEncryptor.encrypt(getPass(), "sha-1");		
		nameValuePairs.add(new BasicNameValuePair("pass", encryptPass));

		return nameValuePairs;
	}	

	//서버 params
	public ArrayList<NameValuePair> makeAddUserParam(){
		// Builds the same "em" and "pass" pair as makeLoginParam, then adds "nick" with the same
		// getNick value, so the server receives the nick twice under different keys.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("em", getNick()));
		Log.d("Login", "getId : " + getNick());

		DataEncryptor dataEncryptor = new DataEncryptor(); 
		String encryptPass = dataEncryptor.encrypt(getPass(), "sha-1");		
		nameValuePairs.add(new BasicNameValuePair("pass", encryptPass));
		
		nameValuePairs.add(new BasicNameValuePair("nick", getNick()));
		Log.d("Login", "getNick : " + getNick());
		
		return nameValuePairs;
	}	
	/**
	 * Resets the per-session fields. userKey, userNo, regId, deviceId, cache paths, sticker lists
	 * and the database helper are left untouched.
	 */
	public void clearData(){
		pass = null;
		lastLogin = null;
		bPush = false;
		bAutoAdd = false;
		phone = null;
		gFriendData = null;
		gFriendPendData = null;
		gLogsData = null;
		// Setting this back to true makes the next setLogData call read the logs from the database
		// again.
		gReloadLogsData = true;
		gStoryData = null;
		recommendNick = null;
		recommendNo = null;
		recommendCount = 0;
		recommendPoint = 0;
		// Becomes 0 rather than null, so callers that unbox this value after a reset get 0.
		gArrayRecentTotal = 0;
		gVersionUpdated = 0L;
		name = null;
		nick = null;
		pic1 = null;
		pic2 = null;
		pic3 = null;
		thumbPic1 = null;
		thumbPic2 = null;
		thumbPic3 = null;
		count = null;
		mLogin = false;
		loginType = 0;
		mContext = null;
		gLogLastId = 0;
		mNewLog = false;
		mNewFriends = false;
		mRefresh = false;
		mBoolAuto = false;
		mBoolPush = false; 
		mBoolDelPic = false;
		recentStickerList = null;
	}

	/**
	 * Pattern.matches compiles the regex on every call and needs the whole input to match, not
	 * just part of it.
	 */
	public boolean matched(String regex, String input) {
		return Pattern.matches(regex, input);
	}


	public void loadSticker(Context context){

		// Sticker files live under cachePath. With no cache path set, the method returns without
		// touching stickerLists.
		String unzipLocation = globalData.getCachePath();
		if(unzipLocation==null) return;

		File fp = new File(unzipLocation+"/0");
		Log.d(LOG_TAG,"before unzip Sticker Directory exist : "+fp.exists());
		// The "0" subdirectory serves as the marker that the bundled sticker archive has been
		// unpacked. If it is missing, the raw sticker resource is unzipped into the cache path
		// before the scan.
		if(!fp.exists()){
			UnZip unZip = new UnZip(context, R.raw.sticker, unzipLocation);
			unZip.unzip();
		}

		String regex = "[0-9]";
		int i;
		File sp = new File(unzipLocation);
		Log.d(LOG_TAG,"check sticker file spcae : " + sp.getTotalSpace());
		// The result is used without a null check, so cachePath must name a readable directory by
		// this point.
		String[] pathList = sp.list();
		ArrayList<String> stickerDirList = new ArrayList<String>();

		for (i=0; i<pathList.length; i++) {
			File f = new File(unzipLocation+"/"+pathList[i]);
			if(f!=null){
				Log.d(LOG_TAG,"Sticker Directory Name : "+pathList[i]);

				//디렉토리 이름을 숫자로만 해야한다.
				boolean isNum = matched(regex, String.valueOf(pathList[i].charAt(0)));
				// Only directories whose name begins with a digit are kept. Their names must be
				// all digits, because Integer.valueOf parses the whole name below and throws
				// NumberFormatException on something like "1a".
				if(f.isDirectory()&&isNum) stickerDirList.add(pathList[i]);
			}
		}

		HashMap<Integer, ArrayList<String>> stickerLists = new HashMap<Integer, ArrayList<String>>();
		ArrayList<String> dir;
		File sdf;
		for (i=0; i<stickerDirList.size(); i++) {
			sdf = new File(unzipLocation+"/"+stickerDirList.get(i));
			dir = new ArrayList<String>();
			Integer dirIndex = Integer.valueOf(stickerDirList.get(i));
			if(sdf!=null){
				String[] fileList = sdf.list();
				if(fileList!=null){
					for (int j=0; j<fileList.length; j++) {
						// Only files whose name starts with 's' count as stickers. The log call
						// splits the name on '_' and reads index 1, so a sticker file named
						// without an underscore throws ArrayIndexOutOfBoundsException.
						if(fileList[j].charAt(0) == 's'){
							Log.d(LOG_TAG,"sticker directory name : "+stickerDirList.get(i)+ " file name : "+fileList[j]+" DIR Index : "+stickerDirList.get(i) + " File Index : "+ fileList[j].split("_")[1]);
							// Stores full paths: file "s_3.png" in directory "2" becomes cachePath
							// + "/2/s_3.png" under key 2. The order within a directory follows
							// File.list, which does not guarantee any ordering.
							dir.add(unzipLocation+"/"+stickerDirList.get(i)+"/"+fileList[j]);
							Log.d(LOG_TAG,"sticker full path : "+unzipLocation+"/"+stickerDirList.get(i)+"/"+fileList[j]);
						}
					}
					// Empty sticker directories get no map entry.
					if(dirIndex!=null&&(dirIndex>=0)&&(dir.size()>0)) 
					{
						Log.d(LOG_TAG,"dirIndex : "+dirIndex);
						stickerLists.put(dirIndex, dir);
					}
				}
			}
		}
		// The shared map is replaced only when at least one directory gave stickers. Otherwise any
		// earlier stickerLists stays in place.
		if(stickerLists!=null&&stickerLists.size()>0){
			Log.e(LOG_TAG, "\uc800\uc7a5 \uc548\ub428");
			globalData.setStickerLists(stickerLists);
		}
	}

	/**
	 * Counts the friends marked as checked. Returns 0 when the friend list is null or empty.
	 */
	public int getCheckedSize() {
		int i = 0;
		if(this.gFriendData != null){
			int friendsCount = gFriendData.size();
			if(friendsCount > 0){
				for (int j = 0; j < friendsCount; j++) {
					if(gFriendData.get(j).isChecked()) i++;
				}
			}
		}
		return i;
	}

	/**
	 * Returns a new list with first at the front, followed by the old entries in order, capped at
	 * MAX_RECENT_STICKER_LIST. count starts at 1 for first, so with 45 old entries the result is
	 * first plus the old entries at indexes 0 to 38, 40 in all. Duplicates are not removed, and
	 * the input list is left unchanged.
	 */
	public ArrayList<String> addFitstRecentStickerList(ArrayList<String> list, String first) {
		//최근 사용 스티커 갱신
		int count = 1;
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add(first);
		for (int i = 0; i < list.size(); i++) {
			tmp.add(list.get(i));
			count++;
			if(count>=MAX_RECENT_STICKER_LIST) break;
		}
		return tmp;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public int getCameraKind() {
		return cameraKind;
	}

	public void setCameraKind(int cameraKind) {
		this.cameraKind = cameraKind;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public boolean isbPush() {
		return bPush;
	}

	public void setbPush(boolean bPush) {
		this.bPush = bPush;
	}

	public boolean isbAutoAdd() {
		return bAutoAdd;
	}

	public void setbAutoAdd(boolean bAutoAdd) {
		this.bAutoAdd = bAutoAdd;
	}

	public ArrayList<FriendsListData> getgFriendData() {
		return gFriendData;
	}

	public void setgFriendData(ArrayList<FriendsListData> gFriendData) {
		this.gFriendData = gFriendData;
	}

	public boolean isbFacebookLogin() {
		return bFacebookLogin;
	}

	public void setbFacebookLogin(boolean bFacebookLogin) {
		this.bFacebookLogin = bFacebookLogin;
	}

	public ArrayList<FriendsPendListData> getgFriendPendData() {
		return gFriendPendData;
	}

	public void setgFriendPendData(ArrayList<FriendsPendListData> gFriendPendData) {
		this.gFriendPendData = gFriendPendData;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getgArrayRecentTotal() {
		return gArrayRecentTotal;
	}

	public void setgArrayRecentTotal(Integer gArrayRecentTotal) {
		this.gArrayRecentTotal = gArrayRecentTotal;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	/**
	 * The left and right story lists are set only from outside. Nothing in this class fills or
	 * clears them.
	 */
	public ArrayList<StoryData> getgStoryLeftData() {
		return gStoryLeftData;
	}

	public void setgStoryLeftData(ArrayList<StoryData> gStoryLeftData) {
		this.gStoryLeftData = gStoryLeftData;
	}

	public ArrayList<StoryData> getgStoryRightData() {
		return gStoryRightData;
	}

	public void setgStoryRightData(ArrayList<StoryData> gStoryRightData) {
		this.gStoryRightData = gStoryRightData;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public ArrayList<SoundList> getgSoundListData() {
		return gSoundListData;
	}

	public void setgSoundListData(ArrayList<SoundList> gSoundListData) {
		this.gSoundListData = gSoundListData;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getThumbPic1() {
		return thumbPic1;
	}

	public void setThumbPic1(String thumbPic1) {
		this.thumbPic1 = thumbPic1;
	}

	public String getThumbPic2() {
		return thumbPic2;
	}

	public ArrayList<SoundGroup> getgSoundGroupData() {
		return gSoundGroupData;
	}

	public void setgSoundGroupData(ArrayList<SoundGroup> gSoundGroupData) {
		this.gSoundGroupData = gSoundGroupData;
	}

	public String getSoundTitle() {
		return soundTitle;
	}

	public void setSoundTitle(String soundTitle) {
		this.soundTitle = soundTitle;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public SoundList getPrevSoundList() {
		return prevSoundList;
	}

	public void setPrevSoundList(SoundList prevSoundList) {
		this.prevSoundList = prevSoundList;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getSoundDataUrl() {
		return soundDataUrl;
	}

	public void setSoundDataUrl(String soundDataUrl) {
		this.soundDataUrl = soundDataUrl;
	}

	public void setThumbPic2(String thumbPic2) {
		this.thumbPic2 = thumbPic2;
	}

	public String getThumbPic3() {
		return thumbPic3;
	}

	public void setThumbPic3(String thumbPic3) {
		this.thumbPic3 = thumbPic3;
	}

	public String getCount() {
		return count;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * clearData sets this to null, so callers must handle a missing context after a reset.
	 */
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public boolean ismLogin() {
		return mLogin;
	}

	public void setmLogin(boolean mLogin) {
		this.mLogin = mLogin;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * loadSticker reads this path, so it must be set before stickers are loaded.
	 */
	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public Integer getgWidth() {
		return gWidth;
	}

	public void setgWidth(Integer gWidth) {
		this.gWidth = gWidth;
	}

	public Integer getgHeight() {
		return gHeight;
	}

	public void setgHeight(Integer gHeight) {
		this.gHeight = gHeight;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	/**
	 * Returns the shared list itself. Changes made by callers affect what checkNewItem and
	 * checkStartedItem see.
	 */
	public ArrayList<LogData> getgLogsData() {
		return gLogsData;
	}

	public void setgLogsData(ArrayList<LogData> gLogsData) {
		this.gLogsData = gLogsData;
	}

	public int getgLogLastId() {
		return gLogLastId;
	}

	public void setgLogLastId(int gLogLastId) {
		this.gLogLastId = gLogLastId;
	}

	/**
	 * setLogData and setStoryData call through this helper without a null check, so it must be set
	 * before either one runs.
	 */
	public THSQLiteOpenHelper getLogSQLiteHelper() {
		return logSQLiteHelper;
	}

	public void setLogSQLiteHelper(THSQLiteOpenHelper logSQLiteHelper) {
		this.logSQLiteHelper = logSQLiteHelper;
	}

	/**
	 * Computed from the log list by checkNewItem, not read from the mNewLog field.
	 */
	public boolean ismNewLog() {
		return checkNewItem();
	}

	public void setmNewLog(boolean mNewLog) {
		this.mNewLog = mNewLog;
	}

	/**
	 * Computed from the pending-friend list by checkNewFriends, not read from the mNewFriends
	 * field.
	 */
	public boolean ismNewFriends() {
		return checkNewFriends();
	}

	public String getSoundGroupName() {
		return soundGroupName;
	}

	public void setSoundGroupName(String soundGroupName) {
		this.soundGroupName = soundGroupName;
	}

	public void setmNewFriends(boolean mNewFriends) {
		this.mNewFriends = mNewFriends;
	}

	public boolean ismBoolPush() {
		return mBoolPush;
	}

	public void setmBoolPush(boolean mBoolPush) {
		this.mBoolPush = mBoolPush;
	}

	public boolean ismBoolAuto() {
		return mBoolAuto;
	}

	public void setmBoolAuto(boolean mBoolAuto) {
		this.mBoolAuto = mBoolAuto;
	}

	public boolean ismBoolDelPic() {
		return mBoolDelPic;
	}

	public boolean isJustFriends() {
		return justFriends;
	}

	public void setJustFriends(boolean justFriends) {
		this.justFriends = justFriends;
	}

	public void setmBoolDelPic(boolean mBoolDelPic) {
		this.mBoolDelPic = mBoolDelPic;
	}

	public Long getgVersionUpdated() {
		return gVersionUpdated;
	}

	public void setgVersionUpdated(Long gVersionUpdated) {
		this.gVersionUpdated = gVersionUpdated;
	}

	public boolean ismRefresh() {
		return mRefresh;
	}

	public ArrayList<String> getKakaoMessage() {
		return kakaoMessage;
	}

	public void setKakaoMessage(ArrayList<String> kakaoMessage) {
		this.kakaoMessage = kakaoMessage;
	}

	public void setmRefresh(boolean mRefresh) {
		this.mRefresh = mRefresh;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<ContactData> getgContactDataList() {
		return gContactDataList;
	}

	public void setgContactDataList(ArrayList<ContactData> gContactDataList) {
		this.gContactDataList = gContactDataList;
	}

	public ArrayList<RecommendListData> getgRecommendList() {
		return gRecommendList;
	}

	public void setgRecommendList(ArrayList<RecommendListData> gRecommendList) {
		this.gRecommendList = gRecommendList;
	}

	public ArrayList<FbFriendListData> getgFbFriendList() {
		return gFbFriendList;
	}

	public void setgFbFriendList(ArrayList<FbFriendListData> gFbFriendList) {
		this.gFbFriendList = gFbFriendList;
	}

	public Integer getFacebookFriendCount() {
		return facebookFriendCount;
	}

	public void setFacebookFriendCount(Integer facebookFriendCount) {
		this.facebookFriendCount = facebookFriendCount;
	}

	public FacebookChat getFbChat() {
		return fbChat;
	}

	public void setFbChat(FacebookChat fbChat) {
		this.fbChat = fbChat;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	/**
	 * Returns the value stored by setDirectSend's neighbour setDeviceId, which clearData leaves in
	 * place.
	 */
	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Context getmPaintContext() {
		return mPaintContext;
	}

	public void setmPaintContext(Context mPaintContext) {
		this.mPaintContext = mPaintContext;
	}

	public boolean isDirectSend() {
		return directSend;
	}

	public void setDirectSend(boolean directSend) {
		this.directSend = directSend;
	}

	public String getDirectFriendNo() {
		return directFriendNo;
	}

	public void setDirectFriendNo(String directFriendNo) {
		this.directFriendNo = directFriendNo;
	}

	public String getDirectFriendNick() {
		return directFriendNick;
	}

	public SoundList getSelectSoundList() {
		return selectSoundList;
	}

	public void setSelectSoundList(SoundList selectSoundList) {
		this.selectSoundList = selectSoundList;
	}

	public void setDirectFriendNick(String directFriendNick) {
		this.directFriendNick = directFriendNick;
	}

	public Integer getgPhoneAddressTotal() {
		return gPhoneAddressTotal;
	}

	public void setgPhoneAddressTotal(Integer gPhoneAddressTotal) {
		this.gPhoneAddressTotal = gPhoneAddressTotal;
	}

	/**
	 * The gate for both setLogData variants. It reads true at process start and again after
	 * clearData.
	 */
	public boolean isgReloadLogsData() {
		return gReloadLogsData;
	}

	public void setgReloadLogsData(boolean gReloadLogsData) {
		this.gReloadLogsData = gReloadLogsData;
	}

	public boolean isgReloadFriendsData() {
		return gReloadFriendsData;
	}

	public void setgReloadFriendsData(boolean gReloadFriendsData) {
		this.gReloadFriendsData = gReloadFriendsData;
	}

	public Integer getgRecentSendCount() {
		return gRecentSendCount;
	}

	public void setgRecentSendCount(Integer gRecentSendCount) {
		this.gRecentSendCount = gRecentSendCount;
	}

	public boolean isgReloadPhoneData() {
		return gReloadPhoneData;
	}

	public void setgReloadPhoneData(boolean gReloadPhoneData) {
		this.gReloadPhoneData = gReloadPhoneData;
	}

	public ArrayList<FriendsListData> getgFriendSelectData() {
		return gFriendSelectData;
	}

	public void setgFriendSelectData(ArrayList<FriendsListData> gFriendSelectData) {
		this.gFriendSelectData = gFriendSelectData;
	}

	public String getShotCachePath() {
		return shotCachePath;
	}

	public void setShotCachePath(String shotCachePath) {
		this.shotCachePath = shotCachePath;
	}

	public String getStickerCachePath() {
		return stickerCachePath;
	}

	public void setStickerCachePath(String stickerCachePath) {
		this.stickerCachePath = stickerCachePath;
	}

	/**
	 * Holds the map built by the last loadSticker call that found at least one sticker, or
	 * whatever map a caller stored.
	 */
	public HashMap<Integer, ArrayList<String>> getStickerLists() {
		return stickerLists;
	}

	public void setStickerLists(HashMap<Integer, ArrayList<String>> stickerLists) {
		this.stickerLists = stickerLists;
	}

	public ArrayList<String> getRecentStickerList() {
		return recentStickerList;
	}

	/**
	 * addFitstRecentStickerList builds a new list, so callers store its result here to update the
	 * shared recent list. clearData sets it back to null.
	 */
	public void setRecentStickerList(ArrayList<String> recentStickerList) {
		this.recentStickerList = recentStickerList;
	}

	public ArrayList<StickerGroup> getStickerGroupList() {
		return stickerGroupList;
	}

	public void setStickerGroupList(ArrayList<StickerGroup> stickerGroupList) {
		this.stickerGroupList = stickerGroupList;
	}

	public StickerGroup[] getStickerGroupArray() {
		return stickerGroupArray;
	}

	public void setStickerGroupArray(StickerGroup[] stickerGroupArray) {
		this.stickerGroupArray = stickerGroupArray;
	}

	public int getgDpi() {
		return gDpi;
	}

	public void setgDpi(int gDpi) {
		this.gDpi = gDpi;
	}

	public boolean isbEvent() {
		return bEvent;
	}

	public void setbEvent(boolean bEvent) {
		this.bEvent = bEvent;
	}

	public boolean isgReloadStoryData() {
		return gReloadStoryData;
	}

	/**
	 * Must be set to true before setStoryData or setStoryDataSort will rebuild gStoryData.
	 */
	public void setgReloadStoryData(boolean gReloadStoryData) {
		this.gReloadStoryData = gReloadStoryData;
	}

	public ArrayList<StoryData> getgStoryData() {
		return gStoryData;
	}

	/**
	 * setStoryDataSort stores a freshly built list here, while setStoryData(list) stores the
	 * caller's own list object.
	 */
	public void setgStoryData(ArrayList<StoryData> gStoryData) {
		this.gStoryData = gStoryData;
	}

	public boolean ismNewStory() {
		return mNewStory;
	}

	public void setmNewStory(boolean mNewStory) {
		this.mNewStory = mNewStory;
	}

	public int getStoryCount() {
		return storyCount;
	}

	/**
	 * setStoryDataSort resets this to 0 and then raises it by one for each of the user's own
	 * stories.
	 */
	public void setStoryCount(int storyCount) {
		this.storyCount = storyCount;
	}

	public String getRecommendNick() {
		return recommendNick;
	}

	public void setRecommendNick(String recommendNick) {
		this.recommendNick = recommendNick;
	}

	public String getRecommendNo() {
		return recommendNo;
	}

	public void setRecommendNo(String recommendNo) {
		this.recommendNo = recommendNo;
	}

	public int getRecommendPoint() {
		return recommendPoint;
	}

	public void setRecommendPoint(int recommendPoint) {
		this.recommendPoint = recommendPoint;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public String getLanguageInfo() {
		return languageInfo;
	}

	public void setLanguageInfo(String languageInfo) {
		this.languageInfo = languageInfo;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getSoundGroupNo() {
		return soundGroupNo;
	}

	public void setSoundGroupNo(String soundGroupNo) {
		this.soundGroupNo = soundGroupNo;
	}


}
