/*
 * Static guards that turn a bad argument into IllegalArgumentException with the caller's message;
 * the JSON checks treat a null node like one of the wrong kind, so a missing field and a mistyped
 * one fail the same way.
 */
package tenx.common.utils;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Static argument checks. The Throw... methods throw IllegalArgumentException with the message.
 */
public class Snippets {

	public static boolean IsNull(Object o) {
		return o == null;
	}

	public static boolean IsStringNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static void ThrowIfNull(Object o, String message) {
		if (IsNull(o)) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void ThrowIfNullOrEmptyString(String s, String message) {
		if (IsStringNullOrEmpty(s)) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Refuses a null, empty or malformed path; the file itself need not exist.
	 */
	public static void ThrowIfNotValidFilePath(String path) {
		ThrowIfNullOrEmptyString(path, "file path cannot be null or empty !");
		try {
			// The result is discarded: Paths.get only checks the path syntax and never touches the
			// file system, so a path to an absent file passes.
			Paths.get(path);
		} catch (InvalidPathException e) {
			throw new IllegalArgumentException("Invalid file path : " + path, e);
		}
	}

	public static void ThrowIfNotNumericValueNode(JsonNode node, String message) {
		// isNumber is true for integral and floating values alike, so both 4 and 2.9 pass.
		if (IsNull(node) || !node.isNumber()) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void ThrowIfNotArrayNode(JsonNode node, String message) {
		if (IsNull(node) || !node.isArray()) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void ThrowIfNotTextualValueNode(JsonNode node, String message) {
		if (IsNull(node) || !node.isTextual()) {
			throw new IllegalArgumentException(message);
		}
	}

}
