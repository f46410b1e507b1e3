// Stand-in for the KakaoLink SDK's action info builder (com.kakao; not served): keeps the platform and
// the parameters; build() gives them as one "os?execute&market" string.
package com.kakao;

public class AppActionInfoBuilder {

	private final String os;
	private String executeParam = "";
	private String marketParam;

	private AppActionInfoBuilder(String os) {
		this.os = os;
	}

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder("android");
	}

	public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
		return new AppActionInfoBuilder("ios/" + deviceType);
	}

	public AppActionInfoBuilder setExecuteParam(String executeParam) {
		this.executeParam = executeParam;
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String marketParam) {
		this.marketParam = marketParam;
		return this;
	}

	public String build() {
		return os + "?" + executeParam + (marketParam == null ? "" : "&" + marketParam);
	}
}
