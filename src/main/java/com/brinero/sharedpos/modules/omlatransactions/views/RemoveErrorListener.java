/*
 * Holds a transaction, an input box, a client id and a progress dialog until a Play services Task
 * completes, then hands them and the task to owner.onRemoveError. The task is passed through
 * unread, so the owner must tell success from failure.
 */
package com.brinero.sharedpos.modules.omlatransactions.views;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;

public final class RemoveErrorListener implements OnCompleteListener {
    public final omlatransactions owner;
    public final omlatransaction transaction;
    /**
     * This is a reference to the view, so the owner reads its text as it is when the task
     * completes, not when this listener was built.
     */
    public final EditText input;
    public final String clientId;
    public final ProgressDialog dialog;

    public RemoveErrorListener(omlatransactions owner,
                        omlatransaction transaction,
                        EditText input,
                        String clientId,
                        ProgressDialog dialog) {
        this.owner = owner;
        this.transaction = transaction;
        this.input = input;
        this.clientId = clientId;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task task) {
        owner.onRemoveError(transaction, input, clientId, dialog, task);
    }
}
