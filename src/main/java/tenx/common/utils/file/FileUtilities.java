/*
 * Helpers built on java.nio.file.Files; readInputStream closes the stream it is given, whether
 * reading succeeds or throws, so the caller hands over ownership.
 */
package tenx.common.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole texts as UTF-8.
 */
public class FileUtilities {

	public static void writeToFile(String path, String content) throws IOException {
		// With no open options writeString creates a missing file or truncates an existing one.
		Files.writeString(Paths.get(path), content, StandardCharsets.UTF_8);
	}

	public static String readFileAsString(String path) throws IOException {
		return Files.readString(Paths.get(path), StandardCharsets.UTF_8);
	}

	public static String readInputStream(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
