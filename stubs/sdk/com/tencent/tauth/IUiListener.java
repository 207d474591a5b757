/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves.
 * The answer of a share or a sign-in.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
