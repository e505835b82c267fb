/*
 * Base for named commands; the default commandExecute just returns null.
 */
package com.norronix.telnetserver;

import java.util.ArrayList;

public class TelnetCommand {
	public String command;
	public String commandExecute(ArrayList paraArray){return null;};
	
}
