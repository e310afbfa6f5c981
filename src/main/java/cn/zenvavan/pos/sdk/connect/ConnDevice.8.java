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
 * Builds command frames for the device link and parses its TLV responses.
 */
public class ConnDevice extends Thread{
	private DeviceCom deviceCom;
	
	//当前串口状态
	private boolean isConnecion=false;		//判断是否有设备链接
	
	public static int isconntent=0;		//判断当前时候需要发送操作命令

	private GetTLV getTLV=new GetTLV();	//读取ic卡的TLV
	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	private byte[] 	jieshou=new byte[5000];			//正式接收数据
	/*组装ic卡数据包括IC卡的55域*/
	public Map<String, String> getICTrackAck(byte[] ack, int version){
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
		int length = 0;
		int index = 0;
		int i;
		for (i = 10; i < byte_data.length; i++) {
			if (i + 3 < byte_data.length && byte_data[i] == b1 && byte_data[i + 1] == b2) {
				byte[] len = { byte_data[i+2],byte_data[i+3]};
				int tagLength = BinToInt(len, 0, 2);
				if (i + 4 + tagLength <= byte_data.length) {
					length = tagLength;
					index = i + 4;
				}
			}
		}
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
		int length = 0;
		int index = 0;
		int i;
		int mlength;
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
	    int to = 0;  
	    for (int i_move = len - 1, i_from = offset; i_move >= 0; i_move--, i_from++) {  
	        to = (to << 8) | (from[i_from] & 0xff);  
	    }  
	    return to;  
	} 
	
	public List<byte[]> CMD_EmvOnlineProcess(String responeCode, String onlineData,long respondTime) throws Exception {
		
		byte[] bytesponeCode=null;
		byte[] byOnlineData=null;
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
			if(ByTip!=null)
				BodyLength+=ByTip.length;
			if(responeCode!=null)
				BodyLength+=6;
			if(ByOnlineData!=null)
				BodyLength+=ByOnlineData.length;
			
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
			
			//TAG FF08 响应码
			byte[] ByResponeCode=new byte[6];
			ByResponeCode[0]=(byte)0xFF;
			ByResponeCode[1]=(byte)0x08;
			ByResponeCode[2]=(byte)0x00;
			ByResponeCode[3]=(byte)0x02;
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
							if(tag[0] == (byte)0xFF && tag[1] == (byte)0x13)
								return CHexConver.bytesToHexString(t.getValue());
						}
					}
			}
		}
		return null;
	}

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
			isconntent=1;
			int BodyLength=10;
			
			int HeadLength=5;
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
							if(tag[0] == (byte)0xBF && tag[1] == (byte)0x30)
								return t.getValue();
						}
					}
			}
		}
		return null;
	}
	
}
