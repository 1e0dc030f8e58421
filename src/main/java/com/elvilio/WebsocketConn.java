/*
 * Keeps one app-wide WebSocket to a fixed server URL. It opens the socket when the instance is
 * created if the network is up, and a connectivity broadcast that reports the network back opens
 * it again. establishWebSocket guards the connection with isEstablishing and mWebSocketConn. A
 * failed connect is retried after 5 s, and a closed socket reconnects at once, but only while
 * netWorkisConnect is true. Each incoming text goes raw to an optional DeviceStateListener and is
 * also parsed as a PushBean, which can launch activity A. sendMessage writes only while the socket
 * is open.
 */
package com.elvilio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.bradavan.lamp.App;
import com.bradavan.lamp.activity.A;
import com.bradavan.lamp.bean.PushBean;
import com.bradavan.lamp.common.Cons;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.MyUtils;
import com.google.gson.Gson;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.WebSocket;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Websocket 长连接封装类
 * 此类可以控制全局唯一Websocket连接
 */
public class WebsocketConn {
	// 用于控制websocket连接唯一的Websocket
	public WebSocket mWebSocketConn;
	/**
	 * createWebSocket sets both fields. A null request tells the receiver that no socket was ever
	 * set up, so it must call createWebSocket instead of establishWebSocket.
	 */
	private AsyncHttpClient asyncHttpClient;
	private AsyncHttpRequest request;
	public static final String WEB_SOCKET_URL = "wss://ws.lamp-service.example/ws";
	// Websocket Instance
	private static WebsocketConn mWebSocketInstance;
	/**
	 * Only the connectivity receiver writes this flag. Both the retry after a failed connect and
	 * the reconnect after a close depend on it.
	 */
	private boolean netWorkisConnect;
	private boolean isEstablishing;
	private DeviceStateListener mDeviceStateListener;

	/**
	 * The receiver is registered even when there is no network now, so a later connectivity
	 * broadcast can still make the first connection.
	 */
	private WebsocketConn() {
		if (MyUtils.isConnectNetWork()) {
			createWebSocket();
		}
		//有网络的广播监听者
		IntentFilter mNetFilter = new IntentFilter();
		mNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		App.getInstance().registerReceiver(new NetworkConnectChangedReceiver(), mNetFilter);
	}


	private class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				netWorkisConnect = MyUtils.isConnectNetWork();
				// Losing the network does nothing here; a dropped socket is handled by its closed
				// callback.
				if (netWorkisConnect) {
					if (request == null) {
						createWebSocket();
					} else {
						establishWebSocket();
					}
				}
			}
		}
	}

	/**
	 * 获取Websocket实例
	 */
	synchronized public static WebsocketConn getInstance() {
		// Because the method is synchronized, only one instance is built, and building it may
		// start a connection.
		if (mWebSocketInstance == null) {
			mWebSocketInstance = new WebsocketConn();
		}
		return mWebSocketInstance;
	}

	/**
	 * 创建Websocket
	 */
	public void createWebSocket() {
		// step1、初始化Websocket参数配置
		Uri uri = Uri.parse(WEB_SOCKET_URL.replace("ws://", "http://").replace("wss://", "https://")); // 将 "ws://" 替换成 "http://"，将"wss://"替换成"https://"
		request = new AsyncHttpRequest(uri, "GET");
		// getDefaultInstance returns a client shared across the process, so the SSL context set
		// below also applies to that client's other requests.
		asyncHttpClient = AsyncHttpClient.getDefaultInstance();

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			try {
				// default trust managers: server certificates are verified
				sslContext.init(null, null, null);
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


		asyncHttpClient.getSSLSocketMiddleware().setSSLContext(sslContext);


		// step2、连接以及处理各种事件
		establishWebSocket();
	}

	/**
	 * 创建连接
	 */
	synchronized private void establishWebSocket() {
		// Guards against a second connect while one is pending or open; connectivity broadcasts
		// on the main thread and reconnects on the socket's thread can arrive together.
		if (isEstablishing) {
			return;
		}
		if (mWebSocketConn != null) {
			return;
		}
		// The flag is set before the async call and is cleared as the callback's first step,
		// whether the connect succeeded or failed.
		isEstablishing = true;
		asyncHttpClient.websocket(request, "nil", new AsyncHttpClient.WebSocketConnectCallback() {
			@Override
			public void onCompleted(Exception ex, final WebSocket webSocket) {

				isEstablishing = false;
				if (ex != null) {
					if (netWorkisConnect) {
						// Retries 5 s later for as long as netWorkisConnect stays true. It is
						// false until the first connectivity broadcast arrives.
						asyncHttpClient.getServer().postDelayed(() -> establishWebSocket(), 5000);  //连接失败，再次重连
					}
					ex.printStackTrace();
					return;
				}
				// The socket is stored before its callbacks are attached, so sendMessage can use
				// it right away.
				mWebSocketConn = webSocket;
				// 设置消息接收、数据发送、连接断开处理
				webSocket.setClosedCallback(new CompletedCallback() {
					@Override
					public void onCompleted(Exception ex) {
						// Nulling the field lets the null check in establishWebSocket pass. The
						// reconnect then happens at once, with no 5 s delay.
						mWebSocketConn.close();
						mWebSocketConn = null;
						Init.showLog("WebSocketBean", "连接断开了");
						if (netWorkisConnect) {
							establishWebSocket();  //重新连接
						}
					}
				});
				webSocket.setStringCallback(new WebSocket.StringCallback() {
					private PushBean pushBean;

					public void onStringAvailable(String s) {
						Init.showLog("WebSocketBean", s);
						// The listener gets every raw string before parsing, including pushes
						// later skipped for a matching SID.
						if(mDeviceStateListener!=null)mDeviceStateListener.devicestate(s);

						// 此处根据服务器返回的数据来分析有多少种推送类型
						try {
                            Gson gson = new Gson();
                            pushBean = gson.fromJson(s, PushBean.class);
                        }catch (Exception e){
                            pushBean = null;
                        }

						// pushBean is a field, so a message that fails to parse clears it rather
						// than act on the previous message again.
						if (pushBean != null) {
							if (Cons.SID == pushBean.SID)    // ignore a push with the current SID
									{
									return;
							}
							// A opens only when a Dimming part is present, its Scene is 1, and A
							// is not already running. NEW_TASK lets the start come from
							// Init.context rather than from an Activity.
							if (pushBean.Dimming != null
									&& pushBean.Dimming.Scene == 1 && !App.isClsRunning(A.class.getName())) {
								Intent intent = new Intent(Init.context, A.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Init.context.startActivity(intent);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 发送数据到服务器
	 */
	public void sendMessage(String dat) {
		// 要判断Websocket是否已连接
		if (mWebSocketConn != null && mWebSocketConn.isOpen()) {
			mWebSocketConn.send(dat);
		}
	}
	public interface DeviceStateListener{
		void devicestate(String s);
	}
	/**
	 * Only one listener is held. Each call replaces the previous one, and passing null stops the
	 * forwarding.
	 */
	public void setDeviceStateListener(DeviceStateListener mDeviceStateListener){
       this.mDeviceStateListener=mDeviceStateListener;
	}

}
