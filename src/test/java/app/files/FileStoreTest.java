/*
 * Tests FileStore under Robolectric. Each test starts from a fresh singleton and runs store calls
 * on one shared worker thread. The tests check the name derived from the node's peer id and the
 * publishing of the name record. They check block lookups, both directly and over a QUIC stream
 * from a second loopback host. They also cover the tree of folders and files and how its links
 * reach the root under the store lock, reachability events, and the content-URI helpers backed by
 * a local test provider.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.elnedor.HashType;
import app.elnedor.Multibase;
import app.elnedor.MultihashDigest;
import app.elnedor.Peer;
import app.elnedor.Protocol;
import app.util.IpnsEntity;
import app.util.ProtoUtil;
import core.Cid;
import dag.DagBuilder;
import events.EventBus;
import handlers.RequestHandler;
import merkledag.pb.Merkledag$PBLink;
import pages.PageRecord;
import quic.AbstractStream;
import quic.FlagFrame;
import quic.PacketHandler;
import quic.ProtocolCallbacks;
import quic.QuicConnector;
import quic.Stream;
import security.Credentials;
import service.NodeService;
import support.Request;
import transport.HolePunchHost;
import transport.HostConfig;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
    /**
     * Every test shares this single-thread executor, so calls handed to run execute one at a time
     * in the order they are submitted.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    Context context;

    /**
     * Blocks until the task ends; an exception thrown inside comes back from Future.get wrapped in
     * an ExecutionException.
     */
    static <T> T run(Callable<T> callable) throws Exception {
        return worker.submit(callable).get();
    }

    @Before
    public void newStore() {
        // one store per test; each test has its own application and files
        FileStore.instance = null;
        // The event bus singleton is cleared as well, so it is not reused from the previous test.
        EventBus.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the DAG node for the cid through the store's resolver and returns its link names in
     * node order.
     */
    public static List<String> links(FileStore store, Cid cid) throws Exception {
        return DagBuilder.buildDag(store.resolver, new Request(), cid).getLinksList().stream()
                .map(Merkledag$PBLink::getName).toList();
    }

    /**
     * Reads the published name record on the worker and parses the root cid from its data; this
     * throws if nothing has been published yet, since getPeerPage then returns null.
     */
    public static Cid root(FileStore store) throws Exception {
        return run(() -> IpnsEntity.parseCid(store.getPeerPage().data));
    }

    @Test
    public void startGivesOneStoreNamedByItsPeerId() {
        FileStore store = FileStore.getInstance(context);
        assertSame(store, FileStore.getInstance(context));
        byte[] peerId = store.node.config.peerId.bytes;
        // Two bytes are enough for the prefix because both varints hold values below 128, so each
        // takes one byte.
        ByteBuffer name = ByteBuffer.allocate(2 + peerId.length);
        ProtoUtil.writeVarint(1, name);
        ProtoUtil.writeVarint(0x72, name);
        name.put(peerId);
        assertEquals(Multibase.encode('k', name.array()), store.ipnsName);
        assertTrue(store.ipnsName.startsWith("k51"));
        assertEquals("ipns://" + store.ipnsName, store.getUri().toString());
    }

    @Test
    public void publishInsertsTheNameRecord() throws Exception {
        FileStore store = FileStore.getInstance(context);
        // No record exists before the first publish.
        assertNull(run(store::getPeerPage));
        // Taken before publishing, so the expected expiry is at most a moment early, well inside
        // the one-minute tolerance used below.
        long now = System.currentTimeMillis();
        run(() -> { store.publish("d"); return null; });
        IpnsEntity record = run(store::getPeerPage);
        assertEquals("/lite/pull/1.0.0", record.value);
        assertEquals("d", record.key);
        assertEquals(NodeService.emptyDirectory(store.resolver).cid, root(store));
        // 48 hours is 48 × 3,600,000 = 172,800,000 ms after publishing.
        assertEquals(now + 48 * 3_600_000L, record.eol, 60_000);

        // Parent 0 makes a top-level directory; after the republish that follows, it is the root's
        // single link.
        run(() -> store.createDirectory(0, "a"));
        run(() -> { store.publish("e"); return null; });
        assertEquals("e", run(store::getPeerPage).key);
        assertEquals(List.of("a"), links(store, root(store)));
    }

    @Test
    public void blockRequestsAreAnsweredFromTheBlockstore() throws Exception {
        FileStore store = FileStore.getInstance(context);
        Cid cid = NodeService.emptyDirectory(store.resolver).cid;
        RequestHandler handler = new RequestHandler(13);
        // The handler answers a cid's bytes with the stored block.
        assertArrayEquals(store.resolver.blockstore.get(cid), handler.apply(cid.toBytes()));
        byte[] missing = cid.toBytes();
        // Flipping the last bit gives a cid with no stored block, and that request is answered
        // with an empty array.
        missing[missing.length - 1] ^= 1;
        assertEquals(0, handler.apply(missing).length);
    }

    /**
     * A second host on loopback asks the store's node for a block over /lite/swap/1.0.0 and gets
     * the answer's message.
     */
    public static byte[] fetch(FileStore store, Cid cid) throws Exception {
        // Port 0 gives the client a free ephemeral loopback port.
        HolePunchHost client = new HolePunchHost(new HostConfig(Credentials.generate(), null, null),
                new DatagramSocket(0, InetAddress.getLoopbackAddress()));
        client.endpoint.dispatcher.thread.start();
        try {
            // The dial address is ip4 loopback, then udp with the store host's bound port, then
            // quic-v1; the peer id travels separately in the Peer.
            ByteArrayOutputStream address = new ByteArrayOutputStream();
            Protocol.writeCode(Protocol.IP4, address);
            address.write(InetAddress.getLoopbackAddress().getAddress());
            Protocol.writeCode(Protocol.UDP, address);
            Protocol.writePort(store.host.endpoint.socket.getLocalPort(), address);
            Protocol.writeCode(Protocol.QUIC_V1, address);
            PacketHandler connection = QuicConnector.connect(client,
                    new Peer(store.node.config.peerId, address.toByteArray()), new FlagFrame(false),
                    client.config.credentials, client.network());
            // Every callback appends to this queue, so the test can wait for events in the order
            // they arrive.
            BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
            Stream stream = ProtocolCallbacks.createStream(connection, new ProtocolCallbacks() {
                public void onReset(AbstractStream stream) { heard.add("reset"); }
                public void onMessage(AbstractStream stream, byte[] data) { heard.add(data); }
                public void onClose(AbstractStream stream) { heard.add("close"); }
                public void onProtocol(AbstractStream stream, String token) { heard.add(token); }
                public void onError(Throwable throwable) { heard.add(throwable); }
            });
            byte[] request = cid.toBytes();
            // One write carries the multistream header and protocol name, then a single length
            // byte and the cid; a single byte matches a varint length only for cids under 128
            // bytes.
            stream.write(ProtoUtil.concatBytes(ProtoUtil.writeStrings("/multistream/1.0.0",
                    "/lite/swap/1.0.0"), new byte[]{(byte) request.length}, request), true);
            // The first event must be the echoed protocol name and the second the answer; poll
            // gives null after 5 s without an event.
            assertEquals("/lite/swap/1.0.0", heard.poll(5, TimeUnit.SECONDS));
            byte[] answer = (byte[]) heard.poll(5, TimeUnit.SECONDS);
            connection.onClose();
            return answer;
        } finally {
            // The client is closed on every path, including failed assertions.
            client.close();
        }
    }

    @Test
    public void peersGetBlocksOverSwap() throws Exception {
        FileStore store = FileStore.getInstance(context);
        Cid cid = NodeService.emptyDirectory(store.resolver).cid;
        assertArrayEquals(store.resolver.blockstore.get(cid), fetch(store, cid));
    }

    @Test
    public void aRequestEndingInANewlineIsData() throws Exception {
        FileStore store = FileStore.getInstance(context);
        // Tries "block 0", "block 1" and so on until a cid's encoded bytes end in '\n', the byte
        // that ends each string framed by writeStrings; with roughly one chance in 256 per hash, a
        // few hundred tries usually suffice.
        for (int i = 0; ; i++) {
            byte[] block = ("block " + i).getBytes();
            Cid cid = new Cid(new MultihashDigest(HashType.SHA2_256,
                    MessageDigest.getInstance("SHA-256").digest(block)), 0x55);
            if (cid.toBytes()[cid.toBytes().length - 1] == '\n') {
                store.resolver.blockstore.put(cid, block);
                // The request must still be read as a cid and answered with the stored block.
                assertArrayEquals(block, fetch(store, cid));
                return;
            }
        }
    }

    @Test
    public void directoriesAndFilesAreLinkedUpToTheRoot() throws Exception {
        // Maps .txt to text/plain in Robolectric's MIME table; the second file's page depends on
        // it below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        FileStore store = FileStore.getInstance(context);
        run(() -> { store.publish("d"); return null; });
        long a = run(() -> store.createDirectory(0, "a"));
        long b = run(() -> store.createDirectory(a, "b"));
        Cid content = NodeService.emptyDirectory(store.resolver).cid;
        long first = run(() -> store.addFile(b, 3, Uri.parse("content://x/1"), "", "n.txt", content));
        run(() -> { store.linkToRoot(first); return null; });
        long second = run(() -> store.addFile(b, 3, null, "application/octet-stream", "n.txt", content));
        run(() -> { store.linkToRoot(second); return null; });

        PageRecord page = run(() -> store.pageStore.findPage(second));
        // The duplicate name gets " (1)" before its extension, and its type comes from the .txt
        // mapping, not from the application/octet-stream it was given.
        assertEquals("n (1).txt", page.name);
        assertEquals("text/plain", page.mimeType);
        // The path follows the folder names down from the root, with the space percent-encoded as
        // %20.
        assertEquals("ipns://" + store.ipnsName + "/a/b/n%20(1).txt", store.getPageUri(page).toString());
        assertEquals(List.of("a"), links(store, root(store)));
        assertEquals(List.of("b"), links(store, run(() -> store.pageStore.getPage(a))));
        assertEquals(List.of("n (1).txt", "n.txt"), links(store, run(() -> store.pageStore.getPage(b))));

        // a child's link leaves its folder, a top-level page's link leaves the root, each once
        // the lock that adds and publishes hold is free
        store.lock.lock();
        Future<?> renamed = worker.submit(() -> { store.updateRecord(first); return null; });
        // While the test thread holds the lock, updateRecord cannot finish within 500 ms; once the
        // lock is released it completes.
        assertThrows(TimeoutException.class, () -> renamed.get(500, TimeUnit.MILLISECONDS));
        store.lock.unlock();
        renamed.get();
        // Updating the first file removes its link from b, leaving only the duplicate.
        assertEquals(List.of("n (1).txt"), links(store, run(() -> store.pageStore.getPage(b))));
        run(() -> { store.updateRecord(a); return null; });
        // Updating the top-level folder a drops it from the root read back from the name record.
        assertEquals(List.of(), links(store, root(store)));

        // Deleting a removes a and every page under it, as the loop checks for b and both files.
        run(() -> { store.delete(a); return null; });
        for (long id : new long[]{a, b, first, second}) {
            assertNull(run(() -> store.pageStore.findPage(id)));
        }
    }

    @Test
    public void reachabilityPostsOnlyChanges() throws Exception {
        FileStore store = FileStore.getInstance(context);
        store.setReachability(1);
        // The test waits on a no-op submitted to the bus executor so that a post queued by
        // setReachability has run before the database is read.
        store.eventBus.executor.submit(() -> null).get();
        // Setting 1 on a new store posts no event; only the change to 4 below stores one.
        assertNull(run(() -> store.eventBus.database.eventDao().getEvent("REACHABILITY")));
        store.setReachability(4);
        store.eventBus.executor.submit(() -> null).get();
        // Value 4 is stored as the GLOBAL event and shown as "Global network".
        assertEquals("GLOBAL", run(() -> store.eventBus.database.eventDao().getEvent("REACHABILITY")).content);
        assertEquals("Global network", store.getReachabilityName(context));
        String[] names = {"Unknown", "Local network", "Through relays"};
        // Values 1 to 3 map to the three names in order, each read right after it is set.
        for (int i = 0; i < names.length; i++) {
            store.setReachability(i + 1);
            assertEquals(names[i], store.getReachabilityName(context));
        }
    }

    /**
     * Test provider registered under the files.test authority: query answers a type lookup when a
     * projection is given and a name-and-size lookup otherwise, and openFile serves five zero
     * bytes.
     */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With a projection, the single row holds only a MIME type: directory for the /dir
            // path and PDF for any other.
            if (projection != null) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{uri.getPath().equals("/dir") ? Document.MIME_TYPE_DIR : "application/pdf"});
                return cursor;
            }
            // The /unsized path leaves out the SIZE column, so the size helper has to fall back to
            // the opened file.
            boolean sized = !uri.getPath().equals("/unsized");
            MatrixCursor cursor = new MatrixCursor(sized ? new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE} : new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(sized ? new Object[]{"shown.pdf", 12} : new Object[]{"shown.pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = File.createTempFile("file", null);
                // Five zero bytes give the fallback size of 5 checked in the test.
                Files.write(file.toPath(), new byte[5]);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception exception) {
                // openFile may not throw the checked exceptions raised while creating the file, so
                // they are wrapped.
                throw new IllegalStateException(exception);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uriHelpersAskTheProviderThenFallBack() {
        Robolectric.setupContentProvider(Provider.class, "files.test");
        Uri file = Uri.parse("content://files.test/file");
        assertEquals("shown.pdf", FileStore.getDisplayName(context, file));
        // The size comes from the SIZE column, 12; without that column it falls back to the file's
        // length, 5.
        assertEquals(12, FileStore.getFileSize(context, file));
        assertEquals(5, FileStore.getFileSize(context, Uri.parse("content://files.test/unsized")));
        assertFalse(FileStore.isDirectory(context, file));
        assertTrue(FileStore.isDirectory(context, Uri.parse("content://files.test/dir")));

        Uri unknown = Uri.parse("content://nothing.test/some/name.txt");
        // For an authority with no provider, the name is the last path segment, the size is -1 and
        // the URI is not a directory.
        assertEquals("name.txt", FileStore.getDisplayName(context, unknown));
        assertEquals(-1, FileStore.getFileSize(context, unknown));
        assertFalse(FileStore.isDirectory(context, unknown));
    }

    @Test
    public void sizesAreFormattedInDecimalUnits() {
        assertEquals("999 B", FileStore.formatSize(new PageRecord(1, "a", 0, "", null, 999, null, 0, null, false)));
        // Decimal units: 1500 / 1000 = 1.5 KB and 1,234,567 / 1,000,000 = 1.234567 MB, with no
        // rounding to fixed digits, while 999 stays in bytes; the size is the sixth constructor
        // argument.
        assertEquals("1.5 KB", FileStore.formatSize(new PageRecord(1, "a", 0, "", null, 1500, null, 0, null, false)));
        assertEquals("1.234567 MB", FileStore.formatSize(new PageRecord(1, "a", 0, "", null, 1234567, null, 0, null, false)));
    }
}
