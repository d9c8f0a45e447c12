// Stand-in for com.ihsanbal.logging (not served): its builder hands on to okhttp's logging-interceptor.
package com.ihsanbal.logging;

public enum Level {
    NONE, BASIC, HEADERS, BODY
}
