/*
 * Plain data holder for one file's completed bytes, length, name, id, wanted flag and priority.
 */
package com.rsa.transguip.model;

public class File
{
	public long bytesCompleted;
	public long length;
	public String name;

	public long id;
	public boolean wanted;
	public long priority;
}
