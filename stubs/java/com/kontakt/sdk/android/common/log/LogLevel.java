// Stand-in for the Kontakt.io SDK's log levels (com.kontakt.sdk), which no registry serves.
package com.kontakt.sdk.android.common.log;

public enum LogLevel {
    DEBUG
}
