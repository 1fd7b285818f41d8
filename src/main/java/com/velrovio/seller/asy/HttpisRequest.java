/*
 * Fetches a URL by HTTP GET, appending the name/value pairs as a URL-encoded query, reading the
 * whole body into memory and decoding it as UTF-8. Every exception, including a null name or
 * value, ends in an empty string.
 */
package com.velrovio.seller.asy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpisRequest {
	/**
	 * GETs url with params URL-encoded (UTF-8) as its query and returns the body, or "" on any
	 * failure.
	 */
	public static String doGet(String url, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair param : params) {
					// The first pair opens the query with '?' and later ones join with '&', so
					// pairs a=1 and b="x y" give ?a=1&b=x+y.
					query.append(query.length() == 0 ? '?' : '&')
							.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			InputStream in = new URL(url + query).openStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				// Decoding only once all bytes are buffered keeps a multi-byte character that
				// spans two reads intact.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers cannot tell a failed request from an empty body, since both give "".
			return "";
		}
	}
}
