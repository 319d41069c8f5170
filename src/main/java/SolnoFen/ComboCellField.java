package SolnoFen;

import javax.swing.JComboBox;

/**
 * Combo box tagged with the table row it edits. Each selection is passed to its value listener.
 */
class ComboCellField extends JComboBox<String> {
    public int index;
    private CellEditorValueListener valueListener;

    public ComboCellField(int index, String[] choices) {
        super(choices);
        this.index = index;
        addActionListener(e -> {
            if (valueListener != null) valueListener.notifyValue(this);
        });
    }

    public void setValueListener(CellEditorValueListener listener) {
        this.valueListener = listener;
    }

    public String getValue() {
        return (String) getSelectedItem();
    }
}
