package com.norronix.test;

import com.norronix.socket.NbTcpServer;
import com.norronix.utility.NorronixEvent;

import java.nio.ByteBuffer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * @brief NbTcpServerTest class:NbTcpServer Tests/Examples
 */
public class NbTcpServerTest {
	public static NbTcpServer m_oAlNB_Tcp_Server = null;

	static Logger logger = Logger.getLogger(NbTcpServerTest.class);

	public NbTcpServerTest() {
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		DOMConfigurator.configure("D:/eclipse_work_space/Logs/server/log4j.xml");
		m_oAlNB_Tcp_Server = new NbTcpServer("127.0.0.1", 3346);
		if (m_oAlNB_Tcp_Server.doInitListen() == false) {
			return;
		}

		m_oAlNB_Tcp_Server.start();
		
		logger.debug("xyz test start successfull!");

		try {
			while(true){
				Thread.sleep(5000);
				ByteBuffer l_oByteBuffer = ByteBuffer.allocate(100);
				String ss = "<script>alert(\"ttt\");</script>";
				byte[] aa = ss.getBytes();
				l_oByteBuffer.put(aa);
				// After flip the limit is the string's byte length, not the 100 bytes allocated:
				// 30 bytes for this ASCII text under an ASCII-compatible default charset.
				l_oByteBuffer.flip();
				new NorronixEvent(0,0,0,null,null,l_oByteBuffer);
				System.out.println("ttttttttttt,remainBuf="+l_oByteBuffer.remaining());
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
