/*
 * Holds a mutable name and IP string, both public and null until set, and compares two pairs field
 * by field.
 */
package de.eldavik.vpn;

import java.util.Objects;

class NameIpPair {
    public NameIpPair() {}
    public String name = null;
    public String ip = null;

    @Override
    public boolean equals(Object obj) {
        // Gives false for null or any other type, because instanceof fails on both.
        if(obj instanceof NameIpPair) {
            NameIpPair item = (NameIpPair)obj;
            // Both fields start null; two null fields are equal.
            if(Objects.equals(name, item.name) && Objects.equals(ip, item.ip)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public String toString() {
        return "name: " + name + " ip: " + ip;
    }
}
