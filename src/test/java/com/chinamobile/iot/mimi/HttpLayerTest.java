/*
 * Tests the HTTP helpers, the geocoding helper and DarkGuideView directly, without going through
 * screens. Before each test a local HttpServer starts and echoes back the method, raw query and
 * body, so a test sees exactly what a request sent; a /status/N path forces status N. The backend
 * answers the version and geocoding calls. Each request reports through a Reply, whose await turns
 * the main looper until success or fail is set. The synchronous variants run on their own thread
 * so the looper stays free to turn.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.HttpUtils;
import com.chinamobile.iot.mimi.utils.BaiduLocationHttpHelper;
import com.chinamobile.iot.mimi.views.DarkGuideView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The HTTP layer's public calls, the geocoder helper and DarkGuideView. */
public class HttpLayerTest extends AppTestBase {

    private static final String VERSION_URL = "https://www.service.example/mimi/openApi/mimi/getCurrentVersion";
    /**
     * A new echo server is made for each test and stopped after it.
     */
    private HttpServer echo;
    private String echoUrl;

    /** Answers with what it received: the method, the query and the body; /status/N answers N. */
    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system pick a free port; echoUrl is built from the port actually bound.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // Example: a GET to /get?q=1 with no body answers "[GET q=1] ", and a POST without a
            // query answers "[POST null] " followed by the body, because getRawQuery returns null.
            byte[] body = ("[" + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "] "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // substring(8) skips "/status/", so /status/500 answers 500 with the same echo body.
            exchange.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        echo.start();
        echoUrl = "http://localhost:" + echo.getAddress().getPort();
    }

    @After
    public void stopEcho() {
        echo.stop(0);
    }

    @Test
    public void jsonPostsReachBackendAsyncAndSync() throws Exception {
        // The same JSON post is sent twice, once through the asynchronous callback and once
        // synchronously, and both replies must parse as the backend's version data.
        Reply async = new Reply().awaitOn(r -> new AsynchronizationHttpRequest()
                .excute(AppHost.app(), VERSION_URL, "{\"deviceType\":\"Android_baidu\"}", r));
        assertEquals("1.0.3", new JSONObject(async.success).getString("currentVersion"));

        Reply sync = new Reply();
        // excuteSync blocks, so it runs on a new thread while await turns the main looper and
        // polls the reply.
        new Thread(() -> new AsynchronizationHttpRequest()
                .excuteSync(AppHost.app(), VERSION_URL, "{\"deviceType\":\"Android_baidu\"}", sync)).start();
        assertEquals(103, new JSONObject(sync.await().success).getInt("forceUpgradeVersion"));
    }

    @Test
    public void formFieldsAndUploadsArriveWhole() throws Exception {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("name", "mimi");
        // A map is sent as a form body, so the echo shows name=mimi with a null query.
        Reply form = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excute(AppHost.app(), echoUrl + "/form", fields, r));
        assertTrue(form.success, form.success.startsWith("[POST null] name=mimi"));

        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        // The multipart upload must carry a part named file that holds the file's bytes.
        Reply upload = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excuteFile(AppHost.app(), echoUrl + "/file", "a", file, r, false));
        assertTrue(upload.success.contains("name=\"file\"") && upload.success.contains("photo-bytes"));

        Reply syncUpload = new Reply();
        new Thread(() -> new AsynchronizationHttpRequest().excuteSynFile(AppHost.app(), echoUrl + "/file", "a", file, syncUpload, false)).start();
        assertTrue(syncUpload.await().success.contains("photo-bytes"));

        // Raw bytes arrive unchanged as the whole body: 'o' and 'k' come back as ok.
        Reply bytes = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excuteByte(AppHost.app(), echoUrl + "/bytes", "a", new byte[] {'o', 'k'}, r));
        assertEquals("[POST null] ok", bytes.success);

        // A one-element array lets the anonymous handler store its result; a failure stores its
        // status code, so the wait below does not run out silently.
        String[] got = new String[1];
        RequestParams query = new RequestParams();
        query.put("q", "1");
        HttpUtils.asyncGet(echoUrl + "/get", query, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                got[0] = new String(body, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                got[0] = "failed " + statusCode;
            }
        });
        AppHost.runUntil(() -> got[0] != null, 15000);
        // The trailing space is there because a GET has an empty body.
        assertEquals("[GET q=1] ", got[0]);
    }

    @Test
    public void failuresReachFailWithTheirCause() throws Exception {
        // A 500 reaches fail, and the echoed body appears in errorMsg after the Http Error prefix.
        Reply serverError = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excute(AppHost.app(), echoUrl + "/status/500", "{\"a\":\"b\"}", r));
        assertNull(serverError.success);
        assertTrue(serverError.fail, new JSONObject(serverError.fail).getString("errorMsg").contains("Http Error:[POST null] {\"a\":\"b\"}"));

        // A 2xx code other than 200, here 201, still reaches fail, with the code in errorMsg.
        Reply notOk = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excute(AppHost.app(), echoUrl + "/status/201", "{}", r));
        assertTrue(notOk.fail, new JSONObject(notOk.fail).getString("errorMsg").contains("Request Error ,statusCode:201"));

        Reply unknownCall = new Reply().awaitOn(r -> new AsynchronizationHttpRequest()
                .excute(AppHost.app(), "https://www.service.example/mimi/openApi/mimi/nothing", "{}", r));
        assertTrue(unknownCall.fail, unknownCall.fail.contains("Http Error:"));

        // The echo server is stopped first, so nothing answers at this URL and the fail text
        // reports a null response body.
        String closed = echoUrl + "/gone";
        echo.stop(0);
        Reply unreachable = new Reply().awaitOn(r -> new AsynchronizationHttpRequest().excute(AppHost.app(), closed, "{}", r));
        assertTrue(unreachable.fail, unreachable.fail.contains("responseBody is Null"));

        // A file that does not exist is reported through the exception branch.
        Reply missingFile = new Reply().awaitOn(r -> new AsynchronizationHttpRequest()
                .excuteFile(AppHost.app(), closed, "a", new File("/nonexistent/x.jpg"), r, false));
        assertTrue(missingFile.fail, missingFile.fail.contains("error from :Exception:"));
    }

    @Test
    public void geocoderHelperAnswersForCoordinatesAndRefusesUnknownOnes() throws Exception {
        // The plain lookup and the all-info lookup must both give status 0 and the same formatted
        // address for the same point, with 39.9 and 116.4 shown to four decimals.
        for (boolean allInfo : new boolean[] {false, true}) {
            Object[] result = new Object[1];
            // The callback stores its argument, whose toString is parsed as JSON below.
            BaiduLocationHttpHelper helper = new BaiduLocationHttpHelper(AppHost.app(), new LatLng(39.9, 116.4), r -> result[0] = r);
            if (allInfo) {
                helper.executeAllInfo();
            } else {
                helper.execute();
            }
            assertTrue(AppHost.runUntil(() -> result[0] != null, 15000));
            JSONObject answer = new JSONObject(result[0].toString());
            assertEquals(0, answer.getInt("status"));
            assertEquals("北纬39.9000度 东经116.4000度", answer.getJSONObject("result").getString("formatted_address"));
        }
        // getBaiduLocationInfo is called directly and returns the reply text: latitude -1 must
        // give status -2, and latitude 91 any status other than 0.
        String unknown = new BaiduLocationHttpHelper(AppHost.app(), new LatLng(-1, 116.4), null)
                .getBaiduLocationInfo(AppHost.app(), new LatLng(-1, 116.4), "0");
        assertEquals(-2, new JSONObject(unknown).getInt("status"));
        String outOfRange = new BaiduLocationHttpHelper(AppHost.app(), null, null)
                .getBaiduLocationInfo(AppHost.app(), new LatLng(91, 0), "0");
        assertFalse(new JSONObject(outOfRange).getInt("status") == 0);
    }

    @Test
    public void darkGuideViewPlacesChildAtOffset() {
        // A target at (100, 50) with offset {10, 10} and sizes 40 and 200 must give the child left
        // margin 90 and top margin 0.
        DarkGuideView guide = new DarkGuideView(AppHost.app());
        View centred = new View(AppHost.app());
        guide.addViewByOffset(new int[] {100, 50}, centred, new int[] {10, 10}, 40, 200);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centred.getLayoutParams();
        assertEquals(90, params.leftMargin);
        assertEquals(0, params.topMargin);

        View child = new View(AppHost.app());
        child.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
        // A fresh view never added to the guide leaves the child without a parent; anchoring to
        // the view placed above puts the child at that view's margins plus the offset, 90 + 5 = 95
        // and 0 + 6 = 6.
        guide.addViewByOffset(new View(AppHost.app()), child, new int[] {5, 6});
        assertNull(child.getParent());
        guide.addViewByOffset(centred, child, new int[] {5, 6});
        assertNotNull(child.getParent());
        assertEquals(95, ((FrameLayout.LayoutParams) child.getLayoutParams()).leftMargin);
        assertEquals(6, ((FrameLayout.LayoutParams) child.getLayoutParams()).topMargin);
    }
}
