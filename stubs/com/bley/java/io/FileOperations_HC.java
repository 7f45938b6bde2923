// Stand-in for the maker's FileOperations_HC (another library of the maker, not to be had):
// only the members that this project calls.
package com.bley.java.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileOperations_HC {
	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readTextFromInputStream(InputStream in) {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Copies the bytes of from to to, replacing to. */
	public static void copyFile(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
