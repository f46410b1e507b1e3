// Stand-in for the KakaoLink SDK's app action builder (com.kakao; not served): keeps the per-platform
// action infos and the web link; build() gives the web link the message shows.
package com.kakao;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {

	public enum DEVICE_TYPE { PHONE }

	private final List<String> actionInfos = new ArrayList<String>();
	private String url;

	public AppActionBuilder addActionInfo(String actionInfo) {
		actionInfos.add(actionInfo);
		return this;
	}

	public AppActionBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public String build() {
		return url;
	}
}
