package SolnoFen;

/** An out parameter. */
public class Holder<T>
{
    public T value;
}
