/*
 * Screen size in pixels that sprite sets move within; BallEngine.onSurfaceChanged sets it to the
 * surface size before building a set.
 */
package com.renroria.mmyy;

public class Constant {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
}
