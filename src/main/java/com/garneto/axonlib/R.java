package com.garneto.axonlib;

public final class R
{
    public static final class drawable
    {
        public static final int btn_skipcg = 2130837504;
        public static final int icon = 2130837505;
    }

    public static final class id
    {
        public static final int edittext = 2131099648;
        public static final int focusbutton = 2131099649;
        public static final int imgView = 2131099651;
        public static final int ccNotifyLayout_1 = 2131099650;
        public static final int ccNotifyLayout_2 = 2131099652;
        public static final int title = 2131099653;
        public static final int content = 2131099654;
        public static final int time = 2131099655;
        public static final int extraContainer = 2131099656;
        public static final int axonGLViewContainer = 2131099657;
        public static final int frontContainer = 2131099658;
        public static final int videoView = 2131099659;
        public static final int btnPanel = 2131099660;
        public static final int btnForward = 2131099661;
        public static final int btnBackward = 2131099662;
        public static final int btnRefresh = 2131099663;
        public static final int btnClose = 2131099664;
        public static final int webViewContainer = 2131099665;
    }

    public static final class layout
    {
        public static final int axon_edit = 2130903040;
        public static final int axon_notification = 2130903041;
        public static final int axon_root_layout = 2130903042;
        public static final int axon_videoview_layout = 2130903043;
        public static final int axon_webview_root = 2130903044;
    }
}
