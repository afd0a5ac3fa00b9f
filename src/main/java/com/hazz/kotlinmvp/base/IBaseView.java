package com.hazz.kotlinmvp.base;

/**
 * Marker for the view side of a presenter.
 */
public interface IBaseView {
}
