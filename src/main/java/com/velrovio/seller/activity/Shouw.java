/*
 * Transparent fullscreen activity that reads message, URL and image extras and passes them to
 * Utile.shore. It publishes its handler in Utile.HADLE and finishes right away. A tap on the linea
 * layout, or a message with what 1 sent to the handler, also finishes it.
 */
package com.velrovio.seller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velrovio.seller.R;
import com.velrovio.seller.utiles.Utile;

public class Shouw extends Activity {
	public static final String SHOUW_MASSG="Shouw_Massg";
	public static final String SHOUW_URL="Shouw_url";
	public static final String SHOUW_IMAGE="Shouw_iamge";
	private String message="";
	private String url="";
	private String image="";
	private LinearLayout linea;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_transparent);
		Intent in=getIntent();
		message=in.getStringExtra(SHOUW_MASSG);
		url=in.getStringExtra(SHOUW_URL);
		image=in.getStringExtra(SHOUW_IMAGE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		// Exposed so other code can close this activity by sending a message with what 1.
		Utile.HADLE=handler;
		linea=findViewById(R.id.linea);
		linea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Utile.shore(this,message, url, image);
		finish();
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				finish();
			}
		};
		
	};
}
