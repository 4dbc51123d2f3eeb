package a.d;

import java.util.HashMap;

/**
 * A plain map; FileConstants fills one with put.
 */
public class a_2<K, V> extends HashMap<K, V> {
}
