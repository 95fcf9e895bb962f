/*
 * Checks a server for a newer build of the app and, when one is offered, downloads it, checks its
 * signature and hands it to the system installer. checkVersion fetches the check URL on a
 * background thread, stores the returned apkurl and posts to messageHandler, whose handleMessage
 * calls init on the thread that built this object. init offers the update in a dialog, and
 * confirming calls downLoadApk, which creates the shared progress dialog pd and runs
 * DownLoadProgress on a new thread. That worker saves the file, compares its signatures with the
 * installed app's, and then either launches the installer or deletes the file and reports failure
 * through showTip, which dismisses pd.
 */
package com.garlelix.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelix.ddgl.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate{
	public Handler messageHandler;
	private Context context = null;
	ProgressDialog pd;
	String req[] = null;
	public String apkurl;
	/**
	 * Set by checkVersion; when true, init also tells the user the app is already current.
	 */
	public boolean showTips = false;
	@SuppressLint("HandlerLeak")
	public VersionUpdate(Context c){
		context = c;
		// Built without an explicit Looper, so it binds to the constructing thread's looper;
		// construct this object on the main thread so init can show dialogs.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//设置界面数据
				init();
			}
		};
	}
	
	public void checkVersion(final boolean show){
		showTips = show;
		new Thread(new Runnable(){ 
			@Override
			public void run() { 
				HttpRequest get = new HttpRequest();
				try {
					// The installed versionName goes in the query, so the server decides whether
					// an update exists.
					String checkurl = Config.baseurl+"ajax.php?action=checkappversion&type=1&version="+getVersionName();
		        	String reply = get.httpGet(checkurl);
					JSONObject jsonData = new JSONObject(reply);
					// If the reply lacks "apkurl", getString throws JSONException, no message is
					// sent and no dialog appears.
					apkurl = jsonData.getString("apkurl");
					// Hands control to the handler so init runs on the UI thread rather than this
					// worker.
					messageHandler.sendMessage(messageHandler.obtainMessage());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}).start(); 
	}
	
	@SuppressLint("InflateParams")
	public void init(){
		// Still null if no check has completed successfully.
		if(apkurl!=null){
			TextView titleview = new DialogView(context, Config.dialog_title).init();
			View contentview = LayoutInflater.from(context).inflate(R.layout.dialog_content, null);
			TextView textview = (TextView)contentview.findViewById(R.id.dialog_content);
			textview.setTextColor(context.getResources().getColor(R.color.black));
			// A URL such as ".../app.apk" contains "apk" and leads to the update prompt; any other
			// value, with showTips set, leads to the up-to-date notice instead.
			if(apkurl.indexOf("apk")>-1){
				textview.setText("检测到有新版本，是否更新？"+"\n");
				new AlertDialog.Builder(context).setCustomTitle(titleview).setView(contentview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downLoadApk(); 
							}
						}).setNegativeButton("取消", null).show();
			}
			if(apkurl.indexOf("apk")<0 && showTips){
				new DialogView(context, "温馨提示","改版本已是最新版本",R.color.black).show();
			}
		}
	}
	
	public String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * Runs on a worker thread started by downLoadApk and relies on pd already existing.
	 */
	public class DownLoadProgress implements Runnable{
		@Override
		public void run() {
			try {
				File file=getFileFromServer(apkurl, pd);
				// Also catches a null file, which getFileFromServer returns when storage is
				// unmounted or the response is not 200.
				if(!isSignedLikeThisApp(file)){
					if(file!=null){
						file.delete();
					}
					showTip("下载失败");
					return;
				}
				installApk(file);
				pd.dismiss(); //结束掉进度条对话框
			} catch (Exception e) {
				showTip("下载失败");
			}
		}
	}
	
	/**
	 * True only when the downloaded archive and the installed package report signature arrays
	 * equal element by element, in the same order and count.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if(file==null || !file.exists()){
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive==null || archive.signatures==null || archive.signatures.length==0){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures!=null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Must be called on the UI thread because it shows the progress dialog before the download
	 * starts.
	 */
	public void downLoadApk() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		new Thread(new DownLoadProgress()).start();
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public File getFileFromServer(String path,  ProgressDialog pd) throws Exception{
		File file=null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url=new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if(conn.getResponseCode()==200){
				// The bar's maximum is the reported content length, so progress is counted in
				// bytes.
				pd.setMax(conn.getContentLength());	
				InputStream is = conn.getInputStream();
				// A fixed file name, so each download overwrites the previous one.
				file = new File(Environment.getExternalStorageDirectory(), "xingfuyezhu.apk");
				if(!file.exists()){
					try{
						file.createNewFile();
					}catch (IOException e) {
						pd.setMessage("文件创建失败-"+file.getAbsolutePath());
					}	
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len ;
				int total=0;
				try{
					while((len =bis.read(buffer))!=-1){
						fos.write(buffer, 0, len); 
						total+= len; 			
						pd.setProgress(total); 
					}
				}finally{
					fos.close();
					bis.close();
					is.close();
					conn.disconnect();
				}
			}else{
				showTip("下载失败");
			}
		}else{
			showTip("下载失败");
		}
		return file;
	} 
	
	public void showTip(final String tips){
		pd.dismiss();
		// Called from worker threads: the Toast is shown on the main thread and the caller goes on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast toast =Toast.makeText(context, tips, Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			}
		});
	}
	
}
