/*
 * The three requests follow one pattern: show the loader, enqueue on the shared Retrofit client,
 * then on the main thread hide the loader and hand the view the HTTP code and body, error bodies
 * included. The presidential and governorship party-result calls both answer through
 * getPartyResultResponse, so the view cannot tell them apart by callback.
 */
package com.belrotia.android.presenter;

import android.app.Activity;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.view.PartyResultView;

import java.util.Map;

/**
 * Calls the server for PartyResultActivity and hands it each answer, with the loader shown meanwhile.
 */
public class PartyResultPresenter {

    private PartyResultView mView;
    private Activity mActivity;

    public PartyResultPresenter(PartyResultView view, Activity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    /**
     * A network failure reaches getPartiesResponse as ViewCallback.TIME_OUT, with the exception
     * message as the body.
     */
    public void getParties(String bearer, Map<String, String> stringMap, Map<String, Integer> intMap) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getParties(bearer, stringMap, intMap).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getPartiesResponse(responseCode, responseBody);
            }
        });
    }

    public void getPartyResultsPresidential(String bearer, String partyId) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getPartyResultsPresidential(bearer, partyId).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getPartyResultResponse(responseCode, responseBody);
            }
        });
    }

    /**
     * Unlike the presidential call, this one also sends stateId, and its answer comes back through
     * the same view method.
     */
    public void getPartyResultsGovernor(String bearer, String stateId, String partyId) {
        mView.showLoader();
        ApiClientOffline.getClient(mActivity).create(ApiInterface.class).getPartyResultsGovernor(bearer, stateId, partyId).enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                mView.hideLoader();
                mView.getPartyResultResponse(responseCode, responseBody);
            }
        });
    }
}
