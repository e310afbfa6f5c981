package com.tortavan.etaoke.widget;

/**
 * Interface for {@link WheelView} adapter
 */
public interface WheelAdapter {

	/**
	 * 获得条目数
	 * 	
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * 根据给定位置返回条目
	 * 
	 * @param index
	 *            the item index
	 * @return the item or empty string if index is incorrect
	 */
	public String getItem(int index);

	/**
	 * 最大长度，应该根据实际情况返回合适的长度，使能够正常显示	
	 * 
	 * @return the maximum length of item string
	 */
	public int getMaximumLength();
}
