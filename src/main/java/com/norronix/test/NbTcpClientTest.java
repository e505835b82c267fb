package com.norronix.test;

import com.norronix.socket.NbTcpClient;
import com.norronix.socket.SocketConsts;
import com.norronix.utility.NorronixEvent;

import java.nio.ByteBuffer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class NbTcpClientTest {
	public static NbTcpClient m_oAlNB_Tcp_Client = null;
	static Logger logger = Logger.getLogger(NbTcpServerTest.class);
	public NbTcpClientTest() {
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		DOMConfigurator.configure("D:/eclipse_work_space/Logs/client/log4j.xml");
		m_oAlNB_Tcp_Client = new NbTcpClient("127.0.0.1",9999);
		m_oAlNB_Tcp_Client.start();
		try {
			while(true){
				Thread.sleep(100);
				ByteBuffer l_oByteBuffer = ByteBuffer.allocate(20);
				for(int i = 0; i < 20; i++){
					l_oByteBuffer.put((byte)99);
				}
				// flip sets the limit to 20 and the position to 0, so the whole buffer is readable
				// and remaining() prints 20.
				l_oByteBuffer.flip();
				NorronixEvent l_oMsgBlock = new NorronixEvent(SocketConsts.MSG_TYPE_SEND_DATA,0,0,null,null,l_oByteBuffer);
				System.out.println("ttttttttttt,remainBuf="+l_oByteBuffer.remaining());
				m_oAlNB_Tcp_Client.putMsgEvent(l_oMsgBlock);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
