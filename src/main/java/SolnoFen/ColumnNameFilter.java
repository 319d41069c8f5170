package SolnoFen;

/**
 * Removes select items whose value resolves to a constant string.
 */
public class ColumnNameFilter extends SelectItemRewriter
{
    /**
     * Returns null for an item that is a constant string, or a column reference whose only
     * matching expression is a constant string; otherwise returns the item unchanged.
     */
    @Override
    protected SelectItem rewriteItem(SelectItem input) throws Exception
    {
        // A column reference is first followed to the single expression found for its name.
        Expression2 toCheck = input.getExpression();
        if (toCheck instanceof ColumnReference)
        {
            String colName = ((ColumnReference)toCheck).getLabel();

            visited.setName(colName);
            ExpressionList foundExprs = new ExpressionList();
            
            //look for expressions where we've encountered the column name.
            FunctionNames.findMatches(statement.getRoot(), foundExprs, visited);
            
            // The item is kept when there are zero or several matches, or when the single match is
            // not constant.
            if(foundExprs.size() != 1 || !((Expression) foundExprs.get(0)).isConstant())
            {
                return input; //looks like we found an actual column reference
            }
            else 
            {
                // The constant's inner expression is the one tested as a string below.
                toCheck = ((Expression) foundExprs.get(0)).getInner(); //it's a fold, look at what's inside of it.
            }
        }
        
        // Returning null removes the item from the select list.
        if(toCheck.isConstant() && toCheck.getType().getKind() == SqlType.STRING)
        {
            //constant string value! no columns here.
            return null;
        }
        else
        {
            //column reference we can't tell anything about, so don't make any modifications
            return input;
        }
    }

    /**
     * Matcher that works on expressions of type Expression. Compares the names provided to it against
     * an internal string used for name matching.
     */
    static class NameMatcher<T extends Expression> implements ExpressionMatcher<T>
    {
        private String name;
        public void setName(String name)
        {
            this.name = name;
        }
        
        /**
         * Returns 0 when the input's name matches, otherwise -1.
         */
        @Override
        public int match(T input)
        {
            if(null == input)
            {
                return -1;
            }
            if(StringUtils.equalsIgnoreCase(name, input.getLabel()))
            {
                return 0;
            }
            return -1;
        }
    }
    
    /**
     * A single static matcher that setName changes for every item, so filters must not run
     * concurrently.
     */
    private static NameMatcher<Expression> visited = new NameMatcher<Expression>(); 
}
