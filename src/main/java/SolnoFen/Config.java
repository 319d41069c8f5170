package SolnoFen;

/**
 * Program-wide settings: whether names shown are translated.
 */
public class Config
{
    public static boolean localized = false;
}
