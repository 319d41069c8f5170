package SolnoFen;

/**
 * Runs each command through the parent handling with a fresh ResultCollector.
 */
public class SelectHandler extends ParentHandler {
	@Override
	public void execute(CommandRequest r) throws CoreException {
		handle(r, new ResultCollector());
	}
}
