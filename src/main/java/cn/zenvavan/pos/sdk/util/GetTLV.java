/*
 * Parses a framed byte array into a list of TlvTag objects. It skips a 14-byte header, reads a
 * two-byte big-endian body length from bytes 12 and 13, then walks the body as repeated records of
 * a 2-byte tag, a 2-byte length and the value.
 */
package cn.zenvavan.pos.sdk.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetTLV {
	/**
	 * Holds the last array passed to getTLV; each call overwrites it.
	 */
	byte[] data = null;

	/**
	 * 把字节数组中的TLV一一取出来
	 * 放到List<TlvTag>中
	 * */
	public List<TlvTag> getTLV(byte[] data) throws Exception{
		List<TlvTag> ListTlv = new ArrayList<TlvTag>();
		this.data = data;
		if(data !=null){
			if(data.length < 14){
				throw new Exception("TLV data too short: " + data.length);
			}
			byte[] ByBody = {data[12],data[13]};
			int BodyLength = ByteToInt1(ByBody);
			Log.e("内容长度",BodyLength+"");
			// Bytes past the declared body are ignored, and a null array gives an empty list.
			if(BodyLength > data.length - 14){
				throw new Exception("TLV body length " + BodyLength + " exceeds data length " + data.length);
			}
			byte[] ByBodyLen = new byte[BodyLength]; 
			for(int i = 0;i<ByBodyLen.length;i++){
				ByBodyLen[i] = data[i+14];
			}
			int index = 0;
			while( ByBodyLen.length>0 && index < BodyLength){
				if(BodyLength - index < 4){
					throw new Exception("TLV element header truncated at " + index);
				}
				byte[] bytag = new byte[2];
				byte[] bylen = new byte[2];
				bytag[0] = ByBodyLen[index];
				index = index+1;
				bytag[1] = ByBodyLen[index];
				index = index+1;
				byte[] Bytag = bytag;
				bylen[0] = ByBodyLen[index];
				index = index+1;
				bylen[1] = ByBodyLen[index];
				index = index+1;
				int len = ByteToInt1(bylen);
				// Example: a body of 00 01 00 02 AB CD gives tag 00 01, length 2 and value AB CD,
				// leaving index at 6.
				if(len > BodyLength - index){
					throw new Exception("TLV element length " + len + " exceeds body at " + index);
				}
				byte[] byvalue = new byte[len];
				for(int ii = 0;ii<len;ii++){
					byvalue[ii] = ByBodyLen[ii+index];
				}
				index = index+len;
				TlvTag tlv = new TlvTag();
				tlv.setTag(Bytag);
				tlv.setLen(len+"");
				tlv.setValue(byvalue);
				ListTlv.add(tlv);
			}
			return ListTlv;
		}else{
			return ListTlv;
		}
	}
	
	/**
	 * Reads the array as big-endian unsigned. Masking stops sign extension, so {0x01, 0x2C} gives
	 * 300, and two bytes never exceed 65535.
	 */
	public int ByteToInt1(byte[] b){
		int n = 0,temp=0;
		int mask = 0xFF;
		for (int i = 0; i < b.length; i++)
		{
			n <<= 8;
			temp = b[i] & mask;
			n |= temp;
		}
		return n;
	}
}
