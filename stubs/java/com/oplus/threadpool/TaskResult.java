// Stand-in for the vendor's thread pool (com.oplus.threadpool, no artifact): how a task ended.
package com.oplus.threadpool;

public enum TaskResult {
    SUCCESS, FAIL, TIMEOUT
}
