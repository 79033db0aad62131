/*
 * 替身（stand-in）：com.allenliu.versionchecklib 的 UIData：更新对话框的标题、内容和下载地址。
 */
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    String title, content, downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
