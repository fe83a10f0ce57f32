/*
 * Reuses the launch, row, label and start helpers of PopupList_HallyustarTest to drive the app by
 * hand and print what each step shows.
 */
package com.beldefen.we.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldefen.we.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, with Robolectric as the host: points the server setting at
 * -Dserver, starts the launcher activity and prints each row's label. With -Dtap=N it taps row N
 * (from 1), prints the activity that the tap started, then starts it and prints its title.
 * Run: mvn -q test -Dtest=Start -Dserver=http://127.0.0.1:8008 [-Dtap=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity popup = PopupList_HallyustarTest.launch(System.getProperty("server", "http://127.0.0.1:8008"));
		ListAdapter adapter = ((ListView) popup.findViewById(R.id.hally_listview)).getAdapter();
		// The adapter stays null when no list arrived within waitForList's wait, and that counts
		// as no rows.
		int rows = adapter == null ? 0 : adapter.getCount();
		System.out.println(rows + " rows");
		for (int i = 0; i < rows; i++) {
			System.out.println((i + 1) + ". " + PopupList_HallyustarTest.label(PopupList_HallyustarTest.row(popup, i)));
		}
		String tap = System.getProperty("tap");
		if (tap == null) {
			return;
		}
		// -Dtap counts from 1, so -Dtap=1 taps position 0; a value that is not an integer throws
		// NumberFormatException.
		int position = Integer.parseInt(tap) - 1;
		if (position < 0 || position >= rows) {
			System.out.println("no row " + tap + " to tap");
			return;
		}
		PopupList_HallyustarTest.row(popup, position).findViewById(R.id.toName).performClick();
		// This is null when the tap started no activity, and the print and the last step allow for
		// that.
		Intent started = shadowOf(popup).getNextStartedActivity();
		System.out.println("tap on row " + tap + " started " + (started == null ? "nothing"
				: started.getComponent().getClassName() + " list=" + started.getStringExtra("list")
						+ " title=" + started.getStringExtra("title") + " page=" + started.getIntExtra("page", 0)));
		System.out.println("popup finished: " + popup.isFinishing());
		if (started != null) {
			// The started activity is built from this same intent, so its title comes from that
			// intent's extras.
			System.out.println("title: " + PopupList_HallyustarTest.start(started).getTitle());
		}
	}
}
