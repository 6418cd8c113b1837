package prirono;

/**
 * Flag setting that only HttpRoute nodes take.
 */
public class BrFilter extends BooleanFlagOption {
	BrFilter(String name, int id) {
		super(name, id, null);
	}

	@Override
	public boolean isEnabled(Node node) {
		return node instanceof HttpRoute;
	}
}
