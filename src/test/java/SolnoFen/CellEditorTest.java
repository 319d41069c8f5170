/*
 * Builds a three-row EditableTableModel with a plain options row, a password row and a choice row,
 * shown in a JTable. Column 0 uses a ListenerCellEditor and column 1 a BindingCellEditor, and the
 * editing calls are driven directly. Commits from the editor's callback are recorded as name=value
 * in commits, and mouse presses that reach the model are recorded in presses. JUnit creates a new
 * instance for each test, so every test gets fresh lists, model and table. StringEscaper's escape
 * rules are checked separately.
 */
package SolnoFen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import org.junit.jupiter.api.Test;

/** The Swing cell editors, driven in a JTable without a window. */
class CellEditorTest
{
    static {
        // Set in a static initializer so it takes effect when the class loads, before the field
        // initializers build Swing objects.
        System.setProperty("java.awt.headless", "true");
    }

    private final List<String> commits = new ArrayList<String>();
    private final List<MouseEvent> presses = new ArrayList<MouseEvent>();
    private final EditableTableModel model = new EditableTableModel();
    private final BindingCellEditor editor = new BindingCellEditor(model);
    private final JTable table = new JTable(model);

    CellEditorTest() {
        // The value contains = and ;, which the editor's text field shows backslash-escaped.
        model.addRow(new EditableTableModel.ColumnMeta("options", "a=1;b=2"));
        EditableTableModel.ColumnMeta password = new EditableTableModel.ColumnMeta("password", "s3cret");
        // The password flag makes getValueAt return a mask while the editor receives the real
        // value.
        password.password = true;
        model.addRow(password);
        EditableTableModel.ColumnMeta role = new EditableTableModel.ColumnMeta("role", "reader");
        role.hasChoices = true;
        role.choices = new String[] { "reader", "admin" };
        model.addRow(role);
        // The listener is on the model, not the table, so presses count only if the editors
        // forward them to it.
        model.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                presses.add(e);
            }
        });
        // The callback gets the row name and the unescaped value.
        editor.setChangeListener((name, value) -> commits.add(name + "=" + value));
        table.getColumnModel().getColumn(0).setCellEditor(new ListenerCellEditor(model));
        table.getColumnModel().getColumn(1).setCellEditor(editor);
    }

    @Test
    void editingTheEscapedTextCommitsItUnescapedToTheCallback() {
        // editCellAt returns true only when an editor component was installed for the cell.
        assertTrue(table.editCellAt(0, 1));
        IndexedTextField field = (IndexedTextField) table.getEditorComponent();
        assertEquals("a\\=1\\;b\\=2", field.getText());
        field.setText("x\\=9\\;C:\\dir");
        // postActionEvent fires the field's action listeners. The commit happens here, before
        // stopCellEditing.
        field.postActionEvent();
        // Worked example: the text x\=9\;C:\dir unescapes to x=9;C:\dir, and the \d stays because
        // it is not an escape.
        assertEquals(List.of("options=x=9;C:\\dir"), commits);
        assertTrue(table.getCellEditor().stopCellEditing());
        assertFalse(table.isEditing());
        // The model keeps the escaped form, so the lone backslash in C:\dir comes back doubled.
        assertEquals("x\\=9\\;C:\\\\dir", model.getValueAt(0, 1));
    }

    @Test
    void aPasswordRowEditsTheRealValueMaskedAndCommitsOnFocusLoss() {
        assertEquals("********", model.getValueAt(1, 1));
        // The mask from getValueAt is passed in, yet the field holds the real password with an
        // echo char set.
        PasswordCellField field = (PasswordCellField) editor.getTableCellEditorComponent(table, model.getValueAt(1, 1), true, 1, 1);
        assertEquals("s3cret", new String(field.getPassword()));
        assertNotEquals(0, field.getEchoChar());
        field.setText("n3w");
        // focusLost is called directly because no real focus change happens here.
        editor.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        assertEquals(List.of("password=n3w"), commits);
    }

    @Test
    void aChoiceRowCommitsTheSelectedChoice() {
        ComboCellField combo = (ComboCellField) editor.getTableCellEditorComponent(table, "reader", true, 2, 1);
        // Cleared after the combo is built, so the assertion sees only what the selection reports.
        commits.clear();
        combo.setSelectedItem("admin");
        assertEquals(List.of("role=admin"), commits);
    }

    @Test
    void clicksReachTheModelAndTheListenerEditorEditsNothingInPlace() {
        // A single press at (5, 5) with click count 1.
        MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false);
        // The column 0 ListenerCellEditor forwards the press to the model but starts no editing,
        // which gives the first press recorded.
        assertFalse(table.editCellAt(0, 0, press));
        assertFalse(table.isEditing());
        // BindingCellEditor forwards the same press too, which is why presses holds it twice.
        assertTrue(editor.isCellEditable(press));
        assertEquals(List.of(press, press), presses);
        // Row 7 does not exist, so no component is returned.
        assertNull(editor.getTableCellEditorComponent(table, null, true, 7, 1));
    }

    @Test
    void stopCellEditingTellsTheListenersButCancelDoesNot() {
        List<Object> stopped = new ArrayList<Object>();
        CellEditorListener listener = new CellEditorListener() {
            public void editingStopped(ChangeEvent e) { stopped.add(e.getSource()); }
            public void editingCanceled(ChangeEvent e) { stopped.add("cancel"); }
        };
        ListenerCellEditor clicks = new ListenerCellEditor(model);
        editor.addCellEditorListener(listener);
        clicks.addCellEditorListener(listener);
        // Cancels run first; the listener records only stop events, in order, so stopped must end
        // up holding exactly the two editors.
        editor.cancelCellEditing();
        clicks.cancelCellEditing();
        assertTrue(editor.stopCellEditing());
        assertTrue(clicks.stopCellEditing());
        assertEquals(List.of(editor, clicks), stopped);
    }

    @Test
    void escapingRoundTripsAndLeavesOtherBackslashesAlone() {
        // Backslash, semicolon, equals sign, double quote and single quote are each prefixed with
        // a backslash.
        assertEquals("a\\\\b\\;c\\=\\\"\\'", StringEscaper.escape("a\\b;c=\"'"));
        assertEquals("a\\b;c=\"'", StringEscaper.unescape("a\\\\b\\;c\\=\\\"\\'"));
        // A backslash followed by a character that is not escaped, or ending the text, is kept as
        // it is.
        assertEquals("C:\\dir\\", StringEscaper.unescape("C:\\dir\\"));
        assertEquals("plain", StringEscaper.escape("plain"));
        assertNull(StringEscaper.unescape(null));
    }
}
