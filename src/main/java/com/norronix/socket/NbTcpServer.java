/*
 * Runs a single-threaded, non-blocking TCP server on one Selector. Each pass of run resets every
 * channel's interest set, moves queued outgoing messages into per-connection send buffers, waits
 * up to 100 ms for accept, read and write readiness, then, at most once a second, retries deferred
 * messages. Other threads hand work over through putMsgEvent, which only enqueues; the connection
 * list is shared and its add, lookup and remove synchronize on mutex. Subclasses override
 * handleRecv, handleConnect, handleClose and handlePacketLost to add behaviour.
 */
package com.norronix.socket;

import com.norronix.utility.EventQueue;
import com.norronix.utility.NorronixEvent;
import com.norronix.utility.NbSocketMsgBlock;
import com.norronix.utility.Utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class NbTcpServer extends Thread
{

    static Logger logger = Logger.getLogger(NbTcpServer.class);

    // 服务器端的Channel
    ServerSocketChannel m_oServerChannel;

    // 服务器端的socket 句柄
    ServerSocket m_oServerSocket;

    // 网络事件选择器,
    Selector m_oSelector;

    // 接收新连接的keykey(保存接收新连接的键,因为可能存在多个网络通道(一个用来侦听,其他用来实际通信),将收到的事件来源进行分离)
    private SelectionKey m_oAcceptKey = null;

    // 内部运行状态
    private boolean m_bShutDown = false;
    
    /**
     * Time of the last delay-list pass; checkDelayMsgEvent does its work only when more than 1000
     * ms have passed since this.
     */
    private long m_lDelayCheckTime=System.currentTimeMillis();

    // 侦听端口
    public int m_iPort = 0;

    //侦听Host
    public String m_sRemoteHost=null;

    // TCP通道连接集合(服务器端使用)
    LinkedList m_oTcpConnectList = new LinkedList();

    // 消息体列表
    private EventQueue m_oEventQue = new EventQueue(10000);

    // Delay链表
    private LinkedList m_oDelayLinkedList = new LinkedList();

    private Object mutex = new Object();

    public NbTcpServer(String remoteHost, int remotePort) {
        super();
        this.m_sRemoteHost=remoteHost;
        this.m_iPort = remotePort;
    }

    /**
     * Opens the listening channel and the selector and binds m_iPort on the wildcard address; run
     * relies on both, so this must succeed before the thread starts. Any failure is logged and
     * returns false.
     */
    public boolean doInitListen() {
        try {
            m_oServerChannel = ServerSocketChannel.open();
            m_oServerSocket = m_oServerChannel.socket();
            m_oSelector = Selector.open();
            m_oServerSocket.bind(new InetSocketAddress(m_iPort));
            // A channel must be non-blocking before it can be registered with a selector.
            m_oServerChannel.configureBlocking(false);
            m_oAcceptKey = m_oServerChannel.register(m_oSelector, SelectionKey.OP_ACCEPT);
        } catch (Exception exc) {
            logger.error("Tcp Server Init Error!" + Utils.getStackTraceAsString(exc));
            try {
                m_oServerChannel.close();
                m_oSelector.close();
            } catch (Exception e) {
                logger.error(Utils.getStackTraceAsString(e));
            }
            return false;
        }

        return true;
    }

    /**
     * Copies the channels under mutex into a new list, so callers can iterate while connections
     * are added or removed.
     */
    public LinkedList getSocketChannelList() {
        synchronized (mutex) {
            ListIterator i = m_oTcpConnectList.listIterator();
            LinkedList l_oTcpConnectList = new LinkedList<SocketChannel>();
            while (i.hasNext()) {
                NBCacheSocket l_oCacheSocket = (NBCacheSocket) i.next();
                l_oTcpConnectList.add(l_oCacheSocket.m_oSocketChannel);
            }
            return l_oTcpConnectList;
        }
    }

    // 发送一个数据
    public void putMsgEvent(NorronixEvent msgBlock, SocketChannel channel) {
        // Only queues the message; the server thread copies it into the connection's send buffer
        // on a later pass.
        NbSocketMsgBlock l_oNBSocketMsgB = new NbSocketMsgBlock(msgBlock, channel);
        m_oEventQue.enqueue(l_oNBSocketMsgB);
    }

    // 丢包
    public void handlePacketLost(NorronixEvent msgBlock, SocketChannel channel) {
    }

    // 添加一个用户的CacheSocket
    private void addCacheSocket(SocketChannel channel) throws IOException {
        synchronized (mutex) {
            channel.configureBlocking(false);
            NBCacheSocket l_oCacheSocket = new NBCacheSocket();
            // Read interest only at first; doSelectKey adds write interest while data is pending.
            l_oCacheSocket.m_oRecvClientKey = channel.register(m_oSelector, SelectionKey.OP_READ);
            l_oCacheSocket.m_oSocketChannel = channel;
            m_oTcpConnectList.add(l_oCacheSocket);
        }
    }

    // 根据channel获取CacheSocket
    private NBCacheSocket getCacheSocket(SocketChannel channel) {
        // Linear search by channel equality; returns null and logs when the connection is no
        // longer listed, for example after a disconnect removed it.
        synchronized (mutex) {
            ListIterator i = m_oTcpConnectList.listIterator();
            while (i.hasNext()) {
                NBCacheSocket l_oCacheSocket = (NBCacheSocket) i.next();
                if (l_oCacheSocket.m_oSocketChannel.equals(channel)) {
                    return l_oCacheSocket;
                }
            }
        }
        logger.error("Can't find CacheSocket by channel.");
        return null;
    }

    // 删除一个用户的CacheSocket
    private void removeCacheSocket(SocketChannel channel) {
        synchronized (mutex) {
            ListIterator i = m_oTcpConnectList.listIterator();
            while (i.hasNext()) {
                NBCacheSocket l_oCacheSocket = (NBCacheSocket) i.next();
                if (l_oCacheSocket.m_oSocketChannel.equals(channel)) {
                    i.remove();
                    return;
                }
            }
        }
        logger.error("Can't find CacheSocket by channel.");
    }

    // 检查网络消息事件
    private void checkSocketEvent() {
        try {
            // 这里会出现selectedKeys为空的情况（有很多情况引起）,对这些情况我们不作处理，但是需要抓住这种情况不要抛出一堆的异常信息。
            if (m_oSelector.select(100) > 0) {
                Set selectedKeys = m_oSelector.selectedKeys();
                Iterator i = selectedKeys.iterator();

                while (i.hasNext()) {
                    SelectionKey key = (SelectionKey) i.next();
                    // The selector never clears its selected set itself; removing the key keeps it
                    // from being handled again on the next pass.
                    i.remove();
                    if (key.isAcceptable()) {
                        doSelectAcceptEvent((ServerSocketChannel) key.channel());
                    }
                    if (key.isReadable()) {
                        doSelectReadEvent((SocketChannel) key.channel());
                    }
                    // If the read handler just closed this channel, its key is cancelled; it is skipped
                    // so the pass goes on to the other selected keys.
                    if (key.isValid() && key.isWritable()) {
                        doSelectWriteEvent((SocketChannel) key.channel());
                    }
                }
            }
        } catch (CancelledKeyException cke) {
            // 这个异常是正常现象
            return;
        } catch (Exception exc) {
            // 这里不应该出现错误日志，如果出现的话，则说明出现了异常情况
            logger.error("Check socket event error!" + Utils.getStackTraceAsString(exc));
            return;
        }
    }

    // 处理处理侦听事件，接入新的连接
    private void doSelectAcceptEvent(ServerSocketChannel server) {
        try {
            SocketChannel channel = server.accept();
            // Registered before handleConnect, so messages queued from the hook find the
            // connection.
            addCacheSocket(channel);
            this.handleConnect(channel);
            logger.debug("detect new connection. remote host:" + channel.socket().getRemoteSocketAddress());
        } catch (Exception e) {
            logger.error("Accept socket connection error!" + e.getMessage());
        }
    }

    // 读取事件
    private void doSelectReadEvent(SocketChannel socketChannel) {
        ByteBuffer l_oBuffer = null;
        SocketChannel l_oChannel = null;

        NBCacheSocket l_oCacheSocket = getCacheSocket(socketChannel);

        l_oBuffer = l_oCacheSocket.m_oRecvBuffer;

        l_oChannel = l_oCacheSocket.m_oSocketChannel;
        // The receive buffer stays in write mode between events: read appends, flip exposes every
        // unread byte to handleRecv, and compact moves what was left to the front. E.g. 3 leftover
        // bytes plus 10 read gives position 0, limit 13; if 8 are consumed, compact keeps 5 at the
        // start. A read of -1 means the peer closed.
        try {
        	//1.读取Buffer数据
            if (l_oChannel.read(l_oBuffer) == -1) {
                // 客户端主动断开情况
                throw new SocketException(SocketConsts.ERROR_SOCKET_RECV, "Reading Data,detect socket dissconnect.");
            }
            //2.反转模式
            l_oBuffer.flip();
            //3.处理接收数据
            handleRecv(l_oBuffer, l_oChannel);
            //4.清除已读部分，保留剩下的内容
            l_oBuffer.compact();
        }catch(SocketException e){
        	// Any failure here, including the peer closing or an illegal packet, drops the
        	// connection.
        	logger.warn(e.getAddInfo());
        	doClearSocketDisconnect(socketChannel);
        }catch (Exception ex) {
            logger.warn(Utils.getStackTraceAsString(ex));
            doClearSocketDisconnect(socketChannel);
        }
    }

    /**
     * Only logs the length and a hex dump; subclasses override it to consume complete packets by
     * moving position past them, so compact discards them.
     */
    public int handleRecv(ByteBuffer buffer, SocketChannel channel) throws IllegalArgumentException,IllegalAccessException, InvocationTargetException, SocketException{
    	logger.debug("Buffer datalen="+buffer.limit());
    	String l_oInfo=Utils.getHexDump(buffer);
    	logger.debug(l_oInfo);
    	return 0;
    }

    // 写事件
    public void doSelectWriteEvent(SocketChannel socketChannel) {
        // The send buffer is kept in read mode: the bytes from position to limit are still to be
        // sent.
        NBCacheSocket l_oCacheSocket = getCacheSocket(socketChannel);
        ByteBuffer l_oBuffer = l_oCacheSocket.m_oSendBuffer;

        if (l_oBuffer.position() == l_oBuffer.limit()) {
            return;
        }

        try {
            // Writes as much as the socket accepts, which may be only part of the pending data.
            socketChannel.write(l_oBuffer);

            // compact then flip moves unsent bytes to the front and returns to read mode: with 100
            // pending and 60 written, position 60 and limit 100 become position 0 and limit 40.
            l_oBuffer.compact();
            l_oBuffer.flip();
        } catch (Exception e) {
        	logger.error(Utils.getStackTraceAsString(e));
        }

    }

    // 清除断开的连接
    private void doClearSocketDisconnect(SocketChannel socketChannel) {
        // 调用事件抽象函数
        handleClose(socketChannel);
        // 关闭客户端的连接
        closeSocket(socketChannel);
        // 删除Cache记录
        removeCacheSocket(socketChannel);
    }

    // 检查需要sender事件
    private void checkMsgEvent() {
        // Drains the whole queue each pass; a message whose id is not MSG_TYPE_SEND_DATA is taken
        // off and ignored.
        while (!m_oEventQue.isEmpty()) {
            NbSocketMsgBlock l_oNBSocketMsgBlock = (NbSocketMsgBlock) m_oEventQue.dequeue();

            // 如果是数据发送消息
            if (l_oNBSocketMsgBlock.getMsgId() == SocketConsts.MSG_TYPE_SEND_DATA) {
                NBCacheSocket l_oCacheSocket = getCacheSocket(l_oNBSocketMsgBlock.m_oSocketChannel);
                ByteBuffer l_oSendBuffer = (ByteBuffer) l_oNBSocketMsgBlock.getObj();

                if (l_oCacheSocket != null) {
                    ByteBuffer l_oCacheSendBuffer = l_oCacheSocket.m_oSendBuffer;

                    // A message larger than 81920 bytes is reported through handlePacketLost
                    // instead of being queued.
                    if (l_oSendBuffer.limit() > SocketConsts.alNB_TCP_SERVER_BUFFER_SIZE) {
                        this.handlePacketLost(l_oNBSocketMsgBlock, l_oNBSocketMsgBlock.m_oSocketChannel);
                        logger.error("The packet len:" + l_oSendBuffer.limit() + ".");
                        logger.error("Permition max data packet is " + SocketConsts.alNB_TCP_SERVER_BUFFER_SIZE);
                        continue;
                    }

                    // Free room is counted only from limit to capacity, and an exact fit is also
                    // deferred because of >=. E.g. capacity 1000 and limit 700 leave 300, so a
                    // 300-byte message goes to the delay list. A message also waits there behind an
                    // earlier one for its connection, so the two are sent in order.
                    if (hasDelayMsg(l_oNBSocketMsgBlock.m_oSocketChannel, m_oDelayLinkedList.size())
                            || l_oSendBuffer.limit() >= l_oCacheSendBuffer.capacity() - l_oCacheSendBuffer.limit()) {
                        doDelaySend(l_oNBSocketMsgBlock);
                        continue;
                    }

                    // 开始发送
                    l_oCacheSendBuffer.compact();
                    // The compact above switches to write mode with pending bytes at the front;
                    // put appends the message and flip returns to read mode, so doSelectKey sees
                    // the data and asks for write readiness.
                    l_oCacheSendBuffer.put(l_oSendBuffer);
                    l_oCacheSendBuffer.flip();
                    continue;
                } else {
                    // 找不到对应的Socket或者Socket状态错
                    this.handlePacketLost(l_oNBSocketMsgBlock, l_oNBSocketMsgBlock.m_oSocketChannel);
                    logger.error("Socket status is disconnected! So discard the output message.");
                    continue;
                }
            }
        }
    }

    // 检查Delay的需要执行的事件
    private void checkDelayMsgEvent() {
        // Does its work only when more than 1000 ms have passed since the last run.
        if (System.currentTimeMillis() - this.m_lDelayCheckTime > 1000) {
        	m_lDelayCheckTime=System.currentTimeMillis();
            ListIterator it = m_oDelayLinkedList.listIterator(0);
            while (it.hasNext()) {
                NbSocketMsgBlock l_oNBSocketMsgBlock = (NbSocketMsgBlock) it.next();
                NBCacheSocket l_oCacheSocket = getCacheSocket(l_oNBSocketMsgBlock.m_oSocketChannel);

                // A deferred message is dropped through handlePacketLost when its connection is
                // gone or its m_oExpireMillis has passed; which of the two decides the error
                // logged.
                if (l_oCacheSocket == null || System.currentTimeMillis() > l_oNBSocketMsgBlock.m_oExpireMillis) {
                    this.handlePacketLost(l_oNBSocketMsgBlock, l_oNBSocketMsgBlock.m_oSocketChannel);
                    it.remove();
                    if (l_oCacheSocket == null) {
                        logger.error("Socket status is disconnected! So discard the output message.");
                        continue;
                    }
                    logger.error("Output Message is expired!");
                    continue;
                }

                ByteBuffer l_oCacheSendBuffer = l_oCacheSocket.m_oSendBuffer;
                ByteBuffer l_oSendBuffer = (ByteBuffer) l_oNBSocketMsgBlock.getObj();

                // Stays while it does not fit, or while an earlier message for its connection stays.
                if (hasDelayMsg(l_oNBSocketMsgBlock.m_oSocketChannel, it.previousIndex())
                        || l_oSendBuffer.limit() >= l_oCacheSendBuffer.capacity() - l_oCacheSendBuffer.limit()) {
                    continue;
                }

                // 开始发送
                l_oCacheSendBuffer.compact();
                l_oCacheSendBuffer.put(l_oSendBuffer);
                l_oCacheSendBuffer.flip();
                it.remove();
            }
        }
    }

    // delay列表的前end项中是否有该连接的消息
    private boolean hasDelayMsg(SocketChannel channel, int end) {
        ListIterator it = m_oDelayLinkedList.listIterator(0);
        while (it.nextIndex() < end) {
            if (((NbSocketMsgBlock) it.next()).m_oSocketChannel.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    // 将一个事件存入delay列表
    private void doDelaySend(NbSocketMsgBlock msgBlock) {
        // The delay list is used only from checkMsgEvent and checkDelayMsgEvent, both called from
        // run, and is kept without a lock.
        m_oDelayLinkedList.add(msgBlock);
    }

    // 准备select
    private void doPrepareSelect() {
        ListIterator i = m_oTcpConnectList.listIterator();

        // 重新注册监听通道
        try {
            // Registering a channel already registered with this selector returns its existing key
            // after setting the interest set, so repeating it each pass creates no new keys.
            m_oAcceptKey = m_oServerChannel.register(m_oSelector, SelectionKey.OP_ACCEPT);
        } catch (Exception e) {
        	logger.error(Utils.getStackTraceAsString(e));
        }

        // 重新注册通道
        while (i.hasNext()) {
            NBCacheSocket l_oCacheSocket = (NBCacheSocket) i.next();
            doSelectKey(l_oCacheSocket);
        }
    }

    private void doSelectKey(NBCacheSocket cacheSocket) {
        SocketChannel l_oChannel = cacheSocket.m_oSocketChannel;
        // Pending outgoing bytes, since the send buffer is kept in read mode.
        int l_iDataLen = cacheSocket.m_oSendBuffer.limit() - cacheSocket.m_oSendBuffer.position();
        try {
            // Write interest is set only while data is pending, so the selector does not report a
            // writable socket on every pass.
            if (l_iDataLen > 0) {
                cacheSocket.m_oRecvClientKey = l_oChannel.register(m_oSelector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            } else {
                cacheSocket.m_oRecvClientKey = l_oChannel.register(m_oSelector, SelectionKey.OP_READ);
            }
        } catch (Exception e) {
        	logger.error(Utils.getStackTraceAsString(e));
        }
    }

    
    // 关闭客户端的SocketChannel连接
    private void closeSocket(SocketChannel channel) {
        // Channels already closed are skipped.
        if (channel.isOpen()) {
            try {
                channel.close();
            } catch (IOException e) {
            	logger.error(Utils.getStackTraceAsString(e));
            }
        }
    }

    @Override
    public void run() {
        while (!m_bShutDown) {
        	
            // Interest sets are fixed before checkMsgEvent fills send buffers, so data queued
            // during a pass is written on a following pass.
            doPrepareSelect();
            // 检查消息体事件
            checkMsgEvent();
            // 检查Socket的网络事件
            checkSocketEvent();
            // 检查DELAY
            checkDelayMsgEvent();
        }
    }

    /*
     * 函数体://连接事件
     */
    public void handleConnect(SocketChannel channel) {
    }

    /*
     * 函数体:关闭函数
     */
    public void handleClose(SocketChannel channel) {
    }


}
