package prirono.util;

import java.io.File;

/** 
 * Stores the location of a configuration file or similar resource. */
public final class SourceLocation {
	/**
	 * The file, or null if only a name is known.
	 */
	public final File file;
	
	public final String name;

	/** Allocate a new SourceLocation for the given file */
	public SourceLocation(File file) {
		// The name is the file's string form.
		this(file,file.toString());
	}
	
	/** Allocates a SourceLocation for the specified name without a file */
	public SourceLocation(String url) {
		this((File)null,url);
	}
	
	/**
	 * Example: name "a.conf" and line 7 give "a.conf:7".
	 */
	protected String formatWithLine(int line) {
		return name+':'+line;
	}

	
	/** 
	 * Allocate a new SourceLocation for the given file and name.
	 */
	public SourceLocation(File f,String fileRef) {
		file=f;
		name=fileRef;
	}
}
