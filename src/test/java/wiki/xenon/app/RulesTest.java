/*
 * Checks lower-level client pieces apart from any screen: how ApiClient.sendRequest turns replies
 * into results or ApiException, the size cap in ApiClient.readAllLimited, how HomeworkNodeBuilder
 * flattens a nested work, HexUtil's digit and segment lookups, and LineUtil's line reading from an
 * okio Buffer. The reply test first signs in, signs out and calls with the dropped token. It then
 * starts its own loopback server that sends HTML and sets the xenon.api.base system property to
 * it, so that replies that are not JSON can be checked.
 */
package wiki.xenon.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import app.ApiClient;
import app.ApiException;
import app.LabeledList;
import codec.HexUtil;
import codec.LineUtil;
import okio.Buffer;
import okio.SegmentedByteString;
import parser.HomeworkNodeBuilder;

public class RulesTest extends AppTestBase {
    @Test
    public void replyHandling() throws Exception {
        String token = ApiClient.sendRequest("POST", "/api/client/session", null, new JSONObject().put("platform", "android").put("username", "bob").put("password", "bob-pass")).getString("token");
        // The sign-out reply has no body, and the result comes back with no keys.
        assertEquals(0, ApiClient.sendRequest("DELETE", "/api/client/session", token, null).length());
        // The token was just deleted, so the library call gets a 401, and the server's error text
        // becomes the exception's message.
        ApiException error = assertThrows(ApiException.class, () -> ApiClient.sendRequest("GET", "/api/client/library", token, null));
        assertEquals(401, error.code);
        assertEquals("登录已失效，请重新登录", error.getMessage());
        // Port 0 lets the system pick a free port; the handler sends the same HTML page for every
        // path, with status 200 only for /ok and 502 for any other.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] page = "<html>proxy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        plain.start();
        System.setProperty("xenon.api.base", "http://127.0.0.1:" + plain.getAddress().getPort());
        try {
            // A 200 reply that is not JSON gives code 0 and a general message about unreadable
            // content, not the page itself.
            error = assertThrows(ApiException.class, () -> ApiClient.sendRequest("GET", "/ok", null, null));
            assertEquals(0, error.code);
            assertEquals("服务器返回了无法读取的内容，请检查网络代理或稍后重试。", error.getMessage());
            // An error reply that is not JSON keeps its HTTP status as the code, and the message
            // names that status.
            error = assertThrows(ApiException.class, () -> ApiClient.sendRequest("GET", "/bad", null, null));
            assertEquals(502, error.code);
            assertEquals("Helio 暂时无法响应（HTTP 502）", error.getMessage());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            plain.stop(0);
        }
    }

    @Test
    public void readAllLimitedAllowsExactlyTheLimit() throws Exception {
        byte[] ten = new byte[10];
        // A stream exactly at the limit is read whole; one byte over, 8193 against 8192, fails
        // with an IOException.
        assertArrayEquals(ten, ApiClient.readAllLimited(new ByteArrayInputStream(ten), 10));
        IOException tooBig = assertThrows(IOException.class, () -> ApiClient.readAllLimited(new ByteArrayInputStream(new byte[8193]), 8192));
        assertEquals("文件过大", tooBig.getMessage());
    }

    @Test
    public void nodeBuilderWalksNestedNodesDepthFirst() throws Exception {
        // The top object's own text is not collected, and the first child, whose text is empty,
        // does not appear either while its children still do, so the expected order is 一, then its
        // child 一之一, then 二.
        JSONObject work = new JSONObject("{\"text\": \"作业本身\", \"nodes\": [{\"text\": \"\", \"nodes\": [{\"text\": \"一\", \"resources\": [\"a.mp3\", \"b.png\"],"
                + " \"nodes\": [{\"text\": \"一之一\"}]}]}, {\"text\": \"二\"}]}");
        ArrayList nodes = new ArrayList();
        HomeworkNodeBuilder.buildNodes(work, nodes, true);
        assertEquals("[一, 一之一, 二]", nodes.toString());
        // The resources of 一 become the items of its LabeledList entry, in the order given.
        assertEquals(Arrays.asList("a.mp3", "b.png"), ((LabeledList) nodes.get(0)).items);
    }

    @Test
    public void hexDigitsAndSegmentLookup() {
        // Letter digits are accepted in both cases; a letter past f is rejected.
        assertEquals(11, HexUtil.hexDigitValue('b'));
        assertEquals(15, HexUtil.hexDigitValue('F'));
        assertEquals(9, HexUtil.hexDigitValue('9'));
        assertThrows(IllegalArgumentException.class, () -> HexUtil.hexDigitValue('g'));
        Buffer buffer = new Buffer();
        // 10000 zero bytes fill more than one 8192-byte okio segment, so the snapshot is a
        // SegmentedByteString; index 8191 is the last byte of segment 0 and 8192 the first of
        // segment 1.
        buffer.write(new byte[10000]);
        SegmentedByteString bytes = (SegmentedByteString) buffer.snapshot();
        assertEquals(0, HexUtil.findSegment(bytes, 0));
        assertEquals(0, HexUtil.findSegment(bytes, 8191));
        assertEquals(1, HexUtil.findSegment(bytes, 8192));
    }

    @Test
    public void readLineDropsCarriageReturn() throws Exception {
        Buffer buffer = new Buffer().writeUtf8("ab\r\ncd\n\n");
        // The second argument matches the index of the line's newline: 3 in "ab\r\n", then 2 in
        // the remaining "cd\n", then 0 for the blank line.
        assertEquals("ab", LineUtil.readLine(buffer, 3));
        assertEquals("cd", LineUtil.readLine(buffer, 2));
        assertEquals("", LineUtil.readLine(buffer, 0));
        // Each call also consumes its newline, so nothing is left.
        assertEquals(0, buffer.size());
    }
}
