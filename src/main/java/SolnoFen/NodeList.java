/*
 * A linked list of ListNode items that tracks its head, tail and size and makes itself the owner
 * of every node added to it. New nodes are linked in after the current tail, or become the head
 * when the list is empty, and it always reports a depth of 0.
 */
package SolnoFen;

class NodeList extends ListNode {
   private ListNode head = null;
   private ListNode tail = null;
   private int size = 0;

   @Override
   public int getSize() {
      return this.size;
   }

   @Override
   public ListNode getFirst() {
      return this.head;
   }

   @Override
   public ListNode getLast() {
      return this.tail;
   }

   @Override
   public int getDepth() {
      return 0;
   }

   @Override
   public void linkAfter(ListNode node) {
      node.setOwner(this);
      this.linkNode(this.tail, node);
   }

   @Override
   public void insert(ListNode node, int count) {
      node.setOwner(this);
      if (count == 1) {
         this.tail = node;
         this.head = node;
         this.size = 1;
      } else {
         this.linkAfter(node);
      }

   }

   /**
    * The size is counted first; when the list is non-empty and node1 is given, node2 goes right
    * after node1 and becomes the tail if node1 was last.
    */
   private void linkNode(ListNode node1, ListNode node2) {
      ++this.size;
      if (this.head != null && this.tail != null && node1 != null) {
         ListNode next = node1.getNext();
         node1.setNext(node2);
         node2.setNext(next);
         if (next == null) {
            this.tail = node2;
         }

      } else {
         this.appendNode(node2);
      }
   }

   /**
    * Puts the node at the head; on an empty list it becomes both head and tail, with no
    * neighbours.
    */
   private void appendNode(ListNode node) {
      ListNode first = this.head;
      if (first == null) {
         this.tail = node;
         this.head = node;
         node.setPrevious((ListNode)null);
         node.setNext((ListNode)null);
      } else {
         node.setNext(first);
         node.setPrevious((ListNode)null);
         first.setPrevious(node);
         this.head = node;
      }

   }
}
