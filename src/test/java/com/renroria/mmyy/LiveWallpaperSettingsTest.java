package com.renroria.mmyy;

import static org.junit.Assert.*;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
	@Test
	public void changesReachTheRunningEngine() {
		WallPaper service = Robolectric.setupService(WallPaper.class);
		WallPaper.BallEngine engine = (WallPaper.BallEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());

		LiveWallpaperSettings settings = Robolectric.setupActivity(LiveWallpaperSettings.class);
		ListPreference leixing = (ListPreference) settings.findPreference("leixing");
		assertEquals("1", leixing.getValue());
		leixing.setValue("4");
		((CheckBoxPreference) settings.findPreference("reset")).setChecked(false);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 300);
		assertSame(service.flower5, engine.allBalls.bitmap[4]);
		for (int i = 0; i < 2; i++) {
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		assertEquals(0, service.imageIndex);
	}
}
