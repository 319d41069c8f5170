package SolnoFen;

public class LtrimFunction extends BaseFormatter implements Formatter {
  private static final LeftTrimmer trimmer = new LeftTrimmer();
  
  @Override
  public String getInfo() {
    return "<rsb:info title='LTRIM(character_expression)' desc='Returns the character expression with leading blanks removed.'>" +
             "<ns prefix=String         name=http://formatters.example/formatters/string />" +
             "<input name='character_expression' desc='The character expression.' req='true'/>" +
             "<output desc='The character expression with leading blanks removed.'/>" +
            "</rsb:info>";
  }
  
  @Override
  public String format(String[] arg) throws CoreException {
    // Any count other than one, including zero, raises an error instead of trimming.
    if (arg.length != 1) {
      throw ErrorFactory.create(StringUtils.getTypeName(this), "You must set one parameter.");
    }
    
    // The trimmer gets no options here, only an empty array.
    return trimmer.apply(arg[0], new String[] {});
  }

}
