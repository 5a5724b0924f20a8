/*
 * Makes no assertions, so it fails only on an exception such as a waitFor timeout. Its output is
 * the base URL, then either the next screen's short class name or the dialog message, then the
 * stored counts.
 */
package com.solrevia.prez;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrevia.prez.activity.StartActivity;
import com.solrevia.prez.data.DBManager;
import com.solrevia.prez.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches StartActivity, the manifest's launcher, under Robolectric against the
 * gateway that prez.base_url names, and prints the screen it reaches and what it stored.
 * Not run by a plain mvn test; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		System.out.println("Prez against " + Constants.BASE_URL);
		StartActivity start = Fixtures.launch();
		Intent next = shadowOf(start).getNextStartedActivity();
		// A null intent means the launcher stayed on its own screen, which in the tests happens
		// when it shows an error dialog.
		if (next != null) {
			System.out.println("Screen reached: " + next.getComponent().getShortClassName());
		} else {
			System.out.println("Screen reached: StartActivity, dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// The counts are read from the local database after the launch, whichever path the launch
		// took.
		DBManager db = DBManager.getInstance(start);
		System.out.println("Stored: " + db.getCandidates().size() + " candidates, " + db.getSessions().size() + " sessions");
	}
}
