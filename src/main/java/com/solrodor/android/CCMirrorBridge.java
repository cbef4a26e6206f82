/*
 * Static bridge through which the game side, whose replies go out through
 * CCMirrorActivity.SendMessageToUnity, reaches Android features. InitApplication and InitActivity
 * store the application context and the activity in static fields that nearly every other method
 * reads. Some methods return a fallback when those fields are null and others dereference them
 * directly, so both init calls must come first. Work that must run on the activity is either
 * posted to CCMirrorActivity as numbered messages through DoActiveSendMessage or wrapped in
 * runOnUiThread. The other methods query memory, disk, package, locale and network data, schedule
 * and cancel local notifications as AlarmManager broadcasts to CCNotificationReceiver, and copy
 * images and videos into shared storage.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CCMirrorBridge {
    /**
     * Set by InitActivity and cast to CCMirrorActivity in several places, so the registered
     * activity must be of that type.
     */
    protected static Activity mActivity;
    /**
     * Set by InitApplication; methods such as GetTempDirectory and GetMemoryStatus use it without
     * a null check.
     */
    protected static Context mAppContext;
    /**
     * Action shared by the scheduling and cancelling intents; both must use the same value or
     * cancel will not find the alarm.
     */
    protected static String NOTIFICATION_ACTION = "com.solrodor.android.notification";
    public static int mCurrentApiVersion;
    /**
     * When true, DebugWait adds a 5 second pause to InitApplication and Exit.
     */
    public static boolean mIsDebug = false;

    public static Context GetAppContext() {
        return mAppContext;
    }

    public static Activity GetActivity() {
        return mActivity;
    }


    /**
     * Posts a message id to the activity's own handler; when no activity is registered the message
     * is silently dropped.
     */
    public static void DoActiveSendMessage(final int msgId) {
        if (mActivity != null) {
            ((CCMirrorActivity)mActivity).SendActivityMessage(msgId);
        }
    }

    /**
     * Same as the one-argument form, with an attachment that the activity's handler receives
     * alongside the id.
     */
    public static void DoActiveSendMessage(final int msgId, final Object attachment) {
        if (mActivity != null) {
            ((CCMirrorActivity)mActivity).SendActivityMessage(msgId, attachment);
        }
    }

    public static void InitApplication(Context appCtx) {
        // The debug pause runs before the context is stored, so nothing here can use mAppContext
        // during the wait.
        DebugWait();
        mAppContext = appCtx;
    }

    public static void InitActivity(Activity actCtx) {
        mActivity = actCtx;
        // Cached for GetMemoryStatus; until this runs the value stays 0, which sends that method
        // down its pre-Jelly Bean branch.
        mCurrentApiVersion = Build.VERSION.SDK_INT;
        Log.i("CCMirrorBridge", "curApiVersion=" + mCurrentApiVersion);
    }
    
    static public String GetTempDirectory() {
        return mAppContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Shows a modal info dialog on the UI thread; with no activity it does nothing.
     */
    public static void MessageWnd(String content, String title) {
        if (mActivity == null) {
            return;
        }
        final String strTitle = new String(title);
        final String strMsg = new String(content);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog cannot be cancelled, so its only exit is the button, which calls
                // CCMirrorUtil.RestartApp with the application context.
                new AlertDialog.Builder(mActivity).setTitle(strTitle).setMessage(strMsg)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CCMirrorUtil.RestartApp(GetAppContext());
                            }
                        }).setCancelable(false).show();
            }
        });
    }
    
    /**
     * Shows a toast as "[title]content", for example title "Net" and content "lost" gives
     * "[Net]lost"; isLong picks the long or short duration.
     */
    public static void MessageBox(String content, String title, boolean isLong) {
        final String tip = new String(title);
        final String info = new String(content);
        final String msg = "[" + tip + "]" + info;
        if (isLong) {
            new Thread() {
                @Override
                public void run() {
                    // Each call starts a new thread with its own Looper so the toast can be made
                    // off the UI thread; Looper.loop keeps that thread running to service the
                    // toast's queue.
                    Looper.prepare();
                    Toast.makeText(mAppContext, msg, Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
    }
    
    /**
     * Nothing is handled here; the press is forwarded to the activity's message handler.
     */
    public static void onBackPressed() {
        // back pressed
        DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_BACKPRESSED);
    }
    
    public static void DebugWait() {
        if (mIsDebug) {
            try {
                // Interruptions are swallowed, so the pause may end early without notice.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Logs, waits in debug mode, then ends the VM with status 0 and asks the OS to kill this pid.
     */
    public static void Exit() {
        Log.i("CCMirrorBridge", "exit=0");
        DebugWait();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public static String GetUUID() {
        // Each call returns a new random 36-character UUID string.
        return UUID.randomUUID().toString();
    }
    
    public static void ReportUserData(String password, String data) {
        // Both arguments are handed unchanged to the CCSDKExchange singleton.
        CCSDKExchange.getInstance().ReportUserData(password, data);
    }
    
    public static String GetPfTitle() {
        return CCSDKExchange.getInstance().GetStrNamePf();
    }
    
    /**
     * Returns four integer megabyte values as "javaHeap,availMem,threshold,nativePss"; each double
     * is truncated by the int cast.
     */
    static public String GetMemoryStatus() {
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();             
        am.getMemoryInfo(mi);
        // Bytes to megabytes, for example 1,073,741,824 bytes gives 1024.0, printed as 1024.
        double availMem = mi.availMem / (1024.0 * 1024);
        double thresMem = mi.threshold / (1024.0 * 1024);
        // One-element array because getProcessMemoryInfo takes an array of pids; if no process
        // matches below, the pid stays 0.
        int [] processIds = new int[1];
        
        double javaHeap = 0;
        if (mCurrentApiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            FileReader fileReader;
            BufferedReader bufferedReader;
            try {
                fileReader = new FileReader("/proc/meminfo");
                bufferedReader = new BufferedReader(fileReader, 8192);
                String content = bufferedReader.readLine();
                bufferedReader.close();
                fileReader.close();
                // Parses the number between ':' and 'k' on the first meminfo line, for example
                // "MemTotal:  2048000 kB" gives "2048000", and 2048000 / 1024.0 = 2000.0 MB.
                javaHeap = (float) (Integer.parseInt(content.substring(content.indexOf(':') + 1, content.indexOf('k')).trim()) / 1024.0);
            } catch (IOException e) {
            }
            
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : processList) {
                // Finds this app's pid by comparing process names with the package name, ignoring
                // case.
                if (procInfo.processName.compareToIgnoreCase(mAppContext.getPackageName()) == 0) {
                    processIds[0] = procInfo.pid;
                    break;
                }
            }        
        } else {
            // On newer APIs the first field is the device's total memory from MemoryInfo rather
            // than the meminfo file.
            javaHeap = mi.totalMem / (1024.0 * 1024);
            ActivityManager.RunningAppProcessInfo appInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appInfo);         
            processIds[0] = appInfo.pid;
        }
        
        Debug.MemoryInfo memInfo = am.getProcessMemoryInfo(processIds)[0];
        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes.
        double nativeHeap =  memInfo.getTotalPss() / 1024.0;
 
        return String.format("%d,%d,%d,%d", (int)javaHeap, (int)availMem, (int)thresMem, (int)nativeHeap);
    }
    
    static public String GetDiskSpaceFreeSize(String dir) {
        try {
            StatFs fs = new StatFs(dir);
            // Integer division truncates, for example 5,368,709,120 available bytes gives "5120";
            // any Throwable, such as a bad path, gives an empty string.
            return String.format("%d", fs.getAvailableBytes() / (1024 * 1024));
        } catch (Throwable t) {
            return "";
        }
    }
    
    static public String GetDeviceInfo() {
        String model = CCMirrorUtil.GetDeviceModel();
        String brand = CCMirrorUtil.GetDeviceBrand();
        String manufacturer = CCMirrorUtil.GetDeviceManufacturer();
        // the model is only reported when brand and manufacturer are known too
        String device = "";
        if (manufacturer != null && brand != null && model != null) {
            device = model;
        }
        // With model "X1", brand "B" and manufacturer "M" the result is "X1|,B|,M"; a null brand
        // or manufacturer prints as "null" and leaves the model empty.
        return String.format("%s|,%s|,%s", device, brand, manufacturer);
    }
    
	/**
	 * The WebView methods delegate to the CCWebViewUtil singleton and keep no state of their own
	 * here.
	 */
	static public void WebViewDestroy() {
		CCWebViewUtil.getInstance().destroyWebView();
	}
	
	static public void WebViewCreate() {
		// Both creation arguments are passed as null.
		CCWebViewUtil.getInstance().createWebView(null, null);
	}
	
	static public void WebViewSetVisibility(boolean visible) {
		CCWebViewUtil.getInstance().setWebViewVisibility(visible);
	}
	
	static public void WebViewSetMargins(int left, int top, int right, int bottom) {
		CCWebViewUtil.getInstance().setWebViewMargins(left, top, right, bottom);
	}
	
	static public void WebViewLoadUrl(String url) {
		CCWebViewUtil.getInstance().loadUrl(url);
	}
	
	/**
	 * Runs the notch fit directly on mActivity; callers on other threads use OnNotchFit, which
	 * posts through the activity's handler instead.
	 */
	static public void NotchFit(String nsType) {
		NotchScreenType type;
		try {
            // valueOf throws for an unknown or null name, and either failure falls back to
            // FULL_SCREEN, so "foo" is fitted as FULL_SCREEN.
            type = NotchScreenType.valueOf(nsType);
        } catch (Exception eio) {
        	type = NotchScreenType.FULL_SCREEN;
        }
		Log.i("CCMirrorBridge", "NotchScreenType=" + type.name());
        // The callback sends "OnNotchFit" to the game with the enabled flag, notch width, notch
        // height and manufacturer, all as strings.
        NotchFit.fit(mActivity, type, new OnNotchCallBack() {
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				//提供Notch相关属性信息
				CCMirrorActivity.SendMessageToUnity("OnNotchFit", Boolean.toString(notchProperty.isNotchEnable())
						, Integer.toString(notchProperty.getNotchWidth()), Integer.toString(notchProperty.getNotchHeight())
						, notchProperty.getManufacturer());
			}
		});
        ((CCMirrorActivity)GetActivity()).setViewSystemUiVisibility();
	}
	
	static public void NotchFitUnUse() {
        NotchFit.fitUnUse(mActivity);
	}
	
	static public void OnNotchFit(String nsType) {
		// notch fit
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT, nsType);
	}
	
	static public void OnNotchFitUnUse() {
		// notch fit unused
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_NOTCHFIT_UNUSE);
	}
	
	/**
	 * Without an activity, returns a fixed string instead of asking CCNetUtil.
	 */
	static public String GetMacAddress() {
		if (mActivity != null) {
			return CCNetUtil.GetMacAddress(mActivity);
		}
        return "02:00:00:00:00:00";
	}
	
	static public int GetNetworkState() {
		if (mActivity != null) {
			return CCNetUtil.GetNetworkState(mActivity);
		}
		// NETWORK_NONE is returned when no activity is attached yet.
		return CCNetUtil.NETWORK_NONE;
	}
	
	/**
	 * The int is autoboxed to an Integer attachment for the splash message.
	 */
	static public void DoShowSplash(int number) {
		// show splash
		DoActiveSendMessage(CCMirrorActivity.ACTIVITY_MESSAGE_SPLASH_SHOW, number);
	}
	
	static public String GetDeviceDisplayRect() {
	    // Joins the activity's static screen size with '|', for example 1080 and 2340 give
	    // "1080|2340".
	    return String.format("%s|%s", CCMirrorActivity.screenWidth, CCMirrorActivity.screenHeight);
	}
	
	static public String GetImei() {
        // Returns null, not an empty string, when no activity is registered.
        if (mActivity != null) {
            return CCNetUtil.GetImei(mActivity);
        }
        return null;
    }
	/**
     * 显示Toast提示
     * str: 显示的字符内容
     */
    public static void ShowToast(String str) {
        // Null or empty text, or a missing activity, shows nothing; the toast is made on the
        // calling thread, which must have a Looper.
        if ((str != null) && !str.isEmpty()) {
            if (mActivity != null) {
                Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Returns "" when there is no context or the package lookup fails; versionName itself may
     * still be null.
     */
    public static String GetVersionName() {
        if (mAppContext == null) {
            return "";
        }
        
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = mAppContext.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }
    
    /**
     * Any failure, including a null context, is caught and gives 0.
     */
    public static int GetVersionCode() {
        try {
            PackageManager manager = mAppContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Looks up its own package by name and returns the name from PackageInfo, or "" when there is
     * no context or the lookup fails.
     */
    public static String GetPackageName() {
        if (mAppContext == null) {
            return "";
        }
        
        String packageName = "";
        try {
            // ---get the package info---
            PackageManager pm = mAppContext.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return packageName;
    }
    
    public static String GetAppName() {
        try {
            PackageManager manager = mAppContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            // Resolves the application's label resource id to text; any failure, such as a label
            // given as plain text with no resource id, returns null.
            return mAppContext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

  //通知
    public static void SetLocalNotification(int identifier, String content, String showText, int delaySec) {
        // Schedules one broadcast to CCNotificationReceiver carrying title, message and identifier
        // after delaySec seconds.
        Activity act = GetActivity();
        if (act == null) {
            return;
        }

        Log.i("Unity", "SetLocalNotification " + identifier + "|" + content + " |" + showText +"|" + delaySec);
        AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, missing exact-alarm permission means nothing is scheduled and
            // only a log line is left.
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.i("Unity", "没有闹钟权限!");
                return;
            }
        }
        Intent alarmIntent = new Intent(act, CCNotificationReceiver.class);
        alarmIntent.setAction(NOTIFICATION_ACTION);
        alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra("title", content);
        alarmIntent.putExtra("msg", showText);
        // The identifier travels in the extras and is also the PendingIntent request code below,
        // so each identifier has one alarm slot.
        alarmIntent.putExtra("idx", identifier);

        // The long literal keeps the multiplication out of int range, for example 3600 s gives
        // 3,600,000 ms.
        long delayTime = delaySec * 1000L;
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same
            // identifier, so rescheduling that identifier replaces its alarm; Android 12 and later
            // also requires an explicit mutability flag.
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
        }
    }

    /**
     * Like SetLocalNotification, but the broadcast repeats every intervalSec seconds after the
     * first delay.
     */
    public static void SetRepeatLocalNotification(int identifier, String content, String showText, int delaySec, int intervalSec) {
        Activity act = GetActivity();
        if (act == null) {
            return;
        }

        Log.i("Unity", "SetRepeatLocalNotification " + identifier + "|" + content + " |" + showText +"|" + delaySec+ "|" + intervalSec);

        AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.i("Unity", "没有闹钟权限!");
                return;
            }
        }
        Intent alarmIntent = new Intent(act, CCNotificationReceiver.class);
        alarmIntent.setAction(NOTIFICATION_ACTION);
        alarmIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmIntent.putExtra("title", content);
        alarmIntent.putExtra("msg", showText);
        alarmIntent.putExtra("idx", identifier);

        long delayTime = delaySec * 1000L;
        // For example an interval of 86400 s becomes 86,400,000 ms.
        long repeatTime = intervalSec * 1000L;

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 on the repeat is inexact, so the system may batch or shift
            // deliveries.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, repeatTime, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, repeatTime, pendingIntent);
        }
    }

    public static void RemoveLocalNotification(int identifier) {
        Activity act = GetActivity();
        if (act == null) {
            return;
        }
        Log.i("Unity", "RemoveLocalNotification ");

        AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later this permission check also guards cancelling, so without it
            // no alarm is removed.
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.i("Unity", "没有闹钟权限!");
                return;
            }
        }
        // This intent must match the scheduling intent by component, action and request code for
        // cancel to find the alarm. Its extras are not set here.
        Intent alarmIntent = new Intent(act, CCNotificationReceiver.class);
        alarmIntent.setAction(NOTIFICATION_ACTION);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(act, identifier, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Cancels future deliveries for this identifier; a notification already on screen is not
        // removed here.
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Clears every notification this app has posted; scheduled alarms are left alone and may still
     * fire.
     */
    public static void RemoveAllLocalNotifications() {
        Context context = GetAppContext();
        if (context == null) {
            return;
        }
        Log.i("Unity", "RemoveAllLocalNotifications ");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    //权限检查
    public static boolean CheckPermissionCode(int code) {
        Context context = GetAppContext();
        if (context == null) {
            return false;
        }
        // Maps the numeric code to a permission name; an unknown code yields null and the check
        // reports false.
        String permissionName = CCPermissionUtil.GetPermissionName(code);
        if (permissionName == null)
                return false;
        return CCMirrorUtil.checkPermission(context, permissionName);
    }

    public static boolean CheckPermission(String permissionName) {
        Context context = GetAppContext();
        if (context == null) {
            return false;
        }
        return CCMirrorUtil.checkPermission(context, permissionName);
    }

    //保存图片到相册
    public static void SavePngToPhoto(final String srcFileName, final String desFileName, final String msgTip)
    {
        Activity act = GetActivity();
        if (act == null) {
            return;
        }
        // Decoding, writing and the media scan all run on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                Bitmap image = null;
                FileOutputStream outputStream = null;
                try {
                    // If decoding fails, image is null and compress below throws, which the catch
                    // turns into success=false.
                    image = BitmapFactory.decodeFile(srcFileName);
                    //文件路径
                    File file = new File(Environment.getExternalStorageDirectory() + desFileName);
                    //检查父路径是否存在
                    String parentPath = file.getParent();
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()) {
                        //若不存在，则创建所有必需的父目录
                        parentDir.mkdirs();
                    }
                    outputStream = new FileOutputStream(file);
                    //写入文件
                    image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    //刷新流
                    outputStream.flush();
                    success = true;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    //关闭流
                    if(outputStream!=null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while closing also marks the save as failed, even when the data
                    // was written.
                    success = false;
                }
                if (image != null) {
                    image.recycle();
                }
                // The scan request is sent whether or not the save succeeded.
                act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + desFileName)));
                if (success && (msgTip != null) && !msgTip.isEmpty()) {
                    Toast.makeText(act, msgTip, Toast.LENGTH_SHORT).show();
                }
                CCMirrorActivity.SendMessageToUnity("OnSavePngToPhoto", String.valueOf(success));
            }

        });
    }

    /**
     * Returns the height of the window's visible display frame; any failure, such as a missing
     * activity, gives 0.
     */
    public static int GetUnityPlayerViewHeight() {
        try {
            Rect r = new Rect();
            ((CCMirrorActivity)GetActivity()).mUnityPlayer.getView().getWindowVisibleDisplayFrame(r);
            return r.height();
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean IsAssetFileExist(String path)
    {
        if (GetActivity() == null) {
            return false;
        }
        CCMirrorActivity activity = (CCMirrorActivity)GetActivity();
        AssetManager assetManager = activity.getResources().getAssets();
        boolean isExist;
        try {
            // Existence is tested by opening the asset; an IOException means it is not there, and
            // the stream is closed straight away.
            InputStream is = assetManager.open(path);
            is.close();
            isExist = true;
        } catch (IOException ignored) {
            isExist = false;
        }
        return isExist;
    }

    public static boolean OpenAppStore(String appId, String appMarket) {
        if(mActivity == null){
            return false;
        }

        String marketURI = String.format("market://details?id=%s", appId == null || appId.length()==0 ? mAppContext.getPackageName() : appId);
        Uri uri = Uri.parse(marketURI);
        // 异常环境不跳转
        if (!IsIntentSafe(mActivity, uri)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag lets the store open as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置商店包名
            if (appMarket != null && appMarket.length() > 0) {
                // Restricting the package makes only that store app handle the link.
                intent.setPackage(appMarket);
            }
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean IsIntentSafe(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // True when at least one activity can handle a VIEW of the URI.
        return activities.size() > 0;
    }

    public static String GetPreferredLanguage() {
        // Language and country are joined with no separator, for example "en" and "US" give
        // "enUS", and an empty country leaves only "en".
        return Locale.getDefault().getLanguage() + Locale.getDefault().getCountry();
    }

    public static int GetCurrentApiVersion() {
        return mCurrentApiVersion;
    }

    /**
     * Copies a video into the DCIM directory on a worker thread and optionally shows a toast; no
     * result is sent to the game.
     */
    public static void SaveVideoFile(final String srcFileName, final String desFileName, final String msgTip)
    {
        Activity act = GetActivity();
        if (act == null) {
            return;
        }
        // The copy runs on its own thread, so a large file does not hold up the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                // Missing names, a missing DCIM path or an unreadable source end the thread early,
                // before any scan request or toast.
                if ((srcFileName == null) || srcFileName.isEmpty()) {
                    return;
                }
                if ((desFileName == null) || desFileName.isEmpty()) {
                    return;
                }
                String dPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                if ((dPath == null) || dPath.isEmpty()) {
                    return;
                }
                File src = new File(srcFileName);
                // The name is appended directly to the DCIM path, so it needs its own leading
                // separator.
                File des = new File(dPath + desFileName);
                boolean success = false;
                try {
                    if (!src.exists()) {
                        return ;
                    }
                    if (!src.isFile()) {
                        return ;
                    }
                    if (!src.canRead()) {
                        return ;
                    }
                    if (des.exists()) {
                        // An existing file at the destination is deleted first, so the copy never
                        // appends to old data.
                        des.delete();
                    }
                    String parentPath = des.getParent();
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()) {
                        //若不存在，则创建所有必需的父目录
                        parentDir.mkdirs();
                    }

                    in = new FileInputStream(srcFileName);
                    out = new FileOutputStream(des);
                    // Copies in 64 KiB chunks, writing only the bytes each read returned.
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //关闭流
                    if(out!=null) {
                        out.close();
                    }
                    // After a failed copy the partial destination file is removed so no broken
                    // video is left behind.
                    if ((!success) && (des != null) && (des.exists())) {
                        des.delete();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                // The scan request names the copied file.
                act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(des)));
                 if (success && (msgTip != null) && !msgTip.isEmpty()) {
                    // Toasts must be shown on the UI thread, so the message is posted back to the
                    // activity.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, msgTip, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }).start();
    }
}
