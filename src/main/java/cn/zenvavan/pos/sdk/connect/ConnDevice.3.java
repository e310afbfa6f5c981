package cn.zenvavan.pos.sdk.connect;

import android.os.SystemClock;
import android.util.Log;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds card-reading and message-display request frames, sends them through the device link
 * and parses the TLV reply.
*/
public class ConnDevice extends Thread {
    /**
     * This is a port busy flag shared by all instances: 0 means free and 1 means a request is in
     * flight. Each request method polls it every 200 ms until it reads 0, then sets it to 1 before
     * building its frame.
     */
    public static int isconntent=0;//端口读写需要同步
    private DeviceCom deviceCom;
    private boolean isConnecion = false;
    /**
     * Holds the latest reply. Every receive in every method replaces it.
     */
    private byte[] jieshou=new byte[5000];
    private GetTLV getTLV = new GetTLV();
    private List<TlvTag> tlv = new ArrayList<TlvTag>();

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
            System.arraycopy(ByTimeout, 0, bytss, leixing.length + 14 + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length, ByTip.length);
            System.arraycopy(card, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length + ByTip.length, card.length);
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
            System.arraycopy(ByTimeout, 0, bytss, leixing.length + 14 + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length, ByTip.length);
            System.arraycopy(card, 0, bytss, leixing.length + 14 + bianhao.length + ByTimeout.length + ByTip.length, card.length);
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
            System.arraycopy(ByTimeout, 0, byteData, leixing.length + 14 + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, byteData, leixing.length + 14 + bianhao.length + ByTimeout.length, ByTip.length);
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
            System.arraycopy(Need, 0, byteData, leixing.length + 14 + bianhao.length + ByTimeout.length + ByTip.length, Need.length);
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
            System.arraycopy(ByTimeout, 0, byteData, leixing.length + 14 + bianhao.length, ByTimeout.length);
            System.arraycopy(ByTip, 0, byteData, leixing.length + 14 + bianhao.length + ByTimeout.length, ByTip.length);
            int need = 0x00;
            if (NeedConfirm) {
                need = 0x01;
            }
            byte[] Need = new byte[5];
            Need[0] = (byte) 0xBF;
            Need[1] = 0x21;
            Need[3] = 0x1;
            Need[4] = (byte) need;
            System.arraycopy(Need, 0, byteData, leixing.length + 14 + bianhao.length + ByTimeout.length + ByTip.length, Need.length);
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

	
	
}
