/*
 * Controls the indicator lights: switch one colour on or off, or start and stop blinking at a
 * given period.
 */
package cn.zenvavan.pos.sdk;

/**
 * 指示灯管理
 */
public interface LedLightManager {

	void setLedlightState(int colorType, boolean isTurnOn);

	/**
	 * @param period 闪烁间隔(毫秒)，不大于0时沿用当前间隔
	 */
	void startLedlightTwinkle(int period);

	void stopLedlightTwinkle();
}
