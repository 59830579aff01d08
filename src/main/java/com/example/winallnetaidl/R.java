package com.example.winallnetaidl;

public final class R {
	private R() {
		
	}
	
    public static final class raw {
    	private raw() {
    		
    	}
    	
        public static final int log4j_debug=0x7f0a0000;
        public static final int log4j_release=0x7f0a0001;
    }
}
