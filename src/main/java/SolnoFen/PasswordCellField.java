package SolnoFen;

import javax.swing.JPasswordField;

/**
 * Password field tagged with the table row it edits.
 */
class PasswordCellField extends JPasswordField {
    public int index;

    public PasswordCellField(int index) {
        this.index = index;
    }
}
