/*
 * Keeps a user record whose only real data is the uid, stored in an external file named .ftnncuid.
 * init reads the uid from that file, and copyFrom takes another record's uid and writes it back
 * there. getServerSerial always answers "0", and the other profile getters and reset throw
 * UnsupportedOperationException.
 */
package cn.m4399.operate.model.userinfo;

import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * User information in Console
 */
public class ConsoleUser extends UserInfo {

	/**
	 * The placeholder uid stays until init or copyFrom replaces it, so toString shows it if called
	 * before either.
	 */
	public ConsoleUser(){
		super();
		uid = "(Console uid)";
	}
	
	@Override
	public void reset() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getNick() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getServerSerial() {
		return "0";
	}

	@Override
	public String getState() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public void init() {
		// Reads the same file that saveToProperties writes, so a uid stored by an earlier copyFrom
		// comes back here.
		uid = FtnnIOUtils.readFile(FtnnIOUtils.getExternalFile(".ftnncuid"));
		FtnnLog.d("ConsoleUser", "UserInfo inited: " + this.toString());
	}

	@Override
	public String getAccessToken() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getAccountType() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getAvatarMiddle() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getBindedPhone() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	protected void saveToProperties() {
		FtnnIOUtils.writeFile(FtnnIOUtils.getExternalFile(".ftnncuid"),uid);
	}

	@Override
	public void copyFrom(UserInfo userInfo) {
		// Only the uid is taken from the source; its other getters are never called, and the new
		// uid goes to the file at once.
		uid = userInfo.getUid();
		saveToProperties();		
	}

	@Override
	public String toString() {
		return "ConsoleUserInfo: [" + uid + "]";
	}

	@Override
	public String getCode() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}

	@Override
	public String getName() {
		throw new UnsupportedOperationException("ConsoleUser has not implement such method");
	}
}
