/*
 * Holds one shared registry from lowercase command name to TelnetCommand and dispatches parsed
 * input lines to it.
 */
package com.norronix.telnetserver;

import com.norronix.socket.SocketConsts;
import com.norronix.socket.SocketException;

import java.util.TreeMap;

public class TelnetCommandExecutor {

	private TreeMap<String,TelnetCommand> registerCmdMap;
	private static TelnetCommandExecutor instance =  new TelnetCommandExecutor();
	
	public TelnetCommandExecutor(){
		registerCmdMap = new TreeMap<String,TelnetCommand>();	
	}
	
	public static TelnetCommandExecutor getInstance(){
		return TelnetCommandExecutor.instance;
	}
	
	public void registerCommand(TelnetCommand telnetCmd){
		// Keys are lowercased so they match the parser's lowercased input; registering a second
		// command with the same name replaces the first.
		registerCmdMap.put(telnetCmd.command.toLowerCase(), telnetCmd);
	}
	
	// 如果抛出SocketException则要求关闭链接
	public String commandExecute(TelnetClinetInputCmd inputCmd) throws SocketException{

		// Checked before the registry lookup, so a registered command named quit can never run.
		if (inputCmd.getCommand().equalsIgnoreCase("quit")) {
			throw new SocketException(SocketConsts.ERROR_CLIENT_QUIT, "Tlenet Client request quit!");
		}

		if (inputCmd.getCommand().equalsIgnoreCase("")) {
			return "";
		}
		
		TelnetCommand telnetCmd = registerCmdMap.get(inputCmd.getCommand());		
		if(telnetCmd == null) {
			return "Command is not exist!";
		}
		
		return telnetCmd.commandExecute(inputCmd.getParaArray());
	}
	
}
