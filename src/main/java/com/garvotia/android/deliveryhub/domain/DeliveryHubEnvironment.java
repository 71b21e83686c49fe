/*
 * Fixed set of backend targets, each bundling a service base URL, the URL of the installable
 * package and two API keys, which plain getters read back. Only production uses the production
 * keys; the other four constants all share the test keys.
 */
package com.garvotia.android.deliveryhub.domain;

public enum DeliveryHubEnvironment {
    production("https://api.service.example/services/deliveryhub/v1","https://apk-downloads.example/deliveryhub/release/deliveryhub-latest.apk",DeliveryHubEnvironment.PROD_GOOGLE_API_KEY, DeliveryHubEnvironment.PROD_FLURRY_API_KEY),
    qa1("https://api.qa1.service.example/services/deliveryhub/v1", "https://dev-builds.example/deliveryhub/latest/deliveryhub-release.apk", DeliveryHubEnvironment.TEST_GOOGLE_API_KEY,DeliveryHubEnvironment.TEST_FLURRY_API_KEY ),
    qa2("https://qa2-api.beta.example/services/deliveryhub/v1", "https://dev-builds.example/deliveryhub/latest/deliveryhub-release.apk", DeliveryHubEnvironment.TEST_GOOGLE_API_KEY,DeliveryHubEnvironment.TEST_FLURRY_API_KEY),
    int5("https://int5-api.beta.example/services/deliveryhub/v1", "https://dev-builds.example/deliveryhub/driver/deliveryhub-release.apk", DeliveryHubEnvironment.TEST_GOOGLE_API_KEY,DeliveryHubEnvironment.TEST_FLURRY_API_KEY),
    workstation("http://172.19.232.103/services/deliveryhub/v1", "https://dev-builds.example/deliveryhub/latest/deliveryhub-release.apk", DeliveryHubEnvironment.TEST_GOOGLE_API_KEY, DeliveryHubEnvironment.TEST_FLURRY_API_KEY);
    /**
     * These are compile-time constants, so the constant arguments above get their values even
     * though the fields are declared later. As non-constant fields they would still be null when
     * the enum constants are built, because enum constants are created before later static fields.
     */
    private static final String PROD_GOOGLE_API_KEY = "PROD_GOOGLE_API_KEY_PLACEHOLDER";
    private static final String TEST_GOOGLE_API_KEY = "TEST_GOOGLE_API_KEY_PLACEHOLDER";
    private static final String PROD_FLURRY_API_KEY = "PROD_FLURRY_API_KEY_PLACEHOLDER";
    private static final String TEST_FLURRY_API_KEY = "TEST_FLURRY_API_KEY_PLACEHOLDER";

    private final String googleApiKey;
    private final String flurryApiKey;
    private final String serviceUrl;
    private final String downloadUrl;


    /**
     * The parameter order is service URL, download URL, then the two keys. The assignments below
     * run in a different order, which has no effect because they are independent.
     */
    private DeliveryHubEnvironment(String serviceUrl, String downloadUrl, String googleApiKey, String flurryApiKey) {
        this.downloadUrl = downloadUrl;
        this.googleApiKey = googleApiKey;
        this.flurryApiKey = flurryApiKey;
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getDownloadUrl(){
        return downloadUrl;
    }

    public String getGoogleApiKey() {return googleApiKey;}

    public String getFlurryApiKey(){ return flurryApiKey; }
}
