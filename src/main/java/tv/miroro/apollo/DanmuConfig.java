/*
 * Holds the settings that the CSVideoPlayDanmuLayout constructor reads once.
 */
package tv.miroro.apollo;

public class DanmuConfig {
    public boolean isAutoScroll;//是否显示字描边
    public int randomDelayRange;
    public boolean isVip;
    public int fontSizeLevel;
    public int offsetTop;
}
