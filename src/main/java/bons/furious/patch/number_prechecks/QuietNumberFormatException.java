package bons.furious.patch.number_prechecks;

/**
 * A {@link NumberFormatException} with the same message as the one the original
 * {@code parseDouble} / {@code Float.parseFloat} would throw, but without filling in a stack
 * trace.  The stack trace is the whole cost that the pre-checks try to avoid.
 */
final class QuietNumberFormatException extends NumberFormatException {
    private static final long serialVersionUID = 1L;

    private final String input;

    QuietNumberFormatException(final String input) {
        this.input = input;
    }

    /**
     * Not calling super records no stack frames, which is the cost being avoided.
     */
    @Override
    public Throwable fillInStackTrace() {
        return this;
    }

    @Override
    public String getMessage() {
        // Built on demand with the JDK wording. Blank input, such as "  ", gives "empty String".
        // Otherwise the untrimmed input is quoted.
        final String s = this.input;
        if (s == null) {
            return null;
        }
        int i = 0;
        final int end = s.length();
        // Matches the "compare with <=' '" approach: control characters count as whitespace here.
        while (i < end && s.charAt(i) <= ' ') {
            i++;
        }
        return i == end ? "empty String" : "For input string: \"" + s + "\"";
    }
}
