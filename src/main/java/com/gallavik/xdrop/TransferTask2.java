/*
 * Records analytics for one transfer item on a background task. The status comes from the send
 * flag and the download. The track tag is built from the current user id and the app's first
 * value.
 */
package com.gallavik.xdrop;

public final class TransferTask2 extends BaseTask3 {

    public final BatchSender owner;
    public final boolean send;
    public final Download peer;
    public final TransferItem request;
    /**
     * Mode 0 uses the "_from_" tag and reports a failure with false. Any other mode uses "_to_"
     * and true.
     */
    public final int mode;

    public TransferTask2(final BatchSender service, final TransferItem request, final boolean send, final Download peer, int mode) {
        super(4);
        this.mode = mode;
        this.owner = service;
        this.request = request;
        this.send = send;
        this.peer = peer;
    }

    @Override
    public final void execute() {
        switch(mode) {
            case 0: {
                try {
                    final TransferItem request = this.request;
                    final QrCodeDetector app = request.appInfo;
                    final String accessTag = SizeFormatter.resolveStatus(this.send, this.peer);
                    // For example, user id "u1" and an app first value of "pkg" give the tag
                    // "u1_from_pkg".
                    final String trackTag = UserManager.instance.userId + "_from_" + (String) app.first;
                    SizeFormatter.trackTransfer(this.owner.context, request, accessTag, trackTag);
                    // The extra failure report is sent only when the status equals "failed",
                    // ignoring case.
                    if("failed".equalsIgnoreCase(accessTag)) {
                        SizeFormatter.trackFailure(this.owner.context, this.peer, false, (String) app.first, (String) app.second);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                try {
                    final TransferItem request = this.request;
                    final QrCodeDetector app = request.appInfo;
                    final String accessTag = SizeFormatter.resolveStatus(this.send, this.peer);
                    final String trackTag = UserManager.instance.userId + "_to_" + (String) app.first;
                    SizeFormatter.trackTransfer(this.owner.context, request, accessTag, trackTag);
                    if("failed".equalsIgnoreCase(accessTag)) {
                        SizeFormatter.trackFailure(this.owner.context, this.peer, true, (String) app.first, (String) app.second);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
