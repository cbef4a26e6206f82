/*
 * Detects new screenshots and tells Unity about them. Registration looks for a subdirectory of the
 * public Pictures directory, or failing that DCIM, whose name contains a screenshot word, and
 * watches it with CCFileObserver. Each debounced file name is filtered by extension or word and
 * checked against a short history of recent paths. MediaStore is then queried for the newest image
 * row, and NotifySystemScreenShot compares that row's path, time and size against the watched file
 * and the screen before sending "OnSysScreenShot". mStartWatchTime, set on each registration,
 * bounds which rows count.
 */
package com.solrodor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class CCFileObserverMgr {
    public static final String LOGTAG = "Unity";

    private Context mContext;
    private CCFileObserver mFileObserver;
    private long mStartWatchTime;
    /**
     * Bound, in order, to the two MIME_TYPE placeholders of the selection.
     */
    private static final String[] MEDIA_IMAGE_TYPE = {"image/png", "image/jpeg" };
    /**
     * Read by position: index 0 is the path, 1 the width, 2 the height and 3 the modification time
     * in seconds.
     */
    private static final String[] MEDIA_QUERY_COLUMN = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_MODIFIED};
    /**
     * Matched by contains against lowercased text, both for directory names and for file names.
     */
    private static final String[] PATTERN_WORDS = {"screenshot", "screencapture", "screencap",
            "截屏"};
    /**
     * Static, so the recent-path history is shared by every manager instance in the process.
     */
    private static final ArrayList<String> mMatchPath = new ArrayList<>();
    private String mPackageName;

    public CCFileObserverMgr(Context context) {
        mContext = context;
    }

    public void unregisterFileObserver() {
        try {
            if (mFileObserver != null) {
                mFileObserver.doStopObserver();
            }
        } catch (Exception e) {
            Log.i(LOGTAG, "error " + e.getMessage());
        }
    }

    /**
     * Can be called again after unregisterFileObserver: the observer is built only once, and later
     * calls just restart watching and reset mStartWatchTime.
     */
    public void registerFileObserver() {
        try {
            if (mContext != null) {
                mPackageName = mContext.getPackageName();
            }
            if(mPackageName==null){
                mPackageName = "";
            }
            // Lowercased once here so NotifySystemScreenShot can match it against a lowercased
            // path.
            mPackageName = mPackageName.toLowerCase();

            if (mFileObserver == null) {
                // Pictures is searched first and DCIM only when Pictures has no matching
                // subdirectory; if neither has one, no observer is created and nothing is watched.
                File file = findScreenShotFile(Environment.DIRECTORY_PICTURES);
                if (file == null) {
                    file = findScreenShotFile(Environment.DIRECTORY_DCIM);
                }

                if (file != null) {
                    // The trailing separator lets GetFilePath() plus the bare event name form a
                    // full path, e.g. ".../Screenshots/" + "a.png".
                    String watchPath = file + File.separator;
                    mFileObserver = new CCFileObserver(watchPath);
                    mFileObserver.setChangeListener(new CCFileObserver.CCFileObserverListener() {

                        @Override
                        public void onChange(String dataPath) {
                            if(!checkFileNameMatchPattern(dataPath)){
                                return;
                            }
                            // A full path already in the recent history is dropped, so the same
                            // file is reported at most once while it stays there.
                            if(checkHasMatch(mFileObserver.GetFilePath()+dataPath)){
                                return;
                            }
                            try {
                                // From Android 10 on, selection, order and limit are passed as a
                                // Bundle; earlier versions append the limit to the sort order
                                // string.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                                    queryImageInfo_P(mFileObserver.GetFilePath()+dataPath);
                                }else {
                                    queryImageInfo(mFileObserver.GetFilePath()+dataPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            if (mFileObserver != null) {
                mFileObserver.startWatching();
                // Media rows modified before this moment are ignored by NotifySystemScreenShot.
                mStartWatchTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            Log.i(LOGTAG, "error " + e.getMessage());
        }
    }

    /**
     * When the newest media row is a different file from the watched one, this notifies only if
     * the lowercased watched path contains the package name. When it is the same file, the row
     * must have been modified after watching began and within the last 10 seconds. The activity
     * must also exist, and the image size must fit the screen.
     */
    private void NotifySystemScreenShot(String watchPath,String data,int width,int height,long modifyTimeSecond){
        if(watchPath==null||data==null){
            return;
        }
        if(!watchPath.equals(data)){
            if(!watchPath.toLowerCase().contains(mPackageName)){
                return;
            }
        }else {
            // DATE_MODIFIED is in seconds and is converted to milliseconds (e.g. 5 s becomes 5000
            // ms) before comparing with currentTimeMillis.
            long modifyTimeMs = modifyTimeSecond*1000;
            if (modifyTimeMs < mStartWatchTime) {
                return;
            }
            long gap = System.currentTimeMillis() - modifyTimeMs;
            if (gap > 10000) {
                return;
            }
            final CCMirrorActivity mirrorActivity = (CCMirrorActivity) CCMirrorBridge.GetActivity();
            if (mirrorActivity == null) {
                return;
            }
            int screenWidth = CCMirrorActivity.screenWidth;
            int screenHeight = CCMirrorActivity.screenHeight;
            // Example on a 1080x2340 screen: a 1080x2340 image gives both ratios 1.0, inside (0.5,
            // 1.8), and passes. A 540x1170 image gives 0.5 for both and returns. A 1080x2000 image
            // has widthGap 0 and heightGap 340 > 200 and returns. A 1080x2200 image passes with
            // heightGap 140.
            double ratioValue =  (width * 1.0)/screenWidth;
            int widthGap = Math.abs(screenWidth-width);
            int heightGap = Math.abs(screenHeight-height);
            double ratioValue_H =  (height * 1.0)/screenHeight;
            double ratioGap = Math.abs(ratioValue-ratioValue_H);
            if(ratioGap<=0.000001){//判断截图比例是否和屏幕的比例一致
                // An image with the screen's aspect ratio but scaled by 1.8 or more, or by 0.5 or
                // less, is rejected.
                if(ratioValue>=1.8){
                    return;
                }
                if(ratioValue<=0.5){
                    return;
                }
            }else {
                // With a different aspect ratio, only images that match the screen exactly in one
                // dimension and are within 200 pixels in the other get through.
                if(widthGap>0&&heightGap>0){/**分辨率相差较大,直接返回**/
                    return;
                }
                if(widthGap==0&&heightGap>200){//高度相差较大，返回
                    return;
                }
                if(heightGap==0&&widthGap>200){//宽度相差较大，返回
                    return;
                }
            }
        }
        // Also reached on the different-file branch once the package name check passes.
        CCMirrorActivity.SendMessageToUnity("OnSysScreenShot");
    }

    private void queryImageInfo(final String path){
        // Fetches only the row with the highest _ID, through the limit clause appended to the sort
        // order.
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, MEDIA_QUERY_COLUMN,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                            " AND " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    MEDIA_IMAGE_TYPE,
                    MediaStore.Images.ImageColumns._ID + " DESC limit 1 ");

            // A null cursor or no row means no notification; errors are printed, and the cursor is
            // closed in every case.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[0]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[1]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[2]));
                    long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[3]));
                    NotifySystemScreenShot(path,data,width,height,modifyTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Same query and row handling as queryImageInfo, with selection, order and a limit of 1 passed
     * through createSqlQueryBundle.
     */
    private void queryImageInfo_P(final String path){
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            Bundle argsBundle = createSqlQueryBundle(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                            " AND " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    MEDIA_IMAGE_TYPE,
                    MediaStore.MediaColumns._ID+" DESC",1,0);
            cursor = mContext.getContentResolver().query(contentUri,MEDIA_QUERY_COLUMN,argsBundle,null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[0]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[1]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[2]));
                    long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[3]));
                    NotifySystemScreenShot(path,data,width,height,modifyTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Builds ContentResolver query arguments and returns null only when selection, arguments and
     * order are all null. The limit is stored as text under a raw key, e.g. limit 1 with offset 0
     * gives "1 offset 0".
     */
    private Bundle createSqlQueryBundle(String selection, String[] selectionArgs,
                                               String sortOrder, int limit, int offset) {
        if (selection == null && selectionArgs == null && sortOrder == null) {
            return null;
        }
        Bundle queryArgs = new Bundle();
        if (selection != null) {
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        }
        if (selectionArgs != null) {
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        }
        if (sortOrder != null) {
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        }
        queryArgs.putString("android:query-arg-sql-limit", limit + " offset " + offset);
        return queryArgs;
    }

    /**
     * Returns true for a recently seen path and otherwise records it. The list holds at most 15
     * entries: at 15, the 5 oldest are removed before adding, leaving 11.
     */
    private boolean checkHasMatch(String watchPath){
        if(mMatchPath.contains(watchPath)){
            return true;
        }
        int len = mMatchPath.size();
        if(len>=15){
            //delete top 5
            for(int i=0;i<5;++i){
                mMatchPath.remove(0);
            }
        }
        mMatchPath.add(watchPath);
        return false;
    }

    /**
     * Any .png or .jpg name passes outright, and other names need one of the pattern words; e.g.
     * "IMG_1.JPG" passes by extension, "ScreenShot_1.webp" by word, and "photo.gif" fails.
     */
    private boolean checkFileNameMatchPattern(String name){
        String regName = name.toLowerCase();
        if (regName.endsWith(".png") || regName.endsWith(".jpg")) {
            return true;
        }

        if(!regName.contains(PATTERN_WORDS[0])&&!regName.contains(PATTERN_WORDS[1])&&!regName.contains(PATTERN_WORDS[2])
                &&!regName.contains(PATTERN_WORDS[3])){
            return false;
        }
        return true;
    }

    /**
     * Returns the first non-hidden subdirectory whose name, lowercased with "-", " " and "_"
     * removed, contains a pattern word; e.g. "Screen_Shots" becomes "screenshots". Returns null
     * when nothing matches or the directory cannot be listed, and which match wins follows
     * listFiles order.
     */
    public File findScreenShotFile(String baseDir) {
        File screenShotDir = null;
        File file = Environment.getExternalStoragePublicDirectory(baseDir);
        File childList[] = file.listFiles();
        if (childList != null) {
            for (File child : childList) {
                if (child.isDirectory()) {
                    String name = child.getName();
                    if (!name.startsWith(".")) {
                        name = name.toLowerCase();
                        name = name.replace("-", "");
                        name = name.replace(" ", "");
                        name = name.replace("_", "");
                        if (name.contains(PATTERN_WORDS[0]) || name.contains(PATTERN_WORDS[1])||name.contains(PATTERN_WORDS[2])
                                ||name.contains(PATTERN_WORDS[3])) {
                            screenShotDir = child;
                            break;
                        }
                    }
                }
            }
        }
        return screenShotDir;
    }
}
