package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
