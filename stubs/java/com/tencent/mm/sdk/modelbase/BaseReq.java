// Stand-in for the old WeChat SDK: a request from WeChat to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
