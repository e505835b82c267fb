/*
 * Empty class with no fields or methods, so it parses nothing.
 */
package com.norronix.telnetserver;

public class TelnetProtocolParser {
}
