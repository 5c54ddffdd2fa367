package com.gallavik.xdrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Files fetched from a peer's server on 127.0.0.1 (port chosen by the run). */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    /**
     * Keyed by URL path or by decoded metadataid. serve reads it on the server's pool threads, so
     * tests fill it before starting a download.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Holds the last Range header seen for each key, or null when the request had none.
     */
    private final Map<String, String> ranges = new HashMap<>();
    private String base;
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recv");
        dir.mkdirs();
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool handles requests on their own threads instead of the server's single
        // dispatcher thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, which frees the port
        // before the next test.
        server.stop(0);
    }

    /** Serves files by the metadataid query or the path; honours Range; "closes" ends the body early. */
    private void serve(HttpExchange ex) throws java.io.IOException {
        // The path is the default key, and a metadataid parameter replaces it. For example,
        // "/files/c1?metadataid=%2Fsrc%2Falbum%2Fbig.bin" gives the key "/src/album/big.bin".
        String key = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String p : q.split("&")) {
                // 11 is the length of "metadataid=". The raw query is still URL-encoded, so the
                // value is decoded here.
                if (p.startsWith("metadataid=")) key = URLDecoder.decode(p.substring(11), "UTF-8");
            }
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // The header is recorded before the lookup, so requests that end in a 404 are recorded
        // too.
        ranges.put(key, range);
        byte[] body = files.get(key);
        if (body == null) {
            byte[] msg = "no such file".getBytes();
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            ex.close();
            return;
        }
        long from = 0;
        // This is checked before any Range parsing. It answers 206 with the whole body and a
        // Content-Range that is not in bytes form, whatever was requested.
        if (key.contains("badrange")) {
            ex.getResponseHeaders().add("Content-Range", "pages 3");
            ex.sendResponseHeaders(206, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            return;
        }
        if (range != null) {
            // Only the start offset is parsed, and the end is ignored. "bytes=100000-" on a
            // 300000-byte body gives from = 100000 and "bytes 100000-299999/300000".
            from = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        int len = (int) (body.length - from);
        // With HttpServer, a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length. An empty file therefore gets -1.
        ex.sendResponseHeaders(range != null ? 206 : 200, len == 0 ? -1 : len);
        OutputStream out = ex.getResponseBody();
        // Writes half of the promised length and then closes, so a 200000-byte file sends 100000
        // bytes against a Content-Length of 200000.
        if (key.contains("closes")) {
            out.write(body, (int) from, len / 2);
            out.flush();
            ex.getHttpContext().getServer();
            // drop the connection before the promised length
            ((java.io.Closeable) ex.getResponseBody()).close();
            return;
        }
        out.write(body, (int) from, len);
        ex.close();
    }

    /**
     * A fixed seed gives the same bytes on every run, so the expected content can be rebuilt for
     * comparison.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A received folder: each file (an empty one, a 5 MB one, a small one) is written with the sender's bytes. */
    @Test
    public void collectionDownloadWritesEveryFileWithItsBytes() throws Exception {
        files.put("/src/album/empty.bin", new byte[0]);
        // The extra 17 bytes keep the size off a whole-megabyte boundary.
        files.put("/src/album/big.bin", bytes(5 * 1024 * 1024 + 17, 1));
        files.put("/src/album/note.txt", "hello peer".getBytes("UTF-8"));
        FolderLoader tree = new FolderLoader(ContentType.FILE, "album", "/src/album", null);
        // The tree is built by hand: one root and three children whose sizes match the bytes
        // served, with fileCount set to match.
        tree.root = new CollectionItem2("album", "/src/album", true);
        for (String name : new String[]{"empty.bin", "big.bin", "note.txt"}) {
            CollectionItem2 child = new CollectionItem2(name, "/src/album/" + name, false);
            child.size = files.get("/src/album/" + name).length;
            tree.root.children.add(child);
        }
        tree.fileCount = 3;
        CollectionItem item = new CollectionItem();
        item.id = "c1";
        item.recordId = "r1";
        item.collection = tree;
        File target = new File(dir, "album");
        // "/files/c1" is not a key in files, so the children can only be found if they are
        // requested with metadataid.
        DownloadTask task = new DownloadTask(item, base + "/files/c1", new LocalFile(target.getPath()));
        Download record = new Download("r1", TransferDirection.RECEIVE, ItemState.PROCESSING, 0);
        record.collection = tree;
        record.cacheFolder = "r1";
        task.download = record;

        new CollectionDownloadTask().execute(task, new ConfirmListener(10, null));

        for (String name : new String[]{"empty.bin", "big.bin", "note.txt"}) {
            File f = new File(target, name);
            assertTrue(name, f.isFile());
            assertArrayEquals(name, files.get("/src/album/" + name), Files.readAllBytes(f.toPath()));
        }
        // The empty file counts as completed too, which is why three names are expected.
        assertEquals(3, task.completedNames.size());
    }

    /** A partial file is resumed with a Range request through the shared client (mode 1) and completed. */
    @Test
    public void partialFileResumesWithRange() throws Exception {
        byte[] body = bytes(300_000, 2);
        files.put("/apps/x.apk", body);
        File part = new File(dir, "x.part");
        // The first 100000 bytes already exist on disk, so a resume must ask for the rest from
        // offset 100000.
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(body, 0, 100_000);
        }
        FileDownloader downloader = new FileDownloader(base + "/apps/x.apk", new LocalFile(part.getPath()), false);
        downloader.execute(new HttpDataFetcher(10000, 1, 1), null, null, false);
        // The exact header shows an open-ended range starting at the partial file's length.
        assertEquals("bytes=100000-", ranges.get("/apps/x.apk"));
        assertTrue(downloader.checksumPassed);
        assertArrayEquals(body, Files.readAllBytes(part.toPath()));
    }

    /** A 404 or a body cut short fails only that item's download; the next one still completes. */
    @Test
    public void missingOrCutFileFailsOnlyItsDownload() throws Exception {
        files.put("/files/closes", bytes(200_000, 3));
        files.put("/files/good", bytes(70_000, 4));
        int[] codes = new int[2];
        // "missing" has no entry and gets a 404. "closes" takes the cut-short branch.
        String[] ids = {"missing", "closes"};
        for (int i = 0; i < 2; i++) {
            try {
                new CacheFileWriter().execute(task(ids[i]), new ConfirmListener(10, null));
                fail(ids[i] + " should fail");
            } catch (Download e) {
                codes[i] = e.code;
            }
        }
        assertEquals(Download.ERROR_FILE_NOT_FOUND, codes[0]);
        // Either code is accepted, because a connection closed early may surface as an incomplete
        // body or as a network error.
        assertTrue(codes[1] == Download.ERROR_INCOMPLETE || codes[1] == Download.ERROR_NETWORK);
        assertFalse(new File(dir, "missing").exists());
        // Runs after both failures to show that a later item still downloads fully.
        DownloadTask good = task("good");
        new CacheFileWriter().execute(good, new ConfirmListener(10, null));
        assertArrayEquals(files.get("/files/good"), Files.readAllBytes(new File(dir, "good").toPath()));
    }

    /** Through the shared client (mode 1): a 404 fails as file-not-found, a 206 without a usable Content-Range as bad range. */
    @Test
    public void sharedClientFailsOnMissingFileAndBadRange() throws Exception {
        // Only badrange.apk is stored, so none.apk gets a 404.
        files.put("/apps/badrange.apk", bytes(1000, 6));
        String[] paths = {"/apps/none.apk", "/apps/badrange.apk"};
        int[] codes = new int[2];
        for (int i = 0; i < 2; i++) {
            FileDownloader downloader = new FileDownloader(base + paths[i], new LocalFile(new File(dir, "f" + i).getPath()), false);
            try {
                downloader.execute(new HttpDataFetcher(10000, 1, 1), null, null, false);
                fail(paths[i]);
            } catch (Download e) {
                codes[i] = e.code;
                assertFalse(downloader.checksumPassed);
            }
        }
        assertEquals(Download.ERROR_FILE_NOT_FOUND, codes[0]);
        assertEquals(Download.ERROR_UNKNOWN, codes[1]);
    }

    /**
     * Builds an item whose URL "/files/<id>" matches the keys used in files, written to dir/<id>.
     */
    private DownloadTask task(String id) throws Exception {
        FileItem file = new FileItem(ContentType.FILE, new org.json.JSONObject().put("id", id));
        file.setPath("/sender/" + id);
        ContentItem item = new ContentItem();
        item.id = id;
        item.fileName = id;
        item.file = file;
        item.type = ContentType.FILE;
        return new DownloadTask(item, base + "/files/" + id, new LocalFile(new File(dir, id).getPath()));
    }
}
