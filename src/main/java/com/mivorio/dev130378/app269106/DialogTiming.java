/*
 * Five named timing choices for dialog work; the enum has no fields or behaviour.
 */
package com.mivorio.dev130378.app269106;

public enum DialogTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED,
    HANDLED_BY_SUBCLASS;
}
