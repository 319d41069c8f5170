package SolnoFen;

/**
 * A privilege granted on a table, as DatabaseOperations.getTablePrivileges returns it. Nothing
 * builds or reads one yet; its fields come with the code that does.
 */
public class TablePrivilege
{
}
