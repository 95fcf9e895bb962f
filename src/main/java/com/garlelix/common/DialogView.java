/*
 * Builds an alert dialog whose title and body are both inflated from the dialog_content layout,
 * which must have a TextView at its root. The two-argument constructor leaves content and colour
 * unset, so only init suits it; show needs the four-argument form.
 */
package com.garlelix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.garlelix.ddgl.R;

public class DialogView {
	private Context context;
	private String title, content;
	private int colorRes;

	public DialogView(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	public DialogView(Context context, String title, String content, int colorRes) {
		this(context, title);
		this.content = content;
		this.colorRes = colorRes;
	}

	// The dialog's custom title.
	public TextView init() {
		TextView titleview = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_content, null);
		titleview.setText(title);
		titleview.setGravity(Gravity.CENTER);
		return titleview;
	}

	public void show() {
		TextView contentview = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_content, null);
		contentview.setText(content);
		contentview.setTextColor(context.getResources().getColor(colorRes));
		// No click listener is given, so the positive button only dismisses the dialog.
		new AlertDialog.Builder(context).setCustomTitle(init()).setView(contentview).setPositiveButton("确定", null).show();
	}
}
