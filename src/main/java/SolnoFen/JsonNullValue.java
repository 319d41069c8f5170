package SolnoFen;

/**
 * Written as a bare JSON null by the request body writers.
 */
public class JsonNullValue
{
}
