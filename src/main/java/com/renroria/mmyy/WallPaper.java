/*
 * Runs a live wallpaper that repeatedly paints a background picture, stretched to the display
 * size, with a set of sprites drawn over it. Each time the engine becomes visible it builds an
 * Allstars set from decoded bitmaps, chosen by the "leixing" preference. It then starts a
 * starsThread that calls go() on that set, and posts a Runnable on the Handler that draws a frame
 * every LiveWallpaperSettings.MOVE_TIME milliseconds while visible. A tap opens a two-second
 * window, and a second tap inside it advances imageIndex through the image array, wrapping to 0.
 * Preferences are read at engine construction and again on every change.
 */
package com.renroria.mmyy;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.tfboys.grad.R;

import java.util.Timer;
import java.util.TimerTask;

public class WallPaper extends WallpaperService {
	/**
	 * SharedPreferences file the engine reads and listens to; it is opened in private mode.
	 */
	public static final String SHARED_PREFS_NAME = "com.renroria.mmyy";
	BallEngine engine;
	/**
	 * Bound to the looper of the thread that constructs the service; every draw pass is posted
	 * through it.
	 */
	Handler handler = new Handler();
	/**
	 * Filled by initBitmap; several fields decode the same resource into separate Bitmaps, e.g.
	 * particleBitmap7 and particleBitmap1 both come from p1.
	 */
	Bitmap ballBitmap1, ballBitmap2, particleBitmap1, particleBitmap2,
			particleBitmap3, particleBitmap4, particleBitmap5,
			particleBitmap6, particleBitmap7, particleBitmap8,
			particleBitmap9, particleBitmap10, bubble2,
			bubble3, bubble4, bubble5, bubble6, bubble7, bubble8, bubble9,
			bubble10, flower1, flower2, ballBitmap4, flower3, flower4,
			flower5, flower7, flower8, flower9, flower6, flower10;
	/**
	 * Display size in pixels, set in onCreate and used only to stretch the background, not the
	 * width and height passed to onSurfaceChanged.
	 */
	int screenWidth;
	int screenHeight;
	DisplayMetrics displayMetrics;

	private int count = 0;
	/**
	 * True during the two-second window after a first tap; it is written both by touch handling
	 * and by the Timer thread.
	 */
	private volatile boolean waitingForSecondTap = false;
	/**
	 * Holds only the most recent Timer, since each first tap creates a new one.
	 */
	private Timer timer = null;

	@Override
	public Engine onCreateEngine() {
		engine = new BallEngine();
		return engine;
	}

	/**
	 * Decodes every sprite bitmap from resources; it runs from each engine's onCreate, so these
	 * fields are set before onVisibilityChanged or onSurfaceChanged build sets from them.
	 */
	public void initBitmap() {
		particleBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p1);
		particleBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p2);
		particleBitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p3);
		particleBitmap4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p4);
		particleBitmap5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p5);
		particleBitmap6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p6);
		particleBitmap7 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p1);
		particleBitmap8 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p2);
		particleBitmap9 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p3);
		particleBitmap10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.p4);

		ballBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.b1);
		ballBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.b2);

		bubble2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble2);
		bubble3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble3);
		bubble4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble4);
		bubble5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble5);
		bubble6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble6);
		bubble7 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble7);

		bubble8 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble5);
		bubble9 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble6);
		bubble10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bubble7);

		flower1 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower1);
		flower2 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower2);
		flower3 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower3);
		flower4 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower4);
		flower5 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower5);

		flower7 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower1);
		flower8 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower2);
		flower9 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower3);
		flower6 = BitmapFactory
				.decodeResource(getResources(), R.drawable.flower4);
		flower10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.flower5);
	}

	/**
	 * One wallpaper instance: it holds the current sprite set, its mover thread and the preference
	 * flags, and drives drawing through mDrawBalls.
	 */
	class BallEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		WallPaper father;
		/**
		 * Mirrors the last visibility callback; drawBalls reposts itself only while this is true.
		 */
		boolean ifDraw;
		/**
		 * Replaced by a new thread on each visible transition; when hidden, only its ballGoFlag is
		 * changed.
		 */
		starsThread bgThread;

		private final Paint paint = new Paint();
		Allstars allBalls;
		SharedPreferences prefs;
		/**
		 * From preference "reset", default true; when false, a second tap leaves imageIndex
		 * unchanged.
		 */
		private boolean doubleTapSwitches = true;
		/**
		 * From "shuangju"; after the hint is shown once it stays false until the preferences are
		 * read again.
		 */
		private boolean shuangjutishi = true;
		/**
		 * From "leixing", compared case-insensitively with "1" to "5"; any other value leaves
		 * allBalls as it was.
		 */
		private String leixing = "1";

		/**
		 * Posted to handler; each run draws one frame and, while visible, schedules the next.
		 */
		private final Runnable mDrawBalls = new Runnable() {
			@Override
			public void run() {
				drawBalls();
			}
		};

		public BallEngine() {
			super();
			prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// A null key loads all three values at once, because the listener fires only on later
			// changes.
			onSharedPreferenceChanged(prefs, null);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			paint.setAntiAlias(true);
			initBitmap();

			displayMetrics = getResources().getDisplayMetrics();
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		// 触屏事件
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// First tap: open the window, show the hint at most once, and let the TimerTask
				// close the window 2000 ms later on the timer thread if no second tap comes; either
				// way the timer is then cancelled, which ends its thread.
				if (!waitingForSecondTap) {
					waitingForSecondTap = true;
					if (doubleTapSwitches && shuangjutishi) {
						Toast.makeText(WallPaper.this,
								"再次点击切换图片", Toast.LENGTH_SHORT).show();
						shuangjutishi = false;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							waitingForSecondTap = false;
						}
					}, 2 * 1000);
				} else {
					// Second tap inside the window: with 10 images, index 9 wraps to 0 and any
					// lower index goes up by one; the window then closes at once and its timer is
					// cancelled.
					if (doubleTapSwitches) {
						if (imageIndex < image.length - 1) {
							imageIndex++;
						} else {
							imageIndex = 0;
							System.err.println(imageIndex);
						}

					} else {
						System.err.println(imageIndex);
					}
					timer.cancel();
					waitingForSecondTap = false;
				}
				break;
			}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			ifDraw = visible;
			if (ifDraw) {
				// Each visible transition builds allBalls anew, so the sprites start over; these
				// sets are larger than in onSurfaceChanged, e.g. 8 sprites for "1" against 4.
				if (leixing.compareToIgnoreCase("1") == 0) {
					System.out.println("mShape == ebu");
					// The four arrays are parallel, so entry i gives one sprite's size, bitmap and
					// two span values, and all four must have the same length.
					int ballsSize[] = { 25, 30, 25, 30, 25, 30, 25, 30 };
					Bitmap ballsBitmap[] = { ballBitmap1, ballBitmap2,
							ballBitmap1, ballBitmap2, ballBitmap1, ballBitmap2,
							ballBitmap1, ballBitmap2 };
					int ballsXspan[] = { 1, 1, 1, 1, 1, 1, 1, 1 };
					allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
							new int[] { 1, 1, 1, 1, 1, 1, 1, 1 });
				} else if (leixing.compareToIgnoreCase("2") == 0) {
					System.out.println("mShape == ebu");
					int ballsSize[] = { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
							30, 30, 30, 30, 30, 30, 30, 30 };
					Bitmap ballsBitmap[] = { bubble2, bubble3, bubble4, bubble5,
							bubble6, bubble7, bubble8, bubble9, bubble10,
							bubble2, bubble3, bubble4, bubble5, bubble6,
							bubble7, bubble8, bubble9, bubble10 };
					int ballsXspan[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
							1, 1, 1, 1, 1 };
					allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
							new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
									1, 1, 1, 1, 1 });
				} else if (leixing.compareToIgnoreCase("3") == 0) {
					System.out.println("mShape == ebu");
					int ballsSize[] = { 35, 35, 35, 35, 20, 39, 35, 35, 35, 35 };
					Bitmap ballsBitmap[] = { particleBitmap1, particleBitmap2,
							particleBitmap3, particleBitmap4, particleBitmap5,
							particleBitmap6, particleBitmap7, particleBitmap8,
							particleBitmap9, particleBitmap10 };
					int ballsXspan[] = { 1, 1, 1, 2, 1, 1, 2, 1, 1, 1 };
					allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
							new int[] { 1, 1, 1, 2, 1, 1, 2, 1, 1, 1 });
				} else if (leixing.compareToIgnoreCase("4") == 0) {
					System.out.println("mShape == ebu");
					int ballsSize[] = { 25, 25, 25, 25, 25, 25, 25, 25, 25, 25 };
					Bitmap ballsBitmap[] = { flower1, flower2, flower3, flower4,
							flower5, flower6, flower7, flower8, flower9,
							flower10 };
					int ballsXspan[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
					allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
							new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
				} else if (leixing.compareToIgnoreCase("5") == 0) {
					System.out.println("mShape == ebu");
					int ballsSize[] = { 25, 25, 35, 35, 35, 25, 20, 25, 25, 35,
							35, 35, 25, 20 };
					Bitmap ballsBitmap[] = { ballBitmap1, flower2,
							particleBitmap3, particleBitmap2, particleBitmap1,
							flower2, particleBitmap5, ballBitmap1, flower2,
							particleBitmap3, particleBitmap2, particleBitmap1,
							flower2, particleBitmap5 };
					int ballsXspan[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
							1 };
					allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
							new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
									1 });
				}

				// A fresh mover thread for each visible period; a frame still pending is dropped and
				// the first frame is drawn MOVE_TIME milliseconds later.
				bgThread = new starsThread(allBalls);
				bgThread.start();
				handler.removeCallbacks(mDrawBalls);
				handler.postDelayed(mDrawBalls, LiveWallpaperSettings.MOVE_TIME);
			} else {
				// Clearing the flag lets the mover loop end after its current sleep, and drawBalls
				// stops reposting because ifDraw is now false.
				bgThread.ballGoFlag = false;
			}
		}

		// 尺寸改变
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// 重新生成壁纸
			super.onSurfaceChanged(holder, format, width, height);

			// Unlike onVisibilityChanged, each branch here also stores the new surface size in
			// Constant before building the set; an already running bgThread is handed the new set.
			if (leixing.compareToIgnoreCase("1") == 0) {
				System.out.println("mShape == ebu");
				Constant.SCREEN_HEIGHT = height;
				Constant.SCREEN_WIDTH = width;
				// 记录小球大小
				int ballsSize[] = { 25, 30, 25, 30 };
				// 添加小球图片
				Bitmap ballsBitmap[] = { ballBitmap1, ballBitmap2, ballBitmap1,
						ballBitmap2 };
				int ballsXspan[] = { 1, 1, 1, 1 };
				allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
						new int[] { 1, 1, 1, 1 });
			} else if (leixing.compareToIgnoreCase("2") == 0) {
				System.out.println("mShape == ebu");
				Constant.SCREEN_HEIGHT = height;
				Constant.SCREEN_WIDTH = width;

				int ballsSize[] = { 30, 30, 30, 30, 30, 30 };
				Bitmap ballsBitmap[] = { bubble2, bubble3, bubble4, bubble5,
						bubble6, bubble7 };
				int ballsXspan[] = { 1, 1, 1, 1, 1, 1 };
				allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
						new int[] { 1, 1, 1, 1, 1, 1 });
			} else if (leixing.compareToIgnoreCase("3") == 0) {
				System.out.println("mShape == ebu");
				Constant.SCREEN_HEIGHT = height;
				Constant.SCREEN_WIDTH = width;
				int ballsSize[] = { 35, 20, 39, 35, 20, 39 };
				Bitmap ballsBitmap[] = { particleBitmap4, particleBitmap5,
						particleBitmap6, particleBitmap4, particleBitmap5,
						particleBitmap6 };
				int ballsXspan[] = { 2, 1, 1, 2, 1, 1 };
				allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
						new int[] { 2, 1, 1, 2, 1, 1 });
			} else if (leixing.compareToIgnoreCase("4") == 0) {
				System.out.println("mShape == ebu");
				Constant.SCREEN_HEIGHT = height;
				Constant.SCREEN_WIDTH = width;
				int ballsSize[] = { 25, 25, 25, 25, 25 };
				Bitmap ballsBitmap[] = { flower1, flower2, flower3, flower4,
						flower5 };
				int ballsXspan[] = { 1, 1, 1, 1, 1 };
				allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
						new int[] { 1, 1, 1, 1, 1 });
			} else if (leixing.compareToIgnoreCase("5") == 0) {
				System.out.println("mShape == ebu");
				Constant.SCREEN_HEIGHT = height;
				Constant.SCREEN_WIDTH = width;
				int ballsSize[] = { 25, 25, 35, 35, 35 };
				Bitmap ballsBitmap[] = { ballBitmap1, flower2, particleBitmap3,
						particleBitmap2, particleBitmap1 };
				int ballsXspan[] = { 1, 1, 1, 1, 1 };
				allBalls = new Allstars(ballsSize, ballsBitmap, ballsXspan,
						new int[] { 1, 1, 1, 1, 1 });
			}
			if (bgThread != null) {
				bgThread.allBalls = allBalls;
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		private void drawBalls() {
			SurfaceHolder holder = getSurfaceHolder();

			// The current background is decoded and scaled again on every frame.
			Bitmap srcbt = BitmapFactory.decodeResource(getResources(),
					image[imageIndex]);// 原图片
			Canvas c = null;
			Matrix matrix = new Matrix();
			// The float casts prevent integer division, which would give 0 for any source larger
			// than the screen; e.g. a 540x960 source on a 1080x1920 display scales by 2.0 on both
			// axes, and unequal factors stretch the picture.
			matrix.postScale((float) screenWidth / srcbt.getWidth(), // 缩放底图
					(float) screenHeight / srcbt.getHeight());

			Bitmap desbitp = Bitmap.createBitmap(srcbt, 0, 0,
					srcbt.getWidth(), srcbt.getHeight(), matrix, true);// 缩放后的图像缓存
			try {
				// lockCanvas returns null when no surface is available, so the frame is skipped,
				// and unlocking happens only for a canvas that was obtained.
				c = holder.lockCanvas();
				if (c != null) {
					c.save();
					// 绘制背景图片
					c.drawBitmap(desbitp, 0, 0, null);

					// 绘制小球

					allBalls.drawSelf(c, paint);

					c.restore();
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Reposting only while visible is what ends the frame loop after the wallpaper is
			// hidden.
			if (ifDraw) {
				handler.postDelayed(mDrawBalls, LiveWallpaperSettings.MOVE_TIME);
			}

		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Defaults apply when a key is absent: true, true and "1".
			doubleTapSwitches = sharedPreferences.getBoolean("reset", true);
			shuangjutishi = sharedPreferences.getBoolean("shuangju", true);
			leixing = sharedPreferences.getString("leixing", "1");
		}
	}

	/**
	 * Backgrounds cycled by the second tap; onTouchEvent keeps imageIndex within 0 to length minus
	 * 1, which drawBalls relies on.
	 */
	int[] image = { R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4,
			R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8,
			R.drawable.a9, R.drawable.a10 };
	int imageIndex = 0;
}
