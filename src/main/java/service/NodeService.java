/*
 * Opens the node's state under the app's files directory and builds UnixFS directory nodes. create
 * loads or makes the Ed25519 host key, opens the blockstore and record store, and wraps them with
 * a fresh certificate in a HostConfig. The directory methods read an existing node's links through
 * DagBuilder, change them, and pass them to store. store sorts the links, encodes a dag-pb node,
 * writes it to the resolver's blockstore under its CIDv1, and returns the new cid and total size.
 */
package service;

import android.content.Context;

import com.google.protobuf.ByteString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.elnedor.HashType;
import app.elnedor.Multicodec;
import app.util.LinkInfo;
import unixfs.DataBuilder;
import unixfs.DataType;
import unixfs.pb.Unixfs$Data;
import core.Cid;
import core.Directory;
import dag.DagBuilder;
import data.Blockstore;
import merkledag.pb.Merkledag$PBLink;
import merkledag.pb.Merkledag$PBNode;
import records.RecordStore;
import security.Credentials;
import support.Request;
import transport.HostConfig;
import transport.Resolver;

/**
 * The node: its persistent identity, blockstore and name records, and the directory nodes
 * (dag-pb, sha2-256) it builds in its blockstore.
 */
public final class NodeService {
    public static final List emptyList = Collections.emptyList();
    public final HostConfig config;

    public NodeService(HostConfig config) {
        this.config = config;
    }

    /**
     * Any failure while loading or opening, checked or not, is rethrown as an
     * IllegalStateException.
     */
    public static NodeService create(Context context) {
        Context application = context.getApplicationContext();
        try {
            KeyPair keyPair = loadKeyPair(new File(application.getFilesDir(), "identity"));
            Blockstore blockstore = new Blockstore(new File(application.getFilesDir(), "blocks"));
            RecordStore documents = RecordStore.open(application);
            return new NodeService(new HostConfig(Credentials.create(keyPair), blockstore, documents));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * The node's Ed25519 host key: read from the file, or made and written there the first time.
     */
    static KeyPair loadKeyPair(File file) throws Exception {
        // The file holds an int length and the X.509-encoded public key, then an int length and
        // the PKCS#8-encoded private key. The branch below writes the same layout.
        KeyFactory factory = KeyFactory.getInstance("Ed25519");
        if (file.exists()) {
            try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
                byte[] publicKey = new byte[input.readInt()];
                input.readFully(publicKey);
                byte[] privateKey = new byte[input.readInt()];
                input.readFully(privateKey);
                return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(publicKey)),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            }
        }
        // No file yet: a key is generated and written, so later calls read back the same key and
        // the peer id stays stable.
        KeyPair keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
            byte[] publicKey = keyPair.getPublic().getEncoded();
            byte[] privateKey = keyPair.getPrivate().getEncoded();
            output.writeInt(publicKey.length);
            output.write(publicKey);
            output.writeInt(privateKey.length);
            output.write(privateKey);
        }
        return keyPair;
    }

    public static Directory emptyDirectory(Resolver resolver) {
        return store(resolver, new ArrayList<>());
    }

    public static Directory buildDirectory(Resolver resolver, List<LinkInfo> links) {
        List<Merkledag$PBLink> list = new ArrayList<>();
        for (LinkInfo link : links) {
            list.add(toLink(link));
        }
        return store(resolver, list);
    }

    /**
     * The directory with the link, in place of any link of the same name.
     */
    public static Directory putLink(Resolver resolver, Directory directory, LinkInfo link) {
        // links drops every existing link of that name first, so the new link replaces it rather
        // than sitting beside it.
        List<Merkledag$PBLink> links = links(resolver, directory, link.name);
        links.add(toLink(link));
        return store(resolver, links);
    }

    /**
     * The directory without the link of the name.
     */
    public static Directory renameLink(Resolver resolver, Directory directory, String name) {
        return store(resolver, links(resolver, directory, name));
    }

    static Merkledag$PBLink toLink(LinkInfo link) {
        return new Merkledag$PBLink(ByteString.copyFrom(link.cid.toBytes()), link.name, link.size);
    }

    /**
     * The links of the directory's node, less the link of the name.
     */
    static List<Merkledag$PBLink> links(Resolver resolver, Directory directory, String name) {
        try {
            // Request never cancels, so the read runs until the node is found or fails.
            Merkledag$PBNode node = DagBuilder.buildDag(resolver, new Request(), directory.cid);
            if (node == null) {
                throw new IllegalStateException("directory not found " + directory.cid);
            }
            List<Merkledag$PBLink> links = new ArrayList<>(node.getLinksList());
            // Every link with the name goes, including duplicates.
            links.removeIf(link -> link.getName().equals(name));
            return links;
        } catch (RuntimeException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Stores a directory node with the links sorted by name and returns its cid and size.
     */
    static Directory store(Resolver resolver, List<Merkledag$PBLink> links) {
        // Links are ordered by the unsigned bytes of their UTF-8 names, so "B" (0x42) comes before
        // "a" (0x61). The list passed in is sorted in place.
        links.sort((a, b) -> Arrays.compareUnsigned(a.getName().getBytes(StandardCharsets.UTF_8),
                b.getName().getBytes(StandardCharsets.UTF_8)));
        DataBuilder builder = new DataBuilder();
        builder.copyOnWriteMessage();
        // The node's data is a UnixFS Data message of type Directory.
        Unixfs$Data.setTypeOf((Unixfs$Data) builder.message, DataType.Directory);
        Merkledag$PBNode node = new Merkledag$PBNode(links, builder.build().toByteString());
        byte[] block = node.toByteArray();
        try {
            // The cid is CIDv1 with dag-pb and sha2-256 over the encoded block, so equal links
            // give the same cid.
            Cid cid = app.elnedor.Cid.toCidV1(
                    new app.elnedor.Cid(Multicodec.DAG_PB, HashType.SHA2_256, 1), block);
            resolver.blockstore.put(cid, block);
            // The size is the block's own length plus each link's Tsize. For example, a 100-byte
            // block with links of 10 and 20 gives 130.
            long size = block.length;
            for (Merkledag$PBLink link : links) {
                size += link.getTsize();
            }
            return new Directory(size, cid);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }
}
