/*
 * Mutable record of a file's naming and storage-location text plus start and end times, reusable
 * through reset and copyable through clone. The text lives in TextHolder objects that last as long
 * as the instance, so reset clears them in place instead of replacing them.
 */
package SolnoFen;

public class FileLocation implements Cloneable {
    private TextHolder name = new TextHolder();
    private TextHolder path = new TextHolder();
    private TextHolder bucket = new TextHolder();
    private TextHolder key = new TextHolder();
    private TextHolder tag = new TextHolder();
    private TextHolder ref = new TextHolder();
    /**
     * -1 marks an unset time; both construction and reset set it.
     */
    private long startTime;
    private long endTime;

    public FileLocation() {
        this.reset();
    }

    /**
     * The constructor calls this, so a new instance is in the same state as one just reset.
     */
    public void reset() {
        this.startTime = -1L;
        this.endTime = -1L;
        this.name.clear();
        this.path.clear();
        this.bucket.clear();
        this.key.clear();
        this.tag.clear();
        this.ref.clear();
    }

    public String getName() {
        return this.name.getText();
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public String getPath() {
        return this.path.getText();
    }

    public void setPath(String path) {
        this.path.setText(path);
    }

    public void setBucket(String bucket) {
        this.bucket.setText(bucket);
    }

    public String getKey() {
        return this.key.getText();
    }

    public void setKey(String key) {
        this.key.setText(key);
    }

    public void setTag(String tag) {
        this.tag.setText(tag);
    }

    public void setRef(String ref) {
        this.ref.setText(ref);
    }

    /**
     * Times are stored exactly as given.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * super.clone copies fields shallowly, so the copy is given its own TextHolder objects with
     * the same text. setName on one then leaves the other as it was.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileLocation copy = (FileLocation) super.clone();
        copy.name = this.name.copy();
        copy.path = this.path.copy();
        copy.bucket = this.bucket.copy();
        copy.key = this.key.copy();
        copy.tag = this.tag.copy();
        copy.ref = this.ref.copy();
        return copy;
    }
}
