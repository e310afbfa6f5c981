package cn.zenvavan.pos.sdk.connect;
import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConnDevice extends Thread{

	public static  int	     			isconntent	= 0;

	private DeviceCom							deviceCom;

	private byte[] 								jieshou				= new byte[5000];						// 接收
	private GetTLV								getTLV				= new GetTLV();
	private List<TlvTag>						tlv					= new ArrayList<TlvTag>();
	private String 								pwd;

	
	
	public  void Awaken1() throws Exception {

		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			byte[] by = new byte[] { 0x02, 0x00, 0x02, 0x00, 0x13,
					0x00, 0x05, (byte) 0xff, 0x00, 0x00, 0x01,
					0x31, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x01,
					(byte) 0xff, 0x00, 0x01, 0x00, 0x01, 0x26,
					0x03, 0x08};
			int pushs = deviceCom.SendData(by);
			Log.e("唤醒1数据下行INFO", CHexConver.bytesToHexString(by));
			isconntent = 3;
			if (pushs > 0) {
				isconntent = 0;
				Log.e("唤醒1数据上行INFO", "");
			}

		}
	}

	private boolean isConnecion = false;

	public  boolean Awaken2() throws Exception {
		isConnecion = deviceCom.isConnect();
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

	public  Map<String, String> getITrackTextAck(byte[] in) {

		Map<String, String> ic_emv = new HashMap<String, String>();
		try {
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

	public byte[] sendOtaData(int Timeout, byte[] Data, int len) {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			if (Data != null) {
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
			byte[] BodyTip = new byte[] { 0x00, 0x03, 0x04, 0x00 };
			System.arraycopy(HeadTip, 0, Data2, 14, HeadTip.length);
			System.arraycopy(Body, 0, Data2, HeadTip.length + 14, Body.length);
			System.arraycopy(BodyTip, 0, Data2, HeadTip.length + 14 + Body.length,
					BodyTip.length);
			System.arraycopy(Data, 0, Data2, HeadTip.length + 14 + Body.length
					+ BodyTip.length, Data.length);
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

	public byte[] sendOtaCmd(int Timeout, byte[] Data, int len) {
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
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

	public byte[] SetSn(int Timeout, byte[] Data, int len) {
		
		isConnecion=deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 0x0a;
			if (Data != null) {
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
				try {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tags = t.getTag();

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
			Connect.exitThread = true;
			Log.e("下行INFO", CHexConver.bytesToHexString(by));
			int pushs = deviceCom.SendData(by);
			if (pushs >= 0) {
				Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
			}

		}
	}

	static class	typedefenum_emCardType
	{
		static final int	EM_CARD_TYPE_MAG		= 0x01;
		
		static final int	EM_CARD_TYPE_IC			= 0x02;
		
		static final int	EM_CARD_TYPE_MAC_IC		= 0x03;
		
		static final int	EM_CARD_TYPE_RF			= 0x04;
	}

}
