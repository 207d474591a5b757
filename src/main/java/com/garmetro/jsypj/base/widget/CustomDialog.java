/*
 * A dialog using R.layout.dialog with a title, a message and three fixed buttons. Button i gets
 * buttonTexts[i] and listeners[i], or no listener when that array is shorter. Buttons beyond the
 * given texts are hidden, and texts past the third are ignored.
 */
package com.garmetro.jsypj.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmetro.jsypj.R;

/**
 * 提示框（R.layout.dialog）：标题、内容和至多三个按钮，按钮的文字与点击事件按顺序对应
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, View.OnClickListener[] listeners, String[] buttonTexts, String title,
			String message) {
		super(context, R.style.updatedialog);
		setContentView(R.layout.dialog);
		((TextView) findViewById(R.id.titleTextView)).setText(title);
		((TextView) findViewById(R.id.contentTextView)).setText(message);
		int[] ids = {R.id.button1, R.id.button2, R.id.button3};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) findViewById(ids[i]);
			if (i < buttonTexts.length) {
				button.setText(buttonTexts[i]);
				button.setOnClickListener(i < listeners.length ? listeners[i] : null);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}
}
