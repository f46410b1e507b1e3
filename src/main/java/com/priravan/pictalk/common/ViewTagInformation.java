package com.priravan.pictalk.common;

/**
 * Tag of a LazyImageAdapter cell: the image path the cell shows.
 */
public class ViewTagInformation {
	public String aImagePath;
}
