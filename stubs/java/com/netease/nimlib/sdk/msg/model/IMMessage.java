// Stand-in for the NetEase NIM SDK: one chat message (kept in memory by MsgService).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class IMMessage implements Serializable {
	private final String uuid = UUID.randomUUID().toString();
	private final String fromAccount;
	private final String sessionId;
	private final SessionTypeEnum sessionType;
	private final String content;

	public IMMessage(String fromAccount, String sessionId, SessionTypeEnum sessionType, String content) {
		this.fromAccount = fromAccount;
		this.sessionId = sessionId;
		this.sessionType = sessionType;
		this.content = content;
	}

	public String getUuid() {
		return uuid;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	/** The other party, as seen by the sender. */
	public String getSessionId() {
		return sessionId;
	}

	public SessionTypeEnum getSessionType() {
		return sessionType;
	}

	public String getContent() {
		return content;
	}

	/** No sender in this stand-in sets remote extensions. */
	public Map<String, Object> getRemoteExtension() {
		return null;
	}
}
