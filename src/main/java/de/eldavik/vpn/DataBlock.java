package de.eldavik.vpn;

public
class
DataBlock
{
    /**
     * Nothing ties length to data.length, so bound every read by both.
     */
    public int length;
    public byte[] data;
    /**
     * 0 when data holds the configuration, non-zero when there is none.
     */
    public int errorCode;
}
