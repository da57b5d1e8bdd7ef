/*
 * Holds the framework's single process-wide instance. init wires it to a context wrapper, settings
 * and a service locator, sets up log4j file logging, opens the SQLite helper and asks the locator
 * to load services with this object as their status listener. Status callbacks (onStatusChange,
 * onReady, onFail) are each posted to the UI thread through the context and passed to the
 * registered initialization listeners under the list's lock. Ready and fail flags let listeners
 * that register late get the outcome replayed. init must run before any other instance method,
 * because the context, settings and locator stay null until then.
 */
package com.hp.smartmobile;

import android.content.Context;
import android.os.Environment;

import com.hp.smartmobile.config.ServiceConfig;
import com.hp.smartmobile.config.SmartMobileSettings;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.persistance.SMSQLiteOpenHelper;
import com.hp.smartmobile.service.SmartMobileService;
import com.hp.smartmobile.service.SmartMobileService.OnStatusChangeListener;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Entry for the SmartMobile framework
 * 
 */
public class SmartMobile implements OnStatusChangeListener {
	
	/**
	 * Created lazily by singleton() and never reset, so destroy() leaves the same instance in
	 * place.
	 */
	private static SmartMobile sInstance = null;
	
	private SmartMobileSettings mSettings;
	/**
	 * Used to post runnables to the UI thread and, through getRawContext, to reach the Android
	 * Context for storage paths.
	 */
	private IContextable mContext;
	private IServiceLocator mServiceLocator;
	
	private SMSQLiteOpenHelper mSMSQLiteOpenHelper;
	
	/**
	 * Guarded by its own monitor, not by this; every add, remove and dispatch loop locks on it.
	 * The contains check at registration keeps a listener from being added twice.
	 */
	private LinkedList<OnStatusChangeListener> mInitListeners = new LinkedList<SmartMobileService.OnStatusChangeListener>();
    /**
     * Written only by UI-thread runnables under the list lock and read under the same lock at
     * registration; nothing resets either flag, so both can end up true.
     */
    private boolean mIsReady = false;
    private boolean mIsFail = false;
    /**
     * Assigned on the calling thread in onFail before the runnable is posted, so both the dispatch
     * and any later replay read the most recent exception.
     */
    private Exception mException;
    
    /**
     * Null until setStandardOutput is called; print and println drop messages while it is null or
     * while its referent has been collected.
     */
    private WeakReference<IOutput> mStOutput;
    
    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static SmartMobile singleton() {
    	if (sInstance == null) {
    		sInstance = new SmartMobile();
    	}
    	return sInstance;
    }
    
	protected SmartMobile() {
	}
	
	/**
	 * The fields are assigned before anything else so the later steps can use them; loadServices
	 * is called last, after everything reachable through the getters is in place.
	 */
	public void init(final IContextable context, final SmartMobileSettings settings, IServiceLocator serviceLocator) {
		mContext = context;
		mSettings = settings;
		mServiceLocator = serviceLocator;
		// Depends on mContext being assigned above, because getLogsFolder reads its raw context.
		configLog4j(settings);
		mSMSQLiteOpenHelper = new SMSQLiteOpenHelper(context, settings.getDBName(), settings.getDBVersion());
		serviceLocator.loadServices(this);
	}
	
	public IServiceLocator getServiceLocator() {
		return mServiceLocator;
	}
	
	public void destroy() {
        mServiceLocator.destroyServices();
	}



    @Override
    public void onStatusChange(final Status status) {
        // Status changes set no flag, so a listener registered later gets no replay of them, only
        // of ready or fail.
        mContext.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                synchronized (mInitListeners) {
                    // The lock is held for the whole loop, so register and unregister calls from
                    // other threads wait until every listener has been called.
                    for (int index=0; index<mInitListeners.size(); index++) {
                        mInitListeners.get(index).onStatusChange(status);
                    }
                }
            }
        });
    }

    /**
     * The flag is set by the dispatch under the listeners' lock, so a listener registered before
     * it runs gets onReady from the loop and one registered later gets it replayed, once either
     * way. Listeners always receive null, never the service.
     */
    @Override
    public void onReady(final SmartMobileService service) {
        mContext.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                synchronized (mInitListeners) {
                    mIsReady = true;
                    for (int index=0; index<mInitListeners.size(); index++) {
                        mInitListeners.get(index).onReady(null);
                    }
                }
            }
        });
    }

    @Override
    public void onFail(Exception exception) {
        mException = exception;
        mContext.runOnUIThread(new Runnable() {
            
            @Override
            public void run() {
                synchronized (mInitListeners) {
                    mIsFail = true;
                    for (int index=0; index<mInitListeners.size(); index++) {
                        mInitListeners.get(index).onFail(mException);
                    }
                }
            }
        });
    }
    
    /**
     * When the outcome is already known, it is replayed in a separate UI-thread post, and the
     * listener is still added so that it receives later dispatches.
     */
    public void registerInitializationListener(final OnStatusChangeListener listener) {
        synchronized (mInitListeners) {
            // Ready takes precedence: when both flags are set, only onReady is replayed.
            if (mIsReady) {
                mContext.runOnUIThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onReady(null);
                    }
                });
            } else if (mIsFail) {
                mContext.runOnUIThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Reads mException when the runnable runs, not when it is posted.
                        listener.onFail(mException);
                    }
                });
            }
            if (!mInitListeners.contains(listener)) {
                mInitListeners.add(listener);
            }
        }
    }
	
	public SmartMobileSettings getSmartMobileSettings() {
		return mSettings;
	}
	
    public void unRegisterInitializationListener(OnStatusChangeListener listener) {
        synchronized (mInitListeners) {
            // LinkedList.remove does nothing for a listener that was never registered.
            mInitListeners.remove(listener);
        }
    }
	
	public SMSQLiteOpenHelper getSMSQLiteOpenHelper() {
		return mSMSQLiteOpenHelper;
	}
	
	/**
	 * The root level always comes from ServiceConfig.DEFAULT_LOG4J_LEVEL; only the file name comes
	 * from settings. For example, a logs folder /x/logs and the default name give
	 * /x/logs/smart_mobile.log.
	 */
	protected void configLog4j(SmartMobileSettings settings) {
        final LogConfigurator logConfigurator = new LogConfigurator();
 
        logConfigurator.setRootLevel(ServiceConfig.DEFAULT_LOG4J_LEVEL);
        logConfigurator.setFileName(getLogsFolder() + File.separator + settings.getLogfileName());
        logConfigurator.configure();
	}
	
    /**
     * Asks createExternalDir for the logs directory in world-readable mode. A null result is
     * joined into the log path by configLog4j as the text null.
     */
    public String getLogsFolder() {
        Context context = (Context)mContext.getRawContext();

        return createExternalDir(context, ServiceConfig.LOGS_DIR,
                Context.MODE_WORLD_READABLE);
    }
	

    /**
     * Prefers the app's external files directory when storage is mounted and that directory
     * exists. Otherwise it uses a subdirectory of the private internal dir, creating it if needed,
     * and only in that case applies the chmod.
     */
    private String createExternalDir(Context context, String name, int permission) {
        String path = null;

        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(name);
            // getExternalFilesDir can return null, hence the null check before exists.
            if (external != null && external.exists() && external.isDirectory()) {
                return external.getAbsolutePath();
            }
        }

        // no sd card or sd card unavailable
        File internal = makeInternalDir(context);
        File file = new File(internal, name);
        // exists() short-circuits, so mkdir runs only for a missing directory; mkdir creates only
        // the last level, which works because getDir already made the parent.
        if (file.exists() || file.mkdir()) {
            path = file.getAbsolutePath();
        }

        if (path != null) {
            // Starts from 1 and adds 4 and 2 for the two mode bits. Example: MODE_WORLD_READABLE
            // alone gives 5 and the mode string 775, both bits give 777, and neither leaves 1, so
            // no chmod runs.
            int perm = 1; //7=all(read,write,execute)
            if ((permission & Context.MODE_WORLD_READABLE) != 0) {
                perm += 4;
            }
            if ((permission & Context.MODE_WORLD_WRITEABLE) != 0) {
                perm += 2;
            }
            if (perm > 1) {
                Utils.chmodWithDir("77" + Integer.toString(perm), file.getAbsolutePath());
            }
        }

        return path;
    }

    /**
     * Context.getDir creates the directory if it is absent and returns it.
     */
    private File makeInternalDir(Context context) {
        File internal = context.getDir(ServiceConfig.INTERNAL_DIR, Context.MODE_PRIVATE);

        return internal;
    }
    
    /**
     * Posting keeps messages in call order but delivers them asynchronously; the weak reference is
     * read when the runnable runs, not when it is posted.
     */
    public void println(final String msg) {
    	mContext.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (mStOutput != null) {
					IOutput out = mStOutput.get();
					if (out != null) {
						out.println(msg);
					}
				}
			}
    	});
    }
    
    public void print(final String msg) {
    	mContext.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (mStOutput != null) {
					IOutput out = mStOutput.get();
					if (out != null) {
						out.print(msg);
					}
				}
			}
    	});
    }

	/**
	 * Only the latest output is kept; passing null stores a reference whose get() is null, which
	 * silences print and println.
	 */
	public void setStandardOutput(IOutput output) {
		/*
		 * use WeakReference to avoid memory leak
		 */
		mStOutput = new WeakReference<IOutput>(output);
	}
	
}
