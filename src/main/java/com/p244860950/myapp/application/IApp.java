/*
 * Process-wide Application object. onCreate stores it in the static mInstance, which every static
 * SharedPreferences helper uses, so those helpers need onCreate to have run. It counts started
 * activities to keep isForeground, and keeps the activity list that BaseWelcomeActivity fills and
 * that finishAll and exit walk. In the "yunautoUSP" file it keeps a queue of at most 10 (taskId,
 * taskDonot) pairs under indexed keys plus the count task_point; deleteTasks empties it on every
 * process start. It also caches screen metrics and a GpsManager.
 */
package com.p244860950.myapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.p244860950.myapp.exception.AppException;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.location.GpsManager;

import java.util.ArrayList;
import java.util.List;

public class IApp extends Application {

	public static final String TAG = "com.p244860950.yqz";
	private static IApp mInstance;
	/**
	 * Null until getGps runs; destroyGps releases it.
	 */
	public static GpsManager mGpsManager;

	private static final String APP_ID="YOUR_APP_ID";
	private static final String APP_KEY="YOUR_APP_KEY";

	/**
	 * These three fields are set once, by initScreenSize during onCreate: width and height in
	 * pixels, and the density scale.
	 */
	public static int screenWidth ;
	public static int screenHeight;
	public static float screenDensity;

    /**
     * BaseWelcomeActivity adds itself in onCreate and removes itself in onDestroy. finishAll and
     * exit finish what is listed here.
     */
    public List<Activity> activityList = new ArrayList<>();

	//activity计数
	private int activityAount = 0;

	//监听activity 统计app前台与后台状态
	Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			//每开启一个activity activity计数+1
			activityAount++;
			// Any activity start marks the app as foreground.
			isForeground = true;
		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			//每停止一个activity activity计数-1
			activityAount--;
			//没有可见的activity即进入后台
			if(activityAount==0){
				// Example: A starts (1), B starts (2), A stops (1) and the app stays foreground; B
				// stops (0) and the app goes to background.
				isForeground = false;
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};


	/**
	 * True until the callbacks change it; it is only written by the lifecycle callbacks above.
	 */
	public boolean isForeground = true;//app是否在前台

	//保存任务队列等数据
	private SharedPreferences spf;
	
	//以下方法用于取变量值
    public static String getMetaData(String name) {
        // Reads the manifest's application meta-data. It returns "" only if the package lookup
        // fails; a missing key gives null from Bundle.getString.
        ApplicationInfo infos;
        String ret = "";
        try {
            infos = mInstance.getPackageManager().getApplicationInfo(mInstance.getPackageName(),
            		PackageManager.GET_META_DATA);
            ret = infos.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * 初始化或获取Gps信息容器
	 * **/
	public static void getGps(Context context){
		// Replaces mGpsManager with whatever GpsManager.getInstance returns for this context.
		mGpsManager = GpsManager.getInstance(context);
	}

	public static void destroyGps(){
		if(mGpsManager != null){
			mGpsManager.GpsManagerDestroy();
		}
	}

	/**
	 * Each put helper opens the private prefs file named usp, writes with a synchronous commit,
	 * and returns true without checking commit's result.
	 */
	public static boolean putStringValue(String usp,String name, String value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putString(name, value);
		editor.commit();
		return true;
	}
	public static String getStringValue(String usp,String name, String def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.getString(name, def);
	}

	public static boolean putIntValue(String usp,String name, int value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putInt(name, value);
		editor.commit();
		return true;
	}
	public static int getIntValue(String usp,String name, int def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.getInt(name, def);
	}

	public static boolean putBooleanValue(String usp,String name, boolean value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean(name, value);
		editor.commit();
		return true;
	}
	public static boolean getBooleanValue(String usp,String name, boolean def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.getBoolean(name, def);
	}

	public static boolean putFloatValue(String usp,String name, float value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putFloat(name, value);
		editor.commit();
		return true;
	}
	public static float getFloatValue(String usp,String name, float def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.getFloat(name, def);
	}

	public static boolean putLongValue(String usp,String name, long value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putLong(name, value);
		editor.commit();
		return true;
	}
	public static long getLongValue(String usp,String name, long def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.getLong(name, def);
	}

	public static boolean putDoubleValue(String usp,String name, double value){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		// A double is stored as its raw long bits (1.0 becomes 0x3FF0000000000000), so it must be
		// read back with getDoubleValue.
		editor.putLong(name, Double.doubleToRawLongBits(value));
		editor.commit();
		return true;
	}
	/**
	 * def is also raw bits: def 0 gives 0.0.
	 */
	public static double getDoubleValue(String usp,String name, long def){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return Double.longBitsToDouble(config.getLong(name, def));
	}

    public static boolean contains(String usp,String name){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		return config.contains(name);
	}

	public static void remove(String usp,String name){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.remove(name);
		editor.commit();
	}

	public static void clear(String usp){
		SharedPreferences config = mInstance.getSharedPreferences(usp,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.clear();
		editor.commit();
	}

	//清空已学章节记录
	public static void clearChapteridInSP(){
		SharedPreferences config = mInstance.getSharedPreferences("yunautoUSP",
				Context.MODE_PRIVATE);
		// Covers keys chapter_0 to chapter_34. Existing keys are reset to 0, not removed, and
		// missing keys are not created.
		for(int i=0;i<35;i++) {
			String key = "chapter_" + i;
			if (config.contains(key)) {
				putIntValue("yunautoUSP", key, 0);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed in attachBaseContext so the extra dex files load before other app
		// classes are used.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();


		// Assigned first, so the static helpers and getInstance work for the rest of startup.
		mInstance = this;

		spf = getSharedPreferences("yunautoUSP", MODE_PRIVATE);
		// The task queue never survives a process restart.
		deleteTasks();

		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


		initScreenSize();
	}

	private void initScreenSize(){
		DisplayMetrics dm;
		dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
	}

    /**
     * 获得Application实例
     */
	public static IApp getInstance() {
		if (mInstance == null)
			mInstance = new IApp();
		return mInstance;
	}


	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	//记录任务，最多保存10个
	public void writeTasks(int taskId, int taskDonot) {
	    // A pair counts as a duplicate only when both values match; (5,0) and (5,1) are stored
	    // separately. Example: with 10 entries, adding a new pair shifts slots 1 to 9 down to 0 to
	    // 8, writes the new pair to slot 9, and task_point stays 10.
	    int point = spf.getInt("task_point", 0);
		for (int i=0; i<point; i++) {
			int tId = spf.getInt("task_id" + i, 0);
			int tDonot = spf.getInt("task_donot" + i, 0);
			//如果已存在相同任务,则直接结束
            if (tId == taskId && tDonot == taskDonot) {
                return;
            }
		}
		//若没有相同任务则继续
        //如果任务数量等于10则替换最早的那个
		if (point == 10) {
            for (int i=0; i<9; i++) {
                //因为第一个要被舍弃所以从i=0开始,将第2，3...放在其前面
                spf.edit().putInt("task_id"+i, spf.getInt("task_id"+(i+1), 0)).apply();
                spf.edit().putInt("task_donot"+i, spf.getInt("task_donot"+(i+1), 0)).apply();
            }
            //放最后一个
            spf.edit().putInt("task_id9", taskId).apply();
            spf.edit().putInt("task_donot9", taskDonot).apply();
        }
        else {
            spf.edit().putInt("task_id"+point,taskId).apply();
            spf.edit().putInt("task_donot"+point,taskDonot).apply();
            spf.edit().putInt("task_point",point+1).apply();
        }
	}
	//读
	public DataStore readTasks() {
	    // Slots with id 0 are skipped. The rest keep their slot index i as the row passed to put.
	    DataStore paramDs = new DataStore();
        int point = spf.getInt("task_point",0);
        if (point == 0) {
            return paramDs;
        }
        for (int i = 0; i <point; i++) {
            int id = spf.getInt("task_id"+i, 0);
            int donot = spf.getInt("task_donot"+i, 0);
            if (id != 0) {
                try {
                    paramDs.put(i, "id", id);
                    paramDs.put(i, "donot", donot);
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }
        return paramDs;
    }

    public void deleteTasks() {
        // Removes each indexed pair up to task_point, then resets the count to 0 even when it
        // already was 0.
        int point = spf.getInt("task_point", 0);
        if (point == 0){

        }
        else {
            for (int i = 0; i < point; i++) {
                spf.edit().remove("task_id" + i).apply();
                spf.edit().remove("task_donot" + i).apply();
            }
        }
        spf.edit().putInt("task_point",0).apply();
    }
	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		activityList.remove(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void finishAll() {
		try {
			// Walks from the end, so removing the current element does not shift entries still to
			// be visited.
			for (int i = getInstance().activityList.size() - 1; i >= 0; i--) {
				Activity activity = getInstance().activityList.get(i);
				if (activity != null) {
					activity.finish();
					getInstance().activityList.remove(activity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		try {
			// Finishes every listed activity, then kills this process, so the code after these
			// calls does not normally run.
			for (Activity activity : activityList) {
				if (activity != null) {
					activity.finish();
				}
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getIsReadAgreement(){
		// The agreement flag lives in "yunautoUSP" and is false until setIsReadAgreement writes
		// it.
		return spf.getBoolean("readagreement", false);
	}

	public void setIsReadAgreement(Boolean isreadagreement){
		spf.edit().putBoolean("readagreement",isreadagreement).apply();
	}

}
