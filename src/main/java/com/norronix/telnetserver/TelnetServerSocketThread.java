/*
 * Runs a line-based telnet command server on NbTcpServer: received bytes are cut into lines, each
 * line is parsed and executed, and the reply plus the prompt are queued back to the same channel.
 * A prompt is also sent on connect, and each channel's last line is kept so "r" can replay it
 * until the channel closes.
 */
package com.norronix.telnetserver;

import com.norronix.socket.NbTcpServer;
import com.norronix.socket.SocketConsts;
import com.norronix.socket.SocketException;
import com.norronix.utility.NorronixEvent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;

public class TelnetServerSocketThread  extends NbTcpServer{
	private String prompt;
	// each connection's last command line
	private Map<SocketChannel,String> lastCmd = new HashMap<SocketChannel,String>();
	public TelnetServerSocketThread(String address, int port,String prompt){
		super(address, port);
		this.prompt = prompt;
	}
	
	private static TelnetServerSocketThread instance = null;
	public static TelnetServerSocketThread getInstance(String address, int port, String prompt) {
		if(instance == null)
			instance = new TelnetServerSocketThread(address, port,prompt);
			
		return instance;
	}
	
	// "r" repeats the previous command line
	public void handleRecv(String cmdLine,SocketChannel channel) throws SocketException{
		String doCmdLine = cmdLine;
		// The "r" line itself is never stored, so repeated "r" keeps replaying the same line; with
		// no earlier line it runs "", which answers with a bare \r\n.
		if(cmdLine.equalsIgnoreCase("r")) {
			doCmdLine = lastCmd.getOrDefault(channel, "");
		}
		else {
			lastCmd.put(channel, cmdLine);
		}
		
		TelnetClinetInputCmd cmd =  TelnetCmdParser.parser(doCmdLine);	
		String retString = TelnetCommandExecutor.getInstance().commandExecute(cmd);
		// A quit throws out of commandExecute before this point, so no reply or prompt is sent; a
		// null result becomes "null\r\n" by string concatenation.
		retString += "\r\n";
		sendResponse(retString, channel);
		sendPrompt(channel);
	}
	
	// returns the next line without \r and \n, or null if no complete line is buffered
	public String getLine(ByteBuffer buffer){
		// bytes are kept until the line ends, so a character of several bytes decodes whole
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		int avaiSize = buffer.limit() -buffer.position();
		while(avaiSize > 0) {
			byte[] onChar=  new byte[1];
			buffer.get(onChar);
			// Each byte is decoded alone with the default charset only to test for CR and LF; the
			// raw bytes, not this string, build the line.
			String oneStr = new String(onChar);
			if (!oneStr.equals("\n") && !oneStr.equals("\r") ) {
				ret.write(onChar[0]);
			}			 
			if(oneStr.equals("\n")) {
				return ret.toString();
			}
			avaiSize = buffer.limit() -buffer.position();
		}
		return null;
	}
	
	
	@Override
	public final int handleRecv(ByteBuffer buffer,SocketChannel channel) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SocketException {

		int avaiSize = buffer.limit() -buffer.position();		
		if(avaiSize > 4096) {// is illegal data
			throw new SocketException(SocketConsts.ERROR_PACKET_ILLEGAL, "Find that data is illegal");
		}
		
		while(avaiSize > 0 ) {
			// getLine is first run only as a probe: mark and reset restore the position, so an
			// incomplete trailing line stays unread, e.g. "ls\r\npw" handles "ls" and stops with
			// the position at "p".
			buffer.mark();
			String cmd = getLine(buffer);
			buffer.reset();
			if(cmd == null) {
				break;
			}
			else {
				cmd = getLine(buffer);
				handleRecv(cmd, channel);
			}	
			avaiSize = buffer.limit() -buffer.position();
		}
		return 0;
	}

	@Override
	public void handleConnect(SocketChannel channel) {
		sendPrompt(channel);
	}

	@Override
	public void handleClose(SocketChannel channel) {
		lastCmd.remove(channel);
	}
	
	public void sendResponse(String response,SocketChannel channel) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(response.getBytes().length);
		byteBuffer.put(response.getBytes());
		// flip sets position 0 and the limit to the byte count, so the queued buffer is ready to
		// be read.
		byteBuffer.flip();
		NorronixEvent msgBlock = new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA, 0, 0, null, null,byteBuffer);
		super.putMsgEvent(msgBlock, channel);
	}
	
	public void sendPrompt(SocketChannel channel) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(prompt.getBytes().length);
		byteBuffer.put(prompt.getBytes());
		byteBuffer.flip();
		NorronixEvent msgBlock = new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA, 0, 0, null, null,byteBuffer);
		super.putMsgEvent(msgBlock, channel);
	}
}
