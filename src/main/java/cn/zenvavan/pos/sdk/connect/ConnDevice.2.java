package cn.zenvavan.pos.sdk.connect;

import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnDevice extends Thread {
	private DeviceCom deviceCom;
	private boolean isConnecion = false;
	public static int isconntent = 0;// 0 空闲，非0 表示有命令正在执行
	private byte[] jieshou = new byte[5000];
	private GetTLV getTLV = new GetTLV();
	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	private String pwd, mount, newStr;
	String mount1;

	/**
	 * 更新终端参数
	 * @param TerminalTime 终端时间
	 * @param MerchantCode 商户号
	 * @param TerminalID   终端号
	 * @param MerchantName 商户名称
	 * @return 发送成功且收到应答返回true
	 */
	public boolean updateDeviceParams(byte[] TerminalTime, byte[] MerchantCode, byte[] TerminalID, byte[] MerchantName) {
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			//等待之前的命令执行完毕
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 3;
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
			leixing[3] = (byte) 0x01;
			leixing[4] = (byte) 0xFF;
			//操作请求过程跟踪ID
			byte[] bianhao = new byte[5];
			bianhao[1] = 0x01;
			bianhao[3] = 0x01;
			bianhao[4] = 0x03;
			//报文体组包处理
			System.arraycopy(leixing, 0, bytss, 14, leixing.length);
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
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			//等待之前的命令执行完毕
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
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
			System.arraycopy(ByTimeout, 0, bytss, leixing.length + 14 + bianhao.length, ByTimeout.length);
			System.arraycopy(ByTip, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length, ByTip.length);
			bytss[Lengths] = 0x03; // 结束
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC,放到byteDatas末位
			Log.e("获取密码下行INFO", CHexConver.bytesToHexString(byteDatas));
			int c = deviceCom.SendData(byteDatas);
			jieshou = deviceCom.ReceiveData_StopFlg();
			if (c > 0 && jieshou != null) {
				isconntent = 0;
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
		try {
			mount  = null;
			mount1 = null;
			//验证是否自行输入
			if (inputByUser) {
				mount = inputAmount(20, new byte[] {});
					newStr = mount.replaceFirst("^0*", "");
					Log.i("INFO", newStr);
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
						mount1 = newStr.substring(0,newStr.length() - 2)+"."+newStr.substring(newStr.length() - 2, newStr.length());
						newStr = newStr.substring(0,newStr.length() - 2)+newStr.substring(newStr.length() - 2, newStr.length());
						mount = newStr;
					}

			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				mount = df.format(amount);
				mount1= mount;
				mount=mount.replace(".", "");
				Log.i("INFO","mount-----------"+mount+"-----amount----"+amount+"");
			}
			isConnecion = deviceCom.isConnect();
			if (isConnecion) {
				//等待之前的命令执行完毕
				while (isconntent != 0) {
					SystemClock.sleep(200);
				}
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
				card[0] = (byte) 0xFF;
				card[1] = 0x0B;
				card[3] = 0x01;
				card[4] = 0x01;
				//报文体组包处理
				System.arraycopy(leixing, 0, bytss, 14, leixing.length);
				System.arraycopy(bianhao, 0, bytss, leixing.length + 14, bianhao.length);
				System.arraycopy(ByTimeout, 0, bytss, leixing.length + 14 + bianhao.length, ByTimeout.length);
				System.arraycopy(ByTip, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length,ByTip.length);
				System.arraycopy(card, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length + ByTip.length,card.length);
				bytss[Lengths] = 0x03; // 结束
				byte[] byteDatas = new byte[bytss.length + 1];
				System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
				byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC,放到byteDatas末位
				Log.e("获取磁道IC卡数据下行INFO", CHexConver.bytesToHexString(byteDatas));
				//调用封装的发送方法,返回值为发送字符的个数
				int c  = deviceCom.SendData(byteDatas);
				//判断是否发送成功
				if (c < 0) {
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
							isconntent =0;
							if (jieshou != null) {
								tlv = getTLV.getTLV(jieshou);
								for (TlvTag t : tlv) {
									byte[] tag = t.getTag();
									for (int i = 0; i < tag.length; i++) {
										if (tag[i] == (byte) 0xff&&tag[i+1]==0x0b) {
											if(CHexConver.bytesToHexString(t.getValue()).equals("02")){
												return CMD_EmvStartTradeDerive("", true, 1000);
											}else if(CHexConver.bytesToHexString(t.getValue()).equals("01")){
												byte[] jieshou1 = jieshou;
												byte[] by_code = CHexConver.StringToByte("" + mount1 + "", "");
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
		isConnecion = deviceCom.isConnect();
		if (isConnecion) {
			while (isconntent != 0) {
				SystemClock.sleep(200);
			}
			isconntent = 1;
			int BodyLength = 10;
			if (Timeout != 0) {
				BodyLength = BodyLength
						+ (4 + 1);
			}
			if (Tip != null) {
				BodyLength = BodyLength + Tip.length + 4;

			}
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
			System.arraycopy(ByTimeout, 0, bytss, leixing.length + 14 + bianhao.length, ByTimeout.length);
			System.arraycopy(ByTip, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length,ByTip.length);
			System.arraycopy(card, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length
			        + ByTip.length, card.length);
			bytss[Lengths] = 0x03; // 结束
			byte[] byteDatas = new byte[bytss.length + 1];
			System.arraycopy(bytss, 0, byteDatas, 0, bytss.length);
			byteDatas[Lengths + 1] = LRC(bytss); // 计算LRC
			Log.e("输入卡号下行INFO", CHexConver.bytesToHexString(byteDatas));
			int yesno = deviceCom.SendData(byteDatas);
			if (yesno > 0) {
				jieshou = deviceCom.ReceiveData_StopFlg();
				isconntent = 0;
				if (jieshou != null) {
					tlv = getTLV.getTLV(jieshou);
					for (TlvTag t : tlv) {
						byte[] tag = t.getTag();
						for (int i = 0; i < tag.length; i++) {
							if (tag[i] == (byte) 0xff&&tag[i+1]==0x0b) {
								if(CHexConver.bytesToHexString(t.getValue()).equals("02")||CHexConver.bytesToHexString(t.getValue()).equals("04")){
									return CMD_EmvStartTradeDerive("", true, 1000);
								}else if(CHexConver.bytesToHexString(t.getValue()).equals("01")){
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

}
