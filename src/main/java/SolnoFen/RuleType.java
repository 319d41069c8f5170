package SolnoFen;

/** The rewrite rules. */
enum RuleType {
    SemiAntiJoinIN
}
