package com.albetec.vlook.OauthWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a Tencent Weibo image (head or picture URL with its size suffix).
 */
public class Httpurl {

	/**
	 * Returns the body bytes of url, or an empty array when it cannot be fetched.
	 */
	public byte[] getimagecontent(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
