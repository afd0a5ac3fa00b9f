package com.evrebex.maxhub.crcp.video.receiver;

/**
 * The size a receiver renders at; the sender encodes no larger.
 */
public class RendererDescription {
    public int width;
    public int height;
}
