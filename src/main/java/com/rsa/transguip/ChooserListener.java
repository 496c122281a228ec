package com.rsa.transguip;

/** Receives the directory chosen in a file list, or the error of a listing that failed. */
public interface ChooserListener {
	void onChoose(String path);

	void onChooseCancel(String path);
}
