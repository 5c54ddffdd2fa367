package com.gallavik.xdrop;

import com.gallavik.xdrop.qrcode.QRCodeView;

public final class FlashIconRunnable implements Runnable {
    public final int mode;     //　操作模式：0 表示淡入显示闪光灯图标；其它值表示隐藏闪光灯图标
    public final QRCodeView view;

    public FlashIconRunnable(QRCodeView viewHolder, int taskType) {
        this.mode = taskType;
        this.view = viewHolder;
    } // End of constructor

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // 显示模式: 淡入
                // 设置关闭状态的闪光灯图标、显示图标、设置透明度为 0、开始淡入动画
                QRCodeView codeView = this.view;
                // The icon is reset to off before showing, so the button never reappears in the on
                // state.
                codeView.flashButton.setImageResource(R.drawable.flash_off);
                codeView.flashButton.setVisibility(0);
                // Alpha starts at 0, so the 300 ms fade runs from transparent even if the button
                // was already visible.
                codeView.flashButton.setAlpha(0.0f);
                codeView.flashButton.animate().alpha(1.0f).setDuration(300L).start();
                break;
            default:
                // 隐藏模式: 立即隐藏
                // 恢复关闭状态图标、立即隐藏控件
                codeView = this.view;
                codeView.flashButton.setImageResource(R.drawable.flash_off);
                // The value 8 is View.GONE, so the button takes no layout space while hidden.
                codeView.flashButton.setVisibility(8);
                break;
        }// End of switch
    } // End of run method
} // End of FlashIconRunnable class
