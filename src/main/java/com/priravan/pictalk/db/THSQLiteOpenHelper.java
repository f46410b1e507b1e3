package com.priravan.pictalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.LogData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SQLiteOpenHelper for the "tenseconds" database. Methods read and write chat_logs, friends, phone
 * and story. Most of them report failure as -1 or null instead of throwing.
 */
public class THSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = THSQLiteOpenHelper.class.getSimpleName();
	
	private static final String DB_NAME = "tenseconds";
	private static final int DB_VERSION = 1;
	private SQLiteDatabase mDb;
	
	public static final String KEY_ID = "_id";
	public static final String KEY_LOGID = "logId";
	public static final String KEY_USERNO = "userNo";
	public static final String KEY_USERNICK = "userNick";
	public static final String KEY_PIC = "pic";
	public static final String KEY_PIC_S = "pic_s";
	public static final String KEY_SENDNO = "sendNo";
	public static final String KEY_RECVNO = "recvNo";
	public static final String KEY_SENDNICK = "sendNick";
	public static final String KEY_RECVNICK = "recvNick";
	public static final String KEY_ACTION = "action";
	public static final String KEY_DONE = "done";
	public static final String KEY_VALUE = "value";
	public static final String KEY_CREATED = "created";
	public static final String KEY_UPDATED = "updated";
	public static final String KEY_FILENAME = "fileName";
	public static final String KEY_SHOWTIME = "showTime";
	public static final String KEY_SHOTID = "shotId";
	public static final String KEY_SEND_COUNT = "sendCount";
	public static final String KEY_FILEFULLPATH = "fileFullPath";
	public static final String KEY_SOUND_FILENAME = "soundFileName";
	public static final String KEY_SOUND_FULLFILEPATH = "soundFullFilePath";
    public static final String KEY_PHONE_NUM = "phoneNum";
    public static final String KEY_IS_CELL = "isCell";
	public static final String KEY_RESERVED1 = "reserved1";
	public static final String KEY_RESERVED2 = "reserved2";
	public static final String KEY_RESERVED3 = "reserved3";
	public static final String KEY_INDB = "indb";
	
	public static final String CHAT_LOG_TABLE_NAME = "chat_logs";
	public static final String FRIENDS_TABLE_NAME = "friends";
	public static final String STORY_TABLE_NAME = "story";
	public static final String PHONE_TABLE_NAME = "phone";
	
	public THSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		// Opening here runs onCreate on first install and onUpgrade after a version change, so the
		// tables exist before any method runs.
		mDb = this.getWritableDatabase();
	}	
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create table
		try{
		    // getPhoneData reads by position: 1 logId, 2 userNick, 3 phoneNum, 4 isCell. Keep this
		    // order or update that reader.
		    String phoneQuery = "CREATE TABLE "
		    		+ PHONE_TABLE_NAME + " ("
		    		+ KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
		    		+ KEY_LOGID + " INTEGER,"
		    		+ KEY_USERNICK + " TEXT,"
		    		+ KEY_PHONE_NUM + " TEXT,"
		    		+ KEY_IS_CELL + " INTEGER NOT NULL DEFAULT (0),"
		    		+ KEY_RESERVED1 + " TEXT,"
		    		+ KEY_RESERVED2 + " TEXT,"
		    		+ KEY_RESERVED3 + " TEXT,"
		    	    + KEY_INDB + " INTEGER NOT NULL DEFAULT (0)"
		    	    + " )";
		    db.execSQL(phoneQuery);
		    
		    // Friends readers also depend on this order: 0 _id, 1 logId, 2 userNo, 3 userNick, 4
		    // pic, 5 pic_s, 6 sendCount, 7 created, 8 updated, 9 reserved1 (read back as "phone"),
		    // 13 indb.
		    String friendsQuery = "CREATE TABLE "
		    		+ FRIENDS_TABLE_NAME + " ("
		    		+ KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
		    		+ KEY_LOGID + " INTEGER,"
		    		+ KEY_USERNO + " INTEGER NOT NULL,"
		    		+ KEY_USERNICK + " TEXT,"
		    		+ KEY_PIC + " TEXT,"
		    		+ KEY_PIC_S + " TEXT,"
		    	    + KEY_SEND_COUNT + " INTEGER NOT NULL DEFAULT (0),"
		    	    + KEY_CREATED + " DATETIME,"
		    	    + KEY_UPDATED + " DATETIME,"
		    	    + KEY_RESERVED1 + " TEXT,"
		    	    + KEY_RESERVED2 + " TEXT,"
		    	    + KEY_RESERVED3 + " TEXT,"
		    	    + KEY_INDB + " INTEGER NOT NULL DEFAULT (0)"
		    	    + " )";
		    db.execSQL(friendsQuery);
		    
		    // Readers fetch chat_logs by column position, so this order is a contract: 0 _id, 1
		    // logId, 2 userNo, 3 sendNo, 4 recvNo, 5 sendNick, 6 recvNick, 7 action, 8 done, 9
		    // value, 10 created, 11 updated, 12 fileName, 13 showTime, 14 shotId, 15 fileFullPath,
		    // 16 soundFileName, 17 soundFullFilePath, 18 reserved1, 19 reserved2, 20 reserved3, 21
		    // indb. Inserting or moving a column shifts every cursor.getString(n) below.
		    String logColumns = " ("
		            + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
		            + KEY_LOGID + " INTEGER NOT NULL,"
		            + KEY_USERNO + " INTEGER NOT NULL,"
		            + KEY_SENDNO + " INTEGER NOT NULL,"
		            + KEY_RECVNO + " INTEGER NOT NULL,"
		            + KEY_SENDNICK + " TEXT,"
		            + KEY_RECVNICK + " TEXT,"
		            + KEY_ACTION + " INTEGER NOT NULL DEFAULT (0),"
		            + KEY_DONE + " INTEGER NOT NULL DEFAULT (0),"
		            + KEY_VALUE + " TEXT,"
		            + KEY_CREATED + " DATETIME,"
		            + KEY_UPDATED + " TEXT,"
		            + KEY_FILENAME + " TEXT,"
		            + KEY_SHOWTIME + " INTEGER, "
		            + KEY_SHOTID + " INTEGER, "
		            + KEY_FILEFULLPATH + " TEXT,"
		            + KEY_SOUND_FILENAME + " TEXT,"
		            + KEY_SOUND_FULLFILEPATH + " TEXT,"
		            + KEY_RESERVED1 + " TEXT,"
		    	    + KEY_RESERVED2 + " TEXT,"
		    	    + KEY_RESERVED3 + " TEXT,"
		    	    + KEY_INDB + " INTEGER NOT NULL DEFAULT (0)"
		            + " )";
		    db.execSQL("CREATE TABLE " + CHAT_LOG_TABLE_NAME + logColumns);
		    
		    // The story table has the same columns: its readers use the chat_logs positions above,
		    // with reserved1 holding the story text.
		    db.execSQL("CREATE TABLE " + STORY_TABLE_NAME + logColumns);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any change to DB_VERSION drops the tables and recreates them empty, so all stored rows are
	 * lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String chatQuery = "DROP TABLE IF EXISTS tenseconds.chat_logs";
		String friendsQuery = "DROP TABLE IF EXISTS tenseconds.friends";
		String phoneQuery = "DROP TABLE IF EXISTS tenseconds.phone";
		String storyQuery = "DROP TABLE IF EXISTS tenseconds.story";
		db.execSQL(chatQuery);		
	    db.execSQL(friendsQuery);	
	    db.execSQL(phoneQuery);	
	    db.execSQL(storyQuery);	
	    
	    onCreate(db);
	}
	
	public long InsertData(ContactData cd){
		long ret;
		
		try {
			ContentValues values = new ContentValues();
			// A null field is not put, so the column default or NULL applies. A non-numeric id
			// makes parseInt throw, nothing is inserted, and -1 is returned.
			if (cd.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(cd.getId()));
			if (cd.getUserName() != null)
				values.put(KEY_USERNICK, cd.getUserName());
			if (cd.getPhoneNumber() != null)
				values.put(KEY_PHONE_NUM, cd.getPhoneNumber());
	       	if (cd.isCellphone())
	    		values.put(KEY_IS_CELL, 1);
			else
				values.put(KEY_IS_CELL, 0);
			// Every write from this class sets indb to 1. The schema default of 0 applies only to
			// rows inserted without this column.
			values.put(KEY_INDB, 1);
	       			
			ret = mDb.insert(PHONE_TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		// Returns the new row id, or -1 when the insert fails or a field cannot be parsed.
		return ret;		
	}
	
	public long InsertData(ContactData cd, SQLiteDatabase db){
		long ret;
		
		try {
			ContentValues values = new ContentValues();
			if (cd.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(cd.getId()));
			if (cd.getUserName() != null)
				values.put(KEY_USERNICK, cd.getUserName());
			if (cd.getPhoneNumber() != null)
				values.put(KEY_PHONE_NUM, cd.getPhoneNumber());
	       	if (cd.isCellphone())
	    		values.put(KEY_IS_CELL, 1);
			else
				values.put(KEY_IS_CELL, 0);
			values.put(KEY_INDB, 1);
	       			
			ret = db.insert(PHONE_TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public long InsertData(LogData logData){
		long ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
			values.put(KEY_INDB, 1);
	       			
			// logId, userNo, sendNo and recvNo are NOT NULL in chat_logs. If any of them is null
			// here it is not put, the insert fails on the constraint, and -1 is returned.
			ret = db.insert(CHAT_LOG_TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public long InsertData(LogData logData, SQLiteDatabase db){
		long ret;
		
		try {
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
	    	// In chat_logs, reserved1 holds the video file name and reserved2 the video full path.
	    	// Only this insert and updateLogData(LogData, SQLiteDatabase) write them.
	    	if (logData.getVideoFileName() != null)
	    		values.put(KEY_RESERVED1, logData.getVideoFileName());
	       	if (logData.getVideoFileFullPath()!= null)
	    		values.put(KEY_RESERVED2, logData.getVideoFileFullPath());
			values.put(KEY_INDB, 1);
	       			
			ret = db.insert(CHAT_LOG_TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public long InsertStoryData(LogData logData, SQLiteDatabase db){
		long ret;
		
		try {
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
	    	// In the story table, reserved1 carries the story text.
	    	if (logData.getStory()!= null)
	    		values.put(KEY_RESERVED1, logData.getStory());
			values.put(KEY_INDB, 1);
	       			
			ret = db.insert(STORY_TABLE_NAME, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public long InsertData(FriendsListData friendsListData){
		long ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			if (friendsListData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(friendsListData.getId()));
			if (friendsListData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(friendsListData.getUserNo()));
			if (friendsListData.getUserNick() != null)
				values.put(KEY_USERNICK, friendsListData.getUserNick());
			if (friendsListData.getPic() != null)
				values.put(KEY_PIC, friendsListData.getPic());
			if (friendsListData.getPic_s() != null)
				values.put(KEY_PIC_S, friendsListData.getPic_s());
			if (friendsListData.getCreated() != null)
				values.put(KEY_CREATED, friendsListData.getCreated());
			if (friendsListData.getUpdated() != null)
				values.put(KEY_UPDATED, friendsListData.getUpdated());
			values.put(KEY_INDB, 1);
	       			
			ret = db.insert(FRIENDS_TABLE_NAME, null, values);		
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public long InsertData(FriendsListData friendsListData, SQLiteDatabase db){
		long ret;
		
		try {
	        
			ContentValues values = new ContentValues();
			if (friendsListData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(friendsListData.getId()));
			if (friendsListData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(friendsListData.getUserNo()));
			if (friendsListData.getUserNick() != null)
				values.put(KEY_USERNICK, friendsListData.getUserNick());
			if (friendsListData.getPic() != null)
				values.put(KEY_PIC, friendsListData.getPic());
			if (friendsListData.getPic_s() != null)
				values.put(KEY_PIC_S, friendsListData.getPic_s());
			if (friendsListData.getCreated() != null)
				values.put(KEY_CREATED, friendsListData.getCreated());
			if (friendsListData.getUpdated() != null)
				values.put(KEY_UPDATED, friendsListData.getUpdated());
			// In friends, reserved1 carries the phone value. Readers return it as "phone" from
			// column 9.
			if (friendsListData.getPhone() != null)
				values.put(KEY_RESERVED1, friendsListData.getPhone());
			values.put(KEY_INDB, 1);
	       			
			ret = db.insert(FRIENDS_TABLE_NAME, null, values);		
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;		
	}
	
	public int getChatLastLogId(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the highest logId in chat_logs, or 0 when the table is empty.
		String query = "SELECT " + KEY_LOGID
                + " FROM " + CHAT_LOG_TABLE_NAME
                + " ORDER BY " + KEY_LOGID + " desc LIMIT 1";
		int lastId = 0;

		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst())
			lastId = cursor.getInt(0);
		cursor.close();
		
		return lastId;
	}
	
	public int getFriendsLastLogId(){
		SQLiteDatabase db = this.getReadableDatabase();
		// logId may be NULL in friends. SQLite sorts NULL lowest, so DESC puts such rows last, and
		// 0 is returned only when the table is empty or every logId is NULL.
		String query = "SELECT " + KEY_LOGID
                + " FROM " + FRIENDS_TABLE_NAME
                + " ORDER BY " + KEY_LOGID + " desc LIMIT 1";
		int lastId = 0;

		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst())
			lastId = cursor.getInt(0);
		cursor.close();
		
		return lastId;
	}
	
	public ArrayList<LogData> getChatLogByCreated(String created) {
		// Returns at most 20 chat rows whose created value sorts before the argument, ordered by
		// _id and not by created.
		String limit = " ORDER BY _id DESC limit 20" ;
		ArrayList<LogData> logList = new ArrayList<LogData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
                    + " WHERE " + KEY_CREATED + " < ?" + limit;
			
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(created)});
			
			JSONObject jsonObject;
			LogData ld;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("sendno", cursor.getString(3));
					jsonObject.put("recvno", cursor.getString(4));
					jsonObject.put("sendnick", cursor.getString(5));
					jsonObject.put("recvnick", cursor.getString(6));
					jsonObject.put(KEY_ACTION, cursor.getString(7));
					jsonObject.put(KEY_DONE, cursor.getString(8));
					jsonObject.put(KEY_VALUE, cursor.getString(9));
					jsonObject.put(KEY_CREATED, cursor.getString(10));
					jsonObject.put(KEY_UPDATED, cursor.getString(11));
					jsonObject.put("filename", cursor.getString(12));
					jsonObject.put("showtime", cursor.getString(13));
					jsonObject.put("shotid", cursor.getString(14));
					jsonObject.put("soundfilename", cursor.getString(16));
					jsonObject.put(KEY_INDB, cursor.getString(21));
					ld = new LogData(jsonObject);
					logList.add(ld);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		// Returns null, not an empty list, when a query or JSON step throws. An empty result gives
		// an empty list.
		return logList;
	}
	
	public ArrayList<FriendsListData> getFriendsLogByUpdated(Integer count, String userNo) {
		// count is concatenated into the SQL, and ordering is by the updated column, not by _id.
		String limit = " ORDER BY updated DESC limit " + count ;
		ArrayList<FriendsListData> logList = new ArrayList<FriendsListData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + FRIENDS_TABLE_NAME
                    + " WHERE " + KEY_UPDATED + " is not null " + limit;
			
			Cursor cursor = db.rawQuery(query, null);
						
			JSONObject jsonObject;
			FriendsListData flData;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("usernick", cursor.getString(3));
					jsonObject.put(KEY_PIC, cursor.getString(4));
					jsonObject.put(KEY_PIC_S, cursor.getString(5));
					jsonObject.put("sendcount", cursor.getString(6));
					jsonObject.put(KEY_CREATED, cursor.getString(7));
					jsonObject.put(KEY_UPDATED, cursor.getString(8));
					jsonObject.put("phone", cursor.getString(9));
					flData = new FriendsListData(jsonObject);
					// Rows belonging to userNo are dropped after LIMIT has been applied. With
					// count 10, one of those rows in the page yields 9 results, not 10.
					if (flData != null && !flData.getUserNo().equals(userNo))
						logList.add(flData);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public long addPhoneDataUq(ContactData cd, SQLiteDatabase db){
		int readCount = 0;
		
		String query = "SELECT * FROM " + PHONE_TABLE_NAME
				+ " WHERE " + KEY_LOGID + "=?";

		// String.valueOf(null) gives the text "null", which matches no logId, so a ContactData
		// without an id is always inserted.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(cd.getId())});
		readCount = cursor.getCount();
		cursor.close();
		
		// An existing logId is updated instead of inserted, which keeps one phone row per logId
		// through this path.
		if (readCount > 0){
			return this.updatePhoneData(cd, db);
		}
		
		return this.InsertData(cd, db);
	}
	
	public long addChatLogDataUq(LogData logData, SQLiteDatabase db){
		LogData ld;
		int readCount = 0;
		
		String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
				+ " WHERE " + KEY_LOGID + "=?";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(logData.getId())});
		readCount = cursor.getCount();
		
		if (readCount > 0){
			ld = new LogData();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ld.setDbId(cursor.getString(0));
					ld.setId(cursor.getString(1));
					ld.setUserNo(cursor.getString(2));
					ld.setSendNo(cursor.getString(3));
					ld.setRecvNo(cursor.getString(4));
					ld.setSendNick(cursor.getString(5));
					ld.setRecvNick(cursor.getString(6));
					ld.setAction(cursor.getString(7));
					ld.setDone(cursor.getString(8));
					ld.setValue(cursor.getString(9));
					ld.setCreated(cursor.getString(10));
					ld.setUpdated(cursor.getString(11));
					ld.setFileName(cursor.getString(12));
					ld.setShowTime(cursor.getString(13));
					ld.setShotId(cursor.getString(14));
					ld.setFileFullPath(cursor.getString(15));
					ld.setSoundFileName(cursor.getString(16));
					ld.setSoundFileFullPath(cursor.getString(17));
					ld.setStory(cursor.getString(18));
					// The stored indb flag is copied onto the incoming logData, not onto ld, so
					// the caller sees whether the row was already in the table. A null indb leaves
					// the flag untouched.
					String inDb = cursor.getString(21);
					if (inDb != null)
						if (inDb.equals("1"))
							logData.setIndb(true);
						else
							logData.setIndb(false);
				} while (cursor.moveToNext());
				cursor.close();
			}
			
			// An existing row whose logId matches is either left alone or updated. If the ids
			// differ, the code falls through to a fresh insert.
			if (logData.getId().equals(ld.getId())){
				// A stored row already marked done is never overwritten, and 0 is returned. update
				// also returns 0 when no row matched, so a 0 here does not tell those two cases
				// apart.
				if (ld.getDone().equals("1")){
					return 0;
				} else {
					return this.updateLogData(logData, db);
				}
			}
		}
		
		if (!cursor.isClosed())
			cursor.close();
		return this.InsertData(logData, db);
	}
	
	public long addStoryLogDataUq(LogData logData, SQLiteDatabase db){
		LogData ld;
		int readCount = 0;
		
		String query = "SELECT * FROM " + STORY_TABLE_NAME
				+ " WHERE " + KEY_LOGID + "=?";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(logData.getId())});
		readCount = cursor.getCount();
		
		if (readCount > 0){
			ld = new LogData();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ld.setDbId(cursor.getString(0));
					ld.setId(cursor.getString(1));
					ld.setUserNo(cursor.getString(2));
					ld.setSendNo(cursor.getString(3));
					ld.setRecvNo(cursor.getString(4));
					ld.setSendNick(cursor.getString(5));
					ld.setRecvNick(cursor.getString(6));
					ld.setAction(cursor.getString(7));
					ld.setDone(cursor.getString(8));
					ld.setValue(cursor.getString(9));
					ld.setCreated(cursor.getString(10));
					ld.setUpdated(cursor.getString(11));
					ld.setFileName(cursor.getString(12));
					ld.setShowTime(cursor.getString(13));
					ld.setShotId(cursor.getString(14));
					ld.setFileFullPath(cursor.getString(15));
					ld.setSoundFileName(cursor.getString(16));
					ld.setSoundFileFullPath(cursor.getString(17));
					ld.setStory(cursor.getString(18));
					// As in addChatLogDataUq, the stored indb value is copied onto the caller's
					// logData.
					String inDb = cursor.getString(21);
					if (inDb != null)
						if (inDb.equals("1"))
							logData.setIndb(true);
						else
							logData.setIndb(false);
				} while (cursor.moveToNext());
				cursor.close();
			}
			
			if (logData.getId().equals(ld.getId())){
				if (ld.getDone().equals("1")){
					return 0;
				} else {
					return this.updateStoryData(logData, db);
				}
			}
		}
		
		if (!cursor.isClosed())
			cursor.close();
		return this.InsertStoryData(logData, db);
	}
	
	/**
	 * Friends rows are deduplicated by userNo, not by logId. An existing userNo is updated in
	 * place.
	 */
	public long addFriendsLogDataUq(FriendsListData flData, SQLiteDatabase db){
		int readCount = 0;
		
		String query = "SELECT * FROM " + FRIENDS_TABLE_NAME
				+ " WHERE " + KEY_USERNO + "=?";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(flData.getUserNo())});	
		readCount = cursor.getCount();
		cursor.close();
		
		if (readCount > 0){
			return this.updateFriendsLogData(flData, db);
		}
		
		return this.InsertData(flData, db);
	}
	
	/**
	 * Unlike addChatLogDataUq, this always overwrites a matching row, even one already marked
	 * done.
	 */
	public long addChatLogDataOrUpdate(LogData logData, SQLiteDatabase db) {
		int readCount = 0;
		
		String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
				+ " WHERE " + KEY_LOGID + "=?";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(logData.getId())});	
		readCount = cursor.getCount();
		cursor.close();
		
		if (readCount > 0){
			return this.updateLogData(logData, db);
		}
		
		return this.InsertData(logData, db);
	}
	
	public ArrayList<LogData> getChatLogByCound(int start, int end){
		Integer st = new Integer(start);
		Integer ed = new Integer(end); 
		// SQLite reads "LIMIT a,b" as offset a, count b, so end is a row count, not an end index.
		// For example, start 40 and end 20 skip the 40 newest rows and return the next 20.
		String limit = " ORDER BY _id DESC limit " + st + "," + ed;
		ArrayList<LogData> logList = new ArrayList<LogData>();

		try {
			// mDb is opened in the constructor. It is reopened only if it is null.
			if (mDb == null)
				mDb = this.getWritableDatabase();

			String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
                    + limit;
			
			Cursor cursor = mDb.rawQuery(query, null);
			
			JSONObject jsonObject;
			LogData ld;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("sendno", cursor.getString(3));
					jsonObject.put("recvno", cursor.getString(4));
					jsonObject.put("sendnick", cursor.getString(5));
					jsonObject.put("recvnick", cursor.getString(6));
					jsonObject.put(KEY_ACTION, cursor.getString(7));
					jsonObject.put(KEY_DONE, cursor.getString(8));
					jsonObject.put(KEY_VALUE, cursor.getString(9));
					jsonObject.put(KEY_CREATED, cursor.getString(10));
					jsonObject.put(KEY_UPDATED, cursor.getString(11));
					jsonObject.put("filename", cursor.getString(12));
					jsonObject.put("showtime", cursor.getString(13));
					jsonObject.put("shotid", cursor.getString(14));
					jsonObject.put("soundfilename", cursor.getString(16));
					// Column 18 is reserved1, which chat inserts fill with the video file name.
					jsonObject.put("videofilename", cursor.getString(18));
					jsonObject.put(KEY_INDB, cursor.getString(21));
					ld = new LogData(jsonObject);
					logList.add(ld);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public ArrayList<LogData> getStoryByCound(int start, int end){
		Long st = new Long(start);
		Long ed = new Long(end); 
		// Same offset,count meaning as getChatLogByCound: start rows are skipped and at most end
		// rows are returned.
		String limit = " ORDER BY _id DESC limit " + st + "," + ed;
		ArrayList<LogData> logList = new ArrayList<LogData>();

		try {
			if (mDb == null)
				mDb = this.getWritableDatabase();

			String query = "SELECT * FROM " + STORY_TABLE_NAME
                    + limit;
			
			Cursor cursor = mDb.rawQuery(query, null);
			
			JSONObject jsonObject;
			LogData ld;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("sendno", cursor.getString(3));
					jsonObject.put("recvno", cursor.getString(4));
					jsonObject.put("sendnick", cursor.getString(5));
					jsonObject.put("recvnick", cursor.getString(6));
					jsonObject.put(KEY_ACTION, cursor.getString(7));
					jsonObject.put(KEY_DONE, cursor.getString(8));
					jsonObject.put(KEY_VALUE, cursor.getString(9));
					jsonObject.put(KEY_CREATED, cursor.getString(10));
					jsonObject.put(KEY_UPDATED, cursor.getString(11));
					jsonObject.put("filename", cursor.getString(12));
					jsonObject.put("showtime", cursor.getString(13));
					jsonObject.put("shotid", cursor.getString(14));
					jsonObject.put("soundfilename", cursor.getString(16));
					// Column 18 is reserved1, which InsertStoryData fills with the story text.
					jsonObject.put("story", cursor.getString(18));
					jsonObject.put(KEY_INDB, cursor.getString(21));
					ld = new LogData(jsonObject);
					logList.add(ld);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public ArrayList<LogData> getChatStoryByCound(int start, int end){
		Integer st = new Integer(start);
		Integer ed = new Integer(end); 
		// Only chat rows whose reserved1 equals 1 are listed, paged as offset,count.
		String limit = " where reserved1=1 ORDER BY _id DESC limit " + st + "," + ed;
		ArrayList<LogData> logList = new ArrayList<LogData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
                    + limit;
			
			Cursor cursor = db.rawQuery(query, null);
			
			JSONObject jsonObject;
			LogData ld;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("sendno", cursor.getString(3));
					jsonObject.put("recvno", cursor.getString(4));
					jsonObject.put("sendnick", cursor.getString(5));
					jsonObject.put("recvnick", cursor.getString(6));
					jsonObject.put(KEY_ACTION, cursor.getString(7));
					jsonObject.put(KEY_DONE, cursor.getString(8));
					jsonObject.put(KEY_VALUE, cursor.getString(9));
					jsonObject.put(KEY_CREATED, cursor.getString(10));
					jsonObject.put(KEY_UPDATED, cursor.getString(11));
					jsonObject.put("filename", cursor.getString(12));
					jsonObject.put("showtime", cursor.getString(13));
					jsonObject.put("shotid", cursor.getString(14));
					jsonObject.put("soundfilename", cursor.getString(16));
					jsonObject.put("story", cursor.getString(18));
					jsonObject.put(KEY_INDB, cursor.getString(21));
					ld = new LogData(jsonObject);
					logList.add(ld);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public ArrayList<FriendsListData> getFriendsByCound(int start, int end){
		Integer st = new Integer(start);
		Integer ed = new Integer(end); 
		// Offset,count again. start 0 and end 10 return the 10 friends rows with the highest _id.
		String limit = " ORDER BY _id DESC limit " + st + "," + ed;
		ArrayList<FriendsListData> logList = new ArrayList<FriendsListData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + FRIENDS_TABLE_NAME
                    + limit;
			
			Cursor cursor = db.rawQuery(query, null);
			
			JSONObject jsonObject;
			FriendsListData flData;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("usernick", cursor.getString(3));
					jsonObject.put(KEY_PIC, cursor.getString(4));
					jsonObject.put(KEY_PIC_S, cursor.getString(5));
					jsonObject.put("sendcount", cursor.getString(6));
					jsonObject.put(KEY_CREATED, cursor.getString(7));
					jsonObject.put(KEY_UPDATED, cursor.getString(8));
					flData = new FriendsListData(jsonObject);
					logList.add(flData);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public ArrayList<LogData> getLogData(){
		ArrayList<LogData> logList = new ArrayList<LogData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + CHAT_LOG_TABLE_NAME
                    + " ORDER BY _id DESC";  //최신 글을 제일 위로  
			
			Cursor cursor = db.rawQuery(query, null);
			
			JSONObject jsonObject;
			LogData logData;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("sendno", cursor.getString(3));
					jsonObject.put("recvno", cursor.getString(4));
					jsonObject.put("sendnick", cursor.getString(5));
					jsonObject.put("recvnick", cursor.getString(6));
					jsonObject.put(KEY_ACTION, cursor.getString(7));
					jsonObject.put(KEY_DONE, cursor.getString(8));
					jsonObject.put(KEY_VALUE, cursor.getString(9));
					jsonObject.put(KEY_CREATED, cursor.getString(10));
					jsonObject.put(KEY_UPDATED, cursor.getString(11));
					jsonObject.put("filename", cursor.getString(12));
					jsonObject.put("showtime", cursor.getString(13));
					jsonObject.put("shotid", cursor.getString(14));
					jsonObject.put("soundfilename", cursor.getString(16));
					jsonObject.put(KEY_INDB, cursor.getString(21));
					logData = new LogData(jsonObject);
					logList.add(logData);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public int getPhoneCount(){
		int ret = 0;
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT " + KEY_LOGID
					+ " FROM " + PHONE_TABLE_NAME;
			
			Cursor cursor = db.rawQuery(query, null);
			// Returns the number of phone rows, or 0 on error.
			if (cursor != null) {
				ret = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		
		return ret;
	}
	
	public ArrayList<ContactData> getPhoneData(){
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + PHONE_TABLE_NAME;
			
			Cursor cursor = db.rawQuery(query, null);
			
			ContactData cd;
			ArrayList<ContactData> cdList = new ArrayList<ContactData>();
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					cd = new ContactData();
					cd.setId(cursor.getString(1));
					cd.setUserName(cursor.getString(2));
					cd.setPhoneNumber(cursor.getString(3));
					// isCell is NOT NULL DEFAULT 0, so getString(4) is never null. Only "1" marks
					// a cellphone.
					if (cursor.getString(4).equals("1"))
						cd.setCellphone(true);
					else
						cd.setCellphone(false);
					cdList.add(cd);
				} while (cursor.moveToNext());
				cursor.close();
			}
			
			// An empty table gives an empty list. null is returned only after an exception.
			return cdList;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}
	
	public ArrayList<FriendsListData> getFriendsData(){
		ArrayList<FriendsListData> logList = new ArrayList<FriendsListData>();

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "SELECT * FROM " + FRIENDS_TABLE_NAME
            + " ORDER BY _id DESC";  //최신 글을 제일 위로  
			
			Cursor cursor = db.rawQuery(query, null);
			
			JSONObject jsonObject;
			FriendsListData friendsData;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObject = new JSONObject();
					jsonObject.put(KEY_ID, cursor.getString(0));
					jsonObject.put("id", cursor.getString(1));
					jsonObject.put("userno", cursor.getString(2));
					jsonObject.put("usernick", cursor.getString(3));
					jsonObject.put(KEY_PIC, cursor.getString(4));
					jsonObject.put(KEY_PIC_S, cursor.getString(5));
					jsonObject.put("sendcount", cursor.getString(6));
					jsonObject.put(KEY_CREATED, cursor.getString(7));
					jsonObject.put(KEY_UPDATED, cursor.getString(8));
					jsonObject.put("phone", cursor.getString(9));
					friendsData = new FriendsListData(jsonObject);
					logList.add(friendsData);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logList = null;
		}

		return logList;
	}
	
	public int updateLogData(LogData logData){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
			values.put(KEY_INDB, 1);
	    
			// An update matches on logId. If getId() returns null, binding the null argument
			// throws, and the method returns -1 without changing anything.
			ret  = db.update(CHAT_LOG_TABLE_NAME, values, KEY_LOGID + " = ? ",
					new String[]{logData.getId()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		// Returns the number of rows changed: 0 when no logId matched, -1 on any exception.
		return ret;
	}
	
	/**
	 * Matches by logId. A null logId throws on binding, and -1 is returned.
	 */
	public int updatePhoneData(ContactData cd, SQLiteDatabase db){
		int ret;
		
		try {
			ContentValues values = new ContentValues();
			if (cd.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(cd.getId()));
			if (cd.getUserName() != null)
				values.put(KEY_USERNICK, cd.getUserName());
			if (cd.getPhoneNumber() != null)
				values.put(KEY_PHONE_NUM, cd.getPhoneNumber());
	    	if (cd.isCellphone())
	    		values.put(KEY_IS_CELL, 1);
			else
				values.put(KEY_IS_CELL, 0);
			values.put(KEY_INDB, 1);
	    
			ret  = db.update(PHONE_TABLE_NAME, values, KEY_LOGID + " = ? ",
					new String[]{cd.getId()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * Matches by logId in the story table. reserved1 (the story text) is not rewritten here.
	 */
	public int updateStoryData(LogData logData, SQLiteDatabase db){
		int ret;
		
		try {
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
			values.put(KEY_INDB, 1);
	    
			ret  = db.update(STORY_TABLE_NAME, values, KEY_LOGID + " = ? ",
					new String[]{logData.getId()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int updateLogData(LogData logData, SQLiteDatabase db){
		int ret;
		
		try {
			ContentValues values = new ContentValues();
			if (logData.getId() != null)
				values.put(KEY_LOGID, Integer.parseInt(logData.getId()));
			if (logData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(logData.getUserNo()));
			if (logData.getSendNo() != null)
				values.put(KEY_SENDNO, Integer.parseInt(logData.getSendNo()));
			if (logData.getRecvNo() != null)
				values.put(KEY_RECVNO, Integer.parseInt(logData.getRecvNo()));
			if (logData.getSendNick() != null)
				values.put(KEY_SENDNICK, logData.getSendNick());
			if (logData.getRecvNick() != null)
				values.put(KEY_RECVNICK, logData.getRecvNick());
			if (logData.getAction() != null)
				values.put(KEY_ACTION, Integer.parseInt(logData.getAction()));
			if (logData.getDone() != null)
				values.put(KEY_DONE, Integer.parseInt(logData.getDone()));
			if (logData.getValue() != null)
				values.put(KEY_VALUE, logData.getValue());
			if (logData.getCreated() != null)
				values.put(KEY_CREATED, logData.getCreated());
			if (logData.getUpdated() != null)
				values.put(KEY_UPDATED, logData.getUpdated());
			if (logData.getFileName() != null)
				values.put(KEY_FILENAME, logData.getFileName());
			if (logData.getShowTime() != null)
				values.put(KEY_SHOWTIME, Integer.parseInt(logData.getShowTime()));
            if (logData.getShotId() != null)
            	values.put(KEY_SHOTID, Integer.parseInt(logData.getShotId()));	
	    	if (logData.getFileFullPath() != null)
	    		values.put(KEY_FILEFULLPATH, logData.getFileFullPath());
	    	if (logData.getSoundFileName() != null)
	    		values.put(KEY_SOUND_FILENAME, logData.getSoundFileName());
	       	if (logData.getSoundFileFullPath()!= null)
	    		values.put(KEY_SOUND_FULLFILEPATH, logData.getSoundFileFullPath());
	    	// The video fields go to reserved1 and reserved2, matching InsertData(LogData,
	    	// SQLiteDatabase).
	    	if (logData.getVideoFileName() != null)
	    		values.put(KEY_RESERVED1, logData.getVideoFileName());
	       	if (logData.getVideoFileFullPath()!= null)
	    		values.put(KEY_RESERVED2, logData.getVideoFileFullPath());
			values.put(KEY_INDB, 1);
	    
			ret  = db.update(CHAT_LOG_TABLE_NAME, values, KEY_LOGID + " = ? ",
					new String[]{logData.getId()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int updateFriendsLogData(FriendsListData flData, SQLiteDatabase db){
		int ret;
		
		try {
			ContentValues values = new ContentValues();
			// logId goes in as the raw string. The INTEGER affinity of the column converts numeric
			// text to an integer when stored.
			if (flData.getId() != null)
				values.put(KEY_LOGID, flData.getId());
			if (flData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(flData.getUserNo()));
			if (flData.getUserNick() != null)
				values.put(KEY_USERNICK, flData.getUserNick());
			if (flData.getPic() != null)
				values.put(KEY_PIC, flData.getPic());
			if (flData.getPic_s() != null)
				values.put(KEY_PIC_S, flData.getPic_s());
			if (flData.getCreated() != null)
				values.put(KEY_CREATED, flData.getCreated());
			if (flData.getPhone() != null)
				values.put(KEY_RESERVED1, flData.getPhone());
			values.put(KEY_INDB, 1);
		    
			// Matched by userNo, so every friends row with that userNo is rewritten. The updated
			// column is not written here and keeps its stored value, which getFriendsLogByUpdated
			// filters and sorts on.
			ret  = db.update(FRIENDS_TABLE_NAME, values, KEY_USERNO + " = ? ",
					new String[]{flData.getUserNo()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int updateFriendsLogData(FriendsListData flData){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			if (flData.getId() != null)
				values.put(KEY_LOGID, flData.getId());
			if (flData.getUserNo() != null)
				values.put(KEY_USERNO, Integer.parseInt(flData.getUserNo()));
			if (flData.getUserNick() != null)
				values.put(KEY_USERNICK, flData.getUserNick());
			if (flData.getPic() != null)
				values.put(KEY_PIC, flData.getPic());
			if (flData.getPic_s() != null)
				values.put(KEY_PIC_S, flData.getPic_s());
			if (flData.getCreated() != null)
				values.put(KEY_CREATED, flData.getCreated());
			// This variant also leaves the phone (reserved1) and updated columns as they are.
			values.put(KEY_INDB, 1);
		    
			ret  = db.update(FRIENDS_TABLE_NAME, values, KEY_USERNO + " = ? ",
					new String[]{flData.getUserNo()});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int deletePhoneAllData(){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
		    ret = db.delete(PHONE_TABLE_NAME, null, null);
  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int deletePhoneByLogId(String logId){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			// Returns the number of phone rows removed for this logId, or -1 on error.
			ret = db.delete(PHONE_TABLE_NAME, KEY_LOGID + "=?", new String[]{String.valueOf(logId)});
	  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	
	public int deleteByLogId(String logId){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			String t = "DELETE FROM " + CHAT_LOG_TABLE_NAME + " WHERE " + KEY_LOGID + "=" + logId;
			// Bound as an argument, so the logId text is matched as a value and never parsed as
			// SQL.
			ret = db.delete(CHAT_LOG_TABLE_NAME, KEY_LOGID + "=?", new String[]{String.valueOf(logId)});
	  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	
	public int deleteChatAll(){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
		    // AUTOINCREMENT ids start at 1, so "_id > 0" removes every row and returns how many
		    // were removed.
		    ret = db.delete(CHAT_LOG_TABLE_NAME, KEY_ID + " > 0", null);
  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int deleteChatLogByDone(){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
		    // Only chat rows whose done flag is 1 are removed. Rows with done 0 (the default)
		    // stay.
		    ret = db.delete(CHAT_LOG_TABLE_NAME, KEY_DONE + "=1", null);

  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int deleteByUserNo(String userNo){
		int ret;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			
			String t = "DELETE FROM " + FRIENDS_TABLE_NAME + " WHERE " + KEY_USERNO + "=" + userNo;
			// Removes every friends row with this userNo, since userNo is not unique in the
			// schema.
			ret = db.delete(FRIENDS_TABLE_NAME, KEY_USERNO + "=?", new String[]{String.valueOf(userNo)});
	  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}

	/**
	 * fieldName is used as the column name. type 0 stores value as text, and any other type parses
	 * it as an int. A non-numeric value or an unknown column returns -1.
	 */
	public int updatedChatLogDataByField(String logId, String fieldName, String value, int type){
		int ret;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			
			ContentValues values = new ContentValues();
			if (type == 0)	
				values.put(fieldName, value);
			else
				values.put(fieldName, Integer.parseInt(value));
			
			ret  = db.update(CHAT_LOG_TABLE_NAME, values, KEY_LOGID + "=?",
					new String[]{String.valueOf(logId)});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * The same type rule as updatedChatLogDataByField, applied to every friends row with this
	 * userNo.
	 */
	public int updatedFriendsDataByField(String userNo, String fieldName, String value, int type){
		int ret;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			
			ContentValues values = new ContentValues();
			if (type == 0)	
				values.put(fieldName, value);
			else
				values.put(fieldName, Integer.parseInt(value));
			
			ret  = db.update(FRIENDS_TABLE_NAME, values, KEY_USERNO + "=?",
					new String[]{String.valueOf(userNo)});
  
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike the other methods, this one catches nothing, so a database error reaches the caller.
	 * The story table is not cleared. Returns the sum of the three counts.
	 */
	public int deleteAllLogData() {
		int deleteChatCount, deleteFriendsCount, deletePhoneCount;

		SQLiteDatabase db = this.getWritableDatabase();

		deleteChatCount = db.delete(CHAT_LOG_TABLE_NAME, null, null);
		deleteFriendsCount = db.delete(FRIENDS_TABLE_NAME, null, null);
		deletePhoneCount = db.delete(PHONE_TABLE_NAME, null, null);
		
		return deleteChatCount + deleteFriendsCount + deletePhoneCount;
	}
	
}
