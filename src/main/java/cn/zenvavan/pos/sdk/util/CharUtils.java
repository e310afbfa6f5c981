/*
 * Maps a transaction response code to a Chinese error message by testing it against a fixed chain
 * of string constants.
 */
package cn.zenvavan.pos.sdk.util;

public class CharUtils {
	/**
	 * 错误码对应的错误信息
	 * @param resCode 错误码
	 */
	public static String errCode2Str(String resCode) {
		// Any code not in the chain, including null, leaves this empty string as the result.
		String str="";
		// Tests run in order and the first match wins. The constant is the receiver of equals, so
		// a null resCode matches nothing, and matching is case-sensitive, so "a0" does not match
		// "A0". Codes 01, 02 and 03 all give the same text. Example: "51" fails every earlier test
		// and returns its message; "ZZ" fails them all and returns "".
		if("01".equals(resCode))
			str = "无卡预约错误";
		else if("03".equals(resCode))
			str = "无卡预约错误";
		else if("04".equals(resCode))
			str = "无法找到匹配的原交易";
		else if("05".equals(resCode))
			str = "未找到预约信息";
		else if("06".equals(resCode))
			str = "余额不足";
		else if("07".equals(resCode))
			str = "下一节点返回失败应答";
		else if("13".equals(resCode))
			str = "无效金额";
		else if("14".equals(resCode))
			str = "无效卡号（无此账号）";
		else if("15".equals(resCode))
			str = "无此发卡方";
		else if("38".equals(resCode))
			str = "超过允许的PIN试输入";
		else if("40".equals(resCode))
			str = "请求的功能尚不支持";
		else if("51".equals(resCode))
			str = "资金不足";
		else if("54".equals(resCode))
			str = "过期的卡";
		else if("55".equals(resCode))
			str = "不正确的PIN";
		else if("57".equals(resCode))
			str = "不允许持卡人进行的交易";
		else if("61".equals(resCode))
			str = "超出金额限制";
		else if("62".equals(resCode))
			str = "受限制的卡";
		else if("64".equals(resCode))
			str = "原始金额错误";
		else if("65".equals(resCode))
			str = "超出取款/消费次数限制";
		else if("68".equals(resCode))
			str = "发卡行响应超时";
		else if("75".equals(resCode))
			str = "允许的输入PIN次数超限";
		else if("91".equals(resCode))
			str = "发卡方不能操作";
		else if("94".equals(resCode))
			str = "重复交易";
		else if("96".equals(resCode))
			str = "银联处理中心系统异常、失效";
		else if("98".equals(resCode))
			str = "银联处理中心收不到发卡方应答";
		else if("99".equals(resCode))
			str = "本节点系统异常，无法提供服务";
		else if("A0".equals(resCode))
			str = "MAC鉴别失败";
		else if("Y3".equals(resCode))
			str = "挂失的介质，需要解挂操作";
		else if("XU".equals(resCode))
			str = "VIPOS达到最大删除限制次数";
		else if("X0".equals(resCode))
			str = "VIPOS要删除的账号不存在（委托关系不存在）";
		else if("X1".equals(resCode))
			str = "取得流水号错误";
		else if("X2".equals(resCode))
			str = "平台休息";
		else if("X3".equals(resCode))
			str = "黑名单";
		else if("X4".equals(resCode))
			str = "无交易权限";
		else if("X5".equals(resCode))
			str = "记录日志错误";
		else if("X6".equals(resCode))
			str = "报文格式错误";
		else if("X7".equals(resCode))
			str = "预授权类交易未匹配原交易";
		else if("X8".equals(resCode))
			str = "计算MAC错误";
		else if("X9".equals(resCode))
			str = "报文发送失败";
		else if("XA".equals(resCode))
			str = "系统错误";
		else if("XB".equals(resCode))
			str = "关键字段加密失败";
		else if("XC".equals(resCode))
			str = "关键字段解密失败";
		else if("XD".equals(resCode))
			str = "磁道解密失败";
		else if("XE".equals(resCode))
			str = "PIN转加密失败";
		else if("XG".equals(resCode))
			str = "状态失败，不能冲正";
		else if("XH".equals(resCode))
			str = "不能匹配原交易";
		else if("XI".equals(resCode))
			str = "单笔交易金额超限";
		else if("XJ".equals(resCode))
			str = "总交易金额超限";
		else if("XK".equals(resCode))
			str = "CUPS/第三方超时";
		else if("XL".equals(resCode))
			str = "MPI超时";
		else if("XM".equals(resCode))
			str = "重复交易（重复建立委托）";
		else if("XN".equals(resCode))
			str = "CUPS拒绝";
		else if("XP".equals(resCode))
			str = "退货和撤销未匹配原交易";
		else if("XQ".equals(resCode))
			str = "退货和撤销金额错误";
		else if("XR".equals(resCode))
			str = "信用卡卡号检验错误";
		else if("XS".equals(resCode))
			str = "转账/信用卡还款转出卡为贷记卡";
		else if("XT".equals(resCode))
			str = "卡BIN信息不存在";
		else if("XU".equals(resCode))
			str = "VIPOS达到最大删除限制次数";
		else if("XV".equals(resCode))
			str = "VIPOS绑卡数量超过限制";
		else if("02".equals(resCode))
			str = "无卡预约错误";
		else if("NR".equals(resCode))
			str = "网络连接异常或服务器无响应";
		// Never returns null, so callers can display the result directly and check for an empty
		// string to detect an unlisted code.
		return str;
	}
}
