/*
 * Builds request frames for a terminal reached through deviceCom, sends them, and reads values out
 * of the replies by tag. Every frame is 02 00 02, a two-byte length, the header 00 05 FF 00 00 01
 * 31, a two-byte body length, tag-length-value blocks from index 14, a closing 03 and an XOR check
 * byte from LRC. A connectDevice call must come first, since every command uses deviceCom. The
 * static isconntent flag serialises commands: each one waits for 0, sets 1 or 3, and clears it
 * once its reply is in. Replies land in the shared jieshou field and are parsed with getTLV or
 * getSpecific.
 */
package cn.zenvavan.pos.sdk.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.pos.sdk.util.BtMenuItem;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import cn.zenvavan.pos.sdk.util.posReceived;
import cn.zenvavan.pos.sdk.util.retDef_getDeviceParams;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds framed commands for the device behind deviceCom and parses its TLV replies. The static
 * isconntent flag lets only one command run at a time across all instances.
 */
public class ConnDevice extends Thread {
	/**
	 * The link that every command uses. It stays null until one of the connectDevice methods runs,
	 * so calling any command before that throws NullPointerException on its first isConnect call.
	 */
	private DeviceCom deviceCom;
	/**
	 * Cached link state. Each command refreshes it from deviceCom.isConnect() before it decides
	 * whether to send, so between calls it only reflects the most recent check.
	 */
	private boolean isConnecion = false;

	/**
	 * Busy flag shared by every instance because it is static. 0 means idle. A command sets 1 or 3
	 * while it owns the link, and cancelCurrentCommand acts only on 1, so commands that mark 3
	 * cannot be cancelled that way.
	 */
	public static int isconntent = 0;

	public ConnDevice() {
	}
	/**
	 * 通过蓝牙连接pos机
	 */
	public boolean connectDevice(String MAC){

		// An open link to the same address, as reported by WeiposImpl.getDeviceAddr(), is reused
		// and true is returned at once. An open link to any other address is closed before a new
		// one is made.
		if(deviceCom != null){
			isConnecion = deviceCom.isConnect();
			if(isConnecion){
				if (WeiposImpl.getDeviceAddr().equals(MAC)) {
					return true;
				}else{
					deviceCom.closeConn();
				}
			}
		}

		// A new link object replaces the old one even when the old link was already down.
		deviceCom = new DeviceComBt(MAC);


		// Any of the three exceptions from createConn is printed and swallowed, so the caller only
		// sees the boolean result.
		try {
			isConnecion = deviceCom.createConn();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A fresh link clears the busy flag, so a command left marked busy on an earlier link does
		// not block the first command on this one.
		if(isConnecion){
			isconntent = 0;
		}

		return isConnecion;

	}
	/**
	 * 功能描述：连接设备
	 * 输入参数：MAC：蓝牙接口的设备MAC地址；context：上下文
	 * 输出参数：无
	 * 返回值  ：是否连接成功
	 */
	public boolean connectDevice(String MAC, Context context){

		// Unlike the one-argument form, an open link is always closed here, even when it already
		// goes to the same address.
		if(deviceCom != null){
			isConnecion = deviceCom.isConnect();
			if(isConnecion){
				deviceCom.closeConn();
			}
		}

		deviceCom = new DeviceComBt(MAC,context);


		try {
			isConnecion = deviceCom.createConn();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(isConnecion){
			isconntent = 0;
		}

		return isConnecion;
	}


	/**
	 * Connects like the other address-based forms but passes list to the link object and returns
	 * nothing. The outcome is left in isConnecion, and a caller can read it with
	 * isDeviceConnected.
	 */
	public void connectDevice(String MAC, posReceived list){

		if(deviceCom != null){
			isConnecion = deviceCom.isConnect();
			if(isConnecion){
				deviceCom.closeConn();
			}
		}

		deviceCom = new DeviceComBt(MAC, list);


		try {
			isConnecion = deviceCom.createConn();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(isConnecion){
			isconntent = 0;
		}
	}



	//实例化串口
	public boolean connectDevice(String Path,int Baud) throws InvalidParameterException, SecurityException, IOException {
		// On this path exceptions from createConn reach the caller, and the busy flag is not
		// reset.
		if(deviceCom != null){
			isConnecion = deviceCom.isConnect();
			if(isConnecion){
				deviceCom.closeConn();

			}
		}

		//设备号，波特率
		deviceCom = new DeviceComSerial(Path, Baud);
		// The value returned comes from isConnect() right after createConn, which replaces
		// createConn's own result.
		isConnecion = deviceCom.createConn();
		isConnecion = deviceCom.isConnect();
		return isConnecion;
	}

	private CHexConver cHexConver = new CHexConver();
	/**
	 * Holds the most recent raw reply. Every command overwrites it, so a method that sends another
	 * command after reading a reply must first copy the reference into a local, as getTrackICText
	 * does with jieshou1.
	 */
	private byte[] jieshou = new byte[5000];
	/**
	 * Splits a reply into TlvTag items. Commands store the result in tlv.
	 */
	private GetTLV getTLV = new GetTLV();
	/**
	 * The last parsed reply. Methods that catch a getTLV failure go on looping over whatever list
	 * an earlier command stored here.
	 */
	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	private List<BtMenuItem> getlist;
	/**
	 * These match the selectors 0 and 1 that toMicroTLV accepts for the parameter table and the
	 * key table.
	 */
	private final short TAG_VALUE_ISSUE_ICPUBLICKEY = 0x00;
	private final short TAG_VALUE_ISSUE_ICPARAMS = 0x01;
	/**
	 * pwd holds the PIN result from the getCipherText call made inside getTrackICText, and
	 * getITrackTextAck copies it into the CardPWD entry. mount holds the amount as digits only,
	 * and mount1 holds the same amount with a decimal point, which is shown as the PIN prompt.
	 */
	private String pwd = null, mount = null;
	/**
	 * Scratch string for the typed amount while getTrackICText strips its leading zeros.
	 */
	private String newStr = null;
	String mount1 = null;

	private String[] strs;

	/**
	 * These numbers are 0x11 and 0x50 to 0x54, the same values that the card read and the AID,
	 * key, EMV start, online and stop requests put in their bianhao block.
	 */
	final int COMMAND_GET_TRACK = 17;
	final int COMMAND_UPDATE_IC_PARAMS = 80;
	final int COMMAND_UPDATE_IC_KEY = 81;
	final int COMMAND_EMV_START = 82;
	final int COMMAND_EMV_ONLINE = 83;
	final int COMMAND_EMV_END = 84;

	/**
	 * 查询设备参数：商户号、终端号、序列号、版本等
	 */
	public  retDef_getDeviceParams getDeviceParams() {

		// Returns null only when the link is down. Every later failure returns a result object
		// with no fields set.
		isConnecion = deviceCom.isConnect();

		if (isConnecion) {

			retDef_getDeviceParams ret = new retDef_getDeviceParams();

			try {

				// A fixed 26-byte request. DataLength is 0x13 = 19 at index 4 and the body length
				// is 0x0A. Two blocks, 00 00 00 01 FF and 00 01 00 01 01, fill 14..23, 03 is at
				// 24, and index 25 holds 0x2F, the XOR of the 25 bytes before it.
				byte[] bytes = new byte[0x1a];
				bytes[0] = (byte)0x02;
				bytes[2] = (byte)0x02;
				bytes[4] = (byte)0x13;
				bytes[6] = (byte)0x05;
				bytes[7] = (byte)0xFF;
				bytes[10]= (byte)0x01;
				bytes[11] =(byte)0x31;
				bytes[13] =(byte)0x0A;
				bytes[17] =(byte)0x01;
				bytes[18] =(byte)0xFF;
				bytes[20] =(byte)0x01;
				bytes[22] =(byte)0x01;
				bytes[23] =(byte)0x01;
				bytes[24] =(byte)0x03;
				bytes[25] =(byte)0x2F;

				Log.e("下行INFO", CHexConver.bytesToHexString(bytes));
				// This command does not wait for isconntent to reach 0. It marks the link with 3
				// only after the send returns.
				int a = deviceCom.SendData(bytes);
				isconntent = 3;
				if (a >= 0) {
					jieshou = deviceCom.ReceiveData_StopFlg();
					Log.e("上行INFO",CHexConver.bytesToHexString(jieshou));
				} else {
					return ret;
				}

				// Only a non-null reply clears the flag before it is parsed.
				if (jieshou != null) {
					isconntent = 0;
					tlv = getTLV.getTLV(jieshou);
					// Each tag is scanned at every byte offset for a two-byte pair, so a two-byte
					// tag matches at offset 0. Values from the BF tags go through byte2HexStr, and
					// values from the FF tags go through bytesToHexString.
					for(TlvTag t:tlv){
						byte[] tag = t.getTag();
						for(int j = 0; j < tag.length;j++){
							if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x05){
								ret.setMerchantCode(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x06){
								ret.setTerminalID(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x07){
								ret.setTerminalSerialNumber(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x0D){
								ret.setKeyUpdateTime(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x0E){
								ret.setTerminalTime(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x13){
								ret.setMerchantName(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x1C){
								ret.setTerminalFirmwareVer(CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xff && tag[j+1] == (byte) 0x10){
								ret.setTerminalAIDVer(CHexConver.bytesToHexString(t.getValue()));
								Log.e("INFO", CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xff && tag[j+1] == (byte) 0x11){
								ret.setTerminalCAPKVer(CHexConver.bytesToHexString(t.getValue()));
								Log.e("INFO", CHexConver.byte2HexStr(t.getValue()));
							}else if(tag[j] == (byte) 0xff && tag[j+1] == (byte) 0x12){
								ret.setRN1(CHexConver.bytesToHexString(t.getValue()));
								Log.e("INFO", CHexConver.bytesToHexString(t.getValue()));
							}
						}
					}
					return ret;
				} else {
					return ret;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return ret;
			}

		}else {
			Log.e("请先连接", "蓝牙未连接");
			return null;
		}

	}

	public String getDeviceParamsTerminalID() {

		// Sends the same fixed request as getDeviceParams and returns only the BF06 value as hex.
		// It returns null when the link is down, the send fails, no reply comes, parsing throws,
		// or the reply has no BF06 tag.
		isConnecion = deviceCom.isConnect();

		if (isConnecion) {

			retDef_getDeviceParams ret = new retDef_getDeviceParams();

			try {

				byte[] bytes = new byte[0x1a];
				bytes[0] = (byte)0x02;
				bytes[2] = (byte)0x02;
				bytes[4] = (byte)0x13;
				bytes[6] = (byte)0x05;
				bytes[7] = (byte)0xFF;
				bytes[10]= (byte)0x01;
				bytes[11] =(byte)0x31;
				bytes[13] =(byte)0x0A;
				bytes[17] =(byte)0x01;
				bytes[18] =(byte)0xFF;
				bytes[20] =(byte)0x01;
				bytes[22] =(byte)0x01;
				bytes[23] =(byte)0x01;
				bytes[24] =(byte)0x03;
				bytes[25] =(byte)0x2F;

				Log.e("下行INFO", CHexConver.bytesToHexString(bytes));
				int a = deviceCom.SendData(bytes);
				isconntent = 3;
				if (a >= 0) {
					jieshou = deviceCom.ReceiveData_StopFlg();
					Log.e("上行INFO",CHexConver.bytesToHexString(jieshou));
				} else {
					return null;
				}

				if (jieshou != null) {
					isconntent = 0;
					tlv = getTLV.getTLV(jieshou);
					// The first tag that contains the pair BF 06 ends the search. Later tags are
					// not examined.
					for(TlvTag t:tlv){
						byte[] tag = t.getTag();
						for(int j = 0; j < tag.length;j++){
							if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x06){
								return CHexConver.byte2HexStr(t.getValue());
							}
						}
					}
				} else {
					return null;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}else {
			Log.e("请先连接", "蓝牙未连接");
		}

		return null;
	}


	/*
	    isConnect 蓝牙链接中
	   */
	public boolean isDeviceConnected() {
		// Asks deviceCom on every call, and also refreshes the cached isConnecion that other
		// methods read.
		isConnecion = deviceCom.isConnect();
		return isConnecion;
	}


	/**
	 * 功能描述：断开设备
	 * 输入参数：无
	 * 输出参数：无
	 * 返回值：	  是否断开成功
	 */

	public boolean disconnectDevice() {
		// Clearing isconntent here means a command that was left marked busy no longer blocks
		// later commands after a reconnect.
		deviceCom.closeConn();
		isConnecion = false;
		isconntent = 0;
		// True when deviceCom reports no link after closeConn, false when it still reports one.
		return deviceCom.isConnect() == true ? false :true;
	}
	/**
	 * 功能描述：断开操作，仅在byuse为真时断开
	 * 返回值  ：当前连接状态
	 */
	public boolean disconnectDevice(Context context, BroadcastReceiver mReceiver, boolean byuse) {
		// The link is closed only when byuse is true. Otherwise nothing is closed, and the cached
		// isConnecion is returned as it was, without asking deviceCom.
		if(byuse){
			deviceCom.closeConn();
			isConnecion = false;
		}
		return isConnecion;
	}

	/**
	 * 功能描述：断开操作，仅在ByUser为真时断开
	 * 返回值  ：当前连接状态
	 */
	public boolean disconnectDevice(boolean ByUser) {
		// Closes only when ByUser is true. Unlike disconnectDevice(), it leaves isconntent
		// unchanged, so a command still marked busy keeps blocking others.
		if(ByUser){
			deviceCom.closeConn();
			isConnecion = false;
		}
		return isConnecion;
	}


	/**
	 * 主动获取连接状态
	 */
	public int getConnectState() throws Exception {
		// Passes deviceCom.getState() through unchanged, and any exception it throws reaches the
		// caller.
		return deviceCom.getState();
	}

	/**
	 * Each byte is shifted in from the right, most significant first. For {0x01, 0x2C} the result
	 * is 300. For arrays longer than four bytes only the last four survive, and an empty array
	 * gives 0.
	 */
	public int ByteToInt1(byte[] b) {
		int ii = 0x00;
		// 按大端序把各字节拼成int
		for (int i = 0; i < b.length; i++) {
			ii = ii << 8;
			ii = ii | (b[i] & 0xff);
		}
		return ii;
	}

	/**
	 * 功能描述：将PIN，MAC，DES，TRK密钥数据下载进PED内存中
	 * 输入参数：PINKey：PIN密钥密文；MACKey：MAC密钥密文；DESKey：DES密钥密文；TRKKey：TRK密钥密文；MKIndex：密钥索引
	 * 输出参数：无
	 * 返回值  ：发送结果
	 */
	public int updateCipherText(byte[] PINKey, byte[] MACKey, byte[] DESKey, byte[] TRKKey, int MKIndex){
		// Returns the SendData count, or 0 when the link is down. The reply is read but its
		// content is not checked, so a positive result only says that the frame went out.
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			// Waits for other commands, then marks the link with 3, which cancelCurrentCommand
			// does not act on.
			while(isconntent!=0){
				SystemClock.sleep(200);
			}
			isconntent = 3;
			// BodyLength starts at 15 for the key type, key number and key index blocks, 5 bytes
			// each. Each present key adds its length plus a 4-byte tag and length. With four
			// 16-byte keys it is 15 + 4 × 20 = 95, DataLength is 5 + 95 + 4 = 104, and the 0x03
			// goes at index 109.
			int HeadLength = 5;
			int BodyLength = 15;
			int DataLength;
			int Lengths;
			if (PINKey != null) {
				BodyLength += PINKey.length+4;
			}
			if (MACKey != null) {
				BodyLength += MACKey.length+4;
			}
			if (DESKey != null) {
				BodyLength += DESKey.length+4;
			}
			if (TRKKey != null) {
				BodyLength += TRKKey.length+4;
			}
			DataLength = HeadLength + BodyLength + 4;
			Lengths = DataLength + 5;
			byte[] bytss = new byte[Lengths+1];



			bytss[0] = (byte) 0x02;  			// STX 包头
			bytss[1] = (byte) 0x00; 			// LDataLength 数据体长度
			bytss[2] = (byte) 0x02; 			// 请求
			// The length is written only when it fits in one byte, so this frame relies on
			// DataLength staying at or below 255.
			if(DataLength<=0xFF){
				bytss[3] = (byte) 0x00;
				bytss[4] = (byte) DataLength; 	// 包头+包体+TLV总长度
			}

			bytss[5] = (byte) 0x00; 			// Tag
			bytss[6] = (byte) 0x05; 			// 装载密钥到主密钥索引
			bytss[7] = (byte) 0xff;
			bytss[8] = (byte) 0x00; 			// LenData 数据包体长度
			bytss[9] = (byte) 0x00;
			bytss[10] = (byte) 0x01; 			// 各个部分数据项的总和
			bytss[11] = (byte) 0x31; 			// FormatID 数据包体
			if(BodyLength<=0xFF&&BodyLength>0){
				bytss[12] = (byte) 0x00;
				bytss[13] = (byte) BodyLength;
			}

			byte[] ByPINKey = null;

			// Each key block is BF, a second tag byte per key (08 PIN, 09 MAC, 0A DES, 0B TRK), a
			// two-byte length and then the key bytes.
			if (PINKey!=null) {

				ByPINKey = new byte[PINKey.length+4];



				ByPINKey[0] = (byte) 0xBF;								//TAG
				ByPINKey[1] = (byte) 0x08;
				if(PINKey.length<=0xFF&&PINKey.length>0){
					ByPINKey[2] = (byte) 0x00;							//Length
					ByPINKey[3] = (byte) (PINKey.length);
				}
				for(int i=0;i<PINKey.length;i++){
					ByPINKey[i+4] = PINKey[i];
				}
			}

			byte[] ByMACKey = null;

			if (MACKey!=null) {
				ByMACKey = new byte[MACKey.length+4];

				ByMACKey[0] = (byte) 0xBF;								//TAG
				ByMACKey[1] = (byte) 0x09;
				if(MACKey.length<=0xFF&&MACKey.length>0){
					ByMACKey[2] = (byte) 0x00;							//Length
					ByMACKey[3] = (byte) (MACKey.length);
				}
				for(int i=0;i<MACKey.length;i++){
					ByMACKey[i+4] = MACKey[i];
				}
			}
			byte[] ByDESKey = null;

			if (DESKey!=null) {

				ByDESKey = new byte[DESKey.length+4];

				ByDESKey[0] = (byte) 0xBF;								//TAG
				ByDESKey[1] = (byte) 0x0A;
				if(DESKey.length<=0xFF&&DESKey.length>0){
					ByDESKey[2] = (byte) 0x00;							//Length
					ByDESKey[3] = (byte) (DESKey.length);
				}
				for(int i=0;i<DESKey.length;i++){
					ByDESKey[i+4] = DESKey[i];
				}
			}
			byte[] ByTRKKey = null;

			if (TRKKey!=null) {

				ByTRKKey = new byte[TRKKey.length+4];

				ByTRKKey[0] = (byte) 0xBF;								//TAG
				ByTRKKey[1] = (byte) 0x0B;
				if(TRKKey.length<=0xFF&&TRKKey.length>0){
					ByTRKKey[2] = (byte) 0x00;							//Length
					ByTRKKey[3] = (byte) (TRKKey.length);
				}
				for(int i=0;i<TRKKey.length;i++){
					ByTRKKey[i+4] = TRKKey[i];
				}
			}
			// The index is cast to a byte, so only values 0..255 arrive unchanged.
			byte[] ByMKIndex = new byte[5];
			ByMKIndex[0] = (byte) 0xBF;									//TAG
			ByMKIndex[1] = (byte) 0x0C;
			ByMKIndex[2] = (byte) 0x00;									//Length
			ByMKIndex[3] = (byte) 0x01;
			ByMKIndex[4] = (byte) MKIndex;

			//密钥类型
			byte[] bytesKeyType = new byte[5];
			// The key type and key number blocks have the same shape as the leixing and bianhao
			// blocks of the other requests: tag 00 00 with value FF, then tag 00 01 with a
			// one-byte value, here 0x02.
			bytesKeyType[0] = (byte) 0x00;									//TAG
			bytesKeyType[1] = (byte) 0x00;
			bytesKeyType[2] = (byte) 0x00;									//Length
			bytesKeyType[3] = (byte) 0x01;
			bytesKeyType[4] = (byte) 0xFF;

			//密钥编号
			byte[] bytesKeyNo = new byte[5];
			bytesKeyNo[0] = (byte) 0x00;									//TAG
			bytesKeyNo[1] = (byte) 0x01;
			bytesKeyNo[2] = (byte) 0x00;									//Length
			bytesKeyNo[3] = (byte) 0x01;
			bytesKeyNo[4] = (byte) 0x02;

			// Blocks are packed from index 14 in the order key type, key number, PIN, MAC, DES,
			// TRK, index. All four key arrays must be non-null, because each one is copied without
			// a check. In the four-key example the index block lands at 104..108, right before the
			// 0x03 at 109.
			System.arraycopy(bytesKeyType, 0, bytss, 14, bytesKeyType.length);
			System.arraycopy(bytesKeyNo, 0, bytss, 14+bytesKeyType.length, bytesKeyNo.length);

			System.arraycopy(ByPINKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length, ByPINKey.length);
			System.arraycopy(ByMACKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length, ByMACKey.length);
			System.arraycopy(ByDESKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length, ByDESKey.length);
			System.arraycopy(ByTRKKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length+ByDESKey.length, ByTRKKey.length);
			System.arraycopy(ByMKIndex, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length+ByDESKey.length+ByTRKKey.length, ByMKIndex.length);




			// The 0x03 is written before LRC runs so that the check byte covers it. The check byte
			// then goes one slot further, at Lengths + 1.
			bytss[Lengths] = (byte) 0x03;
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss);
			Log.e("下行INFO",CHexConver.bytesToHexString(byteDatas));

			// The link is released only when the send count is positive and a reply came back.
			int i = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			Log.e("上行INFO",CHexConver.bytesToHexString(jieshou));
			if(i>0&&jieshou!=null){
				isconntent = 0;
				for(int j = 0;j < jieshou.length; j++){
				}
				return i;

			}else{
				return i;
			}
		}else{
			return 0;
		}
	}


	/**
	 * 功能描述：将PIN，MAC，DES，TRK密钥数据下载进PED内存中
	 * 输入参数：PINKey：PIN密钥密文；MACKey：MAC密钥密文；DESKey：DES密钥密文；TRKKey：TRK密钥密文；MKIndex：密钥索引
	 * 输出参数：无
	 * 返回值  ：是否下载成功
	 */
	public boolean updateCipherTextDerive(byte[] PINKey, byte[] MACKey, byte[] DESKey, byte[] TRKKey, int MKIndex){
		// Builds and sends the same frame as updateCipherText, with the same block order and the
		// same non-null requirement on all four keys. Only the result differs: it comes from the
		// reply's status instead of the send count.
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent!=0){
			SystemClock.sleep(200);
			}
			isconntent = 3;
			int HeadLength = 5;
			// Same sizing as updateCipherText: 15 bytes of fixed blocks, plus each present key's
			// length and 4.
			int BodyLength = 15;
			int DataLength;
			int Lengths;
			if (PINKey != null) {
				BodyLength += PINKey.length+4;
			}
			if (MACKey != null) {
				BodyLength += MACKey.length+4;
			}
			if (DESKey != null) {
				BodyLength += DESKey.length+4;
			}
			if (TRKKey != null) {
				BodyLength += TRKKey.length+4;
			}
			DataLength = HeadLength + BodyLength + 4;
			Lengths = DataLength + 5;
			byte[] bytss = new byte[Lengths+1];



			bytss[0] = (byte) 0x02;  			// STX 包头
			bytss[1] = (byte) 0x00; 			// LDataLength 数据体长度
			bytss[2] = (byte) 0x02; 			// 请求
			if(DataLength<=0xFF){
				bytss[3] = (byte) 0x00;
				bytss[4] = (byte) DataLength; 	// 包头+包体+TLV总长度
			}

			bytss[5] = (byte) 0x00; 			// Tag
			bytss[6] = (byte) 0x05; 			// 装载密钥到主密钥索引
			bytss[7] = (byte) 0xff;
			bytss[8] = (byte) 0x00; 			// LenData 数据包体长度
			bytss[9] = (byte) 0x00;
			bytss[10] = (byte) 0x01; 			// 各个部分数据项的总和
			bytss[11] = (byte) 0x31; 			// FormatID 数据包体
			if(BodyLength<=0xFF&&BodyLength>0){
				bytss[12] = (byte) 0x00;
				bytss[13] = (byte) BodyLength;
			}

			byte[] cJiahuo = new byte[BodyLength];

			byte[] ByPINKey = null;

			if (PINKey!=null) {

				ByPINKey = new byte[PINKey.length+4];



				ByPINKey[0] = (byte) 0xBF;								//TAG
				ByPINKey[1] = (byte) 0x08;
				if(PINKey.length<=0xFF&&PINKey.length>0){
					ByPINKey[2] = (byte) 0x00;							//Length
					ByPINKey[3] = (byte) (PINKey.length);
				}
				for(int i=0;i<PINKey.length;i++){
					ByPINKey[i+4] = PINKey[i];
				}
			}

			byte[] ByMACKey = null;

			if (MACKey!=null) {
				ByMACKey = new byte[MACKey.length+4];

				ByMACKey[0] = (byte) 0xBF;								//TAG
				ByMACKey[1] = (byte) 0x09;
				if(MACKey.length<=0xFF&&MACKey.length>0){
					ByMACKey[2] = (byte) 0x00;							//Length
					ByMACKey[3] = (byte) (MACKey.length);
				}
				for(int i=0;i<MACKey.length;i++){
					ByMACKey[i+4] = MACKey[i];
				}
			}
			byte[] ByDESKey = null;

			if (DESKey!=null) {

				ByDESKey = new byte[DESKey.length+4];

				ByDESKey[0] = (byte) 0xBF;								//TAG
				ByDESKey[1] = (byte) 0x0A;
				if(DESKey.length<=0xFF&&DESKey.length>0){
					ByDESKey[2] = (byte) 0x00;							//Length
					ByDESKey[3] = (byte) (DESKey.length);
				}
				for(int i=0;i<DESKey.length;i++){
					ByDESKey[i+4] = DESKey[i];
				}
			}
			byte[] ByTRKKey = null;

			if (TRKKey!=null) {

				ByTRKKey = new byte[TRKKey.length+4];

				ByTRKKey[0] = (byte) 0xBF;								//TAG
				ByTRKKey[1] = (byte) 0x0B;
				if(TRKKey.length<=0xFF&&TRKKey.length>0){
					ByTRKKey[2] = (byte) 0x00;							//Length
					ByTRKKey[3] = (byte) (TRKKey.length);
				}
				for(int i=0;i<TRKKey.length;i++){
					ByTRKKey[i+4] = TRKKey[i];
				}
			}
			byte[] ByMKIndex = new byte[5];
			ByMKIndex[0] = (byte) 0xBF;									//TAG
			ByMKIndex[1] = (byte) 0x0C;
			ByMKIndex[2] = (byte) 0x00;									//Length
			ByMKIndex[3] = (byte) 0x01;
			ByMKIndex[4] = (byte) MKIndex;


			//密钥类型
			byte[] bytesKeyType = new byte[5];
			bytesKeyType[0] = (byte) 0x00;									//TAG
			bytesKeyType[1] = (byte) 0x00;
			bytesKeyType[2] = (byte) 0x00;									//Length
			bytesKeyType[3] = (byte) 0x01;
			bytesKeyType[4] = (byte) 0xFF;

			//密钥编号
			byte[] bytesKeyNo = new byte[5];
			bytesKeyNo[0] = (byte) 0x00;									//TAG
			bytesKeyNo[1] = (byte) 0x01;
			bytesKeyNo[2] = (byte) 0x00;									//Length
			bytesKeyNo[3] = (byte) 0x01;
			bytesKeyNo[4] = (byte) 0x02;

			System.arraycopy(bytesKeyType, 0, bytss, 14, bytesKeyType.length);
			System.arraycopy(bytesKeyNo, 0, bytss, 14+bytesKeyType.length, bytesKeyNo.length);

			System.arraycopy(ByPINKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length, ByPINKey.length);
			System.arraycopy(ByMACKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length, ByMACKey.length);
			System.arraycopy(ByDESKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length, ByDESKey.length);
			System.arraycopy(ByTRKKey, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length+ByDESKey.length, ByTRKKey.length);
			System.arraycopy(ByMKIndex, 0, bytss, 14+bytesKeyType.length+bytesKeyNo.length+ByPINKey.length+ByMACKey.length+ByDESKey.length+ByTRKKey.length, ByMKIndex.length);




			bytss[Lengths] = (byte) 0x03;
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss);
			Log.e("下行INFO",CHexConver.bytesToHexString(byteDatas));

			int i = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			Log.e("上行INFO",CHexConver.bytesToHexString(jieshou));
			// A getTLV failure returns false. The flag is already back at 0 at that point.
			if(i>0&&jieshou!=null){
				isconntent = 0;
				try {
					tlv = getTLV.getTLV(jieshou);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// 查找结果项 0x0002，"3030" 表示成功；未找到时视为成功
				for(TlvTag t:tlv){
					byte[] tag = t.getTag();
					if(tag!=null&&tag.length>=2&&tag[0]==(byte)0x00&&tag[1]==(byte)0x02){
						return CHexConver.bytesToHexString(t.getValue()).equals("3030");
					}
				}
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}


	/**
	 * 更新终端参数
	 * @param TerminalTime 终端时间
	 * @param MerchantCode 商户号
	 * @param TerminalID   终端号
	 * @param MerchantName 商户名称
	 * @return 发送成功且收到应答返回true
	 */
	public boolean updateDeviceParams(byte[] TerminalTime, byte[] MerchantCode, byte[] TerminalID, byte[] MerchantName) {
		// Returns true when the frame was sent and any reply came back. The reply's content is not
		// examined.
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			//等待之前的命令执行完毕
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 3 while the parameters are written, so cancelCurrentCommand does not interrupt
			// this request.
			isconntent = 3;
			// The base of 10 is for leixing and bianhao. With TerminalTime present, BodyLength is
			// reset to its length + 14, which equals 10 + length + 4. For a 7-byte time, a 15-byte
			// merchant code, an 8-byte ID and a 20-byte name it reaches 21, 40, 52 and then 76.
			int BodyLength = 10;
			if (TerminalTime != null) {
				BodyLength = TerminalTime.length + 14;
			}
			if (MerchantCode != null) {
				BodyLength = MerchantCode.length + BodyLength + 4;
			}
			if (TerminalID != null) {
				BodyLength = TerminalID.length + BodyLength + 4;
			}
			if (MerchantName != null) {
				BodyLength = MerchantName.length + BodyLength + 4;
			}
			int HeadLength = 5;
			// In the example, DataLength is 76 + 9 = 85, Lengths is 90, and bytss has 91 slots,
			// the last one for the 0x03.
			int DataLength = BodyLength + 2 + HeadLength + 2;
			int Lengths = DataLength + 5;
			byte[] bytss = new byte[Lengths + 1];
			// head
			bytss[0] = 0x02;
			bytss[1] = 0x00;
			bytss[2] = 0x02;
			if(DataLength<=0xFF){
				bytss[3] = 0x00;
				bytss[4] = (byte) DataLength;
			}

			// tlv-head
			bytss[5] = 0x00;
			bytss[6] = 0x05;
			bytss[7] = (byte) 0xFF;
			bytss[8] = 0x00;
			bytss[9] = 0x00;
			bytss[10] = 0x01;
			bytss[11] = 0x31;

			if(BodyLength<=0xFF&&BodyLength>0){
				bytss[12] = 0x00;
				bytss[13] = (byte) BodyLength;
			}
			// 终端时间 tag=0xBF0E
			byte[] ByTerminalTime = null;
			int i;
			if (TerminalTime != null) {
				ByTerminalTime = new byte[TerminalTime.length + 4];
				ByTerminalTime[0] = (byte) 0xBF;
				ByTerminalTime[1] = 0x0E;
				if(TerminalTime.length<=0xFF&&TerminalTime.length>0){
					ByTerminalTime[2] = 0x00;
					ByTerminalTime[3] = (byte) TerminalTime.length;
				}
				for (i = 0; i < TerminalTime.length; i++) {
					ByTerminalTime[i + 4] = TerminalTime[i];
				}
			}
			// 商户号 tag=0xBF05
			byte[] ByMerchantCode = null;
			if (TerminalTime != null) {
				ByMerchantCode = new byte[MerchantCode.length + 4];
				ByMerchantCode[0] = (byte) 0xBF;
				ByMerchantCode[1] = 0x05;
				if(ByMerchantCode.length<=0xFF&&MerchantCode.length>0){
					ByTerminalTime[2] = 0x00;
					ByMerchantCode[3] = (byte) MerchantCode.length;
				}
				for (i = 0; i < MerchantCode.length; i++) {
					ByMerchantCode[i + 4] = MerchantCode[i];
				}
			}
			// 终端号 tag=0xBF06
			byte[] ByTerminalID = null;
			if (TerminalTime != null) {
				ByTerminalID = new byte[TerminalID.length + 4];
				ByTerminalID[0] = (byte) 0xBF;
				ByTerminalID[1] = 0x06;
				if(TerminalID.length<=0xFF&&TerminalID.length>0){
					ByTerminalID[2] = 0x00;
					ByTerminalID[3] = (byte) TerminalID.length;
				}
				for (i = 0; i < TerminalID.length; i++) {
					ByTerminalID[i + 4] = TerminalID[i];
				}
			}
			// 商户名称 tag=0xBF13
			byte[] ByMerchantName = null;
			if (MerchantName != null) {
				ByMerchantName = new byte[MerchantName.length + 4];
				ByMerchantName[0] = (byte) 0xBF;
				ByMerchantName[1] = 0x13;
				if(MerchantName.length<=0xFF&&MerchantName.length>0){
					ByMerchantName[2] = 0x00;
					ByMerchantName[3] = (byte) MerchantName.length;
				}
				for (i = 0; i < MerchantName.length; i++) {
					ByMerchantName[i + 4] = MerchantName[i];
				}
			}

			//预留
			byte[] leixing = new byte[5];
			// leixing and bianhao open every body: tag 00 00 with value FF, then tag 00 01 with a
			// one-byte value. The header bytes are the same for every request, and bianhao's value
			// differs per method: 0x03 here, 0x10 PIN, 0x11 card read, 0x13 message, 0x14 secure
			// data, 0x16 print, 0x17 input, 0x18 amount, 0x1B menu, 0x20 card number.
			leixing[3] = (byte) 0x01;
			leixing[4] = (byte) 0xFF;
			//操作请求过程跟踪ID
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x03;
			//报文体组包处理
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			// Blocks follow in a fixed order: time, merchant code, terminal ID, name. All four
			// must be present, because each one is copied without a check. In the example the name
			// block ends at 89, next to the 0x03 at 90.
			System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
			System.arraycopy(ByTerminalTime, 0, bytss, leixing.length + 14 + bianhao.length, ByTerminalTime.length);
			System.arraycopy(ByMerchantCode, 0, bytss, leixing.length + 14 + bianhao.length + ByTerminalTime.length,
					ByMerchantCode.length);
			System.arraycopy(ByTerminalID, 0, bytss,
					leixing.length + 14 + bianhao.length + ByTerminalTime.length + ByMerchantCode.length,
					ByTerminalID.length);
			System.arraycopy(ByMerchantName, 0, bytss,
					leixing.length + 14 + bianhao.length + ByTerminalTime.length + ByMerchantCode.length
					+ ByTerminalID.length, ByMerchantName.length);
			bytss[Lengths] = 0x03; // 结束
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC,放到byteDatas末位
			Log.e("", CHexConver.bytesToHexString(byteDatas));
			// The frame is logged in full before it is sent.
			int c = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			Log.e("", CHexConver.bytesToHexString(jieshou));
			if (c > 0 && jieshou != null) {
				isconntent = 0;
				for (i = 0; i < jieshou.length; i++) {}
				return true;
			}
		}
		return false;
	}

	/**
	 * 输入密码，获取密文
	 * @param Timeout 超时时间，如果为0不指定超时时间
	 * @param Tip     提示信息
	 * @return 密文的十六进制字符串，失败返回null
	 * @throws Exception
	 */
	public String getCipherText(int Timeout, byte[] Tip) throws Exception {
		// Returns the hex of the BF04 value. It returns null when the link is down, the send
		// fails, no reply comes, a 00 02 status other than "00" comes first, or neither tag is in
		// the reply.
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			//等待之前的命令执行完毕
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks the link with 1, so cancelCurrentCommand can send its cancel frame while this
			// call waits for PIN entry.
			isconntent = 1;
			// For Timeout 20 and a 6-byte Tip, BodyLength is 10 + 5 + 10 = 25, DataLength is 34,
			// and the 0x03 sits at index 39.
			int BodyLength = 10;
			if (Timeout != 0) {
				BodyLength = BodyLength
						+ (4 + 1);
			}
			if (Tip != null) {
				BodyLength = BodyLength + Tip.length + 4;
			}
			int HeadLength = 5;
			int DataLength = BodyLength + 2 + HeadLength + 2;
			int Lengths = DataLength + 5;
			byte[] bytss = new byte[Lengths + 1];
			// head
			bytss[0] = 0x02;
			bytss[1] = 0x00;
			bytss[2] = 0x02;
			if(DataLength<=0xFF){
				bytss[3] = 0x00;
				bytss[4] = (byte) DataLength;
			}

			// tlv-head
			bytss[5] = 0x00;
			bytss[6] = 0x05;
			bytss[7] = (byte) 0xFF;
			bytss[8] = 0x00;
			bytss[9] = 0x00;
			bytss[10] = 0x01;
			bytss[11] = 0x31;

			if(BodyLength<=0xFF&&BodyLength>0){
				bytss[12] = 0x00;
				bytss[13] = (byte) BodyLength;
			}
			// 超时时间tag＝0x0004
			byte[] ByTimeout = null;
			if (Timeout != 0) {
				ByTimeout = new byte[5];
				ByTimeout[0] = 0x00;
				ByTimeout[1] = 0x04;
				if(Timeout<=0xFF&&Timeout>0){
					ByTimeout[2] = 0x00;
					ByTimeout[3] = 0x01;
				}
				if(Timeout<=0xFF&&Timeout>0){
					ByTimeout[4] = (byte) Timeout;
				}else{
					ByTimeout[4] = (byte) 0xFF;
				}
			}
			// 提示信息tag＝0x0005
			byte[] ByTip = null;
			if (Tip != null) {
				ByTip = new byte[Tip.length + 4];
				ByTip[0] = 0x00;
				ByTip[1] = 0x05;

				if(Tip.length<=0xFF&&Tip.length>0){
					ByTip[2] = 0x00;
					ByTip[3] = (byte) Tip.length;
				}

				for (int i = 0; i < Tip.length; i++) {
					ByTip[i + 4] = Tip[i];
				}
			}

			//预留
			byte[] leixing = new byte[5];
			leixing[3] = (byte) 0x01;
			leixing[4] = (byte) 0xFF;
			//操作请求过程跟踪ID
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x10;
			//报文体组包处理
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
			// copyPresent skips the timeout block when Timeout is 0 and the tip block when Tip is
			// null, which matches the sizing above.
			copyPresent(bytss, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
			bytss[Lengths] = 0x03; // 结束
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC,放到byteDatas末位
			Log.e("获取密码下行INFO", CHexConver.bytesToHexString(byteDatas));
			int c = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			// The flag is released as soon as the read returns, even for a null reply. This lets
			// the caller in getTrackICText go on to its next command on the same thread.
			isconntent = 0;
			if (c > 0 && jieshou != null) {
				tlv = getTLV.getTLV(jieshou);
				for (TlvTag t : tlv) {
					byte[] tag = t.getTag();
					// 0x0002 为结果码，0xBF04 为密文
					if (tag[0] == 0x00 && tag[1] == 0x02) {
						if (!CHexConver.byte2HexStr(t.getValue()).equals("00")) {
							return null;
						}
					} else if (tag[0] == (byte) 0xBF && tag[1] == 0x04) {
						return CHexConver.bytesToHexString(t.getValue());
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取磁道或IC卡信息处理过程
	 * @param cardType    刷卡类型，预留
	 * @param amount      交易金额，inputByUser为false时使用
	 * @param inputByUser 是否由用户在终端上输入金额
	 * @param Timeout     超时时间，如果为0不指定超时时间
	 * @param Tip         提示信息
	 * @param respondTime 预留
	 * @return 卡信息，失败返回null
	 */
	public Map<String, String> getTrackICText(int cardType,float amount, boolean inputByUser, int Timeout,byte[] Tip, long respondTime) {
		// The amount is worked out before the link is checked. With inputByUser true, the
		// inputAmount request therefore runs first, and it has already released isconntent when
		// this request claims it.
		try {
			mount  = null;
			mount1 = null;
			//验证是否自行输入
			if (inputByUser) {
				// inputAmount returns the typed amount as hex, and leading zeros are then
				// stripped. If it returns null, replaceFirst throws, and the catch at the end
				// makes this method return null.
				mount = inputAmount(20, new byte[] {});
					newStr = mount.replaceFirst("^0*", "");
					Log.i("INFO", newStr);
					// Short inputs are padded so that the last two digits form the fraction. "12"
					// gives mount1 0.12 and mount 012, "5" gives 0.05 and 005, and an empty string
					// gives 0.00 and 000.
					if (newStr.length() == 2) {
						newStr = newStr.substring(0, 2);
						mount1 = "0."+newStr;
						newStr = "0" + newStr;
						mount = newStr;
					} else if (newStr.length() == 1) {
						mount1 = "0.0"+newStr;
						newStr = "00" + newStr;
						mount = newStr;
					} else if (newStr.length() == 0) {
						mount1 = "0.00";
						newStr = "000";
						mount = newStr;
					} else {
						// Three or more digits: the point goes before the last two digits, and
						// mount keeps the stripped digits. "123" gives 1.23 and 123.
						mount1 = newStr.substring(0,newStr.length() - 2)+"."+newStr.substring(newStr.length() - 2, newStr.length());
						newStr = newStr.substring(0,newStr.length() - 2)+newStr.substring(newStr.length() - 2, newStr.length());
						mount = newStr;
					}

			} else {
				// With a caller-supplied amount, DecimalFormat keeps two places and the point is
				// then removed. 12.5 becomes mount1 12.50 and mount 1250.
				DecimalFormat df = new DecimalFormat("0.00");
				mount = df.format(amount);
				mount1= mount;
				mount=mount.replace(".", "");
				Log.i("INFO","mount-----------"+mount+"-----amount----"+amount+"");
			}
			// Only now is the link checked. With the link down the method returns null, even after
			// an amount was typed.
			isConnecion = deviceCom.isConnect();
			if (isConnecion) {
				//等待之前的命令执行完毕
				while (isconntent != 0) {
					SystemClock.sleep(200);
				}
				// Marks the link with 1, so a card wait can be cancelled through
				// cancelCurrentCommand.
				isconntent = 1;
				//初始化报文结构体总长度
				int BodyLength = 10;
				//请求报文参数中超时时间的长度
				if (Timeout != 0) {
					BodyLength = BodyLength
							+ (4 + 1);
				}
				//请求报文参数中提示信息的长度
				if (Tip != null) {
					BodyLength = BodyLength + Tip.length + 4;

				}
				//刷卡类型参数占用 5
				BodyLength += 5;
				//参数类型，预留
				int HeadLength = 5;
				//规约中的数据域长度
				int DataLength = BodyLength + 2 + HeadLength + 2; //BodyLength+2是数据体长度，HeadLength+2是包头长度
				//规约中的包长度
				int Lengths = DataLength + 5; //DataLength前面有5个字节固定字符
				//初始化规约中的包处理信息长度
				byte[] bytss = new byte[Lengths + 1]; //最后一个字节放结束符0x03
				//报文工作区
				// head
				//开始 stx
				bytss[0] = 0x02;
				//握手
				bytss[1] = 0x00;
				//包头len
				bytss[2] = 0x02;
				//长度
				if(DataLength<=0xFF){
					bytss[3] = 0x00;
					bytss[4] = (byte) DataLength;
				}
				 
				// head

				// tlv-head
				//falg
				bytss[5] = 0x00;
				//packlen
				bytss[6] = 0x05;
				//version
				bytss[7] = (byte) 0xFF;
				//status
				bytss[8] = 0x00;
				bytss[9] = 0x00;
				bytss[10] = 0x01;
				//命令
				bytss[11] = 0x31;

				//包的第二个域长度
				if(BodyLength<=0xFF&&BodyLength>0){
					bytss[12] = 0x00;
					bytss[13] = (byte) BodyLength;
				}

				//请求报文参数中超时时间tag＝0x0004
				byte[] ByTimeout = null;
				if (Timeout != 0) {
					ByTimeout = new byte[5];
					ByTimeout[0] = 0x00;
					ByTimeout[1] = 0x04;
					if(Timeout<=0xFF&&Timeout>0){
						ByTimeout[2] = 0x00;
						ByTimeout[3] = 0x01;
					}
					if(Timeout<=0xFF&&Timeout>0){
						ByTimeout[4] = (byte) Timeout;
					}else{
						ByTimeout[4] = (byte) 0xFF; //不需要超时机制，这里传0xFF
					}
				}
				//请求报文参数中提示信息tag＝0x0005
				byte[] ByTip = null;
				if (Tip != null) {
					ByTip = new byte[Tip.length + 4];
					ByTip[0] = 0x00;
					ByTip[1] = 0x05;

					if(Tip.length<=0xFF&&Tip.length>0){
						ByTip[2] = 0x00;
						ByTip[3] = (byte) Tip.length;
					}

					for (int i = 0; i < Tip.length; i++) {

						ByTip[i + 4] = Tip[i];
					}

				}

				//预留
				byte[] leixing = new byte[5];
				leixing[3] = (byte) 0x01;
				leixing[4] = (byte) 0xFF;
				//操作请求过程跟踪ID
				byte[] bianhao = new byte[5];
				bianhao[1] = 0x01;
				bianhao[3] = 0x01;
				bianhao[4] = 0x11;
				// 刷卡类型 tag=0xFF0B
				byte[] card=new byte[5];
				// The card block FF 0B 00 01 01 is always added, which is why 5 is added to
				// BodyLength without a condition.
				card[0] = (byte) 0xFF;
				card[1] = 0x0B;
				card[3] = 0x01;
				card[4] = 0x01;
				//报文体组包处理
				System.arraycopy(leixing, 0, bytss, 14, leixing.length);
				System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
				// With Timeout 30 and a 10-byte Tip, BodyLength is 10 + 5 + 14 + 5 = 34 and
				// DataLength is 43. copyPresent returns 43, so the card block fills 43..47, just
				// before the 0x03 at 48.
				int offset = copyPresent(bytss, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
				System.arraycopy(card, 0, bytss, offset, card.length);
				bytss[Lengths] = 0x03; // 结束
				byte[] byteDatas = new byte[bytss.length + 1];
				System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
				byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC,放到byteDatas末位
				Log.e("获取磁道IC卡数据下行INFO", CHexConver.bytesToHexString(byteDatas));
				//调用封装的发送方法,返回值为发送字符的个数
				int c  = deviceCom.SendData(byteDatas);
				//判断是否发送成功
				if (c < 0) {
					// A negative send count releases the flag and gives null.
					isconntent = 0;
					return null;
				} else {
					//接受终端处理完规约请求报文返回的消息
					jieshou = deviceCom.ReceiveData_StopFlg();
					if (jieshou == null) {
						isconntent = 0;
						return null;
					} else {
						//处理返回的规约信息
						if (c > 0) {
							// The flag must be 0 before the follow-up commands below run. Each of
							// them waits for 0, and this thread would otherwise wait on itself.
							isconntent =0;
							if (jieshou != null) {
								tlv = getTLV.getTLV(jieshou);
								for (TlvTag t : tlv) {
									byte[] tag = t.getTag();
									for (int i = 0; i < tag.length; i++) {
										// The reply's FF0B value picks the next step. "02" starts
										// an EMV trade and returns its map. "01" asks for a PIN
										// and then builds the track map. Any other value, or no
										// FF0B tag, ends with null.
										if (tag[i] == (byte) 0xff&&tag[i+1]==0x0b) {
											if(CHexConver.bytesToHexString(t.getValue()).equals("02")){
												return CMD_EmvStartTradeDerive("0x00", true, 1000);
											}else if(CHexConver.bytesToHexString(t.getValue()).equals("01")){
												// The reply is kept in a local because getCipherText
												// overwrites jieshou with its own reply.
												byte[] jieshou1 = jieshou;
												// The prompt shown during PIN entry is the amount
												// text mount1, converted with StringToByte and an
												// empty second argument.
												byte[] by_code = CHexConver.StringToByte("" + mount1 + "", "");
												// The PIN result goes into pwd, where
												// getITrackTextAck picks it up as CardPWD. A null
												// result is stored as it is.
												pwd = getCipherText(20, by_code);
												return getITrackTextAck(jieshou1);
											}

										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * 获取磁道或IC卡信息处理过程
	 * @param cardType    刷卡类型，非0时带刷卡类型参数
	 * @param Timeout     超时时间，如果为0不指定超时时间
	 * @param Tip         提示信息
	 * @param respondTime 预留
	 * @param veision     协议版本，预留
	 * @return 卡信息，失败返回null
	 */
	public Map<String, String> getTrackICText(int cardType, int Timeout,
	byte[] Tip, long respondTime, int veision) throws Exception {
		// Sends the card-read request and then follows the reply like the amount form. FF0B "02"
		// or "04" starts an EMV trade. "01" asks for a PIN with an empty prompt and then builds
		// the track map. Otherwise the result is null.
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 1, so the card wait can be cancelled.
			isconntent = 1;
			int BodyLength = 10;
			if (Timeout != 0) {
				BodyLength = BodyLength
						+ (4 + 1);
			}
			if (Tip != null) {
				BodyLength = BodyLength + Tip.length + 4;

			}
			// The card block is counted here and copied further down only when cardType is
			// non-zero, so these two checks must stay in step.
			if (cardType != 0) {
				BodyLength = BodyLength + 5;
			}
			int HeadLength = 5;
			int DataLength = BodyLength + 2 + HeadLength + 2;
			int Lengths = DataLength + 5;
			byte[] bytss = new byte[Lengths + 1];
			// head
			bytss[0] = 0x02;
			bytss[1] = 0x00;
			bytss[2] = 0x02;
			if(DataLength<=0xFF){
				bytss[3] = 0x00;
				bytss[4] = (byte) DataLength;
			}

			// head

			// tlv-head
			bytss[5] = 0x00;
			bytss[6] = 0x05;
			bytss[7] = (byte) 0xFF;
			bytss[8] = 0x00;
			bytss[9] = 0x00;
			bytss[10] = 0x01;
			bytss[11] = 0x31;

			if(BodyLength<=0xFF&&BodyLength>0){
				bytss[12] = 0x00;
				bytss[13] = (byte) BodyLength;
			}
			// 超时tlv
			byte[] ByTimeout = null;
			if (Timeout != 0) {
				ByTimeout = new byte[5];
				ByTimeout[0] = 0x00;
				ByTimeout[1] = 0x04;
				if(Timeout<=0xFF&&Timeout>0){
					ByTimeout[2] = 0x00;
					ByTimeout[3] = 0x01;
				}
				if(Timeout<=0xFF&&Timeout>0){
					ByTimeout[4] = (byte) Timeout;
				}else{
					ByTimeout[4] = (byte) 0xFF;
				}
			}
			byte[] ByTip = null;
			if (Tip != null) {

				ByTip = new byte[Tip.length + 4];
				ByTip[0] = 0x00;
				ByTip[1] = 0x05;

				if(Tip.length<=0xFF&&Tip.length>0){
					ByTip[2] = 0x00;
					ByTip[3] = (byte) Tip.length;
				}

				for (int i = 0; i < Tip.length; i++) {

					ByTip[i + 4] = Tip[i];
				}
			}

			byte[] leixing = new byte[5];
			leixing[3] = (byte) 0x01;
			leixing[4] = (byte) 0xFF;
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x11;
			byte[] card = new byte[5];
			card[0] = (byte) 0xFF;
			card[1] = 0x0B;
			card[3] = 0x01;
			card[4] = 0x01;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
			// copyPresent returns the offset after the timeout and tip blocks. The card block,
			// when sent, starts exactly there.
			int offset = copyPresent(bytss, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
			if (cardType != 0)
				System.arraycopy(card, 0, bytss, offset, card.length);
			bytss[Lengths] = 0x03; // 结束
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC
			Log.e("输入卡号下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			if (yesno > 0) {
				jieshou = deviceCom.ReceiveData_StopFlg();
				// Released right after the read, before parsing, so that the chained calls below
				// can claim the flag.
				isconntent = 0;
				if (jieshou != null) {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tag = t.getTag();
						for (int i = 0; i < tag.length; i++) {
							if (tag[i] == (byte) 0xff&&tag[i+1]==0x0b) {
								if(CHexConver.bytesToHexString(t.getValue()).equals("02")||CHexConver.bytesToHexString(t.getValue()).equals("04")){
									return CMD_EmvStartTradeDerive("0x00", true, 1000);
								}else if(CHexConver.bytesToHexString(t.getValue()).equals("01")){
									// Saved locally because getCipherText replaces jieshou with
									// its own reply.
									byte[] jieshou1 = jieshou;
									pwd=getCipherText(20, new byte[] {});
									return getITrackTextAck(jieshou1);
								}
							}
						}
					}
				}
			}
		}

		return null;
	}


    /**
     * @param cardType		        卡类型，非0时计入报文体长度
     * @param Timeout		        超时时间，0为不设置
     * @param Tip		            显示的提示
     * @throws Exception
     */
    public String getTrackText(int cardType, int Timeout, byte[] Tip,long respondTime) throws Exception {
        String cards = null;
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            //---------------------防止端口并发操作----------------
            while(isconntent!=0){
                SystemClock.sleep(200);
            }
            // Marks 1, so a card wait in progress can be cancelled with cancelCurrentCommand.
            isconntent=1;
            //---------------------防止端口并发操作----------------
            byte[] ByTimeout = null;
            byte[] ByTip = null;
            int BodyLength = 10;
            if (Timeout != 0) {
                BodyLength += 5;
            }
            if (Tip != null) {
                BodyLength += Tip.length + 4;
            }
            if (cardType != 0) {
                BodyLength += 5;
            }
            int HeadLength = 5;
            // DataLength counts everything from index 5 to the end of the body: 2 bytes of head
            // length, the 5-byte head, 2 bytes of body length and the body itself. With Timeout
            // 30, a 10-byte Tip and cardType 1, BodyLength is 10+5+14+5 = 34 and DataLength is
            // 34+9 = 43.
            int DataLength = BodyLength + 2 + HeadLength + 2;
            // The frame is six bytes longer than DataLength: the five leading bytes at indexes 0
            // to 4, and the closing 0x03 at index DataLength+5. In the example above the frame is
            // 49 bytes, with 0x03 at index 48.
            byte[] bytss = new byte[DataLength + 5 + 1];
            bytss[0] = 0x2;
            bytss[1] = 0x0;
            bytss[2] = 0x2;
            if (DataLength <= 255) {
                bytss[3] = 0x0;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = 0x0;
            bytss[6] = 0x5;
            bytss[7] = (byte) 0xFF;
            bytss[8] = 0x0;
            bytss[9] = 0x0;
            bytss[10] = 0x1;
            bytss[11] = 0x31;
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = 0x0;
                bytss[13] = (byte) BodyLength;
            }
            if (Timeout != 0) {
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x0;
                ByTimeout[1] = 0x4;
                // A timeout from 1 to 255 is sent as one byte. Any other nonzero value is sent as
                // 0xFF in the value byte.
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x0;
                    ByTimeout[3] = 0x1;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) Timeout;
                } else
                    ByTimeout[4] = (byte) 0xFF;
            }
            if (Tip != null) {
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05;
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x0;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }
            // Every body element has the same layout: two tag bytes, two length bytes, then the
            // value. leixing is tag 00 00 with value FF. bianhao is tag 00 01 with value 0x11.
            // card is tag FF 0B with value 01.
            byte[] leixing = new byte[5];
            leixing[3] = 0x1;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x1;
            bianhao[3] = 0x1;
            bianhao[4] = 0x11;
            byte[] card = new byte[5];
            card[0] = (byte) 0xFF;
            card[1] = 0xB;
            card[3] = 0x1;
            card[4] = 0x1;
            // Body elements are packed from index 14 in a fixed order: leixing, bianhao, timeout,
            // tip, card. Each offset is the sum of the lengths before it, so resizing one element
            // shifts every later one.
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
            int offset = copyPresent(bytss, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
            if (cardType != 0)
                System.arraycopy(card, 0, bytss, offset, card.length);
            bytss[DataLength + 5] = (byte) 0x3;
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            // The LRC is taken over the whole frame, including the trailing 0x03, and appended as
            // the last byte. That is why byteDatas is one byte longer than bytss (50 bytes in the
            // example).
            byteDatas[DataLength + 6] = LRC(bytss);// LRC校验
            Log.e("输入卡号下行INFO", CHexConver.bytesToHexString(byteDatas));// 输入卡号命令
            int yesno = deviceCom.SendData(byteDatas);
            if (yesno > 0) {
                jieshou=deviceCom.ReceiveData_StopFlg();
                    // The port flag is cleared as soon as the read returns, before any parsing,
                    // even when the reply is null.
                    isconntent=0;
                    // 回复中含卡号数据，只记录长度
                    Log.e("输入卡号上行INFO", String.valueOf(jieshou == null ? 0 : jieshou.length));
                    if (jieshou != null) {
                        // The reply is split into TLV tags and checked in order, and the first
                        // decisive tag ends the call. Tag FF 0B with value "02" returns "02". Tag
                        // BF 14 returns its value as hex. Tag 00 02 with any value other than "00"
                        // returns null. If none of these match, null is returned.
                        tlv=getTLV.getTLV(jieshou);
                        for(TlvTag t:tlv){
                            byte[] tag = t.getTag();
                            for(int i=0;i<tag.length;i++){
                                if(tag[i]==(byte) 0xFF&&tag[i+1]==0x0B){
                                    String s=CHexConver.bytesToHexString(t.getValue());
                                    if(s.equals("02")){
                                        return "02";
                                    }
                                }else if(tag[i]==(byte) 0xBF&&tag[i+1]==0x14){
                                    return CHexConver.byte2HexStr(t.getValue());
                                }
                                else{
                                    if(tag[0]==(byte) 0x00&&tag[1]==(byte) 0x02){
                                        if(!CHexConver.byte2HexStr(t.getValue()).equals("00")){
                                            return null;
                                        }
                                    }
                                }
                            }

                        }
                    }
            }
        }
        return cards;
    }


   /**
	 * @param cardType		        卡类型，非0时计入报文体长度
	 * @param Timeout		        超时时间，0为不设置
	 * @param Tip		            显示的提示
	 * @throws Exception
	 */
	public Map<String, String> getTrackTextDerive(int cardType, int Timeout, byte[] Tip,long respondTime) throws Exception {
	    // Sends the same frame as getTrackText. The result is null unless the reply contains tag
	    // FF 0B with value "01". In that case the whole reply, not just that tag, goes to
	    // getITrackTextAck, and its map is returned.
	    Map<String, String> map = null;
	    isConnecion = deviceCom.isConnect();
	    if (isConnecion) {
	        //---------------------防止端口并发操作----------------
	        while(isconntent!=0){
	            SystemClock.sleep(200);
	        }
	        // Marks 1 like getTrackText. The frame built below is byte for byte the same as that
	        // method's frame.
	        isconntent=1;
	        //---------------------防止端口并发操作----------------
	        byte[] ByTimeout = null;
	        byte[] ByTip = null;
	        int BodyLength = 10;
	        if (Timeout != 0) {
                BodyLength += 5;
            }
            if (Tip != null) {
                BodyLength += Tip.length + 4;
            }
            if (cardType != 0) {
                BodyLength += 5;
            }
	        int HeadLength = 5;
	        int DataLength = BodyLength + 2 + HeadLength + 2;
	        byte[] bytss = new byte[DataLength + 5 + 1];
	        bytss[0] = 0x2;
	        bytss[1] = 0x0;
            bytss[2] = 0x2;
            if (DataLength <= 255) {
                bytss[3] = 0x0;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = 0x0;
            bytss[6] = 0x5;
            bytss[7] = (byte) 0xFF;
            bytss[8] = 0x0;
            bytss[9] = 0x0;
            bytss[10] = 0x1;
            bytss[11] = 0x31;
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = 0x0;
                bytss[13] = (byte) BodyLength;
            }

	        if (Timeout != 0) {
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x0;
                ByTimeout[1] = 0x4;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x0;
                    ByTimeout[3] = 0x1;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) Timeout;
                } else
                    ByTimeout[4] = (byte) 0xFF;
	        }
	        if (Tip != null) {
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05;
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x0;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
	        }
	        byte[] leixing = new byte[5];
	        leixing[3] = 0x1;
	        leixing[4] = (byte) 0xFF;
	        byte[] bianhao = new byte[5];
	        bianhao[1] = 0x1;
	        bianhao[3] = 0x1;
	        bianhao[4] = 0x11;
	        byte[] card = new byte[5];
	        card[0] = (byte) 0xFF;
	        card[1] = 0xB;
	        card[3] = 0x1;
	        card[4] = 0x1;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
            int offset = copyPresent(bytss, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
            if (cardType != 0)
                System.arraycopy(card, 0, bytss, offset, card.length);
            bytss[DataLength + 5] = (byte) 0x3;
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[DataLength + 6] = LRC(bytss);// LRC校验
            Log.e("输入卡号下行INFO", CHexConver.bytesToHexString(byteDatas));// 输入卡号命令
            int yesno = deviceCom.SendData(byteDatas);
            if (yesno > 0) {
                    jieshou=deviceCom.ReceiveData_StopFlg();
                    isconntent=0;
                    // 回复中含卡号数据，只记录长度
                    Log.e("输入卡号上行INFO", String.valueOf(jieshou == null ? 0 : jieshou.length));
                    if (jieshou != null) {
                        tlv=getTLV.getTLV(jieshou);
                        for(TlvTag t:tlv){
                            byte[] tag = t.getTag();
                            // Only FF0B with value "01" produces a map. A "02" value, a status tag
                            // or any other tag does not stop the loop, and the method falls
                            // through to null.
                            for(int i=0;i<tag.length;i++){
                                    if(tag[i]==(byte) 0xFF&&tag[i+1]==0x0B){
                                        String s=CHexConver.bytesToHexString(t.getValue());
                                        if(s.equals("01")){
                                            map=getITrackTextAck(jieshou);
                                            return map;
                                        }
                                    }
                                
                            }
                          
                        }
                    }
            }
        }
        return map;
    }

    /**
     * @param Timeout      超时时间，0为不设置
     * @param Tip          显示的提示
     * @param NeedConfirm  是否需要确认
     * @throws Exception
     */
    public String showMessage(int Timeout, byte[] Tip, boolean NeedConfirm) throws Exception {
        String yescards = null;
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            //---------------------防止端口并发操作----------------
            while(isconntent!=0){
                SystemClock.sleep(200);
            }
            // Marks 1, so a message that waits for confirmation can be cancelled with
            // cancelCurrentCommand.
            isconntent=1;
            //---------------------防止端口并发操作----------------
            byte[] ByTimeout = null;
            byte[] ByTip = null;
            // The base body of 15 bytes is leixing, bianhao and the confirmation element Need, 5
            // bytes each. This frame has no card element.
            int BodyLength = 15;
            int HeadLength = 5;
            if (Timeout != 0) {
                BodyLength += 5;
            }
            if (Tip != null) {
                BodyLength += Tip.length + 4;
            }
            int DataLength = BodyLength + 2 + HeadLength + 2;
            byte[] byteData = new byte[DataLength + 5 + 1];
            byteData[0] = 0x2;
            byteData[1] = 0x0;
            byteData[2] = 0x2;
            // Unlike the track request, a DataLength above 255 is written as a high byte and a low
            // byte. For example, a 300-byte Tip with no timeout gives BodyLength 15+304 = 319 and
            // DataLength 328, sent as 0x01 0x48.
            if (DataLength <= 255) {
                byteData[3] = 0x0;
                byteData[4] = (byte) DataLength;
            } else {
                byteData[3] = (byte) (DataLength / 256);
                byteData[4] = (byte) DataLength;
            }
            byteData[5] = 0x0;
            byteData[6] = 0x5;
            byteData[7] = (byte) 0xFF;
            byteData[8] = 0x0;
            byteData[9] = 0x0;
            byteData[10] = 0x1;
            byteData[11] = 0x31;
            if (BodyLength <= 255 && BodyLength > 0) {
                byteData[12] = 0x0;
                byteData[13] = (byte) BodyLength;
            }
            if (Timeout != 0) {
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x0;
                ByTimeout[1] = 0x4;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x0;
                    ByTimeout[3] = 0x1;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) Timeout;
                } else
                    ByTimeout[4] = (byte) 0xFF;
            }
            if (Tip != null) {
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05;
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x0;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }
            byte[] leixing = new byte[5];
            leixing[3] = 0x1;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x1;
            bianhao[3] = 0x1;
            // The header and element layout match the track request, but bianhao carries 0x13
            // instead of 0x11.
            bianhao[4] = 0x13;
            System.arraycopy(leixing, 0, byteData, 14, leixing.length);
            System.arraycopy(bianhao, 0, byteData, leixing.length + 14, bianhao.length);
            // copyPresent returns the offset for the Need block. In the 300-byte Tip example
            // without a timeout, this is 24 + 304 = 328, so Need fills 328..332 just before the
            // 0x03 at 333.
            int offset = copyPresent(byteData, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
            int need = 0x00;
            if (NeedConfirm) {
                need = 0x01;
            }
            byte[] Need = new byte[5];
            // Need is tag BF 21 with a one-byte value: 1 when NeedConfirm is set, otherwise 0. It
            // is always the last body element.
            Need[0] = (byte) 0xBF;
            Need[1] = 0x21;
            Need[3] = 0x1;
            Need[4] = (byte) need;
            System.arraycopy(Need, 0, byteData, offset, Need.length);
            byteData[DataLength + 5] = (byte) 0x3;
            byte[] byteDatas = new byte[byteData.length + 1];
            System.arraycopy(byteData, 0, byteDatas, 0, byteData.length);
            byteDatas[DataLength + 6] = LRC(byteData);// LRC校验
            Log.e("显示内容下行INFO", CHexConver.bytesToHexString(byteDatas));
           
            int yesno = deviceCom.SendData(byteDatas);
            if (yesno > 0) {
                    jieshou=deviceCom.ReceiveData_StopFlg();
                    Log.e("显示内容上行INFO", CHexConver.bytesToHexString(jieshou));
                    if (jieshou != null) {
                        // In this method the port flag is cleared only after a non-null reply has
                        // arrived.
                        isconntent=0;
                        tlv=getTLV.getTLV(jieshou);
                        for(TlvTag t:tlv){
                            byte[] tag = t.getTag();
                            for(int i=0;i<tag.length;i++){
                                // Tag BF 22 decides the result from its first value byte. 0x1B
                                // gives null; 0xF1, 0xF2 and 0x08 give "F1", "F2" and "08"; any
                                // other byte returns the whole value as hex. If a 00 02 tag with a
                                // value other than "00" comes earlier in the reply, null is
                                // returned instead.
                                if(tag[i]==(byte) 0xBF&&tag[i+1]==0x22){
                                    // The first value byte is read directly, so the BF22 value
                                    // must have at least one byte.
                                    byte b1 = t.getValue()[0];
                                    if (b1 == 0x1B) {
                                        yescards = null;
                                    } else if (b1 == (byte) 0xF1) {
                                        yescards = "F1";
                                    } else if (b1 == (byte) 0xF2) {
                                        yescards = "F2";
                                    }else if(b1==(byte) 0x08){
                                        yescards="08";
                                    }else{
                                        yescards = CHexConver.byte2HexStr(t.getValue());
                                    }
                                    return yescards;
                                }
                                else{
                                    if(tag[0]==(byte) 0x00&&tag[1]==(byte) 0x02){
                                        if(!CHexConver.byte2HexStr(t.getValue()).equals("00")){
                                            return null;
                                        }
                                    }
                                   
                                }
                            }
                          
                        } 
                    }
            }
        }
        return yescards;
    }



    /**
     * @param Timeout      超时时间，0为不设置
     * @param Tip          显示的提示
     * @param NeedConfirm  是否需要确认
     * @throws Exception
     */
    public boolean showMessageDerive(int Timeout, byte[] Tip, boolean NeedConfirm) throws Exception {
        // Builds the same frame as showMessage but returns a boolean. It returns false when the
        // device is not connected, when sending fails, or when the reply has no 00 02 tag.
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            //---------------------防止端口并发操作----------------
            while(isconntent!=0){
                SystemClock.sleep(200);
            }
            // Marks 1 for the time it takes to build the frame. The flag is released right after
            // the send, further down.
            isconntent=1;
            //---------------------防止端口并发操作----------------

            byte[] ByTimeout = null;
            byte[] ByTip = null;
            int BodyLength = 15;
            int HeadLength = 5;
            if (Timeout != 0) {
                BodyLength += 5;
            }
            if (Tip != null) {
                BodyLength += Tip.length + 4;
            }
            int DataLength = BodyLength + 2 + HeadLength + 2;
            byte[] byteData = new byte[DataLength + 5 + 1];
            byteData[0] = 0x2;
            byteData[1] = 0x0;
            byteData[2] = 0x2;
            if (DataLength <= 255) {
                byteData[3] = 0x0;
                byteData[4] = (byte) DataLength;
            } else {
                byteData[3] = (byte) (DataLength / 256);
                byteData[4] = (byte) DataLength;
            }
            byteData[5] = 0x0;
            byteData[6] = 0x5;
            byteData[7] = (byte) 0xFF;
            byteData[8] = 0x0;
            byteData[9] = 0x0;
            byteData[10] = 0x1;
            byteData[11] = 0x31;
            if (BodyLength <= 255 && BodyLength > 0) {
                byteData[12] = 0x0;
                byteData[13] = (byte) BodyLength;
            }
            byte [] bs=new byte[BodyLength]; 

            if (Timeout != 0) {
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x0;
                ByTimeout[1] = 0x4;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x0;
                    ByTimeout[3] = 0x1;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) Timeout;
                } else
                    ByTimeout[4] = (byte) 0xFF;
            }
            if (Tip != null) {
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05;
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x0;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }
            byte[] leixing = new byte[5];
            leixing[3] = 0x1;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x1;
            bianhao[3] = 0x1;
            bianhao[4] = 0x13;
            System.arraycopy(leixing, 0, byteData, 14, leixing.length);
            System.arraycopy(bianhao, 0, byteData, leixing.length + 14, bianhao.length);
            // The Need block follows the timeout and tip blocks at the offset copyPresent returns,
            // as in showMessage.
            int offset = copyPresent(byteData, leixing.length + 14 + bianhao.length, ByTimeout, ByTip);
            int need = 0x00;
            if (NeedConfirm) {
                need = 0x01;
            }
            byte[] Need = new byte[5];
            Need[0] = (byte) 0xBF;
            Need[1] = 0x21;
            Need[3] = 0x1;
            Need[4] = (byte) need;
            System.arraycopy(Need, 0, byteData, offset, Need.length);
            byteData[DataLength + 5] = (byte) 0x3;
            byte[] byteDatas = new byte[byteData.length + 1];
            System.arraycopy(byteData, 0, byteDatas, 0, byteData.length);
            byteDatas[DataLength + 6] = LRC(byteData);// LRC校验
            Log.e("显示内容下行INFO", CHexConver.bytesToHexString(byteDatas));
            int yesno = deviceCom.SendData(byteDatas);
            // Here the port flag is cleared right after sending, before the reply is read.
            isconntent=0;
            if (yesno > 0) {
                    jieshou=deviceCom.ReceiveData_StopFlg();
                    // Without confirmation, the reply is still read off the port but its content
                    // is ignored, so any successful send returns true.
                    if(!NeedConfirm){
                        return true;
                    }
                    Log.e("显示内容上行INFO", CHexConver.bytesToHexString(jieshou));

                    if (jieshou != null) {
                        isconntent=0;
                        tlv=getTLV.getTLV(jieshou);
                        for(TlvTag t:tlv){
                            byte[] tag = t.getTag();
                            for(int i=0;i<tag.length;i++){
                                    // Only the first 00 02 tag in the reply counts: the result is
                                    // true when its value is "00" and false otherwise.
                                    if(tag[0]==(byte) 0x00&&tag[1]==(byte) 0x02){
                                        return CHexConver.byte2HexStr(t.getValue()).equals("00");
                                    }
                                
                            }
                          
                        }
                    }
            }
        }
        return false;
    }

	
	

	/**
	 * 发送安全数据处理指令，返回BF11标签的数据
	 * 
	 * @param SecureMode
	 *            算法模式
	 * @param SrcData
	 *            数据
	 * @return byte[] 返回数据
	 */
	public byte[] processDataSecurityBase(int SecureMode, byte[] SrcData) {
		byte[] byteData;
		byte[] byteDatas;
		int m;
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			// isconntent is a static flag shared by every instance, so it serialises commands
			// across the whole process. A caller polls every 200 ms until it is 0, then claims it
			// with 3. It is set back to 0 once a reply has been taken.
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 3, so cancelCurrentCommand does nothing while this request runs.
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
			// SrcData must be non-null, because BySrcData is copied into the frame later without a
			// check.
			if (SrcData != null) {
				lenBody = lenBody + SrcData.length + 4;
			}
			// 末标签长度
			int lenF = 2;
			// 包头长度
			int lenP = 5;
			// 可选域
			int lenO = 2;
			// 数据长度
			int lenLRC = lenBody+lenF+lenP+lenO;


			// The frame is the 5 header and length bytes, then lenLRC bytes, then one slot for the
			// 0x03 end mark at index lenLRC + 5. For example, 8 bytes of SrcData give lenBody 15 +
			// 12 = 27 and lenLRC 36, so this array has 42 bytes.
			byteData = new byte[lenLRC+5+1];

			// 1.包头处理
			byteData[0] = (byte) 0x02;
			byteData[1] = (byte) 0x00;
			byteData[2] = (byte) 0x02;
			// 2.数据长度
			if (lenLRC <= 255) {
				byteData[3] = (byte) (0x00);
				byteData[4] = (byte) lenLRC;
			} else {
				// The length goes high byte first. For lenLRC = 300, this writes 0x01 and then
				// (byte) 300 = 0x2C, because the cast keeps only the low 8 bytes' worth of bits.
				int xlen = lenLRC / 256;
				byteData[3] = (byte) xlen;
				byteData[4] = (byte) lenLRC;
			}

			byteData[5] = (byte) 0x00;
			byteData[6] = (byte) 0x05;
			byteData[7] = (byte) 0xff;
			byteData[8] = (byte) 0x00;
			byteData[9] = (byte) 0x00;
			byteData[10] = (byte) 0x01;
			byteData[11] = 49;
			// 可选域长度
			if ((lenBody) <= 255 && (lenBody) > 0) {
				byteData[12] = (byte) 0x00;
				byteData[13] = (byte) (lenBody);
			} else {
				int x = (lenBody) / 256;
				byteData[12] = (byte) x;
				byteData[13] = (byte) (lenBody);
			}

			byte[] BySecureMode = new byte[5];
			BySecureMode[0] = (byte) 0xbf;
			BySecureMode[1] = (byte) 0x0f;
			if (BySecureMode.length <= 255 && BySecureMode.length > 0) {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					// The mode is sent as SecureMode + 0x30, truncated to one byte. For example,
					// mode 1 becomes 0x31.
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int senmod = SecureMode + 0x30;
					BySecureMode[4] = (byte) senmod;
				}
			} else {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int xlen = SecureMode / 256;
					BySecureMode[4] = (byte) xlen;
				}
			}

			byte[] BySrcData = null;
			if (SrcData != null) {
				// BF10 wraps SrcData as a 2-byte tag, then a 2-byte length, then the data. That is
				// why SrcData.length + 4 is added to lenBody.
				BySrcData = new byte[SrcData.length + 4];
				BySrcData[0] = (byte) 0xbf;
				BySrcData[1] = (byte) 0x10;
				if (SrcData.length <= 255 && SrcData.length > 0) {
					BySrcData[2] = (byte) 0x00;
					BySrcData[3] = (byte) SrcData.length;
				} else {
					int y = SrcData.length / 256;
					BySrcData[2] = (byte) y;
					BySrcData[3] = (byte) (SrcData.length);
				}
				for (m = 0; m < SrcData.length; m++) {
					BySrcData[m + 4] = SrcData[m];
				}
			}
			// leixing (00 00 00 01 FF) and bianhao (00 01 00 01 14) are the 10 bytes that lenBody
			// starts from. Together they fill offsets 14 to 23, before the BF0F block at 24.
			byte[] leixing = new byte[5];
			leixing[3] = 0x01;
			leixing[4] = (byte) 0xFF;
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x14;
			// 11.复制可选域（从第14字节开始）
			System.arraycopy(leixing, 0, byteData, 14,
					leixing.length);
			System.arraycopy(bianhao, 0, byteData, 14
					+ leixing.length, bianhao.length);

			System.arraycopy(BySecureMode, 0, byteData, 14
					+ leixing.length + bianhao.length, BySecureMode.length);

			// 数据
			System.arraycopy(
					BySrcData,
					0,
					byteData,
					14 + leixing.length + bianhao.length
							+ BySecureMode.length, BySrcData.length);

			// 13.添加末标
			byteData[lenLRC + 5] = 0x03;
			// The LRC byte is computed over the whole of byteData, including the 0x03 end mark. It
			// is appended as the last byte, at index lenLRC + 6.
			byteDatas = new byte[byteData.length + 1];
			System.arraycopy(byteData, 0, byteDatas, 0, byteData.length);
			byteDatas[lenLRC + 5 + 1] = LRC(byteData);
			Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
			// The reply is read even when SendData returns 0 or less. It is only used when the
			// send result is positive.
			int i = deviceCom.SendData(byteDatas);
			jieshou=deviceCom.ReceiveData_StopFlg();
			// 回复中含卡号数据，只记录长度
			Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
			if (i > 0) {
				if (jieshou != null) {		
						isconntent=0;
						try {
							tlv=getTLV.getTLV(jieshou);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (TlvTag t : tlv){
							byte[] tag=t.getTag();
							for(int index=0;index<tag.length;index++){
								// The first TLV whose tag bytes contain BF 11 wins, and its value
								// is returned as is. If getTLV throws, the stack trace is printed
								// and the previous contents of the tlv field are searched instead.
								if(tag[index]==(byte)0xBF&&tag[index+1]==(byte)0x11){
									return t.getValue();
								}
							}
						}
					} else {
						return null;
					}
			} else {
				return null;
			}
		}
		return null;
	}
	/**
	 * Each field is looked up by a one-byte number and stored as a hex string under a fixed key.
	 * An exception stops the parsing, so keys already put stay in the map and later ones are
	 * absent.
	 */
	public Map<String,String> getprocessData(byte[] in) {
		Map<String,String> ic_emv = new HashMap<String,String>();
		String track = null;
		try {
			// The raw input is kept as hex under "in" so callers can see the whole block.
			ic_emv.put("in", CHexConver.bytesToHexString(in));
			// Keys and their one-byte numbers: KeyData 21, submitTime 1, SUPPLIER_CODE 2,
			// TERMINAL_CODE 3, INDENT_NUMBER 4, TYPE_TRADE_MONEY 6, TRADE_MONEY_TYPE 7,
			// cardSerialNumber 18, mac 25, accountNumber1 11, track2Data 16, pin 12, CardNumber
			// 22, DCData 23. A number that is not present gives the hex of an empty array.
			int index = 21;
			byte[] keyData = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(keyData);
			ic_emv.put("KeyData",track);
			index = 1;
			byte[] submitTime = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(submitTime);
			ic_emv.put("submitTime",track);
			index = 2;
			byte[] SUPPLIER_CODE = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(SUPPLIER_CODE);
			ic_emv.put("SUPPLIER_CODE",track);
			index = 3;
			byte[] TERMINAL_CODE = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(TERMINAL_CODE);
			ic_emv.put("TERMINAL_CODE",track);
			index = 4;
			byte[] INDENT_NUMBER = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(INDENT_NUMBER);
			ic_emv.put("INDENT_NUMBER",track);
			index = 6;
			byte[] TYPE_TRADE_MONEY = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(TYPE_TRADE_MONEY);
			ic_emv.put("TYPE_TRADE_MONEY",track);
			index = 7;
			byte[] TRADE_MONEY_TYPE = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(TRADE_MONEY_TYPE);
			ic_emv.put("TRADE_MONEY_TYPE",track);
			index = 18;
			byte[] cardSerialNumber = getSpecificN(in, (byte) index);
			// The cardSerialNumber entry uses Bytes2ToHexStr, unlike every other entry, which uses
			// byte2HexStr.
			track = CHexConver.Bytes2ToHexStr(cardSerialNumber);
			ic_emv.put("cardSerialNumber",track);
			index = 25;
			byte[] mac = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(mac);
			ic_emv.put("mac",track);
			index = 11;
			byte[] accountNumber1 = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(accountNumber1);
			ic_emv.put("accountNumber1",track);
			index = 16;
			byte[] track2Data = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(track2Data);
			ic_emv.put("track2Data",track);
			index = 12;
			byte[] pin = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(pin);
			ic_emv.put("pin",track);
			index = 22;
			byte[] cardNumber = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(cardNumber);
			ic_emv.put("CardNumber",track);
			index = 23;
			byte[] dcData = getSpecificN(in, (byte) index);
			track = CHexConver.byte2HexStr(dcData);
			ic_emv.put("DCData",track);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ic_emv;
		
	}
	
	/**
	 * 发送安全数据处理指令，解析BF11标签的数据
	 * 
	 * @param SecureMode
	 *            算法模式
	 * @param SrcData
	 *            数据
	 * @return Map 解析后的数据
	 */
	public Map<String, String> processDataSecurity(int SecureMode, byte[] SrcData) {
		byte[] byteData;
		byte[] byteDatas;
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 3 like processDataSecurityBase, so this request cannot be cancelled with
			// cancelCurrentCommand.
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
			// Sizing and block layout match processDataSecurityBase, and SrcData must likewise be
			// non-null.
			if (SrcData != null) {
				lenBody = lenBody + SrcData.length + 4;
			}
			// 末标签长度
			int lenF = 2;
			// 包头长度
			int lenP = 5;
			// 可选域
			int lenO = 2;
			// 数据长度
			int lenLRC = lenBody+lenF+lenP+lenO;


			byteData = new byte[lenLRC+5+1];

			// 1.包头处理
			byteData[0] = (byte) 0x02;
			byteData[1] = (byte) 0x00;
			byteData[2] = (byte) 0x02;
			// 2.数据长度
			if (lenLRC <= 255) {
				byteData[3] = (byte) (0x00);
				byteData[4] = (byte) lenLRC;
			} else {
				int xlen = lenLRC / 256;
				byteData[3] = (byte) xlen;
				byteData[4] = (byte) lenLRC;
			}

			byteData[5] = (byte) 0x00;
			byteData[6] = (byte) 0x05;
			byteData[7] = (byte) 0xff;
			byteData[8] = (byte) 0x00;
			byteData[9] = (byte) 0x00;
			byteData[10] = (byte) 0x01;
			byteData[11] = 49;
			// 可选域长度
			if ((lenBody) <= 255 && (lenBody) > 0) {
				byteData[12] = (byte) 0x00;
				byteData[13] = (byte) (lenBody);
			} else {
				int x = (lenBody) / 256;
				byteData[12] = (byte) x;
				byteData[13] = (byte) (lenBody);
			}

			byte[] BySecureMode = new byte[5];
			BySecureMode[0] = (byte) 0xbf;
			BySecureMode[1] = (byte) 0x0f;
			if (BySecureMode.length <= 255 && BySecureMode.length > 0) {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int senmod = SecureMode + 0x30;
					BySecureMode[4] = (byte) senmod;
				}
			} else {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int xlen = SecureMode / 256;
					BySecureMode[4] = (byte) xlen;
				}
			}

			byte[] BySrcData = null;
			if (SrcData != null) {
				BySrcData = new byte[SrcData.length + 4];
				BySrcData[0] = (byte) 0xbf;
				BySrcData[1] = (byte) 0x10;
				if (SrcData.length <= 255 && SrcData.length > 0) {
					BySrcData[2] = (byte) 0x00;
					BySrcData[3] = (byte) SrcData.length;
				} else {
					int y = SrcData.length / 256;
					BySrcData[2] = (byte) y;
					BySrcData[3] = (byte) (SrcData.length);
				}
				for (int m = 0; m < SrcData.length; m++) {
					BySrcData[m + 4] = SrcData[m];
				}
			}
			byte[] leixing = new byte[5];
			leixing[3] = 0x01;
			leixing[4] = (byte) 0xFF;
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x14;
			// 11.复制可选域（从第14字节开始）
			System.arraycopy(leixing, 0, byteData, 14,
					leixing.length);
			System.arraycopy(bianhao, 0, byteData, 14
					+ leixing.length, bianhao.length);

			System.arraycopy(BySecureMode, 0, byteData, 14
					+ leixing.length + bianhao.length, BySecureMode.length);

			// 数据
			System.arraycopy(
					BySrcData,
					0,
					byteData,
					14 + leixing.length + bianhao.length
							+ BySecureMode.length, BySrcData.length);

			// 13.添加末标
			byteData[lenLRC + 5] = 0x03;
			byteDatas = new byte[byteData.length + 1];
			System.arraycopy(byteData, 0, byteDatas, 0, byteData.length);
			byteDatas[lenLRC + 5 + 1] = LRC(byteData);
			Log.e("安全数据处理下行INFO", CHexConver.bytesToHexString(byteDatas));
			int i = deviceCom.SendData(byteDatas);
			if (i > 0) {
				// Here the flag is released as soon as the send succeeds, before the reply is
				// read.
				isconntent=0;
				jieshou=deviceCom.ReceiveData_StopFlg();
				// 回复中含卡号数据，只记录长度
				Log.e("安全数据处理上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
				if (jieshou != null) {	
						// Only the value of tag BF11 is passed on to getprocessData for field
						// parsing.
						byte[] track1 = getSpecific(jieshou, (byte)0xBF, (byte)0x11);
						// getSpecific finds BF11 by scanning the bytes. If BF11 is absent it
						// returns a zero-length array, and every field in getprocessData is then
						// looked up in empty input.
						Map<String,String> ic_emv = getprocessData(track1);
						return ic_emv;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * 发送带密钥类型的安全数据处理指令，返回BF11标签的数据
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param SecureMode
	 *            算法模式
	 * @param SrcData
	 *            数据
	 * @return byte[] 返回数据
	 */
	public byte[] processDataSecurity(int keyType, int SecureMode,
			byte[] SrcData) {
		byte[] byteData;
		byte[] byteDatas = null;
		int m;
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 3, so the request cannot be cancelled while it runs.
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
			// 密钥类型长度
			lenBody = lenBody + 5;
			// The 5 extra bytes are for BF25. With 8 bytes of SrcData, lenBody is 10 + 5 + 5 + 12
			// = 32 and lenLRC is 41, so BF10 fills 34..45 and the 0x03 lands at 46.
			if (SrcData != null) {
				lenBody = lenBody + SrcData.length + 4;
			}
			// 末标签长度
			int lenF = 2;
			// 包头长度
			int lenP = 5;
			// 可选域
			int lenO = 2;
			// 数据长度
			int lenLRC = lenBody+lenF+lenP+lenO;


			byteData = new byte[lenLRC+5+1];

			// 1.包头处理
			byteData[0] = (byte) 0x02;
			byteData[1] = (byte) 0x00;
			byteData[2] = (byte) 0x02;
			// 2.数据长度
			if (lenLRC <= 255) {
				byteData[3] = (byte) (0x00);
				byteData[4] = (byte) lenLRC;
			} else {
				int xlen = lenLRC / 256;
				byteData[3] = (byte) xlen;
				byteData[4] = (byte) lenLRC;
			}

			byteData[5] = (byte) 0x00;
			byteData[6] = (byte) 0x05;
			byteData[7] = (byte) 0xff;
			byteData[8] = (byte) 0x00;
			byteData[9] = (byte) 0x00;
			byteData[10] = (byte) 0x01;
			byteData[11] = 49;
			// 可选域长度
			if ((lenBody) <= 255 && (lenBody) > 0) {
				byteData[12] = (byte) 0x00;
				byteData[13] = (byte) (lenBody);
			} else {
				int x = (lenBody) / 256;
				byteData[12] = (byte) x;
				byteData[13] = (byte) (lenBody);
			}

			byte[] BySecureMode = new byte[5];
			BySecureMode[0] = (byte) 0xbf;
			BySecureMode[1] = (byte) 0x0f;
			if (BySecureMode.length <= 255 && BySecureMode.length > 0) {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int senmod = SecureMode + 0x30;
					BySecureMode[4] = (byte) senmod;
				}
			} else {
				BySecureMode[2] = (byte) 0x00;
				BySecureMode[3] = (byte) 0x01;
				if (SecureMode <= 255 && SecureMode > 0) {
					BySecureMode[4] = (byte) (SecureMode + 0x30);
				} else {
					int xlen = SecureMode / 256;
					BySecureMode[4] = (byte) xlen;
				}
			}

			// BF25 carries the key type with the same + 0x30 encoding as the mode. For example,
			// key type 2 becomes 0x32.
			byte[] ByKeyType = new byte[5];
			ByKeyType[0] = (byte) 0xbf;
			ByKeyType[1] = (byte) 0x25;
			if (ByKeyType.length <= 255 && ByKeyType.length > 0) {
				ByKeyType[2] = (byte) 0x00;
				ByKeyType[3] = (byte) 0x01;
				if (keyType <= 255 && keyType > 0) {
					ByKeyType[4] = (byte) (keyType + 0x30);
				} else {
					int senmod = keyType + 0x30;
					ByKeyType[4] = (byte) senmod;
				}
			} else {
				ByKeyType[2] = (byte) 0x00;
				ByKeyType[3] = (byte) 0x01;
				if (keyType <= 255 && keyType > 0) {
					ByKeyType[4] = (byte) (keyType + 0x30);
				} else {
					int xlen = keyType / 256;
					ByKeyType[4] = (byte) xlen;
				}
			}

			byte[] BySrcData = null;
			if (SrcData != null) {
				BySrcData = new byte[SrcData.length + 4];
				BySrcData[0] = (byte) 0xbf;
				BySrcData[1] = (byte) 0x10;
				if (SrcData.length <= 255 && SrcData.length > 0) {
					BySrcData[2] = (byte) 0x00;
					BySrcData[3] = (byte) SrcData.length;
				} else {
					int y = SrcData.length / 256;
					BySrcData[2] = (byte) y;
					BySrcData[3] = (byte) (SrcData.length);
				}
				for (m = 0; m < SrcData.length; m++) {
					BySrcData[m + 4] = SrcData[m];
				}
			}
			byte[] leixing = new byte[5];
			leixing[3] = 0x01;
			leixing[4] = (byte) 0xFF;
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x14;
			// 11.复制可选域（从第14字节开始）
			System.arraycopy(leixing, 0, byteData, 14,
					leixing.length);
			System.arraycopy(bianhao, 0, byteData, 14
					+ leixing.length, bianhao.length);

			System.arraycopy(BySecureMode, 0, byteData, 14
					+ leixing.length + bianhao.length, BySecureMode.length);
			// The key type block follows BF0F, so BF10 starts 5 bytes later than in the other two
			// builders.
			System.arraycopy(ByKeyType, 0, byteData, 14
					+ leixing.length + bianhao.length + BySecureMode.length,
					ByKeyType.length);

			// 数据
			System.arraycopy(
					BySrcData,
					0,
					byteData,
					14 + leixing.length + bianhao.length
							+ BySecureMode.length + ByKeyType.length,
					BySrcData.length);

			// 13.添加末标
			byteData[lenLRC + 5] = 0x03;
			byteDatas = new byte[byteData.length + 1];
			System.arraycopy(byteData, 0, byteDatas, 0, byteData.length);
			byteDatas[lenLRC + 5 + 1] = LRC(byteData);
			Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
			int i = deviceCom.SendData(byteDatas);
			jieshou=deviceCom.ReceiveData_StopFlg();
			// 回复中含卡号数据，只记录长度
			Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
			if (i > 0) {
				if (jieshou != null) {
						isconntent=0;
						try {
							tlv=getTLV.getTLV(jieshou);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (TlvTag t : tlv){
							byte[] tag=t.getTag();
							for(int index=0;index<tag.length;index++){
								if(tag[index]==(byte)0xBF&&tag[index+1]==(byte)0x11){
									return t.getValue();
								}
							}
						}	
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}
	/**
	 * 查询打印机状态
	 * 
	 * @return BF15标签的值，未取得时为4
	 * @throws Exception
	 *             解析返回数据失败
	 */
	public int getPrintState() throws Exception {
		// The frame is built while the link is still checked, but the busy flag is claimed further
		// down, after the bytes are ready.
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			// This is a fixed 26-byte frame. The length 0x13 = 19 is the optional-field length
			// 0x0A plus the 9 bytes from offset 5 to 13. It has the same shape as the built frames
			// with no BF0F or BF10 block.
			byte[] buffer = new byte[26];
			buffer[0] = (byte) 0x02; // STX
			buffer[1] = (byte) 0x00; // 长度
			buffer[2] = (byte) 0x02; // 长度
			buffer[3] = (byte) 0x00; // 长度
			buffer[4] = (byte) 0x13; // 长度
			buffer[5] = (byte) 0x00;
			buffer[6] = (byte) 0x05;
			buffer[7] = (byte) 0xff;
			buffer[8] = (byte) 0x00;
			buffer[9] = (byte) 0x00;
			buffer[10] = (byte) 0x01; // 包信息
			buffer[11] = (byte) 0x31;
			buffer[12] = (byte) 0x00; // 可选域长度
			buffer[13] = (byte) 0x0A;
			buffer[14] = (byte) 0x00; // 类型
			buffer[15] = (byte) 0x00;
			buffer[16] = (byte) 0x00; // 长度
			buffer[17] = (byte) 0x01;
			buffer[18] = (byte) 0xFF; // 值
			buffer[19] = (byte) 0x00; // 编号
			buffer[20] = (byte) 0x01;
			buffer[21] = (byte) 0x00; // 长度
			buffer[22] = (byte) 0x01;
			// This 0x15 takes the place of the 0x14 that the security frames put at this position.
			buffer[23] = (byte) 0x15; // 值
			buffer[24] = (byte) 0x03; // 末标
			// The LRC is a precomputed constant. Changing any byte above means recomputing it.
			buffer[25] = (byte) 0x3B; // LRC
			// The flag is claimed only after the frame is built, just before the send.
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 3;
			Log.e("下行INFO", CHexConver.bytesToHexString(buffer));
			int i = deviceCom.SendData(buffer);
			// Unlike the security commands, a send result of 0 is also accepted here.
			if (i >= 0) {
				jieshou= deviceCom.ReceiveData_StopFlg();
				Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));			
				if (jieshou != null) {		
						isconntent=0;
						// There is no try here, so a getTLV parse failure propagates to the caller
						// as the declared Exception.
						tlv=getTLV.getTLV(jieshou);
						for (TlvTag t : tlv){
							byte[] tag=t.getTag();
							for(int index=0;index<tag.length;index++){
								// The value of the first TLV whose tag contains BF 15 is converted
								// with byteToInt2 and returned.
								if(tag[index]==(byte)0xBF&&tag[index+1]==(byte)0x15){
									return CHexConver.byteToInt2(t.getValue());
								}
							}
						}
				}
				
			}
			// 4 is returned when there is no reply or no BF15 tag. It is also returned when the
			// device is not connected.
			return 4;
		}
		return 4;

	}


    /**
     * Builds one framed request with the printable data, sends it and waits for a single reply.
     * Returns the integer value of tag BF15 from the reply, or 1 when no reply arrives.
     */
    @SuppressWarnings("static-access")
    public int printText(int DataType, byte[] Data) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            // The static isconntent field is shared by every instance. Each call polls every 200
            // ms until it reads 0. It then marks the device busy with its own operation type: 3
            // for printing, 1 for input and card reads.
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            isconntent = 3;
            // Inner TLV: two tag bytes, two length bytes, then Data. Types 1 and 3 send the same
            // tag. Any other type leaves both tag bytes zero.
            byte[] ByData = new byte[Data.length + 4]; // 数据打印类型和数据长度 T2
            // The tag is chosen before the length bytes. Any DataType other than 0 to 3 leaves the
            // tag bytes at 00 00 and still sends the data.
            switch (DataType) {
                case 0:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x12;

                    break;
                case 1:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x1A;

                    break;
                case 2:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x16;

                    break;
                case 3:
                    ByData[0] = (byte) 0xBF;
                    ByData[1] = 0x1A;

                    break;
                default:
                    break;

            }
            if (Data != null) {
                if (Data.length <= 255 && Data.length > 0) {
                    ByData[2] = 0x00;
                    ByData[3] = (byte) Data.length;
                } else {
                    // Big-endian two-byte length. For example, 300 bytes gives 0x01 0x2C. Lengths
                    // up to 255 give the same bytes through the branch above.
                    ByData[2] = (byte) ((Data.length / 256) & 0xFF);
                    ByData[3] = (byte) (Data.length & 0xFF);

                }
                for (int i = 0; i < Data.length; i++) {
                    ByData[i + 4] = Data[i];
                }
            }

            // 协议数据
            int BodyLength = 6 + 4; // Type+长度 T1+L1
            if (Data != null) {
                BodyLength = BodyLength + Data.length + 4; // 数据打印类型+数据长度
                // T2+L2+Data
            }
            // DataLength counts from index 5 up to the ETX: two length bytes, the five header
            // bytes at 7..11, two body length bytes and the body. Lengths is then the index of the
            // ETX, because indexes 0..4 come before the counted part. For 10 data bytes:
            // BodyLength 24, DataLength 33, ETX at 38, and a sent frame of 40 bytes with the check
            // byte.
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            // The one extra slot holds the ETX at index Lengths.
            byte[] bytss = new byte[Lengths + 1];

            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            // Frame length field in big-endian order. The value 33 from the example goes out as
            // 0x00 0x21.
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            } else {
                bytss[3] = (byte) ((int) (DataLength / 256));
                bytss[4] = (byte) (DataLength);
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) BodyLength;
            } else {
                // Same big-endian split as the frame length. For 300 data bytes, BodyLength 314
                // goes out as 0x01 0x3A.
                bytss[12] = (byte) (BodyLength / 256);
                bytss[13] = (byte) (BodyLength);
            }
            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x16;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            // The inner TLV ends exactly at Lengths - 1, so the three copies fill indexes 14 up to
            // the ETX with no gap.
            System.arraycopy(ByData, 0, bytss, 14 + leixing.length
                            + bianhao.length, ByData.length);

            bytss[Lengths] = 0x03;// 包尾ETX
            // Copied into an array one byte longer so the check byte can follow the ETX. LRC is
            // computed over the whole frame, including the ETX.
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            if (jieshou == null) {
                // The device is released before returning so that waiting callers can proceed.
                isconntent = 0;
                Log.e("上行返回", "jieshou == null");
                return 1;
            }
            Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
            if (c > 0) {
                if (jieshou != null) {
                    // Released as soon as a reply is in hand, before the TLV parse.
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    // Tags are checked in the order the reply lists them. The first BF15 found
                    // decides the result.
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x15) {
                                int r = CHexConver.byteToInt2(t.getValue());
                                Log.e("进来了", "打印机状态：" + r);
                                return r;
                            }
                        }
                    }
                }
            }
        }
        // Reaching the end returns the caller's own DataType. This happens when the link is down,
        // when the send count is 0 or less, and when a reply has no BF15 tag.
        return DataType;
    }

    /**
     * Asks the device for keyed input with a prompt, a length range and a display mask. Returns
     * the hex string of the value in tag BF11. Returns null on a non-zero status or when no usable
     * reply arrives.
     */
    public String inputText(int Timeout, byte[] Tip, int MinLen, int MaxLen,
                            int Biaoshi) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            // Marks 1, so a keyed entry in progress can be cancelled through cancelCurrentCommand.
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 3 * 5; // 包体（包头+包体体）
            // Type+长度+数据长度和类型+输入框最小长度+输入框最大长度+掩码显示类型
            // T1+L1+V1+V2+V3+V4+V5+V6
            if (Timeout != 0) {
                // Counted only when Timeout is non-zero, matching the block built below.
                BodyLength = BodyLength + 5; // T2+L2+V1
            }
            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4; // 提示+提示长度
                // T3+L3+V2
            }
            // With Timeout 20 and a 10-byte Tip, BodyLength is 25 + 5 + 14 = 44, DataLength is 53,
            // and the 0x03 sits at 58. The blocks fill 24..28 timeout, 29..42 prompt, 43..47
            // minimum, 48..52 maximum and 53..57 mask.
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+(T2*5)+(L2*6)+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];

            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                // Values 1 to 255 go out as they are. Anything else, negative or larger, is sent
                // as 0xFF.
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            // The last byte of this block differs per operation: 0x16 for printing, 0x17 here,
            // 0x20 for card reads.
            bianhao[4] = 0x17;

            // Biaoshi values outside 0..2 leave all five bytes zero, so the last block goes out as
            // 00 00 00 00 00. BodyLength still counts it.
            byte[] ByBiaoShi = new byte[5];
            // 掩码显示类型
            switch (Biaoshi) {
                case 0:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x00; // 全部显示

                    break;
                case 1:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x31; // 全部隐藏

                    break;
                case 2:
                    ByBiaoShi[0] = (byte) 0xBF; // 显示类型Type
                    ByBiaoShi[1] = 0x1D;
                    ByBiaoShi[2] = 0x00; // 显示类型L
                    ByBiaoShi[3] = 0x01;
                    ByBiaoShi[4] = 0x32; // 显示前6后4

                    break;
                default:
                    break;

            }

            byte[] Bymin = new byte[5];
            Bymin[0] = (byte) 0xBF;
            Bymin[1] = 0x1E;
            Bymin[2] = 0x0;
            Bymin[3] = 0x1;
            // Only the low eight bits are sent, so 300 goes out as 44. MinLen and MaxLen have to
            // stay within 0..255 to arrive unchanged.
            Bymin[4] = (byte) MinLen; // 数据长度的最小值

            byte[] Bymax = new byte[5];
            Bymax[0] = (byte) 0xBF;
            Bymax[1] = 0x1F;
            Bymax[2] = 0x00;
            Bymax[3] = 0x01;
            Bymax[4] = (byte) MaxLen; // 数据长度的最大值
            // Blocks are laid out in a fixed order: leixing, bianhao, timeout, prompt, minimum,
            // maximum, mask. In the example the mask ends at index 57, just before the ETX at 58.
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            int offset = copyPresent(bytss, 14 + leixing.length + bianhao.length, ByTimeout, ByTip);
            System.arraycopy(Bymin, 0, bytss, offset, Bymin.length);
            System.arraycopy(Bymax, 0, bytss, offset + Bymin.length, Bymax.length);
            System.arraycopy(ByBiaoShi, 0, bytss, offset + Bymin.length
                            + Bymax.length, ByBiaoShi.length);
            bytss[Lengths] = 0x03; // 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            // The reply is read whatever the send count was. It is used only when the count is
            // positive.
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        // Tag 0002 carries the status; any value other than 00 ends the call with
                        // null. Tags are read in order, so a BF11 listed before the status tag is
                        // returned without the status being checked.
                        if (tag[0] == 0x00 && tag[1] == 0x02) {
                            String sss = CHexConver.byte2HexStr(t.getValue());
                            if (!sss.equals("00")) {
                                return null;
                            }

                        } else if (tag[0] == (byte) 0xBF
                                && tag[1] == (byte) 0x11) {
                            // The entered data is returned as the hex string of the raw value
                            // bytes.
                            String ssll = CHexConver.byte2HexStr(t.getValue());
                            return ssll;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads a card number. PosSaveType picks the value of tag BF1D: 0 sends 0x00, 1 sends 0x31, 2
     * sends 0x32. Any other value sends five zero bytes. Returns the hex string from tag BF14, or
     * null on a non-zero status.
     */
    public String getCardNumber(int Timeout, byte[] Tip, int PosSaveType)
            throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            // Marks 1, so the card-number wait can be cancelled.
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 5; // 包体（包头+包体体） Type+数据长度+数据存取类型
            // T1+L1+V1
            if (Timeout != 0) {
                BodyLength = BodyLength + 5; // T2+L2+V1
            }

            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4;
            }
            // With Timeout 20 and an 8-byte Tip, BodyLength is 15 + 5 + 12 = 32 and DataLength is
            // 41. The timeout fills 24..28, the prompt 29..40, the save type 41..45, and the 0x03
            // goes at 46.
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];
            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            // A PosSaveType outside the switch leaves five zero bytes, and BodyLength still counts
            // them.
            byte[] ByPosSaveType = new byte[5];
            // 是否保存密钥
            switch (PosSaveType) {
                case 0:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x00; // 不保存

                    break;
                case 1:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x31; // 前6后4

                    break;
                case 2:
                    ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
                    ByPosSaveType[1] = 0x1D;
                    ByPosSaveType[2] = 0x00; // 密钥保存类型L
                    ByPosSaveType[3] = 0x01;
                    ByPosSaveType[4] = 0x32; // 全卡号

                    break;
                default:
                    break;

            }

            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x20;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            int offset = copyPresent(bytss, 14 + leixing.length + bianhao.length, ByTimeout, ByTip);
            // The save-type TLV is last and ends at Lengths - 1. In the example it covers 41..45
            // before the ETX at 46.
            System.arraycopy(ByPosSaveType, 0, bytss, offset,
                    ByPosSaveType.length);
            bytss[Lengths] = 0x03;// 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        // The first BF14 tag in reply order gives the card number. A status tag
                        // with a non-zero value listed earlier makes the call return null instead.
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x14) {
                                return CHexConver.byte2HexStr(t.getValue());

                            } else if (tag[0] == 0x00 && tag[1] == 0x02) {
                                String sss = CHexConver
                                        .byte2HexStr(t.getValue());
                                if (!sss.equals("00")) {
                                    return null;
                                }

                            }

                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same request as the three-argument form with PosSaveType 2, so the BF1D value is always
     * 0x32.
     */
    public String getCardNumber(int Timeout, byte[] Tip) throws Exception {
        isConnecion = deviceCom.isConnect();
        if (isConnecion) {
            while (isconntent != 0) {
                SystemClock.sleep(200);
            }
            // Marks 1 like the three-argument form. The sizing, the block order and the reply
            // handling below are the same.
            isconntent = 1;
            // 协议数据
            int BodyLength = 6 + 4 + 5; // 包体（包头+包体体） Type+数据长度+数据存取类型
            // T1+L1+V1
            if (Timeout != 0) {
                BodyLength = BodyLength + 5; // T2+L2+V1
            }

            if (Tip != null) {
                BodyLength = BodyLength + Tip.length + 4;
            }
            int DataLength = BodyLength + 2 + 5 + 2; // 包体（包头+包体体）+包尾
            // T1+L1+T2+L2+Data+包尾
            int Lengths = DataLength + 5; // 整个包长度。包体+包尾（ETX+LRC）

            byte[] bytss = new byte[Lengths + 1];
            bytss[0] = (byte) 0x02;
            bytss[1] = (byte) 0x00;
            bytss[2] = (byte) 0x02;
            if (DataLength <= 255) {
                bytss[3] = 0x00;
                bytss[4] = (byte) DataLength;
            }
            bytss[5] = (byte) 0x00;
            bytss[6] = (byte) 0x05;// 包头长度
            bytss[7] = (byte) 0xFF;// 控制
            bytss[8] = (byte) 0x00;
            bytss[9] = (byte) 0x00;
            bytss[10] = (byte) 0x01;
            bytss[11] = (byte) '1';
            if (BodyLength <= 255 && BodyLength > 0) {
                bytss[12] = (byte) 0x00;
                bytss[13] = (byte) (BodyLength);
            }
            byte[] ByTimeout = null;
            if (Timeout != 0) {

                // 超时时间
                ByTimeout = new byte[5];
                ByTimeout[0] = 0x00;
                ByTimeout[1] = 0x04;
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[2] = 0x00;
                    ByTimeout[3] = 0x01;
                }
                if (Timeout <= 255 && Timeout > 0) {
                    ByTimeout[4] = (byte) (Timeout);
                } else {
                    ByTimeout[4] = (byte) 0xFF;
                }
            }

            byte[] ByTip = null;
            if (Tip != null) {
                // 提示信息
                ByTip = new byte[Tip.length + 4];
                ByTip[0] = 0x00;
                ByTip[1] = 0x05; // 提示信息Type
                if (Tip.length <= 255 && Tip.length > 0) {
                    ByTip[2] = 0x00;
                    ByTip[3] = (byte) Tip.length;
                }
                for (int i = 0; i < Tip.length; i++) {
                    ByTip[i + 4] = Tip[i];
                }
            }

            // The save-type block is fixed here with value 0x32. It is the same block the
            // three-argument form builds for PosSaveType 2.
            byte[] ByPosSaveType = new byte[5];
            // 是否保存密钥
            ByPosSaveType[0] = (byte) 0xBF; // 密钥保存类型Type
            ByPosSaveType[1] = 0x1D;
            ByPosSaveType[2] = 0x00; // 密钥保存类型L
            ByPosSaveType[3] = 0x01;
            ByPosSaveType[4] = 0x32; // 全卡号
            byte[] leixing = new byte[5];
            leixing[3] = 0x01;
            leixing[4] = (byte) 0xFF;
            byte[] bianhao = new byte[5];
            bianhao[1] = 0x01;
            bianhao[3] = 0x01;
            bianhao[4] = 0x20;
            System.arraycopy(leixing, 0, bytss, 14, leixing.length);
            System.arraycopy(bianhao, 0, bytss, 14 + leixing.length,
                    bianhao.length);
            int offset = copyPresent(bytss, 14 + leixing.length + bianhao.length, ByTimeout, ByTip);
            System.arraycopy(ByPosSaveType, 0, bytss, offset,
                    ByPosSaveType.length);
            bytss[Lengths] = 0x03;// 包尾ETX
            byte[] byteDatas = new byte[bytss.length + 1];
            System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
            byteDatas[Lengths + 1] = LRC(bytss);// 包尾校验码LRC
            Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
            int c = deviceCom.SendData(byteDatas);
            jieshou = deviceCom.ReceiveData_StopFlg();
            Log.e("上行INFO", "length: " + (jieshou == null ? 0 : jieshou.length));
            if (c > 0) {
                if (jieshou != null) {
                    isconntent = 0;
                    tlv = getTLV.getTLV(jieshou);
                    for (TlvTag t : tlv) {
                        byte[] tag = t.getTag();
                        for (int i = 0; i < tag.length; i++) {
                            if (tag[i] == (byte) 0xBF && tag[i + 1] == (byte) 0x14) {
                                return CHexConver.byte2HexStr(t.getValue());

                            } else if (tag[0] == 0x00 && tag[1] == 0x02) {
                                String sss = CHexConver
                                        .byte2HexStr(t.getValue());
                                if (!sss.equals("00")) {
                                    return null;
                                }

                            }

                        }
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Returns the hex of the BF1B value. Returns null when not connected, when the reply carries a
	 * non-"00" 0002 item, or when no reply arrives.
	 */
	public String inputAmount(int Timeout,byte[] Tip) throws Exception {
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 1, so the amount prompt can be cancelled with cancelCurrentCommand.
			isconntent = 1;
			//报文内容总长
			int BodyLength=10;
			// For Timeout 20 and a 6-byte Tip, BodyLength is 10 + 5 + 10 = 25, DataLength is 34,
			// and the 0x03 is at index 39.
			if(Timeout!=0){
				BodyLength=BodyLength+5;
			}
			if(Tip != null)
				BodyLength=BodyLength+Tip.length+4;
			//端口号
			int portLength=5;
			//定义请求头长度
			int DataLength=BodyLength+2+portLength+2;
			//加上包头包尾
			int Lengths=DataLength+5;
			
			// Frame layout: 02, two address bytes, 2-byte length, 00 05 FF 00 00, command 01 '1',
			// 2-byte body length, body items, trailer 03. The LRC is appended after the trailer.
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=0x02;
			bytss[1]=0x00;//收款机（主机）
			bytss[2]=(byte) 0x02;//终端机（分机）
			
			if(DataLength<= 0xFF)
			{
				bytss[3]=0;
				bytss[4]=(byte) DataLength;
			}
			//端口号
			bytss[5]=0x00;
			bytss[6]=(byte) 0x05;
			//固件升级标志
			bytss[7]=(byte) 0xff;
			//数据段长度
			bytss[8]=0;
			bytss[9]=0;
			//命令
			bytss[10]=0x01;
			bytss[11]='1';
			if((BodyLength<= 0xFF) && (BodyLength>0))
			{
				bytss[12]=0x00;
				bytss[13]=(byte) BodyLength;
			}
			
			//超时
			byte []ByTimeout = null;
			if(Timeout!=0){
				ByTimeout=new byte[5];
				ByTimeout[0]=0x00;
				ByTimeout[1]=(byte) 0x04;
				if((Timeout<= 0xFF) && (Timeout>0))
				{
					ByTimeout[2]=0;
					ByTimeout[3]=0x01;
				}
				// Timeouts outside 1..255, including negatives, are sent as 0xFF.
				if((Timeout<= 0xFF) && (Timeout>0))
				{
					ByTimeout[4]=(byte) Timeout;
				}else{
					ByTimeout[4]=(byte) 0xFF;
				}
			}
			
			//提示
			byte []ByTip = null;
			if(Tip != null){
				ByTip=new byte[Tip.length+4];
				ByTip[0]=0x00;
				ByTip[1]=(byte) 0x05;
				if((Tip.length<= 0xFF) && (Tip.length>0))
				{
					ByTip[2]=0;
					ByTip[3]=(byte) Tip.length;
				}
				for(int i=0;i<Tip.length;i++){
					ByTip[i+4]=Tip[i];
				}
			}
			
			//类型     数字
			byte []leixing=new byte[5];
			leixing[3]=0x01;
			leixing[4]=(byte) 255;
			
			//编号
			byte []bianhao=new byte[5];
			bianhao[1]=0x01;
			bianhao[3]=0x01;
			bianhao[4]=0x18;
			
			//数据段  	数据符号+数据长度+数据
			System.arraycopy(leixing, 0,bytss, 14, leixing.length);//输入金额类型
			System.arraycopy(bianhao, 0,bytss, 14+leixing.length, bianhao.length);//输入项ID
			// offset advances only past blocks that are present, so the prompt lands directly
			// after bianhao when Timeout is 0.
			int offset=14+leixing.length+bianhao.length;
			if(Timeout!=0){
				System.arraycopy(ByTimeout, 0,bytss, offset, ByTimeout.length);//输入超时
				offset+=ByTimeout.length;
			}
			if(Tip != null)
				System.arraycopy(ByTip, 0,bytss, offset, ByTip.length);//提示
			
			//设置包尾
			bytss[Lengths]=0x03;
			
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			// The LRC covers every byte from the 02 header through the 03 trailer.
			byteDatas[Lengths+1]=LRC(bytss)	;
			Log.e("输入金额下行INFO", CHexConver.bytesToHexString(byteDatas));
			
			//发送数据
			int c = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			Log.e("输入金额上行INFO", CHexConver.bytesToHexString(jieshou));
			// isconntent returns to 0 only here, once a reply has been read.
			if(c > 0 && jieshou != null){
				isconntent = 0;
				tlv = getTLV.getTLV(jieshou);
				for(TlvTag t : tlv){
					byte[] tag = t.getTag();
					// 是否取消
					if(tag[0] == (byte)0x00 && tag[1] == (byte)0x02){
						if(!(CHexConver.byte2HexStr(t.getValue())).equals("00")){
							return null;
						}
					//返回值	
					}else if(tag[0] ==  (byte)0xBF && tag[1] == (byte)0x1B){
						return CHexConver.byte2HexStr(t.getValue());
					}
				}
			}
		}
		return null;
	}
	
	 /**
	  * Sends only while a command is pending. It reads no reply and leaves isconntent unchanged,
	  * so it can run while another thread waits for a reply.
	  */
	 public void cancelCurrentCommand() {
		if(isconntent == 1){
			// A fixed 26-byte frame with 0x19 as the per-command byte at index 23. The check byte
			// 0x37 is the XOR of the 25 bytes before it, so any change above needs it recomputed.
			byte[] bytss=new byte[26];  
			bytss[0]=0x02;               //包头
			bytss[1]=0x00;     //收款机（主机）
			bytss[2]=(byte) 0x02;     //终端机（分机）
			bytss[3]=0x00;     //包长度
			bytss[4]=0x13;
			bytss[5]=0x00;     //端口号
			bytss[6]=(byte) 0x05;
			bytss[7]=(byte) 0xff; //固件升级标志
			bytss[8]=0x00;
			bytss[9]=0x00;
			bytss[10]=0x01;     //命令
			bytss[11]='1';
			
			bytss[12]=0x00;     //数据段长度
			bytss[13]=0x0A;
			
			bytss[17]=0x01;     //类型
			bytss[18]=(byte) 0xFF;
			bytss[20]=0x01;     //编号
			bytss[22]=0x01;
			bytss[23]=0x19;
			
			bytss[24]=(byte) 0x03;  //包尾
			//LRC校验位
			bytss[25]=(byte) 0x37;
			Log.e("下行取消INFO", CHexConver.bytesToHexString(bytss));
			deviceCom.SendData(bytss);
		}
	}
	 
	/**
	 * 显示动态菜单
	 */
	public String startAMenuList(int Timeout,byte[] Tip, int Mentsizew) {
		// Returns the key as a string: "1B", "F1", "F2", "08", "EF", or the hex of the value.
		// Returns "超出范围" when nothing usable came back.
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent != 0) {
				SystemClock.sleep(200);
			}
			// Marks 1, so the menu can be cancelled while it waits for a key.
			isconntent = 1;
			//报文内容总长
			int BodyLength=10;
			if(Timeout!=0){
				BodyLength=BodyLength+5;
			}
			if(Tip != null)
				BodyLength=BodyLength+Tip.length+4;
			// The final 5 bytes are for the BF30 item-count block, which is always sent.
			BodyLength=BodyLength+5;
			//端口号
			int portLength=5;
			//定义请求头长度
			int DataLength=BodyLength+2+portLength+2;
			//加上包头包尾
			int Lengths=DataLength+5;
			
			// With Timeout 30, 20 bytes of menu text and 3 items, BodyLength is 10 + 5 + 24 + 5 =
			// 44 and DataLength is 53. The text block fills 29..52, the count block fills 53..57,
			// and the 0x03 is at 58.
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=0x02;
			bytss[1]=0x00;//收款机（主机）
			bytss[2]=(byte) 0x02;//终端机（分机）
			
			if(DataLength<= 0xFF)
			{
				bytss[3]=0;
				bytss[4]=(byte) DataLength;
			} else {
				// Big-endian split, e.g. 300 gives 0x01, 0x2C.
				bytss[3]=(byte) (DataLength / 0x100);
				bytss[4]=(byte) DataLength;
			}
			//端口号
			bytss[5]=0x00;
			bytss[6]=(byte) 0x05;
			//固件升级标志
			bytss[7]=(byte) 0xff;
			//数据段长度
			bytss[8]=0;
			bytss[9]=0;
			//命令
			bytss[10]=0x01;
			bytss[11]='1';
			if((BodyLength<= 0xFF) && (BodyLength>0))
			{
				bytss[12]=0x00;
				bytss[13]=(byte) BodyLength;
			} else {
				bytss[12]=(byte) (BodyLength / 0x100);
				bytss[13]=(byte) BodyLength;
			}
			
			//超时
			byte []ByTimeout = null;
			if(Timeout!=0){
				ByTimeout=new byte[5];
				ByTimeout[0]=0x00;
				ByTimeout[1]=(byte) 0x04;
				if((Timeout<= 0xFF) && (Timeout>0))
				{
					ByTimeout[2]=0;
					ByTimeout[3]=0x01;
				}
				if((Timeout<= 0xFF) && (Timeout>0))
				{
					ByTimeout[4]=(byte) Timeout;
				}else{
					ByTimeout[4]=(byte) 0xFF;
				}
			}
			
			//提示
			byte []ByTip = null;
			if(Tip != null){
				ByTip=new byte[Tip.length+4];
				ByTip[0]=0x00;
				// The menu text uses tag 00 09, not the 00 05 that the other prompt blocks use.
				ByTip[1]=0x09;
				if((Tip.length<= 0xFF) && (Tip.length>0))
				{
					ByTip[2]=0;
					ByTip[3]=(byte) Tip.length;
				} else {
					ByTip[2]=(byte) (Tip.length / 0x100);
					ByTip[3]=(byte) Tip.length;
				}
				for(int i=0;i<Tip.length;i++){
					ByTip[i+4]=Tip[i];
				}
			}
			
			//类型     数字
			byte []leixing=new byte[5];
			leixing[3]=0x01;
			leixing[4]=(byte) 255;
			
			//编号
			byte []bianhao=new byte[5];
			bianhao[1]=0x01;
			bianhao[3]=0x01;
			bianhao[4]=0x1B;
			
			//菜单信息
			byte []byMents=new byte[5];
			byMents[0]=(byte) 0xBF;
			byMents[1]=0x30;
			byMents[3]=0x01;
			// The item count is sent as one byte, so only the low 8 bits of Mentsizew survive.
			byMents[4]=(byte) Mentsizew;
			
			//数据段  	数据符号+数据长度+数据
			System.arraycopy(leixing, 0,bytss, 14, leixing.length);//提示文本类型
			System.arraycopy(bianhao, 0,bytss, 14+leixing.length, bianhao.length);//输入项ID
			int offset=14+leixing.length+bianhao.length;
			if(Timeout!=0){
				System.arraycopy(ByTimeout, 0,bytss, offset, ByTimeout.length);//输入超时
				offset+=ByTimeout.length;
			}
			if(Tip != null){
				System.arraycopy(ByTip, 0,bytss, offset, ByTip.length);//提示
				offset+=ByTip.length;
			}
			
			System.arraycopy(byMents, 0,bytss, offset, byMents.length);
			//设置包尾
			bytss[Lengths]=0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC(bytss)	;
			Log.e("动态菜单下行INFO", CHexConver.bytesToHexString(byteDatas));
			
			int c = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			Log.e("动态菜单上行INFO", CHexConver.bytesToHexString(jieshou));
			// The flag is cleared only when the send count is positive and a reply came back.
			if(c > 0 && jieshou != null){
				isconntent = 0;
				try {
					tlv = getTLV.getTLV(jieshou);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for(TlvTag t : tlv){
					byte[] tag = t.getTag();
					// 是否取消
					if(tag[0] == (byte)0x00 && tag[1] == (byte)0x02){
						try {
							if(!(CHexConver.byte2HexStr(t.getValue())).equals("00")){
								return null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					//按钮返回值	
					}else if(tag[0] ==  (byte)0xBF && tag[1] == (byte)0x22){
						// Only the first value byte decides the fixed key names. Other values
						// return the hex of the whole value.
						byte bt = t.getValue()[0];
						if(bt == 0x1B ){
							return "1B";
						}else{
							try {
								return bt == (byte)0xF1?"F1":( bt == (byte)0xF2?"F2": (bt == 0x08? "08" :(bt == (byte)0xEF? "EF":CHexConver.byte2HexStr(t.getValue()))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return "超出范围";
	}
	
	/**
	 * 显示动态菜单
	 * @param Timeout  超时时间   (0：不带超时项)
	 * @param listi2   菜单列表
	 */
	public BtMenuItem startAMenuList(int Timeout,List<BtMenuItem> listi2) {
		// Walks the menu tree one screen per command. It returns the chosen leaf, or an item whose
		// text is null (cancelled or other key) or "超出范围". Each exit first sends the back command.
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			BtMenuItem ibtback = new BtMenuItem();
			ibtback.setLists(listi2);
			// listback is the path of chosen menus. Index 0 is this wrapper around the top list,
			// which 1B uses to find the parent level.
			ibtback.setLists(listi2);	//顶层菜单，作为返回菜单列表的第一项
			BtMenuItem datas = new BtMenuItem();
			List<BtMenuItem> listback = new ArrayList<BtMenuItem>();		//返回菜单列表
			getlist = null;
			List<BtMenuItem> listi1 = listi2;
			String data ="";
			// Screen text is "1.a\n2.b...", numbered from 1 with no newline after the last entry,
			// and encoded in GBK.
			for (int i=0; i < listi1.size(); i++) {
				BtMenuItem bt = new BtMenuItem();
				bt = listi1.get(i);
				if(i < listi1.size() - 1){
					data += (i + 1) + "." + bt.getDisptext()+"\n";
				}else{
					data += (i + 1) + "." + bt.getDisptext();
				}
			}
			byte[] by_code =  CHexConver.StringToByte(data,"GBK");
			listback.add(ibtback);
			BtMenuItem backItem = new BtMenuItem();
			// The top screen is sent with its item count. The answer is the hex of the key value,
			// so a numbered choice reads as digits and other keys read as codes such as "1B".
			String MentList = startAMenuList(Timeout,by_code,listi1.size());
			
			if(isNumeric(MentList) && (Integer.parseInt(MentList) <= listi1.size())){		//数字
				// Only choices below 10 are followed.
				if(MentList != "" && Integer.parseInt(MentList) < 10){
					listback.add(listi1.get(Integer.parseInt(MentList)-1));
					BtMenuItem bt = listi1.get(Integer.parseInt(MentList)-1);
					// An item whose getType() is false is a leaf and is returned at once.
					if(!bt.getType()){
						backstartAMenuList();
						return bt;
					}
					getlist = bt.getLists();
					// Each pass starts from MentList. A numeric value shows the children of bt, or
					// returns bt when it is a leaf. A non-numeric value is treated as a key: "1B"
					// climbs to the parent on listback, and any other key ends with a null text.
					while(true){
						if(isNumeric(MentList)){		//数字
							if(MentList != ""){
								data = "";
								if(bt.getType()){
									//进入子菜单
									getlist = bt.getLists();
									for (int i=0; i < getlist.size(); i++) {
										BtMenuItem bt1 = getlist.get(i);
										if(i < getlist.size() - 1){
											data += (i + 1) + "." + bt1.getDisptext()+"\n";
										}else{
											data += (i + 1) + "." + bt1.getDisptext();
										}
									}
									MentList = startAMenuList(Timeout,CHexConver.StringToByte(data,"GBK"), getlist.size());
									if(isNumeric(MentList)){
										// A choice above the number of items shown sends the back
										// command and returns an item whose text is "超出范围".
										if(Integer.parseInt(MentList) > getlist.size()){
											backstartAMenuList();
											datas.setDisptext("超出范围");
											return datas;
										}
										bt = getlist.get(Integer.parseInt(MentList)-1);
										listback.add(bt);
									}
									continue;
								}
								backstartAMenuList();
								// getlist is still the list that bt was picked from, and MentList
								// is still its position, so this returns bt itself.
								datas = getlist.get(Integer.parseInt(MentList)-1);
								return datas;
							}
							datas.setDisptext("超出范围");
							return datas;
						}
						if(isNumeric(MentList)){
							break;
						}
						//非数字
						if("1B".equals(MentList)){
							//返回上一级菜单
							data = "";
							// When only the top wrapper is left on listback, "1B" ends the walk
							// with a null text.
							if(listback.size() > 1){
								// The parent is the second-last entry on the path.
								BtMenuItem parent = listback.get(listback.size() - 2);
								getlist = parent.getLists();
								for (int i=0; i < getlist.size(); i++) {
									BtMenuItem bt1 = getlist.get(i);
									if(i < getlist.size() - 1){
										data += (i + 1) + "." + bt1.getDisptext()+"\n";
									}else{
										data += (i + 1) + "." + bt1.getDisptext();
									}
								}
								MentList = startAMenuList(Timeout,CHexConver.StringToByte(data,"GBK"), getlist.size());
								if(isNumeric(MentList)){
									if(Integer.parseInt(MentList) > getlist.size()){
										backstartAMenuList();
										datas.setDisptext("超出范围");
										return datas;
									}
									bt = getlist.get(Integer.parseInt(MentList)-1);
									continue;
								}
								// A non-numeric answer on the parent screen drops the last path
								// entry. The loop then sees that answer again as a key on its next
								// pass.
								listback.remove(listback.size() - 1);
								continue;
							}
							backstartAMenuList();
							datas.setDisptext(null);
							return datas;
						}
						backstartAMenuList();
						datas.setDisptext(null);
						return datas;
					}
					backstartAMenuList();
					datas.setDisptext(null);
					return datas;
				}
				// Reached for a numeric first answer of 10 or more. The answer itself is returned
				// as the text, and no back command is sent on this path.
				datas.setDisptext(MentList);
			}else if(!isNumeric(MentList)){		//非数字
				// A key code on the top screen gives a null text. A number above the item count
				// gives "超出范围".
				backstartAMenuList();
				datas.setDisptext(null);
			}else{
				backstartAMenuList();
				datas.setDisptext("超出范围");
			}
			return datas;
		}
		return null;
	}
	
	/**
	 * 验证是否为数字
	 */
	public static boolean isNumeric(String str){
		// True only for a non-null string made entirely of the digits 0-9. No sign or space is
		// accepted.
		boolean isNumber = false;
		if(str != null && str != ""){
			Pattern pattern = Pattern.compile("[0-9]*"); 
			isNumber = pattern.matcher(str).matches();
		}
		return isNumber;
	}
	
	/**
	 * Copies each block that is present (the timeout and tip TLVs are null when not set) into frame
	 * from offset on, and returns the offset after the last one.
	 */
	private static int copyPresent(byte[] frame, int offset, byte[]... blocks) {
		for (byte[] block : blocks) {
			if (block != null) {
				System.arraycopy(block, 0, frame, offset, block.length);
				offset += block.length;
			}
		}
		return offset;
	}

	/**
	 * LRC计算  	xor
	 */
	static byte LRC(byte[] b)
	{
	    // XOR of all bytes. An empty array gives 0.
	    byte  uchLRC = 0;
	    for (int i = 0; i < b.length; i++) {
	    	uchLRC ^= (byte) b[i];
	    }
	    return uchLRC;
	}
	
	/**
	 * Waits for the pending flag and then sets it before sending, so a caller holding a command
	 * blocks here. The frame is sent on a new thread, and this method returns before it goes out.
	 */
	public void backstartAMenuList() {
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			// The busy flag is claimed on the calling thread before the sending thread starts, so
			// a later command waits until that thread clears it.
			new Thread(){
				@Override
				public void run() {
			// A fixed frame with 0x21 at index 23. The 0x0F at index 25 is the XOR of the 25 bytes
			// before it.
			byte[] bytss=new byte[26];  
			bytss[0]=0x02;               //包头
			bytss[1]=0x00;     //收款机（主机）
			bytss[2]=(byte) 0x02;     //终端机（分机）
			bytss[3]=0x00;     //包长度
			bytss[4]=0x13;
			bytss[5]=0x00;     //端口号
			bytss[6]=(byte) 0x05;
			bytss[7]=(byte) 0xff; //固件升级标志
			bytss[8]=0x00;
			bytss[9]=0x00;
			bytss[10]=0x01;     //命令
			bytss[11]='1';
			
			bytss[12]=0x00;     //数据段长度
			bytss[13]=0x0A;
			
			bytss[17]=0x01;     //类型
			bytss[18]=(byte) 0xFF;
			bytss[20]=0x01;     //编号
			bytss[22]=0x01;
			bytss[23]=0x21;
			
			bytss[24]=(byte) 0x03;  //包尾
			//LRC校验位
			bytss[25]=(byte) 0x0F;
			int c = deviceCom.SendData(bytss);
			jieshou = deviceCom.ReceiveData_StopFlg();
			// Released whether or not the send or receive succeeded.
			isconntent = 0;
			if(c > 0 && jieshou != null){			
					for(int i=0;i<jieshou.length;i++){
					}	
				}
			}
			}.start();
		}
		
	}
	/**
	 * 将以“|”分隔的数据拼接成 TLV 字符串
	 */
	 private String toMicroTLV(String icCardData,Short tag_value){
	    	// Each '|'-separated field must be a hex string. Its position selects the tag. split
	    	// drops trailing empty fields, and an empty field in the middle gives length 0, which
	    	// returns null.
	    	String[] icDataStrings = icCardData.split("\\|");
        	StringBuilder sb = new StringBuilder();
        	for (int i = 0; i < icDataStrings.length; i++) {
        		String value = icDataStrings[i].trim();
            	Log.i("TAG_POSSDK", "toMicroTLV value = "+value);
        		// 数据长度须为偶数
        		if(value == null || value.length() % 2 != 0) return null;
        		String len = null;
        		int iLen = value.length()/2;
        		Log.i("TAG_POSSDK", "toMicroTLV ilen = "+iLen);
        		// Length in BER-TLV form. For example, 5 bytes gives "05", 32 gives "20", and 200
        		// gives "81c8". toHexString emits lowercase letters.
        		if(iLen > 0 && iLen < 16)
        			len = "0"+Integer.toHexString(iLen);
        		else if(iLen >= 16 && iLen < 128)
        			len = Integer.toHexString(iLen);
        		else if (iLen >= 128)
        			len = "81"+Integer.toHexString(iLen);
        		Log.i("TAG_POSSDK", "toMicroTLV len = "+len);
        		if(len == null) return null;
        		String tag = null;
        		// tag_value must not be null, since it is unboxed here. 0 selects the 16-entry
        		// table and 1 the 8-entry table.
        		if(tag_value.shortValue() == 0){
        			tag= getTag4ICParams(i) ; 
        		}else if(tag_value.shortValue() == 1){
        			tag = getTag4ICPublic(i) ;
        		}
        		Log.i("TAG_POSSDK", "toMicroTLV tag = "+tag);
        		// A field past the end of the table, or any other tag_value, stops the loop and
        		// returns what was built so far.
        		if(tag == null) return sb.toString();
        		// Each field becomes tag + length + value as hex text, and hexStr2Bytes later
        		// turns the whole string into bytes. For example, position 0 with value
        		// "A000000333" gives "9F0605A000000333".
        		String microTLV = tag + len + value;
        		sb.append(microTLV);
			}
        	return sb.toString();
    }
	 /**
	  * Maps a field's position in the '|'-separated key string to its tag. Positions 0..7 have a
	  * tag, and any other position gives null, which ends toMicroTLV's loop.
	  */
	 private String getTag4ICPublic(int i){
		 String tag = null;
       	 switch (i) {
         case 0:
        	 tag = "9F06";
             break;
         case 1:
        	 tag = "9F22";
             break;
         case 2:
        	 tag = "DF05";
             break;
         case 3:
        	 tag = "DF06";
             break;
         case 4:
        	 tag = "DF07";
             break;
         case 5:
        	 tag = "DF02";
             break;
         case 6:
        	 tag = "DF04";
             break;
         case 7:
        	 tag = "DF03";
             break;
		 }
       	 return tag;
	 }
	 
	/**
	 * Maps positions 0..15 of the '|'-separated parameter string to tags. Any position past 15
	 * gives null and stops the conversion.
	 */
	private String getTag4ICParams(int i){
		 String tag = null;
       	 switch (i) {
         case 0:
        	 tag = "9F06";
             break;
         case 1:
        	 tag = "DF01";
             break;
         case 2:
        	 tag = "9F08";
             break;
         case 3:
        	 tag = "DF11";
             break;
         case 4:
        	 tag = "DF12";
             break;
         case 5:
        	 tag = "DF13";
             break;
         case 6:
        	 tag = "9F1B";
             break;
         case 7:
        	 tag = "DF15";
             break;
         case 8:
        	 tag = "DF16";
             break;
         case 9:
        	 tag = "DF17";
             break;
         case 10:
        	 tag = "DF14";
             break;
         case 11:
        	 tag = "DF18";
             break;
         case 12:
        	 tag = "9F7B";
             break;
         case 13:
        	 tag = "DF19";
             break;
         case 14:
        	 tag = "DF20";
             break;
         case 15:
        	 tag = "DF21";
             break;
		 }
       	 return tag;
	 }
	
	

	/**
	 * 设置或实时更新EMV Aid参数
	 * @param manageTpye
	 * 		aid参数管理类型(0x00, 0x01, 0x02；其他值以0xFF下发)
	 * @param pbocAidParam
	 * 		AID参数
	 * @param version
	 * 		AID参数版本号，为空时不下发
	 * @param respondTime
	 * 		未使用
	 * @return true:操作成功 false:操作失败
	 * @throws Exception 
	 */
	public  boolean CMD_EmvAidManage(int manageTpye,String pbocAidParam,String version,long respondTime) throws Exception
	{
		
		boolean isSendOK =false;
		isConnecion = deviceCom.isConnect();
		// The parameters are converted before the link is checked. pbocAidParam must be a
		// '|'-separated list of even-length hex fields, which toMicroTLV tags with the
		// sixteen-entry table.
		String mtlv = toMicroTLV(pbocAidParam,(short) 0x00);
		Log.e("mtlv", mtlv);
		byte[] pbocAidParam1 = CHexConver.hexStr2Bytes(mtlv);
		byte[] byversion = null;
		// A null or empty version sends no version block and adds nothing to BodyLength.
		if(version!=null&&!version.equals(""))
		{
			// The version string goes through str2HexStr and then hexStr2Bytes before it is
			// framed.
			byversion = CHexConver.hexStr2Bytes(CHexConver.str2HexStr(version));
		}
		
		Log.e("byte[] pbocAidParam1", CHexConver.bytesToHexString(pbocAidParam1));
 
		if(isConnecion)
		{
			// Polls every 200 ms until no other command holds the line.
			while(isconntent!=0)
				SystemClock.sleep(200);
			// Marks 1 while the frame is built. The flag changes to 3 after the send.
			isconntent = 1;
			byte[] byteDatas;
			byte[] bytss;
			int BodyLength = 10;
			int DataLength =-1;
			//包头
			int HeadLength = 5;
				//管理类型
				byte[] BymanageTpye;
				//AID参数
				byte[] ByTip = null;
				//aid参数版本号
				byte[] mversion = null;
				//长度FFINFO
				int Lengths =-1;
				
				byte[] leixing ;
				byte[] bianhao ;
			{
				//AID参数长度
				if(pbocAidParam!=null)
				{
					BodyLength=BodyLength+pbocAidParam1.length+4;
				}
				//AID参数版本长度
				if(byversion!=null)
				{
					BodyLength=BodyLength+byversion.length+4;
				}
				// The 5 is for the FF01 management-type block, which is always sent. With 20 bytes
				// of converted parameters and no version, BodyLength is 10 + 24 + 5 = 39 and
				// DataLength is 48.
				BodyLength=BodyLength+5;
			}
			//最外层长度
			DataLength = (BodyLength+2)+HeadLength+2;
			//FFINFO长度
			Lengths = DataLength+5;
			// The extra slot at index Lengths holds the 0x03 end byte. The blocks copied from
			// offset 14 must end exactly there. In the example above, 14 + 5 + 5 + 5 + 24 = 53.
			bytss = new byte[Lengths+1];
			
			bytss[0] =(byte)0x02;
			bytss[1] =(byte)0x00;
			bytss[2] =(byte)0x02;
				
			// The length goes out as two bytes, high then low. The byte cast keeps the low 8 bits,
			// so 300 is sent as 0x01 0x2C.
			if(DataLength>255){
				bytss[3]=(byte) (DataLength/256);
				bytss[4]=(byte) (DataLength);
				
			}else{
				bytss[3]=(byte) 0X00;
				bytss[4]=(byte) DataLength;
			}
			bytss[5] =(byte)0x00;
			bytss[6] =(byte)0x05;
			bytss[7] =(byte)0xFF;
			bytss[8] =(byte)0x00;
			
			bytss[9] =(byte)0x00;
			bytss[10] =(byte)0x01;
			bytss[11] =(byte)0x31;
			
			if(BodyLength>255||BodyLength<=0){
				
			}else{bytss[12]=(byte) 0x00;
			bytss[13]=(byte) BodyLength;}
			
			BymanageTpye = new byte[5];
			
			BymanageTpye[0] =(byte) 0xFF;
			BymanageTpye[1] =(byte) 0x01;
			BymanageTpye[2] =(byte) 0x00;
			BymanageTpye[3] =(byte) 0x01;
			// Types 0, 1 and 2 are sent as given. Every other value is sent as 0xFF.
			if(manageTpye==0)
			{
				BymanageTpye[4] =(byte) 0x00;
			}else if (manageTpye<=255&&manageTpye>0&&manageTpye==1) {
				BymanageTpye[4] =(byte) 0x01;
			}else if (manageTpye<=255&&manageTpye>0&&manageTpye==2) {
				BymanageTpye[4] =(byte) 0x02;
				
			}else{
				BymanageTpye[4] =(byte) 0xFF;
			}
			//对pbocAidParam进行TLV处理
			if(pbocAidParam1!=null)
			{
				ByTip = new byte[pbocAidParam1.length+4];
				
				ByTip[0] =(byte) 0xFF;
				ByTip[1] =(byte) 0x02;
				if(pbocAidParam1.length<=255&&pbocAidParam1.length>0)
				{
					
					ByTip[2]=(byte) 0x00;
					ByTip[3]=(byte) pbocAidParam1.length;
				}
				for (int i = 0; i < pbocAidParam1.length; i++) {
					ByTip[i+4]=pbocAidParam1[i];
				}
			}
			if(byversion!=null)
			{
				
				mversion = new byte[byversion.length+4];
				
				mversion[0] =(byte) 0xFF;
				mversion[1] =(byte) 0x10;
				mversion[2] =(byte) 0x00;
				mversion[3] =(byte) 0x04;
				for (int i = 0; i < byversion.length; i++) {
					mversion[i+4]=byversion[i];
				}
			}
			
			leixing = new byte[5];
			
			leixing[0] =(byte) 0x00;
			leixing[1] =(byte) 0x00;
			leixing[2] =(byte) 0x00;
			leixing[3] =(byte) 0x01;
			leixing[4] =(byte) 0xFF;	
			bianhao = new byte[5];
			
			bianhao[0] =(byte) 0x00;
			bianhao[1] =(byte) 0x01;
			bianhao[2] =(byte) 0x00;
			bianhao[3] =(byte) 0x01;
			bianhao[4] =(byte) 0x50;
			
			byte[] chaoshi = new byte[1];
			chaoshi[0] =(byte) 0xff;
			
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, 14 + leixing.length, bianhao.length);
			System.arraycopy(BymanageTpye, 0, bytss, 14 + leixing.length+bianhao.length, BymanageTpye.length);
			// The parameter block follows the type block. The version block is appended only when
			// a version was given, so it is always last.
			System.arraycopy(ByTip, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length, ByTip.length);
			if(mversion!=null)
			System.arraycopy(mversion, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length+ByTip.length, mversion.length);
			
			// The end byte must be written before LRC runs, because the check value covers all of
			// bytss, including this byte.
			bytss[Lengths] = (byte) 0x03;
			// The frame is bytss plus one trailing check byte.
			byteDatas =new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC (bytss);
			Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			// The flag is set to 3 after the send and cleared after the reply has been read.
			isconntent = 3;
			if(yesno>0)
			{
				jieshou =deviceCom.ReceiveData_StopFlg();
				isconntent = 0;
				Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
				if(jieshou!=null)
				{
				tlv = getTLV.getTLV(jieshou);
					//第一个00 02标签的值为"3030"时表示成功
					for(TlvTag t : tlv){
						byte[] tag = t.getTag();
						// Only the first tag 00 02 counts. If the reply has no such tag, the
						// result stays false.
						if(tag[0] == 0x00 && tag[1] == 0x02){
							String tempState =	CHexConver.bytesToHexString(t.getValue());
							// Success only when the status value is exactly the two bytes 0x30
							// 0x30.
							isSendOK = tempState.equals("3030");
							break;
						}
					}
					return isSendOK ; 
				}
			}	
		}
		return isSendOK;
		
	}
	
	/**
	 * 设置或实时更新EMV Puk参数
	 * @param manageTpye
	 * 		公钥管理类型(0x00, 0x01, 0x02)
	 * @param pbocPukParam
	 * 		公钥参数
	 * @param version
	 * 		公钥参数版本号，为null时不下发
	 * @param respondTime
	 * 		0～10000时报文长度多计5字节
	 * @return true:操作成功 false:操作失败
	 * @throws Exception 
	 */
	public  boolean CMD_EmvPukManage(int manageTpye,String pbocPukParam,String version,long respondTime) throws Exception
	{
		boolean isSendOK =false;
		// Converts pbocPukParam with the eight-entry key tag table before the link is checked. The
		// version goes through str2HexStr and hexStr2Bytes, as in CMD_EmvAidManage.
		byte[] pbocPukParam1 = CHexConver.hexStr2Bytes(toMicroTLV(pbocPukParam,(short) 0x01));
		byte[] mversion = null;

		// Only null skips the version here, so an empty string is still framed as a version block.
		if(version!=null)
		{
			mversion = CHexConver.hexStr2Bytes(CHexConver.str2HexStr(version));
		}

		// The link is checked only after the conversions, so a conversion failure throws even when
		// no device is connected.
		isConnecion = deviceCom.isConnect();
		if(isConnecion)
		{
			while(isconntent!=0)
				SystemClock.sleep(200);
			isconntent = 1;
			byte[] byteDatas;
			byte[] bytss;
			int BodyLength = 10;
			int DataLength =-1;
			//包头
			int HeadLength = 5;
			{
				//管理类型
				byte[] BymanageTpye;
				//公钥参数
				byte[] BypbocAidParam = null;
				//公钥参数版本号
				byte[] Bymversion = null;
				//长度FFINFO
				int Lengths =-1;
				byte[] leixing ;
				byte[] bianhao ;
				//公钥参数长度
				if(pbocPukParam!=null)
				{
					BodyLength=BodyLength+pbocPukParam1.length+4;
				}
				//公钥参数版本长度
				if(mversion!=null)
				{
					BodyLength=BodyLength+mversion.length+4;
				}
				//时间长度
				if(respondTime<0||respondTime>10000){
					
				}else{BodyLength=BodyLength+5;}
				//最外层长度
				DataLength = (BodyLength+2)+HeadLength+2;
				//FFINFO长度
				Lengths = DataLength+5;
				bytss = new byte[Lengths+1];
				
				bytss[0] =(byte)0x02;
				bytss[1] =(byte)0x00;
				bytss[2] =(byte)0x02;
					
				if(DataLength>255){
					bytss[3]=(byte) (DataLength/256);
					bytss[4]=(byte) (DataLength);
					
				}else{
					bytss[3]=(byte) 0X00;
					bytss[4]=(byte) DataLength;
				}
				bytss[5] =(byte)0x00;
				bytss[6] =(byte)0x05;
				bytss[7] =(byte)0xFF;
				bytss[8] =(byte)0x00;
				
				bytss[9] =(byte)0x00;
				bytss[10] =(byte)0x01;
				bytss[11] =(byte)0x31;
				
				if(BodyLength>255||BodyLength<=0){
					bytss[12]=(byte) (BodyLength/256);
					bytss[13]=(byte) BodyLength;
				}else{bytss[12]=(byte) 0x00;
				bytss[13]=(byte) BodyLength;}
				
				BymanageTpye = new byte[5];
				
				BymanageTpye[0] =(byte) 0xFF;
				BymanageTpye[1] =(byte) 0x01;
				BymanageTpye[2] =(byte) 0x00;
				BymanageTpye[3] =(byte) 0x01;
				// Types other than 0, 1 and 2 leave the value byte at its default 0x00.
				if(manageTpye==0)
				{
					BymanageTpye[4] =(byte) 0x00;
				}else if (manageTpye==1) {
					BymanageTpye[4] =(byte) 0x01;
				}else if (manageTpye==2) {
					BymanageTpye[4] =(byte) 0x02;
				}
				//对pbocPukParam进行TLV处理
				if(pbocPukParam!=null)
				{
					BypbocAidParam = new byte[pbocPukParam1.length+4];
					
					BypbocAidParam[0] =(byte) 0xFF;
					BypbocAidParam[1] =(byte) 0x03;
					// Lengths above 255 are split into a high and a low byte, unlike the
					// single-byte form used in CMD_EmvAidManage.
					if(pbocPukParam1.length<=255&&pbocPukParam1.length>0)
					{
						
						BypbocAidParam[2]=(byte) 0x00;
						BypbocAidParam[3]=(byte) pbocPukParam1.length;
					}else {
						BypbocAidParam[2]=(byte) (pbocPukParam1.length/256);
						BypbocAidParam[3]=(byte) (pbocPukParam1.length);
					}
					for (int i = 0; i < pbocPukParam1.length; i++) {
						BypbocAidParam[i+4]=pbocPukParam1[i];
					}
				}
				if(mversion!=null)
				{
					
					Bymversion = new byte[mversion.length+4];
					
					Bymversion[0] =(byte) 0xFF;
					Bymversion[1] =(byte) 0x11;
					Bymversion[2] =(byte) 0x00;
					Bymversion[3] =(byte) 0x04;
					for (int i = 0; i < mversion.length; i++) {
						Bymversion[i+4]=mversion[i];
					}
				}
				
				leixing = new byte[5];
				
				leixing[0] =(byte) 0x00;
				leixing[1] =(byte) 0x00;
				leixing[2] =(byte) 0x00;
				leixing[3] =(byte) 0x01;
				leixing[4] =(byte) 0xFF;	
				bianhao = new byte[5];
				
				bianhao[0] =(byte) 0x00;
				bianhao[1] =(byte) 0x01;
				bianhao[2] =(byte) 0x00;
				bianhao[3] =(byte) 0x01;
				// 0x51 identifies this request, next to 0x50 for the AID request.
				bianhao[4] =(byte) 0x51;
				
				System.arraycopy(leixing, 0, bytss, 14, leixing.length);
				System.arraycopy(bianhao, 0, bytss, 14 + leixing.length, bianhao.length);
				System.arraycopy(BymanageTpye, 0, bytss, 14 + leixing.length+bianhao.length, BymanageTpye.length);
				System.arraycopy(BypbocAidParam, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length, BypbocAidParam.length);
				if(Bymversion!=null)
				System.arraycopy(Bymversion, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length+BypbocAidParam.length, Bymversion.length);
				bytss[Lengths] = (byte) 0x03;
				byteDatas =new byte[bytss.length+1];
				System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
				byteDatas[Lengths+1]=LRC (bytss);
				Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
				int yesno = deviceCom.SendData(byteDatas);
				isconntent = 3;
				if(yesno>0)
				{
					// The flag is cleared before the reply is read here. CMD_EmvAidManage clears
					// it only after the reply arrives.
					isconntent = 0;
					jieshou =deviceCom.ReceiveData_StopFlg();
					Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
					if(jieshou!=null)
					{
					tlv = getTLV.getTLV(jieshou);
						//第一个00 02标签的值为"3030"时表示成功
						for(TlvTag t : tlv){
							byte[] tag = t.getTag();
							if(tag[0] == 0x00 && tag[1] == 0x02){
								String tempState =	CHexConver.bytesToHexString(t.getValue());
								isSendOK = tempState.equals("3030");
								break;
							}
						}
						return isSendOK ; 
					}
				}	
			}
		}
		return isSendOK;


	}
	
	/**
	 * 开始EMV交易接口。
	 * @param TradeType
	 * 		交易类型("0x00","0x09","0x31","0x40","0x50","0x60")
	 * @param isForceOnline
	 * 		true：强制发起联机交易；false: 不强制发起联机交易。
	 * @param respondTime
	 * 		未使用
	 * @return 设备返回的卡片数据列表，未连接或发送失败时为null
	 * @throws Exception
	 */
	public  List<byte[]> CMD_EmvStartTrade(String TradeType,Boolean isForceOnline,long respondTime) throws Exception
	{
		isConnecion = deviceCom.isConnect();
		if(isConnecion)
		{
			while(isconntent!=0)
				SystemClock.sleep(200);
			// Marks 1 while the frame is built, 3 after the send, and 0 after the read.
			isconntent = 1;
			int BodyLength = 10;
			int DataLength =-1;
			//包头
			int HeadLength = 5;
			// Each present field adds one 5-byte block, so BodyLength is at most 20.
			if(TradeType!=null){BodyLength=BodyLength+5;}
			if(isForceOnline!=null){BodyLength=BodyLength+5;}
			//最外层长度
			DataLength = (BodyLength+2)+HeadLength+2;

			{
				byte[] byteDatas;
				byte[] bytss;
				{
					//交易类型
					byte[] BymanageTpye;
					//强制联机
					byte[] ByForce ;
					//长度FFINFO
					int Lengths =-1;
					byte[] leixing ;
					byte[] bianhao ;
					//FFINFO长度
					Lengths = DataLength+5;
					// With both fields, BodyLength is 20 and DataLength is 29, so bytss has 35
					// bytes with the 0x03 at 34, and the sent frame has 36.
					bytss = new byte[Lengths+1];

					bytss[0] =(byte)0x02;
					bytss[1] =(byte)0x00;
					bytss[2] =(byte)0x02;

					// With BodyLength at most 20, DataLength is at most 29. Bytes 3 and 4 are
					// therefore always 0x00 and DataLength.
					if(DataLength<=255){
						bytss[3]=(byte) 0X00;
						bytss[4]=(byte) DataLength;

					}
					bytss[5] =(byte)0x00;
					bytss[6] =(byte)0x05;
					bytss[7] =(byte)0xFF;
					bytss[8] =(byte)0x00;

					bytss[9] =(byte)0x00;
					bytss[10] =(byte)0x01;
					bytss[11] =(byte)0x31;



					bytss[12]=(byte) 0x00;
					bytss[13]=(byte) BodyLength;

					BymanageTpye = null;
					// TradeType must be non-empty. Otherwise BymanageTpye stays null and the copy
					// into the frame throws NullPointerException.
					if(TradeType!=null&&!TradeType.equals("")){
						BymanageTpye = new byte[5];

						BymanageTpye[0] =(byte) 0xFF;
						BymanageTpye[1] =(byte) 0x04;
					if(TradeType.length()<=255&&TradeType.length()>0)
					{
						BymanageTpye[2]=(byte) 0x00;
						BymanageTpye[3]=(byte) 0x01;
					}
						// A string not in this list leaves the value byte at 0x00, the same as
						// "0x00".
						if(TradeType.equals("0x00")){
							BymanageTpye[4]=(byte)0x00;
						}else if (TradeType.equals("0x09")) {
							BymanageTpye[4]=(byte)0x09;
						}else if (TradeType.equals("0x31")) {
							BymanageTpye[4]=(byte)0x31;
						}else if (TradeType.equals("0x40")) {
							BymanageTpye[4]=(byte)0x40;
						}else if (TradeType.equals("0x50")) {
							BymanageTpye[4]=(byte)0x50;
						}else if (TradeType.equals("0x60")) {
							BymanageTpye[4]=(byte)0x60;
						}
					}



					ByForce = new byte[5];

					ByForce[0] =(byte) 0xFF;
					ByForce[1] =(byte) 0x05;
					ByForce[2] =(byte) 0x00;
					ByForce[3] =(byte) 0x01;
					// Unboxing a null isForceOnline throws NullPointerException, even though
					// BodyLength skips the block for null.
					if(isForceOnline){
						ByForce[4]=(byte) 0x01;
					}
					else {
						ByForce[4]=(byte) 0x00;
					}



					leixing = new byte[5];

					leixing[0] =(byte) 0x00;
					leixing[1] =(byte) 0x00;
					leixing[2] =(byte) 0x00;
					leixing[3] =(byte) 0x01;
					leixing[4] =(byte) 0xFF;
					bianhao = new byte[5];

					bianhao[0] =(byte) 0x00;
					bianhao[1] =(byte) 0x01;
					bianhao[2] =(byte) 0x00;
					bianhao[3] =(byte) 0x01;
					bianhao[4] =(byte) 0x52;




					System.arraycopy(leixing, 0, bytss, 14, leixing.length);
					System.arraycopy(bianhao, 0, bytss, 14 + leixing.length, bianhao.length);
					System.arraycopy(BymanageTpye, 0, bytss, 14 + leixing.length+bianhao.length, BymanageTpye.length);
					System.arraycopy(ByForce, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length, ByForce.length);
					bytss[Lengths] = (byte) 0x03;
					byteDatas =new byte[bytss.length+1];
					System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
					byteDatas[Lengths+1]=LRC (bytss);
					Log.e("开始EMV交易下行INFO", CHexConver.bytesToHexString(byteDatas));
					int yesno = deviceCom.SendData(byteDatas);
					isconntent = 3;
					if(yesno>0)
					{
						jieshou =deviceCom.ReceiveData_StopFlg();
						isconntent = 0;
						//返回数据含卡号和磁道数据，只记录长度
						Log.e("开始EMV交易上行INFO", "length=" + (jieshou == null ? 0 : jieshou.length));
						isconntent = 0;
						// The tlv field is refreshed for other readers. The returned list is built
						// from the raw reply.
						tlv = getTLV.getTLV(jieshou);
						return getICTrackAck(jieshou);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 开始EMV交易接口，以Map返回卡片数据。
	 * @param TradeType
	 * 		交易类型("0x00","0x09","0x31","0x40","0x50","0x60")
	 * @param isForceOnline
	 * 		true：强制发起联机交易；false: 不强制发起联机交易。
	 * @param respondTime
	 * 		未使用
	 * @return 设备返回的卡片数据，未连接或发送失败时为null
	 * @throws Exception
	 */
	public Map<String,String> CMD_EmvStartTradeDerive(String TradeType,Boolean isForceOnline,long respondTime) throws Exception
	{
		// Sends exactly the frame of CMD_EmvStartTrade, and only the reply handling differs: the
		// result is getICTrackAckDerive's map.
		isConnecion = deviceCom.isConnect();
		if(isConnecion)
		{
			while(isconntent!=0)
				SystemClock.sleep(200);
			isconntent = 1;
			int BodyLength = 10;
			int DataLength =-1;
			//包头
			int HeadLength = 5;
			// A null TradeType or isForceOnline is left out of BodyLength but still reaches the
			// block code below, so both must be non-null.
			if(TradeType!=null){BodyLength=BodyLength+5;}
			if(isForceOnline!=null){BodyLength=BodyLength+5;}
			//最外层长度
			DataLength = (BodyLength+2)+HeadLength+2;

			{
				byte[] byteDatas;
				byte[] bytss;
				{
					//交易类型
					byte[] BymanageTpye;
					//强制联机
					byte[] ByForce ;
					//长度FFINFO
					int Lengths =-1;
					byte[] leixing ;
					byte[] bianhao ;
					//FFINFO长度
					Lengths = DataLength+5;
					bytss = new byte[Lengths+1];

					bytss[0] =(byte)0x02;
					bytss[1] =(byte)0x00;
					bytss[2] =(byte)0x02;

					if(DataLength<=255){
						bytss[3]=(byte) 0X00;
						bytss[4]=(byte) DataLength;

					}
					bytss[5] =(byte)0x00;
					bytss[6] =(byte)0x05;
					bytss[7] =(byte)0xFF;
					bytss[8] =(byte)0x00;

					bytss[9] =(byte)0x00;
					bytss[10] =(byte)0x01;
					bytss[11] =(byte)0x31;



					bytss[12]=(byte) 0x00;
					bytss[13]=(byte) BodyLength;

					BymanageTpye = null;
					if(TradeType!=null&&!TradeType.equals("")){
						BymanageTpye = new byte[5];

						BymanageTpye[0] =(byte) 0xFF;
						BymanageTpye[1] =(byte) 0x04;
					if(TradeType.length()<=255&&TradeType.length()>0)
					{
						BymanageTpye[2]=(byte) 0x00;
						BymanageTpye[3]=(byte) 0x01;
					}
						if(TradeType.equals("0x00")){
							BymanageTpye[4]=(byte)0x00;
						}else if (TradeType.equals("0x09")) {
							BymanageTpye[4]=(byte)0x09;
						}else if (TradeType.equals("0x31")) {
							BymanageTpye[4]=(byte)0x31;
						}else if (TradeType.equals("0x40")) {
							BymanageTpye[4]=(byte)0x40;
						}else if (TradeType.equals("0x50")) {
							BymanageTpye[4]=(byte)0x50;
						}else if (TradeType.equals("0x60")) {
							BymanageTpye[4]=(byte)0x60;
						}
					}



					ByForce = new byte[5];

					ByForce[0] =(byte) 0xFF;
					ByForce[1] =(byte) 0x05;
					ByForce[2] =(byte) 0x00;
					ByForce[3] =(byte) 0x01;
					if(isForceOnline){
						ByForce[4]=(byte) 0x01;
					}
					else {
						ByForce[4]=(byte) 0x00;
					}



					leixing = new byte[5];

					leixing[0] =(byte) 0x00;
					leixing[1] =(byte) 0x00;
					leixing[2] =(byte) 0x00;
					leixing[3] =(byte) 0x01;
					leixing[4] =(byte) 0xFF;
					bianhao = new byte[5];

					bianhao[0] =(byte) 0x00;
					bianhao[1] =(byte) 0x01;
					bianhao[2] =(byte) 0x00;
					bianhao[3] =(byte) 0x01;
					bianhao[4] =(byte) 0x52;




					System.arraycopy(leixing, 0, bytss, 14, leixing.length);
					System.arraycopy(bianhao, 0, bytss, 14 + leixing.length, bianhao.length);
					System.arraycopy(BymanageTpye, 0, bytss, 14 + leixing.length+bianhao.length, BymanageTpye.length);
					System.arraycopy(ByForce, 0, bytss, 14 + leixing.length+bianhao.length+BymanageTpye.length, ByForce.length);
					bytss[Lengths] = (byte) 0x03;
					byteDatas =new byte[bytss.length+1];
					System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
					byteDatas[Lengths+1]=LRC (bytss);
					Log.e("开始EMV交易下行INFO", CHexConver.bytesToHexString(byteDatas));
					int yesno = deviceCom.SendData(byteDatas);
					isconntent = 3;
					if(yesno>0)
					{
						jieshou =deviceCom.ReceiveData_StopFlg();
						isconntent = 0;
						//返回数据含卡号和磁道数据，只记录长度
						Log.e("开始EMV交易上行INFO", "length=" + (jieshou == null ? 0 : jieshou.length));
						isconntent = 0;
						tlv = getTLV.getTLV(jieshou);
						// getTrackICText calls this method with "0x00", true and 1000 after a card
						// reply of 02.
						return getICTrackAckDerive(jieshou);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the card fields in a fixed order: BF17 track, BF04 cipher, FF0D sequence number,
	 * FF07, BF14 card number, FF06. Callers read the list by index, so the order must not change.
	 */
	public List<byte[]> getICTrackAck(byte[] in)
	{
		List<byte[]> ic_emvList = new ArrayList<byte[]>();
		byte[] track = getSpecific(in, (byte) 0xBF, (byte) 0x17);
		ic_emvList.add(track);
		byte[] cipher = getSpecific(in, (byte) 0xBF, (byte) 0x04);
		// Only the BF04 entry has a fallback: 8 zero bytes when the tag is absent. The other
		// entries are added as returned.
		if(cipher != null)
			ic_emvList.add(cipher);
		else if(cipher == null){
			cipher = new byte[8];
			ic_emvList.add(cipher);
		}
		//IC卡序列号
		byte[] icSequenceNumber = getSpecific(in, (byte) 0xFF, (byte) 0x0D);
		ic_emvList.add(icSequenceNumber);

		// This FF07 entry is identified only by its position in the list.
		byte[] ic55 = getSpecific(in, (byte) 0xFF, (byte) 0x07);
		ic_emvList.add(ic55);

		byte[] card = getSpecific(in, (byte) 0xBF, (byte) 0x14);
		ic_emvList.add(card);
		byte[] recode = getSpecific(in, (byte) 0xFF, (byte) 0x06);
		ic_emvList.add(recode);
		return ic_emvList;

	}

	/**
	 * Same tags as getICTrackAck except the track, which comes from BF02 here, not BF17. Any
	 * exception is printed and the partly filled map is returned.
	 */
	public Map<String,String> getICTrackAckDerive(byte[] in)
	{

		Map<String,String> ic_emv = new HashMap<String, String>();
		try{

		// getSpecific never returns null, so every key is present. A missing tag passes an empty
		// array to the converter.
		byte[] track1 = getSpecific(in, (byte) 0xBF, (byte) 0x02);
		String track = CHexConver.bytesToHexString(track1);
		ic_emv.put("IcTrack1", track);

		byte[] cipher = getSpecific(in, (byte) 0xBF, (byte) 0x04);
		track = CHexConver.bytesToHexString(cipher);
		ic_emv.put("CardPWD", track);

		//IC卡序列号
		byte[] icSequenceNumber = getSpecific(in, (byte) 0xFF, (byte) 0x0D);
		track = CHexConver.byte2HexStr(icSequenceNumber);
		ic_emv.put("IcTrack3", track);

		byte[] ic55 = getSpecific(in, (byte) 0xFF, (byte) 0x07);
		track = CHexConver.bytesToHexString(ic55);
		ic_emv.put("IcTrack4", track);

		byte[] card = getSpecific(in, (byte) 0xBF, (byte) 0x14);
		track = CHexConver.byte2HexStr(card);
		ic_emv.put("CardNum", track);

		byte[] recode = getSpecific(in, (byte) 0xFF, (byte) 0x06);
		track = CHexConver.bytesToHexString(recode);
		ic_emv.put("IcTrack2", track);

		// CardType is always "02" and does not depend on the reply.
		ic_emv.put("CardType", "02");
		}catch(Exception e){
			e.printStackTrace();
		}
		return ic_emv;
	}

	
	
	

	/*组装ic卡数据包括IC卡的55域*/
	public Map<String, String> getICTrackAck(byte[] ack, int version){
		// Uses the same keys and the same hex converters as getICTrackAckDerive, with CardType
		// fixed at "02". An exception is printed, and the partly filled map is returned.
		Map<String,String> ic_emv = new HashMap<String, String>();
		try {
			
			String track1 = null;
			byte[] track_date = getSpecific(ack, (byte)0xBF, (byte)0x02);
			track1 = CHexConver.bytesToHexString(track_date);
			ic_emv.put("IcTrack1", track1);
			
			track_date = getSpecific(ack, (byte)0xBF, (byte)0x17);
			track1 = CHexConver.bytesToHexString(track_date);
			ic_emv.put("IcTrack1", track1);
			
			track_date = getSpecific(ack, (byte)0xBF, (byte)0x04);
			track1 = CHexConver.bytesToHexString(track_date);
			ic_emv.put("CardPWD", track1);
			
			track_date = getSpecific(ack, (byte)0xFF, (byte)0x0D);
			track1 = CHexConver.byte2HexStr(track_date);
			ic_emv.put("IcTrack3", track1);
			
			track_date = getSpecific(ack, (byte)0xFF, (byte)0x07);
			track1 = CHexConver.bytesToHexString(track_date);
			ic_emv.put("IcTrack4", track1);	//55域
			
			track_date = getSpecific(ack, (byte)0xBF, (byte)0x14);
			track1 = CHexConver.byte2HexStr(track_date);
			ic_emv.put("CardNum", track1);	//获取卡号
			
			track_date = getSpecific(ack, (byte)0xFF, (byte)0x06);
			track1 = CHexConver.bytesToHexString(track_date);
			ic_emv.put("IcTrack2", track1);
			
			ic_emv.put("CardType", "02");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ic_emv;
	}
	
	/*解析第二次联机交易，依次获取 FF06、FF0A、FF0E 的值*/
	public List<byte[]> getEmvOnlineProcessTrackAck(byte[] ack){
		// Position 0 holds FF06, 1 holds FF0A and 2 holds FF0E. A missing tag leaves a zero-length
		// array in its slot, so the list always has three entries.
		List<byte[]> ic_emvList = new ArrayList<byte[]>();
		byte[] track1 = null;
		track1 = getSpecific(ack, (byte)0xFF, (byte)0x06);
		ic_emvList.add(track1);
		
		track1 = getSpecific(ack, (byte)0xFF, (byte)0x0A);
		ic_emvList.add(track1);
		
		track1 = getSpecific(ack, (byte)0xFF, (byte)0x0E);
		ic_emvList.add(track1);
		
		return ic_emvList;
	}
	
	/*
	 * 获取特定TAG的返回（两字节TAG，后跟两字节长度）；多次出现时取最后一个
	 * 
	 * */
	private byte[] getSpecific(byte[] byte_data, byte b1, byte b2){
		// Finds the value after a two-byte tag b1 b2 followed by a two-byte big-endian length. The
		// input must be non-null.
		int length = 0;
		int index = 0;
		int i;
		// The scan starts at index 10 and checks every position, not only TLV boundaries, so a b1
		// b2 pair inside another value also counts. With BF 14 00 05 at index 12, the length
		// becomes 5 and the copy starts at 16.
		for (i = 10; i < byte_data.length; i++) {
			if (i + 3 < byte_data.length && byte_data[i] == b1 && byte_data[i + 1] == b2) {
				byte[] len = { byte_data[i+2],byte_data[i+3]};
				int tagLength = BinToInt(len, 0, 2);
				// A candidate is kept only if its whole value fits in the array. Later matches
				// replace earlier ones, so the last fitting pair wins.
				if (i + 4 + tagLength <= byte_data.length) {
					length = tagLength;
					index = i + 4;
				}
			}
		}
		// With no match the length stays 0, and a zero-length array is returned, not null.
		byte[] result = new byte[length];
		i = index;
		for (int j = 0; j < length; j++) {
			result[j] = byte_data[i];
			i++;
		}
		if(result == null && b1 == 0xBF && b2 == 0x14){
			result=new byte[12];
			result[0] = (byte)0xBF;
			result[1] = 0x04;					
			result[3] = 0x08;					
		}else if (result == null) {
			result = null;
		}
		
		return result;
	}

	/*获取单字节TAG的值；多次出现时取最后一个*/
	private byte[] getSpecificN(byte[] byte_data, byte b1){
		// Reads the input as a plain run of records, each a one-byte tag, a two-byte big-endian
		// length and the value, starting at index 0.
		int length = 0;
		int index = 0;
		int i;
		int mlength;
		// Each step skips 3 + mlength bytes. For 01 00 02 AA BB 15 00 01 CC, the first record is
		// tag 01 with 2 bytes, the next starts at 5, and tag 0x15 gives CC. The last matching
		// record wins, and an absent tag gives a zero-length array.
		for (i = 0; i + 2 < byte_data.length; i += mlength + 3) {
			byte[] len= { byte_data[i+1],byte_data[i+2]};//TAG下面是两个字节的长度
			mlength = BinToInt(len, 0, 2);
			if (byte_data[i] == b1 && i + 3 + mlength <= byte_data.length) {
				length = BinToInt(len, 0, 2);
				index = i + 3;
			}
		}
		byte[] result = new byte[length];
		i = index;
		for (int j = 0; j < length; j++) {
			result[j] = byte_data[i];
			i++;
		}
		return result;
	}

	/** 
	 * byte转换成int（大端）
	 * @param from 被转换数组 
	 * @param offset 数组中的开始位置 
	 * @param len 要转换的字节个数
	 */  
	public static int BinToInt(byte[] from, int offset, int len) {  
	    // Big-endian. {0x00, 0x0C} at offset 0 with len 2 gives 12, and {0x01, 0x2C} gives 300.
	    // With more than four bytes only the last four are kept.
	    int to = 0;  
	    for (int i_move = len - 1, i_from = offset; i_move >= 0; i_move--, i_from++) {  
	        to = (to << 8) | (from[i_from] & 0xff);  
	    }  
	    return to;  
	} 
	
	/**
	 * Sends the online result (bianhao 0x53) with a fixed prompt block, the FF08 response code and
	 * the FF09 online data. Returns getEmvOnlineProcessTrackAck's three-entry list, or null when
	 * the link is down or the send fails.
	 */
	public List<byte[]> CMD_EmvOnlineProcess(String responeCode, String onlineData,long respondTime) throws Exception {
		
		byte[] bytesponeCode=null;
		byte[] byOnlineData=null;
		// responeCode goes through str2HexStr and then hexStr2Bytes, while onlineData is already
		// hex and only goes through hexStr2Bytes. Both must be non-empty, because their lengths
		// are read later without a null check.
		if(responeCode!=null&&!responeCode.equals(""))
			bytesponeCode= CHexConver.hexStr2Bytes(CHexConver.str2HexStr(responeCode));
		if(onlineData!=null&&!onlineData.equals(""))
			byOnlineData= CHexConver.hexStr2Bytes(onlineData);
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while(isconntent!=0)
			{
				SystemClock.sleep(200);
			}
			isconntent=1;
			int BodyLength=10;
			int HeadLength=5;
			//TAG 0005 提示信息
			byte[] ByTip={0x00,0x05,0x00,0x04,(byte)0xB3,(byte)0xC9,(byte)0xB9,(byte)0xA6};
			
			//TAG FF09 上送数据
			byte[] ByOnlineData=new byte[byOnlineData.length+4];
			ByOnlineData[0]=(byte)0xFF;
			ByOnlineData[1]=(byte)0x09;
			if(byOnlineData.length<=255&&byOnlineData.length>0){
				ByOnlineData[2]=(byte)0x00;
				ByOnlineData[3]=(byte)byOnlineData.length;
			}else{
				ByOnlineData[2]=(byte)(byOnlineData.length/256);
				ByOnlineData[3]=(byte)byOnlineData.length;
			}
			for (int i = 0; i < byOnlineData.length; i++) {
				ByOnlineData[i+4]=byOnlineData[i];
			}
			// The fixed prompt block is 8 bytes: tag 00 05, length 00 04 and four value bytes.
			if(ByTip!=null)
				BodyLength+=ByTip.length;
			if(responeCode!=null)
				BodyLength+=6;
			if(ByOnlineData!=null)
				BodyLength+=ByOnlineData.length;
			
			// DataLength + 3 + 2 equals the DataLength + 5 used elsewhere. With 20 bytes of online
			// data, BodyLength is 10 + 8 + 6 + 24 = 48 and DataLength is 57. FF09 fills 38..61 and
			// the 0x03 sits at 62.
			int DataLength=BodyLength+2+HeadLength+2;
			int Lengths=DataLength+3+2;
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=(byte)0x02;
			bytss[1]=(byte)0x00;
			bytss[2]=(byte)0x02;
			// Bytes 3 and 4 are written only when DataLength fits in one byte. That holds for
			// online data up to 218 bytes, which gives BodyLength 246 and DataLength 255.
			if(DataLength<=0xFF)
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			bytss[5]=(byte)0x00;
			bytss[6]=(byte)0x05;
			bytss[7]=(byte)0xFF;
			bytss[8]=(byte)0x00;
			bytss[9]=(byte)0x00;
			bytss[10]=(byte)0x01;
			bytss[11]=(byte)0x31;
			bytss[12]=(byte)0x00;
			bytss[13]=(byte)BodyLength;
			
			//TAG FF08 响应码
			byte[] ByResponeCode=new byte[6];
			ByResponeCode[0]=(byte)0xFF;
			ByResponeCode[1]=(byte)0x08;
			ByResponeCode[2]=(byte)0x00;
			ByResponeCode[3]=(byte)0x02;
			// When the conversion gives two or more bytes, the first two are sent. A single byte
			// is sent as 00 followed by that byte.
			if(bytesponeCode.length>=2){
				ByResponeCode[4]=bytesponeCode[0];
				ByResponeCode[5]=bytesponeCode[1];
			}else{
				ByResponeCode[4]=(byte)0x00;
				ByResponeCode[5]=bytesponeCode[0];
			}
			//类型
			byte[] leixing=new byte[5];
			leixing[3]=(byte)0x01;
			leixing[4]=(byte)0xFF;
			//命令编号
			byte[] bianhao=new byte[5];
			bianhao[1]=(byte)0x01;
			bianhao[3]=(byte)0x01;
			bianhao[4]=(byte)0x53;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length+14, bianhao.length);
			System.arraycopy(ByTip, 0, bytss, leixing.length+14+bianhao.length, ByTip.length);
			System.arraycopy(ByResponeCode, 0, bytss, leixing.length+14+bianhao.length+ByTip.length,
					ByResponeCode.length);
			System.arraycopy(ByOnlineData, 0, bytss,
					leixing.length+14+bianhao.length+ByTip.length+ByResponeCode.length, ByOnlineData.length);
			bytss[Lengths]=(byte)0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC(bytss);
			Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			// The flag is set to 3 after the send, then cleared before the read when the count is
			// positive.
			isconntent=3;
			if (yesno > 0) {
				isconntent = 0;
				jieshou=deviceCom.ReceiveData_StopFlg();
				Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
				return getEmvOnlineProcessTrackAck(jieshou);
			}
		}
		return null;

	}
	
	/**
	 * Sends the EMV stop request (bianhao 0x54) with a fixed 12-byte prompt block and the FF0C
	 * block. Returns true only when the first 00 02 status in the reply is "3030".
	 */
	public boolean CMD_EmvStop(boolean stopLable,long respondTime) throws Exception {
		
		isConnecion = deviceCom.isConnect();
		if (isConnecion){
			while(isconntent!=0)
			{
				SystemClock.sleep(200);
			}
			isconntent=1;
			int BodyLength=10;
			int HeadLength=5;
			//TAG 0005 提示信息
			byte[] ByTip={0x00,0x05,0x00,0x08,(byte)0xBD,(byte)0xBB,(byte)0xD2,(byte)0xD7,
					(byte)0xB3,(byte)0xC9,(byte)0xB9,(byte)0xA6};
			//TAG FF0C 停止标识
			byte[] ByStopLable={(byte)0xFF,0x0C,0x00,0x01,0x00};
			if(ByTip!=null)
				BodyLength+=ByTip.length;
			if(ByStopLable!=null)
				BodyLength+=ByStopLable.length;
			
			// BodyLength is 10 + 12 + 5 = 27, so DataLength is 36, the 0x03 goes at 41, and the
			// frame sent is 43 bytes.
			int DataLength=BodyLength+2+HeadLength+2;
			int Lengths=DataLength+3+2;
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=(byte)0x02;
			bytss[1]=(byte)0x00;
			bytss[2]=(byte)0x02;
			if(DataLength<=0xFF)
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			bytss[5]=(byte)0x00;
			bytss[6]=(byte)0x05;
			bytss[7]=(byte)0xFF;
			bytss[8]=(byte)0x00;
			bytss[9]=(byte)0x00;
			bytss[10]=(byte)0x01;
			bytss[11]=(byte)0x31;
			bytss[12]=(byte)0x00;
			bytss[13]=(byte)BodyLength;
			//类型
			byte[] leixing=new byte[5];
			leixing[3]=(byte)0x01;
			leixing[4]=(byte)0xFF;
			//命令编号
			byte[] bianhao=new byte[5];
			bianhao[1]=(byte)0x01;
			bianhao[3]=(byte)0x01;
			bianhao[4]=(byte)0x54;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length+14, bianhao.length);
			System.arraycopy(ByTip, 0, bytss, leixing.length+14+bianhao.length, ByTip.length);
			System.arraycopy(ByStopLable, 0, bytss, leixing.length+14+bianhao.length+ByTip.length,
					ByStopLable.length);
			bytss[Lengths]=(byte)0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC(bytss);
			Log.e("下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			isconntent=3;
			if (yesno > 0) {
					jieshou=deviceCom.ReceiveData_StopFlg();
					Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
					// Only a non-null reply clears the flag.
					if(jieshou != null){
						isconntent = 0;
						tlv = getTLV.getTLV(jieshou);
						for(TlvTag t : tlv){
							byte[] tag=t.getTag();
							if(tag[0] == (byte)0x00 && tag[1] == (byte)0x02){
								if (CHexConver.bytesToHexString(t.getValue()).equals("3030")) {
									return true;
								}else{
									return false;
								}
								
							}
						}
					}
			}
		}
		return false;
	}
	
	/**
	 * 验证加密随机数
	 */
	public String checkRandom1(String encriptRN1, String RN2) throws Exception {
		
		// Both hex strings are converted before the link check. Both must give non-null arrays,
		// since each block is copied into the frame without a check.
		isConnecion = deviceCom.isConnect();
		byte[] mRN1=CHexConver.hexStr2Bytes(encriptRN1);
		byte[] mRN2=CHexConver.hexStr2Bytes(RN2);
		if (isConnecion) {
			while(isconntent!=0)
			{
				SystemClock.sleep(200);
			}
			isconntent=1;
			int BodyLength=10;
			// mRN1.length + 14 is the base 10 plus the FF12 block's 4 header bytes and its value.
			// For 8-byte values, BodyLength is 22 and then 34, DataLength is 43, and the 0x03 sits
			// at 48.
			if(mRN1!=null)
				BodyLength=mRN1.length+14;
			if(mRN2!=null)
				BodyLength=BodyLength+4+mRN2.length;
			
			int HeadLength=5;
			int DataLength=BodyLength+2+HeadLength+2;
			int Lengths=DataLength+5;
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=(byte)0x02;
			bytss[1]=(byte)0x00;
			bytss[2]=(byte)0x02;
			if(DataLength<=0xFF)
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			else
			{
				bytss[3]=(byte)(DataLength/256);
				bytss[4]=(byte)DataLength;
			}
			bytss[5]=(byte)0x00;
			bytss[6]=(byte)0x05;
			bytss[7]=(byte)0xFF;
			bytss[8]=(byte)0x00;
			bytss[9]=(byte)0x00;
			bytss[10]=(byte)0x01;
			bytss[11]=(byte)0x31;
			if(BodyLength<=255&&BodyLength>0)
			{
				bytss[12]=(byte)0x00;
				bytss[13]=(byte)BodyLength;
			}
			//TLV第一个
			byte[] BymRN1=null;
			int i;
			if(mRN1!=null)
			{
				BymRN1=new byte[mRN1.length+4];
				BymRN1[0]=(byte)0xFF;
				BymRN1[1]=(byte)0x12;
				if(mRN1.length<=255&&mRN1.length>0){
					BymRN1[2]=(byte)0x00;
					BymRN1[3]=(byte)mRN1.length;
				}
				for (i = 0; i < mRN1.length; i++) {
					BymRN1[i+4]=mRN1[i];
				}
			}
			//TLV第2个
			byte[] BymRN2=null;
			if(mRN2!=null)
			{
				BymRN2=new byte[mRN2.length+4];
				BymRN2[0]=(byte)0xFF;
				BymRN2[1]=(byte)0x13;
				if(mRN2.length<=255&&mRN2.length>0){
					BymRN2[2]=(byte)0x00;
					BymRN2[3]=(byte)mRN2.length;
				}
				for (i = 0; i < mRN2.length; i++) {
					BymRN2[i+4]=mRN2[i];
				}
			}
			//类型
			byte[] leixing=new byte[5];
			leixing[3]=(byte)0x01;
			leixing[4]=(byte)0xFF;
			//命令编号
			byte[] bianhao=new byte[5];
			bianhao[1]=(byte)0x01;
			bianhao[3]=(byte)0x01;
			bianhao[4]=(byte)0x22;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length+14, bianhao.length);
			System.arraycopy(BymRN1, 0, bytss, leixing.length+14+bianhao.length, BymRN1.length);
			System.arraycopy(BymRN2, 0, bytss, leixing.length+14+bianhao.length+BymRN1.length, BymRN2.length);
			bytss[Lengths]=(byte)0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC(bytss);
			Log.e("验证加密随机数下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			isconntent=3;
			if (yesno > 0) {
				jieshou=deviceCom.ReceiveData_StopFlg();
					isconntent = 0;
					Log.e("验证加密随机数上行INFO", CHexConver.bytesToHexString(jieshou));
					if(jieshou != null){
						tlv = getTLV.getTLV(jieshou);
						for(TlvTag t : tlv){
							byte[] tag=t.getTag();
							// The FF13 value from the reply is returned as hex. A reply without it
							// gives null.
							if(tag[0] == (byte)0xFF && tag[1] == (byte)0x13)
								return CHexConver.bytesToHexString(t.getValue());
						}
					}
			}
		}
		return null;
	}

	/**
	 * Sends the key as an FF14 block and returns true only when the first 00 02 status in the
	 * reply is "3030".
	 */
	public boolean loadmainkey(String encriptMK) throws Exception {
		
		isConnecion = deviceCom.isConnect();
		byte[] MK=CHexConver.hexStr2Bytes(encriptMK);
		if (isConnecion) {
			while(isconntent!=0)
			{
				SystemClock.sleep(200);
			}
			isconntent=1;
			int BodyLength=10;
			// For a 16-byte key, BodyLength is 30 and DataLength is 39. The FF14 block fills
			// 24..43, and the 0x03 sits at 44.
			if(MK!=null)
				BodyLength=MK.length+14;
			
			int HeadLength=5;
			int DataLength=BodyLength+2+HeadLength+2;
			int Lengths=DataLength+5;
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=(byte)0x02;
			bytss[1]=(byte)0x00;
			bytss[2]=(byte)0x02;
			if(DataLength<=0xFF)
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			else
			{
				bytss[3]=(byte)(DataLength/256);
				bytss[4]=(byte)DataLength;
			}
			bytss[5]=(byte)0x00;
			bytss[6]=(byte)0x05;
			bytss[7]=(byte)0xFF;
			bytss[8]=(byte)0x00;
			bytss[9]=(byte)0x00;
			bytss[10]=(byte)0x01;
			bytss[11]=(byte)0x31;
			if(BodyLength<=255&&BodyLength>0)
			{
				bytss[12]=(byte)0x00;
				bytss[13]=(byte)BodyLength;
			}
			//TLV第1个（MK）
			byte[] ByMK=null;
			if(MK!=null)
			{
				ByMK=new byte[MK.length+4];
				ByMK[0]=(byte)0xFF;
				ByMK[1]=(byte)0x14;
				if(MK.length<=255&&MK.length>0){
					ByMK[2]=(byte)0x00;
					ByMK[3]=(byte)MK.length;
				}
				for (int i = 0; i < MK.length; i++) {
					ByMK[i+4]=MK[i];
				}
			}
			//类型
			byte[] leixing=new byte[5];
			leixing[3]=(byte)0x01;
			leixing[4]=(byte)0xFF;
			//命令编号
			byte[] bianhao=new byte[5];
			bianhao[1]=(byte)0x01;
			bianhao[3]=(byte)0x01;
			// Uses the same per-command byte 0x22 as checkRandom1. The two requests differ only in
			// their data blocks: FF14 here, FF12 and FF13 there.
			bianhao[4]=(byte)0x22;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length+14, bianhao.length);
			System.arraycopy(ByMK, 0, bytss, leixing.length+14+bianhao.length, ByMK.length);
			bytss[Lengths]=(byte)0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths+1]=LRC(bytss);
			//帧中含主密钥，只记录长度
			Log.e("下载主密钥下行INFO", "len=" + byteDatas.length);
			int yesno = deviceCom.SendData(byteDatas);
			isconntent=3;
			if (yesno > 0) {
					jieshou=deviceCom.ReceiveData_StopFlg();
					isconntent = 0;
					
					Log.e("下载主密钥上行INFO", CHexConver.bytesToHexString(jieshou));
					if(jieshou != null){
						tlv = getTLV.getTLV(jieshou);
						for(TlvTag t : tlv){
							byte[] tag=t.getTag();
							// The first 00 02 tag decides the result. A reply without one returns
							// false.
							if(tag[0] == (byte)0x00 && tag[1] == (byte)0x02){
								if (CHexConver.bytesToHexString(t.getValue()).equals("3030")) {
									return true;
								}else{
									return false;
								}
								
							}
						}
					}
			}
		}
		return false;
	}

	/**
	 * 获取签名数据
	 */
	public byte[] GetSign() throws Exception {

		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			// This command sets the flag without first waiting for it to reach 0.
			isconntent=1;
			int BodyLength=10;
			
			int HeadLength=5;
			// With only leixing and bianhao, BodyLength 10 gives DataLength 19, a 25-byte frame
			// with the 0x03 at 24, and the check byte at 25, which is written with a literal
			// index.
			int DataLength=2+HeadLength+BodyLength+2;
			int Lengths=DataLength+3+2;
			byte[] bytss=new byte[Lengths+1];
			bytss[0]=(byte)0x02;
			bytss[1]=(byte)0x00;
			bytss[2]=(byte)0x02;
			if(DataLength<=0xFF)
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			else
			{
				bytss[3]=(byte)0x00;
				bytss[4]=(byte)DataLength;
			}
			bytss[5]=(byte)0x00;
			bytss[6]=(byte)0x05;
			bytss[7]=(byte)0xFF;
			bytss[8]=(byte)0x00;
			bytss[9]=(byte)0x00;
			bytss[10]=(byte)0x01;
			bytss[11]=(byte)0x31;
			if(BodyLength<=255&&BodyLength>0)
			{
				bytss[12]=(byte)0x00;
				bytss[13]=(byte)BodyLength;
			}
			//类型
			byte[] leixing=new byte[5];
			leixing[3]=(byte)0x01;
			leixing[4]=(byte)0xFF;
			//命令编号
			byte[] bianhao=new byte[5];
			bianhao[1]=(byte)0x01;
			bianhao[3]=(byte)0x01;
			bianhao[4]=(byte)0x25;
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
			System.arraycopy(bianhao, 0, bytss, leixing.length+14, bianhao.length);
			bytss[Lengths]=(byte)0x03;
			byte[] byteDatas=new byte[bytss.length+1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[25]=LRC(bytss);
			Log.e("签名数据下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			isconntent=3;
			if (yesno > 0) {
				
					jieshou=deviceCom.ReceiveData_StopFlg();
					isconntent = 0;
					Log.e("签名数据上行INFO", CHexConver.bytesToHexString(jieshou));
					if(jieshou != null){
						tlv = getTLV.getTLV(jieshou);
						for(TlvTag t : tlv){
							byte[] tag=t.getTag();
							// Returns the raw BF30 value from the reply, or null when it is
							// missing.
							if(tag[0] == (byte)0xBF && tag[1] == (byte)0x30)
								return t.getValue();
						}
					}
			}
		}
		return null;
	}
	




	
	
	/**
	 * Sends a fixed frame and does not read a reply.
	 */
	public  void Awaken1() throws Exception {

		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			// A fixed frame with 0x26 at index 23. The final 0x08 is the XOR of the 25 bytes
			// before it. Awaken2 builds the same bytes at run time.
			byte[] by = new byte[] { 0x02, 0x00, 0x02, 0x00, 0x13,
					0x00, 0x05, (byte) 0xff, 0x00, 0x00, 0x01,
					0x31, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x01,
					(byte) 0xff, 0x00, 0x01, 0x00, 0x01, 0x26,
					0x03, 0x08};
			// The flag is set to 3 after the send and cleared only when the send count is
			// positive.
			int pushs = deviceCom.SendData(by);
			Log.e("唤醒1数据下行INFO", CHexConver.bytesToHexString(by));
			isconntent = 3;
			if (pushs > 0) {
				isconntent = 0;
				Log.e("唤醒1数据上行INFO", "");
			}

		}
	}


	/**
	 * Builds the same frame as Awaken1 and reads the reply's 00 02 status.
	 */
	public  boolean Awaken2() throws Exception {
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			// DataLength 19 and Lengths 24 are fixed because the body is only the two 5-byte
			// blocks.
			int BodyLength = 0x0a;
			int DataLength = 17 + 2;
			int Lengths = 5 + 19;
			byte[] Data = new byte[25];
			Data[0] = (byte) 0x02;
			Data[1] = (byte) 0x00;
			Data[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			} else {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			}
			Data[5] = (byte) 0x00;
			Data[6] = (byte) 0x05;
			Data[7] = (byte) 0xff;
			Data[8] = (byte) 0x00;
			Data[9] = (byte) 0x00;
			Data[10] = (byte) 0x01;
			Data[11] = (byte) 0x31;

			if (BodyLength <= 0xff && BodyLength > 0) {
				Data[12] = (byte) 0x00;
				Data[13] = (byte) BodyLength;
			}
			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, 0x26 };
			System.arraycopy(HeadTip, 0, Data, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data, HeadTip.length + 14, Body.length);
			Data[Lengths] = (byte) 0x03;
			// frame followed by its LRC byte
			byte[] SendDatas = new byte[Data.length + 1];
			System.arraycopy(Data, 0, SendDatas, 0, Data.length);
			SendDatas[25] = LRC(Data);
			Log.e("唤醒2数据下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			isconntent = 3;

			if (pushs > 0) {
				jieshou = null;
				jieshou = deviceCom.ReceiveData_StopFlg();
				isconntent = 0;
				Log.e("唤醒2数据上行INFO", CHexConver.bytesToHexString(jieshou));
				if (jieshou != null) {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tags = t.getTag();

						// The sense is the reverse of the other status checks. A first 00 02
						// status of "3030" gives false, and any other status gives true. A missing
						// reply, a missing status or a down link also gives true.
						if (tags[0] == 0x00 && tags[1] == 0x02) {
							String Result =  CHexConver.bytesToHexString(t
									.getValue());
							if (Result.equals("3030")) {
								return false;
							}
							return true;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Builds the track map from a card reply: CardPWD from pwd, Track1 to Track3 from BF01 to
	 * BF03, CardType from FF0B, CardNum from BF14 and Track17 from BF17. CardType and Track17 use
	 * bytesToHexString, and the others use byte2HexStr. An exception stops the puts, and the
	 * partly filled map is returned.
	 */
	public  Map<String, String> getITrackTextAck(byte[] in) {

		Map<String, String> ic_emv = new HashMap<String, String>();
		try {
			// pwd holds whatever the last PIN entry in getTrackICText stored. Calling this method
			// without that step carries an older value or null.
			ic_emv.put("CardPWD", pwd);
		byte[] result = getSpecific(in, (byte) 0xbf, (byte) 0x01);
		String Track1 =  CHexConver.byte2HexStr(result);

		ic_emv.put("Track1", Track1);

		 result = getSpecific(in, (byte) 0xbf, (byte) 0x02);
		Track1 = CHexConver.byte2HexStr(result);

		ic_emv.put("Track2", Track1);

		result = getSpecific(in, (byte) 0xbf, (byte) 0x03);
		Track1 =  CHexConver.byte2HexStr(result);

		ic_emv.put("Track3", Track1);

		result = getSpecific(in, (byte) 0xff, (byte) 0x0b);
		Track1 = CHexConver.bytesToHexString(result);

		ic_emv.put("CardType", Track1);
		

		result = getSpecific(in, (byte) 0xbf, (byte) 0x14);
		Track1 = CHexConver.byte2HexStr(result);

		ic_emv.put("CardNum", Track1);

		result = getSpecific(in, (byte) 0xbf, (byte) 0x17);
		Track1 =  CHexConver.bytesToHexString(result);

		ic_emv.put("Track17", Track1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ic_emv;
	}

	/**
	 * Sends Data in one request with per-command byte 0xe0 and returns the raw reply, or null.
	 */
	public byte[] sendOtaData(int Timeout, byte[] Data, int len) {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			if (Data != null) {
				// For 100 bytes of Data, BodyLength is 114 and DataLength is 123. The data fills
				// 28..127, and the 0x03 sits at 128.
				BodyLength = Data.length + BodyLength + 4;
			}
			int HeadLength = 5;
			int DataLength = BodyLength + 2 + HeadLength + 2;
			int Lengths = DataLength + 5;
			byte[] Data2 = new byte[Lengths + 1];

			Data2[0] = (byte) 0x02;
			Data2[1] = (byte) 0x00;
			Data2[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data2[3] = (byte) 0x00;
				Data2[4] = (byte) DataLength;
			} else {
				Data2[3] = (byte) (DataLength / 256);
				Data2[4] = (byte) DataLength;
			}
			Data2[5] = (byte) 0x00;
			Data2[6] = (byte) 0x05;
			Data2[7] = (byte) 0xff;
			Data2[8] = (byte) 0x00;
			Data2[9] = (byte) 0x00;
			Data2[10] = (byte) 0x01;
			Data2[11] = (byte) 0x31;
			if (BodyLength <= 0xff && BodyLength > 0) {
				Data2[12] = (byte) 0x00;
				Data2[13] = (byte) BodyLength;
			} else {
				Data2[12] = (byte) (BodyLength / 256);
				Data2[13] = (byte) BodyLength;
			}

			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, (byte) 0xe0 };
			// BodyTip is four fixed bytes placed between bianhao and the data, and the + 4 in
			// BodyLength counts them.
			byte[] BodyTip = new byte[] { 0x00, 0x03, 0x04, 0x00 };
			System.arraycopy(HeadTip, 0, Data2, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data2, HeadTip.length + 14, Body.length);
			System.arraycopy(BodyTip, 0, Data2, HeadTip.length + 14 + Body.length,
					BodyTip.length);
			// Data must be non-null, because it is copied here without a check.
			System.arraycopy(Data, 0, Data2, HeadTip.length + 14 + Body.length
					+ BodyTip.length, Data.length);
			Data2[Lengths] = (byte) 0x03;
			byte[] SendDatas = new byte[Data2.length + 1];
			System.arraycopy(Data2, 0, SendDatas, 0, Data2.length);
			SendDatas[Lengths + 1] = LRC(Data2);
			Log.e("OTA数据下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			// The flag goes back to 0 only when the send count is positive and a reply arrived.
			if (pushs > 0 && jieshou != null) {
				Log.e("OTA数据上行INFO", CHexConver.bytesToHexString(jieshou));
				isconntent = 0;
				return jieshou;
			}
		}
		return null;

	}

	/**
	 * Sends a fixed-size request whose third block depends on Data[0]. A value of 1 picks 00 02 00
	 * 01 01, 2 picks 00 02 00 01 02, and any other value leaves those five bytes zero. Data must
	 * hold at least one byte.
	 */
	public byte[] sendOtaCmd(int Timeout, byte[] Data, int len) {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			// BodyLength 15 covers three 5-byte blocks, so DataLength is 24, the 0x03 is at 29,
			// and the check byte is at 30 in a 31-byte frame.
			int BodyLength = 0x0f;
			int DataLength = 22 + 2;
			int Lengths = 5 + 24;
			byte[] Data2 = new byte[30];

			Data2[0] = (byte) 0x02;
			Data2[1] = (byte) 0x00;
			Data2[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data2[3] = (byte) 0x00;
				Data2[4] = (byte) DataLength;
			} else {
				Data2[3] = (byte) 0x00;
				Data2[4] = (byte) DataLength;
			}
			Data2[5] = (byte) 0x00;
			Data2[6] = (byte) 0x05;
			Data2[7] = (byte) 0xff;
			Data2[8] = (byte) 0x00;
			Data2[9] = (byte) 0x00;
			Data2[10] = (byte) 0x01;
			Data2[11] = (byte) 0x31;
			if (BodyLength <= 0xff && BodyLength > 0) {
				Data2[12] = (byte) 0x00;
				Data2[13] = (byte) BodyLength;
			} else {
				Data2[12] = (byte) 0x00;
				Data2[13] = (byte) BodyLength;
			}

			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, (byte) 0xe0 };
			byte[] Body1 = new byte[] { 0x00, 0x02, 0x00, 0x01, 0x01 };
			byte[] Body2 = new byte[] { 0x00, 0x02, 0x00, 0x01, 0x02 };
			System.arraycopy(HeadTip, 0, Data2, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data2, HeadTip.length + 14, Body.length);
			// The chosen block always goes at offset 24, right after bianhao.
			if (Data[0] == (byte) 1) {
				System.arraycopy(Body1, 0, Data2, HeadTip.length + 14 + Body.length,
						Body1.length);
			} else if (Data[0] == (byte) 2) {
				System.arraycopy(Body2, 0, Data2, HeadTip.length + 14 + Body.length,
						Body2.length);
			}
			Data2[Lengths] = (byte) 0x03;
			byte[] SendDatas = new byte[Data2.length + 1];
			System.arraycopy(Data2, 0, SendDatas, 0, Data2.length);
			SendDatas[30] = LRC(Data2);
			Log.e("OTA指令下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			if (pushs > 0 && jieshou != null) {
				Log.e("OTA指令上行INFO", CHexConver.bytesToHexString(jieshou));
				isconntent = 0;
				return jieshou;
			}

		}
		return null;

	}

	/**
	 * Sends Data as a BF07 block with per-command byte 0xdd and returns the raw reply, or null.
	 * Data must be non-null, since ByTip is copied without a check.
	 */
	public byte[] SetSn(int Timeout, byte[] Data, int len) {
		
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			if (Data != null) {
				// For 16 bytes of Data, BodyLength is 30 and DataLength is 39. The BF07 block
				// fills 24..43 before the 0x03 at 44.
				BodyLength = Data.length + BodyLength + 4;
			}
			int HeadLength = 5;
			int DataLength = BodyLength + 2 + HeadLength + 2;
			int Lengths = DataLength + 5;
			byte[] Data2 = new byte[Lengths + 1];

			Data2[0] = (byte) 0x02;
			Data2[1] = (byte) 0x00;
			Data2[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data2[3] = (byte) 0x00;
				Data2[4] = (byte) DataLength;
			} else {
				Data2[3] = (byte) (DataLength / 256);
				Data2[4] = (byte) DataLength;
			}
			Data2[5] = (byte) 0x00;
			Data2[6] = (byte) 0x05;
			Data2[7] = (byte) 0xff;
			Data2[8] = (byte) 0x00;
			Data2[9] = (byte) 0x00;
			Data2[10] = (byte) 0x01;
			Data2[11] = (byte) 0x31;
			if (BodyLength <= 0xff && BodyLength > 0) {
				Data2[12] = (byte) 0x00;
				Data2[13] = (byte) BodyLength;
			} else {
				Data2[12] = (byte) (BodyLength / 256);
				Data2[13] = (byte) BodyLength;
			}

			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, (byte) 0xdd };

			byte[] ByTip = null;
			if (Data != null) {
				ByTip = new byte[Data.length + 4];

				ByTip[0] = (byte) 0xbf;
				ByTip[1] = (byte) 0x07;
				if (Data.length <= 0xff && Data.length > 0) {
					ByTip[2] = (byte) 0x0;
					ByTip[3] = (byte) Data.length;
				} else {
					ByTip[2] = (byte) (Data.length / 256);
					ByTip[3] = (byte) Data.length;
				}
				for (int i = 0; i < Data.length; i++) {
					ByTip[i + 4] = Data[i];
				}
			}

			System.arraycopy(HeadTip, 0, Data2, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data2, HeadTip.length + 14, Body.length);
			// A Data length above 255 is split high byte first, so 300 bytes gives 0x01 0x2C.
			System.arraycopy(ByTip, 0, Data2, HeadTip.length + 14 + Body.length,
					ByTip.length);
			Data2[Lengths] = (byte) 0x03;
			byte[] SendDatas = new byte[Data2.length + 1];
			System.arraycopy(Data2, 0, SendDatas, 0, Data2.length);
			SendDatas[Lengths + 1] = LRC(Data2);
			Log.e("OTA数据下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			if (pushs > 0 && jieshou != null) {
				Log.e("OTA数据上行INFO", CHexConver.bytesToHexString(jieshou));
				isconntent = 0;
				return jieshou;
			}
		}
		return null;
	}

	/**
	 * Sends the fixed request with per-command byte 0xde. Returns the raw BF07 value from the
	 * reply, the same tag that SetSn sends.
	 */
	public byte[] GetVersionAndSN() {

		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			int DataLength = 17 + 2;
			int Lengths = 5 + 19;
			byte[] Data = new byte[25];
			Data[0] = (byte) 0x02;
			Data[1] = (byte) 0x00;
			Data[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			} else {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			}
			Data[5] = (byte) 0x00;
			Data[6] = (byte) 0x05;
			Data[7] = (byte) 0xff;
			Data[8] = (byte) 0x00;
			Data[9] = (byte) 0x00;
			Data[10] = (byte) 0x01;
			Data[11] = (byte) 0x31;

			if (BodyLength <= 0xff && BodyLength > 0) {
				Data[12] = (byte) 0x00;
				Data[13] = (byte) BodyLength;
			} else {
				Data[12] = (byte) 0x00;
				Data[13] = (byte) BodyLength;
			}
			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, (byte) 0xde };
			System.arraycopy(HeadTip, 0, Data, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data, HeadTip.length + 14, Body.length);
			Data[Lengths] = (byte) 0x03;
			byte[] SendDatas = new byte[Data.length + 1];
			System.arraycopy(Data, 0, SendDatas, 0, Data.length);
			SendDatas[25] = LRC(Data);
			Log.e("OTA指令下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			if (pushs > 0 && jieshou != null) {
				Log.e("OTA指令上行INFO", CHexConver.bytesToHexString(jieshou));
				isconntent = 0;
				// A getTLV failure is printed, and the method returns null.
				try {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tags = t.getTag();

						// The first tag whose first two bytes are BF 07 ends the search.
						if (tags[0] == (byte) 0xbf && tags[1] == (byte) 0x07) {
							return t.getValue();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return null;
	}

	/**
	 * Same fixed request shape as GetVersionAndSN, with per-command byte 0xdc. Returns the raw
	 * BF15 value, or null.
	 */
	public  byte[] GetRequestReport() {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			int DataLength = 17 + 2;
			int Lengths = 5 + 19;
			byte[] Data = new byte[25];
			Data[0] = (byte) 0x02;
			Data[1] = (byte) 0x00;
			Data[2] = (byte) 0x02;
			if (DataLength <= 0xff) {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			} else {
				Data[3] = (byte) 0x00;
				Data[4] = (byte) DataLength;
			}
			Data[5] = (byte) 0x00;
			Data[6] = (byte) 0x05;
			Data[7] = (byte) 0xff;
			Data[8] = (byte) 0x00;
			Data[9] = (byte) 0x00;
			Data[10] = (byte) 0x01;
			Data[11] = (byte) 0x31;

			if (BodyLength <= 0xff && BodyLength > 0) {
				Data[12] = (byte) 0x00;
				Data[13] = (byte) BodyLength;
			} else {
				Data[12] = (byte) 0x00;
				Data[13] = (byte) BodyLength;
			}
			byte[] HeadTip = new byte[] { 0x00, 0x00, 0x00, 0x01, (byte) 0xff };
			byte[] Body = new byte[] { 0x00, 0x01, 0x00, 0x01, (byte) 0xdc };
			System.arraycopy(HeadTip, 0, Data, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data, HeadTip.length + 14, Body.length);
			Data[Lengths] = (byte) 0x03;
			byte[] SendDatas = new byte[Data.length + 1];
			System.arraycopy(Data, 0, SendDatas, 0, Data.length);
			SendDatas[25] = LRC(Data);
			Log.e("OTA指令下行INFO", CHexConver.bytesToHexString(SendDatas));
			int pushs = deviceCom.SendData(SendDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			if (pushs > 0 && jieshou != null) {
				Log.e("OTA指令上行INFO", CHexConver.bytesToHexString(jieshou));
				isconntent = 0;
				try {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tags = t.getTag();

						if (tags[0] == (byte) 0xbf && tags[1] == (byte) 0x15) {
							return t.getValue();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * Sends the same fixed bytes as getPrintState (per-command byte 0x15, check byte 0x3B) without
	 * reading a reply. The log line prints whatever jieshou held from an earlier command.
	 */
	public void sendTerminalCmd2() {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			byte[] by = new byte[] { 0x02, 0x00, 0x02, 0x00, 0x13,
					0x00, 0x05, (byte) 0xff, 0x00, 0x00, 0x01,
					0x31, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x01,
					(byte) 0xff, 0x00, 0x01, 0x00, 0x01, 0x15,
					0x03, 0x3b};
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 3;
			// Connect.exitThread is set after the flag is claimed and before the frame goes out.
			Connect.exitThread = true;
			Log.e("下行INFO", CHexConver.bytesToHexString(by));
			int pushs = deviceCom.SendData(by);
			if (pushs >= 0) {
				Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
			}

		}
	}

	/**
	 * Card type numbers 1 to 4, held as static final ints in a nested holder class.
	 */
	static class	typedefenum_emCardType
	{
		static final int	EM_CARD_TYPE_MAG		= 0x01;
		
		static final int	EM_CARD_TYPE_IC			= 0x02;
		
		static final int	EM_CARD_TYPE_MAC_IC		= 0x03;
		
		static final int	EM_CARD_TYPE_RF			= 0x04;
	}

}
