package com.norronix.telnetserver;

public interface TelnetCmdParaConst {
public static final byte TOPT_BIN	=  0;	 /* Binary Transmission */
public static final byte TOPT_ECHO	=  1;	 /* Echo */
public static final byte TOPT_RECN	=  2;	 /* Reconnection */
public static final byte TOPT_SUPP	=  3;	 /* Suppress Go Ahead */
public static final byte TOPT_APRX	=  4;	 /* Approx Message Size Negotiation */
public static final byte TOPT_STAT	=  5;	 /* Status */
public static final byte TOPT_TIM	=  6;	 /* Timing Mark */
public static final byte TOPT_REM	=  7;	 /* Remote Controlled Trans and Echo */
public static final byte TOPT_OLW	=  8;	 /* Output Line Width */
public static final byte TOPT_OPS	=  9;	 /* Output Page Size */
public static final byte TOPT_OCRD  = 10;	 /* Output Carriage-Return Disposition */
public static final byte TOPT_OHT 	= 11;	 /* Output Horizontal Tabstops */
public static final byte TOPT_OHTD  = 12;	 /* Output Horizontal Tab Disposition */
public static final byte TOPT_OFD   = 13;	 /* Output Formfeed Disposition */
public static final byte TOPT_OVT	= 14;	 /* Output Vertical Tabstops */
public static final byte TOPT_OVTD  = 15;	 /* Output Vertical Tab Disposition */
public static final byte TOPT_OLD 	= 16;	 /* Output Linefeed Disposition */
public static final byte TOPT_EXT 	= 17;	 /* Extended ASCII */
public static final byte TOPT_LOGO 	= 18;	 /* Logout */
public static final byte TOPT_BYTE 	= 19;	 /* Byte Macro */
public static final byte TOPT_DATA 	= 20;	 /* Data Entry Terminal */
public static final byte TOPT_SUP	= 21;	 /* SUPDUP */
public static final byte TOPT_SUPO  = 22;	 /* SUPDUP Output */
public static final byte TOPT_SNDL  = 23;	 /* Send Location */
public static final byte TOPT_TERM 	= 24;	 /* Terminal Type */
public static final byte TOPT_EOR 	= 25;	 /* End of Record */
public static final byte TOPT_TACACS= 26;	 /* TACACS User Identification */
public static final byte TOPT_OM 	= 27;	 /* Output Marking */
public static final byte TOPT_TLN 	= 28;	 /* Terminal Location Number */
public static final byte TOPT_3270  = 29;	 /* Telnet 3270 Regime */
public static final byte TOPT_X3 	= 30;	 /* X.3 PAD */
public static final byte TOPT_NAWS  = 31;	 /* Negotiate About Window Size */
public static final byte TOPT_TS 	= 32;	 /* Terminal Speed */
public static final byte TOPT_RFC 	= 33;	 /* Remote Flow Control */
public static final byte TOPT_LINE  = 34;	 /* Linemode */
public static final byte TOPT_XDL	= 35;	 /* X Display Location */
public static final byte TOPT_ENVIR = 36;	 /* Environment Option */
public static final byte TOPT_AUTH  = 37;	 /* Authentication Option */
public static final byte TOPT_NENVIR= 39;    /* New Enviroment Option */
public static final byte TOPT_EXTOP = (byte)255; /* Extended-Options-List */
}
