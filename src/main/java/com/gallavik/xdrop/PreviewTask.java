package com.gallavik.xdrop;

import com.gallavik.xdrop.qrcode.PreviewView;

/**
 * Mode 0 restarts the preview, and any other mode only stops it.
 */
public final class PreviewTask extends BaseTask2 {
    // 预览操作模式：0 表示停止后重新启动预览，其它值表示仅停止预览。
    public final int mode;
    public final PreviewView previewView;

    public PreviewTask(PreviewView viewHolder, int taskType) {
        this.mode = taskType;
        this.previewView = viewHolder;
    } // End of constructor

    @Override
    public final void execute() {
        switch (mode) {
            case 0:
                // 停止后重新启动预览。
                PreviewView viewInstance = this.previewView;
                // Stopping comes first, so startPreview always begins from a stopped preview.
                viewInstance.stopPreview();
                viewInstance.startPreview();
                break;
            default:
                // 停止预览。
                previewView.stopPreview();
                break;
        }// End of switch
    } // End of execute method
} // End of PreviewTask class
