/*
 * Keeps a list of activities in a singleton so they can be finished together. Activities join
 * through addActivity and leave through removeActivity. exit finishes them all and ends the
 * process, goback finishes the newest entries, and exitTop finishes all but the newest after a
 * delay.
 */
package com.garlelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class SysApplication extends Application {

	private List<Activity> mList = new ArrayList<Activity>();

	private static SysApplication instance;

	private SysApplication() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance and one list.
	 */
	public synchronized static SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	// 添加Activity
	public void addActivity(Activity activity) {
		mList.add(activity);
		
	}

	// 移除已销毁的Activity
	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	
	/**
	 * Works from the end of the list. With 5 entries and number 2, last is 3, so indices 4 and 3
	 * are finished and removed. Nothing happens with fewer than two entries.
	 */
	public void goback(int number) {
		if(mList.size()>1) {
			int last = mList.size()-number;
			for (int i = mList.size()-1; i >= last; i--) {
				if (mList.get(i) != null)
					mList.get(i).finish();
				mList.remove(i);
			}
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper. The list is read when the runnable runs
	 * 500 ms later, not at call time, and the newest entry is kept.
	 */
	public void exitTop() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if(mList.size()>1) {
					for (int i = 0; i < mList.size()-1; i++) {
						if (mList.get(i) != null)
							mList.get(i).finish();
					}
				}
			}
		};
		handler.postDelayed(r, 500);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

}
