/*
 * Sends POST requests whose bodies are encrypted and decrypted through the PSL object, and
 * delivers the results to a caller's Handler. sendPost registers a per-request tag with PSL that
 * points at a PathHandle's main-thread handler, then encrypts the JSON on an IO thread. That
 * handler posts the bytes it receives over HTTPS and hands the response back to PSL for decryption
 * under the same tag. Session cookies persist through Sp across requests.
 */
package com.bradavan.lamp.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bradavan.lamp.utils.Sp;
import com.dortevia.PSL.PSL;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class HttpsPost {

	public static final int SUCCESS = 200;
	public static final int ERROR = 404;
	private static HttpsPost instance;
	/**
	 * Short counter: after 32767 it wraps to -32768, which makes the resulting tags negative.
	 */
	private static short threadId = 0;

	private static synchronized short getThreadId() {
		return threadId++;
	}

	class PathHandle {
		Handler handler;
		private String path;
		private HttpsURLConnection conn = null;
		/**
		 * Expects msg.what to be the tag and msg.obj the bytes to post. It moves the tag's
		 * registration to the caller's handler before the network call, so decrypted results go
		 * there.
		 */
		public Handler tHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				final byte[] entity = (byte[]) msg.obj;
				final int tag = msg.what;
				final PSL psl = PSL.GetObj();
				Log.d("================","" + tag);
				psl.unregister(tag);
				psl.register(tag, handler);
				Observable<byte[]> observable = Observable.just(entity);
				observable
					.subscribeOn(Schedulers.io())
					.subscribe(bytes -> {
						InputStream in = PathHandle.this.post(entity);
						// Starts at 16 KB and doubles whenever full. A 20000-byte response grows
						// it once, to 32768, and rdLen marks the valid part passed to decryption.
						int buf_len = 1024*16, rdLen = 0;
						byte buf[] = new byte[buf_len];
						int len = 0;  
						while((len = in.read(buf, rdLen, buf.length-rdLen)) != -1) {
							rdLen += len;
							// enlarge a full buffer so the whole response is read
							if (rdLen == buf.length)
								buf = Arrays.copyOf(buf, buf.length * 2);
						}
						
						closeConnection();
						in.close();
						psl.decrypt_from_server(buf, rdLen, tag);
						psl.unregister(tag);
		        	}, throwable -> {
		        		closeConnection();
		        		psl.unregister(tag);
		    			sendNetErrorMessage();
		        	});
			}
		};

		public PathHandle(final String p, final Handler h) {
			path = p;
			handler = h;
		}

		public InputStream post(byte[] entity) throws Exception {
			URL url = new URL(path);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(10 * 60 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
			conn.setRequestProperty("Cookie", getCookie());
			OutputStream outStream = conn.getOutputStream();
			outStream.write(entity);
			outStream.flush();
			outStream.close();

			// A non-200 code reports 521 to the caller but does not stop the read that follows.
			if (conn.getResponseCode() != SUCCESS) {
				sendServerErrorMessage();
			}

			// A received Set-Cookie replaces the stored cookie, which is sent on later requests.
			String cookie = conn.getHeaderField("Set-Cookie");
			if (!TextUtils.isEmpty(cookie)) {
				setCookie(cookie);
			}
			return conn.getInputStream();
		}

		public void closeConnection() {
			if (conn != null)
				conn.disconnect();
		}

		final void sendNetErrorMessage() {
			Message.obtain(handler, 520, "网络错误").sendToTarget();
		}

		private void sendServerErrorMessage() {
			Message.obtain(handler, 521, "连接错误").sendToTarget();
		}
	}

	private HttpsPost() {
	}

	public String getCookie() {
		return Sp.getSpInstance().getString("cookie");
	}

	public void setCookie(String cookie) {
		Sp.getSpInstance().putString("cookie", cookie);
	}

	public static HttpsPost getObj() {
		// Created lazily; syncInit checks again under the class lock so only one instance is
		// built.
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new HttpsPost();
		}
	}

	public void sendPost(String path, String json, int cmd, Handler phandle) {

		// With a null handler nothing is registered or sent.
		if (phandle != null) {
			PathHandle ph = new PathHandle(path, phandle);
			int id = getThreadId();
			// The request counter goes in the high bits and cmd in the low 16: id 3 with cmd 5
			// gives 196613.
			int tag = (id << 16) | (cmd);
			PSL psl = PSL.GetObj();
			psl.register(tag, ph.tHandler);
			Flowable<byte[]> flowable = Flowable.just(json).map(s -> s.getBytes("UTF-8"));
			flowable
				.subscribeOn(Schedulers.io())
				.subscribe(bytes -> {
					int n = psl.encrypt2server(bytes, bytes.length, tag);
					// A negative result means encryption failed, so the tag registration is
					// dropped.
					if (n < 0)
						psl.unregister(tag);
				}, throwable -> {});
		}
	}

}
