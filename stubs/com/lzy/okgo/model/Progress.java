/* Stand-in for OkGo's Progress (com.lzy.okgo), which no registry serves: how far a download has come
 * (totalSize is -1 while the length is unknown). */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize = -1;
    public float fraction;
}
