/*
 * Queue of sound IDs built on LinkedList. addSound appends at the tail, getFirstSoundId reads the
 * head, and deleteSound removes by value. These three methods lock on the list itself.
 */
package com.tortavan.etaoke.model;

import java.util.LinkedList;

public class SoundTaskStack extends LinkedList<Integer> {

	/**
	 * 添加播放音频
	 * @param soundId
	 */
	public synchronized void addSound(Integer soundId){
		this.addLast(soundId);
	}
	
	/**
	 * 播放结束，删除音频
	 * @param soundId
	 */
	public synchronized void deleteSound(Integer soundId){
		// An Integer argument picks remove(Object), so this removes the first equal ID, not the
		// element at that index.
		this.remove(soundId);
	}
	
	/**
	 * 获取最前面的播放音频
	 * @return
	 */
	public synchronized Integer getFirstSoundId(){
		// getFirst throws NoSuchElementException when the queue is empty.
		return this.getFirst();
	}
}
