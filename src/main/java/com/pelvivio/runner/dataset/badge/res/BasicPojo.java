package com.pelvivio.runner.dataset.badge.res;

/**
 * Marks a plain data holder of the badge model.
 */
public interface BasicPojo {
}
