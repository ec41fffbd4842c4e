/*
 * Declares an empty final class with no fields or methods.
 */
package de.eldavik.vpn;

public final class Constants {
}
