/*
 * Bottom sheet whose four report handlers each send a reason for the media set by setId to
 * ReportService, then confirm with a toast and close. setupDialog inflates the sheet's layout and
 * binds this fragment to it with ButterKnife. report reads the user's hash from UserData, queues
 * the request and dismisses without waiting for the reply.
 */
package com.solletra.report;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;

import timber.log.Timber;

/**
 * Sheet that reports a video for one of four reasons. The reason goes to the server as idFlag: 1
 * spam, 2 insult, 3 porn, 4 advertising. setId must be called before the sheet is shown.
 */
public class ReportDialogFragment extends BottomSheetDialogFragment {

    private static final int SPAM = 1;
    private static final int AFFRONT = 2;
    private static final int PORN = 3;
    private static final int AD = 4;

    /**
     * Id of the reported media; it stays 0 if setId is never called.
     */
    private long idMedia;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.dialog_report, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
    }

    public void setId(long idMedia) {
        this.idMedia = idMedia;
    }

    public void onReportSpam() {
        report(SPAM);
    }

    public void onReportAffront() {
        report(AFFRONT);
    }

    public void onReportPorn() {
        report(PORN);
    }

    public void onReportAd() {
        report(AD);
    }

    public void onCancel() {
        dismiss();
    }

    /**
     * The sheet closes at once; the answer is only logged.
     */
    private void report(int reason) {
        // The application context is used for the toast and for UserData, since the sheet is
        // dismissed right after the request is queued.
        Context context = getContext().getApplicationContext();
        String hash = new UserData(context).getHash();
        ServiceBuilder.build(ReportService.class).report(hash, idMedia, reason)
                .enqueue(new RetrofitCallback<Error>(Error.class) {
                    @Override
                    public void onSuccess(Error result) {
                        // The reply is parsed as an Error, and its error field is logged even on
                        // success.
                        Timber.i("report %s", result.getError());
                    }

                    @Override
                    protected void onFailure(String error) {
                        Timber.e(error);
                    }
                });
        // The toast shows before the server answers, whether or not the request later succeeds.
        Toast.makeText(context, R.string.report_sent, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
