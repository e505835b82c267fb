/*
 * Non-blocking TCP client thread built on one Selector. run connects, then each pass reconnects
 * after a drop, re-registers interest keys, waits up to 500 ms for socket events, moves queued
 * outgoing events into a pending send list, and updates the flag that decides whether write
 * interest is registered. Received bytes accumulate in m_oBuffer and go to handleRecv. Connect,
 * close and lost-packet notifications go to overridable hooks. The state field moves from
 * E_UNCONNECTED to E_CONNECTING, then to E_CONNECTED or E_DISCONNECTED, and gates each step.
 */
package com.norronix.socket;

import com.norronix.utility.EventQueue;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;

public class NbTcpClient extends Thread{
	static Logger logger = Logger
			.getLogger(BsTcpClientT.class);
	/** socket状态定义：没有启动连接 */
	private static int E_UNCONNECTED = 0;
	/** socket状态定义：断了 */
	private static int E_DISCONNECTED = 1;
	/** socket状态定义：正在连接中 */
	private static int E_CONNECTING = 2;
	/** socket状态定义：socket正常 */
	private static int E_CONNECTED = 3;
	/** 选择器 */
	private Selector m_oSelector = null;

	/** 客户端SOCKET */
	private SocketChannel m_oClientSocketChannel = null;
	/** 连接状态的SOCKET KEY */
	private SelectionKey m_oConnectClientKey = null;
	/** 发送key */
	private SelectionKey m_oSendClientKey = null;
	/** 接收key */
	private SelectionKey m_oRecvClientKey = null;
	private boolean shutDown=false;
	/** 远程服务器端口 */
	private int m_iPort = 0;
	/** 远程主机名称 */
	private String m_sRemoteHost = null;
	/** SOCKET当前状态 */
	private int m_eSocketState = E_UNCONNECTED;
	/** 是否有数据需要发送的标记，为TRUE表示有数据发送，只有为TRUE时才会考察发送KEY */
	private boolean m_bHaveDataSendFlag = false;
	/** 是否注册过对connet的监听标志，为真说明已经注册监听了 */
	private boolean m_bRegisterConnectKeyFlag = false;
	/** 是否注册过对SEND的监听标志，为真说明已经注注册监听了 */
	private boolean m_bRegisterSendKeyFlag = false;
	/** 是否注册过对RECV的监听标志,为真说明已经注册监听了 */
	private boolean m_bRegisterRecvKeyFlag = false;
	/** 读SOCKET数据的缓冲区大小 */
	public int BUFFER_SIZE=4096;
	/** 接收缓冲区 */
	public ByteBuffer m_oBuffer ;
	/** 外部消息事件队列 */
	public EventQueue eventQue; 
	/**
	 * FIFO of events whose getObj is a ByteBuffer to send. The head is sent first and removed only
	 * once fully written.
	 */
	private LinkedList waitSendeventBlockList;
	public NbTcpClient(String address,int port){
		m_oBuffer = ByteBuffer.allocate(BUFFER_SIZE);
		// Capacity 10000; filled by putMsgEvent and drained by checkMsgEvent on this thread.
		eventQue= new EventQueue(10000);
		waitSendeventBlockList=new LinkedList();
		m_sRemoteHost=address;
		m_iPort=port;
	}

	/**
	 * 注册连接key
	 */
	private void registerConnectKey() {
		try {
			m_oConnectClientKey = m_oClientSocketChannel.register(m_oSelector,SelectionKey.OP_CONNECT);
			m_bRegisterConnectKeyFlag = true;
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));		
		}
	}

	/**
	 * 注册写key
	 */
	private void registerSendKey() {
		try {
			// The channel has one key, so this interest set replaces the read one and must keep it.
			m_oSendClientKey = m_oClientSocketChannel.register(m_oSelector,SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			m_bRegisterSendKeyFlag = true;
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));

		}

	}

	/**
	 * 注册读key
	 */
	private void registerRecvKey() {
		try {
			m_oRecvClientKey = m_oClientSocketChannel.register(m_oSelector,SelectionKey.OP_READ);
			m_bRegisterRecvKeyFlag = true;
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));

		}
	}

	/**
	 * 说明:清除CONNECT KEY
	 */
	private void clearConnectKey() {
		// No-op when no connect key is registered. The flag is reset only if cancel and select
		// succeed.
		if (!m_bRegisterConnectKeyFlag) {
			return;
		}
		try {
			// Cancelling only queues the key; the select(1) lets the selector deregister it, and
			// registering the channel again before that throws CancelledKeyException.
			m_oConnectClientKey.cancel();
			m_oSelector.select(1); // 方便SELECT抛弃KEY,由于可能多次SELECT
									// key才清除，但这个没留意
			m_bRegisterConnectKeyFlag = false;
		}

		catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));

		}
	}

	/**
	 * 说明:清除发送KEY
	 */
	private void clearSendKey() {
		if (!m_bRegisterSendKeyFlag) {
			return;
		}
		try {
			// Same cancel-then-select sequence as clearConnectKey.
			m_oSendClientKey.cancel();
			m_oSelector.select(1); // 方便SELECT抛弃KEY,由于可能多次SELECT
									// key才清除，但这个没留意
			m_bRegisterSendKeyFlag = false;
		}

		catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));
		}
	}

	/**
	 * 说明:清除接收KEY
	 */
	private void clearRecvKey() {
		if (!m_bRegisterRecvKeyFlag) {
			return;
		}

		try {
			// Same cancel-then-select sequence as clearConnectKey.
			m_oRecvClientKey.cancel();
			m_oSelector.select(1); // 方便SELECT抛弃KEY,由于可能多次SELECT
									// key才清除，但这个没留意
			m_bRegisterRecvKeyFlag = false;
		}

		catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));
		}

	}

	/**
	 * init connect to the remote socket
	 * set client socket to CONNECTING state
	 */
	private void doInitConnect() {
		
		try {
			// Acts only from E_UNCONNECTED; doReconnect resets the state to reach here.
			if (m_eSocketState != E_UNCONNECTED ) {
				return;
			}
			// 打开SOCKET通道
			m_oClientSocketChannel = SocketChannel.open();
			// 设置为非阻塞
			m_oClientSocketChannel.configureBlocking(false);

			// A non-blocking connect returns at once; completion is signalled by OP_CONNECT and
			// finished in doSelectConnectEvent.
			m_oClientSocketChannel.connect(new InetSocketAddress(m_sRemoteHost,m_iPort));
			
			// The selector is created once and reused across reconnects.
			if(m_oSelector==null){
				m_oSelector=Selector.open();
			}else{
				clearConnectKey();
			}
			// 侦听connect结果的关键字
			registerConnectKey();
			// 设置SOCKET状态
			m_eSocketState = E_CONNECTING;

		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));
			// A connect that fails at once, e.g. on a host that does not resolve, is retried by
			// doReconnect after one second.
			m_eSocketState = E_DISCONNECTED;
			if (m_oClientSocketChannel != null) {
				closeSocket(m_oClientSocketChannel);
			}
		}
	}
	

	/**
	 * 说明:如果连接断开了，在1秒后会自动重新建立连接
	 */
	private void doReconnect() {
		if (m_eSocketState != E_DISCONNECTED ) {
			return;
		}
		try {
			// This sleep blocks the whole loop, so nothing is received or sent during that second.
			sleep(1000); // 先暂停1秒
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		clearConnectKey(); // 清除
		m_eSocketState = E_UNCONNECTED;
		//重新连接
		doInitConnect();

	}

	/**
	 * 说明:SOCKET状态检测，如果状态老化了，就需要重建
	 */
	private void doPrepareSelect() {

		// 连接还未建立，不需要考察和重建相关键字了
		if (m_eSocketState == E_CONNECTING
				|| m_eSocketState == E_UNCONNECTED ) {
			// Nothing to register until the connection is established.
			return;
		}

		if (m_eSocketState == E_DISCONNECTED) {
			// A dropped connection is handled by doReconnect at the start of the next pass.
			return;
		}
		/*
		 * 避免了动作频繁关闭，但缺点是随着socket连接可以长时间保持，需要考虑
		 * 何时重建才能使这种无效用的监听不过分占用资源
		 */
	
		clearConnectKey();
		// Each pass while connected cancels and re-registers every key, and each clear costs a
		// select(1).
		clearSendKey();
		clearRecvKey();
		//清空后重新设置，对应接收关键字
		registerRecvKey();
		// 发送关键字
		if (m_bHaveDataSendFlag) {
			// Write interest is registered only when the previous pass found pending data, so an
			// idle connection is not woken by constant writability.
			registerSendKey();
		}
	}

	/**
	 * 说明:检查SOCKEt状态，数据是否有接收，等待500毫秒
	 */
	private void checkSocketEvent() {
		try {
			// The 500 ms wait also bounds how long new outgoing events sit in eventQue before
			// checkMsgEvent runs.
			if (m_oSelector.select(500) > 0) {

				Set keys = m_oSelector.selectedKeys();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					SelectionKey key = (SelectionKey) i.next();
					// Removed so that the next select does not report the same key again.
					i.remove();

					SocketChannel socketchannel = (SocketChannel) key.channel();
					if (key.isConnectable()) {
						doSelectConnectEvent(socketchannel);
					}
					if (key.isReadable()) {
						doSelectReadEvent(socketchannel);
					}
					if (key.isWritable()) {
						doSelectWriteEvent(socketchannel);
					}

				}
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTraceAsString(e));		
		}
	}

	/**
	 * 说明:处理SOCKET的CONNECT事件
	 */
	private void doSelectConnectEvent(SocketChannel socketchannel) {

		try {
			// A failure is only logged; isConnected is then false and the state becomes
			// E_DISCONNECTED, so doReconnect retries after one second.
			socketchannel.finishConnect();

		} catch (Exception ex) {
			logger.error(Utils.getStackTraceAsString(ex));
		}
		// 测试是否已经连接上
		if (socketchannel.isConnected()) {
			m_eSocketState = E_CONNECTED;
			handleConnect(socketchannel);
		} else {
			m_eSocketState = E_DISCONNECTED;
		}
	}

	/**
	 * 说明:处理SOCKET的READ事件
	 */
	private void doSelectReadEvent(SocketChannel socketchannel) {
		try {
			int iread = 0;
			// Appends after any bytes kept by the last compact.
			iread=socketchannel.read(m_oBuffer);
			if(iread ==-1){
				throw new SocketException(SocketConsts.ERROR_SOCKET_RECV,"Read packet failed from "+ m_sRemoteHost+":"+ m_iPort); 
			}
			m_oBuffer.flip();
			// A negative return discards everything buffered. Otherwise compact keeps the bytes
			// from position to limit, so handleRecv must advance the position past consumed
			// packets. With 30 bytes buffered and one 16-byte packet read, 14 bytes move to the
			// front.
			int reLen=handleRecv(m_oBuffer);
			// 处理失败时丢弃缓冲区中的数据
			if(reLen<0){
				m_oBuffer.clear();
			} else {
				m_oBuffer.compact();
			}

		} catch (SocketException e) {
			// Both failure paths mark the connection dropped, close it and call handleClose; the
			// next pass reconnects.
			m_eSocketState = E_DISCONNECTED;
			// 监听数据就等于该关闭了
			closeSocket(socketchannel);
			handleClose(socketchannel);
			logger.error(e.getAddInfo()+Utils.getStackTraceAsString(e));
		}  catch (Exception ex) {
			m_eSocketState = E_DISCONNECTED;
			// 监听数据就等于该关闭了
			closeSocket(socketchannel);
			handleClose(socketchannel);
			logger.error(Utils.getStackTraceAsString(ex));
		}
	}

	/**
	 * 说明:处理SOCKET的WRITE事件
	 */
	private void doSelectWriteEvent(SocketChannel socketchannel) {
		
		NorronixEvent l_oeventBlock = null;
		// 已连接时发送待发送列表中的数据
		if (m_eSocketState == E_CONNECTED) {
			// Sends as many pending events as the socket accepts in one writable event.
			while (true) {
				if(waitSendeventBlockList.size()==0)
				        return;
				l_oeventBlock = (NorronixEvent) waitSendeventBlockList.getFirst();
				try {
					
				    ByteBuffer l_oByteBuffer =(ByteBuffer)l_oeventBlock.getObj();
				    socketchannel.write(l_oByteBuffer);
					// 发包完毕，从列表中移除
					if (l_oByteBuffer.position() == l_oByteBuffer.limit()) {
						waitSendeventBlockList.removeFirst();
					} else {
						// 只写了部分数据，等待下次可写
						return;
					}
				} catch (Exception ex) {
					// 发生网络错误，断开连接
					System.out.println(" will disconnect m_eSocketState="
							+ m_eSocketState+"E_DISCONNECTED="
							+E_DISCONNECTED+" m_oWaitSendeventBlockList.size="+waitSendeventBlockList.size());
					m_eSocketState = E_DISCONNECTED;
					closeSocket(socketchannel);
					handleClose(socketchannel);
					return;
				}
			}
		} else {
			//对未发出的消息处理
			while (waitSendeventBlockList.size()!=0){
				
				// When not connected, every pending event is removed and passed to
				// handlePacketLost.
				l_oeventBlock =(NorronixEvent)waitSendeventBlockList.getFirst();
				waitSendeventBlockList.removeFirst();
				//处理发包失败
				handlePacketLost(l_oeventBlock);
			}
		}


	}
	/**
	 * Hook for events dropped unsent; the default ignores them.
	 */
	public void handlePacketLost(NorronixEvent l_oeventBlock){
	}
	
	public void putMsgEvent(NorronixEvent eventBlock){
		eventQue.enqueue(eventBlock);
	}
	
	public void handleConnect(SocketChannel socketchannel) {
	
	}
	
	public void handleClose(SocketChannel socketchannel){
		
	}
	/**
	 * Receives the flipped buffer; must leave its position after consumed bytes, or return a
	 * negative value to discard all of them.
	 */
	public int  handleRecv(ByteBuffer l_oByteBuffer) throws  IllegalArgumentException, IllegalAccessException, InvocationTargetException, SocketException{
		return 0;
	}
	
	/**
	 * 说明：检查外部事件
	 */
	private void checkMsgEvent() {
		// Above 50 pending sends, no more events are pulled, and they wait in eventQue.
		if(waitSendeventBlockList.size()>50){
			return;
		}
		while(!eventQue.isEmpty()){
			NorronixEvent l_oeventBlock = (NorronixEvent) eventQue.dequeue();
			// Only MSG_TYPE_SEND_DATA events become send requests; events with any other id are
			// dequeued and discarded.
			if(l_oeventBlock.getMsgId()==SocketConsts.MSG_TYPE_SEND_DATA){
				waitSendeventBlockList.add(l_oeventBlock);
			}
		}
	}
	private void checkSendDataList() {
		if (waitSendeventBlockList.size() == 0) {
			// Read by doPrepareSelect on the next pass.
			m_bHaveDataSendFlag = false;
		} else {
			m_bHaveDataSendFlag = true;
		}
	}

	private void closeSocket(
			SocketChannel socketChannel) {

		// Clears the receive buffer so partial data from the dropped connection is not mixed with
		// the next one.
		m_oBuffer.clear();
		// A message cut off by the drop is sent whole again on the next connection.
		if (waitSendeventBlockList.size() != 0) {
			((ByteBuffer) ((NorronixEvent) waitSendeventBlockList.getFirst()).getObj()).rewind();
		}
		if ( (socketChannel.isOpen())) {
			try {
				socketChannel.close();
			} catch (IOException ex) {
				logger.error(Utils.getStackTraceAsString(ex));
			}
		}
	}
	
	public void run(){
		// Starts the first connect; later ones come from doReconnect.
		doInitConnect();
		while(!shutDown) {
			doReconnect();

			doPrepareSelect();

			checkSocketEvent();

			checkMsgEvent();

			checkSendDataList();	
		}
	 }	
}
