// Stand-in for com.ihsanbal.logging (not served): its builder hands on to okhttp's logging-interceptor.
// Lines go to the Android log at the given priority, requests and responses under their own tags.
package com.ihsanbal.logging;

import android.util.Log;
import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptor {
    private LoggingInterceptor() {
    }

    public static final class Builder {
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Interceptor build() {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                    message -> Log.println(priority, message.startsWith("<--") ? responseTag : requestTag, message));
            interceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
            return interceptor;
        }
    }
}
