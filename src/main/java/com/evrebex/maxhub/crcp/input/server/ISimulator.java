package com.evrebex.maxhub.crcp.input.server;

/**
 * Plays touches into the display's input system; x and y are pixels.
 */
public interface ISimulator {
    void onTouchDown(int x, int y, int pointIndex);

    void onTouchMove(int x, int y, int pointIndex);

    void onTouchUp(int x, int y, int pointIndex);

    void open();

    void close();
}
