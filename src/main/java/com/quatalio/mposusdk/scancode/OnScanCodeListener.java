package com.quatalio.mposusdk.scancode;

/**
 * Scan code listener interface
 *
 */

public interface OnScanCodeListener {
    /**
     * Get code content
     *
     * @param codeContent code content, empty when nothing was read
     */
    public void getCodeContent(String codeContent);
}
