/*
 * Downloads an APK from a URL into external storage as a .temp file, resuming a partial file with
 * an HTTP Range request, then renames it to .apk and opens the package installer. Create builds a
 * task whose progress and completion notifications go through DispatcherHandler. Update connects
 * progress to the dialog and completion to installation, then submits the task to the shared pool.
 * The expected total size is kept in the "Size" preferences under TotalSize and compared with the
 * temp file length to decide whether a download is complete. Update must run before the task
 * starts, because the task reads _context from this manager.
 */
package com.mellario.download.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mellario.download.Async.AsyncNoCompletedException;
import com.mellario.download.Async.AsyncProgressListener;
import com.mellario.download.Async.AsyncTask;
import com.mellario.download.Async.AsyncTaskListener;
import com.mellario.download.Async.AsyncTaskManger;
import com.mellario.download.Async.IAsyncResult;
import com.mellario.download.Async.IAsyncTask;
import com.mellario.download.ResultEventArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdateManger {
	
	static final String OK_FLAG = "OK";
	static final String PathFomat = "%s/%s%s";
	static final String ApkExtension = ".apk";
	static final String TempExtension = ".temp";
	static final String TotalSize = "TotalSize";

	Context _context;
	ProgressDialog _dialog;

	public AppUpdateTask Create(String url) {
		AppUpdateTask task = new AppUpdateTask(url);
		// The no-argument Handler binds to the looper of the thread calling Create, so listeners
		// run on that thread.
		task.setEventDispater(new DispatcherHandler<ResultEventArgs<IAsyncResult>>());
		task.setProgressDispater(new DispatcherHandler<Double>());
		return task;
	}

	public void Update(Context context, ProgressDialog dialog,
			AppUpdateTask task) {
		// Stored before BeginInvoke, because Invoke reads _context on a pool thread.
		_dialog = dialog;
		_context = context;
		task.AddProgressHandler(new AsyncProgressListener() {
			@Override
			public void Update(Object sender,Double progress) {
				_dialog.setProgress(progress.intValue());
			}
		});
		task.AddCompletedListener(new AsyncTaskListener() {

			@Override
			public void Update(Object sender, ResultEventArgs<IAsyncResult> args) {
				try {
					
					// Run calls End before notifying, so the view normally reports completion
					// here.
					Object result = AsyncTaskManger.getInstance().EndInvoke(
							args.getResult());
					// A null result means Invoke got no connection, a response other than 200 or
					// 206, or an exception.
					if (result == null) {
						Toast.makeText(_context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0633\ufffd\ufffd\ufffd", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} catch (AsyncNoCompletedException ex) {
					ex.printStackTrace();
				}
				// A cancelled download skips installation and keeps its .temp file for a later
				// resume.
				if (((IAsyncTask) sender).getIsCancel()) {
					Toast.makeText(_context, "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				} else {
					_dialog.cancel();
					// getDownLoadPath gives the base path, and the renamed download carries the
					// .apk suffix.
					InstallApk(_context, getDownLoadPath(task) + ApkExtension);
				}
			}
		});

		AsyncTaskManger.getInstance().BeginInvoke(task);
		_dialog.show();
	}

	String getDownLoadPath(AppUpdateTask task) {
		// The path is the external storage root, a slash, the URL's hashCode, then "install". For
		// example, root /sdcard and hash 12345 give /sdcard/12345install, and callers append .temp
		// or .apk.
		return String.format(PathFomat, Environment
				.getExternalStorageDirectory().getPath(), task.getAppUrl()
				.hashCode(), "install");
	}

	void InstallApk(Context context, String fileName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// The process ends right after the installer activity is started.
		System.exit(0);
	}
	
	/**
	 * Records whether the saved download is complete and how many bytes the temp file already
	 * holds.
	 */
	class ApkFile{
		
		boolean _isCompleted = false;
		long _currentSize = 0;
		
		public ApkFile(){
			
		}
		
		public boolean getIsCompleted(){
			return _isCompleted;
		}
		
		public void setIsCompleted(boolean completed){
			_isCompleted = completed;
		}
		
		public long getCurrentSize(){
			return _currentSize;
		}
		
		public void setCurrentSize(long size){
			_currentSize = size;
		}
		
	}
	
	public class AppUpdateTask extends AsyncTask {



		private RandomAccessFile _out;
		private String _appurl;
		private ApkFile _apkFile;
		private int _last = 0;

		public AppUpdateTask(String appurl) {
			_appurl = appurl;
			
			System.out.println("UpdateTask Create");
		}

		/**
		 * Renaming .temp to .apk marks the download finished; createOutStream later treats an
		 * existing .apk as complete.
		 */
		void Complete(AppUpdateTask task) {
			// 更新文件
			File fileOld = new File(getDownLoadPath(task) + TempExtension);
			File fileNew = new File(getDownLoadPath(task) + ApkExtension);
			fileOld.renameTo(fileNew);
		}
		RandomAccessFile createOutStream() {
			/*
			 * 文件存在，返回null
			 * 文件不存在则新建并返回out
			 */
			try {
				// 1.文件已经下载完成 返回 null
				// 2.文件不全
				File saveApk = new File(getDownLoadPath(this) + ApkExtension);
				// A null stream together with a completed ApkFile makes Invoke return OK without
				// reading the response.
				if(saveApk.exists()){
					_apkFile = new ApkFile();
					_apkFile.setIsCompleted(true);
					return null;
				}
				File saveTempApk = new File(getDownLoadPath(this) + TempExtension);
				// If the temp file's length equals the stored total, every byte arrived and only
				// the rename is pending; the default of -1 never matches. For example, total 5000
				// and temp length 5000 means complete, while temp length 3000 means a resume from
				// byte 3000.
				if (saveTempApk.exists()) {
					RandomAccessFile out = new RandomAccessFile(saveTempApk, "rw");
					_apkFile = new ApkFile();
					_apkFile.setCurrentSize(out.length());
					SharedPreferences preferences = _context.getSharedPreferences(
							"Size", 0);
					long size = preferences.getLong(TotalSize, -1);
					if (size == _apkFile.getCurrentSize()) {
						_apkFile.setIsCompleted(true);
					}
					System.out.println("Current:" + _apkFile.getCurrentSize()
							+ " Size:" + size);
					// This handle only measured the length; a fresh handle is opened below for
					// writing.
					out.close();
				} else {
					// For a brand-new download _apkFile stays null, which Invoke reads as no
					// resume.
					saveTempApk.createNewFile();
				}
				_out = new RandomAccessFile(saveTempApk, "rw");
				if(_out == null)
					System.out.println("Out is Null");
				return _out;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return _out;
		}

		/**
		 * Runs on a pool thread and returns OK_FLAG on success or when the file was already
		 * complete, otherwise null.
		 */
		@Override
		public Object Invoke() {
			String result = null;
			HttpURLConnection http = getHttp(_appurl);

			if (http != null) {
				try {

					RandomAccessFile out = createOutStream();
					if(_apkFile != null ){							
						if(_apkFile.getIsCompleted())
						{
							if (out != null)
								out.close();
							Complete(this);
							System.out.println("rename temp");
							return OK_FLAG;
						}
						
						http.setRequestMethod("GET");
						// Requests only the bytes after those already saved, e.g. "bytes=3000-"
						// for a 3000-byte temp file.
						http.setRequestProperty("RANGE", "bytes=" + _apkFile.getCurrentSize() + "-");
						System.out.println(http.getRequestProperty("RANGE"));
					}
					int code = http.getResponseCode();
					// 206 is a partial reply to the range request, and 200 is a full body.
					if (code == 200 || code == 206) {
						int currentSize = 0;
						int size = http.getContentLength();
						InputStream in = http.getInputStream();
						if (_apkFile != null && _apkFile.getIsCompleted() && out == null) {
							in.close();
							System.out.println("Apk is OK");
							return OK_FLAG;
						}

						SharedPreferences preferences = _context
								.getSharedPreferences("Size", 0);
						// For a fresh download, or when the server sent the full body, the
						// reported length is saved as the total and writing starts at offset 0
						// with a count of 0.
						if (_apkFile == null || code != 206) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong(TotalSize, size);
							editor.commit();
						} else {
							// On 206 the content length covers only the remainder, so the stored
							// total and the saved byte count are used instead, and writing
							// continues at the end of the file.
							size = (int) preferences.getLong(TotalSize, -1);
							currentSize = (int) _apkFile.getCurrentSize();
							out.seek(_apkFile.getCurrentSize());
						}

						Log.i("Update", "Size:" + size);
						DownLoad(in, out, currentSize, size);
						in.close();
						out.close();
						// On cancel the file keeps its .temp name so a later run can resume it.
						if (!getIsCancel())
							Complete(this);

						result = OK_FLAG;
					} else
						Log.i("Update", "Http faild");
				} catch (Exception ex) {
					ex.printStackTrace();
					// The output is closed on failure; a close error is ignored, so the original
					// failure is the one printed.
					try {
						if (_out != null)
							_out.close();
					} catch (IOException e) {
					}
				} finally {
					// The connection is released on every path, including the early returns.
					http.disconnect();
				}
			}
			return result;
		}

		public String getAppUrl() {
			return _appurl;
		}

		/**
		 * Copies the stream in 4 KB chunks and reports progress only when the whole percentage
		 * changes. For example, size 10000 and current 2500 give 25.
		 */
		void DownLoad(InputStream in, RandomAccessFile out, int currentSize,
				int size) throws IOException {
			byte[] buff = new byte[1024 * 4];
			int bufflen;
			int current = currentSize;
			try {
				while ((bufflen = in.read(buff)) > 0) {
					// Cancellation is checked after each read, so the chunk just read is not
					// written.
					if (getIsCancel())
						break;
					out.write(buff, 0, bufflen);
					current += bufflen;
					double rate = (double) current / size;
					// _last is a field, so the last reported percentage persists between calls.
					if (_last != (int)(rate * 100)) {
						_last = (int)(100 * rate);
						reportProgress((double)_last);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}

		}

		/**
		 * Returns an unconnected connection, or null if the URL is malformed or opening fails; the
		 * request goes out when getResponseCode is first called.
		 */
		HttpURLConnection getHttp(String url) {
			try {
				URL http = new URL(url);
				try {
					return (HttpURLConnection) http.openConnection();
				} catch (IOException ex) {
					System.out.println("HttpURLConnection");
					ex.printStackTrace();
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
			return null;
		}

	}

}
