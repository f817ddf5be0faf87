/*
 * Checks YoutubeParser against a local video-info server. Before each test the server starts on a
 * free loopback port, and the JVM's HTTP proxy properties are pointed at it. The server is stopped
 * after each test.
 */
package com.dordevex.iyoutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoinfo.VideoInfoServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeParserTest {

	private VideoInfoServer server;

	@Before
	public void startVideoInfoServer() throws Exception {
		server = new VideoInfoServer(VideoInfoServer.DATA);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopVideoInfoServer() {
		server.stop();
	}

	@Test
	public void streamUrlsAreTheMp4sByQualityWithTheirSignature() {
		Map<String, String> expected = new HashMap<>();
		expected.put("hd720", "http://media.example/aMixedVid01/720.mp4?itag=22&signature=A1B2C3.D4E5");
		expected.put("medium", "http://media.example/aMixedVid01/360.mp4?itag=18");
		// The trailing &t=5 must not change the result. Streams are expected keyed by quality, and
		// a stream that has a signature gets it appended as a signature parameter.
		assertEquals(expected, new YoutubeParser().getYoutubeURL("http://www.youtube.com/watch?v=aMixedVid01&t=5"));
	}

	@Test
	public void unknownVideoGivesNoStreams() {
		// An unknown id gets status=fail from the server, which must come back as an empty map,
		// not an error.
		assertTrue(new YoutubeParser().getYoutubeURL("http://www.youtube.com/watch?v=notAVideo00").isEmpty());
	}

	@Test
	public void thumbnailNamesFollowTheSize() {
		YoutubeParser parser = new YoutubeParser();
		String watch = "http://www.youtube.com/watch?v=aMixedVid01";
		String[][] sizes = { { "default", "default" }, { "medium", "mqdefault" }, { "high", "hqdefault" },
				{ "max", "maxresdefault" }, { "huge", "default" } };
		for (String[] size : sizes) {
			assertEquals("http://img.youtube.com/vi/aMixedVid01/" + size[1] + ".jpg",
					parser.getYoutubeThumbnailURL(watch, size[0]));
		}
	}
}
