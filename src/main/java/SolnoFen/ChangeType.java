/*
 * Package-private enumeration of three change kinds: ADD, REMOVE and STAR.
 */
package SolnoFen;

enum ChangeType
{
  ADD,  REMOVE,  STAR;
}
