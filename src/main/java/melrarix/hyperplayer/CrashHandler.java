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

/**
 * Process-wide uncaught-exception handler that closes the native device and writes a crash log.
 * init() must run first, because it sets the context used by the other steps.
 */
public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private Map<String, String> extraInfo = new HashMap<String, String>();
  private Thread.UncaughtExceptionHandler defaultHandler;
  private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
  private Context context;
  private static CrashHandler instance;
  
  private CrashHandler() {}
  
  // Called with the path of each written log; does nothing.
  private void logUnused(String paramString) {}
  
  public static CrashHandler getInstance()
  {
    // Lazy singleton with no locking.
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }
  
  private boolean handleException(Throwable paramThrowable)
  {
    if (paramThrowable == null) {
      return false;
    }
    // Releases the native device before anything else, so this happens even if logging then fails.
    Native.close_device();
    collectDeviceInfo(context);
    saveCrashLog(paramThrowable);
    return true;
  }
  
  private String getCrashDir()
  {
    StringBuilder localStringBuilder;
    // Uses mytvPath when it is set and non-empty; otherwise uses <filesDir>/<app_folder>. Either
    // way "/crashlog/" is appended.
    if ((DeviceUtil.mytvPath != null) && (DeviceUtil.mytvPath.length() > 0)) {
      localStringBuilder = new StringBuilder().append(DeviceUtil.mytvPath);
    } else {
      localStringBuilder = new StringBuilder().append(context.getFilesDir().getAbsolutePath()).append("/").append(context.getString(R.string.app_folder));
    }
    return localStringBuilder + "/crashlog/";
  }
  
  private String saveCrashLog(Throwable paramThrowable)
  {
    StringBuffer localStringBuffer1 = new StringBuffer();
    Iterator<Map.Entry<String, String>> localIterator = extraInfo.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry<String, String> localEntry = localIterator.next();
      String str2 = localEntry.getKey();
      String str3 = localEntry.getValue();
      localStringBuffer1.append(str2 + "=" + str3 + "\n");
    }
    StringWriter localStringWriter = new StringWriter();
    PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
    // Prints the throwable and then each cause in turn. printStackTrace already includes causes,
    // so they appear more than once.
    do
    {
      paramThrowable.printStackTrace(localPrintWriter);
      paramThrowable = paramThrowable.getCause();
    } while (paramThrowable != null);
    localPrintWriter.close();
    String str1 = localStringWriter.toString();
    StringBuffer localStringBuffer2 = localStringBuffer1.append(str1);
    try
    {
      long l = System.currentTimeMillis();
      // The millisecond suffix keeps names unique within the same second.
      String fileName = "crash-" + dateFormat.format(new Date()) + "-" + l + ".log";
      String dirPath = getCrashDir();
      File localFile = new File(dirPath);
      if (!localFile.exists()) {
        localFile.mkdirs();
      }
      localFile = new File(dirPath + fileName);
      if (!localFile.exists()) {
        localFile.createNewFile();
      }
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      localFileOutputStream.write(localStringBuffer2.toString().getBytes());
      logUnused(dirPath + fileName);
      localFileOutputStream.close();
      return fileName;
    }
    catch (Exception localException)
    {
      // A write failure is only logged and null is returned; the crash handling carries on.
      Log.e("CrashHandler", "an error occured while writing file...", localException);
    }
    return null;
  }
  
  public void init(Context paramContext)
  {
    context = paramContext;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }
  
  public void collectDeviceInfo(Context paramContext)
  {
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      // Flag 1 is GET_ACTIVITIES.
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramContext.getPackageName(), 1);
      if (localPackageInfo != null)
      {
        String str = localPackageInfo.versionName == null ? "null" : localPackageInfo.versionName;
        int i = localPackageInfo.versionCode;
        extraInfo.put("versionName", str);
        extraInfo.put("versionCode", i + "");
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      Log.e("CrashHandler", "an error occured when collect package info", localNameNotFoundException);
    }
    Field[] localFields = Build.class.getDeclaredFields();
    // Adds every static field of Build as name=value. A field whose value is null throws inside
    // the loop, is logged and is skipped.
    for (Field localField : localFields) {
      try
      {
        localField.setAccessible(true);
        extraInfo.put(localField.getName(), localField.get(null).toString());
        Log.d("CrashHandler", localField.getName() + " : " + localField.get(null));
      }
      catch (Exception localException)
      {
        Log.e("CrashHandler", "an error occured when collect crash info", localException);
      }
    }
  }
  
  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    // Once handled, the process is always killed. The previous default handler runs only when the
    // throwable is null.
    if ((!handleException(paramThrowable)) && (defaultHandler != null))
    {
      defaultHandler.uncaughtException(paramThread, paramThrowable);
    }
    else
    {
      Process.killProcess(Process.myPid());
      System.exit(1);
    }
  }
}
