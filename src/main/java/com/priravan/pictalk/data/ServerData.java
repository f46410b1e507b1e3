package com.priravan.pictalk.data;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Static endpoint table. Most getters return serverAddr plus a fixed script name; the upload and
 * download ones use fileServerAddr.
 */
public class ServerData 
{
	private static final String serverAddr = System.getProperty("pictalk.server", "https://api.app.example");
	public static final String fileServerAddr = System.getProperty("pictalk.fileserver", "https://file.app.example/files");
	public static String EMAIL_REGEX = 
		      "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
	
	public static String getServerAddr()
	{
		return serverAddr;
	}
	
	public static String getModFaceAddr()
	{
		return serverAddr+"/modface.php";
	}
	
	public static String getLogAddr()
	{
		return serverAddr+"/getlog2.php";
	}
	
	public static String getStoryAddr()
	{
		return serverAddr+"/getstory5.php";
	}
	
	public static String getSoundGroupAddr()
    {
        return serverAddr+"/getsoundgroup.php";
    }
	
	public static String getSoundListAddr()
    {
        return serverAddr+"/getsoundlist.php";
    }
	
	public static String getStoryReadAddr(){
        return serverAddr+"/getstoryread.php";
    }
	
	public static String getDelLogAddr()
	{
		return serverAddr+"/dellog.php";
	}
	
	public static String getDelStoryAddr()
    {
        return serverAddr+"/delstory.php";
    }
	
	public static String getModShotAddr()
	{
		return serverAddr+"/modshot.php";
	}
	
	public static String getModStoryAddr()
	{
		return serverAddr+"/modstory.php";
	}
	
	public static String getAddShotAddr()
	{
		return serverAddr+"/addshot2.php";
	}

	public static String getAddPicAddr(){
	    return serverAddr+"/addpic.php";
	}
	
	public static String getVoteAddr()
	{
		return serverAddr+"/addvote.php";
	}
	
	public static String getLoginAddr()
	{
		return serverAddr+"/login2.php";
	}
	
	public static String getItemAddr()
	{
		return serverAddr+"/getitem.php";
	}
	
	public static String modItemAddr()
	{
		return serverAddr+"/moditem.php";
	}
	
	public static String getModConfigAddr()
	{
		return serverAddr+"/modconfig.php";
	}
	
	public static String getModPhoneAddr()
	{
		return serverAddr+"/modphone.php";
	}

	/**
	 * This returns the same URL as addFriendCommentsAddr.
	 */
	public static String getModRecommendAddr() { return serverAddr + "/addrecommend.php"; }
	
	public static String getAddDeviceAddr()
	{
		return serverAddr+"/adddevice.php";
	}
	
	public static String getAddRpAddr()
	{
		return serverAddr+"/addrp.php";
	}
	
	public static String getModNickAddr()
	{
		return serverAddr+"/modnick.php";
	}
	
	public static String getModPassAddr()
	{
		return serverAddr+"/modpass.php";
	}
	
	public static String getSearchFriendsAddr()
	{
		return serverAddr+"/searchfriends.php";
	}
	
	public static String getSearchAutoAddr()
	{
		return serverAddr+"/searchauto.php";
	}
	
	public static String getConfigAddr()
	{
		return serverAddr+"/getconfig.php";
	}

	/**
	 * getFriendCommentsAddr returns this same URL.
	 */
	public static String getRecommendAddr() { return serverAddr+"/getrecommend.php"; }
	
	public static String getVersionAddr()
	{
		return serverAddr+"/getversion.php";
	}
	
	public static String getNewVersionAddr() {
	   return serverAddr+"/getnewversion.php"; 
	}
	
	public static String getKakaoAddr(){
		return serverAddr+"/getkakao.php";
	}
	
	public static String getPointAddr()
	{
		return serverAddr+"/getrecount.php";
	}
	
	public static String getEventAddr()
	{
		return serverAddr+"/getevent.php";
	}
	
	public static String getAddUserAddr()
	{
		return serverAddr+"/adduser2.php";
	}
	
	public static String getAddProfileAddr()
	{
		return serverAddr+"/addprofile.php";
	}
	
	public static String getModProfileAddr()
	{
		return serverAddr+"/modprofile.php";
	}
	
	public static String getGetProfileAddr()
	{
		return serverAddr+"/getprofile.php";
	}
	
	public static String getGetProfileByUserNoAddr()
	{
		return serverAddr+"/getprofilebyuserno.php";
	}
	
	public static String searchGetProfileAddr()
	{
		return serverAddr+"/searchprofile.php";
	}
	
	public static String getGetHistoryAddr()
	{
		return serverAddr+"/gethistory.php";
	}
	
	public static String getCheckGameAddr()
	{
		return serverAddr+"/makegame.php";
	}

	public static String getCheckGroupGameAddr()
    {
        return serverAddr+"/getgroupgame.php";
    }
	
	public static String giveUpGameAddr()
	{
		return serverAddr+"/giveupgame.php";
	}
	
	public static String getGameResultAddr()
	{
		return serverAddr+"/addgameresult.php";
	}

    public static String getGroupGameResultAddr()
    {
        return serverAddr+"/addggresult.php";
    }
	
	public static String getFriendsAddr()
	{
		return serverAddr+"/getfriend.php";
	}
	
	public static String getRankToday() {return serverAddr+"/getranktoday.php";}
	public static String getRankWeek() {return serverAddr+"/getrankweek.php";}
	public static String getRankMonth() {return serverAddr+"/getrankmonth.php";}

	public static String getUserStatusAddr()
	{
	    return serverAddr+"/getuser_status.php";
	}
	
	public static String getAddFriendAddr()
	{
		return serverAddr+"/addfriend2.php";
	}
	
	public static String getGameListAddr()
	{
		return serverAddr+"/getmatchlist.php";
	}

    public static String getGroupcupListAddr()
    {
        return serverAddr+"/getgroupcuplist.php";
    }

    public static String getGroupCupResultListAddr()
    {
        return serverAddr+"/getgghistory.php";
    }
	
	public static String getSyncFriendAddr()
	{
		return serverAddr+"/syncfriend.php";
	}
	
	public static String getModFriendAddr()
	{
		return serverAddr+"/modfriend.php";
	}
	
	public static String getDelFriendAddr()
	{
		return serverAddr+"/delfriend.php";
	}
	
	public static String getDelPendFriendAddr()
	{
		return serverAddr+"/delpendfriend.php";
	}
	
	public static String getFriendCommentsAddr()
	{
		return serverAddr+"/getrecommend.php";
	}

    public static String getMemoAddr()
    {
        return serverAddr+"/getmemo.php";
    }

	public static String getChatAddr()
	{
		return serverAddr+"/getchat.php";
	}

	public static String makeGroupCupAddr()
    {
        return serverAddr+"/makegroupgame.php";
    }

    public static String getAddMemo()
    {
        return serverAddr+"/addmemo.php";
    }

    public static String getModMemo()
    {
        return serverAddr+"/modmemo.php";
    }

    public static String getSenderRequest()
    {
        return serverAddr+"/senderreqphone.php";
    }

    public static String getRequestPhone()
    {
        return serverAddr+"/reqphone.php";
    }

	public static String getFriendDelCommentsAddr(){
		return serverAddr+"/delrecommend.php";
	}
	
	public static String addFriendCommentsAddr(){
		return serverAddr+"/addrecommend.php";
	}
	

	
	public static String addChatAddr()
	{
		return serverAddr+"/addchat.php";
	}
	
	public static String getChangePassAddr()
	{
		return serverAddr+"/moduser.php";
	}

	public static String getToggleAutoAddFriendAddr() {
		return serverAddr + "/moduser_status.php";
	}
	
	public static String getModPushStatusAddr(){
		return serverAddr+"/modpush.php";
	}
	
	public static String getAddRegIdAddr()
	{
		return serverAddr+"/addregid.php";
	}
	
	public static String getDelRegIdAddr()
	{
		return serverAddr+"/delregid.php";
	}

	public static String getSoundDataAddr() {
		return serverAddr+"/sounddata.php";
	}
	
	public static String getUploadAddr()
	{
		return fileServerAddr+"/upload2.php";
	}
	
	public static String getUploadSoundAddr(){
		return fileServerAddr+"/upload_sounddata.php";
	}

	public static String getUploadProfileAddr(){
        return fileServerAddr+"/upload_profile.php";
    }
	
	public static String getDownloadAddr()
	{
		return fileServerAddr+"/download.php";
	}
	
	/**
	 * This builds a client whose connection manager can be shared across threads. HTTPS goes
	 * through the default SSL socket factory.
	 */
	public static HttpClient getNewHttpClient()
	{
		try
		{
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        // This changes hostname checking on the factory returned by getSocketFactory(), not on
	        // a new instance.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        // HTTP/1.1 is set here, and UTF-8 is the content charset for bodies that do not name
	        // one.
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        // Only the http and https schemes are registered, on ports 80 and 443. A URL with any
	        // other scheme has no registered socket factory.
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // The thread-safe manager lets one returned client run requests from several threads
	        // at once.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } 
		catch (Exception e) 
		{
	        // Any exception during setup falls back to a client with default parameters and
	        // connection manager. The UTF-8, HTTP/1.1, scheme and hostname settings above are then
	        // not applied.
	        return new DefaultHttpClient();
	    }
	}
}
