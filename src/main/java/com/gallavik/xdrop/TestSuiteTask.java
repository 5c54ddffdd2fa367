/*
 * On run, calls TestSuiteActivity.c with the stored activity when action is 0, and
 * TestSuiteActivity.d with it for any other action.
 */
package com.gallavik.xdrop;

import com.ironsource.mediationsdk.testSuite.TestSuiteActivity;

public final class TestSuiteTask implements Runnable {
    public final int action;
    public final TestSuiteActivity activity;

    public TestSuiteTask(TestSuiteActivity testSuiteActivity, int action) {
        this.action = action;
        this.activity = testSuiteActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TestSuiteActivity.c(this.activity);
                return;
            default:
                TestSuiteActivity.d(this.activity);
                return;
        }
    }
}
