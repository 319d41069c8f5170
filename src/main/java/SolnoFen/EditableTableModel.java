package SolnoFen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

/**
 * A two-column table (name, value) of settings, one ColumnMeta a row. Values are shown
 * backslash-escaped (StringEscaper) and password values masked; every cell is editable, so the
 * cell editors see each click. Mouse events the editors hand over go to the mouse listeners.
 */
class EditableTableModel extends AbstractTableModel {

    /** One setting: its name and value, whether it is a password, and its choices if any. */
    static class ColumnMeta {
        public String name;
        public boolean password;
        public Object value;
        public boolean hasChoices;
        public Object choices;

        public ColumnMeta(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final ArrayList<ColumnMeta> rows = new ArrayList<ColumnMeta>();
    private final EventListenerList listeners = new EventListenerList();

    public void addRow(ColumnMeta meta) {
        rows.add(meta);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public Object getColumnMeta(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public void addMouseListener(MouseListener listener) {
        listeners.add(MouseListener.class, listener);
    }

    public void handleMouseEvent(MouseEvent e) {
        for (MouseListener l : listeners.getListeners(MouseListener.class)) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) l.mousePressed(e);
            else if (e.getID() == MouseEvent.MOUSE_RELEASED) l.mouseReleased(e);
            else if (e.getID() == MouseEvent.MOUSE_CLICKED) l.mouseClicked(e);
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    @Override
    public Object getValueAt(int row, int column) {
        ColumnMeta meta = rows.get(row);
        if (column == 0) return meta.name;
        if (meta.value == null) return null;
        return meta.password ? "********" : StringEscaper.escape(meta.value.toString());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /** Takes the edited value text back unescaped; the name column keeps its name. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column != 1) return;
        rows.get(row).value = value instanceof String ? StringEscaper.unescape((String) value) : value;
        fireTableCellUpdated(row, column);
    }
}
