package com.rsa.transguip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app in Robolectric as a phone's launcher starts it, against the
 * daemon named by -Dtransguip.host and -Dtransguip.port, prints the main screen as text and saves
 * a picture of it. Run through the README's start command, never by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the device id a phone has, which the licence check reads
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e61");
		ConnectionStore hostStore = new ConnectionStore(context.getSharedPreferences(
				context.getString(R.string.prefs_file), Context.MODE_PRIVATE), null);
		if (hostStore.getHostCount() == 0) {
			// the host as the host settings screen stores it, with the host list's defaults
			String[] host = new String[22];
			Arrays.fill(host, "");
			host[0] = "host_0";
			host[1] = System.getProperty("transguip.host", "127.0.0.1");
			host[2] = System.getProperty("transguip.port", "9091");
			host[5] = "30";
			host[6] = host[7] = "false";
			host[9] = "21";
			host[10] = "anonymous";
			hostStore.saveHost(0, host);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, TransGUIActivity.class.getName());
		ActivityController<TransGUIActivity> controller = Robolectric.buildActivity(TransGUIActivity.class, launcher);
		TransGUIActivity activity = controller.setup().get();
		// the refresh chain ends with session-stats, which fills sb2
		for (int i = 0; i < 300 && text(activity.findViewById(R.id.sb2)).length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("title: " + activity.getTitle());
		int[] bar = { R.id.sb0, R.id.sb1, R.id.sb2, R.id.sb3 };
		for (int i = 0; i < bar.length; i++) {
			System.out.println("sb" + i + ": " + text(activity.findViewById(bar[i])));
		}
		TableLayout table = (TableLayout) activity.findViewById(R.id.tTorrents);
		for (int i = 0; i < table.getChildCount(); i++) {
			System.out.println("row " + i + ": " + text(table.getChildAt(i)));
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("transguip.png", "target/main-screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png);
		controller.pause().stop().destroy();
	}

	/** The texts of a view and its children, joined by " | ". */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().trim();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = text(((ViewGroup) view).getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}
