/*
 * Tests the popup under Robolectric. serve() sets the reply that an in-process HTTP server gives
 * on the name-list path, launch() stores that server's address in the default preferences and
 * starts the launcher activity, and waitForList() runs the main looper until the list gets an
 * adapter. The tests then read rows through row() and label(). The server fields are static and
 * shared by all tests, so each test must call serve() before the popup fetches, and held decides
 * whether the reply waits.
 */
package com.beldefen.we.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldefen.we.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches the popup as the manifest does, against a name server that the test runs on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupList_HallyustarTest {

	/**
	 * The test thread writes this through serve() and the server's handler thread reads it; the
	 * handler writes method, which the test reads.
	 */
	private static HttpServer server;
	private static int status;
	private static String body;
	private static String method;
	/** The server holds each reply until this is counted down. */
	private static CountDownLatch held = new CountDownLatch(0);

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which serve() reads back to build the address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Item/Korcanamelist.asp", exchange -> {
			// This is recorded before the wait, so it is set even while a reply is held.
			method = exchange.getRequestMethod();
			try {
				held.await();
			} catch (InterruptedException e) {
				// The handler may only throw IOException, so the interruption is wrapped in one.
				throw new IOException(e);
			}
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The length is the UTF-8 byte count, not the character count: each Hangul character
			// of a name takes three bytes.
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Points the server setting at the given address, starts the launcher activity and waits for its list. */
	static Activity launch(String address) {
		Context context = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the setting is in place before the activity starts
		// below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", address).commit();
		// The launcher intent comes from the manifest, so this starts whatever activity the
		// manifest marks as launcher.
		return waitForList(start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
	}

	static Activity waitForList(Activity activity) {
		ListView list = activity.findViewById(R.id.hally_listview);
		// This waits at most 200 rounds of 50 ms, about 10 seconds, and each round runs the tasks
		// queued on the main thread. On timeout the activity is returned with no adapter, and the
		// caller has to cope with that.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return activity;
	}

	/** Starts the activity that the intent names, from that intent, as Android would. */
	static Activity start(Intent intent) {
		try {
			// setup() drives the activity through create, start, resume and making it visible
			// before returning it.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The row that the popup's list shows at the position. */
	static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.hally_listview);
		// Passing null offers no recycled view, so each call gets a row of its own.
		return list.getAdapter().getView(position, null, list);
	}

	static String label(View row) {
		return ((TextView) row.findViewById(R.id.hally_textview)).getText().toString();
	}

	private static Activity launchWith(int replyStatus, String... names) {
		return launch(serve(replyStatus, names));
	}

	/** Sets the test server's reply and returns its address. */
	private static String serve(int replyStatus, String... names) {
		status = replyStatus;
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < names.length; i++) {
			// Names go into the JSON unchanged, so they must hold no quote or backslash;
			// serve(200, "EXO") gives {"data":[{"ca_name":"EXO"}]}.
			json.append(i == 0 ? "" : ",").append("{\"ca_name\":\"").append(names[i]).append("\"}");
		}
		body = json.append("]}").toString();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void assertDialogGone() {
		// The latest dialog must be a ProgressDialog that is no longer showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listsEachNameByItsLabel() {
		// Each row must show a string resource rather than the raw name, and the request must be a
		// POST.
		Activity popup = launchWith(200, "전체", "EXO", "소녀시대", "태양의후예");
		assertEquals("POST", method);
		assertDialogGone();
		ListView list = popup.findViewById(R.id.hally_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(popup.getString(R.string.popup_all), label(row(popup, 0)));
		assertEquals(popup.getString(R.string.popup_exo), label(row(popup, 1)));
		assertEquals(popup.getString(R.string.popup_girls), label(row(popup, 2)));
		assertEquals(popup.getString(R.string.popup_sun), label(row(popup, 3)));
	}

	@Test
	public void tapOpensHollyuStarBellForTheName() {
		// Each branch gives a name, the "list" extra its tap must carry and the resource of the
		// title it must carry.
		Object[][] branches = {{"이민호", "1", R.string.popup_lee}, {"CN blue", "10", R.string.popup_cn}};
		for (Object[] branch : branches) {
			Activity popup = launchWith(200, (String) branch[0]);
			// The click goes to the toName view inside the row, not to the row itself.
			row(popup, 0).findViewById(R.id.toName).performClick();
			Intent started = shadowOf(popup).getNextStartedActivity();
			assertEquals(HollyuStarBell.class.getName(), started.getComponent().getClassName());
			assertEquals(branch[1], started.getStringExtra("list"));
			assertEquals(popup.getString((Integer) branch[2]), started.getStringExtra("title"));
			assertEquals(1, started.getIntExtra("page", 0));
			// The popup must finish itself after starting the new screen.
			assertTrue(popup.isFinishing());
		}
	}

	@Test
	public void rotationDuringTheFetchLeavesTheOldPopupAlone() {
		// With a count of 1 the server holds the reply until the countDown below; after that the
		// latch stays at 0, so later tests get their replies at once.
		held = new CountDownLatch(1);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server", serve(200, "EXO")).commit();
		ActivityController<PopupList_Hallyustar> controller = Robolectric.buildActivity(PopupList_Hallyustar.class).setup();
		Activity old = controller.get();
		Dialog oldDialog = ShadowDialog.getLatestDialog();
		// recreate() destroys the old popup and builds a new one while the old popup's reply is
		// still held.
		controller.recreate();
		// This is read before the reply is released, so the old dialog must already be gone once
		// its activity is destroyed.
		boolean oldDialogShowing = oldDialog.isShowing();
		held.countDown();
		// Tasks run one at a time, so the old fetch has ended once the new popup shows its list.
		Activity popup = waitForList(controller.get());
		assertFalse(oldDialogShowing);
		// The old popup must never get an adapter, even after its reply arrives.
		assertEquals(null, ((ListView) old.findViewById(R.id.hally_listview)).getAdapter());
		assertEquals(popup.getString(R.string.popup_exo), label(row(popup, 0)));
	}

	@Test
	public void replyThatIsNot200LeavesTheListEmpty() {
		// A 500 reply must still leave an adapter with no rows and a dismissed dialog.
		Activity popup = launchWith(500, "EXO");
		assertDialogGone();
		ListView list = popup.findViewById(R.id.hally_listview);
		assertEquals(0, list.getAdapter().getCount());
	}
}
