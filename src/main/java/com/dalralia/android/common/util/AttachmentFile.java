package com.dalralia.android.common.util;

import java.io.File;
import java.io.IOException;

/**
 * A file inside a given directory; a name that would reach outside it is refused.
 */
public class AttachmentFile extends File {

	/**
	 * This form does no name check.
	 */
	public AttachmentFile(String path) {
		super(path);
	}

	public AttachmentFile(String dir, String name) throws IOException {
		this(new File(dir), name);
	}

	public AttachmentFile(File dir, String name) throws IOException {
		super(dir, name);
		// Refuses empty names, ".", and any ".." segment split on / or \: "a/../b" is refused,
		// "a..b" is allowed.
		if (name == null || name.length() == 0 || java.util.Arrays.asList(name.split("[/\\\\]")).contains("..")
				|| name.equals(".")) {
			throw new IOException("Invalid file name: " + name);
		}
	}
}
