/*
 * Plain data holder pairing a priority value with a wanted flag.
 */
package com.rsa.transguip.model;

public class FileStat
{
	public long priority;
	public boolean wanted;
}
