/*
 * Builds an Apache DefaultHttpClient set up for the current network. The constructors read proxy
 * settings from NetConnectManager and apply one value as both connect and socket timeout. They
 * also turn off circular redirects and Expect: 100-Continue, and set HTTP/1.1 with UTF-8. A URL
 * starting with "https" adds an https scheme on port 443. The static toServerUrl rewrites request
 * addresses to a server named by a system property. Each instance should be closed with close();
 * otherwise finalize logs the exception created at construction.
 */
package com.zentero.framework.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class PPHttpClient extends DefaultHttpClient {
	private static final String TAG = "PPHttpClient";
	
	/**
	 * 建立连接类型，HTTP或HTTPS连接
	 */
	public enum HttpConnectType{
		/**
		 * 建立HTTP连接
		 */
		HTTP,
		
		/**
		 * 建立HTTPS连接
		 */
		HTTPS};
	
	/**
	 * Http connection timeout in ms
	 */
	public static final int HTTP_TIMEOUT_MS = 30 * 1000; // ms
	private String mProxy;
	private String mPort;
	private boolean mUseWap;
	/**
	 * Never thrown: its stack trace records where this client was built, and its non-null value
	 * doubles as the "not yet closed" flag that close() clears and finalize() checks.
	 */
	private RuntimeException mLeakedException = new IllegalStateException("QihooHttpClient created and never closed");
	
	/**
	 * 服务器设置：系统属性 "zentero.server"（如 http://127.0.0.1:8080）。
	 */
	public static final String SERVER_SETTING = "zentero.server";

	/**
	 * 框架发出的每个请求地址都经过这里：设置了 {@link #SERVER_SETTING} 时，用它替换地址的
	 * scheme、host 和 port，保留路径和查询；未设置时原样返回。例如设置为 http://127.0.0.1:8080 时，
	 * https://pay.example/a/b?c=1 变成 http://127.0.0.1:8080/a/b?c=1。
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty(SERVER_SETTING);
		int hostStart = url.indexOf("://");
		// With no property set, or no "://" in the address, there is nothing to replace; url must
		// be non-null because indexOf runs before this check.
		if (TextUtils.isEmpty(server) || hostStart < 0) {
			return url;
		}
		int pathStart = hostStart + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		return server + url.substring(pathStart);
	}

	/**
	 * These constructors derive the connection type from the URL prefix; only this one takes a
	 * caller timeout, the other two use HTTP_TIMEOUT_MS.
	 */
	public PPHttpClient(Context context, String url, int timeout){
		this(context, getConnectType(url), null, timeout);
	}
	
	public PPHttpClient(Context context, String url){
		this(context, getConnectType(url), null, HTTP_TIMEOUT_MS);
	}
	
	public PPHttpClient(Context context, String url, String userAgent){
		this(context, getConnectType(url), userAgent, HTTP_TIMEOUT_MS);
	}
	
	/**
	 * 根据URL获取连接类型，URL以https开头则建立HTTPS连接，否则为HTTP连接
	 * @param url
	 * @return
	 */
	public static HttpConnectType getConnectType(String url){
		HttpConnectType connectType = null;
		
		if(url.toLowerCase(Locale.US).startsWith("https")){
			connectType = HttpConnectType.HTTPS;
		}else {
			connectType = HttpConnectType.HTTP;
		}
		
		return connectType;
	}
	
	public PPHttpClient(Context context, HttpConnectType connectType, String userAgent, int timeout) {
		super();
		
		HttpParams params = getParams();
        
        // Proxy and WAP state are read once, when the client is built. An empty proxy leaves the
        // route direct.
        NetConnectManager connectManager = new NetConnectManager(context);
        mUseWap = connectManager.isWapNetwork();
        mProxy = connectManager.getProxy();
        mPort = connectManager.getProxyPort();
        
        String proxy = mProxy;
        if (!TextUtils.isEmpty(proxy)) {
        	// The port string goes through Integer.parseInt, so a proxy with a non-numeric port
        	// makes this constructor throw NumberFormatException.
        	params.setParameter(ConnRoutePNames.DEFAULT_PROXY, 
        			new HttpHost(proxy, Integer.parseInt(mPort)));
       }
       
        // The same value bounds connecting and each socket read. With the default of 30000 ms, a
        // stalled read can block up to 30 s.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, false);
        // Set protocol version, charset and the specified user agent.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        
        if(!TextUtils.isEmpty(userAgent)){
        	HttpProtocolParams.setUserAgent(params, userAgent);
        }
        
        // HTTP keeps the scheme registry DefaultHttpClient sets up; only HTTPS registers an extra
        // scheme.
        if(connectType == HttpConnectType.HTTP){
        	getHttpClient();
        }else if(connectType == HttpConnectType.HTTPS){
        	getHttpsClient();
        }
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = super.createHttpParams();
		
		//关闭Expect: 100-Continue
		HttpProtocolParams.setUseExpectContinue(params, false);
		return params;
	}
	
	private void getHttpClient(){
		
	}
	
	/**
	 * Registers "https" on port 443 with the library's default SSLSocketFactory in this client's
	 * own connection manager. Any exception is logged and construction goes on without the
	 * registration.
	 */
	private void getHttpsClient(){
		KeyStore trustStore = null;
        try{
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			
			SchemeRegistry schemeReg = getConnectionManager().getSchemeRegistry();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
				LogUtil.d(TAG, "system api level lower than API 8 FROYO");
				schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}else {
				schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}
        }catch(Exception e){
			LogUtil.e(TAG, "Exception", e);
		}
	}
	
	private class PPSSLSocketFactory extends SSLSocketFactory{
		SSLContext sslContext = SSLContext.getInstance("TLS");
		
		public PPSSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			
			TrustManager tm = new X509TrustManager() {
				
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) {

				}
			};
			
			sslContext.init(null, new TrustManager[]{tm}, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			LogUtil.d(TAG, "host = " + host + "port = " + port + "mProxy = " +mProxy+ "mPort = " + mPort);
			return sslContext.getSocketFactory().createSocket(socket, host, 443, autoClose);
		}
	}
	
	 /**
	  * Shuts the connection manager down once; clearing the flag makes later calls do nothing and
	  * silences the leak log.
	  */
	 public void close() {
	        if (mLeakedException != null) {
	            getConnectionManager().shutdown();
	            mLeakedException = null;
	        }
	    }
	 
	 @Override
	protected void finalize() throws Throwable {
	    	super.finalize();
	    	if (mLeakedException != null) {
	                LogUtil.e(TAG, "Leak found", mLeakedException);
	       }
	 }
	
	/**
	 * Reflects the network state seen when this client was constructed, not the current one.
	 */
	public boolean isWap(){
		return mUseWap;
	}

}
