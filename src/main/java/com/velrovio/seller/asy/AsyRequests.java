/*
 * Runs one GET request off the UI thread and hands the reply text to a Refresh callback.
 * doInBackground passes url and mapParams to HttpisRequest.doGet. onPostExecute then calls
 * refresh.onRefresh with taskId and either the text or, for a blank reply, an empty string.
 * perform picks the executor, so callers start the task through it.
 */
package com.velrovio.seller.asy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

public class AsyRequests extends AsyncTask<Void, Void, String>{

	private String url;
	private Context context;
	private HashMap<String, String> hasparams;
	/**
	 * Both constructors overwrite this. It is the id passed back to onRefresh, so one callback can
	 * tell several requests apart.
	 */
	private int taskId = -1;
	private Refresh refresh;
	private boolean isShowDia = true; // 是否显示对话框，true：显示，默认显示对话框，false反之
	private boolean isShowErrorToast = true; // 默认显示错误信息的吐司
	private boolean isReturnErrorMsg = true; // 默认所有错误信息都返回给调用者
	private boolean ishttp = true;// 设置访问方式:true:http,false:https
	private List<NameValuePair> mapParams;
	
	/**
	 * This constructor leaves mapParams null unless setMapParams is called before the task runs,
	 * so doGet then receives null parameters.
	 */
	public AsyRequests(Context context,boolean isShowDia,boolean isShowErrorToast,boolean ishttp,boolean isReturnErrorMsg,Refresh refresh,String url,int taskId) {
		this.context = context;
		this.isShowDia = isShowDia;
		this.isShowErrorToast = isShowErrorToast;
		this.ishttp = ishttp;
		this.isReturnErrorMsg = isReturnErrorMsg;
		this.refresh = refresh;
		this.url = url;
		this.taskId = taskId;
	}
	
	public AsyRequests(Context context,boolean isShowDia,boolean isShowErrorToast,boolean ishttp,boolean isReturnErrorMsg,Refresh refresh,String url,int taskId,List<NameValuePair> mapParams) {
		this.context = context;
		this.isShowDia = isShowDia;
		this.isShowErrorToast = isShowErrorToast;
		this.ishttp = ishttp;
		this.isReturnErrorMsg = isReturnErrorMsg;
		this.refresh = refresh;
		this.url = url;
		this.taskId = taskId;
		this.mapParams = mapParams;
	}
	
	
	public boolean isShowDia() {
		return isShowDia;
	}


	public void setShowDia(boolean isShowDia) {
		this.isShowDia = isShowDia;
	}


	public boolean isShowErrorToast() {
		return isShowErrorToast;
	}


	public void setShowErrorToast(boolean isShowErrorToast) {
		this.isShowErrorToast = isShowErrorToast;
	}


	public boolean isReturnErrorMsg() {
		return isReturnErrorMsg;
	}


	public void setReturnErrorMsg(boolean isReturnErrorMsg) {
		this.isReturnErrorMsg = isReturnErrorMsg;
	}


	public boolean isIshttp() {
		return ishttp;
	}


	public void setIshttp(boolean ishttp) {
		this.ishttp = ishttp;
	}


	public List<NameValuePair> getMapParams() {
		return mapParams;
	}


	public void setMapParams(List<NameValuePair> mapParams) {
		this.mapParams = mapParams;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... result) {
		System.out.println("AsyRequest==="+mapParams);
		String re =  HttpisRequest.doGet(url,mapParams);
		System.out.println("111result="+re);
		return re;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A reply of exactly one space counts as empty, and both are reported as "". result must
		// be non-null here because equals is called on it.
		if(!result.equals(" ")&&!result.equals("")){
			if (null != refresh)
			{
				refresh.onRefresh(taskId, result);
			}
		}else{
			if (null != refresh)
			{
				refresh.onRefresh(taskId, "");
			}
		}
	}
	
	@SuppressLint("NewApi")
	public final AsyncTask<Void, Void, String> perform(){
			// A new pool is made for each call. With an unbounded queue it never grows past its 10
			// core threads, and allowCoreThreadTimeOut lets even those end after 10 idle seconds.
			ThreadPoolExecutor exec = new ThreadPoolExecutor(10, 128, 10,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			exec.allowCoreThreadTimeOut(true);
			// Before Honeycomb, execute() is used; from Honeycomb on, the task goes to the pool
			// above. An AsyncTask runs only once, so perform can be called only once per instance.
			return   (AndroidUtil.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) ? this.execute() : this.executeOnExecutor(exec);
		}
}
