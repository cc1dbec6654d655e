/*
 * Checks Plugin's start-up and its receipt check. Start-up must show a long, non-empty toast and
 * leave the activity in UnityPlayer.currentActivity. The receipt test runs a local HTTP server on
 * a free port. Its handler stores the posted body in received and replies with answer.
 */
package kr.co.lorvotra.unity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * Volatile because the server's handler thread writes and reads these while the test thread
	 * sets and checks them.
	 */
	private volatile String answer;
	private volatile String received;

	@Test
	public void startShowsLongToastAndStartsThePlayer() {
		Plugin plugin = Robolectric.buildActivity(Plugin.class).setup().get();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertSame(plugin, UnityPlayer.currentActivity);
	}

	@Test
	public void receiptIsVerifiedOnlyByAnExactOk() throws Exception {
		Plugin plugin = Robolectric.buildActivity(Plugin.class).setup().get();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			byte[] body = answer.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
		try {
			answer = "OK\nmore";
			assertTrue(plugin.EvvoliaReceiptVerify(url, "7", 1, "{\"id\":\"a&b\"}", "s+g=", true));
			// The form is URL-encoded in the order signedData, signature, gameid, free; for
			// example "{" becomes %7B, a quote %22, "&" %26, "+" %2B and "=" %3D.
			assertEquals("signedData=%7B%22id%22%3A%22a%26b%22%7D&signature=s%2Bg%3D&gameid=7&free=1", received);
			assertEquals("[DEBUG] Complete OK", ShadowLog.getLogsForTag("IAPLOG").get(1).msg);

			answer = "OKAY";
			// "OKAY" is not an exact "OK" first line, so the result is false.
			assertFalse(plugin.EvvoliaReceiptVerify(url, "7", 1, "{}", "s", false));
			// The failed check adds no IAPLOG entry; the count stays at the two from the first
			// call.
			assertEquals(2, ShadowLog.getLogsForTag("IAPLOG").size());
		} finally {
			server.stop(0);
		}
		// The server is stopped, so the request cannot connect, and the method returns false
		// rather than throwing.
		assertFalse(plugin.EvvoliaReceiptVerify(url, "7", 1, "{}", "s", false));
	}
}
