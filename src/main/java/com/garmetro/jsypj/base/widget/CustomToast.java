/*
 * Shows a centred toast with a custom view. getInstance creates a new wrapper holding the
 * application context, and each showToast inflates R.layout.toast again and shows a new Toast.
 */
package com.garmetro.jsypj.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.jsypj.R;

/**
 * 自定义样式的提示（R.layout.toast）
 */
public class CustomToast {

	private final Context context;

	private CustomToast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static CustomToast getInstance(Context context) {
		return new CustomToast(context);
	}

	public void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/** duration 可以是 Toast.LENGTH_SHORT/LENGTH_LONG，也可以是毫秒数 */
	@SuppressWarnings("deprecation")
	public void showToast(String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Toast accepts only its two constants, so LENGTH_LONG or any value over 2000 becomes
		// long: 3000 gives long, while 1500 and LENGTH_SHORT give short.
		toast.setDuration(duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
