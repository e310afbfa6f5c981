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

/**
 * Builds one framed command, sends it through deviceCom and waits for the reply. The static
 * isconntent flag makes callers in every instance take turns. The jieshou and tlv fields keep the
 * last reply after each call.
 */
public class ConnDevice extends Thread {
	/**
	 * Shared busy flag. Each command waits until it is 0, sets it to 1 while building, sets it to
	 * 3 after sending, and sets it back to 0 once a reply is due.
	 */
	public static int isconntent = 0;
	private DeviceCom deviceCom;
	private boolean isConnecion = false;
	/**
	 * Replaced by the reply array on every receive, so the 5000-byte initial buffer is not what
	 * later reads see.
	 */
	private byte[] jieshou = new byte[5000];
	private GetTLV getTLV = new GetTLV();
	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	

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
		String mtlv = toMicroTLV(pbocAidParam,(short) 0x00);
		Log.e("mtlv", mtlv);
		byte[] pbocAidParam1 = CHexConver.hexStr2Bytes(mtlv);
		byte[] byversion = null;
		// A null or empty version sends no version block and adds nothing to BodyLength.
		if(version!=null&&!version.equals(""))
		{
			byversion = CHexConver.hexStr2Bytes(CHexConver.str2HexStr(version));
		}
		
		Log.e("byte[] pbocAidParam1", CHexConver.bytesToHexString(pbocAidParam1));
 
		if(isConnecion)
		{
			// Polls every 200 ms until no other command holds the line.
			while(isconntent!=0)
				SystemClock.sleep(200);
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
				if(manageTpye<0||manageTpye>=3){
					
				}else{BodyLength=BodyLength+5;}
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
		byte[] pbocPukParam1 = CHexConver.hexStr2Bytes(toMicroTLV(pbocPukParam,(short) 0x01));
		byte[] mversion = null;

		// Only null skips the version here, so an empty string is still framed as a version block.
		if(version!=null)
		{
			mversion = CHexConver.hexStr2Bytes(CHexConver.str2HexStr(version));
		}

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
					bytss[12]=(byte) (DataLength/256);
					bytss[13]=(byte) DataLength;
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

	
}
