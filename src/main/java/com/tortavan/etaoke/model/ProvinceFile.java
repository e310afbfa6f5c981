/*
 * Caches the province list with a timestamp by Java-serializing the whole object into an
 * app-private file. save writes the file and the static load reads it back. The class never
 * compares cacheTime with CACHE_EXPIRES; callers decide whether the cache is stale. Every
 * ProvinceInfo in the list must be Serializable, or writeObject throws NotSerializableException.
 */
package com.tortavan.etaoke.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ProvinceFile implements Serializable {
	private static final long serialVersionUID = 4702607983649939273L;
	
	public static final String PROVINCE = "provinceInfo.ser";
	
	/**
	 * 24 * 1000 * 60 * 60 = 86,400,000 ms, one day, which fits in int arithmetic.
	 */
	public static final long CACHE_EXPIRES = 24 * 1000 * 60 * 60;  //缓存超时时间
	
	private List<ProvinceInfo> provinceList;
	private long cacheTime;
	
	public List<ProvinceInfo> getProvinceList() {
		return provinceList;
	}
	public long getCacheTime() {
		return cacheTime;
	}
	public void setProvinceList(List<ProvinceInfo> provinceList) {
		this.provinceList = provinceList;
	}
	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}
	
	public void save(final Context context) throws IOException {
		// MODE_PRIVATE replaces any existing file, so only the latest save is kept.
		FileOutputStream fos = context.openFileOutput(PROVINCE, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(this);
		oos.close();
	}

	/**
	 * load from saved file
	 * 
	 * @param context
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static ProvinceFile load(final Context context)
			throws IOException, ClassNotFoundException {
		// Throws FileNotFoundException if save never ran, and fails to deserialize if the class
		// changed incompatibly.
		FileInputStream fis = context.openFileInput(PROVINCE);
		ObjectInputStream is = new ObjectInputStream(fis);
		ProvinceFile menuInfo = (ProvinceFile) is.readObject();
		is.close();
		return menuInfo;
	}
}
