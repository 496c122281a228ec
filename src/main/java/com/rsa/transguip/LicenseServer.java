package com.rsa.transguip;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class LicenseServer {
	private SharedPreferences prefs;
	protected static UUID deviceId;

	public LicenseServer(Context context) {
		prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE); 

		if (deviceId == null) {
			synchronized (LicenseServer.class) {
				if (deviceId == null) {
					String id = prefs.getString("device_id", null);
					if (id != null){
						// Use the ids previously computed and stored in the preferences
						deviceId = UUID.fromString(id);
					}
					else {

						final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

						try {
							if (!"9774d56d682e549c".equals(androidId)) {
								deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							}
							else {
								final String deviceId2 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								deviceId = (deviceId2 != null ? UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8")) : UUID.randomUUID());
							}
						} catch (UnsupportedEncodingException e) {
							deviceId = UUID.randomUUID();
						}
						// Write the value out to the prefs file so it persists
						prefs.edit().putString("device_id", deviceId.toString()).commit();                    
					}
				}
			}
		}
	}

	public static UUID getDeviceId2() {
		return deviceId;
	}
	

	/**
	 * Envía el UUID del dispositivo, seguido de los argumentos indicados,
	 * al servidor de registro.
	 *
	 * @param args parámetros adicionales que se añaden a la consulta
	 * @return el cuerpo de la respuesta, o una cadena vacía si falla
	 */
	public static String sendRegistration(String args) {
		String uri = System.getProperty("license.url", "http://license.example/tfg/reg/reg.php");
		uri += "?uuid=" + deviceId.toString();
		uri += args;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(uri);

			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			get.setParams(params);

			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			}

		} catch (IOException | IllegalArgumentException e) {
		}
		return "";
	}


	/*
	 * Devuelve el LCR previamente almacenado (en Base64) en las preferencias,
	 * o null si no hay ninguno.
	 */
	public final String getSavedLcr() {
		String result = null;
		if (prefs != null) {
			String encoded = prefs.getString("LCR", null);
			if (encoded != null) {
				byte[] saved = Base64.decode(encoded, 0);
				result = new String(saved);
			}
		}
		return result;
	}

	public final void setSavedLcr(String lcr) {
		if (prefs != null)
			prefs.edit().putString("LCR", Base64.encodeToString(lcr.getBytes(), Base64.NO_WRAP)).commit();
	}

}
