/*
 * Downloads an image from a URL on a background thread, decodes it and saves it as a JPEG in a
 * fixed folder on external storage, showing a progress dialog while it works. The constructor does
 * all the work: it takes the file name from the URL's last path segment, shows the dialog, builds
 * a Handler on the calling thread and starts a thread that runs connectNet. connectNet sets
 * mBitmap and tips, then posts an empty message. The Handler dismisses the dialog, shows tips as a
 * toast and asks the media scanner to index the saved path.
 */
package com.garlelix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownImage 
{
	
	public Runnable connectNet;
	public Handler messageHandler;
	public Bitmap mBitmap;
	public Context mContext;
	/**
	 * The worker thread sets tips and the Handler reads it. Every outcome in connectNet assigns
	 * tips before the message is sent.
	 */
	public String tips="",fileName,filePath;
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/yyduobao/";
	CustomProgressDialog progressDialog;
	
	@SuppressLint("HandlerLeak")
	public DownImage(Context context,String url)
	{
		// Every path ends by sending a message, whether the save succeeds, fails with IOException
		// or fails with any other exception, so the Handler always gets a chance to dismiss the
		// dialog.
		connectNet=new Runnable(){ 
	         public void run() {	        	
	        	try {
					byte[] data = getImage(filePath);
					if (data != null) {
						mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length); 
					}
					// A null body and bytes that BitmapFactory cannot decode both leave mBitmap
					// null, and both report failure.
					if (mBitmap == null) {
						tips="下载失败";
					} else {
						try {
							saveFile(mBitmap, fileName);
							tips="图片已下载到 yyduobao 目录中";
						} catch (IOException e) {
							tips="下载失败";
							e.printStackTrace();
						}
					}
					messageHandler.sendMessage(messageHandler.obtainMessage());
				} catch (Exception e) {
					tips="下载失败";
					e.printStackTrace();
					messageHandler.sendMessage(messageHandler.obtainMessage());
				}
	         }
	    }; 
		
		filePath=url;
		mContext=context;
		String[] array=url.split("/");
		fileName=array[array.length-1];
		progressDialog=new CustomProgressDialog(mContext, "正在下载...");
		progressDialog.show();
		// The Handler is built on the constructor's thread, so handleMessage runs there; that is
		// what lets it touch the dialog and the toast.
		messageHandler = new Handler() {
            public void handleMessage(Message msg) {  
            	progressDialog.dismiss();
            	Toast.makeText(mContext,tips, Toast.LENGTH_LONG).show();
            	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         		// The scan broadcast is sent whether or not the save worked, and it points at the
         		// path saveFile writes to.
         		Uri uri = Uri.fromFile(new File(ALBUM_PATH+fileName));
         		intent.setData(uri);
         		mContext.sendBroadcast(intent);
            }
        };
		new Thread(connectNet).start();  
	}
	
	public byte[] getImage(String path) throws Exception {   
        URL url = new URL(path);   
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");   
        InputStream inStream = conn.getInputStream();
        byte[] btImg=null;
        // The stream is opened before the status is checked. HttpURLConnection's getInputStream
        // throws on error statuses, so those replies usually end in connectNet's catch block
        // rather than in a null return.
        if (conn.getResponseCode() == 200) {
        	btImg=readStream(inStream);
        }
        conn.disconnect();
        return btImg;   
    } 
	


	 /**
	  * Returns the open body stream for a 200 reply, leaving the caller to close it, and returns
	  * null for any other status.
	  */
	 public InputStream getImageStream(String path) throws Exception {
	        URL url = new URL(path);   
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	        conn.setConnectTimeout(5 * 1000);   
	        conn.setRequestMethod("GET");   
	        if (conn.getResponseCode() == 200) {   
	          return conn.getInputStream();   
	        }   
	        return null;   
	    }   
	 /**
	  * Copies the whole stream into memory in 1024-byte chunks and closes the input. The caller
	  * disconnects the connection separately.
	  */
	 public static byte[] readStream(InputStream inStream) throws Exception {   
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	        byte[] buffer = new byte[1024];   
	        int len = -1;   
	        while ((len = inStream.read(buffer)) != -1) {   
	          outStream.write(buffer, 0, len);   
	        }   
	        outStream.close();   
	        inStream.close();   
	        return outStream.toByteArray();   
	    }  
	 
	 /**
	  * mkdir creates only the last directory level. The image is re-encoded as JPEG at quality 80
	  * whatever its source format, and it overwrites any existing file with the same name.
	  */
	 public void saveFile(Bitmap bm, String fileName) throws IOException {
			File dirFile = new File(ALBUM_PATH);
			if(!dirFile.exists()){
				dirFile.mkdir();
			}
			File myCaptureFile = new File(ALBUM_PATH + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		}
}
