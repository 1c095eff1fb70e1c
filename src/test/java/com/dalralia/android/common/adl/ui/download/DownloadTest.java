package com.dalralia.android.common.adl.ui.download;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts its own server and signs in again, so the base URL is read per test and must
 * not be kept across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private AppDriver app;
	private String server;

	@Before
	public void startServer() throws Exception {
		// Files are served from /files out of stubs/data/files, and the helpers take sizes and
		// times from that directory, so both must name the same files.
		server = StubServer.start().baseUrl();
		app = new AppDriver();
		app.signIn();
	}

	/** A link on a web page that the browser hands over as a download, as the WebView does. */
	private void downloadFromWebPage(String file, String mimeType) {
		app.tap("Welcome");
		// Fires the page's download listener directly, as the browser engine would for an
		// attachment link. The length passed is the file's size on disk.
		WebView page = AppDriver.find(app.waitFor(WebActivity.class).getWindow().getDecorView(), WebView.class);
		shadowOf(page).getDownloadListener().onDownloadStart(server + "/files/" + file, "Mozilla/5.0",
				"attachment; filename=\"" + file + "\"", mimeType, new File("stubs/data/files/" + file).length());
		app.settle();
	}

	/** Opens a file as an attachment does, with its modified time, redownload mode and size. */
	private void openAttachment(String file, long modified, int redownloadMode, boolean skipConfirm) {
		// The size comes from disk. A name with no file there passes 0, since File.length of a
		// missing file is 0, as missing.pdf does.
		DownloadLauncher.startDownload(app.current(), server + "/files/" + file, file, file, null, true, null, "collab", 0,
				skipConfirm, null, modified, redownloadMode, new File("stubs/data/files/" + file).length(), 2002);
		app.settle();
	}

	/**
	 * Asks the server, not the disk, because HTTP dates hold whole seconds only. This value can
	 * therefore differ from File.lastModified in its milliseconds.
	 */
	private static long lastModified(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getLastModified();
		} finally {
			c.disconnect();
		}
	}

	/** Installs an app that views files of the type (the store, for "market" links). */
	private void install(String packageName, String mimeType, String scheme) {
		// The activity is registered first, and the filter is then attached to that component.
		ComponentName viewer = new ComponentName(packageName, packageName + ".View");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// A null type gives a scheme-only filter, which is how the store entry matches
			// "market" links.
			if (mimeType != null) {
				filter.addDataType(mimeType);
			}
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// Only a malformed type string throws here, and that is a setup error in the test.
			throw new IllegalArgumentException(e);
		}
		filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private Intent lastExternal() {
		// Throws IndexOutOfBoundsException when nothing has yet been launched outside the app.
		return app.external.get(app.external.size() - 1);
	}

	@Test
	public void aDocumentOpensInAViewerAppAndWithoutOneThePlayStoreIsOffered() throws Exception {
		// With activity checks on, an intent that no app resolves fails to start, so the app takes
		// its no-viewer path.
		shadowOf(context).checkActivities(true);
		install("com.android.vending", null, "market");
		downloadFromWebPage("price-list.pdf", "application/pdf");
		assertTrue(app.texts().contains("Could not find a PDF viewer to display this document.  Download one from Google Play?"));
		app.tap("Yes");
		// Yes opens the store entry of a named reader app rather than the file.
		assertEquals("market://details?id=com.adobe.reader", lastExternal().getDataString());

		install("com.adobe.reader", "application/pdf", "file");
		app.back();
		downloadFromWebPage("price-list.pdf", "application/pdf");
		Intent viewer = lastExternal();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// ISO-8859-1 maps every byte to one char, so the binary PDF compares exactly.
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/files/price-list.pdf").toPath()), "ISO-8859-1"),
				new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "ISO-8859-1"));
		// There is only one fetch for both tries, because the second open reuses the copy already
		// downloaded.
		assertEquals(asList(server + "/files/price-list.pdf"), app.downloads.fetched);
		app.waitFor(WebActivity.class);
	}

	@Test
	public void anImageATextFileAndAWebPageAreShownInTheApp() throws Exception {
		downloadFromWebPage("team-photo.png", "image/png");
		ImageView image = (ImageView) app.waitFor(DownloadImageActivity.class).findViewById(ViewIds.image);
		// The bitmap must have the served image's width, which shows the file was decoded and not
		// just assigned.
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Two backs return to the screen showing "Welcome", which the next download needs.
		app.back();
		app.back();

		downloadFromWebPage("meeting-notes.txt", "text/plain");
		app.waitFor(DownloadTextActivity.class);
		assertTrue(app.texts().containsAll(asList("Sales meeting, Monday 9:00", "Review the regional targets",
				"Plan the customer visits for the week")));
		app.back();
		app.back();

		downloadFromWebPage("visit-guide.html", "text/html");
		WebActivity web = app.waitFor(WebActivity.class);
		// The page reaches the web screen as an "html" extra, not as a URL to load.
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/files/visit-guide.html").toPath()), "UTF-8"),
				web.getIntent().getStringExtra("html"));
	}

	@Test
	public void aVideoAndAnAudioFileArePlayedByAPlayerApp() throws Exception {
		downloadFromWebPage("product-demo.mp4", "video/mp4");
		assertEquals("video/mp4", lastExternal().getType());
		// The player is given a local file that exists, not the server URL.
		assertTrue(new File(lastExternal().getData().getPath()).isFile());
		downloadFromWebPage("welcome-message.mp3", "audio/mpeg");
		assertEquals("audio/mpeg", lastExternal().getType());
		assertTrue(lastExternal().getData().getPath().endsWith(".mp3"));

		// With no player installed, the video falls back to the in-app screen and its message.
		shadowOf(context).checkActivities(true);
		downloadFromWebPage("product-demo.mp4", "video/mp4");
		app.waitFor(DownloadVideoActivity.class);
		assertTrue(app.texts().contains("Could not find a video player to play this file."));
	}

	@Test
	public void aFileIsDownloadedAgainAsItsRedownloadModeSays() throws Exception {
		String url = server + "/files/meeting-notes.txt";
		File data = new File("stubs/data/files/meeting-notes.txt");
		// The test moves the file's time to make the server report a newer version. The original
		// is restored in finally, so later tests and runs see the real time.
		long original = data.lastModified();
		try {
			long first = lastModified(url);
			// Mode 4 with no skip asks before downloading. This is the only call here that
			// confirms.
			openAttachment("meeting-notes.txt", first, 4, false);
			assertTrue(app.texts().contains("To view this text file, it must downloaded onto your device.  This may take some time."));
			app.tap("Download");
			assertTrue(app.texts().contains("Review the regional targets"));
			assertEquals(1, app.downloads.fetched.size());
			app.back();

			// the file changes on the server
			data.setLastModified(first + 60000);
			// Read after the change, so the time given is newer than the copy on the device.
			long second = lastModified(url);
			// Mode 2 keeps the stored copy even though the server's is newer, so the count stays
			// at 1.
			openAttachment("meeting-notes.txt", second, 2, true);
			assertTrue(app.texts().contains("Review the regional targets"));
			assertEquals(1, app.downloads.fetched.size());
			app.back();

			// Mode 4 with a newer time offers a choice: View Old keeps the count and Download New
			// raises it.
			openAttachment("meeting-notes.txt", second, 4, true);
			assertTrue(app.texts().contains("There is a newer version available for this text file.  Would you like to download it?"));
			app.tap("View Old");
			assertTrue(app.texts().contains("Review the regional targets"));
			assertEquals(1, app.downloads.fetched.size());
			app.back();
			openAttachment("meeting-notes.txt", second, 4, true);
			app.tap("Download New");
			assertTrue(app.texts().contains("Review the regional targets"));
			assertEquals(2, app.downloads.fetched.size());
			app.back();

			// Mode 3 fetches only when the time given differs from the stored copy's. The same
			// time gives no fetch, while 120000 ms later gives one.
			openAttachment("meeting-notes.txt", second, 3, true);
			assertEquals(2, app.downloads.fetched.size());
			app.back();
			data.setLastModified(first + 120000);
			openAttachment("meeting-notes.txt", lastModified(url), 3, true);
			assertEquals(3, app.downloads.fetched.size());
			app.back();

			// "always", also for a file of unknown age
			openAttachment("meeting-notes.txt", 0, 1, true);
			// Mode 1 fetches every time, even with a modified time of 0.
			assertEquals(4, app.downloads.fetched.size());
			assertTrue(app.texts().contains("Review the regional targets"));
		} finally {
			data.setLastModified(original);
		}
	}

	@Test
	public void aDownloadIsCanceledAndSettingsClearAllDownloads() throws Exception {
		// An abort fetches nothing and leaves status 2, the same status that a flush and a failed
		// download show.
		openAttachment("price-list.pdf", 0, 4, false);
		app.tap("Abort");
		app.waitFor(HomeActivity.class);
		assertTrue(app.downloads.fetched.isEmpty());
		assertEquals(2, DownloadController.getInstance().getDefaultStatus(server + "/files/price-list.pdf"));

		// Both files are kept, and status 1 marks a URL whose file is present.
		openAttachment("price-list.pdf", 0, 4, true);
		openAttachment("meeting-notes.txt", 0, 4, true);
		app.back();
		assertEquals(1, DownloadController.getInstance().getDefaultStatus(server + "/files/price-list.pdf"));
		File downloads = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
		// Exactly two files means the earlier abort left nothing behind in Downloads.
		assertEquals(2, downloads.listFiles().length);

		app.tap("Settings");
		app.tap("Flush Downloaded Files");
		assertEquals("Flushed all downloaded files.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads.listFiles().length);
		// The flush resets each URL's status to 2 as well as deleting the files.
		assertEquals(2, DownloadController.getInstance().getDefaultStatus(server + "/files/price-list.pdf"));
		assertEquals(2, DownloadController.getInstance().getDefaultStatus(server + "/files/meeting-notes.txt"));
	}

	@Test
	public void aFileTheServerDoesNotHaveShowsTheFailure() throws Exception {
		// missing.pdf has no file on disk, so its size is 0 and the server has nothing to serve.
		openAttachment("missing.pdf", 0, 4, true);
		app.waitFor(DownloadDocumentActivity.class);
		View error = app.current().findViewById(ViewIds.error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("Download failed")));
		assertEquals(2, DownloadController.getInstance().getDefaultStatus(server + "/files/missing.pdf"));
	}

	@Test
	public void olderDownloadsMakeRoomUnderTheSizeLimit() throws Exception {
		// download-max-dir-size is 2000 bytes: the document (595) and the video (1500) do not fit together
		openAttachment("price-list.pdf", 0, 4, true);
		openAttachment("product-demo.mp4", 0, 4, true);
		assertEquals(2, DownloadController.getInstance().getDefaultStatus(server + "/files/price-list.pdf"));
		// The video (1500) beside the document (595) would make 2095, over 2000, so the document
		// is evicted.
		assertEquals(1, DownloadController.getInstance().getDefaultStatus(server + "/files/product-demo.mp4"));
		openAttachment("meeting-notes.txt", 0, 4, true);
		// The text file fits beside the video, so the video stays.
		assertEquals(1, DownloadController.getInstance().getDefaultStatus(server + "/files/product-demo.mp4"));
		// downloaded anew, the video makes room by evicting its own older copy, and the new one is kept
		openAttachment("product-demo.mp4", 0, 1, true);
		assertEquals(1, DownloadController.getInstance().getDefaultStatus(server + "/files/product-demo.mp4"));
	}
}
