/*
 * Keeps a numbered list of connection settings in shared preferences under the keys host_0, host_1
 * and so on, each value a line of 22 fields where every field ends with a tab. The number of
 * entries is found by probing keys upward, so removeHost shifts later entries down to leave no
 * gap. getHostFields splits a stored line, loadHostSettings turns the fields into an RpcClient's
 * URI, credentials and timeouts, and saveHost writes the fields back. migrateLegacyHost copies a
 * host from the second preferences store into the list, and field 0 serves as the display name for
 * listing and lookup.
 */
package com.rsa.transguip;

import android.content.SharedPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public final class ConnectionStore {
	private SharedPreferences legacyPrefs;
	private SharedPreferences hostPrefs;

	public ConnectionStore(SharedPreferences hostPrefs, SharedPreferences legacyPrefs) {
		this.hostPrefs = hostPrefs;
		this.legacyPrefs = legacyPrefs;
	}
	
	/**
	 * Stops at the first missing or empty key, so a gap in the numbering hides every entry after
	 * it.
	 */
	public final int getHostCount() {
		int i = 0;
		while (true) {
			String host = hostPrefs.getString("host_" + Long.toString(i), "");
			if (host.length() == 0) break;
			i++;
		}
		return i;
	}

	// Each host is stored as 22 tab-terminated fields
	public final String[] getHostFields(int id) {
		// Only text followed by a tab is stored: "a\tb" yields "a" and then empties, because "b"
		// never meets a tab. A missing key yields 22 empty strings.
		String line = hostPrefs.getString("host_" + Long.toString(id), "");
		String[] result = new String[22];
		int j = 0;
		String value = "";
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				result[j++] = value;
				if (j == 22)
					break;
				value = "";
			}
			else {
				value += c;
			}
		}
		while (j < 22)
			result[j++] = "";
		return result;
	}

	// Rellena el rpcClient y devuelve la configuración del host especificado.
	public final String[] loadHostSettings(int id, RpcClient rpcClient) {
		// Field layout used here: 1 address, 2 port, 3 user name, 4 password, 5 timeout in
		// seconds, 6 HTTPS flag, 7 trustAll flag.
		String[] config = getHostFields(id);
		String username = config[3];
		String password = config[4];
		String auth;
		if (username.length() > 0)
			auth = username + ":" + password;
		else
			auth = username;
		String scheme = "http";
		// parseBoolean is true only for "true" in any case, so an empty field means plain http.
		if (Boolean.parseBoolean(config[6]))
			scheme += 's';
		int p = 9091;
		try { p = Integer.parseInt(config[2]); } catch (NumberFormatException e) {};
		URI newURI = null;
		// If the URI cannot be built, newURI stays null and the client gets a null uri.
		try { newURI = new URI(scheme, null, config[1], p, "/transmission/rpc", null, null); } catch (URISyntaxException e) {};
		rpcClient.uri = newURI;
		rpcClient.auth = auth;
		p = 20000;
		// Seconds become milliseconds ("30" gives 30000), and one value serves as both timeouts.
		// Unparsable text keeps 20000.
		try { p = Integer.parseInt(config[5]) * 1000; } catch (NumberFormatException e) {};
		rpcClient.connectTimeout = p;
		rpcClient.soTimeout = p;
		rpcClient.trustAll = Boolean.parseBoolean(config[7]);
		return config;
	}

	public final void saveHost(int hostNumber, String[] config) {
		SharedPreferences.Editor editor = hostPrefs.edit();
		String line = "";
		// config needs at least 22 entries. A field that contains a tab would shift every later
		// field on read.
		for (int i = 0; i < 22; i++)
			line += config[i] + "\t";
		editor.putString("host_" + Long.toString(hostNumber), line);
		editor.commit();
	}

	public final void removeHost(int hostNumber) {
		int count = getHostCount();

		if (hostNumber >= count)
			return;

		SharedPreferences.Editor editor = hostPrefs.edit();
		// With count 3 and hostNumber 0: host_1 moves to host_0, host_2 moves to host_1, then
		// host_2 is removed.
		for (int i = hostNumber + 1; i < count; i ++) {
			String host = hostPrefs.getString("host_" + Long.toString(i), "");
			editor.putString("host_" + Long.toString(i - 1), host);
		}
		editor.remove("host_" + Long.toString(count - 1));
		editor.commit();
		return;
	}

	// Moves a host kept in the old single-host settings into the host list
	public final int migrateLegacyHost() {
		String hserver = legacyPrefs.getString("host", "");
		if (hserver.length() > 0) {
			String[] config = new String[22];
			Arrays.fill(config, "");
			config[1] = hserver;
			// The address also serves as the entry's name. The two flag fields stay empty, so the
			// copy uses http with trustAll off.
			config[0] = hserver;
			config[2] = legacyPrefs.getString("port", "");
			config[3] = legacyPrefs.getString("username", "");
			config[4] = legacyPrefs.getString("password", "");
			config[5] = legacyPrefs.getString("connectionTimeout", "");
			config[6] = "";
			config[7] = "";
			saveHost(getHostCount(), config);
			SharedPreferences.Editor editor = legacyPrefs.edit();
			// Dropping the legacy key makes any later call add nothing.
			editor.remove("host");
			editor.commit();
		}
		return getHostCount();
	}

	public final String[] getHostNames(String all) {
		int count = getHostCount();
		int n = count;
		// A non-null all becomes one extra last name after the stored hosts.
		if (all != null)
			n++;
		String[] hosts = new String[n];
		for (int i = 0; i < count; i++) {
			hosts[i] = getHostFields(i)[0];
		}
		if (all != null)
			hosts[count] = all;
		return hosts;
	}

	public final int findHostIndex(String text) {
		int count = getHostCount();
		// Exact match on the name field; returns the first index that matches, or -1.
		for (int i = 0; i < count; i++)
			if (getHostFields(i)[0].contentEquals(text))
				return i;
		return -1;
	}

}
