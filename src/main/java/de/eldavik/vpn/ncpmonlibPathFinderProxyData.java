/*
 * Holds one proxy entry that ncpmonlib.AddNewPathFinderProxySetting unpacks through the getters
 * into separate native arguments. setValues routes every field through its setter. The string
 * setters copy with new String, so a null string throws NullPointerException, and in setValues
 * that leaves the fields before it already changed. Defaults are 0 and empty strings, and the port
 * is kept as text.
 */
package de.eldavik.vpn;

public class ncpmonlibPathFinderProxyData {
    private int index;
    private int flags;
    private String name;
    private String ipAddress;
    private String port;
    private String userId;
    private String password;

    public ncpmonlibPathFinderProxyData(){
        index = 0;
        flags = 0;
        name = "";
        ipAddress = "";
        port = "";
        userId = "";
        password = "";
    }

    /**
     * The order matters on failure: index and flags are always stored before any string copy can
     * throw.
     */
    public void setValues(int index, int flags, String name, String ipAddress, String port, String userId, String password){

        setIndex(index);
        setFlags(flags);
        setName(name);
        setIpAddress(ipAddress);
        setPort(port);
        setUserId(userId);
        setPassword(password);
    }

    public int getIndex() {
        return this.index;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getName() {
        return this.name;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getPort() {
        return this.port;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setIndex(int index) {
         this.index = index;
    }

    public void setFlags(int flags) {
       this.flags = flags;
    }

    /**
     * new String on a null argument throws NullPointerException, so callers must pass at least an
     * empty string; the four setters below behave the same.
     */
    public void setName(String name) {
        this.name = new String(name);
    }


    public void setIpAddress(String ipAddress) {
        this.ipAddress = new String(ipAddress);
    }

    public void setPort(String port) {
        this.port = new String(port);
    }

    public void setUserId(String userId) {
        this.userId = new String(userId);
    }

    public void setPassword(String password) {
        this.password = new String(password);
    }
}
