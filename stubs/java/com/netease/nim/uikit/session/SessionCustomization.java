// Stand-in for the NetEase NIM UIKit: per-session options of the chat screen (none in the stand-in).
package com.netease.nim.uikit.session;

import java.io.Serializable;

public class SessionCustomization implements Serializable {
}
