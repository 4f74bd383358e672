// Stand-in for the NetEase NIM SDK: builds messages from the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
	public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
		return new IMMessage(AuthService.account(), sessionId, type, text);
	}

	public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
		return new IMMessage(AuthService.account(), sessionId, type, "[图片] " + file.getPath());
	}
}
