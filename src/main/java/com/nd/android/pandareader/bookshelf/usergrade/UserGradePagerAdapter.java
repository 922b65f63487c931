/*
 * Serves pages from a view list supplied by setViews. A view is added to the container when
 * requested by position and returned as its own key, removed again by position, and matched back
 * by identity. The count stays 0 until setViews is called, and b() returns -2 in every case.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class UserGradePagerAdapter extends nd.android.support.v4.view.k {

	final UserGradeActivity activity;
	private Activity activity2;
	private ArrayList views;

	public UserGradePagerAdapter(final UserGradeActivity activity, final Activity activity2) {
		this.activity = activity;
		this.activity2 = activity2;
	}

	@Override
	public Object a(final ViewGroup container, final int position) {
		// Null is returned, and nothing is added, for a missing or empty list, an out-of-range
		// position or a null element.
		if (views == null || views.isEmpty()) {
			return null;
		}
		if (position >= views.size()) {
			return null;
		}
		final View view = (View) views.get(position);
		if (view != null) {
			container.addView(view);
			return view;
		}
		return null;
	}

	@Override
	public void a(final ViewGroup container, final int position, final Object viewObject) {
		if (views == null || views.isEmpty()) {
			return;
		}
		if (position >= views.size()) {
			return;
		}
		final View view = (View) views.get(position);
		if (view != null) {
			container.removeView(view);
		}
	}

	@Override
	public boolean a(final View view, final Object object) {
		// Identity works here because a(ViewGroup, int) returns the view itself as the key.
		return view == object;
	}

	@Override
	public int c() {
		return views != null ? views.size() : 0;
	}

	public void setViews(final ArrayList views) {
		this.views = views;
	}

	@Override
	public int b() {
		return -2;
	}

}
