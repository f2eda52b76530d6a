/*
 * Stand-in for the AdMob SDK's AdView, an ad service that is not rebuilt here. It is a plain View
 * that layouts can inflate; it shows no ad and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The SDK's AdView is a ViewGroup, but this one extends plain View, so it takes no child views.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
