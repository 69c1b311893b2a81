/*
 * Checks that NodeService keeps its identity across two creations in the same application. It also
 * checks that its directory helpers build, replace and remove links in DAG nodes stored in the
 * node's blockstore. names() reads each directory back through DagBuilder, so every assertion goes
 * through the stored blocks rather than only the returned objects. Each NodeService.create runs on
 * a worker thread before the node is used.
 */
package service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

import app.util.LinkInfo;
import core.Cid;
import core.Directory;
import dag.DagBuilder;
import merkledag.pb.Merkledag$PBLink;
import merkledag.pb.Merkledag$PBNode;
import settings.Options;
import support.Request;
import transport.Resolver;

@RunWith(RobolectricTestRunner.class)
public class NodeServiceTest {

    /**
     * Returns the link names of the stored node in stored order, which is how the sorting of links
     * is observed.
     */
    static List<String> names(Resolver resolver, Directory directory) throws Exception {
        Merkledag$PBNode node = DagBuilder.buildDag(resolver, new Request(), directory.cid);
        return node.getLinksList().stream().map(Merkledag$PBLink::getName).toList();
    }

    @Test
    public void identityPersistsAcrossStarts() throws Exception {
        NodeService first = Executors.newSingleThreadExecutor().submit(
                () -> NodeService.create(RuntimeEnvironment.getApplication())).get();
        NodeService second = Executors.newSingleThreadExecutor().submit(
                () -> NodeService.create(RuntimeEnvironment.getApplication())).get();
        // Two separate creations in one application must yield identical peer id bytes.
        assertArrayEquals(first.config.peerId.bytes, second.config.peerId.bytes);
        assertTrue(first.config.peerId.toString().startsWith("12D3Koo"));
    }

    @Test
    public void directoriesAreBuiltLinkedAndUnlinked() throws Exception {
        NodeService node = Executors.newSingleThreadExecutor().submit(
                () -> NodeService.create(RuntimeEnvironment.getApplication())).get();
        Resolver resolver = new Resolver(node.config.blockstore, node.config, new Options(22));

        Directory empty = NodeService.emptyDirectory(resolver);
        assertEquals("bafybeiczsscdsbs7ffqz55asqdf3smv6klcw3gofszvwlyarci47bgf354", empty.cid.toString());
        assertEquals(4, empty.size);
        assertEquals(List.of(), names(resolver, empty));

        // The empty directory's cid, copied through its bytes, is the target of every link below.
        Cid file = Cid.fromBytes(empty.cid.toBytes());
        // Links are given as b then a, yet the stored node lists them as a, b.
        Directory built = NodeService.buildDirectory(resolver, List.of(
                LinkInfo.create(file, "b", 10, 8), LinkInfo.create(file, "a", 20, 8)));
        assertEquals(List.of("a", "b"), names(resolver, built));

        // Putting a link named a replaces the existing one, so the count stays at 2 and its tsize
        // drops from 20 to 5.
        Directory linked = NodeService.putLink(resolver, built, LinkInfo.create(file, "a", 5, 8));
        Merkledag$PBNode node1 = DagBuilder.buildDag(resolver, new Request(), linked.cid);
        assertEquals(2, node1.getLinksList().size());
        assertEquals(5, node1.getLinksList().get(0).getTsize());
        assertEquals(file, Cid.fromBytes(node1.getLinksList().get(0).getHash().toByteArray()));
        // The directory size is its encoded block plus its children's tsizes: 5 for a plus 10 for
        // b gives 15.
        assertEquals(node.config.blockstore.get(linked.cid).length + 15, linked.size);

        Directory unlinked = NodeService.renameLink(resolver, linked, "a");
        assertEquals(List.of("b"), names(resolver, unlinked));
        // equal nodes have equal cids
        assertEquals(NodeService.buildDirectory(resolver, List.of(LinkInfo.create(file, "b", 10, 8))).cid,
                unlinked.cid);

        // A cid for a block that was never stored makes buildDag return null instead of throwing.
        Cid missing = Cid.fromBytes(new byte[]{1, 0x70, 0x12, 0x20, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32});
        assertNull(DagBuilder.buildDag(resolver, new Request(), missing));
    }
}
