package tv.miroro.basis.components;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f09005e;
	}
	public static final class drawable {
		public static final int yw_1222_0335 = 0x7f02043c;
	}
}
