package SolnoFen;

/** How ValueComparator.test compares its first value with its second. */
public enum ComparisonType { BIGGER, SMALLER }
