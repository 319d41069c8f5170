/*
 * A text field that carries a public integer index, set when it is constructed.
 */
package SolnoFen;

import javax.swing.JTextField;

class IndexedTextField extends JTextField {
    public int index;

    public IndexedTextField(int index) {
        this.index = index;
    }
}
