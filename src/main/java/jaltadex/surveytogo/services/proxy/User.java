/*
 * Holds a user's account and organisation settings, filled either from a database cursor row or
 * from XML fields through SetFieldData, and written back to XML by SaveFieldsToXML. The getters
 * only read the fields; nothing here changes them after loading. Its object name "User" is the
 * element name a collection searches for when loading entries.
 */
package jaltadex.surveytogo.services.proxy;

import android.database.Cursor;

import jaltadex.surveytogo.compatability.Base64;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.logic.Utils;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

public class User  extends XMLSerializable {

	/**
	 * Raw bytes of the Base64 hashed password field; stays null until Users_HashedPassword is
	 * loaded, and the cursor constructor never sets it.
	 */
	private byte[] mPassword;
	private byte[] mPasswordAlt;
	private String mUserName = "";
	private String mUserID = "";
	private String mOrgID = "";
	private String mOrgEnglishName = "";
	private String mExtRefID = "";
	private int mOrgPropsFlags = 0;
	private int mOrgPropsRights = 0;
	private int mOrgMaxFileSize = 0;
	/**
	 * Stays -1 until Users_DeviceID is loaded; the cursor constructor leaves it at -1.
	 */
	private int mDeviceID = -1;
	/**
	 * Starts as an empty array rather than null, unlike the two password fields.
	 */
	private byte[] mOrgPropsPassword = new byte[0];
	/**
	 * Stays -1 until loaded from either source.
	 */
	private int mLoginAttemptsAllowedAmount = -1;
	/**
	 * Default kept when the cursor's user type column cannot be mapped.
	 */
	private eUserType mUserType = eUserType.Surveyor;
	private String mFirstName = "";
	private String mLastName = "";
	private long mOrgPropsFlags2 = 0;
	private int mServerFeatureVersion = -1;
	private String mIgnoreFakeGPSList = "";
	

	public User() {
	}

	/**
	 * Reads columns strictly by position, so the column order of the query feeding this cursor
	 * must match; each skipped column still advances colIndex to keep later fields aligned. The
	 * password bytes, device ID and org props password are not read and keep their defaults.
	 */
	public User(Cursor inCursor) {
		int colIndex = 0;
		mOrgID = inCursor.getString(colIndex++);
		mUserID = inCursor.getString(colIndex++);
		mOrgEnglishName = inCursor.getString(colIndex++);
		mUserName = inCursor.getString(colIndex++);
		colIndex++; // unused column
		mExtRefID = inCursor.getString(colIndex++);
		mOrgPropsFlags = inCursor.getInt(colIndex++);
		mOrgPropsRights = inCursor.getInt(colIndex++);
		mOrgMaxFileSize = inCursor.getInt(colIndex++);
		colIndex++; // unused column
		colIndex++; // unused column
		mLoginAttemptsAllowedAmount = inCursor.getInt(colIndex++);
		colIndex++; // unused column
		// An exception from reading or mapping the type leaves mUserType at Surveyor; colIndex was
		// already advanced when the argument was evaluated, so the following reads stay aligned.
		try {
			mUserType = eUserType.forValue(inCursor.getInt(colIndex++));
		} catch (Exception ex) {
			// do nothing - if not a number - it will be a surveyor
		}
		mFirstName = inCursor.getString(colIndex++);
		mLastName = inCursor.getString(colIndex++);
		colIndex++; // unused column
		mOrgPropsFlags2 = inCursor.getLong(colIndex++);
		mServerFeatureVersion = inCursor.getInt(colIndex++);
		mIgnoreFakeGPSList = inCursor.getString(colIndex++);
	}

	public byte[] GetPassword() {
		return mPassword;
	}

	public byte[] GetPasswordAlt() {
		return mPasswordAlt;
	}

	public String GetUserID() {
		return mUserID;
	}

	public String GetOrgID() {
		return mOrgID;
	}

	public String GetOrgEnglishName() {
		return mOrgEnglishName;
	}

	public String GetExtRefID() {
		return mExtRefID;
	}

	public String GetUserName() {
		return mUserName;
	}

	public int GetOrgPropsFlags() {
		return mOrgPropsFlags;
	}

	public int GetOrgPropsRights() {
		return mOrgPropsRights;
	}

	public int GetOrgMaxFileSize() {
		return mOrgMaxFileSize;
	}

	public int GetDeviceID() {
		return mDeviceID;
	}

	public byte[] GetOrgPropsPassword() {
		return mOrgPropsPassword;
	}

	public int GetLoginAttemptsAllowedAmount() {
		return mLoginAttemptsAllowedAmount;
	}

	public eUserType GetUserType() {
		return mUserType;
	}

	public String GetFirstName() {
		return mFirstName;
	}

	public String GetLastName() {
		return mLastName;
	}

	public long GetOrgPropsFlags2() {
		return mOrgPropsFlags2;
	}
	
	public int getServerFeatureVersion() {
		return mServerFeatureVersion;
	}

	public String getIgnoreFakeGPSList() {
		return mIgnoreFakeGPSList;
	}
	
	private static final String ObjectName = "User";

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	/**
	 * Matches field names without regard to case and silently ignores names it does not know. Most
	 * numeric fields arrive as Base64 text that is trimmed, decoded to bytes, then turned into a
	 * number by Utils.IntFromByteArray or LongFromByteArray; device ID and Users_UserTypeInt are
	 * plain decimal text instead.
	 */
	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
			throws Exception {
		if (inFieldName.equalsIgnoreCase("Users_UserName")) {
			mUserName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_HashedPassword")) {
			mPassword = Base64.decode(inFieldValue.trim());
		} else if (inFieldName.equalsIgnoreCase("Users_UserID")) {
			mUserID = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgID")) {
			mOrgID = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_OrgName")) {
			mOrgEnglishName = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("Users_ExtRefID")) {
			mExtRefID = inFieldValue;
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgPropsFlags")) {
			mOrgPropsFlags = Utils.IntFromByteArray(Base64.decode(inFieldValue
					.trim()));
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgPropsRights")) {
			mOrgPropsRights = Utils.IntFromByteArray(Base64
					.decode(inFieldValue.trim()));
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgMaxFileSize")) {
			mOrgMaxFileSize = Utils.IntFromByteArray(Base64
					.decode(inFieldValue.trim()));
		} else if (inFieldName
				.equalsIgnoreCase("Users_DeviceID")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// propagates to the caller.
			mDeviceID = Integer.parseInt(inFieldValue);
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgPropsPassword")) {
			mOrgPropsPassword = Base64.decode(inFieldValue.trim());
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgPropsLoginAttemptsCount")) {
			mLoginAttemptsAllowedAmount = Utils.IntFromByteArray(Base64
					.decode(inFieldValue.trim()));
		} else if (inFieldName
				.equalsIgnoreCase("Users_HashedPasswordAlt")) {
			mPasswordAlt = Base64.decode(inFieldValue.trim());
		} else if (inFieldName
				.equalsIgnoreCase("Users_UserType")) {
			// Both Users_UserType and Users_UserTypeInt set mUserType, so whichever field arrives
			// later wins.
			mUserType = eUserType.forValue(Utils.IntFromByteArray(Base64
					.decode(inFieldValue.trim())));
		} else if (inFieldName
				.equalsIgnoreCase("Users_UserTypeInt")) {
			mUserType = eUserType.forValue(Integer.parseInt(inFieldValue));
		} else if (inFieldName
				.equalsIgnoreCase("Users_FirstName")) {
			mFirstName = inFieldValue;
		} else if (inFieldName
				.equalsIgnoreCase("Users_LastName")) {
			mLastName = inFieldValue;
		} else if (inFieldName
				.equalsIgnoreCase("Users_OrgPropsFlags2")) {
			mOrgPropsFlags2 = Utils.LongFromByteArray(Base64
					.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_ServerFeatureVersion")) {
			mServerFeatureVersion = Utils.IntFromByteArray(Base64
					.decode(inFieldValue.trim()));
		} else if (inFieldName.equalsIgnoreCase("Users_IgnoreFakeGPSList")) {
			mIgnoreFakeGPSList = inFieldValue;
		}
	}

	/**
	 * Numeric fields are written as Base64 of their decimal text: 42 becomes the bytes of "42" and
	 * then "NDI=". Device ID goes out as a plain int, and the byte-array fields are passed
	 * directly to the writer.
	 */
	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("Users_UserName", mUserName);
		inSerializer.Add("Users_HashedPassword", mPassword);
		inSerializer.Add("Users_UserID", mUserID);
		inSerializer.Add("Users_OrgID", mOrgID);
		inSerializer.Add("Users_OrgName", mOrgEnglishName);
		inSerializer.Add("Users_ExtRefID", mExtRefID);
		inSerializer.Add("Users_OrgPropsFlags", Base64
				.encodeBytes(Integer.toString(mOrgPropsFlags).getBytes()));
		inSerializer.Add("Users_OrgPropsRights", Base64
				.encodeBytes(Integer.toString(mOrgPropsRights).getBytes()));
		inSerializer.Add("Users_OrgMaxFileSize", Base64
				.encodeBytes(Integer.toString(mOrgMaxFileSize).getBytes()));
		inSerializer.Add("Users_DeviceID", mDeviceID);
		inSerializer.Add("Users_OrgPropsPassword", mOrgPropsPassword);
		inSerializer.Add("Users_OrgPropsLoginAttemptsCount", Base64
				.encodeBytes(Integer.toString(mLoginAttemptsAllowedAmount).getBytes()));
		inSerializer.Add("Users_HashedPasswordAlt", mPasswordAlt);
		// Writes the enum's numeric code rather than its name.
		inSerializer.Add("Users_UserType", Base64
				.encodeBytes(Integer.toString(mUserType.getValue()).getBytes()));
		inSerializer.Add("Users_FirstName", mFirstName);
		inSerializer.Add("Users_LastName", mLastName);
		inSerializer.Add("Users_OrgPropsFlags2", Base64
				.encodeBytes(Long.toString(mOrgPropsFlags2).getBytes()));
		inSerializer.Add("Users_ServerFeatureVersion", Base64
				.encodeBytes(Integer.toString(mServerFeatureVersion).getBytes()));
		inSerializer.Add("Users_IgnoreFakeGPSList", mIgnoreFakeGPSList);
	}

	/**
	 * Null signals that a user has no nested child collections.
	 */
	@Override
	public String[] GetNestedCollections() {
		return null;
	}

}
