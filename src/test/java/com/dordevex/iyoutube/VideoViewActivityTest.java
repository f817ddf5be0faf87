/*
 * Checks VideoViewActivity under Robolectric. Each test starts the activity from an Intent
 * carrying one extra, then fires the VideoView listeners through its shadow. It then compares the
 * messages logged under UnityPlayer.TAG with the playback states expected in order.
 * AutoCloseOnComplete is static, so it is reset after every test to keep one test's setting from
 * leaking into the next.
 */
package com.dordevex.iyoutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

	private static final String URL = "http://media.example/aMixedVid01/360.mp4?itag=18";

	@After
	public void resetAutoClose() {
		VideoViewActivity.AutoCloseOnComplete = false;
	}

	/** Starts the activity as Unity does, with the given extras. */
	private static ActivityController<VideoViewActivity> start(String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra(key, value);
		// setup() drives the activity through create, start and resume, so everything done on
		// creation is in place when the controller returns.
		return Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
	}

	private static ShadowVideoView video(VideoViewActivity activity) {
		return shadowOf(activity.videoview);
	}

	/** What the Unity stand-in received, in order. */
	private static void assertSent(String... states) {
		List<String> expected = new ArrayList<>();
		for (String state : states) {
			// UnityPlayer logs "gameObject.methodName: message", so each state is expected as a
			// message to IYoutube.OnIYoutubeCallback.
			expected.add("IYoutube.OnIYoutubeCallback: " + state);
		}
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			sent.add(item.msg);
		}
		// Comparing whole lists checks both order and count; with no arguments it asserts that
		// nothing was sent.
		assertEquals(expected, sent);
	}

	@Test
	public void playBuffersThenStartsWhenPrepared() {
		VideoViewActivity activity = start("url", URL).get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Buffering...", shadowOf(dialog).getMessage());
		assertEquals(URL, video(activity).getVideoURIString());
		assertNotNull(ReflectionHelpers.getField(activity.videoview, "mMediaController"));
		// Nothing may reach the Unity side before the player reports it is prepared.
		assertSent();

		video(activity).getOnPreparedListener().onPrepared(null);

		assertFalse(dialog.isShowing());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		assertSent("MPMoviePlaybackStatePlaying");
	}

	@Test
	public void completionClosesOnlyWhenAutoCloseIsOn() {
		VideoViewActivity stays = start("url", URL).get();
		video(stays).getOnCompletionListener().onCompletion(null);
		assertFalse(stays.isFinishing());

		VideoViewActivity.AutoCloseOnComplete = true;
		VideoViewActivity closes = start("url", URL).get();
		video(closes).getOnCompletionListener().onCompletion(null);
		assertTrue(closes.isFinishing());
		// Both activities log into the same ShadowLog within this test. Each completion is
		// expected to send one Finish, whether or not the activity closes, giving two.
		assertSent("MPMoviePlaybackStateFinish", "MPMoviePlaybackStateFinish");
	}

	@Test
	public void closeSendsStoppedThenFinish() {
		// This is the full teardown of a resumed activity; closing is expected to report Stopped
		// before Finish.
		start("url", URL).pause().stop().destroy();
		assertSent("MPMoviePlaybackStateStopped", "MPMoviePlaybackStateFinish");
	}

	@Test
	public void errorDismissesDialogAndStops() {
		VideoViewActivity activity = start("url", URL).get();
		// The error listener must return false for error code 1, extra 0, and leave the video
		// stopped with the dialog dismissed.
		assertFalse(video(activity).getOnErrorListener().onError(null, 1, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
	}

	@Test
	public void extrasWithoutUrlDismissStopAndFinish() {
		// Any extra other than "url" counts as no URL, so the activity is expected to clean up and
		// finish at once.
		VideoViewActivity activity = start("title", "no url here").get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
		assertTrue(activity.isFinishing());
	}
}
