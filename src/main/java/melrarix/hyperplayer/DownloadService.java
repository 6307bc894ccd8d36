/*
 * Downloads an update APK through the system DownloadManager. onStartCommand builds the target
 * file name and folder from the intent's version name and URL. startDownload then enqueues the
 * request and saves the returned id under "download_id" in the "update" preferences, where
 * CompleteReceiver later matches and clears it. A failure while enqueueing shows a toast and stops
 * the service.
 */
package melrarix.hyperplayer;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dorvalia.mytv.R;

import java.io.File;

public class DownloadService extends Service {

    private DownloadManager downloadManager;//系统下载类
    private String filePath = "";
    private String downloadUrl = "";
    String fileName = "";

    //文件下载
    private void startDownload() {
        try {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationUri(Uri.fromFile(new File(filePath)));
            request.setVisibleInDownloadsUi(true);

            long downloadId = downloadManager.enqueue(request);

            SharedPreferences sPre = getSharedPreferences("update",
                    Context.MODE_PRIVATE);
            // commit writes the id before returning; CompleteReceiver reads this key to recognize
            // the finished download.
            sPre.edit().putLong("download_id", downloadId).commit();
            Log.d("CompleteReceiver", "set my download id:" + downloadId);

        } catch (Exception e) {
            // Any exception while building or enqueueing the request lands here; the message is
            // shown through ErrorToastTask and the service stops itself.
            new ErrorToastTask().execute(new String[]{"Failed to download"});
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only intents carrying a version name start a download; a null intent or one without
            // it leaves the service running under START_STICKY.
            if (intent.getStringExtra("curVersionName") != null) {
                String curVsionName = intent.getStringExtra("curVersionName");


                // For version "2.1" the file name is the app_folder string followed by "_2.1.apk".
                String apkFileName = getString(R.string.app_folder) + "_" + curVsionName + ".apk";
                fileName = apkFileName;

                downloadUrl = intent.getStringExtra("downUrl");

                String pp = DeviceUtil.mytvPath + "Update/";

                File folder = new File(pp);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                filePath = pp + apkFileName;

                startDownload();

                // REDELIVER_INTENT asks the system to restart the service with this same intent if
                // its process is killed, which runs onStartCommand and enqueues the download
                // again.
                return Service.START_REDELIVER_INTENT;
            }


        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }


    /**
     * Passes the message through doInBackground unchanged so that onPostExecute, which runs on the
     * main thread, can show it as a centered toast.
     */
    private class ErrorToastTask extends AsyncTask {
        String message;

        protected String storeMessage(String... arg) {
            this.message = arg[0];
            return this.message;
        }

        protected void showToast(String msg) {
            ToastUtils.showCenterToast(getApplicationContext(), msg, 0);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return storeMessage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            showToast((String) result);

        }
    }

}
