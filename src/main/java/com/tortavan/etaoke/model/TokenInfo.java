/*
 * Holds an access token, its type, a refresh token and two long values, and lets them pass between
 * Android components inside a Parcel. writeToParcel writes the five fields in one fixed order, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.tortavan.etaoke.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable
{
	private String accessToken;

	private String tokenType;

	private long expiresTime;

	private String refreshToken;
	
	private long timeStamp;
	
	public TokenInfo()
	{
	}

	public TokenInfo(String accesstoken,String tokenType,long mExpiresTime, String refreshToken,long mTimeStamp)
	{
		this.accessToken = accesstoken;
		this.tokenType = tokenType;
		this.expiresTime = mExpiresTime;
		this.refreshToken = refreshToken;
		this.timeStamp = mTimeStamp;
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>()
	{

		public TokenInfo[] newArray(int size)
		{
			return new TokenInfo[size];
		}

		public TokenInfo createFromParcel(Parcel in)
		{
			return new TokenInfo(in);
		}
	};

	/**
	 * Reads must mirror writeToParcel exactly: string, string, long, string, long. Reordering
	 * either side would put values into the wrong fields or misread the rest of the stream.
	 */
	private TokenInfo(Parcel in)
	{
		accessToken = in.readString();
		tokenType = in.readString();
		expiresTime = in.readLong();
		refreshToken = in.readString();
		timeStamp = in.readLong();
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	public long getExpiresTime()
	{
		return expiresTime;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	public void setExpiresTime(long expiresTime)
	{
		this.expiresTime = expiresTime;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public int describeContents()
	{
		// Zero, since no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(accessToken);
		dest.writeString(tokenType);
		dest.writeLong(expiresTime);
		dest.writeString(refreshToken);
		dest.writeLong(timeStamp);
	}
}
