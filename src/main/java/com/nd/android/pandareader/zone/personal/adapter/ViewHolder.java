/*
 * Base row holder for the personal-zone adapters. It carries the state that
 * PersonalHelper.addPullDrawable receives for a row's image: the list, the row position, the image
 * view, the URL, and whether the real image is already shown.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.zone.personal.PersonalHelper.OnPullDrawableListener;

/**
 * ViewHolder
 */
public class ViewHolder {
	public static final int TYPE_AVATAR = 1001;
	public int position;
	public ImageView imageView;
	public boolean isDrawableShowed;
	public int imageType;
	public String imageUrl;
	public ImageInfo imageShape;
	public AbsListView absListView;
	public OnPullDrawableListener pullDrawableListener;
	
	/**
	 * Used by the subclass holders, whose adapters fill the fields on each bind.
	 */
	public ViewHolder(){}
	
	public ViewHolder(AbsListView absListView, int position, 
			ImageView imageView, boolean isDrawableShowed, String imageUrl) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Only this constructor sets imageType and imageShape; the others leave them at 0 and null.
	 */
	public ViewHolder(AbsListView absListView, int position, 
			ImageView imageView, boolean isDrawableShowed, String imageUrl, int imageType, ImageInfo imageShape) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
	}
	
}
