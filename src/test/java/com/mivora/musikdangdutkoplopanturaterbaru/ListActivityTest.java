/*
 * Robolectric tests that start the list screen against a local music server serving a temporary
 * folder of songs, then check the stored catalogue, downloads, playback and push registration.
 * Each test first clears the app's folder on external storage, so no catalogue or image from one
 * test reaches the next, and it stops the server afterwards. The download tests swap in
 * DownloadManager shadows that report status and byte counts as the device does, and the test sets
 * those values by hand to move a download along.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import static com.mivora.musikdangdutkoplopanturaterbaru.StartApp.startList;
import static com.mivora.musikdangdutkoplopanturaterbaru.StartApp.text;
import static com.mivora.musikdangdutkoplopanturaterbaru.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	@Rule public TemporaryFolder songs = new TemporaryFolder();
	private MusicServer server;

	@Before
	public void setUp() throws Exception {
		Path app = Paths.get("/sdcard/musikDangdut");
		if (Files.exists(app)) {
			// Files.walk lists a folder before its contents, so reverse order deletes children
			// before their parents, as File.delete needs in order to remove folders.
			Files.walk(app).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// External storage points at /sdcard so that Environment and the app's fixed paths agree.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		for (String name : new String[] {"Dua", "Satu"}) {
			// Every song is 1,200,000 bytes, the total the download test reports, and each
			// thumbnail holds its own name, so a saved image can be matched to its song by
			// content.
			Files.write(songs.newFile(name + ".mp3").toPath(), new byte[1200000]);
			Files.write(songs.newFile(name + ".png").toPath(), name.getBytes());
		}
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void firstStartStoresTheCatalogueAndLaterStartsReadIt() throws Exception {
		// The server lists songs in file-name order, so Dua is row 0 and Satu row 1.
		server = MusicServer.start(songs.getRoot());
		ListView list = startList();
		assertEquals(2, list.getChildCount());
		assertEquals("Dua", text(list.getChildAt(0), R.id.ColImgName));
		assertEquals("Satu", text(list.getChildAt(1), R.id.ColImgName));
		// Nothing is downloaded yet, so the row shows the not-downloaded status with download on
		// and play off.
		assertEquals("...", text(list.getChildAt(1), R.id.ColStatus));
		assertTrue(list.getChildAt(1).findViewById(R.id.btnDownload).isEnabled());
		assertFalse(list.getChildAt(1).findViewById(R.id.btnView).isEnabled());
		assertTrue(new File("/sdcard/musikDangdut/Json/test.txt").exists());
		// The saved thumbnail holds the bytes the server served for Satu.png.
		assertEquals("Satu", new String(Files.readAllBytes(Paths.get("/sdcard/musikDangdut/Image/Satu.png"))));

		// With Satu gone the server would list one song, so two rows on the next start show that
		// the list came from the stored file.
		new File(songs.getRoot(), "Satu.mp3").delete();
		assertEquals(2, startList().getChildCount());
	}

	@Test
	public void noCatalogueShowsNoDataAndALaterStartFetchesIt() throws Exception {
		// No server runs, so there is no catalogue and the screen reports no data instead of rows.
		assertEquals(0, startList().getChildCount());
		assertTrue(ShadowToast.showedToast("There's no data found"));

		// Clearing the toast makes the next startList wait for rows instead of stopping at the old
		// message.
		ShadowToast.reset();
		server = MusicServer.start(songs.getRoot());
		assertEquals(2, startList().getChildCount());
	}

	/**
	 * The shadow download manager transfers nothing, so after the click this test sets the
	 * progress, writes the file and sends the completion broadcast itself.
	 */
	@Test
	@Config(shadows = {DeviceDownloadManager.class, DeviceRequest.class})
	public void downloadFetchesTheSongAndEnablesPlay() throws Exception {
		server = MusicServer.start(songs.getRoot());
		ListView list = startList();
		View row = list.getChildAt(0);
		ListActivity activity = (ListActivity) list.getContext();
		row.findViewById(R.id.btnDownload).performClick();
		// The request is enqueued after the click rather than during it, so the test polls until
		// the activity records the request id.
		waitFor(() -> !activity.downloadPositions.isEmpty());
		long id = activity.downloadPositions.keySet().iterator().next();
		DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		ShadowDownloadManager.ShadowRequest download = Shadow.extract(request);
		// The download address is the one the server gave for the song link, and the destination
		// keeps the trailing R of the app's song files.
		assertEquals("http://musicserver.example/musik/Dua.mp3", download.getUri().toString());
		assertEquals("/sdcard/musikDangdut/.musik/Dua.mp3R", download.getDestination().getPath());

		download.setTotalSize(1200000);
		download.setBytesSoFar(600000);
		download.setStatus(DownloadManager.STATUS_RUNNING);
		// 600,000 of 1,200,000 bytes is half, shown as Load : 50% once the activity next queries
		// the manager.
		waitFor(() -> text(row, R.id.ColStatus).equals("Load : 50%"));
		assertEquals("Load : 50%", text(row, R.id.ColStatus));

		// The test writes the file with the song's bytes fetched from the server, since no
		// transfer takes place.
		Files.write(Paths.get(download.getDestination().getPath()), JSONParser.read(new URL(download.getUri().toString()).openStream()));
		download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the request id, the key the activity recorded for this download.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> !row.findViewById(R.id.btnDownload).isEnabled());
		assertFalse(row.findViewById(R.id.btnDownload).isEnabled());
		assertTrue(row.findViewById(R.id.btnView).isEnabled());
		// After success the row allows play only and hides its progress bar.
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());

		// Destroying the activity must unregister its completion receiver, which the next line
		// checks on the application.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
	}

	/**
	 * Fails a download while its row is shown, then fails a second one after scrolling the row out
	 * of view, and checks both times that the row's download button comes back enabled.
	 */
	@Test
	@Config(shadows = {DeviceDownloadManager.class, DeviceRequest.class})
	public void failedDownloadShowsFileErrorInViewOrOut() throws Exception {
		// Two more songs make four rows, Dua, Empat, Satu and Tiga, so selecting the last row
		// moves row 0 off the top.
		for (String name : new String[] {"Empat", "Tiga"}) {
			Files.write(songs.newFile(name + ".mp3").toPath(), new byte[1200000]);
		}
		server = MusicServer.start(songs.getRoot());
		ListView list = startList();
		ListActivity activity = (ListActivity) list.getContext();
		list.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		waitFor(() -> activity.downloadPositions.size() == 1);
		failLatestDownload(activity);
		assertEquals("File Error", text(list.getChildAt(0), R.id.ColStatus));
		assertTrue(list.getChildAt(0).findViewById(R.id.btnDownload).isEnabled());

		list.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		waitFor(() -> activity.downloadPositions.size() == 2);
		// Row 0 is scrolled away here, so the failure below reaches a row with no view on screen.
		list.setSelection(3);
		waitFor(() -> list.getFirstVisiblePosition() > 0);
		assertTrue(list.getFirstVisiblePosition() > 0);
		failLatestDownload(activity);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// Scrolling back rebinds row 0, so an enabled button shows the failure was recorded for
		// the row and not only on a view.
		assertTrue(list.getChildAt(0).findViewById(R.id.btnDownload).isEnabled());
	}

	/**
	 * Marks the latest request failed, taking the highest id as the latest, and waits until the
	 * activity's download task has finished handling it.
	 */
	private static void failLatestDownload(ListActivity activity) throws InterruptedException {
		DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest download = Shadow.extract(shadowOf(mgr).getRequest(Collections.max(activity.downloadPositions.keySet())));
		download.setStatus(DownloadManager.STATUS_FAILED);
		waitFor(() -> activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AsyncTask.Status.FINISHED, activity.downloadTask.getStatus());
	}

	@Test
	public void songMissingOnTheServerShowsFileError() throws Exception {
		server = MusicServer.start(songs.getRoot());
		ListView list = startList();
		View row = list.getChildAt(0);
		ListActivity activity = (ListActivity) list.getContext();
		// The song file is removed before the click, so the server answers the song lookup with
		// 404, which the row must show as File Error with download still allowed.
		new File(songs.getRoot(), "Dua.mp3").delete();
		row.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> activity.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("File Error", text(row, R.id.ColStatus));
		assertTrue(row.findViewById(R.id.btnDownload).isEnabled());
	}

	@Test
	public void playOpensThePlayerAndBackReturnsToTheList() throws Exception {
		server = MusicServer.start(songs.getRoot());
		String song = "/sdcard/musikDangdut/.musik/Dua.mp3R";
		// The song is stored before start, so the row opens with play enabled.
		new File(song).getParentFile().mkdirs();
		Files.write(Paths.get(song), new byte[1200000]);
		ListView list = startList();
		View row = list.getChildAt(0);
		ListActivity activity = (ListActivity) list.getContext();
		row.findViewById(R.id.btnView).performClick();
		// Play finishes the list and starts the player with the song path and the thumbnail path
		// as extras.
		assertTrue(activity.isFinishing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(song, intent.getStringExtra("Video_ID"));
		assertEquals("/sdcard/musikDangdut/Image/Dua.png", intent.getStringExtra("Image"));

		// The player shadow needs media info for this exact source or it fails to load it; 1000 ms
		// of audio with no preparation delay lets start play at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MP3Player player = Robolectric.buildActivity(MP3Player.class, intent).setup().get();
		assertTrue(player.mediaPlayer.isPlaying());
		player.onBackPressed();
		// Back releases the player and starts the list screen again.
		assertEquals(ListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startRegistersForPushAndSharesTheId() throws Exception {
		server = MusicServer.start(songs.getRoot());
		// An e-mail account and Play services let the activity register for push when it starts.
		SharedPreferences prefs = addAccountAndPlayServices("name@example.com");
		startList();
		// Registration runs in the background, so the test polls for the success toast.
		waitFor(() -> ShadowToast.showedToast("Reg Id shared successfully with Web App "));
		String regId = prefs.getString(ListActivity.REG_ID, "");
		// GoogleCloudMessaging here builds the id as the sender id, a colon and a random UUID, so
		// only its start can be checked.
		assertTrue(regId.startsWith("YOUR_GCM_SENDER_ID:"));
		assertEquals("name@example.com", prefs.getString(ListActivity.EMAIL_ID, ""));
		// The server appended one line: the posted app field, a space, the registration id.
		assertEquals("4 " + regId + "\n", new String(Files.readAllBytes(new File(songs.getRoot(), "registrations.txt").toPath())));
	}

	@Test
	public void accountWithoutEmailRegistersNothing() throws Exception {
		server = MusicServer.start(songs.getRoot());
		// An account name that is not an e-mail address must lead to no stored id and no
		// registration on the server.
		SharedPreferences prefs = addAccountAndPlayServices("name");
		startList();
		assertEquals("", prefs.getString(ListActivity.REG_ID, ""));
		assertFalse(new File(songs.getRoot(), "registrations.txt").exists());
	}

	@Test
	public void validateAcceptsOnlyEmailAddresses() {
		assertTrue(Utility.validate("name@example.com"));
		assertTrue(Utility.validate("first.last+tag@mail.example.co.id"));
		assertFalse(Utility.validate("name"));
		assertFalse(Utility.validate("name@"));
		assertFalse(Utility.validate("@example.com"));
		assertFalse(Utility.validate("name @example.com"));
	}

	/**
	 * Adds a Google-type account with the given name and installs the Play services package, which
	 * is what the availability check looks for, then returns the preferences file the activity
	 * stores its ids in.
	 */
	private SharedPreferences addAccountAndPlayServices(String name) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(context)).addAccount(new Account(name, "com.google"));
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(context.getPackageManager()).installPackage(playServices);
		return context.getSharedPreferences("UserDetail", Context.MODE_PRIVATE);
	}

	/** DownloadManager as on the device this app targets: a new request is pending with size -1, and the query answers the byte counts. */
	@Implements(DownloadManager.class)
	public static class DeviceDownloadManager extends ShadowDownloadManager {
		/**
		 * New requests start pending with an unknown size of -1, so the activity sees no byte
		 * counts until the test sets them.
		 */
		@Implementation
		protected long enqueue(DownloadManager.Request request) {
			long id = super.enqueue(request);
			ShadowRequest download = Shadow.extract(request);
			download.setStatus(DownloadManager.STATUS_PENDING);
			download.setTotalSize(-1);
			return id;
		}

		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
			// Only the ids asked for get a row, each read from its request's shadow, so values a
			// test sets show on the next query.
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				ShadowRequest download = Shadow.extract(getRequest(id));
				cursor.addRow(new Object[] {id, download.getStatus(), download.getBytesSoFar(), download.getTotalSize()});
			}
			return cursor;
		}
	}

	/** A request whose public folder is made under external storage, as legacy storage does. */
	@Implements(DownloadManager.Request.class)
	public static class DeviceRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject DownloadManager.Request request;

		/**
		 * The destination is the external storage folder plus the given type and subpath, with the
		 * folder created first.
		 */
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File folder = new File(Environment.getExternalStorageDirectory(), dirType);
			folder.mkdirs();
			setDestinationFromBase(folder, subPath);
			return request;
		}
	}
}
