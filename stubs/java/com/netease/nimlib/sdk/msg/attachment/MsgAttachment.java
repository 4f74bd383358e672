// Stand-in for the NetEase NIM SDK: custom content attached to a message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
