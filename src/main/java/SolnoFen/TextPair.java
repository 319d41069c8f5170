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

	/** The copy has its own TextHolder objects, so a setter on one pair leaves the other as it was. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TextPair copy = (TextPair) super.clone();
		copy.first = first.copy();
		copy.second = second.copy();
		return copy;
	}
}
