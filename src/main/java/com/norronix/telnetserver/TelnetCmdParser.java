/*
 * Turns a raw telnet input line into a command and its parameters: the line is normalized,
 * lowercased and split on spaces and commas, and the first piece becomes the command.
 */
package com.norronix.telnetserver;

public class TelnetCmdParser {

	
	public static TelnetClinetInputCmd parser(String inputLine){
			
		String fInputLine = formatChar(inputLine);
		fInputLine = fInputLine.toLowerCase();
		// Commas are not collapsed, so "a,,b" yields an empty parameter between them; an empty
		// line gives the single piece "", which becomes the command.
		String[] para =fInputLine.split("[ ,]");
		TelnetClinetInputCmd tcic = new TelnetClinetInputCmd();
		for( int i=0; i< para.length ; i++) {
			if(i==0) {
				tcic.setCommand(para[i]);
			}
			else {
				tcic.putPara(para[i]);
			}				
		}
		
		return tcic;
	}
	
	// drops leading separators, collapses repeated spaces and trims one trailing space
	private static String formatChar(String inputLine){
		String ret = "";
		char lastChar =' ';
		for(int i=0; i< inputLine.length(); i++){
			char oneChar = inputLine.charAt(i);
			if(ret.length() ==0 && (oneChar ==' ' || oneChar ==',')){
				continue;
			}
			if(lastChar ==' ' && oneChar == ' ') {
				continue;
			}
			lastChar = oneChar;
			ret +=oneChar;
		}
		if(ret.length() == 0) {
			return ret;
		}
		if(ret.charAt(ret.length()-1) ==' ') {
			ret = ret.substring(0, ret.length()-1);
		}
		return ret;
	}
}
