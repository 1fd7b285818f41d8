/*
 * Polls a server for new orders and keeps alerting until a user answers. getPinkuan starts a timer
 * that calls method every 3 minutes. method signs the shop id and time and sends an AsyRequests
 * whose reply reaches onRefresh through Constants.refreshCon. A true retmsg starts a second timer
 * that plays a sound every 5 seconds and opens ConfirmActivity when Constants.activityStart is
 * null. A false retmsg, or message 1 on handler, stops that timer. The timers, player, context and
 * activity are static and so shared by every instance.
 */
package com.velrovio.seller.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.velrovio.seller.asy.AsyRequests;
import com.velrovio.seller.asy.Refresh;
import com.velrovio.seller.custom.ConfirmActivity;
import com.velrovio.seller.utiles.Constants;
import com.velrovio.seller.utiles.SharedPrefsUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService extends Service implements Refresh,ConfirmActivity.OnDialogClickListener{
	private static Refresh refresh;
	private static Timer timer=null;
	private static OrderService instance =  new OrderService();
	private static List<NameValuePair> mapParams;
	private static MediaPlayer player=null; 
	private static String signKey = "YOUR_SIGN_KEY";
	/**
	 * A non-null value means the sound and dialog loop is running; onRefresh checks this so it
	 * never starts a second loop.
	 */
	private static Timer timerPlay=null;
	private static Context context;
	private static ConfirmActivity condialog=null;
	private boolean flages=false;
	/**
	 * Set by getPinkuan. method reads preferences and builds the request with it, so getPinkuan
	 * must run before the first poll.
	 */
	private static Activity activity=null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() { 
		super.onCreate();
		context = getApplicationContext();  
		refresh = this;
		Constants.refreshCon = this;
		Constants.handDialog=handler;
	}
	
	public void onStart(Intent intent, int startId) { 
		super.onStart(intent, startId);
		// Repeated from onCreate so that a restart through startService, as ConfirmActivity's
		// Cancel does, points the shared refresh target and handler at this service again.
		context = getApplicationContext();  
		refresh = this;
		Constants.refreshCon = this;
		Constants.handDialog = handler;
	}
	
	/**
	 * Returns the static instance built when the class loads, not the service object the system
	 * starts.
	 */
	public synchronized OrderService getinstance(Context context){
		if(instance ==null) instance =  new OrderService();
		return instance;
	}
	
	public synchronized void getPinkuan(Activity activitys){
		String id = SharedPrefsUtil.getValue(Constants.serverCon, "id", "");
		Constants.handDialog=handler;
		System.out.println("name=="+id);
		activity=activitys;
		// With no stored id nothing is scheduled. Otherwise method runs at once and then every
		// 180000 ms, that is 3 minutes, on a daemon timer thread.
		if(id!=null&&!id.equals("")){
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					method();
				}
			}, 0, 180000);
		}
	}
	
	public synchronized void getPinkuanClose(){
		if(timer !=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	public void onRefresh(int taskId, Object... params) {
		String result=(String)params[0];
		System.out.println("请求返回=="+result);
		if(result==null||result.equals(""))return;
		// Drops the first and last characters before parsing; a 12-character reply keeps
		// characters 1 to 10. What is left must be a JSON array whose first element is a JSON
		// object string with a boolean retmsg. Otherwise the JSONException is printed and nothing
		// changes.
		result=result.substring(1,result.length());
		result=result.substring(0,result.length()-1);
		try {
			JSONArray arr = new JSONArray(result);
			JSONObject reply = new JSONObject(arr.getString(0));
			Constants.handDialog=handler;
			if(reply.getBoolean("retmsg")){
				if(timerPlay==null){
					timerPlay=new Timer(true);
					timerPlay.schedule(new TimerTask() {
						public void run() {
							// Each tick releases the previous player before making a new one, so
							// only one MediaPlayer is held at a time.
							if(player!=null)player.release();
							player=new MediaPlayer();  
							try {
								AssetFileDescriptor afd=context.getAssets().openFd("music/1.mp3");
								player.setLooping(false);  
								player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength()); 
								afd.close();
			                    player.prepare();  
			                    player.start(); 
			                    // ConfirmActivity sets activityStart while shown, so a new dialog
			                    // opens only when none is up, while the sound still plays every 5
			                    // seconds.
			                    if(Constants.activityStart == null){
			                    	System.out.println("在后台");
			                    	Intent intent = new Intent();
				        			intent.setClass(activity, ConfirmActivity.class); 
				        			// NEW_TASK is required because the activity is started from
				        			// outside an activity's task.
				        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				        					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				        			startActivity(intent);
			                    }else{
			                    	System.out.println("不在不在");
			                    }
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 0, 5*1000);
				}
			}else{
				// A false retmsg ends only the alert loop; the poll timer keeps running.
				if(timerPlay!=null){
					timerPlay.cancel();
					timerPlay.purge();
					timerPlay=null;
				}
				flages=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDoing(int taskId, Object... params) {
		
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 1 comes from ConfirmActivity's buttons. It ends the alert loop and brings up
			// the app's launch screen.
			if(msg.what==1){
				System.out.println("停止订单");
				if(timerPlay !=null){
					timerPlay.cancel();
					timerPlay.purge();
					timerPlay = null;
				}
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(intent); 
			}
		}
	};
	
	
	/**
	 * Sends sign = MD5 hex of "ShopGUID=<id>&time=<date>&key=<signKey>". The signed string must match
	 * the sent fields and their order, so change both together.
	 */
	public static void method() {
		  System.out.println("请求请求请求请求请求请求请求");
          // Gives 14 digits: year, month, day, hour, minute and second.
          SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyyMMddHHmmss");       
          String  date  =  sDateFormat.format(new   Date()); 
          StringBuffer buffer = new StringBuffer();
          String id =SharedPrefsUtil.getValue(activity, "id", "");
          String url=SharedPrefsUtil.getValue(activity, "url", "");
          mapParams=new ArrayList<NameValuePair>();
          mapParams.add(new BasicNameValuePair("ShopGUID",id));
		  buffer.append("ShopGUID="+id+"&");
		  buffer.append("time="+date+"&");
		  buffer.append("key="+signKey);
		  mapParams.add(new BasicNameValuePair("time",date));
		  mapParams.add(new BasicNameValuePair("sign", md5Hex(buffer.toString())));
		  String orderUrl=url+"GetIsOrder";
		  // The dialog, error toast and error-return flags are off. Task id 1 and
		  // Constants.refreshCon route the reply to onRefresh, so the service must have been
		  // created first.
		  AsyRequests asyRequest=new AsyRequests(activity,false,false,true,false,Constants.refreshCon,orderUrl,1,mapParams);
		  asyRequest.perform();
		  System.out.println("王朝王朝王朝王朝王朝王朝王朝");
	}
	
	private static String md5Hex(String prestr){
		 StringBuffer sb = new StringBuffer();
		 try {  
	            MessageDigest md = MessageDigest.getInstance("MD5");  
	            md.update(prestr.getBytes("utf8"));  
	            byte[] result = md.digest();  
	            for (int i = 0; i < result.length; i++) {  
	                int val = result[i] & 0xff;  
	                // OR-ing with 0xffffff00 forces an 8-digit hex string whose last two digits
	                // are the byte. For byte 0x0a this gives "ffffff0a", and substring(6) keeps
	                // "0a", so the leading zero is preserved.
	                int num = val | 0xffffff00;
	                sb.append(Integer.toHexString(num).substring(6));  
	            }  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } 
		return  sb.toString(); 
	}
	
	@Override
	public void onOKClick() {
		condialog = null;
	}

	@Override
	public void onCancelClick() {
	}
	
	/** 
	 * 判断程序是否在前台运行 
	 */  
	private boolean isRunningForeground(Context context) {  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    // Looks only at the top activity of the most recent task and compares its package with
	    // this app's package.
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
	    String currentPackageName = cn.getPackageName();  
	    if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {  
	        return true;  
	    }  
	    return false;  
	} 

}
