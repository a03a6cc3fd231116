/*
 * Tests for the WallPaper live wallpaper under Robolectric, driving its engine by hand and
 * checking the fields it exposes. start() builds the service and engine in the order the picker
 * uses, and hide() stops any mover thread afterwards. Taps, settings writes, surface changes and
 * visibility changes are fed to the engine, and each test checks the resulting background index,
 * the sprite set, sprite positions, or pixels painted on a bitmap.
 */
package com.renroria.mmyy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts WallPaper as the live-wallpaper picker does: the service, its engine, then onCreate. */
@RunWith(RobolectricTestRunner.class)
public class WallPaperTest {
	WallPaper service;
	WallPaper.BallEngine engine;
	SharedPreferences prefs;

	@Before
	public void start() {
		service = Robolectric.setupService(WallPaper.class);
		// This is the same prefs file that LiveWallpaperSettings writes, so edits made here reach
		// the engine.
		prefs = service.getSharedPreferences(WallPaper.SHARED_PREFS_NAME, WallPaper.MODE_PRIVATE);
		engine = (WallPaper.BallEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	@After
	public void hide() throws InterruptedException {
		// The engine is hidden and its thread joined, so a mover started by one test cannot
		// outlive that test.
		if (engine.bgThread != null) {
			engine.onVisibilityChanged(false);
			engine.bgThread.join();
		}
	}

	@Test
	public void startDecodesBitmapsAndReadsDisplaySize() {
		assertNotNull(service.ballBitmap1);
		assertNotNull(service.particleBitmap10);
		assertNotNull(service.bubble10);
		assertNotNull(service.flower10);
		assertEquals(service.getResources().getDisplayMetrics().widthPixels, service.screenWidth);
		assertTrue(service.screenHeight > 0);
	}

	private void tap() {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void doubleTapSwitchesBackground() {
		// After one tap a toast with this exact text is expected, and only the second tap of a
		// pair changes the image. Four taps show only one toast in all.
		tap();
		assertEquals("再次点击切换图片", ShadowToast.getTextOfLatestToast());
		tap();
		assertEquals(1, service.imageIndex);
		tap();
		tap();
		assertEquals(1, ShadowToast.shownToastCount());
		// Index 9 followed by a double tap gives 0, so the index is expected to wrap there.
		service.imageIndex = 9;
		tap();
		tap();
		assertEquals(0, service.imageIndex);

		// With "reset" false, a double tap is expected to leave the index at 0.
		prefs.edit().putBoolean("reset", false).commit();
		tap();
		tap();
		assertEquals(0, service.imageIndex);
	}

	@Test
	public void surfaceChangeBuildsTheSetOfTheType() {
		prefs.edit().putString("leixing", "2").commit();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 300);
		assertEquals(200, Constant.SCREEN_WIDTH);
		assertEquals(300, Constant.SCREEN_HEIGHT);
		// Type "2" is expected to yield the six bitmaps bubble2 through bubble7, in that order.
		assertArrayEquals(new Bitmap[] { service.bubble2, service.bubble3, service.bubble4,
				service.bubble5, service.bubble6, service.bubble7 }, engine.allBalls.bitmap);

		Allstars built = engine.allBalls;
		prefs.edit().putString("leixing", "6").commit();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 300);
		// A second surface change with type "6" is expected to keep the same set object, not build
		// a new one.
		assertSame(built, engine.allBalls);
	}

	@Test
	public void settingsChangesReachTheRunningEngine() {
		LiveWallpaperSettings settings = Robolectric.setupActivity(LiveWallpaperSettings.class);
		ListPreference leixing = (ListPreference) settings.findPreference("leixing");
		// Set through the preference objects, so the values travel through the settings screen's
		// prefs file rather than a direct edit.
		assertEquals("1", leixing.getValue());
		leixing.setValue("4");
		((CheckBoxPreference) settings.findPreference("reset")).setChecked(false);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 300);
		// Type "4" selects the flower set, and slot 4 holds flower5.
		assertSame(service.flower5, engine.allBalls.bitmap[4]);
		tap();
		tap();
		assertEquals(0, service.imageIndex);
	}

	@Test
	public void spritesMoveAndTurnBackAtTheEdges() {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 40, 50);
		Allstars stars = engine.allBalls;
		boolean[] reached = new boolean[2];
		for (int step = 0; step < 100; step++) {
			stars.go();
			for (int i = 0; i < stars.size.length; i++) {
				// Over 100 steps on a 40 x 50 screen, every sprite must stay wholly inside the
				// screen after every move.
				assertTrue(stars.x[i] >= 0 && stars.x[i] + stars.size[i] <= 40);
				assertTrue(stars.y[i] >= 0 && stars.y[i] + stars.size[i] <= 50);
			}
			reached[0] |= stars.x[0] == 0;
			// Sprite 0 must touch both the left edge (x = 0) and the right edge (x = 40 - size).
			reached[1] |= stars.x[0] == 40 - stars.size[0];
		}
		// it goes from edge to edge, so it turned back at each
		assertTrue(reached[0] && reached[1]);
	}

	@Test
	public void visibleStartsMoverAndFramesUntilHidden() throws Exception {
		Bitmap screen = Bitmap.createBitmap(service.screenWidth, service.screenHeight,
				Bitmap.Config.ARGB_8888);
		int[] frames = show(screen);
		assertEquals(8, engine.allBalls.size.length);
		assertTrue(engine.bgThread.isAlive());

		// The main looper is advanced by 3 * 30 = 90 ms, which is expected to give exactly 3
		// frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * LiveWallpaperSettings.MOVE_TIME));
		assertEquals(3, frames[0]);

		// a turn of the screen changes the surface; the running mover moves the new set
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, screen.getHeight(), screen.getWidth());
		int[] x = engine.allBalls.x.clone();
		// The mover runs on its own thread in real time, so a 300 ms sleep, rather than idling the
		// looper, is what lets the positions change.
		Thread.sleep(10 * LiveWallpaperSettings.MOVE_TIME);
		assertFalse(Arrays.equals(x, engine.allBalls.x));

		engine.onVisibilityChanged(false);
		engine.bgThread.join(1000);
		assertFalse(engine.bgThread.isAlive());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one more frame, the fourth, is expected after hiding, even when the looper is
		// idled for a full second.
		assertEquals(4, frames[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void frameShowsBackgroundAndSprites() throws Exception {
		Bitmap screen = Bitmap.createBitmap(service.screenWidth, service.screenHeight,
				Bitmap.Config.ARGB_8888);
		show(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveWallpaperSettings.MOVE_TIME));

		Allstars stars = engine.allBalls;
		assertEquals(Color.parseColor("#1B2A49"), screen.getPixel(0, 0));
		// a sprite has moved at most a few spans since the frame; its centre is still inside
		int centre = stars.size[0] / 2;
		// The pixel at the centre of sprite 0 is expected to be its red.
		assertEquals(Color.parseColor("#FF5252"), screen.getPixel(stars.x[0] + centre, stars.y[0] + centre));
	}

	/**
	 * Gives the engine the surface a device would, a holder whose canvas paints on screen, then
	 * sizes and shows it; returns the count of frames drawn.
	 */
	private int[] show(Bitmap screen) throws Exception {
		int[] frames = { 0 };
		BaseSurfaceHolder holder = new BaseSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lockCanvas call counts as one frame and draws straight onto the shared
				// screen bitmap.
				frames[0]++;
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}

			@Override
			public void setKeepScreenOn(boolean screenOn) {
			}

			@Override
			public void onUpdateSurface() {
			}

			@Override
			public void onRelayoutContainer() {
			}

			@Override
			public boolean onAllowLockCanvas() {
				// Locking is always allowed, and the surface is never reported as being created.
				return true;
			}

			@Override
			public boolean isCreating() {
				return false;
			}
		};
		// The engine's private holder field is replaced by reflection, so getSurfaceHolder()
		// returns this fake.
		Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		field.setAccessible(true);
		field.set(engine, holder);
		// The surface must be sized before the engine is shown, so a sprite set exists when
		// drawing starts.
		engine.onSurfaceChanged(holder, 0, screen.getWidth(), screen.getHeight());
		engine.onVisibilityChanged(true);
		return frames;
	}
}
