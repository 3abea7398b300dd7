/*
 * Holds a robots text body together with the HTTP status it came with. It can be built directly,
 * read from a file (status 200), or fetched over HTTP. Only download reports a real status, which
 * the parser uses to pick redirect, not-found or normal handling.
 */
package tenx.common.webcrawl.robot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import tenx.common.utils.Snippets;
import tenx.common.utils.file.FileUtilities;

public class RobotsText {

	private static final String ROBOTS_TXT = "/robots.txt";
	private int _responseStatusCode;
	private String _content;
	

	public RobotsText(String content, int responseStatusCode) {
		_content = content;
		_responseStatusCode = responseStatusCode;
	}

	public RobotsText(String content) {
		_content = content;
		// Text given without a status is treated as a successful response, so it is always parsed
		// line by line.
		_responseStatusCode = 200;
	}

	public int getResponseCode() {
		return _responseStatusCode;
	}

	public String getContent() {
		return _content;
	}

	public void saveTo(String filePath) throws Exception {
		Snippets.ThrowIfNotValidFilePath(filePath);
		FileUtilities.writeToFile(filePath, _content);
	}

	public static RobotsText readFromFile(String filePath) throws Exception {
		Snippets.ThrowIfNotValidFilePath(filePath);
		String text = FileUtilities.readFileAsString(filePath);
		return new RobotsText(text);
	}

	public static RobotsText download(String url) throws URISyntaxException, UnsupportedOperationException, IOException {
		if (!url.endsWith(ROBOTS_TXT)) {
			url += ROBOTS_TXT;
		}
		// Throws if the url is malformed.
		URL u = new URL(url);
		// The URL and URI conversions throw on a malformed address before any request is sent.
		u.toURI();
		HttpGet request = new HttpGet(url);
		try (CloseableHttpClient client = HttpClientBuilder.create().build();
				CloseableHttpResponse response = client.execute(request)) {
			// The body and status are returned for every status, including errors and redirects.
			int status = response.getStatusLine().getStatusCode();
			InputStream in = response.getEntity().getContent();
			String content = FileUtilities.readInputStream(in);
			return new RobotsText(content, status);
		}
	}

}
