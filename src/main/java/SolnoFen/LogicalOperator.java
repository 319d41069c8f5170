package SolnoFen;

/** AND and OR. */
public enum LogicalOperator {
    And, Or
}
