/*
 * Starts the Cordova web app: on KitKat and later it goes fullscreen with a translucent status
 * bar, then it initializes the Baidu map SDK and JPush and loads the launch URL. It then caches
 * the notification manager that the static clearNotify and clearAllNotify helpers use. It starts
 * OrderService and, when a non-empty "id" preference is saved, calls getPinkuan on a new
 * OrderService instance. onResume and onPause pass lifecycle events to JPush.
 */
package com.velrovio.seller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.velrovio.seller.server.OrderService;
import com.velrovio.seller.utiles.SharedPrefsUtil;

import org.apache.cordova.CordovaActivity;

/***
 * @function 程序的入口，也是cordova的默认的启动程序             
 */
public class MainActivity extends CordovaActivity
{
	/**
	 * Assigned only in initService during onCreate, so the static helpers below need this activity
	 * to have been created first.
	 */
	public static NotificationManager	mNotificationManager;
	
	 @Override
    public void onCreate(Bundle savedInstanceState)
     {
       super.onCreate(savedInstanceState);
       int sdkVersion=Build.VERSION.SDK_INT;
       // Window flags are applied only from API 19 on, the first level that has
       // FLAG_TRANSLUCENT_STATUS.
       if(sdkVersion>=Build.VERSION_CODES.KITKAT){requestWindowFeature(Window.FEATURE_NO_TITLE);getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
               WindowManager.LayoutParams.FLAG_FULLSCREEN); 
               getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );   
               
       }
       SDKInitializer.initialize(getApplicationContext()); 
       JPushInterface.setDebugMode(true); 	//设置极光推送调试模式
       JPushInterface.init(this);     		//初始化极光推送
       
       System.out.println("=====version=="+sdkVersion);
       super.init();
       /*
         * 用于启动应用程序
         */
        super.loadUrl(launchUrl);
        initService();
        
        
        Intent serviceIntent = new Intent(this, OrderService.class);
        startService(serviceIntent);
        // The default "" means a missing key and an empty stored value both skip getPinkuan.
        String id=SharedPrefsUtil.getValue(getApplicationContext(), "id", "");
        OrderService orderService=new OrderService();
    	if(id!=null&&id.equals("")==false){
    		    System.out.println("进入进入进入进入进入");
    			orderService.getPinkuan(this);
    	 }
    }
    
    
    private void initService()
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
	}
    /**取消通知*/
	public static void clearNotify(int notifyId)
	{	
			mNotificationManager.cancel(notifyId);	
	}

	/**清空所有通知*/
	public static void clearAllNotify()
	{
		mNotificationManager.cancelAll();
	}
	/**
	 * Builds an activity PendingIntent around an empty Intent with fixed request code 1, passing
	 * the caller's flags through unchanged.
	 */
	public static PendingIntent getDefalutIntent(int flags,Context c) 
	{
		return PendingIntent.getActivity(c, 1, new Intent(), flags);
	}  
	
	
	 @Override
		protected void onResume() 
		{

			super.onResume();
			JPushInterface.onResume(this);
		}
		
		
		@Override
		protected void onPause() 
		{
			super.onPause();
			JPushInterface.onPause(this);
		}
}
