package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** A pending call replayed on its target under the target's lock. */
class DeferredCallTest
{
    static class Recorder extends DeferredTarget
    {
        final List<String> calls = new ArrayList<String>();

        private void record(String call) {
            assertTrue(Thread.holdsLock(this.syncRoot), "replayed under syncRoot");
            this.calls.add(call);
        }

        void putInts(int index, int offset, int length, int size) { record("putInts " + index + " " + offset + " " + length + " " + size); }
        void setBytes(int index, String text, int count, byte[] data, boolean f1, boolean f2) { record("setBytes " + index + " " + text + " " + count + " " + data.length + " " + f1 + " " + f2); }
        void setChars(String name, int pos, int size) { record("setChars " + name + " " + pos + " " + size); }
        void setObject(String key, int size) { record("setObject " + key + " " + size); }
        void setBytesUpdate(int index, String text, int count, byte[] data, boolean f1, boolean f2) { throw new IllegalStateException("target failed"); }
    }

    @Test
    void replaysTheLastDeferredCallAndWakesWaiters() throws Exception {
        Recorder target = new Recorder();
        DeferredCall call = new DeferredCall(target);
        call.deferInts(1, 2, 3, 4);
        call.deferBytes(5, "t", 6, new byte[7], true, false);   // replaces the pending call
        assertFalse(call.isIdle());
        CompletableFuture<Boolean> waiter = CompletableFuture.supplyAsync(() -> {
            synchronized (target.syncRoot) {
                while (!call.isIdle()) {
                    try {
                        target.syncRoot.wait();
                    }
                    catch (InterruptedException e) {
                        return false;
                    }
                }
                return true;
            }
        });
        Thread.sleep(100);
        call.replay();
        assertTrue(waiter.get(10, TimeUnit.SECONDS));
        assertEquals(List.of("setBytes 5 t 6 7 true false"), target.calls);

        call.replay();                                   // idle: nothing more is called
        call.deferString("n", 8, 9);
        call.replay();
        call.deferKey("k", 10);
        call.replay();
        assertEquals(List.of("setBytes 5 t 6 7 true false", "setChars n 8 9", "setObject k 10"), target.calls);

        call.deferBytesUpdate(1, "u", 1, new byte[1], false, false);
        assertThrows(IllegalStateException.class, call::replay);
        assertTrue(call.isIdle());
    }
}
