// Stand-in for the KakaoLink SDK (com.kakao; not served): hands the composed invite message to the
// KakaoTalk app by a plain ACTION_SEND Intent.
package com.kakao;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {

	private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	/** Throws ActivityNotFoundException when KakaoTalk is not installed. */
	public void sendMessage(String linkMessage, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(KAKAOTALK_PACKAGE).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, linkMessage);
		context.startActivity(intent);
	}
}
