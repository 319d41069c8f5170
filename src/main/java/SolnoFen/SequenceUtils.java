/*
 * Gives each session id its own counter in one static map, so successive calls with the same id
 * return 1, 2, 3 and different ids count apart.
 */
package SolnoFen;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Numbers the requests of each session: 1, 2, 3, ...
 */
public class SequenceUtils
{
    private static final ConcurrentHashMap<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<String, AtomicLong>();

    public static long nextSequence(String sessionId) {
        // String.valueOf turns a null id into the key "null", so every null id shares one counter;
        // computeIfAbsent creates a counter at 0 on first use, which incrementAndGet raises to 1.
        return SEQUENCES.computeIfAbsent(String.valueOf(sessionId), k -> new AtomicLong()).incrementAndGet();
    }
}
