/*
 * Runs a transmission-daemon child process for tests and talks to it over plain HTTP on loopback.
 * The constructor makes a temp directory with a download folder, picks free ports and starts the
 * daemon in the foreground with its config, downloads and log under that directory; start() then
 * polls session-get until it answers, giving up after 20 s or when the process has exited. rpc()
 * makes every request: it posts the JSON body, and on a 409 it stores the session id from the
 * header and sends again. makeTorrent writes random payload files with a matching bencoded
 * .torrent, and close() stops the process and deletes the whole directory.
 */
package com.rsa.transguip;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

/** Debian's transmission-daemon on free 127.0.0.1 ports in a temp dir, no traffic off this machine. */
public final class TestDaemon implements Closeable {
	public final int port;
	public final File downloadDir;
	private final File base;
	private final String user, password;
	private final Process process;
	/**
	 * Starts empty and is replaced from each 409 answer; rpc is synchronized because all calls
	 * share this value.
	 */
	private String sessionId = "";

	private TestDaemon(String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		base = Files.createTempDirectory("tdaemon").toFile();
		downloadDir = new File(base, "dl");
		downloadDir.mkdirs();
		port = freePort();
		// Two separate freePort calls give the RPC port, kept in port, and a peer port that is not
		// stored.
		List<String> cmd = new ArrayList<>(Arrays.asList("transmission-daemon", "-f", "-g", new File(base, "cfg").getPath(),
				"-w", downloadDir.getPath(), "-a", "127.0.0.1", "-r", "127.0.0.1", "-i", "127.0.0.1", "-I", "::1",
				"-p", "" + port, "-P", "" + freePort(), "-O", "-Y", "-M", "--no-utp", "-C", "-B"));
		// A null user turns RPC authentication off with -T; otherwise -t, -u and -v set the user
		// and password.
		cmd.addAll(user == null ? Arrays.asList("-T") : Arrays.asList("-t", "-u", user, "-v", password));
		try {
			// Output and errors both go to the log file in base, so nothing has to drain a pipe
			// from the child.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(base, "log")).start();
		} catch (IOException e) {
			throw new IllegalStateException("transmission-daemon is missing (apt-get install transmission-daemon)", e);
		}
	}

	public static TestDaemon start(String user, String password) throws Exception {
		TestDaemon d = new TestDaemon(user, password);
		// Sleeps 100 ms between attempts; only an IOException counts as not ready yet, and close()
		// runs before giving up so the directory is removed.
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			try {
				d.rpc("session-get", null);
				return d;
			} catch (IOException e) {
				if (!d.process.isAlive() || System.currentTimeMillis() > end) {
					d.close();
					throw new IllegalStateException("transmission-daemon did not answer", e);
				}
			}
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/** Raw RPC call, independent of the app's client. */
	public synchronized JsonObject rpc(String method, String argumentsJson) throws IOException {
		// argumentsJson is inserted as is, so callers pass ready-made JSON; null becomes an empty
		// object.
		byte[] body = ("{\"method\":\"" + method + "\",\"arguments\":" + (argumentsJson == null ? "{}" : argumentsJson) + "}")
				.getBytes(StandardCharsets.UTF_8);
		while (true) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/transmission/rpc").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			// The first call sends an empty id, which the daemon answers with 409 and the id to
			// use.
			c.setRequestProperty("X-Transmission-Session-Id", sessionId);
			if (user != null)
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			c.getOutputStream().write(body);
			// After a 409 the loop opens a new connection and resends the same body with the new
			// id; other error codes make getInputStream throw an IOException.
			if (c.getResponseCode() == 409) {
				sessionId = c.getHeaderField("X-Transmission-Session-Id");
				continue;
			}
			try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(r).getAsJsonObject();
			}
		}
	}

	/** 22-field host record pointing at this daemon. */
	public String[] hostRecord(String name) {
		// A null user or password becomes an empty string; the other fields not set here stay
		// empty.
		String[] r = new String[22];
		Arrays.fill(r, "");
		r[0] = name;
		r[1] = "127.0.0.1";
		r[2] = "" + port;
		r[3] = user == null ? "" : user;
		r[4] = password == null ? "" : password;
		r[5] = "5";
		return r;
	}

	/** Writes small random files into dir (under dir/name when multi-file) and a .torrent for them. */
	public static File makeTorrent(File dir, String name, String... fileNames) throws Exception {
		// One plain name makes a single-file torrent with the file directly in dir; several names,
		// or a name with a slash, make a multi-file torrent under dir/name.
		boolean single = fileNames.length == 1 && !fileNames[0].contains("/");
		// all gathers every file's bytes in order for hashing, and files holds the bencoded files
		// list.
		ByteArrayOutputStream all = new ByteArrayOutputStream(), files = new ByteArrayOutputStream();
		Random rnd = new Random();
		files.write('l');
		for (String f : fileNames) {
			// Each file gets 1000 to 30999 random bytes, so sizes differ between files and between
			// runs.
			byte[] data = new byte[1000 + rnd.nextInt(30000)];
			rnd.nextBytes(data);
			File file = single ? new File(dir, f) : new File(dir, name + "/" + f);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
			all.write(data);
			// Each entry is a dictionary with length and a path list of the name's slash parts, so
			// sub/b.txt becomes l3:sub5:b.txte, and ee closes the list and the dictionary.
			files.write(("d6:lengthi" + data.length + "e4:pathl").getBytes(StandardCharsets.UTF_8));
			for (String p : f.split("/"))
				str(files, p);
			files.write("ee".getBytes(StandardCharsets.UTF_8));
		}
		files.write('e');
		byte[] data = all.toByteArray();
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		// The joined data is cut into 16384-byte pieces, the last one shorter, each hashed to 20
		// bytes of SHA-1; 40000 bytes give 3 pieces and 60 bytes of hashes.
		for (int i = 0; i < data.length; i += 16384)
			pieces.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + 16384))));
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Keys are written in sorted order, announce before info and files or length, name, piece
		// length, pieces inside it, as bencoded dictionaries require.
		t.write("d8:announce".getBytes(StandardCharsets.UTF_8));
		str(t, "http://127.0.0.1:1/announce");
		t.write("4:infod".getBytes(StandardCharsets.UTF_8));
		t.write((single ? "6:lengthi" + data.length + "e" : "5:files").getBytes(StandardCharsets.UTF_8));
		if (!single)
			t.write(files.toByteArray());
		t.write("4:name".getBytes(StandardCharsets.UTF_8));
		str(t, single ? fileNames[0] : name);
		t.write(("12:piece lengthi16384e6:pieces" + pieces.size() + ":").getBytes(StandardCharsets.UTF_8));
		t.write(pieces.toByteArray());
		// The first e closes the info dictionary, the second the outer one.
		t.write("ee".getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, name + ".torrent");
		Files.write(out.toPath(), t.toByteArray());
		return out;
	}

	private static void str(OutputStream o, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The length prefix counts UTF-8 bytes, not characters.
		o.write((b.length + ":").getBytes(StandardCharsets.UTF_8));
		o.write(b);
	}

	@Override
	public void close() {
		// Asks the process to stop, waits up to 10 s, then kills it and waits again.
		process.destroy();
		try {
			if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
				process.destroyForcibly().waitFor();
		} catch (InterruptedException ignored) {
		}
		try {
			// Reverse path order deletes children before their folders, so each folder is empty by
			// the time its turn comes.
			Files.walk(base.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException ignored) {
		}
	}
}
