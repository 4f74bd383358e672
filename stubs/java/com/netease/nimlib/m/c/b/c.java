// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// a named list of server addresses with a current one; each address is tried a given number of times.
package com.netease.nimlib.m.c.b;

import java.util.Arrays;

public class c {
	public String a;
	public String[] b;
	private final int tries;
	private int index;

	public c(String name, String[] links, int tries) {
		a = name;
		b = links;
		this.tries = tries;
	}

	/** Replaces the addresses when given any. */
	public void a(String[] links) {
		if (links != null && links.length > 0) {
			b = links;
			index = 0;
		}
	}

	/** The current address, or null. */
	public String b() {
		return b != null && index / tries < b.length ? b[index / tries] : null;
	}

	public int c() {
		return b == null ? 0 : b.length;
	}

	/** Moves on; false once every address has had its tries (then it starts over). */
	public boolean a() {
		index++;
		if (b() != null)
			return true;
		index = 0;
		return false;
	}

	@Override
	public String toString() {
		return a + Arrays.toString(b) + " at " + index;
	}
}
