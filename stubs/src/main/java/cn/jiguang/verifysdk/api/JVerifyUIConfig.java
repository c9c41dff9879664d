// Stand-in for the JVerification SDK (cn.jiguang.verifysdk.api.JVerifyUIConfig): the look of the
// authorisation page, kept as set (the stand-in shows no page).
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {
    public int navColor;
    public int navTextColor;
    public String navText;
    public String navReturnImgPath;
    public int numberColor;
    public String logBtnText;
    public String logBtnImgPath;
    public String checkedImgPath;
    public String privacyOneName;
    public String privacyOneUrl;
    public int privacyBaseColor;
    public int privacyColor;

    public static class Builder {
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        public Builder setNavColor(int color) { config.navColor = color; return this; }
        public Builder setNavTextColor(int color) { config.navTextColor = color; return this; }
        public Builder setNavText(String text) { config.navText = text; return this; }
        public Builder setNavReturnImgPath(String path) { config.navReturnImgPath = path; return this; }
        public Builder setNumberColor(int color) { config.numberColor = color; return this; }
        public Builder setLogBtnText(String text) { config.logBtnText = text; return this; }
        public Builder setLogBtnImgPath(String path) { config.logBtnImgPath = path; return this; }
        public Builder setCheckedImgPath(String path) { config.checkedImgPath = path; return this; }
        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyOneName = name;
            config.privacyOneUrl = url;
            return this;
        }
        public Builder setAppPrivacyColor(int baseColor, int color) {
            config.privacyBaseColor = baseColor;
            config.privacyColor = color;
            return this;
        }
        public JVerifyUIConfig build() { return config; }
    }
}
