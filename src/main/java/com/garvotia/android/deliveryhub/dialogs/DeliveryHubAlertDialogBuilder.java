/*
 * Builds alert dialogs whose content is an inflated alert_dialog layout with an optional header
 * and subheader. The three-argument builder method does the work; the two-argument overload passes
 * a null subheader, and the show methods build through it, create the dialog, show it and return
 * it so the caller can dismiss it. Returning a builder lets callers add buttons or listeners
 * before creating the dialog.
 */
package com.garvotia.android.deliveryhub.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.R;

import org.apache.commons.lang3.StringUtils;

public class DeliveryHubAlertDialogBuilder {

    final LayoutInflater layoutInflater;

    @Inject
    public DeliveryHubAlertDialogBuilder(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public AlertDialog.Builder createCustomAlertDialogBuilder(Context context, String headerString, String subHeaderString){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent, so the view is attached only when builder.setView makes it the
        // dialog's custom content.
        View title = layoutInflater.inflate(R.layout.alert_dialog, null);

        // Set header text
        TextView header = (TextView) title.findViewById(R.id.alert_dialog_header);
        // isBlank is true for null, empty or whitespace-only text, so a header of "  " hides the
        // view instead of leaving an empty gap.
        if (StringUtils.isBlank(headerString)){
            header.setVisibility(View.GONE);
        }
        else {
            header.setVisibility(View.VISIBLE);
            header.setText(headerString);
            header.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Set subheader text
        TextView subHeader = (TextView) title.findViewById(R.id.alert_dialog_subheader);
        // Same blank rule as the header; the overloads that pass null land here and hide the
        // subheader.
        if (StringUtils.isBlank(subHeaderString)){
            subHeader.setVisibility(View.GONE);
        }
        else {
            subHeader.setVisibility(View.VISIBLE);
            subHeader.setText(subHeaderString);
        }

        builder.setView(title);

        return builder;

    }

    public AlertDialog.Builder createCustomAlertDialogBuilder(Context context, String headerString){
        return createCustomAlertDialogBuilder(context, headerString, null);
    }

    public AlertDialog showCustomAlertDialog(Context context, String header){
        return showCustomAlertDialog(context, header, null);
    }

    public AlertDialog showCustomAlertDialog(Context context, String header, String subheader){
        AlertDialog.Builder dialogBuilder = createCustomAlertDialogBuilder(context, header, subheader);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

}
