package SolnoFen;

/** How an attribute value is written: SQLSMALLINT, SQLINTEGER, character string or pointer. */
public enum AttributeValueType
{
    AVT_Short, AVT_Long, AVT_String, AVT_Pointer
}
