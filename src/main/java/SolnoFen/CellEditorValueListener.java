package SolnoFen;

/**
 * Told by an editor field (ComboCellField) that the user picked a value; source is the field.
 */
interface CellEditorValueListener {
    void notifyValue(Object source);
}
