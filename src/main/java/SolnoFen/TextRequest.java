/*
 * Builds a request record with command id 41 and result type 192, carrying text in argument 0 and
 * a number in argument 1.
 */
package SolnoFen;

class TextRequest extends RecordBase
{
    public TextRequest()
    {
        super();
        
        setCommand(commandId(41L));
        
        setResultType(192);
    }
    
    public void setText(String text)
    {
        setArgument(encodeText(text), 0);
    }
    
    public void setNumber(long number)
    {
        setArgument(encodeNumber(number), 1);
    }
}
