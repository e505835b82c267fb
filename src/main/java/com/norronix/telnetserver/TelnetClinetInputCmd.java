/*
 * Holds one parsed console line: the command word, empty until set, and its parameters in the
 * order putPara added them. getParaArray hands out the list itself.
 */
package com.norronix.telnetserver;

import java.util.ArrayList;

public class TelnetClinetInputCmd {
	private String command = "";
	private ArrayList paraArray = new ArrayList();

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void putPara(String para) {
		paraArray.add(para);
	}

	public ArrayList getParaArray() {
		return paraArray;
	}
}
