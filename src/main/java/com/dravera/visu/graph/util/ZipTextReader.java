/*
 * Reads the text of the first entry in a zip file as UTF-8, line by line. A newline is appended
 * after each line only when keepNewlines is set. Both constructors create the folder if it does
 * not exist. Any failure during reading is reported to ExceptionReporter and rethrown as
 * CorruptedFileException carrying the path.
 */
package com.dravera.visu.graph.util;

import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipTextReader {
	private String path;
	private String directory;
	private boolean keepNewlines;

	public ZipTextReader(String pFileName, String pFolder, boolean pKeepNewlines) {
		this.keepNewlines = pKeepNewlines;
		this.path = pFolder + File.separator + pFileName;
		this.directory = pFolder;
		ensureDirectory("");
	}

	/**
	 * keepNewlines stays false here, so lines are concatenated without separators.
	 */
	public ZipTextReader(String pPath) {
		this.path = pPath;
		this.directory = "";
		ensureDirectory("");
	}

	public String readText() throws CorruptedFileException {
		try (ZipFile zipFile = new ZipFile(path)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Only the first entry is read. An empty archive makes nextElement throw, and the
			// catch turns that into CorruptedFileException.
			ZipEntry zipEntry = entries.nextElement();
			try (InputStream im = zipFile.getInputStream(zipEntry);
					BufferedReader br = new BufferedReader(new InputStreamReader(im, "UTF-8"));) {
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
					if (keepNewlines) {
						sb.append('\n');
					}
				}
				return sb.toString();
			}
		} catch (Throwable t) {
			// Catching Throwable means I/O, encoding and runtime errors all end up as the same
			// CorruptedFileException.
			ExceptionReporter.reportException(t);
			throw new CorruptedFileException(path);
		}
	}

	/**
	 * mkdirs also creates any missing parent folders of directory plus pSubPath.
	 */
	private void ensureDirectory(String pSubPath) {
		File aFolder = new File(directory + pSubPath);
		if (!aFolder.isDirectory()) {
			aFolder.mkdirs();
		}
	}

}
