package scraper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The app's one HTTP client. It keeps the cookies the site sets and sends them back with every
 * later request, and reads each answer as a page of text.
 */
public class OysterHttpClient {

	private static final String CHARSET = "UTF-8";

	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public String get(String url) throws IOException {
		return read(open(url));
	}

	/**
	 * Posts the pairs as a URL-encoded form.
	 */
	public String post(String url, List<NameValuePair> form) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(encode(form).getBytes(CHARSET));
		} finally {
			out.close();
		}
		return read(connection);
	}

	/**
	 * Null when the site has set no cookie of that name.
	 */
	public String getCookie(String name) {
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * Sets a cookie for the host of the URL and the whole site, as if that host had set it.
	 */
	public void setCookie(String url, String name, String value) {
		URI uri = URI.create(url);
		HttpCookie cookie = new HttpCookie(name, value);
		cookie.setDomain(uri.getHost());
		cookie.setPath("/");
		cookie.setVersion(0);
		cookies.getCookieStore().add(uri, cookie);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		Map<String, List<String>> cookieHeaders = cookies.get(URI.create(url), Collections.<String, List<String>>emptyMap());
		for (Map.Entry<String, List<String>> header : cookieHeaders.entrySet()) {
			for (String value : header.getValue()) {
				connection.addRequestProperty(header.getKey(), value);
			}
		}
		return connection;
	}

	private String read(HttpURLConnection connection) throws IOException {
		try {
			int status = connection.getResponseCode();
			cookies.put(connection.getURL().toURI(), connection.getHeaderFields());
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + connection.getURL());
			}
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;) {
				page.write(buffer, 0, count);
			}
			in.close();
			return page.toString(CHARSET);
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}

	private String encode(List<NameValuePair> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : form) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
					.append(URLEncoder.encode(pair.getValue(), CHARSET));
		}
		return body.toString();
	}

}
