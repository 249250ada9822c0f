package com.galsavio.event;

/**
 * New avatar URL and nickname after a profile edit.
 */
public class OnHeadPicEvent {
	private String headPic;
	private String nickName;

	public OnHeadPicEvent(String headPic, String nickName) {
		this.headPic = headPic;
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getNickName() {
		return nickName;
	}
}
