/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it closes the native
 * device, gathers the app version and the Build fields into a map, and writes them with the stack
 * trace to a timestamped log file. init must be called first, because both the info collection and
 * the log directory need the stored Context. After a handled crash the process is killed. The
 * previously installed handler is used only for a null throwable.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.dorvalia.mytv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * Key/value pairs written at the top of each report. Because this is a HashMap the lines appear
   * in no fixed order, and repeated collection overwrites the same keys.
   */
  private Map<String, String> extraInfo = new HashMap<String, String>();
  private Thread.UncaughtExceptionHandler defaultHandler;
  private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
  private Context context;
  private static CrashHandler instance;
  
  private CrashHandler() {}
  
  // Called with the path of each written log; does nothing.
  private void logUnused(String path) {}
  
  /**
   * Creates the single shared instance on the first call.
   */
  public static CrashHandler getInstance()
  {
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }
  
  /**
   * Returns false only for a null throwable. Otherwise it closes the native device, collects info
   * and writes the log, and reports true even if the write failed.
   */
  private boolean handleException(Throwable throwable)
  {
    if (throwable == null) {
      return false;
    }
    Native.close_device();
    collectDeviceInfo(context);
    saveCrashLog(throwable);
    return true;
  }
  
  private String getCrashDir()
  {
    StringBuilder dir;
    // Uses DeviceUtil.mytvPath as-is when it is set and non-empty. Otherwise it uses the app's
    // internal files directory plus the app_folder string. Either way "/crashlog/" is appended.
    if ((DeviceUtil.mytvPath != null) && (DeviceUtil.mytvPath.length() > 0)) {
      dir = new StringBuilder().append(DeviceUtil.mytvPath);
    } else {
      dir = new StringBuilder().append(context.getFilesDir().getAbsolutePath()).append("/").append(context.getString(R.string.app_folder));
    }
    return dir + "/crashlog/";
  }
  
  private String saveCrashLog(Throwable throwable)
  {
    StringBuffer report = new StringBuffer();
    Iterator<Map.Entry<String, String>> entries = extraInfo.entrySet().iterator();
    while (entries.hasNext())
    {
      Map.Entry<String, String> entry = entries.next();
      String key = entry.getKey();
      String value = entry.getValue();
      report.append(key + "=" + value + "\n");
    }
    StringWriter stackTrace = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stackTrace);
    // Prints the throwable, then each cause in turn, until getCause() returns null.
    do
    {
      throwable.printStackTrace(printWriter);
      throwable = throwable.getCause();
    } while (throwable != null);
    printWriter.close();
    report.append(stackTrace.toString());
    try
    {
      long time = System.currentTimeMillis();
      // The name is "crash-" plus the formatted local time and the epoch milliseconds, so two
      // crashes within the same second still get distinct files.
      String fileName = "crash-" + dateFormat.format(new Date()) + "-" + time + ".log";
      String dirPath = getCrashDir();
      File file = new File(dirPath);
      // Creates the crash directory and any missing parents before creating the file.
      if (!file.exists()) {
        file.mkdirs();
      }
      file = new File(dirPath + fileName);
      if (!file.exists()) {
        file.createNewFile();
      }
      FileOutputStream out = new FileOutputStream(file);
      // getBytes() encodes the report with the platform default charset.
      out.write(report.toString().getBytes());
      logUnused(dirPath + fileName);
      out.close();
      return fileName;
    }
    catch (Exception e)
    {
      // Any failure while writing is logged, and null is returned instead of the file name.
      Log.e("CrashHandler", "an error occured while writing file...", e);
    }
    return null;
  }
  
  public void init(Context context)
  {
    this.context = context;
    // The previous handler is kept so that uncaughtException can pass a null throwable on to it.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }
  
  public void collectDeviceInfo(Context context)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (packageInfo != null)
      {
        String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        extraInfo.put("versionName", versionName);
        extraInfo.put("versionCode", versionCode + "");
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e("CrashHandler", "an error occured when collect package info", e);
    }
    // Reads every field declared on Build through reflection. A field that throws, such as one
    // holding null whose toString fails, is logged and skipped, so the remaining fields are still
    // recorded.
    Field[] fields = Build.class.getDeclaredFields();
    for (Field field : fields) {
      try
      {
        field.setAccessible(true);
        extraInfo.put(field.getName(), field.get(null).toString());
        Log.d("CrashHandler", field.getName() + " : " + field.get(null));
      }
      catch (Exception e)
      {
        Log.e("CrashHandler", "an error occured when collect crash info", e);
      }
    }
  }
  
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // Delegates only when handling was declined and a previous handler exists. In every other
    // case, including a null throwable with no previous handler, the process is killed and exits
    // with status 1.
    if ((!handleException(throwable)) && (defaultHandler != null))
    {
      defaultHandler.uncaughtException(thread, throwable);
    }
    else
    {
      Process.killProcess(Process.myPid());
      System.exit(1);
    }
  }
}
