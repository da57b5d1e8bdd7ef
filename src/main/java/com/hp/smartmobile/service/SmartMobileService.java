package com.hp.smartmobile.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hp.smartmobile.IContextable;
import com.hp.smartmobile.domain.Status;

import java.lang.ref.WeakReference;

/**
 * Base for container services. Messages passed to sendMessage reach handleMessage on the main
 * thread, whichever thread sends them.
 */
public abstract class SmartMobileService {
	private static final String TAG = "SmartMobileService";
	private OnStatusChangeListener mListener;
	private IContextable mContext;
	private ServiceHandler mHandler;
	
	public SmartMobileService(IContextable context){
		mContext = context;
		// The handler is bound here, so a service may be constructed on any thread.
		mHandler = new ServiceHandler(this);
	}
	
	/**
	 * Retrieves the object which holds the SmartMobile service.
	 */
	public IContextable getContext() {
		return mContext;
	}
	
	/**
	 * Called at the point when the service is created
	 */
	protected void onCreate() {
		
	}
	
	/**
	 * Called at the point when the service lifecycle ends
	 */
	protected void onDestroy() {
		
	}
	

	/**
	 * Developer can override this method to handle activity result in the service.
	 * For instance, start another activity from service and get its result in the service.
	 */
	protected void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Sets the callback for receiving service initialization results
	 */
	public void setInitializationListener(OnStatusChangeListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * @return Registered callback for receiving service initialization results
	 */
	public OnStatusChangeListener getInitializtionListener() {
		return mListener;
	}
	
	/**
	 * Sends a message on the Main thread message loop
	 */
	public boolean sendMessage(Message msg) {
		// Returns false when the message could not be queued on the main looper.
		return mHandler.sendMessage(msg);
	}
	
	/**
	 * Callback for processing of messages sent to the message loop of the Main thread
	 */
	protected void handleMessage(Message msg) {
		
	}

	/**
	 * Designed for the container to register callbacks
	 * 
	 */
	public interface OnStatusChangeListener {
		/**
		 * Called when the service is ready, services that didn't get a initialization listener will not see this callback
		 * 
		 * @param service
		 */
		public void onReady(SmartMobileService service);

		/**
		 * Called when the service fails
		 * 
		 * @param e
		 */
		public void onFail(Exception e);

		/**
		 * Called when the service status changes, services that didn't get a initialization listener will not see this callback
		 * 
		 * @param status
		 */
		public void onStatusChange(Status status);
	}
	
	/**
	 * Holds the service only weakly, so queued messages do not keep a service alive.
	 */
	private static class ServiceHandler extends Handler {
		private WeakReference<SmartMobileService> mRefService;
		
		public ServiceHandler(SmartMobileService service) {
			// Fixed to the main looper rather than the creating thread's, which a background
			// thread may not have.
			super(Looper.getMainLooper());
			
			mRefService = new WeakReference<SmartMobileService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the service has been collected are dropped.
			SmartMobileService service = mRefService.get();
			if (service != null) {
				service.handleMessage(msg);
			}
		}
	}
}
