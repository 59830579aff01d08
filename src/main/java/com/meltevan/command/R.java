package com.meltevan.command;

public final class R {
	private R() {
		
	}
}
