package com.pelvivio.aps.runner.model.data;

/**
 * bean related to the database entities directly
 */
public interface BasicPojo  {
}
