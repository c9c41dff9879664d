package tv.miroro.ares.player;

/**
 * 用来给播放器各个状态执行回调
 *
 */
public interface PlayerCallback {

    /**
     * 播放器开始播放
     */
    void onPlayerStart();

    /**
     * 播放器暂停
     */
    void onPlayerPause();

    /**
     * 播放器停止
     */
    void onPlayerStop();

    /**
     * 播放器进入首祯渲染状态
     */
    void onVideoRenderingStart();

    /**
     * 播放器开始缓冲
     */
    void onBufferingStart();

    /**
     * 播放器缓冲结束
     */
    void onBufferingEnd();

    /**
     * 播放结束
     */
    void onCompletePlayback();

    /**
     * @param p_bufferPercent 缓冲百分比（0-100）
     */
    void onBufferingback(int p_bufferPercent);

    /**
     * 播放器准备好，准备好的状态下，可以执行播放操作
     */
    void onPreparedPlayback();

    /**
     * 播放错误
     *
     * @param paramInt int类型，错误信息字段
     */
    void onErrorAppeared(int paramInt);

    /**
     * video属性更改
     */
    void onSetVideoViewLayout();
}
