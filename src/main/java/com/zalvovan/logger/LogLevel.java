/*
 * The five log levels, declared from Verbose up to Error.
 */
package com.zalvovan.logger;

public enum LogLevel {
    Verbose, Debug, Info, Warning, Error
}
