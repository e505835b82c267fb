/*
 * Makes blocking request/response calls on top of the asynchronous client. getValue stores the
 * request in a map ordered by a comparator built from the packet class, sends it and waits on the
 * request object. handleRecvPackage matches each incoming packet against pending requests by that
 * comparator, stores a match as the reply and wakes the waiter; other packets go to
 * handleNormiPackage.
 */
package com.norronix.socket;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class RmiNbTCPClientT extends NbTcpClientT
{
	static Logger logger = Logger.getLogger(RmiNbTCPClientT.class);
	
	/*
	*保存获取数值的rmi对象的map
	*/
	private Map m_oRmiMap=null;

	private int 	maxWaitTime = 30;

    private Object mutex = new Object();

	public RmiNbTCPClientT(String remoteHost, int remotePort, Class packetClass,int maxWaitTime) throws SecurityException, NoSuchMethodException
	{
		super(remoteHost,remotePort,packetClass);
		try
		{
			// The packet class needs a public no-argument constructor and must implement
			// Comparator; keys are matched by compare, not equals.
			m_oRmiMap = Collections.synchronizedMap(new TreeMap((Comparator)packetClass.newInstance()));
			this.maxWaitTime = maxWaitTime;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    private void putReq(RmiBasePacket req)
    {
        synchronized (mutex) {
	        req.setExpirtTime(System.currentTimeMillis()/1000+maxWaitTime);
			req.setReqFlag(true);
			m_oRmiMap.put(req, req);
        }
    }

    private void updateRes(RmiBasePacket req,RmiBasePacket res)
    {
        synchronized (mutex) {
            if(m_oRmiMap.containsKey(req)==false)
            {
                return;
            }
            m_oRmiMap.put(req, res);
        }
    }

    private RmiBasePacket getRes(RmiBasePacket req)
    {
        synchronized (mutex) {
            return (RmiBasePacket)m_oRmiMap.get(req);
        }
    }


    private boolean containsKey(RmiBasePacket key)
    {
        synchronized (mutex) {
            return m_oRmiMap.containsKey(key);
        }
    }

    private void removeReq(RmiBasePacket key)
    {
        synchronized (mutex) {
            m_oRmiMap.remove(key);
        }
    }

	public RmiBasePacket getValue(RmiBasePacket req)
	{
		RmiBasePacket ret = this.getRes(req);

		if (ret!=null)
		{
			// A value still flagged as a request is a call pending with an equal key, not its reply.
			return ret.isReqFlag() ? null : ret;
		}

		this.putReq(req);

		try {
			// Sending while holding the request's lock means notifyAll, which needs the same lock,
			// cannot run until wait releases it, so an early reply still wakes this thread.
			synchronized(req){
				sendPacket(req);
				req.wait(maxWaitTime*1000);
				ret=this.getRes(req);
				// A stored value still flagged as a request means no reply came within maxWaitTime
				// seconds, so null is returned.
				if(ret.isReqFlag()==true)
				{
					ret=null;
				}
				removeReq(req);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failed send or an interrupted wait leaves no entry behind, and the interrupt stands.
			removeReq(req);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		return ret;
	}

    @Override
    public final int handleRecvPackage(BasePacket obj)
    {
        RmiBasePacket res = (RmiBasePacket) obj;
		res.setReqFlag(false);
		
		if(containsKey(res))
		{
			// putReq stored the request as its own value, so this yields the object getValue waits
			// on.
			RmiBasePacket req = getRes(res);
			// getValue may have timed out and removed the entry since containsKey.
			if (req == null) {
				return handleNormiPackage(res);
			}
			updateRes(req,res);
			synchronized (req) {
				req.notifyAll();
			}
			logger.debug("handle_recv_package: find macth response packt!");
			return 0;
		}
        return handleNormiPackage(res);
    }


	public int handleNormiPackage(RmiBasePacket obj)
	{
		return 0;
	}
}
