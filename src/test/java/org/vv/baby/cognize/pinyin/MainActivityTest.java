/*
 * Robolectric tests of the main card screen. They cover launching from the launcher, tapping and
 * flipping cards, the page nav bar, the sound, music, table and about buttons, the volume and back
 * keys, and releasing players on leaving. Its static helpers are shared with InfoMenuActivityTest:
 * start launches the app and waits until cards are loaded, waitFor and idle pump the main looper,
 * and click presses a dialog button and lets its effects run. setUp lets ShadowMediaPlayer prepare
 * every source and names each asset's data source by file name, so assertPlaying can compare a
 * player with the asset it should play.
 */
package org.vv.baby.cognize.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Players get media info, and each asset's data source is told by its offset in the apk. */
	@Before
	public void setUp() throws Exception {
		// Every data source is given a 1000 ms duration and no preparation delay, so prepare
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Map<Long, String> byOffset = new HashMap<>();
		// Only mp3 files at the asset root are listed, so a player fed any other offset gets a
		// null data source from the transform below.
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
			if (name.endsWith(".mp3")) {
				byOffset.put(RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset(), name);
			}
		}
		// The transform turns the descriptor and offset a player receives into the asset name; for
		// example, a player set up with s5.mp3 reports DataSource.toDataSource("s5.mp3").
		DataSource.setFileDescriptorTransform((fd, offset) -> byOffset.get(offset));
	}

	/** Starts the app from its launcher intent, as Android does, and waits for the cards. */
	static ActivityController<MainActivity> start() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// Starting from the launcher intent gives the activity the same action and categories it
		// gets from the home screen.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Cards arrive from another thread, so the adapter counts zero until they are posted back;
		// the wait ends once there is at least one.
		waitFor(() -> controller.get().mAdapter.getCount() > 0);
		return controller;
	}

	/** Idles the main looper until work posted from another thread has arrived. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 5 ms, about two seconds; on timeout it returns quietly and the
		// caller's assertions fail instead. The sleep lets the other thread run, and idle then
		// runs what it has posted.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			idle();
		}
	}

	static void idle() {
		// Runs only tasks due now and does not move the clock; delayed work needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the dismissal and anything the button's listener posted run before the test
		// checks.
		idle();
	}

	static View content(Activity activity) {
		// android.R.id.content holds the view set by setContentView, so child 0 is that root view.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Bitmap shown(ImageView view) {
		// Throws ClassCastException if the image is not a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static int drawableRes(ImageView view) {
		// The shadow records which resource a drawable was created from, so icons are compared by
		// id rather than by pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static void assertPlaying(String asset, MediaPlayer player) {
		assertEquals(DataSource.toDataSource(asset), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}

	@Test
	public void startsFromLauncherWithAllCards() throws Exception {
		MainActivity activity = start().get();
		// 63 cards, and the first page's front must match imgs/p0.png pixel for pixel.
		assertEquals(63, activity.mViewPager.getAdapter().getCount());
		Bitmap front = BitmapFactory.decodeStream(activity.getAssets().open("imgs/p0.png"));
		assertTrue(shown(activity.mAdapter.getCurrentFragment(0).ivForeground).sameAs(front));
	}

	@Test
	public void tappingACardPlaysItsSoundAndTurnsItOver() throws Exception {
		MainActivity activity = start().get();
		activity.mViewPager.setCurrentItem(5);
		// Idling lets the pager create the fragment for page 5 before it is fetched.
		idle();
		CardFragment card = activity.mAdapter.getCurrentFragment(5);
		card.ivForeground.performClick();
		// The sound of card n is sn.mp3, here s5.mp3.
		assertPlaying("s5.mp3", activity.soundPlayer);
		// 1000 ms of looper time lets the flip run to its end, after which the front is hidden and
		// the back shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.INVISIBLE, card.ivForeground.getVisibility());
		assertEquals(View.VISIBLE, card.ivBackground.getVisibility());
		// Tapping the back turns the card to its front again.
		card.ivBackground.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, card.ivForeground.getVisibility());
		assertEquals(View.INVISIBLE, card.ivBackground.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void pagingMarksTheCurrentSegmentOfTheNavBar() throws Exception {
		MainActivity activity = start().get();
		// Width of one of the 63 segments, rounded down by integer division.
		int w = activity.ivNavBar.getWidth() / 63;
		activity.mViewPager.setCurrentItem(7);
		// The bar's bitmap is replaced after the page change, so the wait polls until segment 7,
		// sampled 2 pixels from the top, shows the current-page color.
		waitFor(() -> activity.ivNavBar.getDrawable() != null && shown(activity.ivNavBar).getPixel(7 * w, 2) == 0xffff8098);
		assertEquals(7, activity.currentPos);
		Bitmap bar = shown(activity.ivNavBar);
		assertEquals(0xffff8098, bar.getPixel(7 * w, 2));
		// The current segment is 0xffff8098, while segment 6 keeps the other color, 0xffffe100.
		assertEquals(0xffffe100, bar.getPixel(6 * w, 2));
		// The bitmap is made at the view's own height.
		assertEquals(activity.ivNavBar.getHeight(), bar.getHeight());
	}

	@Test
	public void touchingTheNavBarJumpsToThatPage() throws Exception {
		MainActivity activity = start().get();
		ImageView bar = activity.ivNavBar;
		// A touch at a quarter of the width is expected to open page 15: 63 / 4 = 15.75, rounded
		// down.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 5, 0));
		idle();
		assertEquals(15, activity.mViewPager.getCurrentItem());
	}

	@Test
	public void soundButtonPlaysTheCurrentCard() throws Exception {
		MainActivity activity = start().get();
		activity.mViewPager.setCurrentItem(3);
		idle();
		// ib_ch plays the sound of the page now shown, s3.mp3 for page 3.
		activity.findViewById(R.id.ib_ch).performClick();
		assertPlaying("s3.mp3", activity.soundPlayer);
		MediaPlayer first = activity.soundPlayer;
		activity.findViewById(R.id.ib_ch).performClick();
		// A second press releases the first player (END) and plays again with a new one, so
		// soundPlayer changes on each press.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertPlaying("s3.mp3", activity.soundPlayer);
	}

	@Test
	public void musicButtonStartsAndPausesTheMusic() throws Exception {
		MainActivity activity = start().get();
		// The icon shows ic_close while music is off and ic_open while it plays.
		assertEquals(R.drawable.ic_close, drawableRes(activity.ivPlay));
		activity.ivPlay.performClick();
		// The music is music0.mp3 and it loops.
		assertPlaying("music0.mp3", activity.mediaPlayer);
		assertTrue(activity.mediaPlayer.isLooping());
		assertEquals(R.drawable.ic_open, drawableRes(activity.ivPlay));
		activity.ivPlay.performClick();
		// A second click pauses the player rather than stopping it.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
		assertEquals(R.drawable.ic_close, drawableRes(activity.ivPlay));
	}

	@Test
	public void tableButtonOpensTheTableSlidingIn() throws Exception {
		MainActivity activity = start().get();
		activity.findViewById(R.id.ib_table).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The slide animations must be set as the pending transition when the table screen starts.
		assertEquals(R.anim.view_move_left_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.view_move_left_hide, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		AlphabetTableActivity table = Robolectric.buildActivity(AlphabetTableActivity.class, intent).setup().get();
		assertEquals(AlphabetTableActivity.class.getName(), intent.getComponent().getClassName());
		// The table screen's whole content is an ImageView showing R.drawable.table.
		assertEquals(R.drawable.table, drawableRes((ImageView) content(table)));
	}

	@Test
	public void aboutButtonOpensTheInfoScreen() throws Exception {
		MainActivity activity = start().get();
		activity.findViewById(R.id.iv_about).performClick();
		assertEquals(InfoMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	static boolean press(MainActivity activity, int keyCode, int repeat) {
		// Calls onKeyDown directly rather than dispatching the event, with the repeat count as the
		// last KeyEvent argument; the result tells whether the key was consumed.
		return activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
	}

	@Test
	public void volumeKeysTurnTheMusicDownAndUp() throws Exception {
		MainActivity activity = start().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5 with no flags set; one step down must give 4 and one up 5, and both
		// keys must be consumed.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP, 0));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	static AlertDialog pressBack(MainActivity activity) {
		assertTrue(press(activity, KeyEvent.KEYCODE_BACK, 0));
		// Returns the latest dialog shown during the test, or null if none.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void backKeyAsksBeforeQuittingOnce() throws Exception {
		MainActivity activity = start().get();
		// A repeated back press (repeat 1) must show no dialog, so only a fresh press asks.
		press(activity, KeyEvent.KEYCODE_BACK, 1);
		assertNull(ShadowAlertDialog.getLatestDialog());
		AlertDialog dialog = pressBack(activity);
		// The negative button only dismisses the dialog; the positive one below finishes the
		// activity.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		click(pressBack(activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void supportOpensTheMarketOrOnlyClosesWithoutOne() throws Exception {
		MainActivity activity = start().get();
		// The neutral button opens the store page for this package through a market: link.
		click(pressBack(activity), AlertDialog.BUTTON_NEUTRAL);
		Uri market = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals(Uri.parse("market://details?id=org.vv.baby.cognize.pinyin"), market);
		// From here startActivity throws ActivityNotFoundException when no activity handles the
		// intent, as with market: here. The support button must still close the dialog, start
		// nothing and keep the app running.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AlertDialog dialog = pressBack(activity);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingStopsTheSoundAndReleasesTheMusic() throws Exception {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		// The music is started and then paused, so that a paused player must still be released,
		// and a card sound is left playing.
		activity.ivPlay.performClick();
		activity.ivPlay.performClick();
		activity.findViewById(R.id.ib_ch).performClick();
		// Pausing the activity stops the card sound.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.soundPlayer).getState());
		// Stopping and destroying the activity releases the paused music player, leaving it in
		// END.
		controller.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
	}
}
