/*
 * Lists the server environments and gives each its base URL for mobile API calls; PROD has no case
 * of its own and gets the default URL.
 */
package com.pelvivio.runner.dataset.retrofit.config;

public enum Environment {

    DR,
    PROD,
    GCP_QA,
    GCP_PROD;

    public String getMobileBaseUrl() {
        switch (this) {

            case GCP_QA:
               return "https://mobile-qa.fitapp.example";
            case GCP_PROD:
               return "https://mobile-gcp.fitapp.example";
            case DR:
                return "https://mobile-dr.fitapp.example";
            default:
                return "https://mobile.fitapp.example";
        }
    }
}
