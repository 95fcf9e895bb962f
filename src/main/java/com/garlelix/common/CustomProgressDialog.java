/*
 * A ProgressDialog that takes its message when it is constructed.
 */
package com.garlelix.common;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
