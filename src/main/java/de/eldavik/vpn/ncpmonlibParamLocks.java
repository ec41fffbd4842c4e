/*
 * Holds three integer lock words, one per page, filled through ncpmonlib.GetParamLocks, which
 * returns null instead when native reading fails. Both constructors just store values; the
 * no-argument one starts all pages at 0.
 */
package de.eldavik.vpn;

public class ncpmonlibParamLocks {
    private int locksPage1;
    private int locksPage2;
    private int locksPage3;

    public ncpmonlibParamLocks(){
        locksPage1 = 0;
        locksPage2 = 0;
        locksPage3 = 0;
    }
    public ncpmonlibParamLocks(int locksPage1, int locksPage2, int locksPage3){
        this.locksPage1 = locksPage1;
        this.locksPage2 = locksPage2;
        this.locksPage3 = locksPage3;
    }

    public int GetLocksPage1(){
        return locksPage1;
    }

    public int GetLocksPage2(){
        return locksPage2;
    }

    public int GetLocksPage3(){
        return locksPage3;
    }

    /**
     * Stores any value without checking it and always returns true; the same holds for the other
     * two setters.
     */
    public boolean SetLocksPage1(int locksPage1){
        this.locksPage1 = locksPage1;
        return true;
    }

    public boolean SetLocksPage2(int locksPage2){
        this.locksPage2 = locksPage2;
        return true;
    }

    public boolean SetLocksPage3(int locksPage3){
        this.locksPage3 = locksPage3;
        return true;
    }
}
