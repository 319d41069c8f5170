package SolnoFen;

/**
 * Holds per-query text fields plus a position and a count. clone() copies each TextHolder, so a
 * clone and the original change apart.
 */
public class QueryState implements Cloneable  {
   public QueryState() {
      // Field initializers run before the constructor body, so the TextHolders already exist when
      // reset() clears them.
      reset();
   }

   /**
    * Clears each text field in place instead of replacing it.
    */
   public void reset() {
      position = 0;
      count = 0;
      name.clear();
      type.clear();
      value.clear();
      alias.clear();
      comment.clear();
      source.clear();
      target.clear();
   }

   public String getName() {
      return name.getText();
   }

   public void setName(String name) {
      this.name.setText(name);
   }

   public String getType() {
      return type.getText();
   }

   public void setType(String type) {
      this.type.setText(type);
   }

   public String getValue() {
      return value.getText();
   }

   public void setValue(String value) {
      this.value.setText(value);
   }

   public String getAlias() {
      return alias.getText();
   }

   public void setAlias(String alias) {
      this.alias.setText(alias);
   }

   public String getComment() {
      return comment.getText();
   }

   public void setComment(String comment) {
      this.comment.setText(comment);
   }

   public String getSource() {
      return source.getText();
   }

   public void setSource(String source) {
      this.source.setText(source);
   }

   public String getTarget() {
      return target.getText();
   }

   public void setTarget(String target) {
      this.target.setText(target);
   }

   public long getPosition() {
      return position;
   }

   public void setPosition(long position) {
      this.position = position;
   }

   public int getCount() {
      return count;
   }

   public void setCount(int count) {
      this.count = count;
   }

   /**
    * Copies the fields, each TextHolder as a new one.
    */
   public Object clone() throws CloneNotSupportedException {
      QueryState copy = (QueryState) super.clone();
      copy.name = name.copy();
      copy.type = type.copy();
      copy.value = value.copy();
      copy.alias = alias.copy();
      copy.comment = comment.copy();
      copy.source = source.copy();
      copy.target = target.copy();
      return copy;
   }

   private TextHolder name = new TextHolder();
   private TextHolder type = new TextHolder();
   private TextHolder value = new TextHolder();
   private TextHolder alias = new TextHolder();
   private TextHolder comment = new TextHolder();
   private TextHolder source = new TextHolder();
   private TextHolder target = new TextHolder();

   private long position;
   private int count;
}
