/*
 * Catches any uncaught exception in the process and turns it into a crash log file plus a
 * follow-up screen. init saves the context and registers the single shared instance as the default
 * handler, so it must run before a crash can be handled. On a crash, uncaughtException checks the
 * logs folder. If that check passes, it gathers package and Build details into the infos map,
 * writes them with the stack trace to a file, echoes that file to the logger and starts
 * HandleCrashActivity with the file path. The process is killed in every case.
 */
package com.tallevel.f;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hp.smartmobile.SmartMobile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    public static final String TAG = "CrashHandler";
    
    //系统默认的UncaughtException处理类 
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashHandler instance = null;
    //程序的Context对象
    private Context mContext;
    //用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();

    //用于格式化日期,作为日志文件名的一部分
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    
    /** 日志文件夹中允许的崩溃日志文件数量上限 **/
    private final static int MAX_CRASH_FILE_COUNT = 3;
    
    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
    	// The first call creates the instance, and every later call returns that same object.
    	if (instance != null) {
            return instance;
        } else {
            instance = new CrashHandler();
            return instance;
        }
        
    }
    
    /**
     * 初始化
     * 
     * @param context
     */
    public void init(Context context) {
        // The context stored here is later used to read package info and to start the crash
        // activity, so init must run before any crash reaches this handler.
        mContext = context;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	log.error("Application Crashed, ex : "+ex.getMessage());
    	
    	//判断如果文件夹下文件多于3个,不再往文件夹里放文件 
    	String logsFolder = SmartMobile.singleton().getLogsFolder();
    	File logsFolderFile = new File(logsFolder);
    	// If the logs folder is missing or is not a directory, nothing is written and no activity
    	// starts, but the process is still killed.
    	if(logsFolderFile.exists()&&logsFolderFile.isDirectory()){
        	String[] files = logsFolderFile.list();
        	// list() counts every entry in the folder, not only crash logs. With a limit of 3, a
        	// folder with 3 entries still gets a fourth file, while a folder with 4 entries gets
        	// none.
        	if(files==null||files.length<=MAX_CRASH_FILE_COUNT){
                //收集设备参数信息
                collectDeviceInfo(mContext);
                //保存日志文件
                String filename = saveCatchInfo2File(ex);
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a context that may
                // not be an activity. filename is null if writing failed.
                Intent crashIntent = new Intent(mContext, HandleCrashActivity.class);
                crashIntent.putExtra("filename", filename);
                crashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(crashIntent);  
        	}
    	}
    	
    	//杀死进程
    	android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private boolean handleException(Throwable ex) {
        return true;
    }

    /**
     * 收集设备参数信息
     * 
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        // If the package lookup fails, it is only logged, and the versionName and versionCode keys
        // stay absent.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	log.error("an error occured when collect package info", e);
        }
        
        // Reads every declared field of Build by reflection with a null target. A field whose read
        // fails, or whose value is null so that toString throws, is logged and skipped without
        // stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                log.debug(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
            	log.error("an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * 
     * @param ex
     * @return                   返回文件路径
     */
    private String saveCatchInfo2File(Throwable ex) {
    	// The name pairs the formatted time with the millisecond value, giving
    	// crash-yyyy-MM-dd-HH-mm-ss-<millis>.log, so two crashes in the same second still get
    	// different names.
    	long timestamp = System.currentTimeMillis();
        String time = formatter.format(new Date());
        // infos is an instance map, so keys from earlier calls stay in it, and HashMap gives no
        // fixed order for the lines written.
        infos.put("GenerateTime", time);
        
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause in the chain is also printed on its own after the main trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String output = "";
        try {
            File crashFileDirectory = new File( SmartMobile.singleton().getLogsFolder() );
            
            if(crashFileDirectory!=null){
            	 // mkdir creates only the last folder level. If a parent is missing, the stream
            	 // open below throws and the method returns null.
            	 if(!crashFileDirectory.exists() || !crashFileDirectory.isDirectory()){
                 	crashFileDirectory.mkdir();
                 }
            	 String filename = "crash-" + time + "-" + timestamp + ".log";
                 output = crashFileDirectory.getAbsolutePath() + File.separator + filename;
                 FileOutputStream fos = new FileOutputStream(output);
                 // The text is encoded with the platform default charset. FileOutputStream has no
                 // buffer of its own, so printCrash can read the content back before close.
                 fos.write(sb.toString().getBytes());
                 //打印异常堆栈 
                 printCrash(output);
                 fos.close();
            }
        } catch (Exception e) {
        	log.error("an error occured while writing file...", e);
        	// Any failure gives null, which the caller passes on as the filename extra.
        	output = null;
        }
        return output;
    }
    
    /**
     * 打印异常堆栈
     * 
     * @param filePath
     */
    private void printCrash(String filePath) {
    	// Reads the saved file back and logs each line at error level, so the full report also
    	// reaches the log output.
    	File crashFile = new File(filePath);
    	if(crashFile.exists()){
    		InputStream input = null;
        	BufferedReader bufReader = null;
    		try {
    			input = new FileInputStream(filePath);
    			bufReader = new BufferedReader(new InputStreamReader(input));
    			String line = null;
    			while((line=bufReader.readLine())!=null){
    				log.error(line.toString());
    			}
    		} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					bufReader.close();
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}
    	
    
    }

    
    /**
     * Being static, the logger is set when the class loads, before any instance method can use it.
     */
    private static Logger log = Logger.getLogger(TAG);
}
