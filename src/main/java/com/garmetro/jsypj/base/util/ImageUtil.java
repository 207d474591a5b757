/*
 * Clips a bitmap to a rounded shape. clip draws an anti-aliased rounded rectangle as a mask on a
 * new ARGB_8888 bitmap of the same size, then draws the source with SRC_IN so only pixels inside
 * the mask remain. The input bitmap is left unchanged.
 */
package com.garmetro.jsypj.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/** 圆角图片，radius 为圆角半径（像素） */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		return clip(bitmap, radius, radius);
	}

	/** 圆形头像 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The radii are half the shorter side, so a square becomes a circle and a 200x100 image,
		// with radii of 50, becomes a pill spanning its full height.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return clip(bitmap, size / 2f, size / 2f);
	}

	private static Bitmap clip(Bitmap bitmap, float rx, float ry) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
		// The mode must be set after the mask is drawn, so the mask itself is painted normally and
		// only the source is filtered by it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
