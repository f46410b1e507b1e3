package com.priravan.pictalk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * Grid adapter whose cells show a progress spinner until the image for that path has loaded, then
 * flip to the image.
 */
public class LazyImageAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener
{
	/**
	 * These indexes must match the order children are added to the ViewSwitcher in getView: the
	 * progress bar first, then the image.
	 */
	public final static int PROGRESSBARINDEX = 0;
	public final static int IMAGEVIEWINDEX = 1;
	
	private Context mContext=null;
	private Context remoteContext = null;
	private View.OnClickListener mItemClickListener;
	
	private ArrayList<String> mImageList;
	
	private ImageLoader mImageLoader=null;
	private Handler mHandler;
	
	private int mEndposition;
	private int mMaxListCount;
	
	/*
	 * function	: LazyImageAdapter 생성자
	 * parm 	:
	 * return 	: 
	 */
	public LazyImageAdapter(Context aContext, View.OnClickListener lClickListener, ArrayList<String> imageList) throws Exception
	{
		mContext = aContext;
		mItemClickListener = lClickListener;
		
		mImageList = imageList;
		
		mEndposition = 0;
		mMaxListCount = 0;
		
		// Read once here, so later changes to the list are not reflected in mMaxListCount, while
		// getCount reads the live size.
		mMaxListCount = mImageList.size();
		
		mImageLoader = new ImageLoader(this);
        mImageLoader.start();
		// A no-arg Handler binds to the calling thread's Looper, so the adapter must be built on
		// the UI thread for the posted view updates to be legal.
		mHandler = new Handler();
	}

	
	/*
	 * function	: LazyImageAdapter 생성자
	 * parm 	:
	 * return 	: 
	 */
	public LazyImageAdapter(Context aContext, View.OnClickListener lClickListener, ArrayList<String> imageList, Context remoteContext) throws Exception
	{
		mContext = aContext;
		mItemClickListener = lClickListener;
		
		mImageList = imageList;
		
		mEndposition = 0;
		mMaxListCount = 0;
		
		this.remoteContext = remoteContext;
		
		mMaxListCount = mImageList.size();
		
		mImageLoader = new ImageLoader(this);
        mImageLoader.start();
		mHandler = new Handler();
	}
	
	public Context getRemoteContext() {
		return remoteContext;
	}
	
	public void setRemoteContext(Context remoteContext) {
		this.remoteContext = remoteContext;
	}
	
	/*
	 * function	: LazyImageAdapter 소멸자
	 * parm 	:
	 * return 	: 
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Stops the loader thread started in the constructor once the adapter is collected.
		mImageLoader.stopThread();
	}
	
	/*
	 * function	: 아이템 갯수 반환
	 * parm 	:
	 * return 	: 아이템 갯수 
	 */
	@Override
	public int getCount()
	{
		return mImageList.size();
	}

	/*
	 * function	: 특정 아이템 정보 얻기
	 * parm 	:
	 * aPosition : 아이템 위치
	 * return 	: 선택된 아이템 정보
	 */
	@Override
	public Object getItem(int aPosition)
	{
		return mImageList.get(aPosition);
	}

	/*
	 * function	: 특정 아이템 ID 얻기
	 * parm 	:
	 * position : 아이템 위치
	 * return 	: 아이템 ID
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/*
	 * function	: 특정 아이템을 화면에 뿌려줌
	 * parm 	:
	 * aPosition : 아이템 위치
	 * return 	: 화면에 보여줄 뷰
	 */
	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup parent)
	{
		String lPath = (String) getItem(aPosition);
		
		ViewSwitcher lViewSwitcher;
		
		if (aConvertView == null)
		{
			lViewSwitcher = new ViewSwitcher(mContext);
			
			lViewSwitcher.setPadding(8, 8, 8, 8);
			ProgressBar lProgress = new ProgressBar(mContext);
			lProgress.setLayoutParams(new FrameLayout.LayoutParams(80,80));
			lViewSwitcher.addView(lProgress);
			
			ImageView lImage = new ImageView(mContext);
			lImage.setLayoutParams(new FrameLayout.LayoutParams(100,100));
			lViewSwitcher.addView(lImage);
		}
		else
		{
			lViewSwitcher = (ViewSwitcher) aConvertView;
		}
		
		ViewTagInformation lTagHolder = (ViewTagInformation)lViewSwitcher.getTag();
		
		// Reload only for a new cell or a recycled cell now showing a different path; the same
		// path keeps its current child, so no repeated download.
		if ((lTagHolder == null) || (lTagHolder.aImagePath.equals(lPath) == false))
		{
			lTagHolder = new ViewTagInformation();
			lTagHolder.aImagePath = lPath;
			lViewSwitcher.setTag(lTagHolder);

			ImageView lImageView = (ImageView)lViewSwitcher.getChildAt(IMAGEVIEWINDEX);
			// Show the spinner before the download starts, so a recycled cell does not briefly
			// show the previous item's image.
			lViewSwitcher.setDisplayedChild(PROGRESSBARINDEX);
			
			if(aPosition == (mMaxListCount-1)){
			}
			ImageDownloader.download(lPath, lImageView, lViewSwitcher);				
		}
		return lViewSwitcher;
	}
	/*
	 * function	: 이미지 로딩이 종료시 호출되는 콜백함수
	 * parm 	:
	 * aViewSwitcher	: 특정 아이템을 화면에 뿌려줄 뷰
	 * aImageView		: 이미지 뷰
	 * aBitmap			: 이미지 비트맵
	 */
	@Override
	public void handleImageLoaded(ViewSwitcher aViewSwitcher, final ImageView aImageView, final Bitmap aBitmap)
	{
		
		// The load callback can arrive off the UI thread, so the view changes are posted to the
		// thread that owns mHandler.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				aImageView.setImageBitmap(aBitmap);
				aViewSwitcher.setDisplayedChild(IMAGEVIEWINDEX);
			}
		});
	}
}
