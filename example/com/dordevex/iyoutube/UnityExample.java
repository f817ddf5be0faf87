/*
 * Runs the whole plug-in path once and prints what happens, rather than asserting anything. A
 * local video-info server is started, and the JVM's HTTP proxy properties point at it. The
 * parser's stream lookup then goes through that server. The first stream found is played in
 * VideoViewActivity, with its player callbacks fired by hand, and the messages logged under
 * UnityPlayer.TAG are printed.
 */
package com.dordevex.iyoutube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import videoinfo.VideoInfoServer;

/**
 * Plays Unity's part, under Robolectric: finds the streams of the watch URL given as -Dwatch (through the video-info
 * stand-in), plays one of them in VideoViewActivity, and prints what the Unity object "IYoutube" received.
 * Run: mvn -q test -Dtest=UnityExample -Dwatch=http://www.youtube.com/watch?v=aMixedVid01
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		VideoInfoServer server = new VideoInfoServer(VideoInfoServer.DATA);
		// These properties send the parser's plain HTTP requests to the local server, so they must
		// be set before getYoutubeURL runs. They stay set in this JVM afterwards.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		String watch = System.getProperty("watch", "http://www.youtube.com/watch?v=aMixedVid01");

		YoutubeParser parser = new YoutubeParser();
		Map<String, String> streams = parser.getYoutubeURL(watch);
		// The server is only needed for the stream lookup, so it is stopped once the map is
		// returned.
		server.stop();
		System.out.println("streams: " + streams);
		System.out.println("high thumbnail: " + parser.getYoutubeThumbnailURL(watch, "high"));
		// An id missing from the data file gets a status=fail answer, which YoutubeParserTest
		// expects to come back as an empty map.
		if (streams.isEmpty()) {
			System.out.println("no stream found for " + watch + ": no player started");
			return;
		}

		// This static flag makes completion finish the activity, and it is not reset here.
		VideoViewActivity.AutoCloseOnComplete = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("url", streams.values().iterator().next());
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		ShadowVideoView video = shadowOf(controller.get().videoview);
		System.out.println("playing: " + video.getVideoURIString());
		// Robolectric plays no media, so prepared and then completion are fired in the order a
		// real player would report them.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		// Only a finishing activity is driven on to destroy, which VideoViewActivityTest expects
		// to send Stopped and then Finish.
		boolean closed = controller.get().isFinishing();
		if (closed) {
			controller.pause().stop().destroy();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("Unity received " + item.msg);
		}
		System.out.println("activity closed: " + closed);
	}
}
