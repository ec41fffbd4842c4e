/*
 * A callback that receives an integer code with a name and answers with an integer.
 */
package de.eldavik.vpn;

public
interface
ResultListener {
    int handleCode( int code, String name );
}
