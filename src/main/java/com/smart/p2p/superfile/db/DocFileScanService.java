/*
 * Rebuilds the doc table from a scan of external storage each time the service is started. The
 * scan runs on AdIds.executor, and the scanning flag keeps repeated start commands from launching
 * overlapping scans. It passes the storage root and docExtensions to FileUtils.collectFiles to
 * fill a path list. It then submits one batch to the doc provider that first deletes all rows and
 * then inserts one row per path, and finally broadcasts a change action.
 */
package com.smart.p2p.superfile.db;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.smart.p2p.superfile.AdIds;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DocFileScanService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * True from the moment a scan is queued until its runnable finishes, whether the scan
	 * succeeded or failed.
	 */
	boolean scanning;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!scanning) {
			scanning = true;
			AdIds.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						List<String> docFiles = new ArrayList<String>();
						FileUtils.collectFiles(Environment.getExternalStorageDirectory()
								.getAbsoluteFile(), docFiles, FileExtensions.docExtensions);
						ContentResolver cr = getContentResolver();
						cr.delete(FileExtensions.docUri, null, null);
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
						operations.add(ContentProviderOperation.newDelete(
								FileExtensions.docUri).build());
						int docFileCount = docFiles.size();
						if (docFileCount > 0) {
							for (int i = 0; i < docFileCount; i++) {
								String docFilePath = docFiles.get(i);
								ContentValues values = new ContentValues();
								values.put("_data", docFilePath);
								// 3 = document, 4 = application package, 5 = archive
								int type;
								// Text extensions are checked first, then .apk, and everything
								// else from docExtensions falls to 5. For example, /x/a.zip gives
								// 5 and /x/b.apk gives 4.
								if (AppUtils.endsWithAny(docFilePath,
										FileExtensions.textExtensions))
									type = 3;
								else if (AppUtils.endsWithAny(docFilePath, ".apk"))
									type = 4;
								else {
									type = 5;
								}
								values.put("_type", type);
								operations.add(ContentProviderOperation
										.newInsert(FileExtensions.docUri).withValues(values)
										.build());
							}
						}
						cr.applyBatch("com.smart.p2p.superfile.doc", operations);
						sendBroadcast(new Intent("com.zwhd.fileexplorer.docchange.action"));
					} catch (Exception e) {
						// Any failure while collecting or writing skips the broadcast, but the
						// flag below is still cleared so a later start can rescan.
						e.printStackTrace();
					}
					scanning = false;
				}
			});
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
