/*
 * Its single field is public, so code reading the tag uses aImagePath directly.
 */
package com.priravan.pictalk.common;

/**
 * Tag of a lazily loaded image cell: the image path the cell shows.
 */
public class ViewTagInformation {
	public String aImagePath;
}
