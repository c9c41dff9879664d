package tv.miroro.athena.model;

/**
 * 状态更新监听器
 */
public interface StatusListener {

    /**
     * 开始
     */
    void onStart();

    /**
     * 更新进度
     */
    void onProgress(int progress);

    /**
     * 结束
     */
    void onStop();

    /**
     * 缓冲更新
     */
    void onBuffer(int percent);

}
