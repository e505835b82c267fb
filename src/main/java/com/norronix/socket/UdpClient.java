/*
 * Resolves a configured remote host in init and, from main, runs a standalone sender that pushes
 * one fixed UDP datagram in a timed loop. init and main share no state, and main builds its own
 * socket and target from the command line.
 */
package com.norronix.socket;

import com.norronix.msgthread.NorronixMsgThread;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class UdpClient  extends NorronixMsgThread {
	 static Logger logger = Logger.getLogger(UdpClient.class);
	 private String remoteHost;
	 private int remotePort;
	 private byte[] receiveData = new byte[4096];
	 
	 public UdpClient(String remoteAddress,int remotePort){
		 this.remoteHost = remoteAddress;
		 this.remotePort = remotePort;	 
	 }
	 
	 public int init()	{
		  // The socket exists only to show that one can be opened; try-with-resources closes it on
		  // both return paths, and any socket or lookup failure is logged and turns into the
		  // return value 1 instead of 0.
		  try (DatagramSocket datagramSocket = new DatagramSocket()) {
	    	   InetAddress.getByName(remoteHost);
	    	   
	    	   return 0;
		  }
		  catch (Exception e){
			  logger.error(Utils.getStackTraceAsString(e));
		  }		  
		  return 1;
	  }

	@Override
	public void handleEvent(NorronixEvent msgBlock) {
	}
	
	public static void main(String argv[]) throws Exception {
	      DatagramSocket clientSocket = new DatagramSocket();
	       InetAddress IPAddress = InetAddress.getByName(argv.length > 0 ? argv[0] : "203.0.113.10");
	      // The packet is always 1024 bytes: the sentence bytes fill the front and the rest stay
	      // zero.
	      byte[] sendData = new byte[1024];
	      String sentence = "20000 iiiiiiiiii88uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu";
	      for(int k=0; k< sentence.getBytes().length; k++) {
	    		  sendData[k] = sentence.getBytes()[k];
	      }
	      DatagramPacket sendPacket =
	         new DatagramPacket(sendData, sendData.length, IPAddress, 20020);
	      for(int i=0 ; i< 10000; i++)
	      {
	    	  Thread.sleep(7);
	          clientSocket.send(sendPacket);

		      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      String t = sdf.format(new Date());
		      if(i%100 ==0 ) {
		    	  System.out.println(new StringBuilder().append(i + " ").append("ddddddddddddddd").append(t).toString());
		      }
	      }      
	      clientSocket.close();
	   }
}
