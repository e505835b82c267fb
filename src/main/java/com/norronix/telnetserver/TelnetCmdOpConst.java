package com.norronix.telnetserver;

public interface TelnetCmdOpConst {
public static final byte TCMD_NUL	=  0;
public static final byte TCMD_BEL	=  7;
public static final byte TCMD_BS	=  8;
public static final byte TCMD_HT	=  9;
public static final byte TCMD_LF	= 10;
public static final byte TCMD_VT	= 11;
public static final byte TCMD_FF	= 12;
public static final byte TCMD_CR	= 13;

public static final byte TCMD_SE		= (byte)240;  /* Subnegotiation End */
public static final byte TCMD_NOP		= (byte)241;  /* No Operation */
public static final byte TCMD_DM		= (byte)242;  /* Data Mark */
public static final byte TCMD_BRK	= (byte)243;  /* Break */
public static final byte TCMD_IP		= (byte)244;  /* Interrupt Process */
public static final byte TCMD_AO		= (byte)245;  /* Abort Output */
public static final byte TCMD_AYT	= (byte)246;  /* Are You There */
public static final byte TCMD_EC		= (byte)247;  /* Erase Character */
public static final byte TCMD_EL		= (byte)248;  /* Erase Line */
public static final byte TCMD_GA		= (byte)249;  /* Go Ahead */
public static final byte TCMD_SB		= (byte)250;  /* Subnegotiation */
public static final byte TCMD_WILL	= (byte)251;  /* will */
public static final byte TCMD_WONT	= (byte)252;  /* wont */
public static final byte TCMD_DO		= (byte)253;  /* do */
public static final byte TCMD_DONT	= (byte)254;  /* dont */
public static final byte TCMD_IAC	= (byte)255;  /* interpret as command: */

}
