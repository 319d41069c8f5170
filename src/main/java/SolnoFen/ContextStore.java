package SolnoFen;

import java.util.Hashtable;

/** Objects a hosting server shares between the applications it runs, by name. */
public class ContextStore extends Hashtable<String, Object>
{
}
