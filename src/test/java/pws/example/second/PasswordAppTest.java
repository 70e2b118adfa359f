/*
 * Runs the password app's screens under Robolectric and checks the list, toasts and fields that
 * result. The tests save, open, edit and delete entries through the real buttons and menu items.
 * Each test starts with a fresh ListActivity. The helpers open CreateActivity or EditActivity by
 * taking the intent the list last started and building that activity from it, so each helper's
 * click must come before its getNextStartedActivity call. shownSites pauses and resumes the list
 * so that it shows entries saved from the other screens.
 */
package pws.example.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pws.example.second.passwordgenerator.R;

/** Drives the screens as the app joins them, from the launcher's ListActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAppTest {

	/**
	 * Controller for the list screen, rebuilt before each test; helpers reach its current activity
	 * through get().
	 */
	private ActivityController<ListActivity> list;

	@Before
	public void startFromLauncher() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs create, start, postCreate, resume and visible, so the list is already on
		// screen when a test begins.
		list = Robolectric.buildActivity(ListActivity.class, launch).setup();
	}

	/** The sites as the list shows them after the user comes back to it. */
	private List<String> shownSites() {
		// Pause then resume stands for the user coming back from another screen. The assertions
		// rely on the list reloading here, since the saves happen in other activities.
		list.pause().resume();
		ListView lv = list.get().findViewById(R.id.lvName);
		List<String> sites = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built by the adapter with no recycled view, and its siteName text
			// is read; after saveTwo this gives alpha, then beta.
			TextView row = lv.getAdapter().getView(i, null, lv).findViewById(R.id.siteName);
			sites.add(row.getText().toString());
		}
		return sites;
	}

	/** Opens CreateActivity with the list's button. */
	private CreateActivity openCreate() {
		list.get().findViewById(R.id.fab).performClick();
		// getNextStartedActivity takes the oldest started intent not yet taken, so each helper
		// consumes the intent that its own click started.
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), started.getComponent().getClassName());
		// Building from that intent passes its extras, such as keyid, on to the new activity.
		return Robolectric.buildActivity(CreateActivity.class, started).setup().get();
	}

	private static void type(Activity screen, String site, String user, String pw) {
		((EditText) screen.findViewById(R.id.siteName)).setText(site);
		((EditText) screen.findViewById(R.id.username)).setText(user);
		((EditText) screen.findViewById(R.id.pw)).setText(pw);
	}

	/** Saves an entry through CreateActivity, leaving it by back. */
	private void save(String site, String user, String pw) throws InterruptedException {
		CreateActivity create = openCreate();
		type(create, site, user, pw);
		// Leaving by back is what stores the entry; leavingCreateByBackOrUpSaves expects a
		// "Saved." toast from it.
		create.onBackPressed();
		// queryName sorts by TIMESTAMP, so equal stamps would leave the order between two entries
		// unfixed.
		Thread.sleep(2); // keeps the next time stamp apart
	}

	/** Saves "alpha", then "beta", and comes back to the list. */
	private List<String> saveTwo() throws InterruptedException {
		save("alpha", "ann", "pw1");
		save("beta", "bob", "pw2");
		return shownSites();
	}

	/** Taps a row and opens the EditActivity it starts. */
	private EditActivity openEdit(int position) {
		ListView lv = list.get().findViewById(R.id.lvName);
		// Fires the list's item click listener for that position, as a tap would.
		shadowOf(lv).performItemClick(position);
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(EditActivity.class, started).setup().get();
	}

	/** Saves one entry and opens it from the list. */
	private EditActivity openSaved() throws InterruptedException {
		save("alpha", "ann", "pw1");
		// Called only for its pause and resume, which lets the list load the new row before row 0
		// is tapped.
		shownSites();
		return openEdit(0);
	}

	private static void criteria(Activity screen, String limit, boolean upper, boolean lower,
			boolean number, String special) {
		((EditText) screen.findViewById(R.id.charLimit)).setText(limit);
		((CheckBox) screen.findViewById(R.id.upperCheck)).setChecked(upper);
		((CheckBox) screen.findViewById(R.id.lowerCheck)).setChecked(lower);
		((CheckBox) screen.findViewById(R.id.numberCheck)).setChecked(number);
		((EditText) screen.findViewById(R.id.specialEdit)).setText(special);
	}

	/** Asks for 8 characters of upper case, digits and "# !", then presses the button many times:
	 * each press must give those kinds only, without the space, each at least once. */
	private static void assertGeneratedByRules(Activity screen, int button) {
		// Length 8 with three kinds: upper case, digits and the specials "# !"; lower case is off.
		criteria(screen, "8", true, false, true, "# !");
		// Fifty presses make it unlikely that random output meets the rules by chance if the
		// generator breaks them.
		for (int i = 0; i < 50; i++) {
			screen.findViewById(button).performClick();
			String pw = text(screen, R.id.pw);
			// The first pattern limits the alphabet and length, so a space or a lower-case letter
			// fails. The second needs one of each kind: "A1#BCDEF" passes and "ABCDEFGH" fails.
			assertTrue(pw, pw.matches("[A-Z0-9#!]{8}"));
			assertTrue(pw, pw.matches(".*[A-Z].*") && pw.matches(".*[0-9].*") && pw.matches(".*[#!].*"));
		}
		criteria(screen, "8", true, false, false, "  "); // spaces alone are no special characters
		screen.findViewById(button).performClick();
		// With the specials blank, only upper case is left, so all eight characters must be
		// capitals.
		assertTrue(text(screen, R.id.pw).matches("[A-Z]{8}"));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEverySavedSiteOldestFirst() throws Exception {
		// A new run starts with an empty list.
		assertEquals(Arrays.asList(), shownSites());
		assertEquals(Arrays.asList("alpha", "beta"), saveTwo());
		// Destroying the list must close the cursor that the activity keeps in its cursor field.
		list.pause().stop().destroy();
		assertTrue(list.get().cursor.isClosed());
	}

	@Test
	public void tappingRowStartsEditWithItsId() throws Exception {
		saveTwo();
		ListView lv = list.get().findViewById(R.id.lvName);
		shadowOf(lv).performItemClick(1);
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
		// keyid must equal the adapter's item id for row 1, which is the _id of beta's row. The -1
		// default would show a missing extra.
		assertEquals(lv.getAdapter().getItemId(1), started.getIntExtra("keyid", -1));
	}

	@Test
	public void leavingCreateByBackOrUpSaves() throws Exception {
		CreateActivity create = openCreate();
		type(create, "alpha", "ann", "pw1");
		create.onBackPressed();
		assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2);

		create = openCreate();
		type(create, "beta", "bob", "pw2");
		// Cleared so the check below cannot pass on the first save's toast.
		ShadowToast.reset();
		shadowOf(create).clickMenuItem(android.R.id.home);
		assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
		// The up arrow must be shown and ListActivity named as the parent, so that up returns to
		// the list.
		assertTrue((create.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(ListActivity.class.getName(),
				NavUtils.getParentActivityIntent(create).getComponent().getClassName());
		assertEquals(Arrays.asList("alpha", "beta"), shownSites());
	}

	@Test
	public void editShowsEntryWithPasswordMasked() throws Exception {
		saveTwo();
		// Row 1 is beta because the list runs oldest first.
		EditActivity edit = openEdit(1);
		assertEquals("beta", text(edit, R.id.siteName));
		assertEquals("bob", text(edit, R.id.username));
		assertEquals("pw2", text(edit, R.id.pw));
		assertTrue(((EditText) edit.findViewById(R.id.pw)).getTransformationMethod()
				instanceof PasswordTransformationMethod);
	}

	@Test
	public void leavingEditByBackOrUpUpdatesWithFreshStamp() throws Exception {
		saveTwo();
		EditActivity edit = openEdit(0);
		type(edit, "gamma", "gil", "pw3");
		Thread.sleep(2);
		// Editing alpha into gamma gives it a newer stamp than beta, so the list becomes beta,
		// gamma.
		edit.onBackPressed();
		assertEquals(Arrays.asList("beta", "gamma"), shownSites());

		// Row 0 is now beta; renaming it delta and leaving by up moves it behind gamma.
		edit = openEdit(0);
		((EditText) edit.findViewById(R.id.siteName)).setText("delta");
		Thread.sleep(2);
		shadowOf(edit).clickMenuItem(android.R.id.home);
		assertEquals(Arrays.asList("gamma", "delta"), shownSites());
		// Row 0 is now gamma, whose username and password must have survived the earlier update.
		edit = openEdit(0);
		assertEquals("gil", text(edit, R.id.username));
		assertEquals("pw3", text(edit, R.id.pw));
	}

	@Test
	public void deleteRemovesEntryAndCloses() throws Exception {
		saveTwo();
		EditActivity edit = openEdit(0);
		Menu menu = shadowOf(edit).getOptionsMenu();
		// The delete must be reported as handled and must finish the screen.
		assertTrue(edit.onOptionsItemSelected(menu.findItem(R.id.action_delete)));
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList("beta"), shownSites());
	}

	@Test
	public void fabStartsCreateActivity() {
		assertNotNull(openCreate());
	}

	@Test
	public void generateFillsPasswordByTheChosenRules() {
		assertGeneratedByRules(openCreate(), R.id.generate);
	}

	@Test
	public void createInputChecksGiveTheirMessages() {
		CreateActivity create = openCreate();
		String[][] cases = { // length, number of kinds ticked, message
				{ "", "0", "Please Enter Character Limit And Select More Criteria." },
				{ "", "1", "Please Enter A Proper Character Limit." },
				{ "2", "3", "Please Select Less Criteria." },
				{ "10", "0", "Please Select More Criteria." },
				{ "7", "1", "Longer Password Recommended." },
				{ "151", "1", "The number you entered is too large." },
				{ "99999999999", "1", "The number you entered is too large." } };
		for (String[] c : cases) {
			int kinds = Integer.parseInt(c[1]);
			// kinds ticks upper, lower and number in that order and adds no specials. For example,
			// "2" with "3" asks for three kinds in two characters.
			criteria(create, c[0], kinds > 0, kinds > 1, kinds > 2, "");
			ShadowToast.reset();
			create.findViewById(R.id.generate).performClick();
			// The length text is the failure message, so a failing case names itself. Every case
			// must leave the password empty. The last length is past the int range and must give
			// the same message as 151.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
			assertEquals("", text(create, R.id.pw));
		}
	}

	@Test
	public void showUnmasksAndSwapsImage() throws Exception {
		EditActivity edit = openSaved();
		ImageButton show = edit.findViewById(R.id.show);
		EditText pw = edit.findViewById(R.id.pw);
		// getCreatedFromResId shows which drawable the button holds. The field starts masked with
		// the open-eye icon, and each press swaps both the masking and the icon.
		assertEquals(R.drawable.ic_visibility, shadowOf(show.getDrawable()).getCreatedFromResId());
		show.performClick();
		assertNull(pw.getTransformationMethod());
		assertEquals(R.drawable.ic_visibility_off, shadowOf(show.getDrawable()).getCreatedFromResId());
		show.performClick();
		assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.ic_visibility, shadowOf(show.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void renewWorksOnlyWhileShown() throws Exception {
		EditActivity edit = openSaved();
		edit.findViewById(R.id.renew).performClick();
		// Renew while masked must refuse with a toast and leave the old password in place.
		assertEquals("Show password before renewing.", ShadowToast.getTextOfLatestToast());
		assertEquals("pw1", text(edit, R.id.pw));
		edit.findViewById(R.id.show).performClick();
		assertGeneratedByRules(edit, R.id.renew);
	}

	@Test
	public void renewWithMoreCriteriaThanLengthClearsPassword() throws Exception {
		EditActivity edit = openSaved();
		edit.findViewById(R.id.show).performClick();
		// Length 2 with three kinds asks for more kinds than there are characters.
		criteria(edit, "2", true, true, true, "");
		edit.findViewById(R.id.renew).performClick();
		assertEquals("Please Select Less Criteria.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(edit, R.id.pw));
	}

	@Test
	public void emptyPasswordSavesNoNewEntryButStillUpdates() throws Exception {
		CreateActivity create = openCreate();
		type(create, "alpha", "ann", "");
		create.onBackPressed();
		create = openCreate();
		type(create, "beta", "bob", "");
		shadowOf(create).clickMenuItem(android.R.id.home);
		// Empty passwords make CreateActivity save nothing, whether it is left by back or by up:
		// no toast and no row.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), shownSites());

		// openSaved stores alpha with a password. Clearing the password in the edit still updates
		// the row, so gamma replaces alpha and reads back with an empty password.
		EditActivity edit = openSaved();
		type(edit, "gamma", "gil", "");
		edit.onBackPressed();
		assertEquals(Arrays.asList("gamma"), shownSites());
		assertEquals("", text(openEdit(0), R.id.pw));
	}
}
