/*
 * Sends each request as a UTF-8 JSON POST to uri and parses the reply into a Response. sessionId
 * and error are volatile and shared by all callers. A session id learned by one request is
 * therefore sent by the next, and error holds the latest failure from any caller.
 */
package com.rsa.transguip;

import android.util.Base64;

import com.google.gson.Gson;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * JSON-RPC client of the daemon, shared by several AsyncTasks at once.
 */
public class RpcClient {
	public URI uri;
	/**
	 * Sent as Basic authorization, the Base64 of its UTF-8 bytes; null or empty sends no header.
	 */
	public String auth = "";
	/**
	 * Both are in milliseconds as HttpURLConnection takes them; 0 waits without limit.
	 */
	public int connectTimeout;
	public int soTimeout;
	public boolean trustAll;
	public volatile String error;

	private final int[] signatureHash;
	private volatile String sessionId;
	private static SSLSocketFactory trustAllFactory;

	private static final Gson gson = new Gson();

	public RpcClient(int[] signatureHash) {
		this.signatureHash = signatureHash;
	}

	/**
	 * Returns the parsed answer, or null with error set.
	 */
	public Response fetch(Request request) {
		try {
			// Serialized once, so a retried attempt sends the same bytes.
			byte[] body = gson.toJson(request).getBytes(StandardCharsets.UTF_8);
			for (int attempt = 0; ; attempt++) {
				HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
				try {
					if (trustAll && connection instanceof HttpsURLConnection) {
						((HttpsURLConnection) connection).setSSLSocketFactory(getTrustAllFactory());
						((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
							@Override
							public boolean verify(String hostname, SSLSession session) {
								return true;
							}
						});
					}
					connection.setConnectTimeout(connectTimeout);
					connection.setReadTimeout(soTimeout);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					if (auth != null && auth.length() > 0)
						connection.setRequestProperty("Authorization", "Basic " +
								Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
					// Read once into a local so that a concurrent update cannot change the value
					// between the null test and the header.
					String id = sessionId;
					if (id != null)
						connection.setRequestProperty("X-Transmission-Session-Id", id);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					int code = connection.getResponseCode();
					String newId = connection.getHeaderField("X-Transmission-Session-Id");
					// With no id yet, attempt 0 gets 409 plus an id, stores it and goes round
					// again. Attempt 1 sends the id and gets 200. A second 409 falls through and
					// is reported as an error such as "409 Conflict".
					if (code == HttpURLConnection.HTTP_CONFLICT && newId != null && attempt == 0) {
						sessionId = newId;
						continue;
					}
					if (code != HttpURLConnection.HTTP_OK) {
						error = code + " " + connection.getResponseMessage();
						return null;
					}
					Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
					try {
						return gson.fromJson(reader, Response.class);
					}
					finally {
						reader.close();
					}
				}
				finally {
					// Runs for every attempt, including the one left by continue.
					connection.disconnect();
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a malformed JSON reply from gson, ends here with its
			// described text in error.
			error = ActivityHelper.describeException(e);
			return null;
		}
	}

	/**
	 * Synchronized so that concurrent tasks build the factory only once; later calls return the
	 * cached one.
	 */
	private static synchronized SSLSocketFactory getTrustAllFactory() throws Exception {
		if (trustAllFactory == null) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			trustAllFactory = context.getSocketFactory();
		}
		return trustAllFactory;
	}

}
