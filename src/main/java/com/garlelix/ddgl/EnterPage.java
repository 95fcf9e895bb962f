/*
 * Splash screen that clears the "top_right" preference and marks "enter" as "yes". When a push
 * alias is stored, it registers that alias. After three seconds it opens GuideActivity with a fade
 * and finishes. handler and runnable are kept in fields so onDestroy can cancel the pending
 * switch.
 */
package com.garlelix.ddgl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.garlelix.common.CommonFunction;
import com.garlelix.push.PushSet;

public class EnterPage extends Activity {

	private Handler handler = null;
	private Runnable runnable = null;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
		
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.enterbg);
	    Intent intent = new Intent();
	    CommonFunction common = new CommonFunction(this);
	    common.setShare("top_right", "");
	    common.setShare("enter", "yes");
	    String alias = common.getShare("alias");
	    // An empty stored alias means push setup is skipped.
	    if(!alias.equals("")){
			PushSet push = new PushSet(this);
			push.init();
			push.setAlias(alias);
		}
	    intent.setClass(this,GuideActivity.class);
	    handler = new Handler();  
        runnable = new Runnable() {  
            @Override  
            public void run() {  
            	EnterPage.this.startActivity(intent);  
            	EnterPage.this.overridePendingTransition(R.anim.fade, R.anim.hold); //淡入淡出动画效果
                EnterPage.this.finish();  
            }  
        };  
        // 3000 ms splash delay before the runnable switches screens.
        handler.postDelayed(runnable, 3000);
	  }  

	@Override
	protected void onDestroy() {
		// Leaving the splash early cancels the pending guide screen.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	 
	 
}
