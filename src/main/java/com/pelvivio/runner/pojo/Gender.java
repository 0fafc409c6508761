/*
 * Three gender constants; their order fixes each one's ordinal, with NONE first.
 */
package com.pelvivio.runner.pojo;

public enum Gender {
    NONE,
    MALE,
    FEMALE
}
