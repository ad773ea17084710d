package com.torsarex.ehealth.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data (field "file"). It blocks, so call it off the main
 * thread.
 */
public class UploadFile {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * POSTs the file at localFilePath to url under the name fileName and returns the reply body,
	 * or "" if the file cannot be read, the request fails or the server answers an error status,
	 * so that a caller parsing the reply as JSON gets a JSONException.
	 */
	public static String uploadFile(String url, String localFilePath, String fileName) {
		// A random UUID as boundary, so it is very unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 30 s per read. A timeout ends in the catch and gives "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(fileName).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			head.append(LINE_END);
			// The part header is encoded as UTF-8, so a non-ASCII fileName keeps its characters.
			out.write(head.toString().getBytes("UTF-8"));

			in = new FileInputStream(localFilePath);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed and set to null here, so the finally block does not close the file stream a
			// second time.
			in.close();
			in = null;

			out.write(LINE_END.getBytes("UTF-8"));
			// The closing delimiter is "--" + boundary + "--". Without it the multipart body has
			// no end.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// getInputStream throws on error statuses, so these are turned into "" here, the same
			// result as a failed request.
			if (code < 200 || code >= 300) {
				return "";
			}
			in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			// The whole reply is held in memory and decoded as UTF-8.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
