/*
 * When a broadcast carries the matching action, shows a long toast and clears notification 0;
 * other actions are ignored.
 */
package com.velrovio.seller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velrovio.seller.MainActivity;

public class BroadcastReceivers extends BroadcastReceiver{
	private final String MY_ACTION ="android.kxb.seller.receiver.broadcastreceiver.action.Message";  
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(MY_ACTION)){
			Toast.makeText(context, "收到消息", Toast.LENGTH_LONG).show();
             MainActivity.clearNotify(0);
		}
	}

	
}
