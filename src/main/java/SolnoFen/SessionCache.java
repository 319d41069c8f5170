package SolnoFen;

import java.util.Hashtable;

/**
 * Persisted session properties kept between connections, by session key.
 */
public class SessionCache extends Hashtable<String, Hashtable<String, String>>
{
}
