// Stand-in for the ArcGIS Runtime for Android: sign-in details for a service; only kept, never sent.
package com.esri.core.io;

public class UserCredentials {

    public enum AuthenticationType {
        TOKEN
    }

    private AuthenticationType mAuthenticationType;
    private boolean mSSLRequired;
    private String mToken;
    private String mReferer;

    public void setAuthenticationType(AuthenticationType type) {
        mAuthenticationType = type;
    }

    public void setSSLRequired(boolean required) {
        mSSLRequired = required;
    }

    public void setUserToken(String token, String referer) {
        mToken = token;
        mReferer = referer;
    }
}
