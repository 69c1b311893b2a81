/*
 * Callback for Android's DnsResolver that collects resolved addresses into a set shared with the
 * caller. Each answer is parsed as a DNS message, and every answer record carrying address data
 * adds its address to the set. The latch is counted down once per answer or error, so a caller
 * awaiting it learns when each query has finished.
 */
package app.util;

import android.net.DnsResolver;

import dns.AddressData;
import dns.DnsMessage;
import dns.DnsRecord;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class DnsCallback implements DnsResolver.Callback {
    public final Set results;
    public final CountDownLatch latch;

    public DnsCallback(ConcurrentHashMap.KeySetView results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }


    @Override
    public void onAnswer(Object answer, int rcode) {
        // Raw queries deliver the answer as a byte array, hence the cast.
        byte[] data = (byte[]) answer;

        try {
            DnsMessage msg = DnsMessage.parse(data);
            DnsRecord[] records = msg.answers;
            for (DnsRecord record : records) {
                if (record.data instanceof AddressData) {
                    AddressData address = (AddressData) record.data;
                    results.add(address.address());
                } else {
                    record.data.toString();
                }
            }
        } catch (Throwable e) {
            // a malformed answer adds no address
        } finally {
            // Counting down in finally means a parse failure still releases the waiter; otherwise
            // it would block until its own timeout.
            latch.countDown();
        }
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        // An error also counts down, because no answer will follow for that query.
        latch.countDown();
    }
}
