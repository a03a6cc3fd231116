/*
 * The wallpaper's settings screen: it keeps "reset", "shuangju" and "leixing" in the prefs file
 * that BallEngine reads, and MOVE_TIME is the milliseconds between moves and between frames.
 */
package com.renroria.mmyy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.tfboys.grad.R;

public class LiveWallpaperSettings extends PreferenceActivity {
	public static final int MOVE_TIME = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(WallPaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
