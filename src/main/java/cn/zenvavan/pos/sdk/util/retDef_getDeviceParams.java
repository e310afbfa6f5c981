/*
 * Holds device parameters as strings. Either set all fields except RN1 through the nine-argument
 * constructor, or start empty and use the setters. toString reports nine of the ten fields.
 */
package cn.zenvavan.pos.sdk.util;

public class retDef_getDeviceParams {

	/**
	 * Leaves every field null, so getters return null until set.
	 */
	public retDef_getDeviceParams() {

	}

	/**
	 * Arguments map to fields by position; RN1 is not among them and stays null.
	 */
	public retDef_getDeviceParams(String merchantCode, String terminalID,
			String terminalSerialNumber, String keyUpdateTime,
			String terminalTime, String merchantName,
			String terminalFirmwareVer, String terminalaidver,
			String terminalcapkver) {
		super();
		MerchantCode = merchantCode;
		TerminalID = terminalID;
		TerminalSerialNumber = terminalSerialNumber;
		KeyUpdateTime = keyUpdateTime;
		TerminalTime = terminalTime;
		MerchantName = merchantName;
		TerminalFirmwareVer = terminalFirmwareVer;
		// The lowercase parameters terminalaidver and terminalcapkver fill TerminalAIDVer and
		// TerminalCAPKVer.
		TerminalAIDVer = terminalaidver;
		TerminalCAPKVer = terminalcapkver;
	}

	public String getRN1() {
		return RN1;
	}

	public void setRN1(String rN1) {
		RN1 = rN1;
	}

	/**
	 * Fields are package-private, so code in this package can read or write them without the
	 * accessors.
	 */
	String RN1;
	String MerchantCode;
	String TerminalID;
	String TerminalSerialNumber;
	String KeyUpdateTime;
	String TerminalTime;
	String MerchantName;
	String TerminalFirmwareVer;
	String TerminalAIDVer;
	String TerminalCAPKVer;

	/**
	 * RN1 is left out of the string, and a null field prints as null.
	 */
	@Override
	public String toString() {
		return "retDef_getDeviceParams [MerchantCode=" + MerchantCode
				+ ", TerminalID=" + TerminalID + ", TerminalSerialNumber="
				+ TerminalSerialNumber + ", KeyUpdateTime=" + KeyUpdateTime
				+ ", TerminalTime=" + TerminalTime + ", MerchantName="
				+ MerchantName + ", TerminalFirmwareVer=" + TerminalFirmwareVer
				+ ",TerminalAIDVer=" + TerminalAIDVer + ",TerminalCAPKVer="+ TerminalCAPKVer +"]";
	}

	public String getMerchantCode() {
		return MerchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		MerchantCode = merchantCode;
	}

	public String getTerminalID() {
		return TerminalID;
	}

	public void setTerminalID(String terminalID) {
		TerminalID = terminalID;
	}

	public String getTerminalSerialNumber() {
		return TerminalSerialNumber;
	}

	public void setTerminalSerialNumber(String terminalSerialNumber) {
		TerminalSerialNumber = terminalSerialNumber;
	}

	public String getKeyUpdateTime() {
		return KeyUpdateTime;
	}

	public void setKeyUpdateTime(String keyUpdateTime) {
		KeyUpdateTime = keyUpdateTime;
	}

	public String getTerminalTime() {
		return TerminalTime;
	}

	public void setTerminalTime(String terminalTime) {
		TerminalTime = terminalTime;
	}

	public String getMerchantName() {
		return MerchantName;
	}

	public void setMerchantName(String merchantName) {
		MerchantName = merchantName;
	}

	public String getTerminalFirmwareVer() {
		return TerminalFirmwareVer;
	}

	public void setTerminalFirmwareVer(String terminalFirmwareVer) {
		TerminalFirmwareVer = terminalFirmwareVer;
	}

	public String getTerminalAIDVer() {
		return TerminalAIDVer;
	}

	public void setTerminalAIDVer(String terminalAIDVer) {
		TerminalAIDVer = terminalAIDVer;
	}

	public String getTerminalCAPKVer() {
		return TerminalCAPKVer;
	}

	public void setTerminalCAPKVer(String terminalCAPKVer) {
		TerminalCAPKVer = terminalCAPKVer;
	}

}
