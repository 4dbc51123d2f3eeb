package com.lantazo.stickermarket.utils;

/**
 * Download state of a sticker category, kept as its name in StickerUtils' status map.
 */
public enum DownloadStatus {
    IN_PROGRESS,
    COMPLETE
}
