package com.torterex.common;

/**
 * Count the number of times a task is executed, and whether or not it succeeded.  Supports a retry
 * function for a maximum number of times, or until it succeeds.
 */
public class GpRetryCounter {

    private int mExecutionCount;
    private final int mMaxRetries;
    public boolean mIsSuccess;

    /**
     * maxRetries counts retries after the first attempt, so hasMoreWork allows maxRetries + 1
     * runs: a value of 1 gives two attempts.
     */
    public GpRetryCounter(final int maxRetries) {
        mMaxRetries = maxRetries;
        reset();
    }

    public void reset() {

        mExecutionCount = 0;
        mIsSuccess = false;
    }

    public void setSuccess(final boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    /**
     * Returns true if the client should continue trying the operation.  The following visitation
     * pattern should be used:
     * <pre>
     * {@code
     *    GpRetryCounter retryCounter = new GpRetryCounter(1);
     *
     *    while (retryCounter.hasMoreWork()) {
     *      // try something
     *      retryCounter.setSuccess(isSuccess());
     *    }
     *
     * }
     * </pre>
     */
    public boolean hasMoreWork() {

        if (mIsSuccess) {
            return false;
        } else {
            // Every unsuccessful call counts as an attempt, including calls made after the limit
            // is reached.
            mExecutionCount++;
            return ((mExecutionCount <= (mMaxRetries + 1)) ? true : false);
        }
    }

    public int getRetryCount() {
        // Before the first hasMoreWork call this returns -1.
        return mExecutionCount - 1;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
