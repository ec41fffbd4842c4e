package de.eldavik.vpn;

class NameIpPair {
    public NameIpPair() {}
    public String name = null;
    public String ip = null;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof NameIpPair) {
            NameIpPair item = (NameIpPair)obj;
            // Both fields start null. This throws NullPointerException if this object's name is
            // null, or if its ip is null and the names match.
            if(name.equals(item.name) && ip.equals(item.ip)) {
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
