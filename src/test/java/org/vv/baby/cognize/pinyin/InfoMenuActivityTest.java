/*
 * Robolectric tests of the info screen reached from the main screen's about button. They cover its
 * about text, the agreement and privacy screens it opens, the children-mode switch with its
 * confirm dialogs, and the daily time limit that children mode applies across app starts. Each
 * test starts the app with MainActivityTest.start and opens the info screen with openInfo. It then
 * finds a dialog by fragment tag with dialog and presses one of its buttons with answer. Time use
 * is simulated by moving the main looper's clock forward with idleFor and then destroying and
 * restarting the main activity, so the tests expect the limit to be checked when the next main
 * screen starts.
 */
package org.vv.baby.cognize.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.baby.cognize.pinyin.MainActivityTest.click;
import static org.vv.baby.cognize.pinyin.MainActivityTest.content;
import static org.vv.baby.cognize.pinyin.MainActivityTest.idle;
import static org.vv.baby.cognize.pinyin.MainActivityTest.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.thjhsoft.protocal.ChildrenModeUtils;
import com.thjhsoft.protocal.UserProtocolActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoMenuActivityTest {

	/** Opens the info screen the way the about button does. */
	static InfoMenuActivity openInfo(MainActivity main) {
		// Robolectric records started activities but does not launch them, so the intent recorded
		// by the click is taken and the info screen is built from it and brought to the resumed
		// state by setup.
		main.findViewById(R.id.iv_about).performClick();
		return Robolectric.buildActivity(InfoMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static DialogFragment dialog(FragmentActivity activity, String tag) {
		// Showing a DialogFragment commits a fragment transaction that runs on the main looper, so
		// the looper is idled first; without it the lookup can miss a dialog just shown. Returns
		// null when no fragment has the tag, which the tests use to assert that no dialog
		// appeared.
		idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static void answer(FragmentActivity activity, String tag, int button) {
		// The dialog fragments are expected to build framework AlertDialogs, so getDialog can be
		// cast and its button clicked; click idles afterwards so the listener's effects have run
		// before the caller checks.
		click((AlertDialog) dialog(activity, tag).getDialog(), button);
	}

	/**
	 * The switch starts off in a fresh app, so this click asks to turn the mode on and the
	 * positive button confirms it; the info activity is left open.
	 */
	static void turnChildrenModeOn(MainActivity main) {
		InfoMenuActivity info = openInfo(main);
		info.switchChildMode.performClick();
		answer(info, "childrenModeDialog", AlertDialog.BUTTON_POSITIVE);
	}

	/** Uses the app for the given minutes, leaves it and starts it again. */
	static ActivityController<MainActivity> useAndRestart(ActivityController<MainActivity> controller, long minutes) throws Exception {
		// idleFor moves the looper clock, and with it SystemClock.elapsedRealtime, forward by the
		// given minutes while running any work due in that span; the ChildrenModeUtils stub
		// measures use with that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		// Leaving the old activity is where used time is expected to be saved, so the next start
		// sees it added to earlier use.
		controller.pause().stop().destroy();
		// The old controller is destroyed, so callers must go on with the returned one.
		return start();
	}

	@Test
	public void infoShowsTheAboutTextAndVersion() throws Exception {
		TextView info = openInfo(start().get()).findViewById(R.id.tv_info);
		// The first line is the app name, and the text ends with the version on its own line.
		assertTrue(info.getText().toString().startsWith("拼音卡片\n"));
		assertTrue(info.getText().toString().endsWith("\n1.69"));
	}

	static String protocolShownBy(InfoMenuActivity info, int button, boolean isAgreement) {
		info.findViewById(button).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
		// The default passed is the opposite of the expected value, so an intent without the extra
		// fails the check instead of passing by chance.
		assertEquals(isAgreement, intent.getBooleanExtra("isAgreement", !isAgreement));
		UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
		// The protocol screen's content is a ScrollView whose only child is the TextView holding
		// the whole asset text.
		return ((TextView) ((ScrollView) content(protocol)).getChildAt(0)).getText().toString();
	}

	@Test
	public void agreementAndPrivacyButtonsShowTheirTexts() throws Exception {
		InfoMenuActivity info = openInfo(start().get());
		assertTrue(protocolShownBy(info, R.id.btn_agree, true).startsWith("用户协议"));
		assertTrue(protocolShownBy(info, R.id.btn_safe, false).startsWith("隐私政策"));
	}

	@Test
	public void switchOpensChildrenModeOrIgnores() throws Exception {
		MainActivity main = start().get();
		InfoMenuActivity info = openInfo(main);
		assertFalse(info.switchChildMode.isChecked());
		info.switchChildMode.performClick();
		// Cancelling leaves the switch unchecked and the mode off; confirming below turns both on.
		answer(info, "childrenModeDialog", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(info.switchChildMode.isChecked());
		assertFalse(ChildrenModeUtils.getInstance().isChildrenMode());
		info.switchChildMode.performClick();
		answer(info, "childrenModeDialog", AlertDialog.BUTTON_POSITIVE);
		assertTrue(info.switchChildMode.isChecked());
		assertTrue(ChildrenModeUtils.getInstance().isChildrenMode());
		// A newly opened info screen reads the saved mode back, so its switch starts checked.
		assertTrue(openInfo(main).switchChildMode.isChecked());
	}

	@Test
	public void switchClosesChildrenModeOrIgnores() throws Exception {
		MainActivity main = start().get();
		turnChildrenModeOn(main);
		InfoMenuActivity info = openInfo(main);
		info.switchChildMode.performClick();
		// With the mode already on, the switch raises the close dialog under its own tag instead
		// of the open one.
		answer(info, "childrenModeCloseDialog", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(info.switchChildMode.isChecked());
		assertTrue(ChildrenModeUtils.getInstance().isChildrenMode());
		info.switchChildMode.performClick();
		answer(info, "childrenModeCloseDialog", AlertDialog.BUTTON_POSITIVE);
		assertFalse(info.switchChildMode.isChecked());
		assertFalse(ChildrenModeUtils.getInstance().isChildrenMode());
	}

	@Test
	public void timeUsedAcrossStartsEndsInATimeoutThatQuits() throws Exception {
		ActivityController<MainActivity> controller = start();
		turnChildrenModeOn(controller.get());
		// 39 minutes stay under the limit, so no timeout dialog shows on restart.
		controller = useAndRestart(controller, 39);
		assertNull(dialog(controller.get(), "childModeTimeOut"));
		// One more minute brings the sum over both starts to 40, which the test expects to hit the
		// limit. The timeout dialog shows, cannot be cancelled, and its negative button finishes
		// the main activity.
		controller = useAndRestart(controller, 1);
		DialogFragment timeout = dialog(controller.get(), "childModeTimeOut");
		assertFalse(timeout.isCancelable());
		answer(controller.get(), "childModeTimeOut", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void timeoutCanCloseChildrenModeOrDelay() throws Exception {
		ActivityController<MainActivity> controller = start();
		turnChildrenModeOn(controller.get());
		controller = useAndRestart(controller, 40);
		// The neutral button keeps the app running and starts the day's count over, so a further
		// 39 minutes show no dialog and 1 more shows it again.
		answer(controller.get(), "childModeTimeOut", AlertDialog.BUTTON_NEUTRAL);
		assertFalse(controller.get().isFinishing());
		controller = useAndRestart(controller, 39);
		assertNull(dialog(controller.get(), "childModeTimeOut"));
		controller = useAndRestart(controller, 1);
		// The positive button turns children mode off without quitting.
		answer(controller.get(), "childModeTimeOut", AlertDialog.BUTTON_POSITIVE);
		assertFalse(controller.get().isFinishing());
		assertFalse(ChildrenModeUtils.getInstance().isChildrenMode());
		// With the mode off there is no limit, so even 60 more minutes bring no dialog.
		assertNull(dialog(useAndRestart(controller, 60).get(), "childModeTimeOut"));
	}
}
