/*
 * Shares a title and an optional image to Weibo through the Weibo share SDK. The constructor
 * creates and registers the API client. sendMessage then checks the installed Weibo app and picks
 * a multi-message or single-message request based on the API level it supports. When imgurl is not
 * empty, the image is downloaded over HTTP synchronously on the calling thread. onResponse turns
 * the SDK's result code into a centred toast. sendRequest casts mContext to Activity, so the
 * Context given must be an Activity.
 */
package com.garlelix.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.garlelix.ddgl.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SinaShare implements IWeiboHandler.Response {
	
	public Context mContext;
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	public SinaShare(Context context) {
		mContext = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, Config.SINA_APP_ID);
		mWeiboShareAPI.registerApp();  
	}

	/**
	 * Codes 0, 1 and 2 map to the success, cancel and failure texts. Any other code leaves
	 * showText empty and still shows a toast; a null response shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		CommonFunction common = new CommonFunction(mContext);
		String showText = "";
		if (baseResp!= null) {
		      switch (baseResp.errCode) {
		      case 0:
		    	  showText = "分享成功";
		    	  break;
		      case 1:
		    	  showText = "分享取消";
		    	  break;
		      case 2:
		    	  showText = "分享失败";
		    	  break;
		      }
		      common.showToastCenter(showText);
		}
	}
	
	public void sendMessage(String title,String imgurl) throws Exception {
		// If the Weibo app is missing or does not support the share API, only a toast is shown and
		// nothing is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {  
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI(); 
            // An app reporting 10351 or higher gets the multi-message form, which carries text and
            // image together. A lower level gets the single-message form.
            if (supportApi >= 10351 ) {  
            	sendMultiMessage(title,imgurl);
            } else {  
            	sendSingleMessage(title,imgurl);
            }  
        } else {  
            Toast.makeText(mContext, "未安装", Toast.LENGTH_SHORT).show();  
        } 
	}
	
	private void sendSingleMessage(String title,String imgurl) throws Exception {  
		// 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        
        TextObject textObject = new TextObject();
        textObject.text = title;
        weiboMessage.mediaObject = textObject;
        
        if(!imgurl.equals("")) {
        	ImageObject imageObject = new ImageObject(); 
        	Bitmap imagebitmap=null;
        	if(!imgurl.equals("")){
        		InputStream imagestream = getImageStream(imgurl);
        		// A non-200 reply gives a null stream, which BitmapFactory decodes to a null
        		// bitmap.
        		imagebitmap=BitmapFactory.decodeStream(imagestream);
        		if (imagestream != null) imagestream.close();
        	} else {
        		imagebitmap=BitmapFactory.decodeResource(mContext.getResources(),
    					R.drawable.sharelogo);
        	}
        	
    		imageObject.setImageObject(imagebitmap); 
    		// When an image is given, it replaces the TextObject as the message's only media
    		// object, so the title is not sent in that case.
    		weiboMessage.mediaObject = imageObject;
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        mWeiboShareAPI.sendRequest((Activity) mContext, request);
    }
	
	 
   private void sendMultiMessage(String title,String imgurl) throws Exception { 	
       WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
       TextObject textObject = new TextObject();
       textObject.text = title;
       weiboMessage.textObject = textObject;
       
       if(!imgurl.equals("")) {
       	ImageObject imageObject = new ImageObject(); 
       	Bitmap imagebitmap=null;
       	if(!imgurl.equals("")){
       		InputStream imagestream = getImageStream(imgurl);
       		imagebitmap = BitmapFactory.decodeStream(imagestream);
       		if (imagestream != null) imagestream.close();
       	} else {
       		imagebitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.sharelogo);
       	}
        
   	    imageObject.setImageObject(imagebitmap); 
         	
        // Text and image go in separate slots of the multi-message, so both are sent.
        weiboMessage.imageObject = imageObject;
       }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest((Activity) mContext, request);
    }
	
	/**
	 * Returns the open body stream for a 200 reply and null otherwise. The connection is never
	 * disconnected here, and the caller closes only the stream.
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

}
