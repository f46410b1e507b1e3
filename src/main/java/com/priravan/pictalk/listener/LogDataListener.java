package com.priravan.pictalk.listener;

import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;

import java.util.ArrayList;

/**
 * onLogDataGetComplete and onStoryReadComplete are overloaded. The list form with two arguments
 * adds a limit flag, and implementers must define every overload.
 */
public interface LogDataListener {
    public void onLogDataGetComplete();
    public void onLogDataGetFailure(String message);
    public void onLogDataGetComplete(ArrayList<StoryData> dataList);
    public void onLogDataGetComplete(ArrayList<StoryData> dataList, boolean limit);
    public void onLogCancel();
    public void onLogCancelComplete();
    public void onLogCancelFailure(String message);
    public void onStoryReadComplete();
    public void onStoryReadFailure(String message);
    public void onStoryReadComplete(ArrayList<StoryRead> storyReads);
    public void onPushRefresh();
    public void onLogDelDataComplete();
    public void onLogDelDataFailure(String message);
}
