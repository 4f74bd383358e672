// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// one server address ("host:port").
package com.netease.nimlib.m.c.b;

public class a {
	public final String a;

	public a(String link) {
		a = link;
	}

	@Override
	public String toString() {
		return a;
	}
}
