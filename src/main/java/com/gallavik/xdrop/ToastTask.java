package com.gallavik.xdrop;

/**
 * Shows a toast from any thread: TaskExecutor runs the (empty) background step, then onPostExecute
 * shows the text on the main thread, with the logo iconRes in front when it is not 0.
 */
public final class ToastTask extends BaseTask {
    public final String text;
    public final int iconRes;
    public final int duration;

    public ToastTask(String text, int iconRes, int duration) {
        this.text = text;
        this.iconRes = iconRes;
        this.duration = duration;
    }

    @Override
    public void onPostExecute(Exception e) {
        if (iconRes != 0) {
            ToastUtil.showToast(iconRes, text);
        } else {
            ToastUtil.showToastText(duration, text);
        }
    }
}
