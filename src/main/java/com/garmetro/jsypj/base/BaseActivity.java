/*
 * Base for screens: onCreate runs four hooks in a fixed order, bindWidget, bindAdapter,
 * bindWidgetEevent and process, each empty here. A subclass overrides only what it needs and can
 * rely on its views being found before events or data use them.
 */
package com.garmetro.jsypj.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：onCreate 中依次绑定控件、适配器、事件，最后处理数据
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindWidget();
		bindAdapter();
		bindWidgetEevent();
		process();
	}

	/** 绑定控件 */
	public void bindWidget() {
	}

	/** 绑定适配器 */
	public void bindAdapter() {
	}

	/** 绑定控件事件 */
	public void bindWidgetEevent() {
	}

	/** 进入界面时处理数据 */
	public void process() {
	}
}
