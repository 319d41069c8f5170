package SolnoFen;

/** The operators of a binary expression: || + - * / % &. */
public enum BinaryOperator { CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND }
