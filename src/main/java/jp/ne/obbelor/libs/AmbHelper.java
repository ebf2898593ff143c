package jp.ne.obbelor.libs;

import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class AmbHelper {

	/**
	 * Sends postParams as a form-encoded POST with the given User-Agent and returns the response
	 * body as UTF-8 text. Any failure (bad URL, network error, non-2xx HTTP status) gives null.
	 */
	public static String doHttpPost(String url, String postParams, String userAgent) {
		HttpURLConnection connection = null;

		try {
			byte[] body = (postParams == null ? "" : postParams).getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}

			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}

			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}

			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					response.write(buffer, 0, n);
				}
				return response.toString("UTF-8");
			}

		} catch (Exception e) {
			return null;

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Above 0 when the app is debuggable (FLAG_DEBUGGABLE in the app's flags), else 0.
	 */
	public static int getDebugFlag() {
		return Cocos2dxHelper.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
	}
}
