/*
 * Shows a two-button dialog-style screen that answers the repeating order alert. While open it
 * holds Constants.activityStart, which OrderService checks before opening another copy. OK and
 * Cancel both send message 1 to Constants.handDialog, clear the marker and close; Cancel also
 * starts OrderService. Back only clears the marker and closes.
 */
package com.velrovio.seller.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrovio.seller.R;
import com.velrovio.seller.server.OrderService;
import com.velrovio.seller.utiles.Constants;

public class ConfirmActivity extends Activity{
	private View  okBtn, cancelBtn;
	private TextView contentTv, titleTv;
	private OnDialogClickListener dialogClickListener;
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.confirm_dialog);
	        // OrderService opens this screen only while Constants.activityStart is null, so
	        // setting it here stops duplicate dialogs until a button or Back clears it.
	        Constants.activityStart = this;
	        initViews();  
	        initListeners();
	    }
	  private void initViews() {
	        initWindow();
	        titleTv = findViewById(R.id.title_name);
	        contentTv=findViewById(R.id.text_view);
	        okBtn = findViewById(R.id.btn_ok);
	        cancelBtn = findViewById(R.id.btn_cancel);
	        okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=1;
					// Constants.handDialog must already be set by OrderService. Message 1 there
					// stops the repeating alert timer and opens the app's launch screen.
					Constants.handDialog.sendMessage(msg);
					Constants.activityStart = null;
					ConfirmActivity.this.finish();
					Constants.activityStart = null;
					// Runs only if a listener was registered through setOnDialogClickListener.
					if(dialogClickListener != null){
						dialogClickListener.onOKClick();
					}
				}
			});
	    }
	    private void initWindow() {
	    	// Only the layout's own frame shows.
	    	this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
	                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    }
	 
	    private void initListeners() {
	    
	        cancelBtn.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=1;
					Constants.handDialog.sendMessage(msg);
					Constants.activityStart = null;
					// Unlike OK, Cancel also starts OrderService before closing.
					Intent intent = new Intent(ConfirmActivity.this,OrderService.class);
					startService(intent);
					ConfirmActivity.this.finish();
					if(dialogClickListener != null){
						dialogClickListener.onCancelClick();
					}
				}
			});
	    }
	    
	    public void setOnDialogClickListener(
				OnDialogClickListener clickListener) {
			dialogClickListener = clickListener;
		}
	    
	    public interface OnDialogClickListener {
	    	public void onOKClick();
	    	public void onCancelClick();
	    }
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        int repeatCount = event.getRepeatCount();
	        // The first Back press closes the screen and clears the marker. Held-key repeats go to
	        // default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
	        	// Back sends no message to handDialog. If the alert timer is running, its next
	        	// tick finds the marker null and opens this screen again.
	        	Constants.activityStart = null;
	        	finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	  
	  
}
