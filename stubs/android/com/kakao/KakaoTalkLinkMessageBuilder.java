// Stand-in for the KakaoLink SDK's message builder (com.kakao; not served): composes the text and the
// app button into the message that KakaoLink sends.
package com.kakao;

public class KakaoTalkLinkMessageBuilder {

	private String text = "";
	private String buttonTitle;
	private String buttonAction;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		this.text = text;
		return this;
	}

	/** action is what AppActionBuilder.build() returns. */
	public KakaoTalkLinkMessageBuilder addAppButton(String buttonTitle, String action) {
		this.buttonTitle = buttonTitle;
		this.buttonAction = action;
		return this;
	}

	public String build() {
		if (buttonTitle == null) return text;
		return text + "\n" + buttonTitle + (buttonAction == null ? "" : " " + buttonAction);
	}
}
