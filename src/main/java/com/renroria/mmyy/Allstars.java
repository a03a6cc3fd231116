/*
 * One set of sprites given as parallel arrays: entry i is a sprite's size, bitmap and x and y
 * spans. Each sprite starts at its own random place inside the Constant screen; go() moves it by
 * its spans and turns it back at the edges, and drawSelf draws it scaled to size x size.
 */
package com.renroria.mmyy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Allstars {
	int[] size;
	Bitmap[] bitmap;
	int[] xSpan;
	int[] ySpan;
	int[] x;
	int[] y;
	private final Rect dst = new Rect();

	public Allstars(int[] size, Bitmap[] bitmap, int[] xSpan, int[] ySpan) {
		this.size = size;
		this.bitmap = bitmap;
		this.xSpan = xSpan;
		this.ySpan = ySpan;
		x = new int[size.length];
		y = new int[size.length];
		for (int i = 0; i < size.length; i++) {
			x[i] = (int) (Math.random() * (Constant.SCREEN_WIDTH - size[i]));
			y[i] = (int) (Math.random() * (Constant.SCREEN_HEIGHT - size[i]));
		}
	}

	public void go() {
		for (int i = 0; i < size.length; i++) {
			x[i] += xSpan[i];
			y[i] += ySpan[i];
			// Past an edge the sprite is put back on it and its span turns round.
			if (x[i] < 0 || x[i] > Constant.SCREEN_WIDTH - size[i]) {
				x[i] = Math.max(0, Math.min(x[i], Constant.SCREEN_WIDTH - size[i]));
				xSpan[i] = -xSpan[i];
			}
			if (y[i] < 0 || y[i] > Constant.SCREEN_HEIGHT - size[i]) {
				y[i] = Math.max(0, Math.min(y[i], Constant.SCREEN_HEIGHT - size[i]));
				ySpan[i] = -ySpan[i];
			}
		}
	}

	public void drawSelf(Canvas canvas, Paint paint) {
		for (int i = 0; i < size.length; i++) {
			dst.set(x[i], y[i], x[i] + size[i], y[i] + size[i]);
			canvas.drawBitmap(bitmap[i], null, dst, paint);
		}
	}
}
