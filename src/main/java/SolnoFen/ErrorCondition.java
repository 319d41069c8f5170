package SolnoFen;

/**
 * The AMQP error condition a link was closed or detached with: its symbolic name and description.
 */
public class ErrorCondition
{
    private final String condition;
    private final String description;

    public ErrorCondition(String condition, String description) {
        this.condition = condition;
        this.description = description;
    }

    public String getCondition() { return this.condition; }
    public String getDescription() { return this.description; }
}
