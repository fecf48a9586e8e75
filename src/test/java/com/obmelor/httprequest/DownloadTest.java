/*
 * Tests two download managers against a local HttpServer that serves a fixed 256 KB random
 * payload, and reads their outcomes from the messages collected in UnityPlayer.messages. The
 * handler answers a Range request with 206 and the tail from the requested offset, and records
 * each Range header. On /slow it stalls after 64 KB until the release latch opens, so a test can
 * pause mid-transfer. Tests poll those messages through await until a payload with the expected
 * prefix appears.
 */
package com.obmelor.httprequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The downloads against a file server on 127.0.0.1; "/slow" holds back all but the first 64 KB until released. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 1 << 18 = 262144 bytes; seed 7 makes the payload the same on every run, so the downloaded
     * file can be compared byte for byte.
     */
    private final byte[] data = new byte[1 << 18];
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Copy-on-write because handler threads add to it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        new Random(7).nextBytes(data);
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the header, so "bytes=100000-" gives from = 100000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                ranges.add(range);
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            // The content length is what remains: a request from 100000 gets 262144 - 100000 =
            // 162144 bytes.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : range == null ? 200 : 206, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // Only an unranged request stalls; a resumed ranged request is served at once.
                if (ex.getRequestURI().getPath().equals("/slow") && range == null) {
                    out.write(data, 0, 65536);
                    out.flush();
                    // Blocks this handler thread until the test or stop() counts the latch down;
                    // the rest is then written from offset 65536.
                    release.await();
                    from = 65536;
                }
                out.write(data, from, data.length - from);
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Clears messages left by earlier tests, so await sees only this test's.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void stop() {
        // Frees any handler still parked on the latch before the server stops.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void subpackPausesAndResumesFromWhereItStopped() throws Exception {
        File file = new File(tmp.getRoot(), "sub.pak");
        DownloadSubpackageManager sub = new DownloadSubpackageManager(base + "/slow", "3", file.getPath(), 0);
        sub.Init();
        sub.Download();
        await("DownloadSubpackProgress");
        sub.ChangeStatus("pause");
        release.countDown();

        String paused = await("DownloadSubpackPause");
        long done = Long.parseLong(paused.split("#")[2]);
        // The reported count must show progress yet stop short of the whole payload.
        assertTrue(paused, done >= 8192 && done < data.length);
        // A paused download has not yet produced the target file.
        assertFalse(file.exists());

        sub.ChangeStatus("resume");
        await("DownloadSubpackFinish");
        // Exactly one ranged request, starting at the paused count, shows that resume continued
        // instead of restarting.
        assertEquals(List.of("bytes=" + done + "-"), ranges);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileIsReportedAsFailure() throws Exception {
        File file = new File(tmp.getRoot(), "p.zip");
        DownloadPatchManager patch = new DownloadPatchManager(base + "/missing", "9", file.getPath(), 10);
        patch.Init();
        patch.Download();

        // The payload is the prefix, the id and the exception text joined by '#'.
        assertEquals("DownloadPatchFail#9#java.io.IOException: HTTP 404", await("DownloadPatchFail"));
        assertFalse(file.exists());
    }

    /** The payloads sent to SdkGameObject.OnSdkCallfunc so far. */
    private static List<String> messages() {
        List<String> out = new CopyOnWriteArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                out.add(m.replaceFirst("^SdkGameObject OnSdkCallfunc ", ""));
            }
        }
        return out;
    }

    /** Waits up to 10 s for the first message that starts with prefix. */
    private static String await(String prefix) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            for (String m : messages()) {
                if (m.startsWith(prefix)) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + messages());
    }
}
