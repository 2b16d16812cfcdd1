/*
 * Hides the soft keyboard for the window holding a given EditText, using InputMethodManager with
 * no flags; it never shows it, and a null context or view only logs an error.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyPadHelper {
	private static final String TAG = "KeyPadHelper";

	public static void troggleKeyPad(Context mContext, EditText et) {
		if (mContext != null && et != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} else {
			Log.e(TAG,
					"call Hide Input Method,but editText or context is null");
		}
	}
}
