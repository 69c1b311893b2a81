/*
 * Checks equality, hashing and text forms of small value types, showing which fields compare by
 * value and which arrays compare by reference. It also checks the time-based helpers for
 * name-record expiry, job-driven cancellation and reservation minutes.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import app.elnedor.Multihash;
import core.Cid;
import work.Job;

public class ValuesTest {

    static final Cid CID = parse("bafybeiczsscdsbs7ffqz55asqdf3smv6klcw3gofszvwlyarci47bgf354");

    /**
     * Turns the checked parse exception into an AssertionError so the result can initialise a
     * static field.
     */
    static Cid parse(String text) {
        try {
            return IpnsEntity.parseCid(text.getBytes());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void nameRecordsCompareTheirValueArrayByReference() {
        Multihash peer = new Multihash(new byte[]{0, 1, 7});
        byte[] value = IpnsEntity.encodeCid(CID);
        IpnsEntity entity = new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 5, value, 1);
        // A new Multihash with the same bytes still gives an equal record, but a cloned value
        // array does not, so the record compares its value array by reference.
        assertEquals(entity, new IpnsEntity(new Multihash(new byte[]{0, 1, 7}), "/lite/pull/1.0.0", "d", 5, value, 1));
        assertEquals(entity.hashCode(), new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 5, value, 1).hashCode());
        assertNotEquals(entity, new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 5, value.clone(), 1));
        assertNotEquals(entity, new IpnsEntity(peer, "/lite/pull/1.0.0", "d", 5, value, 2));

        long expected = System.currentTimeMillis() + Duration.ofHours(48).toMillis();
        // expiryFromNow lies 48 hours ahead, within 5 s.
        assertTrue(Math.abs(IpnsEntity.expiryFromNow().getTime() - expected) < 5000);
    }

    @Test
    public void linksCompareTheirCidsByValue() {
        LinkInfo link = LinkInfo.create(CID, "a", 4, 8);
        // Links compare cids by what they parse to, not by the text they came from.
        assertEquals(link, LinkInfo.create(parse("/ipfs/QmUNLLsPACCz1vLxQVkXqqLX5R1X345qqfHbsf67hvA3Nn"), "a", 4, 8));
        assertEquals(link.hashCode(), LinkInfo.create(parse(CID.toString()), "a", 4, 8).hashCode());
        assertNotEquals(link, LinkInfo.create(CID, "b", 4, 8));
        assertThrows(NullPointerException.class, () -> LinkInfo.create(CID, null, 4, 8));
    }

    @Test
    public void timeoutFollowsTheJob() {
        AtomicBoolean cancelled = new AtomicBoolean();
        // Job's single method reads the flag, so the cancellation state is taken live on each
        // call.
        Job job = cancelled::get;
        TimeoutCancellable timeout = new TimeoutCancellable(job);
        assertFalse(timeout.isCancelled());
        cancelled.set(true);
        assertTrue(timeout.isCancelled());
        // With a null job, the timeout reports not cancelled.
        assertFalse(new TimeoutCancellable(null).isCancelled());
    }

    @Test
    public void reservationCountsWholeMinutesToItsExpiry() {
        long now = System.currentTimeMillis() / 1000;
        // 150 s is 2.5 minutes, which counts as 2 whole minutes.
        assertEquals(2, new Reservation(null, null, null, null, now + 150).remainingMinutes());
    }

    @Test
    public void recordsPrintAndCompareAsTheirCommentsSay() {
        assertEquals(new TimedFlag(1, 2, true), new TimedFlag(1, 2, true));
        assertNotEquals(new TimedFlag(1, 2, true), new TimedFlag(1, 2, false));
        // Record-style text with the field names g, h and i.
        assertEquals("TimedFlag[g=1, h=2, i=true]", new TimedFlag(1, 2, true).toString());

        byte[] a = {1};
        assertEquals(new BytesPair(a, a), new BytesPair(a, a));
        // Array components compare by reference, and the text shows each array's identity form.
        assertNotEquals(new BytesPair(a, a), new BytesPair(a, a.clone()));
        assertTrue(new BytesPair(a, a).toString().startsWith("BytesPair[g=[B@"));

        // HolePunchResult has its own text form, and its equality takes the NAT type into account.
        assertEquals("Success false Address null NatType UNKNOWN",
                new HolePunchResult(NatType.UNKNOWN, null).toString());
        assertNotEquals(new HolePunchResult(NatType.UNKNOWN, null), new HolePunchResult(NatType.SYMMETRIC, null));

        String[] protocols = {"/ipfs/id/1.0.0"};
        Multihash peer = new Multihash(new byte[]{1});
        PeerInfo info = new PeerInfo(peer, "agent", new app.elnedor.Peer[0], protocols, null);
        assertEquals(info, new PeerInfo(peer, "agent", info.addresses, protocols, null));
        // PeerInfo compares its protocol array by reference, yet its text lists the array's
        // contents.
        assertNotEquals(info, new PeerInfo(peer, "agent", info.addresses, protocols.clone(), null));
        assertTrue(info.toString().contains("protocols=[/ipfs/id/1.0.0]"));
    }
}
