/*
 * Publishes the application instance as Constants.serverCon in Application.onCreate, which runs
 * before any activity starts.
 */
package com.velrovio.seller;

import android.app.Application;
import android.content.Context;

import com.velrovio.seller.utiles.Constants;

public class MyApplication extends Application {
    protected Context contexts;
    
	@Override
	public void onCreate() {
		super.onCreate();
		Constants.serverCon=this;
	}
}
