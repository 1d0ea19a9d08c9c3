package com.lormeren.gamesapplication;

public final class R {

	private R() {}
	
	public static final class layout {
		private layout() {}
		public static final int activity_exception_info = 0x7f0c001d;
	}
	
	public static final class id {
		private id() {}
		public static final int exception_text_view = 0x7f0900d4;
	}
	
}
