package org.vv.business;

import android.app.Activity;

/**
 * Stand-in for the banner ad service, which is not rebuilt here: it shows no ad.
 */
public class GDTBanner {
	public GDTBanner(Activity activity) {
	}
}
