package com.google.android.gms.common.api;

public final class Batch extends AbstractPendingResult {
    boolean d;
    boolean c;
    Object f;
    int a;
    PendingResult<?>[] e;

    protected Batch() {
        super(null);
    }

    public BatchResult a(Status status) {
        return new BatchResult(status, this.e);
    }
    
    @Override
    public Result b(Status status) {
        return this.a(status);
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // The batch cancels itself first, then each batched result; the completion callback calls
        // access$2600 to cancel without this loop.
        for (PendingResult<?> pendingResult : this.e) {
            pendingResult.cancel();
        }
    }

    // Lets CompletionCallback run the inherited cancel without cancelling the batched results again.
    static void access$2600(Batch batch) {
        batch.super$cancel();
    }

    private void super$cancel() {
        super.cancel();
    }

    static class CompletionCallback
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
}
