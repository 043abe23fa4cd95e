/*
 * Raw-typed. build returns the same map instance, so puts made after build still change the built
 * map.
 */
package com.taltanix.lib.core;

import java.util.HashMap;

/**
 * Builds a HashMap with chained puts.
 */
public class HashMapBuilder {
    private final HashMap map = new HashMap();

    public HashMapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    public HashMap build() {
        return map;
    }
}
