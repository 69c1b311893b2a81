package app.util;

import android.net.DnsResolver;

import dns.AddressData;
import dns.DnsMessage;
import dns.DnsRecord;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Adds address records from one DNS answer to results. Each callback counts the latch down exactly
 * once.
 */
public final class DnsCallback implements DnsResolver.Callback {
    public final Set results;
    public final CountDownLatch latch;

    public DnsCallback(ConcurrentHashMap.KeySetView results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }


    @Override
    public void onAnswer(Object answer, int rcode) {
        // answer must be the raw message bytes.
        byte[] data = (byte[]) answer;

        CountDownLatch latch = this.latch;
        try {
            DnsMessage msg = DnsMessage.parse(data);
            DnsRecord[] records = msg.answers;
            for (DnsRecord answers : records) {
                if (answers.data instanceof AddressData) {
                    AddressData aaaa = (AddressData) answers.data;
                    // results is a ConcurrentHashMap key set, which accepts concurrent adds.
                    // Duplicate addresses collapse into one entry.
                    results.add(aaaa.address());
                } else {
                    ExecutorService executor = Tasks.executor;
                    answers.data.toString();
                }
            }
        } catch (Throwable e) {
            ExecutorService executor = Tasks.executor;
        } finally {
            // Counting down in finally releases the waiting thread even when parsing throws.
            latch.countDown();
        }
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        ExecutorService executor = Tasks.executor;
        // An error also counts down, so the waiting thread is not left blocked.
        latch.countDown();
    }
}
