/*
 * Reacts to DownloadManager broadcasts for the app's update download. When a download completes,
 * it checks the finished id against the one DownloadService saved in the "update" preferences and
 * looks up the file's local URI. It then stops DownloadService, clears the saved id and hands the
 * APK to the package installer before ending the app's process. When the download notification is
 * clicked, it opens WelcomeActivity unless a process of this package is already in the foreground.
 */
package melrarix.hyperplayer;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CompleteReceiver extends BroadcastReceiver {

    private DownloadManager mgr;
    private boolean enabled = true;

    /**
     * Walks the running processes looking for one whose name equals this package and whose
     * importance is foreground; a null list or no match yields false.
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                return false;
            }
            ActivityManager.RunningAppProcessInfo process = iterator.next();

            if ((process.processName.equals(packageName)) && (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
                return true;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {


        String action = intent.getAction();
        Log.d("CompleteReceiver", action);

        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Both ids default to -1, so an intent without the extra still equals a missing stored
            // id here; broadcasts for any other download id are ignored.
            long currendID = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sp = context.getSharedPreferences("update",
                    Context.MODE_PRIVATE);
            long myid = sp.getLong("download_id", -1);

            Log.d("CompleteReceiver", "my download id:" + myid + " current id:" + currendID);
            if (currendID == myid) {

                DownloadManager.Query quary = new DownloadManager.Query();
                quary.setFilterById(myid);
                mgr = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor query = mgr.query(quary);


                // An empty cursor means the manager has no row for the id, so the service is not
                // stopped, the id is not cleared and only a log line is written.
                if (query.moveToFirst()) {
                    context.stopService(new Intent(context, DownloadService.class));
                    // Removing the id before installing means a later completion broadcast for the
                    // same id no longer matches.
                    sp.edit().remove("download_id").commit();
                    int id = query
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileName = query.getString(id);
                    Log.d("CompleteReceiver", "my download query id:" + id + " file:" + fileName);

                    // A null local URI is treated as a failed download.
                    if (fileName == null) {
                        Toast.makeText(context,
                                "Failed to download!",
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Uri uri = Uri.parse((String) fileName);
                        // Only the path part of the stored URI is used, to check that the file is
                        // still on disk.
                        File file = new File(uri.getPath());

                        if (file.exists()) {

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is required because the activity is started from a receiver
                            // context rather than an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri2;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri2 = FileProvider.getUriForFile(context, "com.dorvalia.mytv.fileProvider",
                                        file);
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri2 = Uri.fromFile(file);
                            }
                            i.setDataAndType(uri2,
                                    "application/vnd.android.package-archive");
                            context.startActivity(i);
                            // Ends this app's own process right after the installer is launched,
                            // so nothing later in this method runs on that path.
                            android.os.Process.killProcess(android.os.Process.myPid());

                        } else {
                            Toast.makeText(context,
                                    "Failed to download!", Toast.LENGTH_LONG)
                                    .show();
                            Log.d("CompleteReceiver", "my download no file");
                        }
                    }
                } else {
                    Log.d("CompleteReceiver", "my download no find id");
                }
                query.close();
            }

            // Listening for DownloadManager.ACTION_NOTIFICATION_CLICKED
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {


            // Only opens the welcome screen when no process of this package is in the foreground,
            // so clicking the notification while the app is visible does nothing.
            if (this.isAppInForeground(context) == false) {
                Intent searchIntent = new Intent((context), WelcomeActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(searchIntent);
            }


        }

    }

}
