/*
 * Encodes name-value pairs as a UTF-8 form body, posts it, and reads the whole reply as text. Any
 * IO failure is logged and returned as an empty string, so callers cannot tell a failure from an
 * empty reply.
 */
package com.bridalia.android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * Posts form data to one of the server's scripts and hands back its answer.
 */
public class UploadRequestData {

	public String getResponse(ArrayList<NameValuePair> params, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				// A null value writes the name alone: regId=abc with name=null gives
				// regId=abc&name.
				if (pair.getValue() != null) {
					body.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readAll(connection.getInputStream());
		} catch (IOException e) {
			Log.e("UploadRequestData", url + ": " + e.toString());
			return "";
		}
	}

	static String readAll(InputStream in) throws IOException {
		// \A matches only at the start of the input, so one next() returns the whole stream; an
		// empty stream has no token and gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return text;
	}
}
