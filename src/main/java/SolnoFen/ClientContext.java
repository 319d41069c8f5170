package SolnoFen;

import java.util.ArrayList;

/**
 * The client context sent with a log-in request: a JSON object of name and value pairs, empty
 * here.
 */
public class ClientContext extends ArrayList<Object>
{
}
