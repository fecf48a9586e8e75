package com.obmelor.xianxia;

/**
 * A UI-thread task that carries the camera request; the subclass's run() starts the capture.
 */
public abstract class UiThreadStartWebcam implements Runnable {
    protected final String type;
    protected final String filepath;
    protected final String filename;

    public UiThreadStartWebcam(String type, String filepath, String filename) {
        this.type = type;
        this.filepath = filepath;
        this.filename = filename;
    }
}
