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

    // Lets Batch$1 run the inherited cancel without cancelling the batched results again.
    static void access$2600(Batch batch) {
        batch.super$cancel();
    }

    private void super$cancel() {
        super.cancel();
    }
}
