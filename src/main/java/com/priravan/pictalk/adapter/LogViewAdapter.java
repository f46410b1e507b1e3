package com.priravan.pictalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.common.RecycleUtils;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.viewholder.LogViewHolder;
import com.priravan.pictalk.viewholder.ShotViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Log rows. The action code ("1" to "4") and the done flag ("0" or "1") select the icon, label
 * text and label colour.
 */
public class LogViewAdapter extends BaseAdapter {

	private final String LOG_TAG = "LogViewAdapter";

	LayoutInflater mInflater;
	Context mContext;
	ShotViewHolder mHolder;
	String mPosition;
	ArrayList<LogData> mList;
	GlobalData globalData;
	
	private List<WeakReference<ImageView>> mRecycleList = new ArrayList<WeakReference<ImageView>>();
	
	public void recycle() {
		// ref.get() returns null once the view has been collected, and that null is passed on as
		// is.
		for (WeakReference<ImageView> ref : mRecycleList) {
			RecycleUtils.recRecycle(ref.get());
		}
	}

	public LogViewAdapter(Context context, ArrayList<LogData> items) {

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = items;
		// The constructor requires mContext to be a LogActivity. Any other context throws
		// ClassCastException here.
		globalData = (GlobalData) ((LogActivity) mContext).getApplication();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public String getPosition() {
		return mPosition;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This holds the last position bound, not a selected row. getPosition returns null until
		// the first getView call.
		mPosition = String.valueOf(position);

		LogViewHolder holder;
		final LogData data = mList.get(position);
		if (convertView == null) {
			holder = new LogViewHolder();

			convertView = mInflater.inflate(R.layout.list_shot_view, null);
			holder.img = (ImageView) convertView.findViewById(R.id.listrowImageView);
			holder.nick = (TextView) convertView.findViewById(R.id.listrowTitle);
			holder.nick.setTextColor(Color.BLACK);
			holder.action = (TextView) convertView.findViewById(R.id.listrowSubTitle);
			holder.action.setTextColor(Color.rgb(102, 102, 102));
			holder.timer = (TextView) convertView.findViewById(R.id.tv_timer);
			holder.timer.setVisibility(View.GONE);
			holder.timer.setTextColor(Color.BLACK);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.click_progress);
			holder.progress.setVisibility(View.GONE);
			holder.reply = (Button) convertView.findViewById(R.id.btnReply);
			holder.reply.setOnClickListener(imageClick);			
			holder.reply.setVisibility(View.GONE);
			holder.cancel = (Button) convertView.findViewById(R.id.btnCancel);
			holder.cancel.setVisibility(View.GONE);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
			holder.replyLayout.setOnClickListener(imageClick);
			holder.replyLayout.setVisibility(View.GONE);
			
			holder.iconText = (TextView) convertView.findViewById(R.id.txtIconText);
			
			convertView.setTag(holder);
		} else {
			holder = (LogViewHolder) convertView.getTag();
		}
		// Every field written below is reset here first, because a reused holder still carries the
		// previous row's values.
		holder.timer.setTag(position);
		holder.replyLayout.setTag(position);
		holder.cancel.setTag(position);
		holder.replyLayout.setVisibility(View.GONE);
		holder.cancel.setVisibility(View.GONE);
		holder.img.setImageBitmap(null);
		holder.img.setBackgroundDrawable(null);
		holder.fileName = null;
		holder.delete = false;
		holder.customTimer = null;

		holder.action.setText("");
		holder.iconText.setText("");
		holder.nick.setText("");
		holder.timer.setText("");
		holder.timer.setVisibility(View.INVISIBLE);
		if(holder.progress != null)	holder.progress.setVisibility(View.GONE);

		// strBottomMenu stays null for an unknown action or done value, and then no label text is
		// shown.
		String strBottomMenu = null;
		if (data.getAction() != null) {
			if (data.getAction().equals("1")) {

				if (data.getDone() != null) {
					if (data.getDone().equals("0")) {
						holder.img.setImageResource(R.drawable.pictalk_send_message_icon);
						strBottomMenu = mContext.getString(R.string.log_sendimage);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_send));
						holder.iconText.setTextColor(Color.rgb(33, 177, 30));
					} else if (data.getDone().equals("1")) {
						holder.img.setImageResource(R.drawable.pictalk_send_message_icon_d);
						strBottomMenu = mContext.getString(R.string.log_checkedsendimage);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_check));
						holder.iconText.setTextColor(Color.rgb(102, 102, 102));
					}
				}
				if (data.getRecvNick() != null) {
					holder.nick.setText(data.getRecvNick());
				}

			} else if (data.getAction().equals("2")) {

				if (data.getDone() != null) {
					if (data.getDone().equals("0")) {
						
						if(data.getSoundFileFullPath() == null || data.getSoundFileFullPath().equals("")) {
							holder.img.setImageResource(R.drawable.pictalk_recv_message_icon);
						}
						else {
							holder.img.setImageResource(R.drawable.pictalk_recv_message_sound_icon);
						}
						
						strBottomMenu = mContext.getString(R.string.log_recvimage);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_recv));
						holder.iconText.setTextColor(Color.rgb(255, 83, 1));
					} else if (data.getDone().equals("1")) {
						holder.img.setImageResource(R.drawable.pictalk_recv_message_icon_d);
						strBottomMenu = mContext.getString(R.string.log_checkedimage);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_see));
						holder.iconText.setTextColor(Color.rgb(102, 102, 102));
					}
				}
				if (data.getSendNick() != null) {
					holder.nick.setText(data.getSendNick());
				}

			} else if (data.getAction().equals("3")) {

				if (data.getDone() != null) {
					if (data.getDone().equals("0")) {
						holder.img.setImageResource(R.drawable.pictalk_send_add_friend_icon);
						strBottomMenu = mContext.getString(R.string.log_requestaddfriend);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_send));
						holder.iconText.setTextColor(Color.rgb(33, 177, 30));
					} else if (data.getDone().equals("1")) {
						holder.img.setImageResource(R.drawable.pictalk_send_add_friend_icon_d);
						strBottomMenu = mContext.getString(R.string.log_completeaddfriend);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_check));
						holder.iconText.setTextColor(Color.rgb(102, 102, 102));
					}
				}

				if (data.getRecvNick() != null) {
					holder.nick.setText(data.getRecvNick());
				}
			} else if (data.getAction().equals("4")) {
				// addFriend Recv
				if (data.getDone() != null) {
					if (data.getDone().equals("0")) {
						holder.img.setImageResource(R.drawable.pictalk_recv_add_friend_icon);
						strBottomMenu = mContext.getString(R.string.log_recvaddfriend);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_recv));
						holder.iconText.setTextColor(Color.rgb(255, 83, 1));
					} else if (data.getDone().equals("1")) {
						holder.img.setImageResource(R.drawable.pictalk_recv_add_friend_icon_d);
						strBottomMenu = mContext.getString(R.string.log_acceptaddfriend);
						holder.iconText.setText(mContext.getString(R.string.log_icon_title_see));
						holder.iconText.setTextColor(Color.rgb(102, 102, 102));
					}
				}

				if (data.getSendNick() != null) {
					holder.nick.setText(data.getSendNick());
				}
			}
		}

		// checkTime returns null on a non-numeric value. In that case only the label is shown,
		// without the time.
		if (data.getUpdated() != null) {
			String strServerTime = checkTime(data.getUpdated());

			if (strBottomMenu != null && strServerTime != null) {
				String strCombine = strServerTime + " - " + strBottomMenu;
				holder.action.setText(strCombine);
			} else {
				holder.action.setText(strBottomMenu);
			}
		}

		// story handle
		if (data.getStory() != null && data.getStory().equals("1")) {
			
			// Story rows replace the nick and action text set above with the owner and the time
			// only. getSendNo must be non-null here.
			final String strServerTime = checkTime(data.getUpdated());
			
			if (data.getSendNo().equals(globalData.getUserNo())) {
				//Logged user
				holder.nick.setText(R.string.story_my_story);
				holder.action.setText(strServerTime);
			} else {
				//friends story
				holder.nick.setText(data.getSendNick() + " " +  mContext.getString(R.string.story_other_story));
				holder.action.setText(strServerTime);
			}
		}

		if (data.getFileName() != null) {
			holder.setFileName(data.getFileName());
			holder.setDelete(false);
		} else {
			if(holder.progress != null)	holder.progress.setVisibility(View.GONE);
		}

		if (data.getShowTime() != null) {
			// Display timer only if it is designed for no story data
			if (data.getStory() == null || !data.getStory().equals("1")) {
				// The current TextView is handed to data on every bind, so data always holds the
				// view now showing this row. Rows without a running timer hide it.
				if (data.ismBoolStartTimer()) {
					data.setmTimerTextView(holder.timer);
					holder.timer.setText(String.valueOf(data.getmDecrTime()));
					holder.timer.setVisibility(View.VISIBLE);
				} else {
					holder.timer.setVisibility(View.GONE);
				}
			}
		}
		
		//display reply layout for checked received images

		if (globalData != null) {
			
			// The reply area is shown only for a received item ("2") that has been checked ("1")
			// and is addressed to the logged-in user. getRecvNo and getDone must be non-null when
			// this is reached.
			if (globalData.getUserNo() != null 
					&& data != null
					&& data.getRecvNo().equals(globalData.getUserNo())
					&& data.getAction() != null) {
				
				if (data.getAction().equals("2") && data.getDone().equals("1")) {
					holder.replyLayout.setVisibility(View.VISIBLE);
				}
				else {
					holder.replyLayout.setVisibility(View.GONE);
				}
			}
			
		} else {
			holder.replyLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	final View.OnClickListener imageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {
				// The position comes from the tag that getView puts on replyLayout.
				final int position = (Integer) v.getTag();
				LogData data = mList.get(position);
				
				if (globalData != null 
						&& globalData.getUserNo() != null 
						&& data != null
						&& data.getRecvNo().equals(globalData.getUserNo())
						&& data.getAction() != null) {
					
					if (data.getAction().equals("2")) {
						
						String strFriendNo = new String(data.getSendNo());
						String strFriendNick = new String(data.getSendNick());					
						Intent intent = new Intent(mContext, PaintActivity.class);
						
						// The direct-send values are stored on the application before
						// PaintActivity starts. CLEAR_TOP together with finish() removes the log
						// screen from the back stack.
						globalData.setDirectSend(true);
						globalData.setDirectFriendNo(strFriendNo);
						globalData.setDirectFriendNick(strFriendNick);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						((LogActivity) mContext).finish();						
					}					
				}				
			} catch(Exception e) {
				// Any failure here is only printed, and the click has no effect.
				e.printStackTrace();
			}
		}
	};
	
	final View.OnClickListener deleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			try {
				final int position = (Integer) v.getTag();
				LogData data = mList.get(position);
				
				if (globalData != null 
						&& globalData.getUserNo() != null 
						&& data != null
						&& data.getRecvNo().equals(globalData.getUserNo())
						&& data.getAction() != null) {
					
					if (data.getAction().equals("2")) {
						
						String strFriendNo = new String(data.getSendNo());
						String strFriendNick = new String(data.getSendNick());					
						Intent intent = new Intent(mContext, PaintActivity.class);
						
						globalData.setDirectSend(true);
						globalData.setDirectFriendNo(strFriendNo);
						globalData.setDirectFriendNick(strFriendNick);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						((LogActivity) mContext).finish();						
					}					
				}				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * strTime is epoch milliseconds. The result is in whole units, truncated. Examples: a
	 * difference of 90000 s gives dayAgo 1, so "1" plus log_agoDay. 5400 s gives timeAgo 1, so "1"
	 * plus log_agoTime. 45 s gives log_agoNow. More than 30 days gives log_agoMonth. A non-numeric
	 * or null input returns null.
	 */
	public String checkTime(String strTime) {
		String strTimeAgo = null;

		try {
			Long currentTime = System.currentTimeMillis() / 1000;
			Long createdTime = Long.valueOf(strTime) / 1000;

			// Integer division truncates, so 86399 s is still day 0.
			int dayAgo = (int) ((currentTime - createdTime) / (60 * 60 * 24));
			int timeAgo = (int) ((currentTime - createdTime) / (60 * 60));
			int minAgo = (int) ((currentTime - createdTime) / 60);

			if (dayAgo > 30) {
				strTimeAgo = mContext.getString(R.string.log_agoMonth);
			} else if (dayAgo > 0 && dayAgo <= 30) {
				String strDay = String.valueOf(dayAgo);
				strTimeAgo = strDay + mContext.getString(R.string.log_agoDay);
			} else if (dayAgo == 0 && timeAgo > 0) {
				String strHour = String.valueOf(timeAgo);
				strTimeAgo = strHour + mContext.getString(R.string.log_agoTime);
			} else if (timeAgo == 0 && minAgo > 0) {
				String strMin = String.valueOf(minAgo);
				strTimeAgo = strMin + mContext.getString(R.string.log_agoMin);
			} else if (minAgo == 0) {
				strTimeAgo = mContext.getString(R.string.log_agoNow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strTimeAgo;
	}
}
