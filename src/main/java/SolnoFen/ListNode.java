package SolnoFen;

/**
 * A node of a doubly linked list that may itself hold a list of nodes: it knows its owner and its
 * neighbours; a subclass that holds nodes tells their count, ends and depth and links new ones in.
 */
abstract class ListNode
{
    private ListNode owner;
    private ListNode next;
    private ListNode previous;

    public abstract int getSize();

    public abstract ListNode getFirst();

    public abstract ListNode getLast();

    public abstract int getDepth();

    /** Links node in after the last node. */
    public abstract void linkAfter(ListNode node);

    public abstract void insert(ListNode node, int count);

    public void setOwner(ListNode owner) { this.owner = owner; }

    public ListNode getNext() { return this.next; }

    public void setNext(ListNode next) { this.next = next; }

    public void setPrevious(ListNode previous) { this.previous = previous; }
}
