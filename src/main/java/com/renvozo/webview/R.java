package com.renvozo.webview;

public final class R {
	public static final class string
	{
		public static final int meitu_webview_choose_file = 2131624141;
		public static final int meitu_webview_download_failed = 2131624142;
		public static final int meitu_webview_pic_save_at = 2131624143;
		public static final int meitu_webview_pic_save_pop = 2131624144;
		public static final int meitu_webview_saving = 2131624145;
		public static final int meitu_webview_start_download = 2131624146;
	}

	public static final class raw
	{
		public static final int lang_639_1 = 2131558400;
	}
}
