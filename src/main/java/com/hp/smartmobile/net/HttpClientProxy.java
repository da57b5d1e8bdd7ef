/*
 * Wraps another Apache HttpClient so that every execute call first decides whether the target host
 * should go through a proxy and, if so, stores that proxy in the request's own parameters before
 * delegating. getProxyByHost chooses the proxy from a fixed order of sources, and checkNeedProxy
 * exempts hosts matching the no-proxy list in the SmartMobile settings. getProxy repeats the same
 * choice for callers that open java.net connections and need a java.net.Proxy instead. Everything
 * except execute and close is passed straight to the wrapped client.
 */
package com.hp.smartmobile.net;

import android.content.Context;
import android.net.Proxy;
import android.provider.Settings;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.config.SmartMobileSettings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class HttpClientProxy implements HttpClient {
	private static final String TAG = "HttpClientProxy";
	/**
	 * The wrapped client does the actual work; the context is used only for reading the secure
	 * proxy setting.
	 */
	private HttpClient			mRawClient;
	private Context				mContext;
	
	public HttpClientProxy(HttpClient client, Context context) {
		mRawClient = client;
		mContext = context;
	}

	/**
	 * Uses the host of the request URI; when no proxy applies nothing is set, so the request's
	 * parameters are left as they were.
	 */
	protected void addProxy(HttpUriRequest request, Context context) {
		URI uri = request.getURI();
		String host = uri.getHost();		
		HttpHost proxy = getProxyByHost(host, context);
		if (proxy != null) {
			request.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	/**
	 * Same as the URI form, but the host comes from the explicit target, which is what the execute
	 * overloads taking an HttpHost use.
	 */
	public void addProxy(HttpHost target, HttpRequest request, Context context) {
		String host = target.getHostName();
		HttpHost proxy = getProxyByHost(host, context);
		if (proxy != null) {
			request.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}

	/**
	 * Returns null when the host is exempt or no source yields a host. When a custom proxy address
	 * is set it is the only source considered, even if other sources are configured.
	 */
	protected HttpHost getProxyByHost(String host, Context context) {
		HttpHost proxy = null;
		SmartMobileSettings settings = SmartMobile.singleton().getSmartMobileSettings();
		//1. Custom proxy from the SmartMobile settings
		//2. System property http.proxyHost, http.proxyPort
		//3. android.net.Proxy.getDefaultHost()
		//4. Settings.Secure "http_proxy"
		if(settings.isCustomProxy() && settings.getProxyAddress().length()>0){
			//need proxy
			if(checkNeedProxy(host)){
				proxy = new HttpHost(settings.getProxyAddress(), settings.getProxyPort(), "http");
			}
		}else if(checkNeedProxy(host)){
			String proxyHost = null;
			int proxyPort = 0;
			if(System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyHost").length()>0){
				proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
				proxyHost = System.getProperty("http.proxyHost");
			}else if(android.net.Proxy.getDefaultHost() !=null && android.net.Proxy.getDefaultHost().length()>0){
				proxyHost = android.net.Proxy.getDefaultHost();
				proxyPort = android.net.Proxy.getDefaultPort();
			}else {
				// The value must be "host:port", e.g. "proxy:8080" gives host proxy and port 8080.
				// A value without a colon is passed over, so the request goes direct.
				String sproxy = Settings.Secure.getString(context.getContentResolver(), "http_proxy");
				if(sproxy != null && sproxy.contains(":")){
					proxyHost = sproxy.split(":")[0];
					proxyPort = Integer.parseInt(sproxy.split(":")[1]);
				}
			}
			// Only a non-empty host yields a proxy, always with the http scheme.
			if(proxyHost!=null && proxyHost.length()> 0){
				proxy = new HttpHost(proxyHost, proxyPort, "http");
			}
		}
		
		return proxy;
	}
	/**
	 * Compiled no-proxy patterns, built on first use and kept for the life of this object, so
	 * later edits to the setting are not seen by it.
	 */
	private volatile Pattern[] mNoProxyHost;
	protected boolean checkNeedProxy(String host){
		if(mNoProxyHost == null){
			SmartMobileSettings settings = SmartMobile.singleton().getSmartMobileSettings();
			String noProxyHost = settings.getNoProxyHost();
			// Entries are separated by semicolons; an empty setting gives one empty pattern, which
			// matches only an empty host.
			String[] sHosts = noProxyHost.split(";");
			// Filled before it is published, so another thread never sees an empty element.
			Pattern[] patterns = new Pattern[sHosts.length];
			for(int i=0;i<sHosts.length;i++){
				// Dots become literal and each * matches exactly one label, so *.corp.local
				// becomes ([^.]+)\.corp\.local, matching a.corp.local but not corp.local or
				// a.b.corp.local.
				String h = sHosts[i].replaceAll("\\.", "\\\\.").replaceAll("\\*", "([^.]+)");
				patterns[i] = Pattern.compile(h);
			}
			mNoProxyHost = patterns;
		}
		boolean bNeed = true;
		for(int i=0;i<mNoProxyHost.length;i++){
			Matcher matcher = mNoProxyHost[i].matcher(host);
			// matches() tests the whole host, so an entry applies only to complete host names, not
			// to substrings.
			if(matcher.matches()){
				bNeed = false;
				break;
			}
		}
		return bNeed;
	}
	
	/**
	 * Returns Proxy.NO_PROXY rather than null when no proxy applies; the order of sources and the
	 * exemption rule are the same as in getProxyByHost.
	 */
	public java.net.Proxy getProxy(URL url,Context context){
		java.net.Proxy proxy = java.net.Proxy.NO_PROXY;
		SmartMobileSettings settings = SmartMobile.singleton().getSmartMobileSettings();
		String host = url.getHost();
		//1. Custom proxy from the SmartMobile settings
		//2. System property http.proxyHost, http.proxyPort
		//3. android.net.Proxy.getDefaultHost()
		//4. Settings.Secure "http_proxy"
		if(settings.isCustomProxy() && settings.getProxyAddress().length()>0){
			if(checkNeedProxy(host)){
				//need proxy
				proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(settings.getProxyAddress(),settings.getProxyPort()));
			}
		}else if(checkNeedProxy(host)){
			String proxyHost=null;
			int proxyPort=0;
			if(System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyHost").length()>0){
				proxyHost = System.getProperty("http.proxyHost");
				proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
			}else if(android.net.Proxy.getDefaultHost() !=null && android.net.Proxy.getDefaultHost().length()>0){
				proxyHost = android.net.Proxy.getDefaultHost();
				proxyPort = android.net.Proxy.getDefaultPort();
			}else {
				String sproxy = Settings.Secure.getString(context.getContentResolver(), "http_proxy");
				if(sproxy != null && sproxy.contains(":")){
					proxyHost = sproxy.split(":")[0];
					proxyPort = Integer.parseInt(sproxy.split(":")[1]);
				}
			}
			if(proxyHost!=null && proxyHost.length()>0){
				proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(proxyHost,proxyPort));
			}
		}
		return proxy;
	}
	
	public HttpResponse execute(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		// Each execute overload sets the proxy on the request before handing it over, so the
		// wrapped client sees the route decision.
		addProxy(request, mContext);
		return mRawClient.execute(request);
	}

	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws ClientProtocolException, IOException {
		addProxy(request, mContext);
		return mRawClient.execute(request, context);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request)
			throws ClientProtocolException, IOException {
		addProxy(target, request, mContext);
		return mRawClient.execute(target, request);
	}

	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException {
		addProxy(request, mContext);
		return mRawClient.execute(request, responseHandler);
	}

	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException, ClientProtocolException {
		addProxy(target, request, mContext);
		return mRawClient.execute(target, request, context);
	}

	public <T> T execute(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		addProxy(request, mContext);
		return mRawClient.execute(request, responseHandler, context);
	}

	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException {
		addProxy(target, request, mContext);
		return mRawClient.execute(target, request, responseHandler);
	}

	public <T> T execute(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		addProxy(target, request, mContext);
		return mRawClient.execute(target, request, responseHandler, context);
	}

	public ClientConnectionManager getConnectionManager() {
		// Shared with the wrapped client, so shutting down this manager affects it too.
		return mRawClient.getConnectionManager();
	}

	public HttpParams getParams() {
		return mRawClient.getParams();
	}

	// Calls close() on the wrapped client through reflection, if it has one.
	public void close() {
		try{
			// getMethod finds only a public close method, including an inherited one, and it is
			// then called on the wrapped client.
			Method m = mRawClient.getClass().getMethod("close");
			if (m!=null) {
				m.invoke(mRawClient);
			}
		}catch (java.lang.NoSuchMethodException e) {
			// the wrapped client has no close method; nothing to do
			getLogger();
		}catch (java.lang.IllegalArgumentException e) {
			// Failures inside close are logged as warnings and not rethrown to the caller.
			getLogger().warn(e.toString(),e);
		}catch (IllegalAccessException e) {
			getLogger().warn(e.toString(),e);
		}catch (InvocationTargetException e) {
			getLogger().warn(e.toString(),e);
		}
	}
	
	/**
	 * Looks the log4j logger up by tag on each call rather than holding it in a field.
	 */
	private static Logger getLogger(){
		return Logger.getLogger(TAG);
	}

}
