/*
 * Event listener for column updates addressed by index, many also by name: string values, labels,
 * descriptions, and column definitions, types and sizes with width and mode.
 */
package SolnoFen;

import java.util.EventListener;

public interface RowUpdater extends EventListener {
    void setString(int index, String value);

    void setStringField(String name, int index, String value);

    void setLabel(int index, String label);

    void setDescription(int index, String description);

    void setInt(String name, int index);

    void setColumn(int index, String name, String value);

    void setColumnDefinition(String name, int index, String definition, int width, String mode, int[] flags);

    void setColumnType(String name, int index, String type, int width, String mode);

    void setColumnSize(String name, int index, String value, int width, String mode, int count, int size);
}
