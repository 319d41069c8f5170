package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Round-robin choice of the next usable pooled connection. */
class ConnectionSelectorTest
{
    @Test
    void picksTheNextUsableConnectionRoundRobin() throws Exception {
        PooledConnection a = new PooledConnection(false);
        PooledConnection b = new PooledConnection(false);
        PooledConnection c = new PooledConnection(true);
        PooledConnection[] pool = {a, b, c};
        NextSelectableFunction selector = new NextSelectableFunction();

        assertSame(a, selector.select(pool, null));   // not in the pool: starts at the first
        assertSame(b, selector.select(pool, a));
        assertSame(a, selector.select(pool, c));      // wraps around

        b.fail(60000);                                 // failed, retry not due: skipped
        c.setInUse(true);                              // in use but reusable: still chosen
        assertSame(c, selector.select(pool, a));
        a.setInUse(true);
        assertSame(c, selector.select(pool, c));       // the current one comes last

        b.fail(-1);                                    // retry time passed: reset and chosen
        assertSame(b, selector.select(pool, a));
        assertFalse(b.isExpired());
    }

    @Test
    void noUsableConnectionRethrowsTheLastErrorOrNoResult() {
        PooledConnection a = new PooledConnection(true);
        a.fail(60000);
        PooledConnection[] pool = {a};
        NextSelectableFunction selector = new NextSelectableFunction();
        assertThrows(NoResultException.class, () -> selector.select(pool, a));
        IllegalStateException last = new IllegalStateException("host down");
        selector.setLastError(last);
        assertSame(last, assertThrows(IllegalStateException.class, () -> selector.select(pool, a)));
    }
}
