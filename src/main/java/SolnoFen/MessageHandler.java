/*
 * Callback contract with two add methods and one remove method.
 */
package SolnoFen;

public interface MessageHandler
{
    void add(int p0, String p1);
    
    void add(int p0, String p1, String p2);
    
    void remove(int p0, String p1);
}
