/*
 * Wraps a copy of an event together with the socket channel it belongs to and an absolute expiry
 * deadline.
 */
package com.norronix.utility;

import java.nio.channels.SocketChannel;

public class NbSocketMsgBlock extends NorronixEvent {
    public SocketChannel m_oSocketChannel = null;
    public long m_oExpireMillis = 0;

    public NbSocketMsgBlock(NorronixEvent msgBlock, SocketChannel socketChannel)
    {
        // Copies all six fields through msgBlock's getters, so msgBlock itself is not kept; a null
        // msgBlock throws NullPointerException.
        super(msgBlock.getMsgId(), msgBlock.getIfParam(), msgBlock.getIsParam(), msgBlock.getSfParam(), msgBlock.getSsParam(), msgBlock.getObj());
        m_oSocketChannel = socketChannel;

        // Expires 30 seconds after creation
        m_oExpireMillis = System.currentTimeMillis() + 30000;
    }
}
