/*
 * Holds a profile name with its integer entry-lock value. Defaults are an empty name and 0;
 * setValues copies the name, so a null name throws NullPointerException.
 */
package de.eldavik.vpn;

public class ncpmonlibProfileConfInfo {

    public String profileName;
    public int entryLocks;

    public ncpmonlibProfileConfInfo(){
        this.profileName = "";
        this.entryLocks = 0;
    }

    public void setValues(String profileName, int entryLocks){
        this.profileName = new String(profileName);
        this.entryLocks = entryLocks;
    }
}
