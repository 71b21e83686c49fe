/*
 * Shows the terms of use by loading a fixed web page into a WebView, using the base activity's
 * layout and title hooks.
 */
package com.garvotia.android.deliveryhub.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.injection.GhInject;

public class TermsOfUseActivity extends DeliveryHubActivity {

    @GhInject(R.id.terms_of_use_page) public WebView mTermsWebView;

    @Override
    protected int getContentViewId() {
        // The layout inflated by the base class must contain terms_of_use_page for mTermsWebView
        // to be filled.
        return R.layout.terms_of_use_screen;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.action_bar_label_terms_of_use);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTermsWebView.loadUrl("http://www.food-service.example/deliveryhub/termsofuse");
    }

}
