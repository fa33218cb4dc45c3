package com.alteto.blueline.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends one request to the backend and returns its reply.
 * Transport: the request XML (p[0]) is the raw body of an HTTP POST to the URL (p[1]), with
 * Content-Type "text/xml; charset=UTF-8" (no form field, no other encoding). The reply body is read
 * as UTF-8 text and returned unchanged. Any failure (bad URL, no connection, HTTP status 400 or
 * above) returns null.
 * When the JVM system property blueline.server is set (e.g. http://127.0.0.1:8765), the scheme, host
 * and port of every URL are replaced by it, keeping path and query, so every service host the app
 * names reaches that server. The images (ImageLoader, DownloadImageTask, Utils.urlToImageBLOB)
 * are fetched the same way.
 * Callers call doInBackground directly on their own thread. It keeps no per-call state in fields,
 * so one instance serves several threads at once.
 */
public class ServiceCall extends AsyncTask<String, Void, String> {
	private static final int TIMEOUT = 30000;

	@Override
	public String doInBackground(String... p) {
		HttpURLConnection con = null;
		try {
			byte[] body = p[0].getBytes("UTF-8");
			con = (HttpURLConnection) toServer(p[1]).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = con.getInputStream();
			try {
				return new String(read(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.out.println("ServiceCall failed: " + e);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	// The URL with its scheme, host and port taken from the blueline.server property when that is set.
	static URL toServer(String url) throws MalformedURLException {
		URL u = new URL(url);
		String server = System.getProperty("blueline.server");
		if (server == null || server.equals(""))
			return u;
		return new URL(new URL(server), u.getFile());
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
