/*
 * Checked exception carrying a SocketConsts error code and a text kept as addInfo, which the
 * server logs instead of the message.
 */
package com.norronix.socket;

public class SocketException extends Exception
{
    private static final long serialVersionUID = 1L;
    private int code; //错误码
    private String addInfo; // 附加信息
    public SocketException(int code, String str)
    {
        super(str);
        this.code = code;
        this.addInfo = str;
    }
    /**
     * The message stays null but addInfo is empty, so getAddInfo does not return null.
     */
    public SocketException(int code){
    	this.code = code;
    	this.addInfo = "";
    }
    public int getCode() {
        return code;
    }
    
    public String getAddInfo()
    {
        return addInfo;
    }
    

}
