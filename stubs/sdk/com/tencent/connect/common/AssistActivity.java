/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves.
 * Starts the client's Intent for a result and turns the answer into the listener's call:
 * RESULT_OK with "error_code" is onError, RESULT_OK otherwise onComplete with the answer's
 * extras as a JSONObject, anything else onCancel.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistActivity extends Activity {

	private static final String EXTRA_CLIENT = "client_intent";
	private static IUiListener pending;

	public static void start(final Activity from, Intent client, IUiListener listener) {
		pending = listener;
		final Intent intent = new Intent(from, AssistActivity.class);
		intent.putExtra(EXTRA_CLIENT, client);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				from.startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_CLIENT), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = pending;
		pending = null;
		finish();
		if (listener == null) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.hasExtra("error_code")) {
			listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg"),
					data.getStringExtra("error_detail")));
		} else {
			JSONObject json = new JSONObject();
			Bundle extras = data.getExtras() != null ? data.getExtras() : new Bundle();
			try {
				for (String key : extras.keySet()) {
					json.put(key, extras.get(key));
				}
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
				return;
			}
			listener.onComplete(json);
		}
	}
}
