// Stand-in for Facebook's SessionDefaultAudience: not the real SDK.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
