/*
 * Read-only record of an app version entry: id, version name, version code, Android download path,
 * content text and creation time, all kept as strings. Nothing in this class assigns the fields,
 * and the getters expose them under camelCase names.
 */
package com.app.common.model;

public class AppInfo {
    private String id;
    private String version;
    private String android_path;
    private String create_time;
    private String content;
    private String version_code;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getAndroidPath() {
        return android_path;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return create_time;
    }

    public String getVersionCode() {
        return version_code;
    }
}
