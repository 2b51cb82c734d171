package com.google.android.gms.common.api;

class Batch$1
implements PendingResult$BatchCallback {
    Batch a;

    @Override
    public void a(Status status) {
        Object lock = this.a.f;
        synchronized (lock) {
            if (this.a.b()) {
                return;
            }
            if (status.f()) {
                this.a.d = true;
            } else if (!status.e()) {
                this.a.c = true;
            }
            // a counts results still outstanding; only the callback bringing it to zero finishes
            // the batch.
            this.a.a = -1 + this.a.a;
            boolean allDone = this.a.a == 0;
            if (allDone) {
                // If any result set d, the finished batch cancels itself instead of delivering a
                // BatchResult.
                if (this.a.d) {
                    Batch.access$2600(this.a);
                    return;
                }
                // Otherwise any result that set c makes the batch status code 13.
                Status status2 = this.a.c ? new Status(13) : Status.a;
                Batch batch2 = this.a;
                BatchResult batchResult = new BatchResult(status2, this.a.e);
                batch2.a(batchResult);
            }
            return;
        }
    }
}
