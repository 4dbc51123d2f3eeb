package app.config.flags;

import android.util.Log;

final class DoubleFlag extends FlagBase {
    DoubleFlag(FlagSource source, String name, Double defaultValue) {
        super(source, name, defaultValue);
    }

    /**
     * Malformed text is logged and yields null rather than throwing.
     */
    private final Double parseDoubleOrNull(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            String flagName = this.name;
            // 27 presizes for the fixed text: 25 chars of prefix plus 2 for the separator.
            StringBuilder sb = new StringBuilder(27 + String.valueOf(flagName).length() + String.valueOf(value).length());
            sb.append("Invalid double value for ");
            sb.append(flagName);
            sb.append(": ");
            sb.append(value);
            Log.e("PhenotypeFlag", sb.toString());
            return null;
        }
    }

    @Override
    protected final Object parseValue(String value) {
        return parseDoubleOrNull(value);
    }
}
