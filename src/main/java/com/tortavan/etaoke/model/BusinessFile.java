/*
 * Keeps one StoreStatus snapshot on disk by Java-serializing the whole wrapper to a private app
 * file named by BUSINESS, and reads it back. save replaces the file's content on each call, and
 * load returns whatever was last saved.
 */
package com.tortavan.etaoke.model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BusinessFile implements Serializable {

	/**
	 * Must stay unchanged for files written earlier to load; a different value makes readObject
	 * throw InvalidClassException.
	 */
	private static final long serialVersionUID = 4589267631318115579L;
	public static final String BUSINESS = "businessInfo.ser";

	private StoreStatus mStoreInfo;

	public StoreStatus getBusinessData() {
		return mStoreInfo;
	}

	public void setBusinessData(StoreStatus mStoreInfo) {
		this.mStoreInfo = mStoreInfo;
	}

	public void save(Context context) throws IOException {
		FileOutputStream fos = context.openFileOutput(BUSINESS,
				Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(this);
		oos.close();
	}

	public static BusinessFile load(Context context) throws IOException,
			ClassNotFoundException {
		// If save has never run, opening the file throws FileNotFoundException, an IOException
		// subclass.
		FileInputStream fis = context.openFileInput(BUSINESS);
		ObjectInputStream is = new ObjectInputStream(fis);

		BusinessFile menu = (BusinessFile) is.readObject();
		is.close();

		return menu;
	}

}
