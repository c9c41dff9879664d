/*
 * Maps a source file name to an output base name, without extension.
 */
package tv.miroro.zues.toolkit.image;

/**
 * 文件名重命名
 */
public interface FileNamer {
    String generateName(String originalName);
}
