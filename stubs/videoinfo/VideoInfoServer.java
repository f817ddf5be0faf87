// Stand-in for the video-info server (get_video_info) that YoutubeParser asks, which can't be reached from here.
// On 127.0.0.1 it answers GET .../get_video_info?video_id=ID from the data file videos.tsv beside it, read anew for
// each request: for a listed video, status=ok and a url_encoded_fmt_stream_map built from that video's streams; for any
// other id, status=fail with a reason. The parser reaches it through the JVM's http.proxyHost and http.proxyPort.
package videoinfo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class VideoInfoServer {

	public static final Path DATA = Paths.get("stubs", "videoinfo", "videos.tsv");

	private final HttpServer server;

	/** Starts on a free port of 127.0.0.1. */
	public VideoInfoServer(Path data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/get_video_info", exchange -> {
			byte[] body = answer(data, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static String answer(Path data, String query) throws IOException {
		String id = null;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("video_id=")) {
				id = URLDecoder.decode(pair.substring("video_id=".length()), "UTF-8");
			}
		}
		// A data line: id, quality, type, url, then key=value fields such as sig or stereo3d, split by tabs.
		List<String> streams = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (!fields[0].equals(id)) {
				continue;
			}
			StringBuilder stream = new StringBuilder("quality=" + encode(fields[1]) + "&type=" + encode(fields[2])
					+ "&url=" + encode(fields[3]));
			for (int i = 4; i < fields.length; i++) {
				String[] keyValue = fields[i].split("=", 2);
				stream.append('&').append(keyValue[0]).append('=').append(encode(keyValue[1]));
			}
			streams.add(stream.toString());
		}
		if (streams.isEmpty()) {
			return "status=fail&reason=" + encode("This video is unavailable.");
		}
		return "status=ok&url_encoded_fmt_stream_map=" + encode(String.join(",", streams));
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
