/*
 * Downloads the file named by the DOWNLO_ADDIALOG extra URL into the DownFile folder on external
 * storage and opens it with the package installer. onCreate opens an existing file with the same
 * name right away; otherwise it starts a background thread that runs DownFile. The worker reports
 * to handler with codes 0 (length known), 1 (progress), 2 (done), 3 (cancelled) and 4 (network
 * error). The Back key clears flage, which ends the copy loop, deletes the partial file and
 * finishes the activity.
 */
package com.velrovio.seller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrovio.seller.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends Activity {
	/**
	 * Intent extra key whose value is the download URL.
	 */
	public static String DOWNLO_ADDIALOG = "DownloadDialog";
	/*
	 * flage: 判断是否取消下载
	 * FileLength: 下载文件的长度
	 * connection: 网络连接对象
	 */
	private String Path = "";
	/**
	 * FileLength comes from getContentLength and is -1 when the server sends no length.
	 * DownedFileLength is the running byte count. The worker thread writes both fields, and
	 * handler reads them on the UI thread.
	 */
	private int FileLength;
	private int DownedFileLength = 0;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Condition of the copy loop, cleared by onKeyDown to stop the download.
	 */
	private boolean flage = true;
	private Thread thread;
	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dowload_dialog);
		/**
		 * 初始化控件
		 * **/
		progressBar = findViewById(R.id.progressBar);
		/**
		 * 初始化进行度显示
		 * **/
		progressText = findViewById(R.id.progressText);
		Intent in = getIntent();
		// The saved name is the text after the last '/'. For example, "host/a/app.apk" gives
		// "app.apk". With no '/', lastIndexOf returns -1 and the whole string is used.
		Path = in.getStringExtra(DOWNLO_ADDIALOG);
		int Index = 0;
		if (Path != null) {
			/**
			 * 查询分割线
			 * */
			Index = Path.lastIndexOf("/");
		}
		/**
		 * 确定第一次的下载文件路径及其文件名称
		 * **/
		String savePathString = Environment.getExternalStorageDirectory()
				+ "/DownFile/" + Path.substring(Index + 1);
		/**
		 * 判断该文件是否存在
		 * **/
		File file = new File(savePathString);
		System.out.println("==========" + file.exists());
		// An existing file is opened for install at once and nothing is downloaded.
		if (!file.exists()) {
			/**
			 * 建立后台线程下载文件
			 * */
			Thread thread = new Thread() {
				public void run() {
					try {
						DownFile(Path);
					} catch (Exception e) {
					}
				}
			};
			thread.start();
		} else {
			/**
			 * 打开文件
			 * */
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/DownFile/"
					+ Path.substring(Path.lastIndexOf("/") + 1))),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Created on the UI thread, so every view update from the download thread goes through these
	 * message codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressBar.setMax(FileLength);
					Log.i("文件长度----------->",
							progressBar.getMax() + "");
					break;
				case 1:
					progressBar.setProgress(DownedFileLength);
					// Long arithmetic keeps large sizes from overflowing int. For example,
					// 5,000,000 of 20,000,000 bytes gives 25%. The FileLength > 0 guard shows 0%
					// when the length is unknown (-1) or zero.
					int x = FileLength > 0 ? (int) (DownedFileLength * 100L / FileLength) : 0;
					progressText.setText("下载进度：" + x + "%");
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "下载完成",
							Toast.LENGTH_LONG).show();
					int Index = 0;
					if (Path != null) {
						/**
						 * 查询分割线
						 * */
						Index = Path.lastIndexOf("/");
					}
					String savePathString = Environment
							.getExternalStorageDirectory()
							+ "/DownFile/"
							+ Path.substring(Index + 1);
					File sdfile = new File(savePathString);
					
					// Marks the file executable through a shell command before launching the
					// installer; an IOException is only logged.
					String cmd = "chmod " + "+x" + " "+ sdfile.getPath();
					try {
						Runtime.getRuntime().exec(cmd);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/DownFile/"
							+ Path.substring(Path.lastIndexOf("/") + 1))),
							"application/vnd.android.package-archive");
					startActivity(intent);
					finish();
					break;
				case 3:
					int Indexs = 0;
					if (Path != null) {
						/**
						 * 查询分割线
						 * */
						Indexs = Path.lastIndexOf("/");
					}
					String savePathStrings = Environment
							.getExternalStorageDirectory()
							+ "/DownFile/"
							+ Path.substring(Indexs + 1);
					File file = new File(savePathStrings);
					if (file.exists()) {
						// Cancel path; onKeyDown has already called finish, so this case does not
						// call it.
						file.delete();
					}
					Toast.makeText(getApplicationContext(), "取消下载",
							Toast.LENGTH_LONG).show();
					break;
				case 4:
					int Indexss = 0;
					if (Path != null) {
						/**
						 * 查询分割线
						 * */
						Indexss = Path.lastIndexOf("/");
					}
					String savePathString2 = Environment
							.getExternalStorageDirectory()
							+ "/DownFile/"
							+ Path.substring(Indexss + 1);
					File file2 = new File(savePathString2);
					if (file2.exists()) {
						file2.delete();
					}
					Toast.makeText(getApplicationContext(), "网络错误",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	};

	/**
	 * Runs on the background thread. It opens the connection, makes sure the DownFile directory
	 * exists, then copies the stream in 1 KB chunks and sends one progress message per chunk.
	 */
	private void DownFile(String path) {
		URL url;
		try {
			url = new URL(path);
			connection = url.openConnection();
			if (connection.getReadTimeout() == 5) {
				Log.i("---------->", "当前网络有问题");
			}
			inputStream = connection.getInputStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure while connecting reports code 4, which deletes any file and closes the
			// dialog.
			handler.sendEmptyMessage(4);
			return;
		}
		int Index = 0;
		if (Path != null) {
			/**
			 * 查询分割线
			 * */
			Index = Path.lastIndexOf("/");
		}
		/**
		 * 判断是否有相应的目录
		 * */
		String saveDir = Environment.getExternalStorageDirectory()
				+ "/DownFile";
		File filedir = new File(saveDir);
		if (!filedir.exists()) {
			// mkdir creates only this last directory level under the external storage root.
			filedir.mkdir();
		}
		String savePathString;
		if (Path != null) {
			savePathString = Environment.getExternalStorageDirectory()
					+ "/DownFile/" + Path.substring(Index + 1);
		} else {
			savePathString = Environment.getExternalStorageDirectory()
					+ "/DownFile/" + "jiang.apk";
		}
		File file = new File(savePathString);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Message message = new Message();
		try {
			outputStream = new FileOutputStream(file);
			FileOutputStream fos;
			byte[] buffer = new byte[1024];
			int readlength;
			// Sent as code 0 so the progress bar maximum is set before progress messages arrive.
			FileLength = connection.getContentLength();
			message.what = 0;
			handler.sendMessage(message);
			fos = new FileOutputStream(file);
			while (flage) {
				if (inputStream != null) {
					readlength = inputStream.read(buffer);
					// Any read of more than 0 bytes loops again. End of stream (-1) falls through
					// to close the streams and send code 2.
					if (readlength > 0) {
						fos.write(buffer, 0, readlength);
						DownedFileLength += readlength;
						Message message1 = new Message();
						message1.what = 1;
						handler.sendMessage(message1);
						continue;
					}
				}
				outputStream.flush();
				outputStream.close();
				fos.close();
				inputStream.close();
				Message message2 = new Message();
				message2.what = 2;
				handler.sendMessage(message2);
				return;
			}
			// Reached only when flage became false between reads, so code 3 reports a
			// cancellation.
			outputStream.close();
			fos.close();
			inputStream.close();
			Message message3 = new Message();
			message3.what = 3;
			handler.sendMessage(message3);
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Message message5 = new Message();
			message5.what = 4;
			handler.sendMessage(message5);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys go to the default handling.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flage = false;
			int Index = 0;
			if (Path != null) {
				/**
				 * 查询分割线
				 * */
				Index = Path.lastIndexOf("/");
			}
			String savePathString = Environment.getExternalStorageDirectory()
					+ "/DownFile/" + Path.substring(Index + 1);
			File file = new File(savePathString);
			if (file.exists()) {
				file.delete();
			}
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
