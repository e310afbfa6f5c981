package cn.zenvavan.pos.sdk.connect;

import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnDevice extends Thread {
	private DeviceCom deviceCom;
	public static int isconntent = 0;
	private boolean isConnecion = false;
	private byte [] jieshou = new byte[5000];
	private GetTLV getTLV = new GetTLV();
	private List<TlvTag> tlv = new ArrayList<TlvTag>();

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
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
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
			Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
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
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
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
				Log.e("安全数据处理上行INFO", CHexConver.bytesToHexString(jieshou));
				if (jieshou != null) {	
						// Only the value of tag BF11 is passed on to getprocessData for field
						// parsing.
						byte[] track1 = getSpecific(jieshou, (byte)0xBF, (byte)0x11);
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
			isconntent = 3;
			// 包体长度
			int lenBody = 10;
			// 算法长度
			lenBody = lenBody + 5;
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
			Log.e("上行INFO", CHexConver.bytesToHexString(jieshou));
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
}
