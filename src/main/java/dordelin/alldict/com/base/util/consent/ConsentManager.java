/*
 * Asks the consent SDK for the user's ad-consent status as soon as it is constructed, and acts
 * only when the request location is in the EEA or unknown. A NON_PERSONALIZED status leads
 * straight to a non-personalized ad request. Any status other than PERSONALIZED builds the consent
 * form, which shows itself once it has loaded. When the form closes, choosing the ad-free option
 * opens the privacy policy in a viewer, and choosing non-personalized ads leads to the same ad
 * request. The context must be able to start activities.
 */
package dordelin.alldict.com.base.util.consent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.prodict.csenf.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private Context context;
    private ConsentForm consentForm;
    /**
     * Controls whether the form offers an ad-free option. That option opens privacy URL, so it is
     * offered only when the constructor got a non-null URL.
     */
    private boolean hasPrivacyUrl;
    private String privacyUrl;

    public ConsentManager(Context context, String privacyUrl) {
        this.context = context;
        this.hasPrivacyUrl = privacyUrl != null;
        this.privacyUrl = privacyUrl;
        this.requestConsentInfo();
    }

    private void showConsentForm() {
        // The form's own privacy link comes from a string resource, not from the constructor
        // argument.
        ConsentForm.Builder builder = new ConsentForm.Builder(this.context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (userPrefersAdFree) {
                            openPrivacyPolicy();
                        } else {
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                requestNonPersonalizedAds();
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String error) {
                    }

                    @Override
                    public void onConsentFormOpened() {}
                }).withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption();
        if (hasPrivacyUrl) {
            builder.withAdFreeOption();
        }
        // Stored in the field before load() is called, so that onConsentFormLoaded can call show()
        // on it.
        this.consentForm = builder.build();
        consentForm.load();
    }

    private URL getPrivacyUrl() {
        URL privacyUrl = null;
        try {
            // If the resource string is not a valid URL, the trace is printed and null is
            // returned.
            privacyUrl = new URL(this.context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this.context);
        // Consent is requested for a single publisher id, read from resources.
        String[] publisherIds = {this.context.getString(R.string.admob_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                // Nothing happens unless isRequestLocationInEeaOrUnknown() is true. PERSONALIZED needs no action,
                // NON_PERSONALIZED skips the form, and any other status shows it.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        requestNonPersonalizedAds();
                    } else if (consentStatus != ConsentStatus.PERSONALIZED) {
                        showConsentForm();
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    private void openPrivacyPolicy() {
        // Only reached from the ad-free option, which exists only when privacyUrl is non-null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.privacyUrl));
        this.context.startActivity(intent);
    }

    // Builds an ad request carrying the "npa" extra for non-personalized ads
    private void requestNonPersonalizedAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        builder.build();
    }
}
