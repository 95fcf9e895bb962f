/*
 * On the first tap of the button the guide preference becomes yes. Every later launch then goes
 * straight through openMain without drawing anything.
 */
package com.garlelix.ddgl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garlelix.common.CommonFunction;

// The guide, shown on the first launch only; then MainActivity.
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		final CommonFunction common = new CommonFunction(this);
		if (common.getShare("guide").equals("yes")) {
			openMain();
			return;
		}
		Button start = new Button(this);
		start.setText("欢迎使用" + getString(R.string.app_name) + "\n立即体验");
		start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				common.setShare("guide", "yes");
				openMain();
			}
		});
		setContentView(start);
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.fade, R.anim.hold);
		// Finishing drops the guide from the back stack, so back from the main screen does not
		// return here.
		finish();
	}
}
