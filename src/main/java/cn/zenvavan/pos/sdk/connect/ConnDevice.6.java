package cn.zenvavan.pos.sdk.connect;

import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.BtMenuItem;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds framed commands for the device behind deviceCom and parses its TLV replies. The static
 * isconntent flag lets only one command run at a time across all instances.
 */
public class ConnDevice extends Thread{
	private DeviceCom deviceCom;
	private byte[] jieshou=new byte[5000] ;
	private boolean isConnecion=false;
	private GetTLV getTLV=new GetTLV();
	private List<TlvTag> tlv=new ArrayList<TlvTag>();
	/**
	 * 0 means idle and 1 means a command is pending. Callers poll it every 200 ms before sending.
	 */
	public static int isconntent = 0;
	private List<BtMenuItem> getlist;
	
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
			isconntent = 1;
			//报文内容总长
			int BodyLength=10;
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
			isconntent = 1;
			//报文内容总长
			int BodyLength=10;
			if(Timeout!=0){
				BodyLength=BodyLength+5;
			}
			if(Tip != null)
				BodyLength=BodyLength+Tip.length+4;
			BodyLength=BodyLength+5;
			//端口号
			int portLength=5;
			//定义请求头长度
			int DataLength=BodyLength+2+portLength+2;
			//加上包头包尾
			int Lengths=DataLength+5;
			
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
				datas.setDisptext(MentList);
			}else if(!isNumeric(MentList)){		//非数字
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
			new Thread(){
				@Override
				public void run() {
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
        		String microTLV = tag + len + value;
        		sb.append(microTLV);
			}
        	return sb.toString();
    }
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
	
}
