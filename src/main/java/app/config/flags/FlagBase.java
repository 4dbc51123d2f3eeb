/*
 * Reads a named flag from a FlagSource on every get call; subclasses decide how the stored text
 * becomes a typed value.
 */
package app.config.flags;

/**
 * A named setting read from a source. The stored text is turned into a value by parseValue; an
 * unset flag, or text that parseValue rejects with null, gives the default value.
 */
public abstract class FlagBase {
    final FlagSource source;
    final String name;
    final Object defaultValue;

    FlagBase(FlagSource source, String name, Object defaultValue) {
        this.source = source;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    protected abstract Object parseValue(String value);

    public Object get() {
        String value = source.getValue(name);
        if (value == null) {
            return defaultValue;
        }
        // For example, a parser that returns null for unparsable text makes "abc" read as the
        // default.
        Object parsed = parseValue(value);
        return parsed == null ? defaultValue : parsed;
    }
}
