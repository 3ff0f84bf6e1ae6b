/*
 * Holds the application id and description that the nested Builder collects. The Builder's setters
 * return the builder so calls can be chained, and build copies its current values into a new
 * configuration.
 */
package com.assaabloy.mobilekeys.api;

/** The application's identity given to the SDK at initialization. */
public final class ApiConfiguration {
    private final String applicationId;
    private final String applicationDescription;

    private ApiConfiguration(Builder builder) {
        this.applicationId = builder.applicationId;
        this.applicationDescription = builder.applicationDescription;
    }

    public String getApplicationId() { return applicationId; }

    public String getApplicationDescription() { return applicationDescription; }

    public static final class Builder {
        private String applicationId;
        private String applicationDescription;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        /**
         * No field is required, so unset values stay null, and later setter calls on the builder
         * leave configurations already built unchanged.
         */
        public ApiConfiguration build() { return new ApiConfiguration(this); }
    }
}
