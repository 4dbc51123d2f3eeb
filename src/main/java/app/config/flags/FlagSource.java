/*
 * Supplies raw flag text by name to FlagBase.get.
 */
package app.config.flags;

/**
 * Where flags read their settings: the text stored under a flag's name, or null when the flag is
 * unset.
 */
public interface FlagSource {
    String getValue(String name);
}
