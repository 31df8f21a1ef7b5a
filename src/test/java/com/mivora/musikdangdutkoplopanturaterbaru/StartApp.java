/*
 * Helpers the tests share for starting the list screen and waiting on its background work, plus a
 * runnable entry that serves a folder of songs, starts the app and prints each row's name, status
 * and button states. The app's work finishes off the main thread while its results arrive as
 * main-looper messages, so waitFor alternates real sleeps with idling the main looper.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Not a test: starts the app over the stub music server. mvn -q test -Dtest=StartApp -Dsongs=DIR */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The songs folder comes from the songs system property; without it getProperty gives null
		// and the File constructor throws.
		MusicServer server = MusicServer.start(new File(System.getProperty("songs")));
		try {
			ListView list = startList();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				System.out.println(text(row, R.id.ColImgName) + " | " + text(row, R.id.ColStatus)
						+ " | Download " + (row.findViewById(R.id.btnDownload).isEnabled() ? "enabled" : "disabled")
						+ " | Play " + (row.findViewById(R.id.btnView).isEnabled() ? "enabled" : "disabled"));
			}
		} finally {
			server.stop();
		}
	}

	/** Launches ListActivity as Android would and waits until its list shows or it finds no data. */
	static ListView startList() throws InterruptedException {
		// setup takes the activity through create, start, resume and making it visible.
		ListView list = Robolectric.buildActivity(ListActivity.class).setup().get().findViewById(R.id.listView1);
		// Loading is asynchronous, so this waits for rows or the no-data toast; on timeout it
		// returns the list as it stands.
		waitFor(() -> list.getChildCount() > 0 || ShadowToast.showedToast("There's no data found"));
		return list;
	}

	/**
	 * Polls up to 200 times, each sleeping 50 ms and then advancing the main looper 50 ms, about
	 * 10 s in all; on timeout it returns silently and leaves the caller's assert to fail.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * The view with that id must be a TextView, or the cast throws.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
