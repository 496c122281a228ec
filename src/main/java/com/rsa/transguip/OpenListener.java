package com.rsa.transguip;

/** Receives the file opened in a file list or dialog. */
public interface OpenListener {
	/** directory ends in '/'; file is the name inside it, or "" when a directory was approved. */
	void onOpen(String directory, String file);
}
