/*
 * Sends HTTP GET and POST requests on a shared thread pool and hands the outcome to an
 * AbHttpListener on the main thread through deliver. GET appends URL-encoded parameters to the
 * address. POST sends a URL-encoded form, or multipart/form-data when any parameter is a File.
 * Every address goes through resolve at send time, so the jsypj.server property redirects all
 * requests.
 */
package com.garmetro.jsypj.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程发出 GET/POST，回调在主线程执行。
 * 设置了系统属性 jsypj.server 时，请求发往该地址，保留原地址的路径和参数。
 */
public class NetworkWeb {

	/**
	 * A cached pool shared by all instances; it starts a new thread whenever none is idle, with no
	 * upper limit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final String BOUNDARY = "----jsypjFormBoundary";

	private final String url;

	private NetworkWeb(String url) {
		this.url = url;
	}

	public static NetworkWeb newInstance(Context context, String url) {
		return new NetworkWeb(url);
	}

	/** 按 jsypj.server 设置改写地址 */
	public static String resolve(String url) {
		String server = System.getProperty("jsypj.server");
		if (server == null || "".equals(server) || url == null) {
			return url;
		}
		try {
			return server.replaceAll("/+$", "") + new URL(url).getFile();
		} catch (IOException e) {
			// MalformedURLException is an IOException, so an address that cannot be parsed is
			// returned unchanged.
			return url;
		}
	}

	public void get(AbRequestParams params, AbHttpListener listener) {
		String query = encode(params);
		// '&' is chosen when the address already has a query: "a?x=1" with "p=2" gives
		// "a?x=1&p=2". An empty query leaves the address untouched.
		String target = url + (query.isEmpty() ? "" : (url.contains("?") ? "&" : "?") + query);
		request(target, null, null, listener);
	}

	public void post(AbRequestParams params, AbHttpListener listener) {
		try {
			// A single File value switches the whole body to multipart.
			if (params.hasFile()) {
				request(url, "multipart/form-data; boundary=" + BOUNDARY, multipart(params), listener);
			} else {
				request(url, "application/x-www-form-urlencoded; charset=UTF-8", encode(params).getBytes("UTF-8"), listener);
			}
		} catch (IOException e) {
			// Errors from reading files or encoding the body are reported through the same
			// main-thread failure path as network errors.
			deliver(listener, false, e.toString());
		}
	}

	private void request(final String target, final String contentType, final byte[] body, final AbHttpListener listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(resolve(target)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// A null body means GET, the connection's default method, with no request
					// content.
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					// Any code other than 200, including other 2xx codes, is reported as a failure
					// with "HTTP <code>" as its content.
					if (code != HttpURLConnection.HTTP_OK) {
						deliver(listener, false, "HTTP " + code);
						return;
					}
					deliver(listener, true, new String(readAll(conn.getInputStream()), "UTF-8"));
				} catch (IOException e) {
					deliver(listener, false, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void deliver(final AbHttpListener listener, final boolean success, final String content) {
		// A handler on the main looper, so the listener can touch views whatever thread calls
		// this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.onSuccess(content);
				} else {
					listener.onFailure(content);
				}
			}
		});
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until read returns -1, then closes the stream it was given.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String encode(AbRequestParams params) {
		StringBuilder sb = new StringBuilder();
		try {
			// File values are skipped here because they only go into multipart bodies. Other
			// values are cast to String; put(String) has already turned null into "".
			for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
				if (e.getValue() instanceof File) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static byte[] multipart(AbRequestParams params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
			// Each part opens with a boundary line. File parts carry the file name and an
			// octet-stream type, and the whole file is read into memory. A closing boundary with a
			// trailing "--" ends the body.
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(file.toPath()));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
