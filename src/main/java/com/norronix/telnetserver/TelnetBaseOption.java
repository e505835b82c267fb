/*
 * Empty marker interface: it declares no constants and no methods.
 */
package com.norronix.telnetserver;

public interface TelnetBaseOption {
}
