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
import java.util.ArrayList;
import java.util.List;

public class ConnDevice extends Thread {
	private DeviceCom deviceCom;
	private boolean isConnecion = false;

	public static int isconntent = 0;

	public ConnDevice() {
	}
	/**
	 * 通过蓝牙连接pos机
	 */
	public boolean connectDevice(String MAC){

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

		deviceCom = new DeviceComBt(MAC);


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
	 * 功能描述：连接设备
	 * 输入参数：MAC：蓝牙接口的设备MAC地址；context：上下文
	 * 输出参数：无
	 * 返回值  ：是否连接成功
	 */
	public boolean connectDevice(String MAC, Context context){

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
		if(deviceCom != null){
			isConnecion = deviceCom.isConnect();
			if(isConnecion){
				deviceCom.closeConn();

			}
		}

		//设备号，波特率
		deviceCom = new DeviceComSerial(Path, Baud);
		isConnecion = deviceCom.createConn();
		isConnecion = deviceCom.isConnect();
		return isConnecion;
	}

	private CHexConver cHexConver = new CHexConver();
	private byte[] jieshou = new byte[5000];
	private GetTLV getTLV = new GetTLV();
	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	private List<BtMenuItem> getlist;
	private final short TAG_VALUE_ISSUE_ICPUBLICKEY = 0x00;
	private final short TAG_VALUE_ISSUE_ICPARAMS = 0x01;
	private String pwd = null, mount = null;
	private String newStr = null;
	String mount1 = null;

	private String[] strs;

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
					return ret;
				}

				if (jieshou != null) {
					isconntent = 0;
					tlv = getTLV.getTLV(jieshou);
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
					for(TlvTag t:tlv){
						byte[] tag = t.getTag();
						for(int j = 0; j < tag.length;j++){
							if(tag[j] == (byte) 0xBF && tag[j+1] == (byte) 0x07){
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
		deviceCom.closeConn();
		isConnecion = false;
		isconntent = 0;
		return deviceCom.isConnect() == true ? false :true;
	}
	/**
	 * 功能描述：断开操作，仅在byuse为真时断开
	 * 返回值  ：当前连接状态
	 */
	public boolean disconnectDevice(Context context, BroadcastReceiver mReceiver, boolean byuse) {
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
		return deviceCom.getState();
	}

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
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent!=0){
				SystemClock.sleep(200);
			}
			isconntent = 3;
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
		isConnecion = deviceCom.isConnect();
		if(isConnecion){
			while(isconntent!=0){
			SystemClock.sleep(200);
			}
			isconntent = 3;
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

}
