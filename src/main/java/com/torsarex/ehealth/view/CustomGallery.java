/*
 * Gallery entry that pairs a file path with a selection flag.
 */
package com.torsarex.ehealth.view;

public class CustomGallery {

	public boolean isSeleted=false;
	
	public String sdcardPath; //文件路径
}
