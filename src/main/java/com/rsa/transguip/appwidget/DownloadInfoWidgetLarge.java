/*
 * Same provider behaviour under its own class, so its instances and alarm are kept separate.
 */
package com.rsa.transguip.appwidget;

public class DownloadInfoWidgetLarge extends DownloadInfoWidget {
	
}
