package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
