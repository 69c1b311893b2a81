/*
 * Feeds DnsCallback a hand-built DNS response and checks two things: each distinct address is
 * added once to the shared set, and the latch counts down once per callback, whether the answer
 * parses, is truncated or is an error.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.net.DnsResolver;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class DnsCallbackTest {

    /** An answer record for the question's name (compression pointer to offset 12). */
    static void answer(ByteArrayOutputStream out, int type, byte[] data) {
        // The TTL 0x0e10 is 3600 s and class 1 is IN; the high byte of the data length is fixed at
        // 0, so data must be shorter than 256 bytes.
        out.writeBytes(new byte[]{(byte) 0xc0, 0x0c, 0, (byte) type, 0, 1, 0, 0, 0x0e, 0x10, 0, (byte) data.length});
        out.writeBytes(data);
    }

    @Test
    public void answersAddEachAddressOnceAndCountDown() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // id, flags (response, recursion), 1 question, 4 answers
        out.writeBytes(new byte[]{0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 1, 0, 4, 0, 0, 0, 0});
        // The question holds the name peer.test as length-prefixed labels ending in 0, then type A
        // (1) and class IN (1).
        out.writeBytes(new byte[]{4, 'p', 'e', 'e', 'r', 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1});
        byte[] ip4 = InetAddress.getByName("127.0.0.1").getAddress();
        byte[] ip6 = InetAddress.getByName("::1").getAddress();
        answer(out, 1, ip4);
        answer(out, 28, ip6);
        answer(out, 1, ip4);
        byte[] text = "dnsaddr=/ip4/127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        byte[] txt = new byte[text.length + 1];
        txt[0] = (byte) text.length;
        System.arraycopy(text, 0, txt, 1, text.length);
        answer(out, 16, txt);
        byte[] response = out.toByteArray();

        Set<Object> results = ConcurrentHashMap.newKeySet();
        CountDownLatch latch = new CountDownLatch(4);
        DnsCallback callback = new DnsCallback((ConcurrentHashMap.KeySetView) results, latch);
        callback.onAnswer(response, 0);
        // The repeated A record adds nothing new and the TXT record adds no address, so two
        // remain.
        assertEquals(Set.of(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("::1")), results);
        assertEquals(3, latch.getCount());

        // a truncated answer adds nothing but still counts down
        callback.onAnswer(Arrays.copyOf(response, 40), 0);
        // The 12-byte header and 15-byte question end at offset 27 and the first answer at 43, so
        // 40 bytes cut into that record.
        assertEquals(2, results.size());
        assertEquals(2, latch.getCount());

        // An error also counts the latch down.
        callback.onError(new DnsResolver.DnsException(DnsResolver.ERROR_SYSTEM, null));
        assertEquals(1, latch.getCount());
    }
}
