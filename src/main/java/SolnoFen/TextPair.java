package SolnoFen;

public class TextPair implements Cloneable {
	private TextHolder first = new TextHolder();
	private TextHolder second = new TextHolder();

	public String getFirst() {
		return this.first.getText();
	}

	public void setFirst(String first) {
		this.first.setText(first);
	}

	public String getSecond() {
		return this.second.getText();
	}

	public void setSecond(String second) {
		this.second.setText(second);
	}

	/**
	 * Shallow clone: the copy shares both TextHolder objects, so a setter on either pair changes
	 * both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
