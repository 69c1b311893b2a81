/*
 * Keeps a tree of file and directory pages in a local page database and mirrors it as linked
 * directory nodes, with the top node referenced by this peer's own record in the documents store.
 * Adding a page takes two steps: addFile inserts its row, then propagateUpdate walks up the parent
 * chain. At each level it puts the child's link into the parent directory and saves the parent's
 * new content id and size, until the root record is rewritten with a fresh expiry. The shared lock
 * keeps these read-modify-write walks from interleaving, while publish builds one directory from
 * every page row. The constructor also derives the node's ipns name and starts the network host.
 */
package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import app.util.ProtocolRegistry;

import com.google.protobuf.CodedInputStream;

import core.Cid;
import core.Directory;
import app.elnedor.Multibase;
import app.elnedor.MultihashDigest;
import app.elnedor.Multihash;

import dag.DagBuilder;

import data.Blockstore;
import app.util.IpnsEntity;
import app.util.LinkInfo;
import app.util.ProtoUtil;

import db.Database;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import errors.ErrorCode;

import events.Event;
import events.EventBus;

import handlers.RequestHandler;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

import merkledag.pb.Merkledag$PBLink;
import merkledag.pb.Merkledag$PBNode;

import pages.PageRecord;
import pages.PageStore;
import pages.PageWriter;

import quic.QuicEndpoint;

import records.RecordWriter;

import service.Collector;
import service.NodeService;

import settings.Options;

import androidx.sqlite.db.SupportSQLiteStatement;

import state.Reachability;

import support.InsertAdapter;
import support.Request;

import text.RecordBase;

import threads.server.R;

import transport.HolePunchHost;
import transport.HostConfig;
import transport.Protocol;
import transport.Resolver;

/**
 * Process-wide singleton from getInstance. The lock serializes directory changes: createDirectory,
 * linkToRoot and publish take it.
 */
public final class FileStore {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed store.
     */
    public static volatile FileStore instance;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Raw reachability value; setReachability changes it, and getReachabilityName maps its kind to
     * a label.
     */
    public int reachability = 1;
    public final NodeService node;
    public final PageStore pageStore;
    public final EventBus eventBus;
    public final Resolver resolver;
    /**
     * Derived once in the constructor from the peer id; getUri and getPageUri use it as the ipns
     * authority.
     */
    public final String ipnsName;
    public final HolePunchHost host;

    /**
     * The node is created first because its config feeds the resolver, the ipns name and the host.
     * The protocol handlers are put in place before the dispatcher thread is started.
     */
    public FileStore(Context context) {
        this.node = NodeService.create(context);
        this.pageStore = PageStore.open(context);
        this.eventBus = EventBus.create(context);

        HostConfig config = node.config;
        // Both names refer to the same node config.
        HostConfig peerConfig = node.config;

        Blockstore blockstore = config.blockstore;
        Options options = new Options(22);
        this.resolver = new Resolver(blockstore, config, options);
        try {
            byte[] peerId = peerConfig.peerId.bytes;
            // The peer id bytes are parsed as a multihash and serialized again, then framed by two
            // varints ahead of the digest bytes. The buffer is sized to exactly the two varint
            // lengths plus the digest, so array() holds no spare bytes.
            byte[] bytes = MultihashDigest.decode(CodedInputStream.newInstance(peerId, 0, peerId.length)).toBytes();
            int tagSize = ProtoUtil.varintSize(1);
            ByteBuffer buffer = ByteBuffer.allocate(ProtoUtil.varintSize(114) + tagSize + bytes.length);
            ProtoUtil.writeVarint(1, buffer);
            ProtoUtil.writeVarint(114, buffer);
            buffer.put(bytes);
            // Any failure is rethrown unchecked, so construction fails and getInstance leaves
            // instance null for a later retry.
            this.ipnsName = Multibase.encode('k', buffer.array());
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }

        ErrorCode errorCode = new ErrorCode(11);
        Collector collector = new Collector(3, context);
        RequestHandler requestHandler = new RequestHandler(13);

        DatagramSocket datagramSocket = HostConfig.createSocket(5001);
        HolePunchHost holePunchHost = new HolePunchHost(peerConfig, datagramSocket);
        QuicEndpoint quicEndpoint = holePunchHost.endpoint;
        // Errors raised by the endpoint go to this collector.
        quicEndpoint.errorSink = collector;

        Protocol handler = new Protocol(requestHandler, errorCode);
        ProtocolRegistry protocols = quicEndpoint.protocols;
        protocols.handlers.put("libp2p", handler);
        protocols.handlers.put("/lite/swap/1.0.0", handler);

        quicEndpoint.dispatcher.thread.start();
        this.host = holePunchHost;
    }

    /**
     * Never returns null: it falls back from the provider's display name to the URI's last path
     * segment, then to a fixed placeholder.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Ask the content provider for the display name
        try (Cursor c = contentResolver.query(uri, null, null, null, null)) {
            Objects.requireNonNull(c);
            c.moveToFirst();
            displayName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        } catch (Throwable e) {
            // No provider data available, so derive the name from the URI.
        }
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        if (displayName == null) {
            displayName = "file_name_not_detected";
        }
        return displayName;
    }

    public static long getFileSize(@NonNull Context context, @NonNull Uri uri) {
        // -1 means unknown; it is returned when neither the provider's SIZE column nor the
        // descriptor's stat size can be read.
        long fileSize = -1;
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            Objects.requireNonNull(cursor);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            fileSize = cursor.getLong(sizeIndex);
        } catch (Throwable e) {
            // Fallback: opens the content read-only and asks for its stat size, which can itself
            // be -1 when the descriptor is not a regular file.
            try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r")) {
                Objects.requireNonNull(pfd);
                fileSize = pfd.getStatSize();
            } catch (Throwable ignore) {
                fileSize = -1;
            }

        }
        return fileSize;
    }

    /**
     * The context passed on the first call builds the store; later calls return that instance and
     * ignore their argument.
     */
    public static FileStore getInstance(@NonNull Context context) {

        if (FileStore.instance == null) {
            synchronized (FileStore.class) {

                if (FileStore.instance == null) {
                    FileStore.instance = new FileStore(context);
                }
            }
        }
        return FileStore.instance;
    }

    /**
     * Returns fileName itself when it is unused, else tries the suffixes " (1)", " (2)" and so on,
     * always rebuilding from the original name. Example with names {a.txt, a (1).txt}: attempt 0
     * gives a.txt (taken), attempt 1 gives a (1).txt (taken), and attempt 2 returns a (2).txt.
     */
    public static String uniqueFileName(HashSet<String> names,
                                        String fileName, int attempt) {

        String result = fileName;
        if (attempt > 0) {
            try {
                // Base and extension come from the last path segment, split at its final dot:
                // archive.tar.gz gives base archive.tar and extension gz.
                String baseName = new File(fileName).getName();
                int lastDotIndex = baseName.lastIndexOf('.');
                if (lastDotIndex != -1) {
                    baseName = baseName.substring(0, lastDotIndex);
                }
                String extension = new File(fileName).getName();
                int lastDotIndex1 = extension.lastIndexOf('.');
                extension = lastDotIndex1 == -1 ? "" : extension.substring(lastDotIndex1 + 1);
                if (extension.isEmpty()) {
                    // Without an extension the counter goes at the very end, so README becomes
                    // README (1).
                    result = fileName.concat(" (" + attempt + ")");
                } else {
                    String token = " (" + attempt + ")";
                    // When the base already ends with this attempt's token, the token is replaced
                    // instead of doubled, so a (2).txt at attempt 2 stays a (2).txt.
                    if (baseName.endsWith(token)) {
                        result = baseName.substring(0, baseName.length() - token.length()) + " (" + attempt + ")" + "." + extension;
                    } else {
                        result = baseName + " (" + attempt + ")" + "." + extension;
                    }
                }


            } catch (Throwable ignore) {
                result = fileName.concat(" (" + attempt + ")");
            }
        }
        if (names.contains(result)) {
            // retry with the original name and the next counter
            return uniqueFileName(names, fileName, attempt + 1);
        }
        return result;
    }

    /**
     * Uses decimal units without rounding: 999 gives 999 B, 1500 gives 1.5 KB, 1234 gives 1.234 KB
     * and 2500000 gives 2.5 MB.
     */
    public static String formatSize(PageRecord info) {
        long size = info.size;
        if (size < 1000) {
            return size + " B";
        } else if (size < 1000000) {
            return (size / 1000.0) + " KB";
        }
        return (size / 1000000.0) + " MB";
    }

    /**
     * True unless the read grant is denied for the calling pid and uid; outside a binder call
     * those are this process's own ids.
     */
    public static boolean canAccessUri(@NonNull Context context, @NonNull Uri uri) {
        return context.checkUriPermission(uri, Binder.getCallingPid(),
                Binder.getCallingUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION)
                != PackageManager.PERMISSION_DENIED;
    }

    /**
     * Reads only the MIME type column. Any failure, including an empty cursor, yields false.
     */
    public static boolean isDirectory(@NonNull Context context, @NonNull Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE};
        try (Cursor c = resolver.query(uri, projection, null, null, null)) {
            Objects.requireNonNull(c);
            c.moveToFirst();
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(c.getString(0))) {
                return true;
            }
        } catch (Throwable throwable) {
            return false;
        }
        return false;
    }

    /**
     * addFile only inserts the row, and linkToRoot then writes its link up to the root. The lock
     * is reentrant, so linkToRoot can take it again.
     */
    public long createDirectory(long parent, @NonNull String name) throws Exception {
        lock.lock();
        try {
            // The new directory's page content is the empty directory node, stored with size 0.
            Directory emptyDirectory = NodeService.emptyDirectory(resolver);
            long idx = addFile(parent, 0L, null, "vnd.android.document/directory",
                    name, emptyDirectory.cid);
            // Must follow addFile so that the new row exists when propagateUpdate looks it up.
            linkToRoot(idx);
            return idx;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts one page row under parent, where 0 or less means the top level, and returns its row
     * id. The name is made unique among the links already in the parent directory node. Only the
     * row is written; linkToRoot must follow for the page to appear in the directory nodes.
     */
    public long addFile(long parent, long size, Uri uri, @NonNull String mimeType,
                        @NonNull String name, @NonNull Cid pageCid) throws Exception {

        Cid document;

        if (parent > 0L) {
            // The parent's current directory content id; a top-level page uses the root content id
            // stored for this peer instead.
            document = pageStore.getPage(parent);
            Objects.requireNonNull(document);
        } else {
            HostConfig config = node.config;
            document = config.documents.getCid(config.peerId);
        }
        Objects.requireNonNull(document);


        HashSet<String> names = new HashSet<>();
        Request request = new Request();
        List<LinkInfo> result = new ArrayList<>();
        // collects the links of the directory into result
        Collector collector = new Collector(0, result);
        Collector sink = new Collector(1, collector);
        // Loads the parent directory node; only the names of its links are gathered, for the
        // uniqueness check.
        Merkledag$PBNode root = DagBuilder.buildDag(resolver, request, document);
        Objects.requireNonNull(root);
        for (Merkledag$PBLink link : root.getLinksList()) {
            String linkName = link.getName();
            long linkSize = link.getTsize();
            Cid cid = Cid.fromBytes(link.getHash().toByteArray());
            sink.accept(LinkInfo.create(cid, linkName, linkSize, 8));
        }
        for (LinkInfo linkInfo : result) {
            names.add(linkInfo.name);
        }
        // Duplicates are checked against link names in the directory node, not against page rows.
        String uniqueName = uniqueFileName(names, name, 0);

        // Example: photo.jpg passed as application/octet-stream gets the type MimeTypeMap gives
        // for jpg. A name without a dot, or with an unknown extension, keeps
        // application/octet-stream.
        if (mimeType == null || mimeType.isEmpty() || mimeType.equals(
                "application/octet-stream")) {

            String tmpMimeType = null;
            try {
                Optional<String> result1 = Optional.ofNullable(name);
                result1 = result1.filter(s -> s.contains("."));
                // The extension is taken after the last dot of the requested name, not of
                // uniqueName.
                result1 = result1.map(s -> s.substring(name.lastIndexOf(".") + 1));
                if (result1.isPresent()) {
                    String extension = result1.get();
                    tmpMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
            } catch (Throwable ignore) {
                // nothing to do
            }
            if (tmpMimeType == null) {
                tmpMimeType = "application/octet-stream";
            }
            mimeType = tmpMimeType;
        }


        PageRecord page;
        if (uri != null) {
            page = new PageRecord(0, uniqueName, parent, mimeType, pageCid, size,
                    uri.toString(), System.currentTimeMillis(), null, false);
        } else {
            page = new PageRecord(0, uniqueName, parent, mimeType, pageCid, size,
                    null, System.currentTimeMillis(), null, false);
        }

        PageWriter writer = pageStore.database.pageWriter();
        Database database = writer.database;
        database.assertNotMainThread();
        database.beginTransaction();
        long idx;
        try {
            InsertAdapter adapter = writer.insertAdapter;
            SupportSQLiteStatement statement = adapter.acquire();
            // The statement is released in finally, so the adapter gets it back even when the
            // insert throws. The transaction is marked successful only after executeInsert
            // returns, so a failure rolls it back.
            try {
                adapter.bind(statement, page);
                idx = statement.executeInsert();
            } finally {
                adapter.release(statement);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return idx;
    }


    /**
     * Deletes depth first: each page's children are deleted recursively before the given ids are
     * removed together. Only page rows change here. Any failure is swallowed, so rows deleted
     * before it stay deleted.
     */
    public void delete(long... pageIdxs) {
        try {

            for (long pageIdx : pageIdxs) {
                List<PageRecord> pages = pageStore.getChildren(pageIdx);

                for (PageRecord page : pages) {
                    delete(page.id);
                }
            }
            pageStore.deletePages(pageIdxs);
        } catch (Throwable throwable) {
            // nothing to do
        }
    }


    /**
     * Holds the lock for the whole upward walk, so another walk cannot read a parent's content id
     * while this one is replacing it.
     */
    public void linkToRoot(long pageIdx) {
        lock.lock();
        try {
            propagateUpdate(pageIdx);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns the first Page row stored for this node's peer id, or null when there is none. The
     * cursor and query are released even if reading fails.
     */
    public IpnsEntity getPeerPage() {
        HostConfig config = node.config;
        RecordWriter writer = config.documents.database.recordWriter();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Page WHERE peerId = ?", 1);
        byte[] peerId = config.peerId.bytes;
        if (peerId == null) {
            query.bindNull(1);
        } else {
            query.bindBlob(1, peerId);
        }
        Database database = writer.database;
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        IpnsEntity entity;
        try {
            int peerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "peerId");
            int protocolIndex = CursorUtil.getColumnIndexOrThrow(cursor, "protocol");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int eolIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eol");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int sequenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sequence");
            entity = null;
            if (cursor.moveToFirst()) {
                byte[] peerIdBytes = cursor.isNull(peerIdIndex) ? null : cursor.getBlob(peerIdIndex);
                Multihash peer = new Multihash(peerIdBytes);
                String protocol = cursor.isNull(protocolIndex) ? null : cursor.getString(protocolIndex);
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                long eol = cursor.getLong(eolIndex);
                byte[] value = cursor.isNull(valueIndex) ? null : cursor.getBlob(valueIndex);
                long sequence = cursor.getLong(sequenceIndex);
                entity = new IpnsEntity(peer, protocol, name, eol, value, sequence);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return entity;
    }

    public Uri getUri() {
        return Uri.parse("ipns://" + ipnsName);
    }

    public Uri getPageUri(PageRecord record) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("ipns").authority(ipnsName);
        List<PageRecord> ancestors = pageStore.getAncestors(record.id);
        for (PageRecord ancestor : ancestors) {
            builder.appendPath(ancestor.name);
        }
        return builder.build();
    }

    public String getReachabilityName(Context context) {
        // Kinds 0 to 3 map to labels, and any other kind throws IncompatibleClassChangeError.
        return switch (Reachability.kindOf(reachability)) {
            case 0 -> context.getString(R.string.unknown);
            case 1 -> context.getString(R.string.local_network);
            case 2 -> context.getString(R.string.relays_network);
            case 3 -> context.getString(R.string.global_network);
            default -> throw new IncompatibleClassChangeError();
        };
    }

    /**
     * Under the lock, it makes sure a peer record exists, then writes a new one whose value is a
     * directory linking every page row, not only top-level ones. Each write uses domain as the
     * name, a new expiry and the current time in milliseconds as the sequence. Failures are
     * swallowed, so the caller cannot tell whether publishing happened.
     */
    public void publish(@NonNull String domain) {

        lock.lock();
        try {
            IpnsEntity page = getPeerPage();
            Resolver resolver = this.resolver;
            NodeService node = this.node;
            if (page == null) {
                // First publish: a record pointing at an empty directory is inserted before the
                // full one is built.
                Directory document = NodeService.emptyDirectory(resolver);
                page = new IpnsEntity(node.config.peerId, "/lite/pull/1.0.0", domain,
                        IpnsEntity.expiryFromNow().getTime(),
                        IpnsEntity.encodeCid(document.cid), System.currentTimeMillis());
                node.config.documents.insert(page);
            }

            List<PageRecord> pages = pageStore.getAllPages();
            List<LinkInfo> links = new ArrayList<>();
            if (!pages.isEmpty()) {
                for (PageRecord record : pages) {
                    Cid cid = record.cid;
                    // A page row without a content id throws here and ends publishing through the
                    // catch below.
                    Objects.requireNonNull(cid);
                    links.add(LinkInfo.create(cid, record.name, record.size, 8));
                }
            }

            Directory document = NodeService.buildDirectory(resolver, links);
            page = new IpnsEntity(node.config.peerId, "/lite/pull/1.0.0", domain,
                    IpnsEntity.expiryFromNow().getTime(),
                    IpnsEntity.encodeCid(document.cid), System.currentTimeMillis());
            node.config.documents.insert(page);
        } catch (Throwable throwable) {
            // nothing to do
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renames the page's link in its parent directory via renameLink, stores the parent's new
     * content id and size, and carries the change upward from the parent. For a top-level page,
     * the root record gets the new content id and a fresh expiry instead. An unknown pageId does
     * nothing.
     */
    public void updateRecord(long pageId) {
        lock.lock();
        try {
            PageRecord pageInfo = pageStore.findPage(pageId);
            if (pageInfo != null) {
                long parent = pageInfo.parent;
                Resolver resolver = this.resolver;
                String name = pageInfo.name;
                if (parent > 0) {
                    Cid cid = pageStore.getPage(parent);
                    Objects.requireNonNull(cid);
                    Directory document = NodeService.renameLink(resolver,
                            new Directory(0, cid), name);
                    this.pageStore.updatePage(parent, document.cid, document.size,
                            System.currentTimeMillis());
                    // Starts from the parent, because the parent's own link in its grandparent
                    // must now point at the new content id.
                    propagateUpdate(parent);
                } else {
                    NodeService node = this.node;
                    HostConfig config = node.config;
                    Cid cid = config.documents.getCid(config.peerId);
                    Objects.requireNonNull(cid);
                    Directory document = NodeService.renameLink(resolver,
                            new Directory(0, cid), name);
                    Date expiry = IpnsEntity.expiryFromNow();
                    config.documents
                            .update(config.peerId, document.cid, expiry);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Posts a REACHABILITY event only when the value actually changes, so setting the same value
     * again is silent.
     */
    public void setReachability(int reachability) {
        if (reachability != this.reachability) {
            this.reachability = reachability;
            this.eventBus.post(new Event("REACHABILITY", RecordBase.reachabilityLabel(reachability)));
        }
    }

    /**
     * Takes no lock itself; callers in this class hold lock first. Example: page 7 sits in
     * directory 3, which is at the top level. The link for 7 is put into directory 3 and row 3
     * gets the new cid and size. The call for 3 then puts its link into the root and updates the
     * peer record. A page on the path without a stored cid stops the walk partway.
     */
    public void propagateUpdate(long pageIdx) {
        PageStore pageStore = this.pageStore;
        PageRecord pageInfo = pageStore.findPage(pageIdx);
        Objects.requireNonNull(pageInfo);
        long parent = pageInfo.parent;
        Cid pageCid = pageInfo.cid;
        Objects.requireNonNull(pageCid);
        Resolver resolver = this.resolver;
        long size = pageInfo.size;
        String name = pageInfo.name;
        if (parent > 0L) {
            Cid parentCid = pageStore.getPage(parent);
            Objects.requireNonNull(parentCid);
            LinkInfo linkInfo = LinkInfo.create(pageCid, name, size, 8);
            Directory directory = NodeService.putLink(resolver, new Directory(0L, parentCid), linkInfo);
            // The parent row must be saved before recursing, since the recursive call reads the
            // parent's cid and size back from the store to build its link.
            pageStore.updatePage(parent, directory.cid, directory.size, System.currentTimeMillis());
            propagateUpdate(parent);
        } else {
            NodeService node = this.node;
            HostConfig config = node.config;
            Cid rootCid = config.documents.getCid(config.peerId);
            Objects.requireNonNull(rootCid);
            LinkInfo linkInfo = LinkInfo.create(pageCid, name, size, 8);
            Directory updatedRoot = NodeService.putLink(resolver, new Directory(0L, rootCid), linkInfo);
            // Each root change also moves the record's expiry forward.
            Date expiry = IpnsEntity.expiryFromNow();
            config.documents.update(config.peerId, updatedRoot.cid, expiry);
        }
    }

}
