/*
 * Checks RobotsText against real storage and HTTP: a temp-file round trip keeps non-ASCII text and
 * reports status 200, and downloads from a local JDK HttpServer keep both the body and the status.
 */
package tenx.common.webcrawl.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RobotsTextTest {

	@Test
	public void saveAndReadFile() throws Exception {
		File f = File.createTempFile("robots", ".txt");
		f.deleteOnExit();
		new RobotsText("User-agent: *\nDisallow: /é\n").saveTo(f.getPath());
		RobotsText read = RobotsText.readFromFile(f.getPath());
		assertEquals("User-agent: *\nDisallow: /é\n", read.getContent());
		assertEquals(200, read.getResponseCode());
		assertThrows(IllegalArgumentException.class, () -> new RobotsText("x").saveTo(""));
	}

	@Test
	public void downloadKeepsStatus() throws Exception {
		// Port 0 makes the system choose a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/robots.txt");
			byte[] body = (found ? "User-agent: *\nDisallow: /a\n" : "not found").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String site = "http://127.0.0.1:" + server.getAddress().getPort();
			// The bare site fetches /robots.txt, while a URL already ending in a file is requested
			// as given, and its 404 is returned with the body rather than thrown.
			RobotsText ok = RobotsText.download(site);
			assertEquals(200, ok.getResponseCode());
			assertEquals("User-agent: *\nDisallow: /a\n", ok.getContent());
			RobotsText missing = RobotsText.download(site + "/missing/robots.txt");
			assertEquals(404, missing.getResponseCode());
			assertEquals("not found", missing.getContent());
		} finally {
			server.stop(0);
		}
	}
}
