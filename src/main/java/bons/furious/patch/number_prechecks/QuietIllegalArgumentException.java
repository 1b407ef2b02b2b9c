/*
 * Builds no stack trace, which keeps each rejection cheap, and derives its message from the stored
 * name and flag only when asked.
 */
package bons.furious.patch.number_prechecks;

/**
 * An {@link IllegalArgumentException} for an effect name Text Animator rejects, with the message Text Animator
 * gives it, but without filling in a stack trace.
 */
final class QuietIllegalArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean typewriterOffClient;

    QuietIllegalArgumentException(final String name, final boolean typewriterOffClient) {
        this.name = name;
        this.typewriterOffClient = typewriterOffClient;
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }

    @Override
    public String getMessage() {
        // The superclass gets no message, so this override is the only source of one.
        return typewriterOffClient ? "Typewriter effect is not allowed here" : "Unknown effect: " + name;
    }
}
