/*
 * Stateless converter that casts its argument to Result.Outcome. It returns the argument only when
 * it is a Failure, and returns null otherwise, including for null input.
 */
package app.core;

public final class FailureExtractor extends LambdaBase implements Converter {
	public static final FailureExtractor INSTANCE = new FailureExtractor();

	public FailureExtractor() {
		super(1);
	}

	@Override
	public Object extractFailure(Object result) {
		final Result.Outcome outcome = (Result.Outcome) result;
		return outcome instanceof Failure ? outcome : null;
	}
}
