/*
 * Message ids, the error codes carried by SocketException, and a size limit of 1024*5*16 = 81920
 * bytes, which the server uses as the largest packet it accepts or sends.
 */
package com.norronix.socket;

public interface SocketConsts
{
    // 消息队列定义
    public static final int MSG_TYPE_SEND_DATA = 0;

    /**
     * NbTcpServer acts only on MSG_TYPE_SEND_DATA, not on this id.
     */
    public static final int MSG_TYPE_RESET_CONN = 1;


    // 内部错误定义
    // SOCKET连接出错
    public static final int ERROR_SOCKET_CONNECT = 2;

    // 发送数据错误
    public static final int ERROR_SOCKET_SEND = 3;

    // 接收数据错误
    public static final int ERROR_SOCKET_RECV = 4;

    // 数据包长度过长
    public static final int ERROR_PACKET_ILLEGAL = 5;

    // 数据解包错误
    public static final int ERROR_PACKET_WRAPPER = 6;

    // 用户退出错误
    public static final int ERROR_CLIENT_QUIT = 7;


    // TCP服务器接收缓存的定义
    public static final int alNB_TCP_SERVER_BUFFER_SIZE = 1024 * 5 * 16;
}
