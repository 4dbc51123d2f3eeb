package app.config.flags;

import android.util.Log;

final class DoubleFlag extends FlagBase {
    DoubleFlag(FlagSource source, String name, Double defaultValue) {
        super(source, name, defaultValue);
    }

    /**
     * Converts flag text with Double.parseDouble, so "1.5" gives 1.5; malformed text such as "abc"
     * is logged with the flag name and yields null.
     */
    private final Double parseDoubleOrNull(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Log.e("PhenotypeFlag", "Invalid double value for " + name + ": " + value);
            return null;
        }
    }

    /**
     * Supplies FlagBase with a boxed Double, or null when the text is not a number.
     */
    @Override
    protected final Object parseValue(String value) {
        return parseDoubleOrNull(value);
    }
}
