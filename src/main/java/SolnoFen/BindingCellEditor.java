/*
 * Table cell editor whose rows each carry a ColumnMeta. For every edit,
 * getTableCellEditorComponent reads the row's meta, builds a password field, a combo box or a
 * plain text field, wraps it in a DefaultCellEditor and registers itself as that field's listener.
 * Enter, focus loss or a combo selection all lead to commitValue. commitValue unescapes the text
 * and passes the meta name and value to the Callback set by setChangeListener. Listeners
 * registered on the editor are kept in an EventListenerList and are only told that editing
 * stopped.
 */
package SolnoFen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

// ============================================================================
// CELL EDITOR
// ============================================================================

class BindingCellEditor implements CellEditorValueListener, ActionListener,
        FocusListener, TableCellEditor {

    private EditableTableModel tableModel;
    private EventListenerList listeners;
    /**
     * Editor built by the latest getTableCellEditorComponent call. getCellEditorValue returns null
     * until the first such call.
     */
    private TableCellEditor activeEditor;
    private Callback changeListener;

    public BindingCellEditor(EditableTableModel model) {
        this.tableModel = model;
        this.listeners = new EventListenerList();
    }

    public void setChangeListener(Callback listener) {
        this.changeListener = listener;
    }

    // --- TableCellEditor ---

    @Override
    public Object getCellEditorValue() {
        return (activeEditor != null)
                ? activeEditor.getCellEditorValue() : null;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // Mouse events are handed to the model first. Every event, mouse or not, is treated as
        // editable.
        if (event instanceof MouseEvent) {
            tableModel.handleMouseEvent((MouseEvent) event);
        }
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject event) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        Object[] list = listeners.getListenerList();
        // EventListenerList stores class and listener in alternating slots, hence the step of 2.
        // Stopping only notifies listeners; values reach the callback through commitValue.
        for (int i = 0; i < list.length; i += 2) {
            if (list[i] == CellEditorListener.class) {
                ((CellEditorListener) list[i + 1])
                        .editingStopped(new ChangeEvent(this));
            }
        }
        return true;
    }

    /**
     * Cancelling does nothing, so a value already committed by focus loss or Enter is kept.
     */
    @Override
    public void cancelCellEditing() {
    }

    @Override
    public void addCellEditorListener(CellEditorListener listener) {
        listeners.add(CellEditorListener.class, listener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {
        listeners.remove(CellEditorListener.class, listener);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        Object metaObj = tableModel.getColumnMeta(row);
        // Rows without a ColumnMeta get no editor component (null).
        if (!(metaObj instanceof EditableTableModel.ColumnMeta)) return null;
        EditableTableModel.ColumnMeta meta = (EditableTableModel.ColumnMeta) metaObj;

        if (meta.password) {
            // Password rows show the stored meta value instead of the cell's value.
            value = meta.value;
            JPasswordField pwdField = new PasswordCellField(row);
            pwdField.addActionListener(this);
            pwdField.addFocusListener(this);
            activeEditor = new DefaultCellEditor(pwdField);

        } else if (meta.hasChoices) {
            // Combo fields report through notifyValue rather than through action or focus events.
            String[] choices = (String[]) meta.choices;
            ComboCellField comboField = new ComboCellField(row, choices);
            comboField.setValueListener(this);
            activeEditor = new DefaultCellEditor(comboField);

        } else {
            JTextField textField = new IndexedTextField(row);
            textField.addActionListener(this);
            textField.addFocusListener(this);
            activeEditor = new DefaultCellEditor(textField);
        }

        return activeEditor
                .getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    // --- FocusListener ---

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Losing focus commits, and so does Enter through actionPerformed, so the callback can
        // receive the same value twice.
        if (e.getSource() instanceof IndexedTextField) {
            IndexedTextField source = (IndexedTextField) e.getSource();
            commitValue(source.index, source.getText());
        } else if (e.getSource() instanceof PasswordCellField) {
            PasswordCellField source = (PasswordCellField) e.getSource();
            commitValue(source.index, new String(source.getPassword()));
        }
    }

    // --- ActionListener ---

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof IndexedTextField) {
            IndexedTextField source = (IndexedTextField) e.getSource();
            commitValue(source.index, source.getText());
        } else if (e.getSource() instanceof PasswordCellField) {
            PasswordCellField source = (PasswordCellField) e.getSource();
            commitValue(source.index, new String(source.getPassword()));
        }
    }

    // --- CellEditorValueListener ---

    @Override
    public void notifyValue(Object source) {
        if (source instanceof ComboCellField) {
            ComboCellField combo = (ComboCellField) source;
            commitValue(combo.index, combo.getValue());
        }
    }

    /**
     * Looks up the row's meta again to get the name. With no meta or no callback the value is
     * dropped. A null value skips unescaping because instanceof is false for null.
     */
    private void commitValue(int row, String value) {
        Object metaObj = tableModel.getColumnMeta(row);
        if (!(metaObj instanceof EditableTableModel.ColumnMeta)) return;
        EditableTableModel.ColumnMeta meta = (EditableTableModel.ColumnMeta) metaObj;
        if (changeListener != null) {
            // Un-escape string values before sending back
            if (value instanceof String) {
                value = StringEscaper.unescape(value);
            }
            changeListener.accept(meta.name, value);
        }
    }
}
