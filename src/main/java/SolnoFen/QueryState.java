package SolnoFen;

/**
 * Holds per-query text fields plus a position and a count. clone() is the shallow Object.clone, so
 * a clone shares the same TextHolder objects as the original.
 */
public class QueryState implements Cloneable  {
   public QueryState() {
      // Field initializers run before the constructor body, so the TextHolders already exist when
      // reset() clears them.
      reset();
   }

   /**
    * Clears each text field in place instead of replacing it, so a clone made earlier shares these
    * objects and sees the cleared values too.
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
    * Shallow copy: only the fields are copied and the TextHolder references are shared.
    */
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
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
