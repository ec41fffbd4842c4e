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
}
