package SolnoFen;

/**
 * How bound values are written as text: nullValue stands for a null.
 */
public class BindOptions
{
    public String nullValue;
}
