package com.meltevan.log;

public final class R {
	private R() {
	}

	public static final class raw {
		private raw() {
		}

		public static final int log4j_debug = 2131361792;
		public static final int log4j_release = 2131361793;
	}
}
