/*
 * Builds a four-row EditableTableModel and shows it in a JTable whose Name column uses a
 * ListenerCellEditor and whose Value column uses a BindingCellEditor. Committed edits and mouse
 * presses on the table are printed to standard output.
 */
package SolnoFen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Hosts the cell editors in a JTable: the Name column has a ListenerCellEditor (a click is printed),
 * the Value column a BindingCellEditor whose Callback prints each committed value.
 */
public class CellEditorExample {
    public static void main(String[] args) {
        // Swing components are created and shown inside invokeLater so that all of this work runs
        // on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            EditableTableModel model = new EditableTableModel();
            model.addRow(new EditableTableModel.ColumnMeta("user", "admin"));
            EditableTableModel.ColumnMeta password = new EditableTableModel.ColumnMeta("password", "s3cret");
            // Fields are set on each ColumnMeta before addRow. This gives one row marked as a
            // password and, further down, one with a three-entry choice list.
            password.password = true;
            model.addRow(password);
            EditableTableModel.ColumnMeta role = new EditableTableModel.ColumnMeta("role", "reader");
            role.hasChoices = true;
            role.choices = new String[] { "reader", "writer", "admin" };
            model.addRow(role);
            model.addRow(new EditableTableModel.ColumnMeta("options", "a=1;b=2"));
            // The listener is registered on the model but casts the event source to JTable. It
            // prints the column 0 value, the row's name, of the row under the pointer.
            model.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    JTable t = (JTable) e.getSource();
                    System.out.println("clicked " + t.getValueAt(t.rowAtPoint(e.getPoint()), 0));
                }
            });

            // The same model backs the table and both editors, and the change listener receives
            // each committed name and value.
            BindingCellEditor editor = new BindingCellEditor(model);
            editor.setChangeListener((name, value) -> System.out.println("commit " + name + " = " + value));
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(0).setCellEditor(new ListenerCellEditor(model));
            table.getColumnModel().getColumn(1).setCellEditor(editor);

            JFrame frame = new JFrame("Cell editors");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(new JScrollPane(table));
            frame.setSize(420, 160);
            frame.setLocation(0, 0);
            frame.setVisible(true);
        });
    }
}
