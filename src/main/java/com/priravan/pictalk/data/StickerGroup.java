package com.priravan.pictalk.data;

/**
 * Holds the two paths. Both stay null until their setters are called.
 */
public class StickerGroup {
	private String onPath;
	private String offPath;
	
	public String getOnPath() {
		return onPath;
	}
	public void setOnPath(String onPath) {
		this.onPath = onPath;
	}
	public String getOffPath() {
		return offPath;
	}
	public void setOffPath(String offPath) {
		this.offPath = offPath;
	}
}
